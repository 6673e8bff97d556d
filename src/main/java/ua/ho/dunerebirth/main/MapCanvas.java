/*
 * Runs one mission on a MIDP game canvas. loadMission builds the world, scenario, script and
 * sprite sets and centres the view on a local-player object. startGame then spawns a thread whose
 * run loop makes a logic tick at most every 50 ms and redraws the whole scene on every pass. After
 * drawing, each pass checks the mission result and hands control to the midlet on a win or loss.
 * keyPressed moves the cursor and, depending on viewport.state, selects, orders, places or builds.
 * The callbacks onEvent and onResult queue wreck, explosion and crater animations and the scripted
 * message that later frames draw.
 */
package ua.ho.dunerebirth.main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Animation;
import unnamed.Board;
import unnamed.Building;
import unnamed.Blast;
import unnamed.Callback;
import unnamed.Cell;
import unnamed.Order;
import unnamed.GameMap;
import unnamed.GameState;
import unnamed.Listener;
import unnamed.Aircraft;
import unnamed.Player;
import unnamed.Point;
import unnamed.Record;
import unnamed.ScenarioLoader;
import unnamed.ScriptLoader;
import unnamed.Soldier;
import unnamed.GrowList;

// Game screen: draws the battlefield, runs the game loop and handles player input.

public final class MapCanvas extends GameCanvas implements Listener, Runnable,
        Callback {

    public static int[] TILE_COLORS = {0xFF5A5A5A, 0xFF282828, 0xFF582C10, 0xFF582C10, 0, 0xFF582C10, 0xFF282828, 0xFF5A5A5A};
    /**
     * Indexed by localPlayer.kind to colour the view rectangle on the overview map; it has five
     * entries, so kind must be 0 to 4.
     */
    public static int[] HEALTH_COLORS = {0xFFBD0000, 0xFF00BD00, 0xFF004ADE, 0xFF9400DE, 0xFF944A00};

    /**
     * Return codes of evaluateMissionResult; run ends the mission on either of the first two and
     * keeps looping on RESULT_CONTINUE.
     */
    private static byte RESULT_WON = 0;
    private static byte RESULT_LOST = 1;
    private static byte RESULT_CONTINUE = 2;

    /**
     * Loop flag for run, set by startGame and cleared when the mission is won or lost.
     */
    private boolean running = false;
    private volatile boolean frameReady; // true while a frame is being drawn
    /**
     * Set and cleared only inside keyPressed, so every exit from that method must reset it or all
     * later keys are dropped.
     */
    private volatile boolean keyLocked; // ignores key events while one is being handled
    private DuneRebirth midlet;
    /**
     * Supplies turn, missionType and pendingObjects; missionController fires script events for
     * each turn before the scenario ticks.
     */
    private ScenarioLoader mission;
    private ScriptLoader missionController;
    private int screenWidth; // width of screen in pixels
    private int screenHeight; // height of screen (in pixels)
    /**
     * Off-screen graphics of the GameCanvas; nothing drawn in run becomes visible until
     * flushGraphics.
     */
    private Graphics graphics;
    private Font font; // font used for text display
    /**
     * Holds a start time and a frame count that run resets once a second.
     */
    private Snapshot fpsCounter;
    /**
     * Rebuilt in every loadMission and filled by the ScenarioLoader; run paints its terrain first
     * and its hidden layer after all objects, and its cellColors and cellCover arrays feed the
     * overview map.
     */
    private Board terrainRenderer;
    private GameMap terrainMap;
    private GameState world; // state of the game world (terrain, units, etc)
    private BattleView viewport; // current viewing area (game map and/or menus)
    /**
     * Replaced in every loadMission after the previous sets are unloaded; its sprite arrays are
     * indexed through the level tables below and by owner playerId.
     */
    public UnitImageLoader spriteSets;
    private Cell selectedTarget; // last object selected by the player (e.g. unit, base)
    /**
     * Also reused as a scratch cast target in run's ground-unit pass and in keyPressed, so after a
     * frame it holds the last unit drawn.
     */
    private Soldier selectedHarvester; // last ground unit handled by the player
    private Building currentUnit; // temporary reference to a building
    private Blast currentProjectile; // temporary reference to a projectile
    /**
     * Set by startBuild or the level-0 menu entry, both of which switch the viewport to state 3;
     * cleared once world.moveUnit accepts the placement.
     */
    private Building pendingBuild; // building waiting to be placed at the cursor
    private GrowList selection; // units last selected by the player (multiple selection)
    private Player localPlayer; // current player (and associated resources)
    /**
     * Indexed by an object's direction, 0 to 7; entry [0] goes to setFrame and entry [1] to
     * setRotation.
     */
    private byte[][] frameOffsets = {{0, 0}, {1, 0}, {0, 5}, {1, 5}, {0, 3}, {1, 3}, {0, 6}, {1, 6}};
    /**
     * Three rows per direction, indexed as direction * 3 + step with step 0 to 2; run uses it only
     * for units whose armor type is 0.
     */
    private byte[][] animFrames = {
        {0, 0}, {1, 0}, {2, 0},
        {3, 0}, {4, 0}, {5, 0},
        {3, 0}, {4, 0}, {5, 0},
        {3, 0}, {4, 0}, {5, 0},
        {6, 0}, {7, 0}, {8, 0},
        {3, 2}, {4, 2}, {5, 2},
        {3, 2}, {4, 2}, {5, 2},
        {3, 2}, {4, 2}, {5, 2}
    };
    /**
     * Maps a unit level, 0 to 12, to a row of spriteSets.unitSprites, so several levels can share
     * one row, e.g. levels 8 and 10 both use row 8.
     */
    private byte[] spriteIndex = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 3, 10};
    private GrowList effects; // explosion animations drawn above the units
    private GrowList pendingEffects; // wrecks, craters and smoke drawn below the units
    private byte[] unitSpriteIndex = {0, 0, 0, 1, 1, 0, 0, 2, 2, 3, 0, 0, 1}; // prebuild sprite by building level
    /**
     * For example, level 3 maps to -1, so onEvent adds neither an explosion nor a crater for it.
     */
    private byte[] projectileSpriteIndex = {0, 1, 1, -1, 2, 2, 1, 3}; // explosion by projectile level, -1 for none
    /**
     * The three overview arrays are taken from terrainRenderer and world in loadMission and drawn
     * as terrainMap.width-pixel-wide images in the order A, C, B, so B ends up on top.
     */
    private int[] overlayPixelsB;
    /**
     * Reallocated at the map size in every loadMission; being static, it is shared by all
     * instances.
     */
    public static int[] tileBuffer; // one entry per map cell
    private int[] overlayPixelsC;
    private int[] overlayPixelsA;
    /**
     * Toggled by key 0; while true, each arrow press moves five cells, and FIRE and rectangle
     * selection do nothing.
     */
    private boolean showOverlay = false;
    /**
     * Both counters are incremented by onEvent on action 2 for units and buildings.
     */
    private int enemyUnitCount; // number of enemy units destroyed
    private int playerUnitCount; // number of player units lost
    private long lastFrameTime; // time (ms) of the next logic update
    /**
     * Set by onResult; run shows it until mission.turn passes key + value.
     */
    private Record message; // text given by mission events
    /**
     * Checked at the start of every run pass, and the thread returns when it is false, so
     * loadMission must finish before startGame.
     */
    boolean missionReady; // true once a mission has been loaded
    /**
     * Cleared when keyPressed opens a building menu; while false, run only sleeps, so logic ticks
     * stop as well as drawing.
     */
    boolean rendering = true; // set to false when we cannot handle rendering because we're in another menu

    /**
     * Sets up only the screen, graphics and font; the world, sprites and view come from
     * loadMission.
     */
    public MapCanvas(DuneRebirth midlet) {
        // Passing false keeps key events flowing to keyPressed instead of suppressing them.
        super(false);

        setFullScreenMode(true);
        this.midlet = midlet;

        // All tile counts in run derive from this size, e.g. a width of 240 px gives 240 / 24 + 2
        // = 12 terrain columns.
        screenWidth = getWidth();
        screenHeight = getHeight();

        graphics = getGraphics();
        fpsCounter = new Snapshot();

        // Face 0, style 2 and size 8 are FACE_SYSTEM, STYLE_ITALIC and SIZE_SMALL; the font is
        // read back so run can right-align text with stringWidth.
        graphics.setFont(Font.getFont(0, 2, 8));
        graphics.setClip(0, 0, screenWidth, screenHeight);
        font = graphics.getFont();
    }

    /**
     * Loops while running: a pass runs script, scenario and object updates once at least 50 ms
     * have passed since the last tick, then redraws from back to front and flushes. An exception
     * inside a pass is printed and the loop continues with the next pass.
     */
    public final void run() {
        // Starting from the current time makes the first pass perform a logic tick at once.
        lastFrameTime = System.currentTimeMillis();
        while (running) {// repaint loop
            if (!missionReady) {
                // Returning here ends the thread, and only a new startGame call starts another
                // one.
                return;
            }

            try {
                // While the canvas is hidden or a menu has turned rendering off, neither logic nor
                // drawing runs, so game time stands still.
                if ((isShown()) && (rendering)) {

                    long now;
                    // After a tick ending at 1000 ms, lastFrameTime is 1050, so a pass at 1030 ms
                    // only redraws.
                    if ((now = System.currentTimeMillis()) >= lastFrameTime) {// time for the next logic update?
                        // Script events fire for the current turn before the scenario advances and
                        // the objects update.
                        missionController.triggerEvents(mission.turn);
                        mission.tick();
                        world.updateObjects();
                        // The next tick time is measured after the update, so a slow update
                        // stretches the interval instead of queueing catch-up ticks.
                        lastFrameTime = System.currentTimeMillis() + 50L;
                    }
                    // The back buffer is cleared so nothing from the previous frame shows where
                    // the terrain does not paint.
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);

                    graphics.setColor(0xff00);

                    frameReady = true;

                    // Paints two tiles per axis beyond the whole screen tiles to cover partly
                    // visible edges, e.g. 176x208 px paints 9 x 10 tiles.
                    terrainRenderer.paint(graphics, viewport.viewX, viewport.viewY, (screenWidth / 24) + 2, (screenHeight / 24) + 2);
                    // Ground marks and wrecks are drawn first, so units appear on top of them.
                    for (int animA = 0; animA < pendingEffects.size(); animA++) {
                        Animation animB;
                        // Animations keep world pixel coordinates; the position is shifted to
                        // screen coordinates only for drawing and restored afterwards.
                        int animX = (animB = (Animation) pendingEffects.get(animA)).getX();
                        int animY = animB.getY();
                        animB.setPosition(animX - viewport.viewX * 24,
                                animY - viewport.viewY * 24);
                        animB.advance();
                        animB.draw(graphics, null);
                        animB.setPosition(animX, animY);
                        // An animation is dropped once it shows its last frame; stepping the index
                        // back keeps the element that moves into this slot from being skipped.
                        if (animB.getFrame() == animB.getFrameCount() - 1) {
                            pendingEffects.remove(animB);
                            animA--;
                        }
                    }

                    Cell targetUnit;
                    // Fetched with a two-cell margin on each side, e.g. 240 px gives 240 / 24 + 4
                    // = 14 columns starting at viewX - 2, so objects whose anchor cell lies just
                    // outside the view are included.
                    Cell[] locals = world.getMap().getOccupantsIn(viewport.viewX - 2, viewport.viewY - 2, (screenWidth / 24) + 4,
                            (screenHeight / 24) + 4);

                    int localI;

                    // buildings
                    for (localI = 0; localI < locals.length; localI++) {
                        // Buildings get their own pass before ground units, so units always draw
                        // over them; objects with health 0 or less are skipped.
                        if ((targetUnit = locals[localI]) != null && targetUnit.health > 0.0f) {
                            switch (targetUnit.getType()) {
                                case 1:
                                    currentUnit = (Building) targetUnit;
                                    // Level 1 buildings get no sprite in this pass.
                                    if (currentUnit.getLevel() != 1) {
                                        // State kind 0 draws the prebuild sprite chosen by
                                        // unitSpriteIndex instead of the finished base sprite.
                                        if (currentUnit.getState().kind == 0) {
                                            spriteSets.prebuildSprites[unitSpriteIndex[targetUnit.getLevel()]].setPosition(
                                                    (currentUnit.getPosition().getColumn() - viewport.viewX) * 24,
                                                    (currentUnit.getPosition().getRow() - viewport.viewY) * 24);
                                            spriteSets.prebuildSprites[unitSpriteIndex[targetUnit.getLevel()]].draw(graphics, null);
                                        } else {
                                            // For levels 7 and 8 the base sprite's frame delay is
                                            // taken from direction, and no flag is drawn.
                                            if (currentUnit.getLevel() == 7 || currentUnit.getLevel() == 8) {
                                                spriteSets.baseSprites[targetUnit.getLevel()].setFrameDelay(targetUnit.direction);
                                            }
                                            spriteSets.baseSprites[targetUnit.getLevel()].setPosition(
                                                    (currentUnit.getPosition().getColumn() - viewport.viewX) * 24,
                                                    (currentUnit.getPosition().getRow() - viewport.viewY) * 24
                                            );
                                            // The flag sits on the building's bottom row at row +
                                            // height - 1 plus 7 px, e.g. a 2-high building at
                                            // screen row 3 puts it at (3 + 1) * 24 + 7 = 103 px.
                                            spriteSets.flagSprites[targetUnit.getOwner().playerId].setPosition(
                                                    (currentUnit.getPosition().getColumn() - viewport.viewX) * 24,
                                                    (currentUnit.getPosition().getRow() - viewport.viewY + currentUnit.height - 1) * 24 + 7
                                            );
                                            spriteSets.baseSprites[targetUnit.getLevel()].draw(graphics, null);
                                            if (currentUnit.getLevel() != 7 && currentUnit.getLevel() != 8) {
                                                spriteSets.flagSprites[targetUnit.getOwner().playerId].setPosition(
                                                        (currentUnit.getPosition().getColumn() - viewport.viewX) * 24,
                                                        (currentUnit.getPosition().getRow() - viewport.viewY + currentUnit.height - 1) * 24 + 7
                                                );
                                                spriteSets.flagSprites[targetUnit.getOwner().playerId].draw(graphics, null);
                                            }
                                            // The no-power icon appears only on the local player's
                                            // own windtraps (level 2), and only while the
                                            // player's reserve is negative.
                                            if (currentUnit.level == 2
                                                    && localPlayer.reserve < 0 && currentUnit.owner == localPlayer) {
                                                // Drawn 16 px right of and below the top-left corner
                                                // of the building's first cell.
                                                spriteSets.noPowerIcon.drawAt(graphics,
                                                        (currentUnit.getPosition().getColumn() - viewport.viewX) * 24 + 16,
                                                        (currentUnit.getPosition().getRow() - viewport.viewY) * 24 + 16);
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }

                    // ground units
                    for (localI = 0; localI < locals.length; localI++) {
                        if ((targetUnit = locals[localI]) != null && targetUnit.health > 0.0f) {
                            switch (targetUnit.getType()) {
                                case 0:

                                    selectedHarvester = (Soldier) targetUnit;
                                    // Claimed units are skipped entirely in this pass.
                                    if (!selectedHarvester.claimed) {
                                        // State kind 5 uses the frame two steps after the
                                        // direction's base frame.
                                        if (selectedHarvester.getState().kind == 5) {
                                            spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].setFrame((byte) (frameOffsets[targetUnit.direction][0] + 2));
                                        } else {
                                            spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].setFrame(frameOffsets[targetUnit.direction][0]);
                                        }
                                        spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].setRotation(frameOffsets[targetUnit.direction][1]);
                                        // While moving, the sprite slides from lastStep toward the
                                        // next cell by moveProgress * 24 px along
                                        // Soldier.directions.
                                        if (selectedHarvester.moveProgress < 1.0f && selectedHarvester.lastStep != null) {
                                            // The walk step is (int)(2 * moveProgress + 0.4):
                                            // progress 0.0 gives 0, 0.3 gives 1 and 0.8 gives 2,
                                            // so direction 2 at progress 0.5 reads row 6 + 1 = 7.
                                            if (Soldier.armorTypes[targetUnit.getLevel()] == 0) {
                                                spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].setFrame(
                                                    this.animFrames[targetUnit.direction * 3
                                                    + (int) ((2.0f * selectedHarvester.moveProgress) + 0.4f)][0]);
                                                spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].setRotation(
                                                    this.animFrames[targetUnit.direction * 3
                                                    + (int) ((2.0f * selectedHarvester.moveProgress) + 0.4f)][1]);

                                            }
                                            // between the last and the current cell
                                            spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].setPosition(
                                                    (int) (((selectedHarvester.lastStep.getColumn() - viewport.viewX) * 24)
                                                    + (24.0f * selectedHarvester.moveProgress) * Soldier.directions[selectedHarvester.direction][0]
                                                    - (spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].getFrameWidth() - 24) / 2),
                                                    (int) (((selectedHarvester.lastStep.getRow() - viewport.viewY) * 24)
                                                    + (24.0f * selectedHarvester.moveProgress) * Soldier.directions[selectedHarvester.direction][1]
                                                    - (spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].getFrameHeight() - 24) / 2));
                                        } else {
                                            // A standing unit uses its direction's first
                                            // animFrames row; sprites wider than a cell are
                                            // centred by (frameWidth - 24) / 2, e.g. a 32 px frame
                                            // shifts 4 px left.
                                            if (Soldier.armorTypes[targetUnit.getLevel()] == 0) {
                                                spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].setFrame(this.animFrames[targetUnit.direction * 3][0]);
                                                spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].setRotation(this.animFrames[targetUnit.direction * 3][1]);

                                            }
                                            // standing on its cell
                                            spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].setPosition(
                                                    (((targetUnit.getPosition().getColumn() - viewport.viewX) * 24)
                                                    - ((spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].getFrameWidth() - 24) / 2)),
                                                    (((targetUnit.getPosition().getRow() - viewport.viewY) * 24)
                                                    - ((spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].getFrameHeight() - 24) / 2)));
                                        }
                                        spriteSets.unitSprites[spriteIndex[targetUnit.getLevel()]][targetUnit.getOwner().playerId].draw(graphics, null);
                                    }
                                    break;
                            }
                        }
                    }

                    // projectiles
                    for (int objI = 0; objI < world.getObjectCount(); objI++) {
                        // Only type 2 entries of the object list are drawn in this pass.
                        Cell obj = world.getObject(objI, false);
                        if (obj != null) {
                            switch (obj.getType()) {
                                case 2:
                                    currentProjectile = (Blast) obj;
                                    // Position is the origin plus traveled cells along angle, with
                                    // x using -sin and y +cos; origin column 3 with traveled 0.5
                                    // at angle 0 gives x 72 and y row * 24 + 12.
                                    float pX =
                                            (float) (currentProjectile.origin.getColumn() * 24
                                            - Math.sin(currentProjectile.angle) * currentProjectile.traveled * 24.0);
                                    float pY =
                                            (float) (currentProjectile.origin.getRow() * 24
                                            + Math.cos(currentProjectile.angle) * currentProjectile.traveled * 24.0);
                                    // Single-frame shells keep their frame and rotation; any
                                    // exception here is ignored, and the shell is still positioned
                                    // and drawn.
                                    try {
                                        if (spriteSets.shellSprites[obj.getLevel()].getFrameCount() != 1) {
                                            spriteSets.shellSprites[obj.getLevel()].setFrame(frameOffsets[obj.direction][0]);
                                            spriteSets.shellSprites[obj.getLevel()].setRotation(frameOffsets[obj.direction][1]);
                                        }
                                    } catch (Exception e) {
                                    }
                                    // Adding 12 and subtracting half the frame size centres the
                                    // sprite on the cell's centre.
                                    spriteSets.shellSprites[obj.getLevel()].setPosition(
                                            (int) (pX - viewport.viewX * 24) + 12 - spriteSets.shellSprites[obj.getLevel()].getFrameWidth() / 2,
                                            (int) (pY - viewport.viewY * 24 + 12.0f - spriteSets.shellSprites[obj.getLevel()].getFrameHeight() / 2));
                                    spriteSets.shellSprites[obj.getLevel()].draw(graphics, null);
                                    break;
                            }
                        }
                    }

                    // carryalls
                    for (int projI = 0; projI < world.aircraft.size(); projI++) {
                        Aircraft proj = (Aircraft) world.aircraft.get(projI);
                        float pX,
                         pY;
                        // State kind 1 interpolates along heading by progress, as shells do; in
                        // other states the carryall is drawn on its cell.
                        if (proj.state.kind == 1) {
                            pX = (float) (proj.position.getColumn() * 24 - Math.sin(proj.heading) * proj.progress * 24.0);
                            pY = (float) (proj.position.getRow() * 24 + Math.cos(proj.heading) * proj.progress * 24.0);
                        } else {
                            pX = proj.position.getColumn() * 24;
                            pY = proj.position.getRow() * 24;
                        }
                        // The sprite is chosen by owner playerId and oriented through frameOffsets
                        // by direction.
                        spriteSets.carryallSprites[proj.owner.playerId].setFrame(frameOffsets[proj.direction][0]);
                        spriteSets.carryallSprites[proj.owner.playerId].setRotation(frameOffsets[proj.direction][1]);
                        spriteSets.carryallSprites[proj.owner.playerId].setPosition(
                                (int) (pX - viewport.viewX * 24) + 12 - spriteSets.carryallSprites[proj.owner.playerId].getFrameWidth() / 2,
                                (int) (pY - viewport.viewY * 24 + 12.0f - spriteSets.carryallSprites[proj.owner.playerId].getFrameHeight() / 2));
                        spriteSets.carryallSprites[proj.owner.playerId].draw(graphics, null);
                    }

                    // animate the building flags
                    for (int flagA = 0; flagA < spriteSets.flagSprites.length; flagA++) {
                        Animation flagB = spriteSets.flagSprites[flagA];
                        flagB.advance();
                    }

                    // Explosions are drawn after all units, shells and carryalls, and expire the
                    // same way ground marks do.
                    for (int animA = 0; animA < effects.size(); animA++) {
                        Animation animB;
                        int animX = (animB = (Animation) effects.get(animA)).getX();
                        int animY = animB.getY();
                        animB.setPosition(animX - viewport.viewX * 24,
                                animY - viewport.viewY * 24);
                        animB.advance();
                        animB.draw(graphics, null);
                        animB.setPosition(animX, animY);
                        if (animB.getFrame() == animB.getFrameCount() - 1) {
                            effects.remove(animB);
                            animA--;
                        }
                    }

                    // The hidden layer covers every object and effect, using the same tile range
                    // as the terrain.
                    terrainRenderer.paintHidden(graphics, viewport.viewX, viewport.viewY, (screenWidth / 24) + 2, (screenHeight / 24) + 2);
                    // The viewport UI and cursor are drawn over the map.
                    viewport.paint(graphics);

                    // highlight placement position
                    // The building is read once, as placing it on key input clears the field.
                    Building placing = pendingBuild;
                    // Green when canDeploy accepts the cursor cell, red otherwise; the rectangle
                    // spans the footprint, e.g. a 2x2 footprint fills 48x48 px from the scroll
                    // position.
                    if (viewport.state == 3 && placing != null) {
                        if (terrainMap.canDeploy(
                                        placing.getLevel(),
                                        viewport.cursorX,
                                        viewport.cursorY,
                                        -1,
                                        (localPlayer))) {
                            graphics.setColor(0x00ff00);
                        } else {
                            graphics.setColor(0xff0000);
                        }
                        graphics.fillRect(
                                viewport.scrollX,
                                viewport.scrollY,
                                Building.footprints[placing.getLevel()][0]*24,
                                Building.footprints[placing.getLevel()][1]*24);
                    }

                    // The overview draws one pixel per cell, centred on screen; a 64-cell-wide map
                    // on a 240 px screen starts at x 120 - 32 = 88.
                    if (showOverlay) {
                        // The map images need counts[6] to be non-zero and a positive reserve; the
                        // view rectangle below is drawn either way.
                        if (localPlayer.counts[6] != 0 && localPlayer.reserve > 0) {
                            graphics.drawRGB(overlayPixelsA, 0, terrainMap.width, getWidth() / 2 - terrainMap.width / 2, getHeight() / 2 - terrainMap.height / 2, terrainMap.width, terrainMap.height, true);
                            graphics.drawRGB(overlayPixelsC, 0, terrainMap.width, getWidth() / 2 - terrainMap.width / 2, getHeight() / 2 - terrainMap.height / 2, terrainMap.width, terrainMap.height, true);
                            graphics.drawRGB(overlayPixelsB, 0, terrainMap.width, getWidth() / 2 - terrainMap.width / 2, getHeight() / 2 - terrainMap.height / 2, terrainMap.width, terrainMap.height, true);
                        }
                        graphics.setColor(HEALTH_COLORS[localPlayer.kind]);
                        // The view rectangle is offset by viewX and viewY pixels, one per cell,
                        // and sized in screen tiles, e.g. 240 / 24 = 10 wide.
                        graphics.drawRect(getWidth() / 2 - terrainMap.width / 2 + viewport.viewX, getHeight() / 2 - terrainMap.height / 2 + viewport.viewY, getWidth()/24, getHeight()/24);
                    }

                    // display game stats etc ...
                    graphics.setColor(0xffffff);
                    // Anchor 0 means TOP|LEFT, so subtracting the string width right-aligns the
                    // value at the top edge.
                    graphics.drawString("" + localPlayer.limit, getWidth() -
                            font.stringWidth("" + localPlayer.limit), 0, 0);

                    Snapshot counter;
                    // update frame rate counter
                    if ((counter = fpsCounter).lastTime == 0L) {// initialization
                        counter.lastTime = System.currentTimeMillis();
                    }
                    // Counts frames within each one-second window and restarts the count when the
                    // window ends.
                    if ((System.currentTimeMillis() - counter.lastTime) < 1000) {
                        counter.count++;
                    } else {
                        counter.count = 0;
                        counter.lastTime = System.currentTimeMillis();
                    }
                    if (message != null) {
                        // show last scripted text
                        graphics.drawString("Message:" + message.name, 0, 0, 0);
                        // The message stays while mission.turn is at most key + value, e.g. key
                        // 100 and value 20 clear it at turn 121.
                        if ((message.key + message.value) < mission.turn) {
                            message = null;
                        }
                    }

                    int check;
                    // Checked after drawing but before flushGraphics, so on a win or loss the last
                    // frame is never shown and the midlet takes over.
                    if ((check = evaluateMissionResult()) == RESULT_LOST || check == RESULT_WON) {

                        System.out.println("Check " + check);

                        // Clearing both flags ends this thread, and a thread started before the
                        // next loadMission finishes returns at once.
                        running = false;
                        missionReady = false;
                        midlet.nextMission();
                        return;
                    }

                    flushGraphics();
                    frameReady = false;
                }
                // The 1 ms sleep gives other threads, such as key handling, time between passes.
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call after loadMission, since run returns at once while missionReady is false.
     */
    public final void startGame() {
        running = true;
        new Thread(this).start();
    }

    /**
     * Loads a new mission.
     */
    public final void loadMission(String levelName, boolean extern) {
        // explicitly unload previous mission assets
        if (spriteSets != null) {
            spriteSets.unloadImages();
        }
        // Garbage collection is requested after unloading and before new assets are allocated.
        System.gc();
        // The effect lists are recreated, so animations from the previous mission are not drawn.
        effects = new GrowList();
        this.pendingEffects = new GrowList();
        terrainRenderer = new Board();
        world = new GameState(this);
        // load the mission into the new game world
        mission = new ScenarioLoader(levelName, world, terrainRenderer, extern);
        // Loading happens before any read of the map, colour arrays or players below.
        mission.load();
        missionController = new ScriptLoader("");
        // The script gets this canvas as its message sink and the world as its map holder.
        missionController.messageSink = this;
        missionController.mapHolder = world;
        terrainMap = world.getMap();
        overlayPixelsC = world.tileColors;
        tileBuffer = new int[terrainMap.getWidth() * terrainMap.getHeight()];
        overlayPixelsA = terrainRenderer.cellColors;
        overlayPixelsB = terrainRenderer.cellCover;
        spriteSets = new UnitImageLoader();
        // sprite sets are loaded for the kind of every player
        int[] typeIndices = new int[world.getPlayerCount()];
        for (int playerI = 0; playerI < typeIndices.length; playerI++) {
            typeIndices[playerI] = world.getPlayer(playerI).kind;
        }
        spriteSets.loadImages(typeIndices);
        selection = new GrowList();
        // Player 0 is the local player; evaluateMissionResult also treats index 0 as the player
        // and indexes 1 and up as opponents.
        localPlayer = world.getPlayer(0);
        viewport = new BattleView(
                screenWidth,
                screenHeight,
                terrainMap.getWidth(),
                terrainMap.getHeight(),
                localPlayer);
        // find the first own object that is not a projectile
        Cell playerUnit = null;
        // Stops at the first object owned by the local player that is not a shell (type 2).
        for (int unitI = 0; unitI < world.getObjectCount(); unitI++ ) {
            if ((playerUnit = world.getObject(unitI, false)).getOwner() == localPlayer
                    && playerUnit.getType() != 2) {
                break;
            }
        }

        // center the view on it
        viewport.cursorX = playerUnit.getPosition().getColumn();
        // The cursor goes on that object's cell and the view starts half a screen up and left,
        // e.g. 240 px gives viewX = cursorX - 240 / 48 = cursorX - 5 and scrollX = 5 * 24 = 120.
        viewport.cursorY = playerUnit.getPosition().getRow();
        viewport.viewX = viewport.cursorX - viewport.screenWidth / (24*2);
        viewport.viewY = viewport.cursorY - viewport.screenHeight / (24*2);
        viewport.scrollX = viewport.screenWidth/(24*2)*24;
        viewport.scrollY = viewport.screenHeight/(24*2)*24;
        viewport.clampView();
        // Set last, so run proceeds only once everything above exists.
        missionReady = true;
    }

    /**
     * Handles one key at a time: raw key codes are checked first, then the game action, where FIRE
     * acts according to viewport.state. Keys that arrive while one is still being handled are
     * dropped.
     */
    public final void keyPressed(int keyCode) {
        if (keyLocked) {
            return;
        }
        keyLocked = true;

        // check special keys ...
        switch (keyCode) {
            // Returns to state 0 and clears the selected units.
            case KEY_POUND: // deselect
                viewport.setState(0);
                viewport.clearUnits();
                break;
            // Allowed only in states 0 and 1; with counts[6] at zero the overview is forced off
            // instead of toggled.
            case KEY_NUM0: // toggle the map overview
                if (viewport.state == 0 || viewport.state == 1) {
                    showOverlay = (localPlayer.counts[6] == 0 ? false : !showOverlay);
                }
                break;
            case KEY_NUM1: // start a rectangle selection
                // Rectangle selection uses state 2, and FIRE later reads anchorX and anchorY
                // together with the cursor.
                if (!showOverlay) {
                    viewport.setState(2);
                }
                break;
            case -7: // save game
                midlet.saveGame();
                break;
            case -6: // load game
                midlet.loadGame();
                break;
        }

        // Runs for every key after the raw-code switch, so a code handled above also acts here if
        // the device maps it to a game action.
        switch (getGameAction(keyCode)) {
            case GameCanvas.UP:
                // On the overview each press moves five cells.
                if (showOverlay) {
                    for (int i = 0; i < 5; i++) {
                        viewport.moveUp();
                    }
                    break;
                }
                viewport.moveUp();
                break;
            case GameCanvas.DOWN:
                if (showOverlay) {
                    for (int i = 0; i < 5; i++) {
                        viewport.moveDown();
                    }
                    break;
                }
                viewport.moveDown();
                break;
            case GameCanvas.LEFT:
                if (showOverlay) {
                    for (int i = 0; i < 5; i++) {
                        viewport.moveLeft();
                    }
                    break;
                }
                viewport.moveLeft();
                break;
            case GameCanvas.RIGHT:
                if (showOverlay) {
                    for (int i = 0; i < 5; i++) {
                        viewport.moveRight();
                    }
                    break;
                }
                viewport.moveRight();
                break;
            case GameCanvas.FIRE:
                // FIRE does nothing while the overview is shown.
                if (!showOverlay) {
                    if (viewport.state == 0) { // select object under cursor
                        // In state 0 the object under the cursor becomes the only selection;
                        // buildings move to state 4, anything else to state 1.
                        selectedTarget = world.getObjectAt(viewport.cursorX, viewport.cursorY);
                        if (selectedTarget != null) {
                            selection.clear();
                            selection.add(selectedTarget);
                            viewport.setUnits(selection);
                            if (selectedTarget.getType() == 1) {
                                viewport.setState(4);
                            } else {
                                viewport.setState(1);
                            }
                        }
                    } else if ((viewport.state == 1) || (viewport.state == 6)) { // give an order to the selection
                        if (viewport.unitList.size() == 1) {
                            Cell tempUnit;
                            // A single own ground unit gets order kind 6 when the cursor is on its
                            // own cell, otherwise kind 1 to the cursor cell.
                            if ((tempUnit = viewport.getItem(0)).type == 0) {
                                selectedHarvester = (Soldier) viewport.getItem(0);
                                if (selectedHarvester.getOwner() == localPlayer) {
                                    Order order = new Order();
                                    if ((selectedHarvester.getPosition().getColumn() == viewport.cursorX)
                                            && (selectedHarvester.getPosition().getRow() == viewport.cursorY)) {
                                        order.kind = 6;
                                    } else {
                                        // drive the unit to the cursor
                                        order.kind = 1;
                                        order.position = new Point(viewport.cursorX, viewport.cursorY);
                                    }
                                    selectedHarvester.setState(order);
                                } else {
                                    // FIRE with an enemy ground unit selected drops the selection.
                                    viewport.state = 0;
                                    viewport.clearUnits();
                                }
                            } else {
                                // When layer 0 of the cursor cell is 0, nothing is ordered;
                                // keyLocked is reset before this early return, otherwise every
                                // later key would be ignored.
                                if (terrainMap.getLayer(viewport.cursorX, viewport.cursorY, 0) == 0) {
                                    keyLocked = false;
                                    return;
                                }
                                Aircraft selectedFlying;
                                // Only an own aircraft (type 3) gets a move order; other types are
                                // left alone.
                                if (tempUnit.type == 3 && (selectedFlying = (Aircraft) viewport.getItem(0)).owner == localPlayer) {
                                    Order order = new Order();
                                    order.position = new Point(viewport.cursorX, viewport.cursorY);
                                    order.kind = 1;
                                    selectedFlying.setState(order);
                                }
                            }
                        } else { // move all own selected units to the cursor
                            // Each unit gets its own Order object, and units not owned by the
                            // player are skipped.
                            for (int unitI = 0; unitI < viewport.unitList.size(); unitI++) {
                                Order order = new Order();
                                order.kind = 1;
                                order.position = new Point(viewport.cursorX, viewport.cursorY);
                                if (viewport.getItem(unitI).owner == localPlayer) {
                                    viewport.getItem(unitI).setState(order);
                                }
                            }
                        }
                    } else if (viewport.state == 4) { // open the menu of the selected building
                        Building selectedBase;
                        // A level 9 building triggers a player event at the cursor on every FIRE
                        // in state 4.
                        if ((selectedBase = (Building) viewport.getItem(0)).getLevel() == 9) {
                            world.triggerPlayerEvent(viewport.cursorX, viewport.cursorY, localPlayer);
                        }
                        // The menu opens only when the cursor is on the selected building itself
                        // (same instanceId) and that building's state kind is not 0.
                        if (world.getObjectAt(viewport.cursorX, viewport.cursorY) != null
                                && viewport.getItem(0).instanceId == world.getObjectAt(viewport.cursorX, viewport.cursorY).instanceId
                                && world.getObjectAt(viewport.cursorX, viewport.cursorY).getState().kind != 0) {
                            midlet.baseMenu(selectedBase);
                            // Stops run's drawing and logic ticks while the menu is shown.
                            rendering = false;
                        }
                    } else if (viewport.state == 3) { // place new structure on map
                        // Placement is retried on each FIRE until moveUnit accepts the cell; only
                        // then are state 0 and a cleared pendingBuild set.
                        if (world.moveUnit(pendingBuild,
                                viewport.cursorX, viewport.cursorY, localPlayer)) {
                            viewport.setState(0);
                            pendingBuild = null; // release unit
                        }
                    } else if (viewport.state == 2) { // select own units inside the marked rectangle
                        // The corners are sorted so any drag direction works, e.g. anchor (5,7)
                        // and cursor (2,9) scan columns 2 to 5 and rows 7 to 9, 12 cells.
                        int minX = viewport.anchorX;
                        int maxX = viewport.cursorX;
                        int minY = viewport.anchorY;
                        int maxY = viewport.cursorY;
                        if (viewport.anchorX > viewport.cursorX) {
                            minX = viewport.cursorX;
                            maxX = viewport.anchorX;
                        }
                        if (viewport.anchorY > viewport.cursorY) {
                            minY = viewport.cursorY;
                            maxY = viewport.anchorY;
                        }
                        // The selection is cleared first, but the viewport state changes only when
                        // at least one own ground unit is found.
                        selection.clear();
                        for (int column = minX; column <= maxX; column++) {
                            for (int row = minY; row <= maxY; row++) {
                                Cell unit;
                                if ((unit = world.getObjectAt(column, row)) != null && unit.getType() == 0
                                        && unit.getOwner() == localPlayer) {
                                    selection.add(unit);
                                }
                            }
                        }
                        if (selection.size() != 0) {
                            viewport.setUnits(selection);
                            viewport.setState(1);
                        }
                    } else if (viewport.state == 5) { // check selected menu item
                        // The action depends on the selected building's level: 0 starts placing
                        // the chosen level, 4 and 11 start construction of the chosen available
                        // building or unit, and 10 starts construction with -1.
                        switch (viewport.getItem(0).getLevel()) {
                            case 0: {
                                // Menu entries here are Integers holding the building level to
                                // place.
                                Integer chosenLevel = (Integer) viewport.menuList.get(viewport.selectedIndex);
                                this.pendingBuild = new Building(chosenLevel, localPlayer);
                                viewport.setState(3);
                                break;
                            }
                            case 4: {
                                ((Building) viewport.getItem(0)).startConstruction(
                                        ((Integer) localPlayer.availableBuildings.get(viewport.selectedIndex)).intValue());
                                viewport.setState(0);
                                break;
                            }
                            case 10: {
                                ((Building) viewport.getItem(0)).startConstruction(-1);
                                viewport.setState(0);
                                break;
                            }
                            case 11: {
                                ((Building) viewport.getItem(0)).startConstruction(
                                        ((Integer) localPlayer.availableUnits.get(viewport.selectedIndex)).intValue());
                                viewport.setState(0);
                                break;
                            }
                        }
                    }
                }
                break;
        }

        // Reset on the normal path so the next key is accepted.
        keyLocked = false;
    }

    /**
     * A repeat acts as a new press, so holding an arrow keeps scrolling.
     */
    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Every mission type decides by the code below. RESULT_WON and RESULT_LOST both end the
     * mission, while RESULT_CONTINUE keeps it running. Unknown types always continue.
     */
    private int evaluateMissionResult() {
        // The switch is on mission.missionType.
        switch (mission.missionType) {
            case 0:
                // Type 0 is won once limit exceeds 1000, e.g. at 1001, and is never lost.
                if (this.localPlayer.limit > 1000) {
                    return RESULT_WON;
                }
                return RESULT_CONTINUE;
            case 1:
                // Type 1 checks player 0 first, so a loss wins over a win when both player 0 and
                // the opponents report allTechsResearched.
                if (world.getPlayer(0).allTechsResearched()) {
                    return RESULT_LOST;
                }
                // Type 1 ends with RESULT_WON only when every other player reports
                // allTechsResearched.
                for (int playerI = 1; playerI < world.getPlayerCount(); playerI++) {
                    Player aiPlayer = world.getPlayer(playerI);
                    if (aiPlayer.allTechsResearched() == false) {
                        return RESULT_CONTINUE;
                    }
                }
                return RESULT_WON;
            case 2:
                if (world.getPlayer(0).allTechsResearched()) {
                    return RESULT_LOST;
                }
                // Type 2 sums the sizes of the opponents' techs and is won only when that sum is 0
                // and no scenario objects are pending.
                int enemyObjectCount = 0;
                for (int playerI = 1; playerI < world.getPlayerCount(); playerI++) {
                    Player aiPlayer = world.getPlayer(playerI);
                    enemyObjectCount += aiPlayer.techs.size();
                }
                if (mission.pendingObjects.size() == 0 && (enemyObjectCount == 0)) {
                    return RESULT_WON;
                }
                return RESULT_CONTINUE;
            case 3:
                // Type 3 keeps going while scenario objects are pending; after that it is lost if
                // player 0 has neither techs nor units, and won once every opponent has neither.
                if (mission.pendingObjects.size() != 0) {
                    return RESULT_CONTINUE;
                }
                if (world.getPlayer(0).techs.size() == 0 && world.getPlayer(0).units.size() == 0) {
                    System.out.println("lose");
                    return RESULT_LOST;
                }
                for (int playerI = 1; playerI < world.getPlayerCount(); playerI++) {
                    Player aiPlayer = world.getPlayer(playerI);
                    if (aiPlayer.units.size() != 0 || (aiPlayer.techs.size() != 0)) {
                        return RESULT_CONTINUE;
                    }
                }
                return RESULT_WON;
            case 4:
                // Type 4 returns RESULT_LOST as soon as the local player has no techs left.
                if (world.getPlayer(0).techs.size() == 0) {
                    return RESULT_LOST;
                }
                // Won when every opponent reports allTechsResearched; with no opponents the loop
                // is empty and the mission is won at once.
                for (int playerI = 1; playerI < world.getPlayerCount(); playerI++) {
                    Player aiPlayer = world.getPlayer(playerI);
                    if (aiPlayer.allTechsResearched() == false) {
                        return RESULT_CONTINUE;
                    }
                }
                return RESULT_WON;
            default:
                return RESULT_CONTINUE;
        }
    }

    /**
     * Only action 2 is handled, for units and buildings (types 0 and 1) and shells (type 2); it
     * queues wrecks, explosions and craters in world pixel coordinates for run to draw, and other
     * types or actions are ignored.
     */
    public final void onEvent(Cell target, int action) {
        switch (target.getType()) {
            case 0:
            case 1:
                if (action == 2) {
                    // check whether the player or enemy lost a unit
                    if (target.getOwner() != localPlayer) {
                        enemyUnitCount++;
                    } else {
                        playerUnitCount++;
                    }
                    // One slot per occupied cell, indexed row * width + column, so a 2x2 building
                    // uses slots 0 and 1 for row 0 and slots 2 and 3 for row 1.
                    Animation[] newAnims = new Animation[target.width * target.height];
                    if (target.getType() == 0
                            && ((target.getLevel() == 8) || (target.getLevel() == 9) || (target.getLevel() == 10))) {
                        // these units leave a wreck
                        int unitType = (target.getLevel() == 8 ? 0 : 1);
                        newAnims[0] = new Animation(spriteSets.deadImages[unitType][target.getOwner().playerId], 16, 16);
                        // A two-entry sequence of frame 0 with delay 1000 keeps the wreck on
                        // screen for a while before run drops it.
                        newAnims[0].setFrameIndices(new byte[]{0, 0});
                        // Adding 4 centres the 16 px wreck in the 24 px cell.
                        newAnims[0].setPosition(target.getPosition().getColumn() * 24 + 4,
                                target.getPosition().getRow() * 24 + 4);
                        newAnims[0].setFrameDelay(1000);
                        // Added to pendingEffects, so the wreck draws under units.
                        pendingEffects.add(newAnims[0]);
                    } else {// one explosion per occupied cell
                        for (int destroyedColumn = 0; destroyedColumn < target.width; destroyedColumn++) {
                            for (int destroyedRow = 0; destroyedRow < target.height; destroyedRow++) {
                                // The explosion frame is square, with the image width used for
                                // both sides.
                                newAnims[destroyedRow * target.width + destroyedColumn] =
                                        new Animation(spriteSets.explosions[0],
                                        spriteSets.explosions[0].getWidth(),
                                        spriteSets.explosions[0].getWidth());
                                newAnims[destroyedRow * target.width + destroyedColumn].setPosition(
                                        (target.getPosition().getColumn() + destroyedColumn) * 24,
                                        (target.getPosition().getRow() + destroyedRow) * 24);
                                newAnims[destroyedRow * target.width + destroyedColumn].setFrameDelay(10);
                                effects.add(newAnims[destroyedRow * target.width + destroyedColumn]);
                            }
                        }
                    }
                }
                break;
            case 2:
                if (action == 2) { // projectile explosion
                    // Levels mapped to -1 in projectileSpriteIndex produce neither an explosion
                    // nor a crater.
                    if (projectileSpriteIndex[target.getLevel()] != -1) {
                        currentProjectile = (Blast) target;
                        float pX, pY;
                        // A shell that has finished its path explodes on its destination cell,
                        // otherwise at its interpolated position, computed as in run.
                        if (currentProjectile.traveled >= 1.0f) {
                            pX = currentProjectile.destination.getColumn() * 24;
                            pY = currentProjectile.destination.getRow() * 24;
                        } else {
                            pX =
                                    (float) (currentProjectile.origin.getColumn() * 24
                                    - Math.sin(currentProjectile.angle) * currentProjectile.traveled * 24.0);
                            pY =
                                    (float) (currentProjectile.origin.getRow() * 24
                                    + Math.cos(currentProjectile.angle) * currentProjectile.traveled * 24.0);
                        }
                        Animation newAnim = new Animation(
                                spriteSets.explosions[projectileSpriteIndex[target.getLevel()]],
                                spriteSets.explosions[projectileSpriteIndex[target.getLevel()]].getWidth(),
                                spriteSets.explosions[projectileSpriteIndex[target.getLevel()]].getWidth());
                        // Only shell levels 0, 2 and 4 leave a ground mark. Tile kinds 0 and 7
                        // share one pair of crater images, and kind 1 uses another. Level 0 picks
                        // the first image of each pair.
                        if (target.level == 0
                                || target.level == 2
                                || target.level == 4) {
                            // leave a mark on the ground depending on the terrain
                            Animation smokeEffect = null;
                            // The tile kind is taken from the explosion's cell at pixel / 24, e.g.
                            // 100 px gives cell 4.
                            switch (terrainMap.getTileKind((int) pX / 24, (int) pY / 24)) {
                                case 0:
                                case 7:
                                    if (target.level == 0) {
                                        smokeEffect =
                                                new Animation(spriteSets.crags[0]);
                                    } else {
                                        smokeEffect =
                                                new Animation(spriteSets.crags[1]);
                                    }
                                    break;
                                case 1:
                                    if (target.level == 0) {
                                        smokeEffect =
                                                new Animation(spriteSets.crags[2]);
                                    } else {
                                        smokeEffect =
                                                new Animation(spriteSets.crags[3]);
                                    }
                                    break;
                            }
                            // Other tile kinds leave no crater.
                            if (smokeEffect != null) {
                                smokeEffect.setPosition((int) pX, (int) pY);
                                smokeEffect.setFrameIndices(new byte[]{0, 0});
                                // The crater shows frame 0 twice with delay 750 and sits under the
                                // units.
                                smokeEffect.setFrameDelay(750);
                                pendingEffects.add(smokeEffect);
                            }
                        }
                        newAnim.setPosition((int) pX, (int) pY);
                        newAnim.setFrameDelay(10);
                        effects.add(newAnim);
                    }
                }
                break;
        }
    }

    public final BattleView getViewport() {
        return this.viewport;
    }

    /**
     * Stores only the latest scripted text, replacing any earlier one; run draws it and clears it
     * once its turn span passes.
     */
    public final void onResult(Record showEvent) {
        this.message = showEvent;
    }

    /**
     * Enters placement mode for a building of the given level owned by the local player; the next
     * FIRE in state 3 tries to place it.
     */
    public final void startBuild(int unitIndex) {
        pendingBuild = new Building(unitIndex, localPlayer);
        viewport.setState(3);
    }
}
