/*
 * Stand-in for the SOAP client library the app was built with (org.ksoap2), which no registry here
 * serves: only the members the app calls, written from its calls. SOAP 1.1 only.
 */
package org.ksoap2;

/**
 * Unlike ksoap2's SoapEnvelope, this holds no body or header fields.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
