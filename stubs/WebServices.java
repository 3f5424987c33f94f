// Stand-in for the cloud web services server that the library calls (update manager, client and
// kiosk services, REST form posts, file downloads). JDK only; every answer is computed from the
// request and the data folder. Start: java stubs/WebServices.java <port> <user> <password> <data folder>
// The application list is <data folder>/../updates.txt: name, newest version, file in the data folder.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServices
{
    static String user;
    static String password;
    static File data;
    static final List<String> records = new ArrayList<>();

    public static void main(String[] args) throws Exception
    {
        user = args[1];
        password = args[2];
        data = new File(args[3]).getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", WebServices::handle);
        server.start();
        System.out.println("WebServices stand-in listening on " + args[0] + ", data " + data);
    }

    static void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            if (auth != null && !auth.equals(expected))
            {
                send(ex, 401, "text/plain", "Unauthorized");
            }
            else if (ex.getRequestMethod().equals("POST"))
            {
                byte[] body = readAll(ex);
                if (ex.getRequestURI().getPath().startsWith("/web_service/"))
                {
                    soap(ex, body);
                }
                else
                {
                    send(ex, 200, "application/json", form_json(new String(body, StandardCharsets.UTF_8)));
                }
            }
            else
            {
                serve_file(ex);
            }
        }
        catch (Exception E)
        {
            send(ex, 500, "text/plain", "Error: " + E);
        }
        finally
        {
            ex.close();
        }
    }

    static void soap(HttpExchange ex, byte[] body) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element call = first_element(first_element(envelope));
        String method = call.getLocalName();
        Map<String, String> params = new LinkedHashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                params.put(n.getLocalName(), n.getTextContent());
            }
        }
        String path = ex.getRequestURI().getPath();
        String answer;
        if (path.equals("/web_service/update_manager.php") && method.equals("application_updates"))
        {
            answer = application_updates(ex, params.get("application_name"));
        }
        else if (path.equals("/web_service/client_services.php") && method.equals("device_info"))
        {
            if (!is_json(params.get("json_object")))
            {
                fault(ex, "json_object is not JSON");
                return;
            }
            answer = keep("device_info", params);
        }
        else if (path.equals("/web_service/kiosk_services.php") && method.equals("kiosk_add_event_log"))
        {
            answer = keep("kiosk_add_event_log", params);
        }
        else
        {
            fault(ex, "Unknown method " + method + " on " + path);
            return;
        }
        send(ex, 200, "text/xml; charset=utf-8", envelope("<ns1:" + method + "Response xmlns:ns1=\"" + call.getNamespaceURI()
                + "\"><return>" + escape(answer) + "</return></ns1:" + method + "Response>"));
    }

    static String application_updates(HttpExchange ex, String name) throws IOException
    {
        for (String line : Files.readAllLines(new File(data.getParentFile(), "updates.txt").toPath()))
        {
            String[] item = line.trim().split("\\s+");
            if (item.length == 3 && item[0].equals(name))
            {
                String host = ex.getRequestHeaders().getFirst("Host");
                return "{\"Result\":\"true\",\"application_name\":\"" + item[0] + "\",\"version\":\"" + item[1]
                        + "\",\"download_url\":\"http://" + host + "/" + item[2] + "\"}";
            }
        }
        return "{\"Result\":\"false\",\"Error\":\"Unknown application " + json_text(String.valueOf(name)) + "\"}";
    }

    static String keep(String what, Map<String, String> params)
    {
        String record = what + " " + params;
        synchronized (records)
        {
            records.add(record);
        }
        System.out.println("RECORD " + record);
        return "{\"Result\":\"true\",\"Record\":\"" + records.size() + "\"}";
    }

    static void fault(HttpExchange ex, String message) throws IOException
    {
        send(ex, 500, "text/xml; charset=utf-8", envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>"
                + escape(message) + "</faultstring></SOAP-ENV:Fault>"));
    }

    static String envelope(String content)
    {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body>" + content + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    static String form_json(String form) throws IOException
    {
        StringBuilder json = new StringBuilder("{");
        for (String pair : form.split("&"))
        {
            if (pair.isEmpty())
            {
                continue;
            }
            String[] kv = pair.split("=", 2);
            json.append(json.length() > 1 ? "," : "").append('"').append(json_text(URLDecoder.decode(kv[0], "UTF-8")))
                    .append("\":\"").append(json_text(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "")).append('"');
        }
        return json.append("}").toString();
    }

    static void serve_file(HttpExchange ex) throws IOException
    {
        File file = new File(data, URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8")).getCanonicalFile();
        if (!file.toPath().startsWith(data.toPath()) || !file.isFile())
        {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        SimpleDateFormat http_date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        http_date.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Last-Modified", http_date.format(new Date(file.lastModified())));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (ex.getRequestMethod().equals("HEAD"))
        {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        ex.sendResponseHeaders(200, content.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(content);
        }
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException
    {
        byte[] content = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, content.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(content);
        }
    }

    static byte[] readAll(HttpExchange ex) throws IOException
    {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = ex.getRequestBody().read(chunk)) != -1)
        {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    static Element first_element(Element parent)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty element " + parent.getLocalName());
    }

    static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String json_text(String text)
    {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // A small JSON syntax check: a whole text holding exactly one JSON value.
    static int pos;
    static String text;

    static synchronized boolean is_json(String value)
    {
        if (value == null)
        {
            return false;
        }
        text = value;
        pos = 0;
        try
        {
            parse_value();
            skip_space();
            return pos == text.length();
        }
        catch (RuntimeException E)
        {
            return false;
        }
    }

    static void parse_value()
    {
        skip_space();
        char c = text.charAt(pos);
        if (c == '{' || c == '[')
        {
            char end = c == '{' ? '}' : ']';
            pos++;
            skip_space();
            if (text.charAt(pos) == end)
            {
                pos++;
                return;
            }
            while (true)
            {
                if (c == '{')
                {
                    skip_space();
                    parse_string();
                    skip_space();
                    expect(':');
                }
                parse_value();
                skip_space();
                if (text.charAt(pos) == ',')
                {
                    pos++;
                    continue;
                }
                expect(end);
                return;
            }
        }
        if (c == '"')
        {
            parse_string();
            return;
        }
        for (String word : new String[] {"true", "false", "null"})
        {
            if (text.startsWith(word, pos))
            {
                pos += word.length();
                return;
            }
        }
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
        {
            pos++;
        }
        Double.parseDouble(text.substring(start, pos));
    }

    static void parse_string()
    {
        expect('"');
        while (text.charAt(pos) != '"')
        {
            pos += text.charAt(pos) == '\\' ? 2 : 1;
        }
        pos++;
    }

    static void expect(char c)
    {
        if (text.charAt(pos++) != c)
        {
            throw new IllegalArgumentException("expected " + c);
        }
    }

    static void skip_space()
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        {
            pos++;
        }
    }
}
