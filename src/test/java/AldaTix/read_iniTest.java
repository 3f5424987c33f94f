/*
 * Tests read_ini on a small settings file with one printer section. It covers reading keys with
 * and without defaults, storing and deleting keys so a fresh read_ini sees the change, failures
 * for missing or empty files, and that the shared lock1 is free after a failure. Two tests check
 * SystemLogText: the lines read_ini writes to a given log carry the millisecond time stamp, and
 * lines written from several threads stay whole.
 */
package AldaTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class read_iniTest
{
    @TempDir
    File dir;

    File ini() throws Exception
    {
        File file = new File(dir, "settings.ini");
        Files.write(file.toPath(), "[printer]\nport=/dev/ttyUSB0\nbaud=115200\n".getBytes());
        return file;
    }

    @Test
    void the_log_given_to_a_caller_gets_its_lines_in_the_file() throws Exception
    {
        File log_file = new File(dir, "system.log");
        new read_ini(ini().getPath(), new SystemLogText(log_file.getPath()));
        List<String> lines = Files.readAllLines(log_file.toPath());
        assertTrue(lines.stream().anyMatch(l -> l.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} Ini file open completed, lock is unlocking")), lines.toString());
    }

    @Test
    void lines_from_many_threads_stay_whole() throws Exception
    {
        File log_file = new File(dir, "threads.log");
        SystemLogText log = new SystemLogText(log_file.getPath());
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++)
        {
            final int id = t;
            // Each thread writes 50 lines ending in 40 x characters, made by replacing the 40 NUL
            // chars of a fresh array with char 120.
            threads[t] = new Thread(() -> { for (int i = 0; i < 50; i++) log.add_error_log("thread " + id + " line " + i + " " + new String(new char[40]).replace((char) 0, (char) 120)); });
            threads[t].start();
        }
        for (Thread t : threads)
        {
            t.join();
        }
        List<String> lines = Files.readAllLines(log_file.toPath());
        // 4 threads times 50 lines; an interleaved write would split or merge lines and fail
        // either the count or the pattern.
        assertEquals(200, lines.size());
        assertTrue(lines.stream().allMatch(l -> l.matches("\\S+ \\S+ ERROR:thread \\d line \\d+ x{40}")));
    }

    @Test
    void reads_defaults_stores_and_deletes() throws Exception
    {
        File file = ini();
        read_ini settings = new read_ini(file.getPath());
        assertEquals("115200", settings.get_section("printer", "baud"));
        // The display section is absent, so the given default comes back.
        assertEquals("9600", settings.get_section("display", "baud", "9600"));
        assertTrue(settings.section_exists("printer", "port"));
        assertFalse(settings.section_exists("printer", "missing"));

        assertTrue(settings.store_section("display", "baud", "19200"));
        // A new read_ini rereads the file, so the value must have reached the disk, not only the
        // first object.
        assertEquals("19200", new read_ini(file.getPath()).get_section("display", "baud", "9600"));

        assertTrue(settings.delete_section("printer", "port"));
        assertFalse(new read_ini(file.getPath()).section_exists("printer", "port"));

        // the file lies outside the working directory
        assertTrue(settings.store_section_protected("display", "port", "/dev/ttyUSB1"));
        assertEquals("/dev/ttyUSB1", new read_ini(file.getPath()).get_section("display", "port"));
        assertFalse(new File("settings.ini").exists());
    }

    @Test
    void an_interrupted_wait_for_an_empty_file_releases_the_lock() throws Exception
    {
        File empty = new File(dir, "empty.ini");
        empty.createNewFile();
        // An interrupt is pending before the call; the constructor must throw, and lock1 must be
        // free afterwards.
        Thread.currentThread().interrupt();
        assertThrows(Exception.class, () -> new read_ini(empty.getPath()));
        // Asked from a pool thread, so the answer does not depend on whether the test thread could
        // take again a lock it still held.
        assertTrue(CompletableFuture.supplyAsync(() -> {
            boolean free = read_ini.lock1.tryLock();
            if (free)
            {
                read_ini.lock1.unlock();
            }
            return free;
        }).get());
    }

    @Test
    void a_missing_file_throws()
    {
        assertThrows(Exception.class, () -> new read_ini(new File(dir, "none.ini").getPath()));
    }
}
