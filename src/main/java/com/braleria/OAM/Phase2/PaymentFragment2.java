/*
 * Drives a payment screen for one rented unit, from loading what is owed to submitting a cheque,
 * bank-transfer or online payment. onCreateView starts three SOAP lookups: invoices for the unit,
 * which are summed into amountDue; bank details and process-type codes, which go into
 * paymentCodes; and the payment methods the building allows. The chosen method decides what the
 * submit button does. Cheque and bank transfer create a service request, the second with attached
 * photos. Online payment generates a reference number, opens PaymentActivity and, on an ACCEPT
 * result with a matching reference, posts the gateway fields and invoices to a clearing call. All
 * tasks and handlers share state through the fragment's fields, so later steps depend on fields
 * that earlier tasks filled.
 */
package com.braleria.OAM.Phase2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavia.addresspicker.LocationPickerActivity;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.Payments.Md5Util;
import com.braleria.OAM.Payments.PaymentPendingInvoces;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.FAQ_Activity;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.braleria.OAM.paymentgateway.PaymentActivity;
import app.ui.adapter.PaymentMethodDialog;
import app.model.AttachmentItem;
import app.model.ContractInfo;
import app.core.common.model.InvoiceItem;
import app.net.WebServiceUtil;
import app.net.XmlParser;
import app.common.core.permission.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("ValidFragment")
public class PaymentFragment2 extends android.support.v4.app.Fragment implements View.OnClickListener, PaymentMethodDialog.OnPaymentMethodListener, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    /**
     * Raw SOAP responses, one per task; each starts as "" in its task's onPreExecute, so an
     * exception before the call returns leaves it empty.
     */
    Object invoiceResponse, buildingPaymentResponse, srChequeResponse, srBankResponse, paymentDetailsResponse;
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    /**
     * Subset of pendingInvoices whose AMT_TYPE is "P", rebuilt after every invoice fetch.
     */
    public ArrayList<InvoiceItem> paidInvoices = new ArrayList<InvoiceItem>();
    /**
     * Every invoice whose ZZFL_UNIT_NO equals unitNumber. It feeds the totals, the
     * pending-invoices screen and the invoice part of the clearing request.
     */
    public ArrayList<InvoiceItem> pendingInvoices = new ArrayList<InvoiceItem>();
    /**
     * Message fields shared by all tasks. Each task's onPreExecute clears them, except
     * GeneratePaymentNumberTask, which never touches them, and FetchInvoicesTask, which clears
     * them but shows no dialog of its own.
     */
    String errorMessage = "", serverMessage = "";
    String buildingName = "";
    String saleGroupNumber = "";
    String buildingCompanyCode = "";
    String bukrs = "";
    View rootView;
    String unitNumber = "";
    LinearLayout paymentDetailsButton;
    Context context;
    TextView paymentButtonText;
    TextView pendingInvoicesLink;
    View installmentView, serviceFeesView;
    TextView currentAmountLabel, installmentLabel, serviceFeesLabel;
    /**
     * Running totals in AED: paidTotal sums open amounts of type "P", creditTotal those of type
     * "C", and amountDue is their sum. All three gate the submit branches.
     */
    double paidTotal = 0.00;
    double creditTotal = 0.00;
    double amountDue = 0.00;
    TextView termsLink;
    AppCompatRadioButton termsCheckBox;
    boolean termsAccepted = false;
    TextView previousAmountText, currentAmountText, totalAmountText;
    String companyCode = "";
    /**
     * Fields filled from the gateway's key=value reply in onActivityResult, then written into the
     * clearing request by ClearPaymentTask. paymentRefNo comes from GeneratePaymentNumberTask
     * instead and is what the reply's reference must match.
     */
    String paymentRefNo = "", responseData = "", reqReferenceNumber = "", authCode = "", transactionId = "", decision = "";
    String profileId = "", transactionUuid = "", requestAmount = "", currency = "", paymentMethod = "", reasonCode = "", authAmount = "";
    String authTransactionRef = "", authResponse = "", avsCode = "", avsCodeRaw = "", cvResult = "", cvResultRaw = "";
    String responseMessage = "", paymentToken = "", recurringFrequency = "", recurringInstallments = "", recurringAmount = "", recurringStartDate = "";
    String siStatus = "";
    String paymentUrl = "";
    /**
     * Current date as yyyy-MM-dd, set in onCreateView and used as the creation, change and
     * reprocess dates in the clearing request.
     */
    String todayDate = "";
    ProgressDialog mainProgressDialog;
    LinearLayout pickupLocationLayout;
    String tenantNumber, email;
    ProgressDialog buildingProgressDialog, srChequeProgressDialog, srBankProgressDialog, detailsProgressDialog;
    LinearLayout sectionLayoutA, sectionLayoutB;
    Object paymentNoResponse;
    Button paymentMethodButton;
    Button uploadButton;
    TextView pickLocationText;
    List<String> paymentMethods = new ArrayList<String>();
    /**
     * Index into paymentMethods of the method picked in the dialog.
     */
    int selectedMethodIndex = 0;
    LinearLayout chequeLayout, electronicLayout;
    Uri capturedImageUri;
    String fileName = "", fileType = "", fileContent = "", fileSize = "";
    /**
     * Images queued for the bank-transfer request. Camera and gallery results append here, and the
     * delete icon removes entries by index.
     */
    ArrayList<AttachmentItem> attachments = new ArrayList<AttachmentItem>();
    LinearLayout documentListLayout;
    EditText beneficiaryNameInput, accountNameInput, manualAddressInput, ibanInput, swiftInput, pickLocationInput;
    int attachmentCount = 0;
    private int locationRequestCode = 102;
    /**
     * Bank details from the payment-details call; all except beneficiaryAccount are copied into
     * the read-only inputs of the transfer and cheque sections.
     */
    String beneficiaryName = "", accountName = "", iban = "", swiftCode = "", beneficiaryAccount;
    /**
     * Building flags; a value of "Y" adds the matching method label to paymentMethods.
     */
    String creditCardFlag = "", chequeFlag = "", transferFlag = "";
    /**
     * "lat,long" rounded to three decimals by the location picker result; sent only with cheque
     * requests.
     */
    String geoLocation = "";
    String manualAddress = "", pickupAddress = "";
    /**
     * Label of the active method ("Cheque", "Bank Transfer" or "Online Payment"); onClick compares
     * it to choose the submit flow, and with an empty value no flow runs.
     */
    String selectedPaymentMethod = "";
    String srNumber = "", srCreateResult = "", pickLocationValue = "";
    String productId = "";
    String chequePaymentType = "", chequeCategory = "";
    String transferProcessType = "", transferCategory = "";
    /**
     * Process types and categories keyed C_T/C_C (card), CQ_T/CQ_C (cheque) and ET_T/ET_C
     * (transfer), read through getPaymentCode.
     */
    Map<String, String> paymentCodes = new HashMap<String, String>();
    /**
     * "YES" only while online payment is selected; passed to the pending-invoices screen as
     * "online_payment".
     */
    String onlineFlag = "NO";
    String onlinePaymentType = "", onlineCategory = "";
    ContractInfo sessionInfo = new ContractInfo();

    static {
        new DecimalFormat("#.##");
    }

    /**
     * Used when the system recreates the fragment; context then stays null, which tells
     * onCreateView to restore its inputs from the arguments.
     */
    public PaymentFragment2() {
    }

    // The inputs are also kept in the arguments, which a fragment that the system recreates reads back.
    @SuppressLint("ValidFragment")
    public PaymentFragment2(Context ctx, ContractInfo sessionInfo, String apiResponse, String tenantNumber, String email) {
        super();
        this.context = ctx;
        this.tenantNumber = tenantNumber;
        this.email = email;
        this.sessionInfo = sessionInfo;
        Bundle args = new Bundle();
        args.putString("tenantNumber", tenantNumber);
        args.putString("email", email);
        args.putSerializable("sessionInfo", sessionInfo);
        setArguments(args);
    }

    /**
     * Set by ClearPaymentTask from the last Return element. The service-request tasks also send
     * returnMessage as "Message", so it holds whatever the last clearing call left, or "" if none
     * ran.
     */
    String returnType = "", returnMessage = "";

    /**
     * Posts the accepted gateway result plus every pending invoice to INCOMING_PAY_CLEAR. A Return
     * TYPE of "S" opens the confirmation screen; anything else shows the server's error or a
     * generic failure. Started only from onActivityResult after an ACCEPT decision with a matching
     * reference.
     */
    public class ClearPaymentTask extends AsyncTask<Void, Void, Object> {
        String clearResult = "", paymentXml = "", invoiceXml = "";

        @Override
        public void onPreExecute() {
            errorMessage = "";
            serverMessage = "";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Material alert style from Lollipop on; older devices get the default dialog
                // theme. The other tasks choose their dialog theme the same way.
                mainProgressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                mainProgressDialog = new ProgressDialog(context);
            }
            mainProgressDialog.setMessage("" + getString(R.string.plzWait));
            mainProgressDialog.setCancelable(false);
            mainProgressDialog.show();
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                // Blank amounts and start date are replaced so the request never carries an empty
                // amount or date. For example, a one-off card payment without recurring fields
                // sends SI_RECURR_AMT 0.00 and today's date.
                if (requestAmount.equals(""))
                    requestAmount = "0.00";
                if (recurringAmount.equals(""))
                    recurringAmount = "0.00";
                if (recurringStartDate.equals(""))
                    recurringStartDate = todayDate;

                for (int i = 0; i < 1; i++) {
                    // Builds the payment record from the gateway fields. Only times, actual
                    // amounts and the spool number are fixed constants; none of the gateway values
                    // are escaped.
                    paymentXml = "<ZESRV_OL_PAYMT>"
                            + "<MANDT></MANDT>"
                            + "<PAYMT_REFNO>" + reqReferenceNumber + "</PAYMT_REFNO>"
                            + "<PARTNER>" + tenantNumber + "</PARTNER>"
                            + "<TRANSACTION_ID>" + transactionId + "</TRANSACTION_ID>"
                            + "<DECISION>" + decision + "</DECISION>"
                            + "<REQ_PROFILEID>" + profileId + "</REQ_PROFILEID>"
                            + "<REQ_TXN_UUID>" + transactionUuid + "</REQ_TXN_UUID>"
                            + "<REQ_AMOUNT>" + requestAmount + "</REQ_AMOUNT>"
                            + "<REQ_CURRENCY>" + currency + "</REQ_CURRENCY>"
                            + "<REQ_PYMNT_METHOD>" + paymentMethod + "</REQ_PYMNT_METHOD>"
                            + "<REASON_CODE>" + reasonCode + "</REASON_CODE>"
                            + "<AUTH_AMOUNT>" + authAmount + "</AUTH_AMOUNT>"
                            + "<AUTH_CODE>" + authCode + "</AUTH_CODE>"
                            + "<AUTH_TXN_REFNO>" + authTransactionRef + "</AUTH_TXN_REFNO>"
                            + "<AUTH_RESPONSE>" + authResponse + "</AUTH_RESPONSE>"
                            + "<AUTH_AVS_CODE>" + avsCode + "</AUTH_AVS_CODE>"
                            + "<AUTH_AVS_CODE_RW>" + avsCodeRaw + "</AUTH_AVS_CODE_RW>"
                            + "<AUTH_CV_RESLT>" + cvResult + "</AUTH_CV_RESLT>"
                            + "<AUTH_CV_RESLT_RW>" + cvResultRaw + "</AUTH_CV_RESLT_RW>"
                            + "<AUTH_TIME></AUTH_TIME>"
                            + "<SI_PAYMT_TOKEN>" + paymentToken + "</SI_PAYMT_TOKEN>"
                            + "<SI_RECURR_AMT>" + recurringAmount + "</SI_RECURR_AMT>"
                            + "<SI_RECURR_FREQ>" + recurringFrequency + "</SI_RECURR_FREQ>"
                            + "<SI_RECURR_SDATE>" + recurringStartDate + "</SI_RECURR_SDATE>"
                            + "<SI_RECURR_NOI>" + recurringInstallments + "</SI_RECURR_NOI>"
                            + "<SI_STATUS>" + siStatus + "</SI_STATUS>"
                            + "<MESSAGE>" + responseMessage + "</MESSAGE>"
                            + "<CREATE_ON>" + todayDate + "</CREATE_ON>"
                            + "<CREATE_AT>00:00:00</CREATE_AT>"
                            + "<CREATE_BY></CREATE_BY>"
                            + "<CHANGED_ON>" + todayDate + "</CHANGED_ON>"
                            + "<CHANGED_AT>00:00:00</CHANGED_AT>"
                            + "<CHANGED_BY></CHANGED_BY>"
                            + "<DELETED_X></DELETED_X>"
                            + "<ACTUAL_AMOUNT>0.00</ACTUAL_AMOUNT>"
                            + "<ACTUAL_SI_AMOUNT>0.00</ACTUAL_SI_AMOUNT>"
                            + "<SPOOL_REF_NO>0</SPOOL_REF_NO>"
                            + "<REPROCESSED_ON>" + todayDate + "</REPROCESSED_ON>"
                            + "<REPROCESSED_AT>00:00:00</REPROCESSED_AT>"
                            + "<REPROCESSED_BY></REPROCESSED_BY>"
                            + "<CRM_SR_NO></CRM_SR_NO>"
                            + "</ZESRV_OL_PAYMT>";
                }

                // Each invoice is put in front of the string built so far, so the XML lists
                // invoices in reverse: for pending invoices A, B, C the body holds C, B, A. Only
                // OAM_REMARKS is HTML-encoded.
                for (int j = 0; j < pendingInvoices.size(); j++) {
                    invoiceXml = "<IT_INVOICE_DET>"
                            + "<PARTNER>" + pendingInvoices.get(j).getPartner() + "</PARTNER>"
                            + "<SGENR>" + pendingInvoices.get(j).getSgenr() + "</SGENR>"
                            + "<SWENR>" + pendingInvoices.get(j).getSwenr() + "</SWENR>"
                            + "<ZZFL_UNIT_NO>" + pendingInvoices.get(j).getUnitNo() + "</ZZFL_UNIT_NO>"
                            + "<INV_TYPE>" + pendingInvoices.get(j).getInvType() + "</INV_TYPE>"
                            + "<INVOICE_NO>" + pendingInvoices.get(j).getInvoiceNo() + "</INVOICE_NO>"
                            + "<GJAHR>" + pendingInvoices.get(j).getGjahr() + "</GJAHR>"
                            + "<BLART>" + pendingInvoices.get(j).getBlart() + "</BLART>"
                            + "<BLDAT>" + pendingInvoices.get(j).getBldat() + "</BLDAT>"
                            + "<INV_DUE_DATE>" + pendingInvoices.get(j).getInvDueDate() + "</INV_DUE_DATE>"
                            + "<CURR_DUE_DATE>" + pendingInvoices.get(j).getCurrDueDate() + "</CURR_DUE_DATE>"
                            + "<PENALTY_CAL_DATE>" + pendingInvoices.get(j).getPenaltyCalDate() + "</PENALTY_CAL_DATE>"
                            + "<INVOICE_AMOUNT>" + pendingInvoices.get(j).getInvoiceAmount() + "</INVOICE_AMOUNT>"
                            + "<OPEN_AMOUNT>" + pendingInvoices.get(j).getOpenAmount() + "</OPEN_AMOUNT>"
                            + "<PAID_AMOUNT>" + pendingInvoices.get(j).getPaidAmount() + "</PAID_AMOUNT>"
                            + "<RESERVED_AMOUNT>" + pendingInvoices.get(j).getReservedAmount() + "</RESERVED_AMOUNT>"
                            + "<OAM_REMARKS>" + TextUtils.htmlEncode(pendingInvoices.get(j).getOamRemarks()) + "</OAM_REMARKS>"
                            + "<BUKRS>" + pendingInvoices.get(j).getBukrs() + "</BUKRS>"
                            + "<ALT_PAYEE>" + pendingInvoices.get(j).getAltPayee() + "</ALT_PAYEE>"
                            + "<AMT_TYPE>" + pendingInvoices.get(j).getAmtType() + "</AMT_TYPE>"
                            + "</IT_INVOICE_DET>" + invoiceXml;
                }

                // SOAP header with empty credential elements, the same in every request this
                // fragment sends.
                String header = "<Username></Username><Password></Password><PartnerID></PartnerID>";

                // The element name sComapanyCode is sent as written; companyCode comes from the
                // first invoice or falls back to bukrs in FetchInvoicesTask.
                String body = "<INCOMING_PAY_CLEAR" + " xmlns=\"http://tempuri.org/\">"
                        + "<sComapanyCode>" + companyCode + "</sComapanyCode>"
                        + "<sPartner>" + tenantNumber + "</sPartner>"
                        + "<oPayment>" + paymentXml + "</oPayment>"
                        + "<oInvoice>" + invoiceXml + "</oInvoice>"
                        + "</INCOMING_PAY_CLEAR>";


                // invokeSoap returns the response text, which is parsed into a DOM; a parse or
                // network exception lands in the catch and empties clearResult.
                clearResult = WebServiceUtil.invokeSoap(header, body, context);

                Document d = null;
                XmlParser p = new XmlParser();
                d = p.parseXml(clearResult);
                NodeList ret = d.getElementsByTagName("Return");
                // With several Return elements only the last TYPE and MESSAGE survive, and they
                // decide success.
                for (int i = 0; i < ret.getLength(); i++) {
                    Element e = (Element) ret.item(i);
                    returnType = p.getValue(e, "TYPE");
                    returnMessage = p.getValue(e, "MESSAGE");
                }

                NodeList error = d.getElementsByTagName("Error");
                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {
                        Element e = (Element) error.item(i);
                        errorMessage = p.getValue(e, "ErrorMsg");
                    }
                }

                // A Table1 Message is read after Error, so when both exist it replaces the
                // ErrorMsg in errorMessage.
                error = d.getElementsByTagName("Table1");
                for (int i = 0; i < error.getLength(); i++) {
                    Element e = (Element) error.item(i);
                    errorMessage = p.getValue(e, "Message");
                }
            } catch (Exception ex) {
                // An empty clearResult makes onPostExecute show the connection message instead of
                // a payment result.
                clearResult = "";
            }
            return clearResult;
        }

        @Override
        public void onPostExecute(Object res) {
            if (mainProgressDialog != null) {
                mainProgressDialog.dismiss();
            }

            // Three outcomes: no response means a connection problem, TYPE "S" means success, and
            // any other type shows errorMessage or the generic failure text.
            if (clearResult.length() != 0) {
                if (returnType.equals("S")) {

                    Intent intent = new Intent(context, RequestSubmitted.class);
                    intent.putExtra("tenantNumber", tenantNumber);
                    intent.putExtra("unit_no", unitNumber);
                    // The confirmation shows the reference that GeneratePaymentNumberTask obtained
                    // and the gateway echoed back.
                    intent.putExtra("ticketnumber", paymentRefNo);
                    intent.putExtra("ActivityKey", "Payment");
                    intent.putExtra("succMSG", returnMessage);
                    startActivity(intent);
                } else {
                    if (!errorMessage.equals("")) {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@" + errorMessage, false);
                    } else {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Payment failed, Please try again.", false);
                    }
                }
            } else {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, "Unable to connect the server.Please try again after some time.", false);
            }
        }
    }

    /**
     * Loads every invoice for the tenant and company, keeps those for this unit and computes the
     * three totals on the UI thread. It shows no progress dialog but dismisses mainProgressDialog
     * if one is showing.
     */
    public class FetchInvoicesTask extends AsyncTask<Void, Void, Object> {
        @Override
        public void onPreExecute() {
            invoiceResponse = "";
            errorMessage = "";
            serverMessage = "";
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                String header = "<Username></Username><Password></Password><PartnerID></PartnerID>";

                String body = "<OAM_GET_INVOICES" + "    xmlns=\"http://tempuri.org/\">"
                        + "<sPartner>" + tenantNumber + "</sPartner>"
                        + "<sBurks>" + bukrs + "</sBurks>"
                        + "</OAM_GET_INVOICES>";


                // The raw response is kept in invoiceResponse because onPostExecute compares it as
                // text before looking at any parsed data.
                invoiceResponse = WebServiceUtil.invokeSoap(header, body, context);

                Document d = null;
                XmlParser p = new XmlParser();
                d = p.parseXml(invoiceResponse.toString());
                NodeList unitData = d.getElementsByTagName("UNITS");
                NodeList invoiceData = d.getElementsByTagName("INVOICE");
                // Cleared before parsing so a refetch replaces the list instead of appending to
                // it.
                pendingInvoices.clear();
                if (invoiceData.getLength() != 0) {
                    for (int i = 0; i < invoiceData.getLength(); i++) {
                        Element e = (Element) invoiceData.item(i);
                        String unit = p.getValue(e, "ZZFL_UNIT_NO");

                        // Only invoices for the current unit are kept; invoices for other units of
                        // the same tenant in the same response are skipped.
                        if (unitNumber.equals(unit)) {

                            InvoiceItem item = new InvoiceItem();
                            item.setPartner(p.getValue(e, "PARTNER"));
                            item.setSgenr(p.getValue(e, "SGENR"));
                            item.setSwenr(p.getValue(e, "SWENR"));
                            item.setUnitNo(p.getValue(e, "ZZFL_UNIT_NO"));
                            item.setInvType(p.getValue(e, "INV_TYPE"));
                            item.setInvoiceNo(p.getValue(e, "INVOICE_NO"));
                            item.setGjahr(p.getValue(e, "GJAHR"));
                            item.setBlart(p.getValue(e, "BLART"));
                            item.setBldat(p.getValue(e, "BLDAT"));
                            item.setInvDueDate(p.getValue(e, "INV_DUE_DATE"));
                            item.setCurrDueDate(p.getValue(e, "CURR_DUE_DATE"));
                            item.setPenaltyCalDate(p.getValue(e, "PENALTY_CAL_DATE"));
                            item.setInvoiceAmount(p.getValue(e, "INVOICE_AMOUNT"));
                            item.setOpenAmount(p.getValue(e, "OPEN_AMOUNT"));
                            item.setPaidAmount(p.getValue(e, "PAID_AMOUNT"));
                            item.setReservedAmount(p.getValue(e, "RESERVED_AMOUNT"));
                            item.setOamRemarks(p.getValue(e, "OAM_REMARKS"));
                            item.setRecnnr(p.getValue(e, "RECNNR"));
                            item.setBukrs(p.getValue(e, "BUKRS"));
                            item.setAltPayee(p.getValue(e, "ALT_PAYEE"));
                            item.setAmtType(p.getValue(e, "AMT_TYPE"));
                            item.setInvText(p.getValue(e, "INV_TEXT"));

                            pendingInvoices.add(item);
                        }
                    }
                }

                // With several Error elements the last one's texts win; MESSAGE takes precedence
                // over ErrorMsg when both are shown.
                NodeList error = d.getElementsByTagName("Error");
                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {
                        Element e = (Element) error.item(i);
                        errorMessage = p.getValue(e, "ErrorMsg");
                        serverMessage = p.getValue(e, "MESSAGE");
                    }
                }
            } catch (Exception ex) {
                // If invokeSoap itself throws, invoiceResponse is still "" from onPreExecute, so
                // onPostExecute shows the no-property text rather than this message.
                errorMessage = "Unable to connect the server.Please try again after some time.";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object res) {

            if (mainProgressDialog != null && mainProgressDialog.isShowing()) {
                mainProgressDialog.dismiss();
            }
            // Checked in order: an empty response or the literal "251", then serverMessage, then
            // errorMessage; totals are only recomputed when all of these are clear.
            if (invoiceResponse.toString().equals("251") || invoiceResponse.toString().equals("")) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, "No property found, Kindly logout and login again", false);
            } else {
                if (!serverMessage.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, serverMessage, false);
                } else if (!errorMessage.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMessage, false);
                } else {
                    // Totals reset each time so a second load does not add to the first. For
                    // example, open amounts P 1000.50 and P 200.00 plus C 150.00 give previous
                    // 1200.50, current 150.00 and total 1350.50; types other than P and C are
                    // ignored.
                    paidTotal = 0.00;
                    creditTotal = 0.00;
                    paidInvoices.clear();
                    if (pendingInvoices.size() != 0) {
                        // The company code of the first matching invoice is used for
                        // payment-number generation and clearing.
                        companyCode = pendingInvoices.get(0).getBukrs();
                        for (int j = 0; j < pendingInvoices.size(); j++) {
                            if (pendingInvoices.get(j).getAmtType().equals("P")) {
                                if (pendingInvoices.get(j).getOpenAmount() != null) {
                                    // Double.valueOf throws on a non-numeric open amount; this
                                    // runs on the UI thread outside any try block.
                                    double currPrevious = Double.valueOf(pendingInvoices.get(j).getOpenAmount());
                                    paidTotal = paidTotal + currPrevious;
                                    paidInvoices.add(pendingInvoices.get(j));
                                }
                            }
                            if (pendingInvoices.get(j).getAmtType().equals("C")) {
                                if (pendingInvoices.get(j).getOpenAmount() != null) {
                                    double crediteTotal = Double.valueOf(pendingInvoices.get(j).getOpenAmount());
                                    creditTotal = creditTotal + crediteTotal;
                                }
                            }
                        }
                    }
                    if (companyCode.equals(""))
                        companyCode = bukrs;
                    // The amount is rounded to two decimals before WebServiceUtil.formatNumber
                    // formats it for display, e.g. 1200.5 becomes "1200.50".
                    previousAmountText.setText("AED " + WebServiceUtil.formatNumber(String.format("%.2f", paidTotal)));
                    currentAmountText.setText("AED " + WebServiceUtil.formatNumber(String.format("%.2f", creditTotal)));

                    // amountDue gates submission: cheque and bank transfer need it to be non-zero,
                    // while online payment needs it to be above zero.
                    amountDue = paidTotal + creditTotal;
                    totalAmountText.setText("AED " + WebServiceUtil.formatNumber(String.format("%.2f", amountDue)));
                }
            }
        }
    }

    /**
     * Asks which methods the building accepts and builds paymentMethods in a fixed order: Online
     * Payment, Cheque, Bank Transfer. It then preselects the first one. These labels are the exact
     * strings that onClick and onPaymentMethodSelected compare.
     */
    public class LoadPaymentMethodsTask extends AsyncTask<Void, Void, Object> {
        @Override
        public void onPreExecute() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                buildingProgressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                buildingProgressDialog = new ProgressDialog(context);
            }
            buildingProgressDialog.setMessage("" + getString(R.string.plzWait));
            buildingProgressDialog.setCancelable(false);
            buildingProgressDialog.show();
            buildingPaymentResponse = "";
            errorMessage = "";
            serverMessage = "";
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                String header = "<Username></Username><Password></Password><PartnerID></PartnerID>";

                String body = "<OAM_BUILDING_PAYMENT" + "    xmlns=\"http://tempuri.org/\">"
                        + "<sBukrs>" + buildingCompanyCode + "</sBukrs>"
                        + "<sSgenr>" + saleGroupNumber + "</sSgenr>"
                        + "</OAM_BUILDING_PAYMENT>";


                buildingPaymentResponse = WebServiceUtil.invokeSoap(header, body, context);

                Document d = null;
                XmlParser p = new XmlParser();
                d = p.parseXml(buildingPaymentResponse.toString());
                NodeList invoiceData = d.getElementsByTagName("PAYMENT");
                // Cleared before parsing; exceptions are swallowed, so a failed call leaves the
                // list empty and the method button later reports that payment is not available.
                paymentMethods.clear();
                if (invoiceData.getLength() != 0) {
                    for (int i = 0; i < invoiceData.getLength(); i++) {
                        Element e = (Element) invoiceData.item(i);

                        creditCardFlag = p.getValue(e, "CREDIT_CARD");
                        chequeFlag = p.getValue(e, "CHEQUE");
                        transferFlag = p.getValue(e, "ETRANSFER");

                        // Only the exact value "Y" adds a label. If several PAYMENT elements each
                        // allow a method, its label is added once per element.
                        if (!creditCardFlag.equals("")) {
                            if (creditCardFlag.equals("Y"))
                                paymentMethods.add("Online Payment");
                        }
                        if (!chequeFlag.equals("")) {
                            if (chequeFlag.equals("Y"))
                                paymentMethods.add("Cheque");
                        }
                        if (!transferFlag.equals("")) {
                            if (transferFlag.equals("Y"))
                                paymentMethods.add("Bank Transfer");
                        }
                    }
                }

                NodeList error = d.getElementsByTagName("Error");
                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {
                        Element e = (Element) error.item(i);
                        errorMessage = p.getValue(e, "ErrorMsg");
                        serverMessage = p.getValue(e, "MESSAGE");
                    }
                }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        public void onPostExecute(Object res) {
            if (buildingProgressDialog != null) {
                buildingProgressDialog.dismiss();
            }

            // Same branching as onPaymentMethodSelected, applied to the first label so a method is
            // active without user input. It reads paymentCodes, which LoadPaymentDetailsTask
            // fills; onCreateView starts that task before this one.
            if (paymentMethods.size() > 0) {
                paymentMethodButton.setText(paymentMethods.get(0));

                if (paymentMethodButton.getText().toString().trim().equals("Cheque")) {
                    chequeLayout.setVisibility(View.VISIBLE);
                    electronicLayout.setVisibility(View.GONE);
                    selectedPaymentMethod = "Cheque";
                    paymentButtonText.setText("Submit");
                    // getPaymentCode returns "" if the details call has not filled the map, and
                    // that empty code is then sent as the process type.
                    chequePaymentType = getPaymentCode("CQ_T");
                    chequeCategory = getPaymentCode("CQ_C");
                    onlineFlag = "NO";
                } else if (paymentMethodButton.getText().toString().trim().equals("Bank Transfer")) {
                    electronicLayout.setVisibility(View.VISIBLE);
                    chequeLayout.setVisibility(View.GONE);
                    paymentButtonText.setText("Submit");
                    selectedPaymentMethod = "Bank Transfer";
                    transferProcessType = getPaymentCode("ET_T");
                    transferCategory = getPaymentCode("ET_C");
                    onlineFlag = "NO";
                } else if (paymentMethodButton.getText().toString().trim().equals("Online Payment")) {
                    electronicLayout.setVisibility(View.GONE);
                    chequeLayout.setVisibility(View.GONE);
                    paymentButtonText.setText("Proceed to Payment");
                    selectedPaymentMethod = "Online Payment";
                    onlinePaymentType = getPaymentCode("C_T");
                    onlineCategory = getPaymentCode("C_C");
                    onlineFlag = "YES";
                }
            }

            // Both checks are independent, so when the server sends both texts two dialogs are
            // shown.
            if (!serverMessage.equals("")) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, serverMessage, false);
            }
            if (!errorMessage.equals("")) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMessage, false);
            }

        }
    }

    /**
     * Fetches the company's bank details and the process-type and category codes for each payment
     * method. Exceptions are swallowed, leaving earlier values in place.
     */
    public class LoadPaymentDetailsTask extends AsyncTask<Void, Void, Object> {
        @Override
        public void onPreExecute() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                detailsProgressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                detailsProgressDialog = new ProgressDialog(context);
            }
            detailsProgressDialog.setMessage("" + getString(R.string.plzWait));
            detailsProgressDialog.setCancelable(false);
            detailsProgressDialog.show();
            paymentDetailsResponse = "";
            errorMessage = "";
            serverMessage = "";
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                String header = "<Username></Username><Password></Password><PartnerID></PartnerID>";

                String body = "<OAM_PAYMENT_DETAILS" + "    xmlns=\"http://tempuri.org/\">"
                        + "<sBukrs>" + buildingCompanyCode + "</sBukrs>"
                        + "<sSgenr>" + saleGroupNumber + "</sSgenr>"
                        + "</OAM_PAYMENT_DETAILS>";


                paymentDetailsResponse = WebServiceUtil.invokeSoap(header, body, context);

                Document d = null;
                XmlParser p = new XmlParser();
                d = p.parseXml(paymentDetailsResponse.toString());
                NodeList invoiceData = d.getElementsByTagName("PROCESSTYPE");
                // The map is rebuilt from scratch; with several PROCESSTYPE elements the last
                // one's bank details and codes win.
                paymentCodes.clear();
                if (invoiceData.getLength() != 0) {
                    for (int i = 0; i < invoiceData.getLength(); i++) {
                        Element e = (Element) invoiceData.item(i);

                        beneficiaryName = p.getValue(e, "BEN_NAME");
                        beneficiaryAccount = p.getValue(e, "BEN_ACCOUNT");
                        accountName = p.getValue(e, "ACCOUNT_NAME");
                        iban = p.getValue(e, "IBAN");
                        swiftCode = p.getValue(e, "SWIFT");

                        paymentCodes.put("C_T", p.getValue(e, "EX_CC_P_TYPE"));
                        paymentCodes.put("C_C", p.getValue(e, "EX_CC_CATEGORY"));
                        paymentCodes.put("CQ_T", p.getValue(e, "EX_CQ_P_TYPE"));
                        paymentCodes.put("CQ_C", p.getValue(e, "EX_CQ_CATEGORY"));
                        paymentCodes.put("ET_T", p.getValue(e, "EX_ET_P_TYPE"));
                        paymentCodes.put("ET_C", p.getValue(e, "EX_ET_CATEGORY"));
                    }
                }

                NodeList error = d.getElementsByTagName("Error");
                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {
                        Element e = (Element) error.item(i);
                        errorMessage = p.getValue(e, "ErrorMsg");
                        serverMessage = p.getValue(e, "MESSAGE");
                    }
                }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        public void onPostExecute(Object res) {
            if (detailsProgressDialog != null) {
                detailsProgressDialog.dismiss();
            }

            // Prefills the transfer and cheque inputs; a null value from the parser would show as
            // empty text.
            beneficiaryNameInput.setText(beneficiaryName);
            accountNameInput.setText(accountName);
            ibanInput.setText(iban);
            swiftInput.setText(swiftCode);

            if (!serverMessage.equals("")) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, serverMessage, false);
            }
            if (!errorMessage.equals("")) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMessage, false);
            }

        }
    }

    /**
     * Creates a service request for cheque pickup, with the cheque process type and category, the
     * unit's product id, the picked coordinates and the pickup address. A non-empty srNumber means
     * success and opens the confirmation screen.
     */
    public class SubmitChequeTask extends AsyncTask<Void, Void, Object> {
        @Override
        public void onPreExecute() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                srChequeProgressDialog = new ProgressDialog((Activity) context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                srChequeProgressDialog = new ProgressDialog((Activity) context);
            }
            srChequeProgressDialog.setMessage("" + getString(R.string.plzWait));
            srChequeProgressDialog.setCancelable(false);
            srChequeProgressDialog.show();
            srChequeResponse = "";
            errorMessage = "";
            serverMessage = "";
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                String header = "<Username></Username><Password></Password><PartnerID></PartnerID>";

                // The address is typed by the user, so it is escaped before going into the XML body
                String body = "<OAM_SR_CREATE" + "    xmlns=\"http://tempuri.org/\">"
                        + "<sPartner>" + tenantNumber + "</sPartner>"
                        + "<sProcessType>" + chequePaymentType + "</sProcessType>"
                        + "<sCategory>" + chequeCategory + "</sCategory>"
                        + "<sProductID>" + productId + "</sProductID>"
                        + "<sMobile></sMobile>"
                        + "<sCaller></sCaller>"
                        + "<sEmpResp></sEmpResp>"
                        + "<sInspID></sInspID>"
                        + "<sGeo>" + geoLocation + "</sGeo>"
                        + "<sAddress>" + TextUtils.htmlEncode(pickupAddress) + "</sAddress>"
                        + "</OAM_SR_CREATE>";


                // SOAP faults and connection errors both end in the catch block; the response text
                // is then left as whatever was assigned before the throw.
                srChequeResponse = WebServiceUtil.invokeSoap(header, body, context);

                Document d = null;
                XmlParser p = new XmlParser();
                d = p.parseXml(srChequeResponse.toString());
                // The text of OAM_SR_CREATEResult is taken as the new request number.
                NodeList nodes = d.getElementsByTagName("OAM_SR_CREATEResponse");
                if (nodes != null) {
                    if (nodes.getLength() != 0) {
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Element e = (Element) nodes.item(i);
                            srNumber = p.getValue(e, "OAM_SR_CREATEResult");
                        }
                    }
                }

                NodeList error = d.getElementsByTagName("Error");
                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {
                        Element e = (Element) error.item(i);
                        errorMessage = p.getValue(e, "ErrorMsg");
                        serverMessage = p.getValue(e, "MESSAGE");
                    }
                }
            } catch (Exception ex) {
                errorMessage = "Unable to connect the server.Please try again after some time.";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object res) {
            if (srChequeProgressDialog != null) {
                srChequeProgressDialog.dismiss();
            }

            // Success is decided only by srNumber being non-empty, not by the absence of error
            // texts.
            if (!srNumber.equals("")) {

                Intent intent = new Intent(context, RequestSubmitted.class);
                intent.putExtra("tenantNumber", tenantNumber);
                intent.putExtra("unit_no", unitNumber);
                intent.putExtra("ticketnumber", srNumber);
                intent.putExtra("ActivityKey", "SR_CREATE");
                intent.putExtra("Message", returnMessage);
                startActivity(intent);
            } else {
                if (!serverMessage.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, serverMessage, false);
                } else if (!errorMessage.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMessage, false);
                }
            }
        }
    }

    /**
     * Creates a bank-transfer service request with every queued image as an AttachFile element.
     * The new request number is stored in srCreateResult, and only a non-empty value counts as
     * success.
     */
    public class SubmitBankTransferTask extends AsyncTask<Void, Void, Object> {
        @Override
        public void onPreExecute() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                srBankProgressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                srBankProgressDialog = new ProgressDialog(context);
            }
            srBankProgressDialog.setMessage("" + getString(R.string.plzWait));
            srBankProgressDialog.setCancelable(false);
            srBankProgressDialog.show();
            srBankResponse = "";
            errorMessage = "";
            serverMessage = "";
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                String uploadFiles = "";
                if (attachments.size() != 0) {
                    // Copies each attachment through the shared file fields, so after the loop
                    // they hold the first attachment's values. Each element is placed in front of
                    // the string built so far, so attachments A, B are sent as B, A.
                    for (int i = 0; i < attachments.size(); i++) {
                        fileName = attachments.get(i).getFileName();
                        fileType = attachments.get(i).getFileType();
                        fileSize = attachments.get(i).getFileSize();
                        fileContent = attachments.get(i).getFileContent();

                        uploadFiles = "<AttachFile>"
                                + "<ContractNo></ContractNo>"
                                + "<UnitNo></UnitNo>"
                                + "<FileName>" + fileName + "</FileName>"
                                + "<FileType>" + fileType + "</FileType>"
                                + "<FileSize>" + fileSize + "</FileSize>"
                                + "<FileContent>" + fileContent + "</FileContent>"
                                + "<MANDATORY_IMAGE></MANDATORY_IMAGE>"
                                + "<MANDATORY></MANDATORY>"
                                + "</AttachFile>" + uploadFiles;
                    }
                }

                String header = "<Username></Username><Password></Password><PartnerID></PartnerID>";

                // Geo and address stay empty for transfers; only the cheque flow sends location
                // data.
                String body = "<OAM_SR_CREATE" + "    xmlns=\"http://tempuri.org/\">"
                        + "<sPartner>" + tenantNumber + "</sPartner>"
                        + "<sProcessType>" + transferProcessType + "</sProcessType>"
                        + "<sCategory>" + transferCategory + "</sCategory>"
                        + "<sProductID>" + productId + "</sProductID>"
                        + "<sMobile></sMobile>"
                        + "<sCaller></sCaller>"
                        + "<sEmpResp></sEmpResp>"
                        + "<sInspID></sInspID>"
                        + "<sGeo></sGeo>"
                        + "<sAddress></sAddress>"
                        + "<FileAttach>" + uploadFiles + "</FileAttach>"
                        + "</OAM_SR_CREATE>";


                srBankResponse = WebServiceUtil.invokeSoap(header, body, context);

                Document d = null;
                XmlParser p = new XmlParser();
                d = p.parseXml(srBankResponse.toString());
                NodeList nodes = d.getElementsByTagName("OAM_SR_CREATEResponse");
                if (nodes != null) {
                    if (nodes.getLength() != 0) {
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Element e = (Element) nodes.item(i);
                            srCreateResult = p.getValue(e, "OAM_SR_CREATEResult");
                        }
                    }
                }

                NodeList error = d.getElementsByTagName("Error");
                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {
                        Element e = (Element) error.item(i);
                        errorMessage = p.getValue(e, "ErrorMsg");
                        serverMessage = p.getValue(e, "MESSAGE");
                    }
                }
            } catch (Exception ex) {
                errorMessage = "Unable to connect the server.Please try again after some time.";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object res) {
            if (srBankProgressDialog != null) {
                srBankProgressDialog.dismiss();
            }

            // Same success rule as the cheque task, using srCreateResult.
            if (!srCreateResult.equals("")) {

                Intent intent = new Intent(context, RequestSubmitted.class);
                intent.putExtra("tenantNumber", tenantNumber);
                intent.putExtra("unit_no", unitNumber);
                intent.putExtra("ticketnumber", srCreateResult);
                intent.putExtra("ActivityKey", "SR_CREATE");
                intent.putExtra("Message", returnMessage);
                startActivity(intent);
            } else {
                if (!serverMessage.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, serverMessage, false);
                } else if (!errorMessage.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMessage, false);
                }
            }
        }
    }

    /**
     * Handles four request codes: 1011 for the payment gateway, 1 for the camera, 2 for the
     * gallery and 1020 for the location picker. Any result other than RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1011) {
                if (data != null) {
                    String result = "";
                    Bundle bundle;
                    if ((bundle = data.getExtras()) != null) {
                        // The gateway returns text of the form name=<Base64>; the second part
                        // after splitting on "=" is decoded as UTF-8.
                        result = bundle.getString("mResponseData");
                    }
                    if (result != null && !result.equals("")) {
                        String[] paymentResult = result.split("=");
                        try {
                            // Every gateway field is blanked first so a key missing from this
                            // reply cannot carry over a value from an earlier attempt.
                            reqReferenceNumber = "";
                            responseData = "";
                            authCode = "";
                            paymentToken = "";
                            transactionId = "";
                            decision = "";
                            profileId = "";
                            transactionUuid = "";
                            requestAmount = "";
                            currency = "";
                            paymentMethod = "";
                            reasonCode = "";
                            authAmount = "";
                            authTransactionRef = "";
                            authResponse = "";
                            avsCode = "";
                            avsCodeRaw = "";
                            cvResult = "";
                            cvResultRaw = "";
                            responseMessage = "";
                            recurringFrequency = "";
                            recurringInstallments = "";
                            recurringAmount = "";
                            recurringStartDate = "";

                            byte[] data1 = Base64.decode(paymentResult[1], Base64.DEFAULT);
                            // new String with a charset name can throw
                            // UnsupportedEncodingException, an IOException, which is why the outer
                            // catch names IOException.
                            responseData = new String(data1, "UTF-8");

                            String key = "", value = "", ddd = "";
                            ArrayList<String> al = new ArrayList<String>();
                            // The decoded text is split on "&" into pairs, then each pair on "=".
                            // A pair with no value throws NoSuchElementException and is skipped.
                            // "a=b=c" stores only a→b, and the leftover c is dropped the same way.
                            StringTokenizer st = new StringTokenizer(responseData);
                            ArrayList<HashMap<String, String>> WorkArray = new ArrayList<HashMap<String, String>>();
                            HashMap<String, String> hm;
                            WorkArray.clear();
                            try {
                                while (st.hasMoreTokens()) {
                                    al.add(st.nextToken("&"));
                                }
                            } catch (NoSuchElementException ex) {

                            }
                            for (String t : al) {
                                StringTokenizer stoken = new StringTokenizer(t, "=");
                                while (stoken.hasMoreTokens()) {
                                    try {
                                        key = stoken.nextToken();
                                        value = stoken.nextToken();
                                        hm = new HashMap<String, String>();
                                        hm.put(key, value);
                                        WorkArray.add(hm);
                                    } catch (NoSuchElementException ex) {

                                    }
                                }
                            }

                            // Each one-entry map is matched against the known gateway names; a
                            // name that repeats keeps its last value. auth_time and token are read
                            // into ddd only.
                            for (int i = 0; i < WorkArray.size(); i++) {
                                if (WorkArray.get(i).containsKey("req_reference_number")) {
                                    reqReferenceNumber = WorkArray.get(i).get("req_reference_number");
                                }
                                if (WorkArray.get(i).containsKey("auth_code")) {
                                    authCode = WorkArray.get(i).get("auth_code");
                                }
                                if (WorkArray.get(i).containsKey("transaction_id")) {
                                    transactionId = WorkArray.get(i).get("transaction_id");
                                }
                                if (WorkArray.get(i).containsKey("decision")) {
                                    decision = WorkArray.get(i).get("decision");
                                }
                                if (WorkArray.get(i).containsKey("req_profile_id")) {
                                    profileId = WorkArray.get(i).get("req_profile_id");
                                }
                                if (WorkArray.get(i).containsKey("req_transaction_uuid")) {
                                    transactionUuid = WorkArray.get(i).get("req_transaction_uuid");
                                }
                                if (WorkArray.get(i).containsKey("req_amount")) {
                                    requestAmount = WorkArray.get(i).get("req_amount");
                                }
                                if (WorkArray.get(i).containsKey("req_currency")) {
                                    currency = WorkArray.get(i).get("req_currency");
                                }
                                if (WorkArray.get(i).containsKey("req_payment_method")) {
                                    paymentMethod = WorkArray.get(i).get("req_payment_method");
                                }
                                if (WorkArray.get(i).containsKey("reason_code")) {
                                    reasonCode = WorkArray.get(i).get("reason_code");
                                }
                                if (WorkArray.get(i).containsKey("auth_amount")) {
                                    authAmount = WorkArray.get(i).get("auth_amount");
                                }
                                if (WorkArray.get(i).containsKey("auth_trans_ref_no")) {
                                    authTransactionRef = WorkArray.get(i).get("auth_trans_ref_no");
                                }
                                if (WorkArray.get(i).containsKey("auth_response")) {
                                    authResponse = WorkArray.get(i).get("auth_response");
                                }
                                if (WorkArray.get(i).containsKey("auth_avs_code")) {
                                    avsCode = WorkArray.get(i).get("auth_avs_code");
                                }
                                if (WorkArray.get(i).containsKey("auth_avs_code_raw")) {
                                    avsCodeRaw = WorkArray.get(i).get("auth_avs_code_raw");
                                }
                                if (WorkArray.get(i).containsKey("auth_cv_result")) {
                                    cvResult = WorkArray.get(i).get("auth_cv_result");
                                }
                                if (WorkArray.get(i).containsKey("auth_cv_result_raw")) {
                                    cvResultRaw = WorkArray.get(i).get("auth_cv_result_raw");
                                }
                                if (WorkArray.get(i).containsKey("auth_time")) {
                                    ddd = WorkArray.get(i).get("auth_time");
                                }
                                if (WorkArray.get(i).containsKey("message")) {
                                    responseMessage = WorkArray.get(i).get("message");
                                }
                                if (WorkArray.get(i).containsKey("payment_token")) {
                                    paymentToken = WorkArray.get(i).get("payment_token");
                                }
                                if (WorkArray.get(i).containsKey("req_recurring_frequency")) {
                                    recurringFrequency = WorkArray.get(i).get("req_recurring_frequency");
                                }
                                if (WorkArray.get(i).containsKey("req_recurring_number_of_installments")) {
                                    recurringInstallments = WorkArray.get(i).get("req_recurring_number_of_installments");
                                }
                                if (WorkArray.get(i).containsKey("req_recurring_amount")) {
                                    recurringAmount = WorkArray.get(i).get("req_recurring_amount");
                                }
                                if (WorkArray.get(i).containsKey("req_recurring_start_date")) {
                                    recurringStartDate = WorkArray.get(i).get("req_recurring_start_date");
                                }
                                if (WorkArray.get(i).containsKey("token")) {
                                    ddd = WorkArray.get(i).get("token");
                                }

                            }
                        } catch (IOException e) {

                        }

                        // Guard chain: the decoded reply must be non-empty, and an empty decision
                        // returns silently. The echoed reference must equal the one this screen
                        // generated; only then does ACCEPT start clearing.
                        if (!responseData.equals("")) {
                            if (!decision.equals("")) {
                                if (reqReferenceNumber.equals(paymentRefNo)) {
                                    if (decision.equals("ACCEPT")) {
                                        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                                        if (activeNetwork != null && activeNetwork.isConnected()) {
                                            new ClearPaymentTask().execute();
                                        } else {
                                            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@NetworkConnection not available.", false);
                                        }
                                    } else {
                                        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                                        // Any decision other than ACCEPT unticks the terms button,
                                        // so the user must accept the terms again before retrying.
                                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Request is cancelled.", false);
                                        termsCheckBox.setChecked(false);
                                        termsAccepted = false;
                                    }
                                } else {
                                    TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Reference number not matched.", false);
                                }
                            } else {
                                return;
                            }
                        } else {
                            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Your reference number not generated", false);
                        }
                    }
                }
            } else if (requestCode == 1) {
                // capturedImageUri was set in showImageSourceDialog before the camera opened; the
                // name is taken after the last "/" and the type after the last ".".
                String path = capturedImageUri.getPath();
                if (path.length() > 0) {
                    fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                    int pos = path.lastIndexOf(".");
                    // encodeImageSafe returns "" on any failure, and the image is then rejected
                    // without being queued.
                    fileContent = encodeImageSafe(path);
                    if (fileContent.equals("")) {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Unable to attach the selected image.", false);
                        return;
                    }
                    fileType = path.substring(pos + 1);

                    File file = new File(path);
                    // File size is stored as a double's string, e.g. 2048 bytes becomes "2048.0".
                    double bytes = (double) file.length();
                    fileSize = String.valueOf(bytes);

                    AttachmentItem item = new AttachmentItem();
                    item.setFilePath(path);
                    item.setFileName(fileName);
                    item.setFileSize(fileSize);
                    item.setFileType(fileType);
                    item.setFileContent(fileContent);

                    attachments.add(item);
                    refreshAttachmentViews();
                }
            } else if (requestCode == 2) {
                // Resolves the picked image to a file path through the MediaStore DATA column; a
                // null path means no readable file, and the cursor is closed before returning.
                Uri selectedImageUri = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = context.getContentResolver().query(selectedImageUri, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                if (picturePath == null) {
                    c.close();
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Unable to attach the selected image.", false);
                    return;
                }
                fileName = picturePath.substring(picturePath.lastIndexOf("/") + 1);
                fileType = picturePath.substring((picturePath.lastIndexOf(".")));
                fileContent = encodeImageSafe(picturePath);
                if (fileContent.equals("")) {
                    c.close();
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Unable to attach the selected image.", false);
                    return;
                }
                // The stored type has no leading dot, e.g. "receipt.png" gives "png", matching the
                // camera branch.
                fileType = picturePath.substring(picturePath.lastIndexOf(".") + 1);

                File file = new File(picturePath);
                double bytes = (double) file.length();
                fileSize = String.valueOf(bytes);

                AttachmentItem item = new AttachmentItem();
                item.setFilePath(picturePath);
                item.setFileName(fileName);
                item.setFileSize(fileSize);
                item.setFileType(fileType);
                item.setFileContent(fileContent);

                attachments.add(item);
                refreshAttachmentViews();
                c.close();
            } else if (requestCode == locationRequestCode) {

            } else if (requestCode == 1020) {
                // The picker returns an address and coordinates rounded to three decimals, e.g.
                // 25.204849 and 55.270782 give "25.205,55.271". The address goes into
                // pickLocationText, which the cheque submit reads.
                try {
                    if (data != null) {
                        if (data.getStringExtra("address") != null) {
                            String address = data.getStringExtra("address");
                            double latitude = data.getDoubleExtra("lat", 0.0);
                            double longitude = data.getDoubleExtra("long", 0.0);
                            DecimalFormat decimalFormat = new DecimalFormat("#.###");
                            geoLocation = decimalFormat.format(latitude) + "," + decimalFormat.format(longitude);
                            pickLocationText.setText(address);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called with the list position as text; Integer.valueOf throws on non-numeric input, and an
     * index outside paymentMethods throws in get.
     */
    @Override
    public void onPaymentMethodSelected(String position) {
        selectedMethodIndex = Integer.valueOf(position);

        paymentMethodButton.setText(paymentMethods.get(selectedMethodIndex));

        // Switches the visible section, the button caption and selectedPaymentMethod; cheque and
        // transfer also store their codes from paymentCodes.
        if (paymentMethodButton.getText().toString().trim().equals("Cheque")) {
            chequeLayout.setVisibility(View.VISIBLE);
            electronicLayout.setVisibility(View.GONE);
            selectedPaymentMethod = "Cheque";
            paymentButtonText.setText("Submit");
            chequePaymentType = getPaymentCode("CQ_T");
            chequeCategory = getPaymentCode("CQ_C");
            onlineFlag = "NO";
        } else if (paymentMethodButton.getText().toString().trim().equals("Bank Transfer")) {
            electronicLayout.setVisibility(View.VISIBLE);
            chequeLayout.setVisibility(View.GONE);
            paymentButtonText.setText("Submit");
            selectedPaymentMethod = "Bank Transfer";
            transferProcessType = getPaymentCode("ET_T");
            transferCategory = getPaymentCode("ET_C");
            onlineFlag = "NO";
        } else if (paymentMethodButton.getText().toString().trim().equals("Online Payment")) {
            electronicLayout.setVisibility(View.GONE);
            chequeLayout.setVisibility(View.GONE);
            paymentButtonText.setText("Proceed to Payment");
            getPaymentCode("C_T");
            getPaymentCode("C_C");
            selectedPaymentMethod = "Online Payment";
            onlineFlag = "YES";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null context means the system rebuilt the fragment with the no-arg constructor, so the
        // inputs come back from the arguments bundle.
        if (context == null) {
            context = getActivity();
            tenantNumber = getArguments().getString("tenantNumber");
            email = getArguments().getString("email");
            sessionInfo = (ContractInfo) getArguments().getSerializable("sessionInfo");
        }
        rootView = inflater.inflate(R.layout.payment_service_fee_layout, container, false);

        // These session values key every request: unitNumber filters invoices, buildingCompanyCode
        // with saleGroupNumber drive the building calls, bukrs drives the invoice fetch and
        // productId goes into service requests.
        buildingName = sessionInfo.getBuildingName();
        unitNumber = sessionInfo.getUnitNo();
        saleGroupNumber = sessionInfo.getSgenr();
        buildingCompanyCode = sessionInfo.getBukrs();
        bukrs = sessionInfo.getOamCompanyCode();
        sessionInfo.getDewaNo();
        productId = sessionInfo.getFlSales();

        // Calendar.MONTH is zero-based, hence the +1; single digits are zero-padded, so month 3
        // and day 5 become "03" and "05".
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        String actualDay = String.valueOf(ca.get(Calendar.DAY_OF_MONTH)).trim();
        String actualMonth = String.valueOf(month + 1).trim();
        if (actualMonth.length() == 1)
            actualMonth = "0" + actualMonth;
        if (actualDay.length() == 1)
            actualDay = "0" + actualDay;
        todayDate = year + "-" + actualMonth + "-" + actualDay;

        termsLink = (TextView) rootView.findViewById(R.id.tv_term_and_condition);
        termsLink.setOnClickListener(this);

        installmentView = rootView.findViewById(R.id.vw_property_installment);
        serviceFeesView = rootView.findViewById(R.id.vw_Service_fees);
        currentAmountLabel = (TextView) rootView.findViewById(R.id.tv_current_ammount_label);
        installmentLabel = (TextView) rootView.findViewById(R.id.tv_property_installment_label);
        serviceFeesLabel = (TextView) rootView.findViewById(R.id.tv_service_fees_label);

        pendingInvoicesLink = (TextView) rootView.findViewById(R.id.tv_show_pendingInvoices);
        pendingInvoicesLink.setOnClickListener(this);

        previousAmountText = (TextView) rootView.findViewById(R.id.tv_previous_amount);
        currentAmountText = (TextView) rootView.findViewById(R.id.tv_current_amount);
        totalAmountText = (TextView) rootView.findViewById(R.id.tv_total_amount);

        paymentDetailsButton = (LinearLayout) rootView.findViewById(R.id.ll_Payment_details_btn);
        paymentDetailsButton.setOnClickListener(this);
        paymentButtonText = (TextView) rootView.findViewById(R.id.tv_payment_button_text);

        // The radio button keeps termsAccepted in step; every submit path checks it first.
        termsCheckBox = (AppCompatRadioButton) rootView.findViewById(R.id.checkBox_terms);
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                termsAccepted = b;
            }
        });

        // The three lookups start before the remaining views below are found. That works because
        // their onPostExecute runs on the main thread only after onCreateView has returned and
        // assigned those views.
        loadInvoices();
        loadPaymentDetails();
        loadPaymentMethods();

        // Builds a Places-enabled client that enableAutoManage ties to the hosting activity;
        // onConnectionFailed receives connection failures. onStart and onStop also connect and
        // disconnect it.
        com.google.android.gms.common.api.GoogleApiClient.Builder apiBuilder = new com.google.android.gms.common.api.GoogleApiClient.Builder(context);
        apiBuilder.addApi(com.google.android.gms.location.places.Places.GEO_DATA_API);
        apiBuilder.addApi(com.google.android.gms.location.places.Places.PLACE_DETECTION_API);
        // client id 1: the installments tab's client on the same screen holds id 0
        apiBuilder.enableAutoManage((android.support.v4.app.FragmentActivity) context, 1, this);
        apiClient = apiBuilder.build();
        apiClient.connect();

        paymentMethodButton = (Button) rootView.findViewById(R.id.Payment_Method_btn);
        paymentMethodButton.setOnClickListener(this);

        chequeLayout = (LinearLayout) rootView.findViewById(R.id.ll_cheque_view);
        electronicLayout = (LinearLayout) rootView.findViewById(R.id.ll_Electronic_view);

        uploadButton = (Button) rootView.findViewById(R.id.upload_btn);
        uploadButton.setOnClickListener(this);

        pickLocationInput = (EditText) rootView.findViewById(R.id.et_Pick_Location);
        pickLocationInput.setOnClickListener(this);

        pickupLocationLayout = (LinearLayout) rootView.findViewById(R.id.ll_pickup_location);
        pickupLocationLayout.setOnClickListener(this);

        pickLocationText = (TextView) rootView.findViewById(R.id.tv_Pick_Location);

        beneficiaryNameInput = (EditText) rootView.findViewById(R.id.et_Beneficiary_Name);
        accountNameInput = (EditText) rootView.findViewById(R.id.et_Account_Name);
        manualAddressInput = (EditText) rootView.findViewById(R.id.et_Adress_manual);
        ibanInput = (EditText) rootView.findViewById(R.id.et_IBAN);
        swiftInput = (EditText) rootView.findViewById(R.id.et_Swift_Code);
        documentListLayout = (LinearLayout) rootView.findViewById(R.id.listview_document);
        // Stops the parent from intercepting touches, so the attachment list can handle its own
        // scrolling inside a scrolling parent.
        documentListLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    /**
     * Dispatches on which view was tapped, compared by identity against the fields set in
     * onCreateView.
     */
    @Override
    public void onClick(View view) {
        if (view == pendingInvoicesLink) {
            // The pending-invoices screen receives the full unit invoice list plus onlineFlag,
            // which reflects the method selected at that moment.
            if (pendingInvoices.size() != 0) {
                Intent pInvoicesIntent = new Intent(context, PaymentPendingInvoces.class);
                pInvoicesIntent.putExtra("buildngnme", buildingName);
                pInvoicesIntent.putExtra("unitno", unitNumber);
                pInvoicesIntent.putExtra("invoice_list", pendingInvoices);
                pInvoicesIntent.putExtra("bukrs_oam", bukrs);
                pInvoicesIntent.putExtra("sgenr", saleGroupNumber);
                pInvoicesIntent.putExtra("online_payment", onlineFlag);
                pInvoicesIntent.putExtra("screen", "payment");
                startActivity(pInvoicesIntent);
            } else {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@You have no pending invoice.", false);
            }
        } else if (view == paymentDetailsButton) {
            // Terms must be accepted before any method-specific check runs.
            if (termsAccepted) {
                if (selectedPaymentMethod.equals("Bank Transfer")) {
                    String AccountName = accountNameInput.getText().toString().trim();
                    String IBAN = ibanInput.getText().toString().trim();
                    String SwiftCode = swiftInput.getText().toString().trim();

                    // A transfer needs at least one uploaded image and a non-zero amount, and is
                    // checked for network before the request starts.
                    if (attachments.size() != 0) {
                        if (amountDue != 0.00) {
                            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                            if (activeNetwork != null && activeNetwork.isConnected()) {
                                new SubmitBankTransferTask().execute();
                            } else {
                                TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@NetworkConnection not available.", false);
                            }
                        } else {
                            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@No pending invoices for this " + unitNumber, false);
                        }
                    } else {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Please Upload Documents", false);
                    }
                } else if (selectedPaymentMethod.equals("Cheque")) {
                    // For a cheque the manual address is required and the picked location is
                    // optional; both are joined as "A, B", or only "A" when nothing was picked.
                    pickupAddress = "";
                    String BeneficiaryName = beneficiaryNameInput.getText().toString().trim();
                    pickLocationValue = pickLocationText.getText().toString().trim();
                    manualAddress = manualAddressInput.getText().toString().trim();

                    if (amountDue != 0.00) {

                        if (!manualAddress.equals("")) {
                            pickupAddress = manualAddress;
                            if (!pickLocationValue.equals("")) {
                                pickupAddress = pickupAddress + ", " + pickLocationValue;
                            }
                            submitChequeRequest();
                        } else {
                            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Please enter pick up address manually", false);
                        }
                    } else {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@No pending invoices for this " + unitNumber, false);
                    }
                } else if(selectedPaymentMethod.equals("Online Payment")) {
                    // Online payment first asks the server for a reference number; the gateway
                    // only opens once GeneratePaymentNumberTask succeeds.
                    if (amountDue > 0.00) {
                        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                        if (activeNetwork != null && activeNetwork.isConnected()) {
                            new GeneratePaymentNumberTask().execute();
                        } else {
                            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@NetworkConnection not available.", false);
                        }
                    } else {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@No pending invoices for this " + unitNumber, false);
                    }
                }
            } else {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Please select terms and conditions", false);
            }
        } else if (view == paymentMethodButton) {
            if (paymentMethods.size() > 0) {
                // This fragment is the dialog's target and implements
                // PaymentMethodDialog.OnPaymentMethodListener, whose onPaymentMethodSelected
                // receives the chosen position.
                PaymentMethodDialog repDialog = new PaymentMethodDialog(paymentMethods, context);
                repDialog.setTargetFragment(this, 1);
                repDialog.show(getFragmentManager(), "DialogFragment");
            } else {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment is not available.", false);
            }
        } else if (view == uploadButton) {
            // If the camera or location permission is not already granted, nothing more happens on
            // this tap.
            if (PermissionHelper.checkPermission((Activity) context, PermissionHelper.PermissionType.CAM)) {
                showImageSourceDialog();
            }
        } else if (view == pickupLocationLayout) {
            if (PermissionHelper.checkPermission((Activity) context, PermissionHelper.PermissionType.Location)) {
                startActivityForResult(new Intent(context, LocationPickerActivity.class), 1020);
            }
        } else if (view == sectionLayoutA || view == sectionLayoutB) {

        } else if (view == termsLink) {
            // Opens the terms text screen; CLEAR_TOP brings an existing instance of that activity
            // to the top of the task instead of stacking a new one.
            Intent intent = new Intent(context, FAQ_Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("login", "no@Terms");
            intent.putExtra("Terms", "Terms");
            intent.putExtra("screen", getString(R.string.term_conditions_tc_tex));
            startActivity(intent);
        }
    }

    /**
     * Starts the cheque request only with an active connection, otherwise shows a dialog.
     */
    public void submitChequeRequest() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            new SubmitChequeTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@NetworkConnection not available.", false);
        }
    }

    /**
     * Same connectivity gate as the other loaders, without the "Payment@" prefix on the message.
     */
    private void loadPaymentMethods() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            new LoadPaymentMethodsTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "NetworkConnection not available.", false);
        }
    }

    private void loadPaymentDetails() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            new LoadPaymentDetailsTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "NetworkConnection not available.", false);
        }
    }

    /**
     * Scans every entry for the key and returns its trimmed value, or "" when the key is absent,
     * including before the details call fills the map. Each match is also printed to standard
     * output.
     */
    public String getPaymentCode(String key) {
        String s = "";
        for (Map.Entry<String, String> entry : paymentCodes.entrySet()) {
            if (entry.getKey().equals(key)) {
                System.out.println(entry.getValue());
                s = entry.getValue().trim();
            }
        }
        return s;
    }

    /**
     * Also called from onCreateView; the totals on screen only change when this fetch succeeds.
     */
    public void loadInvoices() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            new FetchInvoicesTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "NetworkConnection not available.", false);
        }
    }

    /**
     * Connects here and disconnects in onStop, in addition to the automatic management set up in
     * onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    /**
     * Offers camera, gallery or cancel; the camera result arrives under request code 1 and the
     * gallery result under request code 2.
     */
    private void showImageSourceDialog() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Names the photo after the current milliseconds in the external storage root;
                    // onActivityResult reads the same Uri back for request code 1.
                    capturedImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "imgnm_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                    cameraIntent.putExtra("return-data", true);
                    startActivityForResult(cameraIntent, 1);
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Rebuilds every row from attachments on each change. Each delete icon removes the index
     * captured for its row and rebuilds, so the indices always match the list. Thumbnails are
     * decoded from the full image file.
     */
    public void refreshAttachmentViews() {
        documentListLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int m = 0; m < attachments.size(); m++) {
            View imgvw = inflater.inflate(R.layout.upload_image_single_view, null);
            ImageView imageView = (ImageView) imgvw.findViewById(R.id.upload_image_single);
            TextView fileNameText = (TextView) imgvw.findViewById(R.id.upload_image_filename);
            ImageView deleteImage = (ImageView) imgvw.findViewById(R.id.delete_image_single);

            int finalAssm_view = attachmentCount;
            final int finalM = m;

            Bitmap bitmapImage = BitmapFactory.decodeFile(attachments.get(m).getFilePath());
            imageView.setImageBitmap(bitmapImage);
            fileNameText.setText(attachments.get(m).getFileName());

            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attachments.remove(finalM);
                    refreshAttachmentViews();
                }
            });
            documentListLayout.addView(imgvw);
        }
    }

    /**
     * Returns "" instead of throwing, including when the image cannot be decoded and the compress
     * call fails on a null bitmap.
     */
    private String encodeImageSafe(String path) {
        String imageString = "";
        try {
            imageString = encodeImageBase64(path);
        } catch (Exception ex) {
        }
        return imageString;
    }

    // Downsamples large images, then lowers the JPEG quality until the result is under 40 KB or the lowest quality step is reached
    private String encodeImageBase64(String fileURI) {
        ByteArrayOutputStream baos = null;
        Bitmap bm = null;
        int quality = 104;

        try {
            // Resolves the file path first; large images are then re-decoded with inSampleSize 2,
            // 3, … until width or height drops below 1024.
            String filepath = getFilePathFromUri(fileURI);
            bm = BitmapFactory.decodeFile(filepath);
            if (bm.getWidth() >= 1024 && bm.getHeight() >= 1024) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;

                while (bm.getWidth() >= 1024 && bm.getHeight() >= 1024) {
                    options.inSampleSize++;
                    bm = BitmapFactory.decodeFile(filepath, options);
                }
            }
        } catch (Exception ex) {
            String message = ex.getMessage();
        }

        // Quality starts at 104 so the first pass uses 99 and steps down by 5 to at most 4. For
        // example, 60 KB at 99 and 38 KB at 94 stops at 94, and the image is then compressed once
        // more at that quality and Base64-encoded.
        int MAX_IMAGE_SIZE = 1024 * 40;
        int streamLength = MAX_IMAGE_SIZE;

        while (streamLength >= MAX_IMAGE_SIZE && quality > 5) {
            baos = new ByteArrayOutputStream();
            quality = quality - 5;
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            streamLength = baos.toByteArray().length;
        }

        baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Tries the document-provider route: an id such as "image:42" yields "42", which is looked up
     * in MediaStore. Any exception, including the null id below API 19, falls back to querying the
     * Uri itself. A null cursor in either route returns the Uri's path.
     */
    private String getFilePathFromUri(String originalUri) {
        String filePath = null;
        Uri uri = Uri.parse(originalUri);
        try {
            String wholeID = null;
            if (Build.VERSION.SDK_INT >= 19)
                wholeID = DocumentsContract.getDocumentId(uri);
            String id = wholeID.split(":")[1];

            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);

            if (cursor == null) {
                return uri.getPath();
            }
            int columnIndex = 0;
            cursor.moveToFirst();
            columnIndex = cursor.getColumnIndex(column[0]);
            filePath = cursor.getString(columnIndex);
            cursor.close();
            return filePath;
        } catch (Exception e) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return uri.getPath();
            }
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            filePath = cursor.getString(idx);
            cursor.close();
        }
        return filePath;
    }

    /**
     * Requests a payment reference for amountDue and, when one comes back with no error text,
     * starts the gateway. It keeps its own error text in result rather than the shared fields.
     */
    private class GeneratePaymentNumberTask extends AsyncTask<Void, Void, Object> {
        NodeList nodes;
        NodeList error;
        String result = "";

        @Override
        public void onPreExecute() {
            paymentNoResponse = "";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mainProgressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                mainProgressDialog = new ProgressDialog(context);
            }
            mainProgressDialog.setMessage("" + getString(R.string.plzWait));
            mainProgressDialog.setCancelable(false);
            mainProgressDialog.show();
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                String header = "<Username></Username><Password></Password><PartnerID></PartnerID>";

                String body = "<PAYMENT_NO_GENERATE xmlns=\"http://tempuri.org/\">"
                        + "<sComapanyCode>" + companyCode + "</sComapanyCode>"
                        + "<sPartner>" + tenantNumber + "</sPartner>"
                        + "<dAmount>" + WebServiceUtil.formatAmount(amountDue) + "</dAmount>"
                        + "</PAYMENT_NO_GENERATE>";

                paymentNoResponse = WebServiceUtil.invokeSoap(header, body, context);

                Document d = null;
                XmlParser p = new XmlParser();
                d = p.parseXml(paymentNoResponse.toString());
                nodes = d.getElementsByTagName("PAYMENT_NO_GENERATEResponse");
                if (nodes != null) {
                    if (nodes.getLength() != 0) {
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Element e = (Element) nodes.item(i);
                            // The last PAYMENT_NO_GENERATEResult found is stored in paymentRefNo,
                            // which the gateway reply must later echo.
                            paymentRefNo = p.getValue(e, "PAYMENT_NO_GENERATEResult");
                        }
                    }
                }

                error = d.getElementsByTagName("Error");
                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {
                        Element e = (Element) error.item(i);
                        result = p.getValue(e, "ErrorMsg");
                    }
                }
            } catch (Exception ex) {
                paymentNoResponse = "";
            }
            return paymentNoResponse;
        }

        @Override
        public void onPostExecute(Object res) {
            if (mainProgressDialog != null && mainProgressDialog.isShowing()) {
                mainProgressDialog.dismiss();
            }

            // An error text is shown with a trailing period, and an empty response shows "Error
            // Occured". An empty reference with no error does nothing visible.
            if (result.equals("")) {
                if (paymentNoResponse.toString().length() != 0) {
                    if (result.equals("")) {
                        if (!paymentRefNo.equals("")) {
                            startPayment();
                        }
                    } else {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, result, false);
                    }
                } else {
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, "Error Occured", false);
                }
            } else {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, result + ".", false);
            }
        }
    }

    /**
     * Builds the gateway URL and opens PaymentActivity for request code 1011. The token is the MD5
     * hex of reference + amount + "0.00"; for reference "P1" and amount "150.00" the hashed text
     * is "P1150.000.00". Only the email is URL-encoded.
     */
    private void startPayment() {
        if (amountDue > 0.00) {
            String amount = WebServiceUtil.formatAmount(amountDue);

            if (!paymentRefNo.equals("")) {
                String digestSource = paymentRefNo + amount + "0.00";
                String mdString = Md5Util.md5Hex(digestSource);
                paymentUrl = getString(R.string.PAYMENT_GATEWAY_URL)
                        + "token=" + mdString
                        + "&amt=" + amount
                        + "&ref_no=" + paymentRefNo
                        + "&locale=en-US"
                        + "&eservsource=" + companyCode
                        + "&sap-wd-resumeurl=" + getResources().getString(R.string.propertybook_scheme)
                        + "&email=" + Uri.encode(email)
                        + "&env=" + getResources().getString(R.string.server);

                Intent intent = new Intent(context, PaymentActivity.class);
                intent.putExtra("paymentInput", paymentUrl);
                startActivityForResult(intent, 1011);
            }
        } else {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Requested amount cannot be processed.", false);
        }
    }
}
