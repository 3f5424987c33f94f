/*
 * Exercises FileFolder on a folder below target: creating nested folders, telling files from
 * folders, listing only the files (the inner folder is left out), and deleting.
 */
package AldaTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class FileFolderTest
{
    @Test
    void creates_lists_and_deletes()
    throws Exception
    {
        String folder = "target/file_folder_test/sub";
        FileFolder.check_folder(folder);
        assertTrue(new File(folder).isDirectory());
        assertTrue(new File(folder, "a.txt").createNewFile());
        new File(folder, "inner").mkdir();

        assertTrue(FileFolder.is_file_exists(folder + "/a.txt"));
        assertFalse(FileFolder.is_file_exists(folder + "/inner"));
        assertArrayEquals(new File[] {new File(folder, "a.txt")}, FileFolder.get_files_in_folder(folder));
        // A folder that does not exist lists as null, not as an empty array.
        assertNull(FileFolder.get_files_in_folder(folder + "/none"));

        assertTrue(FileFolder.delete_file(folder + "/a.txt"));
        // A second delete of the same file reports false.
        assertFalse(FileFolder.delete_file(folder + "/a.txt"));
        assertFalse(FileFolder.is_file_exists(folder + "/a.txt"));
    }
}
