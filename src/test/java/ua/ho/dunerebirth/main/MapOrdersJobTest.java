/*
 * Plays a fresh skirmish by keys and checks the player's orders on the map: the cursor and view,
 * selecting and moving units, deploying the MCV, the yard menu, placing buildings for money,
 * producing units and repair. Each test starts on a new battle. The helpers deploy and finish
 * buildings so that later tests can reach the menus of barracks, factory and airfield. Waits poll
 * the running game loop through Phone.until, so each one ends at its time-out.
 */
package ua.ho.dunerebirth.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import unnamed.Building;
import unnamed.Cell;
import unnamed.GrowList;
import unnamed.Soldier;

/**
 * The player's orders on the map, by keys on the running battle.
 */
public class MapOrdersJobTest {
    /**
     * Set afresh before each test: the battle's canvas, its viewport and player 0's first unit.
     */
    MapCanvas map;
    BattleView view;
    Soldier mcv;

    @Before
    public void battle() throws Exception {
        // freshBattle replaces a battle already running when the menu is not showing, so no test
        // inherits the previous one's world.
        map = Phone.freshBattle();
        assertNotNull(map);
        view = map.getViewport();
        mcv = (Soldier) Phone.me().units.get(0);
    }

    /** Deploys the MCV and finishes the yard, as the player would wait for it. */
    Building yard() throws Exception {
        // (6, 6) is player 0's starting cell; the first FIRE selects the MCV and the second, on
        // its own cell, deploys it.
        Phone.cursorTo(6, 6);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.FIRE);
        assertTrue("the MCV deploys on rock", Phone.until(new Phone.Condition() {
            public boolean met() {
                return Phone.me().techs.size() == 1;
            }
        }, 3000));
        return finish((Building) Phone.me().techs.get(0));
    }

    static Building finish(final Building b) throws Exception {
        // One health short of the level's maximum, so construction ends on the next gain instead
        // of running the whole build.
        b.health = Building.maxHealth[b.getLevel()] - 1;
        assertTrue(Phone.until(new Phone.Condition() {
            public boolean met() {
                return b.getState().kind == 1;
            }
        }, 3000));
        return b;
    }

    /** Places a building as the menu does and waits for it to stand. */
    static Building build(int level, final int x, final int y) throws Exception {
        // Built directly instead of through the menu; moveUnit returns false until the spot is
        // accepted, so the wait below retries it.
        final Building b = new Building(level, Phone.me());
        // the era that the last building gives counts from the next turn
        assertTrue("level " + level, Phone.until(new Phone.Condition() {
            public boolean met() {
                return Building.events.moveUnit(b, x, y, Phone.me());
            }
        }, 2000));
        return finish(b);
    }

    BaseCanvas openMenu(Building b) throws Exception {
        Phone.cursorTo(b.getPosition().getColumn(), b.getPosition().getRow());
        // '#' first clears any selection, so the first FIRE selects the building and the second
        // opens its menu.
        Phone.key('#');
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.FIRE);
        return (BaseCanvas) Phone.waitFor(BaseCanvas.class, 2000);
    }

    @Test
    public void cursorMovesACellAndTheViewScrollsUpToTheMapEdge() throws Exception {
        assertEquals(6, view.cursorX);
        Phone.action(Canvas.RIGHT);
        assertEquals(7, view.cursorX);
        Phone.cursorTo(0, 0);
        Phone.action(Canvas.LEFT);
        Phone.action(Canvas.UP);
        assertEquals(0, view.cursorX + view.cursorY + view.viewX + view.viewY);
        Phone.cursorTo(47, 47);
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.DOWN);
        assertEquals(47, view.cursorX);
        assertEquals(47, view.cursorY);
        assertTrue("the view followed", view.viewX > 30 && view.viewY > 30);
        // With 24-pixel cells on the 240-pixel-wide device, 10 cells fit across, so the cursor's
        // offset from the view must stay under 10.
        assertTrue("the cursor stays on screen", (view.cursorX - view.viewX) * 24 < 240);
    }

    @Test
    public void fireSelectsOwnUnitThenSendsItAlongAPath() throws Exception {
        Phone.action(Canvas.FIRE);
        assertEquals(1, view.state);
        assertTrue(view.getItem(0) == mcv);
        Phone.cursorTo(9, 8);
        Phone.action(Canvas.FIRE);
        // Movement runs on the game loop, so the test polls up to 15 seconds for arrival.
        assertTrue("it drives there", Phone.until(new Phone.Condition() {
            public boolean met() {
                return mcv.getPosition().getColumn() == 9 && mcv.getPosition().getRow() == 8;
            }
        }, 15000));
    }

    @Test
    public void fireOnAnEnemyOnlyShowsIt() throws Exception {
        assertTrue("the computer deploys its MCV", Phone.until(new Phone.Condition() {
            public boolean met() {
                return Building.events.getPlayer(1).techs.size() > 0;
            }
        }, 15000));
        final Cell enemy = (Cell) Building.events.getPlayer(1).techs.get(0);
        Phone.cursorTo(enemy.getPosition().getColumn(), enemy.getPosition().getRow());
        // FIRE on an enemy puts it in the view's list but leads to state 6, not to the selection
        // state 1.
        Phone.action(Canvas.FIRE);
        assertTrue(view.getItem(0) == enemy);
        assertTrue(Phone.until(new Phone.Condition() {
            public boolean met() {
                return view.state == 6;
            }
        }, 2000));
        Phone.action(Canvas.FIRE);
        assertTrue(Phone.current() == map);
    }

    @Test
    public void keyOneBoxSelectsOwnUnitsFireSendsThemAndPoundDeselects() throws Exception {
        // '1' opens a box at (5, 5) (state 2); FIRE at (7, 7) closes it, and the box holds the MCV
        // at (6, 6).
        Phone.cursorTo(5, 5);
        Phone.key('1');
        assertEquals(2, view.state);
        Phone.cursorTo(7, 7);
        Phone.action(Canvas.FIRE);
        assertEquals(1, view.state);
        assertTrue(view.getItem(0) == mcv);
        Phone.cursorTo(10, 6);
        Phone.action(Canvas.FIRE);
        // The unit's state now holds kind 1 and the target cell just chosen.
        assertEquals(1, mcv.getState().kind);
        assertEquals(10, mcv.getState().position.getColumn());
        Phone.key('#');
        assertEquals(0, view.state);
        assertEquals(0, view.unitList.size());
    }

    @Test
    public void mcvDeploysIntoAYardOnRock() throws Exception {
        // The yard keeps the MCV's column, and the unit list is empty because the MCV became the
        // yard.
        Building yard = yard();
        assertEquals(0, yard.getLevel());
        assertEquals(0, Phone.me().units.size());
        assertEquals(6, yard.getPosition().getColumn());
    }

    @Test
    public void yardMenuOpensAtRepairScrollsWrapsAndReturns() throws Exception {
        BaseCanvas menu = openMenu(yard());
        assertNotNull(menu);
        assertEquals("Ремонт first", 0, menu.selectedIndex);
        // UP from the first entry wraps to index 11, so the menu has twelve entries.
        Phone.action(Canvas.UP);
        assertEquals("wraps to the last building", 11, menu.selectedIndex);
        Phone.action(Canvas.DOWN);
        assertEquals(0, menu.selectedIndex);
        // Key -6, the left soft key, leaves the menu for the map.
        Phone.key(-6);
        assertNotNull(Phone.waitFor(MapCanvas.class, 2000));
    }

    @Test
    public void chosenBuildingIsPlacedWhereItMayStandAndDrawsMoney() throws Exception {
        BaseCanvas menu = openMenu(yard());
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertNotNull(Phone.waitFor(MapCanvas.class, 2000));
        assertEquals("placement mode", 3, view.state);
        // The cursor is still on the yard, so the placement is refused and placement mode stays.
        Phone.action(Canvas.FIRE);
        assertEquals("not on the yard", 3, view.state);
        Phone.cursorTo(8, 6);
        final int money = Phone.me().limit;
        Phone.action(Canvas.FIRE);
        assertEquals(0, view.state);
        // The new building is the second entry in techs, after the yard.
        final Building windtrap = (Building) Phone.me().techs.get(1);
        assertEquals(2, windtrap.getLevel());
        assertTrue("construction draws money until whole", Phone.until(new Phone.Condition() {
            public boolean met() {
                return windtrap.getState().kind == 1;
            }
        }, 10000));
        // At 3 money for every 5 health, a drop of 240 means 400 health was built and paid for.
        assertEquals("3 for every 5 health", money - 240, Phone.me().limit);
        menu = openMenu((Building) Phone.me().techs.get(0));
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.waitFor(MapCanvas.class, 2000);
        Phone.cursorTo(6, 8);
        Phone.action(Canvas.FIRE);
        // Tile (7, 9) is one cell down and right of the cursor at (6, 8), where the slab was
        // placed.
        assertEquals("slabs lay tiles", 3, Building.events.getMap().getTileKind(7, 9));
    }

    @Test
    public void barracksTrainInfantryBesideThemForMoney() throws Exception {
        yard();
        // Level 11 comes after a level 2 building; as noted in build, what that building unlocks
        // counts only from the next turn, which the retry waits out.
        build(2, 8, 6);
        Building barracks = build(11, 10, 4);
        BaseCanvas menu = openMenu(barracks);
        // Read after the menu opens and before the order, so the drop covers the training.
        final int money = Phone.me().limit;
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertNotNull(Phone.waitFor(MapCanvas.class, 2000));
        assertEquals("producing", 3, barracks.getState().kind);
        assertEquals("a trooper", 9, barracks.construction.getLevel());
        assertTrue(Phone.until(new Phone.Condition() {
            public boolean met() {
                return Phone.me().units.size() == 1;
            }
        }, 10000));
        Cell trooper = (Cell) Phone.me().units.get(0);
        // A squared distance of at most 9 keeps the trooper within 3 cells of the barracks'
        // position.
        assertTrue("beside the barracks", trooper.getPosition().distanceSquared(barracks.getPosition()) <= 9);
        // At least the cost of level 9 was paid; other spending may add to the drop.
        assertTrue("paid for", money - Phone.me().limit >= Soldier.cost[9]);
    }

    @Test
    public void theViewsOwnBuildMenuLeavesThePlayersListWhole() throws Exception {
        yard();
        build(2, 8, 6);
        GrowList barracks = new GrowList();
        barracks.add(build(11, 10, 4));
        int units = Phone.me().availableUnits.size();
        assertTrue(units > 0);
        // State 5 then 0 opens and closes the view's own build menu over the barracks list; the
        // count of the player's available units must not change.
        view.setUnits(barracks);
        view.setState(5);
        view.setState(0);
        assertEquals(units, Phone.me().availableUnits.size());
    }

    @Test
    public void factoryBuildsVehiclesAndTheAirfieldACarryall() throws Exception {
        yard();
        build(2, 8, 6);
        // Levels 2, 2, 3 and 6 come before the factory (4) and the airfield (10); each build waits
        // up to 2 seconds for its placement.
        build(2, 4, 6);
        build(3, 6, 10);
        build(6, 4, 8);
        Building factory = build(4, 9, 8);
        Building airfield = build(10, 4, 4);
        BaseCanvas menu = openMenu(factory);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.waitFor(MapCanvas.class, 2000);
        // The factory's product must match the first entry of availableBuildings, boxed so that
        // both sides compare as Integer.
        assertEquals("the first of the era's vehicles", Phone.me().availableBuildings.get(0),
                new Integer(factory.construction.getLevel()));
        menu = openMenu(airfield);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.waitFor(MapCanvas.class, 2000);
        assertEquals(5, airfield.getState().kind);
        // Counted after the order, so only the carryall taking off raises it by one.
        final int orders = Phone.me().orders.size();
        assertTrue("a carryall takes off", Phone.until(new Phone.Condition() {
            public boolean met() {
                return Phone.me().orders.size() == orders + 1;
            }
        }, 15000));
    }

    @Test
    public void repairMendsADamagedBuildingForMoneyThenIdles() throws Exception {
        final Building yard = yard();
        // The wait ends at 600 health with the building idle, and the charge is 100: here 100
        // health cost 100 money.
        yard.health = 500;
        int money = Phone.me().limit;
        BaseCanvas menu = openMenu(yard);
        // FIRE on the first entry, repair, closes the menu and starts mending.
        Phone.action(Canvas.FIRE);
        assertNotNull(Phone.waitFor(MapCanvas.class, 2000));
        assertTrue(Phone.until(new Phone.Condition() {
            public boolean met() {
                return yard.health == 600 && yard.getState().kind == 1;
            }
        }, 15000));
        assertEquals(money - 100, Phone.me().limit);
    }
}
