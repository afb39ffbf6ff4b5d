/*
 * Keeps up to eight marks in parallel arrays; tick counts each life down from 16 and draw shows
 * the live ones as circles that grow as they age.
 */
import javax.microedition.lcdui.Graphics;

/** Short-lived marks on the board, such as where a monster was squashed. */
public final class Effects {
    private static final int MAX = 8;
    private static final int LIFE = 16;

    private final int[] xs = new int[MAX];
    private final int[] ys = new int[MAX];
    private final int[] ids = new int[MAX];
    private final int[] ttl = new int[MAX];

    /** A mark of id at (x, y), in board units. */
    public final void spawn(int id, int x, int y) {
        // Takes the slot with the least life left, so a free one if any, else the oldest mark is
        // replaced.
        int slot = 0;
        for (int i = 1; i < MAX; i++) {
            if (ttl[i] < ttl[slot]) {
                slot = i;
            }
        }
        xs[slot] = x;
        ys[slot] = y;
        ids[slot] = id;
        ttl[slot] = LIFE;
    }

    public final void tick() {
        for (int i = 0; i < MAX; i++) {
            if (ttl[i] > 0) {
                ttl[i]--;
            }
        }
    }

    public final void draw(Graphics g) {
        for (int i = 0; i < MAX; i++) {
            if (ttl[i] > 0) {
                // The radius runs from 4 at full life to 19 when ttl is 1.
                int r = 4 + (LIFE - ttl[i]);
                // 24 px per 256 units, less 12: x 384 gives 36 - 12 = 24.
                int sx = ((xs[i] * 24) >> 8) - 12;
                int sy = LevelRenderer.topOffset + (((ys[i] + 128) * 20) >> 8);
                g.setColor(0xff8000 + (ids[i] & 0x7f));
                g.drawArc(sx - r, sy - r, r * 2, r * 2, 0, 360);
            }
        }
    }
}
