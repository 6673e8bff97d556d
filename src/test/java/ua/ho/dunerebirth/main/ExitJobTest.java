/*
 * Chooses the menu's fifth item and checks that, after half a second, the emulator no longer
 * reports this midlet as current.
 */
package ua.ho.dunerebirth.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitJobTest {

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        DuneRebirth midlet = Phone.start();
        assertNotNull(Phone.waitFor(MenuCanvas.class, 5000));
        Phone.menu(4);
        Thread.sleep(500);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
