/*
 * Static lookup tables with six rows each; Bot reads cooldowns by team as the energy needed before
 * a strike.
 */
package unnamed;

public final class UnitTables {

	public static int[][] templates = new int[][] {
		new int[] {4, 2, 1, 13, 3, 0, 7, 9, 8},
		new int[] {4, 5, 2, 1, 13, 0, 11, 9, 8},
		new int[] {5, 4, 2, 1, 13, 3, 0, 6, 9, 8},
		new int[] {4, 5, 2, 1, 13, 3, 0, 6, 7, 9, 8},
		new int[] {4, 5, 2, 1, 13, 3, 0, 12, 9, 8},
		new int[] {}
	};

	public static int[] kinds = {0,1,2,0,1,2};

	public static int[] cooldowns = {13000,4000,5000,10000,5000,1000};
}
