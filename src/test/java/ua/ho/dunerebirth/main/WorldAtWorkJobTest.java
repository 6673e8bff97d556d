/*
 * Drives a freshly started battle tick by tick and checks combat, harvesting, the AI planner, the
 * palace weapon, the overview key, fog of war and power. The @Before method halts the map loop and
 * keeps the world and both players in fields that every helper and test shares. Because the loop
 * is halted, the world advances only through Phone.tick. Most tests first turn the MCV into a yard
 * with yard(), then add buildings with stand and enemies with unit, and tick until the rule under
 * test shows.
 */
package ua.ho.dunerebirth.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import unnamed.Blast;
import unnamed.Building;
import unnamed.Cell;
import unnamed.Order;
import unnamed.GameState;
import unnamed.Player;
import unnamed.Point;
import unnamed.Soldier;

/**
 * The world at work in a battle: the map's loop is stopped and the test ticks the world as that
 * loop does, so the rules run turn by turn.
 */
public class WorldAtWorkJobTest {
    GameState world;
    Player me;
    Player ai;

    @Before
    public void battle() throws Exception {
        Phone.freshBattle();
        // After this call nothing moves between ticks, so each check sees the world exactly as the
        // last Phone.tick left it.
        world = Phone.stopLoop();
        me = world.getPlayer(0);
        ai = world.getPlayer(1);
    }

    /** Places a building as the build menu does and ticks until it stands whole. */
    Building stand(int level, int x, int y) {
        Building b = new Building(level, me);
        // moveUnit may refuse the placement, so it is retried at most three times with one tick
        // between tries; the assertion then checks the building really landed in column x.
        for (int i = 0; i < 3 && !world.moveUnit(b, x, y, me); i++) {
            Phone.tick(1);
        }
        assertTrue("level " + level + " placed", b.getPosition().getColumn() == x);
        // One point short of the level's maximum health, so two ticks finish construction and the
        // state kind moves off 0 without waiting out a full build.
        b.health = Building.maxHealth[level] - 1;
        Phone.tick(2);
        assertTrue(b.getState().kind != 0);
        return b;
    }

    Building yard() {
        // Player 0's first unit is taken to be the MCV and given order kind 6 at (6, 6); after two
        // ticks its first tech is the yard that replaced it, and health 599 lets two more ticks
        // finish that yard.
        Soldier mcv = (Soldier) me.units.get(0);
        order(mcv, 6, 6, 6);
        Phone.tick(2);
        Building yard = (Building) me.techs.get(0);
        yard.health = 599;
        Phone.tick(2);
        return yard;
    }

    Soldier unit(int level, Player owner, int x, int y) {
        // Puts a soldier of any owner straight onto the map with placeObject, skipping the
        // placement checks that stand goes through.
        Soldier s = new Soldier(level, owner);
        s.setPosition(new Point(x, y));
        world.placeObject(s);
        return s;
    }

    /** An order as MapCanvas gives it to a ground unit: kind 6 deploys, 1 moves to (x, y). */
    static void order(Soldier s, int kind, int x, int y) {
        Order o = new Order();
        o.kind = kind;
        o.position = new Point(x, y);
        s.setState(o);
    }

    @Test
    public void unitsAndTurretsShootEnemiesInRangeUntilTheyDie() {
        yard();
        stand(2, 8, 6);
        stand(3, 6, 10);
        stand(6, 4, 8);
        Building turret = stand(7, 10, 9);
        Soldier tank = unit(0, me, 9, 4);
        Soldier near = unit(9, ai, 11, 4);
        unit(9, ai, 12, 11);
        boolean turretFired = false;
        boolean tankFired = false;
        // Runs up to 400 ticks, until the near enemy at (11, 4) is dead and the turret has fired.
        // Every tick scans all objects for a Blast whose shooter is the turret or the tank,
        // compared by reference.
        for (int t = 0; t < 400 && (near.health > 0 || !turretFired); t++) {
            Phone.tick(1);
            for (int i = 0; i < world.getObjectCount(); i++) {
                Cell c = world.getObject(i, false);
                turretFired |= c instanceof Blast && ((Blast) c).shooter == turret;
                tankFired |= c instanceof Blast && ((Blast) c).shooter == tank;
            }
        }
        assertTrue("projectiles fly", turretFired && tankFired);
        assertTrue("health falls to death", near.health <= 0);
        // Two more ticks let the dead unit leave both its map cell and the AI's unit list.
        Phone.tick(2);
        assertTrue("the dead leave the map", world.getMap().getOccupant(11, 4) == null);
        for (int i = 0; i < ai.units.size(); i++) {
            assertTrue(ai.units.get(i) != near);
        }
        assertTrue(tank.health > 0 && turret.health > 0);
    }

    @Test
    public void aRefineryBringsAHarvesterThatFillsOnSpiceAndPaysAtTheDock() {
        yard();
        stand(2, 8, 6);
        Building refinery = stand(3, 11, 6);
        assertEquals("a refinery raises the capacity", 3000, me.budget);
        Soldier harvester = null;
        // Waits up to 400 ticks for a level-2 unit of player 0 whose claimed flag is false, and
        // takes it as the harvester the refinery brought.
        for (int t = 0; t < 400 && harvester == null; t++) {
            Phone.tick(1);
            for (int i = 0; i < me.units.size(); i++) {
                Soldier s = (Soldier) me.units.get(i);
                if (s.getLevel() == 2 && !s.claimed) {
                    harvester = s;
                }
            }
        }
        assertTrue("brought by a carryall", harvester != null);
        // Waits until the harvester's state is kind 5. The next check shows this is the state in
        // which it harvests: ten ticks lower the cell's spice level by exactly 10.
        for (int t = 0; t < 600 && harvester.getState().kind != 5; t++) {
            Phone.tick(1);
        }
        Point field = harvester.getPosition();
        int spice = world.getMap().getLevel(field.getColumn(), field.getRow());
        Phone.tick(10);
        assertEquals("the cell gives up its spice", spice - 10,
                world.getMap().getLevel(field.getColumn(), field.getRow()));
        // Setting captureProgress to 995 sends the harvester to the dock quickly. With the money
        // reset to 100, any rise shows that it paid, and it must then stand two columns right of
        // the refinery's column.
        harvester.captureProgress = 995;
        me.limit = 100;
        for (int t = 0; t < 1500 && me.limit <= 100; t++) {
            Phone.tick(1);
        }
        assertTrue("money rises at the dock", me.limit > 100);
        assertEquals(refinery.getPosition().getColumn() + 2, harvester.getPosition().getColumn());
        // Money set equal to capacity must still equal it after 20 more ticks, so unloading never
        // adds past the budget.
        me.limit = me.budget;
        Phone.tick(20);
        assertEquals("never past the capacity", me.budget, me.limit);
        // Killing the harvester must make the refinery order one replacement within three ticks,
        // counted in trainedCounts[2].
        harvester.health = 0;
        Phone.tick(3);
        assertEquals("a harvester is sent again", 1, me.trainedCounts[2]);
    }

    @Test
    public void plannerDeploysBuildsProducesAndAttacks() {
        int attacking = 0;
        // Ticks up to 10000 times until any AI unit is in state kind 14, which the test treats as
        // attacking. The assertions after the loop then read the order of the AI's tech list:
        // level 0 first, level 2 second, and the first level 3 before index 4.
        for (int t = 0; t < 10000 && attacking == 0; t++) {
            Phone.tick(1);
            for (int i = 0; i < ai.units.size(); i++) {
                if (((Cell) ai.units.get(i)).getState().kind == 14) {
                    attacking++;
                }
            }
        }
        assertEquals("deployed", 0, ((Cell) ai.techs.get(0)).getLevel());
        assertEquals("its build order: windtrap first", 2, ((Cell) ai.techs.get(1)).getLevel());
        int refinery = 0;
        while (refinery < ai.techs.size() && ((Cell) ai.techs.get(refinery)).getLevel() != 3) {
            refinery++;
        }
        assertTrue("then a refinery, before a third windtrap", refinery < 4);
        int fighters = 0;
        for (int i = 0; i < ai.units.size(); i++) {
            // Units other than level 2, the harvester level from the previous test, count as
            // fighters.
            fighters += ((Cell) ai.units.get(i)).getLevel() != 2 ? 1 : 0;
        }
        assertTrue("produced units", fighters > 0);
        assertTrue("sent a group to attack", attacking > 0);
    }

    @Test
    public void palaceFiresItsWeaponAtTheCursorOnceChargedAndSpendsTheCharge() throws Exception {
        yard();
        stand(2, 8, 6);
        stand(2, 4, 6);
        stand(3, 6, 10);
        stand(6, 4, 8);
        stand(4, 9, 8);
        stand(10, 4, 4);
        Building palace = stand(9, 9, 10);
        assertTrue("charged", me.bonus >= unnamed.GameTables.limits[me.kind]);
        // The first FIRE, with the cursor on the palace at (9, 10), selects it. The second FIRE,
        // at (40, 6), must append exactly one object: a level-5 Blast fired by the palace, which
        // ends up last in the object list.
        Phone.cursorTo(9, 10);
        Phone.action(Canvas.FIRE);
        Phone.cursorTo(40, 6);
        int objects = world.getObjectCount();
        Phone.action(Canvas.FIRE);
        Cell weapon = world.getObject(world.getObjectCount() - 1, false);
        assertEquals(objects + 1, world.getObjectCount());
        assertTrue(weapon instanceof Blast && weapon.getLevel() == 5 && ((Blast) weapon).shooter == palace);
        assertEquals("the charge is spent", 0, me.bonus);
        // With the charge at 0, a third FIRE must add no object.
        Phone.action(Canvas.FIRE);
        assertEquals("no second shot", objects + 1, world.getObjectCount());
        assertTrue(palace.health > 0);
    }

    @Test
    public void keyZeroShowsTheOverviewOnlyWithARadarAndMovesFiveCells() throws Exception {
        BattleView view = DuneRebirth.getMapCanvas(Phone.midlet).getViewport();
        // With no radar, '0' shows no overview and RIGHT moves the cursor one cell, to 7. After
        // the level-6 building stands, '0' turns the overview on and RIGHT moves five cells (7 to
        // 12); a second '0' turns it off again, so RIGHT moves one cell (12 to 13).
        Phone.key('0');
        Phone.action(Canvas.RIGHT);
        assertEquals("no radar, no overview", 7, view.cursorX);
        yard();
        stand(2, 8, 6);
        stand(3, 6, 10);
        stand(6, 4, 8);
        Phone.key('0');
        Phone.action(Canvas.RIGHT);
        assertEquals(12, view.cursorX);
        Phone.key('0');
        Phone.action(Canvas.RIGHT);
        assertEquals(13, view.cursorX);
    }

    @Test
    public void aDeviatorSentAtABuildingDropsTheAttack() {
        yard();
        Soldier deviator = unit(11, ai, 9, 6);
        // An AI deviator is ordered to (7, 6), beside the player's yard at (6, 6). After 300 ticks
        // it passes if it holds a target or has left state kind 11.
        order(deviator, 1, 7, 6);
        Phone.tick(300);
        assertTrue(deviator.target != null || deviator.getState().kind != 11);
    }

    @Test
    public void cellsAroundOwnUnitsAreRevealedAndStaySo() {
        Soldier mcv = (Soldier) me.units.get(0);
        // Layer 0 is player 0's reveal map: (12, 6) starts hidden. Moving the MCV to column 11
        // reveals that cell, and (8, 5), passed on the way, stays revealed, while player 1's layer
        // stays 0.
        assertEquals(0, world.getMap().getLayer(12, 6, 0));
        order(mcv, 1, 11, 6);
        for (int t = 0; t < 1000 && mcv.getPosition().getColumn() != 11; t++) {
            Phone.tick(1);
        }
        assertEquals(1, world.getMap().getLayer(12, 6, 0));
        assertEquals("passed on the way", 1, world.getMap().getLayer(8, 5, 0));
        assertEquals("the other player's own layer", 0, world.getMap().getLayer(12, 6, 1));
    }

    @Test
    public void withoutPowerTheFactoryStops() {
        yard();
        stand(2, 8, 6);
        stand(3, 6, 10);
        stand(6, 4, 8);
        Building factory = stand(4, 9, 8);
        // A windtrap gives 110 power, so after the three buildings drawing 35, 30 and 50 the
        // reserve is 110 - 115 = -5. At that negative reserve the factory's construction stays at
        // 0 for 20 ticks; a second windtrap brings the reserve to 105 and production resumes.
        assertEquals(110 - 35 - 30 - 50, me.reserve);
        factory.startConstruction(4);
        Phone.tick(20);
        assertEquals("stopped", 0, (int) factory.construction.health);
        stand(2, 4, 6);
        Phone.tick(20);
        assertTrue("runs again", factory.construction.health > 0);
    }
}
