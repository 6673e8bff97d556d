/*
 * Order holder: a numeric state code plus its target position.
 */
package unnamed;

public final class Marker {
	public int state;
	public Point position;
}
