/*
 * Checks the scene objects of levels 1 and 7 by ticking worlds without monsters, then plays from
 * the menu through three cutscenes. Name order keeps d, which starts a real game from the title,
 * last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SceneTest {
    @BeforeClass
    public static void start() {
        Emu.start(320);
    }

    private static World level(int n) {
        Game.reset(0, n, 0);
        Game.world.loadLevel(n);
        Game.world.monsterCount = 0;
        return Game.world;
    }

    @Test
    public void a_sceneOneRelaunchesItsObjectAtAnotherColumn() {
        World w = level(1);
        Actor object = w.sceneObjects[0];
        // Scene 1's first object launches on the first tick and keeps state 1 when it comes back
        // at a new column.
        w.tick();
        assertEquals(1, object.state);
        int x = object.x;
        for (int i = 0; i < 200 && object.x == x; i++) {
            w.tick();
        }
        assertTrue(object.x != x);
        assertEquals(1, object.state);
    }

    @Test
    public void b_sceneSevenStartsItsObjectsOneAfterAnother() {
        World w = level(7);
        w.tick();
        // Scene 7 starts only the first object (mode 2); by the time the second reaches mode 2,
        // the first has moved to mode 1.
        assertEquals(2, w.sceneObjects[0].mode);
        assertEquals(0, w.sceneObjects[1].mode);
        for (int i = 0; i < 200 && w.sceneObjects[1].mode != 2; i++) {
            w.tick();
        }
        assertEquals(1, w.sceneObjects[0].mode);
        assertEquals(2, w.sceneObjects[1].mode);
    }

    @Test
    public void c_aSceneObjectCarriesAMonsterDownToAFloor() {
        World w = level(1);
        w.monsterCount = 1;
        MonsterAi m = w.monsters[0];
        m.spawnAt(2, 0x81);
        // Placed above the monster, the object picks it up (state 1) and sets it down in state 3
        // on row 3's floor, 3 * 256 - 36 = 732.
        w.sceneObjects[0].moveTo(m.x, 0);
        w.tick();
        assertEquals(1, m.state);
        for (int i = 0; i < 100 && m.state == 1; i++) {
            w.tick();
        }
        assertEquals(3, m.state);
        assertEquals(3 * 256 - 36, m.y);
    }

    private static void clearLevel() {
        World w = Game.world;
        int next = w.levelIndex + 1;
        for (int i = 0; i < w.actorCount; i++) {
            w.actors[i].state = 4;
        }
        Emu.waitFor("level " + next, () -> Game.world.levelIndex == next && Game.world.time > 0);
    }

    @Test
    public void d_afterEverySecondLevelACutscenePlaysToTheNext() {
        Emu.play();
        // Each pass clears an even level, then the odd one after it, which SceneManager follows
        // with a cutscene that leads to level 2 + 2 * pass: pass 0 goes 0, 1, cutscene, 2.
        for (int cutscene = 0; cutscene < 3; cutscene++) {
            clearLevel();
            for (int i = 0; i < Game.world.actorCount; i++) {
                Game.world.actors[i].state = 4;
            }
            Emu.waitFor("cutscene " + cutscene, () -> Game.inCutscene);
            int next = 2 + 2 * cutscene;
            Emu.waitFor("level " + next, () -> Game.world.levelIndex == next && Game.world.time > 0);
        }
    }
}
