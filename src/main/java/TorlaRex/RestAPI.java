/*
 * Posts key-value fields to a REST endpoint as a form-encoded body with HTTP Basic credentials and
 * reports whether the server replied 200. The static LastResponse and log fields are shared by all
 * calls. A 200 reply rewrites LastResponse, and errors go to log when it is set, otherwise to
 * stderr.
 */
package TorlaRex;

import AldaTix.SystemLogText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RestAPI
{
    /**
     * Set before calling to send error messages to a SystemLogText; null means stderr.
     */
    public static SystemLogText log=null;
    /**
     * Overwritten only on an HTTP 200 reply. It keeps the last line of the body, e.g. "a\nb"
     * leaves "b", and an empty body leaves "". Failed calls keep the previous value.
     */
    public static String LastResponse="";

    /**
     * Returns true only for status 200. Any other status or any exception returns false and leaves
     * LastResponse unchanged.
     */
    public static boolean CallRestApi(String UrlString,String jsonPostFields,String service_username,String service_password)
    {
        boolean result=false;
        CloseableHttpClient client = HttpClients.createDefault();
        try
        {
            System.out.println("Rest API");
            HttpPost httppost = new HttpPost(UrlString);

            JSONParser pr=new JSONParser();
            // jsonPostFields must be a JSON object. An array or unparseable text throws, which the
            // catch reports and turns into false.
            Object obj=pr.parse(jsonPostFields);
            JSONObject json=(JSONObject)obj;
            List<NameValuePair> params = new ArrayList<>();
            for (Object key : json.keySet()) {
                // Each value is sent as its toString text, so {"a":1,"b":"x"} becomes a=1 and b=x.
                // JSONObject is a HashMap, so field order is not fixed, and a null value throws.
                params.add(new BasicNameValuePair(key.toString(), json.get(key).toString()));
            }

            httppost.setEntity(new UrlEncodedFormEntity(params));


            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(service_username, service_password);
            // BasicScheme builds the Authorization header up front, so the credentials go with the
            // first request without waiting for a challenge.
            httppost.addHeader(new BasicScheme().authenticate(creds, httppost, null));

            CloseableHttpResponse response = client.execute(httppost);
            if (response.getStatusLine().getStatusCode() == 200)
            {
                // Keep the last line of the response body
                BufferedReader rd = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));
                String line = "";
                LastResponse="";
                while ((line = rd.readLine()) != null)
                {
                   LastResponse=line;
                }
                result=true;
            }
            else
            {
                if (log != null) {
                    log.add_error_log("RestAPI.CallRestApi.Error: Http response code is "+response.getStatusLine().getStatusCode());
                } else {
                    System.err.println("RestAPI.CallRestApi.Error: Http response code is "+response.getStatusLine().getStatusCode());
                }
            }
         }
         catch (Exception E) {
            if (log != null)
            {
                log.add_error_log("RestAPI.CallRestApi.Exception:" + E.getMessage());
            }
            else
            {
                System.err.println("RestAPI.CallRestApi.Exception:" + E.getMessage());
            }
         }
         finally
         {
            try
            {
                // The client is closed on every path; a failure to close is ignored.
                client.close();
            }
            catch (IOException E) {}
         }
        return result;
    }
}
