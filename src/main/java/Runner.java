import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Anything that moves on the board. x and y are 8.8 fixed point, 256 a tile: the column is x >> 8
 * (x is the centre, a column's centre at sub-x 128) and the foot of a walker is at y + 256, its
 * floor's baseline at sub-row 220.
 */
public class Runner {
    public int x;
    public int y;
    public int kind;
    public int state;
    /** Animation frame; -1 hides the runner. */
    public int frame;
    /** Sprite-sheet row. */
    public int pose;
    public int mode;
    public int direction;
    public int prevDirection;
    public int speed;
    public int lane;
    public int budget;
    public boolean halted;

    private final Image sheet;
    private final int width;
    private final int height;
    /** From y to the bottom of the sprite; a walker's bottom is its foot. */
    protected int footOffset = 256;

    public Runner(String sheet, int width, int height) {
        this.sheet = Assets.instance.getImage(sheet);
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    /** A y whose row is the nearest floor above the foot's row (y itself when there is none). */
    public int getTargetY() {
        for (int row = tileY() - 1; row >= 0; row--) {
            if ((Game.world.renderer.getTileFlags(tileX(), row) & 3) != 0) {
                return row << 8;
            }
        }
        return y;
    }

    public final int tileX() {
        return x >> 8;
    }

    /** The row of the foot. */
    public final int tileY() {
        return (y + 256) >> 8;
    }

    /** The first row below the foot that can be stood on (13 when there is none). */
    public final int findFloorRow() {
        int row = tileY();
        if (((y + 256) & 255) >= 220) {
            row++;
        }
        while (row < 13 && !Game.world.renderer.isWalkable(tileX(), row, true)) {
            row++;
        }
        return row;
    }

    /** Moves min(speed, amount) in dir: 1 left, 2 right, 4 up, 8 down. */
    public final void move(int dir, int speed, int amount) {
        int d = Math.min(speed, amount);
        if (dir == 1) {
            x -= d;
        } else if (dir == 2) {
            x += d;
        } else if (dir == 4) {
            y -= d;
        } else if (dir == 8) {
            y += d;
        }
    }

    public final boolean touches(Runner other, int margin) {
        int reach = (width + other.width) * 128 / 24 - margin;
        if (Math.abs(x - other.x) >= reach) {
            return false;
        }
        int bottom = y + footOffset;
        int otherBottom = other.y + other.footOffset;
        return bottom - height * 256 / 20 < otherBottom - margin && otherBottom - other.height * 256 / 20 < bottom - margin;
    }

    /**
     * Steps the animation that makeAnimation gives for dir. A looping one wraps; a one-shot ends at
     * frame -1 and then returns its last frame (else -1).
     */
    public final int updateFrame(int dir) {
        MonsterAi.Spec box = makeAnimation(dir == 2 ? 1 : dir == 4 ? 2 : dir == 8 ? 3 : 0);
        if (box == null) {
            return -1;
        }
        pose = box.pose;
        if (frame < box.start || frame > box.end) {
            frame = box.start;
        } else if (frame < box.end) {
            frame++;
        } else if (box.fixed) {
            frame = box.start;
        } else {
            frame = -1;
            return box.end;
        }
        return -1;
    }

    /** The animation for facing 0 left, 1 right, 2 up, 3 down; none here. */
    public MonsterAi.Spec makeAnimation(int facing) {
        return null;
    }

    public final void draw(Graphics g) {
        if (frame < 0) {
            return;
        }
        int sx = ((x * 24) >> 8) - 12 - width / 2;
        int sy = LevelRenderer.topOffset + (((y + footOffset) * 20) >> 8) - height;
        g.setClip(sx, sy, width, height);
        g.drawImage(sheet, sx - frame * width, sy - pose * height, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }

    public void render(Graphics g) {
        draw(g);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Places the runner and starts it. */
    public final void moveTo(int x, int y) {
        setPosition(x, y);
        state = 1;
        frame = 0;
    }

    /** Sets the mode and steps the animation: the cutscene's per-update call. */
    public final void setMode(int m) {
        mode = m;
        updateFrame(direction);
    }

    public void reset(int n) {
        state = n;
        frame = 0;
    }

    public boolean onContact(Runner other) {
        return false;
    }
}
