/*
 * Base for sprites that draw a rotated source region at a position and report their size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable {
    public abstract void draw(Graphics g, Palette palette, int x, int y, int src_x, int src_y, int width, int height, int rotation);

    public abstract int getWidth();

    public abstract int getHeight();
}
