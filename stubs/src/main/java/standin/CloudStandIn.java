// Stand-in for the cloud service, written for this project: the real one can't be reached here.
// A plain HTTPS server on 127.0.0.1 that answers the six SOAP methods the library calls, prints
// every request, and relays the commands typed on its standard input as a device would send them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Its key comes from the JVM's default SSL context: start it with -Djavax.net.ssl.keyStore.
 */
public final class CloudStandIn {

    private final HttpsServer server;

    /**
     * Each queued command: id, command, arguments, and the computer identifier to send, null for
     * the registered one.
     */
    private final ArrayDeque<String[]> commands = new ArrayDeque<String[]>();

    private String computerIdentifier;

    private int lastCommandId;

    /**
     * Every request received, the method with its parameters, in order.
     */
    public final BlockingQueue<SoapObject> requests = new LinkedBlockingQueue<SoapObject>();

    public CloudStandIn(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/Cloud.asmx", this::handle);
        server.start();
    }

    /**
     * The next request of that method received, waiting up to 20 seconds; null when none came.
     * Requests of other methods received before it are dropped.
     */
    public SoapObject next(String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        for (SoapObject request; (request = requests.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (request.getName().equals(method)) {
                return request;
            }
        }
        return null;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Queues "COMMAND ARGUMENTS" for the next RegisterInstance, addressed to computerIdentifier, or to
     * the registered instance where it is null.
     */
    public synchronized void queue(String line, String computerIdentifier) {
        String[] parts = line.trim().split(" ", 2);
        String[] command = {Integer.toString(++lastCommandId), parts[0], (parts.length > 1) ? parts[1] : "", computerIdentifier};
        commands.add(command);
        System.out.println("Queued command " + command[0] + ": " + line.trim());
    }

    private void handle(HttpExchange exchange) throws IOException {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        try {
            envelope.parse(exchange.getRequestBody());
            SoapObject request = (SoapObject) envelope.bodyIn;
            StringBuilder text = new StringBuilder();
            print(text, "", request.getName(), request);
            System.out.print(text);
            requests.add(request);
            envelope.setOutputSoapObject(answer(request));
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                envelope.write(out);
            }
        } catch (Exception ex) {
            System.out.println("Request failed: " + ex);
            exchange.close();
        }
    }

    /**
     * The response element: for RegisterInstance, GetServerInfo and SendNotification with its
     * result, for any other method empty.
     */
    private synchronized SoapObject answer(SoapObject request) {
        String ns = request.getNamespace();
        String method = request.getName();
        SoapObject response = new SoapObject(ns, method + "Response");
        SoapObject result = new SoapObject(ns, method + "Result");
        switch (method) {
            case "RegisterInstance":
                computerIdentifier = ((SoapObject) request.getProperty("computer")).getProperty("ComputerIdentifier").toString();
                for (String[] command; (command = commands.poll()) != null; ) {
                    result.addProperty("RemoteCommand", new SoapObject(ns, "RemoteCommand")
                            .addProperty("id", command[0])
                            .addProperty("expirationDateTime", LocalDateTime.now().plusMinutes(10).toString())
                            .addProperty("ComputerIdentifier", (command[3] == null) ? computerIdentifier : command[3])
                            .addProperty("MobileDeviceIdentifier", "stand-in device")
                            .addProperty("Command", command[1])
                            .addProperty("Arguments", command[2]));
                }
                return response.addProperty(result.getName(), result);
            case "GetServerInfo":
                result.addProperty("BuildNumber", 1).addProperty("IsCustomServer", true)
                        .addProperty("MinRefreshInterval", 1).addProperty("MaxRefreshInterval", 3);
                return response.addProperty(result.getName(), result);
            case "SendNotification":
                return response.addProperty(result.getName(), true);
            default:
                return response;
        }
    }

    /**
     * One line a structure, its text properties on it, and the structures inside it indented below.
     */
    private static void print(StringBuilder text, String indent, String name, SoapObject object) {
        PropertyInfo info = new PropertyInfo();
        text.append(indent).append(name).append(':');
        String separator = " ";
        for (int i = 0; i < object.getPropertyCount(); i++) {
            if (!(object.getProperty(i) instanceof SoapObject)) {
                object.getPropertyInfo(i, null, info);
                text.append(separator).append(info.name).append('=').append(String.valueOf(object.getProperty(i)).replace("\n", "\\n"));
                separator = ", ";
            }
        }
        text.append('\n');
        for (int i = 0; i < object.getPropertyCount(); i++) {
            if (object.getProperty(i) instanceof SoapObject) {
                object.getPropertyInfo(i, null, info);
                print(text, indent + "  ", info.name, (SoapObject) object.getProperty(i));
            }
        }
    }

    /**
     * Serves on the port given, 8443 by default, and queues a command for each line typed.
     */
    public static void main(String[] args) throws Exception {
        CloudStandIn standIn = new CloudStandIn((args.length > 0) ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stand-in cloud service at https://localhost:" + standIn.getPort() + "/Cloud.asmx");
        System.out.println("Type COMMAND ARGUMENTS to send a command, such as GET_COMPUTER_DETAILS");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) {
                standIn.queue(line, null);
            }
        }
    }
}
