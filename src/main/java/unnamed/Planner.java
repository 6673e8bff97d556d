package unnamed;

/**
 * Per-player controller; update() runs the steps its mode selects. Modes 2 and 4 set count to 0,
 * so attack() returns at once for them.
 */
public final class Planner {
  private Player owner;
  private GameState world;
  private int mode;
  private int offset;
  private int count;
  Point home = new Point(-1,-1);
  private Point target = new Point(-1,-1);
  private Point scratch = new Point(-1,-1);
  private int lastTick;
  private int nextTick;
  public static int ticks;

  public Planner(Player p, GameState state, int mode) {
    this.owner = p;
    this.world = state;
    this.mode = mode;
    // count is the attack group size, offset the index of its first unit in units, and nextTick
    // the earliest tick of the first attack.
    switch(mode) {
      case 0:
        this.count = 2;
        this.offset = 3;
        this.nextTick = 400;
        break;
      case 1:
        this.count = 5;
        this.offset = 6;
        this.nextTick = 5000;
        break;
      case 2:
        this.count = 0;
        this.offset = 0;
        this.nextTick = 0;
        break;
      case 3:
        this.count = 6;
        this.offset = 5;
        this.nextTick = 2500;
        break;
      case 4:
        this.count = 0;
        this.offset = 0;
        this.nextTick = 0;
        break;
    }
  }

  public final void update() {
    switch(mode) {
      case 0:
        this.attack();
        break;
      case 1:
        this.reserveSites();
        // Jobs are assigned only while count plus offset exceeds units not counted in
        // trainedCounts[2]; with 20 units and 12 trained, 8 < 11 so jobs run.
        if (this.count + this.offset > this.owner.units.size - this.owner.trainedCounts[2])
          this.assignJobs();
        this.attack();
        this.healWounded();
        break;
      case 2:
        this.reserveSites();
        this.healWounded();
        break;
      case 3:
        this.reserveSites();
        this.healWounded();
        this.attack();
        this.assignJobs();
        // Each pass builds at most one thing, the first unmet rule from top to bottom, so the
        // order of these checks is the build priority.
        if (this.owner.limit >= 400) {
          // With counts[0] at zero the home point is cleared and nothing is built.
          if (this.owner.counts[0] == 0) {
            this.home.column = -1;
            this.home.row = -1;
            return;
          } 
          if (this.owner.defeated) return;
          if (this.owner.reserve < 100) {
            this.build(2);
            return;
          } 
          if (this.owner.builtCounts[3] < 2) {
            this.build(3);
            return;
          } 
          if (this.owner.builtCounts[6] <= 0) {
            this.build(6);
            return;
          } 
          if (this.owner.builtCounts[4] <= 0) {
            this.build(4);
            return;
          } 
          if (this.owner.builtCounts[10] <= 0) {
            this.build(10);
            return;
          } 
          if (this.owner.builtCounts[9] <= 0) {
            this.build(9);
            return;
          } 
          // Keeps four level-7 buildings per counts[4]; counts[4] = 2 allows up to 8.
          if (this.owner.builtCounts[7] < this.owner.counts[4] << 2) {
            this.build(7);
            return;
          }
        }

        break;
      case 4:
        this.reserveSites();
        this.healWounded();
     }
  }

  private void healWounded() {
    for(int i = 0; i < this.owner.techs.size; ++i) { 
       Building t;
       // Repairs only below half of maximum health, and never level 8 or state kinds 0, 2 and 3.
       if ((t = (Building)this.owner.techs.get(i)).health < Building.maxHealth[t.level] / 2 && (t.level != 8) && (t.state.kind != 0) && (t.state.kind != 2) && (t.state.kind != 3)) {
         t.stop();
       }
    }
  }

  private void assignJobs() {
    if (this.owner.limit < 400)
      return;
    // At most one level-10 building in state 1 gets startConstruction(-1) per call, the first in
    // techs order.
    if (this.owner.counts[10] > 0 && this.owner.supplyUsed < this.owner.lostCounts[2])
      for(int i2 = 0; i2 < this.owner.techs.size; ++i2) {
        Building d;
        if ((d = (Building)this.owner.techs.get(i2)).level == 10 && d.state.kind == 1) {
          d.startConstruction(-1);
          break;
        }
      }

    if (this.owner.counts[4] == 0) return;
    if (this.owner.score == 0) return;

    for(int i2 = 0; i2 < this.owner.techs.size; ++i2) {
      Building d;
      if ((d = (Building)this.owner.techs.get(i2)).level == 4) { 
         int nextBuild;
         Integer b;
         // Each level-4 building gets its own choice, and -2 keeps its current state. A random pick
         // of 1 or 2 is dropped, so those levels come only from the two rules above.
         if (this.owner.builtCounts[0] == 0 && this.owner.lostCounts[1] == 0 && this.mode == 3) 
           nextBuild = 1;
         else if (this.owner.counts[3] > this.owner.lostCounts[2]) 
           nextBuild = 2;
         else if (this.owner.availableBuildings.size == 0)
           nextBuild = -2;
         else {
           int i = RandomUtil.nextBelow(this.owner.availableBuildings.size);
           nextBuild = 
             (b = (Integer)this.owner.availableBuildings.get(i)).intValue() == 1 || 
                  b.intValue() == 2 ? -2 : b.intValue(); 
         }
         if (nextBuild != -2) {
           d.startConstruction(nextBuild);
         }
      }
    }
  }
    
  private void attack() {
    // Gates: first-attack delay, nonzero group size, a 1500-tick cooldown, and enough units after
    // subtracting lostCounts[2] twice.
    if (this.nextTick > ticks) return;
    if (this.count == 0) return;
    if (ticks < this.lastTick + 1500) return;
    if (this.owner.units.size - this.owner.lostCounts[2] - this.owner.lostCounts[2] < this.count) return;

    Cell t = null;
    int bestLoc = 100000;
    // Scans a 41 by 41 window around the previous target for enemy-owned type-1 occupants
    // other than level 8. distanceSquaredOffset subtracts 400, so scores run from -400 to 400 and
    // always beat the 100000 start.
    if (this.target.column != -1) 
      for(int i = this.target.column - 20; i < this.target.column + 21; i++) 
        for(int i2 = this.target.row - 20; i2 < this.target.row + 21; i2++) {
          int j;
          if ((j = this.world.getMap().getOwner(i,i2)) != this.owner.kind && j != -1) {
            this.scratch.column = i;
            this.scratch.row = i2;
            int l;
            if ((l = this.target.distanceSquaredOffset(this.scratch, 20)) < bestLoc && this.world.getMap().getOccupant(i, i2).type == 1 && this.world.getMap().getOccupant(i, i2).level != 8) { 
              bestLoc = l;
              t = this.world.getMap().getOccupant(i, i2);
            } 
          } 
        }
    // Fallbacks measure from the last target, or from home when none is set; only occupants under
    // squared distance 100000 qualify.
    if (t == null) { 
      int k;
      Player d;
      for(int i = 0; i < this.world.getPlayerCount(); ++i) {
        if ((d = this.world.getPlayer(i)) != this.owner) 
          for(int i2 = 0; i2 < d.techs.size; ++i2) { 
            Building b;
            if(this.target.column != -1) 
              k = (b = (Building)d.techs.get(i2)).position.distanceSquared(this.target);
            else 
              k = (b = (Building)d.techs.get(i2)).position.distanceSquared(this.home);  
            if (k < bestLoc) {
              bestLoc = k;
              t = b;
            }
          }
      }
    } 
    // Enemy units are considered only when no building was found.
    if (t == null) {
      for(int i = 0; i < this.world.getPlayerCount(); ++i) {
        Player d;
        if ((d = this.world.getPlayer(i)) != this.owner) 
          for(int i2 = 0; i2 < d.units.size; ++i2) {
            int k;
            Soldier w;
            if (this.target.column != -1) 
              k = (w = (Soldier)d.units.get(i2)).position.distanceSquared(this.target);
            else 
              k = (w = (Soldier)d.units.get(i2)).position.distanceSquared(this.home);
            if (k < bestLoc) {
              bestLoc = k;
              t = w;
            }
          } 
      }
    } 
    // Finding nothing still restarts the cooldown, so the next try waits 1500 ticks.
    if (t == null) {
      this.lastTick = ticks;
      return;
    }

    if(this.owner.bonus >= GameTables.limits[this.owner.kind]) {
      this.world.triggerPlayerEvent(t.position.column,t.position.row,this.owner);
    }

    // Sends indices offset to offset+count-1, stopping at the list end; mode 1 sends 6 to 10.
    // Levels 1 and 2 are skipped but still use up an index.
    int j = (this.owner.units.size > this.count) ? this.count + this.offset : this.owner.units.size;

    for(int i = this.offset; i < j && i != this.owner.units.size; ++i) { 
      Soldier w1;
      if (((w1 = (Soldier)this.owner.units.get(i)).level != 2) && (w1.level != 1)) {
        w1.state.position.column = t.position.column;
        w1.state.position.row = t.position.row;
        w1.state.kind = 14;
        System.out.println(i + " Attacked"); 
      } 
    }
    // The chosen target becomes the centre of the next window scan.
    this.target.column = t.position.column;
    this.target.row = t.position.row;
    lastTick = ticks;
  }

  private void reserveSites() {
    int i = this.owner.units.size;
    for(int i2 = 0; i2 < i; ++i2) { 
      Soldier w;
      // Idle units of other levels switch to state 8.
      if (((w = (Soldier)this.owner.units.get(i2)).level != 2) && (w.level != 1) && 
            w.state.kind == 0)
        w.state.kind = 8;  
      // Level-1 units not yet in state 1 deploy in place when possible (state 6). Otherwise they
      // search squares of radius 1 to 14 for a deployable cell next to a type-1 occupant.
      if (1 == w.level && w.state.kind != 1) 
        if (this.world.getMap().canDeploy(0, w.position.column, w.position.row, w.instanceId, this.owner))
          w.state.kind = 6;
        else 
          search:
          for(int i3 = 1; i3 < 15; ++i3) { 
            for(int i4 = w.position.column - i3; i4 <= w.position.column + i3; i4++) {
              for(int i5 = w.position.row - i3; i5 <= w.position.row + i3; i5++) 
                if (this.world.getMap().isInBounds(i4, i5) && 
                      this.world.getMap().canDeploy(0, i4, i5, -1, this.owner) && 
                      this.hasNearbyBuilding(0, i4, i5))
                {
                  w.state.position.column = i4;
                  w.state.position.row = i5;
                  w.state.kind = 1;
                  break search;
                } 
            }
          }
    }
  }

  private void build(int t) {
    int i2;
    // Tries squares of radius 1 to 10 around home. The first cell where level t fits, with no
    // type-1 occupant in or beside the footprint, gets the building.
    for(int i = 1; i < 11; i++) {
      for(int j = this.home.column - i; j <= this.home.column + i; j++)
        for(i2 = this.home.row - i; i2 <= this.home.row + i; i2++) {
          if (this.world.getMap().canDeploy(t, j, i2, -1, this.owner) && 
               !this.hasNearbyBuilding(t, j, i2)) {
            // place level-1 buildings on every other cell around the footprint
            for(int k = j - 1; k < Building.footprints[t][0] + j + 1; k += 2) 
              for(int l = i2 - 1; l < Building.footprints[t][1] + i2 + 1; l += 2) {
                // A 2 by 2 footprint at (10,10) puts pieces at (9,9), (9,11), (11,9) and (11,11)
                // before the building itself.
                Building b = new Building(1, this.owner);
                this.world.moveUnit(b, k, l, this.owner);
              } 
            Building b1 = new Building(t, this.owner);
            this.world.moveUnit(b1, j, i2, this.owner);
            return;
          } 
        } 
    }
  }

  /**
   * True when the footprint or its one-cell border holds a type-1 occupant; a 2 by 2 at (x,y)
   * checks x-1..x+2 by y-1..y+2.
   */
  private boolean hasNearbyBuilding(int kind, int x, int y) {
    for(int i = x - 1; i < Building.footprints[kind][0] + x + 1; i++) {
      for(int j = y - 1; j < Building.footprints[kind][1] + y + 1; j++) {
        if (this.world.getMap().getOccupant(i, j) != null && 
          this.world.getMap().getOccupant(i, j).type == 1) 
          return true;
      } 
    }
    return false;
  }

  /**
   * Only type-0 cells of levels other than 1 and 2 are passed on.
   */
  public final void dispatch(Cell u) {
    if (u.type == 0 && u.level != 1 && u.level != 2) {
      this.relocate((Soldier)u);
    }
  }

  /**
   * Acts in mode 3 only. The window runs from column-d1 to column+d1-1, so a radius of 0 scans
   * nothing and a new radius is drawn. The last passing cell in scan order wins, and the loop
   * repeats until some cell passes or the widest radius, 9, finds none.
   */
  private void relocate(Soldier u) {
    if (this.mode != 3) return;
    int d = 0;
    int d1;
    do {
      d1 = RandomUtil.nextBelow(10);
      for(int i = u.position.column - d1; i < u.position.column + d1; i++)
        for(int j = u.position.row - d1; j < u.position.row + d1; j++) 
          if (this.world.getMap().canPlace(i, j, u.level) && 
                this.world.getMap().getOccupant(i, j) == null) {
            u.state.position.column = i;
            u.state.position.row = j;
            u.state.kind = 1;
            d = 1;
          }
    } while(d == 0 && d1 < 9);
  }
}
