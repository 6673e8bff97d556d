package unnamed;

import java.util.Random;

public final class Utils {

	private static Random random = new Random();

	/**
	 * The unsigned shift clears the sign bit, so the result is 0 to n-1; n must be positive.
	 */
	public static int nextBelow(int n) {
		return (random.nextInt() >>> 1) % n;
	}

	/**
	 * Returns the first row whose first two values match, or -1.
	 */
	public static int indexOfPair(int[][] arr, int a, int b) {
		for(int i=0; i<arr.length; i++) {
			if(arr[i][0] == a && arr[i][1] == b) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOfFlags(boolean[][] arr, boolean a, boolean b, boolean c, boolean d) {
		for(int i=0; i<arr.length; i++) {
			if(arr[i][0] == a && arr[i][1] == b && arr[i][2] == c && arr[i][3] == d) {
				return i;
			}
		}
		return -1;
	}
}
