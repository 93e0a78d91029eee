/*
 * Drives the game through Phone and checks the house's level tables, camera, room and floor
 * lookup, and the depth-sorted sprite queue. Each test reads and writes the static state of
 * Progress, Collision and Canvas2 directly. Phone.menu runs first so that GameScreen.game and its
 * stage exist.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HouseTest {
    @Test
    void levelTablesLoadAfresh() throws Exception {
        Phone.menu();
        Progress stage = GameScreen.game.stage;
        Progress.level = 2;
        stage.reset();
        // Both tables are dirtied between two resets, so the asserts show that reset rebuilds them
        // rather than keeping what the last run left.
        stage.collectibles[0][4] = 3;
        Collision.items[0][4] = 1;
        Progress.collected = 1;
        stage.reset();
        assertEquals(3, Progress.goalCount);
        assertEquals(0, Progress.collected);
        assertEquals(3, Collision.items.length);
        assertEquals(0, Collision.items[0][4]);
        assertEquals(0, stage.collectibles[0][4]);
        assertEquals(2, stage.blocks.length);
        // The layer's first entry holds the count of the values after it, so its length is that
        // count plus one.
        stage.loadLayer("mapLayer_0");
        assertEquals(stage.layer[0] + 1, stage.layer.length);
    }

    @Test
    void cameraStaysInsideTheHouse() throws Exception {
        Phone.menu();
        Progress stage = GameScreen.game.stage;
        stage.centerOn(0, 0);
        assertArrayEquals(new int[] {0, 0}, new int[] {Progress.cameraX, Progress.cameraY});
        // Centring on the far corner pins the view to width minus 128 and height minus 160, the
        // screen's size.
        stage.centerOn(stage.width, stage.height);
        assertArrayEquals(new int[] {stage.width - 128, stage.height - 160}, new int[] {Progress.cameraX, Progress.cameraY});
        // For x, 300 - 64 = 236 lies inside the range, so the view is centred. For y, 250 - 80
        // would be 170, so the expected 160 is the bottom limit, height minus 160.
        stage.centerOn(300, 250);
        assertArrayEquals(new int[] {236, 160}, new int[] {Progress.cameraX, Progress.cameraY});
    }

    @Test
    void roomsAndFloors() {
        // x = 100 is the first column of zone 3 on the lower floor, and 370 starts zone 4. Zones 1
        // and 2 lie on row 0, which ends at y = 159.
        assertEquals(0, Collision.zoneAt(99, 250));
        assertEquals(3, Collision.zoneAt(100, 250));
        assertEquals(4, Collision.zoneAt(370, 250));
        assertEquals(1, Collision.zoneAt(369, 90));
        assertEquals(2, Collision.zoneAt(600, 90));
        assertEquals(0, Collision.rowOf(159));
        assertEquals(1, Collision.rowOf(160));
    }

    @Test
    void queuedItemsAreDrawnInDepthOrder() throws Exception {
        Phone.menu();
        Image image = Image.createImage(128, 160);
        Graphics g = image.getGraphics();
        Phone.screen.drawMainMenu();
        flushInOrder(g);
        GameScreen.setState((byte) 4);
        // Queued against depth: the marker first, the background last.
        Phone.screen.drawSoundMenu();
        Phone.screen.drawOverlay(0x112233);
        flushInOrder(g);
        // The marker, a filled circle at depth 4, stands over the background.
        int[] pixel = new int[1];
        int y = 80 - 5 - GameScreen.fontHeight / 2;
        image.getRGB(pixel, 0, 1, 64 - GameScreen.charWidth * 3, y, 1, 1);
        assertEquals(Phone.screen.textColor, pixel[0] & 0xFFFFFF);
    }

    private static void flushInOrder(Graphics g) {
        // The count is read before the flush because the flush resets spriteCount to 0. Depth must
        // not fall between neighbours in drawOrder.
        int count = Canvas2.spriteCount;
        Phone.screen.flushSprites(g);
        assertEquals(0, Canvas2.spriteCount);
        for (int i = 1; i < count; i++) {
            assertTrue(Canvas2.depth[Canvas2.drawOrder[i - 1]] <= Canvas2.depth[Canvas2.drawOrder[i]]);
        }
    }
}
