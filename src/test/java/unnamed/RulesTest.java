/*
 * Tests map and player rules directly on the model classes, without the game screen: where
 * buildings may be deployed, paths round mountains, where a carryall lands, region queries, script
 * events, era progress and the cost of construction. map builds a GameMap filled with one tile
 * kind, with two layers and a listener that ignores every write. finished writes a complete
 * building into each cell of its footprint. Tests that update buildings or run the planner first
 * register the player with a GameState through addPlayer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Rules the map jobs rest on, through the real model classes and no art.
 */
public class RulesTest {

    /** A grid whose listener drops every write, as the map screen's board would draw them. */
    static GameMap map(int width, int height, byte tileKind) {
        GameMap map = new GameMap(width, height);
        // The empty listener takes the map's write notifications, so no drawing board is needed
        // for the grid to work.
        map.listener = new GridWriter() {
            public void putValue(int x, int y, int value) {
            }

            public void putByte(int x, int y, byte value) {
            }

            public void putFlag(int x, int y, boolean f) {
            }
        };
        // Two layers, indexed 0 and 1 by player, as the reveal tests read them with getLayer.
        map.allocateLayers(2);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                map.setTileKind(x, y, tileKind);
            }
        }
        return map;
    }

    static Building finished(int level, Player owner, GameMap map, int x, int y) {
        Building b = new Building(level, owner);
        b.setPosition(new Point(x, y));
        // State kind 1 marks a finished building; kind 0 means it is still under construction,
        // which canDeploy treats as giving no reach.
        b.getState().kind = 1;
        for (int i = 0; i < b.width; i++) {
            for (int j = 0; j < b.height; j++) {
                map.setOccupant(x + i, y + j, b);
            }
        }
        return b;
    }

    @Test
    public void canDeployNeedsRockEraAndAnOwnFinishedBuildingNearby() {
        GameMap map = map(16, 16, (byte) 1);
        Player player = new Player(0);
        player.era = 0;
        Building yard = finished(0, player, map, 2, 2);
        // A windtrap at (4, 2) sits beside the yard at (2, 2). Tile kinds 1 and 3 count as rock,
        // and turning (5, 3) to sand (kind 0) fails the check, so that cell lies inside the
        // windtrap's footprint.
        assertTrue("windtrap on rock beside the yard", map.canDeploy(2, 4, 2, -1, player));
        map.setTileKind(5, 3, (byte) 0);
        assertFalse("one sand tile under the footprint", map.canDeploy(2, 4, 2, -1, player));
        map.setTileKind(5, 3, (byte) 3);
        assertTrue("slab counts as rock", map.canDeploy(2, 4, 2, -1, player));
        assertFalse("a refinery needs era 1", map.canDeploy(3, 4, 2, -1, player));
        player.era = 1;
        assertTrue(map.canDeploy(3, 4, 2, -1, player));
        // The placement also fails when it is too far from the owner's buildings at (10, 10),
        // overlaps the yard at (3, 3), rests on an unfinished yard, or belongs to another player.
        assertFalse("nothing of the owner within reach", map.canDeploy(2, 10, 10, -1, player));
        assertFalse("footprint on the yard", map.canDeploy(2, 3, 3, -1, player));
        yard.getState().kind = 0;
        assertFalse("a yard under construction gives no reach", map.canDeploy(2, 4, 2, -1, player));
        assertFalse("another house's building gives no reach",
                map.canDeploy(2, 4, 2, -1, new Player(1)));
    }

    @Test
    public void deployedMcvMayOverlapOnlyItself() {
        GameMap map = map(16, 16, (byte) 1);
        Player player = new Player(0);
        Soldier mcv = new Soldier(1, player);
        mcv.setPosition(new Point(8, 8));
        map.setOccupant(8, 8, mcv);
        // For a yard (level 0), the fourth argument is the id of the one object allowed under the
        // footprint. Only the MCV's own id passes, and sand at (9, 9) fails it, so the footprint
        // reaches (9, 9).
        assertTrue("no building needed nearby", map.canDeploy(0, 8, 8, mcv.instanceId, player));
        assertFalse(map.canDeploy(0, 8, 8, mcv.instanceId + 1, player));
        map.setTileKind(9, 9, (byte) 0);
        assertFalse("sand under the yard", map.canDeploy(0, 8, 8, mcv.instanceId, player));
    }

    @Test
    public void pathLeadsRoundAMountainToTheTarget() {
        GameMap map = map(12, 12, (byte) 0);
        // A wall of kind-4 tiles in column 5, rows 2 to 8, lies between (2, 5) and (8, 5). The
        // path's steps are offsets added to the start, and the 60-step cap stops the loop if the
        // path never ends.
        for (int y = 2; y <= 8; y++) {
            map.setTileKind(5, y, (byte) 4);
        }
        Path path = Path.findPath(map, 2, 5, 8, 5, 0);
        int x = 2;
        int y = 5;
        for (int steps = 0; !path.atEnd() && steps < 60; steps++) {
            Point step = path.nextStep();
            x += step.getColumn();
            y += step.getRow();
            assertTrue("a tank never stands on the mountain", map.getTileKind(x, y) != 4);
        }
        assertEquals(8, x);
        assertEquals(5, y);
        map.setTileKind(5, 5, (byte) 4);
        // The last argument is the unit level; level 9 may stand on kind 4 where the tank's level
        // 0 path may not.
        assertTrue("infantry may cross mountains", map.canPlace(5, 5, 9));
    }

    @Test
    public void aPathToABlockedTileEndsWithOneStepIntoIt() {
        GameMap map = map(12, 12, (byte) 0);
        map.setTileKind(6, 5, (byte) 4);
        // The target (6, 5) is blocked and lies four columns from (2, 5), and the path must still
        // take exactly four steps, the last one into the blocked tile.
        Path path = Path.findPath(map, 2, 5, 6, 5, 0);
        int steps = 0;
        for (; !path.atEnd() && steps < 60; steps++) {
            path.nextStep();
        }
        assertEquals(4, steps);
    }

    @Test
    public void aCarryallFindingItsCellTakenFliesOnToTheNearestFreeOne() {
        GameMap map = map(12, 12, (byte) 0);
        Player player = new Player(0);
        // A tank holds the target (10, 5). Once the carryall reaches column 10, its heading of
        // 3π/4 points to (9, 4), and within 20 updates its cargo must be set down there.
        map.setOccupant(10, 5, new Soldier(0, player));
        Aircraft carryall = new Aircraft(player);
        carryall.setPosition(new Point(5, 5));
        carryall.carried = new Soldier(9, player);
        Order order = new Order();
        order.kind = 1;
        order.position = new Point(10, 5);
        carryall.setState(order);
        for (int i = 0; i < 100 && carryall.position.column != 10; i++) {
            carryall.update(map, null);
        }
        assertEquals("on to the cell up and left", 3 * Math.PI / 4, carryall.heading, 0.01);
        for (int i = 0; i < 20 && carryall.carried != null; i++) {
            carryall.update(map, null);
        }
        assertTrue(map.getOccupant(9, 4) != null);
    }

    /**
     * Every tile is kind 5. A level-11 building made one point short of a level-9 unit finishes it
     * in one update and enters state kind 6. The test passes only if the planner's dispatch
     * returns within the 10-second timeout.
     */
    @Test(timeout = 10000)
    public void withNoFreeCellWithinNineTheSearchForOneEnds() {
        GameState game = new GameState(null);
        GameMap map = map(24, 24, (byte) 5);
        game.setMap(map);
        Player player = new Player(0);
        game.addPlayer(player, -1);
        player.reserve = 10;
        player.limit = 1000;
        Building barracks = finished(11, player, map, 10, 10);
        barracks.startConstruction(9);
        barracks.construction.health = Soldier.maxHealth[9] - 1;
        barracks.update(map, null);
        assertEquals("the trooper waits for a carryall", 6, barracks.getState().kind);
        Soldier trooper = new Soldier(9, player);
        trooper.setPosition(new Point(4, 4));
        new Planner(player, game, 3).dispatch(trooper);
    }

    @Test
    public void occupantsOfARegionPastTheTopLeftEdgeAreOnlyThoseInsideIt() {
        GameMap map = map(8, 8, (byte) 0);
        Soldier outside = new Soldier(0, new Player(0));
        map.setOccupant(3, 0, outside);
        // The region starts at (-2, -1), outside the map; the soldier at (3, 0) lies beyond its
        // width and must not be returned despite the clipping at the edge.
        Cell[] cells = map.getOccupantsIn(-2, -1, 4, 2);
        for (int i = 0; i < cells.length; i++) {
            assertTrue(cells[i] != outside);
        }
    }

    @Test
    public void scriptEventsDueOnTheSameTurnAllFire() {
        final StringBuilder shown = new StringBuilder();
        // Both drawMessage calls carry 5 as their first argument, so triggerEvents(5) must pass
        // both records, in script order, to the sink, which appends each record's name.
        ScriptLoader script = new ScriptLoader("drawMessage(5,a,0,10);drawMessage(5,b,0,10)");
        script.messageSink = new Callback() {
            public void onResult(Record record) {
                shown.append(record.name);
            }
        };
        script.triggerEvents(5);
        assertEquals("ab", shown.toString());
    }

    @Test
    public void eraFollowsFinishedBuildingsAndFillsBothLists() {
        Player player = new Player(0);
        player.maxEra = 6;
        // With maxEra 6, each building level in the chain 2, 3, 6, 4 raises the era by one, up to
        // 4; lowering maxEra to 2 then caps the era at 2 even though the buildings would allow 4.
        player.updateEra();
        assertEquals(0, player.era);
        assertEquals("only the MCV before era 4", 1, player.availableBuildings.size());
        assertEquals(0, player.availableUnits.size());
        int[] chain = {2, 3, 6, 4};
        for (int i = 0; i < chain.length; i++) {
            player.counts[chain[i]] = 1;
            player.updateEra();
            assertEquals(i + 1, player.era);
        }
        assertEquals("factory list of house 0 at era 4", "[4, 2, 1, 3, 0]", list(player.availableBuildings));
        assertEquals("barracks list", "[9, 8]", list(player.availableUnits));
        player.maxEra = 2;
        player.updateEra();
        assertEquals("capped by the mission", 2, player.era);
    }

    /**
     * Formats a GrowList as "[a, b]" so a whole list can be compared in one assertion.
     */
    static String list(GrowList l) {
        StringBuffer s = new StringBuffer("[");
        for (int i = 0; i < l.size(); i++) {
            s.append(i == 0 ? "" : ", ").append(l.get(i));
        }
        return s.append("]").toString();
    }

    @Test
    public void allTechsResearchedLooksAtBuildingLevels() {
        Player player = new Player(0);
        GameMap map = map(8, 8, (byte) 1);
        player.techs.add(finished(1, player, map, 0, 0));
        player.techs.add(finished(7, player, map, 3, 3));
        // Levels 1 and 7 alone count as all researched; adding a level-2 building makes the answer
        // false.
        assertTrue("slabs and turrets only", player.allTechsResearched());
        player.techs.add(finished(2, player, map, 5, 5));
        assertFalse("a windtrap still stands", player.allTechsResearched());
    }

    @Test
    public void constructionChargesMoneyUntilWholeThenCountsForTheOwner() {
        GameState game = new GameState(null);
        GameMap map = map(8, 8, (byte) 1);
        game.setMap(map);
        Player player = new Player(0);
        game.addPlayer(player, -1);
        Building windtrap = new Building(2, player);
        windtrap.setPosition(new Point(2, 2));
        player.limit = 10;
        // Each update charges 3, so money goes 10, 7, 4 and then stops, because a further charge
        // would leave 1; construction stays at kind 0 meanwhile.
        for (int i = 0; i < 10; i++) {
            windtrap.update(map, null);
        }
        assertEquals("waits rather than go down to 1", 4, player.limit);
        assertEquals(0, windtrap.getState().kind);
        player.limit = 1000;
        // Counting updates until the state leaves kind 0 checks that the cost was exactly 3 per
        // update. The finished windtrap has 400 health, is counted in counts[2], adds 110 to the
        // reserve and occupies (3, 3) within its footprint.
        int updates = 0;
        while (windtrap.getState().kind == 0) {
            windtrap.update(map, null);
            updates++;
        }
        assertEquals(400, (int) windtrap.health);
        assertEquals(1000 - 3 * updates, player.limit);
        assertEquals(1, player.counts[2]);
        assertEquals("a windtrap gives power", 110, player.reserve);
        assertTrue(map.getOccupant(3, 3) == windtrap);
    }
}
