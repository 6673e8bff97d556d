package ua.ho.dunerebirth.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Building;
import unnamed.Cell;
import unnamed.GameState;
import unnamed.Player;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless host, one per test JVM, and presses
 * keys on the current canvas as the device would.
 */
final class Phone {
    static DuneRebirth midlet;

    static DuneRebirth start() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320",
                    "--appclassloader", "system", DuneRebirth.class.getName()});
            midlet = (DuneRebirth) MIDletBridge.getCurrentMIDlet();
            for (int i = 0; i < 200 && !midlet.ready; i++) {
                Thread.sleep(50);
            }
        }
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until a screen of the given class is current, and returns it (null on time-out). */
    static Displayable waitFor(Class screen, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (screen.isInstance(d)) {
                return d;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Presses the key of a game action (Canvas.UP, FIRE, ...) on the current canvas. */
    static void action(int gameAction) throws Exception {
        Canvas c = (Canvas) current();
        key(c.getKeyCode(gameAction));
    }

    /** Chooses a main menu item by its index, from the top. */
    static void menu(int item) throws Exception {
        for (int i = 0; i < 5; i++) {
            action(Canvas.UP);
        }
        for (int i = 0; i < item; i++) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
    }

    /** Starts a battle on the first map with the default slots, from the menu. */
    static MapCanvas battle() throws Exception {
        menu(2);
        waitFor(SkirmishCanvas.class, 2000);
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        return (MapCanvas) waitFor(MapCanvas.class, 20000);
    }

    /** Destroys every unit and building of the computer players, as combat would. */
    static void defeatOthers() {
        GameState world = Building.events;
        for (int i = 1; i < world.getPlayerCount(); i++) {
            Player p = world.getPlayer(i);
            for (int j = 0; j < p.units.size(); j++) {
                ((Cell) p.units.get(j)).health = 0;
            }
            for (int j = 0; j < p.techs.size(); j++) {
                ((Cell) p.techs.get(j)).health = 0;
            }
        }
    }

    static void key(int keyCode) throws Exception {
        Canvas c = (Canvas) current();
        c.getClass().getMethod("keyPressed", new Class[] {int.class})
                .invoke(c, new Object[] {new Integer(keyCode)});
        Thread.sleep(30);
    }
}
