/*
 * Shows a tenant's outstanding invoices for one unit, totals them, and lets the tenant settle them
 * by online card payment, by cheque pickup or by bank transfer with uploaded documents. onCreate
 * reads the login preferences and intent extras, sums the invoices, and starts two SOAP
 * AsyncTasks: one fills paymentDetailsMap with process types and categories, and the other lists
 * the methods the building allows and preselects the first. The submit button branches on
 * paymentType. Cheque and bank transfer each create a service request through OAM_SR_CREATE.
 * Online payment first fetches a reference number, opens PaymentActivity, parses its result in
 * onActivityResult and posts it with INCOMING_PAY_CLEAR. Results and error text pass between the
 * tasks, click handlers and onActivityResult through shared activity fields, not through return
 * values.
 */
package com.braleria.OAM.Payments;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.model.AttachmentItem;
import app.core.common.model.InvoiceItem;
import app.common.core.permission.PermissionHelper;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.google.android.gms.common.api.GoogleApiClient;
import com.valtavia.addresspicker.LocationPickerActivity;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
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
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The activity is its own click listener: onClick identifies the source by comparing the view
 * against the stored widget fields. It is also passed to enableAutoManage as the
 * connection-failure listener of the Places client.
 */
public class PaymentsDetails extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    ImageView backButton;
    TextView titleView, buildingNameView, unitNoView, bpNoView;
    LinearLayout propertyInstallmentButton, serviceFeesButton;
    TextView propertyInstallmentLabel, serviceFeesLabel, currentAmountLabel;
    View propertyInstallmentView, serviceFeesView;
    TextView pendingInvoicesView;
    TextView previousAmountView, currentAmountView, totalAmountView;
    LinearLayout paymentDetailsButton;
    TextView paymentButtonText;
    AppCompatRadioButton termsCheckBox;
    TextView termsView;

    EditText chequeAmountEdit, accountNameEdit, manualAddressEdit, ibanEdit, swiftEdit;
    Button paymentMethodButton;
    Button uploadButton;
    EditText pickLocationEdit;
    LinearLayout chequeLayout, electronicLayout, pickupLocationLayout;
    TextView pickLocationText;

    /**
     * Error text that the SOAP tasks copy from Error/ErrorMsg and Error/MESSAGE. Several tasks
     * write these fields and no code here sets them back to empty, so a message from an earlier
     * call is still present when a later onPostExecute checks them.
     */
    String errorMsg = "";
    String errorDetails = "";

    /**
     * Invoices received as the "invoice_list" extra. onCreate calls size() on this list, so the
     * extra must be present. ClearOnlinePaymentTask serialises every entry in it.
     */
    public ArrayList<InvoiceItem> invoiceList;
    String buildingName = "", salesCode = "", companyCode = "", oamCompanyCode = "", unitNo = "";
    /**
     * paidTotal sums the open amounts of invoices with AmtType "P", and creditTotal sums those
     * with "C". totalAmount, their sum, is the amount sent for reference generation and put into
     * the gateway URL.
     */
    double paidTotal = 0.00, creditTotal = 0.00, totalAmount = 0.00;
    /**
     * Mirrors the terms radio button through its change listener. The submit branch requires it,
     * and a declined online payment resets both the button and this flag.
     */
    boolean termsAccepted = false;
    Dialog paymentMethodDialog;
    //payment reference number
    String paymentRefNo = "";
    /**
     * Text decoded from the gateway result. onActivityResult treats an empty value as "no result
     * was decoded" and reports that no reference number was generated.
     */
    String responseData = "";
    String referenceNumber = "";
    /**
     * Gateway result fields. Each is reset to empty before a new result is parsed, filled from the
     * matching key, and later copied into the ZESRV_OL_PAYMT element by ClearOnlinePaymentTask.
     */
    String authCode = "", transactionId = "", decision = "";
    String profileId = "", transactionUuid = "", amount = "", currency = "";
    String paymentMethodCode = "", reasonCode = "", authAmount = "";
    String authTransRefNo = "", authResponse = "", authAvsCode = "", authAvsCodeRaw = "", authCvResult = "", authCvResultRaw = "";
    String message = "", paymentToken = "", recurringFrequency = "", recurringInstallments = "";
    String recurringAmount = "", recurringStartDate = "", recurringStatus = "";
    /**
     * paymentGatewayUrl is the full URL handed to PaymentActivity. todayIsoDate is today's date as
     * yyyy-MM-dd, used for the create, change and reprocess dates and as the default recurring
     * start date.
     */
    String paymentGatewayUrl = "", todayIsoDate = "";
    /**
     * invoiceCompanyCode comes from the first invoice's getBukrs, or from the bukrs_oam extra when
     * that is empty. It is sent with reference generation, as eservsource in the gateway URL, in
     * the clearing payload and as c_code to RequestSubmitted. returnType and returnMessage hold
     * the last Return element from clearing.
     */
    String invoiceCompanyCode = "", tenantNumber = "", email = "", returnType = "", returnMessage = "";

    /**
     * Display names appended by LoadPaymentMethodsTask: "Online Payment", "Cheque" and "Bank
     * Transfer". The first entry becomes the default selection, and the list backs the method
     * dialog's adapter. Each PAYMENT element appends again, so a response with several elements
     * can repeat names.
     */
    List<String> paymentMethods=new ArrayList<>();
    /**
     * One progress dialog per task. paymentProgressDialog is shared by GeneratePaymentNoTask and
     * ClearOnlinePaymentTask, and each onPreExecute replaces the reference with a new dialog.
     */
    ProgressDialog paymentProgressDialog,methodsProgressDialog,bankTransferProgressDialog,chequeProgressDialog,detailsProgressDialog;

    /**
     * Raw SOAP responses. Each task sets its field to "" in onPreExecute, so toString() still
     * works if invokeSoap throws before assigning a value.
     */
    Object paymentMethodsResponse;
    Object chequeResponse;
    Object bankTransferResponse;
    Object paymentDetailsResponse;
    Object paymentNoResponse;
    /**
     * Container whose rows are removed and re-inflated from attachments by refreshDocumentList.
     */
    LinearLayout documentListLayout;
    private GoogleApiClient apiClient;
    public ArrayList<InvoiceItem> paidInvoices;

    PrefsHelper prefs;
    /**
     * Position last chosen in the payment-method dialog.
     */
    int selectedMethodIndex=0;
    /**
     * Scratch values for the attachment being processed. They are overwritten for each file, and
     * the AttachmentItem added to attachments keeps the lasting copy.
     */
    String attachFileName = "", attachFileType = "", attachContent = "", attachFileSize = "";
    /**
     * Uploaded documents in the order they were added. A row's delete icon removes an entry by
     * index. The bank-transfer branch requires at least one entry and encodes all of them into
     * FileAttach.
     */
    ArrayList<AttachmentItem> attachments = new ArrayList<AttachmentItem>();
    int attachmentCounter = 0;
    /**
     * File Uri given to the camera app. It is written to the saved-instance Bundle and read back
     * in onCreate, so the camera result (request 1) can still find the file if the activity was
     * recreated while the camera was in front.
     */
    Uri cameraImageUri;
    /**
     * Request code compared in onActivityResult, where a match leads to no action. The launch
     * calls in showImagePicker use their own local codes 1 and 2.
     */
    private int requestCode = 102;

    /**
     * Bank details filled by LoadPaymentDetailsTask and the "Y"/other method flags read by
     * LoadPaymentMethodsTask.
     */
    String beneficiaryName ="", accountName="", iban="", swiftCode="", creditCardFlag = "", chequeFlag = "", eTransferFlag = "";
    String beneficiaryAccount;

    static {
        new DecimalFormat("#.##");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each network call below runs on its own AsyncTask, and their results meet in the fields
        // declared above.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payments_layout);
        // Restores the camera output Uri saved by onSaveInstanceState, so a camera result arriving
        // after recreation has a path to read.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }

        // Tenant identity comes from the "login_Prefs" store. tenantNumber is used as sPartner in
        // every request, and email goes into the gateway URL.
        prefs = PrefsHelper.getPrefs(PaymentsDetails.this, "login_Prefs", MODE_PRIVATE);
        prefs.edit();

        String name = prefs.getString("NAME", "");
        email = prefs.getString("EMAIL", "");
        String mobileno = prefs.getString("MOBILENUMBER", "");
        tenantNumber = prefs.getString("TENANTNUMBER", "");
        String username = prefs.getString("USERNAME", "");

        // Builds today's date as yyyy-MM-dd. Calendar.MONTH is zero-based, so 1 is added, and
        // month and day are left-padded to two digits; for example, a MONTH of 8 with day 7 gives
        // "09" and "07".
        final Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        String day = String.valueOf(today.get(Calendar.DAY_OF_MONTH)).trim();
        month = month + 1;
        String mon = String.valueOf(month).trim();
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }
        todayIsoDate = year + "-" + mon + "-" + day;
        // Intent extras, read under their keys as they stand. companyCode (bukrs) drives both
        // lookup calls, salesCode (sgenr) the methods call, and productId (FL_SALES) the
        // service-request calls.
        buildingName = getIntent().getStringExtra("buildngnme");
        salesCode = getIntent().getStringExtra("sgenr");
        oamCompanyCode = getIntent().getStringExtra("bukrs_oam");
        titleView = (TextView) findViewById(R.id.tv_register_label);
        // Unchecked cast of the serialised list; onCreate relies on it being non-null when it
        // reads the size below.
        invoiceList = (ArrayList<InvoiceItem>) getIntent().getSerializableExtra(
                "invoice_list");
        String screenValue = getIntent().getStringExtra("screen");
        paidInvoices = new ArrayList<>();

        unitNo = getIntent().getStringExtra("unitno");
        companyCode=getIntent().getStringExtra("bukrs");
        productId =getIntent().getStringExtra("FL_SALES");

        buildingNameView = (TextView) findViewById(R.id.building_name);
        unitNoView = (TextView) findViewById(R.id.tv_unit_no);
        bpNoView = (TextView) findViewById(R.id.tv_bp_no);
        bpNoView.setText("Bp No." + tenantNumber);

        titleView.setText("Payments");
        buildingNameView.setText(buildingName);
        unitNoView.setText("Unit " + unitNo);

        termsView = (TextView) findViewById(R.id.tv_term_and_condition);
        termsView.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        propertyInstallmentButton = (LinearLayout) findViewById(R.id.ll_property_installment_btn);
        serviceFeesButton = (LinearLayout) findViewById(R.id.ll_service_fees_btn);
        propertyInstallmentView = findViewById(R.id.vw_property_installment);
        serviceFeesView = findViewById(R.id.vw_Service_fees);
        currentAmountLabel = (TextView) findViewById(R.id.tv_current_ammount_label);
        propertyInstallmentLabel = (TextView) findViewById(R.id.tv_property_installment_label);
        serviceFeesLabel = (TextView) findViewById(R.id.tv_service_fees_label);
        propertyInstallmentButton.setOnClickListener(this);
        serviceFeesButton.setOnClickListener(this);

        pendingInvoicesView = (TextView) findViewById(R.id.tv_show_pendingInvoices);
        pendingInvoicesView.setOnClickListener(this);
        previousAmountView = (TextView) findViewById(R.id.tv_previous_amount);
        currentAmountView = (TextView) findViewById(R.id.tv_current_amount);
        totalAmountView = (TextView) findViewById(R.id.tv_total_amount);

        paymentDetailsButton = (LinearLayout) findViewById(R.id.ll_Payment_details_btn);
        paymentDetailsButton.setOnClickListener(this);
        paymentButtonText = (TextView) findViewById(R.id.tv_payment_button_text);

        termsCheckBox=(AppCompatRadioButton)findViewById(R.id.checkBox_terms);

        // Only changes to this button set termsAccepted, so it stays false until the user checks
        // the button.
        termsCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkboxView,
                                                 boolean isChecked) {
                        termsAccepted = isChecked;
                    }
                });

        //Payment Details
        loadPaymentDetails();
        // Both tasks are started with execute(), which on the default serial executor runs one
        // task at a time. The details task therefore fills paymentDetailsMap before the methods
        // task starts, and getPaymentDetail in the methods task's onPostExecute sees those keys.
        loadPaymentMethods();

        // Splits the open amounts by AmtType. For example, "P" invoices of 1000.50 and 200.00 with
        // a "C" invoice of 150.00 give paidTotal 1200.50, creditTotal 150.00 and totalAmount
        // 1350.50. Entries with a null open amount or another type add nothing.
        if(invoiceList.size() != 0) {
            invoiceCompanyCode = invoiceList.get(0).getBukrs();
            for (int k = 0; k < invoiceList.size(); k++) {
                if(invoiceList.get(k).getAmtType().equals("P") && invoiceList.get(k).getOpenAmount() != null) {
                    double multi = Double.valueOf(invoiceList.get(k).getOpenAmount());
                    paidTotal = paidTotal + multi;
                    paidInvoices.add(invoiceList.get(k));
                }
                if(invoiceList.get(k).getAmtType().equals("C") && invoiceList.get(k).getOpenAmount() != null) {
                    double multiC = Double.valueOf(invoiceList.get(k).getOpenAmount());
                    creditTotal = creditTotal + multiC;
                }
            }
        }
        // Falls back to the bukrs_oam extra when there are no invoices or the first invoice's
        // company code is empty.
        if(invoiceCompanyCode.equals("")){
            invoiceCompanyCode=oamCompanyCode;
        }
        // Each figure is rounded to two decimals with String.format before
        // WebServiceUtil.formatNumber and the "AED " prefix are applied.
        previousAmountView.setText("AED " + WebServiceUtil.formatNumber(String.format("%.2f", paidTotal)));
        currentAmountView.setText("AED " + WebServiceUtil.formatNumber(String.format("%.2f", creditTotal)));
        totalAmount = paidTotal + creditTotal;
        totalAmountView.setText("AED " + WebServiceUtil.formatNumber(String.format("%.2f", totalAmount)));

        // The Places geo-data and place-detection APIs are added. enableAutoManage ties the client
        // to this activity and reports failures to onConnectionFailed, while onStart and onStop
        // connect and disconnect it.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(
                this);
        builder.addApi(com.google.android.gms.location.places.Places.GEO_DATA_API);
        builder.addApi(com.google.android.gms.location.places.Places.PLACE_DETECTION_API);
        builder.enableAutoManage(this, this);
        apiClient =builder.build();
        apiClient.connect();

        paymentMethodButton = (Button) findViewById(R.id.Payment_Method_btn);
        paymentMethodButton.setOnClickListener(this);

        chequeLayout = (LinearLayout) findViewById(R.id.ll_cheque_view);
        electronicLayout = (LinearLayout) findViewById(R.id.ll_Electronic_view);
        uploadButton = (Button) findViewById(R.id.upload_btn);
        uploadButton.setOnClickListener(this);
        pickLocationEdit = (EditText) findViewById(R.id.et_Pick_Location);
        pickLocationEdit.setOnClickListener(this);
        pickupLocationLayout=(LinearLayout)findViewById(R.id.ll_pickup_location);
        pickupLocationLayout.setOnClickListener(this);
        pickLocationText = (TextView) findViewById(R.id.tv_Pick_Location);
        // The field under id et_Beneficiary_Name is held here and filled with beneficiaryName when
        // LoadPaymentDetailsTask finishes.
        chequeAmountEdit = (EditText) findViewById(R.id.et_Beneficiary_Name);
        accountNameEdit = (EditText) findViewById(R.id.et_Account_Name);
        manualAddressEdit = (EditText) findViewById(R.id.et_Adress_manual);
        ibanEdit = (EditText) findViewById(R.id.et_IBAN);
        swiftEdit = (EditText) findViewById(R.id.et_Swift_Code);

        documentListLayout = (LinearLayout) findViewById(R.id.listview_document);
        // Stops the enclosing scroll container from intercepting gestures that start on the
        // document list. Returning false still lets the event reach the rows.
        documentListLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Runs the methods lookup only when an active network is connected. Otherwise a dialog is
     * shown and paymentMethods stays empty, so the method button later reports that payment is not
     * available.
     */
    private void loadPaymentMethods() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();

        if ((networkinfo != null) && (networkinfo.isConnected())) {
            new LoadPaymentMethodsTask().execute();

        } else {
            TouchIdDialogHelper.showDialogDismissing(this,
                    "NetworkConnection not available.", false);
        }
    }

    /**
     * Same connectivity gate for the details lookup. If it is skipped, paymentDetailsMap stays
     * empty and getPaymentDetail returns "" for every key.
     */
    private void loadPaymentDetails() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();

        if ((networkinfo != null) && (networkinfo.isConnected())) {
            new LoadPaymentDetailsTask().execute();

        } else {
            TouchIdDialogHelper.showDialogDismissing(this,
                    "NetworkConnection not available.", false);
        }
    }

    /**
     * Fetches the allowed payment methods for companyCode and salesCode, fills paymentMethods and,
     * on the UI thread, applies the first method as the current selection.
     */
    public class LoadPaymentMethodsTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            // On Lollipop and later the dialog uses the Material light alert theme. It cannot be
            // cancelled, which blocks input until onPostExecute dismisses it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                methodsProgressDialog = new ProgressDialog(PaymentsDetails.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                methodsProgressDialog = new ProgressDialog(PaymentsDetails.this);
            }
            methodsProgressDialog.setMessage("" + getString(R.string.plzWait));
            methodsProgressDialog.setCancelable(false);
            methodsProgressDialog.show();

            paymentMethodsResponse = "";
        }

        @Override
        public Object doInBackground(Void... oAMPayment) {
            try {
                String Username = "";
                String Password = "";
                String PartnerID = "";

                String header = "<Username>" + Username + "</Username>" + "<Password>" + Password + "</Password>" +
                        "<PartnerID>" + PartnerID + "</PartnerID>" +
                        "";

                // OAM_BUILDING_PAYMENT payload in the tempuri namespace, carrying the company code
                // as sBukrs and the sales code as sSgenr.
                String soappayload = "<OAM_BUILDING_PAYMENT " +
                        "   xmlns=\"http://tempuri.org/\"><sBukrs>" + companyCode +
                        "</sBukrs><sSgenr>" + salesCode + "</sSgenr>" +
                        "</OAM_BUILDING_PAYMENT>";

                paymentMethodsResponse = WebServiceUtil.invokeSoap(header, soappayload, PaymentsDetails.this);

                XmlParser parser = new XmlParser();
                Document responsedocument = parser.parseXml(paymentMethodsResponse.toString());
                // Each PAYMENT element adds a name for each flag equal to "Y". For example,
                // CREDIT_CARD=Y, CHEQUE=N and ETRANSFER=Y give ["Online Payment", "Bank
                // Transfer"], and Online Payment is then preselected.
                NodeList listnode = responsedocument.getElementsByTagName("PAYMENT");
                if (listnode.getLength() != 0) {
                    for (int i = 0; i < listnode.getLength(); i++) {

                        Element element = (Element) listnode.item(i);

                        creditCardFlag = parser.getValue(element, "CREDIT_CARD");
                        chequeFlag = parser.getValue(element, "CHEQUE");
                        eTransferFlag = parser.getValue(element, "ETRANSFER");

                        if(!creditCardFlag.equals("") && creditCardFlag.equals("Y")){
                            paymentMethods.add("Online Payment");
                        }
                        if(!chequeFlag.equals("") && chequeFlag.equals("Y")){
                            paymentMethods.add("Cheque");
                        }
                        if(!eTransferFlag.equals("") && eTransferFlag.equals("Y")){
                            paymentMethods.add("Bank Transfer");
                        }
                    }
                }

                // When there are several Error elements, the last one's values remain in the
                // fields.
                NodeList listerror = responsedocument.getElementsByTagName("Error");
                if (listerror.getLength() != 0) {
                    for (int i = 0; i < listerror.getLength(); i++) {
                        Element errorElement = (Element) listerror.item(i);

                        errorMsg = parser.getValue(errorElement, "ErrorMsg");
                        errorDetails = parser.getValue(errorElement, "MESSAGE");
                    }
                }

            } catch (Exception e) {
            }
            // Any exception is swallowed here, so whatever was collected before it is kept and
            // onPostExecute runs as normal.
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (methodsProgressDialog != null) {
                methodsProgressDialog.dismiss();
            }
            // Applies the first method with the same mapping the dialog uses. It sets paymentType,
            // shows or hides the cheque and electronic layouts, sets the button caption, reads the
            // type and category keys (CQ_, ET_ or C_) from paymentDetailsMap, and sets
            // onlinePaymentFlag.
            if (paymentMethods.size()>0) {
                paymentMethodButton.setText(paymentMethods.get(0));
                if (paymentMethodButton.getText().toString().trim().equals("Cheque")) {
                    chequeLayout.setVisibility(View.VISIBLE);
                    electronicLayout.setVisibility(View.GONE);
                    paymentType="Cheque";
                    paymentButtonText.setText("Submit");
                    chequeType = getPaymentDetail("CQ_T");
                    chequeCategory = getPaymentDetail("CQ_C");
                    onlinePaymentFlag="NO";
                } else if (paymentMethodButton.getText().toString().trim().equals("Bank Transfer")) {
                    electronicLayout.setVisibility(View.VISIBLE);
                    chequeLayout.setVisibility(View.GONE);
                    paymentButtonText.setText("Submit");
                    paymentType="Bank Transfer";
                    bankTransferType = getPaymentDetail("ET_T");
                    bankTransferCategory = getPaymentDetail("ET_C");
                    onlinePaymentFlag="NO";
                } else if (paymentMethodButton.getText().toString().trim().equals("Online Payment")) {
                    electronicLayout.setVisibility(View.GONE);
                    chequeLayout.setVisibility(View.GONE);
                    paymentButtonText.setText("Proceed to Payment");
                    paymentType="Online Payment";
                    onlinePaymentType = getPaymentDetail("C_T");
                    onlineCategory = getPaymentDetail("C_C");
                    onlinePaymentFlag="YES";
                }
            }
            // Both checks are independent, so when both fields are set two dialogs are shown.
            if(!errorDetails.equals(""))
            {
                TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,errorDetails,false);
            }
            if(!errorMsg.equals(""))
            {
                TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,errorMsg,false);
            }
        }
    }
    /**
     * paymentType chooses the submit branch in onClick. chequeRequestId and bankTransferRequestId
     * hold the service-request numbers returned by OAM_SR_CREATE; an empty value means no request
     * was created.
     */
    String paymentType="",chequeRequestId="",bankTransferRequestId="";
    /**
     * Starts ChequePaymentTask only when a network connection is active. pickupAddress must
     * already be set by the cheque branch of onClick.
     */
    public void submitChequePayment() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();

        if ((networkinfo != null) && (networkinfo.isConnected())) {
            new ChequePaymentTask().execute();

        } else {
            TouchIdDialogHelper.showDialogDismissing(this,
                    "Payment@NetworkConnection not available.", false);
        }
    }

    // Escapes characters that would break the surrounding XML markup.
    private static String escapeXml(String value) {
        // Null is returned unchanged, and when concatenated into the XML it appears as the text
        // "null".
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added for < and > are not escaped again.
        // For example, "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Creates a cheque-pickup service request using the cheque process type and category, the geo
     * location and the pickup address, then opens RequestSubmitted with the returned number.
     */
    public class ChequePaymentTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                chequeProgressDialog = new ProgressDialog(PaymentsDetails.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                chequeProgressDialog = new ProgressDialog(PaymentsDetails.this);
            }
            chequeProgressDialog.setMessage("" + getString(R.string.plzWait));
            chequeProgressDialog.setCancelable(false);
            chequeProgressDialog.show();

            chequeResponse = "";
        }

        @Override
        public Object doInBackground(Void... oAMPayment) {
            try {
                String Username = "";
                String Password = "";
                String PartnerID = "";

                String header = "<Username>" + Username + "</Username>" + "<Password>" + Password + "</Password>" +
                        "<PartnerID>" + PartnerID + "</PartnerID>" +
                        "";

                // geoLocation stays empty unless the location picker returned an address. Only
                // pickupAddress passes through escapeXml; the other values are inserted as they
                // are.
                String soappayload = "<OAM_SR_CREATE " +
                        "   xmlns=\"http://tempuri.org/\"><sPartner>" + tenantNumber + "</sPartner><sProcessType>" + chequeType +
                        "</sProcessType><sCategory>" + chequeCategory + "</sCategory><sProductID>" + productId + "</sProductID>" +
                        "<sMobile></sMobile><sCaller></sCaller><sEmpResp></sEmpResp><sInspID></sInspID><sGeo>" + geoLocation + "</sGeo>" +
                        "<sAddress>"+escapeXml(pickupAddress)+"</sAddress></OAM_SR_CREATE>";

                chequeResponse = WebServiceUtil.invokeSoap(header, soappayload, PaymentsDetails.this);

                XmlParser parser = new XmlParser();
                Document responsedocument = parser.parseXml(chequeResponse.toString());
                // Reads OAM_SR_CREATEResult. If it is empty or missing, the request counts as
                // failed in onPostExecute.
                NodeList listnode = responsedocument.getElementsByTagName("OAM_SR_CREATEResponse");
                if (listnode != null) {
                    if (listnode.getLength() != 0) {
                        for (int i = 0; i < listnode.getLength(); i++) {

                            Element element = (Element) listnode.item(i);

                            chequeRequestId = parser.getValue(element, "OAM_SR_CREATEResult");
                        }
                    }
                }
                NodeList listerror = responsedocument.getElementsByTagName("Error");
                if (listerror.getLength() != 0) {
                    for (int i = 0; i < listerror.getLength(); i++) {
                        Element errorElement = (Element) listerror.item(i);

                        errorMsg = parser.getValue(errorElement, "ErrorMsg");
                        errorDetails = parser.getValue(errorElement, "MESSAGE");
                    }
                }

            } catch (Exception e) {
                // Any failure in building, calling or parsing leaves this generic text for
                // onPostExecute to show.
                errorMsg = "Error Occured";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (chequeProgressDialog != null) {
                chequeProgressDialog.dismiss();
            }

            // On success RequestSubmitted gets the request number as c_code with ActivityKey
            // SR_CREATE. returnMessage is only assigned by ClearOnlinePaymentTask, so here it
            // carries whatever a previous clearing left, or "".
            if (!chequeRequestId.equals("")) {
                Intent requestSucessful = new Intent(PaymentsDetails.this, RequestSubmitted.class);
                requestSucessful.putExtra("tenantNumber", tenantNumber);
                requestSucessful.putExtra("unit_no", unitNo);
                requestSucessful.putExtra("c_code", chequeRequestId);
                requestSucessful.putExtra("ActivityKey","SR_CREATE");
                requestSucessful.putExtra("Message", returnMessage);
                startActivity(requestSucessful);
            } else {
                // errorDetails takes precedence over errorMsg. When both are empty after a
                // failure, nothing is shown.
                if(!errorDetails.equals(""))
                {
                    TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,errorDetails,false);
                }
               else if(!errorMsg.equals(""))
                {
                    TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,errorMsg,false);
                }
            }
        }
    }

    /**
     * Creates a bank-transfer service request with every uploaded document embedded as base64
     * content, then opens RequestSubmitted with the returned number.
     */
    public class BankTransferTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bankTransferProgressDialog = new ProgressDialog(PaymentsDetails.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                bankTransferProgressDialog = new ProgressDialog(PaymentsDetails.this);
            }
            bankTransferProgressDialog.setMessage("" + getString(R.string.plzWait));
            bankTransferProgressDialog.setCancelable(false);
            bankTransferProgressDialog.show();

            bankTransferResponse = "";
        }

        @Override
        public Object doInBackground(Void... oAMPayment) {
            try {
                // Each AttachFile element is put in front of the previous ones, so the XML lists
                // the documents in reverse order. For example, attachments A then B produce B's
                // element followed by A's. The scratch attach fields end holding the last item.
                String attachXml = "";
                if (attachments.size() != 0) {
                    for (int m = 0; m < attachments.size(); m++) {
                        attachFileName = attachments.get(m).getFileName();
                        attachFileType = attachments.get(m).getFileType();
                        attachFileSize = attachments.get(m).getFileSize();
                        attachContent = attachments.get(m).getFileContent();

                        attachXml = "<AttachFile><ContractNo></ContractNo><UnitNo></UnitNo><FileName>" + attachFileName + "</FileName><FileType>" + attachFileType +
                                "</FileType><FileSize>" + attachFileSize + "</FileSize><FileContent>" + attachContent + "</FileContent>" +
                                "<MANDATORY_IMAGE></MANDATORY_IMAGE><MANDATORY></MANDATORY></AttachFile>" + attachXml;
                    }
                }

                String Username = "";
                String Password = "";
                String PartnerID = "";

                String header = "<Username>" + Username + "</Username>" + "<Password>" + Password + "</Password>" +
                        "<PartnerID>" + PartnerID + "</PartnerID>" +
                        "";

                // Same OAM_SR_CREATE call as the cheque flow, but using the ET type and category,
                // empty geo and address, and the attachments inside FileAttach.
                String soappayload = "<OAM_SR_CREATE " +
                        "   xmlns=\"http://tempuri.org/\"><sPartner>" + tenantNumber + "</sPartner><sProcessType>" + bankTransferType +
                        "</sProcessType><sCategory>" + bankTransferCategory + "</sCategory><sProductID>" + productId + "</sProductID>" +
                        "<sMobile></sMobile><sCaller></sCaller><sEmpResp></sEmpResp><sInspID></sInspID><sGeo></sGeo>" +
                        "<sAddress></sAddress><FileAttach>" + attachXml + "</FileAttach></OAM_SR_CREATE>";

                bankTransferResponse = WebServiceUtil.invokeSoap(header, soappayload, PaymentsDetails.this);

                XmlParser parser = new XmlParser();
                Document responsedocument = parser.parseXml(bankTransferResponse.toString());
                // An empty bankTransferRequestId after parsing sends onPostExecute down the
                // error-dialog path.
                NodeList listnode = responsedocument.getElementsByTagName("OAM_SR_CREATEResponse");
                if (listnode != null) {
                    if (listnode.getLength() != 0) {
                        for (int i = 0; i < listnode.getLength(); i++) {

                            Element element = (Element) listnode.item(i);

                            bankTransferRequestId = parser.getValue(element, "OAM_SR_CREATEResult");
                        }
                    }
                }
                NodeList listerror = responsedocument.getElementsByTagName("Error");
                if (listerror.getLength() != 0) {
                    for (int i = 0; i < listerror.getLength(); i++) {
                        Element errorElement = (Element) listerror.item(i);

                        errorMsg = parser.getValue(errorElement, "ErrorMsg");
                        errorDetails = parser.getValue(errorElement, "MESSAGE");
                    }
                }

            } catch (Exception e) {
                errorMsg = "Error Occured";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (bankTransferProgressDialog != null) {
                bankTransferProgressDialog.dismiss();
            }

            // Success and failure are handled exactly as in the cheque flow, with errorDetails
            // shown in preference to errorMsg.
            if (!bankTransferRequestId.equals("")) {
                Intent requestSucessful = new Intent(PaymentsDetails.this, RequestSubmitted.class);
                requestSucessful.putExtra("tenantNumber", tenantNumber);
                requestSucessful.putExtra("unit_no", unitNo);
                requestSucessful.putExtra("c_code", bankTransferRequestId);
                requestSucessful.putExtra("ActivityKey", "SR_CREATE");
                requestSucessful.putExtra("Message", returnMessage);
                startActivity(requestSucessful);
            } else {
                if(!errorDetails.equals(""))
                {
                    TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,errorDetails,false);
                }
                else if(!errorMsg.equals(""))
                {
                    TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,errorMsg,false);
                }
            }
        }
    }


    /**
     * geoLocation holds "lat,lng" to three decimals from the location picker and is sent as sGeo.
     * productId comes from the FL_SALES extra.
     */
    String geoLocation = "", productId = "";

    /**
     * Connection failures of the Places client are ignored.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    /**
     * Turns a picked or captured image into base64 JPEG text. The path is resolved, images with
     * both sides at least 1024 pixels are down-sampled, and the JPEG quality is lowered until the
     * output is under 40960 bytes.
     */
    private String encodeImageBase64(String picturePath) {
        Bitmap bm = null;
        try {

            // Converts content-style paths to a file path through the media store before decoding.
            picturePath = resolveFilePath(picturePath);


            bm = BitmapFactory.decodeFile(picturePath);

            int iw = bm.getWidth();
            int ih = bm.getHeight();

            // Resazing Code
            if (iw >= 1024 && ih >= 1024) {
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inSampleSize = 1;

                while (bm.getWidth() >= 1024 && bm.getHeight() >= 1024) {
                    options.inSampleSize++;
                    bm = BitmapFactory.decodeFile(picturePath, options);
                }
            }
        } catch (Exception e) {
            String s = e.getMessage();

        }

        // Starts at 104 so the first pass in the loop runs at quality 99.
        int compress = 104;

        // Compress code: lower the quality in steps of 5 until the JPEG is below 40 KB
        int encodedSize = 40960;
        // Compresses at 99, 94, 89 and so on, checking each output size. For example, if quality
        // 94 yields 52000 bytes and 89 yields 39000 bytes, the loop stops with compress at 89.
        while (encodedSize >= 40960) {
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            compress -= 5;
            bm.compress(Bitmap.CompressFormat.JPEG, compress, byteArrayBitmapStream);
            encodedSize = byteArrayBitmapStream.toByteArray().length;
        }

        // Image Reconstruction
        ByteArrayOutputStream byteArrayBitmapStream1 = new ByteArrayOutputStream();
        // Encodes once more at the final quality to get the bytes that are returned.
        bm.compress(Bitmap.CompressFormat.JPEG, compress, byteArrayBitmapStream1);

        byte[] b = byteArrayBitmapStream1.toByteArray();

        // Base64.DEFAULT wraps its output with line breaks, and that text goes into FileContent as
        // it is.
        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

        return encodedImage;
    }

    /**
     * Returns the base64 image, or the text "large file" when encoding throws, for example when
     * the image could not be decoded.
     */
    private String encodeAttachment(String picturePath) {
        String encodedImage = "large file";


        try {
            encodedImage = encodeImageBase64(picturePath);
        } catch (Exception e) {
        }


        return encodedImage;

    }

    /**
     * Maps a document or content Uri string to a file system path through MediaStore.Images DATA,
     * or returns the Uri's path when no cursor is available.
     */
    private String resolveFilePath(String picturePath) {
        Uri path = Uri.parse(picturePath);
        String imageId = null;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // A media document id has the form "image:42", and the part after the colon ("42")
                // is used as the _ID to look up.
                imageId = DocumentsContract.getDocumentId(path); // for 4.4 and later
            }
            // Before KitKat imageId is still null here, so this split throws and the catch block
            // queries the Uri directly.
            imageId = imageId.split(":")[1];

            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[]{imageId},
                    null);

            // Without a cursor, the Uri's own path is used as the file path.
            if (cursor == null) {
                return path.getPath();
            }
            cursor.moveToFirst();
            picturePath = cursor.getString(cursor.getColumnIndex(column[0]));
            cursor.close();
            return picturePath;
        } catch (Exception e) {
            // Fallback: queries the Uri itself and reads its DATA column. A null cursor again
            // falls back to the Uri's path.
            Uri selectedImage = path;

            Cursor cursor = getContentResolver().query(
                    selectedImage, null, null, null,
                    null);
            if (cursor == null) {
                return path.getPath();
            }
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
            return picturePath;
        }
    }

    /**
     * Rebuilds every row from attachments, so the list always matches the collection after an add
     * or a delete.
     */
    public void refreshDocumentList() {
        documentListLayout.removeAllViews();
        for (int i = 0; i < attachments.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View docUploadView = inflater.inflate(R.layout.upload_image_single_view, null);
            final ImageView documentImagView = (ImageView) docUploadView.findViewById(R.id.upload_image_single);
            final TextView docFileName = (TextView) docUploadView.findViewById(R.id.upload_image_filename);
            final ImageView documentDeleteImagView = (ImageView) docUploadView.findViewById(R.id.delete_image_single);
            final int counter = attachmentCounter;

            // Decodes the full file from its stored path to show in the row's image view.
            Bitmap b = BitmapFactory.decodeFile(attachments.get(i).getFilePath());
            documentImagView.setImageBitmap(b);
            docFileName.setText(attachments.get(i).getFileName());

            // The index is captured per row. A delete removes that index and immediately rebuilds
            // all rows, so the captured positions match the list again.
            final int position = i;
            documentDeleteImagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attachments.remove(position);
                    refreshDocumentList();
                }
            });

            documentListLayout.addView(docUploadView);
        }
    }

    /**
     * Handles returns from the gateway (1011), the camera (1), the gallery (2) and the location
     * picker (1020). Only RESULT_OK results are processed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Gateway result: decodes the response, checks the decision and reference, and starts
            // clearing when the payment was accepted.
            if (requestCode == 1011) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    String paymentResult = "";
                    if (extras != null) {
                        paymentResult = extras.getString("mResponseData");
                    }
                    if (paymentResult != null && !paymentResult.equals("")) {

                        // The split keeps the text after the first "=" up to any next "=" as
                        // token[1], which is then base64-decoded.
                        String[] token = paymentResult.split("=");

                        try {
                            // Clears every value left from a previous result, so a key missing
                            // from this response cannot leak an old value into clearing.
                            referenceNumber = "";
                            responseData = "";
                            authCode = "";
                            paymentToken = "";
                            transactionId = "";
                            decision = "";
                            profileId = "";
                            transactionUuid = "";
                            amount = "";
                            currency = "";
                            paymentMethodCode = "";
                            reasonCode = "";
                            authAmount = "";
                            authTransRefNo = "";
                            authResponse = "";
                            authAvsCode = "";
                            authAvsCodeRaw = "";
                            authCvResult = "";
                            authCvResultRaw = "";
                            message = "";
                            recurringFrequency = "";
                            recurringInstallments = "";
                            recurringAmount = "";
                            recurringStartDate = "";
                            String authTime;
                            byte[] bar1 = Base64.decode(token[1], Base64.DEFAULT);
                            responseData = new String(bar1, "UTF-8");



                            final ArrayList<String> paymentResultList = new ArrayList<String>();
                            // Splits the decoded text into name=value pieces on "&". For example,
                            // "req_reference_number=P1&decision=ACCEPT" yields two pieces.
                            StringTokenizer st = new StringTokenizer(responseData);
                            ArrayList<Map<String, String>> paymentResultCode = new ArrayList<>();
                            paymentResultCode.clear();
                            try {
                                while (st.hasMoreTokens()) {
                                    paymentResultList.add(st.nextToken("&"));
                                }
                            } catch (NoSuchElementException ne) {

                            }
                            for (String statusCode : paymentResultList) {
                                // Splits each piece on "=" and reads tokens in pairs as name and
                                // value. A lone trailing token throws NoSuchElementException,
                                // which is ignored, so that name is dropped.
                                StringTokenizer nt = new StringTokenizer(statusCode, "=");
                                while (nt.hasMoreTokens()) {
                                    try {
                                        Map<String, String> statusValue = null;
                                        String parameterName="";
                                        String parameterValue="";
                                        parameterName = nt.nextToken();
                                        parameterValue = nt.nextToken();
                                        statusValue = new HashMap<String, String>();
                                        statusValue.put(parameterName, parameterValue);
                                        paymentResultCode.add(statusValue);
                                    } catch (NoSuchElementException ne) {

                                    }
                                }

                            }
                            // Copies each known key into its field. If a key appears more than
                            // once, the last occurrence wins. auth_time and token are read into
                            // locals only.
                            for (int i = 0; i < paymentResultCode.size(); i++) {
                                if (paymentResultCode.get(i).containsKey("req_reference_number")) {
                                    referenceNumber = paymentResultCode.get(i).get("req_reference_number");
                                }
                                if (paymentResultCode.get(i).containsKey("auth_code")) {
                                    authCode = paymentResultCode.get(i).get("auth_code");
                                }
                                if (paymentResultCode.get(i).containsKey("transaction_id")) {
                                    transactionId = paymentResultCode.get(i).get("transaction_id");
                                }
                                if (paymentResultCode.get(i).containsKey("decision")) {
                                    decision = paymentResultCode.get(i).get("decision");
                                }

                                if (paymentResultCode.get(i).containsKey("req_profile_id")) {
                                    profileId = paymentResultCode.get(i).get("req_profile_id");
                                }

                                if (paymentResultCode.get(i).containsKey("req_transaction_uuid")) {
                                    transactionUuid = paymentResultCode.get(i).get("req_transaction_uuid");
                                }

                                if (paymentResultCode.get(i).containsKey("req_amount")) {
                                    amount = paymentResultCode.get(i).get("req_amount");
                                }

                                if (paymentResultCode.get(i).containsKey("req_currency")) {
                                    currency = paymentResultCode.get(i).get("req_currency");
                                }

                                if (paymentResultCode.get(i).containsKey("req_payment_method")) {
                                    paymentMethodCode = paymentResultCode.get(i).get("req_payment_method");
                                }

                                if (paymentResultCode.get(i).containsKey("reason_code")) {
                                    reasonCode = paymentResultCode.get(i).get("reason_code");
                                }

                                if (paymentResultCode.get(i).containsKey("auth_amount")) {
                                    authAmount = paymentResultCode.get(i).get("auth_amount");
                                }

                                if (paymentResultCode.get(i).containsKey("auth_trans_ref_no")) {
                                    authTransRefNo = paymentResultCode.get(i).get("auth_trans_ref_no");
                                }

                                if (paymentResultCode.get(i).containsKey("auth_response")) {
                                    authResponse = paymentResultCode.get(i).get("auth_response");
                                }

                                if (paymentResultCode.get(i).containsKey("auth_avs_code")) {
                                    authAvsCode = paymentResultCode.get(i).get("auth_avs_code");
                                }

                                if (paymentResultCode.get(i).containsKey("auth_avs_code_raw")) {
                                    authAvsCodeRaw = paymentResultCode.get(i).get("auth_avs_code_raw");
                                }

                                if (paymentResultCode.get(i).containsKey("auth_cv_result")) {
                                    authCvResult = paymentResultCode.get(i).get("auth_cv_result");
                                }

                                if (paymentResultCode.get(i).containsKey("auth_cv_result_raw")) {
                                    authCvResultRaw = paymentResultCode.get(i).get("auth_cv_result_raw");
                                }

                                if (paymentResultCode.get(i).containsKey("auth_time")) {
                                    authTime = paymentResultCode.get(i).get("auth_time");
                                }

                                if (paymentResultCode.get(i).containsKey("message")) {
                                    message = paymentResultCode.get(i).get("message");
                                }

                                if (paymentResultCode.get(i).containsKey("payment_token")) {
                                    paymentToken = paymentResultCode.get(i).get("payment_token");
                                }

                                if (paymentResultCode.get(i).containsKey("req_recurring_frequency")) {
                                    recurringFrequency = paymentResultCode.get(i).get("req_recurring_frequency");
                                }

                                if (paymentResultCode.get(i).containsKey("req_recurring_number_of_installments")) {
                                    recurringInstallments = paymentResultCode.get(i).get("req_recurring_number_of_installments");
                                }

                                if (paymentResultCode.get(i).containsKey("req_recurring_amount")) {
                                    recurringAmount = paymentResultCode.get(i).get("req_recurring_amount");
                                }

                                if (paymentResultCode.get(i).containsKey("req_recurring_start_date")) {
                                    recurringStartDate = paymentResultCode.get(i).get("req_recurring_start_date");
                                }

                                if (paymentResultCode.get(i).containsKey("token")) {
                                    String tokenValue = paymentResultCode.get(i).get("token");
                                }

                            }


                        } catch (IOException e) {

                        }

                        if (!responseData.equals("")) {
                            // A decoded response without a decision ends handling silently.
                            if (decision.equals("")) {
                                return;
                            }

                            // Clears the payment only when the gateway's reference equals the
                            // number from GeneratePaymentNoTask and the decision is exactly
                            // "ACCEPT".
                            if (referenceNumber.equals(paymentRefNo)) {
                                if (decision.equals("ACCEPT")) {
                                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo networkinfo = cm.getActiveNetworkInfo();
                                    if ((networkinfo != null) && (networkinfo.isConnected())) {
                                        new ClearOnlinePaymentTask().execute();

                                    } else {
                                        TouchIdDialogHelper.showDialogDismissing(this, "Payment@NetworkConnection not available.", false);
                                    }
                                } else {
                                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo networkinfo = cm.getActiveNetworkInfo();
                                    TouchIdDialogHelper.showDialogDismissing(this, "Payment@Request is cancelled.", false);
                                    termsCheckBox.setChecked(false);
                                    termsAccepted = false;
                                }


                            } else {
                                TouchIdDialogHelper.showDialogDismissing(this, "Payment@Reference number not matched.", false);
                            }

                        } else {
                            TouchIdDialogHelper.showDialogDismissing(this, "Payment@Your reference number not generated", false);
                        }
                    }
                }

            } else if(requestCode == 1)
            {
                // The camera writes to cameraImageUri, so the file path is taken from that Uri,
                // not from the returned intent.
                String selectedImagePath = cameraImageUri.getPath();
                if (selectedImagePath.length() > 0) {
                    // For example, "/storage/emulated/0/imgnm_123.jpg" gives the name
                    // "imgnm_123.jpg" and the type "jpg". The size is File.length() as a double,
                    // so 20480 bytes becomes "20480.0".
                    attachFileName = selectedImagePath.substring(selectedImagePath.lastIndexOf("/") + 1, selectedImagePath.length());
                    int n = selectedImagePath.lastIndexOf(".");
                    attachContent = encodeAttachment(selectedImagePath);
                    attachFileType = selectedImagePath.substring(n + 1);
                    File file = new File(selectedImagePath);
                    double fsize = file.length();

                    attachFileSize = String.valueOf(fsize);

                    AttachmentItem attachmentList = new AttachmentItem();

                    attachmentList.setFilePath(selectedImagePath);
                    attachmentList.setFileName(attachFileName);
                    attachmentList.setFileSize(attachFileSize);
                    attachmentList.setFileType(attachFileType);
                    attachmentList.setFileContent(attachContent);

                    attachments.add(attachmentList);
                    refreshDocumentList();
                }
            }
            else if (requestCode == 2) {
                // Reads the gallery item's file path from the DATA column of the returned Uri and
                // builds an AttachmentItem in the same way as the camera path.
                Uri selectedImageUri = data.getData();
                String[] columns = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImageUri, columns, null, null, null);
                cursor.moveToFirst();
                String selectedImagePath = cursor.getString(cursor.getColumnIndex(columns[0]));
                attachFileName = selectedImagePath.substring(selectedImagePath.lastIndexOf("/") + 1);
                int lastindex = selectedImagePath.lastIndexOf(".");
                // This first type keeps the leading dot, but it is overwritten below with the
                // extension alone, for example "png".
                attachFileType = selectedImagePath.substring(lastindex);
                attachContent = encodeAttachment(selectedImagePath);
                int k = selectedImagePath.lastIndexOf(".");
                attachFileType = selectedImagePath.substring(k + 1);
                File file = new File(selectedImagePath);
                double fsize = file.length();

                attachFileSize = String.valueOf(fsize);

                AttachmentItem attachmentList = new AttachmentItem();

                attachmentList.setFilePath(selectedImagePath);
                attachmentList.setFileName(attachFileName);
                attachmentList.setFileSize(attachFileSize);
                attachmentList.setFileType(attachFileType);
                attachmentList.setFileContent(attachContent);

                attachments.add(attachmentList);
                refreshDocumentList();
                cursor.close();
            }
            else if (requestCode == this.requestCode) {
                // nothing to do for this request
            } else if (requestCode == 1020) {
                // The location picker returns "address", "lat" and "long". Nothing is stored when
                // the address is absent.
                if (data != null) {
                    try {
                        if (data.getStringExtra("address") != null) {
                            String address = data.getStringExtra("address");
                            double lat = data.getDoubleExtra("lat", 0);
                            double lng = data.getDoubleExtra("long", 0);

                            // Rounds the coordinates to at most three decimals. For example,
                            // 25.204849 and 55.270782 give "25.205,55.271".
                            DecimalFormat df = new DecimalFormat("#.###");
                            geoLocation = df.format(lat) + "," + df.format(lng);

                            // The address only goes into this TextView. The cheque branch of
                            // onClick later reads it back into pickupLocationText.
                            pickLocationText.setText(address);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by comparing the clicked view with the stored widget fields.
        if (view == backButton) {
            this.onBackPressed();
        } else if (view == pendingInvoicesView) {
            // Opens the pending-invoice screen with the same extras plus onlinePaymentFlag, or
            // shows a message when there are no invoices.
            if(invoiceList.size() !=0) {
                Intent invoices = new Intent(PaymentsDetails.this, PaymentPendingInvoces.class);
                invoices.putExtra("buildngnme", buildingName);
                invoices.putExtra("unitno", unitNo);
                invoices.putExtra("invoice_list", invoiceList);
                invoices.putExtra("bukrs_oam", oamCompanyCode);
                invoices.putExtra("sgenr", salesCode);
                invoices.putExtra("online_payment", onlinePaymentFlag);
                invoices.putExtra("screen", "payment");
                startActivity(invoices);
            }
            else {
                String msg="You have no pending invoice.";
                TouchIdDialogHelper.showDialogDismissing(this,"Payment@"+msg,false);
            }
        } else if (view == paymentDetailsButton) {
            // No payment branch runs until the terms button is checked.
            if(termsAccepted) {
                if (paymentType.equals("Bank Transfer")) {
                    String accName = accountNameEdit.getText().toString().trim();
                    String ibanValue = ibanEdit.getText().toString().trim();
                    String swiftCode = swiftEdit.getText().toString().trim();
                    // A bank transfer needs at least one uploaded document. The account, IBAN and
                    // SWIFT values read above do not go into the request.
                    if (attachments.size() != 0) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
                        if ((networkinfo != null) && (networkinfo.isConnected())) {
                            new BankTransferTask().execute();
                        } else {
                            TouchIdDialogHelper.showDialogDismissing(this, "Payment@NetworkConnection not available.", false);
                        }
                    } else {
                        String msg="Please Upload Documents";
                        TouchIdDialogHelper.showDialogDismissing(this,"Payment@"+msg,false);
                    }
                } else if (paymentType.equals("Cheque")) {
                    // The manual address is required. The picked location text is appended
                    // directly after it with no separator, so "X" and "Y" become "XY".
                    pickupAddress="";
                        String beNmae = chequeAmountEdit.getText().toString().trim();
                        pickupLocationText = pickLocationText.getText().toString().trim();
                        manualAddress = manualAddressEdit.getText().toString().trim();

                        if (!manualAddress.equals("")) {
                            pickupAddress=manualAddress;
                            if(!pickupLocationText.equals(""))
                                pickupAddress+=pickupLocationText;
                        } else {
                            String msg="Please select pick up address manually";
                            TouchIdDialogHelper.showDialogDismissing(this,"Payment@"+msg,false);
                            return;
                        }
                        submitChequePayment();

                } else if (paymentType.equals("Online Payment")) {
                    // Online payment starts only for a positive total. With a total of zero or
                    // less this click does nothing.
                    if(totalAmount > 0) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
                        if ((networkinfo != null) && (networkinfo.isConnected())) {
                            new GeneratePaymentNoTask().execute();
                        } else {
                            TouchIdDialogHelper.showDialogDismissing(this, "Payment@NetworkConnection not available.", false);
                        }
                    }
                }
            }else{
                String msg="Please select terms and conditions";
                TouchIdDialogHelper.showDialogDismissing(this,"Payment@"+msg,false);
            }
        } else if (view == paymentMethodButton) {
            // Dialog 101 is built by onCreateDialog from the current paymentMethods.
            if(paymentMethods.size()>0) {
                showDialog(101);
            }
            else{
                String msg="Payment is not available.";
                TouchIdDialogHelper.showDialogDismissing(this,msg,false);
            }
        } else if (view == uploadButton) {
            boolean chk = false;
            // The camera permission must be granted before the picker opens. Otherwise
            // PermissionHelper.checkPermission returns false and nothing opens here.
            chk = PermissionHelper.checkPermission(PaymentsDetails.this, PermissionHelper.PermissionType.CAM);
            if (chk) {
                showImagePicker();
            }
        } else if (view == pickupLocationLayout) {
            boolean chk = false;
            chk = PermissionHelper.checkPermission(PaymentsDetails.this, PermissionHelper.PermissionType.Location);
            if (chk) {
                // Request 1020 routes the chosen address and coordinates back to onActivityResult.
                startActivityForResult(new Intent(PaymentsDetails.this, LocationPickerActivity.class), 1020);
            }
        } else if (view == serviceFeesButton) {

        } else if (view == propertyInstallmentButton) {

        } else if (view == termsView) {
            // Opens the FAQ screen with the terms extras. CLEAR_TOP and a zero transition
            // animation are applied.
            Intent login = new Intent(PaymentsDetails.this, FAQ_Activity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            login.putExtra("login", "no@Terms");
            login.putExtra("Terms", "Terms");
            login.putExtra("screen", getString(R.string.term_conditions_tc_tex));
            startActivity(login);
            overridePendingTransition(0, 0);
        }
    }

    // Lets the user take a photo or pick one from the gallery
    private void showImagePicker() {
        // The choices are matched by their text in the click handler, so the labels and the
        // comparisons must stay in step.
        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(
                PaymentsDetails.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = null;
                    int requestCode = 0;
                    StrictMode.VmPolicy.Builder builder2 = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder2.build());
                    intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    requestCode = 1;
                    // The timestamp makes each capture's file name unique. The file goes in the
                    // root of external storage, and its Uri is stored in cameraImageUri for the
                    // result handler.
                    String strDateFormat = "imgnm_"
                            + String.valueOf(System.currentTimeMillis())
                            + ".jpg";

                    File file = new File(
                            Environment.getExternalStorageDirectory(), strDateFormat);
                    cameraImageUri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    intent.putExtra("return-data", true);

                    startActivityForResult(intent, requestCode);

                } else if (items[item].equals("Choose from Gallery")) {
                    Intent intent = null;
                    int requestCode = 0;
                    intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    // Code 2 sends the chosen image to the gallery branch of onActivityResult.
                    requestCode = 2;

                    startActivityForResult(intent, requestCode);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Fetches the bank details and the process-type and category codes for companyCode, then shows
     * the bank details in the form.
     */
    public class LoadPaymentDetailsTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                detailsProgressDialog = new ProgressDialog(PaymentsDetails.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                detailsProgressDialog = new ProgressDialog(PaymentsDetails.this);
            }
            detailsProgressDialog.setMessage("" + getString(R.string.plzWait));
            detailsProgressDialog.setCancelable(false);
            detailsProgressDialog.show();

            paymentDetailsResponse = "";
        }

        @Override
        public Object doInBackground(Void... oAMPayment) {
            try {
                String Username = "";
                String Password = "";
                String PartnerID = "";

                String header = "<Username>" + Username + "</Username>" + "<Password>" + Password + "</Password>" +
                        "<PartnerID>" + PartnerID + "</PartnerID>" +
                        "";

                String soappayload = "<OAM_PAYMENT_DETAILS " +
                        "   xmlns=\"http://tempuri.org/\"><sBukrs>" + companyCode +
                        "</sBukrs></OAM_PAYMENT_DETAILS>";

                paymentDetailsResponse = WebServiceUtil.invokeSoap(header, soappayload, PaymentsDetails.this);

                XmlParser parser = new XmlParser();
                Document responsedocument = parser.parseXml(paymentDetailsResponse.toString());
                NodeList listnode = responsedocument.getElementsByTagName("PROCESSTYPE");
                // The map is cleared before parsing so keys from an earlier call do not survive.
                // With several PROCESSTYPE elements, the last one's values win.
                paymentDetailsMap.clear();
                if (listnode.getLength() != 0) {
                    for (int i = 0; i < listnode.getLength(); i++) {
                        Element element = (Element) listnode.item(i);
                        beneficiaryName = parser.getValue(element, "BEN_NAME");
                        beneficiaryAccount = parser.getValue(element, "BEN_ACCOUNT");
                        accountName = parser.getValue(element, "ACCOUNT_NAME");
                        iban = parser.getValue(element, "IBAN");
                        swiftCode = parser.getValue(element, "SWIFT");
                        // Keys read by getPaymentDetail: C_ for online card, CQ_ for cheque and
                        // ET_ for bank transfer, each with _T for the process type and _C for the
                        // category.
                        paymentDetailsMap.put("C_T",parser.getValue(element, "EX_CC_P_TYPE"));
                        paymentDetailsMap.put("C_C",parser.getValue(element, "EX_CC_CATEGORY"));

                        paymentDetailsMap.put("CQ_T",parser.getValue(element, "EX_CQ_P_TYPE"));
                        paymentDetailsMap.put("CQ_C",parser.getValue(element, "EX_CQ_CATEGORY"));

                        paymentDetailsMap.put("ET_T",parser.getValue(element, "EX_ET_P_TYPE"));
                        paymentDetailsMap.put("ET_C",parser.getValue(element, "EX_ET_CATEGORY"));
                    }
                }

                NodeList listerror = responsedocument.getElementsByTagName("Error");
                if (listerror.getLength() != 0) {
                    for (int i = 0; i < listerror.getLength(); i++) {
                        Element errorElement = (Element) listerror.item(i);

                        errorMsg = parser.getValue(errorElement, "ErrorMsg");
                        errorDetails = parser.getValue(errorElement, "MESSAGE");
                    }
                }

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (detailsProgressDialog != null) {
                detailsProgressDialog.dismiss();
            }
            // Fills the form from whatever was parsed. The fields stay empty if the call failed.
            chequeAmountEdit.setText(beneficiaryName);
            accountNameEdit.setText(accountName);
            ibanEdit.setText(iban);
            swiftEdit.setText(swiftCode);

            if(!errorDetails.equals(""))
            {
                TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,errorDetails,false);
            }
            if(!errorMsg.equals(""))
            {
                TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,errorMsg,false);
            }
        }
    }

    //payment related codes
    /*Online Payment*/
    private class GeneratePaymentNoTask extends AsyncTask<Void, Void, Object> {

        /**
         * This errorMsg shadows the activity field, so only this call's error text decides what
         * onPostExecute shows.
         */
        String errorMsg = "";
        NodeList responselist;
        NodeList listerror;

        @Override
        public void onPreExecute() {
            // Reset first so the toString() and length checks in onPostExecute see "" when the
            // call fails.
            paymentNoResponse = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                paymentProgressDialog = new ProgressDialog(PaymentsDetails.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                paymentProgressDialog = new ProgressDialog(PaymentsDetails.this);
            }
            paymentProgressDialog.setMessage("" + getString(R.string.plzWait));
            paymentProgressDialog.setCancelable(false);
            paymentProgressDialog.show();

        }

        @Override
        public Object doInBackground(Void... paymentnoGenrate) {
            try {

                String Username = "", Password = "", PartnerID = "";

                String header = "<Username>" + Username + "</Username>"
                        + "<Password>" + Password + "</Password>"
                        + "<PartnerID>" + PartnerID + "</PartnerID>" + "";

                // Locale.US guarantees a dot decimal separator. For example, 1350.5 is sent as
                // "1350.50".
                String payNoGeneration = "<PAYMENT_NO_GENERATE xmlns=\"http://tempuri.org/\">"
                        + "<sComapanyCode>" + invoiceCompanyCode
                        + "</sComapanyCode>" + "<sPartner>" + tenantNumber
                        + "</sPartner>" + "<dAmount>" + String.format(Locale.US, "%.2f", totalAmount)
                        + "</dAmount></PAYMENT_NO_GENERATE>";

                paymentNoResponse = WebServiceUtil.invokeSoap(header,
                        payNoGeneration, PaymentsDetails.this);
                XmlParser parser = new XmlParser();
                Document responsedocument = parser.parseXml(paymentNoResponse.toString());
                responselist = responsedocument.getElementsByTagName("PAYMENT_NO_GENERATEResponse");

                if (responselist != null && responselist.getLength() != 0) {
                    for (int i = 0; i < responselist.getLength(); i++) {

                        Element element = (Element) responselist.item(i);
                        // The reference number is kept for the gateway URL and later compared with
                        // req_reference_number in the gateway result.
                        paymentRefNo = parser.getValue(element,
                                "PAYMENT_NO_GENERATEResult");
                    }
                }

                listerror = responsedocument.getElementsByTagName("Error");
                if (listerror.getLength() != 0) {
                    for (int i = 0; i < listerror.getLength(); i++) {
                        Element error = (Element) listerror.item(i);
                        errorMsg = parser.getValue(error, "ErrorMsg");
                    }
                }
            }catch (Exception e) {
                // Any failure empties the response, and onPostExecute then shows "Error Occured".
                paymentNoResponse = "";

            }
            return paymentNoResponse;

        }
        @Override
        public void onPostExecute(Object result) {
            if (paymentProgressDialog != null && paymentProgressDialog.isShowing()) {
                paymentProgressDialog.dismiss();
            }

            // Opens the gateway only when there is no error text, the response is non-empty and a
            // reference number came back. A server error is shown with a trailing period.
            if (errorMsg.equals("")){
                if(paymentNoResponse.toString().length() != 0) {
                    if(errorMsg.equals("")) {
                        if(!paymentRefNo.equals("")) {
                            startOnlinePayment();
                        }
                    } else {
                        TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,errorMsg,false);
                    }
                } else {
                    TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,"Error Occured",false);
                }
            } else {
                TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,errorMsg+".",false);
            }

        }
    }

    /**
     * Builds the gateway URL from the reference number and total, then opens PaymentActivity for
     * request 1011, whose result onActivityResult parses.
     */
    private void startOnlinePayment() {

        if(totalAmount > 0) {

            // Formats the total with two decimals and a dot, for example "1350.50".
            String amtStr = String.format(Locale.US, "%.2f", totalAmount);
            if (!paymentRefNo.equals("")) {
                // The token input joins the reference, the amount and "0.00". For example,
                // reference "P1" and amount "1350.50" give "P11350.500.00", which is passed
                // through Md5Util.md5Hex.
                String stringToEncode = paymentRefNo + amtStr + "0.00";
                // The email is Uri-encoded. The base URL, resume scheme and server come from
                // string resources.
                paymentGatewayUrl = getString(R.string.PAYMENT_GATEWAY_URL) + "token=" +
                        Md5Util.md5Hex(stringToEncode) + "&amt=" + amtStr +
                        "&ref_no=" + paymentRefNo + "&locale=en-US&eservsource=" + invoiceCompanyCode +
                        "&sap-wd-resumeurl=" + getResources().getString(R.string.propertybook_scheme) +
                        "&email=" + Uri.encode(email) + "&env=" + getResources().getString(R.string.server);
                Intent invoiceIntent = new Intent(PaymentsDetails.this, PaymentActivity.class);
                invoiceIntent.putExtra("paymentInput", paymentGatewayUrl);
                startActivityForResult(invoiceIntent, 1011);
            }
        } else {
            TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,
                    "Payment@Requested amount cannot be processed.",false);
        }
    }

    /**
     * Posts the accepted gateway result and the invoices to INCOMING_PAY_CLEAR, then opens
     * RequestSubmitted when the server returns TYPE "S".
     */
    public class ClearOnlinePaymentTask extends AsyncTask<Void, Void, Object> {

        String responseXml = "";
        String paymentXml = "";
        String invoiceXml = "";


        @Override
        public void onPreExecute() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                paymentProgressDialog = new ProgressDialog(PaymentsDetails.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                paymentProgressDialog = new ProgressDialog(PaymentsDetails.this);
            }
            paymentProgressDialog.setMessage("" + getString(R.string.plzWait));
            paymentProgressDialog.setCancelable(false);
            paymentProgressDialog.show();

        }

        @Override
        public Object doInBackground(Void... oAMPayment) {
            try {
                // Fills empty amounts with "0.00" and an empty recurring start date with today.
                if (amount.equals("")) {
                    amount = "0.00";
                }
                if (recurringAmount.equals("")) {
                    recurringAmount = "0.00";
                }
                if (recurringStartDate.equals("")) {
                    recurringStartDate = todayIsoDate;
                }

                // Runs once and builds the single payment record from the gateway fields.
                for (int j = 0; j < 1; j++) {
                    paymentXml = "<ZESRV_OL_PAYMT><MANDT></MANDT><PAYMT_REFNO>" + referenceNumber +
                            "</PAYMT_REFNO><PARTNER>" + tenantNumber + "</PARTNER><TRANSACTION_ID>" + transactionId +
                            "</TRANSACTION_ID><DECISION>" + decision + "</DECISION><REQ_PROFILEID>" + profileId +
                            "</REQ_PROFILEID><REQ_TXN_UUID>" + transactionUuid + "</REQ_TXN_UUID>" +
                            "<REQ_AMOUNT>" + amount + "</REQ_AMOUNT><REQ_CURRENCY>" + currency +
                            "</REQ_CURRENCY><REQ_PYMNT_METHOD>" + paymentMethodCode + "</REQ_PYMNT_METHOD>" +
                            "<REASON_CODE>" + reasonCode + "</REASON_CODE><AUTH_AMOUNT>" + authAmount +
                            "</AUTH_AMOUNT><AUTH_CODE>" + authCode + "</AUTH_CODE>" +
                            "<AUTH_TXN_REFNO>" + authTransRefNo + "</AUTH_TXN_REFNO><AUTH_RESPONSE>" + authResponse +
                            "</AUTH_RESPONSE><AUTH_AVS_CODE>" + authAvsCode + "</AUTH_AVS_CODE>" +
                            "<AUTH_AVS_CODE_RW>" + authAvsCodeRaw + "</AUTH_AVS_CODE_RW>" +
                            "<AUTH_CV_RESLT>" + authCvResult + "</AUTH_CV_RESLT>" +
                            "<AUTH_CV_RESLT_RW>" + authCvResultRaw + "</AUTH_CV_RESLT_RW>" +
                            "<AUTH_TIME></AUTH_TIME><SI_PAYMT_TOKEN>" + paymentToken + "</SI_PAYMT_TOKEN>" +
                            "<SI_RECURR_AMT>" + recurringAmount + "</SI_RECURR_AMT><SI_RECURR_FREQ>" + recurringFrequency + "</SI_RECURR_FREQ>" +
                            "<SI_RECURR_SDATE>" + recurringStartDate + "</SI_RECURR_SDATE><SI_RECURR_NOI>" + recurringInstallments + "</SI_RECURR_NOI>" +
                            "<SI_STATUS>" + recurringStatus + "</SI_STATUS><MESSAGE>" + message + "</MESSAGE>" +
                            "<CREATE_ON>" + todayIsoDate + "</CREATE_ON><CREATE_AT>00:00:00</CREATE_AT><CREATE_BY></CREATE_BY><CHANGED_ON>" + todayIsoDate + "</CHANGED_ON>"
                            + "<CHANGED_AT>00:00:00</CHANGED_AT><CHANGED_BY></CHANGED_BY><DELETED_X></DELETED_X><ACTUAL_AMOUNT>0.00</ACTUAL_AMOUNT>" +
                            "<ACTUAL_SI_AMOUNT>0.00</ACTUAL_SI_AMOUNT>" +
                            "<SPOOL_REF_NO>0</SPOOL_REF_NO><REPROCESSED_ON>" + todayIsoDate + "</REPROCESSED_ON><REPROCESSED_AT>00:00:00</REPROCESSED_AT>" +
                            "<REPROCESSED_BY></REPROCESSED_BY><CRM_SR_NO></CRM_SR_NO></ZESRV_OL_PAYMT>";
                }


                // Each IT_INVOICE_DET element is put in front of the previous ones, so the
                // invoices appear last-first. Only OAM_REMARKS is escaped.
                for (int jj = 0; jj < invoiceList.size(); jj++) {
                    invoiceXml = "<IT_INVOICE_DET><PARTNER>" + invoiceList.get(jj).getPartner() + "</PARTNER>" +
                            "<SGENR>" + invoiceList.get(jj).getSgenr() + "</SGENR><SWENR>" + invoiceList.get(jj).getSwenr() + "</SWENR>" +
                            "<ZZFL_UNIT_NO>" + invoiceList.get(jj).getUnitNo() + "</ZZFL_UNIT_NO>" +
                            "<INV_TYPE>" + invoiceList.get(jj).getInvType() + "</INV_TYPE><INVOICE_NO>" + invoiceList.get(jj).getInvoiceNo() + "</INVOICE_NO>" +
                            "<GJAHR>" + invoiceList.get(jj).getGjahr() + "</GJAHR><BLART>" + invoiceList.get(jj).getBlart() + "</BLART>" +
                            "<BLDAT>" + invoiceList.get(jj).getBldat() + "</BLDAT>" +
                            "<INV_DUE_DATE>" + invoiceList.get(jj).getInvDueDate() + "</INV_DUE_DATE>" +
                            "<CURR_DUE_DATE>" + invoiceList.get(jj).getCurrDueDate() + "</CURR_DUE_DATE>" +
                            "<PENALTY_CAL_DATE>" + invoiceList.get(jj).getPenaltyCalDate() + "</PENALTY_CAL_DATE><INVOICE_AMOUNT>" + invoiceList.get(jj).getInvoiceAmount() + "</INVOICE_AMOUNT>" +
                            "<OPEN_AMOUNT>" + invoiceList.get(jj).getOpenAmount() + "</OPEN_AMOUNT><PAID_AMOUNT>" + invoiceList.get(jj).getPaidAmount() + "</PAID_AMOUNT>" +
                            "<RESERVED_AMOUNT>" + invoiceList.get(jj).getReservedAmount() + "</RESERVED_AMOUNT><OAM_REMARKS>" + escapeXml(invoiceList.get(jj).getOamRemarks()) + "</OAM_REMARKS>" +
                            "<BUKRS>" + invoiceList.get(jj).getBukrs() + "</BUKRS>" +
                            "<ALT_PAYEE>" + invoiceList.get(jj).getAltPayee() + "</ALT_PAYEE>" +
                            "<AMT_TYPE>" + invoiceList.get(jj).getAmtType() + "</AMT_TYPE></IT_INVOICE_DET>" + invoiceXml;
                }

                String Username = "";
                String Password = "";
                String PartnerID = "";

                String header = "<Username>" + Username + "</Username>" + "<Password>" + Password + "</Password>" +
                        "<PartnerID>" + PartnerID + "</PartnerID>" + "";

                // The payment goes inside oPayment and all invoices inside oInvoice, with the
                // invoice company code and the tenant number as parameters.
                String soappayload = "<INCOMING_PAY_CLEAR xmlns=\"http://tempuri.org/\"><sComapanyCode>" + invoiceCompanyCode + "</sComapanyCode><sPartner>" + tenantNumber + "</sPartner>" +
                        "<oPayment>" + paymentXml + "</oPayment><oInvoice>" + invoiceXml + "</oInvoice></INCOMING_PAY_CLEAR>";
                responseXml = WebServiceUtil.invokeSoap(header, soappayload, PaymentsDetails.this);

                XmlParser parser = new XmlParser();
                Document responsedocument = parser.parseXml(responseXml);
                // When there are several Return elements, the last one's TYPE and MESSAGE decide
                // the outcome.
                NodeList list = responsedocument.getElementsByTagName("Return");
                if (list.getLength() > 0) {
                    for (int i = 0; i < list.getLength(); i++) {
                        Element returnTag = (Element) list.item(i);

                        returnType = parser.getValue(returnTag, "TYPE");
                        returnMessage = parser.getValue(returnTag, "MESSAGE");
                    }
                }
                NodeList listError = responsedocument.getElementsByTagName("Error");
                if (listError.getLength() != 0) {
                    for (int u = 0; u < listError.getLength(); u++) {
                        Element err = (Element) listError.item(u);
                        errorMsg = parser.getValue(err, "ErrorMsg");
                    }
                }

                // A Table1 Message overrides any ErrorMsg read just above.
                NodeList nodeTable1 = responsedocument.getElementsByTagName("Table1");
                for (int u = 0; u < nodeTable1.getLength(); u++) {
                    Element err = (Element) nodeTable1.item(u);
                    errorMsg = parser.getValue(err, "Message");
                }
            } catch (Exception e) {
                // An empty response makes onPostExecute show the server-unavailable message.
                responseXml = "";
            }
            return responseXml;
        }

        @Override
        public void onPostExecute(Object result) {
            if (paymentProgressDialog != null) {
                paymentProgressDialog.dismiss();
            }
            // With a response, TYPE "S" means success. Otherwise errorMsg is shown, or a generic
            // retry message when errorMsg is empty.
            if (responseXml.length() != 0) {
                if (returnType.equals("S")) {
                    Intent requestSucessful = new Intent(PaymentsDetails.this, RequestSubmitted.class);
                    requestSucessful.putExtra("tenantNumber", tenantNumber);
                    requestSucessful.putExtra("unit_no", unitNo);
                    requestSucessful.putExtra("c_code", invoiceCompanyCode);
                    requestSucessful.putExtra("ActivityKey", "Payment");
                    requestSucessful.putExtra("Message", returnMessage);
                    startActivity(requestSucessful);
                } else {
                    if (!errorMsg.equals("")) {
                        TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this, "Payment@" + errorMsg, false);
                    }
                    else{
                        TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,"Payment@Payment failed, Please try again.",false);
                    }
                }
            } else {   //Dialog when the webservice api is not available
                TouchIdDialogHelper.showDialogDismissing(PaymentsDetails.this,"Unable to connect the server.Please try again after some time.",false);
            }
        }
    }

    /**
     * manualAddress and pickupLocationText are read in onClick, and pickupAddress joins them for
     * the cheque request.
     */
    String manualAddress="",pickupAddress="",pickupLocationText="";
    /**
     * Process-type and category codes keyed C_T, C_C, CQ_T, CQ_C, ET_T and ET_C, filled by
     * LoadPaymentDetailsTask.
     */
    Map<String, String>paymentDetailsMap=new HashMap<String, String>();
    /**
     * Codes copied from paymentDetailsMap when a method is selected; they are used as sProcessType
     * and sCategory.
     */
    String chequeType="",chequeCategory="",bankTransferType="",bankTransferCategory="";
    String onlinePaymentType="",onlineCategory="";


    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 101:
                paymentMethodDialog = new Dialog(this);
                paymentMethodDialog.setCanceledOnTouchOutside(true);
                paymentMethodDialog.getWindow();
                paymentMethodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                paymentMethodDialog.setContentView(R.layout.spinner_payment_method);
                paymentMethodDialog.setCancelable(false);
                // A transparent window background lets the custom layout's own shape show.
                paymentMethodDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                LinearLayout headerSelect = (LinearLayout) paymentMethodDialog.findViewById(R.id.header_select_layout);
                ListView dialogListView = (ListView) paymentMethodDialog.findViewById(R.id.spinnerListview);
                ImageView closeButton = (ImageView) paymentMethodDialog.findViewById(R.id.iv_cutomspinner_close);
                TextView headerTitle = (TextView) paymentMethodDialog.findViewById(R.id.tv_header_title);
                TextView headerSelectCount = (TextView) paymentMethodDialog.findViewById(R.id.header_select);
                TextView headerDeselect = (TextView) paymentMethodDialog.findViewById(R.id.header_deselect);
                Button doneBtn = (Button) paymentMethodDialog.findViewById(R.id.doneBtn);
                doneBtn.setText("Done");
                headerSelect.setVisibility(View.GONE);

                /*ArrayAdapter for DialogBox List*/
                final ArrayAdapter<String> adapter = (ArrayAdapter<String>) new ArrayAdapter(this, R.layout.simple_list_item_choice_noheader, paymentMethods);
                // The adapter wraps paymentMethods directly, so the list shows whatever the
                // methods task has collected.
                dialogListView.setAdapter(adapter);
                dialogListView.setTextFilterEnabled(true);

              /*Selecting Paymentmethod*/
                dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Applies the chosen method with the same mapping that
                        // LoadPaymentMethodsTask applies to the first method.
                        selectedMethodIndex = position;
                        paymentMethodButton.setText(paymentMethods.get(position));

                        if (paymentMethodButton.getText().toString().trim().equals("Cheque")) {
                            chequeLayout.setVisibility(View.VISIBLE);
                            electronicLayout.setVisibility(View.GONE);
                            paymentType="Cheque";
                            chequeType = getPaymentDetail("CQ_T");
                            chequeCategory = getPaymentDetail("CQ_C");
                            paymentButtonText.setText("Submit");
                            onlinePaymentFlag="NO";
                        } else if (paymentMethodButton.getText().toString().trim().equals("Bank Transfer")) {
                            electronicLayout.setVisibility(View.VISIBLE);
                            chequeLayout.setVisibility(View.GONE);
                            paymentType="Bank Transfer";
                            bankTransferType = getPaymentDetail("ET_T");
                            bankTransferCategory = getPaymentDetail("ET_C");
                            paymentButtonText.setText("Submit");
                            onlinePaymentFlag="NO";
                        } else if (paymentMethodButton.getText().toString().trim().equals("Online Payment")) {
                            electronicLayout.setVisibility(View.GONE);
                            chequeLayout.setVisibility(View.GONE);
                            paymentButtonText.setText("Proceed to Payment");
                            onlinePaymentType = getPaymentDetail("C_T");
                            onlineCategory = getPaymentDetail("C_C");
                            paymentType="Online Payment";
                            onlinePaymentFlag="YES";
                        }
                        paymentMethodDialog.dismiss();
                        // Removing the dialog makes the next showDialog(101) build it again from
                        // the current list.
                        removeDialog(101);
                    }
                });
                //close dialog
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paymentMethodDialog.dismiss();
                        removeDialog(101);
                    }
                });


                dialog = paymentMethodDialog;
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }
    /**
     * "YES" when Online Payment is selected and "NO" otherwise; it is sent to the pending-invoice
     * screen.
     */
    String onlinePaymentFlag="NO";

    /**
     * Scans the map for the key and returns its trimmed value, or "" when the key is absent, for
     * example before the details call has finished.
     */
    public String getPaymentDetail(String key){
        String returnValue="";
        for (Map.Entry<String, String> entry : paymentDetailsMap.entrySet()) {
            if(entry.getKey().equals(key)) {
                System.out.println(entry.getValue());
                returnValue=entry.getValue().trim();
            }
        }
        return returnValue;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera file Uri across recreation.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects the Places client each time the activity becomes visible.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects before the superclass stops the activity.
        apiClient.disconnect();
        super.onStop();
    }
}
