// Stand-in for the ksoap2 client library: a SOAP Fault answer, its message the fault string.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException
{
    /**
     * Only the message is kept here; ksoap2's SoapFault also has faultcode, faultstring,
     * faultactor and detail fields.
     */
    public SoapFault(String faultstring)
    {
        super(faultstring);
    }
}
