/*
 * Plans a short route of single-tile steps by running two greedy walkers from the same start for
 * up to 30 passes. Each walker heads along the sign of the offset to the target and, when blocked,
 * tries other directions in turn, the two rotating opposite ways. Steps are stored as offsets in
 * forwardPath or backwardPath. findPath keeps one of the lists, and callers then read it with
 * nextStep until atEnd.
 */
package unnamed;

public final class Path {
	/**
	 * Offsets in clockwise order starting from row-decreasing, with row growing downward; the
	 * indices match Cell.directionTo.
	 */
	private static int[][] directions=new int[][] {{0,-1},{1,-1},{1,0},{1,1},{0,1},{-1,1},{-1,0},{-1,-1}};
	/**
	 * Shared by every call, so its index is set afresh before each try.
	 */
	private static FrameCycler rotator=new FrameCycler(directions);
	private GrowList forwardPath=new GrowList();
	private GrowList backwardPath=new GrowList();
	private boolean forwardFirst;
	/**
	 * Starts at -1 so the first nextStep returns element 0.
	 */
	private int pathIndex=-1;
	private int endIndex=0;
	private Path() {
		
	}
	
	private void addStep(Point step,boolean forward) {
		if (forward) forwardPath.add(step);
		else backwardPath.add(step);
	}
	
	public final Point nextStep() {
		pathIndex++;
		if (forwardFirst) return (Point)forwardPath.get(pathIndex);
		else return (Point)backwardPath.get(pathIndex);
	}
	
	/**
	 * True once the last step has been returned, since endIndex is the last index of the chosen
	 * list.
	 */
	public final boolean atEnd() {
		if (pathIndex==endIndex) return true;
		return false;
	}
	
	public static Path findPath(GameMap map,int column,int row,int target0,int target1,int type) {		
		// Returns null when already at the target, and later when neither walker moved.
		if (target0==column&&target1==row) return null;
		Path path=new Path();
		int iterations=30;		
		int originalX=column;
		int originalY=row;
		int currentX=column;
		int currentY=row;
		int currentDX0=0;
		int currentDY0=0;
		int currentDX1=0;
		int currentDY1=0;
		boolean pathFound0=false;
		boolean pathFound1=false;
		// Each pass moves each unfinished walker at most one tile. A walker whose 8 neighbours are
		// all blocked stays put, and a walker can end short of the target after 30 passes.
		for (int i=0;i<iterations;i++) {
			int xDirection0=currentX-target0;
			int yDirection0=currentY-target1;
			int dx0=0;
			int dy0=0;
			if (xDirection0>0) dx0=-1;
			if (xDirection0<0) dx0=1;
			if (yDirection0>0) dy0=-1;
			if (yDirection0<0) dy0=1;
			currentDX0=dx0;
			currentDY0=dy0;
			for (int j=0;j<8;j++) {
				if (!pathFound0) {
					// Resetting to the current offset and then stepping the rotator turns one
					// entry further on each failed try, so 8 tries cover every direction.
					rotator.setIndex(RandomUtil.indexOfPair(directions,currentDX0,currentDY0));	
					int[] move=new int[] {currentDX0,currentDY0};
					if (map.canPlace(currentX+move[0],currentY+move[1],type)) {
						currentX+=currentDX0;
						currentY+=currentDY0;
						// Offsets, not positions, are stored, so the path replays from the start
						// tile.
						path.addStep(new Point(currentDX0,currentDY0),true);	
						if (currentX==target0&&currentY==target1) pathFound0=true;
						break;
					}
					// A blocked target tile still gets a final step recorded, without moving the
					// walker, and the walker stops there.
					if (currentX+currentDX0==target0&&currentY+currentDY0==target1) {
						path.addStep(new Point(currentDX0,currentDY0), true);
						pathFound0=true;
						break;
					}
					rotator.previous();
					move=rotator.current();
					currentDX0=move[0];
					currentDY0=move[1];	
				}
			}
			//second walker, turning the other way around obstacles
			int xDirection1=originalX-target0;
			int yDirection1=originalY-target1;
			int dx1=0;
			int dy1=0;
			if (xDirection1>0) dx1=-1;
			if (xDirection1<0) dx1=1;
			if (yDirection1>0) dy1=-1;
			if (yDirection1<0) dy1=1;
			currentDX1=dx1;
			currentDY1=dy1;
			for (int j=0;j<8;j++) {
				if (!pathFound1) {
					rotator.setIndex(RandomUtil.indexOfPair(directions,currentDX1,currentDY1));
					int[] move=new int[] {currentDX1,currentDY1};
					if (map.canPlace(originalX+move[0],originalY+move[1],type)) {
						originalX+=currentDX1;
						originalY+=currentDY1;
						path.addStep(new Point(currentDX1,currentDY1),false);
						if (originalX==target0&&originalY==target1) pathFound1=true;
						break;
					}
					if (originalX+move[0]==target0&&originalY+move[1]==target1) {
						path.addStep(new Point(move[0],move[1]), false);
						pathFound1=true;
						break;
					}
					rotator.next();
					move=rotator.current();
					currentDX1=move[0];
					currentDY1=move[1];
				}
			}
		}
		//decide which path to use: the backward one unless the forward one has fewer steps
		Point fForward=null;
		if (path.forwardPath.size!=0) fForward=(Point)path.forwardPath.get(path.forwardPath.size-1);
		Point fBackward=null;
		if (path.backwardPath.size!=0) fBackward=(Point)path.backwardPath.get(path.backwardPath.size-1);
		int powerDistance0=0;
		if (fForward==null) powerDistance0=10000;
		else powerDistance0=(fForward.column-target0)*(fForward.column-column)+(fForward.row-target1)*(fForward.row-target1);
		int powerDistance1=0;
		if (fBackward==null) powerDistance1=10000;
		else powerDistance1=(fBackward.column-target0)*(fBackward.column-column)+(fBackward.row-target1)*(fBackward.row-target1);	
		if (fBackward==null&&fForward==null) return null;
		if ((powerDistance0>powerDistance1&&path.forwardPath.size>=path.backwardPath.size)||
			path.forwardPath.size>=path.backwardPath.size) {			
			path.forwardFirst=false;
			// Example: from (0,0) to (3,0) on open ground, both lists hold three (1,0) steps, so
			// the backward list is used with endIndex 2.
			path.endIndex=path.backwardPath.size-1;
		} else {
			path.forwardFirst=true;
			path.endIndex=path.forwardPath.size-1;
		}
		return path;
	}
	
}
