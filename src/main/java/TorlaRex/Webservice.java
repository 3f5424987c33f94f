/*
 * Performs one SOAP 1.1 call while being constructed and keeps the outcome for the getters. The
 * constructor hands the inner callable to a single-thread executor and waits up to _read_timeout
 * milliseconds. The callable builds the envelope from the request, posts it with the given action,
 * and returns the first property of the reply body as a String; success, response and error fields
 * are written by both the constructor and the callable.
 */
package TorlaRex;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Webservice {

    private SoapObject _request;
    private String _URL;
    private String _SOAP_ACTION;
    private int _read_timeout=5000;

    private String response="";
    private String error="";
    private boolean isRunning=false;
    private boolean isSuccess=false;

    public Webservice(SoapObject request, String URL, String SOAP_ACTION) {
        ExecutorService service = Executors.newFixedThreadPool(1);

        try {
            isRunning = true;

            _request = request;
            _URL = URL;
            _SOAP_ACTION = SOAP_ACTION;

            Future<String> task = service.submit(new WebserviceCall());
            // On timeout, get throws and error takes that message; the call is not cancelled, and
            // shutdown lets it finish, so it may still set isSuccess or error after the
            // constructor returns.
            response = task.get(_read_timeout, TimeUnit.MILLISECONDS);

        } catch (Exception E) {
            error = E.getMessage();
        } finally {
            service.shutdown();
            isRunning = false;
        }
    }
    public boolean getStatus()
    {
        // isRunning is cleared in the constructor's finally block, so after construction this loop
        // ends at once.
        while (isRunning) {}
        return this.isSuccess;
    }

    public String getResponse()
    {
        while (isRunning) {}
        return this.response;
    }

    public String getError()
    {
        while (isRunning) {}
        return this.error;
    }

    public class WebserviceCall implements Callable<String>
    {
        @Override
        public String call()
        {
            String result="";
            HttpTransportSE httpTransport = new HttpTransportSE(_URL, _read_timeout);
            try {
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = false;
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(_request);

                // This changes a process-wide system property, not a setting of this transport
                // alone.
                System.setProperty("http.keepAlive", "false");

                httpTransport.debug = true;
                httpTransport.call(_SOAP_ACTION, envelope);

                httpTransport.getServiceConnection().disconnect();

                if(envelope.bodyIn instanceof SoapFault)
                {
                    SoapFault sf = (SoapFault) envelope.bodyIn;
                    throw new Exception("Soap error:"+sf.getMessage());
                }

                SoapObject response = (SoapObject) envelope.bodyIn;
                // A first property that is not a String throws ClassCastException here, which the
                // catch below records like any other failure.
                result=(String) response.getProperty(0);
                isSuccess=true;
            }
            catch (Exception E) {
                // task.get() then returns "", and error holds the cause.
                error=E.getMessage();
                System.err.println("TorlaRex::Webservice_NOUI::Exception::"+E.getMessage());
            }
            finally {
                if(httpTransport!=null)
                {
                    httpTransport.reset();
                }
            }
            return result;
        }
    }
}
