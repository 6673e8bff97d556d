/*
 * Models a projectile that moves a fixed distance per update along a straight line from origin to
 * destination. The constructor fixes that line as an angle and a truncated length. update advances
 * the blast and, on some levels, checks the tile beneath it for buildings. When it arrives, it
 * hits whatever occupies the destination tile. update returns 2 once the blast is spent and 0
 * while it is still flying.
 */
package unnamed;

public final class Blast extends Cell {
	/**
	 * Tiles advanced per update, indexed by level 0 to 7; at level 0, for example, 0.2 per update
	 * reaches a target 5 tiles away on the 25th update.
	 */
	private static float[] speeds=new float[] {0.2f,0.25f,0.2f,0.3f,0.2f,0.3f,0.4f,0.3f};
	public Point origin;
	public Point destination;
	private int distance;
	public float traveled;
	public float angle;
	public int damage;
	public Cell shooter;
	public Blast(int level,int originX,int originY,int destX,int destY,int direction,int damage,Cell shooter) {
		super(2,null);
		this.shooter=shooter;
		this.direction=(byte)direction;
		this.level=level;
		if (this.level==0) {
			//random offset around the destination
			int x=RandomUtil.nextBelow(3);
			int y=RandomUtil.nextBelow(3);
			if (x==2) x=-1;
			if (y==2) y=-1;
			destX+=x;
			destY+=y;
		}
		this.origin=new Point(originX,originY);
		this.destination=new Point(destX,destY);
		this.distance=(int)Math.sqrt(origin.distanceSquared(destination));
		this.traveled=0f;
		this.damage=damage;
		// The arccos of the row offset over the length gives the angle from the row-increasing
		// axis, in 0 to pi. It is negated for targets to the right, so update can step with -sin
		// on the column and +cos on the row.
		angle=(float)TrigUtils.arccos((0*(destX-originX)+(originY+100-originY)*(destY-originY))/Math.sqrt((0+(originY+100-originY)*(originY+100-originY))*(((destX-originX)*(destX-originX))+((destY-originY)*(destY-originY)))));
		if (origin.column<destination.column) angle=-angle;
	}

	@Override
	public final int update(GameMap map,GrowList cells) {
		traveled+=speeds[level];
		if (distance<=traveled) {
			this.health=-1;
			if (map.getOccupant(destination.column,destination.row)!=null) {
				Cell target=map.getOccupant(destination.column,destination.row);
				target.onHit(this);
			}
			return 2;
		}
		// Levels 0, 6 and 7 hit only at the destination. The other levels test the tile under them
		// each update and are used up at tile kind 4 without hitting.
		if (this.level!=0&&this.level!=6&&this.level!=7) {
			float testX=(float)(this.origin.column-Math.sin(angle)*traveled);
			float testY=(float)(this.origin.row+Math.cos(angle)*traveled);
			Cell target=map.getOccupant((int)testX,(int)testY);
			if (target!=null&&target!=shooter) {					
				byte tile=map.getTileKind((int)testX,(int)testY);
				if (tile==4) {
					return 2;
				}
				if (target.type==1) {
					// Level 3 hits for a third of its damage (40 becomes 13 by integer division),
					// restores the full value and keeps flying.
					if (this.level==3) {
						int temp=this.damage;
						this.damage/=3;
						target.onHit(this);
						this.damage=temp;
					} else {
						target.onHit(this);					
					}					
					if (this.level!=3) return 2;
				}
			}
		}
		return 0;
	}

	@Override
	protected final void onHit(Blast arrow) {
		//ignore
		
	}
	

}
