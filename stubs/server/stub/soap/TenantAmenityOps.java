/*
 * Stand-in server: an owner's tenants (OAM_TENANT_DETAILS without sLogin, OAM_TENANT_ADD_MODIFY) and a
 * building's amenities and their bookings (OAM_AMENITY_MASTER, OAM_AMENITY_BOOKED_DATA, OAM_AMENITY_BOOKING).
 * Tenants live in the "tenant" table (core.xml; DISABLE_TEN "E" enabled, "D" disabled, as the screens read it),
 * amenities in "amenity" and bookings in "amenity_booking" (amenities.xml).
 */
package stub.soap;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TenantAmenityOps implements SoapServer.Area {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Override
    public void install(SoapServer server) {
        server.operation("OAM_TENANT_ADD_MODIFY", TenantAmenityOps::addOrModifyTenant);
        server.operation("OAM_AMENITY_MASTER", call -> {
            call.user();
            List<Map<String, String>> amenities = call.store().find("amenity", "BUKRS", call.arg("sBukrs"), "SGENR", call.arg("sSgenr"));
            if (amenities.isEmpty()) {
                return result("4", "Amenities@No amenities found for this building.");
            }
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> amenity : amenities) {
                xml.append(Xml.row("AMENITY", amenity));
            }
            return Xml.dataSet(xml + Xml.row("RESULT", Map.of("EX_SUBRC", "0", "EX_MSG", "")));
        });
        // the screens show this list only when the answer carries no EX_SUBRC
        server.operation("OAM_AMENITY_BOOKED_DATA", call -> {
            call.user();
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> booking : call.store().find("amenity_booking", "BUKRS", call.arg("sBukrs"),
                    "SGENR", call.arg("sSgenr"), "STATUS", "1")) {
                Map<String, String> row = new LinkedHashMap<>(booking);
                Map<String, String> amenity = amenityOf(call.store(), booking);
                for (String field : new String[] {"NAME", "AMENITY_NOTE", "IMAGE_URL"}) {
                    row.put(field, amenity.get(field));
                }
                xml.append(Xml.row("AMENITY", row, "UNIT", "BUKRS", "SGENR", "AMENITY_CODE", "NAME", "FROM_DATE", "FROM_TIME",
                        "TO_DATE", "TO_TIME", "CONTACT_NO", "CONTACT_EMAIL", "BOOKED_BY", "STATUS", "BOOKED_ON", "AMENITY_NOTE",
                        "BOOKED_AT", "IMAGE_URL", "MESSAGE"));
            }
            return Xml.dataSet(xml.toString());
        });
        server.operation("OAM_AMENITY_BOOKING", TenantAmenityOps::book);
    }

    /** OAM_TENANT_DETAILS without sLogin: the tenants of one of the signed-in owner's units. */
    static String tenants(Call call) throws Exception {
        String owner = call.user().getOrDefault("PartnerID", "");
        if (call.store().first("contract", "PARTNER", owner, "SGENR", call.arg("sSgenr"), "FLAT", call.arg("sSwenr")) == null) {
            return result("4", "Tenants@No such unit of yours.");
        }
        StringBuilder xml = new StringBuilder();
        for (Map<String, String> tenant : call.store().find("tenant", "OWNER", owner, "SGENR", call.arg("sSgenr"),
                "SWENR", call.arg("sSwenr"))) {
            xml.append(Xml.row("TENANT", tenant, "NAME", "EMAIL", "MOBILE", "FROM_DATE", "TO_DATE", "BUKRS", "SGENR",
                    "USER_ID", "DISABLE_TEN"));
        }
        return Xml.dataSet(xml + Xml.row("RESULT", Map.of("EX_SUBRC", "0", "EX_MSG", "")));
    }

    /** sOption N adds a tenant to an owner's unit; E changes one: extends (sTodate), disables or enables (sDisable D/E), deletes (sDelete X). */
    private static String addOrModifyTenant(Call call) throws Exception {
        Store store = call.store();
        String owner = call.user().getOrDefault("PartnerID", "");
        String sgenr = call.arg("sSgenr");
        String unit = call.arg("sSwenr");
        LocalDate to = date(call.arg("sTodate"));
        if (call.arg("sOption").equals("N")) {
            LocalDate from = date(call.arg("sFromDate"));
            if (store.first("contract", "PARTNER", owner, "SGENR", sgenr, "FLAT", unit) == null) {
                return result("4", "Add Tenant@No such unit of yours.");
            }
            if (from == null || to == null || !to.isAfter(from)) {
                return result("4", "Add Tenant@The end date must come after the start date.");
            }
            if (store.first("tenant", "SGENR", sgenr, "SWENR", unit, "MOBILE", call.arg("sMobile")) != null) {
                return result("4", "Add Tenant@This mobile number is already a tenant of this unit.");
            }
            String number = store.next("tenant");
            Map<String, String> tenant = new LinkedHashMap<>();
            tenant.put("OWNER", owner);
            tenant.put("USER_ID", "T-" + number);
            tenant.put("SGENR_SNO", sgenr + "-T" + number);
            tenant.put("NAME", call.arg("sName"));
            tenant.put("EMAIL", call.arg("sEmail"));
            tenant.put("MOBILE", call.arg("sMobile"));
            tenant.put("BUKRS", call.arg("sBukrs"));
            tenant.put("SGENR", sgenr);
            tenant.put("SWENR", unit);
            tenant.put("FROM_DATE", from.toString());
            tenant.put("TO_DATE", to.toString());
            tenant.put("DISABLE_TEN", "E");
            store.add("tenant", tenant);
            return result("0", tenant.get("NAME") + " is now a tenant of unit " + unit + ".");
        }
        if (!call.arg("sOption").equals("E")) {
            throw new IllegalArgumentException("OAM_TENANT_ADD_MODIFY option " + call.arg("sOption"));
        }
        Map<String, String> tenant = store.first("tenant", "OWNER", owner, "USER_ID", call.arg("sUserId"), "SGENR", sgenr, "SWENR", unit);
        if (tenant == null) {
            return result("4", "Tenant@No such tenant of this unit.");
        }
        if (call.arg("sDelete").equals("X")) {
            store.remove("tenant", tenant);
            return result("0", tenant.get("NAME") + " has been removed from the unit.");
        }
        String change;
        if (call.arg("sDisable").equals("D") || call.arg("sDisable").equals("E")) {
            change = call.arg("sDisable").equals("D") ? " has been disabled." : " has been enabled.";
            tenant.put("DISABLE_TEN", call.arg("sDisable"));
        } else {
            if (to == null || !to.isAfter(LocalDate.parse(tenant.get("TO_DATE")))) {
                return result("4", "Tenant@The new end date must come after " + LocalDate.parse(tenant.get("TO_DATE")).format(DAY) + ".");
            }
            tenant.put("TO_DATE", to.toString());
            change = "'s tenancy now ends on " + to.format(DAY) + ".";
        }
        tenant.put("EMAIL", call.arg("sEmail"));
        tenant.put("MOBILE", call.arg("sMobile"));
        return result("0", tenant.get("NAME") + change);
    }

    /** sStatus 1 books a free slot of an amenity for a unit of the signed-in user; 2 cancels that unit's booking of it. */
    private static String book(Call call) throws Exception {
        Store store = call.store();
        Map<String, String> user = call.user();
        String unit = call.arg("sUnit");
        boolean mine = user.containsKey("SWENR") ? user.get("SWENR").equals(unit)
                : store.first("contract", "PARTNER", user.get("PartnerID"), "FLAT", unit) != null;
        Map<String, String> amenity = store.first("amenity", "BUKRS", call.arg("sBukrs"), "SGENR", call.arg("sSgenr"),
                "AMENITY_CODE", call.arg("sAmenityCode"));
        LocalDate day = date(call.arg("sFromDate"));
        LocalTime start = time(call.arg("sFromTime"));
        LocalTime end = time(call.arg("sToTime"));
        if (!mine || amenity == null || day == null || start == null || end == null) {
            return result("4", "Amenities@No such amenity, unit, date or time.");
        }
        if (call.arg("sStatus").equals("2")) {
            Map<String, String> booking = store.first("amenity_booking", "BUKRS", amenity.get("BUKRS"), "SGENR", amenity.get("SGENR"),
                    "AMENITY_CODE", amenity.get("AMENITY_CODE"), "UNIT", unit, "FROM_DATE", day.toString(),
                    "FROM_TIME", start.toString() + ":00", "STATUS", "1");
            if (booking == null) {
                return result("4", "Amenities@No such booking of this unit.");
            }
            booking.put("STATUS", "2");
            return result("0", "Your booking of " + amenity.get("NAME") + " on " + day.format(DAY) + " has been cancelled.");
        }
        if (!call.arg("sStatus").equals("1")) {
            throw new IllegalArgumentException("OAM_AMENITY_BOOKING status " + call.arg("sStatus"));
        }
        if (!end.isAfter(start) || !withinOpeningHours(amenity, start, end)) {
            return result("4", "Amenities@" + amenity.get("NAME") + " can be booked only within its opening hours.");
        }
        for (Map<String, String> other : store.find("amenity_booking", "BUKRS", amenity.get("BUKRS"), "SGENR", amenity.get("SGENR"),
                "AMENITY_CODE", amenity.get("AMENITY_CODE"), "FROM_DATE", day.toString(), "STATUS", "1")) {
            if (start.isBefore(LocalTime.parse(other.get("TO_TIME"))) && end.isAfter(LocalTime.parse(other.get("FROM_TIME")))) {
                return result("4", "Amenities@This time is already booked. Kindly choose another slot.");
            }
        }
        Map<String, String> booking = new LinkedHashMap<>();
        booking.put("BOOKING_NO", store.next("amenity_booking"));
        booking.put("BUKRS", amenity.get("BUKRS"));
        booking.put("SGENR", amenity.get("SGENR"));
        booking.put("AMENITY_CODE", amenity.get("AMENITY_CODE"));
        booking.put("UNIT", unit);
        booking.put("FROM_DATE", day.toString());
        booking.put("FROM_TIME", start + ":00");
        booking.put("TO_DATE", day.toString());
        booking.put("TO_TIME", end + ":00");
        booking.put("CONTACT_NO", call.arg("sContactNo"));
        booking.put("CONTACT_EMAIL", call.arg("sContactEmail"));
        booking.put("BOOKED_BY", call.arg("sBookedby"));
        booking.put("STATUS", "1");
        booking.put("BOOKED_ON", LocalDate.now().toString());
        booking.put("BOOKED_AT", LocalTime.now().withNano(0).toString());
        booking.put("MESSAGE", call.arg("sMessage"));
        store.add("amenity_booking", booking);
        return result("0", amenity.get("NAME") + " is booked for " + day.format(DAY) + ", " + start + " to " + end + ".");
    }

    private static boolean withinOpeningHours(Map<String, String> amenity, LocalTime start, LocalTime end) {
        for (String slot : new String[] {"S1", "S2", "S3"}) {
            LocalTime opens = time(amenity.getOrDefault(slot + "_FROM", ""));
            LocalTime closes = time(amenity.getOrDefault(slot + "_TO", ""));
            if (opens != null && closes != null && !start.isBefore(opens) && !end.isAfter(closes)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> amenityOf(Store store, Map<String, String> booking) {
        return store.first("amenity", "BUKRS", booking.get("BUKRS"), "SGENR", booking.get("SGENR"), "AMENITY_CODE", booking.get("AMENITY_CODE"));
    }

    private static String result(String code, String message) {
        return Xml.dataSet(Xml.row("RESULT", Map.of("EX_SUBRC", code, "EX_MSG", message)));
    }

    /** A day as the screens send it: 2026-12-05, 2026/12/05 or 2026/12/5; null when it is none. */
    static LocalDate date(String text) {
        String[] parts = text.trim().split("[-/]");
        try {
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A time of day, HH:mm or HH:mm:ss, to the minute; null when it is none. */
    static LocalTime time(String text) {
        String[] parts = text.trim().split(":");
        try {
            return LocalTime.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
