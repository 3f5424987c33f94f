/*
 * Static helpers for software updates: CheckNewUpdates asks a SOAP update service, through
 * Webservice_Authentication, which updates exist for an application and returns the parsed JSON
 * reply. The two version finders each read a marker line from a text file at a fixed path chosen
 * by operating system. The shared static log receives error messages when set; while it is null
 * they go to standard error. Every method catches its own exceptions and signals failure through
 * its return value: null for the update check, an empty string for the version readers.
 */
package TorlaRex;

import AldaTix.SystemLogText;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class UpdateManager
{
    /**
     * Package-visible and unset here; it must be assigned from outside before these methods run
     * for messages to reach SystemLogText.
     */
    static SystemLogText log = null;     
        
    /**
     * Returns the whole reply map only when its Result entry equals the string "true"; a false
     * result, an unavailable service or any exception is logged and gives null.
     */
    public static Map<String, String> CheckNewUpdates(String hostname, String service_username, 
            String service_password, String application_name)
    {
        Map<String, String> result = null;
        
        try
        {
            String method_name = "application_updates";
            
            //create service url
            if(!hostname.endsWith("/"))
                hostname += "/";
            if(!hostname.startsWith("http"))
                hostname = "http://" + hostname;
            
            String url = hostname + "web_service/update_manager.php"; 
            String soap_action="update_manager#application_updates";
            String name_space = "urn:application_updates";
            
            SoapObject request = new SoapObject(name_space, method_name); 
            request.addProperty("application_name", application_name);
            
            //authentication is needed
            Webservice_Authentication ws = new Webservice_Authentication(service_username, service_password,
                    request, url, soap_action);
            
            if(ws.getStatus())
            {               
                //read response
                String response_string = ws.getResponse();
                Gson gs = new Gson();          
                // Gson gets the raw Map class, so each value has whatever type Gson picks for that
                // JSON value; a Result that is a JSON boolean rather than a string would not equal
                // "true". A missing Result key, or an empty reply that parses to null, makes the
                // check below throw, and the catch logs it.
                Map<String, String> items = gs.fromJson(response_string, Map.class);
                
                //check server respond result
                if(items.get("Result").equals("true"))
                {
                    result = items;
                }
                else
                {
                    if(log != null)
                        log.add_error_log("UpdateManager.CheckNewUpdates.Error:Service result false, Message:" + items.get("Error"));
                    else
                        System.err.println("UpdateManager.CheckNewUpdates.Error:Service result false, Message:" + items.get("Error"));
                }
                
            }
            else
            {        
                if(log != null)
                    log.add_error_log("UpdateManager.CheckNewUpdates.Error:Service is not working");
                else
                    System.err.println("UpdateManager.CheckNewUpdates.Error:Service is not working");
            }
         
        }
        catch(Exception E)
        {
            if(log != null)
                log.add_error_log("UpdateManager.CheckNewUpdates.Excepion:" + E.getMessage());
            else
                System.err.println("UpdateManager.CheckNewUpdates.Excepion:" + E.getMessage());
        }
        
        return result;
    }
    
    /**
     * Reads Version.txt in the web root: /var/www on Linux, otherwise a first Windows path with a
     * second as fallback. Returns the first line containing Versiyon, with that word and every
     * space removed, e.g. "Versiyon 2.3.1" gives "2.3.1". Returns an empty string when the file or
     * line is missing or reading fails.
     */
    public static String FindQsmartNextWWWVersion()
    {
        String result = "";
        
        String nameOS = System.getProperty("os.name");
        
        // Only an os.name of exactly Linux takes this branch; every other system, macOS included,
        // uses the Windows paths.
        if(nameOS.equals("Linux"))
        {
            try
            {
                File ver_file = new File("/var/www/Version.txt");
                if(ver_file.exists())
                {
                    BufferedReader br = new BufferedReader( new FileReader(ver_file) );

                    String line;
                    boolean devam = true;
                    // devam is tested after readLine, so one more line is read after the match
                    // before the loop ends; only the first match is kept.
                    while( (line = br.readLine()) != null && devam) 
                    {
                        if (line.contains("Versiyon")) 
                        {
                            line = line.replace("Versiyon", "");
                            // Only space characters are removed; tabs inside the line stay in the
                            // result.
                            line = line.replaceAll(" ", "");

                            result = line;

                            devam = false;
                        }
                    }

                    br.close();
                }
                else
                {
                    if(log != null)
                        log.add_error_log("WWW Version file not found");  
                    else
                        System.err.println("WWW Version file not found");
                }   
            }
            catch(Exception E)
            {
                if(log != null)
                    log.add_error_log("AldaTix.UpdateManager.FindQsmartNextWWWVersion.Exception:" + E.getMessage());
                else
                    System.err.println("AldaTix.UpdateManager.FindQsmartNextWWWVersion.Exception:" + E.getMessage());
            }
        }
        else
        {
            //Windows
            try
            {
                //try wamp
                File ver_file = new File("C:\\wamp\\www\\Version.txt");
                // The second path is tried only when the first is missing; if neither exists the
                // not-found message is logged.
                if(!ver_file.exists())
                    ver_file = new File("C:\\xampp\\htdocs\\Version.txt");
                
                if(ver_file.exists())
                {
                    BufferedReader br = new BufferedReader( new FileReader(ver_file) );

                    String line;
                    boolean devam = true;
                    while( (line = br.readLine()) != null && devam) 
                    {
                        if (line.contains("Versiyon")) 
                        {
                            line = line.replace("Versiyon", "");
                            line = line.replaceAll(" ", "");

                            result = line;

                            devam = false;
                        }
                    }

                    br.close();
                }
                else
                {
                    if(log != null)
                        log.add_error_log("WWW Version file not found");  
                    else
                        System.err.println("WWW Version file not found");
                }   
            }
            catch(Exception E)
            {
                if(log != null)
                    log.add_error_log("AldaTix.UpdateManager.FindQsmartNextWWWVersion.Exception:" + E.getMessage());
                else
                    System.err.println("AldaTix.UpdateManager.FindQsmartNextWWWVersion.Exception:" + E.getMessage());
            }
        }
        
        return result;
    }
    
    /**
     * Same search as the web-root reader, but on versiyon.txt in the application's installation
     * directory, with one fixed path per system.
     */
    public static String FindQsmartNextVersion()
    {
        String result = "";
        
        String nameOS = System.getProperty("os.name");
        
        if(nameOS.equals("Linux"))
        {
            //Linux, default installation path
            
            //check version file
            try
            {
                //set default
                File ver_file = new File("/home/qsmart/Qsmart_NexT/versiyon.txt");
                if(ver_file.exists())
                {
                    BufferedReader br = new BufferedReader( new FileReader(ver_file) );

                    String line;
                    boolean devam = true;
                    // The first line is consumed before the loop, so a Versiyon marker on line one
                    // is never matched.
                    line = br.readLine();
                    while( (line = br.readLine()) != null && devam) 
                    {
                        if (line.contains("Versiyon")) 
                        {
                            line = line.replace("Versiyon", "");
                            line = line.replaceAll(" ", "");

                            result = line;

                            devam = false;
                        }
                    }

                    br.close();
                }
                else
                {
                    if(log != null)
                        log.add_error_log("Application version file not found");  
                    else
                        System.err.println("Application version file not found");
                }   
            }
            catch(Exception E)
            {
                if(log != null)
                    log.add_error_log("AldaTix.UpdateManager.FindQsmartNextVersion.Exception:" + E.getMessage());
                else
                    System.err.println("AldaTix.UpdateManager.FindQsmartNextVersion.Exception:" + E.getMessage());
            } 
        }
        else
        {
            //Windows, default installation path
            //default installation directory - C:\Qsmart_NexT\
            
            //check version file
            try
            {
                //set default
                File ver_file = new File("C:\\Qsmart_NexT\\versiyon.txt");
                if(ver_file.exists())
                {
                    BufferedReader br = new BufferedReader( new FileReader(ver_file) );

                    String line;
                    boolean devam = true;
                    // As on Linux, the first line is read and dropped before the search starts.
                    line = br.readLine();
                    while( (line = br.readLine()) != null && devam) 
                    {
                        if (line.contains("Versiyon")) 
                        {
                            line = line.replace("Versiyon", "");
                            line = line.replaceAll(" ", "");

                            result = line;

                            devam = false;
                        }
                    }

                    br.close();
                }
                else
                {
                    if(log != null)
                        log.add_error_log("Application version file not found");  
                    else
                        System.err.println("Application version file not found");
                }   
            }
            catch(Exception E)
            {
                if(log != null)
                    log.add_error_log("AldaTix.UpdateManager.FindQsmartNextVersion.Exception:" + E.getMessage());
                else
                    System.err.println("AldaTix.UpdateManager.FindQsmartNextVersion.Exception:" + E.getMessage());
            }  
        }
        
        return result;
    }    
}
