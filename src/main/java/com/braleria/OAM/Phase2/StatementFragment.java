/*
 * Shows the sales statement of one contract: price, received, remaining and late-charge totals, a
 * list of installments, and a button that saves the statement PDF. onCreateView restores the keys
 * when the fragment is recreated, wires the button and starts StatementTask through loadStatement.
 * StatementTask calls the customer statement SOAP service in the background and stores the PDF
 * text, totals, status fields and installments in fields that onPostExecute shows on the main
 * thread. The button saves only what the last StatementTask stored in pdfBase64, naming the file
 * after statementNo.
 */
package com.braleria.OAM.Phase2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.adapter.InstallmentAdapter;
import app.core.common.model.Installment;
import app.net.WebServiceUtil;
import app.net.XmlParser;
import app.common.core.permission.PermissionHelper;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The inputs arrive through the constructor and are also kept in the arguments, which a fragment
 * that the system recreates reads back.
 */
@SuppressLint("ValidFragment")
public class StatementFragment extends Fragment {
    View rootView;
    TextView propPriceView, payReceivedView, remainingAmtView, lateChargesView;
    RecyclerView installmentRecycler;
    Button viewReportButton;
    Context context;
    /**
     * Service messages from the last reply; a non-empty message or errorMsg replaces the success
     * display with a dialog.
     */
    String exSubrc, exMsg, errorMsg = "", message = "";
    String bukrs = "", partner = "", recnnr = "", pdfBase64 = "", statementNo = "";
    /**
     * Raw amount strings from the reply, formatted with WebServiceUtil.formatNumber only when
     * shown.
     */
    String propPrice = "", payReceived = "", remainingAmt = "", lateCharges = "";
    /**
     * Installment rows, cleared and refilled by each StatementTask and handed to
     * InstallmentAdapter.
     */
    ArrayList<Installment> installments = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * Raw SOAP reply, set to "" before each run and after any failure, which onPostExecute reports
     * as no data.
     */
    Object statementResponse;

    public StatementFragment() {
    }

    @SuppressLint("ValidFragment")
    public StatementFragment(Context context, String bukrs, String partner, String recnnr, String statementNo) {
        this.context = context;
        this.bukrs = bukrs;
        this.partner = partner;
        this.recnnr = recnnr;
        this.statementNo = statementNo;
        Bundle args = new Bundle();
        args.putString("bukrs", bukrs);
        args.putString("partner", partner);
        args.putString("recnnr", recnnr);
        args.putString("statementNo", statementNo);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The Activity becomes the context here, which the dialog casts and savePdf rely on.
        if (context == null) {
            context = getActivity();
            bukrs = getArguments().getString("bukrs");
            partner = getArguments().getString("partner");
            recnnr = getArguments().getString("recnnr");
            statementNo = getArguments().getString("statementNo");
        }
        rootView = layoutInflater.inflate(R.layout.statement_property_install_frag, viewGroup, false);
        propPriceView = rootView.findViewById(R.id.stat_property_price);
        payReceivedView = rootView.findViewById(R.id.stat_payment_rece);
        remainingAmtView = rootView.findViewById(R.id.stat_Remaining_amount);
        lateChargesView = rootView.findViewById(R.id.stat_late_pay_charges);
        viewReportButton = rootView.findViewById(R.id.btn_pro_install_viewReport);
        installmentRecycler = rootView.findViewById(R.id.statment_installView);

        viewReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving uses pdfBase64 as StatementTask last left it; before the first task
                // finishes it still holds its initial empty string. The write happens only when
                // PermissionHelper reports the CAM permission as granted, and any exception from
                // savePdf shows the failure dialog.
                if (PermissionHelper.checkPermission((Activity) context, PermissionHelper.PermissionType.CAM)) {
                    try {
                        savePdf(statementNo,context,pdfBase64);
                    } catch (Exception e) {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Unable to save the file.", false);
                    }

                }

            }
        });
        // Loading starts after the listener is set, so the button already responds while the
        // statement is still loading.
        loadStatement();
        return rootView;
    }

    /**
     * Starts StatementTask only with a connected active network; otherwise it shows a dialog,
     * casting context to Activity.
     */
    public void loadStatement() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new StatementTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "NetworkConnection not available.", false);
        }
    }

    /**
     * Same save-and-open steps as InvoiceListFragment.savePdf: a MediaStore Downloads entry on
     * Android 10 and later, a File plus FileProvider URI before that, then Base64 decoding,
     * writing and an ACTION_VIEW intent. IOException from the stream reaches the caller, which
     * shows a dialog.
     */
    public void savePdf(String name, Context context, String pdfBase64) throws IOException {

        OutputStream outputStream ;
        Uri pdf_uri;
        if (Build.VERSION.SDK_INT >= 29) {

            ContentResolver resolver = context.getContentResolver();
            ContentValues valuesPdf = new ContentValues();
            valuesPdf.put(MediaStore.Downloads.DISPLAY_NAME, name + ".pdf");
            valuesPdf.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
            valuesPdf.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            pdf_uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, valuesPdf);
            outputStream = resolver.openOutputStream(pdf_uri);

        } else {
            // before Android 10: write straight into the public Downloads folder
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + name + ".pdf";
            File pdfFile = new File(path);
            pdf_uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pdfFile);
            outputStream = new FileOutputStream(pdfFile);
        }

        // Flag 0 is Base64.DEFAULT.
        byte[] pdfAsBytes = Base64.decode(pdfBase64, 0);

        outputStream.write(pdfAsBytes);
        outputStream.flush();
        outputStream.close();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdf_uri, "application/pdf");
        // NEW_TASK lets startActivity run from any Context. The read grant lets the viewer open
        // the content URI returned by MediaStore, or by the FileProvider before Android 10.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);

        // The toast shows the content URI rather than a file path.
        Toast.makeText(context, "File has been saved at " + pdf_uri.toString(), Toast.LENGTH_LONG).show();

    }


    /**
     * Fetches the statement for bukrs, partner and recnnr; onPreExecute shows the dialog and
     * resets the reply on the main thread.
     */
    public class StatementTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            showProgress();
            statementResponse = "";
        }

        @Override
        public Object doInBackground(Void... voids) {
            try {
                String header = "<Username></Username>" + "<Password></Password>" + "<PartnerID></PartnerID>" + "";
                String body = "<SALES_CUSTOMER_STATEMENT xmlns=\"http://tempuri.org/\">" + "<sBukrs>" + bukrs + "</sBukrs>" +
                        "<sPartner>" + partner + "</sPartner>" + "<sRecnnr>" + recnnr + "</sRecnnr>" + "</SALES_CUSTOMER_STATEMENT>";

                statementResponse = WebServiceUtil.invokeSoap(header, body, context);
                XmlParser xmlParser = new XmlParser();
                Document document = xmlParser.parseXml(statementResponse.toString());

                // Each NewDataSet pass overwrites the PDF text and totals, so the last element's
                // values win.
                NodeList nodeList = document.getElementsByTagName("NewDataSet");
                if (nodeList.getLength() != 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {

                        Element element = (Element) nodeList.item(i);
                        pdfBase64 = xmlParser.getElementText(element, "E_PDF");
                        propPrice = xmlParser.getElementText(element, "PROP_PRICE");
                        payReceived = xmlParser.getElementText(element, "PAY_RECEIVED");
                        remainingAmt = xmlParser.getElementText(element, "REMAINING_AMT");
                        lateCharges = xmlParser.getElementText(element, "LATE_CHARGS");

                    }
                }

                // A second pass over the same elements reads the status fields, again keeping the
                // last element's values.
                nodeList = document.getElementsByTagName("NewDataSet");
                if (nodeList.getLength() != 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);
                        errorMsg = xmlParser.getElementText(element, "ErrorMsg");
                        message = xmlParser.getElementText(element, "Message");
                        exSubrc = xmlParser.getElementText(element, "EX_SUBRC");
                        exMsg = xmlParser.getElementText(element, "EX_MSG");
                    }
                }
                // Cleared only after the reply has parsed, so rows from an earlier run remain if
                // the call fails before this point; onPostExecute then shows the no-data dialog
                // and does not rebind the list.
                installments.clear();

                // Each LIST_ITEMS element becomes one Installment, in document order.
                nodeList = document.getElementsByTagName("LIST_ITEMS");
                if (nodeList.getLength() != 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {

                        Element element = (Element) nodeList.item(i);
                        Installment installment = new Installment();
                        installment.setInsText(xmlParser.getElementText(element, "INS_TEXT"));
                        installment.setDate(xmlParser.getElementText(element, "DATE"));
                        installment.setAmount(xmlParser.getElementText(element, "AMT"));
                        installments.add(installment);
                    }
                }


            } catch (Exception ex) {
                statementResponse = "";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            // The first match wins: a "251" or empty reply, then message, then errorMsg; unlike
            // PdfTask in InvoiceListFragment no status code is checked, so any other reply shows
            // the totals and list.
            if (statementResponse.toString().equals("251") || statementResponse.toString().equals("")) {
                //remover progress bar
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing((Activity) context, "No data found, Kindly logout and login again", false);

            } else if (!message.equals("")) {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing((Activity) context, message, false);
            } else if (!errorMsg.equals("")) {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMsg, false);
            } else {
              //success==================================================================
                hideProgress();
                // formatNumber turns each raw amount string into display text; the totals come
                // from the last NewDataSet read.
                propPriceView.setText(WebServiceUtil.formatNumber(propPrice));
                payReceivedView.setText(WebServiceUtil.formatNumber(payReceived));
                lateChargesView.setText(WebServiceUtil.formatNumber(lateCharges));
                remainingAmtView.setText(WebServiceUtil.formatNumber(remainingAmt));
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                installmentRecycler.setLayoutManager(mLayoutManager);
                RecyclerView.Adapter adapter = new InstallmentAdapter(context , installments);
                installmentRecycler.setAdapter(adapter);
                // Turns off nested scrolling for the list, so its scroll gestures are not shared
                // with nested-scroll parents.
                installmentRecycler.setNestedScrollingEnabled(false);

                adapter.notifyDataSetChanged();


            }
        }
    }

    /**
     * Opens a non-cancelable dialog only when none is showing; getString needs the fragment to be
     * attached to an Activity.
     */
    public void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setMessage("" + getString(R.string.plzWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is already dismissed.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


}
