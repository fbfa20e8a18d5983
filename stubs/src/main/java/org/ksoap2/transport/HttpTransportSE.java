// Stand-in for ksoap2's HttpTransportSE, written for this project: ksoap2 is served by no registry here.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POSTs an envelope over a plain HttpURLConnection, so HTTPS uses the JVM's usual trust settings.
 */
public class HttpTransportSE {

    private final String url;

    private ServiceConnection connection;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Sends the envelope's request and reads the reply into it. A SOAP Fault, which comes with an
     * error status, becomes an IOException carrying its text.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        connection = http::disconnect;
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        http.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = http.getOutputStream()) {
            envelope.write(out);
        }
        InputStream error = (http.getResponseCode() >= 400) ? http.getErrorStream() : null;
        try (InputStream in = (error != null) ? error : http.getInputStream()) {
            envelope.parse(in);
        }
    }

    public ServiceConnection getConnection() {
        return connection;
    }
}
