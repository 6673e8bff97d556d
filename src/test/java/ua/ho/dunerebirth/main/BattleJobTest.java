/*
 * Drives a skirmish from the menu through the map choice and slot setup by key presses, then
 * inspects the loaded world. It checks the map width, the player count, and that each of the two
 * players has the chosen house and exactly one starting unit or building.
 */
package ua.ho.dunerebirth.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.Building;
import unnamed.Cell;
import unnamed.GameState;
import unnamed.Player;

public class BattleJobTest {

    @Test
    public void mapChoiceSlotSetupThenTheChosenHousesWithAnMcvEach() throws Exception {
        Phone.start();
        assertNotNull(Phone.waitFor(MenuCanvas.class, 5000));
        Phone.menu(2);
        assertNotNull(Phone.waitFor(SkirmishCanvas.class, 2000));
        // One step down from the first map; the width check of 56 below confirms that this choice
        // was taken.
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.DOWN);
        // Each RIGHT changes the house of the current slot; the loop below expects houses 1 and 3
        // for the two players.
        for (int i = 0; i < 3; i++) {
            Phone.action(Canvas.RIGHT);
        }
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.LEFT);
        Phone.action(Canvas.FIRE);
        assertNotNull(Phone.waitFor(MapCanvas.class, 20000));
        GameState world = Building.events;
        assertEquals("the second map", 56, world.getMap().getWidth());
        assertEquals("the empty slot adds no player", 2, world.getPlayerCount());
        int[] houses = {1, 3};
        for (int i = 0; i < houses.length; i++) {
            Player p = world.getPlayer(i);
            assertEquals(houses[i], p.kind);
            // the computer player may already have deployed its MCV into a yard
            Cell start = (Cell) (p.units.size() == 1 ? p.units.get(0) : p.techs.get(0));
            assertEquals(1, p.units.size() + p.techs.size());
            // An MCV is type 0 at level 1 and a yard is level 0, so a sum of 1 accepts either one.
            assertEquals("an MCV or its yard", 1, start.getLevel() + start.getType());
        }
    }
}
