/*
 * Opens each message box from a separate thread, since showing one blocks until it closes. It
 * polls the window list until a visible JDialog appears, then checks its title and the JOptionPane
 * message inside. It then disposes the dialog and waits for the blocked call to return. The search
 * goes down the component tree recursively, so the message is found however deeply the option pane
 * is nested.
 */
package PelreRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import TorlaRex.Security;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * Message boxes under the display of run-tests.sh: each test finds the box, reads it and closes it.
 */
class PopupDialogTest
{
    /**
     * Depth-first search: returns the first JOptionPane's message as text, or null when none lies
     * under parent.
     */
    static String message_of(Container parent)
    {
        for (Component c : parent.getComponents())
        {
            if (c instanceof JOptionPane)
            {
                // String.valueOf turns a null message into the text "null" rather than failing.
                return String.valueOf(((JOptionPane) c).getMessage());
            }
            if (c instanceof Container)
            {
                String found = message_of((Container) c);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the box on its own thread, checks title and message, closes it and waits for the call. */
    static void shows(Runnable box, String title, String message) throws Exception
    {
        Thread shower = new Thread(box);
        shower.start();
        JDialog dialog = null;
        // Polls up to 200 times at 20 ms, about four seconds. If no box shows, dialog stays null
        // and the title check fails with a NullPointerException.
        for (int i = 0; i < 200 && dialog == null; i++)
        {
            Thread.sleep(20);
            for (Window window : Window.getWindows())
            {
                // Any showing JDialog counts, so each box must be closed before the next one is
                // opened.
                if (window instanceof JDialog && window.isShowing())
                {
                    dialog = (JDialog) window;
                }
            }
        }
        assertEquals(title, dialog.getTitle());
        assertEquals(message, message_of(dialog.getContentPane()));
        // Disposing the dialog is what lets the blocked show call return.
        dialog.dispose();
        shower.join(5000);
        // The show call must have returned within five seconds of the dialog closing.
        assertTrue(!shower.isAlive());
    }

    @Test
    void boxes_show_title_and_message() throws Exception
    {
        shows(() -> PopupDialog.show_error("Printer", "Paper end"), "Printer", "Paper end");
        shows(() -> PopupDialog.show_warning("Printer", "Paper near end"), "Printer", "Paper near end");
        shows(() -> PopupDialog.show_success("Update", "Installed"), "Update", "Installed");
        shows(() -> Security.security_show_error("Security Error", "Database connection error."), "Security Error", "Database connection error.");
        shows(() -> Security.security_show_success("Security", "Key accepted"), "Security", "Key accepted");
    }
}
