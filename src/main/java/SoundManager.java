import javax.microedition.media.Manager;

/**
 * The music of the levels and its on/off setting.
 */
public final class SoundManager {
    /**
     * 0 sound on, 1 sound off.
     */
    public static byte muted;
    private static javax.microedition.media.Player music;

    /**
     * Loops the track's music, unless the sound is off. A phone that cannot play it stays silent.
     */
    public static final void play(int track) {
        stop();
        if (muted == 1) {
            return;
        }
        try {
            music = Manager.createPlayer(SoundManager.class.getResourceAsStream("/track" + track + ".mid"), "audio/midi");
            music.setLoopCount(-1);
            music.start();
        } catch (Exception e) {
            System.out.println("music " + track + " not played: " + e);
            stop();
        }
    }

    public static final void stop() {
        if (music != null) {
            music.close();
            music = null;
        }
    }
}
