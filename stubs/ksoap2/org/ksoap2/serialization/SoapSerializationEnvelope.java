// Stand-in for the ksoap2 client library: the envelope of one SOAP 1.1 call.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope
{
    public boolean dotNet;
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version)
    {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject)
    {
        bodyOut = soapObject;
    }
}
