// Stand-in for the ksoap2 client library, which no registry reachable here serves: only the
// members this library calls, written from those callers.
package org.ksoap2;

public class SoapEnvelope
{
    public static final int VER11 = 110;

    public int version;
    /** The request object written into the Body. */
    public Object bodyOut;
    /** What the answer's Body held: a SoapObject, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version)
    {
        this.version = version;
    }
}
