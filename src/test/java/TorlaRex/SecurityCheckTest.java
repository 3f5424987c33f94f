/*
 * Runs the licence check against a live database, after creating the LOCAL table once through
 * mysql_diagnose. A first check for a new kiosk is refused but leaves a software code and a
 * timestamp behind. That code decodes to the hardware code with each character reduced mod 10. A
 * second check with a negative day count is refused and must show an error text in a visible
 * frame, found by searching every label in every frame.
 */
package TorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JLabel;

import RenlaNix.mysql_diagnose;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The licence/demo check under the display of run-tests.sh, on MariaDB. It stays in force: it
 * refuses on every path.
 */
class SecurityCheckTest
{
    static final String HOST = "localhost";
    static final String DB = "bifra_test";
    static final String USER = "bifra_test";
    static final String PASS = "bifra_pass";

    @BeforeAll
    static void the_applications_local_table()
    {
        new mysql_diagnose(null, HOST, DB, USER, PASS).check_qsmart_table_fields(mysql_diagnose.TABLE_NAMES.LOCAL);
    }

    /**
     * Depth-first search over the component tree; true as soon as any JLabel's text contains text.
     */
    static boolean shows(Container parent, String text)
    {
        for (Component c : parent.getComponents())
        {
            if ((c instanceof JLabel && ((JLabel) c).getText().contains(text)) || (c instanceof Container && shows((Container) c, text)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Only visible frames count, so hidden ones left from earlier tests are ignored.
     */
    static boolean any_frame_shows(String text)
    {
        for (Frame frame : Frame.getFrames())
        {
            if (frame.isVisible() && shows(frame, text))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    void a_new_device_gets_a_code_and_a_timestamp_and_past_reset_day_is_refused() throws Exception
    {
        // A device not seen before is refused on its first check, which is expected to register
        // it.
        assertFalse(Security.security_check(HOST, USER, PASS, DB, "group_check", "kiosk_new", 30));
        String sw_code = Security.security_get_sw_code(HOST, USER, PASS, DB, "group_check", "kiosk_new");
        assertNotNull(sw_code);
        StringBuilder digits = new StringBuilder();
        for (char c : Security.security_get_hw_code().toCharArray())
        {
            // c % 10 on a char uses its code: '7' (55) gives 5 and 'A' (65) gives 5.
            digits.append(c % 10);
        }
        assertEquals(digits.toString(), Security.security_decode_sw_code(sw_code));
        assertNotNull(Security.security_get_sw_timestamp(HOST, USER, PASS, DB, "group_check", "kiosk_new"));

        // With -1 as the last argument, the check is refused on time.
        assertFalse(Security.security_check(HOST, USER, PASS, DB, "group_check", "kiosk_new", -1));
        // The error frame appears after the call returns, so there is a short pause before
        // searching.
        Thread.sleep(200);
        assertTrue(any_frame_shows("Error: Security code time exceed, security check failed."));
    }
}
