/*
 * Sends one text line over a new TCP connection to a given host and port, either in the background
 * without reading anything back or synchronously with a bounded wait for one reply line. Each call
 * opens its own socket, writes the message with a trailing line break, then closes the socket, so
 * calls share no state. The log argument is optional: every log call is guarded, so passing null
 * only silences reporting.
 */
package RenmeRix;

import AldaTix.SystemLogText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {

    // send socket Command to socket client without waiting ANY response
    public static void send_answer_to_client(String IP, int port_num, String message, int timeout, SystemLogText log)
    {
        // The work runs on a new thread so the caller returns at once; the caller gets no result
        // or failure back, and problems show up only in the log.
        Thread t1=new Thread(new Runnable() {
            @Override
            public void run() {
                // The defined Threads closes itself after all processes complete

                Socket socket=new Socket();

                if(log!=null)
                {
                    log.add_log("Connecting socket client "+ IP +" for sending message "+ message);
                }

                try
                {
                    // The timeout becomes the socket read timeout before connecting; connect
                    // itself is called without a timeout of its own.
                    socket.setSoTimeout(timeout);

                    socket.connect(new InetSocketAddress(IP, port_num));

                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);

                    if(log!=null)
                    {
                        log.add_log("Sending message to socket client");
                    }
                    //Answer connected Socket Client as message (with writing into on/off buffer writer
                    out.println(message);
                    out.flush();

                    try {
                        if(log!=null)
                        {
                            log.show_log("Socket Client Connection closing");
                        }
                        socket.close();
                    } catch (IOException e)
                    {
                        if(log!=null)
                        {
                            log.add_error_log("Couldn't close client socket, what's going on?");
                        }
                    }
                    if(log!=null)
                    {
                        log.add_log("Connection with socket client ("+ IP +") closed");
                    }
                }
                catch(Exception E)
                {
                    if(log!=null)
                    {
                        log.add_error_log("RenmeRix::send_answer_to_client:Exception:"+E.getMessage());
                    }
                }
            }
        });

        if(log!=null)
        {
            log.add_log("Active Thread Count:"+Thread.activeCount());
        }
        t1.start();

        if(log!=null)
        {
            log.add_log("Socket Thread "+ t1.getId()+" ID started, Current active count:"+Thread.activeCount());
        }
    }
    // send socket Command to socket client and wait client to answer
    public static String get_answer_from_client(String IP, int port_num, String message, int timeout, SystemLogText log)
    {
        // Stays empty when no reply arrives in time or any step fails, so the return value cannot
        // tell a silent peer from a network error.
        String result="";
        Socket socket=new Socket();

        if(log!=null)
        {
            log.add_log("Connecting socket client "+ IP +" for sending message "+ message);
        }

        try
        {
            socket.setSoTimeout(timeout);

            socket.connect(new InetSocketAddress(IP, port_num));

            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);

            if(log!=null)
            {
                log.add_log("Sending message to socket client");
            }
            //Send connected Socket Client as message (with writing into on/off buffer writer
            out.println(message);
            out.flush();

           //Read socket client return value if any
            int reader_timeout = socket.getSoTimeout()/5;
            int time_val=0;
            boolean devam=true;

            // ready() only reports that some bytes are buffered, so the wait ends as soon as the
            // first byte of the reply arrives.
            while(!in.ready() && devam)
            {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {}

                time_val++;
                if(time_val>reader_timeout)
                {
                    devam=false;
                }
            }
            if(devam) {
                // Once data has started, readLine still blocks until a line break, bounded by the
                // read timeout set above (0 means no bound); a timeout throws into the catch below
                // and leaves result empty.
                result= in.readLine();
            }

            try {
                if(log!=null)
                {
                    log.show_log("Socket Client Connection closing");
                }
                socket.close();
            } catch (IOException e)
            {
                if(log!=null)
                {
                    log.add_error_log("Couldn't close client socket, what's going on?");
                }
            }
            if(log!=null)
            {
                log.add_log("Connection with socket client ("+ IP +") closed");
            }
        }
        catch(Exception E)
        {
            if(log!=null)
            {
                log.add_error_log("RenmeRix::send_answer_to_client:Exception:"+E.getMessage());
            }
            try {
                // The close inside the try block was skipped by the exception, so the socket is
                // closed here instead.
                socket.close();
            } catch (IOException e) {}
        }
        return result;
    }

}
