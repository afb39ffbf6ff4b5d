import javax.microedition.lcdui.Graphics;

/**
 * The game in play (Game.world): one level's board, the cook, the stack pieces, the monsters, the
 * scene objects and the marks left behind. It ticks and draws them all and decides their contacts.
 */
public final class World {
    public final LevelRenderer renderer = new LevelRenderer();
    public final Player player = new Player();
    public final Actor[] sceneObjects = {new Actor(14), new Actor(14), new Actor(14)};
    /** The stack pieces. */
    public final Actor[] actors = new Actor[40];
    public int actorCount = 0;
    public final MonsterAi[] monsters = new MonsterAi[5];
    public int monsterCount = 0;
    public final Effects effects = new Effects();
    public final Actor pepper = new Actor(9);
    public int respawnDelay = 60;
    public int time = 0;
    public int lives = 3;
    public int levelIndex = 0;

    private int spawnWait;
    private int nextWaypoint;

    public final int getDifficulty() {
        return map() / 2;
    }

    private int map() {
        return levelIndex >= 0 ? levelIndex : 0;
    }

    public final void playSound(int id) {
        if (!Game.paused) {
            SoundEffects.play(id);
        }
    }

    public final void playMusic(String name, boolean loop) {
        if (!Game.paused) {
            MusicPlayer.instance.play(name, loop);
        }
    }

    public final void addScore(int n) {
        Game.score += n;
    }

    /** Loads a level (-1 is the demo's, the board of level 0): board, pieces, cook and monsters. */
    public final void loadLevel(int level) {
        levelIndex = level;
        int map = map();
        Game.stageNumber = map + 1;
        time = 0;
        renderer.loadLevel(level);
        renderer.drawHeader(null);
        // Each lane's pieces lie on the floors of its middle column, from the top row down to
        // the plate's row.
        actorCount = 0;
        int topRow = renderer.getMinY(map) >> 8;
        int plateRow = (renderer.getMaxY(map) >> 8) + 1;
        for (int lane = 0; lane < renderer.getLaneCount(map); lane++) {
            int first = (renderer.getLaneLeft(map, lane) + 40) >> 8;
            int last = (renderer.getLaneRight(map, lane) - 144) >> 8;
            int col = (first + last) / 2;
            for (int row = topRow; row < plateRow; row++) {
                if ((renderer.getTileFlags(col, row) & 3) != 0) {
                    Actor piece = new Actor(1);
                    piece.lane = lane;
                    piece.frame = actorCount % 6;
                    piece.setPosition(col * 256 + 128, row * 256 + 144);
                    actors[actorCount++] = piece;
                }
            }
        }
        monsterCount = Math.min(5, 2 + getDifficulty());
        for (int i = 0; i < monsterCount; i++) {
            monsters[i] = new MonsterAi(2 + i);
        }
        for (int i = 0; i < 3; i++) {
            sceneObjects[i].state = -1;
            sceneObjects[i].frame = -1;
            sceneObjects[i].mode = 0;
        }
        placeRunners();
    }

    /** The cook back at the start, the monsters waiting to spawn. */
    private void placeRunners() {
        int map = map();
        player.setPosition((renderer.getStartY(map) >> 8) * 256 + 128, renderer.getEndY(map));
        player.reset(0);
        for (int i = 0; i < monsterCount; i++) {
            monsters[i].reset(0);
        }
        pepper.state = -1;
        pepper.frame = -1;
        spawnWait = 20;
        nextWaypoint = 0;
    }

    public final void loseLife() {
        lives--;
        playSound(48);
        placeRunners();
    }

    /** True when every piece is on its plate or stack. */
    public final boolean cleared() {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].state != 4) {
                return false;
            }
        }
        return true;
    }

    public final void tick() {
        time++;
        int map = map();
        renderer.animate();
        if (Game.v2Layout && map % 8 == 6) {
            // The lower board is redrawn so scene 6's strip moves.
            renderer.drawBoard(7);
        }
        player.update();
        boolean onFloor = ((player.y + 256) & 255) == 220;
        for (int i = 0; i < actorCount; i++) {
            Actor piece = actors[i];
            // Walking across a resting piece, from one side of it to the other, drops it.
            if (piece.state == 0 && onFloor && piece.y >> 8 == player.tileY()
                    && player.x >= renderer.getLaneLeft(map, piece.lane) && player.x <= renderer.getLaneRight(map, piece.lane)) {
                piece.mode |= player.x <= piece.x - 128 ? 1 : player.x >= piece.x + 128 ? 2 : 0;
                if (piece.mode == 3) {
                    piece.bump();
                }
            }
            piece.update();
        }
        for (int i = 0; i < 3; i++) {
            sceneObjects[i].update();
        }
        pepper.update();
        if (spawnWait > 0) {
            spawnWait--;
        }
        for (int i = 0; i < monsterCount; i++) {
            MonsterAi m = monsters[i];
            if (!m.tick()) {
                if (spawnWait == 0 && m.state == -1) {
                    int cell = renderer.getWaypoint(map, nextWaypoint++);
                    if (cell == 999) {
                        nextWaypoint = 1;
                        cell = renderer.getWaypoint(map, 0);
                    }
                    m.spawnAt(m.kind, cell);
                    spawnWait = respawnDelay / 2;
                }
                continue;
            }
            if (pepper.state == 1 && m.touches(pepper, 2)) {
                m.onContact(pepper);
            }
            for (int k = 0; k < 3; k++) {
                if (sceneObjects[k].state == 1 && m.touches(sceneObjects[k], 2)) {
                    m.onContact(sceneObjects[k]);
                }
            }
            // A falling piece squashes a monster under it, but not one riding a piece (states 1, 5
            // and 7).
            for (int k = 0; k < actorCount && m.state != 1 && m.state != 5 && m.state != 7; k++) {
                if (actors[k].state == 1 && actors[k].y < m.y && m.touches(actors[k], 2) && m.onContact(actors[k])) {
                    addScore(500);
                }
            }
        }
        effects.tick();
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(renderer.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < actorCount; i++) {
            actors[i].render(g);
        }
        for (int i = 0; i < 3; i++) {
            sceneObjects[i].render(g);
        }
        for (int i = 0; i < monsterCount; i++) {
            monsters[i].render(g);
        }
        pepper.render(g);
        player.render(g);
        effects.draw(g);
        renderer.drawStatus(g, Game.levelTitles[map() % 3]);
    }
}
