/*
 * After a battle has been played to its end and the menu is back, checks that the battle item
 * reaches the skirmish screen again and that FIRE there keeps a skirmish screen current.
 */
package ua.ho.dunerebirth.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class BattleEndJobTest {

    @Before
    public void aFinishedBattle() throws Exception {
        assertNotNull("a finished battle shows the menu", Phone.finishedBattle());
    }

    @Test
    public void aSecondBattleStartsAtTheMapChoice() throws Exception {
        Phone.menu(2);
        assertNotNull(Phone.waitFor(SkirmishCanvas.class, 2000));
        Phone.action(Canvas.FIRE);
        // Gives the key handler time to change screens before the check.
        Thread.sleep(300);
        assertTrue("FIRE on the map choice opens the slot setup",
                Phone.current() instanceof SkirmishCanvas);
    }
}
