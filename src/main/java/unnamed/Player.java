/*
 * Holds one player's economy and progress: counters indexed by piece level, the lists of its
 * units, techs and orders, and a boxed build menu taken from GameTables.buildOrders for its kind.
 * registerPiece and unregisterPiece keep the per-level counters and the lists in step as pieces
 * come and go. updateEra then derives the era from counts, rebuilds the available buildings and
 * units, and sends idle orders to carry level-2 units, so it relies on counts and the lists being
 * current.
 */
package unnamed;

public final class Player {

    public int budget;
    public int bonus;
    public int era;
    private Integer[] costs;
    /**
     * Not set in the constructor, so it stays 0 until assigned; updateEra caps era at this value.
     */
    public int maxEra;
    public int limit;
    public boolean defeated;
    public int supplyUsed;

    /**
     * Twenty slots indexed by piece level, so piece levels must be 0 to 19; updateEra reads counts
     * to find the era.
     */
    public int[] counts;
    public int[] builtCounts;
    public int[] trainedCounts;
    public int[] lostCounts;
    private int wonderCount;

    public GrowList availableBuildings;
    public GrowList availableUnits;

    public GrowList units, techs;
    public GrowList orders;

    /**
     * Tier for each counts index, read by updateEra; indices 0 and 1 have tier 0 and never advance
     * the era.
     */
    private static int[] tierCosts = {0, 0, 1, 2, 4, 2, 3, 4, 3, 6, 5};
    /**
     * Shared by all players: each constructor takes the current value as its playerId and then
     * increments it, so ids follow creation order.
     */
    public static int playerCount = 0;
    public int playerId;
    public int kind;
    public int reserve;
    public int score;

    public Player(int parKind) {
        defeated = false;
        score = 0;
        budget = 1000;

        availableBuildings = new GrowList();
        availableUnits = new GrowList();
        orders = new GrowList();

        playerId = playerCount;
        playerCount++;
        kind = parKind;
        limit = 1000;

        era = 1;

        counts = new int[20];
        builtCounts = new int[20];
        lostCounts = new int[20];
        trainedCounts = new int[20];

        units = new GrowList();
        techs = new GrowList();

        bonus = GameTables.limits[kind];


        // Boxed once, parallel to buildOrders[kind], so updateEra can add these same Integer
        // objects to availableBuildings and availableUnits.
        costs = new Integer[GameTables.buildOrders[kind].length];
        for (int i = 0; i < GameTables.buildOrders[kind].length; i++) {
            costs[i] = new Integer(GameTables.buildOrders[kind][i]);
        }
    }

    /**
     * Type 0 goes to units, 1 to techs and 3 to orders. Any other type changes nothing.
     */
    public final void registerPiece(Cell piece) {
        switch (piece.getType()) {
            case 0: {
                trainedCounts[piece.level]++;
                units.add(piece);
                break;
            }
            case 1: {
                builtCounts[piece.level]++;
                if (piece.level == 12) {
                    wonderCount++;
                }
                techs.add(piece);
                break;
            }
            case 3: {
                orders.add(piece);
                break;
            }
        }
    }

    /**
     * Reverses registerPiece's list and counter changes, but also lowers lostCounts for units,
     * counts for type 1 and supplyUsed for type 3, none of which registerPiece raises.
     */
    public final void unregisterPiece(Cell piece) {
        switch (piece.getType()) {
            case 0: {
                lostCounts[piece.level]--;
                trainedCounts[piece.level]--;
                units.remove(piece);
                break;
            }
            case 1: {
                builtCounts[piece.level]--;
                counts[piece.level]--;
                if (piece.level == 12) {
                    wonderCount--;
                }
                techs.remove(piece);
                break;
            }
            case 3: {
                supplyUsed--;
                orders.remove(piece);
                break;
            }
        }
    }

    final void updateEra() {
        // bonus rises by one on every call while counts[9] is nonzero.
        if (counts[9] != 0) {
            bonus++;
        }
        int reachedEra = 0;

        // The era advances one tier at a time: reachedEra moves to t only when some nonzero count
        // has tier t and reachedEra is t - 1. Repeating the scan lets a lower index unlock after a
        // higher one. With counts nonzero at 2, 4, 5 and 6, the first pass reaches 1, 2 and 3, and
        // the second pass reaches 4 through index 4. With no count at index 2 the era stays 0.
        for (int i = 0; i < tierCosts.length; i++) {
            for (int j = 0; j < tierCosts.length; j++) {
                if (counts[j] != 0 && reachedEra == tierCosts[j] - 1) {
                    reachedEra = tierCosts[j];
                }
            }

        }

        era = reachedEra;
        if (era > this.maxEra) {
            era = this.maxEra;
        }

        // Setting size to 0 empties both lists in place before they are refilled.
        availableBuildings.size = 0;
        availableUnits.size = 0;
        for (int k = 0; k < GameTables.buildOrders[kind].length; k++) {
            // An entry qualifies when its required era is reached and its build type is 1 or 2. It
            // also qualifies when it is the value 1, era is below 4 and maxEra is at least 4.
            if (Soldier.requiredEras[GameTables.buildOrders[kind][k]] <= era
                    && (Soldier.buildTypes[GameTables.buildOrders[kind][k]] == 2
                    || Soldier.buildTypes[GameTables.buildOrders[kind][k]] == 1)
                    || GameTables.buildOrders[kind][k] == 1 && era < 4 && maxEra >= 4) {
                availableBuildings.add(costs[k]);
            }

        }

        for (int l = 0; l < GameTables.buildOrders[kind].length; l++) {
            if (Soldier.requiredEras[GameTables.buildOrders[kind][l]] <= era && Soldier.buildTypes[GameTables.buildOrders[kind][l]] == 0) {
                availableUnits.add(costs[l]);
            }
        }

        // Runs only while counts[3] is nonzero. A level-2 unit claims the first empty order in
        // state 0 when it is either full and in state 2 or in state 3. The unit moves to state 12,
        // and the order gets a kind 1 command to the unit's position.
        for (int unitIndex = 0; unitIndex < units.size; unitIndex++) {
            Soldier unit = (Soldier) units.get(unitIndex);
            if (2 == unit.level && counts[3] > 0) {
                try {
                    if ((unit.captureProgress >= 1000 && unit.state.kind == 2
                            || unit.state.kind == 3 && unit.state.kind != 12)
                            && orders.size != 0) {
                        for (int orderIndex = 0; orderIndex < orders.size; orderIndex++) {
                            Aircraft order;
                            if ((order = (Aircraft) orders.get(orderIndex)).carried == null
                                    && order.state.kind == 0) {
                                unit.state.kind = 12;
                                Order cell = new Order();
                                cell.position = new Point(0, 0);
                                cell.position.column=unit.position.column;
                                cell.position.row= unit.position.row;
                                cell.kind = 1;
                                order.setState(cell);
                                break;
                            }
                        }
                    }
                } catch (Exception exception) {
                    System.out.println("Player: " + playerId + " Unit:" + unit + " Base:" + unit.building);
                    exception.printStackTrace();
                }
            }

        }

        // The size is read once before the loop. Idle orders carrying a level-2 unit get a kind 1
        // command.
        int orderCount = orders.size;
        for (int orderIndex = 0; orderIndex < orderCount; orderIndex++) {
            Aircraft order;
            if ((order = (Aircraft) orders.get(orderIndex)).carried != null
                    && order.carried.level == 2 && order.state.kind == 0) {
                Order command = new Order();
                command.position = new Point(0, 0);
                // Full units (captureProgress 1000 or more) with a base go to the base position
                // shifted by (2, 1). All others go back to their state position.
                if (order.carried.captureProgress >= 1000
                        && order.carried.building != null) {
                    command.position.column=order.carried.building.position.column + 2;
                    command.position.row=order.carried.building.position.row + 1;
                } else {
                    command.position.column=order.carried.state.position.column;
                    command.position.row=order.carried.state.position.row;
                }
                command.kind = 1;
                order.setState(command);
            }
        }

    }

    /**
     * True when techs is empty or holds only levels 1, 7 and 8.
     */
    public final boolean allTechsResearched() {
        int buildingsToBuild = 0;
        for (int i = 0; i < techs.size; i++) {
            Building building;
            if (((building = (Building) techs.get(i)).level != 1
                    && building.level != 8 && building.level != 7)) {
                buildingsToBuild++;
            }
        }
        if (buildingsToBuild == 0) {
            return true;
        }
        return false;
    }
}
