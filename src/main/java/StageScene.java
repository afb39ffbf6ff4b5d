/*
 * Runs a scripted per-level cutscene. start() builds the cook, the level's props, guards and
 * falling obstacles, and registers the scene with the canvas. update() advances the script one
 * tick at a time and returns true when the scene is over, while render() draws it and types out
 * the title, subtitle and caption. The two share state: render's typewriter sets titleShown,
 * subtitleShown and textPos, and update only reports done once the caption has been typed. level,
 * from 0 to 2, picks the setup in start, the script in update and the subtitle and caption
 * strings.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class StageScene extends Scene implements Controller
{
    private Player cook = null;
    private Actor[] actors = null;
    private MonsterAi[] guards = null;
    private Actor[] obstacles = null;
    /**
     * level indexes the three-entry subtitles and captions arrays, so it must be 0 to 2; phase
     * counts spawned guards, and timer counts ticks, reset at launch and while obstacles fall.
     */
    private int level, sceneId, timer, phase = 0;
    /**
     * launched is set when the cook reaches the trigger prop, finished once the obstacles have
     * stacked, and done is what update returns.
     */
    private boolean launched = false, finished = false, done = false;
    private boolean titleShown = false, subtitleShown = false;
    /**
     * textPos is how many letters of the current line are shown; render advances it and resets it
     * when a line completes.
     */
    private int textPos = 0, typeTicks = 0;
    /**
     * These are static and filled by the constructor, so every instance shares the last values
     * set.
     */
    private static String titleText;
    private static String[] subtitles, captions;

    public StageScene (int level_)
    {
        titleText = Texts.strings[11];
        subtitles = new String[] {Texts.strings[57], Texts.strings[81], Texts.strings[57]};
        captions = new String[] {Texts.strings[33], Texts.strings[2], Texts.strings[5]};
       	level = level_;
    }

    public final boolean update()
    {
    	if (Settings.enabled) {
	        timer++;
	        // This mode is set every tick and is overridden below once the launched cook's frame
	        // runs out.
	        cook.setMode(launched ? 1 : 2);
	
	        if (!launched) {                // Scroll the level
	            cook.x += cook.speed;
	        }
	        else if (cook.frame < 0) {
	            cook.state = 3;
	            cook.setMode(0);
	        }
	
	        switch (level) {
	        case 0:
	        case 1:
	            if (phase == 0) {       // Initial phase
	                // The cook starts at x = 0x100 in start(), so with a non-negative scroll
	                // speed the first guard spawns on the first update.
	                if (cook.x >= 0x100) {
	                    guards[0].spawnAt(phase + 2, 11);
	                    phase++;
	                }
	            }
	            else if (phase < 5) {   // Spawn the rest of the guards one by one
	                // Each guard waits until the previous one has scrolled to x >= 0x100, so
	                // guards enter spaced apart; phase reaches 5 after guard 4 spawns.
	                if (guards[phase - 1].x >= 0x100) {
	                    guards[phase].spawnAt(phase + 2, 11);
	                    phase++;
	                }
	            }
	            else if (!launched) {
	                if (cook.touches(actors[0], 2)) {
	                    cook.pose = 1;
	                    cook.state = 2;
	                    // Every guard reacts to the trigger prop, which is then hidden by setting
	                    // its frame to -1.
	                    for (int i = 0; i < 5; ++i)
	                        guards[i].onContact(actors[0]);
	                    launched = true;
	                    actors[0].frame = -1;
	                    timer = 0;
	                }
	            }
	            else if (!finished && obstacles != null) {
	                if (advanceObstacles())
	                    finished = true;
	                // Holding timer at 0 while obstacles fall means the timer > 10 wait starts
	                // only after they settle; level 1 has no obstacles, so its wait starts at
	                // launch.
	                timer = 0;
	            }
	            else if (timer > 10) {
	                // For a 10-letter caption, done needs textPos >= 12: two more three-frame
	                // typing steps after the last letter appears.
	                done = subtitleShown && textPos >= captions[level].length() + 2;
	            }

	            for (int i = 0; i < 5; ++i) {
	                if (guards[i].state != 10) {
	                    guards[i].setMode(2);
	
	                    if (!launched) {
	                        guards[i].x += cook.speed;
	                    }
	                    else if (guards[i].frame < 0) {
	                        // State 10 marks a finished guard, so this loop neither moves nor
	                        // re-marks it.
	                        guards[i].state = 10;
	                    }
	                }
	            }
	            break;
	
	        case 2:
	            for (int i = 0; i < 3; ++i) {
	                // The cook walks from x 256 toward props at 768, 1024 and 1280; the first prop
	                // touched is hidden, only the third sets launched, and the break handles one
	                // prop per tick.
	                if (cook.touches(actors[i], 2)) {
	                    cook.state = 2;
	                    actors[i].frame = -1;
	                    launched = (i == 2);
	                    break;
	                }
	            }
	
	            if (launched && advanceObstacles()) {
	                done = subtitleShown && textPos >= captions[level].length() + 2;
	            }
	            break;
	        }

	        canvas.repaint();
	        return done;
    	}
    	// When Settings.enabled is false, update returns true at once, ending the scene.
    	return true;
    }

    /**
     * Moves each obstacle above y 2816 down by 0x40 per call. Walking the array in order clamps
     * each one behind the one before it, so they stack. Obstacle 0 starts at -768 and comes to
     * rest at 2816 after 56 calls.
     */
    public final boolean advanceObstacles()
    {
    	if (Settings.enabled) {
	        for (int i = 0; i < 10; ++i) {
	            if (obstacles[i].y < 11 * 0x100) {	// Obstacles rain down in a staggered way
	                obstacles[i].y += 0x40;
	                // 0x100 * 2 / 5 is 102 in integer division, the gap each obstacle keeps to the
	                // one ahead.
	                if (i > 0 && obstacles[i].y > obstacles[i - 1].y - 0x100 * 2 / 5) {
	                    obstacles[i].y = obstacles[i - 1].y - 0x100 * 2 / 5;
	                    // Obstacle 9 stays below 2816, so once it reaches its place it is clamped
	                    // again on every later call and this keeps returning true.
	                    if (i == 9) {  // The last obstacle has caught up with the one before it
	                        return true;
	                    }
	                }
	            }
	        }
    	}
    	return false;
    }

    public final boolean start(Canvas canvas_, int arg)
    {
    	if (Settings.enabled) {
	        // Sets the cutscene flag and music, then builds the level's actors; guard and obstacle
	        // arrays are allocated only for the levels that use them.
	        Game.inCutscene = true;
	        Game.world.playMusic("m_cutscene", true);
	        this.canvas = (MainCanvas) canvas_;
	        timer = 0;
	        phase = 0;
	        cook = new Player();
	        cook.y = 11 * 0x100;
	        cook.x = 0x100;
	        cook.reset(0);
	        cook.state = 1;
	        cook.setMode(2);
	
	        switch (level) {
	        case 0:
	            sceneId = 7;
	            guards = new MonsterAi[5];
	            actors = new Actor[2];
	            actors[0] = new Actor(11);
	            actors[0].reset(0);
	            actors[0].y = 11 * 0x100;
	            actors[0].x = 7 * 0x100;
	            actors[0].frame = 1;
	            actors[0].pose = 2;
	            obstacles = new Actor[10];
	            break;
	
	        case 1:
	            sceneId = 3;
	            guards = new MonsterAi[5];
	            actors = new Actor[2];
	            actors[0] = new Actor(11);
	            actors[0].reset(0);
	            actors[0].y = 11 * 0x100;
	            actors[0].x = 7 * 0x100;
	            actors[0].frame = 0;
	            actors[0].pose = 2;
	            break;
	
	        case 2:
	            sceneId = 2;
	            actors = new Actor[3];
	            for (int i = 0; i < 3; ++i) {
	                actors[i] = new Actor(10);
	                actors[i].reset(0);
	                actors[i].frame = i;
	                actors[i].pose = 1;
	                actors[i].y = 11 * 0x100;
	                // (3 + i) << 8 equals (3 + i) * 0x100.
	                actors[i].x = (3 + i) << 8;
	            }
	            obstacles = new Actor[10];
	            break;
        	}

	        if (guards != null) {
	            for (int i = 0; i < 5; ++i) {
	                guards[i] = new MonsterAi(2 + i);
	                guards[i].reset(0);
	            }
	        }
	
	        if (obstacles != null) {
	            for (int i = 0; i < 10; ++i) {
	                obstacles[i] = new Actor(1);
	                obstacles[i].reset(0);
	                // Starting heights are 256 apart, from -768 for obstacle 0 down to -3072 for
	                // obstacle 9, so they land in array order.
	                obstacles[i].y = -(0x100 * (3 + i));
	                obstacles[i].x = 8 * 0x100;
	            }
	
	            obstacles[0].frame = 1;
	            obstacles[1].frame = 2;
	            obstacles[2].frame = 5;
	            obstacles[3].frame = 2;
	            obstacles[4].frame = 5;
	            obstacles[5].frame = 2;
	            obstacles[6].frame = 5;
	            obstacles[7].frame = 4;
	            obstacles[8].frame = 3;
	            obstacles[9].frame = 0;
	        }

	        // The scene is drawn once here; render only copies renderer.buffer each frame.
	        Game.world.renderer.drawScene(sceneId, 0);
	        canvas.setScene(this);
    	}
        return true;
    }

    public final void onCommand(Command command)
    {
    }

    public final void keyPressed (int keyCode)
    {
    }

    public final void keyReleased(int keyCode)
    {
    }

    public final void render(Graphics g)
    {
    	if (Settings.enabled) {
	        synchronized (this) {
	            g.setClip(0, 0, 240, 320);
	            g.drawImage(Game.world.renderer.buffer, 0, 0, Graphics.LEFT|Graphics.TOP);
	
	            // The null check is needed because levels 0 and 1 allocate two actors but fill
	            // only actors[0].
	            for (int i = 0; i < actors.length; ++i)
	                if (actors[i] != null) actors[i].render(g);
	
	            if (guards != null) {
	                for (int i = 0; i < 5; ++i)
	                    guards[i].render(g);
	            }
	
	            if (obstacles != null) {
	                for (int i = 0; i < 10; ++i)
	                    obstacles[i].render(g);
	            }
	
	            // typeTicks counts 1, 2, 3 and then resets, so one letter is added every third
	            // render call.
	            if ((++typeTicks) > 2) {// Show scene text one letter at a time for typewriter effect
	                typeTicks = 0;
	                textPos++;
	            }
	
	            if (titleShown) { // Show scene title and caption by this order
	            	LevelRenderer.font.drawString(titleText, (240 - LevelRenderer.font.stringWidth(titleText)) / 2, 40, g);

	                if (subtitleShown) {
	                	LevelRenderer.font.drawString(subtitles[level], (240 - LevelRenderer.font.stringWidth(subtitles[level])) / 2, 60, g);
	                    drawTyping(g, captions[level], 80);
	                }
	                else if (subtitleShown = drawTyping(g, subtitles[level], 60))
	                    textPos = 0;
	            }
	            else if (titleShown = drawTyping(g, titleText, 40))
	                textPos = 0;

	            cook.render(g);
	            Game.world.renderer.drawFrame(g, true);

	            Game.world.renderer.drawStatus(g, Game.levelTitles[level]);
	        }
    	}
    }

    private boolean drawTyping(Graphics g, String caption, int y)
    {
    	if (Settings.enabled) {
	        final int len = caption.length();
	        final String substring = caption.substring(0, textPos > len ? len : textPos);
	        // Centering on the full caption's width keeps the left edge fixed while the partial
	        // text grows.
	        LevelRenderer.font.drawString(substring, (240 - LevelRenderer.font.stringWidth(caption)) / 2, y, g);  // Center the caption
	        if (textPos >= len) return true;
    	}
    	// This also returns false when Settings.enabled is off, so no line is ever marked shown.
    	return false;
    }
}
