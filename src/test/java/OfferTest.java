/*
 * Covers the paid offers: skipping a level with # during play (state 15), more time with *,
 * unlocking a locked slot (22) and uploading the score (16). Each offer sends an SMS through the
 * state-19 screen. The outcome depends on Billing.paid: state 20 when unpaid, or the offer's
 * effect and next screen when paid.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.microemu.cldc.sms.Billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OfferTest {
    /**
     * Connection.paid is static, so it is reset here to keep a paid phone out of later tests.
     */
    @AfterEach
    void unpaid() {
        Billing.paid(false);
    }

    private static void sent(int state) throws Exception {
        // The offer must be waiting on its message. Phone.sending paints until the state changes,
        // and then the state it went to is checked.
        assertEquals(19, GameScreen.state);
        Phone.sending();
        assertEquals(state, GameScreen.state);
    }

    @Test
    void unpaidOffersFailAndGoBack() throws Exception {
        Phone.menu();
        GameSession game = Phone.play(1);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(15, GameScreen.state);
        Phone.press(-6);
        sent(20);
        Phone.press(-6);
        // After the failure notice, -6 returns to play without finishing the level.
        assertEquals(7, GameScreen.state);
        assertFalse(game.finished);
        Phone.press(Canvas.KEY_STAR, -6);
        sent(20);
        Phone.press(-6);
        Phone.frames(2);
        assertEquals(0, game.timeBonus);
        // A locked level, then the score upload offer
        Phone.menu();
        GameScreen.maxLevel = 1;
        // Slot 2 is reachable with maxLevel 1 but locked, so -6 opens the unlock offer.
        Phone.press(-6, -4, -4);
        Phone.press(-6);
        assertEquals(22, GameScreen.state);
        Phone.press(-6);
        sent(20);
        Phone.press(-6);
        assertEquals(10, GameScreen.state);
        assertFalse(GameScreen.unlocked[2]);
        GameScreen.setState((byte) 16);
        Phone.press(-6);
        sent(20);
    }

    @Test
    void paidUnlockOpensAndSavesTheLevel() throws Exception {
        Phone.menu();
        GameScreen.maxLevel = 1;
        Billing.paid(true);
        Phone.press(-6, -4, -4, -6, -6);
        sent(10);
        assertTrue(GameScreen.unlocked[2]);
        assertTrue(GameScreen.inSubMenu);
        GameScreen.unlocked[2] = false;
        // Clearing the flag and reloading shows that the paid unlock was written to the record
        // store.
        GameScreen.loadProgress();
        assertTrue(GameScreen.unlocked[2]);
    }

    @Test
    void paidSkipFinishesTheLevelAndOpensTheNext() throws Exception {
        Phone.menu();
        GameSession game = Phone.play(1);
        Billing.paid(true);
        Phone.press(Canvas.KEY_POUND, -6);
        sent(7);
        assertTrue(game.finished);
        assertTrue(GameScreen.unlocked[2]);
        Phone.until(() -> GameScreen.state == 16, 40);
        assertEquals(1, Progress.level);
    }

    @Test
    void paidTimeAndUploadTakeEffect() throws Exception {
        Phone.menu();
        GameSession game = Phone.play(1);
        Billing.paid(true);
        Phone.press(Canvas.KEY_STAR, -6);
        sent(7);
        Phone.frames(2);
        // The paid time offer adds 1200 to timeBonus in the next frames.
        assertEquals(1200, game.timeBonus);
        GameScreen.setState((byte) 16);
        Phone.press(-6);
        sent(21);
    }
}
