package AlreNex;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * Wraps one jssc SerialPort. PortLock keeps ports exclusive per port name across all instances in
 * the process.
 */
public class bifra_comport 
{
    public boolean tx_busy=true;
    public int SerialEventMask = SerialPort.MASK_TXEMPTY + SerialPort.MASK_RXCHAR;
    public SerialPortReader SerialEventListener = new SerialPortReader(); 
    public boolean portfound = false;
    public boolean portavailable = true;
    public SerialPort serialPort;
    private int sent_value=0;
    public volatile String read_answer_value="";
    private int PortOpenTimeout = 2000;
    static Map<String, ReentrantLock> PortLock = new ConcurrentHashMap<String, ReentrantLock>();
    
    public bifra_comport() {
        // Ports listed when the first instance is built get a lock here; a port that appears later
        // gets its lock when it is first opened.
        if(PortLock.isEmpty()){
            String[] ports = listcomport();
            for (int i=0; i<ports.length; i++){
            PortLock.put(ports[i], new ReentrantLock());
            }
        }
    }
    
    public void setcomport(String portname)
    {
        serialPort = new SerialPort(portname);
    }
    
    /**
     * On success, the port's lock stays held until closePort. Another thread opening the same name
     * blocks at lock() until then.
     */
    public boolean opencomport(String portnumber, int baudrate, boolean eventlistener)
    {
        boolean result = true;
        
        serialPort = new SerialPort(portnumber);
        
        portfound = findcomport(portnumber);
        if(portfound == true)
        {
            PortLock.computeIfAbsent(portnumber, name -> new ReentrantLock()).lock();
            try 
            {
                boolean portisopen = false;
                // number of 10 ms open attempts
                int timeout = PortOpenTimeout/10;
                System.out.println("PORT OPENING  "+ portnumber);
                while( portisopen == false && timeout > 0)
                {
                    
                    try 
                    {
                        Thread.sleep(10);
                        serialPort.openPort();
                        serialPort.setParams(baudrate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
                        portisopen = serialPort.isOpened();
                        System.out.println("PORT OPENED "+ portnumber);
                    } 
                    catch (Exception E) {System.err.println("PORT ERROR --- Busy");}
                    timeout--;
                }
                if(portisopen)
                {
                    if(eventlistener == true)
                    {
                        // This listener appends incoming text to this instance's
                        // read_answer_value.
                        int mask = SerialPort.MASK_RXCHAR + SerialPort.MASK_CTS + SerialPort.MASK_DSR;
                        serialPort.setEventsMask(mask);
                        serialPort.addEventListener(new SerialPortReader());
                    }
                }
                else
                {
                   System.err.println("comport.opencomport.error: Port is open timeout"); 
                   // a port opened whose parameters could not be set is closed again
                   if(serialPort.isOpened()) serialPort.closePort();
                   PortLock.get(portnumber).unlock();
                   portavailable = false;
                   result = false;
                }
            }
            catch (SerialPortException ex) 
            {
                System.err.println("comport.opencomport.exception: "+ ex);
                portavailable = false;
                PortLock.get(portnumber).unlock();
                result = false;
            }
            
            
        }
        else
        {
            System.err.println("comport.opencomport:Port Not Found");
            portavailable = false;
            result = false;
        }
        return result;
    }
    
    /**
     * Must run on the thread that opened the port. ReentrantLock.unlock from another thread
     * throws, the exception is caught, and the port is left open with false returned.
     */
    public boolean closePort()
    {
        boolean result = false;
        try
        {
            // MUTEX UNLOCK
            if(PortLock.get(serialPort.getPortName()).isLocked())
            PortLock.get(serialPort.getPortName()).unlock();
            
            // send wait
            int out_byte = 0;
            
            // Pending input is discarded first, and queued output is then given time to leave.
            serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
            out_byte = serialPort.getOutputBufferBytesCount();
            int timeout;
            // Waits in 10 ms steps. The count restarts whenever the output buffer shrinks, so the
            // port is only forced closed after 100 steps (about 1 s) without progress.
            for(timeout=0;serialPort.getOutputBufferBytesCount()>0 && timeout < 100;timeout++)
            {
                if(serialPort.getOutputBufferBytesCount() < out_byte)
                {
                    timeout = 0;
                    out_byte = serialPort.getOutputBufferBytesCount();
                }
                try 
                {
                    Thread.sleep(10); // bit transfer time 
                } 
                catch (Exception e) 
                {
                    
                }
            }
            // A count of 100 means the drain gave up, and remaining output is purged.
            if(timeout == 100)
            System.err.println("Port outbut byte is "+ serialPort.getOutputBufferBytesCount()+", Close port forcing purge TX");
            serialPort.purgePort(SerialPort.PURGE_TXCLEAR);
            serialPort.removeEventListener();
            serialPort.closePort();
            result = true;
        }catch(Exception E)
        {
            System.err.println("Close port exception:"+E.getMessage());
        }
        
        return result;
    }
    
    /**
     * jssc readBytes(int) waits until bytenum bytes arrive. The result is null if the port is
     * closed or the read throws.
     */
    public byte[] readbytefromcomport(int bytenum)
    {
        byte[] result = null;
        if(serialPort.isOpened())
        {      
            try
            {
                result = serialPort.readBytes(bytenum);
                
            }catch (Exception E)
            {
                System.out.println("comport.readbytefromcomport(bytenum): Exception"+ E.getMessage());
                result = null;
            }
        }
        else
        {
            result = null;
            System.out.println("comport.readbytefromcomport(bytenum):Port is closed");
        }
        return result;
    }
    
    public byte[] readbytefromcomport()
    {
        byte[] result = null;
        if(serialPort.isOpened())
        {      
            try
            {
                result = serialPort.readBytes();
            }catch (Exception E)
            {
                System.out.println("comport.readbytefromcomport(): Exception"+ E.getMessage());
                result = null;
            }
        }
        else
        {
            result = null;
            System.out.println("comport.readbytefromcomport(bytenum):Port is closed");
        }
        return result;
    }
    
    /**
     * All writers return false when the port is closed or the write throws. The error is printed
     * and not rethrown.
     */
    public boolean writestringtocomport(String send_txt)
    {
        boolean result = false;
        if(serialPort.isOpened())
        {
            try
            {
                result = serialPort.writeString(send_txt);
            }catch(Exception E)
            {
                System.out.println("comport.writestringtocomport:Exception" + E.getMessage());
            }
        }
        else
        {
            System.out.println("comport.writestringtocomport:Port is closed");
        }
        return result;
    }
    
    public boolean writebytetocomport(byte send_byte)
    {
        boolean result = false;
        if(serialPort.isOpened())
        {
            try
            {
                result = serialPort.writeByte(send_byte);
            }catch(Exception E)
            {
                System.out.println("comport.writebytetocomport:Exception" + E.getMessage());
            }
        }
        else
        {
            System.out.println("comport.writebytetocomport:Port is closed");
        }
        return result;
    }
    
    boolean writebytestocomport(byte[] send_byte)
    {
        boolean result = false;
        if(serialPort.isOpened())
        {
            try
            {
                result = serialPort.writeBytes(send_byte);
            }catch(Exception E)
            {
                System.out.println("comport.writebytestocomport:Exception" + E.getMessage());
            }
        }
        else
        {
            System.out.println("comport.writebytestocomport:Port is closed");
        }
        return result;
    }
    
    public boolean writeinttocomport(int send_int)
    {
        boolean result = false;
        if(serialPort.isOpened())
        {
            try
            {
                result = serialPort.writeInt(send_int);
            }catch(Exception E)
            {
                System.err.println("comport.writeinttocomport:Exception" + E.getMessage());
            }
        }
        else
        {
            System.err.println("comport.writeinttocomport:Port is closed");
        }
        return result;
    }
    
    /**
     * Waits at most about 10 ms for tx_busy to be cleared, then clears it regardless. The returned
     * value depends only on the write.
     */
    public boolean writeinttocomport_with_event(int send_int)
    {
        boolean result = false;
        
        if(serialPort.isOpened())
        {
            try
            {
                
                tx_busy = true;
                result = serialPort.writeInt(send_int);
                int try_count=0;
                while (tx_busy==true && try_count < 10)
                {
                    Thread.sleep(1);
                    try_count++;
                }
                tx_busy = false;
            }catch(Exception E)
            {
                System.out.println("comport.writeinttocomport:Exception" + E.getMessage());
            }
        }
        else
        {
            System.out.println("comport.writeinttocomport:Port is closed");
        }
        return result;
    }
    
    public boolean writeintstocomport(int[] send_ints)
    {
        boolean result = false;
        if(serialPort.isOpened())
        {
            try
            {
                result = serialPort.writeIntArray(send_ints);
                if(result == false) {System.err.println("Write ERROR");}
            }catch(Exception E)
            {
                // Only this writer marks the port unavailable when a write throws.
                portavailable = false;
                System.out.println("comport.writeintstocomport:Exception" + E.getMessage());
            }
        }
        else
        {
            System.out.println("comport.writeintstocomport:Port is closed");
        }
        return result;
    }
    
    /**
     * Runs on jssc's event thread. read_answer_value grows until a caller resets it.
     */
    public class SerialPortReader implements SerialPortEventListener 
    {
        public void serialEvent(SerialPortEvent event) 
        {
            if(event.isRXCHAR()){//If data is available
                int value_len = event.getEventValue();
                try
                {
                    // Waits up to 100 ms for the announced byte count. A timeout is caught and
                    // appends nothing.
                    read_answer_value += serialPort.readString(value_len, 100);
                    // Line breaks become the literal text "NL" and "CR", so the buffer never holds
                    // a raw newline.
                    if(read_answer_value.contains("\n"))
                        read_answer_value = read_answer_value.replace("\n","NL");
                    if(read_answer_value.contains("\r"))
                        read_answer_value = read_answer_value.replace("\r","CR");
                    
                    
                }catch (Exception E)
                {
                    System.err.println("bifra_comport::serialEvent::Exception::"+E.getMessage());
                }
            }
        }
    }
    
    /**
     * Returns an empty array, never null, when enumeration fails.
     */
    public static String[] listcomport()
    {
        String[] result = new String[0];
        try
        {
            result = SerialPortList.getPortNames();
        }
        catch(Exception E)
        {
            System.err.println("bifra_comport.listcomport.exception:"+E.getMessage());
        }
        return result;
    }
    
    /**
     * Exact name match against the currently present ports.
     */
    public static  boolean findcomport(String portname)
    {
        boolean result = false;
        String[] portlist = listcomport();
        if(Arrays.asList(portlist).contains(portname))
        {
            result = true;
        }
        return result;
    }
    
}
