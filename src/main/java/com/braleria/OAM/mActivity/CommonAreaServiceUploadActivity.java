/*
 * Collects a free-text message and optional photos for a common-area service request, sends them
 * as a SOAP ticket-create call and reports the outcome. onCreate reads the request details from
 * the launching intent and preferences, then wires the buttons. Choosing a photo opens a dialog
 * that starts the camera or gallery with request codes 1 or 2; onActivityResult turns the chosen
 * file into a base64 JPEG, appends an AttachmentItem to attachments and redraws the list through
 * refreshImageList. Submitting checks the message and the network, then runs SubmitTicketTask,
 * which builds the XML from shared fields and attachments, parses the reply into fields and lets
 * onPostExecute act on them.
 */
package com.braleria.OAM.mActivity;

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
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.model.AttachmentItem;
import app.common.core.permission.PermissionHelper;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommonAreaServiceUploadActivity extends TimeoutActivity {
    /**
     * fileName, fileType, fileContent and fileSize are scratch fields: onActivityResult overwrites
     * them for each picked image, and the task's loop overwrites them again for each attachment,
     * so the lasting values live only in each AttachmentItem.
     */
    String fileName = "";
    String fileType = "";
    String fileContent = "";
    String fileSize = "";
    String catName = "";
    String category2 = "";
    String processType = "";
    String tenantNumber = "";
    String floorOam = "";
    TextView registerLabel;
    String serverMessage = "";
    String errorDetail = "";
    /**
     * Output file handed to the camera; the camera result carries no path, so onActivityResult
     * reads the file back from here, and it is kept across recreation through the saved instance
     * state.
     */
    Uri photoUri;

    TextView cancelButton;
    String imageUrl = "";
    String categoryDesc = "";


    String ticketNumber = "";
    String successMessage = "";
    String buildingName = "";
    String unitNo = "";
    TextView buildingNameView;
    String message = "";
    TextView unitNoView;
    TextView bpNoView;
    TextView categoryText;

    LinearLayout selectImageButton;
    /**
     * Ordered list of picked images; delete listeners capture positions in it, so it must be
     * redrawn after every change.
     */
    ArrayList<AttachmentItem> attachments = new ArrayList<>();
    LinearLayout detailsLayout;
    ImageView categoryImage;
    ImageView userImage;
    int selectedImageIndex = 0;
    LinearLayout imageContainer;
    EditText messageEditText;
    ImageView backButton;
    TextView submitButton;
    /**
     * Raw SOAP reply, reset to an empty string before each submission.
     */
    Object ticketResponse;
    ProgressDialog progressDialog;
    String resultStatus;
    PrefsHelper localPrefs;
    String loginTag = "";
    /**
     * Sent as sStatus; stays empty unless the stored loginTag is "tenant_login".
     */
    String status = "";
    ImageView logoImage;
    String logoUrl = "";
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;


    /**
     * Resolves the path, decodes the image, shrinks it when both sides are at least 1024 pixels,
     * then recompresses it as JPEG under 40960 bytes where possible and returns the bytes as
     * base64. Exceptions while resolving or decoding are swallowed, so compression runs on
     * whatever bitmap was last decoded.
     */
    private String encodeImageBase64(String path) {
        String base64_String = "";
        Bitmap bitmap = null;
        try {
            String realPath = getRealPathFromUri(path);
            bitmap = BitmapFactory.decodeFile(realPath);
            // Both sides must reach 1024; a 3000 x 800 image is left at full size.
            if (bitmap.getWidth() >= 1024 && bitmap.getHeight() >= 1024) {
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                bmpFactoryOptions.inSampleSize = 1;
                while (bitmap.getWidth() >= 1024 && bitmap.getHeight() >= 1024) {
                    // The sample size starts at 2 and grows by one per pass, re-decoding the file
                    // each time; the decoder rounds it down to a power of two, so for 4000 x 3000,
                    // size 2 gives 2000 x 1500, size 3 gives the same, and size 4 gives 1000 x
                    // 750, which ends the loop.
                    bmpFactoryOptions.inSampleSize++;
                    bitmap = BitmapFactory.decodeFile(realPath, bmpFactoryOptions);
                }

            }
        } catch (Exception e) {
            e.getMessage();
        }
        int maxSize = 40 * 1024;
        int streamLength = maxSize;
        // Quality starts at 104 so the first pass compresses at 99. Each pass lowers it by 5 (99,
        // 94, 89, ...) until the JPEG is under maxSize, which is 40 * 1024 = 40960 bytes, or the
        // quality cannot go lower. Only the byte length is kept from each trial.
        int compressQuality = 104;
        while (streamLength >= maxSize && compressQuality > 5) {
            ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
            compressQuality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, bmpStream);
            byte[] bmpPicByteArray = bmpStream.toByteArray();
            streamLength = bmpPicByteArray.length;
        }
        // When the loop ends, compressQuality holds the first quality whose output was under 40960
        // bytes (or the lowest one tried), so this pass yields that same size.
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, bmpStream);
        byte[] bmpPicByteArray = bmpStream.toByteArray();
        // Base64.DEFAULT inserts line breaks in the output, and this text is what goes into
        // FileContent.
        base64_String = Base64.encodeToString(bmpPicByteArray, Base64.DEFAULT);

        return base64_String;
    }

    /**
     * Null becomes the literal text "null"; any other value has markup characters escaped, so
     * "A&B" is sent as "A&amp;B".
     */
    private static String xmlText(String value) {
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    /**
     * null is returned whenever encoding throws. This includes the case where the bitmap could
     * not be decoded and stays null, so compress fails.
     */
    private String encodeImageSafe(String path) {
        String base64_String = null;
        try {
            base64_String = encodeImageBase64(path);
        } catch (Exception e) {

        }
        return base64_String;
    }


    /**
     * First treats the URI as a document URI: an id such as "image:42" is split at the colon and
     * "42" is matched against MediaStore _ID to read the DATA column. Any exception on that path,
     * such as a null id before KitKat, a non-document URI or an id without a colon, drops to the
     * fallback that queries the URI itself for DATA.
     */
    private String getRealPathFromUri(String uriString) {
        Uri uri = Uri.parse(uriString);

        try {
            String wholeID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? DocumentsContract.getDocumentId(uri) : null;
            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];
            String[] column = {MediaStore.Images.Media.DATA};
            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);
            // Without a cursor the URI's own path component is returned as the file path.
            if (cursor == null) {
                return uri.getPath();

            }
            int columnIndex = 0;
            try {
                cursor.moveToFirst();
                columnIndex = cursor.getColumnIndex(column[0]);
                String filePath = cursor.getString(columnIndex);
                return filePath;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // The fallback queries the given URI directly and reads its DATA column; again, a null
            // cursor falls back to the URI path.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return uri.getPath();
            }
            cursor.moveToFirst();
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            cursor.close();
            return filePath;

        }
    }

    /**
     * Choices are matched by their label text, and the request codes 1 and 2 used here are the
     * ones onActivityResult dispatches on.
     */
    private void showImageSourceDialog() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(CommonAreaServiceUploadActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The current time in milliseconds makes each capture's file name distinct;
                    // the URI is kept in a field because the camera returns no path.
                    photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "imgnm_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 1);
                } else if (items[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * The connectivity check happens only here, before the task starts; with no connected network
     * only a dialog is shown.
     */
    private void submitTicket() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            new SubmitTicketTask().execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(CommonAreaServiceUploadActivity.this, "NetworkConnection not available.", false);
        }
    }

    /**
     * Builds displayOptions, with noimage_1 shown while loading, for an empty URI and on failure,
     * for the logo and category images, then configures the shared ImageLoader; any exception from
     * that configuration is ignored. onCreate calls this before any displayImage call.
     */
    public void initImageLoader() {
        DisplayImageOptions.Builder diB = new DisplayImageOptions.Builder();
        diB.displayer(new RoundedBitmapDisplayer(0));
        diB.showImageOnLoading(R.drawable.noimage_1);
        diB.showImageForEmptyUri(R.drawable.noimage_1);
        diB.showImageOnFail(R.drawable.noimage_1);
        diB.cacheOnDisc();
        displayOptions = diB.build();
        imageLoader = ImageLoader.getInstance();
        try {
            initImageLoaderWith(CommonAreaServiceUploadActivity.this);
        } catch (Exception e) {

        }
    }

    /**
     * Sets the shared ImageLoader's defaults: memory caching, rounded display with zero radius,
     * power-of-two downsampling and an HttpImageDownloader.
     */
    public void initImageLoaderWith(Context ctx) {
        DisplayImageOptions.Builder diB = new DisplayImageOptions.Builder();
        diB.cacheInMemory();
        diB.displayer(new RoundedBitmapDisplayer(0));
        diB.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions options = diB.build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(ctx);
        builder.imageDownloader(new HttpImageDownloader(ctx, 1000, 1000));
        builder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Rebuilds every row from attachments, decoding each stored file at full size for its
     * thumbnail.
     */
    public void refreshImageList() {
        detailsLayout.removeAllViews();
        for (int i = 0; i < attachments.size(); i++) {
            final int position = i;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view6 = inflater.inflate(R.layout.upload_image_single_view, null);
            ImageView userImage6 = (ImageView) view6.findViewById(R.id.upload_image_single);
            TextView imageName = (TextView) view6.findViewById(R.id.upload_image_filename);
            ImageView deleteImage = (ImageView) view6.findViewById(R.id.delete_image_single);
            int selectedImage = selectedImageIndex;
            userImage6.setImageBitmap(BitmapFactory.decodeFile(attachments.get(i).getFilePath()));
            imageName.setText(attachments.get(i).getFileName());
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing an item and rebuilding all rows renumbers the captured positions;
                    // with three items, deleting index 0 leaves two rows whose listeners hold 0
                    // and 1.
                    attachments.remove(position);
                    refreshImageList();
                }
            });
            detailsLayout.addView(view6);
        }
    }


    /**
     * Results other than RESULT_OK are ignored. Code 1 reads the camera file from photoUri, and
     * code 2 reads the DATA column of the picked gallery URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String path4 = photoUri.getPath();
                if (path4.length() > 0) {
                    // The name is the text after the last slash, so
                    // "/storage/emulated/0/imgnm_1.jpg" gives "imgnm_1.jpg".
                    fileName = path4.substring(path4.lastIndexOf("/") + 1, path4.length());
                    int pos06 = path4.lastIndexOf(".");
                    // The stored content is the recompressed base64 JPEG, not the original file
                    // bytes.
                    fileContent = encodeImageSafe(path4);// Picture data.
                    if (fileContent == null) {
                        TouchIdDialogHelper.showDialogDismissing(CommonAreaServiceUploadActivity.this, "Unable to attach the selected image.", false);
                        return;
                    }
                    // The type is the text after the last dot, "jpg" in the example above.
                    fileType = path4.substring(pos06 + 1);// Type attach .jpg ..
                    // The size is the original file's byte count written as a double, so 2048
                    // bytes becomes "2048.0", regardless of the compressed content's size.
                    fileSize = String.valueOf((double) new File(path4).length());// Size attache
                    AttachmentItem attachmentItem = new AttachmentItem();
                    attachmentItem.setFilePath(path4);
                    attachmentItem.setFileName(fileName);
                    attachmentItem.setFileSize(fileSize);
                    attachmentItem.setFileType(fileType);
                    attachmentItem.setFileContent(fileContent);
                    attachments.add(attachmentItem);
                    refreshImageList();


                }
            } else if (requestCode == 2) {
                Uri selectedImage16 = data.getData();
                String[] filePath16 = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage16, filePath16, null, null, null);
                if (cursor == null) {
                    return;
                }
                // A cursor with no first row, or without the DATA column, gives a null path and
                // the result is dropped.
                int columnIndex16 = cursor.moveToFirst() ? cursor.getColumnIndex(filePath16[0]) : -1;
                String picturePath = columnIndex16 >= 0 ? cursor.getString(columnIndex16) : null;
                if (picturePath == null) {
                    cursor.close();
                    return;
                }
                fileName = picturePath.substring(picturePath.lastIndexOf("/") + 1);
                fileType = picturePath.substring(picturePath.lastIndexOf("."));
                fileContent = encodeImageSafe(picturePath);// Picture data.
                if (fileContent == null) {
                    cursor.close();
                    TouchIdDialogHelper.showDialogDismissing(CommonAreaServiceUploadActivity.this, "Unable to attach the selected image.", false);
                    return;
                }
                int pos6 = picturePath.lastIndexOf(".");
                // The final type excludes the dot, so "photo.png" gives "png", matching the camera
                // branch.
                fileType = picturePath.substring(pos6 + 1);// Type attach .jpg,..
                fileSize = String.valueOf((double) new File(picturePath).length());// Size attache.
                AttachmentItem attachmentItem = new AttachmentItem();
                attachmentItem.setFilePath(picturePath);
                attachmentItem.setFileName(fileName);
                attachmentItem.setFileSize(fileSize);
                attachmentItem.setFileType(fileType);
                attachmentItem.setFileContent(fileContent);
                attachments.add(attachmentItem);
                refreshImageList();
                // The cursor is closed after the item is added and the list is redrawn.
                cursor.close();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the camera result find its file even if this activity is recreated while the camera
        // app is in front.
        outState.putParcelable("photoUri", photoUri);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // photoUri is restored before anything else so a pending camera result can be matched.
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.commonarea_servicereq);
        // The keyboard stays hidden when the screen opens, even though the message field exists.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        submitButton = (TextView) findViewById(R.id.submit);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        messageEditText = (EditText) findViewById(R.id.et_message);
        initImageLoader();
        bpNoView = (TextView) findViewById(R.id.tv_bp_no);
        prefs = PrefsHelper.getPrefs(CommonAreaServiceUploadActivity.this, "login_Prefs", MODE_PRIVATE);
        editor = prefs.edit();
        localPrefs = PrefsHelper.getPrefs(CommonAreaServiceUploadActivity.this, "local_data_Prefs", MODE_PRIVATE);
        localPrefs.edit();
        logoUrl = localPrefs.getString("logourl", "");
        loginTag = prefs.getString("loginTag", "");
        logoImage = (ImageView) findViewById(R.id.wasl_gate_logo);
        buildingNameView = (TextView) findViewById(R.id.building_name);
        unitNoView = (TextView) findViewById(R.id.tv_unit_no);
        registerLabel = (TextView) findViewById(R.id.tv_register_label);
        imageContainer = (LinearLayout) findViewById(R.id.upload_image);
        categoryImage = (ImageView) findViewById(R.id.iv_main_selectCat);
        categoryText = (TextView) findViewById(R.id.tv_main_cat_text);

        messageEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        category2 = getIntent().getStringExtra("cat2");
        catName = getIntent().getStringExtra("catname");
        processType = getIntent().getStringExtra("process_type");
        tenantNumber = getIntent().getStringExtra("tenantNumber");
        floorOam = getIntent().getStringExtra("FL_OAM");
        buildingName = getIntent().getStringExtra("buildngnme");
        unitNo = getIntent().getStringExtra("unitno");
        categoryDesc = getIntent().getStringExtra("category1_desc");
        imageUrl = getIntent().getStringExtra("image_url");
        // The label is "Common Area," followed by the category1_desc extra; a missing extra shows
        // as "null".
        registerLabel.setText("Common Area," + categoryDesc);
        categoryText.setText(catName);
        registerLabel.setTypeface(WebServiceUtil.loadFont(CommonAreaServiceUploadActivity.this, "bold"));
        buildingNameView.setText(buildingName);
        unitNoView.setText("Unit " + unitNo);
        detailsLayout = ((LinearLayout) findViewById(R.id.listview_details));
        // Both images use the displayOptions built by initImageLoader, which must run before these
        // calls.
        imageLoader.displayImage(logoUrl, logoImage, displayOptions, null);
        imageLoader.displayImage(imageUrl, categoryImage, displayOptions, null);
        bpNoView.setText("Bp No." + tenantNumber);
        // Asks the parent not to intercept touches so the attachment list can receive them inside
        // a scrolling parent; returning false lets normal handling continue.
        detailsLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The message is trimmed, so a message of only spaces counts as empty and is
                // rejected.
                message = messageEditText.getText().toString().trim();
                if (message.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing(CommonAreaServiceUploadActivity.this, "Please write message", false);

                } else {
                    submitTicket();

                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(CommonAreaServiceUploadActivity.this, DashboardActivity.class);
                intent.putExtra("tenantNumber", tenantNumber);
                intent.putExtra("unit_no", unitNo);
                // NEW_TASK together with CLEAR_TASK clears the back stack so the dashboard starts
                // a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();


            }
        });

        userImage = (ImageView) findViewById(R.id.userimg);
        backButton = (ImageView) findViewById(R.id.tv_back);
        selectImageButton = ((LinearLayout) findViewById(R.id.select_img));
        selectImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The source dialog opens only when PermissionHelper.checkPermission returns true
                // for CAM; otherwise this listener does nothing more.
                if (PermissionHelper.checkPermission(CommonAreaServiceUploadActivity.this, PermissionHelper.PermissionType.CAM)) {
                    showImageSourceDialog();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (loginTag.equals("tenant_login")) {
            status = "T0099";
        }

    }


    /**
     * onPreExecute runs on the UI thread, doInBackground builds, sends and parses the request, and
     * onPostExecute reads the fields it filled. Clearing those fields first keeps a previous run's
     * values from showing again.
     */
    public class SubmitTicketTask extends android.os.AsyncTask<Void, Void, Object> {
        public void onPreExecute() {
            // From Lollipop on the dialog uses the Material light alert theme.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(CommonAreaServiceUploadActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(CommonAreaServiceUploadActivity.this);
            }
            progressDialog.setMessage("" + getString(R.string.plzWait));
            // Not cancelable, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            ticketResponse = "";
            ticketNumber = "";
            successMessage = "";
            errorDetail = "";
            serverMessage = "";
        }

        @Override
        public Object doInBackground(Void ... params) {
            try {
                int attachmentCount = attachments.size();
                String filelistSB = "";
                // With no attachments filelistSB stays empty and an empty FileList element is
                // sent.
                if (attachmentCount == 0) {
                } else {
                    for (int i = 0; i < attachments.size(); i++) {
                        fileName = attachments.get(i).getFileName();
                        fileType = attachments.get(i).getFileType();
                        fileSize = attachments.get(i).getFileSize();
                        fileContent = attachments.get(i).getFileContent();

                        // Each entry is prepended, so the XML lists attachments in reverse order:
                        // [a, b] becomes the AttachFile for b followed by the one for a.
                        // ContractNo and UnitNo are always empty.
                        filelistSB = "<AttachFile>" + "<ContractNo></ContractNo>" + "<UnitNo></UnitNo>" + "<FileName>" + xmlText(fileName) + "</FileName>" + "<FileType>" + xmlText(fileType) + "</FileType>" + "<FileSize>" + xmlText(fileSize) + "</FileSize>" + "<FileContent>" + xmlText(fileContent) + "</FileContent>" + "</AttachFile>" + filelistSB;
                    }
                }
                // The header has empty Username and Password and takes PartnerID from
                // tenantNumber.
                String soapActionHead = "<Username></Username>" + "<Password></Password>" + "<PartnerID>" + xmlText(tenantNumber) + "</PartnerID>";

                // The values are escaped so they cannot break the request XML
                String soapActionBody = "<OAM_TICKET_CREATE    xmlns=\"http://tempuri.org/\">" + "<sPartnerID>" + xmlText(tenantNumber) + "</sPartnerID>" + "<sRequestType>" + xmlText(processType) + "</sRequestType>" + "<sCategory>" + xmlText(category2) + "</sCategory>" + "<sProductId>" + xmlText(floorOam) + "</sProductId>" + "<sMobile></sMobile>" + "<sCallerID></sCallerID>" + "<sStatus>" + xmlText(status) + "</sStatus>" + "<sTenantName></sTenantName>" + "<sAmount></sAmount>" + "<sReceiptNo></sReceiptNo>" + "<sAppointmentDate></sAppointmentDate>" + "<sAppointmentTime></sAppointmentTime>" + "<sMessage>" + TextUtils.htmlEncode(message) + "</sMessage>" + "<FileList>" + filelistSB + "</FileList>" + "</OAM_TICKET_CREATE>";

                // The reply's toString is parsed as XML; a failure there, or in the call itself,
                // ends in the catch block.
                ticketResponse = WebServiceUtil.invokeSoap(soapActionHead, soapActionBody, CommonAreaServiceUploadActivity.this);
                XmlParser xmlParser = new XmlParser();
                Document document = xmlParser.parseXml(ticketResponse.toString());
                NodeList nodeList = document.getElementsByTagName("Result");
                if (nodeList.getLength() != 0) {
                    // When several Result elements are present, the last one's values overwrite
                    // the earlier ones; Error elements below work the same way.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);
                        ticketNumber = xmlParser.getElementText(element, "EV_OBJECT_ID");
                        resultStatus = xmlParser.getElementText(element, "RESULT_STATUS");
                        successMessage = xmlParser.getElementText(element, "MESSAGE");
                    }
                }
                NodeList errornodeList12 = document.getElementsByTagName("Error");
                if (errornodeList12.getLength() != 0) {
                    for (int i = 0; i < errornodeList12.getLength(); i++) {
                        Element errorElement6 = (Element) errornodeList12.item(i);
                        serverMessage = xmlParser.getElementText(errorElement6, "MESSAGE");
                        errorDetail = xmlParser.getElementText(errorElement6, "ErrorMsg");
                    }
                }
            } catch (Exception e) {
                // Any exception replaces serverMessage with a generic text, while fields already
                // set earlier in the block keep their values.
                serverMessage = "Request could not be submitted. Please try again.";
            }
            // The result always comes back as null. The outcome reaches onPostExecute only through
            // the ticketNumber, successMessage, errorDetail and serverMessage fields.
            return null;
        }

        /**
         * The three checks are independent, so a ticket number and an error message can both act
         * in one run.
         */
        public void onPostExecute(Object result2) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!ticketNumber.equals("")) {
                // The confirmation screen opens on top without finishing this activity.
                Intent callIntent = new Intent(CommonAreaServiceUploadActivity.this, RequestSubmitted.class);
                callIntent.putExtra("ActivityKey", "comminArea_ticket");
                callIntent.putExtra("tenantNumber", tenantNumber);
                callIntent.putExtra("ticketnumber", ticketNumber);
                callIntent.putExtra("succMSG", successMessage);
                callIntent.putExtra("unit_no", unitNo);
                startActivity(callIntent);
            }
            if (!errorDetail.equals("")) {
                TouchIdDialogHelper.showDialogDismissing(CommonAreaServiceUploadActivity.this, errorDetail, false);
            }
            if (!serverMessage.equals("")) {
                TouchIdDialogHelper.showDialogDismissing(CommonAreaServiceUploadActivity.this, serverMessage, false);
            }


        }
    }


}
