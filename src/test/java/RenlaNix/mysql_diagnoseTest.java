/*
 * Runs mysql_diagnose against a live database. It creates tables and columns through the class,
 * then reads the schema back with its own JDBC queries on information_schema. Tests cover table
 * building that leaves columns unchanged when repeated, and inserting, finding and updating single
 * cells. They also cover changing a column type, adding an index, quiet failure on bad
 * credentials, a dump and table check through the external MySQL tools, and pruning of old
 * backups. Tables persist between tests in the same database.
 */
package RenlaNix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * On MariaDB: the database and user that run-tests.sh makes.
 */
class mysql_diagnoseTest
{
    /**
     * Connection settings shared by every mysql_diagnose built here and by the direct queries
     * below.
     */
    static final String HOST = "localhost";
    static final String DB = "bifra_test";
    static final String USER = "bifra_test";
    static final String PASS = "bifra_pass";

    static mysql_diagnose diagnose()
    {
        return new mysql_diagnose(null, HOST, DB, USER, PASS);
    }

    /**
     * Runs a parameterised query on a fresh connection and returns the first column of each row as
     * text. Values bind to the ? markers in order, starting at index 1. Connection and statement
     * close before returning.
     */
    static List<String> query(String sql, String... values) throws Exception
    {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + HOST + "/" + DB, USER, PASS);
             PreparedStatement statement = c.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                statement.setString(i + 1, values[i]);
            }
            ResultSet rs = statement.executeQuery();
            while (rs.next())
            {
                rows.add(rs.getString(1));
            }
        }
        return rows;
    }

    static List<String> columns(String table) throws Exception
    {
        // Column names of a table in ordinal order; empty when the table does not exist.
        return query("select column_name from information_schema.columns where table_schema = ? and table_name = ? order by ordinal_position", DB, table);
    }

    @Test
    void builds_a_table_with_its_columns_once() throws Exception
    {
        diagnose().check_qsmart_table_fields(mysql_diagnose.TABLE_NAMES.DEVICE_EVENTS);
        List<String> built = columns("device_events");
        assertEquals("[ID, device_group, device_uuid, event_code, event_message, event_level, event_time]", built.toString());
        // A second call must not add, drop or reorder columns.
        diagnose().check_qsmart_table_fields(mysql_diagnose.TABLE_NAMES.DEVICE_EVENTS);
        assertEquals(built, columns("device_events"));
    }

    @Test
    void every_known_table_with_the_kiosk_licence() throws Exception
    {
        mysql_diagnose diagnose = diagnose();
        // Every public field of TABLE_NAMES is read as a static String table name, so a name added
        // there joins this loop.
        for (Field name : mysql_diagnose.TABLE_NAMES.class.getFields())
        {
            diagnose.check_qsmart_table_fields((String) name.get(null));
            // Each table must have at least two columns; the field's name is the failure message.
            assertFalse(columns((String) name.get(null)).size() < 2, name.getName());
        }
        // Building the tables is expected to seed exactly one cloud_kiosk row for kiosk 1, holding
        // a six-character alphanumeric licence.
        List<String> licences = query("select licence from cloud_kiosk where kiosk = 1");
        assertEquals(1, licences.size());
        assertTrue(licences.get(0).matches("[A-Za-z0-9]{6}"));
        // Asked with "PRI" for the users table, the call is expected to give varchar(200).
        assertEquals("varchar(200)", diagnose.get_table_field_structure("users", "PRI"));
    }

    @Test
    void cells_are_inserted_found_and_updated() throws Exception
    {
        mysql_diagnose diagnose = diagnose();
        // Types are passed in mixed case and come back from the server in lower case.
        assertTrue(diagnose.check_innodb_table_field("cells", "name", "VarChar(50)"));
        assertTrue(diagnose.check_table_field("cells", "value", "VarChar(50)"));
        // A first check for key "a" returns false, yet the row exists afterwards holding "first".
        // The second check returns true and does not overwrite it.
        assertFalse(diagnose.check_cell_value("cells", "value", "first", "name", "a", false));
        assertTrue(diagnose.check_cell_value("cells", "value", "second", "name", "a", false));
        assertEquals("[first]", query("select value from cells where name = ?", "a").toString());

        // With the last flag false, the update reports true but the stored value stays "first";
        // with true, "third" is written.
        assertTrue(diagnose.update_cell_value("cells", "value", "third", "name", "a", false));
        assertEquals("[first]", query("select value from cells where name = ?", "a").toString());
        assertTrue(diagnose.update_cell_value("cells", "value", "third", "name", "a", true));
        assertEquals("[third]", query("select value from cells where name = ?", "a").toString());
        // An update for a key with no row returns false.
        assertFalse(diagnose.update_cell_value("cells", "value", "x", "name", "none", true));

        // values with a quote in them are stored and found as they are
        assertFalse(diagnose.check_cell_value("cells", "value", "O'Brien", "name", "b'c", false));
        // The row for "b'c" was created by the check above, so this update finds it and replaces
        // "O'Brien".
        assertTrue(diagnose.update_cell_value("cells", "value", "it's", "name", "b'c", true));
        assertEquals("[it's]", query("select value from cells where name = ?", "b'c").toString());
    }

    @Test
    void field_type_and_index() throws Exception
    {
        mysql_diagnose diagnose = diagnose();
        // check_table returns true once the table exists, creating it when needed.
        assertTrue(diagnose.check_table("plain"));
        assertTrue(diagnose.check_table_field("plain", "code", "VarChar(20)"));
        assertEquals("varchar(20)", diagnose.get_table_field_structure("plain", "code"));
        assertTrue(diagnose.modify_table_field("plain", "code", "VarChar(80)"));
        assertEquals("varchar(80)", diagnose.get_table_field_structure("plain", "code"));
        // An unknown column gives null rather than an empty string.
        assertNull(diagnose.get_table_field_structure("plain", "none"));
        assertTrue(diagnose.add_index_to_table_field("plain", "code"));
        // Exactly one non-primary index column must exist on plain, and it is code.
        assertEquals("[code]", query("select column_name from information_schema.statistics where table_schema = ? and table_name = ? and index_name <> 'PRIMARY'", DB, "plain").toString());
    }

    @Test
    void a_wrong_password_leaves_every_call_false() throws Exception
    {
        // Only the password differs from the working settings.
        mysql_diagnose diagnose = new mysql_diagnose(null, HOST, DB, USER, "wrong");
        assertFalse(diagnose.check_table("never"));
        assertFalse(diagnose.check_innodb_table("never"));
        assertFalse(diagnose.check_table_field("never", "a", "int"));
        assertFalse(diagnose.check_innodb_table_field("never", "a", "int"));
        assertFalse(diagnose.modify_table_field("never", "a", "int"));
        assertFalse(diagnose.add_index_to_table_field("never", "a"));
        assertFalse(diagnose.check_cell_value("never", "a", "1", "b", "2", true));
        assertFalse(diagnose.update_cell_value("never", "a", "1", "b", "2", true));
        assertNull(diagnose.get_table_field_structure("never", "a"));
        assertFalse(diagnose.backup_database("target/never.sql"));
        // Nothing was created under the name never either.
        assertTrue(columns("never").isEmpty());
    }

    @Test
    void check_and_backup_with_the_mysql_tools() throws Exception
    {
        mysql_diagnose diagnose = diagnose();
        // Ensures at least one table exists, so the dump has a CREATE TABLE to find.
        diagnose.check_table("backed_up");
        File dump = new File("target/bifra_test_dump.sql");
        // Deleting any earlier dump first means the file read below can only come from this call.
        dump.delete();
        assertTrue(diagnose.backup_database(dump.getPath()));
        String sql = new String(Files.readAllBytes(dump.toPath()));
        // The dump must create the database conditionally and contain the table made above.
        assertTrue(sql.contains("CREATE DATABASE /*!32312 IF NOT EXISTS*/ `bifra_test`"));
        assertTrue(sql.contains("CREATE TABLE `backed_up`"));

        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        try
        {
            // check_database writes through the static log, so one is set for this call and
            // cleared afterwards. Its report goes to System.out, which is captured here.
            mysql_diagnose.log = new AldaTix.SystemLogText("target/mysql_diagnose_test.log");
            System.setOut(new PrintStream(seen, true));
            diagnose.check_database(DB);
        }
        finally
        {
            System.setOut(out);
            mysql_diagnose.log = null;
        }
        // (?s) lets .* cross line breaks, so the "schema.table OK" line may sit anywhere in the
        // output. The output itself is the failure message.
        assertTrue(seen.toString().matches("(?s).*bifra_test\\.backed_up\\s+OK.*"), seen.toString());
    }

    @Test
    void old_backups_are_deleted_only() throws Exception
    {
        // SQLBackUp is relative to the working directory, where check_backup_interval is expected
        // to look.
        File folder = new File("SQLBackUp");
        folder.mkdir();
        File old_dump = new File(folder, "old.sql");
        File new_dump = new File(folder, "new.sql");
        try
        {
            old_dump.createNewFile();
            new_dump.createNewFile();
            // Ages of 8 and 6 days fall on either side of the 7-day interval passed below, so only
            // the older file must go.
            old_dump.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
            new_dump.setLastModified(System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
            diagnose().check_backup_interval(7);
            assertFalse(old_dump.exists());
            assertTrue(new_dump.exists());
        }
        finally
        {
            // Cleanup runs even when an assertion fails; delete on a missing file only returns
            // false.
            old_dump.delete();
            new_dump.delete();
            folder.delete();
        }
    }
}
