/*
 * Plays the campaign forward without combat. Clearing the computer players' forces moves the
 * midlet to mission 1, and raising the player's money on that map then brings up the end screen.
 */
package ua.ho.dunerebirth.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import unnamed.Building;

public class CampaignEndJobTest {

    @Test
    public void aWonMissionLeadsToTheNextAndTheLastToTheEndScreen() throws Exception {
        assertNotNull(Phone.campaign());
        DuneRebirth midlet = Phone.midlet;
        Phone.defeatOthers();
        // Polls for up to 20 seconds: 400 times 50 ms.
        for (int i = 0; i < 400 && midlet.missionIndex != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, midlet.missionIndex);
        assertNotNull(Phone.waitFor(MapCanvas.class, 20000));
        Thread.sleep(300);
        // the second mission is won with money above 1000
        Building.events.getPlayer(0).limit = 2000;
        assertNotNull(Phone.waitFor(DemoCanvas.class, 5000));
    }
}
