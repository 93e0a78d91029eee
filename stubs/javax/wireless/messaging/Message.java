/*
 * Stand-in for the phone's messaging API (WMA, JSR 120), which no registry serves: the type
 * MessageSender sends.
 */
package javax.wireless.messaging;

public interface Message {
}
