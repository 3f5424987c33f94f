/*
 * Sends numbers to operator and main panel displays through qsmart_screens and checks the exact
 * frames the recording display device gets. The tests also check that a missing port or a failure
 * gives false and leaves the port free for the next caller.
 */
package AlreNex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class qsmart_screensTest
{
    @Test
    void operator_display_frame() throws Exception
    {
        Recording recording = new Recording(Recording.DISPLAY);
        assertTrue(qsmart_screens.OperatorWriteNumber(Recording.DISPLAY, 9600, 3, 7, 0x0102, 1, false));
        // 0x0102 goes out low byte first, as 0x02 then 0x01.
        assertArrayEquals(new int[] {0xff, 0xff, 3, 0x02, 0x01, 7, 1}, recording.received(7));
    }

    @Test
    void main_panel_arrows_with_and_without_extension() throws Exception
    {
        Recording recording = new Recording(Recording.DISPLAY);
        assertTrue(qsmart_screens.MainPanelWriteNumber(Recording.DISPLAY, 9600, 4, 7, 300, 1, "Down", false, false));
        assertTrue(qsmart_screens.MainPanelWriteNumber(Recording.DISPLAY, 9600, 4, 7, 300, 1, "left", true, false));
        // Main panel frames start 0xfe 0xff and carry 300 = 0x012c as 0x2c, 0x01. Without the
        // extension the direction changes the sixth byte to 157; with it the sixth byte stays 7
        // and the last becomes 1 + 128 + 0x10.
        assertArrayEquals(new int[] {0xfe, 0xff, 4, 0x2c, 0x01, 157, 1, 0xfe, 0xff, 4, 0x2c, 0x01, 7, 1 + 128 + 0x10}, recording.received(14));
    }

    @Test
    void api_mode_waits_for_the_displays_ok() throws Exception
    {
        Recording recording = new Recording(Recording.DISPLAY);
        assertTrue(qsmart_screens.OperatorWriteNumber(Recording.DISPLAY, 9600, 5, 2, 65535, 0, true));
        int[] frame = recording.received(9);
        assertEquals(9, frame.length);
        assertArrayEquals(new int[] {0xff, 0xff, 5, 0xff, 0xff, 2, 0, 0}, Arrays.copyOf(frame, 8));
        // The ninth byte is only checked to lie between 1 and 9.
        assertTrue(frame[8] >= 1 && frame[8] <= 9);
    }

    @Test
    void a_missing_port_gives_false()
    {
        assertFalse(qsmart_screens.OperatorWriteNumber("/dev/ttyUSB99", 9600, 1, 1, 1, 0, false));
        assertFalse(qsmart_screens.MainPanelWriteNumber("/dev/ttyUSB99", 9600, 1, 1, 1, 0, "up", true, false));
    }

    @Test
    void a_failure_after_the_port_opened_frees_it() throws Exception
    {
        assertFalse(qsmart_screens.MainPanelWriteNumber(Recording.DISPLAY, 9600, 1, 1, 1, 0, null, false, false));
        // another thread opens the port at once
        assertTrue(CompletableFuture.supplyAsync(() -> qsmart_screens.OperatorWriteNumber(Recording.DISPLAY, 9600, 1, 1, 1, 0, false)).get(5, TimeUnit.SECONDS));
    }
}
