/*
 * Static helpers that call SOAP 1.1 operations on one remote web service and check local
 * preconditions before the app uses it. Each Ws* method builds a request named after its FunName
 * argument in NAMESPACE and adds each argument that passes its != "" check as property pN. It
 * sends the request through an HttpTransportSE to URL and unwraps the response. WsGetTable returns
 * a nested SoapObject and lets exceptions reach the caller, while the WsGetString variants return
 * the reply text or, on any exception, that exception's toString. Before every request,
 * useDefaultTrust reinstalls the process-wide default HTTPS socket factory.
 */
package com.fenrovik.MotoRouter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.IOException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class HttpConnector {
	/**
	 * Taken from the motorouter.url system property when it is set, otherwise from the built-in
	 * default; it is read once at class load, and every Ws* method sends to it.
	 */
	private static String URL = System.getProperty("motorouter.url", "https://service.example:448/MotoRouter.asmx?WSDL");
	/**
	 * Used both as the request element namespace and, with the function name appended, as the
	 * SOAPAction, so FunName must match the service operation name exactly.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";

    /**
     * Returns the first missing registration step, checked in this order: TelNo, then KodSMS, then
     * ChekInOk. An absent key reads as "0", so absent and a stored "0" both count as missing for
     * the first two. ChekInOk passes only when it equals Ok, ignoring case. Example: TelNo set and
     * KodSMS absent gives EmptyKodSMS; all three set with ChekInOk "ok" gives Ok.
     */
    public static String IsRegistred(Context context) {
        String ret="Ok";
        // Получить номер телефона ...
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String s = pref.getString("TelNo", "0");
        if (s.equalsIgnoreCase("0")) {ret="EmptyTelNo"; return (ret);}
        // Получить код активации смс ...
        s = pref.getString("KodSMS", "0");
        if (s.equalsIgnoreCase("0")) {ret="EmptyKodSMS"; return (ret);}
        s = pref.getString("ChekInOk", "0");
        if (!s.equalsIgnoreCase("Ok")) {ret="Empty_userName"; return (ret);}

        return (ret);
    }

    /**
     * True for anything Double.parseDouble accepts, which includes signs, exponents, surrounding
     * whitespace, NaN and Infinity. A null argument throws NullPointerException rather than
     * returning false, because only NumberFormatException is caught.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Looks only at the mobile network (TYPE_MOBILE). Wi-Fi is ignored, and a device with
     * no mobile radio gets false.
     */
    public static boolean MobileIsAvailable(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //Интернет доступен?
        NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // isAvailable reports that a mobile connection is possible, not that one is currently
        // connected.
        return mobile != null && mobile.isAvailable();
    }

    //---- Вызов методов хранимых в базе данных ---
    public static SoapObject WsGetTable(String FunName, int TableNo, String p1, String p2, String p3, String p4, String p5, String p6)
            throws IOException, XmlPullParserException {
        // Unlike the string variants, nothing here is caught: IOException and
        // XmlPullParserException from the call, and cast or index exceptions from unwrapping, all
        // reach the caller.
        String METHOD_NAME = FunName;
        String SOAP_ACTION = NAMESPACE+FunName;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // Runs before the transport is built so its socket factory is in place when the connection
        // opens; it repeats on every call and replaces the factory for the whole process each
        // time.
        useDefaultTrust();
        request.newInstance();
        // A parameter that fails its check is left out of the request rather than sent blank.
        // Names follow position, so p3 stays p3 even when p1 is skipped.
        if (p1!="") request.addProperty("p1", p1);
        if (p2!="") request.addProperty("p2", p2);
        if (p3!="") request.addProperty("p3", p3);
        if (p4!="") request.addProperty("p4", p4);
        if (p5!="") request.addProperty("p5", p5);
        if (p6!="") request.addProperty("p6", p6);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 qualify the parameters with the namespace in the form an ASP.NET
        // .asmx service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        androidHttpTransport.call(SOAP_ACTION, envelope);
        SoapObject response = (SoapObject) envelope.getResponse(); //--- ХАК ---
        // Takes the child at index 1 of the result, so the response must have at least two
        // properties and the second must itself be a complex object; otherwise a cast or index
        // exception is thrown.
        SoapObject th= (SoapObject) response.getProperty(1); //--- ХАК ---

        return (th);
    }

    /**
     * Sends up to six parameters and expects a single primitive result. Any failure, including a
     * complex reply that cannot be cast to SoapPrimitive, comes back as the exception's toString,
     * so an error and a server reply are both plain strings.
     */
    public static String WsGetString(String FunName, String p1, String p2, String p3, String p4, String p5, String p6) {
        String METHOD_NAME = FunName;
        String SOAP_ACTION = NAMESPACE+FunName;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        useDefaultTrust();
        request.newInstance();
        if (p1!="") request.addProperty("p1", p1);
        if (p2!="") request.addProperty("p2", p2);
        if (p3!="") request.addProperty("p3", p3);
        if (p4!="") request.addProperty("p4", p4);
        if (p5!="") request.addProperty("p5", p5);
        if (p6!="") request.addProperty("p6", p6);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        String Ret_="";
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
            Ret_=resultsRequestSOAP.toString();
        }
        catch (Exception e){
            Ret_= e.toString();
        }
        return(Ret_);
    }

    /**
     * Same flow as WsGetString, with fifteen positional parameters p1 to p15.
     */
    public static String WsGetString15(String FunName, String p1, String p2, String p3, String p4, String p5, String p6, String p7,String p8
            , String p9, String p10, String p11, String p12, String p13, String p14,String p15) {
        String METHOD_NAME = FunName;
        String SOAP_ACTION = NAMESPACE+FunName;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        useDefaultTrust();
        request.newInstance();
        if (p1!="") request.addProperty("p1", p1);
        if (p2!="") request.addProperty("p2", p2);
        if (p3!="") request.addProperty("p3", p3);
        if (p4!="") request.addProperty("p4", p4);
        if (p5!="") request.addProperty("p5", p5);
        if (p6!="") request.addProperty("p6", p6);
        if (p7!="") request.addProperty("p7", p7);
        if (p8!="") request.addProperty("p8", p8);
        if (p9!="") request.addProperty("p9", p9);
        if (p10!="") request.addProperty("p10", p10);
        if (p11!="") request.addProperty("p11", p11);
        if (p12!="") request.addProperty("p12", p12);
        if (p13!="") request.addProperty("p13", p13);
        if (p14!="") request.addProperty("p14", p14);
        if (p15!="") request.addProperty("p15", p15);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        String Ret_="";
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
            Ret_=resultsRequestSOAP.toString();
        }
        catch (Exception e){
            Ret_= e.toString();
        }
        return(Ret_);
    }

    /**
     * Same flow as WsGetString, with sixteen positional parameters p1 to p16.
     */
    public static String WsGetString16(String FunName, String p1, String p2, String p3, String p4, String p5, String p6, String p7,String p8
            , String p9, String p10, String p11, String p12, String p13, String p14,String p15, String p16) {
        String METHOD_NAME = FunName;
        String SOAP_ACTION = NAMESPACE+FunName;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        useDefaultTrust();
        request.newInstance();
        if (p1!="") request.addProperty("p1", p1);
        if (p2!="") request.addProperty("p2", p2);
        if (p3!="") request.addProperty("p3", p3);
        if (p4!="") request.addProperty("p4", p4);
        if (p5!="") request.addProperty("p5", p5);
        if (p6!="") request.addProperty("p6", p6);
        if (p7!="") request.addProperty("p7", p7);
        if (p8!="") request.addProperty("p8", p8);
        if (p9!="") request.addProperty("p9", p9);
        if (p10!="") request.addProperty("p10", p10);
        if (p11!="") request.addProperty("p11", p11);
        if (p12!="") request.addProperty("p12", p12);
        if (p13!="") request.addProperty("p13", p13);
        if (p14!="") request.addProperty("p14", p14);
        if (p15!="") request.addProperty("p15", p15);
        if (p16!="") request.addProperty("p16", p16);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        String Ret_="";
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
            Ret_=resultsRequestSOAP.toString();
        }
        catch (Exception e){
            Ret_= e.toString();
        }
        return(Ret_);
    }

    /**
     * Same flow as WsGetString, with seven positional parameters p1 to p7.
     */
    public static String WsGetString7(String FunName, String p1, String p2, String p3, String p4, String p5, String p6, String p7) {
        String METHOD_NAME = FunName;
        String SOAP_ACTION = NAMESPACE+FunName;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        useDefaultTrust();
        request.newInstance();
        if (p1!="") request.addProperty("p1", p1);
        if (p2!="") request.addProperty("p2", p2);
        if (p3!="") request.addProperty("p3", p3);
        if (p4!="") request.addProperty("p4", p4);
        if (p5!="") request.addProperty("p5", p5);
        if (p6!="") request.addProperty("p6", p6);
        if (p7!="") request.addProperty("p7", p7);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        String Ret_="";
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
            Ret_=resultsRequestSOAP.toString();
        }
        catch (Exception e){
            Ret_= e.toString();
        }
        return(Ret_);
    }

    /**
     * Delegates every check to the platform's default hostname verifier, so it returns whatever
     * that verifier returns.
     */
    final static HostnameVerifier DEFAULT_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    /**
     * Use the platform's default certificate validation for server connections
     */
    private static void useDefaultTrust() {
        // Install a socket factory backed by the platform's default trust managers
        try {
            // A new context is created on every call. Passing null key and trust managers to init
            // makes the platform supply its defaults.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            // On failure it only prints the trace and leaves the earlier default factory in place,
            // so the SOAP call that follows still proceeds.
            e.printStackTrace();
        }
    }

}
