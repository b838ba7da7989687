/*
 * Collects a new tenant's name, email, mobile number, start and end dates and terms acceptance,
 * then sends them to a SOAP service and reports the outcome. Views are bound in initViews, and
 * onCreate reads the company, sales group and unit values from the launching intent. Submitting
 * validates the fields in a fixed order and checks connectivity before starting TenantSubmitTask.
 * That task stores the raw reply and parsed result fields in this activity's fields, and
 * onPostExecute reads them on the UI thread to pick a dialog or open the confirmation screen.
 */
package com.braleria.OAM.Phase2;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.FAQ_Activity;
import com.braleria.OAM.mActivity.RequestSubmitted;
import com.braleria.OAM.mActivity.TimeoutActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AddTenant_activity extends TimeoutActivity implements View.OnClickListener
{
    /**
     * Reused by showProgress and hideProgress; showProgress only builds a new dialog when none is
     * currently showing, so repeated submits never stack dialogs.
     */
    ProgressDialog progressDialog;
    ImageView backButton;
    TextView titleLabel, termsText, startDateText, endDateText;
    EditText fullNameEdit, emailEdit, mobileEdit;
    LinearLayout startDateButton, endDateButton, submitButton;
    AppCompatRadioButton termsCheckBox;
    /**
     * Kept in step with the radio button by its change listener and checked last during
     * validation.
     */
    boolean termsAccepted = false;

    PrefsHelper prefs2;
    /**
     * Raw SOAP reply, written on the background thread and read in onPostExecute; reset to an
     * empty string before each request.
     */
    Object response;

    /**
     * Seeds the date pickers with today's date each time a picker is opened.
     */
    private int day, month, year;

    DatePickerDialog datePickerDialog;

    /**
     * Shared state: the form values, the intent extras, and the EX_MSG, EX_SUBRC, ErrorMsg and
     * Message values parsed from the reply; startDate and endDate stay empty until a date is
     * picked, which validation relies on.
     */
    String fullName = "",
            email = "",
            phone = "", startDate = "", endDate = "", companyCode = "", salesGroup = "", unitNo="", exSubrc="", exMsg="", errorMsg="", message="";

    String tenantUserId = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._add_tenant_activity);

        initViews();
        titleLabel.setText("Add a tenant");

        companyCode = getIntent().getStringExtra("BUKRS");
        salesGroup = getIntent().getStringExtra("SGENR");
        unitNo = getIntent().getStringExtra("unitNo");
        // prefs2 is created inside initViews, so initViews must run before this read.
        tenantUserId = prefs2.getString("TENANTNUMBER", "");
    }

    public void initViews()
    {
        backButton = (ImageView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);

        titleLabel = (TextView)findViewById(R.id.tv_register_label);

        fullNameEdit = (EditText)findViewById(R.id.et_Tenant_FullName);
        emailEdit = (EditText)findViewById(R.id.et_tenant_email);
        mobileEdit = (EditText)findViewById(R.id. et_tenant_MobileNo);

        startDateButton = (LinearLayout) findViewById(R.id.btn_tenant_startdate);
        endDateButton = (LinearLayout) findViewById(R.id.btn_tenant_endDate);
        startDateButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);

        termsText = (TextView) findViewById(R.id.tv_tenant_term_and_condition);
        termsText.setOnClickListener(this);

        termsCheckBox = (AppCompatRadioButton) findViewById(R.id.checkBox_terms);

        submitButton = (LinearLayout) findViewById(R.id.ll_tenant_submit_btn);
        startDateText = (TextView) findViewById(R.id.tv_tenant_startdate);
        endDateText = (TextView) findViewById(R.id.tv_tenant_endDate);

        submitButton.setOnClickListener(this);
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                termsAccepted = isChecked;
            }
        });

        // Opened here because onCreate reads the tenant number from these preferences right after
        // initViews returns.
        prefs2 = PrefsHelper.getPrefs(this, "login_Prefs", MODE_PRIVATE);
        prefs2.edit();
    }

    public void showProgress()
    {
        if (progressDialog == null || !progressDialog.isShowing())
        {
            // On API 21 and above the dialog uses the platform Material light alert theme; older
            // versions use the default theme.
            if (Build.VERSION.SDK_INT >= 21)
                progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                progressDialog = new ProgressDialog(this);

            progressDialog.setMessage("" + getString(R.string.plzWait));
            // Not cancelable, so the user cannot dismiss it while the request is running;
            // hideProgress closes it in every result branch.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void hideProgress()
    {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches by comparing the clicked view's identity with the stored view fields.
        if (view == backButton)
            onBackPressed();
        else if (view == startDateButton)
        {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

            datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme1, new DatePickerDialog.OnDateSetListener() {
                String selectedDate = "";

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    // The picker's month is zero-based, so 1 is added; the result is not
                    // zero-padded, for example month index 2 and day 5 give "-3-5".
                    selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    startDateText.setText(TenantActivity.formatDate(selectedDate));

                    try
                    {
                        // Lenient parsing accepts single-digit fields, and reformatting pads them,
                        // turning "-3-5" into "-03-05" for the request; if parsing fails,
                        // startDate keeps its previous value.
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date dt1 = format1.parse(selectedDate);
                        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                        startDate = format2.format(dt1);
                    }
                    catch (Exception e)
                    {

                    }
                }
            }, year, month, day);

            datePickerDialog.show();

            // Sets the minimum one second before now so that today itself remains selectable.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        }
        else if (view == endDateButton)
        {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

            datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme1, new DatePickerDialog.OnDateSetListener() {
                String selectedDate = "";

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {

                    // Same handling as the start date; the end date is not compared with the start
                    // date here.
                    selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    endDateText.setText(TenantActivity.formatDate(selectedDate));

                    try
                    {
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date dt1 = format1.parse(selectedDate);
                        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                        endDate = format2.format(dt1);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }, year, month, day);

            datePickerDialog.show();

            // Uses the same one-second margin, so any date from today onward can be chosen.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        }
        else if (view == termsText)
        {
            Intent in = new Intent(this, FAQ_Activity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("login", "no@Terms");
            in.putExtra("Terms","Terms");
            in.putExtra("screen", getString(R.string.term_conditions_tc_tex));

            startActivity(in);
            // Passing 0 for both animations switches the screen without a transition.
            overridePendingTransition(0, 0);
        }
        else if (view == submitButton)
        {
            // Inputs are trimmed, so a field containing only spaces counts as empty.
            fullName = fullNameEdit.getText().toString().trim();
            email = emailEdit.getText().toString().trim();
            phone = mobileEdit.getText().toString().trim();

            // This local variable holds the validation text and shadows the field that later holds
            // the server's Message value.
            String message = "";
            // Checks run in order and only the first failing check's text is shown; when every
            // check passes, the request starts and the return skips the dialog.
            if (fullName.equals(""))
                message = "Enter Full Name";
            else if (email.equals(""))
                message = "Enter Email";
            else if(!WebServiceUtil.isValidEmail(email))
                message = "Please Enter valid email";
            else if (phone.equals(""))
                message = "Enter Phone Number";
            else if(!WebServiceUtil.isValidPhone(phone))
                message = "Please enter valid phone number";
            else if (startDate.equals(""))
                message = "Please select start date";
            else if (endDate.equals(""))
                message = "Please select end date";
            else if (!termsAccepted)
                message = "Please select terms and conditions";
            else
            {
                submitIfOnline();
                return;
            }

            TouchIdDialogHelper.showDialogDismissing(this, message, false);
        }
    }

    private void submitIfOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A request is started only when an active network reports itself connected; otherwise the
        // user gets a dialog and nothing is sent.
        if (netInfo != null && netInfo.isConnected()) {
            new TenantSubmitTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.", false);
        }
    }

    /**
     * Returns no result; all outcomes travel through the activity's fields.
     */
    public class TenantSubmitTask extends AsyncTask<Void, Void, Object>
    {
        @Override
        public void onPreExecute()
        {
            showProgress();
            // Clears the previous attempt's reply and parsed values so they cannot decide this
            // attempt's result branch.
            response = "";
            exMsg = "";
            exSubrc = "";
            errorMsg = "";
            message = "";
        }

        @Override
        public Object doInBackground(Void... params)
        {
            try
            {
                // The header elements are sent empty.
                String headerSoap = "<Username></Username><Password></Password><PartnerID></PartnerID>" + "";
                // User-typed values are XML-escaped before being placed into the request body
                String bodySoap = "<OAM_TENANT_ADD_MODIFY xmlns=\"http://tempuri.org/\">" +
                        "<sBukrs>" + companyCode + "</sBukrs>" +
                        "<sSgenr>" + salesGroup + "</sSgenr>" +
                        "<sSwenr>" + unitNo + "</sSwenr>" +
                        "<sName>" + TextUtils.htmlEncode(fullName) + "</sName>" +
                        "<sEmail>" + TextUtils.htmlEncode(email) + "</sEmail>" +
                        "<sMobile>" + TextUtils.htmlEncode(phone) + "</sMobile>" +
                        "<sFromDate>" + startDate + "</sFromDate>" +
                        "<sTodate>" + endDate + "</sTodate>" +
                        "<sDisable></sDisable>" +
                        "<sDelete></sDelete>" +
                        "<sUserId>" + tenantUserId + "</sUserId>" +
                        "<sOption>N</sOption>" +
                        "</OAM_TENANT_ADD_MODIFY>";

                // The reply is stored in the shared field so onPostExecute can test for the empty
                // and "251" cases.
                response = WebServiceUtil.invokeSoap(headerSoap, bodySoap, AddTenant_activity.this);
                XmlParser xmlParser = new XmlParser();
                Document doc;
                {
                    doc = xmlParser.parseXml(response.toString());

                    // Result values come from NewDataSet elements; when there are several, the
                    // last one's values win, and when there are none, every result field stays
                    // empty.
                    NodeList nodeList = doc.getElementsByTagName("NewDataSet");

                    if (nodeList.getLength() != 0)
                    {
                        for (int temp = 0; temp < nodeList.getLength(); temp++) {
                            Node node = nodeList.item(temp);

                            Element element = (Element) node;

                            exMsg = xmlParser.getElementText(element, "EX_MSG");
                            exSubrc = xmlParser.getElementText(element, "EX_SUBRC");
                            errorMsg = xmlParser.getElementText(element, "ErrorMsg");
                            message = xmlParser.getElementText(element, "Message");
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the call or in parsing lands here; if invokeSoap itself throws,
                // response stays empty, so onPostExecute shows the logout text instead of this
                // message.
                errorMsg = "Unable to process the server response, please try again.";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result)
        {
            // Branches are checked in priority order: an empty or "251" reply, then a server
            // Message, then ErrorMsg, then success, meaning EX_MSG is present and EX_SUBRC is "0".
            if (response.toString().equals("251") || response.toString().equals(""))
            {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(AddTenant_activity.this, "No data found, Kindly logout and login again", false);
            }
            else if (!message.equals(""))
            {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(AddTenant_activity.this, message, false);
            }
            else if (!errorMsg.equals(""))
            {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing(AddTenant_activity.this, errorMsg, false);
            }
            else if (!exMsg.equals("") && exSubrc.equals("0"))
            {
                hideProgress();
                // On success this opens the confirmation screen with the server's message and the
                // unit number; this activity is not finished.
                Intent i = new Intent(AddTenant_activity.this, RequestSubmitted.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("ActivityKey", "Tenant_upadated");
                i.putExtra("succMSG", exMsg);
                i.putExtra("unit_no", unitNo);
                startActivity(i);
            }
            else
            {
                hideProgress();
                // This is the fallback for any other EX_SUBRC value and shows EX_MSG, which may be
                // empty.
                TouchIdDialogHelper.showDialogDismissing(AddTenant_activity.this, exMsg, false);
            }
        }
    }
}
