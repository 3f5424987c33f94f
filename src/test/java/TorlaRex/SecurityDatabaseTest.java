/*
 * Exercises Security's stored records against a live database with fixed test credentials. For
 * each group and kiosk it covers a software code, a save timestamp and an unset key. It also
 * checks the message printed when a call fails and the hardware codes built from the eth0 MAC
 * address. Before the tests, mysql_diagnose checks the LOCAL tables of the same database.
 */
package TorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import RenlaNix.mysql_diagnose;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Security's database records on MariaDB (run-tests.sh makes the database and user). Headless, so
 * a failing call prints its error box on standard error.
 */
class SecurityDatabaseTest
{
    static final String HOST = "localhost";
    static final String DB = "bifra_test";
    static final String USER = "bifra_test";
    static final String PASS = "bifra_pass";

    @BeforeAll
    static void headless()
    {
        // AWT reads this property only once, so it is set before anything can load the toolkit.
        System.setProperty("java.awt.headless", "true");
        new mysql_diagnose(null, HOST, DB, USER, PASS).check_qsmart_table_fields(mysql_diagnose.TABLE_NAMES.LOCAL);
    }

    @Test
    void software_code_and_timestamp_are_stored_and_read_back()
    {
        assertTrue(Security.security_prepare_db(HOST, USER, PASS, DB));
        assertTrue(Security.security_save_sw_code(HOST, USER, PASS, DB, "group_a", "kiosk_1", "371234"));
        // A second save for the same pair replaces the first, so the read gives 375678; kiosk_2
        // was never saved and gives null.
        assertTrue(Security.security_save_sw_code(HOST, USER, PASS, DB, "group_a", "kiosk_1", "375678"));
        assertEquals("375678", Security.security_get_sw_code(HOST, USER, PASS, DB, "group_a", "kiosk_1"));
        assertNull(Security.security_get_sw_code(HOST, USER, PASS, DB, "group_a", "kiosk_2"));

        long before = System.currentTimeMillis();
        assertTrue(Security.security_save_timestamp(HOST, USER, PASS, DB, "group_a", "kiosk_1"));
        // The timestamp is epoch milliseconds as decimal text, bracketed by a clock read before
        // the save and one after the read-back.
        long saved = Long.parseLong(Security.security_get_sw_timestamp(HOST, USER, PASS, DB, "group_a", "kiosk_1"));
        assertTrue(saved >= before && saved <= System.currentTimeMillis());
        assertNull(Security.security_get_sw_key(HOST, USER, PASS, DB, "group_a", "kiosk_1"));
    }

    @Test
    void a_failing_database_call_reports_on_stderr()
    {
        PrintStream err = System.err;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        try
        {
            // Captures the error box text; the finally block restores the real stream even when
            // the assertion throws.
            System.setErr(new PrintStream(seen, true));
            assertNull(Security.security_get_sw_code(HOST, USER, "wrong", DB, "group_a", "kiosk_1"));
        }
        finally
        {
            System.setErr(err);
        }
        assertTrue(seen.toString().contains("ERROR:Database error>>Database structure is not suitable for target platform."), seen.toString());
    }

    @Test
    void hardware_code_from_the_eth0_mac() throws Exception
    {
        File address = new File("/sys/class/net/eth0/address");
        org.junit.jupiter.api.Assumptions.assumeTrue(address.exists(), "this machine has no eth0");
        String mac = new String(Files.readAllBytes(address.toPath())).trim();
        // "aa:bb:cc:dd:ee:ff" gives "bbccddeeff" here, with the first octet dropped, and
        // "eth0#aabbccddee" below, with the first five octets (14 characters) kept.
        assertEquals(mac.substring(3).replace(":", ""), Security.security_get_hw_code());
        assertEquals("eth0#" + mac.substring(0, 14).replace(":", ""), Security.security_get_hw_code_with_name());
    }
}
