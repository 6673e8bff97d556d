/*
 * Holds a count and a last-time value, with no behaviour.
 */
package ua.ho.dunerebirth.main;

public final class Snapshot {
	public int count;
	long lastTime = 0L;
}
