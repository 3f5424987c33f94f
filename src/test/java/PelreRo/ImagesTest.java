/*
 * Checks the image helpers. It loads an icon from the class path and builds a fixed-position panel
 * around a scaled icon. It resizes images and image files with Convert and maps colour names to
 * java.awt.Color. Images are checked only by width and height, never by pixel content. Missing
 * files and unknown names are expected to give null.
 */
package PelreRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import AldaTix.FromResource;

import WeltaTia.Convert;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImagesTest
{
    @TempDir
    File dir;

    @Test
    void logo_from_the_resources_at_256() throws Exception
    {
        // The resource is looked up through the test's class loader, so the path is relative to
        // the class-path root.
        ImageIcon logo = FromResource.GetImageIconFromResource(ImagesTest.class.getClassLoader(), "images/qsmart_logo.png");
        assertEquals(256, logo.getIconWidth());
        assertEquals(256, logo.getIconHeight());
    }

    @Test
    void image_panel_scales_its_icon()
    {
        // Arguments read as x, y, width and height. A 16 by 16 icon is stretched to 32 by 48, and
        // the panel is placed at (10, 20) with the icon's size.
        JPanel panel = ImagePanel.CreateImagePanel(new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)), 10, 20, 32, 48);
        ImageIcon shown = (ImageIcon) ((JLabel) panel.getComponent(0)).getIcon();
        assertEquals(32, shown.getIconWidth());
        assertEquals(48, shown.getIconHeight());
        assertEquals(10, panel.getX());
        assertEquals(20, panel.getY());
        assertEquals(32, panel.getWidth());
        assertEquals(48, panel.getHeight());
    }

    @Test
    void resizes_files_and_images() throws Exception
    {
        File file = new File(dir, "icon.png");
        // A blank 40 by 30 PNG is enough, since only output dimensions are compared.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        BufferedImage resized = Convert.ResizeBufferedImage(ImageIO.read(file), 20, 10);
        assertEquals(20, resized.getWidth());
        assertEquals(10, resized.getHeight());
        // Both file helpers are asked for 80 by 60 from a 40 by 30 source, so they must scale up
        // as well as down.
        assertEquals(80, Convert.FileToResizedImageIcon(file.getPath(), 80, 60).getIconWidth());
        assertEquals(60, Convert.FileToHighResolutionImageIcon(file.getPath(), 80, 60).getIconHeight());
        // A missing file gives null rather than an exception, for both helpers.
        assertNull(Convert.FileToResizedImageIcon(new File(dir, "none.png").getPath(), 80, 60));
        assertNull(Convert.FileToHighResolutionImageIcon(new File(dir, "none.png").getPath(), 80, 60));
    }

    @Test
    void colour_names()
    {
        // Both "red" and "RED" resolve, while "Red" and "violet" give null, so matching is
        // case-sensitive and limited to spellings Color itself declares.
        assertEquals(Color.red, Convert.StringToColor("red"));
        assertEquals(Color.RED, Convert.StringToColor("RED"));
        assertNull(Convert.StringToColor("Red"));
        assertNull(Convert.StringToColor("violet"));
    }
}
