// Stand-in for the serial ticket printer and queue display: run at the far end of a socat pty,
// it reads its standard input and answers on its standard output. JDK only.
//   java stubs/SerialDevice.java printer <status byte, e.g. 0x05> <recording file>
//   java stubs/SerialDevice.java display <recording file>
// Every received byte is appended to the recording file. The printer answers each status request
// (ESC v: 27 118) with its status byte; the display answers "OK" once a frame of at least 7 bytes
// has come and the line has been quiet for about 20 ms.

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialDevice
{
    static volatile long last_byte_time;
    static int frame_length;

    public static void main(String[] args) throws Exception
    {
        boolean printer = args[0].equals("printer");
        int status = printer ? Integer.decode(args[1]) : 0;
        final FileOutputStream recording = new FileOutputStream(args[printer ? 2 : 1], true);
        final InputStream in = System.in;
        final OutputStream out = System.out;
        if (!printer)
        {
            Thread quiet_watch = new Thread(() -> {
                while (true)
                {
                    try
                    {
                        Thread.sleep(2);
                        synchronized (SerialDevice.class)
                        {
                            if (frame_length >= 7 && System.nanoTime() - last_byte_time > 20_000_000L)
                            {
                                frame_length = 0;
                                out.write("OK".getBytes());
                                out.flush();
                            }
                        }
                    }
                    catch (Exception E)
                    {
                        return;
                    }
                }
            });
            quiet_watch.setDaemon(true);
            quiet_watch.start();
        }
        int previous = -1;
        int b;
        while ((b = in.read()) != -1)
        {
            recording.write(b);
            recording.flush();
            if (printer && previous == 27 && b == 118)
            {
                out.write(status);
                out.flush();
            }
            synchronized (SerialDevice.class)
            {
                frame_length++;
                last_byte_time = System.nanoTime();
            }
            previous = b;
        }
    }
}
