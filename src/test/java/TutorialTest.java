/*
 * Plays the tutorial, menu slot 0 and level 6 with one goal, through its tips. Each tip is shown
 * while GameScreen.goalReached is set, and stageIndex counts the tips. next dismisses a tip with
 * NUM5 and checks the index reached. The final NUM5 leaves to level select.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TutorialTest {
    @Test
    void eachTipShowsWhenItsGoalIsMet() throws Exception {
        Phone.menu();
        GameSession game = Phone.play(0);
        Player player = game.player;
        assertEquals(6, Progress.level);
        assertEquals(1, Progress.goalCount);
        assertTrue(GameScreen.goalReached);
        assertEquals(0, GameScreen.stageIndex);
        // The tip is drawn from the frame after its goal.
        Phone.frame();
        // Arrow keys page through the tip: -4 -4 reaches page 2, and -3 goes back to 1.
        Phone.press(-4, -4);
        assertEquals(2, GameScreen.stateFrame);
        Phone.press(-3);
        assertEquals(1, GameScreen.stateFrame);
        // Play stands still under a tip.
        int x = player.x;
        Phone.press(-4);
        assertEquals(x, player.x);
        next(1);
        // Holding right until the next goal ends at a door, in player state 7.
        Phone.hold(-4, () -> GameScreen.goalReached);
        assertEquals(7, player.state);
        next(2);
        Phone.until(() -> player.state == 0, 20);
        Phone.hold(-4, () -> GameScreen.goalReached);
        assertFalse(player.moving);
        next(3);
        Phone.takeDoor();
        Phone.walkTo(315);
        Phone.press(-1);
        assertTrue(GameScreen.goalReached);
        next(4);
        Phone.hold(-3, () -> GameScreen.goalReached);
        next(5);
        Phone.walkTo(148);
        Phone.press(Canvas.KEY_NUM5);
        Phone.walkTo(190);
        Phone.takeDoor();
        // The goal is met once he is active, which can take up to 400 frames.
        Phone.until(() -> GameScreen.goalReached, 400);
        assertTrue(Enemy.active);
        next(6);
        Phone.until(() -> GameScreen.goalReached, 100);
        assertTrue(game.finished);
        // After the last tip, NUM5 opens level select with the cursor on slot 1.
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(10, GameScreen.state);
        assertEquals(1, GameScreen.stateFrame);
    }

    private static void next(int step) {
        // NUM5 closes the tip, which clears goalReached and moves stageIndex on.
        Phone.press(Canvas.KEY_NUM5);
        assertFalse(GameScreen.goalReached);
        assertEquals(step, GameScreen.stageIndex);
    }
}
