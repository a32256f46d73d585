import javax.microedition.lcdui.Graphics;

/**
 * Main gameplay scene.
 * <p>
 * Extends {@link BaseScene} and manages the full level loop: loading sprites,
 * processing player input via a grid {@link Cursor}, updating the energy bar,
 * spawning visual effects (flash cells, symbol drops), transitioning between
 * win/lose/game-over states, and saving progress.
 * <p>
 * 35 bundled levels are defined in static tables ({@code boardNames},
 * {@code values}, {@code slotColumns}, {@code slotRows}, etc.).
 * Levels are organized into 5 tiers of 7 levels each.
 */
public final class GameScene extends BaseScene {

    // --------------- Sub-estados ------------------------
    // Estados raíz
    private boolean quit;
    private boolean levelCompleted;

    /** Current state-machine state. */
    private int state;
    /** Frame counter, wraps after 50000. */
    public int frameCount;
    /** True once the player has lost. */
    public static boolean lost;
    /** Countdown for the game-over screen. */
    private int timer;
    /** Countdown for the screen shown after the last level. */
    private int timerWin;
    /** Board offset on screen. */
    public int deltax, deltay;

    /** Board dimensions in pixels. */
    public static int boardWidth, boardHeight;
    /** Half board dimensions in pixels. */
    public static int halfBoardWidth, halfBoardHeight;

    /**
     * Cursor used for selecting a slot (cell).
     */
    private static Cursor cursor;

    /** Tier for this level. */
    public static int tier;
    /** True if this level is the first level of its group. */
    public static boolean groupStart;
    /** True if this level is the last level of its group. */
    public static boolean groupEnd;

    // Strings
    /** Board image names for each of the 35 levels. */
    public static String[] boardNames = {
        "casilla",
        "casilla",
        "resLog0",
        "casilla",
        "casilla",
        "casilla",
        "resBal",
        "casilla",
        "casilla",
        "resLog1",
        "casilla",
        "casilla",
        "casilla",
        "resBal",
        "casilla",
        "casilla",
        "resLog2",
        "casilla",
        "casilla",
        "casilla",
        "resBal",
        "casilla",
        "casilla",
        "resLog3",
        "casilla",
        "casilla",
        "casilla",
        "resBal",
        "casilla",
        "casilla",
        "resLog4",
        "casilla",
        "casilla",
        "casilla",
        "resBal"
    };

    /** Scene image names for each of the 35 levels; null where there is none. */
    private static String[] sceneNames = {
        "plano0", "tri0", "log0", null, null, null, "bal0",
        "plano1", "tri1", "log1", null, null, null, "bal1",
        "plano2", "tri2", "log2", null, null, null, "bal2",
        "plano3", "tri3", "log3", null, null, null, "bal3",
        "plano4", "tri4", "log4", null, null, null, "bal4"
    };

    /** Scene text string IDs for each level (displayed in the popup). */
    private static int[] sceneTextIds = {
        38, 39, 37, 42, 43, 44, 36,
        38, 39, 37, 45, 46, 47, 36,
        38, 39, 37, 48, 49, 50, 36,
        38, 39, 37, 51, 52, 53, 36,
        38, 39, 37, 54, 55, 56, 36
    };

    /** Energy budget for each level. */
    private static int[] timeLimits = {
        1000, 1000, 1000, 1000, 1000, 1000, 1000,
        1300, 1300, 1300, 1300, 1300, 1300, 1300,
        1600, 1600, 1600, 1600, 1600, 1600, 1600,
        2600, 2600, 2600, 2600, 2600, 2600, 2600,
        3200, 3200, 3200, 3200, 3200, 3200, 3200
    };

    // Datos por nivel
    /** Board mode for each level (copied into {@link #modo}). */
    private byte boardModes[] = {
        1, 2, 4, 5, 5, 5, 3,
        1, 2, 4, 5, 5, 5, 3,
        1, 2, 4, 5, 5, 5, 3,
        1, 2, 4, 5, 5, 5, 3,
        1, 2, 4, 5, 5, 5, 3
    };

    /** Numbers shown in the board cells per level; null where the board is a single image. */
    private static int[][] values = {
        {
            800, 550, 400, 450
        }, {
            5, 6, 4, 3
        }, null, {
            11, 10, 12, 9
        }, {
            35, 20, 30, 26
        }, {
            3, 2, 4, 1
        }, null, {
            1528, 900, 1500, 628
        }, {
            4, 6, 8, 2
        }, null, {
            11, 16, 10, 12
        }, {
            512, 516, 264, 268
        }, {
            12, 3, 6, 9
        }, null, {
            200, 1028, 2028, 1555
        }, {
            18, 24, 26, 28
        }, null, {
            1, 2, 10, 11
        }, {
            10, 11, 12, 13
        }, {
            20, 12, 9, 10
        }, null, {
            871, 800, 1571, 2571
        }, {
            10, 11, 23, 34
        }, null, {
            36, 20, 24, 32
        }, {
            7, 5, 9, 8
        }, {
            12, 1, 36, 3
        }, null, {
            2186, 1186, 1187, 2180
        }, {
            32, 35, 26, 28
        }, null, {
            240, 360, 520, 720
        }, {
            15, 17, 19, 21
        }, {
            9, 11, 13, 16
        }, null
    };

    /** Cell width in pixels per level. */
    private static byte anchoC[] = {
        40, 40, 30, 40, 40, 40, 54, 40, 40, 30, 40, 40, 40, 54, 40, 40, 30, 40, 40, 40, 54, 40, 40, 30, 40, 40, 40, 54, 40, 40, 30, 40, 40, 40, 54
    };
    /** Cell height in pixels per level. */
    private static byte altoC[] = {
        24, 24, 39, 24, 24, 24, 38, 24, 24, 39, 24, 24, 24, 38, 24, 24, 39, 24, 24, 24, 38, 24, 24, 39, 24, 24, 24, 38, 24, 24, 39, 24, 24, 24, 38
    };
    /** Column index of each fillable slot, per level. */
    private static byte slotColumns[][] = {
        {
            1
        }, {
            0
        }, {
            5
        }, {
            0
        }, {
            2
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            1
        }, {
            0
        }, {
            1
        }, {
            0
        }, {
            2
        }, {
            2
        }, {
            2
        }, {
            3
        }, {
            2,
            4
        }, {
            2
        }, {
            2
        }, {
            0
        }, {
            3
        }, {
            3
        }, {
            3
        }, {
            5,
            3,
            1
        }, {
            0
        }, {
            1
        }, {
            0
        }, {
            1
        }, {
            0
        }, {
            1
        }, {
            1
        }, {
            3
        }, {
            1
        }, {
            2
        }, {
            2
        }
    };
    /** Row index of each fillable slot, per level. */
    private static byte slotRows[][] = {
        {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0,
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0,
            0,
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }
    };

    /** Board mode of the current level. */
    private int modo;
    /** Filled state of each slot on the current level. */
    private int[] filled;

    /** Background and popup frame sprite. */
    private static Sprite backImage;
    /** Board sprite. */
    private static Sprite boardImage;
    /** Scene image shown in the popup. */
    private static Sprite sceneImage;
    /** Maximum energy value (= timeLimits / 2). */
    private int energyMax;
    /** Current energy level. */
    private int energy;
    /** Base energy drain per frame. */
    private int eDec;
    /** Number of slots found so far on the current level. */
    private int count;
    /** Sprite sheet for visual symbols (drop/flash). */
    private static Sprite symbolImage;
    /** Array of drop particles. */
    private static Particle[] dropSprites;
    /** Array of flash particles (used for error feedback). */
    private static Particle[] flashSprites;

    /** Frame indices for the drop symbol animation. */
    private static byte[] dropFrames = {
        0
    };
    /** Frame indices for the flash animation. */
    private static byte[] flashFrames = {
        1, 2, 3, 4, 5, 6, 6, 6, 6, 5, 4, 3, 2, 1
    };

    /** True while the energy bar flashes red after a miss. */
    private boolean flash;

    /** Current energy bar color. */
    private int backR, backG, backB;
    /** Target energy bar color for fade blending. */
    private int backR2, backG2, backB2;
    /** Color interpolation step size. */
    private int backPaso;
    /** True once the end-of-level energy drain has finished. */
    private boolean energyZero;

    /** Number of levels in each tier. */
    public static byte[] levelsPerTier = {
        7, 7, 7, 7, 7
    };

    /** Current cell row position on the grid. */
    public int row;
    /** Current cell column position on the grid. */
    public int column;
    /** Current cell width in pixels. */
    public int cellW;
    /** Current cell height in pixels. */
    public int cellH;
    /** Half the cell width. */
    public int halfCellW;
    /** Half the cell height. */
    public int halfCellH;
    /** Number of columns in the current level's grid. */
    public int columns;
    /** Set to 1 when the level is set up. */
    public int incrCanasta;

    /** Y-coordinate of the bottom of the expanding popup. */
    private int popupY;
    /** Growth increment for the popup animation. */
    private int popupGrow;

    // --------------- Inicialización ----------------------

    /** No-arg constructor (state is initialized in {@link #runLoop()}). */
    public GameScene() throws Exception {
    }
    // --------------- Ciclo de juego --------------------

    /**
     * Main game loop.
     * <p>
     * Initializes level data, loads sprites, then enters the frame loop
     * that calls {@link #updateState()}, {@link #render()}, and
     * {@link SoundHelper#waitFrame(int)} until the level is completed or
     * the player quits.
     */
    public final void runLoop()
            throws Exception {
        // Each pass of the outer loop plays one level. nextLevel sets levelCompleted so the next
        // pass picks up the incremented savedLevel.
        System.gc();
        quit = false;
        do {
            state = 1;   //precargaScenery
            // tier and the group flags are static and are computed before images load, so the
            // group screens below can use them.
            tier = tierOf();
            groupStart = isGroupStart();
            groupEnd = isGroupEnd();
            levelCompleted = false;
            // painting is cleared around menu calls and set again afterwards; the menu runs while the
            // scene is not painting.
            painting = false;
            // mostrar grupo
            if (SplashScreen.savedLevel == 0) {
                // The intro screen is only shown on the very first level.
                SplashScreen.menuScreen.runModeAtLevel(7, 26);
            }
            if (groupStart) {
                SplashScreen.menuScreen.runModeAtLevel(7, 28 + tier);
            }
            painting = true;
            // modo must be set before loadImages, which skips the scene image when it is 5.
            modo = boardModes[SplashScreen.savedLevel];
            if (state == 1) {   //precargaScenery:
                loadImages();
                setupLevel();
                state = 2;  // ESTADO_JUEGO
            }
            // Each frame is budgeted at 100 ms (about 10 fps). The timer is reset at the top of
            // the frame, so waitFrame pads only the remainder.
            do {
                SoundHelper.resetTimer();
                updateState();
                render();
                // The returned value is discarded.
                SoundHelper.elapsedTime();
                SoundHelper.waitFrame(100);
                // frameCount wraps back to 0 after 50000.
                if (++frameCount > 50000) {
                    frameCount = 0;
                }
            } while ((!levelCompleted) && (!quit));
            // State 10 is set before resetLevel so drawScreen draws nothing while sprites are
            // being released.
            state = 10;  // ESTADO_LEVANTADO
            resetLevel();
        } while (!quit);
        if (backImage != null) {
            backImage = null;
        }
        painting = false;
    }

    /**
     * Loads the essential game sprite resources from the JAR.
     * <p>
     * Loads the background image, board, scene element, and symbol sprites.
     * The scene sprite is skipped in mode 5.
     */
    private void loadImages() { // loadscenery:
        try {
            SplashScreen.loadStep = 0;
            SplashScreen.loadSteps = 8;
            // The background and symbol sprites are only loaded when null. boardImage and
            // sceneImage are nulled in unload, so they reload per level.
            if (backImage == null) {
                backImage = new Sprite("fondo.ibs");
            }
            if (boardImage == null) {
                boardImage = new Sprite(boardNames[SplashScreen.savedLevel]);
            }
            // Mode 5 levels have a null sceneNames entry, so loading a scene image there would
            // fail.
            if (modo != 5) {
                if (sceneImage == null) {
                    sceneImage = new Sprite(sceneNames[SplashScreen.savedLevel]);
                }
            }
            // Two steps are advanced back to back so the progress bar still totals the 8 steps
            // declared above.
            SplashScreen.loadStep++;
            render();
            SplashScreen.loadStep++;
            render();
            if (symbolImage == null) {
                symbolImage = new Sprite("simbolos.ibs");
            }
            SplashScreen.loadStep++;
            render();
        } catch (Exception e) {
            System.out.println("Error al cargar scenery " + e);
            e.printStackTrace();
        }
    }

    /**
     * Resets the current level to its initial state: clears all filled flags
     * and unloads visual resources.
     */
    public final void resetLevel() {
        // The filled array is cleared before unload. It is reallocated in setupLevel in any case.
        for (int i = 0; i < filled.length; i++) {
            filled[i] = 0;
        }
        unload();
        System.gc();
    }

    /**
     * Releases all sprite resources for the current level.
     * <p>
     * Nulls out references to the board, scene, and particle sprites
     * so the garbage collector can reclaim their memory.
     */
    public final void unload() {
        if (boardImage != null) {
            boardImage = null;
        }
        if (sceneImage != null) {
            sceneImage = null;
        }
        // Every slot must be non-null here. setupLevel fills them all, so unload must not run
        // before setupLevel or twice in a row.
        for (int i = 0; i < dropSprites.length; i++) {
            dropSprites[i].release();
            dropSprites[i] = null;
        }
        dropSprites = null;
        // After this flashSprites is null, so the null check in setupLevel always allocates a
        // fresh array of 4.
        for (int i = 0; i < flashSprites.length; i++) {
            flashSprites[i].release();
            flashSprites[i] = null;
        }
        flashSprites = null;
        symbolImage = null;
        cursor.release();
        cursor = null;
        System.gc();
        // This pauses about 200 ms after the last timer reset, giving the collector time before
        // the next level loads.
        SoundHelper.waitFrame(200);
    }

    /**
     * Initializes all gameplay variables for the current level.
     * <p>
     * Computes grid geometry (cell dimensions, board pixel size, column count),
     * sets up the cursor boundaries, creates particle arrays for drops and
     * flash effects, initializes the energy bar, and resets the lose flag.
     */
    private void setupLevel() {
        column = 0;
        row = 0;
        cellW = anchoC[SplashScreen.savedLevel];
        cellH = altoC[SplashScreen.savedLevel];
        // Modes 3 and 4 draw one board image, whose width becomes the board width. The other modes
        // tile one cell per value, so 4 values at 40 px give 160 px.
        if (modo == 3 || modo == 4) {
            boardWidth = boardImage.frameWidth(0);
        } else {
            // values is null for the mode 3 and 4 levels, so only the other modes may reach this
            // line.
            boardWidth = values[SplashScreen.savedLevel].length * cellW;
        }
        boardHeight = boardImage.frameHeight(0);
        filled = new int[slotColumns[SplashScreen.savedLevel].length];
        halfCellW = cellW / 2;
        halfCellH = cellH / 2;
        // For example, a 160 px board with 40 px cells gives 4 columns.
        columns = boardWidth / cellW;
        incrCanasta = 1;
        halfBoardWidth = boardWidth / 2;
        halfBoardHeight = boardHeight / 2;
        // This centres the board horizontally. The board always starts 15 px from the top.
        deltax = Screen.centerX - halfBoardWidth;
        deltay = 15;
        // The cursor starts at the board centre and is confined to the board rectangle.
        cursor = new Cursor(this, halfBoardWidth + deltax, deltay + halfBoardHeight, deltax, deltax + boardWidth, deltay, deltay + boardHeight);
        SplashScreen.loadStep++;
        render();
        // There is one drop particle per fillable slot, so each found slot can show a drop.
        dropSprites = new Particle[slotColumns[SplashScreen.savedLevel].length];
        if (flashSprites == null) {
            flashSprites = new Particle[4];
        }
        SplashScreen.loadStep++;
        render();
        for (int i = 0; i < dropSprites.length; i++) {
            dropSprites[i] = new Particle();
            dropSprites[i].sprite = symbolImage;
            dropSprites[i].setFrames(dropFrames);
            dropSprites[i].status = 0;
        }
        for (int i = 0; i < flashSprites.length; i++) {
            flashSprites[i] = new Particle();
            flashSprites[i].sprite = symbolImage;
            flashSprites[i].setFrames(flashFrames);
            flashSprites[i].status = 0;
        }
        SplashScreen.loadStep++;
        render();
        // The energy budget is half of timeLimits. For example, level 0 starts with 500 energy.
        energyMax = timeLimits[SplashScreen.savedLevel] / 2;
        energy = energyMax;
        // The base drain is 2 per frame. updateState adds savedLevel/7 on top.
        eDec = 2;
        timer = 20;
        timerWin = 40;
        count = 0;
        lost = false;
        flash = false;
        backR = 0;
        backG = 255;
        backB = 255;
        backR2 = 0;
        backG2 = 255;
        backB2 = 255;
        backPaso = 0;
        energyZero = false;
        popupY = 0;
        popupGrow = 0;
    }

    /**
     * Computes the game tier (0-4) from the current level number.
     * Each tier spans 7 consecutive levels.
     *
     * @return the tier index (0, 1, 2, 3, or 4)
     */
    private int tierOf() {
        // This is equivalent to savedLevel / 7 for levels 0 to 34. Any level of 28 or more is tier
        // 4.
        if (SplashScreen.savedLevel <= 6) {
            return 0;
        }
        if (SplashScreen.savedLevel <= 13) {
            return 1;
        }
        if (SplashScreen.savedLevel <= 20) {
            return 2;
        }
        if (SplashScreen.savedLevel <= 27) {
            return 3;
        }
        return 4;
    }

    /**
     * Returns true if the current level is the first level of its group
     * (i.e., {@code savedLevel % 7 == 0}).
     */
    private boolean isGroupStart() {
        if (SplashScreen.savedLevel % 7 == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the current level is the last level of its group
     * (i.e., {@code (savedLevel + 1) % 7 == 0}).
     */
    private boolean isGroupEnd() {
        if ((SplashScreen.savedLevel + 1) % 7 == 0) {
            return true;
        }
        return false;
    }

    // --------------- Lógica de juego --------------------

    /**
     * Handles player selection of a grid cell.
     * <p>
     * Checks if the current cursor position matches a fillable slot.
     * If the slot is still empty, fills it and spawns a drop particle.
     * If the position is not on any fillable slot, vibrates the device,
     * spawns a flash effect and enters the failing state (9).
     */
    private void handleTap() {
        boolean hit;
        int i;
        hit = false;
        // The cursor is reset before the hit test, whether or not the tap hits.
        cursor.reset();
        for (i = 0; i < slotColumns[SplashScreen.savedLevel].length; i++) {
            // A match needs both the column and the row to agree.
            if ((column == slotColumns[SplashScreen.savedLevel][i]) && (row == slotRows[SplashScreen.savedLevel][i])) {
                // Tapping an already filled slot still counts as a hit, but it does not fill again
                // or add a drop.
                if (filled[i] == 0) {
                    filled[i] = 1;
                    spawnDrop(deltax + column * cellW + (cellW / 2), deltay + row * cellH + (cellH / 2));
                }
                hit = true;
                break;
            }
        }
        // A miss costs energy through spawnFlash and moves to state 9. In state 9 the energy bar
        // drains, and reaching zero leads to a loss.
        if (hit == false) {
            SoundHelper.vibrate(200);
            spawnFlash(deltax + column * cellW + (cellW / 2), deltay + row * cellH + (cellH / 2));
            state = 9;
        }
    }

    /**
     * Spawns a drop animation particle at the given position.
     * Increases the found-slot counter.
     *
     * @param ax center X coordinate for the drop
     * @param ay center Y coordinate for the drop
     */
    private void spawnDrop(int ax, int ay) {
        int i;
        for (i = 0; i < dropSprites.length; i++) {
            if (dropSprites[i].status == 0) {
                // count only increases when a free drop particle exists. Since there is one
                // particle per slot, every first fill is counted.
                count++;
                dropSprites[i].status = 1;
                dropSprites[i].x = ax;
                dropSprites[i].y = ay;
                return;
            }
        }
    }

    /**
     * Spawns a flash error animation particle at the given position.
     * Drains energy proportional to the current level and starts the red
     * flash of the energy bar via the {@link #flash} flag.
     *
     * @param ax center X coordinate for the flash
     * @param ay center Y coordinate for the flash
     */
    private void spawnFlash(int ax, int ay) {
        int i;
        flash = true;
        // The penalty grows with the level. For example, level 10 costs 2 * (11/2) = 10 energy.
        energy -= eDec * ((SplashScreen.savedLevel + 1) / 2);
        for (i = 0; i < flashSprites.length; i++) {
            if (flashSprites[i].status == 0) {
                flashSprites[i].status = 1;
                flashSprites[i].x = ax;
                flashSprites[i].y = ay;
                return;
            }
        }
    }

    /**
     * Checks win/lose conditions.
     * <p>
     * If all slots are filled, triggers the win state (state 8).
     * If energy is depleted, sets {@link #lost}.
     */
    private void checkEnd() {
        // Win is tested before the loss flag, so filling the last slot wins even on the frame when
        // energy runs out.
        if (count == slotColumns[SplashScreen.savedLevel].length) {
            state = 8;
        }
        if (energy <= 0) {
            lost = true;
        }
    }

    /**
     * Advances to the next level in the sequence.
     * <p>
     * At the end of a group shows the group screens and may save the reached
     * level to record 0, then marks the level as completed.  If all 35 levels
     * are completed (savedLevel >= 35), sets state 7.
     * <p>
     * Re-entrancy guarded by the {@link #state} check.
     */
    public final void nextLevel()
            throws Exception {
        // State 6 guards against running this twice. It is set first, and set again at the end, so
        // repeated calls in the win state do nothing.
        if (state != 6) {  // ESTADO_SUBA:
            state = 6;
            SplashScreen.savedLevel++;
            render();
            painting = false;
            //mostrar grupo
            if (groupEnd) {
                SplashScreen.menuScreen.runModeAtLevel(7, 33);
            }
            painting = true;
            // Once past the last level (anchoC has 35 entries), state 7 shows the final screen
            // instead of loading another level.
            if (SplashScreen.savedLevel >= anchoC.length) {
                state = 7;
            } else {
                try {
                    painting = false;
                    if (groupEnd) {
                        // Record 0 is only written when the menu returns 14. A stored level of 0
                        // is never written.
                        if (SplashScreen.menuScreen.runMode(8) == 14) {
                            if (SplashScreen.savedLevel != 0) {
                                RecordStore.setRecord( 0, Integer.toString( SplashScreen.savedLevel ).getBytes() );
                            }
                        }
                    }
                    painting = true;
                    // levelCompleted ends the inner frame loop so runLoop() loads the next level.
                    levelCompleted = true;
                    state = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                state = 6;
            }
        }
    }

    /**
     * Decrements the game-over countdown timer ({@link #timer}).
     * When it reaches zero, quits the game completely.
     */
    private void countDownGameOver() {
        timer--;
        // The check uses == 0, so it fires once. Quitting also ends both loops in runLoop().
        if (timer == 0) {
            quit = true;
            levelCompleted = true;
        }
    }

    /**
     * Decrements the final-screen countdown timer ({@link #timerWin}).
     * When it reaches zero, quits the game completely.
     */
    private void countDownWin() {
        timerWin--;
        if (timerWin == 0) {
            quit = true;
            levelCompleted = true;
        }
    }

    /**
     * Master state update function — drives the per-frame logic.
     * <p>
     * Handles energy drain, cursor updates, end-condition checks,
     * win/lose countdown timers, and dispatches to the appropriate
     * logic path based on the current state number.
     *
     * @throws Exception if navigation triggers an unrecoverable error
     */
    private void updateState()
            throws Exception {
        // A loss overrides every other state, including the win state 8.
        if (lost) {
            state = 3;
        }

        if (state == 2) { // ESTADO_JUEGO
            checkEnd();
            // In play, the drain per frame is eDec plus the tier. For example, level 20 drains 2 +
            // 2 = 4 per frame.
            energy -= eDec + (SplashScreen.savedLevel / 7);
            cursor.tick();
            return;
        }
        // The cursor is only updated, not ticked, outside state 2.
        cursor.update();
        switch (state) {
            case 8: // ESTADO_WIN
                // In the win and miss states the bar drains a tenth of timeLimits each frame. The
                // drain finishes once energy passes an equal amount below zero.
                energy -= timeLimits[SplashScreen.savedLevel] / 10;
                if (energy <= -timeLimits[SplashScreen.savedLevel] / 10) {
                    energyZero = true;
                }
                if (energyZero) {
                    nextLevel();
                }
                break;
            case 9: // ESTADO_FLASHING
                energy -= timeLimits[SplashScreen.savedLevel] / 10;
                if (energy <= -timeLimits[SplashScreen.savedLevel] / 10) {
                    energyZero = true;
                }
                if (energyZero) {
                    lost = true;
                }
                break;
            case 3: // ESTADO_GAMEOVER
                countDownGameOver();
                break;
            case 7: // ESTADO_MODO_LIBRE
                countDownWin();
                break;
            case 4: // ESTADO_QUIERE_SALIR
                // painting is cleared while the quit dialog runs. It returns 15 to confirm leaving;
                // any other result resumes play.
                painting = false;
                if (SplashScreen.menuScreen.runMode(5) == 15) {
                    // salir
                    quit = true;
                    levelCompleted = true;
                } else {
                    painting = true;
                    state = 2;
                }
                break;
        }
    }

    /**
     * Returns true if {@code n1} is within {@code radius} of {@code n2}.
     *
     * @param n1     the value to compare
     * @param n2     the center value
     * @param radius the maximum distance
     * @return true if {@code n1} is strictly within radius of {@code n2}
     */
    private boolean inRange(int n1, int n2, int radius) {
        // The bounds are exclusive. For example, with n2=255 and radius 75, n1=180 is out but 181
        // is in.
        if (n1 > n2 - radius && n1 < n2 + radius) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws the energy bar HUD at the top of the screen.
     * <p>
     * The bar shows a border and a colored fill proportional to the
     * current energy level.  The fill color drifts toward red when energy
     * runs low, flashes red after a miss and turns amber on a win.
     *
     * @param g the graphics context
     */
    private void paintEnergyBar(Graphics g) {
        int y = 0, w = 0, x = 0, h = 0, fill = 0;

        w = Screen.width - 10;
        h = 4;
        x = Screen.centerX - (w / 2);
        y = 4;
        if (Screen.height <= 140) {
            y = 1;
        }
        // The fill scales energy to the bar width. Negative energy draws an empty bar rather than
        // a negative rectangle.
        fill = (energy * w) / energyMax;
        if (fill < 0) {
            fill = 0;
        }
        // Below 255 energy the target colour moves each frame toward red, one step for red and
        // green and three for blue.
        if (energy < 255) {
            backPaso = 1;
            backR2 = GameScreen.clamp255(backR2, backPaso);
            backG2 = GameScreen.clamp255(backG2, -backPaso);
            backB2 = GameScreen.clamp255(backB2, -(backPaso * 3));
        }
        if (state == 2 || state == 9) { // ESTADO_JUEGO, ESTADO_FLASHING
            if (flash) {
                // While the miss flash runs, the colour jumps in steps of 150 toward red, snapping
                // once within 75. The flash ends only when the colour is exactly (255,0,0).
                if (inRange(backR, 255, 75)) {
                    backR = 255;
                } else {
                    if (backR < 255) {
                        backR = GameScreen.clamp255(backR, 150);
                    } else {
                        backR = GameScreen.clamp255(backR, -150);
                    }
                }
                if (inRange(backG, 0, 75)) {
                    backG = 0;
                } else {
                    if (backG < 0) {
                        backG = GameScreen.clamp255(backG, 150);
                    } else {
                        backG = GameScreen.clamp255(backG, -150);
                    }
                }
                if (inRange(backB, 255, 75)) {
                    backB = 0;
                } else {
                    if (backB < 0) {
                        backB = GameScreen.clamp255(backB, 150);
                    } else {
                        backB = GameScreen.clamp255(backB, -150);
                    }
                }
                if (backR == 255 && backG == 0 && backB == 0) {
                    flash = false;
                }
            } else {
                // Normally the colour eases toward the target by 15 per frame, snapping when
                // within 7, so it never oscillates.
                if (inRange(backR, backR2, 7)) {
                    backR = backR2;
                } else {
                    if (backR < backR2) {
                        backR = GameScreen.clamp255(backR, 15);
                    } else {
                        backR = GameScreen.clamp255(backR, -15);
                    }
                }
                if (inRange(backG, backG2, 7)) {
                    backG = backG2;
                } else {
                    if (backG < backG2) {
                        backG = GameScreen.clamp255(backG, 15);
                    } else {
                        backG = GameScreen.clamp255(backG, -15);
                    }
                }
                if (inRange(backB, backB2, 7)) {
                    backB = backB2;
                } else {
                    if (backB < backB2) {
                        backB = GameScreen.clamp255(backB, 15);
                    } else {
                        backB = GameScreen.clamp255(backB, -15);
                    }
                }

            }
        } else if (state == 8) { // ESTADO_WIN
            // In the win state the bar turns a fixed amber.
            backR = 255;
            backG = 204;
            backB = 0;
        }
        g.setColor(0, 100, 100);
        g.fillRect(x - 1, y - 1, w + 2, h + 2);
        g.setColor(backR, backG, backB);
        g.fillRect(x, y, fill, h);
    }

    /**
     * Draws the full HUD (energy bar and any other overlay elements).
     *
     * @param g the graphics context
     */
    private void paintHud(Graphics g) {
        paintEnergyBar(g);
    }

    /**
     * Draws the background image (always sprite frame 0).
     *
     * @param g the graphics context
     */
    private void paintBackground(Graphics g) {
        backImage.draw(g, 0, Screen.centerX, Screen.centerY, Graphics.VCENTER | Graphics.HCENTER, 0);
    }

    /**
     * Draws the game board (grid + cell values text).
     * <p>
     * For modes 3 and 4, only the board image is painted without
     * value text.  For other modes, iterates over each column and
     * paints the board frame plus the numeric value.
     *
     * @param g the graphics context
     */
    private void paintBoard(Graphics g) {
        int col, numCols = 0;
        int cx;
        try {
            if (modo == 3 || modo == 4) {
                boardImage.draw(g, 0, deltax, deltay, Graphics.TOP | Graphics.LEFT, 0);
            } else {
                // The cell size here is fixed at 40x25 and overwrites the per-level size set by
                // setupLevel, while halfCellW and halfCellH still hold the per-level halves.
                cellW = 40;
                cellH = 25;
                cx = 0;
                col = 0;
                numCols = values[SplashScreen.savedLevel].length;
                TextRenderer.useFont("fuenteNum");
                cx = deltax;
                for (col = 0; col < numCols; col++) {
                    boardImage.draw(g, 0, cx, deltay, Graphics.TOP | Graphics.LEFT, 0);
                    TextRenderer.drawString(g, cx + halfCellW, deltay + halfCellH,
                            Graphics.VCENTER | Graphics.HCENTER, "" + values[SplashScreen.savedLevel][col]);
                    cx += cellW;
                }
                TextRenderer.useFont("fuente");
            }
        } catch (Exception e1) {
            System.out.println("error " + e1);
        }
    }

    /**
     * Updates and paints all active drop and flash particles.
     * <p>
     * Iterates over both particle arrays, advances each particle's
     * animation frame, paints active ones, and turns off finished flash particles.
     *
     * @param g the graphics context
     */
    private void paintDrops(Graphics g) {
        int i;
        for (i = 0; i < dropSprites.length; i++) {
            if (dropSprites[i].status == 1) {
                dropSprites[i].draw(g, dropFrames[dropSprites[i].frame], Graphics.VCENTER | Graphics.HCENTER);
            }
            dropSprites[i].advance();
        }
        for (i = 0; i < flashSprites.length; i++) {
            if (flashSprites[i].status == 1) {
                flashSprites[i].draw(g, flashFrames[flashSprites[i].frame], Graphics.VCENTER | Graphics.HCENTER);
                flashSprites[i].advance();
                if (flashSprites[i].finished) {
                    flashSprites[i].status = 0;
                }
            }
        }
    }

    /**
     * Draws a pop-in info popup box with an optional scene image.
     * <p>
     * The popup grows downward to its full height using a 10-pixel
     * increment per frame.  Displays text (wrapped to fit) and an
     * optional sprite frame above or below it.
     *
     * @param g      the graphics context
     * @param y      top Y-coordinate of the popup
     * @param str    the text to display (wrapped automatically)
     * @param imgSpt the sprite to show alongside the text
     * @param pos    0 = image below the text, 1 = image above the text
     * @param check  unused
     */
    private void paintPopup(Graphics g, int y, String str, Sprite imgSpt, int pos, boolean check) {
        int yIcono = 0, yTexto = 0, margen = 0;
        int alturaTotal = 0, altoTexto = 0, altoEscenario = 0;

        yTexto = y + 10;
        if (str != null) {
            // The text is wrapped to the popup frame width minus a 10 px margin.
            str = TextRenderer.wrap(str, backImage.frameWidth(1) - 10);
            altoTexto = TextRenderer.wrappedHeight( str );
        }
        yIcono = yTexto + altoTexto + 10;

        if (imgSpt != null) {
            altoEscenario = imgSpt.frameHeight(0);
            if (pos == 1) {
                yIcono = y + 10;
                yTexto = yIcono + 10 + altoEscenario;
            }
        }
        margen = backImage.frameHeight(1) + 2;
        // The popup starts at whichever comes first, the text or the image.
        int popupTop = Math.min(yTexto, yIcono);
        alturaTotal = popupTop + backImage.frameHeight(1) + altoTexto + altoEscenario + 3 * margen;
        if (alturaTotal > Screen.height) {
            alturaTotal = Screen.height;
        }
        popupY = popupTop + popupGrow;
        // The popup grows 10 px per frame until it reaches its full height, which is capped at the
        // screen height. popupGrow is only reset by setupLevel, so the animation plays once per
        // level.
        if (popupY < alturaTotal) {
            popupGrow += 10;
        } else {
            popupY = alturaTotal;
        }
        TextRenderer.setClip(0, popupTop, Screen.width, popupY - popupTop);
        // The clip hides the parts of the popup that have not grown in yet.
        g.setClip(0, popupTop, Screen.width, popupY - popupTop);

        backImage.draw(g, 2, Screen.centerX, popupTop, Graphics.TOP | Graphics.HCENTER, 0);

        if (str != null) {
            TextRenderer.drawString( g, Screen.centerX, yTexto + margen, Graphics.TOP | Graphics.HCENTER, TextRenderer.wrap(str, backImage.frameWidth(1) - (Screen.centerX / 8)));
        }
        g.setClip(0, popupTop, Screen.width, popupY - popupTop);

        if (imgSpt != null) {
            imgSpt.draw(g, 0, Screen.centerX, yIcono + margen, Graphics.TOP | Graphics.HCENTER, 0);
        }
        backImage.draw(g, 1, Screen.centerX, popupY, Graphics.BOTTOM | Graphics.HCENTER, 0);
        // The full-screen clip is restored so later paints in this frame are not cut off.
        g.setClip(0, 0, Screen.width, Screen.height);
        TextRenderer.resetClip();
    }

    // --------------- Paint genérico --------------------

    /**
     * Main paint function for the scene.
     * <p>
     * Routes to different rendering paths based on the current state:
     * <ul>
     *   <li>State 2/8/9: background + board + popup + drops + cursor + HUD</li>
     *   <li>State 3: "Game Over" text screen</li>
     *   <li>State 1: Loading progress bar</li>
     *   <li>State 7: screen shown after the last level</li>
     * </ul>
     *
     * @param g        the graphics context
     * @param fullPaint unused here
     */
    public final void drawScreen(Graphics g, boolean fullPaint) {
        int x = 0, y = 0;

        try {
            if (state == 2 || state == 8 || state == 9) {
                // gameplay
                g.setColor(223, 188, 104);
                g.fillRect(0, 0, Screen.width, Screen.height);
                paintBackground(g);
                paintBoard(g);
                paintPopup(g, deltay + boardHeight, TextRenderer.wrap(TextRenderer.text(sceneTextIds[SplashScreen.savedLevel]), Screen.width - 6), sceneImage, 0, true);
                paintDrops(g);
                cursor.paint(g);
                paintHud(g);
                GameScreen.symbolImage.draw(g, 1, GameScreen.marginX, Screen.height - GameScreen.marginY, Graphics.BOTTOM | Graphics.LEFT, 0);
            } else if (state == 3) {
                // game over
                g.setColor(223, 188, 104);
                g.fillRect(0, 0, Screen.width, Screen.height);
                x = Screen.centerX;
                y = Screen.centerY;
                TextRenderer.drawString( g, x, y, Graphics.VCENTER | Graphics.HCENTER, TextRenderer.wrap(TextRenderer.text(8), Screen.width - 20));
            } else if (state == 1) {
                // loading
                GameScreen.drawProgressBar( g, SplashScreen.loadStep, SplashScreen.loadSteps, true );
                // Sleeping in paint slows the loading screen so each progress step is visible.
                SoundHelper.sleep(200);
            } else if (state == 7) {
                // modo libre
                g.setColor(223, 188, 104);
                g.fillRect(0, 0, Screen.width, Screen.height);
                x = Screen.centerX;
                TextRenderer.drawString( g, x, Screen.centerY, Graphics.VCENTER | Graphics.HCENTER, TextRenderer.wrap(TextRenderer.text(24), Screen.width - 20));
            }
        } catch (Exception e1) {
            System.out.println("error en el paint scenery " + e1);
            e1.printStackTrace();
        }
    }

    /**
     * Handles key-press events during gameplay.
     * @param k    the key code
     * @param code the game action code
     */
    protected final void handleKey(int k, int code) {
        if (state == 2) { // ESTADO_JUEGO
            // tap
            if (k == KEY_NUM5 || k == -7 || k == -5) {
                handleTap();
                return;
            }
            // back
            if (k == -6 || k == -7) {
                state = 4;
                return;
            }

            // pass the direction to the cursor
            switch (code) {
                case 1:
                    cursor.press(1);
                    return;
                case 2:
                    cursor.press(2);
                    return;
                case 3:
                    cursor.press(3);
                    return;
                case 4:
                    cursor.press(4);
                    return;
                case 5:
                    cursor.press(5);
                    return;
                case 6:
                    cursor.press(6);
                    return;
                case 7:
                    cursor.press(7);
                    return;
                case 8:
                    cursor.press(8);
                    return;
            }
        }
    }

    /**
     * Handles key-release events during gameplay.
     * @param k    the key code
     * @param code the game action code
     */
    public final void handleKeyRelease(int k, int code) {
        // The end screens only accept a key after a short delay: 5 frames for game over, which
        // starts at 20, and 5 frames for the final screen, which starts at 40.
        if (state == 3 && timer < 15 || state == 7 && timerWin < 35) {
            quit = true;
            levelCompleted = true;
        }
        if (state == 2) { // ESTADO_JUEGO
            cursor.update();
            switch (code) {
                case -7:
                    return;
                case -6:
                    return;
                case 1:
                    return;
                case 2:
                    return;
                case 3:
                    return;
                case 4:
                    return;
                case 9:
                    return;
                // A code of 48 returns to the quit dialog, as the back key does.
                case 48:
                    // salir
                    state = 4;
                    break;
            }
        }
    }
}
