/*
 * Integer grid coordinate with squared distances; distanceSquaredOffset subtracts offset squared,
 * e.g. differences 3 and 4 with offset 2 give 25-4=21.
 */
package unnamed;

public final class Point {
	int column;
	int row;
	
	public Point(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public final int distanceSquared(Point other) {
		return (column-other.column)*(column-other.column) + (row-other.row)*(row-other.row);
	}
	
	public final int getColumn() {
		return column;
	}
	
	public final int getRow() {
		return row;
	}

	public final int distanceSquaredOffset(Point other, int offset) {
		return (column-other.column)*(column-other.column) + (row-other.row)*(row-other.row) - offset*offset;
	}
}
