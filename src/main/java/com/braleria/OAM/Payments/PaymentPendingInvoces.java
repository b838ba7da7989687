/*
 * Lets a tenant choose pending invoices, pay their total through a web payment gateway, and then
 * report the payment and the chosen invoices to a SOAP back end for clearing. onCreate reads the
 * saved login and local preferences and the intent's invoice list, then fills a RecyclerView whose
 * checkboxes add or subtract each invoice's open amount into totalAmount and selectedInvoices.
 * Tapping proceed with the terms accepted runs PaymentNumberTask, which asks the back end for a
 * reference number; startPayment then builds a signed gateway URL and opens PaymentActivity for
 * request code 1011. onActivityResult decodes the gateway reply into the res fields. When the
 * decision is ACCEPT and the reference matches, PaymentSubmitTask sends the payment record and the
 * invoice details, and a success opens RequestSubmitted.
 */
package com.braleria.OAM.Payments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.common.model.InvoiceItem;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.FAQ_Activity;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.braleria.OAM.mActivity.TimeoutActivity;
import com.braleria.OAM.paymentgateway.PaymentActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Activity that holds the whole flow's state in fields shared by the list adapter, both background
 * tasks and the gateway callback, so the order of those steps decides which values each one sees.
 */
public class PaymentPendingInvoces extends TimeoutActivity implements View.OnClickListener {
    PrefsHelper loginPrefs3;
    PrefsHelper localDataPrefs;
    InvoiceAdapter invoiceAdapter;
    /**
     * Filled from the "invoice_list" intent extra in onCreate; the adapter copies its items into
     * its own list when it is built.
     */
    public ArrayList<InvoiceItem> invoiceList;
    TextView titleView, buildingNameView, unitNoView, totalAmountView, termsTextView, bpNoView;
    /**
     * clearErrorMessage is set by PaymentSubmitTask from Error or Table1 nodes; companyCode comes
     * from the "bukrs_oam" extra and is the fallback company when no invoice has been checked.
     */
    String clearErrorMessage = "", buildingName = "", companyCode = "", unitNo = "";
    ProgressDialog progressDialog;
    /**
     * Running sum of the open amounts of the checked invoices, changed only by the row checkbox
     * listener and read by onClick, startPayment and PaymentNumberTask.
     */
    double totalAmount = 0;
    /**
     * Mirrors the terms radio button; proceed is refused while it is false, and a declined gateway
     * result sets it back to false.
     */
    boolean termsAccepted = false;
    LinearLayout proceedButton, termsLayout;
    ImageView backButton;
    AppCompatRadioButton termsCheckBox;
    /**
     * Invoices whose checkbox is checked, in the order they were checked; PaymentSubmitTask sends
     * one invoice block per entry.
     */
    public ArrayList<InvoiceItem> selectedInvoices = new ArrayList<InvoiceItem>();
    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1011:
                    if(data != null){
                        Bundle extra = data.getExtras();
                        String mResponseData = "";
                        if (extra != null) {
                            mResponseData = extra.getString("mResponseData");
                        }
                        if(mResponseData != null && !mResponseData.equals("")){
                            String[] topic = mResponseData.split("=");
                            try {
                                // Every gateway field is cleared before parsing, so a key missing
                                // from this reply stays empty instead of keeping a value from an
                                // earlier attempt.
                                res2 = "";
                                res1 = "";
                                res3 = "";
                                res24 = "";
                                res5 = "";
                                res6 = "";
                                res8 = "";
                                res9 = "";
                                res10 = "";
                                res11 = "";
                                res12 = "";
                                res13 = "";
                                res15 = "";
                                res16 = "";
                                res17 = "";
                                res18 = "";
                                res19 = "";
                                res20 = "";
                                res21 = "";
                                message = "";
                                recurringFrequency = "";
                                recurringInstallments = "";
                                recurringAmount = "";
                                recurringStartDate = "";
                                // The gateway returns a Base64 encoded "key=value&key=value" string
                                byte[] decodedBytes = Base64.decode(topic[1], Base64.DEFAULT);
                                // res1 keeps the whole decoded text and later serves as the test
                                // of whether decoding worked; it stays empty if the UTF-8
                                // conversion throws, and the catch below swallows that exception.
                                res1 = new String(decodedBytes, "UTF-8");
                                ArrayList<String> pairList = new ArrayList<String>();
                                // The tokenizer starts with whitespace delimiters, but
                                // nextToken("&") switches it to '&' for this call and every later
                                // one, so the text is split on '&' only. For example,
                                // "decision=ACCEPT&req_amount=10.00" gives "decision=ACCEPT" and
                                // "req_amount=10.00".
                                StringTokenizer st = new StringTokenizer(res1);
                                ArrayList<HashMap<String,String>> mArrayList = new ArrayList<HashMap<String, String>>();
                                mArrayList.clear();
                                // The catch ends the split when hasMoreTokens, still checked with
                                // the earlier delimiter set, reports a token that nextToken("&")
                                // cannot return, for example when only '&' characters remain.
                                try{
                                    while(st.hasMoreTokens()){
                                        pairList.add(st.nextToken("&"));
                                    }
                                }catch (NoSuchElementException e){
                                }
                                // Tokens are read two at a time as key and value. A pair with
                                // nothing after '=' yields a single token, so reading the value
                                // throws and that pair is dropped; "a=b=c" stores a→b and then
                                // drops the leftover "c".
                                for (String s: pairList) {
                                    StringTokenizer innerST = new StringTokenizer(s, "=");
                                    while(innerST.hasMoreTokens()){
                                        try{
                                            String key = innerST.nextToken();
                                            String value = innerST.nextToken();
                                            // Each pair becomes its own one-entry map, so a key
                                            // that repeats is kept once per occurrence, and the
                                            // scan below keeps the last one.
                                            HashMap<String, String> pairMap = new HashMap<>();
                                            pairMap.put(key, value);
                                            mArrayList.add(pairMap);
                                        }catch (NoSuchElementException e){
                                        }
                                    }
                                }
                                // Copies known keys into the fields used by PaymentSubmitTask.
                                // Later maps overwrite earlier ones, so when a key appears twice
                                // its final value is the one kept.
                                for(int i=0;i<mArrayList.size();i++)
                                {
                                    if(mArrayList.get(i).containsKey("req_reference_number"))
                                    {
                                        // Compared below with referenceNumber to make sure the
                                        // reply belongs to the payment this screen started.
                                        res2 = mArrayList.get(i).get("req_reference_number");
                                    }

                                    if(mArrayList.get(i).containsKey("auth_code"))
                                    {
                                        res3 = mArrayList.get(i).get("auth_code");
                                    }

                                    if(mArrayList.get(i).containsKey("transaction_id"))
                                    {
                                        res5 = mArrayList.get(i).get("transaction_id");
                                    }

                                    if(mArrayList.get(i).containsKey("decision"))
                                    {
                                        // The decision drives the outcome: only the exact value
                                        // "ACCEPT" leads to the clearing request.
                                        res6 = mArrayList.get(i).get("decision");
                                    }

                                    if(mArrayList.get(i).containsKey("req_profile_id"))
                                    {
                                        res8 = mArrayList.get(i).get("req_profile_id");
                                    }

                                    if(mArrayList.get(i).containsKey("req_transaction_uuid"))
                                    {
                                        res9 = mArrayList.get(i).get("req_transaction_uuid");
                                    }

                                    if(mArrayList.get(i).containsKey("req_amount"))
                                    {
                                        // Sent as REQ_AMOUNT; when the reply has no req_amount,
                                        // PaymentSubmitTask replaces the empty value with "0.00".
                                        res10 = mArrayList.get(i).get("req_amount");
                                    }

                                    if(mArrayList.get(i).containsKey("req_currency"))
                                    {
                                        res11 = mArrayList.get(i).get("req_currency");
                                    }

                                    if(mArrayList.get(i).containsKey("req_payment_method"))
                                    {
                                        res12 = mArrayList.get(i).get("req_payment_method");
                                    }

                                    if(mArrayList.get(i).containsKey("reason_code"))
                                    {
                                        res13 = mArrayList.get(i).get("reason_code");
                                    }

                                    if(mArrayList.get(i).containsKey("auth_amount"))
                                    {
                                        res15 = mArrayList.get(i).get("auth_amount");
                                    }

                                    if(mArrayList.get(i).containsKey("auth_trans_ref_no"))
                                    {
                                        res16 = mArrayList.get(i).get("auth_trans_ref_no");
                                    }

                                    if(mArrayList.get(i).containsKey("auth_response"))
                                    {
                                        res17 = mArrayList.get(i).get("auth_response");
                                    }

                                    if(mArrayList.get(i).containsKey("auth_avs_code"))
                                    {
                                        res18 = mArrayList.get(i).get("auth_avs_code");
                                    }

                                    if(mArrayList.get(i).containsKey("auth_avs_code_raw"))
                                    {
                                        res19 = mArrayList.get(i).get("auth_avs_code_raw");
                                    }

                                    if(mArrayList.get(i).containsKey("auth_cv_result"))
                                    {
                                        res20 = mArrayList.get(i).get("auth_cv_result");
                                    }

                                    if(mArrayList.get(i).containsKey("auth_cv_result_raw"))
                                    {
                                        res21 = mArrayList.get(i).get("auth_cv_result_raw");
                                    }

                                    if(mArrayList.get(i).containsKey("auth_time"))
                                    {
                                        String authTime = mArrayList.get(i).get("auth_time");
                                    }

                                    if(mArrayList.get(i).containsKey("message"))
                                    {
                                        message = mArrayList.get(i).get("message");
                                    }

                                    if(mArrayList.get(i).containsKey("payment_token"))
                                    {
                                        res24 = mArrayList.get(i).get("payment_token");
                                    }

                                    if(mArrayList.get(i).containsKey("req_recurring_frequency"))
                                    {
                                        recurringFrequency = mArrayList.get(i).get("req_recurring_frequency");
                                    }

                                    if(mArrayList.get(i).containsKey("req_recurring_number_of_installments"))
                                    {
                                        recurringInstallments = mArrayList.get(i).get("req_recurring_number_of_installments");
                                    }

                                    if(mArrayList.get(i).containsKey("req_recurring_amount"))
                                    {
                                        recurringAmount = mArrayList.get(i).get("req_recurring_amount");
                                    }

                                    if(mArrayList.get(i).containsKey("req_recurring_start_date"))
                                    {
                                        recurringStartDate = mArrayList.get(i).get("req_recurring_start_date");
                                    }

                                    if(mArrayList.get(i).containsKey("token"))
                                    {
                                        String sign = mArrayList.get(i).get("token");
                                    }
                                }
                            } catch (IOException e) {
                            }
                            // The outcome is chosen in this order. Empty decoded text shows the
                            // "not generated" dialog. A reply with no decision returns with no
                            // message. A reference mismatch is reported. ACCEPT submits the
                            // payment if a network is present, and any other decision is reported
                            // as cancelled.
                            if(!res1.equals("")) {
                                if(res6.equals("")) {
                                    return;
                                }
                                // referenceNumber is the value PaymentNumberTask obtained for this
                                // attempt, so a reply carrying any other reference is rejected
                                // before anything is sent to the back end.
                                if (res2.equals(referenceNumber)) {
                                    if(res6.equals("ACCEPT")){
                                        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
                                        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                                        if (activeNetwork != null && activeNetwork.isConnected()) {
                                            // Submission runs only with an active connection;
                                            // without one the user sees a dialog and the gateway
                                            // data stays in the fields.
                                            new PaymentSubmitTask().execute();
                                        } else {
                                            TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, "Payment@NetworkConnection not available.", false);
                                        }
                                    }
                                    else
                                    {
                                        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
                                        conMgr.getActiveNetworkInfo();
                                        TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, "Payment@Request is cancelled.", false);
                                        // Unchecking the terms button, and clearing the flag as
                                        // well, means onClick refuses a new attempt until the user
                                        // accepts the terms again.
                                        termsCheckBox.setChecked(false);
                                        termsAccepted = false;
                                    }

                                } else {
                                    TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, "Payment@Reference number not matched.", false);
                                }
                            }
                            else{
                                TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, "Payment@Your reference number not generated", false);
                            }
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Raw reply of the reference-number call. It is reset to "" before each call and on any
     * exception, so an empty string signals failure in PaymentNumberTask.onPostExecute.
     */
    Object paymentResponse;
    /**
     * resultType and resultMessage come from the last Return node of the clearing reply, and a
     * resultType of "S" opens the success screen. referenceNumber holds PAYMENT_NO_GENERATEResult.
     */
    String resultType = "", resultMessage = "", referenceNumber = "";
    String res1 = "", res2 = "", res3 = "", res5 = "", res6 = "", res8 = "", res9 = "";
    String res10 = "", res11 = "", res12 = "", res13 = "", res15 = "", res16 = "", res17 = "";
    String res18 = "", res19 = "", res20 = "", res21 = "", res24 = "";
    /**
     * The recurring-payment values come from the gateway reply; PaymentSubmitTask defaults an
     * empty amount to "0.00" and an empty start date to todayDate.
     */
    String recurringFrequency = "", recurringInstallments ="", recurringAmount = "",recurringStartDate = "";
    String recurringStatus = "";
    String paymentUrl = "";
    String message = "";
    /**
     * Taken from the "online_payment" extra; only "YES" shows the proceed button and the terms
     * row.
     */
    String onlinePaymentFlag ="";
    @Override
    public void onClick(View v) {
        if(v == backButton){
            onBackPressed();
        }
        else if(v == proceedButton){
            if(termsAccepted) {
                if(totalAmount > 0) {
                    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        new PaymentNumberTask().execute();
                    } else {
                        TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, "Payment@NetworkConnection not available.", false);
                    }
                }
                else{
                    TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, "Payment@Please select the Amount", false);
                }
            }
            else {
                TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, "Payment@Please select terms and conditions", false);
            }
        }
        else if(v == termsTextView){
            // Opens FAQ_Activity with extras that select the terms screen; CLEAR_TOP reuses an
            // existing instance, and overridePendingTransition(0, 0) removes the transition
            // animation.
            Intent in = new Intent(PaymentPendingInvoces.this, FAQ_Activity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("login", "no@Terms");
            in.putExtra("Terms", "Terms");
            in.putExtra("screen", (getString(R.string.term_conditions_tc_tex)));
            startActivity(in);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Sent URL-encoded as the email parameter of the gateway URL in startPayment.
     */
    String email = "";
    /**
     * Business partner number from the login preferences; it is shown on screen and sent as
     * sPartner and PARTNER in both SOAP requests.
     */
    String tenantNumber = "";
    /**
     * Today as yyyy-MM-dd, built in onCreate and used for the creation, change and reprocess dates
     * in the clearing request.
     */
    String todayDate = "";
    /**
     * bukrs of the most recently checked invoice. Unchecking does not change it, and it falls back
     * to companyCode in startPayment while it is still empty.
     */
    String invoiceCompanyCode = "";

    ImageView logoView;
    String logoUrl = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Each onCreate call re-reads the preferences, the extras and the list, so the screen
        // rebuilds its state from the intent rather than from savedInstanceState.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_invoices_layout);
        loginPrefs3 = PrefsHelper.getPrefs(this, "login_Prefs", Context.MODE_PRIVATE);
        loginPrefs3.edit();
        localDataPrefs = PrefsHelper.getPrefs(this, "local_data_Prefs", MODE_PRIVATE);
        localDataPrefs.edit();
        logoUrl = localDataPrefs.getString("logourl", "");
        String name = loginPrefs3.getString("NAME", "");
        email = loginPrefs3.getString("EMAIL", "");
        String mobile = loginPrefs3.getString("MOBILENUMBER", "");
        tenantNumber = loginPrefs3.getString("TENANTNUMBER", "");
        String userName = loginPrefs3.getString("USERNAME", "");


        bpNoView = (TextView)findViewById(R.id.tv_bp_no);
        bpNoView.setText("Bp No." + tenantNumber);

        // The selection starts empty on every creation, so only checks made on this screen
        // instance are paid and sent.
        selectedInvoices.clear();
        Intent intent = getIntent();
        buildingName = intent.getStringExtra("buildngnme");
        String generatePaymentInvoice = intent.getStringExtra("sgenr");
        companyCode = intent.getStringExtra("bukrs_oam");
        titleView = (TextView)findViewById(R.id.tv_register_label);
        invoiceList = (ArrayList<InvoiceItem>)intent.getSerializableExtra("invoice_list");
        String screen = intent.getStringExtra("screen");
        unitNo= intent.getStringExtra("unitno");
        termsTextView = (TextView) findViewById(R.id.tv_term_and_condition);
        termsLayout = (LinearLayout) findViewById(R.id.ll_termNcondion);
        logoView = (ImageView) findViewById(R.id.wasl_gate_logo);


        termsTextView.setOnClickListener(this);


        buildingNameView = (TextView)findViewById(R.id.building_name);
        unitNoView = (TextView)findViewById(R.id.tv_unit_no);
        titleView.setText("Payments");
        buildingNameView.setText(buildingName);
        unitNoView.setText("Unit " + unitNo);

        onlinePaymentFlag = getIntent().getStringExtra("online_payment");

        backButton = (ImageView)findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        proceedButton = (LinearLayout) findViewById(R.id.ll_proceedpayment_PInvoice_btn);
        totalAmountView = (TextView)findViewById(R.id.tv_total_amount);

        proceedButton.setOnClickListener(this);
        //Load Logo
        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(logoUrl, logoView, imageOptions, null);
        // Any value other than exactly "YES" hides the proceed button and the terms row, leaving
        // the list view-only.
        if(onlinePaymentFlag.equals("YES")) {
            proceedButton.setVisibility(View.VISIBLE);
            termsLayout.setVisibility(View.VISIBLE);
        }
        else{
            proceedButton.setVisibility(View.GONE);
            termsLayout.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listView1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.stopNestedScroll();
        // The adapter copies the list, and its click listeners update this activity's totalAmount,
        // selectedInvoices and totalAmountView directly.
        invoiceAdapter = new InvoiceAdapter(this, R.layout.pendininvoce_listitem_layout, invoiceList);
        recyclerView.setAdapter(invoiceAdapter);
        invoiceAdapter.notifyDataSetChanged();


        // Calendar.MONTH is zero-based, hence the +1 below. Single-digit parts are padded, so
        // month 3 and day 7 become "03" and "07", giving the yyyy-MM-dd form the back end
        // receives.
        final Calendar c = Calendar.getInstance();
        int todayYear = c.get(Calendar.YEAR);
        int todayMonth = c.get(Calendar.MONTH) + 1;
        int todayDay = c.get(Calendar.DAY_OF_MONTH);
        String strdd;
        String strmm;
        strdd = String.valueOf(todayDay).trim();
        strmm = String.valueOf(todayMonth).trim();
        if(strmm.length() == 1){
            strmm = "0" + strmm;
        }
        if(strdd.length() == 1){
            strdd = "0" + strdd;
        }
        todayDate = todayYear+"-"+strmm+"-"+strdd;

        termsCheckBox = (AppCompatRadioButton) findViewById(R.id.checkBox_terms_invoice);
        // This listener is the only place that can set termsAccepted to true.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAccepted = isChecked;
            }
        });
    }

    /**
     * Binds one row per invoice. The checkbox changes the activity's total and selection, and the
     * arrow area toggles a details panel whose state is kept per position in expandedState.
     */
    public class InvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Expanded or collapsed flag per adapter position; every bind resets its row to collapsed.
         */
        SparseBooleanArray expandedState = new SparseBooleanArray();
        /**
         * The date and fee views stay unset until the row is expanded, when they are taken from
         * the newly inflated drop-down view.
         */
        private class InvoiceViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            TextView amountView;
            TextView dueDateView;
            TextView invoiceDateView;
            TextView serviceFeesView;
            LinearLayout expandView;
            LinearLayout detailsLayout;
            ImageView arrowView;
            public InvoiceViewHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox)itemView.findViewById(R.id.checkBox_invoice);
                amountView = (TextView)itemView.findViewById(R.id.amount);
                expandView = (LinearLayout) itemView.findViewById(R.id.ll_expendview);
                detailsLayout = (LinearLayout) itemView.findViewById(R.id.ll_paymentDetails);
                arrowView = (ImageView) itemView.findViewById(R.id.iv_down);
            }
        }

        /**
         * The adapter's own copy of the items; later changes to the activity's invoiceList are not
         * reflected here.
         */
        private ArrayList<InvoiceItem> invoices = new ArrayList<InvoiceItem>();

        public InvoiceAdapter(Context context, int textViewResourceId, ArrayList<InvoiceItem> invoiceList) {
            // A null list here would throw, because addAll requires a collection.
            invoices.addAll(invoiceList);

        }

        @Override
        public int getItemCount() {
            return invoices.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final InvoiceViewHolder viewHolder = (InvoiceViewHolder)holder;
            // The listener reads the invoice from the checkbox tag, which is set further down in
            // this same bind, so a recycled holder always acts on the row it currently shows.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    InvoiceItem invoiceItem = (InvoiceItem)cb.getTag();
                    // The selected flag lives on the InvoiceItem, so a rebind restores the tick
                    // through setChecked. setChecked does not fire this click listener, so
                    // rebinding never changes the totals.
                    invoiceItem.setSelected(cb.isChecked());
                    if(cb.isChecked()) {
                        if(invoiceItem.getOpenAmount() != null) {
                            // Each check adds the open amount and each uncheck subtracts it. For
                            // example, checking invoices of 1250.50 and 300 gives 1550.50, shown
                            // as "AED " followed by the two-decimal text passed through
                            // WebServiceUtil.formatNumber. An invoice with no open amount changes
                            // neither the total nor the selection.
                            double open_amount = Double.valueOf(invoiceItem.getOpenAmount());
                            totalAmount += open_amount;
                            totalAmountView.setText("AED " + WebServiceUtil.formatNumber(String.format("%.2f", totalAmount)).trim());
                            selectedInvoices.add(invoiceItem);
                            invoiceCompanyCode = invoiceItem.getBukrs();
                        }
                    }
                    else {
                        if(invoiceItem.getOpenAmount() != null) {
                            double open_amount = Double.valueOf(invoiceItem.getOpenAmount());
                            totalAmount -= open_amount;
                            totalAmountView.setText("AED " + WebServiceUtil.formatNumber(String.format("%.2f", totalAmount)).trim());
                            selectedInvoices.remove(invoiceItem);
                        }
                    }
                }
            });

            // The shown amount is the open amount formatted to two decimals; the checkbox text
            // carries the invoice number.
            final InvoiceItem invoiceItem = invoices.get(position);
            String formedAmount = WebServiceUtil.formatNumber(String.format("%.2f", Double.valueOf(invoiceItem.getOpenAmount())));
            viewHolder.amountView.setText("AED " + formedAmount.trim());

            viewHolder.checkBox.setText("Invoice " + invoiceItem.getInvoiceNo());
            viewHolder.checkBox.setChecked(invoiceItem.isSelected());
            viewHolder.checkBox.setTag(invoiceItem);
            // Holders are recycled, so the details panel is emptied and collapsed on every bind to
            // keep a previous row's expanded details from showing.
            viewHolder.detailsLayout.removeAllViews();
            viewHolder.detailsLayout.setVisibility(View.GONE);
            viewHolder.arrowView.setBackgroundResource(R.drawable.arrow_down);
            expandedState.put(position, false);

            //Expand
            viewHolder.expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expand the row if it is collapsed, otherwise collapse it
                    if (expandedState.get(position) == false) {
                        expandedState.put(position, true);
                        final InvoiceItem invoiceItem = invoices.get(position);
                        // A new drop-down view is inflated on every expand and removed on
                        // collapse, so the panel holds at most one child.
                        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        @SuppressLint("InflateParams") View v = vi.inflate(R.layout.pending_invoice_drop_down_view, null);
                        viewHolder.dueDateView = (TextView)v.findViewById(R.id.tv_du_date);
                        viewHolder.invoiceDateView = (TextView)v.findViewById(R.id.tv_invoice_date);
                        viewHolder.serviceFeesView = (TextView)v.findViewById(R.id.tv_service_fees);
                        String currentDueDate = invoiceItem.getInvDueDate();
                        String baselineDate = invoiceItem.getCurrDueDate();

                        // The due-date view shows getInvDueDate and the invoice-date view shows
                        // getCurrDueDate. A value containing "0000" is left blank, and any other
                        // value goes through formatDate.
                        if (!currentDueDate.contains("0000")) {
                            viewHolder.dueDateView.setText(formatDate(currentDueDate));
                        }
                        if (!baselineDate.contains("0000")) {
                            viewHolder.invoiceDateView.setText(formatDate(baselineDate));
                        }
                        viewHolder.serviceFeesView.setText(invoiceItem.getInvoiceText());

                        viewHolder.detailsLayout.setVisibility(View.VISIBLE);
                        viewHolder.arrowView.setBackgroundResource(R.drawable.arrow_up);
                        viewHolder.detailsLayout.addView(v);
                    } else {
                        viewHolder.detailsLayout.setVisibility(View.GONE);
                        viewHolder.arrowView.setBackgroundResource(R.drawable.arrow_down);
                        expandedState.put(position, false);
                        viewHolder.detailsLayout.removeAllViews();
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.pendininvoce_listitem_layout, parent, false);
            return new InvoiceViewHolder(v);
        }

    }

    /**
     * Reformats a yyyy-MM-dd string as dd/MM/yyyy. It returns "" when parsing fails, so a bad date
     * shows as blank text.
     */
    private String formatDate(String date){
        String output = "";
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Date strDate = new Date();
        try {
            strDate = sdf1.parse(date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            output = sdf.format(strDate);
        }catch (ParseException e){
        }
        return output;
    }
    /**
     * Builds the gateway request for the current total and opens PaymentActivity; the gateway's
     * answer returns through onActivityResult with request code 1011.
     */
    private void startPayment(){
        if(invoiceCompanyCode.equals("")){
            invoiceCompanyCode = companyCode;
        }
        // The total is rounded half-up to two places, so 1550.505 becomes 1550.51. A total of zero
        // or less shows the "cannot be processed" dialog instead of opening the gateway.
        BigDecimal roundedAmount = BigDecimal.valueOf(totalAmount).setScale(2, RoundingMode.HALF_UP);
        if(roundedAmount.signum() > 0) {
            String str_amount = roundedAmount.toPlainString();
            // With no reference number nothing happens here and no message is shown.
            if(!referenceNumber.equals("")) {
                // The token is the MD5 hex of the reference, the amount text and "0.00" joined
                // together. For reference R and an amount of 10.00, the hashed text is
                // "R10.000.00".
                String verify_string = referenceNumber + str_amount + "0.00";
                paymentUrl = getString(R.string.PAYMENT_GATEWAY_URL) + "token=" + Md5Util.md5Hex(verify_string) + "&amt=" + str_amount + "&ref_no=" + referenceNumber + "&locale=en-US&eservsource=" + invoiceCompanyCode + "&sap-wd-resumeurl=" + getResources().getString(R.string.propertybook_scheme) + "&email=" + Uri.encode(email) + "&env=" + getResources().getString(R.string.server);
                Intent intent = new Intent(PaymentPendingInvoces.this, PaymentActivity.class);
                intent.putExtra("paymentInput", paymentUrl);
                startActivityForResult(intent, 1011);
            }
        }
        else{
            TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, "Payment@Requested amount cannot be processed.", false);
        }
    }


    /**
     * Asks the back end for a payment reference number for the current company, partner and total
     * while a non-cancelable dialog is shown, then calls startPayment when one comes back.
     * doInBackground writes the activity's referenceNumber and paymentResponse from a background
     * thread, and onPostExecute reads them on the UI thread.
     */
    private class PaymentNumberTask extends AsyncTask<Void, Void, Object> {
        String errorMessage = "";
        NodeList valueNodeList;
        NodeList errorMessageNode;
        @Override
        public void onPreExecute() {
            // Reset before the call so that a failed call leaves an empty response for
            // onPostExecute to detect.
            paymentResponse = "";
            // The Material alert theme is used only from Lollipop on; older versions get the
            // default dialog style.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(PaymentPendingInvoces.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(PaymentPendingInvoces.this);
            }
            progressDialog.setMessage("" + getString(R.string.plzWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        public Object doInBackground(Void... params) {
            String strNewRequest = "";
            try {
                // The amount goes in as formatted by WebServiceUtil.formatAmount, and the company
                // code is the one from the most recently checked invoice, or empty if none has
                // been checked yet.
                strNewRequest = "<PAYMENT_NO_GENERATE xmlns=\"http://tempuri.org/\"><sComapanyCode>"+invoiceCompanyCode+"</sComapanyCode><sPartner>"+tenantNumber+"</sPartner><dAmount>"+WebServiceUtil.formatAmount(totalAmount)+"</dAmount></PAYMENT_NO_GENERATE>";
                paymentResponse = WebServiceUtil.invokeSoap("<Username></Username><Password></Password><PartnerID></PartnerID>", strNewRequest, PaymentPendingInvoces.this);
                XmlParser xmlParser = new XmlParser();
                Document doc = xmlParser.parseXml(paymentResponse.toString());
                valueNodeList = doc.getElementsByTagName("PAYMENT_NO_GENERATEResponse");
                if(valueNodeList != null && valueNodeList.getLength() != 0){
                    // If the reply holds several response elements, the last one's result becomes
                    // referenceNumber.
                    for (int i = 0; i <valueNodeList.getLength(); i++) {
                        Element e = (Element) valueNodeList.item(i);
                        referenceNumber = xmlParser.getValue(e,"PAYMENT_NO_GENERATEResult");
                    }
                }
                // Any ErrorMsg found under Error nodes takes precedence in onPostExecute, and the
                // last one found wins.
                errorMessageNode = doc.getElementsByTagName("Error");
                if(errorMessageNode.getLength() != 0 ){
                    for (int i = 0; i <errorMessageNode.getLength(); i++) {
                        Element e = (Element) errorMessageNode.item(i);
                        errorMessage = xmlParser.getValue(e,"ErrorMsg");
                    }
                }
            } catch (Exception e) {
                // Any failure in the call or the parsing empties the response; unless an error
                // message was already read, this leads to the "Error Occured" dialog.
                paymentResponse = "";
            }
            return paymentResponse;
        }
        @Override
        public void onPostExecute(Object result) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(errorMessage.equals("")) {
                if (!paymentResponse.toString().equals("")) {
                    if (errorMessage.equals("")) {
                        if (!referenceNumber.equals("")) {
                            startPayment();
                        }
                    } else {
                        TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, errorMessage, false);
                    }
                } else {
                    TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, "Error Occured", false);
                }
            }
            else{
                TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, errorMessage+".", false);
            }
        }
    }

    /**
     * Sends the gateway result and the selected invoices to the INCOMING_PAY_CLEAR operation,
     * reads its Return and error nodes into the activity's fields, and opens RequestSubmitted when
     * the return type is "S". It runs only after an ACCEPT decision with a matching reference, so
     * the res fields already hold that reply.
     */
    public class PaymentSubmitTask extends AsyncTask<Void, Void, Object> {
        String response = "";
        String str_NewRequest = "";
        String str_NewRequest2 = "";
        @Override
        public void onPreExecute() {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(PaymentPendingInvoces.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(PaymentPendingInvoces.this);
            }
            progressDialog.setMessage("" + getString(R.string.plzWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        public Object doInBackground(Void... params) {
            String str_userName_password = "<Username></Username><Password></Password><PartnerID></PartnerID>";
            try {
                // Empty amounts default to "0.00" and an empty recurring start date defaults to
                // today, so those elements are never sent blank.
                if(res10.equals("")) {
                    res10 = "0.00";
                }
                if(recurringAmount.equals("")) {
                    recurringAmount = "0.00";
                }
                if(recurringStartDate.equals("")) {
                    recurringStartDate = todayDate;
                }
                    for (int i = 0; i < 1; i++) {
                        // The payment record combines the gateway fields with fixed values:
                        // midnight times, zero actual amounts and spool number, and today's date
                        // for creation, change and reprocessing.
                        str_NewRequest = "<ZESRV_OL_PAYMT>"+
                                "<MANDT></MANDT>"+
                                "<PAYMT_REFNO>"+res2+"</PAYMT_REFNO>"+
                                "<PARTNER>"+tenantNumber+"</PARTNER>"+
                                "<TRANSACTION_ID>"+res5+"</TRANSACTION_ID>"+
                                "<DECISION>"+res6+"</DECISION>"+
                                "<REQ_PROFILEID>"+res8+"</REQ_PROFILEID>"+
                                "<REQ_TXN_UUID>"+res9+"</REQ_TXN_UUID>"+
                                "<REQ_AMOUNT>"+res10+"</REQ_AMOUNT>"+
                                "<REQ_CURRENCY>"+res11+"</REQ_CURRENCY>"+
                                "<REQ_PYMNT_METHOD>"+res12+"</REQ_PYMNT_METHOD>"+
                                "<REASON_CODE>"+res13+"</REASON_CODE>"+
                                "<AUTH_AMOUNT>"+res15+"</AUTH_AMOUNT>"+
                                "<AUTH_CODE>"+res3+"</AUTH_CODE>"+
                                "<AUTH_TXN_REFNO>"+res16+"</AUTH_TXN_REFNO>"+
                                "<AUTH_RESPONSE>"+res17+"</AUTH_RESPONSE>"+
                                "<AUTH_AVS_CODE>"+res18+"</AUTH_AVS_CODE>"+
                                "<AUTH_AVS_CODE_RW>"+res19+"</AUTH_AVS_CODE_RW>"+
                                "<AUTH_CV_RESLT>"+res20+"</AUTH_CV_RESLT>"+
                                "<AUTH_CV_RESLT_RW>"+res21+"</AUTH_CV_RESLT_RW>"+
                                "<AUTH_TIME></AUTH_TIME>"+
                                "<SI_PAYMT_TOKEN>"+res24+"</SI_PAYMT_TOKEN>"+
                                "<SI_RECURR_AMT>"+recurringAmount+"</SI_RECURR_AMT>"+
                                "<SI_RECURR_FREQ>"+recurringFrequency+"</SI_RECURR_FREQ>"+
                                "<SI_RECURR_SDATE>"+recurringStartDate+"</SI_RECURR_SDATE>"+
                                "<SI_RECURR_NOI>"+recurringInstallments+"</SI_RECURR_NOI>"+
                                "<SI_STATUS>"+recurringStatus+"</SI_STATUS>"+
                                "<MESSAGE>"+message+"</MESSAGE>"+
                                "<CREATE_ON>"+todayDate+"</CREATE_ON>"+
                                "<CREATE_AT>00:00:00</CREATE_AT>"+
                                "<CREATE_BY></CREATE_BY>"+
                                "<CHANGED_ON>"+todayDate+"</CHANGED_ON>"+
                                "<CHANGED_AT>00:00:00</CHANGED_AT>"+
                                "<CHANGED_BY></CHANGED_BY>"+
                                "<DELETED_X></DELETED_X>"+
                                "<ACTUAL_AMOUNT>0.00</ACTUAL_AMOUNT>"+
                                "<ACTUAL_SI_AMOUNT>0.00</ACTUAL_SI_AMOUNT>"+
                                "<SPOOL_REF_NO>0</SPOOL_REF_NO>"+
                                "<REPROCESSED_ON>"+todayDate+"</REPROCESSED_ON>"+
                                "<REPROCESSED_AT>00:00:00</REPROCESSED_AT>"+
                                "<REPROCESSED_BY></REPROCESSED_BY>"+
                                "<CRM_SR_NO></CRM_SR_NO>"+
                                "</ZESRV_OL_PAYMT>";
                }
                // Each invoice block is placed before the ones built so far, so the final text
                // lists invoices in reverse selection order; checking A and then B sends B's block
                // before A's. OAM_REMARKS is HTML-encoded before insertion.
                for(int i=0;i<selectedInvoices.size();i++){
                    str_NewRequest2 = "<IT_INVOICE_DET>"+
                            "<PARTNER>"+selectedInvoices.get(i).getPartner()+"</PARTNER>"+
                            "<SGENR>"+selectedInvoices.get(i).getSgenr()+"</SGENR>"+
                            "<SWENR>"+selectedInvoices.get(i).getSwenr()+"</SWENR>"+
                            "<ZZFL_UNIT_NO>"+selectedInvoices.get(i).getUnitNo()+"</ZZFL_UNIT_NO>"+
                            "<INV_TYPE>"+selectedInvoices.get(i).getInvType()+"</INV_TYPE>"+
                            "<INVOICE_NO>"+selectedInvoices.get(i).getInvoiceNo()+"</INVOICE_NO>"+
                            "<GJAHR>"+selectedInvoices.get(i).getGjahr()+"</GJAHR>"+
                            "<BLART>"+selectedInvoices.get(i).getBlart()+"</BLART>"+
                            "<BLDAT>"+selectedInvoices.get(i).getBldat()+"</BLDAT>"+
                            "<INV_DUE_DATE>"+selectedInvoices.get(i).getInvDueDate()+"</INV_DUE_DATE>"+
                            "<CURR_DUE_DATE>"+selectedInvoices.get(i).getCurrDueDate()+"</CURR_DUE_DATE>"+
                            "<PENALTY_CAL_DATE>"+selectedInvoices.get(i).getPenaltyCalDate()+"</PENALTY_CAL_DATE>"+
                            "<INVOICE_AMOUNT>"+selectedInvoices.get(i).getInvoiceAmount()+"</INVOICE_AMOUNT>"+
                            "<OPEN_AMOUNT>"+selectedInvoices.get(i).getOpenAmount()+"</OPEN_AMOUNT>"+
                            "<PAID_AMOUNT>"+selectedInvoices.get(i).getPaidAmount()+"</PAID_AMOUNT>"+
                            "<RESERVED_AMOUNT>"+selectedInvoices.get(i).getReservedAmount()+"</RESERVED_AMOUNT>"+
                            "<OAM_REMARKS>"+TextUtils.htmlEncode(selectedInvoices.get(i).getOamRemarks())+"</OAM_REMARKS>"+
                            "<BUKRS>"+selectedInvoices.get(i).getBukrs()+"</BUKRS>"+
                            "<ALT_PAYEE>"+selectedInvoices.get(i).getAltPayee()+"</ALT_PAYEE>"+
                            "<AMT_TYPE>"+selectedInvoices.get(i).getAmtType()+"</AMT_TYPE>"+
                            "</IT_INVOICE_DET>"+str_NewRequest2;

                }
                // Both parts go into one request: the payment record under oPayment and the joined
                // invoice blocks under oInvoice, with the same company code and partner used for
                // the reference number.
                response = WebServiceUtil.invokeSoap(str_userName_password, "<INCOMING_PAY_CLEAR xmlns=\"http://tempuri.org/\">" +
                        "<sComapanyCode>"+invoiceCompanyCode+"</sComapanyCode><sPartner>"+tenantNumber+"</sPartner><oPayment>" + str_NewRequest + "</oPayment><oInvoice>" + str_NewRequest2 + "</oInvoice>" +
                        "</INCOMING_PAY_CLEAR>", PaymentPendingInvoces.this);
                XmlParser xmlParser = new XmlParser();
                Document doc = xmlParser.parseXml(response);
                NodeList nl = doc.getElementsByTagName("Return");
                NodeList errornl = doc.getElementsByTagName("Error");
                // Only the last Return node's TYPE and MESSAGE are kept; onPostExecute treats TYPE
                // "S" as success.
                if(nl.getLength() > 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        resultType = xmlParser.getValue(e, "TYPE");
                        resultMessage = xmlParser.getValue(e, "MESSAGE");
                    }
                }
                if(errornl.getLength() != 0 ){
                    for (int i = 0; i <errornl.getLength(); i++) {
                        Element e = (Element) errornl.item(i);
                        clearErrorMessage = xmlParser.getValue(e, "ErrorMsg");
                    }
                }
                // A Message under Table1 overwrites any ErrorMsg read just above, so when both are
                // present the Table1 text is the one shown.
                NodeList table1 = doc.getElementsByTagName("Table1");
                for (int x = 0; x < table1.getLength(); x++)
                {
                    Element elem = (Element)table1.item(x);
                    clearErrorMessage = xmlParser.getValue(elem, "Message");
                }
            } catch (Exception ex) {
                // Any exception empties the response, which leads to the "Unable to connect"
                // dialog.
                response = "";
            }
            return response;
        }
        @Override
        public void onPostExecute(Object result) {

            if(progressDialog != null){
                progressDialog.dismiss();
            }
            if (response.length() != 0) {
                if (resultType.equals("S")) {
                    // The success screen receives the reference number as its ticket number,
                    // together with the back end's message and the unit number.
                    Intent intent = new Intent(PaymentPendingInvoces.this, RequestSubmitted.class);
                    intent.putExtra("tenantNumber", tenantNumber);
                    intent.putExtra("ticketnumber", referenceNumber);
                    intent.putExtra("ActivityKey", "Payment");
                    intent.putExtra("succMSG", resultMessage);
                    intent.putExtra("unit_no", unitNo);
                    startActivity(intent);
                } else {
                    if (!clearErrorMessage.equals("")) {
                        TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, "Payment@" + clearErrorMessage, false);
                    } else {
                        TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, "Payment@Payment failed, Please try again.", false);
                    }
                }
            } else {
                TouchIdDialogHelper.showDialogDismissing(PaymentPendingInvoces.this, "Unable to connect the server.Please try again after some time.", false);
            }
        }
    }

}
