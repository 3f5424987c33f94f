/*
 * Drives a DialogFrame splash window on a real display. Each test builds a frame and reads its
 * rows back from the frame's box panel. It then checks the progress bar, the label text, added
 * components and the blocking wait. A download then reports into the same frame's bar. Progress
 * setters are read only after an empty invokeAndWait, because their effect is queued on the Swing
 * event thread. Each test disposes its own frame.
 */
package PelreRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AldaTix.file_download;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Under the display of run-tests.sh; the download uses stubs/WebServices.java on port 8090.
 */
class DialogFrameTest
{
    /**
     * JUnit gives each test a fresh temporary folder, so a download never meets a file from an
     * earlier run.
     */
    @TempDir
    File dir;

    /**
     * Keeps only labels, buttons and the frame's own progress bar, in the box's child order, so
     * index 0 is the logo and 1 the title. Spacers or other children are skipped and do not shift
     * these indexes.
     */
    static List<Component> rows(DialogFrame frame)
    {
        List<Component> rows = new ArrayList<>();
        for (Component c : frame.box.getComponents())
        {
            if (c instanceof JLabel || c instanceof JButton || c == frame.progress)
            {
                rows.add(c);
            }
        }
        return rows;
    }

    @Test
    void splash_with_logo_title_and_a_capped_bar() throws Exception
    {
        DialogFrame frame = new DialogFrame("Starting", Color.BLACK, Color.WHITE);
        assertTrue(frame.isShowing());
        // The splash is expected to cover the whole screen.
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), frame.getSize());
        List<Component> rows = rows(frame);
        assertEquals(64, ((JLabel) rows.get(0)).getIcon().getIconWidth());
        assertEquals("Starting", ((JLabel) rows.get(1)).getText());

        frame.set_indicator(40);
        frame.set_label("Loading settings");
        // An empty task on the event thread returns only after everything queued before it, so the
        // reads below see the set_indicator and set_label calls.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(40, frame.progress.getValue());
        assertEquals("Loading settings", frame.progress_label.getText());
        // 250 is past the bar's top, and the expected 100 shows the value is capped at the maximum
        // rather than rejected.
        frame.set_indicator(250);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(100, frame.progress.getValue());

        frame.add_component(new JButton("Retry"));
        // The added button comes after the four rows the frame starts with, so it sits at index 4.
        assertEquals("Retry", ((JButton) rows(frame).get(4)).getText());
        long start = System.currentTimeMillis();
        // set_wait is timed against the wall clock: at least 200 ms must pass before it returns,
        // so it blocks the calling thread.
        frame.set_wait(200);
        assertTrue(System.currentTimeMillis() - start >= 200);
        frame.dispose();
    }

    @Test
    void download_reports_progress_on_the_splash() throws Exception
    {
        DialogFrame frame = new DialogFrame("Update", Color.BLACK, Color.WHITE);
        String url = "http://127.0.0.1:8090/updates/kiosk_app_2.4.1.txt";
        // The frame is handed to the download so it can drive the bar; true means the file was
        // saved.
        assertTrue(file_download.fileUrlwithDialog(url, "update.txt", dir.getPath(), frame));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(100, frame.progress.getValue());
        assertEquals(new File("stubs/www/updates/kiosk_app_2.4.1.txt").length(), new File(dir, "update.txt").length());
        // A path the server does not serve makes the download return false instead of throwing.
        assertTrue(!file_download.fileUrlwithDialog("http://127.0.0.1:8090/updates/missing.txt", "missing.txt", dir.getPath(), frame));
        frame.dispose();
    }
}
