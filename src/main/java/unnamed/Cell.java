/*
 * Holds what every map object shares: position, Order, owner, health, level and size. Subclasses
 * supply update and onHit. Also provides the angle-to-direction mapping that turrets use to face
 * their targets.
 */
package unnamed;

/**
 * Base class for map objects. Type 0 uses Soldier tables, Buildings are type 1 and Blasts are
 * type 2.
 */
public abstract class Cell {
	public int instanceId;
	public Point position;
	public Order state;
	public byte direction;
	public int type;
	public int level;
	public int width;
	public int height;
	
	public Cell target;
	public Player owner;
	public float health;
	public static int instanceCount=0;
	public Cell(int cellType,Player owner) {
		// Each new cell takes the next value of a static counter as its id.
		this.instanceId=Cell.instanceCount++;
		this.owner=owner;
		this.type=cellType;
		// Cells sit at (-10,-10) until setPosition places them.
		this.position=new Point(-10,-10);
		this.state=new Order();
		this.state.kind=0;
	}
	
	public abstract int update(GameMap map,GrowList cells);
	protected abstract void onHit(Blast arrow);	
	
	public final Order getState() {
		return this.state;
	}
	
	public void setState(Order state) {
		this.state=state;
	}
	
	public final void setPosition(Point p) {
		this.position=p;
	}
	
	public final Point getPosition() {
		return this.position;
	}
			
	public final int getType() {
		return this.type;
	}
		
	public final int getMaxHealth() {
		if (this.type==0) return Soldier.maxHealth[this.level];
		if (this.type==1) return Building.maxHealth[this.level];
		// Any other type, a Blast for example, reports -1.
		return -1;
	}
	
	public final int getLevel() {
		return this.level;
	}
	
	public final Player getOwner() {
		return this.owner;
	}
	
	/**
	 * A linear search that returns -1 when the pair is absent.
	 */
	protected static int indexOfDirection(int[][] directions,int dx,int dy) {
		for (int i=0;i<directions.length;i++) {		
			if (directions[i][0]==dx&&directions[i][1]==dy) return i;
		}
		return -1;
	}
	
	/**
	 * Returns a direction index from 0 to 7 in the order of Path's direction table, with 0
	 * row-decreasing and 2 column-increasing. The angle from the row-increasing axis is sorted
	 * into 22.5-degree sectors. From (0,0) to (1,-1), for example, the angle is 135 degrees, octal
	 * is 6, and the up-right test returns 1.
	 */
	public static int directionTo(int originX,int originY,int destX,int destY) {
		float octal=0;
		try {
			float realAngle=(float)Math.toDegrees(TrigUtils.arccos((0*(destX-originX)+(originY+100-originY)*(destY-originY))/Math.sqrt((0+(originY+100-originY)*(originY+100-originY))*(((destX-originX)*(destX-originX))+((destY-originY)*(destY-originY))))));
			//map the angle to one of 16 sectors
			if (destX>originX&&destY<originY) octal=(realAngle)/22.5f;
			if (destX<originX&&destY<originY) octal=(360-realAngle)/22.5f;
			if (destX>originX&&destY>originY) octal=(180-realAngle)/22.5f;
			if (destX<originX&&destY>originY) octal=(realAngle+180)/22.5f;
			if (octal<=0) octal+=16;
			if (octal>16) octal-=16;
			if (destX==originX&&destY>originY) return 4;
		} catch (Exception e) {
			e.printStackTrace();
			return (int)(octal/8f);
		}
		// Moves straight along an axis are resolved before the sector tests.
		if (destX==originX&&destY<originY) return 0;
		if (destX>originX&&destY==originY) return 2;
		if (destX<originX&&destY==originY) return 6;
		if (octal>=0&&octal<=1||octal>15&&octal<=16) return 0;
		if (octal>1&&octal<=3) return 1;
		if (octal>3&&octal<=5) return 2;
		if (octal>5&&octal<=7) {
			if (destX>originX&&destY<originY) return 1;
			return 3;
		}
		if (octal>7&&octal<=9) {
			if (originX>destX||originX<destX) {
				if (originY>destY) return 0;
				return 4;
			}
			return 4;
		}
		if (octal>9&&octal<=11) {
			if (destX<originX&&destY<originY) return 7;
			return 5;
		}
		if (octal>11&&octal<=13) return 6;
		if (octal>13&&octal<=15) return 7;
		return (int)(octal/8f);
	}
		
}
