/*
 * Wraps an icon in a transparent, null-layout panel at the given position and size, redrawing the
 * image to exactly Wid by Hei. CreateImagePanel first places the original icon, then replaces it
 * with the copy rescaled by getScaledImage. Any exception is printed and the panel is still
 * returned, possibly without a scaled image.
 */
package PelreRo;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImagePanel {

    public static JPanel CreateImagePanel(ImageIcon icon, int Pos_X, int Pos_Y, int Wid, int Hei) {

        JPanel result = new JPanel();
        
        try {
            JLabel image_label = new JLabel();

            // With no layout manager, the label's own setBounds decides where it sits inside the
            // panel.
            result.setLayout(null);
            
            image_label.setIcon(icon);
            result.add(image_label);
            image_label.setBounds(0, 0, Wid, Hei);

            result.setBounds(Pos_X, Pos_Y, Wid, Hei);

            image_label.setOpaque(false);
            result.setOpaque(false);

            java.awt.Image src = icon.getImage();
            java.awt.Image target = getScaledImage(src, Wid, Hei);

            icon = new javax.swing.ImageIcon(target);
            image_label.setIcon(icon);

        } catch (Exception E) {
            System.err.println("bifra_libs::PelreRo::ImagePanel::Exception::" + E.getLocalizedMessage());
        } 

        return result;
    }

    /**
     * Stretches to w by h without keeping the aspect ratio, so 200x100 drawn into 50x50 is
     * squashed; ARGB keeps transparent pixels, and a zero or negative size throws, which the
     * caller catches.
     */
    private static java.awt.Image getScaledImage(java.awt.Image srcImg, int w, int h) {
        BufferedImage resizedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g2 = resizedImg.createGraphics();

        g2.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
                java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(srcImg, 0, 0, w, h, null);

        g2.dispose();

        return resizedImg;
    }
}
