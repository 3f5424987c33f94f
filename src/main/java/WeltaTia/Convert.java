package WeltaTia;

import AldaTix.SystemLogText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Static helpers for images, colors, toggle words, pixel sizes and hex or byte values.
 */
public class Convert 
{
    /**
     * The result is always TYPE_INT_RGB, so any alpha channel in the source is not kept.
     */
    public static BufferedImage ResizeBufferedImage(BufferedImage img , int wid , int hei )
    {
        System.out.println("TRY RESIZE "+wid+" "+hei);
        java.awt.Image resize_resim = img.getScaledInstance(wid, hei, java.awt.Image.SCALE_SMOOTH);
        BufferedImage result = new BufferedImage(wid, hei, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = result.createGraphics();
        g2d.drawImage(resize_resim, 0, 0, null);
        g2d.dispose();
        return result;
    }
    
    /**
     * Returns null when the file is missing or cannot be read or scaled. An unsupported format
     * makes ImageIO.read return null, and the exception that follows is caught here.
     */
    public static ImageIcon FileToResizedImageIcon(String file_path, int wid , int hei )
    {
        ImageIcon result = null;
        try{  
            
             File image_file = new File(file_path);
             if(image_file.exists())   
             {      
                BufferedImage resim = ImageIO.read(image_file);    
                java.awt.Image resize_resim = resim.getScaledInstance( wid, hei, 0 );  
                result = new ImageIcon(resize_resim);  
             }
             else
             {
                 System.err.println("File not found ("+file_path+")");
             }
        }catch(Exception E)
        {
            System.err.println("File not converted::"+E.getMessage());
        }  
        return result;
    }
    
    /**
     * Same as FileToResizedImageIcon, except that scaling uses SCALE_SMOOTH.
     */
    public static ImageIcon FileToHighResolutionImageIcon(String file_path, int wid , int hei )
    {
        ImageIcon result = null;
        try{  
            File image_file = new File(file_path);
            if(image_file.exists())
            {
                BufferedImage resim = ImageIO.read(image_file);    
                Image resize_resim = resim.getScaledInstance( wid, hei, java.awt.Image.SCALE_SMOOTH );  
                result = new ImageIcon(resize_resim);  
            }
            else
            {
                System.err.println("File not found ("+file_path+")");
            }
        }catch(Exception E)
        {
            System.err.println("File not converted::"+E.getMessage());
        }  
        return result;
    }
    
    /**
     * Looks up a public static field of java.awt.Color by its exact, case-sensitive name, such as
     * "red" or "RED". Any other name gives null.
     */
    public static Color StringToColor(String ColorName)
    {
        Color color;
        try {
            Field field = Class.forName("java.awt.Color").getField(ColorName);
            color = (Color)field.get(null);
        } catch (Exception e) {
            color = null; // Not defined
        }
        return color;
    }
    
    /**
     * Accepts "50%" (a share of referance), "12px", "12p" or a bare integer. For example, "50%"
     * with referance 200 gives 100, and "33%" of 10 truncates to 3. Any parse failure is logged
     * and returns 0, so log must be non-null for bad input.
     */
    public static int ConvertPixel(String value, int referance, SystemLogText log)
    {
        int result = 0;
        try
        {
            if(value.contains("%"))
            {
                value = value.replace("%","");
                result = (Integer.parseInt(value)*referance)/100;
            }
            else if(value.contains("px") || value.contains("p"))
            {
                // Once "px" is removed, the "p" check below no longer matches, so only one parse
                // runs.
                if(value.contains("px"))
                {
                    value = value.replace("px","");
                    result = Integer.parseInt(value);
                }
                if(value.contains("p"))
                {
                    value = value.replace("p","");
                    result = Integer.parseInt(value);
                }
            }
            else
            {
                result = Integer.parseInt(value);
            }
        }catch(Exception e)
        {
            log.add_error_log("bifra_libs.ConvertPixel: Pixel conversion error:" + e.getMessage());
        }                                                                                         
        return result;
    }
    
    /**
     * Strips "0x", "x" or "$" wherever they appear, so "0x1F" gives 31 and "$FF" gives 255.
     * Invalid text, or a value above 7FFFFFFF, returns 0, which looks the same as "0". A null
     * argument is not caught.
     */
    public static int hex_to_int(String hex_number)
    {
        int result = 0;
        if(hex_number.contains("0x"))
        {
            hex_number = hex_number.replace("0x", "");
        }
        if(hex_number.contains("x"))
        {
            hex_number = hex_number.replace("x", "");
        }
        if(hex_number.contains("$"))
        {
            hex_number = hex_number.replace("$", "");
        }
        try
        {
            result = Integer.parseInt(hex_number, 16);
        }catch(NumberFormatException e)
        {
            System.err.println("Convert.hex_to_int: Tried to parse an invalid number format:"+e.getMessage());
        }
        return result;
    }
    
    /**
     * True only for a decimal value in int range. "1.5", "" and null all give false.
     */
    public static boolean isNumeric(String str)  
    {  
        boolean result=false;
        try  
        {  
            Integer.parseInt(str);
            result = true;
        }  
        catch(Exception e)  
        {  
            result = false;
        }  
        return result;
    }  
    
    /**
     * Exact, case-sensitive match against the listed on and off words.
     */
    public static boolean isToggle(String str)  
    {  
        boolean result=false;
        if(str.equals("Disable")||str.equals("Disabled")||str.equals("Enable")||str.equals("Enabled")||str.equals("On")||str.equals("Off")||str.equals("Active")||str.equals("Pasive")||str.equals("Aktif")||str.equals("Pasif")||str.equals("true")||str.equals("True")||str.equals("false")||str.equals("False"))
        {
            result = true;
        }
        return result;
    }  
    
    /**
     * Any string not in the on list returns false, including words isToggle would reject.
     */
    public static boolean ConvertToggle(String str)  
    {  
        boolean result=false;
        if(str.equals("Aktif") || str.equals("Active") || str.equals("Enable") || str.equals("Enabled") || str.equals("On") || str.equals("true") || str.equals("True"))
        {
            result = true;
        }
        return result;
    }  
    
    /**
     * Splits a value in 0..0xFFFF. Part 0 gives the low byte and any other part gives the high
     * byte, so 0x1234 gives 0x34 (52) or 0x12 (18).
     */
    public static int make8(int number, int part)
    {
        int result = 0;
        String hex_result = String.format("%04x",number);
        if(part == 0)
        {
            hex_result = hex_result.substring(2,4);
        }
        else
        {
            hex_result = hex_result.substring(0, 2);
        }
        result = Integer.parseInt(hex_result, 16);
        return result;
    }
    
    /**
     * Inverse of make8 for bytes 0..255. For example, make16(0x12, 0x34) gives 0x1234 (4660).
     */
    public static int make16(int high, int low)
    {
        int result = (high<<8)+low;
        return result;
    }
}
