/* One SOAP call to the stand-in server: its operation, body fields, header fields and session. */
package stub.soap;

import org.w3c.dom.Element;

import java.util.Map;

public class Call {

    /** The header names no session that the server knows: answered with status 251. */
    static class UnknownSession extends Exception {
    }

    private final SoapServer server;
    private final Element header;
    private final Element body;

    Call(SoapServer server, Element header, Element body) {
        this.server = server;
        this.header = header;
        this.body = body;
    }

    public String op() {
        return body.getLocalName();
    }

    /** A field of the operation's body, "" when absent. */
    public String arg(String tag) {
        return SoapServer.text(body, tag);
    }

    public Element body() {
        return body;
    }

    /** A field of the SecuredWebServiceHeader1 header, "" when absent. */
    public String header(String tag) {
        return SoapServer.text(header, tag);
    }

    /** The signed-in user of the header's session (SID); a session it does not know answers 251. */
    public Map<String, String> user() throws UnknownSession {
        Map<String, String> user = server.session(header("SID"));
        if (user == null) {
            throw new UnknownSession();
        }
        return user;
    }

    public Store store() {
        return server.store();
    }

    public SoapServer server() {
        return server;
    }
}
