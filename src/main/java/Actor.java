/**
 * The things on the board that are not walkers. Kind 1 is a stack piece (state 0 resting, 1
 * falling, 4 on the plate or the stack; frame is its type), kind 9 the pepper, kinds 10 and 11 the
 * cutscene props and kind 14 a scene object that falls through the board and carries monsters.
 */
public final class Actor extends Runner {
    private static final int FALL_STEP = 32;
    private static final int PEPPER_TICKS = 8;

    private int fromRow;
    private int ticks;

    public Actor(int kind) {
        super(kind == 1 ? "food" : kind == 9 ? "pepper" : kind == 14 ? "env_objects" : "props", kind == 1 ? 40 : kind == 9 ? 20 : 24, kind == 1 ? 8 : kind == 9 ? 20 : 24);
        this.kind = kind;
        if (kind == 1) {
            // A piece is 8 px (102 units) high and y is its top.
            footOffset = 102;
        } else if (kind == 9 || kind == 14) {
            state = -1;
            frame = -1;
        }
    }

    public final void update() {
        if (kind == 1 && state == 1) {
            Game.world.renderer.moveWalker(this, fromRow, 8, speed);
        } else if (kind == 9 && state == 1 && ++ticks > PEPPER_TICKS) {
            state = -1;
            frame = -1;
            ticks = 0;
        } else if (kind == 14) {
            if (state < 0 && mode == 2) {
                // Started by mode 2: it falls again from the top.
                moveTo(x, -192);
            }
            if (state == 1) {
                y += 48;
                if (y > 13 * 256) {
                    state = -1;
                    mode = 1;
                    frame = -1;
                }
            }
        }
    }

    public final int getState() {
        return state;
    }

    /** Starts the piece falling; monsters standing on it ride along. */
    public final void bump() {
        state = 1;
        speed = FALL_STEP;
        fromRow = y >> 8;
        mode = 0;
        World world = Game.world;
        for (int i = 0; i < world.monsterCount; i++) {
            MonsterAi m = world.monsters[i];
            if (m.y < y && m.touches(this, 2)) {
                m.attach(this);
            }
        }
    }

    public final void stopAtEnd() {
        state = 4;
        speed = 0;
    }

    public final void stopAtWall() {
        state = 0;
        speed = 0;
        mode = 0;
    }

    public final void onStopped(boolean atEnd) {
        Game.world.playSound(state == 4 ? 55 : 50);
    }
}
