/*
 * Starts a campaign from the menu's second item and checks the loaded world: the cursor rests on
 * player 0's MCV, there are two players, and the mission index is 0.
 */
package ua.ho.dunerebirth.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.Building;
import unnamed.Cell;

public class DemoJobTest {

    @Test
    public void houseThenLoadingThenMapWithTheMcvAtTheCursor() throws Exception {
        DuneRebirth midlet = Phone.start();
        assertNotNull(Phone.waitFor(MenuCanvas.class, 5000));
        // DOWN then FIRE chooses item 1, as Phone.menu(1) does, but without its UP presses.
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertNotNull("the house picker", Phone.waitFor(HouseSelectCanvas.class, 5000));
        Phone.action(Canvas.FIRE);
        MapCanvas map = (MapCanvas) Phone.waitFor(MapCanvas.class, 20000);
        assertNotNull("the map after loading", map);
        BattleView view = map.getViewport();
        Cell mcv = Building.events.getObjectAt(view.cursorX, view.cursorY);
        assertNotNull(mcv);
        // Type 0 at level 1 is how these tests recognise an MCV.
        assertEquals(0, mcv.getType());
        assertEquals("an MCV", 1, mcv.getLevel());
        assertEquals(0, mcv.getOwner().playerId);
        assertEquals("a player per AddPlayer line", 2, Building.events.getPlayerCount());
        assertEquals(0, midlet.missionIndex);
    }
}
