/*
 * Loads one image per path, in order, into images; an empty path leaves null, and a failed load
 * prints its stack trace and leaves null.
 */
package ua.ho.dunerebirth.main;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageLoader
{

Image images[];
private String paths[];

ImageLoader(String paths[])
{
    this.paths = paths;
    
    images = new Image[paths.length];
}


public ImageLoader()
{}

public final void loadImages()
{
    // Recreated on each call, so earlier images are dropped.
    images = new Image[paths.length];
    
    for (int i=0;i<images.length;i++)
    {
        try
        {
            if (paths[i].length() == 0)
                images[i] = null;
            else
                images[i] = Image.createImage(paths[i]);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
}
