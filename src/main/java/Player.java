import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The player's character in play: walks the floors, goes through the doors between them, carries
 * items and sets them at the prank spots on the neighbour's round.
 */
public final class Player {
    private GameSession session;

    public int x;
    /**
     * The line the player stands on.
     */
    public int y;
    /**
     * 0 on a floor, 7 on a door path, 4 caught by the neighbour, 5 after the fight cloud.
     */
    public byte state;
    public int stateTime;
    public short[][] path;
    public int pathIndex;
    public long direction = 1;
    /**
     * Set while the neighbour, about in the room ahead, keeps the player waiting in a doorway.
     */
    public boolean blocked;
    /**
     * 0 walking, 1 sneaking, 14 cheering at the end of the level.
     */
    public byte animation;
    public boolean flipped;
    public boolean moving;
    /**
     * 2 taking an item, 3 setting one, 10 looking at a tutorial tip.
     */
    public byte action;
    /**
     * How many ticks the action lasts from lastTick.
     */
    public int expression;
    public int lastTick;

    public Player(GameSession session) {
        this.session = session;
    }

    public final void reset() {
        // 从屋外开始
        x = 20;
        y = Collision.floors[3];
        setState((byte) 0);
        animation = 0;
        flipped = false;
        action = 0;
        expression = 0;
        lastTick = 0;
        path = null;
        blocked = false;
        direction = 1;
    }

    public final void setState(byte state) {
        this.state = state;
        stateTime = 0;
        moving = false;
    }

    public final void setAction(byte action) {
        this.action = action;
        lastTick = session.ticks;
    }

    public final void updateState() {
        stateTime++;
        if (action != 0 && session.ticks - lastTick >= expression) {
            action = 0;
        }
        // A catch or the fight cloud loses the level once its animation has played.
        if ((state == 4 || state == 5) && stateTime == 30) {
            session.timedOut = true;
            session.stopTick = session.ticks;
        }
    }

    public final void update() {
        if (state == 7) {
            followPath();
            return;
        }
        if (state != 0 || !moving) {
            return;
        }
        int step = animation == 1 ? 3 : 6;
        if (flipped) {
            step = -step;
        }
        int entrance = session.stage.x[0];
        if (x >= entrance) {
            x = Math.max(entrance, x + step);
            Collision.loadBounds(animation);
            session.snapToPlatform();
        } else {
            // Outside, walking up to the entrance takes the player in.
            x = Math.max(0, x + step);
            if (x >= entrance - 30) {
                enterPath(x, y, entrance + 20, y);
            }
        }
    }

    private void followPath() {
        int end = direction > 0 ? path.length - 1 : 0;
        if (pathIndex != end) {
            pathIndex += direction;
        } else {
            Enemy enemy = session.enemy;
            blocked = enemy.state != 0 && Collision.zoneAt(path[end][0], path[end][1]) == Collision.zoneAt(enemy.x, enemy.y);
            if (!blocked) {
                setState((byte) 0);
            }
        }
        x = path[pathIndex][0];
        y = path[pathIndex][1];
    }

    private void enterPath(int x0, int y0, int x1, int y1) {
        path = new short[10][2];
        for (int i = 0; i < path.length; i++) {
            path[i][0] = (short) (x0 + (x1 - x0) * i / (path.length - 1));
            path[i][1] = (short) (y0 + (y1 - y0) * i / (path.length - 1));
        }
        pathIndex = 0;
        direction = 1;
        blocked = false;
        setState((byte) 7);
    }

    private boolean near(int at) {
        return Math.abs(x + 10 - at) < 15;
    }

    public final void steer(int keyCode) {
        if (Enemy.cameraFollow) {
            // Any key brings the camera back from the neighbour.
            Enemy.cameraFollow = false;
            session.showGoal = false;
            return;
        }
        if (state == 7) {
            // Up turns back in a doorway.
            if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
                direction = -direction;
                blocked = false;
            }
            return;
        }
        if (state != 0) {
            return;
        }
        session.showSelection = false;
        switch (keyCode) {
            case -3, Canvas.KEY_NUM4 -> {
                moving = true;
                flipped = true;
            }
            case -4, Canvas.KEY_NUM6 -> {
                moving = true;
                flipped = false;
            }
            case -1, Canvas.KEY_NUM2 -> {
                if (!takeItem()) {
                    useDoor();
                }
            }
            case -5, Canvas.KEY_NUM5 -> {
                if (!takeItem()) {
                    setItem();
                }
            }
            case Canvas.KEY_NUM1 -> select(-1);
            case Canvas.KEY_NUM3 -> select(1);
            case Canvas.KEY_NUM7 -> animation = (byte) (animation == 0 ? 1 : 0);
            case Canvas.KEY_NUM9 -> {
                session.enemy.follow();
                session.showGoal = true;
            }
        }
    }

    public final void shoot(int keyCode) {
        switch (keyCode) {
            case -3, Canvas.KEY_NUM4, -4, Canvas.KEY_NUM6 -> moving = false;
        }
    }

    private boolean takeItem() {
        short[][] items = Collision.items;
        for (int i = 0; i < items.length; i++) {
            if (items[i][4] == 0 && items[i][1] == Collision.rowOf(y) && near(items[i][0])) {
                items[i][4] = 1;
                session.addItem(new byte[]{(byte) items[i][3]});
                moving = false;
                expression = 5;
                setAction((byte) 2);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the chosen item at a prank spot that takes it.
     */
    private void setItem() {
        if (session.items.isEmpty()) {
            return;
        }
        byte[] item = (byte[]) session.items.elementAt(session.selected);
        short[][] spots = session.stage.collectibles;
        for (int i = 0; i < spots.length; i++) {
            if (spots[i][4] == 0 && spots[i][1] == Collision.rowOf(y) && near(spots[i][0]) && spots[i][2] == item[0]) {
                spots[i][4] = 1;
                session.items.removeElementAt(session.selected);
                select(0);
                expression = 5;
                setAction((byte) 3);
                return;
            }
        }
    }

    private void useDoor() {
        for (int d = 6; d < 8; d++) {
            int door = session.stage.x[d];
            if (near(door)) {
                enterPath(x, y, door - 10, Collision.floors[3 - Collision.rowOf(y)]);
                return;
            }
        }
    }

    /**
     * Moves the choice among the carried items; the window shows three of them.
     */
    private void select(int step) {
        int size = session.items.size();
        session.selected = Math.max(0, Math.min(session.selected + step, size - 1));
        session.scrollIndex = Math.max(0, Math.min(session.scrollIndex, size - 3));
        if (session.selected < session.scrollIndex) {
            session.scrollIndex = session.selected;
        }
        if (session.selected > session.scrollIndex + 2) {
            session.scrollIndex = session.selected - 2;
        }
        session.showSelection = step != 0 && size > 0;
    }

    public final void render() {
        Canvas2.addImage(43, x, y, Graphics.BOTTOM | Graphics.LEFT, (byte) (flipped ? 1 : 0), 60);
    }

    /**
     * The stage intro: the player over a bar that fills as the level loads.
     */
    public final void drawEntrance(int frame, int length, int cx, int cy) {
        Canvas2.addImage(43, cx, cy, Graphics.BOTTOM | Graphics.HCENTER, (byte) 0, 100);
        Canvas2.addRect((byte) 1, cx - 40, cy + 10, 80, 6, false, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 100);
        Canvas2.addRect((byte) 1, cx - 40, cy + 10, 80 * frame / length, 6, true, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 100);
    }
}
