/*
 * Reports an error, warning or information message as a modal dialog, or, when no display exists,
 * as one line on standard error. Each method creates an owner frame that is never shown, blocks in
 * showMessageDialog until the user dismisses the dialog, then disposes that frame. In headless
 * mode all three print the same ERROR: prefix, so the kinds of message cannot be told apart there.
 */
package PelreRo;

import javax.swing.JFrame;

public class PopupDialog {
    
    public static void show_error(String title, String message) {

        if (!java.awt.GraphicsEnvironment.isHeadless()) {

            JFrame frm = new JFrame("Security");

            frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            javax.swing.JOptionPane.showMessageDialog(frm,
                    message,
                    title,
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            // Runs only after the user closes the dialog, because showMessageDialog blocks until
            // then.
            frm.dispose();
        } else {

            System.err.println("ERROR:" + title + ">>" + message);
        }
    }

    public static void show_warning(String title, String message) {

        if (!java.awt.GraphicsEnvironment.isHeadless()) {
            JFrame frm = new JFrame("Security");

            frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            javax.swing.JOptionPane.showMessageDialog(frm,
                    message,
                    title,
                    javax.swing.JOptionPane.WARNING_MESSAGE);
            frm.dispose();
        } else {

            // The prefix and format match show_error, so only the title and message show the
            // difference.
            System.err.println("ERROR:" + title + ">>" + message);
        }
    }

    public static void show_success(String title, String message) {

        if (!java.awt.GraphicsEnvironment.isHeadless()) {

            JFrame frm = new JFrame("Security");

            frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            javax.swing.JOptionPane.showMessageDialog(frm,
                    message,
                    title,
                    javax.swing.JOptionPane.INFORMATION_MESSAGE);

            frm.dispose();
        } else {

            System.err.println("ERROR:" + title + ">>" + message);
        }
    }
}
