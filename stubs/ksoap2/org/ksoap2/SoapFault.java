/*
 * Stand-in for the SOAP client library (org.ksoap2): a SOAP fault from the service, raised by
 * SoapSerializationEnvelope.getResponse and HttpTransportSE.call; its message is the faultstring.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * Only the message is kept, while ksoap2's SoapFault also has faultcode, faultactor and detail
 * fields.
 */
public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
