/*
 * Downloads files over HTTP into a local directory, and checks free disk space and remote file
 * metadata. file_download first sends a HEAD request through url_exists, takes the file name from
 * the URL, and hands off to fileUrl, which streams the body to disk. fileUrlwithDialog does the
 * same copy but first asks remote_file_size for the length, so it can report progress to a
 * DialogFrame. All methods are static and share the optional log set through SetLogFile; while it
 * is null, nothing is logged.
 */
package AldaTix;

import PelreRo.DialogFrame;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class file_download 
{
	/**
	 * Size in bytes of the copy buffer used by both download loops.
	 */
	final static int size=1024;
	public static SystemLogText log=null;
	
	static public void SetLogFile(SystemLogText syslog)
	 {
		log=syslog;
	 }

	/**
	 * Resolves the target against the absolute, normalized destination directory and rejects any
	 * name that escapes it or names the directory itself. For example, "../x" resolves above base
	 * and throws; the download methods catch this and return false.
	 */
	private static File target_file(String destinationDir, String localFileName) throws IOException
	{
		Path base = new File(destinationDir + File.separator).toPath().toAbsolutePath().normalize();
		Path target = new File(destinationDir + File.separator + localFileName).toPath().toAbsolutePath().normalize();
		if (!target.startsWith(base) || target.equals(base))
		{
			throw new IOException("Local file name is outside of destination directory: " + localFileName);
		}
		return target.toFile();
	}

	/**
	 * getFreeSpace measures the partition holding "mytv.ini" and returns 0 if the path names no
	 * partition, which gives false here. The byte count is divided three times by 1024 to get GiB,
	 * so 3.5 GiB free yields false and 4.0 yields true.
	 */
	public static boolean disk_available()
	{
		boolean result=false;
		
		File file= new File("mytv.ini");
		
		float FreeSpace= file.getFreeSpace()/1024.0F/1024.0F/1024.0F;
		if (FreeSpace<4)
		{
			result=false;
		}
		else
		{
			result=true;
		}
				
		return result;
	}
	
	/**
	 * Same GiB calculation as above, but for a caller-chosen path and threshold; free space
	 * exactly equal to freeGB counts as available.
	 */
	public static boolean disk_available(String filename,int freeGB)
	{
		boolean result=false;
		
		File file= new File(filename);
		
		float FreeSpace= file.getFreeSpace()/1024.0F/1024.0F/1024.0F;
		if (FreeSpace<freeGB)
		{
			result=false;
		}
		else
		{		
			result=true;
		}
		
		return result;
	}
	
	
	/**
	 * getHeaderField connects implicitly. If the header is missing, parse fails on null and the
	 * caught exception leaves the result null. The pattern matches RFC 1123 dates such as "Tue, 3
	 * Jun 2008 11:05:30 GMT".
	 */
	public static Date remote_file_modify_time(String fAddress)
	{
		Date result=null;
		try
		{
			  URL Url= new URL(fAddress);
			  
			  URLConnection connection=Url.openConnection();
			  
			  connection.setConnectTimeout(10000);
			  
			  String lastModified=connection.getHeaderField("Last-Modified");
			  if (connection instanceof HttpURLConnection) ((HttpURLConnection)connection).disconnect();
			  result=new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z",   Locale.ENGLISH).parse(lastModified);
			  
		} 
		catch (Exception E)
		{
	 		System.err.println("bifra_libs::file_download::remote_file_modify_time::"+E.getMessage());
		}	
		return result;
	}
	
	
	/**
	 * The result is an int, and getContentLength reports -1 for lengths above Integer.MAX_VALUE.
	 * An IOException thrown before the assignment leaves the result at 0.
	 */
	public static int remote_file_size(String fAddress)
	{
			int fileSize=0;
		    try 
		    {
				URL Url= new URL(fAddress);	
				URLConnection connection=Url.openConnection();	  
				//next line also opens the connection  
			    fileSize=connection.getContentLength();
			    
			    
			    // getContentLength returns -1 when the length is unknown; the input stream is only
			    // opened and closed when a length was reported, else the connection is dropped.
			    if (fileSize>=0)
			    {
				    //closes the stream and releases resources associated with url connection
				    connection.getInputStream().close();
			    }
			    else if (connection instanceof HttpURLConnection) ((HttpURLConnection)connection).disconnect();
			    
			} catch (IOException E) 
			{
				 if (log!=null) log.add_error_log("file_download.remote_file_size.exception:"+E.getMessage());
			}
	    	    			
		    return fileSize;
	}
	

	/**
	 * Returns true only when the HEAD check answers 200 and fileUrl succeeds. A charset decoding
	 * failure is rethrown rather than returned as false.
	 */
	public static boolean file_download(String fAddress, String destinationDir) throws Exception 
	{
		
		boolean result=false;
		if (log!=null) log.add_log("file_download checking url:"+fAddress);
		  if (url_exists(fAddress))
		  {
			if (log!=null) log.add_log("file_download url exists ");
		    int slashIndex = fAddress.lastIndexOf('/');
		    int periodIndex = fAddress.lastIndexOf('.');
		 
		 
		    String fileName = fAddress.substring(slashIndex + 1);
		 
		     try
		     {
		    	 fileName = URLDecoder.decode(fileName,"UTF-8");
		    	 
		    	 if (log!=null) log.add_log("file_download file name change to "+fileName);
		     }
		     catch (Exception E) 
		     {
		    	 if (log!=null) log.add_error_log("Error file charset converting "+E.getMessage());
				System.err.println("Error file charset converting "+E.getMessage());
				throw new Exception("Error file charset converting:"+E.getMessage());
			 }
		
		    // A URL ending in '/' has slashIndex equal to length-1 and is rejected, because it has
		    // no file name part.
		    if (periodIndex >= 1 && slashIndex >= 0 
		            && slashIndex < fAddress.length() - 1) 
		    {
		    	result=fileUrl(fAddress, fileName,destinationDir);
		    }
		    else 
		    { 
		    	  if (log!=null) log.add_error_log("file_download path or filename not found");
		          System.err.println("path or file name.");
		    }
		  }
		  else 
		  {
			  if (log!=null) log.add_error_log("file_download file not found On URL");
		      System.out.println("File not found on URL");
		  } 
		  
		  return result;
	}
	
	
	
	/**
	 * The DialogFrame is updated on every 1 KB buffer read, on the calling thread. Any exception
	 * ends up in the catch block, and the method returns false.
	 */
	public static boolean fileUrlwithDialog(String fAddress, String localFileName,String destinationDir,DialogFrame df) 
	{
				OutputStream outStream = null;
				URLConnection uCon = null;
				boolean result=false;
				
				if (log!=null) log.add_log("fileUrl Url:"+fAddress+" to local file:"+localFileName+" to path:"+destinationDir);
				InputStream is = null;
				try 
				{
					
					if (log!=null) log.add_log("File size checking");	
					int file_size=0;
					
					file_size = remote_file_size(fAddress);
					float file_size_mb=(float)file_size/1024/1024;
					if (log!=null) log.add_log("File size is "+file_size+" "+String.format("%.2f", file_size_mb));
					
					// A size of 0 or -1 (unknown, too large, or failed lookup) skips the download
					// entirely, because progress needs a positive length.
					if (file_size>0)
					{
						if (log!=null) log.add_log("Remote file size is "+String.format("%.2f", file_size_mb)+"MB");
		     		    int ByteWritten  = 0;				
		     		    URL Url= new URL(fAddress);  
		     		   String nameOS= System.getProperty("os.name");
		     
		     		   if (nameOS.equals("Linux"))
		     		   {
		     			  outStream = new BufferedOutputStream(new FileOutputStream(target_file(destinationDir, localFileName)));
		     		   }
		     		   else
		     		   {
		     			  outStream = new BufferedOutputStream(new FileOutputStream(target_file(destinationDir, localFileName)));
		     		   }
		     		
		     		  uCon = Url.openConnection();
		     		  is = uCon.getInputStream();
		     		  byte[] buf = new byte[size];
		     		  int ByteRead;
		     		  int file_size_kb=file_size/1024;
		     		  
		     		  while ((ByteRead = is.read(buf)) != -1) 
		     		  {
		     			  outStream.write(buf, 0, ByteRead);
		     			  ByteWritten += ByteRead;
		     			  int written_kb=ByteWritten/1024;
		     			  
		     			  // Percent is worked out in KB. With file_size 2048000, file_size_kb is
		     			  // 2000; after 512000 bytes, written_kb is 500 and percent is 50000/2000
		     			  // = 25.
		     			  int percent= written_kb*100;
		     			  // files below 1 KB would divide by zero
		     			  if (file_size_kb>0) percent=percent/file_size_kb;
		     			  else percent=100;
		     			  
		     			  df.set_indicator(percent);
		     			  df.set_label("Downloading "+written_kb+"/"+file_size_kb+"Kbytes");
		     		  
		     		  }
		     		  
		     		  if (log!=null) log.add_log("fileUrl file downloaded successfully");
		     		  System.out.println("Downloaded Successfully.");
		     		  if (log!=null) log.add_log("fileUrl File name:" + localFileName+ " N.bytes:" + ByteWritten);
		     		  System.out.println("File name:\"" + localFileName+ "\"\nNo ofbytes :" + ByteWritten);
		     		  result=true;
		     		
					}
					else
					{
						 if (log!=null) log.add_error_log("Download file size not resolved truely");
						 result=false;
					}
		     		  
		     	}
		     	catch (Exception e) 
		     	{
		     		if (log!=null) log.add_error_log("fileUrl file download error:"+e.getMessage());
		     	} 
			    finally
			    {
			     	  try 
			    	  {
		     			  if (is!=null) is.close();
		     			  outStream.close();
		     		  }
		    		  catch (Exception e)
		    		  {
		    			  if (log!=null) log.add_error_log("fileUrl file download final error:"+e.getMessage());
		    		  }
			    	  
	     		}	
			
	      return result;	
	 }

	
	/**
	 * Copies the response body to destinationDir/localFileName in 1 KB chunks, with no size check.
	 * It returns true once the stream reaches end of input, and false if any step throws.
	 */
	public static boolean fileUrl(String fAddress, String localFileName,String destinationDir) throws Exception 
	{
			OutputStream outStream = null;
			URLConnection uCon = null;
			boolean result=false;
			
			if (log!=null) log.add_log("fileUrl Url:"+fAddress+" to local file:"+localFileName+" to path:"+destinationDir);
			InputStream is = null;
			try 
			{
				
		    	int ByteWritten  = 0;				
		     	URL Url= new URL(fAddress);  
		     	String nameOS= System.getProperty("os.name");
		    	
		     	if (nameOS.equals("Linux"))
		     	{
		     		outStream = new BufferedOutputStream(new FileOutputStream(target_file(destinationDir, localFileName)));
		     	}
		     	else
		     	{
		     		outStream = new BufferedOutputStream(new FileOutputStream(target_file(destinationDir, localFileName)));
		     	}
		     		     	
		     	uCon = Url.openConnection();
		     	is = uCon.getInputStream();
		     	byte[] buf = new byte[size];
		     	int ByteRead;
		     	while ((ByteRead = is.read(buf)) != -1) 
		     	{
		     			outStream.write(buf, 0, ByteRead);
		     			ByteWritten += ByteRead;
		     	}
		     		  
		     	   if (log!=null) log.add_log("fileUrl file downloaded successfully");
		     	   System.out.println("Downloaded Successfully.");
		     	   if (log!=null) log.add_log("fileUrl File name:" + localFileName+ " N.bytes:" + ByteWritten);
		     	   System.out.println("File name:\"" + localFileName+ "\"\nNo ofbytes :" + ByteWritten);
		     	   result=true;
		     		
		     }
		     catch (Exception e) 
		     {
		    	 if (log!=null) log.add_error_log("fileUrl file download error:"+e.getMessage());
		     } 
			 finally
			 {
					try 
					{
		    			 if (is!=null) is.close();
		    			 outStream.close();
					}
					catch (Exception e)
					{
							if (log!=null) log.add_error_log("fileUrl file download final error:"+e.getMessage());
					}
		     	
			 }	
			
     return result;	
	}
	
	/**
	 * Returns null for any os.name value other than the three matched here, for example "Windows
	 * 10". "Linux" with "data" gives "data/".
	 */
	public static String get_OS_path(String path_name)
	{
		String nameOS= System.getProperty("os.name");
		String path=null;
		
    	if (nameOS.equals("Linux"))
    	{
    			path=path_name+"/";
    	}
    	if (nameOS.equals("Windows 7"))
    	{
    			path=".\\"+path_name+"\\";
    	}
    	if (nameOS.equals("Windows XP"))
    	{
    			path=".\\"+path_name+"\\";			
    	}
		
    	return path;
	}
	
	/**
	 * setFollowRedirects is a static setting, so switching it off affects every HttpURLConnection
	 * created later in the JVM. Because of it, a 301 or 302 answer counts as not existing. A
	 * non-HTTP URL fails the cast and returns false.
	 */
	public static boolean url_exists(String URLName)
	 {
	        if(URLName!=null && !URLName.equals(""))
	        {
	        try 
	        {
	            HttpURLConnection.setFollowRedirects(false);
	            HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
	            con.setRequestMethod("HEAD");
	            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
	        }
	        catch (Exception e) 
	        {
	           e.printStackTrace();
	           return false;
	        }
	        }
	        else 
	        {
	        	return false;		
			}
	    }

	
}
