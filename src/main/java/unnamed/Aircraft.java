package unnamed;

/**
 * Unit of type 3 that ferries one Soldier. It is placed off the map at (-1,-1) until given a
 * flight order. On landing it picks up a unit if it carries nothing and drops its load if it
 * carries one.
 */
public final class Aircraft extends Cell {
    private float targetDistance;
    public float progress;
    public float heading;
    Soldier carried;
    boolean returning = false;

    public Aircraft(Player p) {
        super(3, p);
        this.state.position = new Point(-1, -1);
        this.width = 1;
        this.height = 1;
        this.health = 1000;
    }

    /**
     * Advances only while state.kind is 1 (in flight). Returns 1 only when a returning aircraft
     * lands empty, and 0 otherwise. An exception is printed and also yields 0.
     */
    public final int update(GameMap n, GrowList ul) {
        Aircraft _thisAircraft;

        try {
            _thisAircraft = this;


            if (_thisAircraft.state.kind == 1) {
                // Slows down near the target: 0.3 per update while 3 or more remain, 0.2 below 3,
                // and 0.1 below 2. Example: targetDistance 4 from 0 takes 0.3 steps up to 3.0,
                // then 0.1 steps to 4.0, about 20 updates.
                if (_thisAircraft.targetDistance - _thisAircraft.progress < 3) {
                    if (_thisAircraft.targetDistance - _thisAircraft.progress < 2) {
                        _thisAircraft.progress += .1f;
                    } else {
                        _thisAircraft.progress += .2f;
                    }
                } else {
                    _thisAircraft.progress += .3f;
                }

                if (_thisAircraft.progress >= _thisAircraft.targetDistance) {

                    // Position jumps to the target only on arrival. In between, only progress
                    // changes.
                    _thisAircraft.position.column = _thisAircraft.state.position.column;
                    _thisAircraft.position.row = _thisAircraft.state.position.row;
                    _thisAircraft.state.kind = 0;
                    if (_thisAircraft.carried == null) {
                        Cell u = n.getOccupant(_thisAircraft.state.position.column, _thisAircraft.state.position.row);
                        if (u != null && u.type == 0 && u.owner == _thisAircraft.owner) {
                            Soldier s = (Soldier) u;
                            if (!s.claimed) {
                                _thisAircraft.carried = s;
                                _thisAircraft.carried.claimed = true;
                                // The carried soldier leaves the map grid. Its claimed flag makes
                                // Soldier.update skip it and attackTarget drop it as a target.
                                n.setOccupant(_thisAircraft.carried.position.column, _thisAircraft.carried.position.row, null);
                            }
                        }
                        if (u != null && u.type == 1 && u.owner == _thisAircraft.owner) {
                            Building b = (Building) u;
                            // state.kind was set to 0 above, so the setState call below is not
                            // ignored by its in-flight guard.
                            if (b.construction != null && b.state.kind == 6) {
                                _thisAircraft.carried = b.construction;
                                _thisAircraft.carried.claimed = true;
                                Cell2 mOrder = new Cell2();
                                mOrder.kind = 1;
                                mOrder.position = new Point(_thisAircraft.carried.state.position.column, _thisAircraft.carried.state.position.row);
                                _thisAircraft.setState(mOrder);
                                b.construction = null;
                                Building.events.onAction(3, b, _thisAircraft.carried);
                                b.state.kind = 1;
                            }
                        }
                        // a returning aircraft keeps its progress
                        if (_thisAircraft.returning) {
                            return 1;
                        }
                    } else {
                        // Unloads only onto an empty cell. Otherwise it searches nearby for a free
                        // cell.
                        if (n.getOccupant(_thisAircraft.position.column, _thisAircraft.position.row) == null) {
                            _thisAircraft.carried.claimed = false;
                            _thisAircraft.carried.state.kind = 0;
                            _thisAircraft.carried.position.column = _thisAircraft.position.column;
                            _thisAircraft.carried.position.row = _thisAircraft.position.row;
                            n.setOccupant(_thisAircraft.position.column, _thisAircraft.position.row, _thisAircraft.carried);
                            int _ix;
                            // Marks a (2r+1)-square around the drop cell with the owner's id,
                            // where r is the attack range. Example: level 0 has r = 3, giving 7x7
                            // = 49 cells.
                            for (_ix = _thisAircraft.carried.position.column - Soldier.attackRange[_thisAircraft.carried.level]; _ix < _thisAircraft.carried.position.column + Soldier.attackRange[_thisAircraft.carried.level] + 1; _ix++) {
                                for (int _jx = _thisAircraft.carried.position.row - Soldier.attackRange[_thisAircraft.carried.level]; _jx < _thisAircraft.carried.position.row + Soldier.attackRange[_thisAircraft.carried.level] + 1; _jx++) {
                                    n.markLayer(_ix, _jx, _thisAircraft.owner.playerId);
                                }
                            }
                            _thisAircraft.carried = null;

                            // find a way out
                            if (_thisAircraft.returning) {

                                int x, y;
                                // Exits toward the nearer map corner, to a point outside the map
                                // on both axes.
                                if (_thisAircraft.position.column > n.width / 2) {
                                    x = n.width + 1;
                                } else {
                                    x = -1;
                                }
                                if (_thisAircraft.position.row > n.height / 2) {
                                    y = n.height + 1;
                                } else {
                                    y = -1;
                                }
                                Cell2 mOrder = new Cell2();
                                mOrder.position = new Point(x, y);
                                mOrder.kind = 1;

                                _thisAircraft.setState(mOrder);
                            }
                        } else {
                            Aircraft a = _thisAircraft;

                            int d = 0;
                            int ix, jx;
                            // Rings d = 0..4. Each ring tests columns and rows from pos-d up to
                            // pos+d-1, so d = 0 tests nothing.
                            search:
                            while (d < 5) {

                                for (ix = a.position.column - d; ix < a.position.column + d; ix++) {
                                    for (jx = a.position.row - d; jx < a.position.row + d; jx++) {
                                        if (n.canPlace(ix, jx, a.level) && n.getOccupant(ix, jx) == null) {
                                            // A new order, as the in-flight guard ignores the
                                            // current state once its kind is 1.
                                            Cell2 mOrder = new Cell2();
                                            mOrder.position = new Point(ix, jx);
                                            mOrder.kind = 1;
                                            a.setState(mOrder);

                                            break search;
                                        }
                                    }
                                }

                                d += 1;
                            }
                        }

                    }
                    // Every landing resets progress, so the next flight counts from zero.
                    _thisAircraft.progress = 0;
                }
            }


            return 0;
        } catch (Exception ex) {
            System.out.println("in aircraft" + ex);
        }

        return 0;
    }

    /**
     * Orders are ignored while in flight (kind 1), so a flight cannot be redirected midway.
     */
    public final void setState(Cell2 st) {
        if (this.state.kind == 1) {
            return;
        }


        if (st.kind == 1) {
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
            // The argument is the cosine of the angle between (0,100) and the vector to the
            // target. A target straight below in rows gives 1. A target equal to the current
            // position gives 0/0.0, which is NaN.
            heading = (float) TrigUtils.arcsin(((x2 - x1) * (x4 - x3) + (y2 - y1) * (y4 - y3)) / Math.sqrt(((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) * ((x4 - x3) * (x4 - x3) + (y4 - y3) * (y4 - y3))));
            // The sign separates targets to the right from those to the left, since the cosine
            // alone cannot.
            if (this.position.column < st.position.column) {
                heading = -heading;
            }
        }
        this.state = st;
    }

    protected final void onHit(Blast p) {

    }
}
