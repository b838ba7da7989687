/*
 * Stand-in server: maintenance, common-area and service requests, and tracking them. The request
 * categories of a building (OAM_GET_CATEGORIES_MAINTAINANCE, OAM_GET_CATEGORIES,
 * OAM_GET_CATEGORIES_COMMONAREA, OAM_GET_CATEGORIES_SERVICE_REQUEST), raising a ticket on one of the
 * signed-in user's units (OAM_TICKET_CREATE), into the "ticket" table that PropertyOps lists.
 */
package stub.soap;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class TicketOps implements SoapServer.Area {

    @Override
    public void install(SoapServer server) {
        server.operation("OAM_GET_CATEGORIES_MAINTAINANCE", call -> {
            call.user();
            return Xml.dataSet(rows(call, "maintenanceCategory", "MAINTAIANCE", "MANDT", "SEGMENT_TYPE", "PROCESS_TYPE",
                    "CATEGORY1", "NO_DISPLAY", "EMP_RESP", "TYPE_DESC_EN", "TYPE_DESC_AR", "CAT1_DESC_EN", "CAT1_DESC_AR",
                    "NOC_FEE_X", "OAM_DISPLAY", "CAT1_IMG"));
        });
        server.operation("OAM_GET_CATEGORIES", call -> {
            call.user();
            return Xml.dataSet(rows(call, "maintenanceItem", "DATA", "MANDT", "SEGMENT_TYPE", "PROCESS_TYPE", "CATEGORY1",
                    "NO_DISPLAY", "EMP_RESP", "TYPE_DESC_EN", "TYPE_DESC_AR", "CAT1_DESC_EN", "CAT1_DESC_AR", "CAT2_DESC_EN",
                    "NOC_FEE_X", "OAM_DISPLAY", "CATEGORY2"));
        });
        server.operation("OAM_GET_CATEGORIES_COMMONAREA", call -> {
            call.user();
            return Xml.dataSet(rows(call, "commonArea", "COMMONAREA", "CAT1_DESC_EN", "CAT1_IMG", "CATEGORY1")
                    + rows(call, "commonAreaItem", "ITEMS", "CAT2_DESC_EN", "CATEGORY1", "CATEGORY2", "PROCESS_TYPE"));
        });
        server.operation("OAM_GET_CATEGORIES_SERVICE_REQUEST", call -> {
            call.user();
            return Xml.dataSet(rows(call, "serviceType", "CATEGORY", "TYPE_DESC_EN", "CAT1_IMG", "PROCESS_TYPE")
                    + rows(call, "serviceCategory1", "SUBCATEGORY_ONE", "CAT1_DESC_EN", "PROCESS_TYPE", "CATEGORY1")
                    + rows(call, "serviceCategory2", "SUBCATEGORY_TWO", "CATEGORY1", "CATEGORY2", "CAT2_DESC_EN", "PROCESS_TYPE")
                    + rows(call, "serviceCategory3", "SUBCATEGORY_THREE", "PROCESS_TYPE", "CATEGORY1", "CATEGORY2", "CATEGORY3",
                    "CAT3_DESC_EN"));
        });
        server.operation("OAM_TICKET_CREATE", TicketOps::create);
    }

    /** The records of a category table for the building asked for (sBukrs, sSgenr): those of every building first. */
    private static String rows(Call call, String table, String tag, String... fields) {
        List<Map<String, String>> records = new ArrayList<>(call.store().find(table, "BUKRS", "", "SGENR", ""));
        if (!call.arg("sSgenr").isEmpty()) {
            records.addAll(call.store().find(table, "BUKRS", call.arg("sBukrs"), "SGENR", call.arg("sSgenr")));
        }
        StringBuilder xml = new StringBuilder();
        for (Map<String, String> record : records) {
            xml.append(Xml.row(tag, record, fields));
        }
        return xml.toString();
    }

    /** OAM_TICKET_CREATE: a ticket on the unit whose FL_SALES or FL_OAM is sProductId, for the category sCategory. */
    private static String create(Call call) throws Exception {
        Map<String, String> user = call.user();
        boolean tenant = user.containsKey("SWENR");
        Map<String, String> unit = null;
        for (Map<String, String> contract : call.store().rows("contract")) {
            boolean product = call.arg("sProductId").equals(contract.get("FL_SALES")) || call.arg("sProductId").equals(contract.get("FL_OAM"));
            boolean own = tenant ? contract.get("SGENR").equals(user.get("SGENR")) && contract.get("FLAT").equals(user.get("SWENR"))
                    : contract.get("PARTNER").equals(user.get("PartnerID"));
            if (product && own) {
                unit = contract;
            }
        }
        if (unit == null) {
            return error("Request@This unit is not one of yours.");
        }
        // the kind of ticket (CATEGORY_DESC, as the lists split them) follows the table that holds the category:
        // a maintenance or common-area item, or a service-request category of any of the three levels
        String type = call.arg("sRequestType");
        String code = call.arg("sCategory");
        String kind = "Maintenance";
        Map<String, String> category = call.store().first("maintenanceItem", "PROCESS_TYPE", type, "CATEGORY2", code);
        String description = "CAT2_DESC_EN";
        if (category == null) {
            kind = "Common area";
            category = call.store().first("commonAreaItem", "PROCESS_TYPE", type, "CATEGORY2", code);
        }
        for (int level = 3; category == null && level > 0; level--) {
            kind = "Service Request";
            category = call.store().first("serviceCategory" + level, "PROCESS_TYPE", type, "CATEGORY" + level, code);
            description = "CAT" + level + "_DESC_EN";
        }
        if (category == null) {
            return error("Request@Unknown request category " + type + "/" + code + ".");
        }
        LocalDateTime now = LocalDateTime.now();
        Map<String, String> ticket = new LinkedHashMap<>();
        ticket.put("PARTNER", tenant ? user.get("USER_ID") : user.get("PartnerID"));
        ticket.put("PRODUCT_ID", call.arg("sProductId"));
        ticket.put("REQUEST_NO", call.store().next("ticket"));
        ticket.put("PROCESS_TYPE_DESC", kind.equals("Common area") ? "Common Area" : kind);
        ticket.put("CATEGORY_DESC", kind);
        ticket.put("SUB_CATEGORY_DESC", category.get(description));
        ticket.put("SUB_CATEGORY_CODE", code);
        ticket.put("POSTING_DATE", now.format(DateTimeFormatter.ISO_LOCAL_DATE));
        ticket.put("POSTING_TIME", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        ticket.put("PRIORITY", "Medium");
        ticket.put("BUILDING_NO", unit.get("SGENR"));
        ticket.put("RENTAL_UNIT", unit.get("FLAT"));
        ticket.put("STATUS", "Created");
        ticket.put("IMAGE_URL", "");
        ticket.put("REQUEST_TYPE", type);
        ticket.put("STATUS_CODE", call.arg("sStatus"));
        ticket.put("APPOINTMENT_DATE", call.arg("sAppointmentDate"));
        ticket.put("APPOINTMENT_TIME", call.arg("sAppointmentTime"));
        ticket.put("MESSAGE", call.arg("sMessage"));
        NodeList files = call.body().getElementsByTagNameNS("*", "AttachFile");
        for (int i = 0; i < files.getLength(); i++) {
            Map<String, String> file = new LinkedHashMap<>();
            file.put("REQUEST_NO", ticket.get("REQUEST_NO"));
            for (String field : new String[]{"FileName", "FileType", "FileSize", "FileContent"}) {
                file.put(field, SoapServer.text((Element) files.item(i), field));
            }
            call.store().add("ticketFile", file);
        }
        call.store().add("ticket", ticket);
        return Xml.dataSet("<Result>" + Xml.el("EV_OBJECT_ID", ticket.get("REQUEST_NO")) + Xml.el("RESULT_STATUS", "S")
                + Xml.el("MESSAGE", "Your request has been submitted") + "</Result>");
    }

    private static String error(String message) {
        return Xml.dataSet("<Error>" + Xml.el("ErrorMsg", message) + "</Error>");
    }
}
