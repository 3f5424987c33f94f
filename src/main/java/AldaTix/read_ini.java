/*
 * Loads an INI file with ini4j and reads and writes single keys in it, using one lock shared by
 * every instance. The constructors re-read the file while it parses as empty, sleeping 10 ms
 * between tries, and give up after more than 100 retries by setting file_found false and throwing.
 * The getters, section_exists and the store and delete methods all throw when file_found is false.
 * Of the writers, store_section and store_section_protected hold the lock while saving, while
 * store_section_unprotected and delete_section do not.
 */
package AldaTix;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.ini4j.Profile;
import org.ini4j.Wini;

public class read_ini 
{
	/**
	 * Static, so it serialises loads and locked saves across all instances, for every file name.
	 */
	public static Lock lock1= new ReentrantLock();
	
	Wini config_ini;
	public Boolean file_found;
	
	public read_ini(String file_name) throws Exception
	{
		 file_found=true;
		 int try_time=0;
		 
		 lock1.lock();
		try 
		{
			File config_file= new File(file_name);
			config_ini= new Wini(config_file);
			
			// An empty parse can mean another writer is still saving. try_time reaches 101 after
			// at most 101 re-reads, about one second of sleeping, before giving up.
			while (config_ini.isEmpty())
			{
				config_ini= new Wini(config_file);
				try
				{
					Thread.sleep(10);
				}
				catch (Exception E)
				{
					lock1.unlock();
					throw new Exception("read_ini.constructor wait file empty thread Exception:"+E.getMessage());
				}
				
				try_time++;
				
				if (try_time>100)
				{
					file_found=false;
					break;
				}
			}
			
			if (file_found==false)
			{
				lock1.unlock();
				// This plain Exception is not an IOException, so it passes the catch below, and
				// the lock is released only once, here.
				throw new Exception("Wait ini file null overload, try over 100 times");
			}
			
		} 
		catch (IOException E) 
		{
			lock1.unlock();
			file_found=false;
			throw new Exception("File IO Exception:"+E.getMessage());
		}
		lock1.unlock();
	}
	
	/**
	 * Same retry logic as the single-argument constructor, with each step written to the given
	 * log, which must be non-null.
	 */
	public read_ini(String file_name,SystemLogText log) throws Exception
	{
		 log.add_log("Ini file constructor is running");
		 file_found=true;
		 int try_time=0;
		 
		 log.add_log("File lock is locking");
		 lock1.lock();
		 log.add_log("File lock locked");
		try 
		{
			log.add_log("Inı file name:"+file_name);
			File config_file= new File(file_name);
			config_ini= new Wini(config_file);
			log.add_log("Ini file is opening");
			
			
			log.add_log("Ini file empty result checking...");
			while (config_ini.isEmpty())
			{
				config_ini= new Wini(config_file);
				try
				{
					Thread.sleep(10);
				}
				catch (Exception E)
				{
					lock1.unlock();
					throw new Exception("read_ini.constructor wait file empty thread Exception:"+E.getMessage());
				}
				
				try_time++;
				
				if (try_time>100)
				{
					log.add_error_log("Ini file could not open with empty check, tried more than 100 times");
					file_found=false;
					break;
				}
			}
			
			
			if (file_found==false)
			{
				log.add_log("File not found, lock is unlocking");
				lock1.unlock();
				throw new Exception("Wait ini file null overload, try over 100 times");
			}
			
		} 
		catch (IOException E) 
		{
			log.add_log("An exception realized, lock is unlocking");
			lock1.unlock();
			file_found=false;
			throw new Exception("File IO Exception:"+E.getMessage());
		}
		log.add_log("Ini file open completed, lock is unlocking");
		lock1.unlock();
	}
	
	
	/**
	 * With null_check false, an empty file is accepted on the first read and no retry happens.
	 */
	public read_ini(String file_name,boolean null_check) throws Exception
	{
		 file_found=true;
		 int try_time=0;
		 
		 lock1.lock();
		try 
		{
			File config_file= new File(file_name);
			config_ini= new Wini(config_file);
			
			while (config_ini.isEmpty()&&null_check)
			{
				config_ini= new Wini(config_file);
				try
				{
					Thread.sleep(10);
				}
				catch (Exception E)
				{
					lock1.unlock();
					throw new Exception("read_ini.constructor wait file empty thread Exception:"+E.getMessage());
				}
				
				try_time++;
				
				if (try_time>100)
				{
					file_found=false;
					break;
				}
			}
				
			if (file_found==false)
			{
				lock1.unlock();
				throw new Exception("Wait ini file null overload, try over 100 times");
			}
			
		} 
		catch (IOException E) 
		{
			lock1.unlock();
			file_found=false;
			throw new Exception("File IO Exception:"+E.getMessage());
		}
		
		
		lock1.unlock();
	}
	
	
	
	
	/**
	 * With unprotected true, lock1 is neither taken nor released anywhere in this constructor.
	 */
	public read_ini(String file_name,boolean null_check,boolean unprotected) throws Exception
	{
		 file_found=true;
		 int try_time=0;
		 
		 if (!unprotected) lock1.lock();
		try 
		{
			File config_file= new File(file_name);
			config_ini= new Wini(config_file);
			while (config_ini.isEmpty()&&null_check)
			{
				config_ini= new Wini(config_file);
				try
				{
					Thread.sleep(10);
				}
				catch (Exception E)
				{
					if (!unprotected) lock1.unlock();
					throw new Exception("read_ini.constructor wait file empty thread Exception:"+E.getMessage());
				}
				
				try_time++;
				
				if (try_time>100)
				{
					file_found=false;
					break;
				}
			}
			
			if (file_found==false)
			{
				if (!unprotected) lock1.unlock();
				throw new Exception("Wait ini file null overload, try over 100 times");
			}
			
		} 
		catch (IOException E) 
		{
			if (!unprotected) lock1.unlock();
			file_found=false;
			throw new Exception("File IO Exception:"+E.getMessage());
		}
		
		if (!unprotected) lock1.unlock();
	}
	
	
	/**
	 * Throws if the constructor failed; for a missing key it returns whatever Wini.get returns.
	 */
	public String get_section(String sec_name,String item_name) throws Exception
	{
		String item_val="";
		if (file_found)
		{
			 item_val=config_ini.get(sec_name, item_name);
		}
		else
		{
			throw new Exception("read_ini.get_section file not found error");
		}
		return item_val;
	}

	
	/**
	 * Checks the key through section_exists first, so a missing section or key returns
	 * default_value.
	 */
	public String get_section(String sec_name,String item_name,String default_value) throws Exception
	{
		String item_val=default_value;
		
		if (file_found)
		{
			 boolean sec_ext=this.section_exists(sec_name, item_name);
			 
			 if (sec_ext!=false)
			 {
					 item_val=config_ini.get(sec_name, item_name);
			 }
		}
		else
		{
			throw new Exception("read_ini.get_section file not found error");
		}
		
		return item_val;
	}

	
	
	/**
	 * A section that exists but lacks item_name gives false, as does a missing section.
	 */
	public boolean section_exists(String sec_name,String item_name) throws Exception
	{
		boolean result=false;
		
		if (file_found)
		{
			boolean has_key=config_ini.containsKey(sec_name);
			if (has_key)
			{
				Profile.Section s=config_ini.get(sec_name);
				if (s.containsKey(item_name))
				{
					result=true;
				}
			}
		}
		else
		{
			throw new Exception("read_ini.section_exists file not found error");
		}
		
		return result;
	}
	
	
	/**
	 * The lock spans both the put and the save, and every exit path releases it once before
	 * returning or throwing.
	 */
	public boolean store_section(String sec_name,String item_name,String item_value) throws Exception
	{
		boolean result=false;
		
		lock1.lock();
		
		if (file_found)
		{
			try 
			{
				config_ini.put(sec_name,item_name, item_value);
				config_ini.store();			
				result=true;
					
			}
			catch (Exception E)
			{
				lock1.unlock();
				throw new Exception("Error occured when storing ini file:"+E.getMessage(),E);
			}
			
			lock1.unlock();	
			
			return result;
			
		}
		else
		{
			lock1.unlock();	
			throw new Exception("read_ini.store_section file not found error");
		}
				
		
	}
	
	
	/**
	 * Saves explicitly to the file Wini was loaded from, under the same locking as store_section.
	 */
	public boolean store_section_protected(String sec_name,String item_name,String item_value) throws Exception
	{
		boolean result=false;
		
		lock1.lock();
		
		if (file_found)
		{
			try 
			{
				config_ini.put(sec_name,item_name, item_value);
				config_ini.store(config_ini.getFile());			
				result=true;
					
			}
			catch (Exception E)
			{
				lock1.unlock();
				throw new Exception("Error occured when storing ini file:",E);
			}
			
			lock1.unlock();	
			
			return result;
			
		}
		else
		{
			lock1.unlock();	
			throw new Exception("read_ini.store_section file not found error");
		}
				
		
	}	
	
	
	 /**
	  * Takes no lock, so it is meant for callers that already hold lock1 or that built the object
	  * with unprotected set to true.
	  */
	 public boolean store_section_unprotected(String sec_name,String item_name,String item_value) throws Exception
	 {
		 boolean result=false;
		
		 if (file_found)
		 {
				try 
				{
					config_ini.put(sec_name,item_name, item_value);
					config_ini.store();			
					result=true;
					return result;		
				}
				catch (Exception E)
				{
					throw new Exception("Error occured when storing ini file:",E);
				}
				
		 }
		 else
		 {
				throw new Exception("read_ini.store_section file not found error");
		 }
				
		
	}
	 
	 
	 /**
	  * Removes the key and saves straight away without taking lock1.
	  */
	 public boolean delete_section(String sec_name,String item_name) throws Exception
	 {
		 boolean result=false;
		
		 if (file_found)
		 {
				try 
				{
					config_ini.remove(sec_name,item_name);
					config_ini.store();			
					result=true;
					return result;		
				}
				catch (Exception E)
				{
					throw new Exception("Error occured when storing ini file:",E);
				}
				
		 }
		 else
		 {
				throw new Exception("read_ini.store_section file not found error");
		 }
				
		
	}
	 
}
