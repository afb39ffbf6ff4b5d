/*
 * Paints the current level into a 240x320 off-screen image and answers grid and table queries that
 * drive movement. loadLevel picks the level's short array from one of two code tables by the
 * layout flag, loads images, sets topOffset and paints the whole board; on the v2 layout drawBoard
 * first calls drawScene, which paints backdrop, decor and frame before the grid goes on top.
 * animate runs per frame and either repositions scene objects or repaints one tray strip straight
 * into the buffer. Each grid cell keeps its tile type in the low 4 bits and attribute flags above;
 * entries from 143 on hold bounds, lanes and waypoints. loadLevel must run first, since tiles and
 * buffer stay null until then.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Level environment: draws the tile grid of the current level into an off-screen buffer,
// together with the scene backdrop, frame and status numbers, and answers tile queries
// used for movement.
public final class LevelRenderer implements CodeTables {
    // y offset where the floor grid starts: 34 on the v2 layout, 28 otherwise.
    public static int topOffset = 0;

    /**
     * Cells 0 to 142 form 13 rows of 11, row-major; the accessors below read the same array past
     * index 142.
     */
    private short[] tiles;
    /**
     * Never negative after loadLevel; taken modulo 8 (v2) or 6 to pick both the table row and the
     * scene.
     */
    private int mapIndex;
    /**
     * Created once on the first loadLevel and reused for every later level, so each full redraw
     * starts by filling it black.
     */
    public Image buffer;
    private Image floorImage;

    // v2 extras
    private Image bgImage;
    private Image frameTop;
    private Image frameMid;
    private Image frameBot;
    /**
     * Four 96-pixel bands; drawScene picks one by stateTable[scene][2] but centres it by the width
     * of the first.
     */
    private Image[] trayImages = new Image[4];
    private Image trays32Image;
    private Image trays16Image;
    private Image webImage;

    /**
     * Shared by all instances; loadFont must run before drawHeader, drawStatus or drawNumber.
     */
    public static BitmapFont font;

    // animation state
    private int animFrame;
    /**
     * Tile x of scene object 0 on scenes 1, 3 and 5; from -1 the +4 and -9 steps in animate cycle
     * it through 3, 7, 2, 6, 1, 5, 9, 4, 8 and back to 3.
     */
    private int slideOffset;
    /**
     * Counts drawScene calls on scene 6; every fifth one advances animFrame.
     */
    private int frameDelay;
    /**
     * Last trays16 row that animate painted on scene 2; it starts at 0, so the first 3 or 4 drawn
     * counts as a change.
     */
    private int trayRow;
    /**
     * Set to 290 by drawFrame; until drawFrame runs it is 0, and drawStatus places the label and
     * level number from it.
     */
    private int hudY;
    public boolean maskEnabled;
    /**
     * drawBoard tints a cell dark red when (cell >> 4) & maskBits is nonzero; zero disables the
     * tint even when maskEnabled is set.
     */
    public int maskBits;
    /**
     * Outlines each cell in green after its floor graphic is drawn.
     */
    public boolean showGrid;

    public static final void loadFont() {
        font = BitmapFont.defaultFont;
    }

    public final void loadLevel(int i) {
        floorImage = Assets.instance.getImage("env_floor");
        if (Game.v2Layout) {
            bgImage = Assets.instance.getImage("env_bg");
            frameTop = Assets.instance.getImage("frametop");
            frameMid = Assets.instance.getImage("framemid");
            frameBot = Assets.instance.getImage("framebot");
            trayImages[0] = Assets.instance.getImage("env_trays96_1");
            trayImages[1] = Assets.instance.getImage("env_trays96_2");
            trayImages[2] = Assets.instance.getImage("env_trays96_3");
            trayImages[3] = Assets.instance.getImage("env_trays96_4");
            trays32Image = Assets.instance.getImage("env_trays32");
            trays16Image = Assets.instance.getImage("env_trays16");
            webImage = Assets.instance.getImage("env_webs");
            // Scene 6 cycles animFrame through 6, 7 and 8; on scene 7 animate sees 6 as out of
            // range and restarts at object 0.
            animFrame = 6;
            frameDelay = 0;
            slideOffset = -1;
            trayRow = 0;
            // topOffset must be set before drawBoard(0) below, which places every row from it.
            topOffset = 34;
        } else {
            topOffset = 28;
        }
        // Negative indices become 0; for example i = 10 selects row 2 of codeTableTwo or row 4 of
        // codeTableOne.
        mapIndex = i >= 0 ? i : 0;
        tiles = Game.v2Layout ? CodeTables.codeTableTwo[mapIndex % 8] : CodeTables.codeTableOne[mapIndex % 6];
        // Only created when missing, so a later level paints over the previous level's pixels.
        if (buffer == null) buffer = Image.createImage(240, 320);
        drawBoard(0);
    }

    // per-frame scene animation.
    public final void animate() {
        if (Game.v2Layout) {
            int i = mapIndex % 8;
            // Scenes 0 and 4, and every scene off the v2 layout, have no animation.
            if (i == 0 || i == 4) return;

            if (i == 1 || i == 3 || i == 5) {
                // The slide runs only while scene object 0 has a negative state.
                if (Options.animateObjects && Game.world.sceneObjects[0].state < 0) {
                    slideOffset += 4;
                    if (slideOffset >= 10) slideOffset -= 9;
                    // Shifting by 8 turns the tile x into 8.8 fixed point; scene 3 uses y 2304,
                    // which is 9 << 8, and the others -192.
                    Game.world.sceneObjects[0].moveTo(slideOffset << 8, i == 3 ? 2304 : -192);
                }
                return;
            }

            if (i == 2) {
                if (Options.animateScenery) {
                    Graphics gg = buffer.getGraphics();
                    // topRow is 3 or 4; the strip is repainted only when it differs from the last
                    // one and a second coin flip passes.
                    int topRow = 3 + (Game.random() & 1);
                    if (topRow != trayRow && (Game.random() & 1) == 0) {
                        trayRow = topRow;
                        // The clip limits drawing to the 16-pixel strip at y 19, and drawing the
                        // sheet at 19 - topRow * 16 brings row topRow of it into that strip.
                        gg.setClip(0, 19, 240, 16);
                        // Centres the strip sheet: a 200-pixel-wide image gives xo = 40 and is
                        // drawn at x 20.
                        int xo = 240 - trays16Image.getWidth();
                        gg.drawImage(trays16Image, xo == 0 ? 0 : xo / 2, 19 - topRow * 16, 20);
                    }
                }
                return;
            }

            if (i == 7) {
                // Advances only when animFrame is outside 0..2 (as after loadLevel) or the current
                // object has reached mode 1; the next object of three is then set to mode 2, so
                // from 6 the order runs 0, 1, 2, 0.
                if (Options.animateObjects && (animFrame > 2 || animFrame < 0 || Game.world.sceneObjects[animFrame].mode == 1)) {
                    animFrame++;
                    if (animFrame > 2 || animFrame < 0) animFrame = 0;
                    Game.world.sceneObjects[animFrame].mode = 2;
                }
                return;
            }
        }
    }

    // redraw the grid from startRow down (with the scene backdrop on the v2 layout).
    // maskEnabled tints tiles whose attribute bits match maskBits.
    public final void drawBoard(int startRow) {
        Graphics g = buffer.getGraphics();
        int sceneTopRow = 0;
        if (Game.v2Layout) {
            int i = mapIndex % 8;
            // stateTable[i][1] picks a 20-pixel band of the floor sheet, because drawing the sheet
            // 20 * sceneTopRow higher inside a 20-pixel clip shows only that band.
            sceneTopRow = CodeTables.stateTable[i][1];
            drawScene(i, startRow);
        } else if (startRow == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }

        // For example startRow 2 off the v2 layout begins at y 28 + 40 = 68.
        int y = topOffset + startRow * 20;
        for (int row = startRow; row < 13; row++) {
            // Eleven 24-pixel cells span 264 pixels, so starting at -12 centres the grid on the
            // 240-pixel screen with half a cell cut off each side.
            int x = -12;
            for (int col = 0; col < 11; col++) {
                int cell = tiles[row * 11 + col];
                int idx = cell & 15;
                // Type 11 gets a 48-pixel clip reaching 12 pixels to each side of its cell, so its
                // graphic overlaps the neighbours.
                if (idx != 11) {
                    g.setClip(x, y, 24, 20);
                } else {
                    g.setClip(x - 12, y, 48, 20);
                }
                // The tint is painted before the floor graphic, so it shows only where that
                // graphic is transparent or absent.
                if (maskEnabled && maskBits != 0) {
                    int mask = cell >> 4;
                    if ((mask & maskBits) != 0) {
                        g.setColor(128, 0, 0);
                        g.fillRect(x, y, 24, 20);
                    }
                }
                // Type 0 draws no floor; type idx uses the 24-pixel sheet column starting at 24 *
                // (idx - 1), e.g. type 3 uses x 48.
                if (idx > 0) {
                    int py = y;
                    if (Game.v2Layout) py = y - 20 * sceneTopRow;
                    if (idx != 11) {
                        g.drawImage(floorImage, x - 24 * (idx - 1), py, 20);
                    } else {
                        // Type 11 is shifted 12 pixels left so the 48-pixel piece from sheet x 240
                        // is centred on its cell.
                        g.drawImage(floorImage, (x - 24 * (idx - 1)) - 12, py, 20);
                    }
                }
                if (showGrid) {
                    g.setColor(0, 255, 0);
                    g.drawRect(x, y, 24, 20);
                }
                x += 24;
            }
            y += 20;
        }
    }

    // draw the backdrop and decor of one scene.
    public final void drawScene(int sceneIdx, int startRow) {
        Graphics g = buffer.getGraphics();
        int w = buffer.getWidth();
        // Each stateTable row holds the backdrop column, floor band, base tray, top tray row, side
        // tray row, extra tray count, extra tray row, then the grid rows of the extra trays.
        short bg = CodeTables.stateTable[sceneIdx][0];

        if (startRow == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Each 16-pixel strip shows sheet column bg, because the sheet is drawn bg * 16 pixels
            // to the left inside the strip's clip.
            int tile = bg * 16;
            for (int x = 0; x < w; x += 16) {
                g.setClip(x, 19, 16, 302);
                g.drawImage(bgImage, x - tile, 19, 20);
            }
            // optional top tray strip
            int sideDec = CodeTables.stateTable[sceneIdx][4];
            // A negative table value here, and for the other decor values below, means no decor.
            if (sideDec >= 0) {
                g.setClip(0, 19, 240, 16);
                int xo = 240 - trays16Image.getWidth();
                g.drawImage(trays16Image, xo == 0 ? 0 : xo / 2, 19 - sideDec * 16, 20);
            }
        }

        short baseDec = CodeTables.stateTable[sceneIdx][2];
        if (baseDec >= 0) {
            g.setClip(0, 190, 240, 96);
            int xo = 240 - trayImages[0].getWidth();
            g.drawImage(trayImages[baseDec], xo == 0 ? 0 : xo / 2, 190, 20);
        }

        int topDec;
        // On scene 6 the top tray cycles rows 6 to 8, advancing once per five redraws rather than
        // per frame.
        if (sceneIdx == 6 && Options.animateScenery) {
            frameDelay++;
            if (frameDelay >= 5) {
                frameDelay = 0;
                animFrame++;
                if (animFrame > 8) animFrame = 6;
            }
            topDec = animFrame;
        } else {
            topDec = CodeTables.stateTable[sceneIdx][3];
        }
        if (topDec >= 0) {
            // A 32-pixel strip at y 254 showing row topDec of the trays32 sheet.
            g.setClip(0, 254, 240, 32);
            int xo = 240 - trays32Image.getWidth();
            g.drawImage(trays32Image, xo == 0 ? 0 : xo / 2, 254 - topDec * 32, 20);
        }

        // scene-specific extras: webs on scene 4, object positions on scene 7
        if (sceneIdx == 4) {
            g.setClip(0, 19, 112, 64);
            g.drawImage(webImage, 0, 19, 20);
            // The second web clip sits at y 222 while the image is drawn at 158, so it shows the
            // web sheet's rows 64 to 127 rather than the first band.
            g.setClip(128, 222, 112, 64);
            g.drawImage(webImage, 128, 158, 20);
        } else if (sceneIdx == 7) {
            // Puts the three scene objects at x 563, 1126 and 1689, all at y -192, on each redraw.
            int scroll = 563;
            for (int k = 0; k < 3; k++) {
                Game.world.sceneObjects[k].setPosition(scroll, -192);
                scroll += 563;
            }
        }

        // count grid rows follow from index 7; only rows at or below startRow are repainted.
        int count = CodeTables.stateTable[sceneIdx][5];
        if (count > 0) {
            int dir = CodeTables.stateTable[sceneIdx][6];
            int row = 7;
            for (int k = 0; k < count; k++, row++) {
                int rr = CodeTables.stateTable[sceneIdx][row];
                if (rr >= startRow) {
                    // For example grid row 5 with topOffset 34 gives y 134.
                    int y = topOffset + rr * 20;
                    g.setClip(0, y, 240, 32);
                    int xo = 240 - trays32Image.getWidth();
                    g.drawImage(trays32Image, xo == 0 ? 0 : xo / 2, y - dir * 32, 20);
                    if (dir == 0 || dir == 5) {
                        // row starts at 7, so the extra 16-pixel piece alternates between sheet
                        // rows dir + 2 and dir + 1; with dir 5 that is 7, 6, 7 and so on.
                        int ly = dir + 1 + (row & 1);
                        y += 31;
                        g.setClip(0, y, 240, 16);
                        int lh = y - ly * 16;
                        int xo2 = 240 - trays16Image.getWidth();
                        g.drawImage(trays16Image, xo2 == 0 ? 0 : xo2 / 2, lh, 20);
                    }
                }
            }
        }

        // The frame is drawn at the end of drawScene, and drawBoard then paints the grid over it.
        if (!Options.hideFrame) {
            drawFrame(g, true);
        }
    }

    // draw the screen frame; the middle strips only when inGame is set.
    public final void drawFrame(Graphics g, boolean inGame) {
        if (inGame) {
            int yy = 0;
            // y and yy stay equal, so the loop paints frameMid's rows 0 to 279 in place, one
            // 8-pixel strip at a time.
            for (int y = 0; y < 280; y += 8) {
                g.setClip(0, y, 240, 8);
                g.drawImage(frameMid, 0, yy, 20);
                yy += 8;
            }
        }
        // The last strip's clip is replaced by the full screen so both frame ends draw whole;
        // frameBot covers y 280 to 319.
        g.setClip(0, 0, 240, 320);
        g.drawImage(frameTop, 0, 0, 20);
        g.drawImage(frameBot, 0, 280, 20);
        // 290 lies 10 pixels into frameBot, where drawStatus puts its label and level number.
        hudY = 290;
    }

    public final void drawHeader(Graphics g) {
        if (g == null) g = buffer.getGraphics();
        // On the v2 layout the buffer's graphics are fetched but nothing is drawn.
        if (Game.v2Layout) return; // the v2 layout has no separate header strip
        g.setColor(0);
        // Clears the 28-pixel band that equals topOffset on this layout.
        g.fillRect(0, 0, 240, 28);
        if (Game.gameMode == 0) {
            font.drawString(Texts.strings[83], 32, 0, g);
        } else {
            font.drawString(Texts.strings[79], 32, 0, g);
        }
        font.drawString(Texts.strings[18], 68, 0, g);
        font.drawString(Texts.strings[4], 168, 0, g);
    }

    // draw the status numbers; on v2 with a given Graphics their backgrounds come from the frame images.
    public final void drawStatus(Graphics g, String label) {
        int curScore = Game.getScore(0);
        int centerY;
        boolean graphicsGiven = false;
        if (g == null) {
            g = buffer.getGraphics();
        } else {
            graphicsGiven = true;
        }
        Image ref = null;
        // Only a caller-supplied Graphics on v2 restores the frame behind each number; otherwise
        // drawNumber blanks it with black.
        if (Game.v2Layout && graphicsGiven) ref = frameTop;

        if (Game.v2Layout) {
            centerY = 5;
            drawNumber(g, ref, 0, 1, curScore, 88, 5);
            // Shows lives minus one, never below 0; for example 0 or 1 lives both show 0.
            int n = Game.world.lives - 1;
            if (n < 0) n = 0;
            drawNumber(g, ref, 0, 1, n, 236, 5);
            // drawNumber leaves its clip set, so it is reset before the label is drawn.
            g.setClip(0, 0, 240, 320);
            font.drawString(label, 96, hudY, g);
        } else {
            centerY = 10;
            drawNumber(g, ref, 0, 1, curScore, 54, 10);
            drawNumber(g, ref, 0, 1, Game.stageNumber, 140, 10);
        }
        drawNumber(g, ref, 0, 1, Game.world.player.points, 200, centerY);
        if (Game.v2Layout) {
            // frameBot sits at 280, so the number is drawn in its frame there.
            g.translate(0, 280);
            // With the translate, frameBot drawn at y 0 lands on its real place at 280 and cy =
            // 290 - 280 = 10; the level is shown 1-based, and the second translate restores the
            // origin.
            drawNumber(g, frameBot, 0, 1, Game.world.levelIndex + 1, 223, hudY - 280);
            g.translate(0, -280);
        }
    }

    // draw a number right-aligned at cx, over one state cut of img (or a black box when img is null)
    public static final void drawNumber(Graphics g, Image img, int state, int cut, int value, int cx, int cy) {
        // The text ends at cx and starts w pixels to its left; the clip stays set after return.
        String s = Integer.toString(value);
        int w = font.stringWidth(s);
        if (img != null) {
            g.setClip(cx - w, cy, w, font.height);
            // img is treated as cut equal bands stacked vertically and band state is shown, so cut
            // must not be 0; callers pass state 0 and cut 1, which shows the image from its top.
            g.drawImage(img, 0, -(img.getHeight() / cut * state), 20);
        } else {
            g.setColor(0, 0, 0);
            g.fillRect(cx - w, cy, w, font.height);
        }
        cx = cx - font.stringWidth(s);
        font.drawString(s, cx, cy, g);
    }

    // ================= level table accessors =================
    public final int getLaneCount(int i) {
        // Entry 145 holds the number of lane cells that follow from 146.
        return Game.v2Layout ? CodeTables.codeTableTwo[i % 8][145] : CodeTables.codeTableOne[i % 6][145];
    }
    public final int getStepX(int w, int i) {
        int cell = Game.v2Layout ? CodeTables.codeTableTwo[w % 8][145 + i + 1] : CodeTables.codeTableOne[w % 6][145 + i + 1];
        // The high byte of the lane cell; for example 0x1234 gives 0x12, which is 18.
        return (cell & 0xFF00) >> 8;
    }
    public final int getLaneLeft(int i, int samp) {
        int cell = Game.v2Layout ? CodeTables.codeTableTwo[i % 8][145 + samp + 1] : CodeTables.codeTableOne[i % 6][145 + samp + 1];
        // Bits 4 to 7 are a tile column in 8.8 units; a nibble of 2 gives 512 - 40 = 472.
        return ((cell >> 4) & 15) * 256 - 40;
    }
    public final int getLaneRight(int i, int samp) {
        int cell = Game.v2Layout ? CodeTables.codeTableTwo[i % 8][145 + samp + 1] : CodeTables.codeTableOne[i % 6][145 + samp + 1];
        // The low nibble gives the right edge; a nibble of 3 gives 768 + 144 = 912.
        return (cell & 15) * 256 + 144;
    }
    public final int getMinY(int i) {
        int cell = Game.v2Layout ? CodeTables.codeTableTwo[i % 8][143] : CodeTables.codeTableOne[i % 6][143];
        // Entry 143 packs the top row above the low nibble and the bottom row below; 0x2A gives
        // min 534 and max 2524.
        int top = (cell >> 4) * 256;
        return 22 + top;
    }
    public final int getMaxY(int i) {
        int cell = Game.v2Layout ? CodeTables.codeTableTwo[i % 8][143] : CodeTables.codeTableOne[i % 6][143];
        int bot = (cell & 15) * 256;
        return bot - 36;
    }
    public final int getStartY(int i) {
        // Entry 144 uses the same packing and offsets as entry 143.
        int cell = Game.v2Layout ? CodeTables.codeTableTwo[i % 8][144] : CodeTables.codeTableOne[i % 6][144];
        int top = (cell >> 4) * 256;
        return 22 + top;
    }
    public final int getEndY(int i) {
        int cell = Game.v2Layout ? CodeTables.codeTableTwo[i % 8][144] : CodeTables.codeTableOne[i % 6][144];
        int bot = (cell & 15) * 256;
        return bot - 36;
    }

    // waypoint-table accessors (entries stored after the lane table)
    public final int getWaypoint(int t, int dir) {
        if (Game.v2Layout) {
            int s = t % 8;
            // With n lane cells the waypoint count sits at 146 + n and the waypoints follow;
            // indices at or past the count return 999, e.g. n = 2 puts the count at 148 and
            // waypoint 0 at 149.
            if (dir >= CodeTables.codeTableTwo[s][145 + CodeTables.codeTableTwo[s][145] + 1]) return 999;
            return CodeTables.codeTableTwo[s][145 + CodeTables.codeTableTwo[s][145] + 2 + dir];
        } else {
            int s = t % 6;
            if (dir >= CodeTables.codeTableOne[s][145 + CodeTables.codeTableOne[s][145] + 1]) return 999;
            return CodeTables.codeTableOne[s][145 + CodeTables.codeTableOne[s][145] + 2 + dir];
        }
    }
    public final int getWaypointDir(int i, int dir) {
        // Masking keeps d in 0 to 3, indexing four entries right after the waypoint list; with n =
        // 2 and 3 waypoints they sit at 152 to 155.
        int d = dir & 3;
        if (Game.v2Layout) {
            int s = i % 8;
            int e = 145 + CodeTables.codeTableTwo[s][145] + 1;
            int base = e + (CodeTables.codeTableTwo[s][e] + 1);
            return CodeTables.codeTableTwo[s][base + d];
        } else {
            int s = i % 6;
            int e = 145 + CodeTables.codeTableOne[s][145] + 1;
            int base = e + (CodeTables.codeTableOne[s][e] + 1);
            return CodeTables.codeTableOne[s][base + d];
        }
    }

    // tile types 1 and 5 always match; with allowSolid set, any type from 1 to 8 does
    public final boolean isWalkable(int x, int y, boolean allowSolid) {
        // Cells outside the 11 by 13 grid are never walkable.
        if (y < 0 || y >= 13 || x < 0 || x >= 11) return false;
        int type = tiles[y * 11 + x] & 15;
        if (type == 1 || type == 5) return true;
        // Types 0 and 9 to 15, end tiles included, only match as types 1 or 5 do not.
        return allowSolid && type > 0 && type < 9;
    }

    // Per-piece collision + step advance for a runner moving downward.
    // Returns the step actually applied (capped by end tiles, walls and pieces in front of it).
    public final int moveWalker(Actor f, int maxY, int dir, int speed) {
        boolean hit = false;
        // Positions are 8.8 fixed point, so shifting by 8 gives the cell; the end checks below
        // read that cell without a bounds check.
        int fx = f.getX() >> 8;
        int fy = f.y >> 8;
        int stepY = speed;
        boolean endPoint = false;

        // past maxY: stop on end tiles (type 11) or on flagged tiles
        if (fy > maxY) {
            if ((tiles[fy * 11 + fx] & 15) == 11) {
                // The step is 32 minus the sub-cell y, so a walker at fraction 0 moves 32 and one
                // at 32 stops at the end.
                stepY = 160 - ((f.y & 255) + 128);
                if (stepY == 0) {
                    f.stopAtEnd();
                    hit = true;
                    endPoint = true;
                }
            } else if ((tiles[fy * 11 + fx] & 15) != 0) {
                if ((tiles[fy * 11 + fx] >> 4 & 1) != 0 || (tiles[fy * 11 + fx] >> 4 & 2) != 0) {
                    // Flag bits 0 or 1 make a wall: the step is the distance of the sub-cell y
                    // from 144, and reaching 144 stops the walker.
                    stepY = Math.abs(144 - (f.y & 255));
                    if (stepY == 0) {
                        f.stopAtWall();
                        hit = true;
                    }
                }
            }
        }

        // An end stop already found skips the piece scan.
        for (int idx = 0; !endPoint && idx < Game.world.actorCount; idx++) {
            Actor piece = Game.world.actors[idx];
            if (f == piece) continue;
            // Only pieces in the walker's own lane are checked.
            if (f.lane == piece.lane) {
                if (piece.getState() == 0) {
                    // 68 + 34 = 102 is the gap kept between walkers in one lane. A state 0 piece
                    // inside it is bumped, but the step is kept.
                    if (f.y < piece.y && f.y + stepY + 68 + 34 > piece.y) {
                        hit = true;
                        piece.bump();
                        endPoint = true;
                    }
                } else if (piece.getState() == 4) {
                    if (f.y < piece.y && f.y + stepY + 68 + 34 > piece.y) {
                        // A state 4 piece shortens the step so the walker halts exactly 102 units
                        // behind it, and the scan ends.
                        stepY = piece.y - (f.y + 68 + 34);
                        f.stopAtEnd();
                        hit = true;
                        endPoint = true;
                        break;
                    }
                }
            }
        }
        // 50 points are added once per call when anything was hit, not once per piece.
        Game.world.addScore(hit ? 50 : 0);
        // The walker still moves by stepY even when something was hit.
        f.move(dir, speed, stepY);
        // endPoint is true for end tiles and state 0 or 4 pieces; a stop at a wall alone passes
        // false.
        if (endPoint || hit) f.onStopped(endPoint);
        return stepY;
    }

    // grid-aligned movement in direction type (1, 2, 4 or 8), snapping to lanes; returns the amount moved.
    public final int moveRunner(Runner r, int prevDir, int type, int speed) {
        int moveAmount = 256;
        int direction = type;
        int xx = r.getX();
        int subX = xx & 255;
        int y0 = r.getTargetY();
        // The foot position is one cell below y, and its cell's flags decide which moves are open;
        // 220 within a cell is the rest height.
        int footY = r.y + 256;
        int vert = footY & 255;
        int newX = xx >> 8;
        int newY = footY >> 8;
        int walls = this.tiles[newY * 11 + newX] >> 4;

        if (type != 1 && type != 2) {
            if (type == 4 || type == 8) {
                // When the cell has the type's flag bit, a centred runner moves a full 256; an
                // off-centre one first snaps sideways by its distance from 128, direction 1 above
                // centre and 2 below.
                if ((walls & type) != 0) {
                    if (subX == 128) {
                        direction = type;
                    } else if (Math.abs(subX - 128) <= 128) {
                        if (subX > 128) {
                            direction = 1;
                        } else {
                            direction = 2;
                        }
                        moveAmount = Math.abs(subX - 128);
                    } else {
                        moveAmount = 0;
                    }
                } else if (direction == 4) {
                    // Without the bit the runner is brought to height 220: type 4 moves vert - 220
                    // and type 8 moves 220 - vert, e.g. vert 230 gives 10 for type 4.
                    moveAmount = vert - 220;
                } else if (direction == 8) {
                    moveAmount = 220 - vert;
                }
            }
        } else if (vert == 220) {
            // At rest height without the flag bit the runner only re-centres; with it, it keeps
            // the full 256 step in the requested direction.
            if ((walls & type) == 0) {
                moveAmount = Math.abs(128 - subX);
                direction = subX > 128 ? 1 : 2;
            }
        } else if (prevDir == 4) {
            boolean bottom = false;
            if ((this.tiles[newY * 11 + newX] >> 4 & type) != 0 && vert > 220) {
                bottom = true;
                direction = prevDir;
                moveAmount = vert - 220;
            }
            if (!bottom) {
                int row = y0 >> 8;
                if (row < newY) {
                    if ((this.tiles[row * 11 + newX] >> 4 & type) != 0) {
                        direction = prevDir;
                        // Moves up to 36 below the bottom of the target row; for example target
                        // row 2 and footY 800 give 800 - 732 = 68.
                        moveAmount = footY - ((row + 1) * 256 - 36);
                    } else {
                        moveAmount = 0;
                    }
                } else {
                    moveAmount = 0;
                }
            }
        } else if (prevDir == 8) {
            if ((this.tiles[newY * 11 + newX] >> 4 & type) != 0) {
                direction = prevDir;
                // Moves to 36 below the bottom of the foot cell; footY 800 is in row 3 and gives
                // 1024 - 36 - 800 = 188.
                moveAmount = (newY + 1) * 256 - 36 - footY;
            } else {
                int row = y0 >> 8;
                if (row < newY) {
                    if ((this.tiles[row * 11 + newX] >> 4 & type) != 0) {
                        // This fallback uses direction 4 even though 8 was requested, the same as
                        // in the prevDir == 4 branch.
                        direction = 4;
                        moveAmount = footY - ((row + 1) * 256 - 36);
                    } else {
                        moveAmount = 0;
                    }
                } else {
                    moveAmount = 0;
                }
            }
        } else if ((walls & type) != 0) {
            // With any other previous direction and the flag bit set, the runner moves in
            // direction 8 to the same line.
            direction = 8;
            moveAmount = (newY + 1) * 256 - 36 - footY;
        } else {
            moveAmount = 0;
        }

        // A zero amount skips the move, and the caller sees 0 returned.
        if (moveAmount != 0) {
            r.move(direction, speed, moveAmount);
        }
        return moveAmount;
    }

    // attribute bits of the tile at (col, row); 0 outside the grid
    public final int getTileFlags(int col, int row) {
        if (col < 0 || row < 0 || col >= 11 || row >= 13) return 0;
        // Returns the same flag bits that moveRunner tests as walls.
        return (tiles[row * 11 + col] >> 4);
    }
}
