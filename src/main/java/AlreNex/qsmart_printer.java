/*
 * Drives a serial thermal receipt printer: the constructor opens the port and registers a
 * listener, the print methods write command byte arrays and text or a dithered bitmap to it, and
 * the status methods send a status request and then wait. The request and the reply meet only
 * through the shared status flags and the volatile printer_status_updated, which the listener
 * thread sets once it has decoded a reply byte. The public ECSPOS flag picks between the
 * PrinterCommands and ECSPOSCommands tables, and between the two reply formats, at every call. A
 * static SystemLogText, set through SetLogFile, receives progress and errors; when it is null,
 * some paths print to System.err instead.
 */
package AlreNex;

import WeltaTia.Convert;

import AldaTix.SystemLogText;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;

public class qsmart_printer {
    /**
     * Status flags written by the listener thread from the last reply byte and read by the
     * caller's thread; all start false until a reply arrives.
     */
    boolean paper_detected_out=false;
    boolean paper_error=false;
    boolean auto_cutter_error=false;
    boolean head_temperature_error=false;
    boolean paper_end=false;
    boolean thermal_head_cover_open=false;
    boolean paper_near_end=false;    
    boolean feed_forward=false;
    /**
     * Cleared by update_printer_status before each request and set by the listener after a reply
     * is decoded; it is volatile so the polling loop sees the listener's write.
     */
    volatile boolean printer_status_updated;
    /**
     * Public and false by default; each print, status and listener path reads it when it runs, so
     * changing it affects the next call and the next reply decoded.
     */
    public boolean ECSPOS = false;
    
    /**
     * Stays non-null after a failed open, so PrinterConnected, not a null check, tells whether the
     * port can be used; disconnectPrinter sets it to null.
     */
    public bifra_comport ComPort;
    public boolean PrinterConnected = false;    
    /**
     * Static, so one log is shared by every printer instance; when it is null every log call is
     * skipped.
     */
    public static SystemLogText log =null;
        
    public static void SetLogFile(SystemLogText syslog){
        log = syslog;
    }  
    
    /**
     * Opens the port and wires the listener; on failure the object is still built, with
     * PrinterConnected false and the error only logged.
     */
    public qsmart_printer(String port_name,int port_baudrate){
        try{
             ComPort = new bifra_comport();
             if (ComPort.opencomport(port_name,port_baudrate,false)){
                    // Discards bytes already waiting on the line before the listener is attached,
                    // so a leftover byte is not decoded as a status reply.
                    ComPort.serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
                    ComPort.serialPort.addEventListener(new SerialPortReader_Printer());
                    // Turns on RTS/CTS hardware handshaking in both directions, so writes are
                    // paced by the printer's CTS line.
                    ComPort.serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
                    PrinterConnected = true;
                    if (log!=null){
                         log.add_log("Connected to printer");
                    }                         
             }else{
                 if (log!=null){
                        log.add_error_log("qsmart_printer.error:Printer port could not open");
                 }   
             }                 
        }catch(Exception E){
            if (log!=null){
                 log.add_error_log("qsmart_printer.exception:"+E.getMessage());
            }  
            System.err.println("qsmart_printer.exception:"+E.getMessage());
        }
    }
    /**
     * Returns true only when a connected port was closed; a second call, or a call on a printer
     * that never connected, returns false and does nothing.
     */
    public boolean disconnectPrinter(){
        boolean result=false;
        if (PrinterConnected){
            if (log!=null){
                 log.add_log("Disconnecting from printer");
            } 
            ComPort.closePort();
            PrinterConnected=false;
            ComPort = null;
            
            result = true;
            if (log!=null){
                 log.add_log("Disconnected from printer");
            } 
        }
        return result;
    }
    
    /**
     * Each of these getters sends a fresh status request and waits up to about a second, but
     * ignores whether it succeeded, so on a timeout it returns the flag from the last reply
     * received.
     */
    public boolean isPrinterPaperEnd(){
        update_printer_status();    
        return paper_end;
    }
    
    public boolean isPrinterPaperNearToEnd(){
        update_printer_status();    
        return paper_near_end;
    }
    
    public boolean isPrinterPaperOut(){
        update_printer_status();    
        return paper_detected_out;
    }
    
    public boolean isPrinterHeadcoverOpen(){
        update_printer_status();    
        return thermal_head_cover_open;
    }
    
    public boolean isPrinterAutoCutterError(){
        update_printer_status();    
        return auto_cutter_error;
    }
    
    public boolean isPrinterHeadTemperatureError(){
        update_printer_status();    
        return head_temperature_error;
    }
    
    /**
     * Returns a JSON object whose values are the strings "true" or "false", for example
     * {"paper_end":"false",...}; the keys come from a HashMap, so their order is not fixed. On a
     * timeout it returns a plain error string, not JSON.
     */
    public String getPrinterStatusInformation(){
        if (log!=null){
            log.add_log("Printer status information request");
        }
        String result="";
        if (update_printer_status()){
             if (log!=null){
                    log.add_log("Printer status information collected");
             }         
             Gson gson = new Gson();              
             Map<String, String> printer_info = new HashMap<String,String>();             
             printer_info.put("paper_end", String.valueOf(paper_end));
             printer_info.put("paper_near_end", String.valueOf(paper_near_end));
             printer_info.put("paper_error", String.valueOf(paper_error));
             printer_info.put("paper_detected_out", String.valueOf(paper_detected_out));
             printer_info.put("thermal_head_cover_open", String.valueOf(thermal_head_cover_open));
             printer_info.put("auto_cutter_error", String.valueOf(auto_cutter_error));
             printer_info.put("head_temperature_error", String.valueOf(head_temperature_error));
             result = gson.toJson(printer_info);      
        }else{
             if (log!=null){
                    log.add_log("Printer status information could not collected");
             }  
             result = "Error:Printer status could not collected";
        }
        return result;
    }
        
    /**
     * In ECSPOS mode this only writes a log line; otherwise INIT is sent first, then the
     * configuration command.
     */
    public void printConfiguration(){
        if (PrinterConnected){   
            if (ECSPOS){
                if (log!=null){
                    log.add_log("Configuration printing does not supported in ECSPOS Printer");  
                }
            }else{
                  ComPort.writeintstocomport(PrinterCommands.INIT);
                  ComPort.writeintstocomport(PrinterCommands.PRINT_CONFIGURATION);
            }                
        }else{
              if (log!=null){
                     log.add_log("Printer is not connected, transmission ignored");
              }else{
                  System.err.println("Printer is not connected, transmission ignored");
              }
        }
    } 
    
     /**
      * PrinterConnected is not checked here. In ECSPOS mode no INIT is sent; a line feed follows
      * the text, so the last line is printed before the cut.
      */
     public void printText(String text){
        try{
             if (log!=null){
                 log.add_log("Printing");  
             }
             if (ECSPOS){
                 if (log!=null){
                     log.add_log("ECSPOS Emulation");  
                 }
                 ComPort.writestringtocomport(text);
                 ComPort.writeintstocomport(ECSPOSCommands.PRINT_AND_LINE_FEED);  
                 ComPort.writeintstocomport(ECSPOSCommands.FEED_PAPER_AND_FULL_CUT);
             }else{                        
                   // INIT first resets the printer's text mode, then the text goes out as the port
                   // helper encodes it, then a full cut.
                   ComPort.writeintstocomport(PrinterCommands.INIT);
                   ComPort.writestringtocomport(text);
                   ComPort.writeintstocomport(PrinterCommands.FEED_PAPER_AND_FULL_CUT);
             }
        }catch(Exception E){
            if (log!=null){
                log.add_error_log("np_printer.print_text, Error:"+E.getMessage());
            }
        }
    }    
    
     /**
      * Loads an image file and hands it to printPicture with the same flags; a missing file is
      * logged, and a read failure lands in the catch below.
      */
     public void printFile(String filename,
                           boolean print_buffer,
                           boolean low_quality,
                           boolean full_cut,
                           boolean rotate){
         try{
             File file = new File(filename);
             if(file.exists())
             {
                 // ImageIO.read returns null when no reader supports the format; printPicture then
                 // fails on the null image and its own handler logs the exception.
                 BufferedImage img=ImageIO.read(file);     
                 printPicture(img,print_buffer,low_quality,full_cut,rotate);
             }else{
                 if (log!=null){
                       log.add_log("qsmart_printer.print_file.error: File not found ("+filename+")");
                 }else{
                       System.err.println("qsmart_printer.print_file.error: File not found");
                 }
             }
        }catch(Exception E){
              System.err.println("qsmart_printer.print_file.exception:"+E.getMessage());
              if (log!=null){
                     log.add_error_log("qsmart_printer.print_file.exception:"+E.getMessage());
              }
        }
    }
    /**
     * Sends the setup commands, optionally rotates and shrinks the image, turns it into a 1-bit
     * dot map, then sends it in horizontal bands as column bit images, one band per loop pass.
     * After the bands it feeds, cuts, closes the print buffer, and runs the feed_forward sequence.
     * A rendering exception is caught inside, so the cut and buffer finish still go out
     * afterwards.
     */
    public void printPicture(java.awt.image.BufferedImage img,
                             boolean print_buffer,
                             boolean low_quality,
                             boolean full_cut,
                             boolean rotated_print){
         int color;
         try
         {
            if (PrinterConnected){
                if (ECSPOS){
                    ComPort.writeintstocomport(ECSPOSCommands.INIT);
                }else{
                    ComPort.writeintstocomport(PrinterCommands.INIT);
                }
                // The density commands exist only for the non-ECSPOS printer; in ECSPOS mode only
                // the log line differs.
                if (low_quality){
                    if (log!=null){
                        log.add_log("Printing low density");
                    }   
                    if (!ECSPOS){
                        ComPort.writeintstocomport(PrinterCommands.PRINT_DENSITY_LOW);
                    }                        
                }else{
                    if (log!=null){
                        log.add_log("Printing high density");
                    }    
                    if (!ECSPOS){
                        ComPort.writeintstocomport(PrinterCommands.PRINT_DENSITY_NORMAL);
                    }
                }
                // START_PRINT here is paired with FINISH_PRINT after the cut, so the whole picture
                // is framed by the two commands.
                if (print_buffer){
                    if (log!=null){
                        log.add_log("Print buffer is enabled");
                    }                     
                    if (!ECSPOS){
                        ComPort.writeintstocomport(PrinterCommands.START_PRINT);
                    }
                }
                if (ECSPOS){
                    ComPort.writeintstocomport(ECSPOSCommands.SET_LINE_SPACING_24);
                }else{
                    ComPort.writeintstocomport(PrinterCommands.SET_LINE_SPACING_24);
                }
                
                // Rotating 180 degrees about the image centre flips it both ways, with bilinear
                // sampling; filter with a null destination returns a new image, and img is
                // replaced by it.
                if (rotated_print){
                    AffineTransform transform = new AffineTransform();
                    transform.rotate(Math.toRadians(180), img.getWidth() / 2, img.getHeight() / 2);
                    AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
                    img = op.filter(img, null);                        
                }                 
                
                // Low quality keeps the width and cuts the height to a third, for example 384x300
                // becomes 384x100, before thresholding.
                if (low_quality){
                  int resize_w=img.getWidth();
                  int resize_h=img.getHeight()/3;
                  img = Convert.ResizeBufferedImage(img, resize_w, resize_h);
                }
                
               // offset is the first image row of the band being sent; it advances by 8 in
               // low-quality mode and by 24 otherwise.
               int offset = 0;
               int W = img.getWidth();
               int H = img.getHeight();   
               int dimension=W*H;
               int index=0;
               // store image data
               int threshold = 127;
               // Holds one bit per pixel in row-major order, index = y*W + x, with true meaning a
               // dot to print.
               BitSet dots = new BitSet(dimension);
               if (log!=null){
                   log.add_log("Graphics Printing started, Graphic W:"+W+" H:"+H);   
               }    
               try{
                    for (int y = 0; y < H; y++) {
                       for (int x = 0; x < W; x++) {                     
                           color =img.getRGB(x, y);
                           Color C =new Color(color);
                           // Weighted luminance 0.3R + 0.59G + 0.11B, truncated; for example
                           // (200,100,50) gives 60+59+5.5 = 124.5, then 124, which is below 127,
                           // so that pixel prints as a dot.
                           int luminance = (int) (C.getRed() * 0.3 + C.getGreen() * 0.59 + C.getBlue() * 0.11);
                           if (luminance < threshold) {
                               dots.set(index, true);
                           }else{
                               dots.set(index, false);
                           }
                           index++;
                       }
                    }

                   // Each pass sends one band; for H = 100 in normal mode the offsets are 0, 24,
                   // 48, 72 and 96, so five bands go out and rows 100 to 119 of the last band
                   // print blank.
                   while (offset < H) {
                       if (low_quality){
                           if (ECSPOS){
                               ComPort.writeintstocomport(ECSPOSCommands.SELECT_BIT_IMAGE_MODE8);
                           }else{
                               ComPort.writeintstocomport(PrinterCommands.SELECT_BIT_IMAGE_MODE8);
                           }
                          
                           // Low-quality mode sends one byte per column, giving 8 vertical dots,
                           // so each band is W bytes.
                           for (int x = 0; x < W; ++x) {
                                byte slice=0;
                                 for (int b = 0; b < 8; ++b) {
                                     // The band's top row is offset rounded down to a multiple of
                                     // 8; offset always is one here, since it only ever steps by
                                     // 8.
                                     int y = (((offset / 8) * 8) + b);
                                     // Calculate dot index 
                                     int i = (y * img.getWidth()) + x; 
                                     boolean v = false;
                                     // BitSet.length() is one past the highest set bit, so indices
                                     // past the image or past the last dark pixel read as false
                                     // and print blank.
                                     if (i < dots.length()) {
                                         v = dots.get(i);
                                      }
                                      // Row b of the band goes to bit 7 - b, so the top row is the
                                      // most significant bit; dark pixels at b = 0 and b = 2 give
                                      // 0x80 | 0x20 = 0xA0.
                                      slice |= (byte) ((v ? 1 : 0) << (7 - b));
                                }                
                                 ComPort.serialPort.writeByte(slice);                               
                           }      
                         
                       }else{
                           if (ECSPOS){
                              ComPort.writeintstocomport(ECSPOSCommands.SELECT_BIT_IMAGE_MODE);
                           }else{
                              ComPort.writeintstocomport(PrinterCommands.SELECT_BIT_IMAGE_MODE);   
                           }
                         
                           // Normal mode sends three bytes per column, top to bottom, covering 24
                           // rows, so each band is 3*W bytes.
                           for (int x = 0; x < W; ++x) {
                              for (int k = 0; k < 3; ++k) {
                                   byte slice = 0;
                                   for (int b = 0; b < 8; ++b) {
                                       // Row k*8 + b of the band; for offset 24, k = 1 and b = 3
                                       // give y = 35, and with W = 384 and x = 5 the dot index is
                                       // 35*384 + 5 = 13445.
                                       int y = (((offset / 8) + k) * 8) + b;
                                       // Calculate dot index working from left to right, top to bottom.
                                       int i = (y * img.getWidth()) + x; 
                                       boolean v = false;
                                       if (i < dots.length()) {
                                          v = dots.get(i);
                                       }
                                       slice |= (byte) ((v ? 1 : 0) << (7 - b));
                                   }
                                   ComPort.serialPort.writeByte(slice);
                               }
                           }
                      }
                    
                    if (log!=null){
                           log.add_log("Buff.End:"+offset);   
                    }    
                    // The step matches the rows just sent: 8 for the single-byte columns, 24 for
                    // the three-byte columns.
                    if (low_quality){
                         offset+=8;
                    }else{
                        offset += 24;
                    }                                     
                    // The line spacing is sent again before each line feed, so the paper advances
                    // one band height between bands.
                    if (ECSPOS){
                          ComPort.writeintstocomport(ECSPOSCommands.SET_LINE_SPACING_24);  
                          ComPort.writeintstocomport(ECSPOSCommands.FEED_LINE);                            
                    }else{
                        ComPort.writeintstocomport(PrinterCommands.SET_LINE_SPACING_24);  
                        ComPort.writeintstocomport(PrinterCommands.FEED_LINE);                            
                    }
                  }
                  // After the last band, five line feeds in ECSPOS mode match the single FEED_N
                  // with a count of 5 on the other printer.
                  if (ECSPOS){
                      ComPort.writeintstocomport(ECSPOSCommands.SET_LINE_SPACING_24); 
                  }else{
                      ComPort.writeintstocomport(PrinterCommands.SET_LINE_SPACING_24); 
                  }
                  
                  if (ECSPOS){
                      ComPort.writeintstocomport(ECSPOSCommands.FEED_LINE); 
                      ComPort.writeintstocomport(ECSPOSCommands.FEED_LINE); 
                      ComPort.writeintstocomport(ECSPOSCommands.FEED_LINE); 
                      ComPort.writeintstocomport(ECSPOSCommands.FEED_LINE); 
                      ComPort.writeintstocomport(ECSPOSCommands.FEED_LINE); 
                  }else{
                      ComPort.writeintstocomport(PrinterCommands.FEED_N); 
                      // FEED_N is only a prefix; the count byte has to follow it at once.
                      ComPort.writeinttocomport(5); 
                  }
                  if (log!=null){
                       log.add_log("Graphics Printing completed");   
                  }               
                   
                }catch(Exception E){
                     if (log!=null){
                        log.add_error_log("qsmart_printer.print_picture.exception:"+E.getMessage());
                     }                            
                }
                // feed_forward takes precedence and forces a full cut; otherwise full_cut chooses
                // between full and partial, and the non-ECSPOS partial cut is the small variant.
                if (feed_forward){ 
                        if (ECSPOS){  
                            ComPort.writeintstocomport(ECSPOSCommands.FEED_PAPER_AND_FULL_CUT); 
                        }else{
                            ComPort.writeintstocomport(PrinterCommands.FEED_PAPER_AND_FULL_CUT); 
                        }
                }else if(full_cut){
                        if (ECSPOS){
                             ComPort.writeintstocomport(ECSPOSCommands.FEED_PAPER_AND_FULL_CUT); 
                        }else{
                            ComPort.writeintstocomport(PrinterCommands.FEED_PAPER_AND_FULL_CUT); 
                        }
                }else{
                        if (ECSPOS){
                            ComPort.writeintstocomport(ECSPOSCommands.FEED_PAPER_AND_PARTIAL_CUT);  
                        }else{
                           ComPort.writeintstocomport(PrinterCommands.FEED_PAPER_AND_PARTIAL_CUT_SMALL);  
                        }
                   }
                 
                   // The buffer is finished only after the cut command, so the cut falls inside
                   // the START_PRINT/FINISH_PRINT frame.
                   if (print_buffer){
                       if (log!=null){
                           log.add_log("Print buffer, finish buffering");
                       }
                       if (!ECSPOS){
                            ComPort.writeintstocomport(PrinterCommands.FINISH_PRINT);
                       }
                   }
                    
                   // Non-ECSPOS only: feeds 16 forward, then sends two back feeds of 250 each,
                   // every command followed by its count byte.
                   if (feed_forward){
                      if (!ECSPOS){
                          ComPort.writeintstocomport(PrinterCommands.FEED_N);  
                          ComPort.writeinttocomport(16);  
                          ComPort.writeintstocomport(PrinterCommands.BACK_FEED_n_LINE);
                          ComPort.writeinttocomport(250);
                          ComPort.writeintstocomport(PrinterCommands.BACK_FEED_n_LINE);
                          ComPort.writeinttocomport(250);
                      }
                   }
                 
             }else{
                  if (log!=null){
                     log.add_log("Printer is not connected, transmission ignored");
                  }
            }
         }catch (Exception E){  
                if (log!=null){
                    log.add_error_log("qsmart_printer.print_picture.exception:"+E.getMessage());
                }      
         }
    }
    
    /**
     * Sends INIT and a status request, then waits for the serial listener to set
     * printer_status_updated. Returns false when the printer is not connected or gave no reply
     * within about a second; the flags then keep the values from the last reply.
     */
    public boolean update_printer_status(){
        boolean result=false;
        if (PrinterConnected){
            // Cleared before the request goes out, so only a reply decoded after this point can
            // end the wait below.
            printer_status_updated=false;
             if (log!=null){
                log.add_log("Printer status information is updating");
             }                
            // Both tables use the same INIT and status request bytes; the branch changes only the
            // log text and the table used.
            if (ECSPOS){
                 if (log!=null){
                    log.add_log("Printer is ECSPOS printer");
                 }                  
                 ComPort.writeintstocomport(ECSPOSCommands.INIT);
                 ComPort.writeintstocomport(ECSPOSCommands.PRINTER_STATUS_TRANSMISSION);                  
            }else{                
                  if (log!=null){
                     log.add_log("Printer is Nippon printer");
                  }                           
                  ComPort.writeintstocomport(PrinterCommands.INIT);                   
                  ComPort.writeintstocomport(PrinterCommands.PRINTER_STATUS_TRANSMISSION);
            }
            if (log!=null){
                 log.add_log("Printer initialized, waiting status info");
             } 
            int  timeout=0;
            // wait up to about one second for the serial listener to report the status byte
            while (!printer_status_updated && timeout<100){
                try {Thread.sleep(10);  } catch (Exception e){  } 
                timeout++;
            };
             
            // A timeout leaves every status flag as the last reply set it; result stays false when
            // the printer is not connected.
            if (printer_status_updated){
                if (log!=null){
                     log.add_log("Printer status is updated");
                  }                                
                
                result=true;
            }else{
                 if (log!=null){
                       log.add_log("Printer status is not updated");
                  }                                        
                result=false;
            }         
        } 
        return result;
    }
   /**
    * Command byte sequences for the non-ECSPOS printer; each array goes out as given through
    * writeintstocomport, and those marked as taking a count need one more byte written after them.
    */
   public static class PrinterCommands{
        public static   int[]   INIT                                     ={27,64};
        public static   int[]   FEED_LINE                                ={10};
        public static   int[]   FINISH_PRINT                             ={29,71,32};
        public static   int[]   START_PRINT                              ={29,71,33};
        
        public static   int[]   SET_ABSOLUTE_POSITION_TOP                ={27,36,0,0};        
        public static   int[]   SELECT_FONT_A                            ={27,33,0};
        public static   int[]   SELECT_UNDERLINE_OFF                     ={27,45,0};
        public static   int[]   SELECT_UNDERLINE_SINGLE                  ={27,45,1};
        public static   int[]   SELECT_UNDERLINE_DOUBLE                  ={27,45,2};
        
        public static   int[]   SELECT_CENTER_ALIGNMENT                  ={27,97,1};
        public static   int[]   SELECT_LEFT_ALIGNMENT                    ={27,97,0};
        public static   int[]   SELECT_RIGHT_ALIGNMENT                   ={27,97,2};
        
        public static   int[]   PAPER_OUT_SENSOR_SELECT                  ={27,99,51,0,0};
        public static   int[]   SEND_NULL_BYTE                           ={0};
        public static   int[]   SELECT_PRINT_SHEET                       ={27,99,48,2};
        
        public static   int[]   FEED_PAPER_AND_FULL_CUT                  ={27,105};
        public static   int[]   FEED_PAPER_AND_PARTIAL_CUT_SMALL         ={27,109};
        public static   int[]   FEED_PAPER_AND_PARTIAL_CUT_LARGE         ={27,110};
        
        public static   int[]   CHARACTER_CODE_1254                       ={27,116,6};
        /**
         * The two image modes differ only in the third byte; the loop in printPicture pairs the
         * first with three bytes per column and the second with one.
         */
        public static   int[]   SELECT_BIT_IMAGE_MODE                    ={27,42,33, 0x88, 0x01};
        public static   int[]   SELECT_BIT_IMAGE_MODE8                   ={27,42, 1, 0x88, 0x01};
        
        public static   int[]   SET_LINE_SPACING_8                       ={27,51,8};
        public static   int[]   SET_LINE_SPACING_24                      ={27,51,24};
        public static   int[]   SET_LINE_SPACING_30                      ={27,51,30};
        
        public static   int[]   PRINTER_STATUS_TRANSMISSION              ={27,118};
        public static   int[]   AUTOMATIC_PRINTER_STATUS_TRANSMISSION    ={29,118, 0};
        
        public static   int[]   PRINT_CONFIGURATION                      ={29,77,0};
         
         public static   int[]   PRINT_DENSITY_MANUAL                     ={29,126};
         public static   int[]   PRINT_DENSITY_LOW                       ={29,126,65};
         public static   int[]   PRINT_DENSITY_NORMAL                    ={29,126,100};
         
        public static   int[]   CONFIGURE_DEFAULT_PRINTER               ={29,77,1,0,96};
        public static   int[]   CONFIGURE_PRINTER                       ={29,77,1}; //and parameters    
        public static   int[]   FEED_N                                   ={27,100}; //feed n times
        
        public static   int[]   BACK_FEED_n_LINE                         ={27,66}; //followed by the line count n
        public static   int[]   BACK_FEED_20_LINES                       ={27,66,20};
        public static   int[]   BACK_FEED_50_LINES                       ={27,66,50};
        public static   int[]   BACK_FEED_75_LINES                       ={27,66,75};
        public static   int[]   BACK_FEED_100_LINES                      ={27,66,100};
        public static   int[]   BACK_FEED_150_LINES                      ={27,66,150};
        public static   int[]   BACK_FEED_200_LINES                      ={27,66,200};
        
        public static   int[]   SOFTWARE_RESET                           ={17};
    }
    
    /**
     * The subset of commands used when ECSPOS is true; the names match PrinterCommands so each
     * call site can choose by the flag alone.
     */
    public static class ECSPOSCommands{
        public static final int[]   INIT                                 ={27,64};
        public static   int[]   FEED_LINE                                ={10};
        public static   int[]   PRINTER_STATUS_TRANSMISSION              ={27,118};
        
        public static   int[]   PRINT_AND_LINE_FEED                      ={10};
        
        public static   int[]   FEED_PAPER_AND_PARTIAL_CUT               ={27,109};
        public static   int[]   FEED_PAPER_AND_FULL_CUT                  ={27,105};
        public static   int[]   FEED_PAPER_AND_FULL_CUT_MOVE_BACK        ={28,192,52};
        
        
        public static   int[]   SELECT_BIT_IMAGE_MODE                    ={27,42,33, 0x88, 0x01};
        public static   int[]   SELECT_BIT_IMAGE_MODE8                   ={27,42, 1, 0x88, 0x01};
        public static   int[]   SET_LINE_SPACING_24                      ={27,51,24};
        public static   int[]   SET_LINE_SPACING_30                      ={27,51,30};

    }   
    /**
     * Inner class, so it reads the enclosing printer's ComPort, ECSPOS and status flags; jssc
     * calls serialEvent on its own thread, not the caller's.
     */
    public class SerialPortReader_Printer implements SerialPortEventListener 
    {
        public void serialEvent(SerialPortEvent event) 
        {    
            if (log!=null){
                log.add_log(event.getPortName() +" port event "+event.getEventType());   
            }    
            // Only received-data events are decoded; other event types are just logged.
            if(event.isRXCHAR())
            { 
                try{
                    // For an RXCHAR event jssc gives the number of bytes waiting; only the first
                    // is used as the status byte, and the purge below drops the rest.
                    int value_len= event.getEventValue();
                    int[] buffer=ComPort.serialPort.readIntArray(value_len);
                    int status_value =buffer[0];
                    // Pads the binary form to 8 characters, so character k stands for bit 7 - k;
                    // for 0x45 the string is "01000101".
                    String status_byte = String.format("%8s", Integer.toBinaryString(status_value)).replace(" ", "0");      
                    String status_byte_hex = Integer.toHexString(status_value);
                    if (log!=null){
                        log.add_log("Printer status byte is "+status_byte_hex+" Bin:"+status_byte);   
                    }
                    // The ECSPOS reply is matched as a whole value: 3 means near end, 0x0C means
                    // paper end, and any other value, such as 0x0F, clears both; the other flags
                    // are left unchanged.
                    if (ECSPOS){
                       paper_near_end=false;
                       paper_end=false;
                        if (status_value==3){
                             paper_near_end=true;
                             if (log!=null){
                                    log.add_log("Paper near to end");
                             }                              
                        }
                        if (status_value==0xC){
                             paper_end=true;
                             if (log!=null){
                                    log.add_log("Paper end");
                             }                              
                        }
                    }else{                    
                        // Characters 1 to 7 map to bits 6 down to 0; bit 7 is not read. For 0x45,
                        // bit 6 sets paper_detected_out, bit 2 sets paper_end and bit 0 sets
                        // paper_near_end.
                        if (status_byte.substring(1,2).equals("1")){
                            if (log!=null){
                                 log.add_log("Paper detected on bezel out");
                            }                            
                            paper_detected_out=true;
                        }else{
                            // A back feed of 100 is sent only on the change from detected to not
                            // detected, and only when feed_forward is off, so repeated clear
                            // replies send nothing.
                            if (paper_detected_out){
                                if (log!=null){
                                    log.add_log("Paper released from bezel out");
                                }        
                                if (!feed_forward){
                                     ComPort.writeintstocomport(PrinterCommands.BACK_FEED_100_LINES);
                                }                                
                            }
                            if (log!=null){
                                log.add_log("No paper detected on bezel out");
                            }
                            paper_detected_out=false;
                        }
                        if (status_byte.substring(2,3).equals("1")){
                            if (log!=null){
                                log.add_log("Paper error");
                            }                              
                            paper_error=true;
                        }else{
                            if (log!=null){
                                log.add_log("No paper error");
                            }   
                           paper_error=false;
                        }
                        if (status_byte.substring(3,4).equals("1")){
                            if (log!=null){
                                log.add_log("Autocutter error");
                            }   
                           auto_cutter_error=true;
                        }else{
                            if (log!=null){
                                log.add_log("No autocutter error");
                            }   
                           auto_cutter_error=false;
                        }
                        if (status_byte.substring(4,5).equals("1")){
                            if (log!=null){
                                log.add_log("Head temperature error, over 70C");
                            }                              
                            head_temperature_error=true;
                        }else{
                            if (log!=null){
                                log.add_log("No head temperature error");
                            }                              
                            head_temperature_error=false;
                        }
                        if (status_byte.substring(5,6).equals("1")){
                            if (log!=null){
                                log.add_log("Paper end");
                            }   
                            paper_end=true;
                        }else{
                            if (log!=null){
                                log.add_log("Paper not end");
                            }   
                            paper_end=false;
                        }
                        if (status_byte.substring(6,7).equals("1")){
                            if (log!=null){
                                log.add_log("Thermal head cover open");
                            }                              
                            thermal_head_cover_open=true;
                        }else{
                            if (log!=null){
                                log.add_log("Thermal head cover not open");
                            }                              
                            thermal_head_cover_open=false;
                        }
                        if (status_byte.substring(7,8).equals("1")){
                            if (log!=null){
                                log.add_log("Paper near end");
                            }   
                            paper_near_end=true;
                        }else{
                            if (log!=null){
                                log.add_log("Paper not near to end");
                            }                            
                            paper_near_end=false;        
                        }
                    }
                    // Set only after a full decode; if an exception is thrown first it stays false
                    // and update_printer_status times out.
                    printer_status_updated=true;
                }catch(Exception E){
                    if (log!=null){
                          log.add_error_log("qsmart_printer.serialEvent.exception::"+E.getMessage());
                    }                    
                    System.err.println("qsmart_printer.serialEvent.exception::"+E.getMessage()); 
                }finally{
                     if (log!=null){
                         log.add_log("Printer event is finalizing");
                     }                     
                     try  {
                            // Runs whether or not decoding succeeded, so the remaining bytes of
                            // this reply are dropped and are not read as a status byte by a later
                            // event.
                            ComPort.serialPort.purgePort(SerialPort.PURGE_RXCLEAR);   
                          }catch(Exception E){
                              if (log!=null){
                                  log.add_error_log("qsmart_printer.serialEvent.PurgePort.Exception::"+E.getMessage());
                              }
                              System.err.println("qsmart_printer.serialEvent.PurgePort.Exception::"+E.getMessage()); 
                           }
                    }
                    if (log!=null){
                          log.add_log("Printer event is completed");
                    }                     
                }
            }  
        } 
    }
