/* Stand-in server: the signed-in owner's or tenant's units (OAM_GET_PARTNER_CONTRACT_DETAILS). */
package stub.soap;

import java.util.List;
import java.util.Map;

class PropertyOps implements SoapServer.Area {

    @Override
    public void install(SoapServer server) {
        server.operation("OAM_GET_PARTNER_CONTRACT_DETAILS", call -> {
            Map<String, String> user = call.user();
            List<Map<String, String>> contracts = user.containsKey("SWENR")
                    ? call.store().find("contract", "SGENR", user.get("SGENR"), "FLAT", user.get("SWENR"))
                    : call.store().find("contract", "PARTNER", call.arg("sPartner"));
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> contract : contracts) {
                xml.append(Xml.row("CONTRACT", contract));
            }
            return Xml.dataSet(xml.toString());
        });
    }
}
