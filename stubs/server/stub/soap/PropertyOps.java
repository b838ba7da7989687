/*
 * Stand-in server: the signed-in owner's or tenant's units (OAM_GET_PARTNER_CONTRACT_DETAILS for
 * the dashboard, OAM_GET_PARTNER_CONTRACT for the older home screen), a unit's tickets
 * (OAM_GET_PARTNER_TICKETS), a building's notices and events (OAM_GET_NOTICE_EVENT), and a unit's
 * photos and documents (OAM_BUILDING_FILES_GET lists them, OAM_BUILDING_FILE uploads them; the
 * stored files are served at /files/<ID>).
 *
 * Tables, their fields as the screens read them (other parts add records with the same names):
 * - "ticket": REQUEST_NO, PROCESS_TYPE_DESC, CATEGORY_DESC ("Maintenance", "Common area" or
 *   "Service Request": the counts of the property details), SUB_CATEGORY_DESC, SUB_CATEGORY_CODE,
 *   POSTING_DATE (yyyy-MM-dd), POSTING_TIME (HH:mm:ss), PRIORITY, BUILDING_NO (SGENR),
 *   RENTAL_UNIT (FLAT), STATUS ("Created", "In Progress", "Completed"; "Closed" ones are not listed),
 *   IMAGE_URL; and the keys
 *   PARTNER (who raised it: OAM_TICKET_CREATE's sPartnerID, the owner's PartnerID or the tenant's
 *   USER_ID) and PRODUCT_ID (the unit's FL_SALES or FL_OAM: OAM_TICKET_CREATE's sProductId).
 *   A partner's tickets on a unit are those with its PARTNER and the unit's FL_SALES or FL_OAM.
 * - "event": TYPE ("1" event, "2" notice, "3" nearby facility), START_DATE, START_TIME,
 *   END_DATE, END_TIME, EVENT, DESCRIPTION_1, EVENT_IMAGE_URL, LOCATION; keys BUKRS and SGENR
 *   (the building).
 * - "file": ID, BUKRS, SGENR, UNIT (FLAT), FILE_AREA ("1" photo, "2" document), FILE_NAME,
 *   FILE_TYPE, CONTENT (Base64); FILE_URL is computed.
 */
package stub.soap;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class PropertyOps implements SoapServer.Area {

    @Override
    public void install(SoapServer server) {
        server.operation("OAM_GET_PARTNER_CONTRACT_DETAILS", call -> {
            Store store = call.store();
            Map<String, String> user = call.user();
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> contract : units(call)) {
                Map<String, String> row = new LinkedHashMap<>(contract);
                row.put("TICKET_COUNT", String.valueOf(tickets(store, partnerOf(user), contract).size()));
                row.put("EVENT_COUNT", String.valueOf(store.find("event", "BUKRS", contract.get("BUKRS"),
                        "SGENR", contract.get("SGENR"), "TYPE", "1").size()));
                row.put("NOTICE_COUNT", String.valueOf(store.find("event", "BUKRS", contract.get("BUKRS"),
                        "SGENR", contract.get("SGENR"), "TYPE", "2").size()));
                xml.append(Xml.row("CONTRACT", row));
            }
            return Xml.dataSet(xml.toString());
        });
        server.operation("OAM_GET_PARTNER_CONTRACT", call -> {
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> contract : units(call)) {
                xml.append(Xml.row("CONTRACT", contract, "SGENR", "FLAT", "XWETEXT", "BUKRS", "BUILD_NAME",
                        "MEASVALUE", "MEASUNIT", "UNIT_DESC", "FL_SALES", "FL_OAM", "IMG_SOURCE", "DEWA_NO", "ZROOMS"));
            }
            return Xml.dataSet(xml.toString());
        });

        server.operation("OAM_GET_PARTNER_TICKETS", call -> {
            String flSales = call.arg("sFLSALES");
            String flOam = call.arg("sFLOAM");
            Map<String, String> unit = null;
            for (Map<String, String> contract : units(call)) {
                if (!flSales.isEmpty() && flSales.equals(contract.get("FL_SALES"))
                        || !flOam.isEmpty() && flOam.equals(contract.get("FL_OAM"))) {
                    unit = contract;
                }
            }
            if (unit == null) {
                return Xml.dataSet("<Error>" + Xml.el("ErrorMsg", "Requests@No such unit among your properties.") + "</Error>");
            }
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> ticket : tickets(call.store(), call.arg("sPartner"), unit)) {
                xml.append(Xml.row("TICKETS", ticket, "PROCESS_TYPE_DESC", "CATEGORY_DESC", "SUB_CATEGORY_DESC",
                        "SUB_CATEGORY_CODE", "POSTING_DATE", "POSTING_TIME", "REQUEST_NO", "PRIORITY", "BUILDING_NO",
                        "RENTAL_UNIT", "STATUS", "IMAGE_URL"));
            }
            return Xml.dataSet(xml.toString());
        });

        server.operation("OAM_GET_NOTICE_EVENT", call -> {
            String bukrs = call.arg("sBukrs");
            String sgenr = call.arg("sSgenr");
            if (units(call).stream().noneMatch(c -> c.get("BUKRS").equals(bukrs) && c.get("SGENR").equals(sgenr))) {
                return Xml.dataSet("<Error>" + Xml.el("ErrorMsg", "Community@No such building.") + "</Error>");
            }
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> event : call.store().find("event", "BUKRS", bukrs, "SGENR", sgenr)) {
                xml.append(Xml.row("DATA", event, "TYPE", "START_DATE", "START_TIME", "END_DATE", "END_TIME",
                        "EVENT", "DESCRIPTION_1", "EVENT_IMAGE_URL", "LOCATION"));
            }
            return Xml.dataSet(xml.toString());
        });

        server.operation("OAM_BUILDING_FILES_GET", call -> {
            Map<String, String> unit = unit(call);
            if (unit == null) {
                return Xml.dataSet(result("4", "Documents@No such unit among your properties."));
            }
            String base = "http://127.0.0.1:" + server.http().getAddress().getPort() + "/files/";
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> file : call.store().find("file", "BUKRS", unit.get("BUKRS"),
                    "SGENR", unit.get("SGENR"), "UNIT", unit.get("FLAT"))) {
                Map<String, String> row = new LinkedHashMap<>(file);
                row.put("FILE_URL", base + file.get("ID"));
                xml.append(Xml.row("DATA", row, "FILE_AREA", "FILE_NAME", "FILE_URL", "FILE_TYPE"));
            }
            return Xml.dataSet(xml + result("0", ""));
        });

        server.operation("OAM_BUILDING_FILE", call -> {
            Map<String, String> unit = unit(call);
            if (unit == null) {
                return Xml.dataSet(result("4", "Documents@No such unit among your properties."));
            }
            List<Map<String, String>> files = new ArrayList<>();
            NodeList list = call.body().getElementsByTagNameNS("*", "ZSTR_BUILDING_FILE");
            for (int i = 0; i < list.getLength(); i++) {
                Element item = (Element) list.item(i);
                Map<String, String> file = new LinkedHashMap<>();
                file.put("BUKRS", unit.get("BUKRS"));
                file.put("SGENR", unit.get("SGENR"));
                file.put("UNIT", unit.get("FLAT"));
                file.put("FILE_AREA", SoapServer.text(item, "FileArea"));
                file.put("FILE_NAME", SoapServer.text(item, "fileName"));
                file.put("FILE_TYPE", SoapServer.text(item, "FileType"));
                file.put("CONTENT", SoapServer.text(item, "FileContent"));
                if (!file.get("FILE_AREA").matches("[12]") || file.get("FILE_NAME").isEmpty() || !isBase64(file.get("CONTENT"))) {
                    return Xml.dataSet(result("4", "Upload@The file " + file.get("FILE_NAME") + " could not be read."));
                }
                files.add(file);
            }
            if (files.isEmpty()) {
                return Xml.dataSet(result("4", "Upload@No file was sent."));
            }
            for (Map<String, String> file : files) {
                file.put("ID", call.store().next("building_file"));
                call.store().add("file", file);
            }
            return Xml.dataSet(result("0", ""));
        });

        server.http().createContext("/files/", exchange -> {
            Map<String, String> file = server.store().first("file", "ID",
                    exchange.getRequestURI().getPath().substring("/files/".length()));
            if (file == null) {
                SoapServer.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = file.get("FILE_TYPE").toLowerCase();
                SoapServer.send(exchange, 200, type.equals("pdf") ? "application/pdf" : "image/" + type,
                        Base64.getMimeDecoder().decode(file.get("CONTENT")));
            }
        });
    }

    /** The units that the signed-in user may see: an owner's contracts, or a tenant's unit. */
    static List<Map<String, String>> units(Call call) throws Call.UnknownSession {
        Map<String, String> user = call.user();
        return user.containsKey("SWENR")
                ? call.store().find("contract", "SGENR", user.get("SGENR"), "FLAT", user.get("SWENR"))
                : call.store().find("contract", "PARTNER", user.get("PartnerID"));
    }

    /** The signed-in user's unit named by sBukrs, sSgenr and sUnit, or null. */
    private static Map<String, String> unit(Call call) throws Call.UnknownSession {
        for (Map<String, String> contract : units(call)) {
            if (contract.get("BUKRS").equals(call.arg("sBukrs")) && contract.get("SGENR").equals(call.arg("sSgenr"))
                    && contract.get("FLAT").equals(call.arg("sUnit"))) {
                return contract;
            }
        }
        return null;
    }

    /** The partner number the app signs in with: an owner's PartnerID, a tenant's USER_ID. */
    static String partnerOf(Map<String, String> user) {
        return user.containsKey("SWENR") ? user.get("USER_ID") : user.get("PartnerID");
    }

    /** The partner's open (not closed) tickets on a unit, newest first. */
    static List<Map<String, String>> tickets(Store store, String partner, Map<String, String> unit) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> ticket : store.find("ticket", "PARTNER", partner)) {
            String product = ticket.getOrDefault("PRODUCT_ID", "");
            if (!product.isEmpty() && (product.equals(unit.get("FL_SALES")) || product.equals(unit.get("FL_OAM")))
                    && !ticket.get("STATUS").equals("Closed")) {
                found.add(0, ticket);
            }
        }
        return found;
    }

    private static String result(String subrc, String message) {
        return "<RESULT>" + Xml.el("EX_SUBRC", subrc) + Xml.el("EX_MSG", message) + "</RESULT>";
    }

    private static boolean isBase64(String text) {
        String plain = text.replaceAll("\\s", "");
        return plain.matches("[A-Za-z0-9+/]+=*") && plain.length() % 4 == 0;
    }
}
