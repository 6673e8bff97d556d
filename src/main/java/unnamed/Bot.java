/*
 * Drives one computer-controlled player through tick(). The mode given to the constructor sets the
 * reserve, spacing and budget thresholds and picks which routines tick runs, and in what order.
 * The routines share the target and center points, a calm counter that is reset whenever a
 * building is placed, and lastActionTime, which is compared with the static clock (read here but
 * not set). Mode 5 first records its own units' types and positions as plans and snapshots its
 * projectiles into tracked. Later placements then reuse the recorded spots, and tracked
 * projectiles are never sent to attack. handleEvent hands kind-0 cells whose type is not 1 or 2 to
 * relocate.
 */
package unnamed;

public final class Bot {
	// ticks since the last building was placed, capped at 60
	private int calmTicks;
	private Player player;
	private Game game;
	/**
	 * Origin of the building search in placeBuilding, and the reference point for nearest-enemy
	 * searches while target is unset; chooseBuild resets it to (-1,-1) when unitCounts[0] is zero.
	 */
	Point center;
	/**
	 * Last attacked position; x of -1 means none, which makes moveTowardTarget skip the area scan
	 * and measure from center instead.
	 */
	private Point target;
	/**
	 * Reused point that holds each scanned cell, so the scan loop allocates nothing.
	 */
	private Point scratch;
	private int mode;
	/**
	 * Number of projectiles after the tracked ones that are kept back from attacks; mode 1 also
	 * adds it to reserve.
	 */
	private int spacing;
	/**
	 * Minimum free projectiles needed before attacking; zero disables moveTowardTarget.
	 */
	private int reserve;
	/**
	 * Clock value of the last attack attempt; the next attempt waits until 1500 more has passed.
	 */
	private int lastActionTime;
	/**
	 * moveTowardTarget does nothing until clock reaches this value.
	 */
	private int budget;
	/**
	 * Entries are int[]{type, x, y}, taken from the initial units in mode 5.
	 */
	private ObjectList plans;
	private ObjectList tracked;
	public static int clock;

	public Bot(Player player, Game game, int mode) {
		center = new Point(-1,-1);
		target = new Point(-1,-1);
		scratch = new Point(-1,-1);
		this.player = player;
		this.game = game;
		this.mode = mode;
		this.plans = new ObjectList();
		this.tracked = new ObjectList();
		// Modes 2 and 4 leave reserve at 0, so moveTowardTarget returns at once for them; a mode
		// outside 0 to 5 keeps all three at 0, and tick runs nothing for it.
		switch(mode) {
		case 0:
			reserve = 2;
			spacing = 6;
			budget = 400;
			break;
		case 1:
			reserve = 5;
			spacing = 6;
			budget = 5000;
			break;
		case 2:
			reserve = 0;
			spacing = 0;
			budget = 0;
			break;
		case 3:
			reserve = 6;
			spacing = 5;
			budget = 2500;
			break;
		case 4:
			reserve = 0;
			spacing = 0;
			budget = 0;
			break;
		case 5:
			reserve = 10;
			spacing = 5;
			budget = 2500;
			break;
		}
	}

	public final void tick() {
		if(this.calmTicks < 60) {
			this.calmTicks++;
		}
		switch(mode) {
			case 0:
				moveTowardTarget();
				break;
			case 1:
				assignTargets();
				// Free projectiles are the total minus reservedCounts[2]; mode 1 needs 11, so with
				// 15 projectiles and 3 reserved (12 free) abilities are skipped.
				if(reserve+spacing > player.projectiles.size - player.reservedCounts[2]) {
					useAbilities();
				}
				moveTowardTarget();
				retreatWounded();
				break;
			case 2:
				assignTargets();
				retreatWounded();
				break;
			case 3:
				assignTargets();
				retreatWounded();
				moveTowardTarget();
				useAbilities();
				chooseBuild();
				break;
			case 4:
				assignTargets();
				retreatWounded();
				break;
			case 5:
				// remember the initial layout of the own units as build plans
				if(plans.size == 0) {
					for(int i=0; i<player.units.size; i++) {
						Unit unit = (Unit) player.units.get(i);
						int[] plan = {unit.type, unit.position.x, unit.position.y};
						plans.add(plan);
					}
				}
				// tracked is filled only while empty; afterwards dead entries are dropped, and
				// once all have died it refills from the current projectiles on the next tick.
				if(tracked.size == 0) {
					for(int i=0; i<player.projectiles.size; i++) {
						tracked.add(player.projectiles.get(i));
					}
				} else {
					for(int i=0; i<this.tracked.size; i++) {
						Projectile p = (Projectile) tracked.get(i);
						if(p.health <= 0) {
							tracked.remove(p);
							// Removal shifts later items down, so the scan restarts from index 0
							// after the increment rather than skip the element moved into slot i.
							i = -1;
						}
					}
				}
				chooseBuild();
				assignTargets();
				useAbilities();
				retreatWounded();
				moveTowardTarget();
				break;
		}
	}
	
	/**
	 * Integer division sets the threshold, e.g. max health 15 retreats below 7; type 8 units and
	 * units whose marker state is 0, 2 or 3 are never ordered back.
	 */
	private void retreatWounded() {
		for(int i=0; i<this.player.units.size; i++) {
			Unit unit = (Unit) this.player.units.get(i);
			if((unit.health < Unit.maxHealth[unit.type]/2) && unit.type != 8) {
				if(unit.marker.state != 0 && unit.marker.state != 2 && unit.marker.state != 3) {
					unit.retreat();
				}
			}
		}
	}

	private void useAbilities() {
		if(this.player.elapsed < 400) {
			return;
		}
		// At most one type-10 unit in state 1 is activated per call, and only while activeCount is
		// below busyCounts[2].
		if(this.player.unitCounts[10] > 0 && this.player.activeCount < this.player.busyCounts[2]) {
			for(int i=0; i<this.player.units.size; i++) {
				Unit u = (Unit) this.player.units.get(i);
				if(u.type == 10 && u.marker.state == 1) {
					u.activate(-1);
					break;
				}
			}
		}
		if(this.player.unitCounts[4] != 0) {
			// With no charges the method ends here, so the type-11 upgrades below are skipped too.
			if(this.player.charges == 0) {
				return;
			}
			for(int i=0; i<this.player.units.size; i++) {
				Unit u = (Unit) this.player.units.get(i);
				if(u.type == 4) {
					int cmd;
					// Command 1 only in mode 3 with no type-0 building and busyCounts[1] at zero;
					// otherwise 2 while unitCounts[3] exceeds busyCounts[2]; otherwise a random
					// entry of abilityChoices. A drawn 1 or 2, or an empty list, gives -2, meaning
					// no activation.
					if(this.player.buildingCounts[0] == 0 && this.player.busyCounts[1] == 0 && this.mode == 3) {
						cmd = 1;
					} else if(this.player.unitCounts[3] > this.player.busyCounts[2]) {
						cmd = 2;
					} else if(this.player.abilityChoices.size == 0) {
						cmd = -2;
					} else {
						int idx = Utils.nextBelow(this.player.abilityChoices.size);
						if((Integer) this.player.abilityChoices.get(idx) == 1 || (Integer) this.player.abilityChoices.get(idx) == 2) {
							cmd = -2;
						} else {
							cmd = (Integer) this.player.abilityChoices.get(idx);
						}
					}
					if(cmd != -2) {
						u.activate(cmd);
					}
				}
			}
		}
		if(this.player.unitCounts[11] != 0) {
			for(int i=0; i<this.player.units.size; i++) {
				Unit unit = (Unit) this.player.units.get(i);
				if(unit.type == 11 && unit.marker.state == 1) {
					int cmd;
					// Each type-11 unit in state 1 gets its own random upgrade choice; an empty
					// list means no activation.
					if(this.player.upgradeChoices.size == 0) {
						cmd = -2;
					} else {
						int idx = Utils.nextBelow(this.player.upgradeChoices.size);
						cmd = (Integer) this.player.upgradeChoices.get(idx);
					}
					if(cmd != -2) {
						unit.activate(cmd);
					}
				}
			}
		}
	}

	private void moveTowardTarget() {
		// Gates run in order: clock must reach budget, reserve must be nonzero, 1500 must have
		// passed since lastActionTime, and free projectiles must number at least reserve.
		if(budget > clock) {
			return;
		}
		if(reserve == 0) {
			return;
		}
		if(clock < lastActionTime + 1500) {
			return;
		}
		if(player.projectiles.size - player.busyCounts[2] < reserve) {
			return;
		}

		Cell bestCell = null;
		int bestDistance = 100000;

		// Scans the 41x41 square around target for enemy-owned cells (owner neither own team nor
		// -1) of kind 1 and not type 8. The offset subtracts 400 from every distance, so it can go
		// negative but leaves the ordering unchanged.
		if(target.x != -1) {
			int near = 20;
			for(int i=target.x-near; i<target.x+near+1; i++) {
				for(int j=target.y-near; j<target.y+near+1; j++) {
					if(game.getMap().ownerAt(i, j) != player.team && game.getMap().ownerAt(i, j) != -1) {
						scratch.x = i;
						scratch.y = j;
						int dist = target.distanceSquaredOffset(scratch, near);
						if(dist < bestDistance && ((Cell)game.getMap().cellAt(i, j)).kind == 1 && game.getMap().cellAt(i, j).type != 8) {
							bestDistance = dist;
							bestCell = (Unit) game.getMap().cellAt(i, j);
						}
					}
				}
			}
		}

		// No match near target: fall back to the nearest enemy unit, measured from target or else
		// from center.
		if(bestCell == null) {
			for(int i=0; i<this.game.playerCount(); i++) {
				Player p = this.game.getPlayer(i);
				if(p != player) {
					for(int j=0; j<p.units.size; j++) {
						Unit u = (Unit) p.units.get(j);
						int dist;
						if(target.x != -1) {
							dist = u.position.distanceSquared(target);
						} else {
							dist = u.position.distanceSquared(center);
						}
						if(dist < bestDistance) {
							bestDistance = dist;
							bestCell = u;
						}
					}
				}
			}
		}
		// Still nothing: the nearest enemy projectile is used in the same way.
		if(bestCell == null) {
			for(int i=0; i<this.game.playerCount(); i++) {
				Player p = this.game.getPlayer(i);
				if(p != player) {
					for(int j=0; j<p.projectiles.size; j++) {
						Projectile prev = (Projectile) p.projectiles.get(j);
						int dist;
						if(target.x != -1) {
							dist = prev.position.distanceSquared(target);
						} else {
							dist = prev.position.distanceSquared(center);
						}
						if(dist < bestDistance) {
							bestDistance = dist;
							bestCell = prev;
						}
					}
				}
			}
		}

		if(bestCell == null) {
			// Finding no enemy still counts as an attempt, so the next search waits the full 1500.
			lastActionTime = clock;
			return;
		}

		// The strike needs energy at least the team's cooldown from UnitTables; projectiles below
		// are sent whether or not it fires.
		if(this.player.energy >= UnitTables.cooldowns[player.team]) {
			this.game.strike(bestCell.position.x, bestCell.position.y, player);
		}

		// Skips the first tracked.size+spacing projectiles, e.g. 4 tracked and spacing 5 keep
		// indices 0 to 8 home. Types 1 and 2 and tracked ones stay; all others get the target
		// position and state 14.
		for(int i=this.tracked.size+spacing; i<this.player.projectiles.size && i<this.player.projectiles.size; i++) {
			Projectile p = (Projectile) this.player.projectiles.get(i);
			if(p.type != 2 && p.type != 1) {
				boolean isTracked = false;
				for(int k=0; k<this.tracked.size; k++) {
					if(p == this.tracked.items[k]) {
						isTracked = true;
						break;
					}
				}
				if(!isTracked) {
					p.marker.position.x = bestCell.position.x;
					p.marker.position.y = bestCell.position.y;
					p.marker.state = 14;
				}
			}
		}

		// The chosen cell becomes the new target, so the next attack scans around it.
		target.x = bestCell.position.x;
		target.y = bestCell.position.y;
		lastActionTime = clock;
	}

	private void chooseBuild() {
		// Needs elapsed at least 400 and 60 calm ticks since the last placement; calmTicks stops
		// at 60, so that means exactly 60.
		if(this.player.elapsed < 400) {
			return;
		}
		if(this.calmTicks < 60) {
			return;
		}
		if(this.player.unitCounts[0] == 0) {
			this.center.x = -1;
			this.center.y = -1;
			return;
		}
		if(this.player.busy) {
			return;
		}
		// One building per call, taken from the first unmet rung of this ladder, beginning with
		// power below 100.
		if(this.player.power < 100) {
			placeBuilding(2);
		} else if(this.player.buildingCounts[3] < 2) {
			placeBuilding(3);
		} else if(this.player.buildingCounts[4] <= 1) {
			placeBuilding(4);
		} else if(this.player.buildingCounts[6] <= 0) {
			placeBuilding(6);
		} else if(this.player.buildingCounts[10] <= 0) {
			placeBuilding(10);
		} else if(this.player.buildingCounts[12] <= 0) {
			placeBuilding(12);
		} else if(this.player.buildingCounts[9] <= 0) {
			placeBuilding(9);
		} else if(this.player.buildingCounts[7] < this.player.unitCounts[4] << 2) {
			placeBuilding(7);
		}
	}

	/**
	 * Idle (state 0) projectiles other than types 1 and 2 get state 8. A type-1 projectile not in
	 * state 1 gets state 6 if a type-0 building fits where it stands.
	 */
	private void assignTargets() {
		int size = this.player.projectiles.size;
		for(int i=0; i<size; i++) {
			Projectile prev = (Projectile) this.player.projectiles.get(i);
			if(prev.type != 2 && prev.type != 1) {
				if(prev.marker.state == 0) {
					prev.marker.state = 8;
				}
			}
			if(prev.type == 1) {
				if(prev.marker.state != 1) {
					if(game.getMap().canPlace(0, prev.position.x, prev.position.y, prev.facing, player)) {
						prev.marker.state = 6;
					} else {
						// Otherwise squares of radius 1 to 14 are searched for the first inside
						// cell where type 0 fits next to a kind-1 cell; it is marked with state 1.
						// If no cell qualifies, the projectile is left unchanged.
						search:
						for(int size2=1; size2<15; size2++) {
							for(int j=prev.position.x-size2; j<=prev.position.x+size2; j++) {
								for(int k=prev.position.y-size2; k<=prev.position.y+size2; k++) {
									if(!game.getMap().isInside(j,k)) {
										continue;
									}
									if(game.getMap().canPlace(0, j, k, -1, this.player) && isNearOccupied(0, j, k)) {
										prev.marker.position.x = j;
										prev.marker.position.y = k;
										prev.marker.state = 1;
										break search;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void placeBuilding(int type) {
		if(plans.size == 0) {
			// Without plans, squares of radius 1 to 10 around center are searched for the first
			// spot where the type fits with no kind-1 cell on its footprint or border.
			search:
			for(int size=1; size<11; size++) {
				for(int x=this.center.x-size; x<=this.center.x+size; x++) {
					for(int y=this.center.y-size; y<=this.center.y+size; y++) {
						if(game.getMap().canPlace(type, x, y, -1, player) && !isNearOccupied(type, x, y)) {
							// Type-1 units go on every second cell of the bordered area from
							// (x-1,y-1); a 2x2 footprint gives columns x-1 and x+1 by rows y-1 and
							// y+1, so 4 units, then the building.
							for(int m=x-1; m<Unit.footprints[type][0]+x+1; m+=2) {
								for(int n=y-1; n<Unit.footprints[type][1]+y+1; n+=2) {
									Unit u = new Unit(1, this.player);
									game.place(u, m, n, this.player);
								}
							}
							Unit u = new Unit(type, this.player);
							game.place(u, x, y, this.player);
							this.calmTicks = 0;
							break search;
						}
					}
				}
			}
			return;
		}
		// With plans, only the first recorded spot of this type that still fits is used; if none
		// fits, nothing is placed and calmTicks is not reset.
		for(int i = 0; i<plans.size; i++) {
			int[] plan = (int[]) plans.get(i);
			if(plan[0] == type) {
				if(game.getMap().canPlace(type, plan[1], plan[2], -1, player)) {
					Unit u = new Unit(plan[0], player);
					game.place(u, plan[1], plan[2], player);
					this.calmTicks = 0;
					break;
				}
			}
		}
	}

	private boolean isNearOccupied(int type, int x, int y) {
		// Checks the footprint widened by one cell on each side, e.g. 2x2 at (5,5) checks columns
		// and rows 4 to 7.
		for(int m=x-1; m<Unit.footprints[type][0]+x+1; m++) {
			for(int n=y-1; n<Unit.footprints[type][1]+y+1; n++) {
				if(game.getMap().cellAt(m, n) != null && ((Cell)game.getMap().cellAt(m, n)).kind == 1) {
					return true;
				}
			}
		}

		return false;
	}

	public final void handleEvent(Cell what) {
		if(what.kind == 0) {
			if(what.type != 1 && what.type != 2) {
				relocate((Projectile)what);
			}
		}
	}

	private void relocate(Projectile p) {
		// retries with a new random radius until a free passable cell was found, or the widest
		// radius, 9, finds none
		while(mode == 3 || mode == 5) {
			boolean flag = false;
			int size=Utils.nextBelow(10);
			// Every free passable cell in the half-open square is assigned in turn, so the marker
			// ends on the last one scanned; a size of 0 scans nothing and retries.
			for(int j=p.position.x-size; j<p.position.x+size; j++) {
				for(int k=p.position.y-size; k<p.position.y+size; k++) {
					if(game.getMap().isPassable(j, k, p.type) && game.getMap().cellAt(j, k) == null) {
						p.marker.position.x = j;
						p.marker.position.y = k;
						p.marker.state = 1;

						flag = true;
					}
				}
			}
			if(flag || size == 9) {
				break;
			}
		}
	}
}
