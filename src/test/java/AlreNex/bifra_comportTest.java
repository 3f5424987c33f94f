package AlreNex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class bifra_comportTest
{
    @Test
    void lists_the_stand_in_ports_only()
    {
        assertTrue(Arrays.asList(bifra_comport.listcomport()).contains(Recording.DISPLAY));
        assertTrue(bifra_comport.findcomport(Recording.PRINTER));
        assertFalse(bifra_comport.findcomport("/dev/ttyUSB99"));
        assertFalse(new bifra_comport().opencomport("/dev/ttyUSB99", 9600, false));
    }

    @Test
    void writes_reach_the_device_and_its_answer_is_read() throws Exception
    {
        Recording recording = new Recording(Recording.PRINTER);
        bifra_comport com = new bifra_comport();
        assertTrue(com.opencomport(Recording.PRINTER, 115200, false));
        assertTrue(com.writestringtocomport("AB"));
        assertTrue(com.writebytetocomport((byte) 0x7f));
        assertTrue(com.writebytestocomport(new byte[] {1, 2}));
        assertTrue(com.writeinttocomport(200));
        assertTrue(com.writeinttocomport_with_event(201));
        assertTrue(com.writeintstocomport(new int[] {27, 118}));
        assertArrayEquals(new int[] {'A', 'B', 0x7f, 1, 2, 200, 201, 27, 118}, recording.received(9));
        assertArrayEquals(new byte[] {5}, com.readbytefromcomport(1));
        com.writeintstocomport(new int[] {27, 118});
        Thread.sleep(300);
        assertArrayEquals(new byte[] {5}, com.readbytefromcomport());
        assertTrue(com.closePort());
        assertFalse(com.writestringtocomport("closed"));
    }

    @Test
    void the_listener_collects_the_answer() throws Exception
    {
        bifra_comport com = new bifra_comport();
        assertTrue(com.opencomport(Recording.PRINTER, 115200, true));
        com.writeintstocomport(new int[] {27, 118});
        for (int i = 0; i < 100 && com.read_answer_value.isEmpty(); i++)
        {
            Thread.sleep(10);
        }
        assertEquals("\u0005", com.read_answer_value);
        com.closePort();
    }

    @Test
    void a_port_plugged_in_later_opens_and_one_gone_is_not_found() throws Exception
    {
        bifra_comport com = new bifra_comport();
        Process socat = Recording.silent_port("/dev/ttyUSB54");
        try
        {
            assertTrue(com.opencomport("/dev/ttyUSB54", 9600, false));
            assertTrue(com.closePort());
            long start = System.currentTimeMillis();
            assertFalse(com.opencomport("/dev/ttyUSB99", 9600, false));
            // at once, without the open attempts of a port that was found
            assertTrue(System.currentTimeMillis() - start < 1000);
        }
        finally
        {
            socat.destroy();
        }
    }
}
