/**
 * The cook. Held keys move him through the renderer's moveRunner; fire throws pepper while he has
 * some. In the demo he walks by himself.
 */
public final class Player extends Runner {
    /** Pepper left. */
    public int points = 5;
    /** The direction held (1, 2, 4, 8), 0 for none. */
    public int heldDir = 0;
    public boolean auto = false;
    private int autoStep = 0;
    private int autoTicks = 0;

    public Player() {
        super("char_cook", 20, 20);
        speed = 20;
        direction = 2;
    }

    /** State 1 walks, state 2 plays a one-shot, any other state stands. */
    public final MonsterAi.Spec makeAnimation(int facing) {
        MonsterAi.Spec box = new MonsterAi.Spec();
        box.pose = pose;
        if (state == 2) {
            box.start = 8;
            box.end = 11;
            box.fixed = false;
        } else {
            box.start = facing * 2;
            box.end = state == 1 ? box.start + 1 : box.start;
        }
        return box;
    }

    /** One tick of play. */
    public final void update() {
        int dir = heldDir;
        if (auto) {
            // The demo walks the level's four directions in turn, turning when blocked or after a while.
            dir = Game.world.renderer.getWaypointDir(Math.max(0, Game.world.levelIndex), autoStep);
        }
        if (dir == 0) {
            state = 0;
            return;
        }
        if (dir != direction) {
            prevDirection = direction;
            direction = dir;
        }
        state = 1;
        int moved = Game.world.renderer.moveRunner(this, prevDirection, direction, speed);
        if (auto && (moved == 0 || ++autoTicks > 30)) {
            autoStep += 1 + (Game.random() & 1);
            autoTicks = 0;
        }
        updateFrame(direction);
    }

    /** Throws pepper one tile ahead. */
    public final void throwPepper(Actor pepper) {
        if (points <= 0 || pepper.state == 1) {
            return;
        }
        points--;
        int dx = direction == 1 ? -256 : direction == 2 ? 256 : 0;
        int dy = direction == 4 ? -256 : direction == 8 ? 256 : 0;
        pepper.moveTo(x + dx, y + dy);
        Game.world.playSound(60);
    }

    /** A monster caught the cook: a life is lost. */
    public final boolean onContact(Runner monster) {
        Game.world.loseLife();
        return true;
    }
}
