/*
 * Wraps an LCDUI Image, loaded from a resource path or given directly, and draws all of it or a
 * region.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Drawable {
    
    private Image image;
    
    public ImageSprite(String image) throws IOException {
        this(Image.createImage(image));
    }
    
    public ImageSprite(Image image) {
        this.image = null;
        this.image = image;
        if (this.image.isMutable()){
            this.image.getGraphics();
        }
    }

    public final void drawAt(Graphics driver, int x, int y) {
        driver.drawImage(this.image, x, y, 0);
    }
    
    public final void draw(Graphics g, Palette palette, int port_x, int port_y, int tar_x, int tar_y, int width, int height, int rotation) {
        // Copies a width×height region starting at source x 0, y tar_y. rotation is the drawRegion
        // transform, so it must be a Sprite transform constant. tar_x and palette are ignored.
        g.drawRegion(this.image, 0, tar_y, width, height, rotation, port_x, port_y, 0);
  
    }

    public final int getWidth() {
        return this.image.getWidth();
    }

    public final int getHeight() {
        return this.image.getHeight();
    }
    
}
