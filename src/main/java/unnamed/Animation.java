/*
 * Steps through frames stacked vertically in one Drawable and draws the current frame at a stored
 * position. The frame number indexes frameIndices. That entry picks which frameHeight-tall band of
 * the source is drawn. advance moves the frame number on after a delay and wraps it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animation {
	
    /**
     * One-entry sequence for a drawable that is a single frame, always showing band 0.
     */
    private static final byte[] defaultFrames = new byte[] { 
        0 
    };
    
    private Drawable drawable = null;

    private int posX = 0;
    private int posY = 0;
    
    private int frameDelay = 0;
    /**
     * Counts advance calls since the last frame change, from 0 up to frameDelay.
     */
    private int frameCounter;
    
    private int frameWidth = 0;
    private int frameHeight = 0;
    
    private byte frame = 0;
    private int rotation = 0;
    
    private byte[] frameIndices = null;
    
    public Animation(Drawable drawable) {
        this.drawable = drawable;
        frameWidth = drawable.getWidth();
        frameHeight = drawable.getHeight();
        frameIndices = defaultFrames;
    }

    /**
     * The frame count is the source height divided by height, rounded down: a 96-pixel source with
     * height 24 gives indices 0..3.
     */
    public Animation(Drawable drawable, int width, int height) {
        this.drawable = drawable;
        frameWidth = width;
        frameHeight = height;
        frameIndices = new byte[drawable.getHeight() / frameHeight];

        for (byte asdf = 0; asdf < frameIndices.length; asdf++) {
            frameIndices[asdf] = asdf;
        }
    }

    public final void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    public final void setPosition(int px, int py) {
        posX = px;
        posY = py;
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final void draw(Graphics g, Palette palette){

        try {
            // The source y is frameHeight times the band index, so band 2 at height 24 reads from
            // y 48. Any failure is caught and only the frame number is printed.
            drawable.draw(g, null, posX, posY, 0, frameHeight * frameIndices[frame], frameWidth, frameHeight, rotation);
        } catch (Exception e) {
            System.out.println("Frame:" + frame);
        }
    }
    
    public final void advance() {
        // The frame changes on every (frameDelay+1)th call. With delay 2 the counter goes 0,1,2
        // and the third call steps the frame.
        if (frameCounter == frameDelay) {
            frame++;
            
            if(frame >= frameIndices.length) {
                frame = 0;
            }
            
            frameCounter = 0;
        } else {
            frameCounter++;
        }
    }

    public final void setFrame(byte index) {
        frame = index;
    }

    /**
     * Keeps the current frame number; advance resets it to 0 once it reaches the new length.
     */
    public final void setFrameIndices(byte[] indices) {
        frameIndices = indices;
    }

    public final int getFrame() {
        return frame;
    }

    public final int getFrameCount() {
        return frameIndices.length;
    }

    public final void setRotation(int angle){
        rotation = angle;
    }

    public final int getFrameWidth(){
        return frameWidth;
    }

    public final int getFrameHeight(){
        return frameHeight;
    }
    
}
