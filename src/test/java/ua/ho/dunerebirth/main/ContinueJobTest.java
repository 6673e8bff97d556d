/*
 * Starts a campaign as the third house, exits the midlet, and has the emulator create a new
 * instance against the same in-memory record stores. The new instance's Continue item must load
 * the saved house and mission 0, so the choice outlives the first instance.
 */
package ua.ho.dunerebirth.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import unnamed.Building;

public class ContinueJobTest {

    @Test
    public void aNewMidletContinuesTheSavedHouseAndMission() throws Exception {
        DuneRebirth first = Phone.start();
        assertNotNull(Phone.waitFor(MenuCanvas.class, 5000));
        Phone.menu(1);
        assertNotNull(Phone.waitFor(HouseSelectCanvas.class, 2000));
        // Two DOWN presses from the first house pick house 2, which the final check expects.
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertNotNull(Phone.waitFor(MapCanvas.class, 20000));
        first.exit();

        // the phone starts the MIDlet again, with the same record stores
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((Common) instance.get(null)).initMIDlet(true);
        DuneRebirth second = (DuneRebirth) MIDletBridge.getCurrentMIDlet();
        assertTrue(second != first);
        // Phone's helpers all read this static field, so it must point at the new instance before
        // any key is pressed.
        Phone.midlet = second;
        for (int i = 0; i < 200 && !second.ready; i++) {
            Thread.sleep(50);
        }
        assertNotNull(Phone.waitFor(MenuCanvas.class, 5000));
        Phone.menu(0);
        assertNotNull(Phone.waitFor(MapCanvas.class, 20000));
        assertEquals("the saved house", 2, Building.events.getPlayer(0).kind);
        assertEquals("the saved mission", 0, second.missionIndex);
    }
}
