package unnamed;

public final class Point {
	int x;
	int y;
	
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int distanceSquared(Point other) {
		return (x-other.x)*(x-other.x) + (y-other.y)*(y-other.y);
	}
	
	public final int getX() {
		return x;
	}
	
	public final int getY() {
		return y;
	}

	/**
	 * Squared distance minus offset squared; (3,4) apart with offset 2 gives 25-4=21.
	 */
	public final int distanceSquaredOffset(Point other, int offset) {
		return (x-other.x)*(x-other.x) + (y-other.y)*(y-other.y) - offset*offset;
	}
}
