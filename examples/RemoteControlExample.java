/*
 * Creates a log on the file named third, starts a RemoteControlServer with the name, port and
 * timeout arguments, then waits forever on its own thread.
 */
import AldaTix.SystemLogText;

import TorlaRex.RemoteControlServer;

/**
 * Starts the remote-control server the way the application does.
 * Arguments: application name, TCP port, log file, socket timeout (ms).
 */
public class RemoteControlExample
{
    public static void main(String[] args) throws Exception
    {
        SystemLogText log = new SystemLogText(args[2]);
        new RemoteControlServer(args[0], Integer.parseInt(args[1]), log, Integer.parseInt(args[3]));
        // The server thread is a daemon: keep the process alive.
        Thread.currentThread().join();
    }
}
