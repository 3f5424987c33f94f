/*
 * Starts one RemoteControlServer on port 5050 for the whole class and talks to it through
 * SocketClient. Each connection carries one command, with '#'-separated fields and the command
 * name first. Tests check the exact reply text: "Success" or "Success:..." on success, "Error:..."
 * on failure, and empty text for print commands that succeed. Printer and display commands use
 * device paths from Recording. System commands are checked through the sudo record file read back
 * at the end. Other tests cover file upload on port 3001, refusal of peers outside the allowed
 * list, and a separate example process ended with Close.
 */
package TorlaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AldaTix.SystemLogText;

import AlreNex.Recording;

import RenmeRix.SocketClient;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Commands sent with SocketClient to a running RemoteControlServer; serial devices, web and sudo
 * are the stand-ins started by run-tests.sh.
 */
class RemoteControlServerTest
{
    static final int PORT = 5050;
    static final String PRINTER = Recording.PRINTER;
    static final String DISPLAY = Recording.DISPLAY;
    static final File SUDO_RECORD = new File("target/stand-ins/sudo_calls.txt");

    /**
     * Opens a connection to the shared server, sends one command and returns the reply line,
     * waiting up to 3000 ms.
     */
    static String send(String command)
    {
        return SocketClient.get_answer_from_client("127.0.0.1", PORT, command, 3000, null);
    }

    @BeforeAll
    static void start_server() throws Exception
    {
        // SetDate, RestartApp, Reboot and Poweroff must reach the sudo stand-in only.
        assertTrue(System.getenv("PATH").startsWith(new File("stubs/bin").getAbsolutePath()), "run the tests with run-tests.sh");
        // The constructor returns while the server keeps listening, so the instance need not be
        // kept.
        new RemoteControlServer("Qsmart_B2", PORT, new SystemLogText("target/remote_control_test.log"), 3000);
        // Polls Alive up to 50 times at 100 ms, about five seconds, until the listener answers.
        for (int i = 0; i < 50 && !"Success".equals(send("Alive")); i++)
        {
            Thread.sleep(100);
        }
    }

    @Test
    void alive_and_the_port_list()
    {
        assertEquals("Success", send("Alive"));
        // After "Success:" the port list is '#'-separated and must contain the printer's device
        // path.
        assertTrue(send("ListComPorts").matches("Success:.*#" + PRINTER + "#.*"));
    }

    @Test
    void printer_commands()
    {
        // The status reply is a JSON object whose flags are the strings "true" or "false".
        Map<String, String> status = new Gson().fromJson(send("PrinterStatus#" + PRINTER), Map.class);
        assertEquals("true", status.get("paper_end"));
        assertEquals("false", status.get("thermal_head_cover_open"));
        // A print that goes through answers with empty text.
        assertEquals("", send("PrintText#" + PRINTER + "#Ticket 12"));
        assertEquals("Error:Printer not connected on /dev/ttyUSB99", send("PrintText#/dev/ttyUSB99#Ticket 12"));
        assertEquals("Error:Printer not connected on /dev/ttyUSB99", send("PrinterTest#/dev/ttyUSB99"));
        assertEquals("Error:Print file missing.png not found", send("PrintFile#" + PRINTER + "#missing.png"));
        assertEquals("", send("PrintFile#" + PRINTER + "#src/main/resources/images/qsmart_logo.png"));
        assertEquals("Error:Printer not connected on /dev/ttyUSB99", send("ECSPOSPrintFile#/dev/ttyUSB99#src/main/resources/images/qsmart_logo.png"));
        // Too few fields gives the same "Missed arguments" error for every command.
        assertEquals("Error:Missed arguments", send("PrintText#" + PRINTER));
        assertEquals("Error:Missed arguments", send("ECSPOSPrinterStatus"));
    }

    @Test
    void numbers_reach_the_display() throws Exception
    {
        Recording recording = new Recording(DISPLAY);
        assertEquals("Success", send("SendNumberOperator#" + DISPLAY + "#2#5#260#1"));
        assertEquals("Success", send("SendNumberMainpanel#" + DISPLAY + "#2#5#260#0#up"));
        // Both sends together must put exactly these 14 bytes on the display device, in this
        // order.
        assertArrayEquals(new int[] {0xff, 0xff, 2, 4, 1, 5, 1, 0xfe, 0xff, 2, 4, 1, 55, 0}, recording.received(14));
        assertEquals("Error:Operator write number hardware error", send("SendNumberOperator#/dev/ttyUSB99#2#5#260#1"));
        assertEquals("Error:Missed arguments", send("SendNumberMainpanel#" + DISPLAY + "#2#5#260#0"));
    }

    @Test
    void a_file_comes_on_port_3001() throws Exception
    {
        File target = new File("target/received_by_remote_control.bin");
        target.delete();
        // File#path answers FileAccept. The data then arrives on port 3001 as raw bytes, ended
        // when the sender closes the socket.
        assertEquals("FileAccept", send("File#" + target.getPath()));
        try (Socket socket = new Socket("127.0.0.1", 3001); OutputStream out = socket.getOutputStream())
        {
            out.write(new byte[] {1, 2, 3, 4, 5});
        }
        // The write to disk happens after the socket closes, so the file length is polled for up
        // to about two seconds.
        for (int i = 0; i < 100 && target.length() < 5; i++)
        {
            Thread.sleep(20);
        }
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(target.toPath()));
        assertEquals("Error:Missed arguments", send("File"));
        // A relative name that climbs out of the working folder is refused, and nothing is written
        // there.
        assertEquals("Error:File name is outside of the application folder", send("File#../received_outside.bin"));
        assertFalse(new File("../received_outside.bin").exists());
    }

    @Test
    void a_peer_not_allowed_gets_only_alive() throws Exception
    {
        // 127.0.0.2 reaches this machine too, but is not among the allowed peers.
        for (String command : new String[] {"Alive", "Reboot"})
        {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT, InetAddress.getByName("127.0.0.2"), 0))
            {
                socket.setSoTimeout(3000);
                new PrintWriter(socket.getOutputStream(), true).println(command);
                String answer = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                // Alive is answered for any peer, while other commands get "Not allowed".
                assertEquals(command.equals("Alive") ? "Success" : "Error:Not allowed", answer);
            }
        }
    }

    @Test
    void system_commands_go_through_sudo() throws Exception
    {
        SUDO_RECORD.delete();
        // SetDate takes date and time as two fields; each command has its own reply wording.
        assertEquals("Success:Save date and time success", send("SetDate#2026-12-15#10:30:00"));
        assertEquals("Success:Restart app success", send("RestartApp"));
        assertEquals("Reboot command success", send("Reboot"));
        assertEquals("Shutdown command success", send("Poweroff#now"));
        assertEquals("Error:Missed arguments", send("SetDate#2026-12-15"));
        assertEquals("Error:Missed arguments", send("Poweroff"));
        // Polls up to about two seconds until the record holds the five expected lines.
        for (int i = 0; i < 100 && (!SUDO_RECORD.exists() || Files.readAllLines(SUDO_RECORD.toPath()).size() < 5); i++)
        {
            Thread.sleep(20);
        }
        // One SetDate records two calls, setting the date and then writing the hardware clock.
        // RestartApp runs restart_app.sh through sh -c, and the Poweroff argument becomes the
        // shutdown time.
        assertEquals("[date -s 2026-12-15 10:30:00, hwclock -w, sh -c bash restart_app.sh, reboot, shutdown -P now]",
                Files.readAllLines(SUDO_RECORD.toPath()).toString());
    }

    @Test
    void backup_and_restore_without_their_application()
    {
        // The expected error depends on whether /var/www/backup exists on this machine.
        String expected = new File("/var/www/backup").exists() ? "Error:Backup application not found" : "Error:Backup path not found";
        assertEquals(expected, send("BackUp#root#secret"));
        // Restore names the missing file in its error.
        assertEquals("Error:Backup file not found none.sql", send("Restore#none.sql#root#secret"));
        assertEquals("Error:Missed arguments", send("BackUp#root"));
    }

    @Test
    void send_answer_to_client_delivers_its_line() throws Exception
    {
        // Port 0 lets the system pick a free port.
        try (ServerSocket listener = new ServerSocket(0))
        {
            // The connection waits in the listener's backlog, so sending can finish before accept
            // is called below.
            SocketClient.send_answer_to_client("127.0.0.1", listener.getLocalPort(), "Queue#7", 3000, null);
            listener.setSoTimeout(3000);
            try (Socket socket = listener.accept())
            {
                assertEquals("Queue#7", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
            }
        }
    }

    @Test
    void close_ends_the_example_program() throws Exception
    {
        // target/classes comes first so the example resolves to the freshly built classes, and
        // java runs the .java source file directly.
        String classpath = new File("target/classes").getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path");
        Process example = new ProcessBuilder("java", "-cp", classpath, "examples/RemoteControlExample.java", "Qsmart_NexT", "5051", "target/example.log", "3000")
                .inheritIO().start();
        String answer = "";
        // Polls Alive up to 100 times at 100 ms, about ten seconds, while the example starts up.
        for (int i = 0; i < 100 && !"Success".equals(answer); i++)
        {
            Thread.sleep(100);
            answer = SocketClient.get_answer_from_client("127.0.0.1", 5051, "Alive", 3000, null);
        }
        assertEquals("Close command success", SocketClient.get_answer_from_client("127.0.0.1", 5051, "Close", 3000, null));
        // Close must end the process within ten seconds with exit code 0.
        assertTrue(example.waitFor(10, TimeUnit.SECONDS));
        assertEquals(0, example.exitValue());
    }
}
