/*
 * Appends time-stamped lines to one file and echoes them to the console: normal lines go to
 * standard output, and error lines, marked ERROR:, go to standard error. The two writing methods
 * lock the instance, so one call's file append and console print both finish before another call
 * on the same object begins; the lock is per instance.
 */
package AldaTix;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text log file. Every line starts with its time; lines written from several threads do not
 * interleave.
 */
public class SystemLogText 
{
    String log_file;

    public SystemLogText(String log_file)
    {
        this.log_file = log_file;
    }

    public synchronized void add_log(String message)
    {
        String line = time_stamp() + " " + message;
        write_line(line);
        System.out.println(line);
    }

    public synchronized void add_error_log(String message)
    {
        String line = time_stamp() + " ERROR:" + message;
        write_line(line);
        System.err.println(line);
    }

    /**
     * Printed on standard output only; nothing goes to the file.
     */
    public void show_log(String message)
    {
        System.out.println(time_stamp() + " " + message);
    }

    private String time_stamp()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    private void write_line(String line)
    {
        // Reopens the file in append mode for every line, creating it if absent; a failure is only
        // reported on standard error, and the console line still prints.
        try (PrintWriter out = new PrintWriter(new FileWriter(log_file, true)))
        {
            out.println(line);
        }
        catch (IOException E)
        {
            System.err.println("SystemLogText::write_line::Exception::" + E.getMessage());
        }
    }
}
