/*
 * Queues rectangles, arcs, image regions and text into fixed-size parallel arrays, one slot per
 * item, and replays any slot onto a Graphics through drawSprite. Images are loaded by numeric id
 * from "/<id>.png" the first time a queued item needs them, and stay cached until unloaded or
 * reset. The add and draw methods all funnel into queue, which fills the shared columns, and each
 * method then writes its own kind-specific columns. reset empties both the queue and the cache
 * between uses.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The draw queue and the image cache. Everything a frame draws is queued here with a depth, and
 * GameScreen.flushSprites draws the queue in depth order after the camera translate.
 */
public final class Canvas2 {
    // 队列容量
    private static final int CAPACITY = 256;

    /**
     * Number of items queued so far and also the index of the next free slot; reset puts it back
     * to 0.
     */
    public static int spriteCount;
    /**
     * queue sets drawOrder[i] to i, so an order that is never sorted draws items in the order they
     * were queued.
     */
    public static int[] drawOrder = new int[CAPACITY];
    public static int[] depth = new int[CAPACITY];

    /**
     * One row per queued item: kind, x, y, width, height, then kind-specific values. Kind 1 is a
     * rectangle, 2 an arc, 3 an image region (width -1 for the whole image) and 4 text.
     */
    private static int[][] items = new int[CAPACITY][11];
    private static boolean[] filled = new boolean[CAPACITY];
    private static String[] texts = new String[CAPACITY];

    /**
     * Indexed directly by image id, so ids must lie in 0..79.
     */
    private static Image[] images = new Image[80];

    /**
     * Returns the slot index, or -1 when all 256 slots are taken and the item is dropped; every
     * caller checks for -1 before writing its extra columns. Column 6 holds a colour for shapes
     * and text but the transform for image regions.
     */
    private static int queue(int kind, int x, int y, int w, int h, int anchor, int color, int layer) {
        if (spriteCount == CAPACITY) {
            return -1;
        }
        int i = spriteCount++;
        drawOrder[i] = i;
        depth[i] = layer;
        int[] item = items[i];
        item[0] = kind;
        item[1] = x;
        item[2] = y;
        item[3] = w;
        item[4] = h;
        item[5] = anchor;
        item[6] = color;
        return i;
    }

    public static final void addRect(byte kind, int x, int y, int w, int h, boolean fill, int anchor, int color, int layer) {
        drawShape(kind, x, y, w, h, 0, 0, fill, anchor, color, layer);
    }

    public static final void drawShape(byte kind, int x, int y, int w, int h, int start, int arc, boolean fill, int anchor, int color, int layer) {
        int i = queue(kind, x, y, w, h, anchor, color, layer);
        if (i >= 0) {
            // Columns 7 and 8 hold the arc's start angle and arc angle; addRect passes 0 for both.
            items[i][7] = start;
            items[i][8] = arc;
            filled[i] = fill;
        }
    }

    public static final void addText(byte kind, String text, int x, int y, int anchor, int color, int layer) {
        int i = queue(kind, x, y, 0, 0, anchor, color, layer);
        if (i >= 0) {
            texts[i] = text;
        }
    }

    public static final void addImage(int id, int x, int y, int anchor, byte transform, int layer) {
        drawRegion(id, x, y, 0, 0, -1, -1, anchor, transform, layer);
    }

    public static final void drawRegion(int id, int x, int y, int sx, int sy, int w, int h, int anchor, byte transform, int layer) {
        // A width of -1, as addImage passes, means the whole image; columns 7 and 8 hold the
        // source corner and column 9 the image id.
        int i = queue(3, x, y, w, h, anchor, transform, layer);
        if (i >= 0) {
            items[i][7] = sx;
            items[i][8] = sy;
            items[i][9] = id;
        }
    }

    public static final void drawFrame(int id, int x, int y, short[] rect, int anchor, byte transform, int layer) {
        drawRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
    }

    public static final void drawClip(int id, int x, int y, byte[] rect, int anchor, byte transform, int layer) {
        drawRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
    }

    public static final void drawSprite(Graphics g, int i) {
        int[] item = items[i];
        int x = item[1];
        int y = item[2];
        int w = item[3];
        int h = item[4];
        int anchor = item[5];
        switch (item[0]) {
            case 1, 2 -> {
                // Shapes have no anchor of their own, so it is turned into the top-left corner.
                if ((anchor & Graphics.HCENTER) != 0) x -= w / 2;
                // Example: HCENTER|BOTTOM at x=100, y=50 with an 8 by 8 box gives the top-left
                // corner 96, 42.
                if ((anchor & Graphics.RIGHT) != 0) x -= w;
                if ((anchor & Graphics.VCENTER) != 0) y -= h / 2;
                if ((anchor & Graphics.BOTTOM) != 0) y -= h;
                g.setColor(item[6]);
                if (item[0] == 1) {
                    if (filled[i]) g.fillRect(x, y, w, h);
                    else g.drawRect(x, y, w, h);
                } else if (filled[i]) {
                    g.fillArc(x, y, w, h, item[7], item[8]);
                } else {
                    g.drawArc(x, y, w, h, item[7], item[8]);
                }
            }
            case 3 -> {
                Image image = image(item[9]);
                // An image that cannot be loaded skips the item without drawing anything.
                if (image == null) return;
                if (w < 0) {
                    w = image.getWidth();
                    h = image.getHeight();
                }
                // Only a transform of 1 mirrors; any other value draws unmirrored.
                g.drawRegion(image, item[7], item[8], w, h, item[6] == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
            }
            case 4 -> {
                g.setFont(GameScreen.smallFont);
                g.setColor(item[6]);
                g.drawString(texts[i], x, y, anchor);
            }
        }
    }

    public static final boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The comparisons are strict, so boxes that only share an edge do not count: (0,0,10,10)
        // against (10,0,5,5) fails on 10 < 10.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    private static Image image(int id) {
        // A failed load leaves the slot null, so every later draw of that id tries the load again.
        if (images[id] == null) {
            loadImage(id);
        }
        return images[id];
    }

    public static final void loadImage(int id) {
        try {
            // Id 43, for example, reads "/43.png"; a successful load replaces any image already
            // cached under that id.
            images[id] = Image.createImage("/" + id + ".png");
        } catch (IOException e) {
            System.out.println("image " + id + " missing");
        }
    }

    public static final void unloadImage(int id) {
        images[id] = null;
    }

    /**
     * Takes a map layer as Progress.loadLayer read it and loads its images from index first on.
     */
    public static final void addMapLayer(byte[] layer, int first) {
        // Index 0 of a layer from Progress.loadLayer is the tile count, so a first of 1 loads
        // exactly the tile images.
        for (int i = first; i < layer.length; i++) {
            loadImage(layer[i]);
        }
    }

    public static final void reset() {
        // Dropping every cached image means the next frame reloads each image it draws from
        // resources.
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        spriteCount = 0;
    }
}
