/*
 * Checks that bifra_libs reports version 1.1.0.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class bifra_libsTest
{
    @Test
    void version_is_the_library_version()
    {
        assertEquals("1.1.0", new bifra_libs().version());
    }
}
