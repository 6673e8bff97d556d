/*
 * Requests repaints of the house selection canvas back to back until its visible flag turns false.
 */
package ua.ho.dunerebirth.main;

final class RepaintThread extends Thread
{
    private final HouseSelectCanvas canvas;

    RepaintThread(HouseSelectCanvas canvas)
    {
        this.canvas = canvas;
    }
    
    public final void run()
    {
        while(canvas.visible)
            canvas.repaint();
    }
}
