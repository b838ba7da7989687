/*
 * Shows a unit's open invoice totals and lets the user pay them by cheque pickup, by bank transfer
 * with uploaded photos, or through an online card gateway. onCreateView reads the contract and
 * starts three SOAP loads: invoices, payment configuration and the allowed payment methods. Their
 * results land in fields that later clicks read. Cheque and bank transfer each end in one
 * service-request call. Online payment runs three steps in order: PaymentNumberTask gets a
 * reference, startOnlinePayment opens the gateway screen, and onActivityResult parses the gateway
 * reply and starts PaymentClearTask. Each task shows a progress dialog, parses the XML reply, and
 * reports through TouchIdDialogHelper or by opening the RequestSubmitted screen.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import app.ui.adapter.PaymentMethodDialog;
import app.model.AttachmentItem;
import app.model.ContractInfo;
import app.core.common.model.InvoiceItem;
import app.net.WebServiceUtil;
import app.net.XmlParser;
import app.common.core.permission.PermissionHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.valtavia.addresspicker.LocationPickerActivity;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.Payments.Md5Util;
import com.braleria.OAM.Payments.PaymentPendingInvoces;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.FAQ_Activity;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.braleria.OAM.paymentgateway.PaymentActivity;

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

/**
 * Silences the lint warning for the non-default constructor below. The fragment also listens for
 * its own view clicks, for the choice made in PaymentMethodDialog, and for Google API connection
 * failures, which it ignores.
 */
@SuppressLint("ValidFragment")
public class PaymentFragment extends Fragment implements View.OnClickListener, PaymentMethodDialog.OnPaymentMethodListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Raw SOAP replies, one per web call. serverResponse is shared by InvoiceLoadTask and
     * PaymentNumberTask: each sets it to an empty string before calling and treats an empty value
     * afterwards as a failed call.
     */
    Object serverResponse, chequeSubmitResponse, bankSubmitResponse, paymentDetailsResponse, paymentMethodsResponse;
    View rootView;

    /**
     * Host activity. It is cast to Activity for every dialog and to FragmentActivity for the
     * Google API client, so the fragment only works inside a FragmentActivity.
     */
    Context context;
    /**
     * Replaced by the constructor argument, or by the saved argument when the system recreates the
     * fragment; the default instance is never read before one of those runs.
     */
    ContractInfo contractInfo = new ContractInfo();

    TextView pendingInvoicesLink, pickupLocationText, termsLink, previousAmountView, currentAmountView, totalAmountView, paymentButtonText;
    LinearLayout paymentDetailsButton, invoiceLayout, feeLayout, chequeLayout, electronicTransferLayout, pickupLocationLayout, documentsLayout;
    EditText beneficiaryNameField, accountNameField, manualAddressField, ibanField, swiftField, pickLocationField;
    Button paymentMethodButton, uploadButton;
    AppCompatRadioButton termsCheckBox;
    TextView currentAmountLabel, serviceFeesLabel, propertyInstallmentLabel;
    View propertyInstallmentView, serviceFeesView;
    /**
     * Mirrors the terms checkbox through its change listener. While it is false the payment button
     * refuses every payment method and shows a prompt instead.
     */
    boolean termsAccepted = false;
    /**
     * Invoices whose AMT_TYPE is P, rebuilt each time InvoiceLoadTask finishes; their open amounts
     * make up paidTotal.
     */
    public ArrayList<InvoiceItem> paidInvoices = new ArrayList<InvoiceItem>();
    /**
     * Every invoice returned for this unit. The pending-invoices screen receives the whole list,
     * and PaymentClearTask sends all of it, P and C rows alike, when clearing a payment.
     */
    public ArrayList<InvoiceItem> invoices = new ArrayList<InvoiceItem>();
    /**
     * todayFormatted holds the date as year-month-day with dashes and feeds the date tags of the
     * clearing request; pickLocationAddress holds the pickup text read when a cheque is submitted.
     */
    String todayFormatted = "", pickLocationAddress = "";
    /**
     * Photos attached for a bank transfer, each stored already compressed and Base64 encoded. A
     * bank transfer is refused while this list is empty, and the delete icons in
     * refreshAttachmentViews remove entries by position.
     */
    ArrayList<AttachmentItem> attachments = new ArrayList<>();
    /**
     * Same date as todayFormatted with the dashes removed; PaymentClearTask uses it as the default
     * recurring start date.
     */
    String todayCompact = "";
    /**
     * paidTotal sums the open amounts of P invoices and creditTotal those of C invoices.
     * totalAmount is their sum; it gates every payment method and is the amount sent when asking
     * for a payment reference.
     */
    double totalAmount = 0, paidTotal = 0, creditTotal = 0;
    /**
     * Target file URI handed to the camera; it is read back when request code 1 returns, because
     * the camera writes to this file.
     */
    Uri photoUri;
    int attachmentCount = 0;
    /**
     * Messages parsed from Error elements. Several tasks reset and write these same fields, so
     * each onPostExecute shows whatever the last writer stored.
     */
    String serverMessage = "", errorMessage = "";

    /**
     * resultType and resultMessage come from the Return element of the clearing reply; resultType
     * S is the only value that counts as a successful online payment.
     */
    String salesGenNumber = "", companyCode = "", resultType = "", oamCompanyCode = "", resultMessage = "";

    String unitNumber = "";

    private GoogleApiClient googleApiClient;

    List<String> paymentMethods = new ArrayList<>();
    /**
     * Position in paymentMethods of the method last picked in the dialog.
     */
    int selectedMethodIndex = 0;

    String beneficiaryAccount;
    /**
     * serviceRequestCode and srCreateResult receive the ticket number returned by the cheque and
     * bank-transfer requests; a non-empty value is what opens the RequestSubmitted screen.
     */
    String buildingName = "", serviceRequestCode = "", srCreateResult = "",

    fullAddress = "", manualAddress = "", geoLocation = "",
            productId = "", beneficiaryName = "", accountName = "",
            iban = "", swiftCode = "", chequeFlag = "",
            etransferFlag = "", selectedPaymentMethod = "";

    /**
     * Only compared against in onActivityResult, next to the location picker's code 1020.
     */
    private int permissionRequestCode = 102;
    /**
     * One dialog per task type, except mainProgressDialog, which InvoiceLoadTask,
     * PaymentNumberTask and PaymentClearTask all reuse; each of these replaces the previous
     * reference in onPreExecute.
     */
    ProgressDialog mainProgressDialog, chequeProgressDialog, bankProgressDialog, detailsProgressDialog, paymentMethodsProgressDialog;
    /**
     * Scratch values for the attachment being built in onActivityResult; BankTransferSubmitTask
     * overwrites them again while looping over the attachments.
     */
    String fileName = "", fileType = "", fileContent = "", fileSize = "";
    String creditCardNumber;

    /**
     * Process types and categories from the payment-details reply, keyed by short codes such as
     * PI_T. getPaymentConfig reads them when a payment method becomes active, so they must be
     * loaded before a method is applied.
     */
    Map<String, String> paymentConfig = new HashMap<>();
    /**
     * Values chosen by getPaymentConfig when Cheque or Bank Transfer becomes active, and sent as
     * sProcessType and sCategory in the service request.
     */
    String chequeProcessType = "", chequeCategory = "", transferProcessType = "", transferCategory = "";
    String onlineCardToken, onlineCardCategory;

    /**
     * Fields parsed from the gateway reply in onActivityResult and copied into the payment XML by
     * PaymentClearTask. onActivityResult clears most of them to empty strings before each parse,
     * so a reply missing a key leaves that field empty.
     */
    String paymentReference = "", paymentUrl = "", gatewayResponse = "", referenceNumber = "", authCode = "", transactionId = "", decision = "", profileId = "", transactionUuid = "", requestAmount = "", currency = ""
            , paymentMethodCode = "", reasonCode = "", authAmount = "", authTransactionRef = "", authResponse = "", avsCode = "", avsCodeRaw = "", cvResult = "", cvResultRaw = ""
            , paymentToken = "", recurringAmount = "", recurringFrequency = "", recurringInstallments = "", gatewayMessage = "", subscriptionStatus = "", recurringStartDate = "";

    static {
        new DecimalFormat("#.##");
    }

    /**
     * Used when the system recreates the fragment; context stays null here, which makes
     * onCreateView read everything back from the arguments.
     */
    public PaymentFragment() {
    }

    // The inputs are also kept in the arguments, which a fragment that the system recreates reads back.
    @SuppressLint("ValidFragment")
    public PaymentFragment(Context context, ContractInfo contractInfo, String buildingType, String mContractNo, String mEmail) {
        super();

        // A context set here lets onCreateView skip the argument read-back; only a recreated
        // fragment reaches onCreateView with a null context.
        this.context = context;
        partnerId = mContractNo;
        email = mEmail;
        this.contractInfo = contractInfo;
        Bundle args = new Bundle();
        args.putString("partnerId", mContractNo);
        args.putString("email", mEmail);
        args.putSerializable("contractInfo", contractInfo);
        setArguments(args);
    }

    /**
     * Java runs field initializers before the constructor body, so these empty defaults are
     * assigned first and the constructor's values for partnerId and email are the ones that
     * remain.
     */
    String partnerId = "", invoiceCompanyCode = "", email = "";

    /**
     * YES only while Online Payment is selected; it is passed to the pending-invoices screen as
     * online_payment.
     */
    String onlinePaymentFlag = "NO";

    /**
     * Builds the view, copies the contract fields into the strings used by every SOAP body, starts
     * the three loads and wires all the listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
//------------------------------------------------------Set Layout----------------------------------------------------------
        if (context == null) {
            // Recreated path: the three inputs come from the argument bundle that the constructor
            // filled.
            context = getActivity();
            partnerId = getArguments().getString("partnerId");
            email = getArguments().getString("email");
            contractInfo = (ContractInfo) getArguments().getSerializable("contractInfo");
        }

        rootView = inflater.inflate(R.layout.payment_service_fee_layout, container, false);
//------------------------------------------------------------------------------------------------------------------------
        buildingName = contractInfo.getBuildingName();
        unitNumber = contractInfo.getUnitNo();
        salesGenNumber = contractInfo.getSgenr();
        companyCode = contractInfo.getBukrs();
        oamCompanyCode = contractInfo.getOamCompanyCode();
        productId = contractInfo.getFlSales();

        Calendar cal = Calendar.getInstance();

        String strMonth = "";
        int year = cal.get(Calendar.YEAR);

        int month = cal.get(Calendar.MONTH);

        String strDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH)).trim();
        strMonth = String.valueOf(month + 1).trim();

        // Pads single digits so both date strings have fixed width: a month index of 2 becomes "3"
        // and then "03", and a day of 5 becomes "05".
        if (strMonth.length() == 1) {
            strMonth = "0" + strMonth;
        }
        if (strDay.length() == 1) {
            strDay = "0" + strDay;
        }

        // With those values the results are year-03-05 and year0305.
        todayFormatted = year + "-" + strMonth + "-" + strDay;//TODAY'S DATE FORMATED
        todayCompact = year + strMonth + strDay;

        termsLink = (TextView) rootView.findViewById(R.id.tv_term_and_condition);
        termsLink.setOnClickListener(this);

        propertyInstallmentView = (View) rootView.findViewById(R.id.vw_property_installment);
        serviceFeesView = (View) rootView.findViewById(R.id.vw_Service_fees);
        currentAmountLabel = (TextView) rootView.findViewById(R.id.tv_current_ammount_label);

        propertyInstallmentLabel = (TextView) rootView.findViewById(R.id.tv_property_installment_label);
        serviceFeesLabel = (TextView) rootView.findViewById(R.id.tv_service_fees_label);

        pendingInvoicesLink = (TextView) rootView.findViewById(R.id.tv_show_pendingInvoices);
        pendingInvoicesLink.setOnClickListener(this);
        previousAmountView = (TextView) rootView.findViewById(R.id.tv_previous_amount);

        currentAmountView = (TextView) rootView.findViewById(R.id.tv_current_amount);
        totalAmountView = (TextView) rootView.findViewById(R.id.tv_total_amount);
        paymentDetailsButton = (LinearLayout) rootView.findViewById(R.id.ll_Payment_details_btn);
        paymentDetailsButton.setOnClickListener(this);

        paymentButtonText = (TextView) rootView.findViewById(R.id.tv_payment_button_text);

        termsCheckBox = (AppCompatRadioButton) rootView.findViewById(R.id.checkBox_terms);
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isType) {
                // Keeps termsAccepted in step with the checkbox, including when the code unchecks
                // it after a declined gateway payment.
                termsAccepted = isType;
            }
        });
        // The loads start before the buttons and layouts below are looked up, which is fine
        // because each onPostExecute runs on the main thread after onCreateView has returned.
        // Payment details are requested before methods: where execute() runs tasks one at a time,
        // paymentConfig is filled before the method defaults call getPaymentConfig.
        loadInvoices();
        loadPaymentDetails();
        loadPaymentMethods();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(com.google.android.gms.location.places.Places.GEO_DATA_API);
        builder.addApi(com.google.android.gms.location.places.Places.PLACE_DETECTION_API);
        // Auto-manage ties the client's connection to the host activity's lifecycle and routes
        // failures to onConnectionFailed; it requires the host to be a FragmentActivity.
        builder.enableAutoManage((FragmentActivity) context, this);
        googleApiClient = builder.build();
        // The client carries the Places geo-data and place-detection APIs.
        googleApiClient.connect();

        paymentMethodButton = (Button) rootView.findViewById(R.id.Payment_Method_btn);
        paymentMethodButton.setOnClickListener(this);

//------------------------------------------Cheque Payment------------------------------------------//
        chequeLayout = (LinearLayout) rootView.findViewById(R.id.ll_cheque_view);

//--------------------------------------------E tranfer------------------------------------------//
        electronicTransferLayout = (LinearLayout) rootView.findViewById(R.id.ll_Electronic_view);

        uploadButton = (Button) rootView.findViewById(R.id.upload_btn);
        uploadButton.setOnClickListener(this);

        pickLocationField = (EditText) rootView.findViewById(R.id.et_Pick_Location);
        pickLocationField.setOnClickListener(this);
        // Tapping the pickup row opens the location picker; its result, request code 1020, fills
        // the pickup text and geoLocation.
        pickupLocationLayout = (LinearLayout) rootView.findViewById(R.id.ll_pickup_location);
        pickupLocationLayout.setOnClickListener(this);
        pickupLocationText = (TextView) rootView.findViewById(R.id.tv_Pick_Location);
        beneficiaryNameField = (EditText) rootView.findViewById(R.id.et_Beneficiary_Name);
        accountNameField = (EditText) rootView.findViewById(R.id.et_Account_Name);
        manualAddressField = (EditText) rootView.findViewById(R.id.et_Adress_manual);
        ibanField = (EditText) rootView.findViewById(R.id.et_IBAN);
        swiftField = (EditText) rootView.findViewById(R.id.et_Swift_Code);

        documentsLayout = (LinearLayout) rootView.findViewById(R.id.listview_document);
        // Stops parent scroll containers from taking the gesture while it starts on the attachment
        // list; returning false leaves the event to the list's children.
        documentsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        return rootView;
    }

    /**
     * Each loader checks for an active connected network first. When offline it only shows a
     * message, so the totals stay at zero and every payment is refused until the screen is built
     * again.
     */
    private void loadInvoices() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "NetworkConnection not available.", false);
        } else {
            new InvoiceLoadTask().execute();
        }
    }

    /**
     * Fills paymentConfig and the bank-transfer fields.
     */
    private void loadPaymentDetails() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "NetworkConnection not available.", false);
        } else {
            new PaymentDetailsLoadTask().execute();
        }
    }

    /**
     * Fills paymentMethods and applies the first method as the default.
     */
    private void loadPaymentMethods() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "NetworkConnection not available.", false);
        } else {
            new PaymentMethodLoadTask().execute();
        }
    }

    /**
     * Pending invoices and the terms link fall through to the shared startActivity at the end.
     * Every other handled view returns early, and any unhandled view returns at the final else.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        String screen = "";

        if (view == pendingInvoicesLink) {

            // An empty list means either no invoices for this unit or that the load has not
            // finished or has failed.
            if (invoices.size() == 0) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@You have no pending invoice.", false);
                return;
            } else {
                intent = new Intent(context, PaymentPendingInvoces.class);
                intent.putExtra("buildngnme", buildingName);
                intent.putExtra("unitno", unitNumber);
                // The whole invoice list is passed as one extra, so InvoiceItem must be
                // serializable or parcelable for this to work.
                intent.putExtra("invoice_list", invoices);
                intent.putExtra("bukrs_oam", oamCompanyCode);
                intent.putExtra("sgenr", salesGenNumber);
                intent.putExtra("online_payment", onlinePaymentFlag);
                screen = "payment";
            }
        } else if (view == paymentDetailsButton) {

            // Checks in a fixed order for each method: terms first, then method-specific inputs,
            // then a non-zero total, then connectivity; the first failing check shows its message
            // and stops.
            if (termsAccepted) {
                if (selectedPaymentMethod.equals("Bank Transfer")) {

                    accountNameField.getText().toString().trim();
                    ibanField.getText().toString().trim();
                    swiftField.getText().toString().trim();

                    // A bank transfer needs at least one attachment before the amount is checked.
                    if (attachments.size() == 0) {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Please Upload Documents", false);
                    } else {
                        if (totalAmount == 0) {
                            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Cannot pay with 0.00 amount.", false);
                        } else {
                            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                            if (activeNetwork == null || !activeNetwork.isConnected()) {
                                TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@NetworkConnection not available.", false);
                            } else {
                                // Process type and category were already set by
                                // onPaymentMethodSelected or the default choice, so the task only
                                // reads them.
                                new BankTransferSubmitTask().execute();
                            }
                        }
                    }
                } else if (selectedPaymentMethod.equals("Cheque")) {
                    // Cleared before being rebuilt so text from an earlier attempt does not carry
                    // over.
                    fullAddress = "";

                    beneficiaryNameField.getText().toString().trim();
                    pickLocationAddress = pickupLocationText.getText().toString().trim();
                    manualAddress = manualAddressField.getText().toString().trim();

                    if (totalAmount == 0) {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Cannot pay with 0.00 amount.", false);
                    } else {
                        // The manual address is required; the picked location is optional and only
                        // appended.
                        if (manualAddress.equals("")) {
                            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Please select pick up address manually", false);
                        } else {
                            if (!manualAddress.equals("")) {
                                fullAddress = manualAddress;
                            }
                            if (!pickLocationAddress.equals("")) {
                                // With manual text "Gate 2" and picked text "North side",
                                // fullAddress becomes "Gate 2, North side"; without a picked
                                // location it stays "Gate 2".
                                fullAddress += ", " + pickLocationAddress;
                            }
                            // Runs its own connectivity check before sending the cheque request.
                            submitServiceRequest();
                        }
                    }
                } else {
                    if (selectedPaymentMethod.equals("Online Payment")) {
                        // A zero or negative total does nothing here and shows no message.
                        if (totalAmount > 0) {
                            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                            if (activeNetwork == null || !activeNetwork.isConnected()) {
                                TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@NetworkConnection not available.", false);
                            } else {
                                // First of the three online steps; PaymentNumberTask calls
                                // startOnlinePayment only after it gets a reference.
                                new PaymentNumberTask().execute();
                            }
                        }
                    }
                }

            } else {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Please select terms and conditions", false);
            }
            return;
        } else if (view == paymentMethodButton) {
            // The list is empty until PaymentMethodLoadTask succeeds, or when the server allows
            // neither cheque nor transfer.
            if (paymentMethods.size() > 0) {
                PaymentMethodDialog pmd = new PaymentMethodDialog(paymentMethods, context);
                // Sets this fragment as target with request code 1; the fragment implements
                // PaymentMethodDialog.OnPaymentMethodListener, whose onPaymentMethodSelected
                // receives the chosen position as text.
                pmd.setTargetFragment(PaymentFragment.this, 1);
                pmd.show(getFragmentManager(), "DialogFragment");
            } else {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment is not available.", false);
            }
            return;
        } else if (view == uploadButton) {
            // The photo picker opens only when checkPermission returns true for the camera
            // permission.
            if (PermissionHelper.checkPermission((Activity) context, PermissionHelper.PermissionType.CAM)) {
                showPhotoPicker();
            }
            return;
        } else if (view == pickupLocationLayout) {
            if (PermissionHelper.checkPermission((Activity) context, PermissionHelper.PermissionType.Location)) {
                intent = new Intent(context, LocationPickerActivity.class);
                // Request code 1020 is the one onActivityResult matches for a picked location.
                startActivityForResult(intent, 1020);
            }
            return;
        } else if (view == invoiceLayout) {
            return;
        } else if (view == feeLayout) {
            return;
        } else if (view == termsLink) {
            // CLEAR_TOP brings back an existing FAQ_Activity and closes anything above it instead
            // of stacking a new copy.
            intent = new Intent(context, FAQ_Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("login", "no@Terms");
            intent.putExtra("Terms", "Terms");
            screen = getString(R.string.term_conditions_tc_tex);
        } else {
            return;
        }
        // Both paths that reach here have set intent, and screen holds either "payment" or the
        // terms title string.
        intent.putExtra("screen", screen);
        startActivity(intent);
    }

    /**
     * Connectivity guard in front of ChequeSubmitTask; when offline the cheque request is not
     * sent.
     */
    public void submitServiceRequest() {

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@NetworkConnection not available.", false);
        } else {
            new ChequeSubmitTask().execute();
        }
    }

    /**
     * Builds the gateway URL from paymentReference and the total and opens PaymentActivity with
     * it. Without a reference nothing opens and no message appears, which is why PaymentNumberTask
     * checks the reference before calling this.
     */
    private void startOnlinePayment() {
        if (totalAmount > 0) {

            // The same formatted amount goes into the signature input and the amt parameter, so
            // both describe the same value.
            String totalAmountValue = WebServiceUtil.formatAmount(totalAmount);
            String signature = "";
            if (!paymentReference.equals("")) {
                // Appends a fixed "0.00" to the amount. With reference "P1" and amount "150.00",
                // the input is "P1150.000.00", which Md5Util.md5Hex turns into the token value.
                String totalRemaining = totalAmountValue + "0.00";
                String signatureInput = paymentReference + totalRemaining;
                signature = Md5Util.md5Hex(signatureInput);
                // Only the email is URI-encoded; the reference, amount and company code are
                // inserted as they are. The company code comes from the invoices, or from
                // oamCompanyCode when the invoices carry none.
                paymentUrl = getString(R.string.PAYMENT_GATEWAY_URL) + "token=" + signature + "&amt=" + totalAmountValue + "&ref_no=" + paymentReference
                        + "&locale=en-US&eservsource=" + invoiceCompanyCode + "&sap-wd-resumeurl=" + getResources().getString(R.string.propertybook_scheme) + "&email=" + Uri.encode(email) + "&env=" + getResources().getString(R.string.server);

                Intent intent = new Intent(context, PaymentActivity.class);
                intent.putExtra("paymentInput", paymentUrl);
                // Request code 1011 brings the gateway's reply back to onActivityResult.
                startActivityForResult(intent, 1011);
            }
        } else {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Requested amount cannot be processed.", false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every request code is handled only on RESULT_OK; a cancelled camera, gallery, picker or
        // gateway screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1011) {
                // Result from the payment gateway screen
                Bundle extras = null;
                String mResponseData = "", encodedstr = "";

                if (data != null) {
                    extras = data.getExtras();
                    // The gateway screen returns its reply in the mResponseData extra; a missing
                    // intent, missing extras or an empty value skip all parsing.
                    mResponseData = extras != null ? extras.getString("mResponseData") : "";


                    if (mResponseData != null && !mResponseData.equals("")) {
                        String[] inputStringArray;

                        String input = mResponseData;

                        // Splits the reply on "=" and decodes the piece after the first "=" as
                        // Base64. A reply of the form name=payload decodes the payload.
                        inputStringArray = input.split("=");
                        try {
                            // Cleared first so that no value from an earlier gateway reply
                            // survives a reply that lacks that key.
                            referenceNumber = "";
                            gatewayResponse = "";
                            authCode = "";
                            cvResult = "";
                            transactionId = "";
                            decision = "";
                            profileId = "";
                            transactionUuid = "";
                            requestAmount = "";
                            currency = "";
                            paymentMethodCode = "";
                            reasonCode = "";
                            authAmount = "";
                            authTransactionRef = "";
                            authResponse = "";
                            avsCode = "";
                            avsCodeRaw = "";
                            cvResultRaw = "";
                            paymentToken = "";
                            gatewayMessage = "";
                            recurringFrequency = "";
                            recurringInstallments = "";
                            recurringAmount = "";
                            recurringStartDate = "";


                            byte[] decode = Base64.decode(inputStringArray[1], Base64.DEFAULT);
                            // Creating a String from bytes with a named charset declares
                            // UnsupportedEncodingException, an IOException, which is what the
                            // outer catch covers.
                            encodedstr = new String(decode, "UTF-8");
                            gatewayResponse = encodedstr;
                            List<String> rows = new ArrayList<String>();
                            // The first nextToken("&") call switches this tokenizer's delimiters
                            // from whitespace to "&" for the remaining calls, so the decoded text
                            // is split into key=value rows.
                            StringTokenizer st = new StringTokenizer(gatewayResponse); // default delimiter
                            ArrayList<HashMap<String, String>> table = new ArrayList<HashMap<String, String>>();
                            table.clear();

                            try {
                                while (st.hasMoreTokens()) //
                                {
                                    // For "decision=ACCEPT&req_amount=10.00" the rows become
                                    // "decision=ACCEPT" and "req_amount=10.00".
                                    rows.add(st.nextToken("&"));
                                }
                            } catch (NoSuchElementException ae) {

                            }
                            for (String row : rows) {
                                String key, value = "";
                                // Each row is split on "=" into a key and a value stored as a
                                // one-entry map. A row like "message=" has no value token, so the
                                // exception is caught and the key is dropped, leaving that field
                                // empty.
                                st = new StringTokenizer(row, "="); // "=" as delimiter
                                while (st.hasMoreTokens()) {
                                    try {
                                        key = st.nextToken();
                                        value = st.nextToken();
                                        HashMap<String, String> inst = new HashMap<>();
                                        inst.put(key, value);
                                        table.add(inst);
                                    } catch (NoSuchElementException ae) {
                                    }
                                }
                            }
                            // Walks every row map and copies known keys into the fields; if a key
                            // appears twice, the later row wins.
                            for (int count1 = 0; count1 < table.size(); count1++) {
                                if (table.get(count1).containsKey("req_reference_number")) {
                                    referenceNumber = table.get(count1).get("req_reference_number");
                                }
                                if (table.get(count1).containsKey("auth_code")) {
                                    authCode = table.get(count1).get("auth_code");
                                }
                                if (table.get(count1).containsKey("transaction_id")) {
                                    transactionId = table.get(count1).get("transaction_id");
                                }
                                if (table.get(count1).containsKey("decision")) {
                                    decision = table.get(count1).get("decision");
                                }
                                if (table.get(count1).containsKey("req_profile_id")) {
                                    profileId = table.get(count1).get("req_profile_id");
                                }
                                if (table.get(count1).containsKey("req_transaction_uuid")) {
                                    transactionUuid = table.get(count1).get("req_transaction_uuid");
                                }
                                if (table.get(count1).containsKey("req_amount")) {
                                    requestAmount = table.get(count1).get("req_amount");
                                }
                                if (table.get(count1).containsKey("req_currency")) {
                                    currency = table.get(count1).get("req_currency");
                                }
                                if (table.get(count1).containsKey("req_payment_method")) {
                                    paymentMethodCode = table.get(count1).get("req_payment_method");
                                }
                                if (table.get(count1).containsKey("reason_code")) {
                                    reasonCode = table.get(count1).get("reason_code");
                                }
                                if (table.get(count1).containsKey("auth_amount")) {
                                    authAmount = table.get(count1).get("auth_amount");
                                }
                                if (table.get(count1).containsKey("auth_trans_ref_no")) {
                                    authTransactionRef = table.get(count1).get("auth_trans_ref_no");
                                }
                                if (table.get(count1).containsKey("auth_response")) {
                                    authResponse = table.get(count1).get("auth_response");
                                }
                                if (table.get(count1).containsKey("auth_avs_code")) {
                                    avsCode = table.get(count1).get("auth_avs_code");
                                }
                                if (table.get(count1).containsKey("auth_avs_code_raw")) {
                                    avsCodeRaw = table.get(count1).get("auth_avs_code_raw");
                                }
                                if (table.get(count1).containsKey("auth_cv_result")) {
                                    cvResult = table.get(count1).get("auth_cv_result");
                                }
                                if (table.get(count1).containsKey("auth_cv_result_raw")) {
                                    cvResultRaw = table.get(count1).get("auth_cv_result_raw");
                                }
                                if (table.get(count1).containsKey("auth_time")) {
                                    String authTime = table.get(count1).get("auth_time");
                                }
                                if (table.get(count1).containsKey("message")) {
                                    gatewayMessage = table.get(count1).get("message");
                                }
                                if (table.get(count1).containsKey("payment_token")) {
                                    paymentToken = table.get(count1).get("payment_token");
                                }
                                if (table.get(count1).containsKey("req_recurring_frequency")) {
                                    recurringFrequency = table.get(count1).get("req_recurring_frequency");
                                }
                                if (table.get(count1).containsKey("req_recurring_number_of_installments")) {
                                    recurringInstallments = table.get(count1).get("req_recurring_number_of_installments");
                                }
                                if (table.get(count1).containsKey("req_recurring_amount")) {
                                    recurringAmount = table.get(count1).get("req_recurring_amount");
                                }
                                if (table.get(count1).containsKey("req_recurring_start_date")) {
                                    recurringStartDate = table.get(count1).get("req_recurring_start_date");
                                }

                                if (table.get(count1).containsKey("token")) {
                                    String token = table.get(count1).get("token");
                                }
                            }

                        } catch (IOException e) {

                        }


                        // Decides in order: no decoded reply means no reference was generated; an
                        // empty decision shows nothing; a reference that differs from
                        // paymentReference is rejected; only ACCEPT goes on to clear the payment.
                        if (!gatewayResponse.equals("")) {
                            if (!decision.equals("")) {
                                if (referenceNumber.equals(paymentReference)) {
                                    if (decision.equals("ACCEPT")) {
                                        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
                                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                                        if (networkInfo == null || !networkInfo.isConnected()) {
                                            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@NetworkConnection not available.", false);
                                        } else {
                                            // Last online step; PaymentClearTask sends the parsed
                                            // gateway fields and the invoice list to the server.
                                            new PaymentClearTask().execute();
                                        }
                                    } else {
                                        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
                                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Request is cancelled.", false);
                                        // Unchecking the box also clears termsAccepted through its
                                        // listener, so the user has to accept the terms again
                                        // before retrying.
                                        termsCheckBox.setChecked(false);
                                        termsAccepted = false;
                                    }

                                } else {
                                    TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Reference number not matched.", false);
                                }
                            }
                        } else {
                            TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Your reference number not generated", false);
                        }
                    }


                }

            } else if (requestCode == 1) {

                // Camera result: the image is read from the file named by photoUri, not from the
                // returned intent.
                String imgPath = photoUri.getPath();

                if (imgPath.length() > 0) {
                    File file = new File(imgPath);

                    // For a path ending in "/imgnm_123.jpg", fileName is "imgnm_123.jpg" and
                    // fileType becomes "jpg".
                    fileName = imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length());

                    int lastIndex = imgPath.lastIndexOf(".");

                    // An empty string means the image could not be decoded or compressed; the
                    // photo is then not attached.
                    fileContent = encodeImageSafely(imgPath);
                    if (fileContent.equals("")) {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Unable to attach this image.", false);
                        return;
                    }

                    fileType = imgPath.substring(lastIndex + 1);
                    // The byte length goes through double, so 52341 bytes is stored as "52341.0".
                    fileSize = String.valueOf((double) file.length());

                    AttachmentItem ai = new AttachmentItem();
                    ai.setFilePath(imgPath);
                    ai.setFileName(fileName);
                    ai.setFileSize(fileSize);
                    ai.setFileType(fileType);
                    ai.setFileContent(fileContent);

                    attachments.add(ai);
                    // Redraws the whole attachment list so the new entry appears with its
                    // thumbnail and delete icon.
                    refreshAttachmentViews();
                }
            } else if (requestCode == 2) {


                // Gallery result: the picked content URI is resolved to a file path through the
                // MediaStore DATA column.
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = context.getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String imgPath = c.getString(columnIndex);
                // A null path means the provider gave no file path; the cursor is closed here
                // because this path returns before the close at the end.
                if (imgPath == null) {
                    c.close();
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Unable to attach this image.", false);
                    return;
                }

                String displayName = imgPath;
                fileName = displayName.substring(displayName.lastIndexOf("/") + 1);
                // This sets fileType with the dot, such as ".jpg", but it is overwritten below
                // with the extension alone, "jpg".
                fileType = displayName.substring(displayName.lastIndexOf("."));


                fileContent = encodeImageSafely(imgPath);
                if (fileContent.equals("")) {
                    // Closes the cursor on this early return as well, for the same reason as
                    // above.
                    c.close();
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, "Payment@Unable to attach this image.", false);
                    return;
                }
                int lastIndex = imgPath.lastIndexOf(".");
                fileType = imgPath.substring(lastIndex + 1);
                fileSize = String.valueOf((double) new File(imgPath).length());

                AttachmentItem ai = new AttachmentItem();
                ai.setFilePath(imgPath);
                ai.setFileName(fileName);
                ai.setFileSize(fileSize);
                ai.setFileType(fileType);
                ai.setFileContent(fileContent);
                attachments.add(ai);
                refreshAttachmentViews();
                c.close();
            } else if (requestCode != permissionRequestCode && requestCode == 1020 && data != null) {
                try {
                    if (data.getStringExtra("address") != null) {
                        String str = data.getStringExtra("address");

                        // Both coordinates default to 0 when the picker leaves them out.
                        double lat = data.getDoubleExtra("lat", 0);
                        double lng = data.getDoubleExtra("long", 0);
                        // Rounds to at most three decimals and drops trailing zeros: 12.34567
                        // becomes "12.346" and 12.5 stays "12.5", so geoLocation reads like
                        // "12.346,45.5".
                        DecimalFormat df = new DecimalFormat("#.###");

                        String strLat = df.format(lat);
                        String strLng = df.format(lng);
                        geoLocation = strLat + "," + strLng;


                        // Only the pickup label and geoLocation change here; the cheque submit
                        // later reads the label's text.
                        pickupLocationText.setText(str);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Offers camera, gallery or cancel; the first two return through onActivityResult with request
     * codes 1 and 2.
     */
    private void showPhotoPicker() {

        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Names the file after the current time in milliseconds so each photo gets a
                    // new name in the storage root; photoUri keeps it for the result.
                    photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "imgnm_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    takePicture.putExtra("return-data", true);
                    startActivityForResult(takePicture, 1);
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 2);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Decodes the image, lowers its resolution while both sides are at least 1024 pixels, then
     * lowers JPEG quality until the result fits under 40 KB and returns it as Base64. A null
     * bitmap makes the compress call throw, and encodeImageSafely turns that into an empty string.
     */
    private String encodeImageToBase64(String imagePath) {
        Bitmap bm = null;
        try {
            String filePath = getFilePathFromUri(imagePath);
            bm = BitmapFactory.decodeFile(filePath);
            if (bm.getWidth() >= 1024 && bm.getHeight() >= 1024) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // Each pass decodes the file again with a larger sample size, and the loop stops
                // as soon as either side drops below 1024.
                while (bm.getWidth() >= 1024 && bm.getHeight() >= 1024) {
                    options.inSampleSize++;
                    bm = BitmapFactory.decodeFile(filePath, options);
                }
            }
        } catch (Exception e) {
            String toprint = e.getMessage();
        }
        ByteArrayOutputStream baos = null;
        // Starts above 100 because the loop subtracts 5 before the first compress, so the first
        // try uses 99, then 94, 89 and so on.
        int quality = 104;
        // Starting at the limit makes the loop run at least once.
        int size = 40960;
        // Lower the JPEG quality until the encoded image is below 40 KB
        while (size >= 40960 && quality > 5) {
            baos = new ByteArrayOutputStream();
            quality -= 5;
            boolean encode = bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // If the first try at 99 gives 30000 bytes the loop stops there. Otherwise it goes on
            // down to quality 4, the first value not above 5, even if the image is still over the
            // limit.
            size = baos.toByteArray().length;
        }

        baos = new ByteArrayOutputStream();
        // Compresses once more at the final quality, since only the last loop stream was kept and
        // the result is rebuilt from scratch here.
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] b = baos.toByteArray();
        String imageFileString = Base64.encodeToString(b, Base64.DEFAULT);
        return imageFileString;
    }

    /**
     * Returns an empty string instead of throwing when decoding or compressing fails, and both
     * callers treat the empty string as a failed attachment.
     */
    private String encodeImageSafely(String imagePath) {
        String encodedImage = "";
        try {
            encodedImage = encodeImageToBase64(imagePath);
        } catch (Exception e) {
            // Do nothing
        }

        return encodedImage;
    }

    /**
     * Resolves an image location to a file path: first as a document id looked up in MediaStore by
     * _ID, and when that throws, by querying the URI itself for its DATA column.
     */
    private String getFilePathFromUri(String imageUri) {
        Uri selectedImage = Uri.parse(imageUri);
        Cursor c;
        String filePath = null;

        try {
            // Below KitKat the id is null and the fallback query below is used
            String wholeID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? DocumentsContract.getDocumentId(selectedImage) : filePath;
            // A document id such as "image:42" gives "42", which becomes the _ID argument of the
            // query below.
            String id = wholeID.split(":")[1];
            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";
            c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[]{id}, null);
            // A null cursor means the provider could not be queried, so the URI's own path is
            // returned as is.
            if (c == null) {
                return selectedImage.getPath();
            }
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(column[0]);
            filePath = c.getString(columnIndex);
            c.close();
            return filePath;
        } catch (Exception e) {
            // Reached when the document id is missing or cannot be read; a null cursor again falls
            // back to the URI's path.
            c = context.getContentResolver().query(selectedImage, null, null, null, null);
            if (c == null) {
                return selectedImage.getPath();
            }
            c.moveToFirst();
            int idx = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            filePath = c.getString(idx);
            c.close();
            return filePath;
        }
    }

    //----------------------------------PAYMENT METHOD---------------------//
    @Override
    public void onPaymentMethodSelected(String object) {
        // The dialog sends the position as text; it must be a valid index into paymentMethods or
        // the lookup below throws.
        selectedMethodIndex = Integer.valueOf(object);
        paymentMethodButton.setText(paymentMethods.get(selectedMethodIndex));

        // Shows the input layout that fits the method, sets the button label, and loads the
        // matching process type and category from paymentConfig. The branches match the text set
        // above, so method names must equal these literals exactly.
        if (paymentMethodButton.getText().toString().trim().equals("Cheque")) {
            chequeLayout.setVisibility(View.VISIBLE);
            electronicTransferLayout.setVisibility(View.GONE);
            selectedPaymentMethod = "Cheque";
            chequeProcessType = getPaymentConfig("PI_T");
            chequeCategory = getPaymentConfig("PI_C");
            paymentButtonText.setText("Submit");
            onlinePaymentFlag = "NO";

        } else if (paymentMethodButton.getText().toString().trim().equals("Bank Transfer")) {
            electronicTransferLayout.setVisibility(View.VISIBLE);
            chequeLayout.setVisibility(View.GONE);
            selectedPaymentMethod = "Bank Transfer";
            transferProcessType = getPaymentConfig("PI_P");
            transferCategory = getPaymentConfig("PI_ET");
            paymentButtonText.setText("Submit");
            onlinePaymentFlag = "NO";
        } else if (paymentMethodButton.getText().toString().trim().equals("Online Payment")) {
            electronicTransferLayout.setVisibility(View.GONE);
            chequeLayout.setVisibility(View.GONE);
            paymentButtonText.setText("Proceed to Payment");
            // The online branch reads the card settings without keeping them, unlike the default
            // choice in PaymentMethodLoadTask, which stores them in onlineCardToken and
            // onlineCardCategory.
            getPaymentConfig("C_T");
            getPaymentConfig("C_C");
            selectedPaymentMethod = "Online Payment";
            onlinePaymentFlag = "YES";
        }
    }

    //------------------------------CLASS TO CALL WEB METHOD--------------//
    public class PaymentMethodLoadTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // From Lollipop on, the dialog uses the Material light alert theme; older versions get
            // the default style. The other tasks use the same pattern.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                paymentMethodsProgressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                paymentMethodsProgressDialog = new ProgressDialog(context);
            }
            paymentMethodsProgressDialog.setMessage("" + getString(R.string.plzWait) + "");
            paymentMethodsProgressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            paymentMethodsProgressDialog.show();

            // Resets the shared message fields before the call, so onPostExecute shows only
            // messages stored after this point.
            paymentMethodsResponse = "";
            errorMessage = "";
            serverMessage = "";
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                // The header sends empty credentials; the body names the building by company code
                // and sales number.
                String strHead = "<Username></Username><Password></Password><PartnerID></PartnerID>";
                String strBody = "<OAM_BUILDING_PAYMENT    xmlns=\"http://tempuri.org/\"><sBukrs>" + companyCode + "</sBukrs>" +
                        "<sSgenr>" + salesGenNumber + "</sSgenr></OAM_BUILDING_PAYMENT>";

                paymentMethodsResponse = WebServiceUtil.invokeSoap(strHead, strBody, context);
//------------------------------------Parsing Server Response---------------------------------------------------//
                XmlParser parser = new XmlParser();
                String strXML = paymentMethodsResponse.toString();
                NodeList nl, errNl;
                Document doc = parser.parseXml(strXML);
                Element e;

                // Clears the list before parsing. Each PAYMENT element appends a method for every
                // flag equal to Y, so two elements with CHEQUE Y give two "Cheque" entries.
                nl = doc.getElementsByTagName("PAYMENT");
                paymentMethods.clear();
                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        e = (Element) nl.item(i);

                        creditCardNumber = parser.getValue(e, "CREDIT_CARD");
                        chequeFlag = parser.getValue(e, "CHEQUE");
                        etransferFlag = parser.getValue(e, "ETRANSFER");

                        if (!chequeFlag.equals("")) {
                            if (chequeFlag.equals("Y")) {
                                paymentMethods.add("Cheque");
                            }
                        }

                        if (!etransferFlag.equals("")) {
                            if (etransferFlag.equals("Y")) {
                                paymentMethods.add("Bank Transfer");
                            }
                        }
                    }
                }
                // Every Error element overwrites both messages, so the last one found is shown.
                NodeList error = doc.getElementsByTagName("Error");
                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {

                        errNl = doc.getElementsByTagName("Error");

                        e = (Element) errNl.item(i);

                        errorMessage = parser.getValue(e, "ErrorMsg");
                        serverMessage = parser.getValue(e, "MESSAGE");
                    }
                }

            } catch (Exception ex) {

            }

            // Results go into fields, not the return value; an exception leaves the list as it was
            // when the exception hit, possibly just cleared.
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (paymentMethodsProgressDialog != null)
                paymentMethodsProgressDialog.dismiss();


            // Uses the first method as the default; when the list is empty the button keeps its
            // layout text and selectedPaymentMethod stays empty, so the payment button does
            // nothing beyond the terms check.
            if (paymentMethods.size() > 0) {
                paymentMethodButton.setText(paymentMethods.get(0));
                if (paymentMethodButton.getText().toString().trim().equals("Cheque")) {
                    chequeLayout.setVisibility(View.VISIBLE);
                    electronicTransferLayout.setVisibility(View.GONE);
                    selectedPaymentMethod = "Cheque";
                    paymentButtonText.setText("Submit");
                    chequeProcessType = getPaymentConfig("PI_T");
                    chequeCategory = getPaymentConfig("PI_C");
                    onlinePaymentFlag = "NO";

                } else if (paymentMethodButton.getText().toString().trim().equals("Bank Transfer")) {
                    electronicTransferLayout.setVisibility(View.VISIBLE);
                    chequeLayout.setVisibility(View.GONE);
                    paymentButtonText.setText("Submit");
                    selectedPaymentMethod = "Bank Transfer";
                    transferProcessType = getPaymentConfig("PI_P");
                    transferCategory = getPaymentConfig("PI_ET");
                    onlinePaymentFlag = "NO";
                } else if (paymentMethodButton.getText().toString().trim().equals("Online Payment")) {
                    electronicTransferLayout.setVisibility(View.GONE);
                    chequeLayout.setVisibility(View.GONE);
                    paymentButtonText.setText("Proceed to Payment");
                    selectedPaymentMethod = "Online Payment";
                    onlineCardToken = getPaymentConfig("C_T");
                    onlineCardCategory = getPaymentConfig("C_C");
                    onlinePaymentFlag = "YES";
                }
            }

            // The server message and the error message each get their own dialog, so both can
            // appear.
            if (!serverMessage.equals("")) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, serverMessage, false);
            }
            if (!errorMessage.equals("")) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMessage, false);
            }
        }
    }

    //---------------------------------------------------------------METHOD < CALLED > TO REFRESH ATTACHMENT VIEW-----------//
    public void refreshAttachmentViews() {

        // Rebuilds every row from scratch, so positions always match the current list after an add
        // or a delete.
        documentsLayout.removeAllViews();
        for (int i = 0; i < attachments.size(); i++) {
            // Captures this row's position for its delete icon; it stays valid because each delete
            // triggers a full rebuild.
            final int count = i;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.upload_image_single_view, null);
            ImageView imageVIew = (ImageView) convertView.findViewById(R.id.upload_image_single);

            TextView attachmentText = (TextView) convertView.findViewById(R.id.upload_image_filename);
            ImageView deleteButton = (ImageView) convertView.findViewById(R.id.delete_image_single);

            final int index = attachmentCount;
            // Decodes the full file for the thumbnail; a path that cannot be decoded gives a null
            // bitmap and an empty image view.
            Bitmap bitmap = BitmapFactory.decodeFile(attachments.get(i).getFilePath());
            imageVIew.setImageBitmap(bitmap);

            attachmentText.setText(attachments.get(i).getFileName());

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by position and redraws, shifting later rows down by one.
                    attachments.remove(count);
                    refreshAttachmentViews();
                }
            });

            documentsLayout.addView(convertView);
        }
    }

    /**
     * Releases auto-management from the activity and disconnects whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        googleApiClient.stopAutoManage(getActivity());
        googleApiClient.disconnect();
    }

    /**
     * stopAutoManage releases the activity's auto-managed client slot, which enableAutoManage in
     * onCreateView needs free when the view is built again.
     */
    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.stopAutoManage(getActivity());
        googleApiClient.disconnect();
    }

    /**
     * Disconnects before the superclass stops the fragment.
     */
    @Override
    public void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Connection failures of the Places client are ignored; the location picker is a separate
     * activity.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Sends a cheque pickup request as a service request, with the cheque process type and
     * category, the product, the picked coordinates and the combined address; success opens
     * RequestSubmitted with the returned ticket number.
     */
    public class ChequeSubmitTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                chequeProgressDialog = new ProgressDialog((Activity) context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                chequeProgressDialog = new ProgressDialog((Activity) context);
            }
            chequeProgressDialog.setMessage("" + getString(R.string.plzWait) + "");
            chequeProgressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            chequeProgressDialog.show();

            chequeSubmitResponse = "";
            errorMessage = "";
            serverMessage = "";
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                String strHead = "<Username></Username><Password></Password><PartnerID></PartnerID>" + "";

                // Only the address is HTML-encoded, since it is free text typed by the user;
                // partnerId, the config values and geoLocation go in as they are.
                String strBody = "<OAM_SR_CREATE    xmlns=\"http://tempuri.org/\"><sPartner>" + partnerId + "</sPartner>" +
                        "<sProcessType>" + chequeProcessType + "</sProcessType>" +
                        "<sCategory>" + chequeCategory + "</sCategory>" +
                        "<sProductID>" + productId + "</sProductID><sMobile></sMobile>" +
                        "<sCaller></sCaller><sEmpResp></sEmpResp><sInspID></sInspID>" +
                        "<sGeo>" + geoLocation + "</sGeo><sAddress>" + TextUtils.htmlEncode(fullAddress) + "</sAddress></OAM_SR_CREATE>";

                chequeSubmitResponse = WebServiceUtil.invokeSoap(strHead, strBody, context);
//------------------------------------Parsing Server Response---------------------------------------------------//
                XmlParser parser = new XmlParser();
                String strXML = chequeSubmitResponse.toString();
                NodeList nl, errNl;
                Document doc = parser.parseXml(strXML);
                Element e;

                // The ticket number is the text of OAM_SR_CREATEResult; with several response
                // elements the last one wins.
                nl = doc.getElementsByTagName("OAM_SR_CREATEResponse");
                if (nl != null) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        e = (Element) nl.item(i);

                        serviceRequestCode = parser.getValue(e, "OAM_SR_CREATEResult");
                    }
                }

                NodeList error = doc.getElementsByTagName("Error");
                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {

                        errNl = doc.getElementsByTagName("Error");

                        e = (Element) errNl.item(i);

                        errorMessage = parser.getValue(e, "ErrorMsg");
                        serverMessage = parser.getValue(e, "MESSAGE");
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, including a parse error of the reply, becomes this generic message,
                // which onPostExecute shows when no ticket and no server message exist.
                errorMessage = "Unable to connect the server.Please try again after some time.";
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (chequeProgressDialog != null)
                chequeProgressDialog.dismiss();

            // A ticket number takes precedence, then the server message, then the error message;
            // only one of them is shown.
            if (!serviceRequestCode.equals("")) {

                Intent intent = new Intent(context, RequestSubmitted.class);
                intent.putExtra("tenantNumber", partnerId);
                intent.putExtra("unit_no", unitNumber);
                intent.putExtra("ticketnumber", serviceRequestCode);
                intent.putExtra("ActivityKey", "SR_CREATE");
                intent.putExtra("Message", resultMessage);
                startActivity(intent);
            } else if (!serverMessage.equals("")) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, serverMessage, false);
            } else if (!errorMessage.equals("")) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMessage, false);
            }

        }
    }

    /**
     * Sends a bank-transfer service request with every attachment embedded as Base64 XML and, on
     * success, opens RequestSubmitted with the ticket number.
     */
    public class BankTransferSubmitTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                bankProgressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                bankProgressDialog = new ProgressDialog(context);
            }
            bankProgressDialog.setMessage("" + getString(R.string.plzWait) + "");
            bankProgressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            bankProgressDialog.show();

            bankSubmitResponse = "";
            errorMessage = "";
            serverMessage = "";
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                String strFileAttachXML = "";
                // This local count shadows the field of the same name and is used only to skip the
                // loop when nothing is attached.
                int attachmentCount = attachments.size();

                if (attachmentCount != 0) {

                    for (int i = 0; i < attachments.size(); i++) {

                        fileName = attachments.get(i).getFileName();
                        fileType = attachments.get(i).getFileType();
                        fileSize = attachments.get(i).getFileSize();
                        fileContent = attachments.get(i).getFileContent();

                        // Each attachment is put in front of those already built, so attachments A
                        // then B are sent as B's element followed by A's.
                        strFileAttachXML = "<AttachFile><ContractNo></ContractNo>" +
                                "<UnitNo></UnitNo><FileName>" + fileName + "</FileName>" +
                                "<FileType>" + fileType + "</FileType><FileSize>" + fileSize + "</FileSize>" +
                                "<FileContent>" + fileContent + "</FileContent>" +
                                "<MANDATORY_IMAGE></MANDATORY_IMAGE><MANDATORY></MANDATORY></AttachFile>" +
                                strFileAttachXML;
                    }

                }
                String strHead = "<Username></Username><Password></Password><PartnerID></PartnerID>" + "";

                // sGeo and sAddress are sent empty for a bank transfer; the attachments go inside
                // FileAttach.
                String strBody = "<OAM_SR_CREATE    xmlns=\"http://tempuri.org/\"><sPartner>" + partnerId + "</sPartner>" +
                        "<sProcessType>" + transferProcessType + "</sProcessType>" +
                        "<sCategory>" + transferCategory + "</sCategory>" +
                        "<sProductID>" + productId + "</sProductID><sMobile></sMobile>" +
                        "<sCaller></sCaller><sEmpResp></sEmpResp><sInspID></sInspID>" +
                        "<sGeo></sGeo><sAddress></sAddress><FileAttach>" + strFileAttachXML + "</FileAttach></OAM_SR_CREATE>";

                bankSubmitResponse = WebServiceUtil.invokeSoap(strHead, strBody, context);
//------------------------------------Parsing Server Response---------------------------------------------------//
                XmlParser parser = new XmlParser();
                String strXML = bankSubmitResponse.toString();
                NodeList nl, errNl;
                Document doc = parser.parseXml(strXML);
                Element e;

                nl = doc.getElementsByTagName("OAM_SR_CREATEResponse");
                if (nl != null) {
                    if (nl.getLength() != 0) {

                        for (int i = 0; i < nl.getLength(); i++) {
                            e = (Element) nl.item(i);

                            // Last OAM_SR_CREATEResult wins; an empty result leads onPostExecute
                            // to the message branches.
                            srCreateResult = parser.getValue(e, "OAM_SR_CREATEResult");
                        }
                    }
                }

                NodeList error = doc.getElementsByTagName("Error");
                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {

                        errNl = doc.getElementsByTagName("Error");

                        e = (Element) errNl.item(i);

                        errorMessage = parser.getValue(e, "ErrorMsg");
                        serverMessage = parser.getValue(e, "MESSAGE");
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                errorMessage = "Unable to connect the server.Please try again after some time.";
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (bankProgressDialog != null)
                bankProgressDialog.dismiss();

            // Same precedence as the cheque submit: ticket, then server message, then error
            // message.
            if (!srCreateResult.equals("")) {

                Intent intent = new Intent(context, RequestSubmitted.class);
                intent.putExtra("tenantNumber", partnerId);
                intent.putExtra("unit_no", unitNumber);
                intent.putExtra("ticketnumber", srCreateResult);
                intent.putExtra("ActivityKey", "SR_CREATE");
                intent.putExtra("Message", resultMessage);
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
     * Loads the building's bank details and the process types and categories used by every payment
     * method, then fills the transfer fields.
     */
    public class PaymentDetailsLoadTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                detailsProgressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                detailsProgressDialog = new ProgressDialog(context);
            }
            detailsProgressDialog.setMessage("" + getString(R.string.plzWait) + "");
            detailsProgressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            detailsProgressDialog.show();

            paymentDetailsResponse = "";
            errorMessage = "";
            serverMessage = "";
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                String strHead = "<Username></Username><Password></Password><PartnerID></PartnerID>" + "";

                String strBody = "<OAM_PAYMENT_DETAILS    xmlns=\"http://tempuri.org/\">" +
                        "<sBukrs>" + companyCode + "</sBukrs>" +
                        "<sSgenr>" + salesGenNumber + "</sSgenr>" +
                        "</OAM_PAYMENT_DETAILS>";

                paymentDetailsResponse = WebServiceUtil.invokeSoap(strHead, strBody, context);
//------------------------------------Parsing Server Response---------------------------------------------------//
                XmlParser parser = new XmlParser();
                String strXML = paymentDetailsResponse.toString();
                NodeList nl, errNl;
                Document doc = parser.parseXml(strXML);
                Element e;

                nl = doc.getElementsByTagName("PROCESSTYPE");

                // Cleared before parsing, so a failed parse after this point leaves no config and
                // getPaymentConfig returns empty strings.
                paymentConfig.clear();
                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        // Every PROCESSTYPE element overwrites all these values, so the last one
                        // in the reply wins.
                        e = (Element) nl.item(i);

                        beneficiaryName = parser.getValue(e, "BEN_NAME");
                        beneficiaryAccount = parser.getValue(e, "BEN_ACCOUNT");
                        accountName = parser.getValue(e, "ACCOUNT_NAME");
                        iban = parser.getValue(e, "IBAN");
                        swiftCode = parser.getValue(e, "SWIFT");
                        // The short keys are the ones getPaymentConfig is called with: PI_T and
                        // PI_C for cheque, PI_P and PI_ET for bank transfer, C_T and C_C for
                        // online.
                        paymentConfig.put("C_T", parser.getValue(e, "EX_CC_P_TYPE"));
                        paymentConfig.put("C_C", parser.getValue(e, "EX_CC_CATEGORY"));
                        paymentConfig.put("CQ_T", parser.getValue(e, "EX_CQ_P_TYPE"));
                        paymentConfig.put("CQ_C", parser.getValue(e, "EX_CQ_CATEGORY"));
                        paymentConfig.put("ET_T", parser.getValue(e, "EX_ET_P_TYPE"));
                        paymentConfig.put("ET_C", parser.getValue(e, "EX_ET_CATEGORY"));
                        paymentConfig.put("PI_T", parser.getValue(e, "EX_PI_CQ_P_TYPE"));
                        paymentConfig.put("PI_C", parser.getValue(e, "EX_PI_CQ_CATEGORY"));
                        paymentConfig.put("PI_P", parser.getValue(e, "EX_PI_ET_P_TYPE"));
                        paymentConfig.put("PI_ET", parser.getValue(e, "EX_PI_ET_CATEGORY"));
                    }
                }

                NodeList error = doc.getElementsByTagName("Error");
                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {

                        errNl = doc.getElementsByTagName("Error");

                        e = (Element) errNl.item(i);

                        errorMessage = parser.getValue(e, "ErrorMsg");
                        serverMessage = parser.getValue(e, "MESSAGE");
                    }
                }

            } catch (Exception ex) {

            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (detailsProgressDialog != null)
                detailsProgressDialog.dismiss();

            // Fills the transfer fields even after a failed call, in which case they show the
            // previous values or empty strings.
            beneficiaryNameField.setText(beneficiaryName);
            accountNameField.setText(accountName);
            ibanField.setText(iban);
            swiftField.setText(swiftCode);

            if (!serverMessage.equals("")) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, serverMessage, false);
            }
            if (!errorMessage.equals("")) {

                TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMessage, false);
            }
        }
    }

    /**
     * Loads the partner's sales invoices, keeps only those for this unit, and computes the P
     * total, the C total and their sum shown on screen.
     */
    private class InvoiceLoadTask extends AsyncTask<Void, Void, Object> {
        /**
         * This local field shadows the fragment's errorMessage, so invoice errors are kept apart
         * from those of the other tasks; serverMessage is still the shared one.
         */
        String errorMessage = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            serverResponse = "";

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mainProgressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                mainProgressDialog = new ProgressDialog(context);
            }
            mainProgressDialog.setMessage("" + getString(R.string.plzWait) + "");
            mainProgressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            mainProgressDialog.show();
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                String strHead = "<Username></Username><Password></Password><PartnerID></PartnerID>";

                // The tag is sBurks here, while the other requests use sBukrs; it is sent as
                // written.
                String strBody = "<OAM_GET_SALES_INVOICES xmlns=\"http://tempuri.org/\"><sPartner>" + partnerId + "</sPartner>" +
                        "<sBurks>" + companyCode + "</sBurks></OAM_GET_SALES_INVOICES>";

                serverResponse = WebServiceUtil.invokeSoap(strHead, strBody, context);

                //----------------------XML PARSING------------------------------------//
                XmlParser parser = new XmlParser();
                String strXML = serverResponse.toString();
                Document doc = parser.parseXml(strXML);
                NodeList nl, errNl;
                Element e;

                // Get all invoices of this unit

                nl = doc.getElementsByTagName("INVOICE");

                // Cleared before parsing, so an exception mid-parse leaves a partial list behind.
                invoices.clear();

                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        e = (Element) nl.item(i);


                        // Matches the UNIT_NUM element against the contract's unit number;
                        // invoices of other units for the same partner are skipped.
                        if (unitNumber.equals(parser.getValue(e, "UNIT_NUM"))) {
                            InvoiceItem item = new InvoiceItem();
                            item.setPartner(parser.getValue(e, "PARTNER"));
                            item.setSgenr(parser.getValue(e, "SGENR"));
                            item.setSwenr(parser.getValue(e, "SWENR"));
                            item.setUnitNo(parser.getValue(e, "ZZFL_UNIT_NO"));
                            item.setInvType(parser.getValue(e, "INV_TYPE"));
                            item.setInvoiceNo(parser.getValue(e, "INVOICE_NO"));
                            item.setGjahr(parser.getValue(e, "GJAHR"));
                            item.setBlart(parser.getValue(e, "BLART"));
                            item.setBldat(parser.getValue(e, "BLDAT"));
                            item.setInvDueDate(parser.getValue(e, "INV_DUE_DATE"));
                            item.setCurrDueDate(parser.getValue(e, "CURR_DUE_DATE"));
                            item.setPenaltyCalDate(parser.getValue(e, "PENALTY_CAL_DATE"));
                            item.setInvoiceAmount(parser.getValue(e, "INVOICE_AMOUNT"));
                            item.setOpenAmount(parser.getValue(e, "OPEN_AMOUNT"));
                            item.setPaidAmount(parser.getValue(e, "PAID_AMOUNT"));
                            item.setReservedAmount(parser.getValue(e, "RESERVED_AMOUNT"));
                            item.setOamRemarks(parser.getValue(e, "OAM_REMARKS"));
                            item.setRecnnr(parser.getValue(e, "RECNNR"));
                            item.setBukrs(parser.getValue(e, "BUKRS"));
                            item.setAltPayee(parser.getValue(e, "ALT_PAYEE"));
                            item.setAmtType(parser.getValue(e, "AMT_TYPE"));
                            item.setInvText(parser.getValue(e, "INV_TEXT"));


                            invoices.add(item);
                        }
                    }
                }


                // Each Error element overwrites the messages, so the last one wins.
                NodeList error = doc.getElementsByTagName("Error");

                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {

                        errNl = doc.getElementsByTagName("Error");

                        e = (Element) errNl.item(i);

                        errorMessage = parser.getValue(e, "ErrorMsg");
                        serverMessage = parser.getValue(e, "MESSAGE");
                    }
                }


            } catch (final Exception e) {
                // An empty serverResponse is what onPostExecute reads as a failed call and reports
                // as "Error Occured".
                serverResponse = "";
            }
            return serverResponse;

        }

        @Override
        public void onPostExecute(Object result) {
            if (mainProgressDialog != null && mainProgressDialog.isShowing()) {
                mainProgressDialog.dismiss();
            }
            // A parsed error message comes first; otherwise an empty reply gives the generic
            // message; otherwise the totals are computed.
            if (errorMessage.equals("")) {
                if (serverResponse.toString().length() != 0) {
                    if (errorMessage.equals("")) {
                        // Totals and the paid list are reset each time so a repeated load does not
                        // add onto old sums.
                        paidTotal = 0.00;
                        creditTotal = 0.00;
                        paidInvoices.clear();
                        if (invoices.size() != 0) {
                            // The first invoice's company code is used for the payment reference
                            // and the clearing call; with no invoices, or an empty code,
                            // oamCompanyCode is used instead.
                            invoiceCompanyCode = invoices.get(0).getBukrs();
                            for (int i = 0; i < invoices.size(); i++) {
                                // A P invoice with open amount 1200.50 and a C invoice with 300
                                // give previous 1200.50, current 300.00 and total 1500.50. An
                                // invoice with a null open amount adds nothing.
                                if (invoices.get(i).getAmtType().equals("P")) {
                                    if (invoices.get(i).getOpenAmount() != null) {
                                        double paidInvoicesAmount = Double.valueOf(invoices.get(i).getOpenAmount());
                                        paidTotal += paidInvoicesAmount;
                                        paidInvoices.add(invoices.get(i));
                                    }
                                }
                                if (invoices.get(i).getAmtType().equals("C")) {
                                    if (invoices.get(i).getOpenAmount() != null) {
                                        double creditInvoicesAmount = Double.valueOf(invoices.get(i).getOpenAmount());
                                        creditTotal += creditInvoicesAmount;
                                    }
                                }
                            }
                        }
                        if (invoiceCompanyCode.equals("")) {
                            invoiceCompanyCode = oamCompanyCode;
                        }
                        previousAmountView.setText("AED " + WebServiceUtil.formatNumber(String.format("%.2f", paidTotal)));

                        currentAmountView.setText("AED " + WebServiceUtil.formatNumber(String.format("%.2f", creditTotal)));

                        // This sum is the amount every payment method checks and the amount sent
                        // to PaymentNumberTask.
                        totalAmount = paidTotal + creditTotal;

                        totalAmountView.setText("AED " + WebServiceUtil.formatNumber(String.format("%.2f", totalAmount)));


                    } else {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMessage, false);
                    }
                } else {
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, "Error Occured", false);
                }
            } else {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMessage + ".", false);

            }
        }
    }

    /**
     * Scans the map for an exact key and returns its value trimmed, or an empty string when the
     * key is absent, for example before PaymentDetailsLoadTask has filled the map.
     */
    public String getPaymentConfig(String type) {
        String value = "";

        for (Map.Entry<String, String> entry : paymentConfig.entrySet()) {
            if (entry.getKey().equals(type)) {
                value = entry.getValue();
                System.out.println(value);
                value = value.trim();
            }

        }
        return value;
    }

    /**
     * Asks the server for a payment reference for the current total; with a reference it moves on
     * to the gateway through startOnlinePayment.
     */
    private class PaymentNumberTask extends AsyncTask<Void, Void, Object> {
        NodeList nl, errNl;
        /**
         * Shadows the fragment's errorMessage, so this task's error is kept apart from the others
         * and does not touch serverMessage.
         */
        String errorMessage = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            serverResponse = "";

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mainProgressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                mainProgressDialog = new ProgressDialog(context);
            }
            mainProgressDialog.setMessage("" + getString(R.string.plzWait) + "");
            mainProgressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            mainProgressDialog.show();
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                String strHead = "<Username></Username><Password></Password><PartnerID></PartnerID>";

                // Sends invoiceCompanyCode, which InvoiceLoadTask set, and the total formatted by
                // WebServiceUtil.formatAmount, the same formatting startOnlinePayment uses.
                String strBody = "<PAYMENT_NO_GENERATE xmlns=\"http://tempuri.org/\"><sComapanyCode>" + invoiceCompanyCode + "</sComapanyCode>" +
                        "<sPartner>" + partnerId + "</sPartner>" +
                        "<dAmount>" + WebServiceUtil.formatAmount(totalAmount) + "</dAmount></PAYMENT_NO_GENERATE>";

                serverResponse = WebServiceUtil.invokeSoap(strHead, strBody, context);


                //----------------------XML PARSING------------------------------------//
                XmlParser parser = new XmlParser();
                String strXML = serverResponse.toString();
                Document doc = parser.parseXml(strXML);
                Element e;

                nl = doc.getElementsByTagName("PAYMENT_NO_GENERATEResponse");
                if (nl != null) {
                    if (nl.getLength() != 0) {
                        for (int i = 0; i < nl.getLength(); i++) {
                            e = (Element) nl.item(i);

                            // The reference becomes paymentReference; onActivityResult later
                            // requires the gateway's req_reference_number to equal it.
                            paymentReference = parser.getValue(e, "PAYMENT_NO_GENERATEResult");
                        }
                    }
                }
                // Only ErrorMsg is read here, and the last Error element wins.
                errNl = doc.getElementsByTagName("Error");

                if (errNl.getLength() != 0) {
                    for (int i = 0; i < errNl.getLength(); i++) {

                        e = (Element) errNl.item(i);

                        errorMessage = parser.getValue(e, "ErrorMsg");
                    }
                }


            } catch (final Exception e) {
                serverResponse = "";
            }
            return serverResponse;

        }

        @Override
        public void onPostExecute(Object result) {
            if (mainProgressDialog != null && mainProgressDialog.isShowing()) {
                mainProgressDialog.dismiss();
            }
            // The gateway opens only when there is no error, the reply is not empty and a
            // reference was returned; a missing reference with no error shows nothing.
            if (errorMessage.equals("")) {
                if (serverResponse.toString().length() != 0) {
                    if (errorMessage.equals("")) {
                        if (!paymentReference.equals("")) {
                            startOnlinePayment();
                        }


                    } else {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMessage, false);
                    }
                } else {
                    TouchIdDialogHelper.showDialogDismissing((Activity) context, "Error Occured", false);
                }
            } else {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMessage + ".", false);

            }
        }
    }


    /**
     * Reports an accepted gateway payment: sends one payment record built from the gateway fields
     * plus every invoice of the unit, then opens RequestSubmitted on a TYPE of S.
     */
    public class PaymentClearTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mainProgressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                mainProgressDialog = new ProgressDialog(context);
            }
            mainProgressDialog.setMessage("" + getString(R.string.plzWait) + "");
            mainProgressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            mainProgressDialog.show();
            // Only the shared errorMessage is reset; resultType and resultMessage keep their old
            // values until the reply sets them.
            errorMessage = "";
        }

        /**
         * clearResult holds the raw reply; onPostExecute treats an empty value as a failed call.
         */
        String clearResult = "", paymentXml = "", invoiceXml = "";

        @Override
        public Object doInBackground(Void... params) {
            try {

                // Numeric fields the gateway left out are sent as 0.00 rather than empty.
                if (requestAmount.equals("")) {
                    requestAmount = "0.00";
                }
                if (recurringAmount.equals("")) {
                    recurringAmount = "0.00";
                }
                if (recurringStartDate.equals("")) {
                    recurringStartDate = todayCompact;
                }
                // Runs exactly once; paymentXml holds a single payment record.
                for (int count = 0; count < 1; count++) {

                    // Date tags use todayFormatted and time tags a fixed 00:00:00; the actual
                    // amounts and spool number are sent as zero, and no gateway value is
                    // HTML-encoded.
                    paymentXml = "<ZESRV_OL_PAYMT><MANDT></MANDT>" +
                            "<PAYMT_REFNO>" + referenceNumber + "</PAYMT_REFNO>" +
                            "<PARTNER>" + partnerId + "</PARTNER>" +
                            "<TRANSACTION_ID>" + transactionId + "</TRANSACTION_ID>" +
                            "<DECISION>" + decision + "</DECISION>" +
                            "<REQ_PROFILEID>" + profileId + "</REQ_PROFILEID>" +
                            "<REQ_TXN_UUID>" + transactionUuid + "</REQ_TXN_UUID>" +
                            "<REQ_AMOUNT>" + requestAmount + "</REQ_AMOUNT>" +
                            "<REQ_CURRENCY>" + currency + "</REQ_CURRENCY>" +
                            "<REQ_PYMNT_METHOD>" + paymentMethodCode + "</REQ_PYMNT_METHOD>" +
                            "<REASON_CODE>" + reasonCode + "</REASON_CODE>" +
                            "<AUTH_AMOUNT>" + authAmount + "</AUTH_AMOUNT>" +
                            "<AUTH_CODE>" + authCode + "</AUTH_CODE>" +
                            "<AUTH_TXN_REFNO>" + authTransactionRef + "</AUTH_TXN_REFNO>" +
                            "<AUTH_RESPONSE>" + authResponse + "</AUTH_RESPONSE>" +
                            "<AUTH_AVS_CODE>" + avsCode + "</AUTH_AVS_CODE>" +
                            "<AUTH_AVS_CODE_RW>" + avsCodeRaw + "</AUTH_AVS_CODE_RW>" +
                            "<AUTH_CV_RESLT>" + cvResult + "</AUTH_CV_RESLT>" +
                            "<AUTH_CV_RESLT_RW>" + cvResultRaw + "</AUTH_CV_RESLT_RW>" +
                            "<AUTH_TIME></AUTH_TIME>" +
                            "<SI_PAYMT_TOKEN>" + paymentToken + "</SI_PAYMT_TOKEN>" +
                            "<SI_RECURR_AMT>" + recurringAmount + "</SI_RECURR_AMT>" +
                            "<SI_RECURR_FREQ>" + recurringFrequency + "</SI_RECURR_FREQ>" +
                            "<SI_RECURR_SDATE>" + todayFormatted + "</SI_RECURR_SDATE>" +
                            "<SI_RECURR_NOI>" + recurringInstallments + "</SI_RECURR_NOI>" +
                            "<SI_STATUS>" + subscriptionStatus + "</SI_STATUS>" +
                            "<MESSAGE>" + gatewayMessage + "</MESSAGE>" +
                            "<CREATE_ON>" + todayFormatted + "</CREATE_ON>" +
                            "<CREATE_AT>00:00:00</CREATE_AT>" +
                            "<CREATE_BY></CREATE_BY>" +
                            "<CHANGED_ON>" + todayFormatted + "</CHANGED_ON>" +
                            "<CHANGED_AT>00:00:00</CHANGED_AT>" +
                            "<CHANGED_BY></CHANGED_BY>" +
                            "<DELETED_X></DELETED_X>" +
                            "<ACTUAL_AMOUNT>0.00</ACTUAL_AMOUNT>" +
                            "<ACTUAL_SI_AMOUNT>0.00</ACTUAL_SI_AMOUNT>" +
                            "<SPOOL_REF_NO>0</SPOOL_REF_NO>" +
                            "<REPROCESSED_ON>" + todayFormatted + "</REPROCESSED_ON>" +
                            "<REPROCESSED_AT>00:00:00</REPROCESSED_AT>" +
                            "<REPROCESSED_BY></REPROCESSED_BY>" +
                            "<CRM_SR_NO></CRM_SR_NO></ZESRV_OL_PAYMT>";

                }
                // Like the attachments in the bank transfer, each invoice is put in front of those
                // already built, so the list goes out in reverse order. Only the remarks are
                // HTML-encoded.
                for (int i = 0; i < invoices.size(); i++) {
                    invoiceXml = "<IT_INVOICE_DET><PARTNER>" + invoices.get(i).getPartner() + "</PARTNER>" +
                            "<SGENR>" + invoices.get(i).getSgenr() + "</SGENR>" +
                            "<SWENR>" + invoices.get(i).getSwenr() + "</SWENR>" +
                            "<ZZFL_UNIT_NO>" + invoices.get(i).getUnitNo() + "</ZZFL_UNIT_NO>" +
                            "<INV_TYPE>" + invoices.get(i).getInvType() + "</INV_TYPE>" +
                            "<INVOICE_NO>" + invoices.get(i).getInvoiceNo() + "</INVOICE_NO>" +
                            "<GJAHR>" + invoices.get(i).getGjahr() + "</GJAHR>" +
                            "<BLART>" + invoices.get(i).getBlart() + "</BLART>" +
                            "<BLDAT>" + invoices.get(i).getBldat() + "</BLDAT>" +
                            "<INV_DUE_DATE>" + invoices.get(i).getInvDueDate() + "</INV_DUE_DATE>" +
                            "<CURR_DUE_DATE>" + invoices.get(i).getCurrDueDate() + "</CURR_DUE_DATE>" +
                            "<PENALTY_CAL_DATE>" + invoices.get(i).getPenaltyCalDate() + "</PENALTY_CAL_DATE>" +
                            "<INVOICE_AMOUNT>" + invoices.get(i).getInvoiceAmount() + "</INVOICE_AMOUNT>" +
                            "<OPEN_AMOUNT>" + invoices.get(i).getOpenAmount() + "</OPEN_AMOUNT>" +
                            "<PAID_AMOUNT>" + invoices.get(i).getPaidAmount() + "</PAID_AMOUNT>" +
                            "<RESERVED_AMOUNT>" + invoices.get(i).getReservedAmount() + "</RESERVED_AMOUNT>" +
                            "<OAM_REMARKS>" + TextUtils.htmlEncode(invoices.get(i).getOamRemarks()) + "</OAM_REMARKS>" +
                            "<BUKRS>" + invoices.get(i).getBukrs() + "</BUKRS>" +
                            "<ALT_PAYEE>" + invoices.get(i).getAltPayee() + "</ALT_PAYEE>" +
                            "<AMT_TYPE>" + invoices.get(i).getAmtType() + "</AMT_TYPE></IT_INVOICE_DET>" + invoiceXml;
                }

                String strHead = "<Username></Username><Password></Password><PartnerID></PartnerID>" + "";

                // Wraps the payment record in oPayment and the invoice rows in oInvoice, under
                // invoiceCompanyCode and the partner.
                String strBody = "<INCOMING_PAY_CLEAR xmlns=\"http://tempuri.org/\"><sComapanyCode>" + invoiceCompanyCode + "</sComapanyCode>" +
                        "<sPartner>" + partnerId + "</sPartner>" +
                        "<oPayment>" + paymentXml + "</oPayment>" +
                        "<oInvoice>" + invoiceXml + "</oInvoice></INCOMING_PAY_CLEAR>";


                clearResult = WebServiceUtil.invokeSoap(strHead, strBody, context);

//------------------------------------Parsing Server Response---------------------------------------------------//
                XmlParser parser = new XmlParser();
                String strXML = clearResult;
                NodeList nl, errNl;
                Document doc = parser.parseXml(strXML);
                Element e;

                // TYPE and MESSAGE of the last Return element decide success; resultMessage is
                // passed on as succMSG.
                nl = doc.getElementsByTagName("Return");
                if (nl.getLength() > 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        e = (Element) nl.item(i);

                        resultType = parser.getValue(e, "TYPE");
                        resultMessage = parser.getValue(e, "MESSAGE");


                    }
                }

                // Both Error/ErrorMsg and Table1/Message write errorMessage, and Table1 is read
                // second, so its message wins when both exist.
                NodeList error = doc.getElementsByTagName("Error");
                if (error.getLength() != 0) {
                    for (int i = 0; i < error.getLength(); i++) {

                        errNl = doc.getElementsByTagName("Error");

                        e = (Element) errNl.item(i);

                        errorMessage = parser.getValue(e, "ErrorMsg");
                    }
                }
                NodeList outpt = doc.getElementsByTagName("Table1");
                for (int i = 0; i < outpt.getLength(); i++) {

                    errNl = doc.getElementsByTagName("Table1");

                    e = (Element) errNl.item(i);

                    errorMessage = parser.getValue(e, "Message");
                }


            } catch (final Exception e) {
                // Any exception, a parse failure included, empties the result so onPostExecute
                // shows the connection message.
                clearResult = "";
            }
            return clearResult;

        }

        @Override
        public void onPostExecute(Object result) {
            if (mainProgressDialog != null) {
                mainProgressDialog.dismiss();
            }

            // An empty reply shows the connection message; a non-empty one opens RequestSubmitted
            // on S, or shows the server's error or a generic failure.
            if (clearResult.length() != 0) {

                if (resultType.equals("S")) {
                    Intent i = new Intent(context, RequestSubmitted.class);
                    i.putExtra("tenantNumber", partnerId);
                    i.putExtra("unit_no", unitNumber);
                    // The payment reference from PaymentNumberTask is shown as the ticket number
                    // on the confirmation screen.
                    i.putExtra("ticketnumber", paymentReference);
                    i.putExtra("ActivityKey", "Payment");
                    i.putExtra("succMSG", resultMessage);
                    startActivity(i);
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
}
