/*
 * Covers the level-select screen (state 10) and progress kept in the record store. The cursor
 * moves with -4 and is held back by GameScreen.maxLevel. -6 on an open slot shows its pages, and
 * on a locked slot opens state 22.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LevelSelectTest {
    @Test
    void cursorStopsPastTheHighestLevelAndOpensStories() throws Exception {
        Phone.menu();
        Phone.press(-6);
        assertEquals(10, GameScreen.state);
        assertEquals(1, GameScreen.stateFrame);
        // With maxLevel 0, slot 1 is the furthest the cursor reaches, so it does not move.
        Phone.press(-4, -4, -4);
        assertEquals(1, GameScreen.stateFrame);
        Phone.press(-6);
        assertTrue(GameScreen.inSubMenu);
        for (int i = 0; i < 30; i++) {
            Phone.press(-4);
        }
        // However many pages are pressed past, the page index stops at the last one.
        assertEquals(GameScreen.pageCount - 1, GameScreen.stateFrame);
        Phone.press(-7);
        assertFalse(GameScreen.inSubMenu);
        assertEquals(1, GameScreen.stateFrame);
        // One level further, the next slot is locked.
        GameScreen.maxLevel = 1;
        // maxLevel 1 lets the cursor reach slot 2, which maps to level 1. unlocked[2] is false, so
        // -6 gives state 22.
        Phone.press(-4, -6);
        assertEquals(22, GameScreen.state);
        assertEquals(1, Progress.level);
        Phone.press(-7);
        assertEquals(10, GameScreen.state);
        Phone.press(-7);
        assertEquals(2, GameScreen.state);
    }

    @Test
    void progressIsKeptInTheRecordStore() throws Exception {
        Phone.menu();
        GameScreen.maxLevel = 3;
        GameScreen.unlocked[4] = true;
        GameScreen.saveProgress();
        // As the next start reads it
        GameScreen.maxLevel = 0;
        GameScreen.unlocked = new boolean[7];
        GameScreen.loadProgress();
        assertEquals(3, GameScreen.maxLevel);
        assertEquals(3, Progress.level);
        assertTrue(GameScreen.unlocked[4]);
        assertTrue(GameScreen.unlocked[1]);
        assertFalse(GameScreen.unlocked[2]);
    }
}
