/*
 * Checks that saving and then loading a mission in the running game replaces the world with a
 * freshly loaded one and leaves exactly one map loop thread. The test presses two keys through the
 * Phone helper after a campaign has started, and gameLoops counts the loop threads that remain
 * afterwards.
 */
package ua.ho.dunerebirth.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

import unnamed.Building;
import unnamed.GameState;

public class SaveLoadJobTest {

    /**
     * Counts live threads that have a MapCanvas.run frame anywhere in their stack; the break makes
     * each thread count once even if run appears in it twice.
     */
    static int gameLoops() {
        int loops = 0;
        for (Iterator i = Thread.getAllStackTraces().values().iterator(); i.hasNext();) {
            StackTraceElement[] stack = (StackTraceElement[]) i.next();
            for (int j = 0; j < stack.length; j++) {
                if (stack[j].getClassName().equals(MapCanvas.class.getName())
                        && stack[j].getMethodName().equals("run")) {
                    loops++;
                    break;
                }
            }
        }
        return loops;
    }

    @Test
    public void saveThenLoadReplaysTheMissionWithOneGameLoop() throws Exception {
        assertNotNull(Phone.campaign());
        DuneRebirth midlet = Phone.midlet;
        GameState played = Building.events;
        Phone.key(-7);
        Phone.key(-6);
        assertNotNull(Phone.waitFor(MapCanvas.class, 20000));
        // Polls up to 100 times at 50 ms, about five seconds, until Building.events holds a
        // different GameState object, compared by reference.
        for (int i = 0; i < 100 && Building.events == played; i++) {
            Thread.sleep(50);
        }
        assertTrue("the mission was loaded again", Building.events != played);
        assertEquals(0, midlet.missionIndex);
        // The half-second pause gives a loop thread that is about to end time to exit before the
        // threads are counted.
        Thread.sleep(500);
        assertEquals(1, gameLoops());
    }
}
