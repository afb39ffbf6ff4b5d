/*
 * Drives one enemy actor as a state machine stepped once per tick: tick dispatches on state,
 * moving it through tile-centred walking, a kind-5 drop to a lower row, stunned and carried
 * phases, a death animation and a respawn countdown. Movement spends a per-tick budget from
 * getMoveBudget. It first reaches the alignment point of the current tile, and only there does
 * chooseDirection pick the first exit the tile flags allow, from an order built by the retreat,
 * flank or pursuit helper depending on where the player stands. Other runners change the state
 * through onContact and attach, and makeAnimation and render turn the same state into sprite
 * frames. spawnAt reuses an instance only when its state is -1.
 */
import javax.microedition.lcdui.Graphics;

public final class MonsterAi extends Runner
{
    
    /**
     * Countdown shared by the stun states (4, 6), the carried stun states (5, 7) and the respawn
     * wait (10).
     */
    private int timer = 0;
    /**
     * Actor this one rides while carried; its speed is added to y each tick, and only half of it
     * in state 8. A null carrier in state 1 means the monster tracks sceneObjects[0] instead.
     */
    private Actor followTarget;
    /**
     * While positive, every direction order swaps its first and third choices. tick lowers it once
     * per tick, and states 6 and 7 and landing on the floor set it to 120.
     */
    private int swapCooldown = 0;
    /**
     * Step of the kind-5 drop in updateAttackPhase: 0 slides to guardX, 1 descends to guardY, 2
     * waits and then resumes walking; -1 when no drop runs.
     */
    private int guardPhase = 0;
    /**
     * Ticks to wait at guardX before descending; tryStartCharge sets it to 20.
     */
    private int guardWait = 0;
    /**
     * Drop targets: the centre x of the tile column and the row's alignment line (row * 256 +
     * 220), which is compared against y + 256.
     */
    private int guardX = -1;
    private int guardY = -1;
    /**
     * Set on every carried tick, so the first moveAndAttack after landing picks a fresh direction.
     */
    private boolean markDirty;
    private static int difficultyBonus = 3;
    /**
     * Decides which vertical direction getRetreatOrder tries first while moving horizontally;
     * rolled on reset, not on spawn.
     */
    private boolean preferDown;          
    /**
     * Becomes true after chooseDirection's one-time random swap of its first two choices; spawnAt
     * and reset clear it.
     */
    private boolean initialReverseVert; 

    public MonsterAi(final int kind)
    {
        super("char_monsters", 20, 20);

        this.kind = kind;
        // Leaves state -1, so the instance stays idle until spawnAt accepts it.
        reset(0);
        budget = Game.baseBudget;
    }

    public final boolean tick()
    {
        // The cooldown runs down in every state, including idle and dying ones.
        if (swapCooldown > 0)
            swapCooldown--;

        // Any case may set halted to skip the frame advance after the switch.
        halted = false;
        switch (state)
        {
            case -1:
                halted = true;
                break;

            case 7:
                // While carried in state 7 the cooldown is held at 120.
                swapCooldown = 120;
                // falls through
            case 5:
                // The stun timer still counts while carried; on expiry the state drops to plain
                // carried (1), and the state 1 code below still runs in this tick.
                if (--timer <= 0)
                    state = 1;
                // falls through to the state 1 behaviour
            case 1:
                markDirty = true;
                // With no carrier the monster sits 128 below sceneObjects[0]. When that object is
                // kind 14 and the walkable floor row comes within reach, y is clamped to floor -
                // 256 and the state becomes 3. Example: row 5 gives floor 1500, so any ty of 1244
                // or more sets y to 1244.
                if (followTarget == null)
                {
                    final int ty = Game.world.sceneObjects[0].y + 128;
                    int y = ty;
                    if (Game.world.sceneObjects[0].kind == 14)
                    {
                        final int row = findFloorRow();
                        if (Game.world.renderer.isWalkable(tileX(), row, true))
                        {
                            final int floor = row * 256 + 220;
                            if (ty + 256 >= floor)
                            {
                                y = floor - 256;
                                state = 3;
                                swapCooldown = 120;
                            }
                        }
                    }

                    this.y = y;
                    // 3328 is 13 * 256; past it the monster goes straight to the respawn wait,
                    // skipping the death animation.
                    if (this.y > 3328)
                    {
                        frame = -1;
                        state = 10;
                        timer = Game.world.respawnDelay;
                        halted = true;
                    }
                }
                else
                {
                    this.y += followTarget.speed;
                    // When the carrier comes to rest (state 0 or 4), the state steps back by one,
                    // undoing attach: 1 to 0, 5 to 4 and 7 to 6. The monster then faces 8.
                    if (followTarget.state == 0 || followTarget.state == 4)
                    {
                        state--;
                        direction = 8;
                    }
                }
                break;

            case 3:
                // It stays in state 3 while it still touches sceneObjects[0]; in both cases it
                // walks as in state 0.
                if (!touches(Game.world.sceneObjects[0], 2))
                    state = 0;
                // falls through to the state 0 behaviour
            case 0:
                moveAndAttack();
                // Player contact is checked after moving, and the player's onContact decides the
                // outcome; the break skips the debug step below.
                if (touches(Game.world.player, 2))
                {
                    Game.world.player.onContact(this);
                    break;
                }

                // In debug mode, a kind-6 monster with x inside 256..2304 drags sceneObjects[0]
                // along while that object's frame is negative.
                if (kind == 6 && Settings.debugMode && x > 256 && x < 2304 && Game.world.sceneObjects[0].frame < 0)
                    Game.world.sceneObjects[0].setPosition(x, y);

                break;

            case 2:
                updateAttackPhase();
                if (touches(Game.world.player, 2))
                    Game.world.player.onContact(this);

                break;

            case 6:
                // For its whole duration, state 6 also holds the cooldown at 120.
                swapCooldown = 120;
                // falls through
            case 4:
                if (--timer <= 0)
                    state = 0;

                break;

            case 8:
                // In state 8 the monster sinks at half its carrier's speed while the animation
                // plays.
                if (followTarget != null)
                    y += followTarget.speed / 2;
                // falls through
            case 9:
                // Once updateFrame returns a non-negative value, the monster enters the respawn
                // wait.
                if (updateFrame(direction) >= 0)
                {
                    state = 10;
                    timer = Game.world.respawnDelay;
                }

                halted = true;
                break;

            case 10:
                // The timer counts down to exactly zero, then state -1 frees the instance for
                // spawnAt.
                timer--;
                if (timer == 0)
                    state = -1;

                halted = true;
                break;
        }

        if (!halted)
            updateFrame(direction);

        // False tells the caller the monster is inactive.
        return (state != -1);
    }

    public final void reset(final int n)
    {
        followTarget = null;
        preferDown = coinFlip();
        state = -1;
        frame = -1;
        initialReverseVert = false;
    }

    public final boolean spawnAt(final int kind, final int cell)
    {
        // Only an idle instance accepts a spawn, and kind 20 is refused.
        if (state == -1 && kind != 20)
        {
            this.kind = kind;
            frame = state = 0;
            // cell holds the tile column above bit 4 and the row in its low 4 bits. Example: 0x35
            // gives x 768 and y 1280 - 36 = 1244, so y + 256 lies on row 5's alignment line, 1500.
            x = (cell >> 4) << 8;
            y = (cell&0xf) << 8;
            y -= 36;
            // Faces 1 unless in column 0, where it faces 2.
            prevDirection = direction = (cell >> 4) > 0 ? 1 : 2;
            initialReverseVert = false;
            swapCooldown = 0;
            guardPhase = -1;
            guardWait = 0;
            markDirty = false;
            updateFrame(direction);
            return true;
        }

        return false;
    }


    /**
     * One row per state: the first frame, then the number of frames in each facing block, which is
     * also the animation length.
     */
    private static final int[][] stateTable = 
    {
        { 0,2 },
        { 0,2 },
        { 18,3 },
        { 0,2 },
        { 16,2 },
        { 16,2 },
        { 16,2 },
        { 16,2 },
        { 0,4 },
        { 0,4 },
    };

    /**
     * Builds the frame range for the current state, or null while inactive. States 2 and 4 to 7
     * ignore facing, and only states 8 and 9 clear fixed. Example: state 0 with facing 2 gives
     * frames 4 to 5, and state 2 gives 18 to 20.
     */
    public final Spec makeAnimation(int facing)
    {
        Spec box = null;
        if (state > -1)
        {
            box = new Spec();
            box.start = stateTable[state][0];
            switch (state)
            {
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Invariant frame
                    break;
                case 8:
                case 9:
                    // facing 0 or 1 becomes 2 or 3, then falls into the default case; e.g.
                    // facing 1 in state 9 gives start 12, end 15.
                    if (facing <= 1) facing += 2;
                    box.fixed = false;
                default:
                    // One block of frames per facing
                    box.start += facing * stateTable[state][1];
                    break;
            }

            // Easy mode shifts the sheet row by difficultyBonus, 3.
            box.pose = kind - 2;
            if (Game.easyMode)
                box.pose += difficultyBonus;

            // end is inclusive.
            box.end = box.start + stateTable[state][1] - 1;
        }
        return box;
    }

    /**
     * In state 9 it first draws pose 8 with the frame folded into the 4-frame range (frame 13
     * draws as 1). It then restores pose and frame and draws the normal sprite on top.
     */
    public final void render(final Graphics g)
    {
        if (state == 9)
        {
            final int p = pose;
            final int f = frame;
            pose = 8;
            frame %= stateTable[state][1];
            draw(g);
            frame = f;
            pose = p;
        }
        draw(g);
    }

    /**
     * Starts a carry only from states 0, 4 and 6, moving them to 1, 5 and 7, so that tick can step
     * back by one when the carrier rests.
     */
    public final boolean attach(final Actor piece)
    {
        if (state != 0 && state != 4 && state != 6)
            return false;

        followTarget = piece;
        state++;
        return true;
    }

    public final boolean onContact(final Runner runner)
    {
        // Null runners, idle monsters and monsters waiting to respawn ignore contact.
        if (runner == null || state <= -1 || state >= 10)
            return false;

        switch (runner.kind)
        {
            // Kind 9 stuns for 40 ticks unless the monster is already dying (state 8 or above).
            case 9:
                if (state >= 8)
                    break;

                state = 4;
                timer = 40;
                break;

            case 1:
            {
                if (state >= 8)
                    break; 
                
                // This is the only path that returns true. The runner becomes the carrier for the
                // sinking state 8, and the sound id picked by kind - 2 is both played and handed
                // to the effect spawner.
                followTarget = (Actor)runner;
                state = 8;
                final int sound = Game.soundIds[kind - 2];
                Game.world.playSound(sound);
                Game.world.effects.spawn(sound, x, y);
                return true;
            }

            case 11:
            {
                if (state >= 8)
                    break; 

                // Runner frame 1 stuns for 80 ticks and keeps the carried variant (7) when
                // carried; frame 0 kills at once; other frames change nothing.
                if (runner.frame == 1)
                {
                    if (state == 1 || state == 5)
                        state = 7;
                    else
                        state = 6;

                    timer = 80;
                }
                else if (runner.frame == 0)
                {
                    state = 9;
                    followTarget = null;
                }
                break;
            }

            case 15:
            case 14:
            {
                // Sends the monster to state 1 with no carrier, except while dying, in state 3,
                // or, for kind 14 only, during the drop (state 2).
                if (state < 8 && state != 3
                    && (runner.kind != 14 || state != 2))
                {
                    state = 1;
                    followTarget = null;
                }
                break;
            }
            case 18:
            case 13:
            {
                // Kinds 13 and 18 kill from any active state; the check keeps an ongoing state 9
                // from restarting.
                if (state != 9)
                {
                    state = 9;
                    followTarget = null;
                }
                
                break;
            }

        }

        return false;
    }

    private int distanceToAlignment()
    {
        // Wrapped distance to the alignment point: 128 across, 220 down. Moving 1 with subX 200
        // gives 72; with subX 100 gives 228. Other directions give 0.
        final int subX = getX() & 0xff;

        // Uses the point 256 below y, the same line that the floor and the drop targets use.
        final int yc = (y+256) & 0xff;

        int lt = 0;
        int lb = 0;
        int index = 0;
        // Distance to the alignment point inside the tile, wrapped to 0..255
        switch (direction)
        {
            case 1:
                index = subX - 128;
                if (index < 0)
                    index += 256;

                break;
            case 2:
                index = 128 - subX;
                if (index < 0)
                    index += 256;

                break;
            case 4:
                index = yc - 220;
                if (index < 0)
                    index += 256;

                break;
            case 8:
                index = 220 - yc;
                if (index < 0)
                    index += 256;

                break;
        }

        // Returns 0 when already aligned or when direction matches no case.
        return index; 
    }

    /**
     * Spends the tick's budget in two parts: up to the alignment point along the current
     * direction, then, if budget remains and no drop starts, along a newly chosen direction.
     * Example: a budget of 14 with 10 to go moves 10, then 4 the new way. Turns therefore happen
     * only at alignment points.
     */
    private void moveAndAttack()
    {
        if (markDirty)
        {
            // Replaces the facing 8 set on landing with a real choice.
            setDirection(chooseDirection());
            markDirty = false;
        }

        int budget = getMoveBudget();
        int step = 0;

        // Move towards the alignment point of the tile
        if ((step = distanceToAlignment()) > budget)
            step = budget;

        if (step > 0)
        {
            budget -= step;
            Game.world.renderer.moveRunner(this, prevDirection, direction, step);
        }

        // A drop is tried only at an alignment point with budget left; if one starts, the rest of
        // the budget goes unused.
        if (budget <= 0 || tryStartCharge())
            return;

        // Move
        setDirection(chooseDirection());
        Game.world.renderer.moveRunner(this, prevDirection, direction, budget);
    }

    private void updateAttackPhase()
    {
        switch (guardPhase)
        {
            case 0:
            {
                int dist;
                // Positive dist means the monster is right of guardX and moves 1; negative dist
                // moves 2.
                if ((dist = getX() - guardX) != 0)
                {
                    // Traverse to x position
                    int fwd = 0;
                    if (dist < 0)
                    {
                        fwd = 1;
                        dist *= -1;
                    }

                    int step = 0;
                    if ((step = getMoveBudget()) > dist)
                        step = dist;

                    // moveRunner returns the distance moved; a short move sets halted, so tick
                    // skips the frame advance.
                    if (Game.world.renderer.moveRunner(this, prevDirection, fwd != 0 ? 2 : 1, step) < step)
                        halted = true;

                    return;
                }

                // Once aligned, it waits guardWait ticks before phase 1.
                if (guardWait > 0)
                    guardWait--;

                if (guardWait <= 0)
                    guardPhase = 1;

                break;
            }
            case 1:
            {
                // Approach target y position
                int step = 30; // Per cycle
                // Descends by at most 30 per tick; being 70 short of guardY takes steps of 30, 30
                // and 10.
                if ((step = guardY - (y+256)) > 30)
                    step = 30;

                y += step;
                if (y + 256 >= guardY)
                    guardPhase = 2;

                break;
            }
            case 2:
                // Wait, then resume normal movement
                if (guardWait > 0)
                    guardWait--;

                if (guardWait <= 0)
                {
                    // Setting 8 first means moveRunner receives 8 as prevDirection whenever the
                    // new choice differs, as if turning out of the descent.
                    setDirection(8);
                    setDirection(chooseDirection());
                    guardPhase = -1;
                    state = 0;
                }

                break;
        }
    }

    private boolean tryStartCharge()
    {
        final int tx = tileX();
        final int ty = tileY();
        // Only kind 5 drops, and only from a walkable tile whose flags lack bit 8, toward a player
        // at or below the next walkable row, and then only on a coin flip. Example: column 4 and
        // row 7 give guardX 1152 and guardY 2012.
        if (kind == 5 && Game.world.renderer.isWalkable(tx, ty, false)
            && (Game.world.renderer.getTileFlags(tx, ty) & 8) == 0)
        {
            // Find the next walkable row below
            int row = -1;
            // Rows are scanned up to 12; with no walkable row below, no drop starts.
            for (int r = ty + 1; r < 13; r++)
            {
                if (Game.world.renderer.isWalkable(tx, r, false))
                {
                    row = r;
                    break;
                }
            }

            if (row != -1 && Game.world.player.tileY() >= row && coinFlip())
            {
                guardPhase = 0;
                state = 2;
                guardWait = 20;
                guardX = tx*256 + 128;
                guardY = row*256 + 220;
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Returns the first entry in the order whose bit is set in the tile flags, so flag bits match
     * the direction values 1, 2, 4 and 8; returns 0 when none is open.
     */
    private int chooseDirection()
    {
        final int tx = tileX();
        final int ty = tileY();
        final int flags = Game.world.renderer.getTileFlags(tx, ty);
        final int[] directions = getDirections();
        if (!initialReverseVert)
        {
            // Randomize the first two choices once
            if (coinFlip())
                swap(0, 1, directions);

            initialReverseVert = true;
        }

        for (int i = 0; i < 4; i++)
        {
            if ((directions[i] & flags) != 0)
                return directions[i];
        }

        return 0;
    }

    /**
     * Direction 1 tests for a smaller player x, 2 a larger x, 4 a smaller y and 8 a larger y, with
     * no tolerance; other values give false.
     */
    private boolean isPlayerInDirection(final int direction)
    {
        final int px = Game.world.player.x;
        final int py = Game.world.player.y;
        switch (direction)
        {
            case 1:
                return (px < x);
            case 2:
                return (px > x);
            case 4:
                return (py < y);
            case 8:
                return (py > y);
            default:
                return false;
        }
    }

    private boolean rollChance()
    {
        // The threshold is 2 + time / 240 in integer steps, so the chance grows with world time.
        // Example: time 2400 gives 2 + 120 / 12 = 12.
        final int chance = Game.world.time / 20;
        if (Game.random() < (2 + (chance / 12)))
            return true;

        return false;
    }

    private boolean coinFlip()
    {
        return ((Game.random() & 1) == 1);
    }

    private void swap(final int a, final int b, final int[] directions)
    {
        final int d = directions[a];
        directions[a] = directions[b];
        directions[b] = d;
    }

    /**
     * Swaps direction into slot pos, and the displaced entry takes its old slot; if direction is
     * absent, the array is unchanged.
     */
    private void moveToFront(final int direction, final int pos, final int[] directions)
    {
        for (int i = 0; i < 4; i++)
        {
            if (directions[i] == direction)
            {
                directions[i] = directions[pos];
                directions[pos] = direction;
                break;
            }
        }
    }

    /**
     * Walks paired indices, where i skips slot pos and j skips the slot holding direction,
     * swapping entries down, then writes direction into pos. Example: inserting 2 at slot 3 in {1,
     * 2, 4, 8} gives {1, 4, 8, 2}.
     */
    private void insertAt(final int direction, final int pos, final int[] directions)
    {
        int i = 0;
        int j = 0;
        while (j < 4)
        {
            if (i == pos)
                i++;

            if (directions[j] == direction)
                j++;

            if (i >= 4 || j >= 4)
                break;

            swap(i++, j++, directions);
        }

        directions[pos] = direction;
    }

// Following

    private int[] getPursuitOrder()
    {
        // Used when the player shares neither row nor column; it starts from the player-facing
        // order of getDirectionsFrom.
        int[] directions = getDirectionsFrom(false);
        insertAt(oppositeDir(direction), 3, directions); // Last priority

        // Is the player ahead
        final boolean chase = isPlayerInDirection(direction); 

        // Keep current direction second
        moveToFront(direction, 1, directions);

        // Kind 5 leads with its current direction when the player lies ahead; the chance roll that
        // follows may swap it back.
        if (chase && kind == 5)
            swap(0, 1, directions);

        // Sometimes swap the first two choices
        if (chase && rollChance())
            swap(0, 1, directions);

        // While the cooldown runs, swap first and third choices
        if (swapCooldown > 0)
            swap(0, 2, directions);

        return directions;
    }

    /**
     * Searches only when the player is within 576 horizontally. Each resting actor (state 0) is
     * located by the point 40 right of and 144 above its origin. A match on this row, one column
     * toward the player, returns 1 or 2; otherwise 0.
     */
    private int findPieceBeside()
    {
        int dx = x - Game.world.player.x;

        int dir = 1;
        if (dx < 0)
        {
            dir = 2;
            dx = -dx;
        }

        if (dx > 576)
            return 0;

        final int tx = tileX();
        final int ty = tileY();

        int cx = 0;
        int cy = 0;
        Runner runner;
        for (int i = 0; i < Game.world.actorCount; i++)
        {
            runner = Game.world.actors[i];
            if (runner.state != 0)
                continue; 

            cx = runner.x + 40;
            cy = runner.y - 16 - 128;

            // Looks for a resting piece in the tile next to this one on the player's side and
            // returns that side.
            if ((cy/256) == ty)
            {
                if (dir == 1)
                {
                    if ((cx/256) == tx - 1)
                        return 1;
                }
                else 
                {
                    if ((cx/256) == tx + 1)
                        return 2;
                }
            }
        }
        
        return 0;
    }

    /**
     * Used when the player shares the row. While moving horizontally it ranks the preferred
     * vertical, the current direction, the other vertical and then the reverse. With the player
     * behind, the current direction drops to third; with the player ahead, a chance roll may put
     * it first. While moving vertically it reorders the player-facing list instead.
     */
    private int[] getRetreatOrder()
    {
        int[] directions = null;
        if (direction != 4 && direction != 8)
        {
            directions = new int[4];

            // Prefer one vertical dir
            if (preferDown)
            {
                directions[0] = 8;
                directions[2] = 4;
            }
            else
            {
                directions[0] = 4;
                directions[2] = 8;
            }

            directions[1] = direction;
            directions[3] = oppositeDir(direction); // Last alternative

            if (!isPlayerInDirection(direction))
                swap(1, 2, directions);
            else if (rollChance())
                swap(0, 1, directions);
        }
        else
        {
            directions = getDirectionsFrom(false);
            insertAt(direction, 1, directions);
            insertAt(oppositeDir(direction), 3, directions); // Last alternative
        }

        // A resting piece beside it, on the player's side
        int dir;
        if (kind == 6 && (dir = findPieceBeside()) != 0)
            insertAt(dir, 2, directions); // Third
        
        if (swapCooldown > 0)
            swap(0, 2, directions);

        return directions;
    }

    /**
     * Used when the player shares the column. Kind 4 starts out preferring the sideways order and
     * other kinds do not, and a chance roll flips that preference on each call. The sideways order
     * applies only while moving vertically.
     */
    private int[] getFlankOrder()
    {
        int[] directions = getDirectionsFrom(false);
        boolean parallel = (kind == 4);
        if (rollChance())
            parallel = !parallel;

        if (parallel && (direction == 4 || direction == 8))
        {
            insertAt(1, 0, directions);
            insertAt(2, 1, directions);
            insertAt(oppositeDir(direction), 3, directions); // Last alternative
            insertAt(direction, 2, directions); // Third priority

            // Don't move in the same direction always
            if (coinFlip())
                swap(0, 1, directions);
        }
        else
            insertAt(oppositeDir(direction), 3, directions); // Last alternative

        if (swapCooldown > 0)
            swap(0, 2, directions);

        return directions;
    }

    private int oppositeDir(final int direction)
    {
        switch(direction)
        {
            case 1:
                return 2;
            case 2:
                return 1;
            case 4:
                return 8;
            case 8:
                return 4;
            default:
                return 0;
        }
    }

    private boolean isSameRow()
    {
        // Same row means y is within 32 of the player's, an eighth of a tile.
        final int ty = y;
        final int py = Game.world.player.y;
        final int my = ((ty >= py) ? ty-py : py-ty);
        if (my < 32)
            return true;
        else
            return false;
    }

    private boolean isSameColumn()
    {
        // Same column means x is within 32 of the player's.
        final int tx = x;
        final int px = Game.world.player.x;
        final int mx = ((tx >= px) ? tx-px : px-tx);
        if (mx < 32)
            return true;
        else
            return false;
    }

    private int[] getDirections()
    {        
        // Same row is checked first, so a monster at the player's exact position gets the retreat
        // order.
        if (isSameRow())
            return getRetreatOrder();
        else if (isSameColumn())
            return getFlankOrder();
        else
            return getPursuitOrder();
    }

    /**
     * Ranks moves toward the player on the axis with the larger tile gap first, with ties going
     * vertical. Next comes the move toward the player on the other axis, then away on that axis,
     * then away on the main axis. A zero gap counts as the player being toward 1 or 4. Every call
     * here passes false. Example: tile (5, 3) with the player at (2, 4) gives {1, 8, 4, 2}.
     */
    private int[] getDirectionsFrom(final boolean reverse)
    {
        int[] directions = new int[4];

        final int tx = tileX();
        final int ty = tileY();
        final int px = Game.world.player.tileX();
        final int py = Game.world.player.tileY();

        int dx = tx - px;
        int dy = ty - py;
        final boolean axis = (((dx >= 0) ? dx : -dx) <= ((dy >= 0) ? dy : -dy));
        if (axis && reverse || !axis && !reverse)
        {
            // Horizontal first
            if (dx < 0)
            {
                directions[0] = 2;
                directions[3] = 1; // Last alternative
            }
            else
            {
                directions[0] = 1;
                directions[3] = 2; // Last alternative
            }

            if (dy < 0)
            {
                directions[1] = 8;
                directions[2] = 4; // Third priority
            }
            else
            {
                directions[1] = 4;
                directions[2] = 8; // Third priority
            }
        }
        else
        {
            // Vertical first
            if (dx < 0)
            {
                directions[1] = 2;
                directions[2] = 1; // Third priority
            }
            else
            {
                directions[1] = 1;
                directions[2] = 2; // Third priority
            }

            if (dy < 0)
            {
                directions[0] = 8;
                directions[3] = 4; // Last alternative
            }
            else
            {
                directions[0] = 4;
                directions[3] = 8; // Last alternative
            }
        }

        return directions;
    }

    /**
     * Units moved per tick: baseBudget, plus 40 for kind 3 in easy mode, plus 10 per difficulty
     * level and 5 per 100 of time, capped at 500 and divided by 20, so at most 25. Example: a sum
     * of 310 gives 15.
     */
    private int getMoveBudget()
    {
        final int difficulty = Game.world.getDifficulty();
        final int time = Game.world.time;
        int speedBonus = 0;

        if (Game.easyMode && kind == 3)
            speedBonus = 40;

        int budget = Game.baseBudget + speedBonus 
            + difficulty * 10 + (time / 100) * 5;

        if (budget > 500) budget = 500;
        return budget / 20;
    }

    /**
     * prevDirection changes only on a real turn, so moveRunner sees the direction held before the
     * latest change.
     */
    private void setDirection(final int direction)
    {
        if (direction != this.direction)
        {
            prevDirection = this.direction;
            this.direction = direction;
        }
    }

// Definitions

    public static final class Spec
    {
        /**
         * Sheet row; makeAnimation derives it from kind.
         */
        public int pose;
        /**
         * First and last frames, both inclusive.
         */
        public int start;
        public int end;
        public int width;   
        public int bonus;   
        /**
         * Cleared only for states 8 and 9 in makeAnimation.
         */
        public boolean fixed; 

        /**
         * Animations default to width 2 and fixed frames.
         */
        public Spec() { end = start = pose = 0; width = 2; fixed = true; }
    }

}
