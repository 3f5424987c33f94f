// Stand-in for the ksoap2 client library: posts one SOAP 1.1 envelope over HTTP and reads the
// answer's Body with the JDK's XML parser.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE
{
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * Never read here; in ksoap2, setting debug keeps the request and answer text in requestDump
     * and responseDump.
     */
    public boolean debug;
    private final String url;
    private final int timeout;
    private HttpURLConnection connection;

    public HttpTransportSE(String url, int timeout)
    {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception
    {
        call(soapAction, envelope, Collections.<HeaderProperty>emptyList());
    }

    public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws Exception
    {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(SOAP_ENV).append("\"><v:Body>");
        xml.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        for (int i = 0; i < request.names.size(); i++)
        {
            String name = request.names.get(i);
            Object value = request.values.get(i);
            // Properties go out as unqualified elements holding their toString text, with no type
            // attributes, whatever dotNet or implicitTypes say; ksoap2 adds xsi:type unless
            // implicitTypes is set.
            xml.append('<').append(name).append('>').append(value == null ? "" : escape(value.toString()));
            xml.append("</").append(name).append('>');
        }
        xml.append("</n0:").append(request.name).append("></v:Body></v:Envelope>");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);

        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        for (HeaderProperty header : headers)
        {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(body);
        }

        int status = connection.getResponseCode();
        if (status != 200 && status != 500)
        {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        byte[] answer;
        try (InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream())
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1)
            {
                buffer.write(chunk, 0, n);
            }
            answer = buffer.toByteArray();
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer)).getDocumentElement();
        Element soapBody = firstChild(root, "Body");
        Element content = soapBody == null ? null : firstChild(soapBody, null);
        if (content == null)
        {
            throw new IOException("SOAP answer without a Body element");
        }
        if ("Fault".equals(content.getLocalName()))
        {
            Element faultstring = firstChild(content, "faultstring");
            envelope.bodyIn = new SoapFault(faultstring == null ? "" : faultstring.getTextContent());
            return;
        }
        SoapObject result = new SoapObject(content.getNamespaceURI(), content.getLocalName());
        for (Node n = content.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                // Answer properties become plain String text here; ksoap2 gives SoapPrimitive
                // objects for simple text values.
                result.addProperty(n.getLocalName(), n.getTextContent());
            }
        }
        envelope.bodyIn = result;
    }

    /**
     * Gives the connection of the last call, or null before any call and after reset; ksoap2's
     * returns a new ServiceConnection to the URL.
     */
    public HttpURLConnection getServiceConnection()
    {
        return connection;
    }

    public void reset()
    {
        connection = null;
    }

    private static Element firstChild(Element parent, String localName)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
            {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
