/*
 * Opens the recommend entry (state 14), types a friend's number and sends. Then it checks the two
 * SMS lines the stub Connection prints and the form's private sendResult.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RecommendTest {
    @Test
    void typedNumberGetsThePromotionAndTheReferral() throws Exception {
        Phone.menu();
        Phone.press(-4, -4, -4, -4, -4, -6);
        assertEquals(14, GameScreen.state);
        Phone.frame();
        // Eleven digits at most; '*' deletes before the cursor, which left moves.
        for (char digit : "138001380009".toCharArray()) {
            Phone.press(digit);
        }
        Phone.press(Canvas.KEY_STAR, -3, Canvas.KEY_NUM7);
        Phone.watchOutbox();
        Phone.press(-6);
        // Two waits cover the two messages that go out.
        Phone.sending();
        Phone.sending();
        String outbox = Phone.outbox();
        assertTrue(outbox.contains("SMS to 13800138070: 强烈推荐手机游戏"), outbox);
        // The free referral goes to the service number, which sends the friend the link.
        assertTrue(outbox.contains("SMS to 1066000000: BXRK20 00000101 13800138070"), outbox);
        assertEquals(1, field("sendResult"));
        Phone.press(-7);
        Phone.frame();
        assertEquals(2, GameScreen.state);
    }

    /**
     * Reads a private int of the form shown as GameScreen.subScreen by reflection.
     */
    private static int field(String name) throws Exception {
        Field field = SendMessageForm.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(GameScreen.subScreen);
    }
}
