/*
 * Reads the local network setup through java.net: get_network_interfaces picks the usable
 * interfaces, get_ip_address gives one interface's IPv4 text, and get_mac_address goes from an
 * address back to its interface's hardware address. Lookup failures are caught and reported on
 * standard error, so callers get an empty list or empty string instead of an exception.
 */
package TorlaRex;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local network interfaces and their addresses, through java.net.
 */
public class Network 
{
    /**
     * Interfaces that are up and not loopback; an empty list when there are none or the lookup
     * fails.
     */
    public static List<NetworkInterface> get_network_interfaces()
    {
        List<NetworkInterface> result = new ArrayList<>();
        try
        {
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if (iface.isUp() && !iface.isLoopback())
                {
                    result.add(iface);
                }
            }
        }
        catch (Exception E)
        {
            // Interfaces added before the failure stay in the returned list.
            System.err.println("bifra_libs::Network::get_network_interfaces::Exception::" + E.getMessage());
        }
        return result;
    }

    /**
     * The interface's first IPv4 address, "" when it has none.
     */
    public static String get_ip_address(NetworkInterface iface)
    {
        for (InetAddress address : Collections.list(iface.getInetAddresses()))
        {
            // IPv6 addresses are skipped; among the IPv4 ones the enumeration order decides which
            // comes first.
            if (address instanceof Inet4Address)
            {
                return address.getHostAddress();
            }
        }
        return "";
    }

    /**
     * MAC of the interface holding the address, as "xx:xx:xx:xx:xx:xx"; "" when none is found.
     */
    public static String get_mac_address(String ip)
    {
        String result = "";
        try
        {
            NetworkInterface iface = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
            // Either no local interface holds the address or it has no hardware address; in both
            // cases the result stays empty.
            byte[] mac = iface == null ? null : iface.getHardwareAddress();
            if (mac != null)
            {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < mac.length; i++)
                {
                    // %02x prints a byte as two hex digits, a negative one as unsigned, so (byte)
                    // 0xAB gives ab; a colon goes before every byte but the first.
                    text.append(i == 0 ? "" : ":").append(String.format("%02x", mac[i]));
                }
                result = text.toString();
            }
        }
        catch (Exception E)
        {
            System.err.println("bifra_libs::Network::get_mac_address::Exception::" + E.getMessage());
        }
        return result;
    }
}
