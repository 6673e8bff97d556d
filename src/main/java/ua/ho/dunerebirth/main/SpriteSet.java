/*
 * Loads the unit, base, flag and prebuild animations that GameCanvas draws; GameCanvas indexes
 * units and bases by a block's id. The unit and flag images pass through recolor, which replaces
 * three exact key colors with one team's row from the three color tables. load always asks for
 * team 1. Only the first slots of each array are filled, plus slot 1 of units.
 */
package ua.ho.dunerebirth.main;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Animation;
import unnamed.ImageSprite;

public final class SpriteSet {

    public Animation[] units, bases, prebuilds;
    
    /**
     * Row n holds the replacement colors for team n. In each table, row 0 repeats the key color
     * itself.
     */
    private static int[][] teamColorA = new int[][]{{189,0,0},
                                                    {0,189,0},
                                                    {0,74,222}};
    
    private static int[][] teamColorB = new int[][]{{255,189,0},
                                                    {255,222,0},
                                                    {0,255,255}};

    private static int[][] teamColorC = new int[][]{{32,0,0},
                                                    {32,32,0},
                                                    {0,0,32}};
    
    private Animation[] flags;

    public final void load() {
        try {
            units = new Animation[10];
            bases = new Animation[10];
            flags = new Animation[4];
            prebuilds = new Animation[4];

            units[0] = new Animation(recolor(Image.createImage("/data/units/htank.png"), 1), 24, 24);
            units[1] = new Animation(recolor(Image.createImage("/data/units/mcv.png"), 1), 24, 24);
            bases[0] = new Animation(new ImageSprite("/data/bases/base.png"), 48, 48);
            flags[0] = new Animation(recolor(Image.createImage("/data/bases/flag.png"), 1), 14, 14);
            prebuilds[0] = new Animation(new ImageSprite("/data/bases/prebuild2x2.png"), 48, 48);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static ImageSprite recolor(Image img, int team) {

        // The Graphics of a 1x1 image is used only to split each pixel into red, green and blue.
        // setColor ignores the alpha byte, so the matching compares RGB alone.
        Graphics tmp = Image.createImage(1, 1).getGraphics();
        int[] argb = new int[img.getWidth() * img.getHeight()];

        img.getRGB(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        
        for (int i = 0; i < argb.length; i++) {
            tmp.setColor(argb[i]);

            int r = tmp.getRedComponent();
            int g = tmp.getGreenComponent();
            int b = tmp.getBlueComponent();

            // The three key colors are distinct, so at most one test matches a pixel. r, g and b
            // keep the original values even after argb[i] is rewritten.
            if (r == 189 && g == 0 && b == 0) {
                
                int[] a = teamColorA[team];
                
                // A replaced pixel is written fully opaque with the team's RGB.
                argb[i] = 0xff << 24 | a[0] << 16 | a[1] << 8 | a[2];
            }
            
            if (r == 255 && g == 189 && b == 0) {
                
                int[] a = teamColorB[team];
                
                argb[i] = 0xff << 24 | a[0] << 16 | a[1] << 8 | a[2];
            }
            
            if (r == 32 && g == 0 && b == 0) {
                
                int[] a = teamColorC[team];

                argb[i] = 0xff << 24 | a[0] << 16 | a[1] << 8 | a[2];
            }
        }


        // With processAlpha set to true, pixels that were not replaced keep their own alpha.
        Image img2 = Image.createRGBImage(argb, img.getWidth(), img.getHeight(), true);

        return new ImageSprite(img2);
    }
}
