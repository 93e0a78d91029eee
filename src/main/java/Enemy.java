import javax.microedition.lcdui.Graphics;

/**
 * The neighbour: he walks his round from activity to activity, falls for the pranks set on it and
 * catches the player he finds in his room.
 */
public final class Enemy {
    /**
     * One stop of the round: what he does there (id, the HUD icon), where and for how many ticks.
     */
    public static final class Activity {
        public final int id;
        final short x;
        final byte row;
        final short time;

        Activity(int id, int x, int row, int time) {
            this.id = id;
            this.x = (short) x;
            this.row = (byte) row;
            this.time = (short) time;
        }
    }

    // 每关邻居的路线，下标为关卡
    private static final Activity[][] ROUNDS = {
            {new Activity(0, 480, 0, 200), new Activity(1, 250, 1, 150), new Activity(13, 520, 1, 150)},
            {new Activity(4, 250, 1, 200), new Activity(9, 500, 0, 150), new Activity(3, 150, 0, 150)},
            {new Activity(5, 520, 0, 200), new Activity(6, 250, 1, 150), new Activity(7, 150, 0, 150), new Activity(10, 580, 1, 150)},
            {new Activity(15, 300, 1, 200), new Activity(16, 480, 0, 150), new Activity(0, 150, 1, 150), new Activity(19, 500, 1, 150)},
            {new Activity(2, 150, 0, 120), new Activity(3, 300, 0, 120), new Activity(5, 480, 0, 120), new Activity(4, 250, 1, 120), new Activity(6, 500, 1, 120), new Activity(7, 140, 1, 120)},
            {new Activity(10, 480, 1, 200), new Activity(15, 160, 1, 150), new Activity(16, 300, 0, 150), new Activity(4, 520, 0, 150)},
            {new Activity(14, 500, 0, 300), new Activity(2, 158, 0, 60)}
    };

    /**
     * A prank on him is playing out.
     */
    public static boolean active;
    public static int barTimer;
    public static boolean cameraFollow;

    private GameSession session;
    public int x;
    public int y;
    /**
     * 4 walking his round, 0 busy with an activity, 9 falling for a prank, 3 and 4 after a catch,
     * 30 after the fight cloud.
     */
    public byte state;
    public int stateTime;
    public int pathIndex;
    /**
     * The x he walks to, -1 when he has yet to choose it.
     */
    public int target = -1;
    public boolean flipped;
    public boolean defeated;
    /**
     * 4 hitting the player, 5 falling for a prank.
     */
    public byte action;
    public Activity kind;
    public int camX;
    public int camY;
    public int camStepX;
    public int camStepY;

    public Enemy(GameSession session) {
        this.session = session;
    }

    public final void reset() {
        pathIndex = 0;
        kind = ROUNDS[Progress.level][0];
        x = kind.x;
        y = Collision.floors[2 + kind.row];
        target = -1;
        flipped = false;
        defeated = false;
        action = 0;
        active = false;
        barTimer = 0;
        cameraFollow = false;
        setState((byte) 0);
    }

    public final void setState(byte state) {
        this.state = state;
        stateTime = 0;
    }

    public final void update() {
        stateTime++;
        kind = ROUNDS[Progress.level][pathIndex];
        switch (state) {
            case 0 -> {
                if (stateTime >= kind.time) {
                    next();
                }
            }
            case 3, 4 -> walk();
            case 9 -> {
                if (stateTime >= 40) {
                    active = false;
                    action = 0;
                    cameraFollow = false;
                    session.showGoal = false;
                    next();
                }
            }
        }
    }

    private void next() {
        pathIndex = (pathIndex + 1) % ROUNDS[Progress.level].length;
        kind = ROUNDS[Progress.level][pathIndex];
        target = -1;
        setState((byte) 4);
    }

    private void walk() {
        int floor = Collision.floors[2 + kind.row];
        boolean onFloor = y == Collision.floors[2] || y == Collision.floors[3];
        if (target == -1) {
            target = !onFloor ? x : y == floor ? kind.x : door(kind.x);
        }
        if (x != target) {
            flipped = target < x;
            x = target < x ? Math.max(x - 4, target) : Math.min(x + 4, target);
        } else if (y != floor) {
            // The stairs behind a door
            y = y < floor ? Math.min(y + 10, floor) : Math.max(y - 10, floor);
            if (y == floor) {
                target = -1;
            }
        } else {
            arrive();
        }
    }

    /**
     * The door between the floors on the shorter way to toX.
     */
    private int door(int toX) {
        int west = session.stage.x[6];
        int east = session.stage.x[7];
        return Math.abs(x - west) + Math.abs(west - toX) <= Math.abs(x - east) + Math.abs(east - toX) ? west : east;
    }

    private void arrive() {
        short[][] spots = session.stage.collectibles;
        for (int i = 0; i < spots.length; i++) {
            if (spots[i][3] == pathIndex && spots[i][4] == 1) {
                spots[i][4] = 3;
                Progress.collected++;
                active = true;
                action = 5;
                barTimer = 100;
                setState((byte) 9);
                follow();
                return;
            }
        }
        setState((byte) 0);
    }

    /**
     * Turns the camera to him; it pans over from where the view is now.
     */
    public final void follow() {
        cameraFollow = true;
        camX = Progress.cameraX + GameScreen.screenWidth / 2;
        camY = Progress.cameraY + GameScreen.screenHeight / 2;
        camStepX = x < camX ? -16 : 16;
        camStepY = y < camY ? -16 : 16;
    }

    public final void trackPlayer() {
        flipped = session.player.x < x;
    }

    public final void setHit(boolean hit) {
        action = (byte) (hit ? 4 : 0);
    }

    public final void render() {
        Canvas2.addImage(44, x, y, Graphics.BOTTOM | Graphics.LEFT, (byte) (flipped ? 1 : 0), 50);
    }
}
