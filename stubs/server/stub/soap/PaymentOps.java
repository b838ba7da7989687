/*
 * Stand-in server: statement, invoices and payments. The unit's sales statement and its PDF
 * (SALES_CUSTOMER_STATEMENT), the service-fee statement PDF (OAM_PDF_STATEMENT), open invoices
 * (OAM_GET_INVOICES for service fees, OAM_GET_SALES_INVOICES for property installments), a
 * building's payment methods and bank details (OAM_BUILDING_PAYMENT, OAM_PAYMENT_DETAILS),
 * cheque-pickup and bank-transfer requests (OAM_SR_CREATE), payment numbers (PAYMENT_NO_GENERATE)
 * and clearing paid invoices (INCOMING_PAY_CLEAR).
 * It also stands in for the card gateway (a billing service that can't be had here), on the same
 * HTTP server: POST /PaymentGateway takes the form the app posts (token, amt, ref_no, ...,
 * sap-wd-resumeurl) and answers a page that posts the result to the resume address;
 * POST /PaymentReturn answers the page holding that result in the 'finalValue' field. The
 * gateway declines every payment unless a test has called accept(server, paymentNo) for it;
 * INCOMING_PAY_CLEAR clears invoices only for a payment that the gateway itself accepted. Amounts
 * are taken and compared in cents, rounded to two decimals, as a card gateway does.
 */
package stub.soap;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps payments, invoices and contracts as store rows that the SOAP operations and the two HTTP
 * pages read and change in place: a number from PAYMENT_NO_GENERATE starts as NEW, becomes ACCEPT
 * or DECLINE at /PaymentGateway and CLEARED at INCOMING_PAY_CLEAR, which also sets the invoices'
 * open amounts to zero and refreshes the contract's dues.
 */
public class PaymentOps implements SoapServer.Area {

    static final String[] INVOICE_FIELDS = {"PARTNER", "SGENR", "SWENR", "ZZFL_UNIT_NO", "INV_TYPE", "INVOICE_NO",
            "GJAHR", "BLART", "BLDAT", "INV_DUE_DATE", "CURR_DUE_DATE", "PENALTY_CAL_DATE", "INVOICE_AMOUNT",
            "OPEN_AMOUNT", "PAID_AMOUNT", "RESERVED_AMOUNT", "OAM_REMARKS", "RECNNR", "BUKRS", "ALT_PAYEE", "AMT_TYPE",
            "INV_TEXT"};

    /** Test use only: the card holder's bank approves this payment number at the gateway. */
    public static void accept(SoapServer server, String paymentNo) {
        // The payment number must already exist, so a test calls this after PAYMENT_NO_GENERATE
        // and before the app posts to /PaymentGateway, which reads the mark.
        server.store().first("payment", "REF_NO", paymentNo).put("APPROVED", "X");
    }

    @Override
    public void install(SoapServer server) {
        server.operation("SALES_CUSTOMER_STATEMENT", call -> {
            call.user();
            Map<String, String> contract = call.store().first("contract", "PARTNER", call.arg("sPartner"),
                    "BUKRS", call.arg("sBukrs"), "RECNNR", call.arg("sRecnnr"));
            if (contract == null) {
                return Xml.dataSet("<Error>" + Xml.el("ErrorMsg", "Statement@No statement found for this unit.") + "</Error>");
            }
            BigDecimal price = BigDecimal.ZERO, received = BigDecimal.ZERO, late = BigDecimal.ZERO;
            StringBuilder items = new StringBuilder();
            List<String> lines = new ArrayList<>(List.of("Statement of account", "Unit " + contract.get("FLAT")
                    + ", " + contract.get("BUILD_NAME"), "Partner " + contract.get("PARTNER"), ""));
            for (Map<String, String> installment : call.store().find("installment", "RECNNR", contract.get("RECNNR"))) {
                price = price.add(new BigDecimal(installment.get("AMT")));
                received = received.add(new BigDecimal(installment.get("PAID")));
                late = late.add(new BigDecimal(installment.get("LATE")));
                items.append(Xml.row("LIST_ITEMS", installment, "INS_TEXT", "DATE", "AMT"));
                lines.add(installment.get("INS_TEXT") + "  " + installment.get("DATE") + "  AED " + installment.get("AMT"));
            }
            BigDecimal remaining = price.subtract(received);
            lines.addAll(List.of("", "Property price AED " + price, "Payment received AED " + received,
                    "Remaining amount AED " + remaining, "Late payment charges AED " + late));
            return Xml.dataSet("<STATEMENT>" + Xml.el("E_PDF", pdf(lines)) + Xml.el("PROP_PRICE", price.toString())
                    + Xml.el("PAY_RECEIVED", received.toString()) + Xml.el("REMAINING_AMT", remaining.toString())
                    + Xml.el("LATE_CHARGS", late.toString()) + "</STATEMENT>" + items);
        });
        server.operation("OAM_PDF_STATEMENT", call -> {
            call.user();
            Map<String, String> contract = call.store().first("contract", "BUKRS_OAM", call.arg("sBukrs"),
                    "SGENR", call.arg("sSgenr"), "FLAT", call.arg("sSwenr"));
            if (contract == null) {
                return Xml.dataSet(Xml.row("RESULT", Map.of("EX_SUBRC", "8",
                        "EX_MSG", "Statement@No service fee statement found for this unit.")));
            }
            List<String> lines = new ArrayList<>(List.of("Service fee statement", "Unit " + contract.get("FLAT")
                    + ", " + contract.get("BUILD_NAME"), ""));
            for (Map<String, String> invoice : call.store().find("invoice", "BUKRS", contract.get("BUKRS_OAM"),
                    "ZZFL_UNIT_NO", contract.get("FLAT"))) {
                lines.add("Invoice " + invoice.get("INVOICE_NO") + "  " + invoice.get("INV_TEXT") + "  AED "
                        + invoice.get("INVOICE_AMOUNT") + "  open AED " + invoice.get("OPEN_AMOUNT"));
            }
            return Xml.dataSet("<RESULT>" + Xml.el("EX_DATA", pdf(lines)) + Xml.el("EX_SUBRC", "0")
                    + Xml.el("EX_MSG", "") + "</RESULT>");
        });
        // One DataSet holds the open invoices as INVOICE (read by the payment tab) and as INVOICE_1
        // (read by the statement's invoice list).
        server.operation("OAM_GET_INVOICES", call -> {
            call.user();
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> invoice : openInvoices(call)) {
                xml.append(Xml.row("INVOICE", invoice, INVOICE_FIELDS)).append(Xml.row("INVOICE_1", invoice, INVOICE_FIELDS));
            }
            return Xml.dataSet(xml.toString());
        });
        server.operation("OAM_GET_SALES_INVOICES", call -> {
            call.user();
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> invoice : openInvoices(call)) {
                Map<String, String> row = new LinkedHashMap<>(invoice);
                row.put("UNIT_NUM", invoice.get("ZZFL_UNIT_NO"));
                xml.append(Xml.row("INVOICE", row));
            }
            return Xml.dataSet(xml.toString());
        });
        server.operation("OAM_BUILDING_PAYMENT", call -> {
            call.user();
            Map<String, String> methods = call.store().first("buildingPayment", "BUKRS", call.arg("sBukrs"),
                    "SGENR", call.arg("sSgenr"));
            return Xml.dataSet(methods == null ? "" : Xml.row("PAYMENT", methods, "CREDIT_CARD", "CHEQUE", "ETRANSFER"));
        });
        server.operation("OAM_PAYMENT_DETAILS", call -> {
            call.user();
            Map<String, String> details = call.store().first("paymentDetails", "BUKRS", call.arg("sBukrs"),
                    "SGENR", call.arg("sSgenr"));
            if (details == null) {
                return Xml.dataSet("<Error>" + Xml.el("MESSAGE", "Payment@No bank details are set up for this building.") + "</Error>");
            }
            Map<String, String> row = new LinkedHashMap<>(details);
            row.remove("BUKRS");
            row.remove("SGENR");
            return Xml.dataSet(Xml.row("PROCESSTYPE", row));
        });
        server.operation("OAM_SR_CREATE", call -> {
            call.user();
            Map<String, String> contract = call.store().first("contract", "PARTNER", call.arg("sPartner"),
                    "FL_SALES", call.arg("sProductID"));
            if (contract == null) {
                return Xml.dataSet("<Error>" + Xml.el("ErrorMsg", "Payment@No such unit for this partner.") + "</Error>");
            }
            if (call.arg("sProcessType").isEmpty() || call.arg("sCategory").isEmpty()) {
                return Xml.dataSet("<Error>" + Xml.el("MESSAGE", "Payment@The request type is missing.") + "</Error>");
            }
            List<String> files = new ArrayList<>();
            NodeList attached = call.body().getElementsByTagNameNS("*", "AttachFile");
            for (int i = 0; i < attached.getLength(); i++) {
                files.add(SoapServer.text((Element) attached.item(i), "FileName"));
            }
            String number = call.store().next("paymentRequest");
            Map<String, String> request = new LinkedHashMap<>();
            request.put("SR_NO", number);
            request.put("PARTNER", call.arg("sPartner"));
            request.put("FLAT", contract.get("FLAT"));
            for (String field : new String[]{"sProcessType", "sCategory", "sGeo", "sAddress"}) {
                request.put(field.substring(1).toUpperCase(), call.arg(field));
            }
            request.put("FILES", String.join(",", files));
            call.store().add("paymentRequest", request);
            return Xml.dataSet("<OAM_SR_CREATEResponse>" + Xml.el("OAM_SR_CREATEResult", number) + "</OAM_SR_CREATEResponse>");
        });
        server.operation("PAYMENT_NO_GENERATE", call -> {
            call.user();
            String amount = cents(call.arg("dAmount"));
            if (amount.isEmpty() || new BigDecimal(amount).signum() <= 0 || call.arg("sComapanyCode").isEmpty()) {
                return Xml.dataSet("<Error>" + Xml.el("ErrorMsg", "Payment@A payment number needs a company and an amount") + "</Error>");
            }
            String number = call.store().next("paymentNo");
            Map<String, String> payment = new LinkedHashMap<>();
            payment.put("REF_NO", number);
            payment.put("BUKRS", call.arg("sComapanyCode"));
            payment.put("PARTNER", call.arg("sPartner"));
            payment.put("AMOUNT", amount);
            payment.put("STATUS", "NEW");
            call.store().add("payment", payment);
            return Xml.dataSet("<PAYMENT_NO_GENERATEResponse>" + Xml.el("PAYMENT_NO_GENERATEResult", number)
                    + "</PAYMENT_NO_GENERATEResponse>");
        });
        server.operation("INCOMING_PAY_CLEAR", call -> {
            call.user();
            Element paid = (Element) call.body().getElementsByTagNameNS("*", "ZESRV_OL_PAYMT").item(0);
            Map<String, String> payment = paid == null ? null : call.store().first("payment",
                    "REF_NO", SoapServer.text(paid, "PAYMT_REFNO"), "PARTNER", call.arg("sPartner"));
            if (payment == null || !payment.get("STATUS").equals("ACCEPT")
                    || !payment.get("TRANSACTION_ID").equals(SoapServer.text(paid, "TRANSACTION_ID"))) {
                return returnAnswer("E", "The gateway has no accepted payment with this number");
            }
            List<Map<String, String>> invoices = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            NodeList listed = call.body().getElementsByTagNameNS("*", "IT_INVOICE_DET");
            for (int i = 0; i < listed.getLength(); i++) {
                Map<String, String> invoice = call.store().first("invoice", "PARTNER", call.arg("sPartner"),
                        "INVOICE_NO", SoapServer.text((Element) listed.item(i), "INVOICE_NO"));
                if (invoice == null || new BigDecimal(invoice.get("OPEN_AMOUNT")).signum() == 0) {
                    return returnAnswer("E", "An invoice of this payment is not open");
                }
                invoices.add(invoice);
                total = total.add(new BigDecimal(invoice.get("OPEN_AMOUNT")));
            }
            // The listed invoices must add up to exactly the amount paid, so partial payments and
            // overpayments are refused; for example, open amounts of 100.00 and 50.00 against a
            // payment of 120.00 get the error.
            if (invoices.isEmpty() || total.compareTo(new BigDecimal(payment.get("AMOUNT"))) != 0) {
                return returnAnswer("E", "The invoices do not add up to the amount paid");
            }
            for (Map<String, String> invoice : invoices) {
                invoice.put("PAID_AMOUNT", new BigDecimal(invoice.get("PAID_AMOUNT")).add(new BigDecimal(invoice.get("OPEN_AMOUNT"))).toString());
                invoice.put("OPEN_AMOUNT", "0.00");
                invoice.put("OAM_REMARKS", "Paid online, payment " + payment.get("REF_NO"));
                dueOnContract(call.store(), invoice);
            }
            payment.put("STATUS", "CLEARED");
            return returnAnswer("S", "Payment of AED " + total + " received, payment number " + payment.get("REF_NO"));
        });

        server.http().createContext("/PaymentGateway", exchange -> gatewayPage(server, exchange));
        server.http().createContext("/PaymentReturn", exchange -> {
            String result = form(exchange).getOrDefault("result", "");
            page(exchange, "<p>Returning to the app...</p><input type=\"hidden\" id=\"finalValue\" value=\""
                    + Xml.esc("result=" + result) + "\"/>");
        });
    }

    // The card page: checks the token the app built, then posts the gateway's decision to the resume address.
    private static void gatewayPage(SoapServer server, HttpExchange exchange) throws java.io.IOException {
        Map<String, String> form = form(exchange);
        Map<String, String> payment = server.store().first("payment", "REF_NO", form.getOrDefault("ref_no", ""),
                "AMOUNT", cents(form.getOrDefault("amt", "")));
        String token = md5Hex(form.getOrDefault("ref_no", "") + form.getOrDefault("amt", "") + "0.00");
        // A payment passes the gateway only once, because after the first decision its status is
        // no longer NEW and a second post gets 400.
        if (payment == null || !token.equals(form.get("token")) || !payment.get("STATUS").equals("NEW")) {
            SoapServer.send(exchange, 400, "text/html; charset=utf-8",
                    "<html><body>Payment request not valid</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // No card is entered or checked here: the decision rests only on the APPROVED mark set by
        // accept, unlike a real card gateway, where the card's issuer decides.
        boolean approved = "X".equals(payment.get("APPROVED"));
        payment.put("STATUS", approved ? "ACCEPT" : "DECLINE");
        // Transaction numbers come from the store's counter and also serve as the authorisation
        // code, and the reason code is always 100 or 203.
        payment.put("TRANSACTION_ID", server.store().next("gatewayTransaction"));
        String result = "req_reference_number=" + payment.get("REF_NO") + "&decision=" + payment.get("STATUS")
                + "&transaction_id=" + payment.get("TRANSACTION_ID") + "&req_amount=" + payment.get("AMOUNT")
                + "&req_currency=AED&req_payment_method=card&reason_code=" + (approved ? "100" : "203")
                + (approved ? "&auth_code=" + payment.get("TRANSACTION_ID") + "&auth_amount=" + payment.get("AMOUNT") : "")
                + "&message=" + (approved ? "Request was processed successfully." : "The card was declined.");
        page(exchange, "<p>Card payment of AED " + Xml.esc(payment.get("AMOUNT")) + ", reference "
                + Xml.esc(payment.get("REF_NO")) + "</p><form id=\"resume\" method=\"post\" action=\""
                + Xml.esc(form.getOrDefault("sap-wd-resumeurl", "")) + "\"><input type=\"hidden\" name=\"result\" value=\""
                + Base64.getEncoder().encodeToString(result.getBytes(StandardCharsets.UTF_8))
                + "\"/></form><script>document.getElementById('resume').submit();</script>");
    }

    // An amount as a card gateway takes it: in cents, rounded to two decimals ("" when it is not a number).
    private static String cents(String amount) {
        try {
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    // The open invoices (OPEN_AMOUNT not zero) of the partner in the company asked for.
    private static List<Map<String, String>> openInvoices(Call call) {
        List<Map<String, String>> open = new ArrayList<>();
        for (Map<String, String> invoice : call.store().find("invoice", "PARTNER", call.arg("sPartner"), "BUKRS", call.arg("sBurks"))) {
            if (new BigDecimal(invoice.get("OPEN_AMOUNT")).signum() != 0) {
                open.add(invoice);
            }
        }
        return open;
    }

    // After a payment: the amounts still due that the unit's contract (dashboard card) shows.
    private static void dueOnContract(Store store, Map<String, String> invoice) {
        Map<String, String> contract = store.first("contract", "PARTNER", invoice.get("PARTNER"), "FLAT", invoice.get("ZZFL_UNIT_NO"));
        for (String[] due : new String[][]{{"BUKRS_OAM", "SERVICE_FEES"}, {"BUKRS", "PROPERTY_FEES"}}) {
            BigDecimal sum = BigDecimal.ZERO;
            for (Map<String, String> open : store.find("invoice", "PARTNER", invoice.get("PARTNER"),
                    "ZZFL_UNIT_NO", invoice.get("ZZFL_UNIT_NO"), "BUKRS", contract.get(due[0]))) {
                sum = sum.add(new BigDecimal(open.get("OPEN_AMOUNT")));
            }
            // The dues are stored as text with US digit grouping, so 1234.5 becomes "1,234.50";
            // every invoice of the unit in that company is summed, and paid ones add zero.
            contract.put(due[1], String.format(Locale.US, "%,.2f", sum));
        }
    }

    private static String returnAnswer(String type, String message) {
        return Xml.dataSet(Xml.row("Return", Map.of("TYPE", type, "MESSAGE", message))
                + (type.equals("S") ? "" : "<Error>" + Xml.el("ErrorMsg", message) + "</Error>"));
    }

    private static Map<String, String> form(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void page(HttpExchange exchange, String body) throws java.io.IOException {
        SoapServer.send(exchange, 200, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A one-page PDF with the given lines of text, as Base64.
    static String pdf(List<String> lines) {
        // The statement PDFs hold only these text lines, on one page.
        return Base64.getEncoder().encodeToString(Pdf.page(lines));
    }
}
