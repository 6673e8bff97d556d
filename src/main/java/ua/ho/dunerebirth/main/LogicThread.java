package ua.ho.dunerebirth.main;

import unnamed.GameState;

/**
 * Calls world.updateObjects as often as the 1 ms sleep allows. The rate is measured by timer, not
 * fixed.
 */
final class LogicThread extends Thread {

    private GameState world;
    private volatile boolean running = false;
    
    FrameCounter timer; 
    
    public LogicThread(GameState world) {
        this.world = world;
        timer = new FrameCounter();
    }

    public final void start() {
        // Set before super.start so run's first check sees true.
        running = true;
        super.start();
                               
    }

    public final void run() {
        while (running) {
                world.updateObjects();
                
                timer.tick();
                
            try {
                sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        System.out.println("Thread ended proc");
    }
}
