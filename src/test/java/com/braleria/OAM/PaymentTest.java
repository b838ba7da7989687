/*
 * Drives the statement and payment screens of a signed-in owner under Robolectric, checking what
 * they show against the rows of the server's store, which some tests edit before signing in. Each
 * test reaches its screen through the dashboard as a user would, and follows each next screen
 * through the intent that the previous one started. Fragments are found in the support fragment
 * manager once their views exist. The helpers at the end play the choice dialogs, activity results
 * and the card gateway's pages. Texts are compared exactly, grouping and spacing included, and
 * message dialogs are read as "title@message".
 */
package com.braleria.OAM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braleria.OAM.Payments.PaymentPendingInvoces;
import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.Phase2.InvoiceListFragment;
import com.braleria.OAM.Phase2.PayNowActivity;
import com.braleria.OAM.Phase2.PaymentDetailsActivity;
import com.braleria.OAM.Phase2.PaymentFragment;
import com.braleria.OAM.Phase2.PaymentFragment2;
import com.braleria.OAM.Phase2.PropertiesDetails;
import com.braleria.OAM.Phase2.StatementActivity;
import com.braleria.OAM.Phase2.StatementFragment;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.braleria.OAM.paymentgateway.GateWayWebViewFragment;
import com.braleria.OAM.paymentgateway.PaymentActivity;
import com.valtavia.addresspicker.LocationPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.soap.PaymentOps;

/** Statement, invoices and payments, from the dashboard of a signed-in owner. */
public class PaymentTest extends AppTest {

    /**
     * Sign-in pair of the owner of unit MH01-1204, used by every test but the form checks, which
     * sign in as another owner.
     */
    private static final String LAYLA = "layla.h", LAYLA_PASSWORD = "Harbour#2026";

    /**
     * Checks the installments tab, its survival across a rotation and the PDF it saves, all
     * against the same figures.
     */
    @Test
    public void statementShowsTheInstallmentsAndTheirTotalAndSavesItsPdfToDownloads() throws Exception {
        // Dashboard, then unit details, then the statement; see openStatement.
        StatementActivity statement = openStatement(signInAsOwner(LAYLA, LAYLA_PASSWORD));
        View tab = fragmentView(statement, StatementFragment.class);
        TextView price = tab.findViewById(R.id.stat_property_price);
        // The price is the last figure to be filled in, so an empty price means the statement's
        // answer has not arrived yet.
        waitUntil("the statement", () -> price.getText().length() > 0);

        assertEquals("Property Installments", tabTitle(statement, 0));
        assertEquals("1,700,000.00", price.getText().toString());
        // Received plus remaining gives the price: 1,615,000.00 + 85,000.00 = 1,700,000.00.
        assertEquals("1,615,000.00", text(tab, R.id.stat_payment_rece));
        assertEquals("85,000.00", text(tab, R.id.stat_Remaining_amount));
        assertEquals("1,250.00", text(tab, R.id.stat_late_pay_charges));
        List<String> rows = rowTexts(tab.findViewById(R.id.statment_installView));
        // The installments add up to the price as well: 3 × 500,000.00 + 200,000.00 =
        // 1,700,000.00.
        assertEquals(List.of("Installment 1 15/01/2024 500,000.00", "Installment 2 15/07/2024 500,000.00",
                "Installment 3 15/01/2025 500,000.00", "Installment 4 15/01/2026 200,000.00"), rows);

        // turned while open, the statement comes back with its figures
        StatementActivity turned = turned(statement, screen -> waitUntil("the statement", () ->
                text(fragmentView(screen, StatementFragment.class), R.id.stat_property_price).length() > 0));
        // The rotated screen has fresh fragments, so its tab is looked up again and waited on
        // rather than reusing the old view.
        View turnedTab = fragmentView(turned, StatementFragment.class);
        waitUntil("the statement once turned", () -> text(turnedTab, R.id.stat_property_price).length() > 0);
        assertEquals("1,700,000.00", text(turnedTab, R.id.stat_property_price));

        // The PDF is taken from the first instance and its tab.
        String pdf = savePdf(statement, tab);
        // The PDF writes dates as year-month-day and amounts without grouping, unlike the screen,
        // so 15/01/2026 and 200,000.00 appear as 2026-01-15 and 200000.00; "(...) '" is the PDF
        // operator that shows a string on a new line.
        assertTrue(pdf, pdf.contains("(Installment 4  2026-01-15  AED 200000.00) '"));
        assertTrue(pdf.contains("(Remaining amount AED 85000.00) '"));
        System.out.println("statement: " + price.getText() + " in " + rows.size() + " installments " + rows
                + "; saved " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * The second tab, Service Fees, lists the open invoices and saves its own PDF.
     */
    @Test
    public void invoicesTabListsTheOpenInvoicesAndSavesTheStatementPdf() throws Exception {
        StatementActivity statement = openStatement(signInAsOwner(LAYLA, LAYLA_PASSWORD));
        ((TabLayout) statement.findViewById(R.id.tb_statemnet_layout)).getTabAt(1).select();
        // Selecting tab 1 makes the InvoiceListFragment, which is then awaited.
        View tab = fragmentView(statement, InvoiceListFragment.class);
        RecyclerView list = tab.findViewById(R.id.rc_statemtn_fraq);
        // The adapter is set only once the invoices have come back.
        waitUntil("the invoices", () -> list.getAdapter() != null);

        assertEquals("Service Fees", tabTitle(statement, 1));
        List<String> rows = rowTexts(list);
        // These two amounts, 5000.00 + 7500.00 = 12,500.00, are the Service Fees total that the
        // payment details test expects.
        assertEquals(List.of("Service charges Q4 2025 5000.00", "Service charges Q1 2026 7500.00"), rows);

        String pdf = savePdf(statement, tab);
        // The PDF line carries the invoice number and the open amount, which the on-screen row
        // leaves out.
        assertTrue(pdf, pdf.contains("(Invoice 2100000102  Service charges Q1 2026  AED 7500.00  open AED 7500.00) '"));
        System.out.println("invoices: " + rows + "; saved " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads both payment tabs: previous, current and total amounts, the default method, the
     * offered methods and the bank details.
     */
    @Test
    public void paymentDetailsShowTheAmountsDueAndThePaymentMethodsOfBothTabs() {
        PaymentDetailsActivity payments = openPayments(signInAsOwner(LAYLA, LAYLA_PASSWORD), "MH01-1204");
        assertEquals("Unit MH01-1204", text(payments, R.id.tv_unit_no));
        assertEquals("Property Installments", tabTitle(payments, 0));
        assertEquals("Service Fees", tabTitle(payments, 1));

        View installments = loaded(payments, PaymentFragment.class);
        // 60,000.00 + 25,000.00 = 85,000.00, the remaining amount of the statement; the
        // installments tab starts on Cheque.
        assertEquals(List.of("AED 60,000.00", "AED 25,000.00", "AED 85,000.00", "Cheque"), amounts(installments));
        assertEquals(List.of("Cheque", "Bank Transfer"), methods(payments, installments));
        assertEquals("Marina Heights Owners Association", text(installments, R.id.et_Beneficiary_Name));
        assertEquals("AE000000001100004417", text(installments, R.id.et_IBAN));

        // The Service Fees tab starts on Online Payment, which is the first method it offers.
        View serviceFees = loaded(payments, PaymentFragment2.class);
        assertEquals(List.of("AED 5,000.00", "AED 7,500.00", "AED 12,500.00", "Online Payment"), amounts(serviceFees));
        assertEquals(List.of("Online Payment", "Cheque", "Bank Transfer"), methods(payments, serviceFees));
        // turned while open, both tabs come back with their amounts
        PaymentDetailsActivity turned = turned(payments, screen -> loaded(screen, PaymentFragment2.class));
        // Compared with the lists read before the rotation, so both tabs must reload the same
        // answers.
        assertEquals(amounts(installments), amounts(loaded(turned, PaymentFragment.class)));
        assertEquals(amounts(serviceFees), amounts(loaded(turned, PaymentFragment2.class)));
        System.out.println("payment details: installments " + amounts(installments) + ", service fees "
                + amounts(serviceFees) + ", methods " + methods(payments, serviceFees));
    }

    /**
     * Cheque payment: picks a pickup location, adds a manual address and expects a request with
     * both in the store.
     */
    @Test
    public void payByChequeRaisesAPickupRequestForThePickedAddress() {
        PaymentDetailsActivity payments = openPayments(signInAsOwner(LAYLA, LAYLA_PASSWORD), "MH01-1204");
        View installments = loaded(payments, PaymentFragment.class);
        // Cheque is the default method of this tab, so its cheque fields are already shown.
        assertEquals(View.VISIBLE, installments.findViewById(R.id.ll_cheque_view).getVisibility());

        // Granted before the click so the screen goes straight to the picker.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        installments.findViewById(R.id.ll_pickup_location).performClick();
        // The picker is not really launched under Robolectric, so it is built here from the very
        // intent the screen started.
        ShadowActivity.IntentForResult pick = startedForResult(payments, LocationPickerActivity.class);
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class, pick.intent).setup().get();
        // The picker's form is the first child of its content view; children 1 to 3 take the
        // address, latitude and longitude in that order, and child 4 confirms.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("Marina Walk, Dubai Marina");
        ((EditText) form.getChildAt(2)).setText("25.0812");
        ((EditText) form.getChildAt(3)).setText("55.1403");
        form.getChildAt(4).performClick();
        // Hands the picker's result code and intent back to the payment screen, which shows the
        // address.
        returnResult(payments, pick, picker);
        assertEquals("Marina Walk, Dubai Marina", text(installments, R.id.tv_Pick_Location));

        ((EditText) installments.findViewById(R.id.et_Adress_manual)).setText("Villa 12, Street 4");
        installments.findViewById(R.id.checkBox_terms).performClick();
        installments.findViewById(R.id.ll_Payment_details_btn).performClick();
        RequestSubmitted submitted = next(payments, RequestSubmitted.class);

        assertEquals("Request Submitted Successfully", text(submitted, R.id.succ_text_1st));
        assertEquals("Please find the reference number \n8100001", text(submitted, R.id.succ_text_2nd));
        // The request is found by the reference number that the success screen shows.
        Map<String, String> request = server.store().first("paymentRequest", "SR_NO", "8100001");
        // GEO holds the coordinates shortened, 25.0812 to 25.081 and 55.1403 to 55.14, and ADDRESS
        // is the manual address followed by the picked one.
        assertEquals("1000001 MH01-1204 ZPQ1 PI_CHEQUE 25.081,55.14 Villa 12, Street 4, Marina Walk, Dubai Marina",
                String.join(" ", request.get("PARTNER"), request.get("FLAT"), request.get("PROCESSTYPE"),
                        request.get("CATEGORY"), request.get("GEO"), request.get("ADDRESS")));
        System.out.println("cheque: request " + request + "; RequestSubmitted shows "
                + text(submitted, R.id.succ_text_2nd).replace('\n', ' '));
    }

    /**
     * Bank transfer on the Service Fees tab: a receipt photo picked from the gallery goes with the
     * request.
     */
    @Test
    public void payByBankTransferSendsTheTransferProofWithTheRequest() throws Exception {
        PaymentDetailsActivity payments = openPayments(signInAsOwner(LAYLA, LAYLA_PASSWORD), "MH01-1204");
        View serviceFees = loaded(payments, PaymentFragment2.class);
        chooseMethod(payments, serviceFees, "Bank Transfer");
        assertEquals(View.VISIBLE, serviceFees.findViewById(R.id.ll_Electronic_view).getVisibility());

        grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        serviceFees.findViewById(R.id.upload_btn).performClick();
        // The upload button offers a chooser dialog; item 1 is the gallery.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // Choose from Gallery
        // The gallery intent is implicit, so no class is given and startedForResult skips the
        // component check.
        ShadowActivity.IntentForResult gallery = startedForResult(payments, null);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // the gallery holds the photo of the transfer receipt
        File photo = picture("transfer_receipt.jpg");
        // The photo is added to the media store and its Uri returned as the gallery's result.
        shadowOf(payments).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(mediaStore().add(photo)));
        String receipt = photo.getName();
        assertEquals(receipt, text(serviceFees, R.id.upload_image_filename));

        serviceFees.findViewById(R.id.checkBox_terms).performClick();
        serviceFees.findViewById(R.id.ll_Payment_details_btn).performClick();
        RequestSubmitted submitted = next(payments, RequestSubmitted.class);

        assertEquals("Please find the reference number \n8100001", text(submitted, R.id.succ_text_2nd));
        Map<String, String> request = server.store().first("paymentRequest", "SR_NO", "8100001");
        // FILES carries the name of the uploaded receipt.
        assertEquals("ZET1 SF_TRANSFER " + receipt, request.get("PROCESSTYPE") + " " + request.get("CATEGORY") + " " + request.get("FILES"));
        System.out.println("bank transfer: request " + request);
    }

    /**
     * Pays service-fee invoices by card three times: one declined, one approved for a single
     * ticked invoice, and one for the whole amount due from the tab.
     */
    @Test
    public void payOnlineDeclinedLeavesTheInvoicesDueAcceptedClearsThem() throws Exception {
        // three open service-fee invoices, with cents, two of them with remarks that hold an ampersand
        invoice("2100000090").putAll(Map.of("OPEN_AMOUNT", "800.00", "PAID_AMOUNT", "4200.00", "OAM_REMARKS", "Q1 & Q2"));
        // The amounts are edited before signing in, so every screen after it reads them.
        invoice("2100000101").putAll(Map.of("OPEN_AMOUNT", "1320.70", "OAM_REMARKS", "Pool & gym"));
        invoice("2100000102").put("OPEN_AMOUNT", "2250.40");
        // The remarks with an ampersand must not break the gateway's form, whose fields are split
        // on '&' and '='.
        DashboardActivity dashboard = signInAsOwner(LAYLA, LAYLA_PASSWORD);
        PaymentDetailsActivity payments = openPayments(dashboard, "MH01-1204");
        loaded(payments, PaymentFragment2.class).findViewById(R.id.tv_show_pendingInvoices).performClick();
        PaymentPendingInvoces pending = next(payments, PaymentPendingInvoces.class);
        List<String> rows = rowTexts(pending.findViewById(R.id.listView1));
        // The list groups thousands, so 1320.70 shows as 1,320.70.
        assertEquals(List.of("Invoice 2100000090 AED 800.00", "Invoice 2100000101 AED 1,320.70",
                "Invoice 2100000102 AED 2,250.40"), rows);

        // the card is declined: the gateway's answer comes back, the invoices stay due
        CheckBox first = invoiceBox(pending, 0);
        // Ticking only the first invoice makes the total its open amount, 800.00.
        first.performClick();
        assertEquals("AED 800.00", text(pending, R.id.tv_total_amount));
        pending.findViewById(R.id.checkBox_terms_invoice).performClick();
        pending.findViewById(R.id.ll_proceedpayment_PInvoice_btn).performClick();
        // A declined card comes back to the pending screen as a cancellation message, and the
        // store keeps the invoice open.
        String declinedNo = payOnGateway(pending, false);
        assertEquals("Payment@Request is cancelled.", lastMessage());
        assertEquals("800.00", invoice("2100000090").get("OPEN_AMOUNT"));

        // the bank approves the next one: INCOMING_PAY_CLEAR clears the ticked invoice
        pending.findViewById(R.id.checkBox_terms_invoice).performClick();
        pending.findViewById(R.id.ll_proceedpayment_PInvoice_btn).performClick();
        // This time the reference is accepted before the gateway is played, so the invoice is
        // cleared.
        String paidNo = payOnGateway(pending, true);
        RequestSubmitted submitted = next(pending, RequestSubmitted.class);
        View done = submitted.getWindow().getDecorView();
        // The success text writes the amount without the grouping of the list.
        assertEquals("Payment of AED 800.00 received, payment number " + paidNo, text(done, R.id.succ_text_1st));
        assertEquals("Please find the reference number \n" + paidNo, text(done, R.id.succ_text_2nd));
        // Only the ticked invoice is cleared; 2100000101 keeps its 1320.70.
        assertEquals("0.00 1320.70", invoice("2100000090").get("OPEN_AMOUNT") + " " + invoice("2100000101").get("OPEN_AMOUNT"));

        // the whole amount due of the two others, by card from the Service Fees tab: one payment clears both
        DashboardActivity again = dashboardAfter(submitted);
        // The card shows what is left: 1,320.70 + 2,250.40 = 3,571.10.
        assertEquals("3,571.10", text(card(again, "MH01-1204"), R.id.tv_service_chrge_amut));
        payments = openPayments(again, "MH01-1204");
        View serviceFees = loaded(payments, PaymentFragment2.class);
        // Previous and current amounts are the two remaining invoices, and their sum is the total
        // that is paid.
        assertEquals(List.of("AED 1,320.70", "AED 2,250.40", "AED 3,571.10", "Online Payment"), amounts(serviceFees));
        serviceFees.findViewById(R.id.checkBox_terms).performClick();
        serviceFees.findViewById(R.id.ll_Payment_details_btn).performClick();
        String wholeNo = payOnGateway(payments, true);
        View whole = next(payments, RequestSubmitted.class).getWindow().getDecorView();
        // One payment of 3571.10 clears both invoices, as the next assertion checks.
        assertEquals("Payment of AED 3571.10 received, payment number " + wholeNo, text(whole, R.id.succ_text_1st));
        assertEquals("Please find the reference number \n" + wholeNo, text(whole, R.id.succ_text_2nd));
        assertEquals("0.00 0.00", invoice("2100000101").get("OPEN_AMOUNT") + " " + invoice("2100000102").get("OPEN_AMOUNT"));
        System.out.println("online: " + rows + "; payment " + declinedNo + " declined, " + paidNo + " and " + wholeNo
                + " accepted: " + text(whole, R.id.succ_text_1st));
    }

    /**
     * PayNowActivity shows the unit chosen on the dashboard with a summary that does not depend on
     * the store's amounts.
     */
    @Test
    public void payNowShowsTheSelectedUnitAndItsFixedSummary() {
        DashboardActivity dashboard = signInAsOwner(LAYLA, LAYLA_PASSWORD);
        // Called for the unit before the screen is built; its returned view is not used here.
        card(dashboard, "MH01-1204");
        // Built straight from an Intent, not reached by a click.
        PayNowActivity payNow = Robolectric.buildActivity(PayNowActivity.class,
                new Intent(dashboard, PayNowActivity.class)).setup().get();
        View screen = payNow.getWindow().getDecorView();

        List<String> shown = new ArrayList<>();
        // The labels are read in this order, matching the expected list below.
        for (int id : new int[]{R.id.tv_register_label, R.id.building_name, R.id.tv_unit_no, R.id.tv_bp_no,
                R.id.tv_total_amount, R.id.tv_installment_label, R.id.tv_due_amount, R.id.tv_balance_amount}) {
            shown.add(text(screen, id));
        }
        assertEquals(List.of("Payments", "Marina Heights", "Unit MH01-1204", "Bp No.1000001", "AED 0.00",
                "Installment 7th", "100.000.00", "100.00000.00"), shown);
        System.out.println("pay now: " + shown);
    }

    /**
     * Each failed check of the form shows its own message, and nothing reaches the paymentRequest
     * table.
     */
    @Test
    public void paymentFormsCheckTermsAmountAddressAndProof() {
        // Another owner, whose installments come to 0.00 and whose service fees come to 4,200.00.
        PaymentDetailsActivity payments = openPayments(signInAsOwner("omar.k", "Dunes#2026"), "PG02-0710");
        View installments = loaded(payments, PaymentFragment.class);
        assertEquals("AED 0.00", amounts(installments).get(2));
        // The terms are checked before the amount, so the first message is about the terms even
        // with nothing to pay.
        installments.findViewById(R.id.ll_Payment_details_btn).performClick();
        assertEquals("Payment@Please select terms and conditions", lastMessage());
        installments.findViewById(R.id.tv_show_pendingInvoices).performClick();
        assertEquals("Payment@You have no pending invoice.", lastMessage());
        installments.findViewById(R.id.checkBox_terms).performClick();
        installments.findViewById(R.id.ll_Payment_details_btn).performClick();
        assertEquals("Payment@Cannot pay with 0.00 amount.", lastMessage());

        View serviceFees = loaded(payments, PaymentFragment2.class);
        assertEquals("AED 4,200.00", amounts(serviceFees).get(2));
        serviceFees.findViewById(R.id.checkBox_terms).performClick();
        // Cheque with no manual address is refused before any request is sent.
        chooseMethod(payments, serviceFees, "Cheque");
        serviceFees.findViewById(R.id.ll_Payment_details_btn).performClick();
        assertEquals("Payment@Please enter pick up address manually", lastMessage());
        chooseMethod(payments, serviceFees, "Bank Transfer");
        // Bank Transfer with no uploaded proof is refused in the same way.
        serviceFees.findViewById(R.id.ll_Payment_details_btn).performClick();
        assertEquals("Payment@Please Upload Documents", lastMessage());
        // None of the refused forms left a request in the store.
        assertTrue(server.store().rows("paymentRequest").isEmpty());
    }

    /**
     * A building with no bank details, a request the server rejects and a closed session each show
     * their own message.
     */
    @Test
    public void serverErrorsAndAnUnknownSessionShowTheScreensMessages() {
        DashboardActivity dashboard = signInAsOwner(LAYLA, LAYLA_PASSWORD);
        // With the bank-details row of the unit's building removed, the tab gets no beneficiary,
        // so loaded returns through its message branch.
        server.store().remove("paymentDetails", server.store().first("paymentDetails", "BUKRS", "1100", "SGENR", "MH01"));
        PaymentDetailsActivity payments = openPayments(dashboard, "MH01-1204");
        View installments = loaded(payments, PaymentFragment.class);
        assertEquals("Payment@No bank details are set up for this building.", lastMessage());
        ((EditText) installments.findViewById(R.id.et_Adress_manual)).setText("Villa 12, Street 4");
        installments.findViewById(R.id.checkBox_terms).performClick();
        installments.findViewById(R.id.ll_Payment_details_btn).performClick();
        // The request goes out and the server's rejection comes back as a message; the store stays
        // empty.
        waitUntil("the request's answer", () -> lastMessage().equals("Payment@The request type is missing."));
        assertTrue(server.store().rows("paymentRequest").isEmpty());

        // Closes the session that the sign-in kept in the login preferences, so the next calls are
        // answered as an unknown session.
        server.closeSession(prefs("login_Prefs").getString("sessionID", ""));
        openStatement(dashboard);
        // Both tabs load together, so contains is used rather than the last message, whatever
        // order the two answers take.
        waitUntil("both tabs' answers", () -> messages().contains("OAM@No data found, Kindly logout and login again")
                && messages().contains("OAM@No property found, Kindly logout and login again"));
    }

    // ---- the screens, as a user reaches them ----

    private static StatementActivity openStatement(DashboardActivity dashboard) {
        // The statement is reached from the unit's details screen, not from the dashboard itself.
        PropertiesDetails details = openUnit(dashboard, "MH01-1204");
        details.findViewById(R.id.tv_view_state).performClick();
        return next(details, StatementActivity.class);
    }

    private static PaymentDetailsActivity openPayments(DashboardActivity dashboard, String unit) {
        // The pay-now button on the unit's dashboard card opens the payment details.
        card(dashboard, unit).findViewById(R.id.b_paynow_card).performClick();
        return next(dashboard, PaymentDetailsActivity.class);
    }

    /**
     * Waits until the fragment is attached and has created its view, since a fragment found before
     * onCreateView has a null view.
     */
    private static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        waitUntil(type.getSimpleName(), () -> fragment(activity, type) != null && fragment(activity, type).getView() != null);
        return fragment(activity, type).getView();
    }

    /**
     * First fragment of the type among the manager's fragments, or null when none is attached yet.
     */
    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /** A payment tab once its invoices, bank details and payment methods have come back. */
    private static View loaded(PaymentDetailsActivity payments, Class<? extends Fragment> type) {
        View tab = fragmentView(payments, type);
        // The && pair binds first: either the method button has left its placeholder and the
        // beneficiary is filled, or any message dialog has been shown, as when bank details are
        // missing.
        waitUntil(type.getSimpleName() + " loaded", () -> !text(tab, R.id.Payment_Method_btn).equals("Payment Method")
                && !text(tab, R.id.et_Beneficiary_Name).isEmpty() || !messages().isEmpty());
        // The tab may still be showing a progress dialog after its texts are set, and later clicks
        // are taken only once none is showing.
        waitUntil("no progress", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        return tab;
    }

    /** Previous, current and total amount, and the payment method chosen. */
    private static List<String> amounts(View tab) {
        // Index 2, the total, is what the form checks read alone.
        return List.of(text(tab, R.id.tv_previous_amount), text(tab, R.id.tv_current_amount),
                text(tab, R.id.tv_total_amount), text(tab, R.id.Payment_Method_btn));
    }

    /** The payment methods that the tab's method button offers (its dialog, closed again). */
    private static List<String> methods(FragmentActivity activity, View tab) {
        // Opens the method dialog and reads its items through String.valueOf, so they need not be
        // strings.
        ListView list = methodList(activity, tab);
        List<String> methods = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            methods.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        // Closes the dialog and lets the dismissal run, so the next lookup by the same tag does
        // not find this dialog.
        activity.getSupportFragmentManager().findFragmentByTag("DialogFragment").getView()
                .findViewById(R.id.iv_cutomspinner_close).performClick();
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().executePendingTransactions();
        return methods;
    }

    /**
     * Clicks each item equal to the method; when none matches, the button keeps its old text and
     * the final assertion fails.
     */
    private static void chooseMethod(FragmentActivity activity, View tab, String method) {
        ListView list = methodList(activity, tab);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(method)) {
                // The item's view is made by the adapter because performItemClick needs one.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(method, text(tab, R.id.Payment_Method_btn));
    }

    /**
     * The method button shows a dialog fragment tagged "DialogFragment"; running the pending
     * transactions and the main looper makes its view exist before its list is read.
     */
    private static ListView methodList(FragmentActivity activity, View tab) {
        tab.findViewById(R.id.Payment_Method_btn).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag("DialogFragment").getView()
                .findViewById(R.id.spinnerListview);
    }

    /**
     * Row is a child index of the laid-out list, so it holds only for rows that fit on screen.
     */
    private static CheckBox invoiceBox(PaymentPendingInvoces pending, int row) {
        RecyclerView list = pending.findViewById(R.id.listView1);
        layOut(list);
        return list.getChildAt(row).findViewById(R.id.checkBox_invoice);
    }

    /**
     * Plays the card gateway's page for the PaymentActivity that the screen opened, as its WebView
     * would: the form the code posts goes to the gateway stand-in, whose page posts the result to the
     * return page; then the code's own WebViewClient hears that the return page has finished, and the
     * page's script hands its 'finalValue' to the code's JavaScript bridge. (Under Robolectric a
     * WebView loads nothing.) The result goes back to the screen. Gives the payment number.
     */
    private String payOnGateway(Activity screen, boolean bankApproves) throws Exception {
        // The screen hands the gateway its URL and form as "paymentInput", the URL before '?' and
        // the form after it.
        ShadowActivity.IntentForResult started = startedForResult(screen, PaymentActivity.class);
        String[] request = started.intent.getStringExtra("paymentInput").split("\\?");
        // The ref_no field is the payment number that is returned and that PaymentOps.accept marks
        // as approved.
        Matcher ref = Pattern.compile("ref_no=([^&]*)").matcher(request[1]);
        assertTrue(ref.find());
        // Acceptance is recorded before anything is posted.
        if (bankApproves) {
            PaymentOps.accept(server, ref.group(1));
        }
        PaymentActivity gateway = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        WebView web = gateway.findViewById(R.id.payment_webview);

        // The card page is fetched by posting the form the screen built, as its WebView would.
        String card = post(request[0], request[1]);
        // Without DOTALL, '.' stops at a line break, so the form's action and its "result" field
        // must sit on one line of the page.
        Matcher form = Pattern.compile("action=\"([^\"]*)\".*name=\"result\" value=\"([^\"]*)\"").matcher(card);
        assertTrue(card, form.find());
        String returnPage = post(form.group(1), "result=" + form.group(2));
        Matcher finalValue = Pattern.compile("id=\"finalValue\" value=\"([^\"]*)\"").matcher(returnPage);
        assertTrue(returnPage, finalValue.find());

        // The return page finishing is what makes the code's WebViewClient load the script that
        // reads 'finalValue'.
        shadowOf(web).getWebViewClient().onPageFinished(web, form.group(1));
        assertEquals("javascript:window.HTMLOUT.setResponseData(document.getElementById('finalValue').value);",
                shadowOf(web).getLastLoadedUrl());
        ((GateWayWebViewFragment.PaymentResponseBridge) shadowOf(web).getJavascriptInterface("HTMLOUT"))
                .setResponseData(finalValue.group(1));
        // The bridge answer ends the gateway screen; only then is its result passed back.
        assertTrue(gateway.isFinishing());
        returnResult(screen, started, gateway);
        return ref.group(1);
    }

    /**
     * Posts the form as UTF-8 and reads the whole answer as UTF-8; an error status makes
     * getInputStream throw and fails the test.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The PDF button of a statement tab: the PDF written to the Downloads collection, as text. */
    private String savePdf(Activity statement, View tab) throws Exception {
        // Granted before the click so saving goes ahead without a permission prompt.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        DeviceMediaStore downloads = mediaStore();
        tab.findViewById(R.id.btn_pro_install_viewReport).performClick();
        // Waits for the first written file to be non-empty, not just created.
        waitUntil("the PDF", () -> !downloads.files.isEmpty() && downloads.files.get(0).length() > 0);

        // The first insert into Downloads names the file after the unit.
        ContentValues values = downloads.inserted.get(0);
        assertEquals("MH01-1204.pdf application/pdf Download", values.getAsString(MediaStore.Downloads.DISPLAY_NAME)
                + " " + values.getAsString(MediaStore.Downloads.MIME_TYPE) + " " + values.getAsString(MediaStore.Downloads.RELATIVE_PATH));
        assertEquals("File has been saved at content://media/external/downloads/1", ShadowToast.getTextOfLatestToast());
        // After saving, the screen opens the PDF with ACTION_VIEW.
        Intent view = shadowOf(statement).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
        // ISO-8859-1 maps each byte to one char, so the binary PDF reads as text without loss and
        // its string operators can be searched.
        String pdf = new String(Files.readAllBytes(downloads.files.get(0).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"));
        return pdf;
    }

    // ---- small helpers ----

    /** The activity that the screen started for a result (of the class, or any when null). */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<? extends Activity> expected) {
        // One-element array, because the lambda can only capture effectively final locals but must
        // keep the match.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil("an activity for a result", () -> {
            ShadowActivity.IntentForResult next;
            // Pops the started-for-result intents until one matches; the ones skipped are dropped,
            // and a negative request code is a plain start.
            while (started[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (next.requestCode >= 0 && (expected == null
                        || expected.getName().equals(next.intent.getComponent().getClassName()))) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        Intent popped;
        // The same start is also queued as a plain started activity; popping up to it keeps it
        // from being taken later by savePdf or next.
        while ((popped = shadowOf(from).getNextStartedActivity()) != null && !popped.filterEquals(started[0].intent)) {
            // the started activities before it were followed already
        }
        return started[0];
    }

    private static void returnResult(Activity to, ShadowActivity.IntentForResult started, Activity opened) {
        // A result is only final once the opened screen is finishing.
        assertTrue(opened.isFinishing());
        shadowOf(to).callOnActivityResult(started.requestCode, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    private Map<String, String> invoice(String number) {
        // First row of the invoice table with this number; the online test edits the map it
        // returns.
        return server.store().first("invoice", "INVOICE_NO", number);
    }

    private static String tabTitle(Activity activity, int index) {
        // Both the statement and the payment details use this TabLayout id.
        return String.valueOf(((TabLayout) activity.findViewById(R.id.tb_statemnet_layout)).getTabAt(index).getText());
    }

    /** The rows of a list, each as its texts joined by spaces. */
    private static List<String> rowTexts(RecyclerView list) {
        // Lays the list out so its rows exist as children; only those rows are read.
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        // EditText and CheckBox are TextViews too, so their text counts; only the view's own
        // visibility is checked, not its parents'.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The messages of the app's message dialogs shown so far, as "title@message". */
    private static List<String> messages() {
        // Every dialog shown so far, closed ones included, so old messages stay in the list.
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!titleAndMessage(dialog).isEmpty()) {
                messages.add(titleAndMessage(dialog));
            }
        }
        return messages;
    }

    private static String lastMessage() {
        List<String> messages = messages();
        // Empty string when no message dialog has been shown.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }
}
