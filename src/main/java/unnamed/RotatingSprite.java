/*
 * Holds a width×height grid of palette indices, either blank or loaded from a resource, and
 * renders it through a Palette into an ARGB buffer drawn with drawRGB. With a non-zero rotation,
 * each destination pixel is turned back to a source pixel around the sprite centre. This uses a
 * 10-degree sine table with linear interpolation, in fixed point scaled by 1000. Destination
 * pixels whose source falls outside the sprite stay 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class RotatingSprite extends Drawable {
    
    /**
     * Palette indices, one byte per pixel, row-major with stride width.
     */
    private byte[] pixels;

    private int width;
    private int height;
    
    public RotatingSprite(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new byte[width * height];
    }

    /**
     * The resource holds width and height as big-endian ints, then width*height bytes; read errors
     * are only printed.
     */
    public RotatingSprite(String filename) {
        DataInputStream asdf;
        
        try {
            asdf = new DataInputStream(getClass().getResourceAsStream(filename));
            width = asdf.readInt();
            height = asdf.readInt();
            pixels = new byte[width * height];
            
            for (int i = 0; i < width * height; i++){
                pixels[i] = asdf.readByte();
            }
            
            asdf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void drawAll(Graphics g, Palette palette, int x, int y, int rotation) {
        draw(g, palette, x, y, 0, 0, width, height, rotation);
    }
    
    /**
     * width and height are the parameters, which shadow the fields and drive the loops and bounds
     * checks; the source row stride uses this.width. src_x is not read, and source rows start at
     * src_y.
     */
    public final void draw(Graphics g, Palette palette, int x, int y, int src_x, int src_y, int width, int height, int rotation) {
        int[] argb = new int[width * height];

        // tx walks destination rows and ty walks columns; with no rotation the source equals the
        // destination.
        for (int tx = 0; tx < height; tx++) {
            for (int ty = 0; ty < width; ty++) {
                int trx = ty;
                int try_ = tx;

                if (rotation != 0) {
                    int s = 1;
                    int a = rotation;
                    
                    // Reduces the angle to 0..359. A negative angle is mirrored and s flips the
                    // sine's sign; the cosine below needs no sign because it is even.
                    if ((a = a % 360) < 0) {
                        a = -a;
                        s = -1;
                    }

                    /* fixed-point sine, scaled by 1000 */
                    int cos = a <= 90 ? +s * sin(a) : a <= 180 ? +s * sin(180 - a) : a <= 270 ? -s * sin(a - 180) : -s * sin(360 - a);

                    int a_ = 0;
                    
                    /* fixed-point cosine, scaled by 1000 */
                    if ((a_ = rotation % 360) < 0) {
                        a_ = -a_;
                    }

                    int sin;
                    if (a_ <= 90) {
                        sin = sin(90 - a_);
                    } else {
                        if (a_ <= 180) {
                            sin = -sin(a_ - 90);
                        } else {
                            if (a_ <= 270) {
                                sin = -sin(270 - a_);
                            } else {
                                sin = +sin(a_ - 270);
                            }
                        }
                    }
                    
                    /* new coordinates */
                    trx = ((sin * (ty - width / 2)) + (cos * (tx - height / 2))) / 1000 + width / 2;
                    // At rotation 90 the sine is 1000 and the cosine 0, so on a 10×10 sprite,
                    // destination row 2, column 7 reads source x 2, y 3.
                    try_ = -((cos * (ty - width / 2)) - (sin * (tx - height / 2))) / 1000 + height / 2;
                }

                /* If the current pixel is invalid skip it */
                if (!(trx < 0 || trx >= width) && !(try_ < 0 || try_ >= height)) {
                    // Each pixel byte indexes the palette; offsetting rows by src_y lets one strip
                    // hold several frames.
                    int color = palette.data[pixels[(src_y + try_) * this.width + (0 + trx)]];
                    argb[tx * width + ty] = color; 
            
                }
            }
        }
        
        // processAlpha is true, so pixels left at 0 are fully transparent.
        g.drawRGB(argb, 0, width, x, y, width, height, true);
        System.gc();

    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Returns the sine of 0..90 degrees times 1000 from 10-degree steps, interpolating linearly:
     * 45 gives 643 + (766−643)*5/10 = 704.
     */
    private static int sin(int x) {
        int[] n = new int[] { 0, 10, 20, 30, 40, 50, 60, 70, 80, 90 };
        int[] table = new int[] { 0, 174, 342, 500, 643, 766, 866, 940, 985, 1000 };
        
        int index = x / 10;

        if (x % 10 == 0){
            return table[index];
        }else{
            return ((table[index + 1] - table[index]) * (x % 10) / 10) + table[index];
        }
    }


    /**
     * Stores the low 8 bits of color as the pixel's palette index.
     */
    public final void setPixel(int x, int y, int color) {
        pixels[y * width + x] = (byte) color;
    }

}
