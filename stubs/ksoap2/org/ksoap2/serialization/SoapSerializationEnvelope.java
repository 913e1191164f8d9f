/*
 * Stand-in for the SOAP client library (org.ksoap2): writes the request envelope and reads the
 * reply. A reply element with child elements, or with attributes other than namespace
 * declarations, becomes a SoapObject; any other element a SoapPrimitive of its text.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private SoapObject request;
    private Object response;
    private SoapFault fault;

    /**
     * The version is ignored, whereas ksoap2 takes its envelope namespaces from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        request = (SoapObject) soapObject;
    }

    /** The first child of the reply's response element: the function's result. */
    public Object getResponse() throws SoapFault {
        // ksoap2 returns a Vector of all children when the response element has several, but this
        // stub keeps only the first.
        if (fault != null) throw fault;
        return response;
    }

    public String toRequestXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
        String ns = request.getNamespace();
        sb.append('<').append(request.getName()).append(" xmlns=\"").append(ns).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            // Without dotNet the parameters are unqualified, as SOAP encoding has them.
            String attr = dotNet ? "" : " xmlns=\"\"";
            // ksoap2 also writes an xsi type attribute on each parameter unless implicitTypes is
            // set, but this stub writes none.
            sb.append('<').append(name).append(attr).append('>')
              .append(escape(String.valueOf(request.getProperty(i))))
              .append("</").append(name).append('>');
        }
        sb.append("</").append(request.getName()).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    /** Reads a parsed reply envelope: a fault is kept for getResponse, else the result. */
    public void parseResponse(Element envelope) {
        Element body = firstChild(envelope, "Body");
        Element content = body == null ? null : firstChild(body, null);
        if (content == null) {
            fault = new SoapFault("empty SOAP body");
        } else if ("Fault".equals(content.getLocalName())) {
            Element text = firstChild(content, "faultstring");
            fault = new SoapFault(text == null ? "" : text.getTextContent());
        } else {
            Element result = firstChild(content, null);
            response = result == null ? null : read(result);
        }
    }

    private static Object read(Element element) {
        Element child = firstChild(element, null);
        if (child == null && !hasAttributes(element)) {
            return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (; child != null; child = nextSibling(child)) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    private static boolean hasAttributes(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (!"http://www.w3.org/2000/xmlns/".equals(((Attr) attributes.item(i)).getNamespaceURI())) return true;
        }
        return false;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    private static Element nextSibling(Element element) {
        for (Node n = element.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
