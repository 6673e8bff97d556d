/*
 * Static helpers: a shared random source and linear searches that return the first matching row
 * index, or -1.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil {
    private static Random random = new Random();

    public static int nextBelow(int range) {
        // The >>>1 clears the sign bit, so the remainder lies in 0 to range-1; range must be
        // positive.
        return(random.nextInt()>>>1) % range;
    }

    public static int indexOfPair(int[][] array, int a,int b) {
        for(int i = 0; i < array.length; i++) {
            if (array[i][0] == a && array[i][1] == b) 
                return i;
        } 
        return -1;
    }

    public static int indexOfFlags(boolean[][] m, boolean a, boolean b, boolean c, boolean d) {
        for(int i = 0; i < m.length; ++i) {
            if (m[i][0] == a && m[i][1] == b && m[i][2] == c && m[i][3] == d) 
                return i;
        } 
        return -1;
    }

}
