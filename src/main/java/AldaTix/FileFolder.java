/*
 * Finds the install and web-root paths by testing fixed locations, and checks or creates folders
 * relative to the working directory. Thin wrappers over File cover file existence, listing and
 * deletion. Every OS test compares os.name with exactly "Linux"; any other system takes the
 * Windows branch with backslash paths. check_folder and make_directory rethrow failures as
 * IOException. The other methods print the error and return an empty string, null or false.
 */
package AldaTix;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 *  Folder And FilOperation ToolsClss
 */

public class FileFolder 
{  
    /**Returns the path of the Qsmart_NexT_Backup_All.jar file in the OS directories( Win/Linux )*/
    public static String get_backup_application_path()
    { 
        // Stays empty when no candidate exists or when an exception occurs.
        String result = "";
        try
        {
            if (System.getProperty("os.name").equals("Linux"))
            {
                    // Three install directories are tried in order, and the first one that holds
                    // the jar wins.
                    File backup_app = new File( "/home/qsmart/Qsmart_NexT/Qsmart_NexT_Backup_All.jar" );
                    if (backup_app.exists() == false)
                    {
                        backup_app = new File( "/home/qsmart/Qsmart_B2/Qsmart_NexT_Backup_All.jar" );
                        if (backup_app.exists() == false)
                        {
                            backup_app = new File( "/home/qsmart/Qsmart_CheckOut/Qsmart_NexT_Backup_All.jar" );
                            if (backup_app.exists() == false)
                            {
                                //error
                            }
                        }
                    }                    
                    // backup_app still holds the last candidate when none exist, so this repeated
                    // check keeps the result empty in that case. getCanonicalPath resolves
                    // relative parts and links and may throw IOException, which is caught below.
                    if(backup_app.exists()) result = backup_app.getCanonicalPath();  
            }
            else
            {
                    File backup_app = new File( "C:\\Qsmart_NexT\\Qsmart_NexT_Backup_All.jar" );
                    if(backup_app.exists()) result = backup_app.getCanonicalPath();                    
            }
        } catch (Exception E)
        {
            System.err.println("FileFolder.get_backup_application_path.exception:" + E.getMessage());
        }                
        return result;
    }
    
    /**Returns the web server root directory for the OS ( Win/Linux )*/
    public static String get_web_application_path()
    { 
        String result = "";
        if (System.getProperty("os.name").equals("Linux"))
        {
            result ="/var/www/";        
        }
        else
        {
            // Both Windows web roots are checked in turn. When both Version.txt files exist, the
            // xampp path is assigned last and wins. When neither exists, the result stays empty.
            File ver_file;
            ver_file = new File( "C:\\wamp\\www\\Version.txt" );
            if(ver_file.exists()) result = "C:\\wamp\\www\\";  
            ver_file = new File( "C:\\xampp\\htdocs\\Version.txt" );
            if(ver_file.exists()) result = "C:\\xampp\\htdocs\\";  
        }                
        return result;
    }
      
    /**Checks whether the folder exists or not, and if it is not, it creates it automatically.*/
    public static void check_folder(String folder_name) throws IOException
    {
        try
        {
            File check_folder;
            // The folder is resolved against the process's working directory, not an absolute
            // location.
            if (System.getProperty("os.name").equals("Linux")) check_folder = new File( "./"+folder_name+"/" ); else check_folder = new File( ".\\"+folder_name+"\\" ); 
            if (check_folder.isDirectory())
                System.out.println("Folder:" + folder_name + " found");
            else
            {
                System.out.println("Folder:" + folder_name + " not found, it will be created");
                // make_directory builds the same relative path again from the bare name. It only
                // prints when creation fails, so check_folder then still returns normally.
                make_directory(folder_name);     
            }
        } catch (Exception E)
        {
            // Every failure, including the IOException that make_directory can throw, is rethrown
            // as a new IOException that carries only the message.
            System.out.println("Check Folder Error:" + E.getMessage());
            throw new IOException("Check Folder Error:" + E.getMessage());
        }
    }
    
    /**Get relative path for Directory Name*/
    public static String get_directory_path(String directory_name)
    {
        String nameOS = System.getProperty("os.name");
        String path = "";
        // The Linux form has no "./" prefix, e.g. "logs" gives "logs/" on Linux and ".\logs\"
        // elsewhere; both resolve against the working directory.
        if (nameOS.equals("Linux")) path =  directory_name+"/"; else path = ".\\"+directory_name+"\\";         
        return path;        
    }
  
    /**Creates a directory with the received name*/
    public static void make_directory(String directory_name) throws IOException
    {
        try
        {
            String directory = "";
            if (System.getProperty("os.name").equals("Linux")) directory = "./"+directory_name+"/"; else directory = ".\\"+directory_name+"\\";
            // mkdirs also creates missing parent folders. It returns false when the directory
            // already exists as well as when creation fails.
            boolean result =  (new File(directory)).mkdirs();
            if (result)
                System.out.println(directory_name + " directory created...");
            else
                System.out.println(directory_name + " directory could not created...");
        } catch (Exception E)
        {
            System.out.println("Make Directory Error:" + E.getMessage());
            throw new IOException("Make Directory Error:" + E.getMessage());
        }
    }  
 
    /**
     * Check whether a file exists localtion/filename is send file_full-path variable
     */    
    public static boolean is_file_exists(String filefullpath)
    {
        boolean result = false;
        try
        {
           File tmp = new File(filefullpath);
           // True only for an existing entry that is not a directory.
           if(tmp.exists() == true && tmp.isDirectory() == false)
           {
               result = true;
           }
        } catch (Exception E)
        {
            System.err.println("AldaTix::FileFolder::is_file_exists::Exception::" + E.getMessage());
        }
        return result;
    }
    
    /**
     * Get file list in given path
     */  
    public static File[] get_files_in_folder(String path)
    {
        // Stays null when the path is missing or not a directory, and listFiles itself returns
        // null on an I/O error, so callers must check for null.
        File[] result = null;
        File temp_file = new File(path);
        if(temp_file.exists() == true && temp_file.isDirectory() == true)
        {
            result = temp_file.listFiles(new FileFilter() 
            {
                @Override
                public boolean accept(File pathname) 
                {
                    // Only regular files pass, so subdirectories are left out of the list.
                    return pathname.isFile();
                }
            });   
        }
        else
        {
            System.err.println("Target not exist or directory (" + path +")");
        }
        return result;
    }

    /**
     * Delete a single file with a given file.
     */
    public static boolean delete_file(String path)
    {
        boolean result = false;
        try
        {
          File check_file = new File(path);  
          // A missing path returns false without attempting deletion.
          if(check_file.exists() == true)
          {
              // File.delete returns false on failure, including for a directory that still has
              // entries.
              result = check_file.delete();
          }
        } catch (Exception E)
        {
           System.err.println("bifra_libs::FileFolder::delete_file::Exception::" + E.getMessage());               
        }
        return result;
    }    
    
}
