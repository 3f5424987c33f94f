/*
 * Tests file_download against a local HTTP server. It covers downloads into a folder, failures for
 * a missing URL or target folder, reading a served file's size and modification time, refusing
 * local names that leave the folder, and the path and disk-space helpers.
 */
package AldaTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs against stubs/WebServices.java, started by run-tests.sh on port 8090, serving stubs/www.
 */
class file_downloadTest
{
    static final String BASE = "http://127.0.0.1:8090/updates/";
    static final File SERVED = new File("stubs/www/updates/kiosk_app_2.4.1.txt");

    @TempDir
    File dir;

    @Test
    void downloads_two_files_into_a_folder() throws Exception
    {
        assertTrue(file_download.file_download(BASE + "kiosk_app_2.4.1.txt", dir.getPath()));
        assertTrue(file_download.file_download(BASE + "queue_display_1.9.0.txt", dir.getPath()));
        // Only the first download is compared byte for byte with the served file; the second is
        // only checked to exist.
        assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(new File(dir, "kiosk_app_2.4.1.txt").toPath()));
        assertTrue(new File(dir, "queue_display_1.9.0.txt").isFile());
        assertFalse(file_download.file_download(BASE + "missing.txt", dir.getPath()));
        // The target folder must already exist; the download does not create it.
        assertFalse(file_download.file_download(BASE + "kiosk_app_2.4.1.txt", new File(dir, "no_such_folder").getPath()));
    }

    @Test
    void size_date_and_existence_of_a_served_file()
    {
        assertEquals(SERVED.length(), file_download.remote_file_size(BASE + "kiosk_app_2.4.1.txt"));
        // Compared in whole seconds, since HTTP dates carry no milliseconds.
        assertEquals(SERVED.lastModified() / 1000, file_download.remote_file_modify_time(BASE + "kiosk_app_2.4.1.txt").getTime() / 1000);
        assertNull(file_download.remote_file_modify_time(BASE + "missing.txt"));
        assertTrue(file_download.url_exists(BASE + "kiosk_app_2.4.1.txt"));
        assertFalse(file_download.url_exists(BASE + "missing.txt"));
    }

    @Test
    void a_local_name_outside_the_folder_is_refused() throws Exception
    {
        assertFalse(file_download.fileUrl(BASE + "kiosk_app_2.4.1.txt", "../escaped.txt", dir.getPath()));
        // Besides the false result, nothing may have been written one level up.
        assertFalse(new File(dir.getParentFile(), "escaped.txt").exists());
    }

    @Test
    void paths_and_free_disk()
    {
        // A separator is appended to a path that lacks one.
        assertEquals("logs/", file_download.get_OS_path("logs"));
        assertTrue(file_download.disk_available(dir.getPath(), 0));
        assertFalse(file_download.disk_available(dir.getPath(), Integer.MAX_VALUE));
    }
}
