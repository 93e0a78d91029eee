/*
 * Stand-in for the phone's messaging API (WMA, JSR 120), which no registry serves: a text message,
 * with the member MessageSender calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
