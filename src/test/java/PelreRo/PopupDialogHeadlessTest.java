/*
 * With AWT in headless mode, each call that would open a message box is expected to write one line
 * to standard error instead. The test captures stderr and compares the exact text.
 */
package PelreRo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import TorlaRex.Security;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PopupDialogHeadlessTest
{
    @BeforeAll
    static void headless()
    {
        // The property must be set before AWT first reads it, which is why it is set once before
        // any test runs.
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    void without_a_display_boxes_go_to_stderr()
    {
        PrintStream err = System.err;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        try
        {
            System.setErr(new PrintStream(seen, true));
            PopupDialog.show_error("Printer", "Paper end");
            PopupDialog.show_warning("Printer", "Paper near end");
            PopupDialog.show_success("Update", "Installed");
            Security.security_show_warning("Security", "Demo time");
        }
        finally
        {
            // Restored in finally so a failing call cannot leave later output going into the
            // buffer.
            System.setErr(err);
        }
        String nl = System.lineSeparator();
        // Each line is a prefix, the title, '>>' and the message, in call order, ended by the
        // platform line separator.
        assertEquals("ERROR:Printer>>Paper end" + nl + "ERROR:Printer>>Paper near end" + nl + "ERROR:Update>>Installed" + nl + "ERROR:Security>>Demo time" + nl, seen.toString());
    }
}
