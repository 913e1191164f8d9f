/*
 * Stand-in for the SOAP client library (org.ksoap2): a SOAP fault from the service, raised by
 * SoapSerializationEnvelope.getResponse and HttpTransportSE.call.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
