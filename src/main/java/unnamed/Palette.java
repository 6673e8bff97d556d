/*
 * ARGB colour table, read from a resource as an int count followed by that many ints, or taken
 * from an array; RotatingSprite reads data directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Palette {
  
    int[] data;
    private int count;

    public Palette(String filename) {
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(filename));
        try {
            count = stream.readInt();
            data = new int[count];
 
            for (int i = 0; i < count; i++) {
                data[i] = stream.readInt();  
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Keeps the given array itself rather than a copy.
     */
    public Palette(int[] data) {
        this.data = data;
        count = data.length;
    }
}
