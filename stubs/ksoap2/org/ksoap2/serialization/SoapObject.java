// Stand-in for the ksoap2 client library: a request or answer element with named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject
{
    /**
     * These are public here; ksoap2 reads them through getters such as getName and getNamespace.
     */
    public final String namespace;
    public final String name;
    public final List<String> names = new ArrayList<>();
    public final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value)
    {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index)
    {
        return values.get(index);
    }
}
