package ua.ho.dunerebirth.main;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /** Starts the first house's campaign from the menu, as Demo does, and waits for its map. */
    static MapCanvas campaign() throws Exception {
        start();
        waitFor(MenuCanvas.class, 5000);
        menu(1);
        waitFor(HouseSelectCanvas.class, 2000);
        action(Canvas.FIRE);
        return (MapCanvas) waitFor(MapCanvas.class, 20000);
    }

    /** Plays a battle to its end: the computer players lose everything. */
    static Displayable finishedBattle() throws Exception {
        start();
        waitFor(MenuCanvas.class, 5000);
        battle();
        Thread.sleep(300);
        defeatOthers();
        return waitFor(MenuCanvas.class, 10000);
    }

    /** Starts a battle on the first map, house 0 against house 1 and house 0, from the menu. */
    static MapCanvas battle() throws Exception {
        menu(2);
        waitFor(SkirmishCanvas.class, 2000);
        action(Canvas.FIRE);
        action(Canvas.DOWN);
        action(Canvas.RIGHT);
        action(Canvas.FIRE);
        return (MapCanvas) waitFor(MapCanvas.class, 20000);
    }

    /**
     * A new battle on the first map, player 0 (house 0) at (6, 6) against house 1 at (40, 6) and
     * house 0 at (22, 40): from
     * the menu as the player starts it, or, on the map, as the skirmish screen does, after the
     * loop of the battle left has ended.
     */
    static MapCanvas freshBattle() throws Exception {
        start();
        if (waitFor(MenuCanvas.class, 300) != null) {
            return battle();
        }
        MapCanvas map = DuneRebirth.getMapCanvas(midlet);
        map.missionReady = false;
        Thread.sleep(100);
        GameState old = Building.events;
        midlet.attack("/data/maps/dunes.map", new int[] {0, 1, 0}, new int[] {6, 40, 22},
                new int[] {6, 6, 40});
        for (int i = 0; i < 400 && Building.events == old; i++) {
            Thread.sleep(50);
        }
        return (MapCanvas) waitFor(MapCanvas.class, 20000);
    }

    /** Ends the map's own loop, so that a test ticks the world itself, as that loop does. */
    static GameState stopLoop() throws Exception {
        DuneRebirth.getMapCanvas(midlet).missionReady = false;
        Thread.sleep(100);
        return Building.events;
    }

    static void tick(int turns) {
        for (int i = 0; i < turns; i++) {
            Building.events.updateObjects();
        }
    }

    static Player me() {
        return Building.events.getPlayer(0);
    }

    /** Moves the map cursor by arrow keys. */
    static void cursorTo(int x, int y) throws Exception {
        BattleView v = DuneRebirth.getMapCanvas(midlet).getViewport();
        while (v.cursorX != x) {
            action(v.cursorX < x ? Canvas.RIGHT : Canvas.LEFT);
        }
        while (v.cursorY != y) {
            action(v.cursorY < y ? Canvas.DOWN : Canvas.UP);
        }
    }

    /** Waits for a condition the running game should reach. */
    static boolean until(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.met()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    interface Condition {
        boolean met();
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

    /** Presses a key on the event thread, as the device does, so it never runs during a paint. */
    static void key(final int keyCode) throws Exception {
        final Canvas c = (Canvas) current();
        final CountDownLatch done = new CountDownLatch(1);
        final Exception[] failed = new Exception[1];
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    c.getClass().getMethod("keyPressed", new Class[] {int.class})
                            .invoke(c, new Object[] {new Integer(keyCode)});
                } catch (Exception e) {
                    failed[0] = e;
                }
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
        if (failed[0] != null) {
            throw failed[0];
        }
        Thread.sleep(10);
    }
}
