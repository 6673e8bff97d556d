/*
 * Holds a kind value and a rectangle given by origin and size; getTriggerTime reports that kind
 * value as the trigger time.
 */
package unnamed;

public final class RevealEvent implements Bounded {
	private int kind;
	public int originX;
	public int originY;
	public int sizeX;
	public int sizeY;
	
	public RevealEvent(int kind, int originX, int originY,int sizeX, int sizeY){
		this.kind = kind;
		this.originX = originX;
		this.originY = originY;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
	}

	public final int getTriggerTime() {
		return this.kind;
	}

}
