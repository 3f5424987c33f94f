/*
 * Runs a TCP command server for the application: the constructor starts a daemon thread that
 * accepts connections, and each connection gets its own virtual_client thread. That thread reads
 * one '#'-separated line, dispatches on the first field and writes reply lines before closing the
 * socket. Commands reach printers and displays through the AlreNex classes, launch an external
 * backup jar, run sudo shell commands, or receive a file on a second listener. The log, socket
 * timeout, application name and allowed host list are static, so every client thread shares them
 * with the most recently constructed server. Every command except Alive is refused unless the peer
 * address is listed in allowed_hosts.
 */
package TorlaRex;

import AlreNex.bifra_comport;
import AlreNex.qsmart_printer;
import AlreNex.qsmart_screens;

import AldaTix.FileFolder;
import AldaTix.SystemLogText;

import TimeLibrary.DateTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * Only the constructor is public, and constructing an instance is what starts listening; the class
 * shows no way to stop the listener once it runs.
 */
public class RemoteControlServer{

    /**
     * Static, so constructing a second server replaces the log for every client thread, including
     * those of the first server. The constructor sets it before starting the accept thread, so
     * client threads always find it assigned.
     */
    static SystemLogText log;
    /**
     * The only per-instance field; it is read once, when start_server binds the listening socket.
     */
    int port;
    /**
     * Read timeout in milliseconds applied to each accepted socket. It also bounds the first wait
     * for data in run, where it is split into 5 ms polls.
     */
    static int socket_timeout;
    /**
     * Decides whether Restore and BackUp are permitted and whether SetDate also writes the
     * hardware clock. Comparisons use equals, so case and spelling must match exactly.
     */
    static String app_name = "";
    /**
     * Peers whose commands run, comma separated: this machine unless the system property
     * bifra.remote.allowed lists others. Alive is answered to every peer.
     */
    static String allowed_hosts = System.getProperty("bifra.remote.allowed", "127.0.0.1,0:0:0:0:0:0:0:1");
    /**
     * Stores the settings and returns at once. The server socket is opened on the background
     * thread, so a port already in use shows up only as an error log entry, never as an exception
     * to the caller.
     */
    public RemoteControlServer(String name,int app_port,SystemLogText app_log,int app_socket_timeout){
        
        // These assignments come before thread1.start(), so the accept thread and the client
        // threads it creates see the stored values.
        app_name = name;
        log = app_log;
        port = app_port;
        socket_timeout = app_socket_timeout;
        Thread thread1 = new Thread(
        new Runnable() {
            @Override
            public void run() {
                try{
                    // Blocks for as long as the server runs. Any exception from binding or
                    // accepting ends the thread here after one log line, and nothing restarts it.
                    start_server();
                }catch(Exception E){    
                    log.add_error_log("SocketServer start error::Exception::" + E.getMessage());
                }
            }
        });
        // A daemon thread does not keep the JVM alive, so the server stops when the application's
        // other non-daemon threads finish.
        thread1.setDaemon(true);
        thread1.start();
        
    }
    
    /**
     * Accepts connections forever and hands each socket to a new thread, so a slow command such as
     * a file transfer or a printer job does not hold up other peers.
     */
    private void start_server() throws IOException {
        

        log.add_log("RemoteControlServer virtual server is starting");
        // Counts accepted connections only to label error log lines in virtual_client.
        int clientnumber = 0;
        // Binds on all local interfaces. If binding fails, the IOException travels to the catch in
        // the constructor's thread and the server never starts.
        ServerSocket SS = new ServerSocket(port);
        
        try {
            while (true) {
                // The post-increment passes the current value and then counts up, so clients are
                // numbered 0, 1, 2 and so on.
                new virtual_client(SS.accept(), clientnumber++).start();
            }
        } finally {   
            SS.close();
        }
    }
    

    /**
     * Handles exactly one command line per connection. The finally block always closes the socket,
     * except on paths that call System.exit first.
     */
    private static class virtual_client extends Thread{

        private Socket socket;
        private int clientNumber;

        public virtual_client(Socket _socket, int clientNumber) {   
            this.socket = _socket;
            this.clientNumber = clientNumber;
        }
        
        @Override
        public void run() {
            try {
                // Also bounds the blocking readLine and any later reads on this socket.
                socket.setSoTimeout(socket_timeout);
                BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream()));
                // Auto-flush is on, so every println reaches the peer at once. The explicit flush
                // calls in the cases add nothing after a println.
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                // Poll in 5 ms steps until data arrives, bounded by the socket timeout
                int reader_timeout = socket.getSoTimeout()/5;
                // Counts polls of 5 ms each. For example, a 1000 ms timeout gives reader_timeout
                // 200, so the loop throws on the 201st empty poll, about 1 s later. A timeout of 0
                // gives reader_timeout 0, so the loop throws after the first 5 ms sleep.
                int time_val = 0;
                // ready() only reports whether buffered characters exist. Once the first bytes
                // arrive the loop ends, and readLine can still wait for the line end, bounded by
                // the socket read timeout.
                while (!in.ready()){
                    try{
                        Thread.sleep(5);
                    }catch(Exception e){}
                    time_val++;
                    if(time_val > reader_timeout){
                        throw new IOException("RemoteControlServer bufferedReader ready timeout, Timeout value is " + time_val);
                    }
                }
                // The line terminator is stripped. Everything after the first line is ignored,
                // because each connection handles a single command.
                String input = in.readLine();
                // This is the textual form that the allowed_hosts check compares against. IPv6
                // loopback appears in the long form 0:0:0:0:0:0:0:1.
                String ip_address = socket.getInetAddress().getHostAddress();
                // The string split drops trailing empty fields, so "Poweroff#5#" yields
                // ["Poweroff","5"]. Any '#' inside an argument starts a new field:
                // "PrintText#COM1#a#b" prints only "a".
                String commands[] = input.split("#");
                // Lines that contain Alive anywhere are left unlogged, which covers the keep-alive
                // polls. The test uses contains on the whole line, not a comparison of the first
                // field.
                if(!input.contains("Alive")){
                    log.add_log("RemoteControlServer receive data:" + input + " from IP:" + ip_address);
                    log.add_log("RemoteControlServer Application:" + app_name + " " + ip_address + " received command is " + commands[0]);
                }
                // Starts true. Each case clears it when a precondition check fails, and the action
                // runs only if it is still true. The checks run one after another, so more than
                // one error line can be sent in reply to a single command.
                boolean command_success = true;
                // Exact string match against the comma-split list, with no trimming, so a space
                // after a comma in the property stops that entry from matching. Refused peers get
                // one error line, and the finally still pauses and closes the socket.
                if(!commands[0].equals("Alive") && !Arrays.asList(allowed_hosts.split(",")).contains(ip_address)){
                    log.add_error_log("RemoteControlServer command refused, IP:" + ip_address + " is not allowed");
                    out.println("Error:Not allowed");
                    return;
                }
                // An unknown command name matches no case. Nothing is written back, and the socket
                // is simply closed.
                switch(commands[0]){
                    case "Alive":
                    {
                        out.println("Success");
                        out.flush();
                        break;
                    }
                    case "Restore":
                    {
                        // Expected form is Restore#BackupFile#DB_User#DB_Pass. Fewer fields send
                        // an error and clear command_success, so the block below is skipped.
                        if(commands.length < 4){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 4 args. Restore#BackupFile#DB_USer#DB_Pass");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            // Only the three application names checked here may restore. Any other
                            // name gets an error reply.
                            if(!app_name.equals("Qsmart_NexT") && !app_name.equals("Qsmart_B2") && !app_name.equals("Qsmart_CheckOut")){
                                log.add_error_log("Restore is supported by Qsmart_NexT, Qsmart_B2 or Qsmart_CheckOut");
                                out.println("Error:Restore is supported by Qsmart_NexT, Qsmart_B2 or Qsmart_CheckOut");
                            }else{
                                String www_path = FileFolder.get_web_application_path();
                                // The file name is joined to the web application path by plain
                                // string concatenation, with no separator added here. The name
                                // must therefore be relative to that path.
                                File backup_file = new File(www_path + commands[1]);
                                if(backup_file.exists()){
                                    String app_path = FileFolder.get_backup_application_path();
                                    File backup_app = new File(app_path);
                                    if(backup_app.exists()){
                                        log.add_log("BackUp application is starting");
                                        // Starts the backup jar in restore mode. The canonical
                                        // file path, the database user and the password are passed
                                        // as separate arguments. exec returns without waiting for
                                        // the child process.
                                        String cmd[] = new String[] { "java", "-jar",backup_app.getCanonicalPath(), "restore", backup_file.getCanonicalPath() , commands[2], commands[3]};
                                        Runtime.getRuntime().exec(cmd);
                                        out.println("Restore started"); 
                                        // Exits the whole JVM right after the auto-flushed reply.
                                        // The finally block's pause and socket close are never
                                        // reached, and every other client thread stops at once.
                                        System.exit(0);
                                    }else{
                                        log.add_error_log("Backup application not found");
                                        out.println("Error:Backup application not found"); 
                                    }
                                }else{
                                   log.add_error_log("Backup file not found " + commands[1]);
                                   out.println("Error:Backup file not found " + commands[1]); 
                                }
                            }
                        }
                        out.flush();
                        break;  
                    }
                    case "BackUp":
                    {
                        // Expected form is BackUp#DB_User#DB_Pass. Here the database user is
                        // commands[1], not commands[2] as in Restore.
                        if(commands.length < 3){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 3 args. BackUp#DB_USer#DB_Pass");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            if(!app_name.equals("Qsmart_NexT") && !app_name.equals("Qsmart_B2") && !app_name.equals("Qsmart_CheckOut")){
                                log.add_error_log("Backup is supported by Qsmart_NexT, Qsmart_B2 or Qsmart_CheckOut");
                                out.println("Error:Backup is supported by Qsmart_NexT, Qsmart_B2 or Qsmart_CheckOut");
                            }else{
                                String www_path = FileFolder.get_web_application_path();
                                // The backup directory must already exist under the web
                                // application path; nothing here creates it.
                                File backup_path = new File(www_path + "backup" + File.separator);
                                if(backup_path.exists()){
                                    String app_path = FileFolder.get_backup_application_path();
                                    File backup_app = new File(app_path);
                                    if(backup_app.exists()){
                                        log.add_log("BackUp application is starting");
                                        // The output name is "backup_" plus a timestamp string
                                        // from DateTime.date_now. No extension is added here.
                                        String cmd[] = new String[] { "java", "-jar",backup_app.getCanonicalPath(), "backup", backup_path.getCanonicalPath() + File.separator + "backup_" + DateTime.date_now("ddMMYYY_HHssmm"), commands[1], commands[2]};
                                        Runtime.getRuntime().exec(cmd);
                                        out.println("Backup started"); 
                                        // Like Restore, this ends the JVM after the reply, so the
                                        // backup runs in the child process alone.
                                        System.exit(0);
                                    }else{
                                        log.add_error_log("Backup application not found");
                                        out.println("Error:Backup application not found"); 
                                    }

                                }else{
                                   log.add_error_log("Backup path not found");
                                   out.println("Error:Backup path not found"); 
                                }
                            }
                        }
                        out.flush();
                        break;  
                    }
                    case "PrinterTest":
                    {
                        if(commands.length < 2){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 2 args. PrinterTest#ComPort");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String comport = commands[1];
                            // Every printer command opens the given port at 115200 baud, does its
                            // work and disconnects within this one request. On success no reply
                            // line is sent; only the not-connected case answers the peer.
                            qsmart_printer printer = new qsmart_printer(comport,115200);
                            if(printer.PrinterConnected){
                                printer.printConfiguration();
                                printer.disconnectPrinter();
                            }else{
                                log.add_error_log("Printer not connected on " + commands[1]);
                                out.println("Error:Printer not connected on " + commands[1]); 
                            }
                        }
                        out.flush();
                        break;
                    }
                    case "ECSPOSPrinterTest":
                    {
                        if(commands.length < 2){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 2 args. ECSPOSPrinterTest#ComPort");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String comport = commands[1];
                            qsmart_printer printer = new qsmart_printer(comport,115200);
                            // ECSPOS is set after the constructor returns, so it can only affect
                            // later calls such as printConfiguration, not the connection attempt
                            // itself.
                            printer.ECSPOS = true;
                            if(printer.PrinterConnected){
                                printer.printConfiguration();
                                printer.disconnectPrinter();
                            }else{
                                log.add_error_log("Printer not connected on " + commands[1]);
                                out.println("Error:Printer not connected on " + commands[1]); 
                            }
                        }
                        out.flush();
                        break;
                    }
                    case "PrinterStatus":
                    {
                        if(commands.length < 2){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 2 args. PrinterStatus#ComPort");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String comport = commands[1];
                            // The static log is set before the printer is created. The two test
                            // commands above skip this call.
                            qsmart_printer.SetLogFile(log);
                            qsmart_printer printer = new qsmart_printer(comport,115200);
                            if(printer.PrinterConnected){
                                // The status text becomes the reply. It is read before
                                // disconnecting, because the printer object is closed right after.
                                String info = printer.getPrinterStatusInformation();
                                printer.disconnectPrinter();
                                out.println(info);
                            }else{
                                log.add_error_log("Printer not connected on " + commands[1]);
                                out.println("Error:Printer not connected on " + commands[1]); 
                            }
                        }
                        out.flush();
                        break;
                    }
                    case "ECSPOSPrinterStatus":
                    {
                        if(commands.length < 2){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 2 args. ECSPOSPrinterStatus#ComPort");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String comport = commands[1];
                            qsmart_printer.SetLogFile(log);
                            qsmart_printer printer = new qsmart_printer(comport,115200);
                            printer.ECSPOS = true;
                            if(printer.PrinterConnected){
                                String info = printer.getPrinterStatusInformation();
                                printer.disconnectPrinter();
                                out.println(info);
                            }else{
                                log.add_error_log("Printer not connected on " + commands[1]);
                                out.println("Error:Printer not connected on " + commands[1]); 
                            }
                        }
                        out.flush();
                        break;
                    }
                    case "PrintFile":
                    {
                        // Expected form is PrintFile#ComPort#FileName.
                        if(commands.length < 3){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 3 args. PrintFile#ComPort#FileName");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String comport = commands[1];
                            // The path is used exactly as sent, either absolute or relative to the
                            // working directory. It gets no folder check like the File command's.
                            // The existence check runs before the port is opened.
                            File print_file = new File(commands[2]);
                            if(print_file.exists()){
                                qsmart_printer.SetLogFile(log);
                                qsmart_printer printer = new qsmart_printer(comport,115200);
                                if(printer.PrinterConnected){
                                    // The four flags differ between the print-file commands: this
                                    // one passes true,false,false,true. ECSPOSPrintFile passes all
                                    // false, and ECSPOSPrintFileRotated changes only the last flag
                                    // to true. Their meaning is defined by
                                    // qsmart_printer.printFile.
                                    printer.printFile(commands[2],true,false,false,true);
                                    printer.disconnectPrinter();
                                }else{
                                    log.add_error_log("Printer not connected on " + commands[1]);
                                    out.println("Error:Printer not connected on " + commands[1]); 
                                }
                            }else{
                                log.add_error_log("Print file " + commands[2] + " not found");
                                out.println("Error:Print file " + commands[2] + " not found"); 
                            }
                        }
                        out.flush();
                        break;
                    }
                    case "ECSPOSPrintFile":
                    {
                        if(commands.length < 3){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 3 args. ECSPOSPrintFile#ComPort#FileName");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String comport = commands[1];
                            File print_file = new File(commands[2]);
                            if(print_file.exists()){
                                qsmart_printer.SetLogFile(log);
                                qsmart_printer printer = new qsmart_printer(comport,115200);
                                printer.ECSPOS = true;
                                if(printer.PrinterConnected){
                                    printer.printFile(commands[2],false,false,false,false);
                                    printer.disconnectPrinter();
                                }else{
                                    log.add_error_log("Printer not connected on " + commands[1]);
                                    out.println("Error:Printer not connected on " + commands[1]); 
                                }
                            }else{
                                log.add_error_log("Print file " + commands[2] + " not found");
                                out.println("Error:Print file " + commands[2] + " not found"); 
                            }
                        }
                        out.flush();
                        break;
                    }
                    case "ECSPOSPrintFileRotated":
                    {
                        if(commands.length < 3){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 3 args. ECSPOSPrintFileRotated#ComPort#FileName");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String comport = commands[1];
                            File print_file = new File(commands[2]);
                            if(print_file.exists()){
                                qsmart_printer.SetLogFile(log);
                                qsmart_printer printer = new qsmart_printer(comport,115200);
                                printer.ECSPOS = true;
                                if(printer.PrinterConnected){
                                    printer.printFile(commands[2],false,false,false,true);
                                    printer.disconnectPrinter();
                                }else{
                                    log.add_error_log("Printer not connected on " + commands[1]);
                                    out.println("Error:Printer not connected on " + commands[1]); 
                                }
                            }else{
                                log.add_error_log("Print file " + commands[2] + " not found");
                                out.println("Error:Print file " + commands[2] + " not found"); 
                            }
                        }
                        out.flush();
                        break;
                    }
                    case "PrintText":
                    {
                        if(commands.length < 3){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 3 args. PrintText#ComPort#Text");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String comport = commands[1];
                            qsmart_printer.SetLogFile(log);
                            qsmart_printer printer = new qsmart_printer(comport,115200);
                            if(printer.PrinterConnected){
                                // Only commands[2] is printed, so any text after another '#' is
                                // lost.
                                printer.printText(commands[2]);
                                printer.disconnectPrinter();
                            }else{
                                log.add_error_log("Printer not connected on " + commands[1]);
                                out.println("Error:Printer not connected on " + commands[1]); 
                            }
                        }
                        out.flush();
                        break;
                    }
                    case "ECSPOSPrintText":
                    {
                        if(commands.length < 3){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 3 args. ECSPOSPrintText#ComPort#Text");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String comport = commands[1];
                            qsmart_printer.SetLogFile(log);
                            qsmart_printer printer = new qsmart_printer(comport,115200);
                            printer.ECSPOS = true;
                            if(printer.PrinterConnected){
                                printer.printText(commands[2]);
                                printer.disconnectPrinter();
                            }else{
                                log.add_error_log("Printer not connected on " + commands[1]);
                                out.println("Error:Printer not connected on " + commands[1]); 
                            }
                        }
                        out.flush();
                        break;
                    }
                    case "File":
                    {
                        // Expected form is File#FileName. The name sets where the received bytes
                        // are written.
                        if(commands.length < 2){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 2 args. File#FileName");
                            out.println("Error:Missed arguments");
                        }
                        // Canonical paths resolve ".." and symbolic links before comparing. With
                        // working directory /opt/app, "data/a.txt" becomes /opt/app/data/a.txt and
                        // is accepted, while "../x" becomes /opt/x and is rejected. The separator
                        // suffix keeps a sibling such as /opt/app2 from passing, and also rejects
                        // the working directory itself.
                        if(command_success && !new File(commands[1]).getCanonicalPath().startsWith(new File("").getCanonicalPath() + File.separator)){
                            command_success = false;
                            log.add_error_log("File name is outside of the application folder: " + commands[1]);
                            out.println("Error:File name is outside of the application folder");
                        }
                        if(command_success){
                            String file_name = commands[1];
                            log.add_log("File acceptance over TCP (" + file_name + ")");
                            
                            ServerSocket serverSocket = null;
                            Socket socket = null;
                            InputStream inputStream = null;
                            OutputStream outputStream = null;
                            try {
                                // Opens a second listener on fixed port 3001, with a 5 s wait for
                                // a connection. A second transfer cannot bind while one is open,
                                // so concurrent File commands fail with an error reply.
                                serverSocket = new ServerSocket(3001);
                                serverSocket.setSoTimeout(5000);        
                                // Sent only after the listener is bound, so a peer that connects
                                // after reading FileAccept finds it ready. The data connection
                                // comes on port 3001, not on this command socket.
                                out.println("FileAccept");
                                socket = serverSocket.accept();
                                inputStream = socket.getInputStream();
                                // Opening the stream truncates any existing file of that name, so
                                // a failure after this point loses the old contents as well.
                                outputStream = new FileOutputStream(file_name);
                                byte[] bytes = new byte[16 * 1024];
                                int count;
                                // read returns -1 at end of stream, so the copy runs in chunks of
                                // up to 16 KiB until the sender closes its side of the data
                                // connection.
                                while ((count = inputStream.read(bytes)) > 0) {
                                    outputStream.write(bytes, 0, count);
                                }
                                outputStream.close();
                                inputStream.close();
                                socket.close();
                                serverSocket.close();
                                // On success the peer gets no reply line on the command socket;
                                // the message goes only to standard output.
                                System.out.println("File get successfully");
                            }catch (Exception E) {  
                                log.add_error_log("File get error:" + E.getMessage());
                                out.println("Error:File get error");
                                if(outputStream != null){
                                    try{
                                        outputStream.close();
                                    }catch(IOException e){}
                                    new File(file_name).delete();
                                }
                            } finally {
                                if(serverSocket != null){
                                    try{
                                        serverSocket.close();
                                    }catch(IOException e){}
                                }
                                if(socket != null){
                                    try{
                                        socket.close();
                                    }catch(IOException e){}
                                }
                            }
                        }
                        out.flush();
                        break;
                    }
                    case "ListComPorts":
                    {
                        // Takes no arguments. Each port is prefixed with '#': ports A and B give
                        // "Success:#A#B", and an empty list gives "Success:".
                        command_success = true;
                        if(command_success){
                            String ports[] = bifra_comport.listcomport();
                                String ports_text = "";
                                for(int i = 0;i<ports.length;i++){
                                    ports_text += "#" + ports[i];
                                }
                                out.println("Success:" + ports_text); 
                        }
                        out.flush();
                        break;
                    
                    }
                    case "SendNumberOperator":
                    {
                        // os.name must equal "Linux" exactly. The OS check and the argument check
                        // below both run, so a peer can receive two error lines.
                        if(!System.getProperty("os.name").equals("Linux")){
                            command_success = false;
                            log.add_error_log("Command not supported for this OS");
                            out.println("Error:Command not supported for this OS");
                        }
                        // Expected form is SendNumberOperator#Port#Id#Counter#Ticket#Flash, at
                        // 9600 baud. A field that is not an integer makes parseInt throw. The
                        // outer catch then logs it, and the peer gets no reply.
                        if(commands.length < 6){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 6 args. SendNumberOperator#Port#Id#Counter#Ticket#Flash#");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String comport = commands[1];
                            String device_id = commands[2];
                            String counter = commands[3];
                            String ticket = commands[4];
                            String flash = commands[5];
                            // Assigns the static log on qsmart_screens before the write call.
                            qsmart_screens.log = log;
                            if(qsmart_screens.OperatorWriteNumber(comport, 9600,Integer.parseInt(device_id), Integer.parseInt(counter), Integer.parseInt(ticket), Integer.parseInt(flash), false)){
                                out.println("Success");
                            }else{
                                out.println("Error:Operator write number hardware error");
                            }
                        }
                        out.flush();
                        break;
                    
                    }
                    case "SendNumberMainpanel":
                    {
                        if(!System.getProperty("os.name").equals("Linux")){
                            command_success = false;
                            log.add_error_log("Command not supported for this OS");
                            out.println("Error:Command not supported for this OS");
                        }
                        // Needs seven fields: the operator layout plus the arrow at index 6, which
                        // is passed on as text rather than parsed.
                        if(commands.length < 7){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 6 args. SendNumberMainpanel#Port#Id#Counter#Ticket#Flash#");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String comport = commands[1];
                            String device_id = commands[2];
                            String counter = commands[3];
                            String ticket = commands[4];
                            String flash = commands[5];
                            String arrow = commands[6];
                            qsmart_screens.log = log;
                            if(qsmart_screens.MainPanelWriteNumber(comport, 9600,Integer.parseInt(device_id), Integer.parseInt(counter), Integer.parseInt(ticket), Integer.parseInt(flash), arrow, false,false)){
                                out.println("Success");
                            }else{
                                out.println("Error:Main panel write number hardware error");
                            }
                        }
                        out.flush();
                        break;
                    
                    }
                    case "SetDate":
                    {
                        if(!System.getProperty("os.name").equals("Linux")){
                            command_success = false;
                            log.add_error_log("Command not supported for this OS");
                            out.println("Error:Command not supported for this OS");
                        }
                        // Expected form is SetDate#Date#Time. The two fields are joined with a
                        // space and passed as a single argument to date -s, which decides how to
                        // read them.
                        if(commands.length < 3){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 3 args. SetDate#Date#Time#");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String date = commands[1];
                            String time = commands[2];
                            log.add_log("RemoteSocketServer date time (" + date +" " + time + ") set command is executing");
                            String set_time = date + " " + time;
                            String[] cmd = { "sudo","date","-s", set_time};
                            // RuntimeExecCommand waits for the command to finish, and it logs
                            // failures without throwing. The success reply is therefore sent after
                            // date exits, whatever the outcome.
                            RuntimeExecCommand(cmd);
                            // Only this application name also copies the system time to the
                            // hardware clock.
                            if(app_name.equals("Qsmart_B2")){
                                String[] cmd2 = { "sudo","hwclock","-w"};
                                RuntimeExecCommand(cmd2);
                            }
                            out.println("Success:Save date and time success");
                        }
                        out.flush();
                        break;
                    }
                    case "RestartApp":
                    {
                        // Has no OS or argument check. The relative script name resolves against
                        // the working directory that the JVM passes to the child process.
                        if(command_success){
                            log.add_log("RemoteSocketServer RestartApp command is executing");
                            String[] cmd = { "sudo","sh","-c","bash restart_app.sh"};
                            RuntimeExecCommand(cmd);
                            // Sent only after the script has exited, because RuntimeExecCommand
                            // waits for it.
                            out.println("Success:Restart app success");
                            out.flush();
                        }

                        break;
                    }
                    case "Close":
                    {
                        if(command_success){
                            log.add_log("RemoteSocketServer Close command is executing");
                            out.println("Close command success");
                            out.flush();
                            // Ends the JVM right after the reply, which stops every other client
                            // thread mid-command. The flush and break below run only if exit
                            // itself fails.
                            System.exit(0);
                        }
                        out.flush();
                        break;
                    }
                    case "Reboot":
                    {
                        if(!System.getProperty("os.name").equals("Linux")){
                            command_success = false;
                            log.add_error_log("Command not supported for this OS");
                            out.println("Error:Command not supported for this OS");
                        }
                        if(command_success){
                            log.add_log("RemoteSocketServer Reboot  command is executing");
                            out.println("Reboot command success");
                            out.flush();
                            // The single-string exec splits on whitespace and does not wait, so
                            // the reply goes out before the reboot begins.
                            Runtime.getRuntime().exec("sudo reboot");
                        }
                        out.flush();
                        break;
                    }
                    case "Poweroff":
                    {
                        if(!System.getProperty("os.name").equals("Linux")){
                            command_success = false;
                            log.add_error_log("Command not supported for this OS");
                            out.println("Error:Command not supported for this OS");
                        }
                        // Expected form is Poweroff#Time. The time field goes to shutdown -P
                        // unchanged.
                        if(commands.length < 2){
                            command_success = false;
                            log.add_error_log("Missing arguments, minimum 2 args. Poweroff#Time#");
                            out.println("Error:Missed arguments");
                        }
                        if(command_success){
                            String time = commands[1];
                            log.add_log("Power Off command is executing");
                            String[] cmd = { "sudo","shutdown","-P", time};
                            // Sent before the command runs, so the peer sees success even if
                            // shutdown then fails.
                            out.println("Shutdown command success");
                            RuntimeExecCommand(cmd);
                        }
                        out.flush();
                        break;
                    }                        
                }
            } catch (Exception e) {
                    // Collects read timeouts, number parse errors and exec failures from any case.
                    // These are only logged, and the peer gets no error line for them.
                    log.add_error_log("RemoteControlServer error handling client# " + clientNumber + ": " + e.getMessage());
            } finally {
                try {
                    // Pauses 100 ms before closing on every path that reaches here, including
                    // refusals and errors.
                    Thread.sleep(100);
                }catch (Exception E) {   
                    log.add_error_log("RemoteControlServer Thread Error:" + E.getMessage());
                }
                try {
                    socket.close();
                } catch (IOException e) {
                    log.add_error_log("RemoteControlServer couldn't close a socket, what's going on?");
                }
            }
        }
    }
    
    /**
     * Runs a command and logs each line of its standard output, then waits for it to exit and logs
     * the exit code. The calling client thread is blocked until then. Exceptions are logged, not
     * thrown, so callers cannot tell a failure from success.
     */
    private static void RuntimeExecCommand(String[] cmd){
        try{ 
           Runtime runtime = Runtime.getRuntime();
           Process process = runtime.exec(cmd);
           // getInputStream gives the child's standard output. Standard error is never read here.
           InputStream stdin = process.getInputStream();
           InputStreamReader isr = new InputStreamReader(stdin);
           BufferedReader br = new BufferedReader(isr);
           String line;
           log.add_log("Executed command output:");
           while ((line = br.readLine()) != null) {
                log.add_log(line);
           }
           // Called only after standard output has reached end of stream, so the exit code is read
           // once the output is fully drained.
           int exitVal = process.waitFor();
           log.add_log("Executed process exitValue: " + exitVal);
        }catch (Exception e) {   
            log.add_error_log("RemoteControlServer::ExecCommand::Exception::" + e.getMessage());
        }
    }
    
    
}
