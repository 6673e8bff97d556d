/*
 * Runs a structure as a state machine on its Order kind: 0 gains health while drawing on the
 * owner's limit, 1 idles, 2 repairs, 3 trains a unit, 4 fires at a target and 5 builds an
 * aircraft. startConstruction and stop switch the state from outside, and update performs one tick
 * of the current state. update returns 2 once health is zero or below, 1 when a level-1 building
 * completes, and otherwise 0. Completion, new units and fired blasts are reported through the
 * shared static events object.
 */
package unnamed;

public final class Building extends Cell {
	/**
	 * Every level table holds 13 entries, indexed by level 0 to 12.
	 */
	public static final int[] maxHealth=new int[] {600,10,400,900,800,300,1000,500,140,2000,900,500,600};
	public static final int[] cost=new int[] {0,5,300,400,400,150,400,550,50,1000,600,300,500};
	/**
	 * sizes gives width and height and differs from footprints only at level 3.
	 */
	public static int[][] sizes=new int[][] {{2,2},{2,2},{2,2},{2,2},{3,2},{2,2},{2,2},{1,1},{1,1},{3,3},{2,2},{2,2},{3,2}};
	public static final int[] goldRate=new int[] {0,0,110,-35,-50,-10,-30,-20,0,-80,-40,-15,-20};
	public static final int[][] footprints=new int[][] {{2,2},{2,2},{2,2},{3,2},{3,2},{2,2},{2,2},{1,1},{1,1},{3,3},{2,2},{2,2},{3,2}};
	/**
	 * The era a level needs, one below the era it unlocks in Player.tierCosts.
	 */
	public static final int[] requiredEras=new int[] {0,0,0,1,3,1,2,3,2,5,4,1,4};
	public static final int[] popCost=new int[] {0,0,0,1,3,3,2,4,3,5,4,2,4};
	public static GameState events;
	public Soldier construction;
	private Aircraft tower;
	/**
	 * Rises by 0.005 per update up to 1, so after firing the turret waits about 200 updates.
	 */
	private float cooldown=1;
	public float bonusSpeed=0;
	private Point scratchPoint=new Point(-1,-1);	
	public Building(int level,Player owner) {
		super(1,owner);
		this.state.kind=0;
		this.width=sizes[level][0];
		this.height=sizes[level][1];
		this.level=level;
		this.health=1;
	}
	
	@Override
	protected final void onHit(Blast b) {
		this.health-=b.damage;
	}
	
	@Override
	public final int update(GameMap map,GrowList units) {
		if (cooldown<1) cooldown+=0.005f;
		if (this.health<=0) return 2;	
		Order state=this.getState();
		switch (state.kind) {
			case 0:
				// under construction
				if (level==1) {
					map.setTileKind(position.column,position.row,(byte)3);
					map.setTileKind(position.column+1,position.row,(byte)3);
					map.setTileKind(position.column,position.row+1,(byte)3);
					map.setTileKind(position.column+1,position.row+1,(byte)3);
					return 1;
				}
				// Each 5 health costs cost/maxHealth*5, truncated. Level 2, for example, pays
				// (int)3.75 = 3 per update and, starting from 1 health, reaches 401 on update 80,
				// which is capped to 400. Work pauses while the limit would drop to 1 or below.
				int delta=(int)(cost[level]>0?((float)cost[level]/(float)maxHealth[level])*5.0f:0);
				if (owner.limit-delta<=1) return 0;
				owner.limit-=delta;
				this.health+=5;
				if (this.health>=maxHealth[level]) {
					if (this.level==4) {
						owner.score++;
					}
					this.health=maxHealth[level];
					state=this.getState();
					state.kind=1;
					owner.defeated=false;
					Building.events.onAction(1,this,null);
				}				
			break;
			case 1:
				// a turret looks for the nearest foreign occupant
				if (level==7) {
					if (owner.reserve<=0) return 0;
					int closestDistance=1000;
					for (int x=this.position.column-10;x<this.position.column+10;x++) {
						for (int y=this.position.row-10;y<this.position.row+10;y++) {
							int occ=map.getOwner(x,y);
							if (occ!=this.owner.kind&&occ!=-1) {								
								scratchPoint.column=x;
								scratchPoint.row=y;
								int dist=this.position.distanceSquaredOffset(scratchPoint,10);
								if (dist<closestDistance) {
									closestDistance=dist;
									this.target=map.getOccupant(x,y);
								}
							}
						}
					}
					// Moves to attacking even if nothing was found; case 4 falls back to idle on a
					// null target.
					state.kind=4;
				}
			break;
			case 2:
				// repairing
				if (this.health>=maxHealth[level]) {
					state=this.getState();
					state.kind=1;
					break;
				}
				if (owner.limit>0) {
					this.health++;
					owner.limit--;
				} else {
					state=this.getState();
					state.kind=1;
				}
			break;
			case 3:
				// producing a unit
				if (owner.reserve<=0&&construction.level!=1) return 0;
				if (construction.health<Soldier.maxHealth[construction.level]) {
					// Limit spent per health point; a cost of 50 over 100 health, for example,
					// takes 0.5 per point, and the tick is skipped when the limit cannot cover it.
					float unitCost=(float)Soldier.cost[construction.getLevel()]/(float)Soldier.maxHealth[construction.getLevel()];
					if (owner.limit-unitCost<0) break;
					owner.limit-=unitCost;
					construction.health++;
				}
				if (construction.health==Soldier.maxHealth[construction.level]) {				
					// Scans one tile around the building, including its own tiles, and places the
					// unit on the first placeable empty tile. It returns right after, even if
					// placing throws.
					for (int size=1;size<=1;size++) {
						for (int x=position.column-size;x<=position.column+size+width-1;x++) {
							for (int y=position.row-size;y<=position.row+size+height-1;y++) {
								if (map.canPlace(x,y,construction.level)&&map.getOccupant(x,y)==null) {
									try {
										construction.setPosition(new Point(x,y));
										owner.score++;
										Building.events.onAction(3,this,construction);
										state=this.getState();
										state.kind=1;
										construction=null;
									} catch (Exception e) {
										e.printStackTrace();
									}
									return 0;
								}
							}
						}
					}
					// With no free tile, the first owner order whose state kind is 0 is sent to
					// the building's inner corner. The unit then gets a random spot from
					// findBuildSpot, and the building moves to kind 6.
					for (int i=0;i<owner.orders.size;i++) {
						Aircraft order=(Aircraft)owner.orders.get(i);
						if (order.state.kind==0) {
							Order newState=new Order();
							newState.kind=1;
							newState.position=new Point(position.column+1,position.row+1);
							order.setState(newState);
							break;
						}
					}
					findBuildSpot(this.construction,map);
					state.kind=6;
				}
			break;
			case 4:
				// attacking the current target
				if (owner.reserve<=0) break;
				if (this.target==null) {
					this.getState().kind=1;					
				} else if (this.target.health<=0) {
					this.target=null;
					this.getState().kind=1;					
				} else if (this.target.owner==this.owner) {
					this.target=null;
					this.getState().kind=1;					
				} else if (cooldown<1) break;
				else if (this.position.distanceSquared(target.position)<=100) {
					direction=(byte)Cell.directionTo(position.column,position.row,target.position.column,target.position.row);
					Blast b=new Blast(0,position.column,position.row,target.position.column,target.position.row,direction,40,this);
					Building.events.onAction(4,this,b);
					
					cooldown=0;	
					if (target.health<=0) {
						this.target=null;
						this.getState().kind=1;
						break;
					}
					
				} else {
					this.target=null;
					this.getState().kind=1;					
				}
			break;
			case 5:
				// building a tower
				if (owner.reserve<=0) return 0;
				// Each aircraft health point costs one limit, and the aircraft is released at 100
				// health, not 1000.
				if (tower.health<1000) {
					if (owner.limit-1<0) return 0;
					owner.limit-=1;
					tower.health++;
				} else break;
				if (tower.health==100) {
					// Scans rings of radius 1, then 2, with rows spanning only row-size to
					// row+size, and uses the first in-bounds tile not held by a type-3 occupant.
					for (int size=1;size<=2;size++) {
						for (int x=position.column-size;x<=position.column+size+width-1;x++) {
							for (int y=position.row-size;y<=position.row+size;y++) {
								if (map.isInBounds(x,y)&&(map.getOccupant(x,y)==null||map.getOccupant(x,y).type!=3)) {
									try {
										tower.setPosition(new Point(x,y));
										tower.state.kind=0;
										tower.setState(tower.state);
										Building.events.onAction(3,this,tower);
										state=this.getState();
										state.kind=1;
										tower=null;
									} catch (Exception e) {
										e.printStackTrace();
									}
									return 0;
								}
							}
						}
					}
				}
			break;
		}
		return 0;
	}
	
	/**
	 * Allows one pending aircraft and one pending unit at a time, and a unit only while the owner
	 * has fewer than 25. Score drops by one when a unit starts and rises again when it is placed.
	 */
	public final void startConstruction(int level) {
		// -1 requests a tower, any other level a unit
		if (level==-1) {
			if (tower==null) {
				tower=new Aircraft(owner);
				tower.health=0;
				this.owner.supplyUsed++;
				Order state=this.getState();
				state.kind=5;
			}
		} else {
			GrowList units=owner.units;
			if (this.construction==null&&units.size<25) {
				this.construction=new Soldier(level,this.owner);
				this.construction.health=0;
				owner.score--;
				Order state=this.getState();
				state.kind=3;
			}
		}
	}
	
	/**
	 * Switches to repairing from any state except under construction and training.
	 */
	public final void stop() {
		if (this.getState().kind!=0&&this.getState().kind!=3) {
			Order state=this.getState();
			state.kind=2;
		}
	}

	/**
	 * Each try resets the unit to the building's corner. The chosen tile is written into the
	 * unit's existing state position, which must not be null.
	 */
	private void findBuildSpot(Soldier shot,GameMap map) {
		boolean found;
		int size;
		// This repeats with a new random radius until a tile fits, or the widest radius, 9, finds
		// none. The last fitting tile in scan order is kept, and a radius of 0 scans nothing and
		// retries.
		do {
			found=false;
			size=RandomUtil.nextBelow(10);			
			shot.setPosition(new Point(position.column,position.row));					
			for (int x=shot.position.column-size;x<shot.position.column+size;x++) {
				for (int y=shot.position.row-size;y<shot.position.row+size;y++) {
					if (map.canPlace(x,y,shot.level)&&map.getOccupant(x,y)==null) {
						shot.state.position.column=x;
						shot.state.position.row=y;
						shot.state.kind=1;
						found=true;
					}
				}
			}
		} while (!found&&size<9);	
	}

}
