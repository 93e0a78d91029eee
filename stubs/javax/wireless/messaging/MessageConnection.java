/*
 * Stand-in for the phone's messaging API (WMA, JSR 120), which no registry serves: the connection
 * that Connector opens for "sms://" addresses, with the members MessageSender calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
