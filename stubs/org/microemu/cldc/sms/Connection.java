/*
 * Stand-in for the phone's SMS service: MicroEmulator opens "sms://" addresses through this class.
 * Numbers starting 106 are the premium service numbers; the message's first word, its instruction,
 * tells a purchase from a free referral (BXRK..., BXTJ...). This phone has not paid, so a purchase
 * fails. Every other message is delivered to the outbox, which is standard output.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    static boolean paid;

    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.number = name.substring(name.indexOf("//") + 2);
        return connection;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        String text = ((Text) message).text;
        if (number.startsWith("106") && !paid && !text.startsWith("BXRK") && !text.startsWith("BXTJ")) {
            throw new IOException("not paid: " + number);
        }
        System.out.println("SMS to " + number + ": " + text);
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
