/*
 * Checks level 0's rules by loading it into Game.world and ticking by hand, then plays it through
 * the menu. Tests run in name order: a to i each reload the level, y starts a real game, and z
 * ends that game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 0 (map 0): floors on rows 1, 3, 5 and 7, lanes at columns 2, 5 and 8 with their plates on
 * row 11, a ladder through column 7, the cook starting at column 5 on row 7. The rule tests tick a
 * world of their own while the title waits behind its dialog; the last ones play from the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    /**
     * The cook's y on row 7's floor: 7 * 256 - 36 = 1756, and (1756 + 256) & 255 = 220, the value
     * World.tick counts as standing on a floor.
     */
    private static final int ROW7 = 7 * 256 - 36;

    @BeforeClass
    public static void start() {
        Emu.start(320);
    }

    private static World level0() {
        Game.reset(0, 0, 0);
        Game.world.loadLevel(0);
        return Game.world;
    }

    /**
     * Stops after 400 ticks and asserts, so a rule that never fires fails instead of hanging.
     */
    private static void tickUntil(World w, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            w.tick();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void a_levelIsLaidOutFromItsMap() {
        World w = level0();
        // Three lanes with a piece on each of rows 1, 3, 5 and 7 make 12, numbered lane by lane
        // from the top, so index 7 is lane 1's row 7 piece.
        assertEquals(12, w.actorCount);
        assertEquals(5 * 256 + 128, w.actors[7].x);
        assertEquals(7 * 256 + 144, w.actors[7].y);
        assertEquals(5 * 256 + 128, w.player.x);
        assertEquals(ROW7, w.player.y);
    }

    @Test
    public void b_moveRunnerWalksToTheCentreWhereTheFloorEnds() {
        LevelRenderer r = level0().renderer;
        Player p = Game.world.player;
        p.setPosition(9 * 256 + 128, ROW7);
        assertEquals(256, r.moveRunner(p, 2, 2, 20));
        assertEquals(9 * 256 + 148, p.x);
        p.setPosition(10 * 256 + 100, ROW7);
        assertEquals(28, r.moveRunner(p, 2, 2, 20));
        assertEquals(8, r.moveRunner(p, 2, 2, 20));
        assertEquals(0, r.moveRunner(p, 2, 2, 20));
        assertEquals(10 * 256 + 128, p.x);
        // Right of the centre, pushed against the closed side, it is drawn back to the centre.
        p.setPosition(10 * 256 + 200, ROW7);
        // 72 is 200 - 128, the overshoot past the centre; one step of 20 leaves x at 180.
        assertEquals(72, r.moveRunner(p, 2, 2, 20));
        assertEquals(10 * 256 + 180, p.x);
    }

    @Test
    public void c_moveRunnerClimbsFromTheColumnCentreOnly() {
        LevelRenderer r = level0().renderer;
        Player p = Game.world.player;
        p.setPosition(7 * 256 + 100, ROW7);
        // The first up press only centres the cook, 100 to 120; it climbs once x reaches 128.
        r.moveRunner(p, 2, 4, 20);
        assertEquals(7 * 256 + 120, p.x);
        assertEquals(ROW7, p.y);
        r.moveRunner(p, 2, 4, 20);
        r.moveRunner(p, 2, 4, 20);
        assertEquals(7 * 256 + 128, p.x);
        assertEquals(ROW7 - 20, p.y);
        // No ladder at column 5: up only pulls back to the floor.
        p.setPosition(5 * 256 + 128, ROW7);
        assertEquals(0, r.moveRunner(p, 2, 4, 20));
    }

    @Test
    public void d_sidewaysOnALadderFinishesTheClimbToTheFloorAbove() {
        LevelRenderer r = level0().renderer;
        Player p = Game.world.player;
        p.setPosition(7 * 256 + 128, 6 * 256 + 100 - 256);
        int amount = r.moveRunner(p, 4, 2, 999);
        // From 5 * 256 + 100 = 1380 up to row 5's floor, 5 * 256 - 36 = 1244, the amount is the
        // 136 climbed.
        assertEquals(6 * 256 + 100 - (5 * 256 + 220), amount);
        assertEquals(5 * 256 - 36, p.y);
        assertEquals(7 * 256 + 128, p.x);
    }

    @Test
    public void e_walkingAcrossAPieceDropsItOntoThePlate() {
        World w = level0();
        w.monsterCount = 0;
        Player p = w.player;
        Actor piece = w.actors[7];
        p.heldDir = 1;
        // World.tick sets bit 1 of the piece's mode once the cook is at or left of its x minus
        // 128, here 1280; one side alone does not drop it.
        tickUntil(w, () -> p.x <= 4 * 256 + 128);
        assertEquals(0, piece.state);
        p.heldDir = 2;
        // Reaching x + 128 on the right sets bit 2, mode becomes 3 and the piece drops.
        tickUntil(w, () -> piece.state != 0);
        p.heldDir = 0;
        tickUntil(w, () -> piece.state != 1);
        assertEquals(4, piece.state);
        assertEquals(11 * 256 + 32, piece.y);
        assertEquals(50, Game.getScore(0));
    }

    @Test
    public void f_aFallingPieceKnocksDownTheOneBelowAndStacks() {
        World w = level0();
        w.monsterCount = 0;
        // Lane 1's row 5 piece lands on the row 7 piece, knocks it down and rests in its place;
        // bumped again, it stacks 102 above it on the plate.
        w.actors[6].bump();
        tickUntil(w, () -> w.actors[6].state == 0);
        assertEquals(7 * 256 + 144, w.actors[6].y);
        assertTrue(w.actors[7].state != 0);
        tickUntil(w, () -> w.actors[7].state == 4);
        w.actors[6].bump();
        tickUntil(w, () -> w.actors[6].state == 4);
        assertEquals(11 * 256 + 32 - 102, w.actors[6].y);
        assertEquals(200, Game.getScore(0));
    }

    @Test
    public void g_pepperStunsAndAFallingPieceSquashes() {
        World w = level0();
        w.monsterCount = 1;
        MonsterAi m = w.monsters[0];
        m.spawnAt(2, 0x57);
        w.player.setPosition(3 * 256 + 128, ROW7);
        w.player.direction = 2;
        w.player.throwPepper(w.pepper);
        w.tick();
        assertEquals(4, m.state);
        assertEquals(4, w.player.points);
        w.actors[6].bump();
        tickUntil(w, () -> m.state >= 8);
        assertEquals(500, Game.getScore(0));
        // Pepper on a dying monster does not stun it back to life for the piece to squash again.
        w.pepper.moveTo(m.x, m.y);
        w.tick();
        assertEquals(8, m.state);
        assertEquals(500, Game.getScore(0));
        // The squashed monster finishes and comes back at a waypoint.
        w.respawnDelay = 4;
        tickUntil(w, () -> m.state == 0);
        assertEquals(0, m.x);
    }

    @Test
    public void h_aMonsterOnAPieceRidesItDown() {
        World w = level0();
        w.monsterCount = 1;
        MonsterAi m = w.monsters[0];
        // Bumping the piece under the monster makes it ride at once (state 1); the tick after the
        // piece rests frees it below row 2.
        m.spawnAt(2, 0x21);
        w.actors[0].bump();
        assertEquals(1, m.state);
        tickUntil(w, () -> w.actors[0].state == 0);
        w.tick();
        assertEquals(0, m.state);
        assertTrue(m.y > 2 * 256);
    }

    @Test
    public void i_aMonsterTouchingTheCookCostsALife() {
        World w = level0();
        w.monsterCount = 1;
        w.monsters[0].spawnAt(2, 0x47);
        // A touch calls loseLife, which puts the cook back at column 5 and the monster back to
        // waiting, state -1.
        w.player.setPosition(4 * 256 + 128, ROW7 - 60);
        w.tick();
        assertEquals(2, w.lives);
        assertEquals(-1, w.monsters[0].state);
        assertEquals(5 * 256 + 128, w.player.x);
    }

    @Test
    public void y_playedFromTheMenuTheKeysMoveTheCookAndAClearedLevelLeadsToTheNext() {
        Emu.play();
        int x = Game.world.player.x;
        // While hidden, FIRE leaves points at 5 and LEFT sets no held direction; after the left
        // soft key, LEFT walks the cook.
        MainCanvas.instance.hideNotify();
        Emu.key(Emu.FIRE);
        MainCanvas.instance.keyPressed(Emu.LEFT);
        assertEquals(5, Game.world.player.points);
        assertEquals(0, Game.world.player.heldDir);
        Emu.key(Emu.SOFT_LEFT);
        MainCanvas.instance.keyPressed(Emu.LEFT);
        Emu.waitFor("the cook walking", () -> Game.world.player.x < x - 100);
        MainCanvas.instance.keyReleased(Emu.LEFT);
        World first = Game.world;
        // With every piece stacked, cleared() holds; level 0 is even, so SceneManager goes
        // straight on to level 1, loaded into the same World.
        for (int i = 0; i < first.actorCount; i++) {
            first.actors[i].state = 4;
        }
        Emu.waitFor("level 1", () -> Game.world.levelIndex == 1 && Game.world.time > 0);
        assertTrue(Game.world == first);
    }

    @Test
    public void z_withNoLivesLeftTheGameEndsOnTheTitle() {
        // With no lives left, SceneManager sends the finished game to the title, not the next
        // level.
        Game.world.lives = 0;
        Emu.waitFor("the title", () -> MainCanvas.instance.currentScreen instanceof TitleScene && TitleScene.instance.dialogActive);
    }
}
