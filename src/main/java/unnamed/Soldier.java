/*
 * Runs a ground unit whose stats come from parallel tables indexed by its level. update is a
 * per-tick state machine over the state kind: it gates actions on moveProgress, then moves
 * (advance), chases or fires (findTarget, attackTarget), or, at level 2, drains map levels into
 * captureProgress and unloads them into owner.limit at a building. Most cases end with a labelled
 * break that skips the shared attack check after the switch; cases 4 and 15 fall through to it.
 * onHit applies damage, can move the unit to the shooter's player, and records the shooter so a
 * moving unit turns on it. Conversions are undone by revertTeam after a timer or on the next hit.
 */
package unnamed;

public final class Soldier extends Cell {
    /**
     * The tables from here on have 13 entries, and each is read as table[level], so level must be
     * 0..12.
     */
    public static final int[] maxHealth = new int[]{300, 150, 150, 100, 130, 100, 90, 600, 50, 40, 300, 120, 300};
    public static final int[] cost = new int[]{600, 900, 300, 450, 200, 150, 700, 800, 150, 100, 0, 600, 700};
    /**
     * Compared as a squared value against distanceSquared throughout the class. For example, range
     * 3 accepts distanceSquared up to 9.
     */
    public static final int[] attackRange = new int[]{3, 2, 2, 7, 2, 2, 6, 4, 3, 3, 4, 7, 7};
    /**
     * Amount added to moveProgress per tick, so 0.06 means about 17 ticks per cell. The values are
     * scaled by tile kind in advance.
     */
    private static float[] speeds = new float[]{.06f, .03f, .025f, .07f, .09f, .13f, .05f, .03f, .06f, .07f, .08f, .08f, .06f};
    /**
     * Amount added to reloadProgress per tick until it reaches 1. For example, 0.009 needs 112
     * ticks after a shot. Levels 1 and 2 get 0 here and also have projectile kind -1.
     */
    private static float[] reloadRates = new float[]{.009f, 0, 0, .005f, .05f, .07f, .008f, .009f, .03f, .04f, .04f, .005f, .009f};
    /**
     * Kind of Blast fired; -1 means the level never fires, and 7 means it can't target buildings
     * (findTarget and attackTarget both skip them).
     */
    private static int[] projectileKinds = new int[]{2, -1, -1, 0, 1, 1, 3, 4, 6, 6, 6, 7, 2};
    public static final int[] damages = new int[]{45, 0, 0, 90, 10, 8, 70, 60, 10, 15, 25, 2, 45};
    /**
     * Eight unit steps. The index of a step in this table is what advance stores as the direction
     * byte.
     */
    public static int[][] directions = new int[][]{{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
    public static int[] targetKinds = new int[]{4, 4, 4, 4, 2, 2, 5, 5, 0, 0, 0, 5, 5};
    public static int[] armorTypes = new int[]{2, 2, 2, 2, 1, 1, 2, 2, 0, 0, 0, 2, 2};
    public static final int[] requiredEras = new int[]{4, 4, 4, 4, 4, 4, 6, 6, 2, 1, 6, 6, 6};
    /**
     * 0 infantry for the barracks list, 1 and 2 vehicles for the factory list.
     */
    public static final int[] buildTypes = new int[]{2, 1, 1, 2, 1, 1, 2, 2, 0, 0, 0, 2, 2};
    /**
     * Receives every Blast created by attackTarget, with code 0.
     */
    public static Handler dispatcher;
    /**
     * Shared by all soldiers. findTarget overwrites it for each scanned cell, so it holds no
     * lasting value.
     */
    private static Point scratchPoint = new Point(0, 0);
    /**
     * Set by Aircraft while this unit is carried. update then does only reload and returns early.
     */
    public boolean claimed = false;
    private Path pathFinder;
    /**
     * Player that owned the unit before a conversion; non-null means the revert timer is running.
     */
    private Player previousTeam;
    private int revertTimer;
    /**
     * Last non-building shooter that hit this unit, stored by onHit. Cases 14 and 15 switch the
     * target to it.
     */
    private Cell pendingAlly;
    /**
     * Destination saved when case 14 or 15 turns aside to fight. Case 8 restores it as a kind 14
     * move.
     */
    private Point pendingMove;
    /**
     * Cell recorded in case 8. Chasing gives up more than 9 cells from here, and a finished fight
     * returns here.
     */
    private Point basePoint;
    /**
     * Cell actually aimed at. It stays on a chosen cell while that cell is occupied, even if the
     * target has moved.
     */
    private Point focusPoint;
    /**
     * Drop-off building for a level 2 unit's load. Its cell at column+2, row+1 is the unload spot.
     */
    public Building building;
    /**
     * Cell left on the last move. advance re-plans when the next step would lead straight back to
     * it.
     */
    public Point lastStep;
    /**
     * Cell where a full load was completed, used by moveToFreeSpot when no free cell is near the
     * current position.
     */
    private Point fallbackPoint;
    private Point step;
    /**
     * Goes from 0 to 1 between cells. Below 1, update only adds currentSpeed and does nothing
     * else.
     */
    public float moveProgress;
    private float reloadProgress;
    /**
     * Load carried by a level 2 unit: +1 per tick while draining a cell, full at 1000, and -5 per
     * tick while unloading.
     */
    public int captureProgress;
    /**
     * speeds[level] scaled by the kind of the last tile entered.
     */
    private float currentSpeed;
    /**
     * Set on a change of owner. On the next update a level 2 unit looks for a building of its new
     * owner.
     */
    private boolean needsRefresh;

    public Soldier(int lvl, Player player) {
        super(0, player);
        // Adds one to the player's lostCounts entry for this level.
        player.lostCounts[lvl] += 1;
        this.basePoint = new Point(-1, -1);
        this.focusPoint = new Point(-1, -1);
        this.getState().kind = 0;
        this.getState().position = new Point(-1, -1);
        this.health = maxHealth[lvl];
        this.lastStep = null;
        // Both progress values start at 1, so a new unit can move and fire on its first tick.
        this.reloadProgress = 1f;
        this.moveProgress = 1f;
        this.level = lvl;
        this.pathFinder = null;
        this.width = 1;
        this.height = 1;
        this.currentSpeed = speeds[this.level];
    }

    /**
     * Returns 2 once health is 0 or less and 0 otherwise. The order matters: reload advances even
     * while carried, and a unit that is still between cells returns before any state logic or the
     * revert timer run.
     */
    public final int update(GameMap n, GrowList ul) {
        if (this.level == 2 && this.needsRefresh) {
            this.findBuilding();
            this.needsRefresh = false;
        }
        if (this.health <= 0) {
            return 2;
        }
        if (this.reloadProgress < 1) {
            this.reloadProgress += reloadRates[this.level];
        }
        // claimed = carried by an aircraft
        if (this.claimed) {
            return 0;
        }
        if (this.moveProgress < 1) {
            // For example, at 0.06 per tick a unit that just stepped needs 17 ticks (reaching
            // 1.02) before it acts again.
            this.moveProgress += this.currentSpeed;
            return 0;
        }

        handled:
        {
            try {
                // Kinds seen here: 0 idle, 1 to 3 moves, 4 and 15 fighting through the shared
                // check below, 5 draining, 7 unloading, 8 guard, 9 chase or return, 10 fight from
                // guard, 11 fight from a move, 14 move that fights back.
                switch (this.getState().kind) {
                    case 0:
                        this.step = null;
                        // standing on a field that can still be collected
                        if (this.level == 2 && n.getLevel(this.position.column, this.position.row) != 0 && this.captureProgress < 1000) {
                            this.getState().kind = 5;
                            break handled;
                        }
                        // Load cycle for level 2: a full load sets a move to the unload spot,
                        // arriving there gives kind 7, and a partial load relocates via
                        // moveToFreeSpot to find more to drain.
                        if (this.level == 2) {
                            // fully loaded, so head back to a building
                            if (this.captureProgress >= 1000) {
                                this.getState().kind = 1;
                                if (this.building == null || this.building.health <= 0) {
                                    this.findBuilding();
                                }
                                // no building? -> go idle
                                if (this.building == null) {
                                    this.getState().kind = 0;
                                } else {
                                    // destination is the cell beside the building
                                    this.getState().position = new Point(this.building.position.column + 2, this.building.position.row + 1);
                                }
                            }

                            // When the unit is full and already on the unload spot, kind 1 set
                            // above is replaced by kind 7 in the same tick.
                            if (this.building == null) {
                                this.findBuilding();
                            } else if (this.position.column == this.building.position.column + 2 && this.position.row == this.building.position.row + 1) {
                                this.getState().kind = 7;
                                break handled;
                            }

                            if (this.captureProgress < 1000) {
                                this.moveToFreeSpot(n);
                                break handled;
                            }
                        }

                        // soldier is idle -> look for something to shoot
                        this.findTarget(n, 0);
                        if (this.target != null) {
                            this.getState().kind = 4;
                        }
                        break handled;
                    case 1:
                        // While still moving, a hostile piece on the destination cell within range
                        // turns the move into an attack (kind 11). Hostile means the owners' kinds
                        // differ, so same-kind players are left alone. Because advance only moves
                        // kinds 1 to 3, 9 and 14, the unit does not step in that tick.
                        if (this.position.distanceSquared(this.getState().position) <= attackRange[this.level] * attackRange[this.level]
                                && n.getOccupant(this.getState().position.column, this.getState().position.row) != null) {
                            Cell u = n.getOccupant(this.getState().position.column, this.getState().position.row);
                            if (u != this && this.owner.kind != u.owner.kind) {
                                this.target = u;
                                this.focusPoint.column = this.getState().position.column;
                                this.focusPoint.row = this.getState().position.row;
                                this.getState().kind = 11;
                            }
                        }
                        this.advance(n);
                        break handled;
                    case 2:
                        this.advance(n);
                        break handled;
                    case 3:
                        this.advance(n);
                        break handled;
                    case 4:
                        break;
                    case 5:
                        // Drains one unit of map level per tick. Filling from 0 therefore takes
                        // 1000 ticks spent on draining cells.
                        if (n.getLevel(this.position.column, this.position.row) != 0) {
                            n.setLevel(this.position.column, this.position.row, (short) (n.getLevel(this.position.column, this.position.row) - 1));
                            this.captureProgress++;
                        } else {
                            this.moveToFreeSpot(n);
                        }
                        // Kind 2 heads for the unload spot. Arriving there ends in kind 0, and
                        // case 0 then switches to kind 7.
                        if (this.captureProgress >= 1000) {
                            this.fallbackPoint = new Point(this.position.column, this.position.row);
                            this.getState().kind = 2;
                            if (this.building == null || this.building.health <= 0) {
                                this.findBuilding();
                                if (this.building == null) {
                                    this.getState().kind = 0;
                                    break handled;
                                }
                            }
                            this.getState().position = new Point(this.building.position.column + 2, this.building.position.row + 1);
                        }
                        break handled;
                    case 7:
                        if (this.building != null && !(this.building.health <= 0)) {
                            if (this.captureProgress > 0) {
                                // hand the load over to the owner
                                if (this.owner.limit < this.owner.budget) {
                                    this.owner.limit += 5;
                                }
                                this.captureProgress -= 5;
                                break handled;
                            }
                            this.moveToFreeSpot(n);
                            break handled;
                        }
                        // The building is gone or destroyed, so the unit looks for another and
                        // moves to its unload spot, or goes idle if none exists.
                        this.findBuilding();
                        if (this.building == null) {
                            this.getState().kind = 0;
                            break handled;
                        }
                        this.getState().kind = 1;
                        this.getState().position = new Point(this.building.position.column + 2, this.building.position.row + 1);
                        break handled;
                    case 8:
                        // A move cut short by a fight resumes as kind 14, though a target found
                        // just below can still replace that kind.
                        if (this.pendingMove != null) {
                            this.state.position = new Point(this.pendingMove.column, this.pendingMove.row);
                            this.state.kind = 14;
                            this.pendingMove = null;
                        }
                        this.basePoint.column = this.position.column;
                        this.basePoint.row = this.position.row;
                        // The search reaches 5 cells beyond the attack range. A target beyond the
                        // range is chased (kind 9), and one within it is fought (kind 10).
                        this.findTarget(n, 5);
                        if (this.target != null) {

                            if (this.target.position.distanceSquared(this.position) > attackRange[this.level] * attackRange[this.level]) {

                                this.getState().kind = 9;
                                this.getState().position.column = this.target.position.column;
                                this.getState().position.row = this.target.position.row;
                            } else {

                                this.getState().kind = 10;
                            }
                        }
                        break handled;
                    case 9:
                        if (this.target != null) {
                            // May switch to a nearer enemy before the checks below. If nothing is
                            // found, the current target stays.
                            this.findTarget(n, 5);
                            if (this.target.health <= 0) { // target destroyed?

                                this.target = null;
                                if (this.target != null) {
                                    if (this.target.position.distanceSquared(this.position) > attackRange[this.level] * attackRange[this.level]) {

                                        this.getState().kind = 9;
                                        this.getState().position.column = this.target.position.column;
                                        this.getState().position.row = this.target.position.row;
                                        break handled;
                                    }
                                    this.getState().kind = 10;
                                    break handled;
                                }
                                // return to the base point
                                this.pathFinder = null;
                                // With no target, kind 9 just walks back to basePoint. Arriving
                                // there ends in kind 0 through advance.
                                this.getState().position.column = this.basePoint.column;
                                this.getState().position.row = this.basePoint.row;
                                this.getState().kind = 9;
                                break handled;
                            }
                            if (this.target.position.distanceSquared(this.position) > attackRange[this.level] * attackRange[this.level]) {             // target out of range?
                                // too far from the base point -> give up the chase
                                if (this.basePoint.distanceSquared(this.position) > 81) {
                                    this.target = null;
                                    this.pathFinder = null;
                                    this.getState().position.column = this.basePoint.column;
                                    this.getState().position.row = this.basePoint.row;
                                    this.getState().kind = 9;
                                    break handled;
                                }
                                this.advance(n);
                                break handled;
                            }
                            // target close enough
                            this.getState().kind = 10;
                            break handled;
                        }
                        // Without a target, each tick of the walk back rescans; a target found
                        // here is handled on the next tick.
                        this.findTarget(n, 5);

                        this.advance(n);
                        break handled;
                    case 10:
                        if (this.target.health > 0) {                    // target still alive?
                            if (this.target.position.distanceSquared(this.position) <= attackRange[this.level] * attackRange[this.level]) {        // target still in range?
                                this.attackTarget(n);
                                break handled;
                            }
                            // Clearing the path makes advance plan a new one to the target's
                            // current cell.
                            this.pathFinder = null;
                            this.getState().position.column = this.target.position.column;  // no, follow it
                            this.getState().position.row = this.target.position.row;

                            this.getState().kind = 9;
                            break handled;
                        }
                        // target destroyed

                        this.target = null;
                        this.pathFinder = null;
                        this.getState().position.column = this.basePoint.column;  // return to the base point
                        this.getState().position.row = this.basePoint.row;

                        this.getState().kind = 9;
                        break handled;
                    case 11:
                        if (this.target.health <= 0) {
                            this.getState().kind = 0;
                            break handled;
                        }
                        if (this.target.position.distanceSquared(this.position) > attackRange[this.level] * attackRange[this.level]) {
                            // A fresh Point keeps the destination from sharing the target's
                            // position object, and kind 1 moves toward it.
                            this.getState().position = new Point(this.target.position.column, this.target.position.row);
                            this.getState().kind = 1;
                            break handled;
                        }
                        this.attackTarget(n);
                        break handled;
                    case 14:
                        if (this.position.distanceSquared(this.getState().position) <= attackRange[this.level] * attackRange[this.level]
                                && n.getOccupant(this.getState().position.column, this.getState().position.row) != null) {
                            Cell u = n.getOccupant(this.getState().position.column, this.getState().position.row);
                            if (u != this && this.owner.kind != u.owner.kind) {
                                this.target = u;
                                this.focusPoint.column = this.getState().position.column;
                                this.focusPoint.row = this.getState().position.row;
                                this.getState().kind = 15;
                            }
                        }
                        this.advance(n);
                        // hit by someone on the way -> attack the shooter
                        if (pendingAlly != null) {
                            target = pendingAlly;
                            state.kind = 15;
                            pendingMove = new Point(state.position.column, state.position.row);
                        }
                        break handled;
                    case 15:
                        // prefer the shooter over a building target
                        if (pendingAlly != null && this.target != null && this.target.type == 1) {
                            this.target = pendingAlly;
                            pendingMove = new Point(state.position.column, state.position.row);
                            pendingAlly = null;
                        }
                        break;
                    default:
                        break handled;
                }

                // check if we're attacking something
                if (this.target != null && !(this.target.health <= 0) && this.target.position.distanceSquared(this.position) <= Soldier.attackRange[this.level] * Soldier.attackRange[this.level]) {
                    this.attackTarget(n);
                } else {
                    this.getState().kind = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        // reverting to previous team
        if (this.previousTeam != null) {
            // Counts only ticks that reach this point, so ticks spent between cells or carried do
            // not advance it. After 600 counted ticks, each tick has a roll of at most 50 to
            // revert.
            this.revertTimer++;
            if (this.revertTimer >= 600) {
                if (RandomUtil.nextBelow(100) <= 50) {
                    this.revertTeam();
                }
            }
        }
        return 0;
    }

    public final void setState(Order st) {
        super.setState(st);
        // Dropping the path makes advance plan from scratch toward the new destination.
        if (st.kind == 1) {
            this.pathFinder = null;
        }
        // Kind 6 is kept for level 1 only; other levels have the order's kind rewritten to 0.
        if (st.kind == 6 && this.level != 1) {
            st.kind = 0;
        }
    }

    /**
     * Takes the first entry in the owner's techs list that is a level 3 building with a non-zero
     * state kind and the same owner. It leaves building null if there is none, which callers treat
     * as "go idle".
     */
    private void findBuilding() {
        this.building = null;
        Player p = this.owner;
        for (int i = 0; i < p.techs.size; i++) {
            Cell u = (Cell) p.techs.get(i);
            if (u.getType() == 1 && u.getLevel() == 3 && u.getState().kind != 0 && u.getOwner() == this.owner) {
                this.building = (Building) u;
                break;
            }
        }
    }

    /**
     * Looks up to 20 cells away from the current cell, then from fallbackPoint. If both fail, the
     * state is left unchanged.
     */
    private void moveToFreeSpot(GameMap mp) {
        Point pp = mp.findNearestFree(this.position, 20, true);
        if (pp == null) {
            pp = mp.findNearestFree(this.fallbackPoint, 20, true);
        }
        if (pp != null) {
            this.getState().position = pp;
            this.getState().kind = 3;
        }
    }

    /**
     * Fires one Blast when reloaded and the target is in range. It drops the target if that target
     * is friendly or being carried, and it stops for levels that don't fire (-1) and for kind 7
     * projectiles against buildings.
     */
    private void attackTarget(GameMap n) {
        Blast w = null;
        if (this.target == null) {
            return;
        }
        if (this.reloadProgress < 1) {
            return;
        }
        if (this.target.owner == this.owner) {
            this.getState().kind = 0;
            this.target = null;
            return;
        } else if (this.target.getType() == 0 && ((Soldier) this.target).claimed) {
            this.getState().kind = 0;
            this.target = null;

            return;
        }
        if (Soldier.projectileKinds[this.level] == -1) {
            this.getState().kind = 0;
            return;
        } else if (this.target.type == 1 && Soldier.projectileKinds[this.level] == 7) {
            this.getState().kind = 0;
            this.target = null;
            return;
        }
        // keep aiming at the chosen cell while it is occupied
        if (n.getOccupant(this.focusPoint.column, this.focusPoint.row) == null) {
            this.focusPoint.column = this.target.position.column;
            this.focusPoint.row = this.target.position.row;
        }
        // Range is checked against the target's cell, but the shot and the facing go to
        // focusPoint.
        if (this.position.distanceSquared(this.target.position) <= Soldier.attackRange[this.level] * Soldier.attackRange[this.level]) {
            this.direction = (byte) Soldier.directionTo(this.position.column, this.position.row, this.focusPoint.column, this.focusPoint.row);
            // Level 12 fires its own projectile (kind 2, damage 45) when focusPoint is within 3
            // cells (distanceSquared up to 9). Beyond that it fires level 3's kind 0 with damage
            // 90.
            if (this.level == 12) {
                if (this.position.distanceSquared(this.focusPoint) <= 9) {
                    w = new Blast(Soldier.projectileKinds[this.level], this.position.column, this.position.row, this.focusPoint.column, this.focusPoint.row, this.direction, Soldier.damages[this.level], this);
                } else {
                    w = new Blast(Soldier.projectileKinds[3], this.position.column, this.position.row, this.focusPoint.column, this.focusPoint.row, this.direction, Soldier.damages[3], this);
                }
            } else {
                w = new Blast(Soldier.projectileKinds[this.level], this.position.column, this.position.row, this.focusPoint.column, this.focusPoint.row, this.direction, Soldier.damages[this.level], this);
            }
            Soldier.dispatcher.accept(0, w);
            this.reloadProgress = 0;
        }
    }

    /**
     * Moves at most one cell per call, and only for kinds 1 to 3, 9 and 14. The path is planned
     * lazily and dropped whenever it ends, leads back, or is blocked.
     */
    private void advance(GameMap mp) {

        if (this.getState().kind > 0 && this.getState().kind <= 3 || this.getState().kind == 9 || this.getState().kind == 14) {
            // surrounded on all sides -> stop
            int count = 0;
            // The unit's own cell is in this 3 by 3 square, so a count of 9 means all eight
            // neighbours are occupied.
            for (int ix = this.position.column - 1; ix <= this.position.column + 1; ix++) {
                for (int jx = this.position.row - 1; jx <= this.position.row + 1; jx++) {
                    if (mp.getOccupant(ix, jx) != null) {
                        count += 1;
                    }
                }
            }

            if (count == 9) {
                this.getState().kind = 0;
                return;
            }

            // A finished path that hasn't reached the destination is discarded and planned again
            // below.
            if (this.pathFinder != null && this.pathFinder.atEnd()) {
                if (this.position.column == this.getState().position.column && this.position.row == this.getState().position.row && this.moveProgress >= 1) {
                    this.getState().kind = 0;
                    this.pathFinder = null;
                    this.moveProgress = 1;
                    return;
                } else {
                    this.pathFinder = null;
                }
            }
            if (this.pathFinder == null) {
                this.pathFinder = Path.findPath(mp, this.position.column, this.position.row, this.getState().position.column, this.getState().position.row, this.level);
                if (this.pathFinder == null) {
                    this.getState().kind = 0;
                    this.moveProgress = 1;
                    this.pathFinder = null;
                    return;
                }
            }

            // nextStep gives an offset, which is added to the current position.
            this.step = this.pathFinder.nextStep();

            // the next step leads back to the previous cell -> find a new path
            if (this.lastStep != null && this.lastStep.column == this.position.column + this.step.column && this.lastStep.row == this.position.row + this.step.row) {
                this.pathFinder = Path.findPath(mp, this.position.column, this.position.row, this.getState().position.column, this.getState().position.row, this.level);
                if (this.pathFinder == null) {
                    return;
                }


                this.step = this.pathFinder.nextStep();

            }
            if (mp.getOccupant(this.step.column + this.position.column, this.step.row + this.position.row) == null && mp.canPlace(this.step.column + this.position.column, this.step.row + this.position.row, this.level)) {
                this.direction = (byte) Soldier.indexOfDirection(Soldier.directions, this.step.column, this.step.row);
                this.lastStep = new Point(this.position.column, this.position.row);

                // The map occupancy moves before the position does, so both calls use the old
                // position plus the step.
                mp.setOccupant(this.position.column, this.position.row, null);

                mp.setOccupant(this.step.column + this.position.column, this.step.row + this.position.row, this);
                this.position.column += this.step.column;
                this.position.row += this.step.row;
                // speed depends on the tile kind
                byte tt = mp.getTileKind(this.position.column, this.position.row);
                if (tt == 4) {
                    this.currentSpeed = Soldier.speeds[this.level] / 4 * 3;
                }
                if (tt == 7 || tt == 6) {
                    this.currentSpeed = Soldier.speeds[this.level] / 4 * 3;
                }
                if (tt == 0 || tt == 1 || tt == 5) {
                    this.currentSpeed = Soldier.speeds[this.level];
                }
                if (tt == 3) {
                    this.currentSpeed = Soldier.speeds[this.level] * 4 / 3;
                }

                this.moveProgress = 0;

                int ix, jx;
                // Marks a square of side 2*range-1. For example, range 3 marks 5 by 5 cells.
                for (ix = this.position.column - Soldier.attackRange[this.level] + 1; ix < this.position.column + Soldier.attackRange[this.level]; ix++) {
                    for (jx = this.position.row - Soldier.attackRange[this.level] + 1; jx < this.position.row + Soldier.attackRange[this.level]; jx++) {
                        mp.markLayer(ix, jx, this.owner.playerId);
                    }
                }
                return;
            }
            // path blocked -> recalculate path next time
            this.pathFinder = null;
            // When the blocked cell is the destination itself, the unit stops there. Otherwise
            // moveProgress 1 retries on the next tick.
            if (this.getState().position.column == this.position.column + this.step.column && this.getState().position.row == this.position.row + this.step.row) {

                this.getState().kind = 0;
            }
            this.moveProgress = 1;
        }
    }

    /**
     * Any hit first undoes an earlier conversion. A projectile of level 7 then has a roll below 33
     * to move the unit to the shooter's player, and damage is applied last, even to a unit that
     * was just converted.
     */
    protected final void onHit(Blast p) {
        revertTeam();

        if (p.level == 7) {
            int r = RandomUtil.nextBelow(100);

            // Conversion needs a roll below 33.
            if (r < 33) {       // convert to other player?
                previousTeam = owner;
                owner = p.shooter.owner;
                previousTeam.unregisterPiece(this);
                this.owner.registerPiece(this);
                needsRefresh = true;  // look up a building again on the next update
                revertTimer = 0;
            }
        }

        // remember the shooter as a pending target
        if (p.shooter.type != 1 && (target == null || target.type == 1)) {
            pendingAlly = p.shooter;
        }


        this.health -= p.damage;
    }

    /**
     * Scans a square of half-width attackRange + more and skips units of the same owner. Keeps the
     * lowest distanceSquaredOffset score below 1000. If nothing is found, target and focusPoint are left
     * unchanged.
     */
    private void findTarget(GameMap ms, int more) {
        // A score must be below 1000 to be picked, and each lower score replaces the previous
        // pick.
        int l = 1000;
        if (Soldier.projectileKinds[this.level] == -1) {

            return;
        }
        for (int ix = this.position.column - Soldier.attackRange[this.level] - more; ix < this.position.column + Soldier.attackRange[this.level] + more + 1; ix++) {
            for (int jx = this.position.row - Soldier.attackRange[this.level] - more; jx < this.position.row + Soldier.attackRange[this.level] + more + 1; jx++) {
                Cell u = ms.getOccupant(ix, jx);
                if (u != null) {
                    if (u.owner == this.owner) {
                        continue;
                    }
                    // Kind 7 projectiles skip buildings, matching the check in attackTarget.
                    if (u.type == 1 && Soldier.projectileKinds[this.level] == 7) {
                        continue;
                    }
                    Point p = Soldier.scratchPoint;
                    p.column = ix;
                    p.row = jx;
                    // The score comes from distanceSquaredOffset with the widened radius.
                    int ls = this.position.distanceSquaredOffset(Soldier.scratchPoint, Soldier.attackRange[this.level] + more);
                    if (ls < l) {
                        l = ls;
                        this.target = u;

                        this.focusPoint.column = ix;
                        this.focusPoint.row = jx;
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the unit was converted. Otherwise it moves the unit back to
     * previousTeam's registry and sets needsRefresh so a level 2 unit finds that player's
     * building.
     */
    private void revertTeam() {
        if (this.previousTeam != null) {
            this.owner.unregisterPiece(this);
            this.previousTeam.registerPiece(this);
            this.owner = this.previousTeam;
            this.previousTeam = null;
            this.needsRefresh = true;
        }
    }
}
