/*
 * Compares Monitoring's figures with what the JVM, java.io.File and OSHI report for the same
 * machine. Gson parses the JSON summary into a map of five groups of string values. Selected
 * entries are checked against independent readings, and the per-item CPU readings are compared
 * with direct OSHI calls. Values that change from moment to moment are checked only against a
 * range.
 */
package TorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;

class MonitoringTest
{
    @Test
    void device_info_json_has_its_five_groups_in_range()
    {
        File temp = new File(System.getProperty("java.io.tmpdir"));
        // Files named tmp*.tmp in the temp folder are counted before and after collecting, to show
        // the collection leaves none behind.
        FilenameFilter disk_helper_file = (dir, name) -> name.startsWith("tmp") && name.endsWith(".tmp");
        int temp_files = temp.list(disk_helper_file).length;
        // The raw Map is assigned unchecked. The lookups below work only because every group is an
        // object whose values are JSON strings.
        Map<String, Map<String, String>> info = new Gson().fromJson(Monitoring.CollectDeviceInfoJson(), Map.class);
        // the disk helpers leave no temp file behind
        assertEquals(temp_files, temp.list(disk_helper_file).length);
        assertEquals(5, info.size());
        // The current CPU load is a whole percentage from 0 to 100.
        int cpu = Integer.parseInt(info.get("cpu").get("current"));
        assertTrue(cpu >= 0 && cpu <= 100);
        // Bytes become MiB by two truncating divisions by 1024: 8,589,934,592 bytes gives 8192,
        // compared as text with ram max.
        long ram_mb = Monitoring.RamSize(Monitoring.RamItems.TOTAL_SIZE) / 1024 / 1024;
        assertEquals(String.valueOf(ram_mb), info.get("ram").get("max"));
        // Three divisions give whole GiB, truncated; hdd max is expected to equal the total of the
        // disk holding the temp folder.
        long disk_gb = new File(System.getProperty("java.io.tmpdir")).getTotalSpace() / 1024 / 1024 / 1024;
        assertEquals("GB", info.get("hdd").get("unit"));
        assertEquals(String.valueOf(disk_gb), info.get("hdd").get("max"));
        assertTrue(Integer.parseInt(info.get("hdd").get("current")) <= disk_gb);
        assertEquals("&deg;C", info.get("cpu_temp").get("unit"));
        // The comports group has one entry per port plus "count", so count is the group size minus
        // one.
        assertEquals(String.valueOf(info.get("comports").size() - 1), info.get("comports").get("count"));
    }

    @Test
    void figures_of_this_machine()
    {
        assertTrue(Monitoring.RamSize(Monitoring.RamItems.AVAILABLE_SIZE) > 0);
        assertFalse(Monitoring.CPU(Monitoring.CPUItems.NAME).isEmpty());
        assertTrue(Monitoring.NetworkInterfacesCount() > 0);
        // NetworkInterfaceNumber must agree with NetworkInterfacesCount.
        assertEquals(Monitoring.NetworkInterfacesCount(), Monitoring.NetworkInterfaceNumber());
        // An index equal to the count is one past the last interface and gives an empty string,
        // not an exception.
        assertEquals("", Monitoring.NetworkInterfaces(Monitoring.NetworkInterfacesCount(), Monitoring.NetworkInterfaceItems.NAME));
        assertFalse(Monitoring.OSFamily().isEmpty());
        assertFalse(Monitoring.NetworkHostName().isEmpty());
    }

    @Test
    void each_cpu_item_gives_its_own_figure()
    {
        HardwareAbstractionLayer hw = new SystemInfo().getHardware();
        int[] fans = hw.getSensors().getFanSpeeds();
        // With no fan the result is empty; otherwise it is the first fan's speed as text.
        assertEquals(fans.length > 0 ? String.valueOf(fans[0]) : "", Monitoring.CPU(Monitoring.CPUItems.FAN_SPEED));
        assertEquals(String.valueOf(hw.getSensors().getCpuVoltage()), Monitoring.CPU(Monitoring.CPUItems.VOLTAGE));
        assertEquals(String.valueOf(hw.getProcessor().getPhysicalProcessorCount()), Monitoring.CPU(Monitoring.CPUItems.PROCESSOR_COUNT));
        assertEquals(String.valueOf(hw.getProcessor().getLogicalProcessorCount()), Monitoring.CPU(Monitoring.CPUItems.PROCESSOR_LOGICAL_COUNT));
    }
}
