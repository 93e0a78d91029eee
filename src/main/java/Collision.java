/**
 * The house's geometry: its two floors, its rooms and the boxes of the two characters.
 */
public final class Collision {
    /**
     * floors[row] is the top of a floor and floors[2 + row] the line its people stand on. Row 0 is
     * upstairs, row 1 the ground floor.
     */
    public static final short[] floors = {0, 160, 90, 250};
    // 大门与房间隔墙的 x 坐标
    public static final short ENTRANCE = 100;
    public static final short ROOM_WALL = 370;
    /**
     * The pick-up spots of the level: x, row, image id, item type, and 1 once taken.
     */
    public static short[][] items;
    public static int playerWidth;
    public static int playerHeight;
    public static int enemyWidth;
    public static int enemyHeight;

    public static final byte rowOf(int y) {
        return (byte) (y < floors[1] ? 0 : 1);
    }

    /**
     * The room at a point: 0 outside, 1 and 2 upstairs, 3 and 4 on the ground floor, west of the
     * wall first.
     */
    public static final byte zoneAt(int x, int y) {
        if (x < ENTRANCE) {
            return 0;
        }
        return (byte) (1 + rowOf(y) * 2 + (x < ROOM_WALL ? 0 : 1));
    }

    /**
     * Animation 1 is sneaking, which makes the player smaller.
     */
    public static final void loadBounds(int animation) {
        playerWidth = 20;
        playerHeight = animation == 1 ? 28 : 40;
        enemyWidth = 24;
        enemyHeight = 48;
    }
}
