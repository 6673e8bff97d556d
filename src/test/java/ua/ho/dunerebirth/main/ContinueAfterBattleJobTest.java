/*
 * After a finished battle, stores a save and checks that the Continue item resumes the campaign
 * from that save.
 */
package ua.ho.dunerebirth.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;

import unnamed.Building;

public class ContinueAfterBattleJobTest {

    @Before
    public void aFinishedBattle() throws Exception {
        assertNotNull("a finished battle shows the menu", Phone.finishedBattle());
    }

    @Test
    public void continueAfterABattleResumesTheCampaign() throws Exception {
        // Saves house 2 and mission 1, which the two checks below read back.
        new SaveStore().store(2, 1);
        Phone.menu(0);
        assertNotNull(Phone.waitFor(MapCanvas.class, 20000));
        assertEquals(1, Phone.midlet.missionIndex);
        assertEquals(2, Building.events.getPlayer(0).kind);
    }
}
