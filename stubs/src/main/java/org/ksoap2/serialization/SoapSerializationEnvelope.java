// Stand-in for ksoap2's SoapSerializationEnvelope, written for this project: ksoap2 is served by no
// registry here. It writes and reads SOAP 1.1 envelopes through kxml2.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the body that goes out and the body that came in. Types are always left implicit: no
 * xsi:type is written, whatever implicitTypes says.
 */
public class SoapSerializationEnvelope {

    public static final int VER11 = 11;

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean implicitTypes;

    /**
     * Puts the children of the body element in its namespace, as .NET services expect;
     * otherwise they are written in no namespace.
     */
    public boolean dotNet;

    /**
     * The first element of the body that was read: a SoapObject, a SoapPrimitive, or null.
     */
    public Object bodyIn;

    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        this.bodyOut = soapObject;
    }

    /**
     * The first child of the response element, or null where it has none.
     */
    public Object getResponse() {
        if ((bodyIn instanceof SoapObject) && (((SoapObject) bodyIn).getPropertyCount() > 0)) {
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }

    public void write(OutputStream out) throws IOException {
        XmlSerializer writer = new KXmlSerializer();
        writer.setOutput(out, "UTF-8");
        writer.startDocument("UTF-8", null);
        writer.setPrefix("v", ENV);
        writer.setPrefix("i", XSI);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        if (dotNet) {
            writer.setPrefix("", bodyOut.getNamespace());
        }
        writeElement(writer, bodyOut.getNamespace(), bodyOut.getName(), bodyOut, dotNet ? bodyOut.getNamespace() : "");
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.endDocument();
    }

    private static void writeElement(XmlSerializer writer, String namespace, String name, Object value, String childNamespace) throws IOException {
        writer.startTag(namespace, name);
        if (value == null) {
            writer.attribute(XSI, "nil", "true");
        } else if (value instanceof KvmSerializable) {
            KvmSerializable object = (KvmSerializable) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                object.getPropertyInfo(i, null, info);
                String ns = (info.namespace == null) ? childNamespace : info.namespace;
                writeElement(writer, ns, info.name, object.getProperty(i), ns);
            }
        } else {
            writer.text(value.toString());
        }
        writer.endTag(namespace, name);
    }

    /**
     * Reads an envelope into bodyIn. A SOAP Fault becomes an IOException carrying its text.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        bodyIn = (parser.nextTag() == XmlPullParser.START_TAG) ? readElement(parser) : null;
        if ((bodyIn instanceof SoapObject) && ENV.equals(((SoapObject) bodyIn).getNamespace())
                && "Fault".equals(((SoapObject) bodyIn).getName())) {
            throw new IOException(String.valueOf(((SoapObject) bodyIn).getProperty("faultstring")));
        }
    }

    /**
     * An element with child elements becomes a SoapObject, a nil one null, any other a SoapPrimitive
     * with its text.
     */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.addProperty(name, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object.getPropertyCount() > 0) {
            return object;
        }
        return nil ? null : new SoapPrimitive(text.toString());
    }
}
