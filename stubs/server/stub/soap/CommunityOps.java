/*
 * Stand-in server: the signed-in user's notifications (GETSPFM_NOTIFICATIONS_GET), and the two pages
 * the help screens fetch over plain HTTP in place of the service's outside hosts: the FAQ feed (/faq) and the terms page (/terms).
 */
package stub.soap;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves notifications only for the session's own partner, PartnerID for an owner and USER_ID for
 * a tenant, and rebuilds /faq and /terms from the store's rows on every request, so a test changes
 * them by editing the store.
 */
class CommunityOps implements SoapServer.Area {

    @Override
    public void install(SoapServer server) {
        server.operation("GETSPFM_NOTIFICATIONS_GET", call -> {
            Map<String, String> user = call.user();
            String partner = user.containsKey("PartnerID") ? user.get("PartnerID") : user.get("USER_ID");
            if (!partner.equals(call.arg("sPartner"))) {
                return Xml.dataSet("<Error>" + Xml.el("Message", "Notification@Notifications of another partner can't be read") + "</Error>");
            }
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> notification : call.store().find("notification", "PARTNER", partner)) {
                xml.append(Xml.row("Return", notification, "TITLE", "NOTIF_DESCR", "SCHEDULE_DATE"));
            }
            return Xml.dataSet(xml.toString());
        });
        server.http().createContext("/faq", exchange -> page(exchange, faqFeed(server.store())));
        server.http().createContext("/terms", exchange -> {
            StringBuilder xml = new StringBuilder("<TERMSLIST>");
            for (Map<String, String> terms : server.store().rows("terms")) {
                xml.append(Xml.row("TERMS", terms, "TITLE", "CONTENT"));
            }
            page(exchange, xml.append("</TERMSLIST>").toString());
        });
    }

    /** The FAQ records grouped by category, one element per line: the app reads the children by position. */
    private static String faqFeed(Store store) {
        Map<String, StringBuilder> categories = new LinkedHashMap<>();
        for (Map<String, String> faq : store.rows("faq")) {
            categories.computeIfAbsent(faq.get("category"), name -> new StringBuilder("\n" + Xml.el("NAME", name)))
                    .append("\n<ITEM>\n").append(Xml.el("QUESTION", faq.get("question")))
                    .append("\n").append(Xml.el("ANSWER", faq.get("answer"))).append("\n</ITEM>");
        }
        StringBuilder xml = new StringBuilder("<FAQ>");
        categories.values().forEach(items -> xml.append("\n<CATEGORY>").append(items).append("\n</CATEGORY>"));
        return xml.append("\n</FAQ>").toString();
    }

    private static void page(HttpExchange exchange, String xml) throws IOException {
        SoapServer.send(exchange, "GET".equals(exchange.getRequestMethod()) ? 200 : 405, "text/xml; charset=utf-8",
                xml.getBytes(StandardCharsets.UTF_8));
    }
}
