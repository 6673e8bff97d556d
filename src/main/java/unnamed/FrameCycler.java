/*
 * Moves an index through an array of int frames, wrapping at both ends; current returns the entry
 * at that index.
 */
package unnamed;

public final class FrameCycler {
    private int[][] frames;
    private int index = 0;
    
    public FrameCycler(int[][] frames) { 
        this.frames = frames;
    }
    
    public final void next() {
        index++;
        if (index == frames.length) {
            index = 0;
        }
        
    }
    
    public final int[] current() {
        int[] ret = null;
        try{
            // An index that setIndex put out of range is printed, and null is returned.
            ret = frames[index];
        } catch(Exception e){
            System.out.println("No frame " + index);
            e.printStackTrace();
        }
        return ret;

    }

    public final void previous() {
        index--;

        if (index < 0) {
            index = frames.length - 1;
        }

    }
    
    public final void setIndex(int frame) {
        index = frame;
    }
}
