/*
 * Shared helpers: random indices below a bound, linear lookups that return the first matching row
 * or -1, and reading a whole stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class Utils {

	private static Random random = new Random();

	public static int nextBelow(int n) {
		// The unsigned shift clears the sign bit, so the result lies in 0 to n-1; an n of 0 throws
		// ArithmeticException, and negative n can give negative results.
		return (random.nextInt() >>> 1) % n;
	}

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

	/**
	 * Reads the stream to its end, however its reads are split, and closes it.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[512];
			for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
