/*
 * Sends a ticket and counter number to a display over a serial port, opening and closing the port
 * within each call. Both methods follow the same sequence: find and open the port, set DTR high
 * and RTS low, and in API mode adjust the numbers and register the port's event listener. The
 * frame is then written one value at a time, and in API mode RTS is pulsed and the reply is
 * checked for "OK". MainPanelWriteNumber differs only in its start marker and in folding an arrow
 * direction into the frame. The static log is shared by every call.
 */
package AlreNex;

import WeltaTia.Make;

import AldaTix.SystemLogText;

import java.util.Random;

import jssc.SerialPort;

public class qsmart_screens 
{
    /**
     * Shared by all callers. While it is null, status messages are skipped and exceptions go to
     * stderr instead.
     */
    public static SystemLogText log = null;

    /**
     * Returns true once the frame is written in plain mode. In API mode it returns true only when
     * the reply contains "OK". It returns false when the port is missing, cannot be opened or any
     * step throws.
     */
    public static boolean OperatorWriteNumber(String PortName,int PortBaudrate,int device_id,int counter_number,int ticket_number,int flash,boolean APIMode)
    {
        boolean result = false;
        // A fresh port wrapper is made for each call, so no connection outlives the method.
        bifra_comport com = new bifra_comport();
        try
        {
            if (bifra_comport.findcomport(PortName) == true)
            {
                if (com.opencomport(PortName,PortBaudrate,false) == true)
                {
                    com.serialPort.setDTR(true);
                    com.serialPort.setRTS(false);
                    if(log != null){log.add_log("Serial port " + PortName + " successfully connected");}
                    Random r = new Random();
                    int carrier = r.nextInt(9) + 1;
                    // carrier is forced to 0 but is still sent later in API mode, while
                    // carrier_calc stays a random value from 1 to 9.
                    carrier = 0;
                    int carrier_calc = r.nextInt(9) + 1;
                    // With carrier at 0, carrier_mlt is 0 for any device_id, e.g. 0*5 = 0.
                    int carrier_mlt = (carrier * device_id);
                    if(APIMode == true) 
                    {
                        if(log != null) log.add_log("API Mode Enabled");
                        // An even carrier_calc (2, 4, 6 or 8) lowers the ticket and raises the
                        // counter by carrier_mlt, and an odd one does the reverse.
                        if(carrier_calc % 2 == 0)
                        {
                            ticket_number = ticket_number - carrier_mlt;
                            counter_number = counter_number + carrier_mlt;
                        }
                        else
                        {
                            ticket_number = ticket_number + carrier_mlt;
                            counter_number = counter_number - carrier_mlt;
                        }
                        // The ticket is wrapped into 0..65535 because it is sent as two bytes,
                        // e.g. -3 becomes 65533 and 70000 becomes 70000 & 0xffff = 4464.
                        if(ticket_number < 0) ticket_number = 65536 + ticket_number;
                        if(ticket_number > 0xffff) ticket_number = (ticket_number & 0xffff);

                        // The counter is wrapped into 0..255 because it is one frame value, e.g.
                        // -1 becomes 255 and 300 becomes 44.
                        if(counter_number < 0) counter_number = 256 + counter_number;
                        if(counter_number > 0x00ff) counter_number = (counter_number & 0x00ff);
                        // The listener is registered only in API mode, the only mode that checks
                        // for a reply.
                        com.serialPort.addEventListener(com.SerialEventListener,com.SerialEventMask);                        
                    }
                    // Frame order is start marker low and high, device_id, ticket low and high,
                    // counter and flash, which makes seven values. API mode adds carrier and
                    // carrier_calc for nine.
                    com.writeinttocomport_with_event(Make.make8(0xffff,0)); //start byte L
                    com.writeinttocomport_with_event(Make.make8(0xffff,1)); //start byte H
                    com.writeinttocomport_with_event(device_id);
                    com.writeinttocomport_with_event(Make.make8(ticket_number,0));
                    com.writeinttocomport_with_event(Make.make8(ticket_number,1));
                    com.writeinttocomport_with_event(counter_number);
                    com.writeinttocomport_with_event(flash);
                    if(APIMode == true)
                    {
                        com.writeinttocomport_with_event(carrier); 
                        com.writeinttocomport_with_event(carrier_calc);
                        // Received bytes are discarded and the answer string is cleared before the
                        // RTS pulse, so only data that comes after it is checked.
                        com.serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
                        com.read_answer_value = "";
                        // RTS stays high for about 55ms. The answer is checked only once, right
                        // after RTS drops, so a reply that arrives later is not counted.
                        com.serialPort.setRTS(true);                  
                        Thread.sleep(55);
                        com.serialPort.setRTS(false); 
                        if(com.read_answer_value.contains("OK")) result = true;
                    }
                    else result = true;
                    // The port is closed on both the success and the failure path, so the next
                    // call can open it again.
                    System.out.println(PortName + " Port closed");
                    com.closePort();
                } else if(log != null){log.add_log("Serial port " + PortName + " could not connected");}
            } else if(log != null){log.add_error_log("OperatorWriteNumber.error:"+ PortName + " port not found");}
        } catch (Exception E)
        {
            // The message goes to the log when one is set, otherwise to stderr.
            if(log != null){log.add_error_log("bifra_libs.AlreNex.qsmart_screens.OperatorWriteNumber.Exception:"+E.getMessage());}else{System.err.println("bifra_libs.AlreNex.qsmart_screens.OperatorWriteNumber.Exception:"+E.getMessage());}
            // the port opened before the failure is closed, which also frees its lock
            if(com.serialPort != null && com.serialPort.isOpened()) com.closePort();
        }
        return result;
    }

    /**
     * Same frame as OperatorWriteNumber but with the 0xfffe start marker, and the arrow folded
     * into flash or counter_number. A null arrow throws at toLowerCase, the port is closed again
     * and the method returns false; matching ignores case.
     */
    public static boolean MainPanelWriteNumber(String PortName,int PortBaudrate,int device_id,int counter_number,int ticket_number,int flash,String arrow,boolean PanelExtension,boolean APIMode)
    {
        boolean result = false;
        bifra_comport com = new bifra_comport();
        try
        {
            if (bifra_comport.findcomport(PortName) == true)
            {
                if (com.opencomport(PortName,PortBaudrate,false) == true)
                {
                    com.serialPort.setDTR(true);
                    com.serialPort.setRTS(false);
                    if(log != null){log.add_log("Serial port " + PortName + " successfully connected");}
                    // The arrow is lowercased once, so every comparison below ignores case.
                    arrow= arrow.toLowerCase();
                    if(PanelExtension == true)
                    {
                        // The extension mode sets the 128 bit of flash and adds 0x40, 0x30, 0x20
                        // or 0x10 for up, right, down or left, e.g. flash 1 with "left" becomes
                        // 1+128+16 = 145. Any other arrow text adds only the 128.
                        flash = flash + 128;
                        if(arrow.equals("up")){System.out.println("Extended up");flash = flash + 0x40;}
                        if(arrow.equals("right")) flash = flash + 0x30;
                        if(arrow.equals("down")) flash = flash + 0x20;
                        if(arrow.equals("left")) flash = flash + 0x10;

                    } else {
                            // Without the extension the arrow becomes a counter offset of 50, 100,
                            // 150 or 200. It is added before the API-mode wrap, so counter 60 with
                            // "left" gives 260, which API mode then wraps to 4.
                            if(arrow.equals("up")) counter_number = counter_number + 50;
                            if(arrow.equals("right")) counter_number = counter_number + 100;
                            if(arrow.equals("down")) counter_number = counter_number + 150;
                            if(arrow.equals("left")) counter_number = counter_number + 200;
                            }
                    // Same carrier handling as OperatorWriteNumber, applied to the counter after
                    // the arrow offset.
                    Random r = new Random();
                    int carrier = r.nextInt(9) + 1;
                    carrier = 0;
                    int carrier_calc = r.nextInt(9) + 1;
                    int carrier_mlt = (carrier * device_id);
                    if(APIMode == true) 
                    {
                        if(log != null) log.add_log("API Mode Enabled");
                        if(carrier_calc % 2 == 0)
                        {
                            ticket_number = ticket_number - carrier_mlt;
                            counter_number = counter_number + carrier_mlt;
                        }
                        else
                        {
                            ticket_number = ticket_number + carrier_mlt;
                            counter_number = counter_number - carrier_mlt;
                        }
                        if(ticket_number < 0) ticket_number = 65536 + ticket_number;
                        if(ticket_number > 0xffff) ticket_number = (ticket_number & 0xffff);

                        if(counter_number < 0) counter_number = 256 + counter_number;
                        if(counter_number > 0x00ff) counter_number = (counter_number & 0x00ff);
                        com.serialPort.addEventListener(com.SerialEventListener,com.SerialEventMask);                        
                    }
                    com.writeinttocomport_with_event(Make.make8(0xfffe,0)); //start byte L
                    com.writeinttocomport_with_event(Make.make8(0xfffe,1)); //start byte H
                    com.writeinttocomport_with_event(device_id);
                    com.writeinttocomport_with_event(Make.make8(ticket_number,0));
                    com.writeinttocomport_with_event(Make.make8(ticket_number,1));
                    com.writeinttocomport_with_event(counter_number);
                    com.writeinttocomport_with_event(flash);
                    if(APIMode == true)
                    {
                        com.writeinttocomport_with_event(carrier); 
                        com.writeinttocomport_with_event(carrier_calc);
                        com.serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
                        com.read_answer_value = "";
                        com.serialPort.setRTS(true);                  
                        Thread.sleep(55);
                        com.serialPort.setRTS(false); 
                        if(com.read_answer_value.contains("OK")) result = true;
                    }
                    else result = true;
                    // Unlike OperatorWriteNumber, nothing is printed when the port is closed.
                    com.closePort();
                } else if(log != null){log.add_log("Serial port " + PortName + " could not connected");}
            }else if(log != null){log.add_error_log("OperatorWriteNumber.error:"+ PortName + " port not found");}
        } catch (Exception E)
        {
            if(log != null){log.add_error_log("bifra_libs.AlreNex.qsmart_screens.OperatorWriteNumber.Exception:"+E.getMessage());}else{System.err.println("bifra_libs.AlreNex.qsmart_screens.OperatorWriteNumber.Exception:"+E.getMessage());}
            // the port opened before the failure is closed, which also frees its lock
            if(com.serialPort != null && com.serialPort.isOpened()) com.closePort();
        }
        return result;
    }
    
}
