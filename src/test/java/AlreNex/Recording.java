/*
 * Reads back what a serial device has recorded for one port from the moment the Recording is made,
 * and gives tests helpers to build expected byte sequences and a silent pty. A test creates the
 * Recording before sending, then calls received with the byte count it expects.
 */
package AlreNex;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * What a device stand-in (stubs/SerialDevice.java, started by run-tests.sh) receives from now on.
 */
public class Recording
{
    public static final String PRINTER = "/dev/ttyUSB50";         // status byte 0x05
    static final String ECSPOS_NEAR_END = "/dev/ttyUSB51";  // status byte 0x03
    static final String ECSPOS_END = "/dev/ttyUSB52";       // status byte 0x0C
    public static final String DISPLAY = "/dev/ttyUSB53";

    final File file;
    final long start;

    public Recording(String port)
    {
        file = new File("target/stand-ins/" + new File(port).getName() + ".bin");
        start = file.length();
    }

    /** Waits for at least the expected count, then a little longer for any excess. */
    public int[] received(int expected) throws Exception
    {
        // Waits at most 300 times 10 ms, that is 3 s; the extra 200 ms lets surplus bytes arrive
        // so an exact comparison catches them.
        for (int i = 0; i < 300 && file.length() - start < expected; i++)
        {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        byte[] all = Files.readAllBytes(file.toPath());
        int[] result = new int[all.length - (int) start];
        for (int i = 0; i < result.length; i++)
        {
            // & 0xff turns signed bytes into 0 to 255, so a sent 200 reads back as 200, not -56.
            result[i] = all[(int) start + i] & 0xff;
        }
        return result;
    }

    /** A pty at the given name with nothing behind it: what is written there gets no answer. */
    static Process silent_port(String port) throws Exception
    {
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0").start();
        for (int i = 0; i < 100 && !new File(port).exists(); i++)
        {
            Thread.sleep(20);
        }
        return socat;
    }

    static int[] concat(int[]... parts)
    {
        int[] result = new int[0];
        for (int[] part : parts)
        {
            int at = result.length;
            result = Arrays.copyOf(result, at + part.length);
            System.arraycopy(part, 0, result, at, part.length);
        }
        return result;
    }

    static int[] text(String text)
    {
        return text.chars().toArray();
    }
}
