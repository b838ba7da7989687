/*
 * Stand-in server: snag inspection appointments. GET_SLOTS_FOR_BUILDING lists, for each unit of the
 * partner, the free inspection slots of its building (a slot is taken while a booking holds its
 * building, day and TIME_SLOT) and the unit's bookings; SET_APPOINTMENT_SCHEDULE books (sAction CRT)
 * or cancels (CAN) one. It also stands in for the outside inspection service that files the report
 * of a completed inspection: GET /inspections/<ZKEY>/api/OnsiteApi/GetPDFInspectionByFilter?key=..&PlanID=..
 * answers that report as a one-page PDF.
 */
package stub.soap;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SnagOps implements SoapServer.Area {

    static final String REPORTS = "/inspections/";
    private static final String REPORT_PATH = "/api/OnsiteApi/GetPDFInspectionByFilter";

    @Override
    public void install(SoapServer server) {
        server.operation("GET_SLOTS_FOR_BUILDING", call -> {
            call.user();
            Store store = call.store();
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> unit : store.find("contract", "PARTNER", call.arg("sPartner"))) {
                for (Map<String, String> slot : store.find("snagslot", "SGENR", unit.get("SGENR"))) {
                    if (holder(store, slot) == null) {
                        Map<String, String> free = new LinkedHashMap<>(slot);
                        free.put("ZZFL_UNIT_NO", unit.get("FLAT"));
                        xml.append(Xml.row("SLOTS", free, "SGENR", "ZZFL_UNIT_NO", "APT_SLOT", "APT_DATE", "TIME_SLOT",
                                "FROM_TIME", "TO_TIME"));
                    }
                }
                for (Map<String, String> booking : store.find("snagbooking", "SGENR", unit.get("SGENR"),
                        "ZZFL_UNIT_NO", unit.get("FLAT"))) {
                    xml.append(Xml.row("BOOKED", booking));
                }
            }
            return Xml.dataSet(xml.toString());
        });

        server.operation("SET_APPOINTMENT_SCHEDULE", call -> {
            Map<String, String> user = call.user();
            Store store = call.store();
            Map<String, String> unit = store.first("contract", "PARTNER", user.getOrDefault("PartnerID", ""),
                    "SGENR", call.arg("sBuilding"), "FLAT", call.arg("sUnitNO"));
            if (unit == null) {
                return error("Unit " + call.arg("sUnitNO") + " is not one of your units.");
            }
            if (call.arg("sAction").equals("CRT")) {
                Map<String, String> slot = store.first("snagslot", "SGENR", unit.get("SGENR"),
                        "APT_DATE", call.arg("sAptDate"), "TIME_SLOT", call.arg("sTimeSlot"));
                if (slot == null) {
                    return error("There is no inspection slot " + call.arg("sTimeSlot") + " on " + call.arg("sAptDate") + ".");
                }
                if (holder(store, slot) != null) {
                    return error("This slot has just been booked. Please choose another one.");
                }
                Map<String, String> booking = new LinkedHashMap<>();
                booking.put("APT_OWNER", user.get("PartnerID"));
                booking.put("SGENR", unit.get("SGENR"));
                booking.put("ZZFL_UNIT_NO", unit.get("FLAT"));
                for (String field : new String[] {"APT_SLOT", "APT_DATE", "TIME_SLOT", "FROM_TIME", "TO_TIME"}) {
                    booking.put(field, slot.get(field));
                }
                booking.put("EX_SGENR", unit.get("SGENR"));
                booking.put("EX_ZZFL_UNIT_NO", unit.get("FLAT"));
                booking.put("EX_PLAN_ID", "PL-" + store.next("snagplan"));
                booking.put("ZKEY", unit.get("RECNNR"));
                booking.put("SNAG_STAT", "BOOK");
                booking.put("SNAG_DESC", "Inspection booked");
                booking.put("STATUS", "BOOKED");
                store.add("snagbooking", booking);
                return appointment(booking, "Snag inspection booked for " + slot.get("APT_DATE") + " at "
                        + slot.get("FROM_TIME").substring(0, 5) + ".");
            }
            if (call.arg("sAction").equals("CAN")) {
                Map<String, String> booking = store.first("snagbooking", "SGENR", unit.get("SGENR"),
                        "ZZFL_UNIT_NO", unit.get("FLAT"), "APT_DATE", call.arg("sAptDate"),
                        "TIME_SLOT", call.arg("sTimeSlot"), "APT_OWNER", call.arg("sAptOwner"));
                if (booking == null) {
                    return error("No inspection of unit " + unit.get("FLAT") + " is booked for that slot.");
                }
                if (booking.get("SNAG_STAT").equals("COMP")) {
                    return error("This inspection is complete and can no longer be cancelled.");
                }
                store.remove("snagbooking", booking);
                return appointment(booking, "Snag inspection of " + booking.get("APT_DATE") + " cancelled.");
            }
            return error("Unknown action " + call.arg("sAction") + ".");
        });

        server.http().createContext(REPORTS, exchange -> {
            String path = exchange.getRequestURI().getPath();
            String zkey = path.substring(REPORTS.length(), Math.max(REPORTS.length(), path.indexOf('/', REPORTS.length())));
            Map<String, String> query = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : (raw == null ? "" : raw).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            Map<String, String> booking = path.endsWith(REPORT_PATH) && !query.getOrDefault("key", "").isEmpty()
                    ? server.store().first("snagbooking", "ZKEY", zkey, "EX_PLAN_ID", query.getOrDefault("PlanID", ""),
                    "SNAG_STAT", "COMP")
                    : null;
            if (booking == null) {
                SoapServer.send(exchange, 404, "text/plain", "no inspection report".getBytes(StandardCharsets.UTF_8));
            } else {
                SoapServer.send(exchange, 200, "application/pdf", report(booking));
            }
        });
    }

    /** The booking that holds a slot, or null while it is free. */
    private static Map<String, String> holder(Store store, Map<String, String> slot) {
        List<Map<String, String>> holders = store.find("snagbooking", "SGENR", slot.get("SGENR"),
                "APT_DATE", slot.get("APT_DATE"), "TIME_SLOT", slot.get("TIME_SLOT"));
        return holders.isEmpty() ? null : holders.get(0);
    }

    private static String appointment(Map<String, String> booking, String message) {
        return Xml.dataSet("<Appointment>" + Xml.el("APT_OWNER", booking.get("APT_OWNER")) + Xml.el("E_MSG", message)
                + "</Appointment>");
    }

    private static String error(String message) {
        return Xml.dataSet("<Error>" + Xml.el("ErrorMsg", message) + "</Error>");
    }

    /** A one-page PDF that names the inspection: unit, day and the inspection's description. */
    static byte[] report(Map<String, String> booking) {
        return Pdf.page(List.of("Snag inspection report - unit " + booking.get("ZZFL_UNIT_NO") + ", " + booking.get("APT_DATE")
                + ", plan " + booking.get("EX_PLAN_ID") + ": " + booking.get("SNAG_DESC")));
    }
}
