/*
 * Checks Convert's parsing helpers: hex text, pixel sizes (with their failure logged through
 * SystemLogText to a temporary file), toggle words, integer detection, and the splitting and
 * joining of bytes.
 */
package WeltaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AldaTix.SystemLogText;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertTest
{
    @TempDir
    File dir;

    @Test
    void hex_values()
    {
        // Both "0x" and "$" mark hex, and text that is not hex gives 0 rather than throwing.
        assertEquals(31, Convert.hex_to_int("0x1F"));
        assertEquals(255, Convert.hex_to_int("$FF"));
        assertEquals(0, Convert.hex_to_int("zz"));
    }

    @Test
    void pixels_from_percent_px_and_bad_text() throws Exception
    {
        File log_file = new File(dir, "convert.log");
        SystemLogText log = new SystemLogText(log_file.getPath());
        // A percentage is taken of the given total, so 50% of 200 is 100. A "px" or "p" suffix
        // gives the number itself, and text without a number gives 0 and logs the error.
        assertEquals(100, Convert.ConvertPixel("50%", 200, log));
        assertEquals(12, Convert.ConvertPixel("12px", 200, log));
        assertEquals(7, Convert.ConvertPixel("7p", 200, log));
        assertEquals(0, Convert.ConvertPixel("wide", 200, log));
        assertTrue(new String(Files.readAllBytes(log_file.toPath())).contains("ERROR:bifra_libs.ConvertPixel: Pixel conversion error"));
    }

    @Test
    void toggles()
    {
        assertTrue(Convert.isToggle("Pasif"));
        assertFalse(Convert.isToggle("yes"));
        assertTrue(Convert.ConvertToggle("Aktif"));
        assertFalse(Convert.ConvertToggle("Pasif"));
        assertTrue(Convert.isNumeric("42"));
        assertFalse(Convert.isNumeric("4.2"));
    }

    @Test
    void bytes_split_and_join()
    {
        // Index 0 picks the low byte and 1 the high byte; make16 puts its first argument high.
        assertEquals(0x34, Convert.make8(0x1234, 0));
        assertEquals(0x12, Convert.make8(0x1234, 1));
        assertEquals(0x1234, Convert.make16(0x12, 0x34));
        assertEquals(0xfe, Make.make8(0xfffe, 0));
        assertEquals(0xff, Make.make8(0xfffe, 1));
    }
}
