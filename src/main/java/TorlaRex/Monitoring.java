/*
 * Reads hardware and operating-system facts through OSHI and sends reports to SOAP web services.
 * Most getters build a fresh SystemInfo on each call, pick one value by an int code from a
 * matching *Items holder class, and return an empty string or 0 when the code matches nothing or
 * an exception is caught. CollectDeviceInfoJson packs CPU load, RAM, disk, CPU temperature and
 * COM-port readings into a JSON string. CloudServerDeviceInfo sends that string together with
 * account, client and MAC data. RemoteLogger fixes the endpoint and device fields once, so each
 * AddLog call only passes level, message and code to the authenticated AddRemoteLog.
 */
package TorlaRex;

import AlreNex.bifra_comport;

import com.google.gson.Gson;

import java.io.File;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import oshi.SystemInfo;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.hardware.NetworkIF;
import oshi.software.os.OperatingSystem;

public class Monitoring
{
	/**
	 * Each entry is a string map with max, min, current and unit keys, except comports, which has
	 * count and port keys. An exception at any step leaves the result as the empty string, so
	 * callers get either the full JSON or nothing.
	 */
	public static String CollectDeviceInfoJson()
	{
		String result="";
		try
		{
			SystemInfo systemInfo = new SystemInfo();
			HardwareAbstractionLayer hw = systemInfo.getHardware();

			Gson gson = new Gson();

			Map<String,String> cpu_info_values=new HashMap<>();
			cpu_info_values.put("max", "100");
			cpu_info_values.put("min", "0");
			// The load fraction is scaled and truncated, so 0.237 becomes 23.
			int cpu_load=(int) (hw.getProcessor().getSystemCpuLoad() * 100);
			cpu_info_values.put("current", Integer.toString(cpu_load));
			cpu_info_values.put("unit", "%");

			// Gson serializes the nested maps as JSON objects keyed cpu, ram, hdd, cpu_temp and
			// comports; HashMap gives no fixed key order.
			Map<String,Map> items=new HashMap<>();
			items.put("cpu", cpu_info_values);

			Map<String,String> ram_info_values=new HashMap<>();
			// Used RAM is total minus available, turned from bytes into whole megabytes by two
			// integer divisions: 8,589,934,592 total and 4,294,967,296 available give max 8192 and
			// current 4096.
			int used_ram=(int)((hw.getMemory().getTotal()-hw.getMemory().getAvailable())/1024/1024);
			int total_ram=(int)(hw.getMemory().getTotal()/1024/1024);
			ram_info_values.put("max", Integer.toString(total_ram));
			ram_info_values.put("min", "0");
			ram_info_values.put("current", Integer.toString(used_ram));
			ram_info_values.put("unit", "MB");
			items.put("ram", ram_info_values);

			Map<String,String> hdd_info_values=new HashMap<>();
			// Disk figures come from the partition that holds the default temp directory. Each
			// DiskTotalSpace or DiskFreeSpace call creates a temp file there and deletes it again.
			int total_hdd=(int)(Monitoring.DiskTotalSpace()/1024/1024/1024);
			// Total space is read a second time here, so three temp files are made in all. Bytes
			// divide down to whole GB, so a 536,870,912,000-byte partition reports max 500.
			int used_hdd=(int)((Monitoring.DiskTotalSpace()-Monitoring.DiskFreeSpace())/1024/1024/1024);
			hdd_info_values.put("max", Integer.toString(total_hdd));
			hdd_info_values.put("min", "0");
			hdd_info_values.put("current", Integer.toString(used_hdd));
			hdd_info_values.put("unit", "GB");
			items.put("hdd", hdd_info_values);

			Map<String,String> cpu_temp_info_values=new HashMap<>();
			// CPU returns the sensor reading as Double.toString text, e.g. "45.5", or an empty
			// string if the read throws; "&deg;C" is the HTML entity for the degree sign.
			String cpu_temp=Monitoring.CPU(Monitoring.CPUItems.TEMPERATURE);
			cpu_temp_info_values.put("max", "120");
			cpu_temp_info_values.put("min", "0");
			cpu_temp_info_values.put("current", cpu_temp);
			cpu_temp_info_values.put("unit", "&deg;C");
			items.put("cpu_temp", cpu_temp_info_values);

			Map<String,String> comport_values=new HashMap<>();
			String[] comport_list=bifra_comport.listcomport();
			// Two ports give count "2" plus port0 and port1; no ports give only count "0".
			comport_values.put("count",String.valueOf(comport_list.length));
			for(int i=0;i<comport_list.length;i++)
			{
				comport_values.put("port"+i, comport_list[i]);
			}
			items.put("comports", comport_values);

			result=gson.toJson(items);
		}
		catch(Exception E)
		{
			System.err.println("CollectDeviceInfoJson::Exception::"+E.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * Returns what the authenticated web service reports through getStatus, or false if any step
	 * throws, including a null hostname.
	 */
	public static boolean CloudServerDeviceInfo(String hostname,String service_username,String service_password,String account_name,String client_id)
	{
		boolean result=false;

		try
		{
			String method_name = "device_info";
			if (!hostname.endsWith("/"))
			{
				hostname += "/";
			}
			if (!hostname.startsWith("http"))
			{
				hostname = "http://" + hostname;
			}
			String url = hostname + "web_service/client_services.php";
			String soap_action = "client_services#device_info";
			String name_space = "urn:client_services";
			
			String local_ip="";
			// Only the first interface from Network.get_network_interfaces gives the IP. With no
			// interfaces the IP stays empty and so does the MAC, since the MAC lookup runs only
			// for a non-empty IP.
			List<NetworkInterface> ifaces=Network.get_network_interfaces();
			if(ifaces.size()>0)
			{
				local_ip=Network.get_ip_address(ifaces.get(0));
			}
			
			String mac_address="";
			if(!local_ip.equals(""))
			{
				mac_address=Network.get_mac_address(local_ip);
			}
			
			// An empty JSON string from a failed collection is still sent.
			String items_json=CollectDeviceInfoJson();

			SoapObject request = new SoapObject(name_space, method_name);
			request.addProperty("account_name", account_name);
			request.addProperty("client_id",client_id);
			request.addProperty("mac_address",mac_address);
			request.addProperty("json_object",items_json);
			
			Webservice_Authentication ws=new Webservice_Authentication(service_username,service_password, request, url, soap_action);
			result=ws.getStatus();
		}
		catch(Exception E)
		{
			System.err.println("CloudServerDeviceInfo::Exception::"+E.getLocalizedMessage());
		}

		return result;
	}
	/**
	 * Level texts meant for the level argument of RemoteLogger.AddLog.
	 */
	public static class LogLevels {
		public static String FATAL_ERROR = "Fatal Error";
		public static String ERROR = "Error";
		public static String WARNING = "Warning";
		public static String INFO = "Info";
	}
	/**
	 * Holds the endpoint and device identity fixed at construction, so each log call needs only
	 * level, message and code.
	 */
	public static class RemoteLogger {
		String _url;
		String _method_name;
		String _namespace;
		String _soap_action;
		String _device_uuid;
		String _device_group;
		String _service_username;
		String _service_password;
		public RemoteLogger(String service_username,String service_password,String hostname, String device_group, String device_uuid) {
			_service_username=service_username;
			_service_password=service_password;
			if (!hostname.endsWith("/")) {
				hostname += "/";
			}
			if (!hostname.startsWith("http")) {
				hostname = "http://" + hostname;
			}
			// The hostname is normalized as in CloudServerDeviceInfo, then pointed at the kiosk
			// service rather than the client service.
			_url = hostname + "web_service/kiosk_services.php";
			_method_name = "kiosk_add_event_log";
			_namespace = "urn:kiosk_services";
			_soap_action = "urn:kiosk_services#kiosk_add_event_log";
			_device_group = device_group;
			_device_uuid = device_uuid;
		}

		/**
		 * Forwards to the credentialed AddRemoteLog overload and returns its status.
		 */
		public boolean AddLog(String level, String message, String code) {
			boolean result = false;
			result = Monitoring.AddRemoteLog(_service_username,_service_password,_url, _method_name, _namespace, _soap_action, level, _device_group, _device_uuid, message, code);
			return result;
		}
	}

	/**
	 * Unauthenticated variant that sends through Webservice. It has no catch, so an exception here
	 * reaches the caller instead of becoming false.
	 */
	public static boolean AddRemoteLog(String url,String method_name,String NAMESPACE,String SOAP_ACTION,String level, String device_group, String device_uuid, String message, String code) {
		boolean result = false;
		SoapObject request = new SoapObject(NAMESPACE, method_name);
		request.addProperty("group", device_group);
		request.addProperty("uuid", device_uuid);
		request.addProperty("event_code", code);
		request.addProperty("event_level", level);
		request.addProperty("event_message", message);
		Webservice ws = new Webservice(request, url, SOAP_ACTION);
		result = ws.getStatus();
		return result;
	}
	/**
	 * Builds the same request as the overload above, but sends it through
	 * Webservice_Authentication with the given username and password.
	 */
	public static boolean AddRemoteLog(String username,String password,String url,String method_name,String NAMESPACE,String SOAP_ACTION,String level, String device_group, String device_uuid, String message, String code) {
		boolean result = false;
		SoapObject request = new SoapObject(NAMESPACE, method_name);
		request.addProperty("group", device_group);
		request.addProperty("uuid", device_uuid);
		request.addProperty("event_code", code);
		request.addProperty("event_level", level);
		request.addProperty("event_message", message);
		Webservice_Authentication ws = new Webservice_Authentication(username,password, request, url, SOAP_ACTION);
		result = ws.getStatus();
		return result;
	}

	//CPU Monitoring
	public static class CPUItems {
		/**
		 * The codes are distinct but not in order (TEMPERATURE is 9, PROCESSOR_LOGICAL_COUNT is
		 * 11), so CPU's separate if tests match at most one.
		 */
		public static int FAMILY = 1;
		public static int IDENTIFIER = 2;
		public static int MODEL = 3;
		public static int NAME = 4;
		public static int PROCCESSOR_ID = 5;
		public static int STEPPING = 6;
		public static int VENDOR = 7;
		public static int PROCESSOR_COUNT = 8;
		public static int PROCESSOR_LOGICAL_COUNT = 11;
		public static int TEMPERATURE = 9;
		public static int VOLTAGE = 10;
		public static int FAN_SPEED = 12;
	}

	/**
	 * Returns "" for an unknown code or when the OSHI call throws; the error text goes to stderr.
	 */
	public static String CPU(int item)
	{
		String result="";
		try
		{
			SystemInfo systemInfo = new SystemInfo();
			HardwareAbstractionLayer hw = systemInfo.getHardware();
			if(item==CPUItems.FAN_SPEED)
			{
				// Only the first fan is reported; with no fans the result stays empty.
				int[] fans = hw.getSensors().getFanSpeeds();
				if (fans.length>0)
				{
					result=Integer.toString(fans[0]);
				}
			}
			if(item==CPUItems.VOLTAGE)
			{
				result=Double.toString(hw.getSensors().getCpuVoltage());	
			}
			if(item==CPUItems.TEMPERATURE)
			{
				result=Double.toString(hw.getSensors().getCpuTemperature());	
			}
			if(item==CPUItems.FAMILY)
			{
				result=hw.getProcessor().getFamily();
			}
			if(item==CPUItems.IDENTIFIER)
			{
				result=hw.getProcessor().getIdentifier();
			}
			if(item==CPUItems.MODEL)
			{
				result=hw.getProcessor().getModel();
			}
			if(item==CPUItems.NAME)
			{
				result=hw.getProcessor().getName();
			}
			if(item==CPUItems.PROCCESSOR_ID)
			{
				result=hw.getProcessor().getProcessorID();
			}
			if(item==CPUItems.STEPPING)
			{
				result=hw.getProcessor().getStepping();
			}
			if(item==CPUItems.VENDOR)
			{
				result=hw.getProcessor().getVendor();
			}
			if(item==CPUItems.PROCESSOR_COUNT)
			{
				result=String.valueOf(hw.getProcessor().getPhysicalProcessorCount());
			}
			if(item==CPUItems.PROCESSOR_LOGICAL_COUNT)
			{
				result=String.valueOf(hw.getProcessor().getLogicalProcessorCount());
			}
		}
		catch(Exception E)
		{
			System.err.println("bifra_libs::Monitoring::CPU::Exception::"+E.getMessage());
		}
		return result;
	}
	
	//Network interfaces
	public static class NetworkInterfaceItems {
		/**
		 * Codes read by NetworkInterfaces to choose which property of one interface to return.
		 */
		public static int DISPLAY_NAME = 1;
		public static int MAC_ADDRESS = 2;
		public static int NAME = 3;
		public static int IP4_ADDRESS = 4;
		public static int IP6_ADDRESS = 5;
		public static int SPEED = 6;
	}

	/**
	 * Counts the interfaces OSHI lists; NetworkInterfaceNumber computes the same value.
	 */
	public static int NetworkInterfacesCount()
	{
		int result=0;
		try
		{
			SystemInfo systemInfo = new SystemInfo();
			HardwareAbstractionLayer hw = systemInfo.getHardware();
			NetworkIF[] net_interfaces=hw.getNetworkIFs();
			result=net_interfaces.length;
		}
		catch(Exception E)
		{
			System.err.println("bifra_libs::Monitoring::NetworkInterfacesCount::Exception::"+E.getMessage());
		}
		return result;
	}
	
	/**
	 * number indexes OSHI's interface array. An index at or past its length gives "", and a
	 * negative one throws inside the try and also gives "".
	 */
	public static String NetworkInterfaces(int number,int item)
	{
		String result="";
		try
		{
			SystemInfo systemInfo = new SystemInfo();
			HardwareAbstractionLayer hw = systemInfo.getHardware();
			NetworkIF[] net_interfaces=hw.getNetworkIFs();
			if(number<net_interfaces.length)
			{
				if(item==NetworkInterfaceItems.DISPLAY_NAME)
				{
					result=net_interfaces[number].getDisplayName();
				}
				if(item==NetworkInterfaceItems.MAC_ADDRESS)
				{
					result=net_interfaces[number].getMacaddr();
				}
				if(item==NetworkInterfaceItems.NAME)
				{
					result=net_interfaces[number].getName();
				}
				if(item==NetworkInterfaceItems.IP4_ADDRESS)
				{
					// Only the first IPv4 address is returned; an interface without one gives "".
					String[] ip4=net_interfaces[number].getIPv4addr();
					if(ip4.length>0)
					{
						result=ip4[0];
					}
				}
				if(item==NetworkInterfaceItems.IP6_ADDRESS)
				{
					String[] ip6=net_interfaces[number].getIPv6addr();
					if(ip6.length>0)
					{
						result=ip6[0];
					}
				}
				if(item==NetworkInterfaceItems.SPEED)
				{
					// Speed is returned as decimal text of OSHI's long value.
					result=String.valueOf(net_interfaces[number].getSpeed());
				}
			}
		}
		catch(Exception E)
		{
			System.err.println("bifra_libs::Monitoring::NetworkInterfaces::Exception::"+E.getMessage());
		}
		return result;
	}
	
	public static int NetworkInterfaceNumber()
	{
		int result=0;
		try
		{
			SystemInfo systemInfo = new SystemInfo();
			HardwareAbstractionLayer hw = systemInfo.getHardware();
			NetworkIF[] net_interfaces=hw.getNetworkIFs();
			result=net_interfaces.length;
		}
		catch(Exception E)
		{
			System.err.println("bifra_libs::Monitoring::NetworkInterfaceNumber::Exception::"+E.getMessage());
		}
		return result;
	}
	
	//Ram Monitoring
	public static class RamItems {
		public static int TOTAL_SIZE = 1;
		public static int AVAILABLE_SIZE = 2;
		public static int SWAP_SIZE = 3;
		public static int SWAP_USE = 4;
	}
	
	/**
	 * Values are raw bytes from OSHI; an unknown code or an exception gives 0.
	 */
	public static long RamSize(int item)
	{
		long result=0;
		try
		{
			SystemInfo systemInfo = new SystemInfo();
			HardwareAbstractionLayer hw = systemInfo.getHardware();
			
			if(item==RamItems.AVAILABLE_SIZE)
			{
				result=hw.getMemory().getAvailable();
			}
			if(item==RamItems.SWAP_SIZE)
			{
				result=hw.getMemory().getSwapTotal();
			}
			if(item==RamItems.SWAP_USE)
			{
				result=hw.getMemory().getSwapUsed();
			}
			if(item==RamItems.TOTAL_SIZE)
			{
				result=hw.getMemory().getTotal();
			}
		}
		catch(Exception E)
		{
			System.err.println("bifra_libs::Monitoring::RamSize::Exception::"+E.getMessage());
		}
		return result;
	}
	// Disks
	public static class DisksItems {
		public static int SERIAL = 1;
		public static int MODEL = 2;
		public static int NAME = 3;
	}
	
	/**
	 * Counts OSHI disk stores. DiskSize and Disks index the same array, so valid numbers run from
	 * 0 to this count minus 1.
	 */
	public static int DiskNumber()
	{
		int result=0;
		try
		{
			SystemInfo systemInfo = new SystemInfo();
			HardwareAbstractionLayer hw = systemInfo.getHardware();
			HWDiskStore[] disks=hw.getDiskStores();
			result=disks.length;
		}
		catch(Exception E)
		{
			System.err.println("bifra_libs::Monitoring::DiskNumber::Exception::"+E.getMessage());
		}
		return result;
	}
	
	/**
	 * The temp file made to find the partition is deleted again. If it cannot be created, the
	 * result is 0.
	 */
	public static long DiskFreeSpace()
	{
		long  result=0;
		try
		{
			File tmp=File.createTempFile("tmp",null);
			result=tmp.getFreeSpace();
			tmp.delete();
		}
		catch(Exception E)
		{
			
		}
		return result;
	}
	/**
	 * Works like DiskFreeSpace but reads the partition's total size. Errors are swallowed and give
	 * 0, with nothing printed.
	 */
	public static long DiskTotalSpace()
	{
		long  result=0;
		try
		{
			File tmp=File.createTempFile("tmp",null);
			result=tmp.getTotalSpace();
			tmp.delete();
		}
		catch(Exception E)
		{
			
		}
		return result;
	}
	
	
	/**
	 * Returns the size in bytes of the disk at number in OSHI's list; an index out of range gives
	 * 0.
	 */
	public static long DiskSize(int number)
	{
		long result=0;
		try
		{
			SystemInfo systemInfo = new SystemInfo();
			HardwareAbstractionLayer hw = systemInfo.getHardware();
			HWDiskStore[] disks=hw.getDiskStores();
			if(number<disks.length)
			{
				result=disks[number].getSize();
			}
		}
		catch(Exception E)
		{
			System.err.println("bifra_libs::Monitoring::DiskSize::Exception::"+E.getMessage());
		}
		return result;
	}
	
	/**
	 * Same bounds rule as DiskSize; an unknown code or an out-of-range number gives "".
	 */
	public static String Disks(int number,int item)
	{
		String result="";
		try
		{
			SystemInfo systemInfo = new SystemInfo();
			HardwareAbstractionLayer hw = systemInfo.getHardware();
			HWDiskStore[] disks=hw.getDiskStores();
			if(number<disks.length)
			{
				if(item==DisksItems.SERIAL)
				{
					result=disks[number].getSerial();
				}
				if(item==DisksItems.MODEL)
				{
					result=disks[number].getModel();
				}
				if(item==DisksItems.NAME)
				{
					result=disks[number].getName();
				}
			}
		}
		catch(Exception E)
		{
			System.err.println("bifra_libs::Monitoring::Disks::Exception::"+E.getMessage());
		}
		return result;
	}
	
	//Hardware features
	public static class HardwareItems {
		/**
		 * Codes 1 to 8 read the computer system and its firmware, and 9 to 12 read the baseboard.
		 */
		public static int MANUFACTURER = 1;
		public static int MODEL = 2;
		public static int SERIAL = 3;
		public static int FIRMWARE_NAME = 4;
		public static int FIRMWARE_VERSION = 5;
		public static int FIRMWARE_MANUFACTURER = 6;
		public static int FIRMWARE_RELEASE = 7;
		public static int FIRMWARE_DESCRIPTION = 8;
		
		public static int BASEBOARD_MANUFACTURER = 9;
		public static int BASEBOARD_MODEL = 10;
		public static int BASEBOARD_SERIAL = 11;
		public static int BASEBOARD_VERSION = 12;
	}

	public static String Hardware(int item)
	{
		String result="";
		try
		{
			SystemInfo systemInfo = new SystemInfo();
			HardwareAbstractionLayer hw = systemInfo.getHardware();

			if(item==HardwareItems.MANUFACTURER)
			{
				result=hw.getComputerSystem().getManufacturer();	
			}
			if(item==HardwareItems.MODEL)
			{
				result=hw.getComputerSystem().getModel();	
			}
			if(item==HardwareItems.SERIAL)
			{
				result=hw.getComputerSystem().getSerialNumber();
			}
			if(item==HardwareItems.FIRMWARE_NAME)
			{
				result=hw.getComputerSystem().getFirmware().getName();	
			}
			if(item==HardwareItems.FIRMWARE_VERSION)
			{
				result=hw.getComputerSystem().getFirmware().getVersion();	
			}
			if(item==HardwareItems.FIRMWARE_MANUFACTURER)
			{
				result=hw.getComputerSystem().getFirmware().getManufacturer();	
			}
			if(item==HardwareItems.FIRMWARE_RELEASE)
			{	
				// A null release date makes toString throw, which the catch turns into "".
				result=hw.getComputerSystem().getFirmware().getReleaseDate().toString();
			}
			if(item==HardwareItems.FIRMWARE_DESCRIPTION)
			{
				result=hw.getComputerSystem().getFirmware().getDescription();	
			}
			if(item==HardwareItems.BASEBOARD_MANUFACTURER)
			{
				result=hw.getComputerSystem().getBaseboard().getManufacturer();	
			}
			if(item==HardwareItems.BASEBOARD_MODEL)
			{
				result=hw.getComputerSystem().getBaseboard().getModel();	
			}
			if(item==HardwareItems.BASEBOARD_SERIAL)
			{
				result=hw.getComputerSystem().getBaseboard().getSerialNumber();
			}
			if(item==HardwareItems.BASEBOARD_VERSION)
			{
				result=hw.getComputerSystem().getBaseboard().getVersion();
			}
		}
		catch(Exception E)
		{
			System.err.println("bifra_libs::Monitoring::Hardware::Exception::"+E.getMessage());
		}
		return result;
	}
	
	/**
	 * This getter and the network and OS getters after it have no catch, so OSHI exceptions reach
	 * the caller.
	 */
	public static String NetworkDefaultGateway()
	{
		String result="";
	    SystemInfo systemInfo = new SystemInfo();
	    OperatingSystem os=systemInfo.getOperatingSystem();
	    result=os.getNetworkParams().getIpv4DefaultGateway();
		return result;
	}
	
	public static String NetworkHostName()
	{
		String result="";
	    SystemInfo systemInfo = new SystemInfo();
	    OperatingSystem os=systemInfo.getOperatingSystem();
	    result=os.getNetworkParams().getHostName();
		return result;
	}
	public static String NetworkDomainName()
	{
		String result="";
	    SystemInfo systemInfo = new SystemInfo();
	    OperatingSystem os=systemInfo.getOperatingSystem();
	    result=os.getNetworkParams().getDomainName();
		return result;
	}
	
	
	public static String OSVersion()
	{
		String result="";
	    SystemInfo systemInfo = new SystemInfo();
	    OperatingSystem os=systemInfo.getOperatingSystem();
	    // getVersion returns a version object whose own getVersion gives the version text.
	    result=os.getVersion().getVersion();
		return result;
	}
	
	public static String OSFamily()
	{
		String result="";
	    SystemInfo systemInfo = new SystemInfo();
	    OperatingSystem os=systemInfo.getOperatingSystem();
	    result=os.getFamily();
		return result;
	}
	
	public static String OSManufacturer()
	{
		String result="";
	    SystemInfo systemInfo = new SystemInfo();
	    OperatingSystem os=systemInfo.getOperatingSystem();
	    result=os.getManufacturer();
		return result;
	}
}
