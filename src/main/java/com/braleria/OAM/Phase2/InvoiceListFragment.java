/*
 * Shows the invoices of one unit and saves that unit's PDF statement to the device. onCreateView
 * reads the keys from the constructor or, after the system recreates the fragment, from the
 * arguments, then starts InvoiceTask. InvoiceTask calls the invoice SOAP service, keeps the rows
 * whose unit number matches swenr and lists them through StatementAdapter. The button starts
 * PdfTask, which calls the PDF statement service and, when the status code allows it, hands the
 * Base64 text to savePdf to write into Downloads and open. Both tasks write their reply and
 * messages into shared fields on the background thread and read them back in onPostExecute on the
 * main thread.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ui.adapter.StatementAdapter;
import app.core.common.model.InvoiceItem;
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

@SuppressLint("ValidFragment")
public class InvoiceListFragment extends Fragment {
    View rootView;
    RecyclerView invoiceRecycler;
    Button viewReportButton;
    Context context;
    ProgressDialog progressDialog;
    /**
     * Service messages set by whichever task last parsed a reply; onPostExecute shows the first
     * non-empty one, message before errorMsg, so a non-empty value here blocks the success branch.
     */
    String errorMsg = "", message = "";
    /**
     * Status fields from the PDF reply; PdfTask treats exSubrc "0" or "4" as success and otherwise
     * shows exMsg.
     */
    String exSubrc = "", exMsg = "";
    /**
     * Raw SOAP replies, set to "" before each run and again on any exception, so an empty string
     * tells onPostExecute that the call or its parsing failed.
     */
    Object invoiceResponse, statementResponse;
    /**
     * Invoices matching swenr; InvoiceTask clears and refills this list in the background, and the
     * same list object is handed to StatementAdapter.
     */
    public ArrayList<InvoiceItem> invoices = new ArrayList<>();
    String sgenr = "", swenr = "", bukrs = "";
    /**
     * Base64 text of the statement PDF from the last PdfTask, decoded by savePdf.
     */
    String pdfBase64 = "";
    RelativeLayout fullViewLayout;
    String partner = "";

    public InvoiceListFragment() {
    }

    // The keys are also kept in the arguments, which a fragment that the system recreates reads back.
    @SuppressLint("ValidFragment")
    public InvoiceListFragment(Context context, String swenrKey, String sgenr, String swenr, String bukrs,
                               String partner) {
        this.context = context;
        this.sgenr = sgenr;
        this.swenr = swenr;
        this.bukrs = bukrs;
        this.partner = partner;
        Bundle args = new Bundle();
        args.putString("sgenr", sgenr);
        args.putString("swenr", swenr);
        args.putString("bukrs", bukrs);
        args.putString("partner", partner);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A null context marks the no-argument constructor path, so the keys come from the
        // arguments bundle that the other constructor stored; this branch needs that bundle to be
        // present.
        if (context == null) {
            context = getActivity();
            sgenr = getArguments().getString("sgenr");
            swenr = getArguments().getString("swenr");
            bukrs = getArguments().getString("bukrs");
            partner = getArguments().getString("partner");
        }
        rootView = layoutInflater.inflate(R.layout.statement_fullview, viewGroup, false);
        invoiceRecycler = rootView.findViewById(R.id.rc_statemtn_fraq);
        viewReportButton = rootView.findViewById(R.id.btn_pro_install_viewReport);
        fullViewLayout = rootView.findViewById(R.id.fullView);

        // Invoices load as soon as the view is created; the list is only filled once InvoiceTask
        // finishes.
        loadInvoices();
        viewReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPdf();
            }
        });
        return rootView;
    }

    /**
     * Starts PdfTask only when an active network is connected; getActiveNetworkInfo returns null
     * with no network, which takes the dialog branch. The dialog call casts context to Activity,
     * so the fragment must run inside an Activity.
     */
    public void downloadPdf() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new PdfTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "NetworkConnection not available.", false);
        }
    }

    /**
     * Same connectivity check as downloadPdf, but starts InvoiceTask, which opens no progress
     * dialog of its own.
     */
    public void loadInvoices() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new InvoiceTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing((Activity) context, "NetworkConnection not available.", false);
        }
    }

    /**
     * Fetches the PDF statement for bukrs, sgenr and swenr and saves it on success; onPreExecute
     * and onPostExecute run on the main thread around doInBackground.
     */
    public class PdfTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            // showProgress leaves a dialog that is already showing in place, so a second tap does
            // not open a second dialog.
            showProgress();
            statementResponse = "";
        }

        @Override
        public Object doInBackground(Void... voids) {
            try {
                String header = "<Username></Username>" + "<Password></Password>" + "<PartnerID></PartnerID>" + "";
                String body = "<OAM_PDF_STATEMENT xmlns=\"http://tempuri.org/\">" + "<sBukrs>" + bukrs + "</sBukrs>"
                        + "<sSgenr>" + sgenr + "</sSgenr>" + "<sSwenr>" + swenr + "</sSwenr>" + "</OAM_PDF_STATEMENT>";
                statementResponse = WebServiceUtil.invokeSoap(header, body, context);
                XmlParser xmlParser = new XmlParser();
                Document document = xmlParser.parseXml(statementResponse.toString());
                // If several NewDataSet elements come back, each pass overwrites pdfBase64, so the
                // last element's value wins.
                NodeList nodeList = document.getElementsByTagName("NewDataSet");
                if (nodeList.getLength() != 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);
                        pdfBase64 = xmlParser.getElementText(element, "EX_DATA");
                    }
                }
                // A second pass over the same NewDataSet elements reads the status fields; again
                // the last element's values are kept.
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
            } catch (Exception ex) {
                // Any failure in the call or the parsing resets the reply to "", which
                // onPostExecute reports as no data.
                statementResponse = "";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // The first matching check wins: a reply of "251" or an empty one, then message, then
            // errorMsg, then the status code. For example, exSubrc "4" with empty message and
            // errorMsg reaches savePdf, while exSubrc "8" shows exMsg.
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
            } else if (exSubrc.equals("0") || exSubrc.equals("4")) {
                //success==================================================================
                hideProgress();
                // The PDF is written only when PermissionHelper reports the CAM permission as
                // granted; otherwise nothing more happens here after the dialog is hidden.
                if (PermissionHelper.checkPermission((Activity) context, PermissionHelper.PermissionType.CAM)) {
                    try {
                        // The file is named after swenr, so a unit "1203" gives 1203.pdf in
                        // Downloads; any exception from writing or opening it shows the save
                        // failure dialog.
                        savePdf(swenr, context, pdfBase64);
                    } catch (Exception e) {
                        TouchIdDialogHelper.showDialogDismissing((Activity) context, "Unable to save the file.", false);
                    }
                }
            } else {
                hideProgress();
                TouchIdDialogHelper.showDialogDismissing((Activity) context, exMsg, false);
            }
        }
    }

    /**
     * Loads the partner's invoices for company bukrs and keeps only those for this unit.
     */
    public class InvoiceTask extends AsyncTask<Void, Void, Object> {

        @Override
        public void onPreExecute() {
            // Clears the shared messages so text left by an earlier run cannot block the success
            // branch; unlike PdfTask it does not call showProgress.
            invoiceResponse = "";
            errorMsg = "";
            message = "";
        }

        @Override
        public Object doInBackground(Void... voids) {
            try {
                String header = "<Username></Username>" + "<Password></Password>" + "<PartnerID></PartnerID>" + "";
                String body = "<OAM_GET_INVOICES    xmlns=\"http://tempuri.org/\">" + "<sPartner>" + partner + "</sPartner>"
                        + "<sBurks>" + bukrs + "</sBurks>" + "</OAM_GET_INVOICES>";
                invoiceResponse = WebServiceUtil.invokeSoap(header, body, context);
                XmlParser xmlParser = new XmlParser();
                Document document = xmlParser.parseXml(invoiceResponse.toString());
                NodeList nodeList = document.getElementsByTagName("INVOICE_1");
                // Cleared once the reply has parsed, so a repeated call replaces the rows instead
                // of appending to them.
                invoices.clear();
                if (nodeList.getLength() != 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {

                        Element element = (Element) nodeList.item(i);

                        String unitIdValue = xmlParser.getElementText(element, "ZZFL_UNIT_NO");

                        // Only rows whose ZZFL_UNIT_NO equals this fragment's swenr are kept; for
                        // swenr "1203", an INVOICE_1 with unit "1204" is skipped. A null swenr
                        // throws here, and the catch turns that into the no-property dialog.
                        if (swenr.equals(unitIdValue)) {
                            InvoiceItem item = new InvoiceItem();

                            item.setPartner(xmlParser.getElementText(element, "PARTNER"));
                            item.setSgenr(xmlParser.getElementText(element, "SGENR"));
                            item.setSwenr(xmlParser.getElementText(element, "SWENR"));
                            item.setUnitNo(xmlParser.getElementText(element, "ZZFL_UNIT_NO"));
                            item.setInvType(xmlParser.getElementText(element, "INV_TYPE"));
                            item.setInvoiceNo(xmlParser.getElementText(element, "INVOICE_NO"));
                            item.setGjahr(xmlParser.getElementText(element, "GJAHR"));
                            item.setBlart(xmlParser.getElementText(element, "BLART"));
                            item.setBldat(xmlParser.getElementText(element, "BLDAT"));
                            item.setInvDueDate(xmlParser.getElementText(element, "INV_DUE_DATE"));
                            item.setCurrDueDate(xmlParser.getElementText(element, "CURR_DUE_DATE"));
                            item.setPenaltyCalDate(xmlParser.getElementText(element, "PENALTY_CAL_DATE"));
                            item.setInvoiceAmount(xmlParser.getElementText(element, "INVOICE_AMOUNT"));
                            item.setOpenAmount(xmlParser.getElementText(element, "OPEN_AMOUNT"));
                            item.setPaidAmount(xmlParser.getElementText(element, "PAID_AMOUNT"));
                            item.setReservedAmount(xmlParser.getElementText(element, "RESERVED_AMOUNT"));
                            item.setOamRemarks(xmlParser.getElementText(element, "OAM_REMARKS"));
                            item.setRecnnr(xmlParser.getElementText(element, "RECNNR"));
                            item.setBukrs(xmlParser.getElementText(element, "BUKRS"));
                            item.setAltPayee(xmlParser.getElementText(element, "ALT_PAYEE"));
                            item.setAmtType(xmlParser.getElementText(element, "AMT_TYPE"));
                            item.setInvText(xmlParser.getElementText(element, "INV_TEXT"));

                            invoices.add(item);
                        }
                    }
                }
                // Errors sit in Error elements in this reply, with the tag MESSAGE rather than
                // Message as in the PDF reply; the last Error element's values are kept.
                nodeList = document.getElementsByTagName("Error");
                if (nodeList.getLength() != 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);
                        errorMsg = xmlParser.getElementText(element, "ErrorMsg");
                        message = xmlParser.getElementText(element, "MESSAGE");
                    }
                }
            } catch (Exception ex) {
                invoiceResponse = "";
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Dismisses a progress dialog if one is showing, since this task never opens one
            // itself.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Same order as PdfTask: a "251" or empty reply, then message, then errorMsg; the list
            // is shown only when all of these are clear.
            if (invoiceResponse.toString().equals("251") || invoiceResponse.toString().equals("")) {

                TouchIdDialogHelper.showDialogDismissing((Activity) context, "No property found, Kindly logout and login again", false);

            } else if (!message.equals("")) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, message, false);
            } else if (!errorMsg.equals("")) {
                TouchIdDialogHelper.showDialogDismissing((Activity) context, errorMsg, false);
            } else {

               //success==================================================================

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                invoiceRecycler.setLayoutManager(mLayoutManager);
                // A new adapter is built on every successful load around the same invoices list;
                // an empty list still takes this branch and shows no rows.
                RecyclerView.Adapter adapter = new StatementAdapter(context, invoices);
                invoiceRecycler.setAdapter(adapter);

                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Writes the decoded PDF into the public Downloads collection, then hands it to an ACTION_VIEW
     * activity and shows its URI. On Android 10 and later MediaStore creates the entry and
     * supplies the stream; before that a File is written directly and its URI comes from
     * FileProvider, whose authority, the package name plus ".fileprovider", must match a provider
     * the app declares. IOException from the stream propagates to the caller.
     */
    public static void savePdf(String name, Context context, String pdfBase64) throws IOException {
        Uri pdf_uri;
        OutputStream outputStream;

        if (Build.VERSION.SDK_INT >= 29) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues valuesPdf = new ContentValues();
            valuesPdf.put(MediaStore.Downloads.DISPLAY_NAME, name + ".pdf");
            valuesPdf.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
            valuesPdf.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            // insert returns the new entry's content URI, which both the output stream and the
            // viewer intent use.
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
        // Closing before startActivity means the viewer reads a complete file.
        outputStream.close();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdf_uri, "application/pdf");
        // NEW_TASK allows starting from any Context. The read grant lets the viewer open the
        // content URI (MediaStore's, or the FileProvider's before Android 10).
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);

        // The toast shows the content URI, not a file-system path.
        Toast.makeText(context, "File has been saved at " + pdf_uri.toString(), Toast.LENGTH_LONG).show();

    }

    /**
     * Creates and shows a non-cancelable dialog only if none is showing, so repeated calls keep a
     * single dialog; getString needs the fragment to be attached.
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
