/* Stand-in server: the service status that every start asks for (GET_SERVICE_STATUS). */
package stub.soap;

import java.util.Map;

class StatusOps implements SoapServer.Area {

    @Override
    public void install(SoapServer server) {
        server.operation("GET_SERVICE_STATUS", call -> {
            if (!call.header("SID").isEmpty()) {
                call.user(); // a signed-in app's session must still be known
            }
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> status : call.store().rows("status")) {
                xml.append(Xml.row("Status", status));
            }
            for (Map<String, String> result : call.store().rows("result")) {
                xml.append(Xml.row("Result", result));
            }
            return Xml.dataSet(xml.toString());
        });
    }
}
