package ua.ho.dunerebirth.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class BattleEndJobTest {

    @Before
    public void aFinishedBattle() throws Exception {
        Phone.start();
        assertNotNull(Phone.waitFor(MenuCanvas.class, 5000));
        assertNotNull(Phone.battle());
        Thread.sleep(300);
        Phone.defeatOthers();
        assertNotNull("a finished battle shows the menu", Phone.waitFor(MenuCanvas.class, 10000));
    }

    @Test
    public void aSecondBattleStartsAtTheMapChoice() throws Exception {
        Phone.menu(2);
        assertNotNull(Phone.waitFor(SkirmishCanvas.class, 2000));
        Phone.action(Canvas.FIRE);
        Thread.sleep(300);
        assertTrue("FIRE on the map choice opens the slot setup",
                Phone.current() instanceof SkirmishCanvas);
    }
}
