/*
 * Drives the library's web-service clients (Monitoring, UpdateManager, Webservice and RestAPI)
 * against a local HTTP server. It checks both their return values and the RECORD lines that server
 * logs. Each good call is paired with one using the password "wrong", which must give false or
 * null. Records pile up across the whole run, so the checks look for a line anywhere in the log
 * rather than at a set position.
 */
package TorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.ksoap2.serialization.SoapObject;

/**
 * Runs against stubs/WebServices.java, started by run-tests.sh on port 8090.
 */
class WebServicesTest
{
    static final String HOST = "127.0.0.1:8090";
    static final String USER = "bifra_user";
    static final String PASS = "bifra_pass";

    /**
     * The log is read anew on each call, so it includes lines written by the calls just made.
     */
    static List<String> records() throws Exception
    {
        return Files.readAllLines(new File("target/stand-ins/webservices.log").toPath());
    }

    @Test
    void device_info_reaches_the_cloud_with_this_machines_mac() throws Exception
    {
        assertTrue(Monitoring.CloudServerDeviceInfo(HOST, USER, PASS, "account_7", "client_7"));
        // The expected MAC is that of the first interface Network lists, read from Linux sysfs.
        String iface = Network.get_network_interfaces().get(0).getName();
        String mac = new String(Files.readAllBytes(new File("/sys/class/net/" + iface + "/address").toPath())).trim();
        // Only the start of the line is matched; the json_object content is not checked.
        assertTrue(records().stream().anyMatch(r -> r.startsWith("RECORD device_info {account_name=account_7, client_id=client_7, mac_address=" + mac + ", json_object={")), records().toString());
        assertFalse(Monitoring.CloudServerDeviceInfo(HOST, USER, "wrong", "account_8", "client_8"));
    }

    @Test
    void remote_event_logs_are_kept() throws Exception
    {
        Monitoring.RemoteLogger logger = new Monitoring.RemoteLogger(USER, PASS, "http://" + HOST, "group_1", "uuid-1");
        assertTrue(logger.AddLog(Monitoring.LogLevels.WARNING, "paper low", "W17"));
        assertTrue(Monitoring.AddRemoteLog("http://" + HOST + "/web_service/kiosk_services.php", "kiosk_add_event_log", "urn:kiosk_services",
                "urn:kiosk_services#kiosk_add_event_log", Monitoring.LogLevels.INFO, "group_2", "uuid-2", "started", "I01"));
        List<String> records = records();
        // The RemoteLogger record carries the group and uuid given to its constructor, and the two
        // levels arrive as "Warning" and "Info".
        assertTrue(records.contains("RECORD kiosk_add_event_log {group=group_1, uuid=uuid-1, event_code=W17, event_level=Warning, event_message=paper low}"), records.toString());
        assertTrue(records.contains("RECORD kiosk_add_event_log {group=group_2, uuid=uuid-2, event_code=I01, event_level=Info, event_message=started}"), records.toString());
    }

    @Test
    void update_check_finds_known_applications_only()
    {
        Map<String, String> update = UpdateManager.CheckNewUpdates(HOST, USER, PASS, "kiosk_app");
        assertEquals("2.4.1", update.get("version"));
        assertEquals("http://" + HOST + "/updates/kiosk_app_2.4.1.txt", update.get("download_url"));
        assertNull(UpdateManager.CheckNewUpdates(HOST, USER, PASS, "unknown_app"));
        assertNull(UpdateManager.CheckNewUpdates(HOST, USER, "wrong", "kiosk_app"));
    }

    @Test
    void a_soap_fault_is_no_success()
    {
        // The server knows no such method and answers with a SOAP fault, which must leave the
        // status false and the response an empty string.
        SoapObject request = new SoapObject("urn:kiosk_services", "no_such_method");
        Webservice ws = new Webservice(request, "http://" + HOST + "/web_service/kiosk_services.php", "urn:kiosk_services#no_such_method");
        assertFalse(ws.getStatus());
        assertEquals("", ws.getResponse());
    }

    @Test
    void form_post_with_basic_authentication()
    {
        assertTrue(RestAPI.CallRestApi("http://" + HOST + "/api/tickets", "{\"queue\":\"3\",\"note\":\"a b\"}", USER, PASS));
        // The echo may come back in either key order, and the space in "a b" must survive the
        // round trip.
        assertTrue(RestAPI.LastResponse.equals("{\"queue\":\"3\",\"note\":\"a b\"}") || RestAPI.LastResponse.equals("{\"note\":\"a b\",\"queue\":\"3\"}"), RestAPI.LastResponse);
        assertFalse(RestAPI.CallRestApi("http://" + HOST + "/api/tickets", "{\"queue\":\"4\"}", USER, "wrong"));
        // A JSON array instead of an object must make the call fail.
        assertFalse(RestAPI.CallRestApi("http://" + HOST + "/api/tickets", "[1,2]", USER, PASS));
    }
}
