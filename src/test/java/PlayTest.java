/*
 * Plays level 0 from menu slot 1 through Phone's key, walk and door helpers, one frame per tick.
 * Checks winning by placing both items, being caught, running out of time, the pause screens,
 * leaving the screen, walls and doors. Rooms and floors are read with Collision.zoneAt and rowOf.
 * The neighbour's progress is watched through game.enemy and Enemy's static flags.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlayTest {
    @Test
    void firstLevelIsWonBySettingBothPranks() throws Exception {
        Phone.menu();
        // Slot 1 starts level 0, whose goal count is 2.
        GameSession game = Phone.play(1);
        Player player = game.player;
        Enemy enemy = game.enemy;
        assertEquals(7, GameScreen.state);
        assertEquals(0, Progress.level);
        assertEquals(2, Progress.goalCount);
        // Entering from outside puts the player in zone 3, the lower floor's west room.
        Phone.enter();
        assertEquals(3, Collision.zoneAt(player.x, player.y));
        // Upstairs through the west door, the two items of the bedroom
        Phone.walkTo(190);
        Phone.takeDoor();
        assertEquals(0, Collision.rowOf(player.y));
        Phone.walkTo(140);
        Phone.press(-1);
        Phone.walkTo(290);
        // With the second item picked up, the inventory holds 2.
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(2, game.items.size());
        // NUM3 moves the selection to index 1 and shows it.
        Phone.press(Canvas.KEY_NUM3);
        assertEquals(1, game.selected);
        assertTrue(game.showSelection);
        Phone.press(Canvas.KEY_NUM1);
        // Down again, the peel at the living room's spot and the glue at the kitchen's
        Phone.walkTo(190);
        Phone.takeDoor();
        Phone.walkTo(240);
        // Placing an item at x 240 marks collectible 4 on floor 0.
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(1, game.stage.collectibles[0][4]);
        Phone.walkTo(510);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(0, game.items.size());
        // Out of his way: upstairs by the east door once he has left the bathroom
        Phone.until(() -> enemy.state == 4 && enemy.x < 360, 300);
        Phone.walkTo(550);
        Phone.takeDoor();
        // His arrival counts the first prank and turns on camera follow.
        Phone.until(() -> Enemy.active, 300);
        assertEquals(1, Progress.collected);
        assertTrue(Enemy.cameraFollow);
        int score = game.score;
        Phone.until(() -> game.finished, 300);
        assertEquals(2, Progress.collected);
        // The time left is added to the score once.
        int won = score + 100 * game.timeLeft / 60 + game.timeLeft % 60;
        assertEquals(won, game.score);
        Phone.until(() -> GameScreen.state == 16, 40);
        // Checked again after reaching state 16, so the bonus is not added twice.
        assertEquals(won, game.score);
        assertEquals(1, Progress.level);
        assertEquals(1, GameScreen.maxLevel);
    }

    @Test
    void caughtInHisRoomLosesWithTwoChoices() throws Exception {
        Phone.menu();
        GameSession game = Phone.play(1);
        Phone.enter();
        // He comes down to the living room once his first activity is over.
        Phone.until(() -> game.player.state == 4, 400);
        // Being caught (player state 4) defeats the run but is not a time-out until the bonus
        // screen is shown.
        assertTrue(game.enemy.defeated);
        assertFalse(game.timedOut);
        Phone.until(() -> game.bonusShown, 80);
        assertTrue(game.timedOut);
        // -2 -6 picks the second choice, which leads to state 16. The second run takes the first
        // choice, which goes through the intro (11) back to a fresh level.
        Phone.press(-2, -6);
        assertEquals(16, GameScreen.state);
        Phone.menu();
        Phone.play(1);
        Phone.enter();
        Phone.until(() -> GameScreen.game.bonusShown, 500);
        Phone.press(-6);
        assertEquals(11, GameScreen.state);
        Phone.until(() -> GameScreen.state == 18, 40);
        assertFalse(GameScreen.game.timedOut);
    }

    @Test
    void timeRunsOut() throws Exception {
        Phone.menu();
        GameSession game = Phone.play(1);
        // Outside the house he never sees the player.
        Phone.until(() -> game.timedOut, Progress.timeLimits[0] + 5);
        // The clock stops exactly at the limit, with nothing left.
        assertEquals(Progress.timeLimits[0], game.stopTick);
        assertEquals(0, game.timeLeft);
    }

    @Test
    void pauseMenuObserveAndSneak() throws Exception {
        Phone.menu();
        GameSession game = Phone.play(1);
        // Play is paused in state 9, and ticks do not advance while frames are painted.
        Phone.press(-6);
        assertEquals(9, GameScreen.state);
        short ticks = game.ticks;
        Phone.frames(5);
        assertEquals(ticks, game.ticks);
        Phone.press(-6);
        assertEquals(7, GameScreen.state);
        Phone.press(-7);
        assertEquals(3, GameScreen.state);
        Phone.press(-6);
        assertEquals(7, GameScreen.state);
        // From state 3, -3 -6 leads to state 23, and -7 returns to 3.
        Phone.press(-7, -3, -6);
        assertEquals(23, GameScreen.state);
        Phone.press(-7);
        assertEquals(3, GameScreen.state);
        Phone.press(-6);
        Phone.press(Canvas.KEY_NUM9);
        assertTrue(Enemy.cameraFollow);
        assertTrue(game.showGoal);
        Phone.frames(40);
        // The view has panned over to him, upstairs.
        assertEquals(game.enemy.y - 80, Progress.cameraY);
        Phone.press(Canvas.KEY_NUM4);
        assertFalse(Enemy.cameraFollow);
        // NUM7 switches the player to animation 1, which moves him exactly 9 pixels in this hold.
        Phone.press(Canvas.KEY_NUM7);
        assertEquals(1, game.player.animation);
        int x = game.player.x;
        Phone.hold(-4, () -> game.player.x >= x + 9);
        assertEquals(x + 9, game.player.x);
        Phone.press(-7, -3, -6, -6);
        assertEquals(2, GameScreen.state);
    }

    @Test
    void leavingTheScreenPausesAndStopsTheMusic() throws Exception {
        Phone.menu();
        GameSession game = Phone.play(1);
        Phone.screen.hideNotify();
        assertEquals(9, GameScreen.state);
        short ticks = game.ticks;
        Phone.screen.showNotify();
        Phone.frame();
        // One frame of the game is drawn under the pause.
        assertEquals(ticks + 1, game.ticks);
        assertEquals(9, GameScreen.state);
        assertFalse(Phone.screen.pausePending);
        // During the stage intro only the music stops, and the intro goes on to set the level up.
        Phone.menu();
        Phone.press(-6, -6, -6);
        assertEquals(11, GameScreen.state);
        Phone.screen.hideNotify();
        assertEquals(11, GameScreen.state);
        Phone.screen.showNotify();
        Phone.until(() -> GameScreen.state == 18, 40);
        assertEquals(0, GameScreen.game.ticks);
    }

    @Test
    void wallsAndFurnitureStopThePlayer() throws Exception {
        Phone.menu();
        GameSession game = Phone.play(1);
        Phone.enter();
        // x = 100 is the left edge of zone 3. Three more frames of holding do not move the player
        // past it.
        Phone.hold(-3, () -> game.player.x == 100);
        Phone.frames(3);
        assertEquals(100, game.player.x);
        // The block table is replaced with one pair, so any stop comes from that block alone.
        game.stage.blocks = new short[] {300, 238};
        Phone.hold(-4, () -> game.player.x == 260);
        Phone.frames(3);
        assertEquals(260, game.player.x);
    }

    @Test
    void theNeighbourAboutKeepsThePlayerInTheDoorway() throws Exception {
        Phone.menu();
        GameSession game = Phone.play(1);
        Phone.enter();
        Phone.walkTo(190);
        // He walks the bedroom on his way down.
        Phone.until(() -> game.enemy.state == 4 && Collision.zoneAt(game.enemy.x, game.enemy.y) == 1, 300);
        // With him in the bedroom, the door at 190 leaves the player blocked in the door's state 7
        // until he is gone.
        Phone.press(-1);
        Phone.until(() -> game.player.blocked, 20);
        assertEquals(7, game.player.state);
        Phone.until(() -> game.player.state == 0, 100);
        assertTrue(Collision.zoneAt(game.enemy.x, game.enemy.y) != 1 || game.enemy.state == 0);
    }
}
