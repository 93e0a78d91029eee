/*
 * Sends one SMS text through the wireless messaging API and records how it ended in a static
 * result. Callers obtain the shared instance, store the number and text with setMessage, then run
 * it, typically on a thread, and poll succeeded and failed; both stay false while the send is
 * under way.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message on its own thread; the static pair tells how the last send ended.
 */
public final class MessageSender implements Runnable {
    private static MessageSender instance;
    /**
     * 0 while sending, 1 sent, 2 failed.
     */
    private static byte result;
    private String number;
    private String text;

    public static final synchronized MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    public final void setMessage(String number, String text) {
        this.number = number;
        this.text = text;
        // Resetting to 0 here keeps the previous send's outcome from being read as this one's.
        result = 0;
    }

    public final void run() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            result = 1;
        } catch (Exception e) {
            System.out.println("send failed: " + e);
            result = 2;
        } finally {
            // The connection is closed whether the send succeeded or failed; errors during closing
            // are ignored.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static final boolean succeeded() {
        return result == 1;
    }

    public static final boolean failed() {
        return result == 2;
    }
}
