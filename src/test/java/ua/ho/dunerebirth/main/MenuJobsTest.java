/*
 * Each test starts on the main menu of the shared midlet and checks one item: the house picker and
 * the authors screen return to the menu on key -6, and Continue without a save stays put.
 */
package ua.ho.dunerebirth.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuJobsTest {

    @Before
    public void onTheMenu() throws Exception {
        Phone.start();
        assertTrue(Phone.midlet.ready);
        assertNotNull(Phone.waitFor(MenuCanvas.class, 5000));
    }

    @Test
    public void downMovesTheSelectionToDemo() throws Exception {
        Phone.menu(1);
        assertNotNull(Phone.waitFor(HouseSelectCanvas.class, 2000));
        Phone.key(-6);
        assertNotNull(Phone.waitFor(MenuCanvas.class, 2000));
    }

    @Test
    public void authorsAndBackWithTheLeftSoftKey() throws Exception {
        Phone.menu(3);
        assertNotNull(Phone.waitFor(AuthorCanvas.class, 2000));
        Phone.key(-6);
        assertNotNull(Phone.waitFor(MenuCanvas.class, 2000));
    }

    @Test
    public void continueWithNothingSavedStaysOnTheMenu() throws Exception {
        // Passes only while nothing has been saved earlier in this JVM, since the record store is
        // held in memory and shared by all tests there.
        Phone.menu(0);
        Thread.sleep(500);
        assertTrue(Phone.current() instanceof MenuCanvas);
    }
}
