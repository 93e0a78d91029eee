/*
 * Checks the main menu (state 2) of a started MIDlet. Its seven entries wrap around and open their
 * screens. The sound choice sets SoundManager.muted, and exit asks before ending the MIDlet. Sound
 * is checked through the private music field and the printed outbox.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MenuTest {
    @Test
    void startGoesThroughTheLogosToTheMainMenu() throws Exception {
        Phone.start();
        // The menu came right after the last logo, and the MIDlet shows the game's screen.
        assertEquals(0, Phone.firstPrevious);
        assertEquals(Phone.screen, Display.getDisplay(GameMIDlet.instance).getCurrent());
    }

    @Test
    void menuEntriesWrapAndOpenTheirScreens() throws Exception {
        Phone.menu();
        // -3 from entry 0 wraps to entry 6, and -4 from entry 6 wraps back to 0.
        Phone.press(-3);
        assertEquals(6, GameScreen.stateFrame);
        Phone.press(-4);
        assertEquals(0, GameScreen.stateFrame);
        // The state each menu entry opens with -6, by index. Every pass restarts at the menu, so
        // the cursor begins at entry 0.
        byte[] opened = {10, 4, 5, 6, 2, 14, 13};
        for (int entry = 0; entry < opened.length; entry++) {
            Phone.menu();
            for (int i = 0; i < entry; i++) {
                Phone.press(-4);
            }
            Phone.press(-6);
            assertEquals(opened[entry], GameScreen.state, "entry " + entry);
        }
    }

    @Test
    void soundChoiceIsKeptAndMutedMusicDoesNotPlay() throws Exception {
        Phone.menu();
        Phone.press(-4, -6);
        assertEquals(4, GameScreen.state);
        assertEquals(0, GameScreen.stateFrame);
        Phone.press(-2, -6);
        assertEquals(1, SoundManager.muted);
        assertEquals(2, GameScreen.state);
        // Standard output is captured, so any message from play shows up in the outbox.
        Phone.watchOutbox();
        SoundManager.play(1);
        assertNull(music());
        assertEquals("", Phone.outbox());
        // The sound screen reopens with its cursor on the kept choice, 1 while muted.
        Phone.press(-4, -6);
        assertEquals(1, GameScreen.stateFrame);
        Phone.press(-1, -6);
        assertEquals(0, SoundManager.muted);
        // With sound on, play starts the track, or says why this phone cannot play it.
        SoundManager.play(2);
        assertTrue(music() != null || Phone.outbox().contains("music 2 not played"));
        SoundManager.stop();
    }

    /**
     * Reads the private static field by reflection; null means no track is held.
     */
    private static Object music() throws Exception {
        Field field = SoundManager.class.getDeclaredField("music");
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    void rulesPageAndStopAtTheEnds() throws Exception {
        Phone.menu();
        Phone.press(-4, -4, -6);
        assertEquals(5, GameScreen.state);
        // Eight presses stop at index 4, the last of five pages, and -3 steps back one page at a
        // time.
        for (int i = 0; i < 8; i++) {
            Phone.press(-4);
        }
        assertEquals(4, GameScreen.stateFrame);
        Phone.press(-3, -3);
        assertEquals(2, GameScreen.stateFrame);
        Phone.press(-7);
        assertEquals(2, GameScreen.state);
    }

    @Test
    void aboutGoesBack() throws Exception {
        Phone.menu();
        Phone.press(-4, -4, -4, -6);
        assertEquals(6, GameScreen.state);
        Phone.press(-7);
        assertEquals(2, GameScreen.state);
    }

    @Test
    void exitAsksFirst() throws Exception {
        Phone.menu();
        Phone.press(-3, -6);
        assertEquals(13, GameScreen.state);
        Phone.press(-7);
        assertEquals(2, GameScreen.state);
        // -3 -6 opens the exit prompt again, and the second -6 confirms it. Phone.start then
        // launches a new MIDlet, because the old one has ended.
        Phone.press(-3, -6, -6);
        assertTrue(Phone.ended());
        Phone.start();
        assertEquals(2, GameScreen.state);
    }
}
