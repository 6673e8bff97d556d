/*
 * Counts tick calls in one-second wall-clock windows; fps holds the previous window's count, and
 * the tick that opens a window counts as its first.
 */
package ua.ho.dunerebirth.main;

public final class FrameCounter {
    private int frameCount;
    
    private long windowStart = 0;
    public int fps;
    
    public final void tick(){
        if(windowStart==0) windowStart = System.currentTimeMillis();
        
        if(System.currentTimeMillis() - windowStart < 1000){
            frameCount++;
        } else {
            fps = frameCount;
            frameCount = 1;
            windowStart = System.currentTimeMillis();
        }
            }
}
