/*
 * Stand-in for the app's SOAP service (fnePropertyWS), which can't be had here. JDK only.
 * It speaks what app.net.WebServiceUtil.invokeSoap sends: a POST with the SOAPAction
 * http://tempuri.org/fnePropertyWS, the SecuredWebServiceHeader1 header and the fnePropertyWS
 * body, both encrypted as app.net.CryptoUtil does (Crypto here), and it answers in
 * fnePropertyWSResult. Each operation answers from the seed data (stubs/seed/*.xml) and from what
 * the app stored through it (Store); 251 is the answer for a session it does not know, 500 for a fault.
 * Start: java -cp <classes> stub.soap.SoapServer [port] [seed folder]
 */
package stub.soap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapServer {

    public static final int PORT = 8770;
    public static final String SEED = "stubs/seed";

    /** One SOAP operation: the plain XML answer to a call. */
    public interface Operation {
        String answer(Call call) throws Exception;
    }

    /** A part of the service: registers its operations (and any other pages) on start. */
    public interface Area {
        void install(SoapServer server);
    }

    // every area of the service; each later part of the app adds its own
    private static final Area[] AREAS = {new StatusOps(), new AccountOps(), new PropertyOps(), new TicketOps(),
            new CommunityOps(), new TenantAmenityOps(), new SnagOps(), new PaymentOps()};

    private final HttpServer http;
    private final Store store;
    private final Map<String, Operation> operations = new HashMap<>();
    private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<>();

    public SoapServer(int port, String seedFolder) throws Exception {
        store = Store.load(seedFolder);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        for (Area area : AREAS) {
            area.install(this);
        }
    }

    public static SoapServer start(int port, String seedFolder) throws Exception {
        SoapServer server = new SoapServer(port, seedFolder);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    public HttpServer http() {
        return http;
    }

    public void operation(String name, Operation operation) {
        operations.put(name, operation);
    }

    /** Opens a session for a user record; its id goes back to the app as SID. */
    public String openSession(Map<String, String> user) {
        String sid = store.next("session");
        sessions.put(sid, user);
        return sid;
    }

    public void closeSession(String sid) {
        sessions.remove(sid);
    }

    Map<String, String> session(String sid) {
        return sid.isEmpty() ? null : sessions.get(sid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST only");
            }
            Element envelope = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String header = Crypto.decrypt(text(envelope, "SecuredWebServiceHeader1"));
            Element body = parse(Crypto.decrypt(text(envelope, "fnePropertyWS")));
            Call call = new Call(this, parse("<header>" + header + "</header>"), body);
            Operation operation = operations.get(call.op());
            if (operation == null) {
                throw new IllegalArgumentException("unknown operation " + call.op());
            }
            String answer = operation.answer(call);
            status = 200;
            reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<fnePropertyWSResponse xmlns=\"http://tempuri.org/\"><fnePropertyWSResult>"
                    + Crypto.encrypt(answer)
                    + "</fnePropertyWSResult></fnePropertyWSResponse></soap:Body></soap:Envelope>";
        } catch (Call.UnknownSession e) {
            status = 251;
            reply = "session unknown";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Server</faultcode><faultstring>" + Xml.esc(String.valueOf(e)) + "</faultstring>"
                    + "</soap:Fault></soap:Body></soap:Envelope>";
        }
        send(exchange, status, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return doc.getDocumentElement();
    }

    static String text(Element parent, String localName) {
        Node node = parent.getElementsByTagNameNS("*", localName).item(0);
        return node == null ? "" : node.getTextContent().trim();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, args.length > 1 ? args[1] : SEED);
        System.out.println("SOAP stand-in listening on http://127.0.0.1:" + port + "/");
    }
}
