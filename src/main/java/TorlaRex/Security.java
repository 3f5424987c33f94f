/*
 * Gates an application on a per-device code kept in a MySQL table named local, whose rows are
 * keyed by device_name, group_name and a field name ('sw-code', 'sw-code-timestamp', 'sw-key')
 * with the payload in the value column. security_check drives the flow: it verifies the table
 * columns, derives a hardware code from a network interface MAC, reads or creates the stored
 * software code and its save time, and, when no key is stored, allows a demo window of reset_day
 * days while a progress dialog reports each step. Every database helper opens and closes its own
 * connection, so they share no state and can be called in any order. Separate helpers offer DES
 * string encryption and a digit-wise encode/decode of the software code.
 */
package TorlaRex;

import RenlaNix.mysql_connection;
import RenlaNix.mysql_diagnose;

import PelreRo.DialogFrame;

import TimeLibrary.DateTime;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.commons.codec.binary.Base64;

public class Security
{       
    /**
     * Encrypts with DES in the provider's default mode and padding for "DES" and returns URL-safe
     * Base64 without padding, so the output can sit in a URL unchanged. The key bytes must give at
     * least 8 bytes, of which DES uses the first 8. Any failure is printed and the plaintext is
     * returned unchanged, so a caller cannot tell success from failure by the type of the result.
     */
    public static String string_encrypt(String plainText, String encryptionKey)
    {
        // Preset to the input so that any exception falls through to returning the text
        // unencrypted.
        String result = plainText;
        try
        {
            SecretKeySpec skeyspec=new SecretKeySpec(encryptionKey.getBytes(),"DES");
            Cipher cipher=Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE,skeyspec);
            // getBytes() uses the platform default charset, which must match the one
            // string_decrypt uses when it rebuilds the text.
            byte[] encrypted=cipher.doFinal(plainText.getBytes());
            result = Base64.encodeBase64URLSafeString(encrypted);          
        }
        catch(Exception e)
        {
            System.err.println("encrypt_string.exception:" + e.getMessage());
        }
        
        return result;
    }
    
    /**
     * Reverses string_encrypt: decodeBase64 accepts both the URL-safe and the standard alphabet,
     * the same DES key decrypts, and the bytes become a String in the platform default charset. A
     * wrong key, corrupt input or bad padding is printed and the ciphertext itself is returned.
     */
    public static String string_decrypt(String encryptedText, String encryptionKey)
    {
        String result = encryptedText;
        try
        {    
             SecretKeySpec skeyspec=new SecretKeySpec(encryptionKey.getBytes(),"DES");
             Cipher cipher=Cipher.getInstance("DES");
             cipher.init(Cipher.DECRYPT_MODE, skeyspec);
             byte[] decrypted=cipher.doFinal(Base64.decodeBase64(encryptedText));
             result = new String(decrypted);
        }
        catch(Exception e)
        {
            System.err.println("decrypt_string.exception:" + e.getMessage());
        }        
        
        return result;
    }
    
    /**
     * Runs the device check behind a progress dialog whose indicator values, 0 to 40, mark the
     * stage reached. Each early failure leaves its message up for one second before returning
     * false. Database calls repeat for every step, each opening a fresh connection with the same
     * host, credentials, group and device.
     */
    public static boolean security_check(String mysql_host, String mysql_user, String mysql_pass, String db_name,
            String group_name, String device_name, int reset_day)
    {        
        boolean result = false;
        
        // Without a display the whole check is skipped and the method falls through to return
        // result unchanged.
        if(!GraphicsEnvironment.isHeadless())
        {
            DialogFrame sec_dialog = new DialogFrame("Security Check", Color.BLACK, Color.WHITE);
            sec_dialog.set_indicator(0);
            sec_dialog.set_label("Checking DB connection");
            sec_dialog.set_wait(250);   
            
            //check DB security settings
            if(security_prepare_db(mysql_host, mysql_user, mysql_pass, db_name))
            {
                sec_dialog.set_indicator(10);
                sec_dialog.set_label("DB Prepared");
                sec_dialog.set_wait(250);  

                //get hardware code
                String hw_code = security_get_hw_code();
                //get software code
                String sw_code = security_get_sw_code(mysql_host, mysql_user, mysql_pass, db_name, group_name, device_name);

                // Both lookups failed: no usable MAC and no stored code. A stored code with no MAC
                // matches none of the branches below and also falls through.
                if(sw_code == null && hw_code == null)
                {
                    sec_dialog.set_indicator(20);
                    sec_dialog.set_label("Error: Connect device to network, security check failed.");
                    sec_dialog.set_wait(1000);
                    return false;
                }

                //database dont have software codes. save new one
                if(sw_code == null && hw_code != null)
                {
                    //generate new software code
                    String new_sw_code = security_generate_sw_code(hw_code);

                    sec_dialog.set_indicator(30);
                    sec_dialog.set_label("New security code generated");
                    sec_dialog.set_wait(150);

                    //try save sw code
                    if(!security_save_sw_code(mysql_host, mysql_user, mysql_pass, db_name, group_name, device_name, new_sw_code))
                    {
                        sec_dialog.set_indicator(30);
                        sec_dialog.set_label("Error: Security code could not saved, security check failed.");
                        sec_dialog.set_wait(1000);
                        return false;
                    }

                    sec_dialog.set_indicator(30);
                    sec_dialog.set_label("Security code stored");
                    sec_dialog.set_wait(150);

                    //try save sw code time
                    if(!security_save_timestamp(mysql_host, mysql_user, mysql_pass, db_name, group_name, device_name))
                    {
                        sec_dialog.set_indicator(35);
                        sec_dialog.set_label("Error: Security code time could not saved, security check failed.");
                        sec_dialog.set_wait(1000);
                        return false;
                    }

                    // The local sw_code is still null here, so the stored-code branch below does
                    // not run on this call; the code and timestamp just saved are only read back
                    // on the next check.
                    sec_dialog.set_indicator(35);
                    sec_dialog.set_label("Security code time stored");
                    sec_dialog.set_wait(150);
                }

                //we have hardware code and saved sw code
                if(sw_code != null && hw_code != null)
                {
                    sec_dialog.set_indicator(40);
                    // Only whether a sw-key row exists decides between demo handling and passing
                    // straight through.
                    String sw_key = security_get_sw_key(mysql_host, mysql_user, mysql_pass, db_name, group_name, device_name);

                    //user dont have saved a security key
                    if(sw_key == null)
                    {
                        //security code saved time
                        String timestamp_txt = security_get_sw_timestamp(mysql_host, mysql_user, mysql_pass, db_name, group_name, device_name);

                        //security code saved time detection error
                        if(timestamp_txt == null)
                        {
                            sec_dialog.set_label("Error: Security code time could not found, security check failed.");
                            sec_dialog.set_wait(1000);
                            return false;
                        }

                        //convert timestamp to number
                        long timestamp = Long.parseLong(timestamp_txt);
                        // The stored value is epoch milliseconds as written by
                        // security_save_timestamp; Long.parseLong above throws
                        // NumberFormatException for any other text, and nothing here catches it.
                        // Example: a code saved at time T with reset_day 7 is accepted until T
                        // plus 7 days.
                        Date save_time = new Date(timestamp);
                        //add waiting days
                        save_time = DateTime.addDays(save_time, reset_day);
                        //app can be free for day as demo
                        if(save_time.before(DateTime.TimeNow()))
                        {
                            // The demo window has passed.
                            sec_dialog.set_label("Error: Security code time exceed, security check failed.");
                            sec_dialog.set_wait(1000);
                            return false;
                        }

                        //app is work on demo mode, user can fill security key for prevent waiting days
                        sec_dialog.set_label("Application demo time is continue, please fill security code as soon as possible.");
                        sec_dialog.set_wait(1000);

                        //add components for waiting time area
                        JLabel lbl = new JLabel("Enter code:" + sw_code);
                        lbl.setFont(new Font("Arial", Font.PLAIN, 45));
                        sec_dialog.add_component(lbl);

                        // Eight columns wide; capping the maximum size at the preferred size keeps
                        // layouts that honour maximum size from stretching the field.
                        JTextField code_input = new JTextField(8);
                        code_input.setFont(new Font("Arial", Font.BOLD, 45));
                        code_input.setBackground(Color.red);
                        code_input.setMaximumSize( code_input.getPreferredSize() );
                        sec_dialog.add_component(code_input);

                        // Starts at 15 to match the loop below, which rewrites it to 15 after the
                        // first one-second sleep.
                        JLabel time_label = new JLabel("15 secs.");
                        time_label.setFont(new Font("Arial", Font.PLAIN, 50));
                        time_label.setBackground(Color.red);
                        sec_dialog.add_component(time_label);

                        // Made visible after the code label, input field and countdown label are
                        // added.
                        sec_dialog.setVisible(true);

                        // Blocks the calling thread for about 15 seconds; the label reads 15 down
                        // to 1, each update coming after a one-second sleep. An interrupt is
                        // swallowed and the countdown carries on.
                        for(int wait_time = 15; wait_time > 0; wait_time--)
                        {
                            try
                            {
                                Thread.sleep(1000);
                                time_label.setText( wait_time + " secs.");
                            }
                            catch(Exception E)
                            {

                            }
                        }                     
                    }
                }
            }
            else
            {
                // The column check failed; the modal error box blocks until it is dismissed, then
                // the method returns result.
                sec_dialog.set_indicator(20);
                sec_dialog.set_label("Database error.");
                security_show_error("Security Error", "Database connection error.");
            }
        }
        
        return result;
    }
    
    /**
     * Shows a modal error box parented to a throwaway JFrame, disposed once the user closes the
     * box; without a display the title and message go to standard error instead.
     */
    public static void security_show_error(String title, String message)
    {
        if(!GraphicsEnvironment.isHeadless())
        {
            JFrame frm = new JFrame("Security");
            frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
          
            JOptionPane.showMessageDialog(frm, message, title, JOptionPane.ERROR_MESSAGE);

            frm.dispose();
        }
        else
        {
            System.err.println("ERROR:" + title + ">>" + message);
        }
    }
    
    /**
     * Same pattern as security_show_error with a warning icon; the headless output keeps the
     * ERROR: prefix.
     */
    public static void security_show_warning(String title, String message)
    {
        if(!GraphicsEnvironment.isHeadless())
        {
            JFrame frm = new JFrame("Security");
            frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
          
            JOptionPane.showMessageDialog(frm, message, title, JOptionPane.WARNING_MESSAGE);

            frm.dispose();
        }
        else
        {
            System.err.println("ERROR:" + title + ">>" + message);
        }
    }
    
    /**
     * Same pattern with an information icon; headless output is also prefixed ERROR:.
     */
    public static void security_show_success(String title, String message)
    {
        if(!GraphicsEnvironment.isHeadless())
        {
            JFrame frm = new JFrame("Security");
            frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
          
            JOptionPane.showMessageDialog(frm, message, title, JOptionPane.INFORMATION_MESSAGE);

            frm.dispose();
        }
        else
        {
            System.err.println("ERROR:" + title + ">>" + message);
        }
    }
    
    /**
     * Asks mysql_diagnose to check table local's group_name and device_name fields against
     * VarChar(100). True only when both checks pass, and the device_name check runs only if the
     * group_name one passed. Nothing is caught here, so anything mysql_diagnose throws reaches the
     * caller.
     */
    public static boolean security_prepare_db(String mysql_host, String mysql_username, String mysql_pass, String db_name)
    {
        boolean result = false;
       
        mysql_diagnose diagnose = new mysql_diagnose(null, mysql_host, db_name, mysql_username, mysql_pass);        
        if(diagnose.check_innodb_table_field("local", "group_name", "VarChar(100)"))
        {
            if(diagnose.check_innodb_table_field("local", "device_name", "VarChar(100)"))
                result = true;
            else
                result = false;    
        }
        diagnose = null;
        
        return result;
    }
    
    //escape a value for use inside a quoted MySQL string literal
    private static String sql_escape(String value)
    {
        // Null passes through, and string concatenation then writes the word null into the SQL
        // text.
        if(value == null)
            return null;
        // Backslashes are doubled before quotes are escaped. In the other order the backslash
        // added before each quote would itself be doubled, leaving the quote unescaped. Example:
        // it's a\b becomes it\'s a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    /**
     * Upserts the 'sw-code' row for this device and group, with a select deciding between update
     * and insert. Returns true once the write statement has been issued. Returns false when the
     * connection fails or anything throws, and in both cases an error dialog is shown.
     */
    public static boolean security_save_sw_code(String mysql_host, String mysql_username, String mysql_pass, String db_name,
            String group_name, String device_name, String sw_code)
    {
        boolean result = false;
        
        try
        {
            mysql_connection mysql_con = new mysql_connection(mysql_host, db_name, mysql_username, mysql_pass);
            mysql_con.connect();       
            // connected is read after connect(); when it is false nothing is written and an error
            // dialog reports the connection problem.
            if(mysql_con.connected)
            {
                //prepare db 
                security_prepare_db(mysql_host, mysql_username, mysql_pass, db_name);
                
                // Every value goes through sql_escape because it is spliced into a quoted SQL
                // literal.
                ResultSet local_query = mysql_con.mysql_query("Select * from local where " +
                "device_name = '" + sql_escape(device_name) + "' and group_name = '" + sql_escape(group_name) + "' and field = 'sw-code'");

                // A count above zero means the row already exists and is updated in place rather
                // than adding another row for the same device, group and field.
                int num_rows = mysql_con.mysql_num_rows(local_query);
                if(num_rows > 0)
                {
                    mysql_con.mysql_execute("Update local set value = '" + sql_escape(sw_code) + "' where device_name = '" + 
                          sql_escape(device_name) + "' and group_name = '" + sql_escape(group_name) + "' and field = 'sw-code'");
                    result = true;
                }
                else
                {
                    mysql_con.mysql_execute("Insert into local (field, value, device_name, group_name) " +
                    "values('sw-code', '" + sql_escape(sw_code) + "', '" + sql_escape(device_name) + "', '" + sql_escape(group_name) + "')");
                    result = true;
                }
                
                local_query.close();
            }
            else
            {
                security_show_error("Database error", "Database connection failed. There is no valid DB connection. Check database settings.");
            } 
            mysql_con.disconnect();
        }
        catch(Exception E)
        {
            System.err.println("bifra_libs::Security::security_save_sw_code::" + E.getMessage());
            security_show_error("Database error", "Database structure is not suitable for target platform. Check application version.");
        }
        
        return result;
    }
    
    /**
     * Same select-then-update-or-insert as security_save_sw_code, here for the 'sw-code-timestamp'
     * row holding the current time.
     */
    public static boolean security_save_timestamp(String mysql_host, String mysql_username, String mysql_pass, String db_name,
            String group_name, String device_name)
    {
        boolean result = false;
        
        try
        {
            mysql_connection mysql_con = new mysql_connection(mysql_host, db_name, mysql_username, mysql_pass);
            mysql_con.connect();       
            if(mysql_con.connected)
            {
                // Epoch milliseconds as a decimal string; security_check adds reset_day days to
                // the value it parses back. It is spliced in without sql_escape because
                // Long.toString yields only digits and an optional minus sign.
                String timestamp = Long.toString(DateTime.TimeNow().getTime());
         
                ResultSet local_query = mysql_con.mysql_query("Select * from local where " +
                "device_name = '" + sql_escape(device_name) + "' and group_name = '" + sql_escape(group_name) + "' and field = 'sw-code-timestamp'");

                int num_rows = mysql_con.mysql_num_rows(local_query);
                if(num_rows > 0)
                {
                    mysql_con.mysql_execute("Update local set value = '" + timestamp + "' where device_name = '" + 
                          sql_escape(device_name) + "' and group_name = '" + sql_escape(group_name) + "' and field = 'sw-code-timestamp'");
                    result = true;
                }
                else
                {
                    mysql_con.mysql_execute("Insert into local (field, value, device_name, group_name) " +
                    "values('sw-code-timestamp', '" + timestamp + "', '" + sql_escape(device_name) + "', '" + sql_escape(group_name) + "')");
                    result = true;
                }
                
                local_query.close();
            }
            else
            {
                security_show_error("Database error", "Database connection failed. There is no valid DB connection. Check database settings.");
            } 
            mysql_con.disconnect();
        }
        catch(Exception E)
        {
            System.err.println("bifra_libs::Security::security_save_sw_code::" + E.getMessage());
            security_show_error("Database error", "Database structure is not suitable for target platform. Check application version.");
        }
        
        return result;
    }
    
    /**
     * Returns the value of the 'sw-code-timestamp' row, or null when there is no row, the
     * connection fails or a query throws; the last two cases also raise an error dialog.
     */
    public static String security_get_sw_timestamp(String mysql_host, String mysql_username, String mysql_pass, String db_name, 
            String group_name, String device_name)
    {
        String result = null;
        
        try
        {
            mysql_connection mysql_con = new mysql_connection(mysql_host, db_name, mysql_username, mysql_pass);
            mysql_con.connect();       
            if(mysql_con.connected)
            {
                ResultSet local_query = mysql_con.mysql_query("Select * from local where " +
                "device_name = '" + sql_escape(device_name) + "' and group_name = '" + sql_escape(group_name) + "' and field = 'sw-code-timestamp'");

                int num_rows = mysql_con.mysql_num_rows(local_query);
                if(num_rows > 0)
                {
                    result = local_query.getString("value");
                }
                
                local_query.close();
            }
            else
            {
                security_show_error("Database error", "Database connection failed. There is no valid DB connection. Check database settings.");
            } 
            mysql_con.disconnect();
        }
        catch(Exception E)
        {
            System.err.println("bifra_libs::Security::security_get_sw_code::" + E.getMessage());
            security_show_error("Database error", "Database structure is not suitable for target platform. Check application version.");
        }
        
        return result;
    }
    
    /**
     * Same lookup for the 'sw-code' row; null tells security_check that no code has been stored
     * yet for this device and group.
     */
    public static String security_get_sw_code(String mysql_host, String mysql_username, String mysql_pass, String db_name, 
            String group_name, String device_name)
    {
        String result = null;
        
        try
        {
            mysql_connection mysql_con = new mysql_connection(mysql_host, db_name, mysql_username, mysql_pass);
            mysql_con.connect();       
            if(mysql_con.connected)
            {
                ResultSet local_query = mysql_con.mysql_query("Select * from local where " +
                "device_name = '" + sql_escape(device_name) + "' and group_name = '" + sql_escape(group_name) + "' and field = 'sw-code'");

                int num_rows = mysql_con.mysql_num_rows(local_query);
                if(num_rows > 0)
                {
                    result = local_query.getString("value");
                }
                
                local_query.close();
            }
            else
            {
                security_show_error("Database error", "Database connection failed. There is no valid DB connection. Check database settings.");
            } 
            mysql_con.disconnect();
        }
        catch(Exception E)
        {
            System.err.println("bifra_libs::Security::security_get_sw_code::" + E.getMessage());
            security_show_error("Database error", "Database structure is not suitable for target platform. Check application version.");
        }
        
        return result;
    }
    
    /**
     * Same lookup for the 'sw-key' row; security_check treats null as demo mode.
     */
    public static String security_get_sw_key(String mysql_host, String mysql_username, String mysql_pass, String db_name, 
            String group_name, String device_name)
    {
        String result = null;
        
        try
        {
            mysql_connection mysql_con = new mysql_connection(mysql_host, db_name, mysql_username, mysql_pass);
            mysql_con.connect();       
            if(mysql_con.connected)
            {
                ResultSet local_query = mysql_con.mysql_query("Select * from local where " +
                "device_name = '" + sql_escape(device_name) + "' and group_name = '" + sql_escape(group_name) + "' and field = 'sw-key'");

                int num_rows = mysql_con.mysql_num_rows(local_query);
                if(num_rows > 0)
                {
                    result = local_query.getString("value");
                }
                
                local_query.close();
            }
            else
            {
                security_show_error("Database error", "Database connection failed. There is no valid DB connection. Check database settings.");
            } 
            mysql_con.disconnect();
        }
        catch(Exception E)
        {
            System.err.println("bifra_libs::Security::security_get_sw_code::" + E.getMessage());
            security_show_error("Database error", "Database structure is not suitable for target platform. Check application version.");
        }
        
        return result;
    }
    
    /**
     * Encodes each character of hw_code as one digit, giving a result of length hw_code.length() +
     * 2: carrier, carrier_calc, then the digits. Example: hw_code "1A" gives 9 and 5 ('1' is 49,
     * 'A' is 65); with carrier 3 and even carrier_calc 4 these become 2 and 8, so the result is
     * "3428".
     */
    public static String security_generate_sw_code(String hw_code)
    {
        String result = null;
        
        // A fresh unseeded Random on each call, so the same hw_code yields different codes on
        // different runs.
        Random r = new Random();
        
        //build carrier part.
        //carrier is numeric. first carrier add/subsistence value between 1-9 numbers, 
        //second carrier for detect operation for each char.
        //char add opration %2=0 subsistence %2=1
        int carrier = r.nextInt(9)+1;
        // nextInt(9)+1 keeps both carriers in 1-9, so each fills exactly one leading digit for the
        // decoder.
        int carrier_calc = r.nextInt(9)+1;
        
        //build security answer
        String security_answer = "";
        int code;
        for(int i=0;i<hw_code.length();i++)
        {
            char c = hw_code.charAt(i);
            // Only the last decimal digit of the character value survives, so different characters
            // can map to the same digit.
            code = c%10;
            if(carrier_calc%2 == 0)
            {
                code += carrier;
                code %= 10;
            }
            else
            {
                code -= carrier;
                // code is 0-9 and carrier at most 9, so code is at least -9 here and adding 10
                // brings it back into 0-9; e.g. 2 - 5 = -3 becomes 7.
                if(code < 0)
                    code = 10 + code;
            }
            
            security_answer += code;
        }

        //build all code
        result = Integer.toString(carrier) + Integer.toString(carrier_calc) + security_answer;
        
        return result;
    }
    
    /**
     * Reads carrier and carrier_calc from the first two characters, then shifts every later digit
     * the opposite way to security_generate_sw_code. It yields the mod-10 digits, not hw_code
     * itself: "3428" decodes to "95". Expects an all-digit string; input shorter than two
     * characters throws StringIndexOutOfBoundsException.
     */
    public static String security_decode_sw_code(String sw_code)
    {
        String result = null;
        
        //decode carrier part
        int carrier;
        int carrier_calc;
        carrier = Character.getNumericValue(sw_code.charAt(0));
        carrier_calc = Character.getNumericValue(sw_code.charAt(1));
        
        //decode security answer
        String security_answer = "";
        int code;
        for(int i=2;i<sw_code.length();i++)
        {
            code = Character.getNumericValue(sw_code.charAt(i));
            if(carrier_calc%2 == 0)
            {
                // Even carrier_calc means the encoder added carrier mod 10, so subtract and wrap
                // negatives; e.g. 2 - 3 = -1 becomes 9.
                code -= carrier;
                if(code < 0)
                    code = 10 + code;
            }
            else
            {
                // Odd carrier_calc means the encoder subtracted, so adding and taking mod 10
                // undoes it; e.g. with carrier 3, 6 becomes 9 and "3562" decodes to "95".
                code += carrier;
                code %= 10;
            }
            
            security_answer += code;
        }
        
        result = security_answer;
        
        return result;
    }

    /**
     * Picks a MAC string from Monitoring, preferring an interface displayed as eth0 and otherwise
     * taking the first whose MAC string has 17 characters; returns null when none qualifies.
     * Seventeen characters fit six two-character groups joined by colons. The result drops the
     * first group and joins the other five, e.g. 00:1A:2B:3C:4D:5E gives 1A2B3C4D5E.
     */
    public static String security_get_hw_code()
    {
        //Get network interface details.
        
        String result = null;
        String mac = null;
        
        int count = Monitoring.NetworkInterfacesCount();
        
        //check 'eth0' name interface
        for(int i=0;i<count && mac == null;i++)
        {
            String read_mac = Monitoring.NetworkInterfaces(i, Monitoring.NetworkInterfaceItems.MAC_ADDRESS);
            String name = Monitoring.NetworkInterfaces(i, Monitoring.NetworkInterfaceItems.DISPLAY_NAME);
            // The mac == null loop condition stops the scan at the first match, and the second
            // pass then does not run at all.
            if(read_mac.length() == 17 && name.equals("eth0"))
                mac = read_mac;
        }
        
        //check any name interface
        for(int i=0;i<count && mac == null;i++)
        {
            String read_mac = Monitoring.NetworkInterfaces(i, Monitoring.NetworkInterfaceItems.MAC_ADDRESS);
            String name = Monitoring.NetworkInterfaces(i, Monitoring.NetworkInterfaceItems.DISPLAY_NAME);
            if(read_mac.length() == 17)
                mac = read_mac;
        }
        
        if(mac != null)
        {
            // A 17-character string not separated by colons splits into fewer parts, and the
            // indexing below throws ArrayIndexOutOfBoundsException.
            String[] macs = mac.split(":");
            
            result = macs[1] + macs[2] + macs[3] + macs[4] + macs[5];                    
        }
        
        return result;
    }

    /**
     * Same interface choice as security_get_hw_code, but returns the interface's display name, a
     * #, and the first five MAC groups; e.g. eth0 with 00:1A:2B:3C:4D:5E gives eth0#001A2B3C4D. It
     * drops the last group where security_get_hw_code drops the first, so the two codes differ for
     * the same MAC.
     */
    public static String security_get_hw_code_with_name()
    {
        //Get network interface details.
        
        String result = null;
        String mac = null;
        String interface_name = null;
        
        int count = Monitoring.NetworkInterfacesCount();
        
        //check 'eth0' name interface
        for(int i=0;i<count && mac == null;i++)
        {
            String read_mac = Monitoring.NetworkInterfaces(i, Monitoring.NetworkInterfaceItems.MAC_ADDRESS);
            String name = Monitoring.NetworkInterfaces(i, Monitoring.NetworkInterfaceItems.DISPLAY_NAME);
            if(read_mac.length() == 17 && name.equals("eth0"))
            {
                mac = read_mac;
                interface_name = name;
            }
        }
        
        //check any name interface
        for(int i=0;i<count && mac == null;i++)
        {
            String read_mac = Monitoring.NetworkInterfaces(i, Monitoring.NetworkInterfaceItems.MAC_ADDRESS);
            String name = Monitoring.NetworkInterfaces(i, Monitoring.NetworkInterfaceItems.DISPLAY_NAME);
            if(read_mac.length() == 17)
            {
                mac = read_mac;
                interface_name = name;
            }
        }
        
        if(mac != null)
        {
            String[] macs = mac.split(":");
            String mac_code = macs[0] + macs[1] + macs[2] + macs[3] + macs[4];  
            
            result = interface_name + "#" + mac_code;
        }
        
        return result;
    }    
}
