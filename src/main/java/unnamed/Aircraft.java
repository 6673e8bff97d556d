/*
 * Flies a transport cell between map points, picking up a piece where it lands and putting it down
 * at the next landing. setState plans a straight flight by storing its length and heading, and
 * update advances progress each tick until the target is reached. On landing with nothing aboard,
 * update takes a free own Soldier from the cell, or the finished construction of an own Building,
 * which also starts a flight to that construction's destination. On landing with a passenger, it
 * drops it on the cell, or re-plans to a nearby free cell. When returning is set, a drop is
 * followed by a flight to a point just off the map edge.
 */
package unnamed;

public final class Aircraft extends Cell {
    /**
     * Straight-line length of the current flight in cells, set by setState; a landing happens once
     * progress reaches it.
     */
    private float targetDistance;
    /**
     * Distance flown so far on the current flight; update reset it to 0 on each landing except a
     * returning pickup.
     */
    public float progress;
    /**
     * Angle from the downward axis (0, +100) to the flight vector, made negative when the target
     * lies to the right.
     */
    public float heading;
    /**
     * The piece aboard; it stays marked claimed and is off the map until dropped.
     */
    Soldier carried;
    /**
     * When set, a pickup makes update return 1 and a drop sends the aircraft off the map.
     */
    boolean returning = false;

    public Aircraft(Player p) {
        super(3, p);
        this.state.position = new Point(-1, -1);
        this.width = 1;
        this.height = 1;
        this.health = 1000;
    }

    /**
     * Runs one tick and acts only while the state kind is 1 (in flight). It returns 1 only for a
     * returning aircraft that has just landed without a passenger; every other path, including a
     * caught exception, returns 0.
     */
    public final int update(GameMap n, GrowList ul) {
        try {
            if (this.state.kind == 1) {
                // The step shrinks near the end so the landing slows: 0.3 while 3 or more cells
                // remain, 0.2 from 2 up to 3, and 0.1 under 2. For example, a 5-cell flight takes
                // 7 steps of 0.3 to reach 2.1, which leaves 2.9.
                if (this.targetDistance - this.progress < 3) {
                    if (this.targetDistance - this.progress < 2) {
                        this.progress += .1f;
                    } else {
                        this.progress += .2f;
                    }
                } else {
                    this.progress += .3f;
                }

                if (this.progress >= this.targetDistance) {

                    // Landing: the cell position snaps to the order target, and kind 0 lets
                    // setState accept a new order below.
                    this.position.column = this.state.position.column;
                    this.position.row = this.state.position.row;
                    this.state.kind = 0;
                    if (this.carried == null) {
                        Cell u = n.getOccupant(this.state.position.column, this.state.position.row);
                        // A soldier already claimed by another aircraft is left where it is. A
                        // taken soldier is removed from the map grid but keeps its own position
                        // values.
                        if (u != null && u.type == 0 && u.owner == this.owner) {
                            Soldier s = (Soldier) u;
                            if (!s.claimed) {
                                this.carried = s;
                                this.carried.claimed = true;
                                n.setOccupant(this.carried.position.column, this.carried.position.row, null);
                            }
                        }
                        if (u != null && u.type == 1 && u.owner == this.owner) {
                            Building b = (Building) u;
                            // Only a building in state kind 6 that holds a construction hands it
                            // over, and the building is then set back to kind 1.
                            if (b.construction != null && b.state.kind == 6) {
                                this.carried = b.construction;
                                this.carried.claimed = true;
                                Order mOrder = new Order();
                                mOrder.kind = 1;
                                mOrder.position = new Point(this.carried.state.position.column, this.carried.state.position.row);
                                // The construction's own destination becomes the next flight. This
                                // works because kind was reset to 0 above; otherwise setState
                                // would ignore it.
                                this.setState(mOrder);
                                b.construction = null;
                                Building.events.onAction(3, b, this.carried);
                                b.state.kind = 1;
                            }
                        }
                        // a returning aircraft keeps its progress
                        if (this.returning) {
                            return 1;
                        }
                    } else {
                        // The passenger is put down only on an empty landing cell.
                        if (n.getOccupant(this.position.column, this.position.row) == null) {
                            this.carried.claimed = false;
                            this.carried.state.kind = 0;
                            this.carried.position.column = this.position.column;
                            this.carried.position.row = this.position.row;
                            n.setOccupant(this.position.column, this.position.row, this.carried);
                            int ix;
                            // Marks a square of side 2*range+1 around the drop point. For example,
                            // range 3 gives a 7 by 7 square of cells on the owner's layer.
                            for (ix = this.carried.position.column - Soldier.attackRange[this.carried.level]; ix < this.carried.position.column + Soldier.attackRange[this.carried.level] + 1; ix++) {
                                for (int jx = this.carried.position.row - Soldier.attackRange[this.carried.level]; jx < this.carried.position.row + Soldier.attackRange[this.carried.level] + 1; jx++) {
                                    n.markLayer(ix, jx, this.owner.playerId);
                                }
                            }
                            this.carried = null;

                            // find a way out
                            if (this.returning) {

                                int x, y;
                                // Picks the nearer horizontal and vertical edge and aims just past
                                // it. For example, on a 64-wide map a column of 40 gives x = 65,
                                // while a column of 32 gives x = -1.
                                if (this.position.column > n.width / 2) {
                                    x = n.width + 1;
                                } else {
                                    x = -1;
                                }
                                if (this.position.row > n.height / 2) {
                                    y = n.height + 1;
                                } else {
                                    y = -1;
                                }
                                Order mOrder = new Order();
                                mOrder.position = new Point(x, y);
                                mOrder.kind = 1;

                                this.setState(mOrder);
                            }
                        } else {
                            // Searches outward for an empty cell where the aircraft may land. The
                            // bounds exclude +d, so d = 0 tests nothing and d = 1 tests the four
                            // cells from column-1..column by row-1..row. If nothing is found by d
                            // = 4, no order is set and the passenger stays aboard.
                            int d = 0;
                            int ix, jx;
                            search:
                            while (d < 5) {

                                for (ix = this.position.column - d; ix < this.position.column + d; ix++) {
                                    for (jx = this.position.row - d; jx < this.position.row + d; jx++) {
                                        if (n.canPlace(ix, jx, this.level) && n.getOccupant(ix, jx) == null) {
                                            // A new order, as the in-flight guard ignores the
                                            // current state once its kind is 1.
                                            Order mOrder = new Order();
                                            mOrder.position = new Point(ix, jx);
                                            mOrder.kind = 1;
                                            this.setState(mOrder);

                                            break search;
                                        }
                                    }
                                }

                                d += 1;
                            }
                        }

                    }
                    // Resetting here means a following flight order starts from zero distance
                    // flown.
                    this.progress = 0;
                }
            }


            return 0;
        } catch (Exception ex) {
            System.out.println("in aircraft" + ex);
        }

        return 0;
    }

    /**
     * Orders are ignored while a flight is under way (kind 1), so a flight can't be redirected
     * mid-air. A non-flight order is stored without computing distance or heading.
     */
    public final void setState(Order st) {
        if (this.state.kind == 1) {
            return;
        }


        if (st.kind == 1) {
            // Uses Euclidean distance. For example, a move of 3 columns and 4 rows gives a
            // targetDistance of 5.
            this.targetDistance = (float) Math.sqrt(this.position.distanceSquared(st.position));
            this.direction = (byte) Soldier.directionTo(this.position.column, this.position.row, st.position.column, st.position.row);
            int x1 = this.position.column;
            int y1 = this.position.row;
            int x2 = this.position.column;
            int y2 = 100 + this.position.row;
            int x3 = this.position.column;
            int y3 = this.position.row;
            int x4 = st.position.column;
            int y4 = st.position.row;
            // The argument is the cosine between (0, 100) and the flight vector (dx, dy), that is
            // 100*dy / (100 * |v|). For example, a target straight below (dx 0, dy 5) gives
            // 500/500 = 1, and a target straight to the side (dy 0) gives 0.
            heading = (float) TrigUtils.arccos(((x2 - x1) * (x4 - x3) + (y2 - y1) * (y4 - y3)) / Math.sqrt(((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) * ((x4 - x3) * (x4 - x3) + (y4 - y3) * (y4 - y3))));
            // The arccos value alone can't tell left from right, so the sign records the side.
            if (this.position.column < st.position.column) {
                heading = -heading;
            }
        }
        this.state = st;
    }

    /**
     * Blasts do no damage to an aircraft.
     */
    protected final void onHit(Blast p) {

    }
}
