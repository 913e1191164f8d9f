/*
 * Stand-in for the SOAP client library (org.ksoap2): a text element of a reply.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String name;
    private final String value;

    /**
     * The namespace is ignored, and there is no getNamespace or getValue as in ksoap2.
     */
    public SoapPrimitive(String namespace, String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
