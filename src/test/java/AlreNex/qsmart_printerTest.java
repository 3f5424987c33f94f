/*
 * Drives qsmart_printer against recording serial devices that answer a status request with a fixed
 * byte, and compares the exact bytes each port received. ECSPOS is switched after construction to
 * choose the second command set. The picture tests print a generated 8 x 24 image, which is one
 * 24-dot band, and build the expected band with band().
 */
package AlreNex;

import static AlreNex.Recording.concat;
import static AlreNex.Recording.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class qsmart_printerTest
{
    @TempDir
    File dir;

    /** An 8 x 24 white picture with dark dots at (0,0) and (3,10). */
    String picture() throws Exception
    {
        // A new TYPE_INT_RGB image is all black, so every pixel is first set white before the two
        // dots go back to black.
        BufferedImage img = new BufferedImage(8, 24, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 24; y++)
            for (int x = 0; x < 8; x++)
                img.setRGB(x, y, 0xffffff);
        img.setRGB(0, 0, 0);
        img.setRGB(3, 10, 0);
        File file = new File(dir, "ticket.png");
        ImageIO.write(img, "png", file);
        return file.getPath();
    }

    /** The 24-dot band bytes, three per column, with the given columns' bytes set. */
    static int[] band(int... column_k_value)
    {
        int[] band = new int[8 * 3];
        // Each triple is column, byte in the column, value, stored at column * 3 + byte: band(3,
        // 1, 0x20) sets index 10.
        for (int i = 0; i < column_k_value.length; i += 3)
            band[column_k_value[i] * 3 + column_k_value[i + 1]] = column_k_value[i + 2];
        return band;
    }

    @Test
    void status_byte_decoding_in_both_command_sets()
    {
        qsmart_printer printer = new qsmart_printer(Recording.PRINTER, 115200);
        assertTrue(printer.PrinterConnected);
        // The flags must be JSON strings, since they are compared with the strings true and false.
        Map<String, String> status = new Gson().fromJson(printer.getPrinterStatusInformation(), Map.class);
        // The device answering 0x05 is reported as both paper end and near end in the default
        // command set, and nothing else.
        assertEquals("true", status.get("paper_end"));
        assertEquals("true", status.get("paper_near_end"));
        for (String flag : new String[] {"paper_error", "paper_detected_out", "thermal_head_cover_open", "auto_cutter_error", "head_temperature_error"})
            assertEquals("false", status.get(flag), flag);
        assertTrue(printer.isPrinterPaperEnd());
        assertFalse(printer.isPrinterHeadcoverOpen());
        assertTrue(printer.disconnectPrinter());
        // Disconnecting an already closed printer gives false.
        assertFalse(printer.disconnectPrinter());

        qsmart_printer near_end = new qsmart_printer(Recording.ECSPOS_NEAR_END, 115200);
        // Set after construction; the status calls that follow use the second command set, where
        // 0x03 gives near end only and 0x0C gives end only.
        near_end.ECSPOS = true;
        assertTrue(near_end.isPrinterPaperNearToEnd());
        assertFalse(near_end.isPrinterPaperEnd());
        near_end.disconnectPrinter();

        qsmart_printer end = new qsmart_printer(Recording.ECSPOS_END, 115200);
        end.ECSPOS = true;
        assertTrue(end.isPrinterPaperEnd());
        assertFalse(end.isPrinterPaperNearToEnd());
        end.disconnectPrinter();
    }

    @Test
    void a_printer_that_does_not_answer_gives_no_status() throws Exception
    {
        Process socat = Recording.silent_port("/dev/ttyUSB54");
        try
        {
            qsmart_printer printer = new qsmart_printer("/dev/ttyUSB54", 115200);
            // The port opens, so the printer counts as connected even though no status answer ever
            // comes.
            assertTrue(printer.PrinterConnected);
            assertEquals("Error:Printer status could not collected", printer.getPrinterStatusInformation());
            printer.disconnectPrinter();
        }
        finally
        {
            socat.destroy();
        }
    }

    @Test
    void text_in_both_command_sets() throws Exception
    {
        Recording recording = new Recording(Recording.ECSPOS_NEAR_END);
        qsmart_printer printer = new qsmart_printer(Recording.ECSPOS_NEAR_END, 115200);
        printer.printText("No 42");
        // Default set: the text sits between a leading and a trailing command.
        int[] plain = concat(new int[] {27, 64}, text("No 42"), new int[] {27, 105});
        assertArrayEquals(plain, recording.received(plain.length));
        printer.ECSPOS = true;
        printer.printText("No 43");
        // Second set: no leading command, a 10 after the text, then the same trailing command.
        int[] ecspos = concat(text("No 43"), new int[] {10, 27, 105});
        // The Recording keeps its start, so the second check expects both prints together.
        assertArrayEquals(concat(plain, ecspos), recording.received(plain.length + ecspos.length));
        printer.disconnectPrinter();
    }

    @Test
    void picture_bands_and_commands() throws Exception
    {
        Recording recording = new Recording(Recording.ECSPOS_NEAR_END);
        qsmart_printer printer = new qsmart_printer(Recording.ECSPOS_NEAR_END, 115200);
        printer.printFile(picture(), false, false, true, false);
        // The dot at (0,0) is column 0, byte 0, top bit 0x80. The dot at (3,10) is column 3, byte
        // 10 / 8 = 1, bit 10 % 8 = 2 from the top, so 0x80 >> 2 = 0x20.
        int[] expected = concat(new int[] {27, 64, 29, 126, 100, 27, 51, 24, 27, 42, 33, 0x88, 0x01},
                band(0, 0, 0x80, 3, 1, 0x20),
                new int[] {27, 51, 24, 10, 27, 51, 24, 27, 100, 5, 27, 105});
        assertArrayEquals(expected, recording.received(expected.length));
        printer.disconnectPrinter();
    }

    @Test
    void rotated_picture_with_partial_cut_on_ecspos() throws Exception
    {
        Recording recording = new Recording(Recording.ECSPOS_END);
        qsmart_printer printer = new qsmart_printer(Recording.ECSPOS_END, 115200);
        printer.ECSPOS = true;
        printer.printFile(picture(), false, false, false, true);
        // turned 180 degrees: (0,0) goes to (7,23), (3,10) to (4,13)
        int[] expected = concat(new int[] {27, 64, 27, 51, 24, 27, 42, 33, 0x88, 0x01},
                band(7, 2, 0x01, 4, 1, 0x04),
                new int[] {27, 51, 24, 10, 27, 51, 24, 10, 10, 10, 10, 10, 27, 109});
        // (7,23) is column 7, byte 23 / 8 = 2, bit 7 from the top, giving 0x01; (4,13) is column
        // 4, byte 1, bit 5, giving 0x80 >> 5 = 0x04.
        assertArrayEquals(expected, recording.received(expected.length));
        printer.disconnectPrinter();
    }

    @Test
    void low_quality_through_the_print_buffer() throws Exception
    {
        Recording recording = new Recording(Recording.ECSPOS_NEAR_END);
        qsmart_printer printer = new qsmart_printer(Recording.ECSPOS_NEAR_END, 115200);
        printer.printFile(picture(), true, true, false, false);
        int[] head = {27, 64, 29, 126, 65, 29, 71, 33, 27, 51, 24, 27, 42, 1, 0x88, 0x01};
        int[] tail = {27, 51, 24, 10, 27, 51, 24, 27, 100, 5, 27, 109, 29, 71, 32};
        // The 8 band bytes in the middle are only counted, not compared; the head and tail around
        // them must match exactly and nothing more may arrive.
        int[] sent = recording.received(head.length + 8 + tail.length);
        assertEquals(head.length + 8 + tail.length, sent.length);
        assertArrayEquals(head, Arrays.copyOf(sent, head.length));
        assertArrayEquals(tail, Arrays.copyOfRange(sent, head.length + 8, sent.length));
        printer.disconnectPrinter();
    }

    @Test
    void configuration_and_a_missing_file() throws Exception
    {
        Recording recording = new Recording(Recording.ECSPOS_NEAR_END);
        qsmart_printer printer = new qsmart_printer(Recording.ECSPOS_NEAR_END, 115200);
        printer.printFile(new File(dir, "missing.png").getPath(), false, false, true, false);
        printer.ECSPOS = true;
        printer.printConfiguration();
        printer.ECSPOS = false;
        printer.printConfiguration();
        // These five bytes are all that the missing picture and the two configuration prints send
        // together, since received returns everything after its wait.
        assertArrayEquals(new int[] {27, 64, 29, 77, 0}, recording.received(5));
        printer.disconnectPrinter();
        // A port that does not exist leaves the printer unconnected.
        assertFalse(new qsmart_printer("/dev/ttyUSB99", 115200).PrinterConnected);
    }
}
