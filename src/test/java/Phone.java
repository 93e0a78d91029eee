import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts GameMIDlet in MicroEmulator, as the phone does, then drives GameScreen one frame at a
 * time: a frame is one paint, and one tick of play.
 */
final class Phone {
    static GameScreen screen;
    /**
     * The state GameScreen left for the main menu when the MIDlet first reached it.
     */
    static byte firstPrevious;
    private static Image image;
    private static ByteArrayOutputStream outbox;

    static GameScreen start() throws Exception {
        if (screen == null || ended()) {
            GameScreen old = screen;
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
            until(() -> Display.getDisplay(GameMIDlet.instance).getCurrent() instanceof GameScreen
                    && Display.getDisplay(GameMIDlet.instance).getCurrent() != old && GameScreen.state == 2, 300, 50);
            firstPrevious = GameScreen.previousState;
            // From here the tests paint the frames themselves.
            GameMIDlet.instance.pauseApp();
            Thread.sleep(300);
            screen = (GameScreen) Display.getDisplay(GameMIDlet.instance).getCurrent();
            image = Image.createImage(128, 160);
        }
        return screen;
    }

    /**
     * The main menu, with the level and its session as a new player has them.
     */
    static GameScreen menu() throws Exception {
        start();
        GameScreen.setState((byte) 2);
        Progress.level = 0;
        GameScreen.maxLevel = 0;
        GameScreen.unlocked = new boolean[] {true, true, false, false, false, false, false};
        SoundManager.muted = 0;
        frame();
        return screen;
    }

    /**
     * The MIDlet has ended: the host holds no context for it any more.
     */
    static boolean ended() {
        return org.microemu.MIDletBridge.getMIDletContext(GameMIDlet.instance) == null;
    }

    static Image frame() {
        screen.paint(image.getGraphics());
        return image;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            screen.keyPressed(key);
            screen.keyReleased(key);
            frame();
        }
    }

    /**
     * Paints frames until the condition holds, and fails after the given number.
     */
    static void until(BooleanSupplier done, int most) throws Exception {
        until(done, most, 0);
    }

    private static void until(BooleanSupplier done, int most, int sleep) throws Exception {
        for (int i = 0; i < most && !done.getAsBoolean(); i++) {
            if (sleep > 0) {
                Thread.sleep(sleep);
            } else {
                frame();
            }
        }
        assertTrue(done.getAsBoolean(), "not reached in " + most + " frames");
    }

    /**
     * Holds left or right until the player stands at x.
     */
    static void walkTo(int x) throws Exception {
        Player player = GameScreen.game.player;
        hold(player.x < x ? -4 : -3, () -> Math.abs(player.x - x) < 6);
    }

    static void hold(int key, BooleanSupplier done) throws Exception {
        screen.keyPressed(key);
        until(done, 200);
        screen.keyReleased(key);
    }

    /**
     * Walks from outside into the house.
     */
    static void enter() throws Exception {
        Player player = GameScreen.game.player;
        hold(-4, () -> player.state == 7);
        until(() -> player.state == 0, 20);
    }

    /**
     * Goes through the door at hand and waits to stand on the other floor.
     */
    static void takeDoor() throws Exception {
        press(-1);
        assertTrue(GameScreen.game.player.state == 7, "no door here");
        until(() -> GameScreen.game.player.state == 0, 100);
    }

    /**
     * From the main menu into play of a menu slot: level select, its story, the intro and the key
     * hint.
     */
    static GameSession play(int slot) throws Exception {
        press(-6);
        for (int i = 0; i < 7; i++) {
            press(-3);
        }
        for (int i = 0; i < slot; i++) {
            press(-4);
        }
        press(-6);
        if (slot != 0) {
            press(-6);
        }
        until(() -> GameScreen.state == 18, 40);
        press(-6);
        return GameScreen.game;
    }

    /**
     * Paints frames while a message is on its way: the sending screen waits on its thread.
     */
    static void sending() throws Exception {
        int state = GameScreen.state;
        for (int i = 0; i < 500 && GameScreen.state == state; i++) {
            frame();
            Thread.sleep(10);
        }
    }

    static void watchOutbox() {
        outbox = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outbox, true));
    }

    static String outbox() {
        return outbox.toString();
    }
}
