import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The level in play: its tables, its goal and the camera over the house.
 */
public final class Progress {
    /**
     * 0..5 are the six levels and 6 the tutorial.
     */
    public static byte level;
    public static int goalCount;
    public static int collected;
    /**
     * In ticks of 0.1 s: levels 0 and 1, then the later levels.
     */
    public static final short[] timeLimits = {2400, 3600};
    public static final String[] itemNames = {"香蕉皮", "胶水", "图钉", "辣椒粉", "肥皂", "剪刀", "鞭炮", "臭鸡蛋", "墨水", "弹弓"};
    public static int cameraX;
    public static int cameraY;
    public static boolean focusCamera;
    /**
     * The arrows over the spots show while this is set.
     */
    public static boolean hintVisible;

    // 每关的恶作剧目标数，下标为关卡
    private static final int[] GOALS = {2, 2, 3, 3, 7, 3, 1};
    /**
     * Per level, the pick-up spots: x, row, image id, item type, taken.
     */
    private static final short[][][] ITEMS = {
            {{150, 0, 9, 0, 0}, {300, 0, 9, 1, 0}},
            {{450, 1, 9, 2, 0}, {520, 1, 9, 3, 0}},
            {{300, 1, 9, 4, 0}, {480, 0, 9, 5, 0}, {120, 0, 9, 6, 0}},
            {{250, 0, 9, 7, 0}, {420, 0, 9, 8, 0}, {330, 1, 9, 9, 0}},
            {{130, 0, 9, 0, 0}, {350, 0, 9, 1, 0}, {420, 0, 9, 2, 0}, {580, 0, 9, 3, 0}, {330, 1, 9, 4, 0}, {420, 1, 9, 5, 0}},
            {{580, 0, 9, 6, 0}, {420, 1, 9, 7, 0}, {130, 0, 9, 8, 0}},
            {{325, 0, 9, 0, 0}}
    };
    /**
     * Per level, the prank spots: x, row, the item type they take, the stop of the neighbour's
     * round they lie on, and their state (0 empty, 1 set, 3 done).
     */
    private static final short[][][] SPOTS = {
            {{250, 1, 0, 1, 0}, {520, 1, 1, 2, 0}},
            {{500, 0, 2, 1, 0}, {150, 0, 3, 2, 0}},
            {{250, 1, 4, 1, 0}, {150, 0, 5, 2, 0}, {580, 1, 6, 3, 0}},
            {{480, 0, 7, 1, 0}, {150, 1, 8, 2, 0}, {500, 1, 9, 3, 0}},
            {{150, 0, 0, 0, 0}, {300, 0, 1, 1, 0}, {480, 0, 2, 2, 0}, {250, 1, 3, 3, 0}, {500, 1, 4, 4, 0}, {140, 1, 5, 5, 0}},
            {{160, 1, 6, 1, 0}, {300, 0, 7, 2, 0}, {520, 0, 8, 3, 0}},
            {{158, 0, 0, 1, 0}}
    };
    /**
     * Per level, the furniture the player cannot walk through, as x, y pairs.
     */
    private static final short[][] BLOCKS = {{}, {}, {440, 238}, {440, 238}, {}, {440, 238}, {}};

    public int width = 640;
    public int height = 320;
    public int focusX;
    public int focusY;
    /**
     * The objects of the house: the entrance, the wall between the rooms, the middles of the four
     * rooms, and the doors between the floors.
     */
    public final short[] x = {Collision.ENTRANCE, Collision.ROOM_WALL, 230, 500, 230, 500, 200, 560};
    public short[] blocks;
    public final byte[][] blockFrames = {{0, 0, 20, 24}};
    public short[][] collectibles;
    public final byte[][] kind3Frames = {{0, 0, 20, 20}};
    public final byte[][] kind5Frames = {{0, 0, 20, 20}};
    /**
     * The map layer: its tile count, then the image id of each tile.
     */
    public byte[] layer;
    private short[] tiles;

    public Progress(GameSession session) {
    }

    public final void reset() {
        goalCount = GOALS[level];
        collected = 0;
        hintVisible = true;
        focusCamera = false;
        Collision.items = copy(ITEMS[level]);
        collectibles = copy(SPOTS[level]);
        blocks = BLOCKS[level];
    }

    private static short[][] copy(short[][] table) {
        short[][] rows = new short[table.length][];
        for (int i = 0; i < table.length; i++) {
            rows[i] = (short[]) table[i].clone();
        }
        return rows;
    }

    /**
     * The resource holds a tile count, then for each tile its image id, x and y.
     */
    public final void loadLayer(String name) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + name));
            int count = in.readByte();
            layer = new byte[count + 1];
            layer[0] = (byte) count;
            tiles = new short[count * 2];
            for (int i = 0; i < count; i++) {
                layer[i + 1] = in.readByte();
                tiles[i * 2] = in.readShort();
                tiles[i * 2 + 1] = in.readShort();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the view's centre on the point, as far as the house lets it.
     */
    public final void centerOn(int x, int y) {
        cameraX = Math.max(0, Math.min(x - GameScreen.screenWidth / 2, width - GameScreen.screenWidth));
        cameraY = Math.max(0, Math.min(y - GameScreen.screenHeight / 2, height - GameScreen.screenHeight));
    }

    public final void render() {
        for (int i = 0; i < layer[0]; i++) {
            Canvas2.addImage(layer[i + 1], tiles[i * 2], tiles[i * 2 + 1], Graphics.TOP | Graphics.LEFT, (byte) 0, 0);
        }
        for (int i = 0; i < blocks.length; i += 2) {
            Canvas2.drawClip(63, blocks[i], blocks[i + 1] + blockFrames[0][3] / 2, blockFrames[0], Graphics.BOTTOM | Graphics.HCENTER, (byte) 0, 2);
        }
        for (int i = 0; i < Collision.items.length; i++) {
            short[] item = Collision.items[i];
            if (item[4] == 0) {
                Canvas2.addImage(item[2], item[0], Collision.floors[2 + item[1]], Graphics.BOTTOM | Graphics.HCENTER, (byte) 0, 2);
                drawArrow(item, 0x00FF00);
            }
        }
        for (int i = 0; i < collectibles.length; i++) {
            short[] spot = collectibles[i];
            if (spot[4] == 0) {
                drawArrow(spot, 0xFF0000);
            } else {
                // A set item stands at its spot, drawn from the item sheet.
                Canvas2.drawRegion(58, spot[0], Collision.floors[2 + spot[1]], spot[2] % 5 * 20, spot[2] / 5 * 20, 20, 20, Graphics.BOTTOM | Graphics.HCENTER, (byte) 0, 2);
            }
        }
    }

    private void drawArrow(short[] spot, int color) {
        if (hintVisible) {
            Canvas2.drawShape((byte) 2, spot[0], Collision.floors[2 + spot[1]] - 50, 8, 8, 0, 360, true, Graphics.VCENTER | Graphics.HCENTER, color, 10);
        }
    }
}
