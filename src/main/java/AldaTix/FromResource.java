/*
 * Loads an image from the class path through the given class loader and returns it as a Swing icon
 * stretched to 256 by 256 pixels, ignoring the aspect ratio.
 */
package AldaTix;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 *  Resource Loading Tools Class
 */

public class FromResource 
{
    public static ImageIcon GetImageIconFromResource(ClassLoader cl,String file_full_path) throws IOException
    {
       URL temp = cl.getResource(file_full_path);
       BufferedImage bim = ImageIO.read(temp);
       Image img = bim.getScaledInstance(256,256, 0);  
       ImageIcon image_icon = new ImageIcon(img);
       return image_icon;
    }
}
