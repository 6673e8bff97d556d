/*
 * Five-entry static tables; Planner reads limits by player kind as the bonus threshold that
 * triggers a player event.
 */
package unnamed;

public final class GameTables {

  public static int[][] buildOrders = { 
        {4, 2, 1, 3, 0, 7, 9, 8},
        {4, 5, 2, 1, 0, 11, 9, 8},
        {5, 4, 2, 1, 3, 0, 6, 9, 8},
        {4, 5, 2, 1, 3, 0, 6, 7, 9, 8},
        {4, 5, 2, 1, 3, 0, 12, 9, 8}
  };

  public static int[] kinds = { 0, 1, 2, 0, 1 };
  public static int[] limits = new int[]{13000, 4000, 5000, 10000 , 5000};

}
