/*
 * Shows one rented unit's details from a ContractInfo passed in the Intent, lists its photos and
 * documents fetched from a SOAP service, and lets the user add new ones from the camera or
 * gallery. A tap on the add-photo or upload button sets fileArea ("1" for photos, "2" for
 * documents) and opens a source sheet. onSourceSelected then starts the camera or gallery, and
 * onActivityResult turns the picked file into a Base64 JPEG AttachmentItem in uploadedDocs. Photos
 * then go through a preview dialog and documents through a name dialog, and both lead to
 * uploadFiles; a successful upload calls fetchDocuments to reload the lists. The two AsyncTasks
 * share the response and status-message fields, which the main thread reads in onPostExecute.
 */
package com.braleria.OAM.Phase2;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.adapter.DocumentAdapter;
import app.ui.adapter.PhotoAdapter;
import app.ui.adapter.UploadImageAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.model.AttachmentItem;
import app.model.ContractInfo;
import app.common.core.permission.PermissionHelper;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.AppointmentProfile;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.helper.UploadImageBottomSheet;
import com.braleria.OAM.mActivity.HelpActivity;
import com.braleria.OAM.mActivity.TimeoutActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves as the click listener for its own views and as the listener for the source sheet, whose
 * choice comes back through onSourceSelected.
 */
public class PropertyInnerDetails extends TimeoutActivity implements View.OnClickListener, UploadImageBottomSheet.BottomSheetListener {
    TextView tvUnitNo, tvBpNo, tvBedrooms, tvSquareMeter, tvLocation, tvOwner, tvCoOwner, tvBuildingName;
    TextView btnUploadDoc, tvNoDocument, btnAddPhoto;
    RecyclerView rvPhotos, rvDocs;
    ImageView ivBack, propertyImage;
    /**
     * fileArea is "1" for photos and "2" for documents, the same values the service uses in
     * FILE_AREA. It is set before the source sheet opens, onActivityResult branches on it, and
     * every file in an upload is tagged with its value at upload time.
     */
    String fileName = "", fileType = "", fileArea = "", encodedContent, fileSize;
    Uri imageUri;
    /**
     * Raw service reply shared by both tasks. The tasks set it to "" when a call or parse throws,
     * and onPostExecute treats "" or "251" as no data.
     */
    Object response;
    ProgressDialog progressDialog;
    LinearLayout llHome, llHelp, llProfile, llNoti;
    ImageView ivHome, ivHelp, ivProfile, ivNoti, ivCreateReq;
    View vHome, vHelp, vProfile, vNoti;
    RelativeLayout rlCreateRequest;
    PrefsHelper localPrefs, loginPrefs7;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    ContractInfo contract = new ContractInfo();
    String companyCode = "", salesArea = "", unitNo = "", tenantNumber = "", sizeText = "", ownerName = "";
    /**
     * Status values read from the reply's NewDataSet element. onPostExecute checks them in this
     * order: message, errorMsg, exSubrc, exMsg.
     */
    String message = "", exSubrc = "", exMsg = "", errorMsg = "";
    AttachmentItem currentDoc;
    /**
     * uploadedDocs holds the files picked but not yet sent. areaOneDocs and areaTwoDocs are the
     * photo and document lists that the RecyclerView adapters are built over.
     */
    ArrayList<AttachmentItem> uploadedDocs = new ArrayList<>(), areaOneDocs = new ArrayList<>(), areaTwoDocs = new ArrayList<>();
    /**
     * Set after the first successful upload and never cleared in this activity. Every later fetch
     * in this instance therefore runs without the progress dialog.
     */
    Boolean fileUploaded = false;
    /**
     * Kept as a field so that onActivityResult can dismiss the old preview before it opens a new
     * one with the grown list.
     */
    Dialog imageDialog = null;
    /**
     * Read from local prefs in onCreate. The create-request button only reacts when at least one
     * of these equals "1".
     */
    String maintenanceTab = "", commAreaTab = "", srTab = "";

    /**
     * Decodes the file, shrinks it, and returns the JPEG bytes as Base64 with flag 0 (DEFAULT).
     * Any exception thrown after the first try block ends, such as compress on a null bitmap,
     * reaches the caller uncaught.
     */
    private String encodeImageBase64(String picturePath) {
        Bitmap bm = null;
        try {
            String path = resolveFilePath(picturePath);
            bm = BitmapFactory.decodeFile(path);
            // Downsampling only starts when both sides are at least 1024 pixels. An image of
            // 4000x800 is kept at full size.
            if (bm.getWidth()>=1024&&bm.getHeight()>=1024){
                final BitmapFactory.Options options1 = new BitmapFactory.Options();
                options1.inSampleSize=1;


                // Each pass decodes again with a larger inSampleSize until one side drops below
                // 1024. The decoder rounds the sample size down to a power of two, so 3 acts like
                // 2. For example, 4000x3000 gives 2000x1500 at size 2, the same at size 3, and
                // 1000x750 at size 4, where the loop stops.
                while (bm.getWidth()>=1024&&bm.getHeight()>=1024) {
                    options1.inSampleSize++;
                    bm = BitmapFactory.decodeFile(path,options1);
                }
            }
        } catch (Exception e) {
            // A failed decode is swallowed here. bm may then still be null, and the compress call
            // below throws.
            e.getMessage();
        }
        // Quality starts at 104 so that the first pass, after subtracting 5, compresses at 99.
        int compressVal = 104;
        int byteSize = 40960;
        int outCompressVal = 104;

        byte[] byteArrayImage1 = null;
        ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
        // Lower the JPEG quality in steps of 5 until the image is below 40 KB
        while (byteSize >= 40960) {
            baos1 = new ByteArrayOutputStream();
            // Qualities tried are 99, 94, 89 and so on, and the loop stops at the first one whose
            // output is under 40960 bytes. If even 4 is too large, the next pass passes -1, which
            // Bitmap.compress rejects with an exception.
            compressVal = compressVal - 5;
            outCompressVal = compressVal;
            bm.compress(Bitmap.CompressFormat.JPEG, compressVal, baos1);
            byteArrayImage1 = baos1.toByteArray();
            byteSize = byteArrayImage1.length;
        }

        // Compresses once more at the quality that passed and encodes that output. It yields the
        // same size the loop just measured.
        baos1 = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, outCompressVal, baos1);
        byteArrayImage1 = baos1.toByteArray();
        return Base64.encodeToString(byteArrayImage1, 0);
    }

    /**
     * Wraps the encoding so that any exception yields the text "large file" instead of content.
     * That text then goes into the upload as FileContent.
     */
    private String encodeFileSafely(String path) {
        String encodedContent = "large file";
        try {
            encodedContent = encodeImageBase64(path);
        } catch (Exception e) {
            ;
        }
        return encodedContent;
    }

    /**
     * Maps a content or document Uri string to a file path through MediaStore's DATA column. It
     * first tries the document-id lookup and falls back to querying the Uri itself when anything
     * in that path throws.
     */
    private String resolveFilePath(String uri) {
        String filePath = null;
        Uri _uri = Uri.parse(uri);
        try {
            String wholeID = null;
            // Below KitKat wholeID stays null, so the split below throws and control goes to the
            // fallback query in the catch block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wholeID = DocumentsContract.getDocumentId(_uri);
            }

            // A document id has the form "type:id". For example, "image:42" yields "42", which is
            // matched against the images table's _ID. A plain file path is not a document Uri, so
            // getDocumentId throws and the catch branch runs.
            String id = wholeID.split(":")[1];
            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";


            Cursor cursor = getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);


            // When no cursor comes back, the Uri's own path is returned, so input that is already
            // a path comes back unchanged.
            if (cursor == null)
                return _uri.getPath();
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(column[0]);
                filePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
            return filePath;

        }
        catch (Exception e){
            // Fallback for non-document Uris, for any platform below KitKat, and for any failure
            // above. It reads the DATA column of whatever row the Uri points to.
            Cursor cursor = getContentResolver().query(_uri, null, null, null, null);
            if (cursor == null)
                return _uri.getPath();
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                filePath = cursor.getString(idx);
            } finally {
                cursor.close();
            }
            return filePath;
        }


    }

    /**
     * Starts a fetch only when an active connected network exists; otherwise it shows a dialog and
     * does nothing else.
     */
    private void fetchDocuments() {
        ConnectivityManager connMgr2 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo2 = connMgr2.getActiveNetworkInfo();
        if (networkInfo2 != null && networkInfo2.isConnected()) {
            FetchDocumentsTask fetchDocumentsTask = new FetchDocumentsTask();
            fetchDocumentsTask.execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.", false);
        }
    }

    /**
     * Same connectivity gate as fetchDocuments, but it sends everything currently in uploadedDocs.
     */
    private void uploadFiles() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            UploadDocumentsTask uploadDocumentsTask = new UploadDocumentsTask();
            uploadDocumentsTask.execute();
        } else {
            TouchIdDialogHelper.showDialogDismissing(this, "NetworkConnection not available.", false);
        }
    }

    /**
     * Asks for a display name for a picked document before the upload. The dialog cannot be
     * cancelled by touch, and the close icon dismisses it without uploading and leaves
     * uploadedDocs as it is.
     */
    public void showFileNameDialog() {
        final Dialog dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.doc_upload_dialog_view, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setCancelable(false);
        dialog.show();
        ImageView deleteImage = view.findViewById(R.id.delete_image_single);
        final EditText fileNameInput = view.findViewById(R.id.et_filename);
        TextView submitButton = view.findViewById(R.id.tv_submit_filename);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names that are empty or all whitespace are refused with a field error, and the
                // dialog stays open.
                if (fileNameInput.getText().toString().trim().equals("")){
                    fileNameInput.setError("File name should not be empty");
                }
                else {
                    // currentDoc is the same object that onActivityResult appended to
                    // uploadedDocs, so renaming it changes the name that the upload sends.
                    currentDoc.setFileName(fileNameInput.getText().toString().trim());
                    uploadFiles();
                    dialog.dismiss();
                }
            }
        });
        deleteImage.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));

    }

    /**
     * Must run before anything in onCreate reads localPrefs or loginPrefs7, because both are
     * assigned here.
     */
    public void bindViews() {
        tvUnitNo = findViewById(R.id.tv_unit_no_pd);
        tvBpNo = findViewById(R.id.tv_bp_no_pd);
        loginPrefs7 = PrefsHelper.getPrefs(this, "login_Prefs", 0);
        loginPrefs7.edit();
        tvBedrooms = findViewById(R.id.tv_bedrroom_pid);
        tvSquareMeter = findViewById(R.id.tv_square_meter_pid);
        tvLocation = findViewById(R.id.tv_location_pid);
        tvOwner = findViewById(R.id.tv_ower_pid);
        tvCoOwner = findViewById(R.id.tv_co_ower_pid);
        ivBack = findViewById(R.id.tv_back);
        rvPhotos = findViewById(R.id.rv_properties_photos);
        rvDocs = findViewById(R.id.rc_pro_doc);
        btnAddPhoto = findViewById(R.id.btn_add_pro_photo);
        btnAddPhoto.setOnClickListener(this);
        btnUploadDoc = findViewById(R.id.tv_upload_doc_btn);
        btnUploadDoc.setOnClickListener(this);
        tvNoDocument = findViewById(R.id.tv_no_document_loaded_lebal);
        llHome = findViewById(R.id.ll_home_btn);
        llHelp = findViewById(R.id.ll_help_btn);
        llProfile = findViewById(R.id.ll_profile_btn);
        llNoti = findViewById(R.id.ll_noti_btn);
        ivHome = findViewById(R.id.iv_home);
        ivHelp = findViewById(R.id.iv_help);
        ivProfile = findViewById(R.id.iv_profile);
        ivNoti = findViewById(R.id.iv_noti);
        ivCreateReq = findViewById(R.id.iv_createReq);
        vHome = (View) findViewById(R.id.v_home);
        vHelp = (View) findViewById(R.id.v_help);
        vProfile = (View) findViewById(R.id.v_profile);
        vNoti = (View) findViewById(R.id.v_noti);
        rlCreateRequest = findViewById(R.id.rl_create_Request);
        localPrefs = PrefsHelper.getPrefs(this, "local_data_Prefs", 0);
        localPrefs.edit();
        tvBuildingName = findViewById(R.id.tv_building_name_pd);
        propertyImage = findViewById(R.id.img_properties);
    }

    /**
     * Marks Home as the active bottom tab and the other three as inactive, using icons and the
     * colour of the underline bars.
     */
    public void updateTabIcons() {

        ivHome.setImageResource(R.drawable.home_active3x);
        ivHelp.setImageResource(R.drawable.help_in_active3x);
        ivProfile.setImageResource(R.drawable.profile_in_active3x);
        ivNoti.setImageResource(R.drawable.bell_in_active3x);

        vHome.setBackgroundColor(getResources().getColor(R.color.yellow_primary_color));
        vHelp.setBackgroundColor(getResources().getColor(R.color.white));
        vProfile.setBackgroundColor(getResources().getColor(R.color.white));
        vNoti.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Shows a full-screen list of the photos picked so far. Its add button opens the source sheet
     * again without clearing the list, so photos build up across picks.
     */
    public void showImagePreviewDialog(final ArrayList<AttachmentItem> images) {
        imageDialog = new Dialog(PropertyInnerDetails.this);
        final View view = getLayoutInflater().inflate(R.layout.add_image_dialog_view, null);
        imageDialog.setContentView(view);
        imageDialog.setCancelable(false);
        imageDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        TextView addPhotoButton = view.findViewById(R.id.btn_add_pro_photo);
        ImageView deleteImage = (ImageView) view.findViewById(R.id.delete_image_single_add_dialog);
        TextView submitButton = (TextView) view.findViewById(R.id.tv_submit_filename);
        RecyclerView imageList = view.findViewById(R.id.rv_addimages);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        imageList.setLayoutManager(layoutManager);
        final UploadImageAdapter adapter = new UploadImageAdapter(images, this);
        imageList.setAdapter(adapter);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the area again because onActivityResult reopens this dialog only when
                // fileArea is "1".
                fileArea = "1";
                UploadImageBottomSheet bottomSheet = new UploadImageBottomSheet();
                bottomSheet.show(getSupportFragmentManager(), "");
            }
        });
        // Closing the preview discards every pending photo, so the next add starts from an empty
        // list.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDialog.dismiss();
                uploadedDocs.clear();
            }
        });
        // Uploads only when at least one photo is listed; otherwise it shows a toast and keeps the
        // dialog open.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (images.size() != 0) {
                    imageDialog.cancel();
                    imageDialog.dismiss();
                    uploadFiles();
                } else {
                    Toast.makeText(PropertyInnerDetails.this, "Please select atleast one image", Toast.LENGTH_LONG).show();
                }
            }
        });
        imageDialog.show();
    }

    /**
     * Creates a new dialog only when none is showing, so repeated calls do not stack dialogs. From
     * Lollipop on it uses the Material light alert theme.
     */
    public void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage("" + getString(R.string.plzWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Safe to call when no dialog exists or the dialog is already hidden; it does nothing in
     * either case.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Asks a camera app to write a full-size JPEG to a time-stamped file in external storage. The
     * file's Uri is kept in imageUri for request code 1.
     */
    public void openCamera() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Temp File
        File imagefile = new File(Environment.getExternalStorageDirectory(), "imgnm_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        imageUri = Uri.fromFile(imagefile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        cameraIntent.putExtra("return-data", true);
        // Starting the activity
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * Receives the sheet's choice. "gallery" opens the image picker with request code 2, "camera"
     * opens the camera with code 1, and any other value is ignored.
     */
    @Override
    public void onSourceSelected(String value) {
        if (value.equals("gallery")) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, 2);
        } else if (value.equals("camera")) {
            openCamera();
        }
    }

    /**
     * Handles both sources only when the result is RESULT_OK. A cancelled pick leaves uploadedDocs
     * and the dialogs as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The camera result is read from imageUri, not from data. onSaveInstanceState and
                // onCreate keep it across a recreated activity.
                String img_path = imageUri.getPath();
                if (img_path.length() > 0) {
                    // Everything after the last slash becomes the name, and everything after the
                    // last dot becomes the type. For example, "/x/imgnm_17.jpg" gives the name
                    // "imgnm_17.jpg" and the type "jpg".
                    fileName = img_path.substring(img_path.lastIndexOf("/") + 1, img_path.length());
                    int i = img_path.lastIndexOf(".");
                    encodedContent = encodeFileSafely(img_path);
                    fileType = img_path.substring(i + 1);
                    File file = new File(img_path);
                    // The size is the byte length written as a double. For example, 2048 bytes
                    // becomes "2048.0", and a missing file gives "0.0".
                    fileSize = String.valueOf((double) file.length());
                    currentDoc = new AttachmentItem();
                    currentDoc.setFilePath(img_path);
                    currentDoc.setFileName(fileName);
                    currentDoc.setFileSize(fileSize);
                    currentDoc.setFileType(fileType);
                    currentDoc.setFileContent(encodedContent);
                    uploadedDocs.add(currentDoc);
                    // "1" reopens the photo preview with the whole list, and "2" asks for a
                    // document name. Any other area keeps the item in uploadedDocs but only shows
                    // a toast.
                    if (fileArea.equals("1")) {
                        if (imageDialog != null) {
                            imageDialog.dismiss();
                        }
                        showImagePreviewDialog(uploadedDocs);
                    } else if (fileArea.equals("2")) {
                        showFileNameDialog();
                    } else {
                        Toast.makeText(PropertyInnerDetails.this, "Cannot Upload Document as of now", Toast.LENGTH_LONG).show();
                    }

                }
            } else if (requestCode == 2) {
                Uri selectedImage = data.getData();
                // The audio DATA constant is the same shared column name as the images DATA
                // column, so this reads the picked image's file path.
                String[] filePathColumn = {MediaStore.Audio.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor == null) {
                    Toast.makeText(PropertyInnerDetails.this, "Cannot Upload Document as of now", Toast.LENGTH_LONG).show();
                    return;
                }
                String mediaPath;
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    mediaPath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                // A row without a stored path cannot be read as a file, so the pick is dropped
                // with a toast before anything is added.
                if (mediaPath == null) {
                    Toast.makeText(PropertyInnerDetails.this, "Cannot Upload Document as of now", Toast.LENGTH_LONG).show();
                    return;
                }
                fileName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
                // This value, which keeps the dot, is overwritten two lines below; the type stored
                // is the extension without the dot.
                fileType = mediaPath.substring(mediaPath.lastIndexOf("."));
                encodedContent = encodeFileSafely(mediaPath);
                fileType = mediaPath.substring(mediaPath.lastIndexOf(".") + 1);
                File file = new File(mediaPath);
                fileSize = String.valueOf((double) file.length());
                currentDoc = new AttachmentItem();
                currentDoc.setFilePath(mediaPath);
                currentDoc.setFileName(fileName);
                currentDoc.setFileSize(fileSize);
                currentDoc.setFileType(fileType);
                currentDoc.setFileContent(encodedContent);
                uploadedDocs.add(currentDoc);
                if (fileArea.equals("1")) {
                    if (imageDialog != null) {
                        imageDialog.dismiss();
                    }
                    showImagePreviewDialog(uploadedDocs);
                } else if (fileArea.equals("2")) {
                    showFileNameDialog();
                } else {
                    Toast.makeText(PropertyInnerDetails.this, "Cannot Upload Document as of now", Toast.LENGTH_LONG).show();
                }
            }

        }

    }

    /**
     * Routes taps from the back icon, the bottom tabs, create-request and the two add buttons. The
     * photo and upload buttons do nothing unless the camera permission check passes.
     */
    @Override
    public void onClick(View view) {
        if (view == ivBack) {
            onBackPressed();
        } else if (view == llHelp) {
            Intent i = new Intent(PropertyInnerDetails.this, HelpActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (view == llProfile) {
            Intent i = new Intent(PropertyInnerDetails.this, AppointmentProfile.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (view == llNoti) {
            Intent i = new Intent(PropertyInnerDetails.this, NotificationActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("login", "yes");
            startActivity(i);
        } else if (view == rlCreateRequest) {
            // The bottom sheet for creating a request opens only if at least one of the three
            // request types is switched on with "1".
            if (maintenanceTab.equalsIgnoreCase("1") || commAreaTab.equalsIgnoreCase("1") || srTab.equalsIgnoreCase("1")) {
                DialogFragment pop = new BottomNavFragment("home");
                pop.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
                pop.show(getSupportFragmentManager(), "ticketfragment");
            }
        } else if (view == btnAddPhoto) {
            if (!PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.CAM)) {
                return;
            }
            fileArea = "1";
            // Starts a fresh batch, so photos from an earlier batch that was never submitted are
            // not sent again.
            uploadedDocs.clear();
            UploadImageBottomSheet bottomSheet = new UploadImageBottomSheet();
            bottomSheet.show(getSupportFragmentManager(), "");
        } else if (view == btnUploadDoc) {
            if (!PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.CAM)) {
                return;
            }
            fileArea = "2";
            // A document batch also starts empty, and each picked document is named and sent on
            // its own.
            uploadedDocs.clear();
            UploadImageBottomSheet bottomSheet = new UploadImageBottomSheet();
            bottomSheet.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Saves the camera output Uri so that a result arriving after recreation can still find the
     * captured file.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Order matters: the views and prefs are bound first, then the unit fields are filled from the
     * Intent's "contractListObj" extra, and the document fetch starts last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._property_inner_details);
        bindViews();
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        updateTabIcons();
        maintenanceTab = localPrefs.getString("MAINTENANCE_TAB", "");
        commAreaTab = localPrefs.getString("COMMAREA_TAB", "");
        srTab = localPrefs.getString("SR_TAB", "");
        tenantNumber = loginPrefs7.getString("TENANTNUMBER", "");
        ownerName = loginPrefs7.getString("NAME", "");
        // The extra is required; every getter call below runs on the result without a null check.
        contract = (ContractInfo) getIntent().getSerializableExtra("contractListObj");
        companyCode = contract.getBukrs();
        salesArea = contract.getSgenr();
        unitNo = contract.getUnitNo();
        tvUnitNo.setText("Unit " + contract.getUnitNo());
        tvBpNo.setText("BP No. " + tenantNumber);
        tvBedrooms.setText(contract.getBedrooms());
        tvBuildingName.setText(contract.getBuildingName());
        tvBuildingName.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        tvUnitNo.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        tvBpNo.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        // An empty bedroom value shows " 0"; otherwise the text gets an " Br" suffix. For example,
        // "3" becomes " 3 Br".
        if (!contract.getBedrooms().equals("")) {
            tvBedrooms.setText(" " + contract.getBedrooms() + " Br");
        } else {
            tvBedrooms.setText(" 0");
        }
        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(contract.getImageUrl(), propertyImage, displayOptions, null);
        tvLocation.setText(contract.getLocation());
        // The area text is parsed as a float and rounded, e.g. "120.6" shows as "121"; a value
        // that is not a number shows as it is.
        try {
            sizeText = String.valueOf(Math.round(Float.parseFloat(contract.getMeasValue())));
        } catch (NumberFormatException e) {
            sizeText = contract.getMeasValue();
        }
        tvSquareMeter.setText(sizeText + " " + contract.getMeasUnit());
        tvOwner.setText(ownerName);
        tvCoOwner.setText(ownerName);

        ivBack.setOnClickListener(this);
        llHelp.setOnClickListener(this);
        llProfile.setOnClickListener(this);
        llNoti.setOnClickListener(this);
        rlCreateRequest.setOnClickListener(this);

        fetchDocuments();
    }

    /**
     * Loads the unit's stored files and splits them into photos and documents. It runs on every
     * onCreate and after each successful upload.
     */
    public class FetchDocumentsTask extends AsyncTask<Void, Void, Object> {
        // Filled in the background and copied into the shown lists on the main thread.
        final ArrayList<AttachmentItem> photos = new ArrayList<>(), docs = new ArrayList<>();

        @Override
        public void onPreExecute() {
            // After an upload the progress dialog has just been hidden, and this refresh runs
            // without showing it again.
            if (!fileUploaded) {
                showProgress();
            }
            response = "";
        }

        @Override
        public Object doInBackground(Void... voids) {
            try {
                String credentialsXml = "<Username></Username><Password></Password><PartnerID></PartnerID>";
                // The request names the unit by company code, sales area and unit number, all
                // taken from the contract in onCreate.
                String dataXML = "<OAM_BUILDING_FILES_GET xmlns=\"http://tempuri.org/\"><sBukrs>" + companyCode + "</sBukrs><sSgenr>" + salesArea + "</sSgenr><sUnit>" + unitNo + "</sUnit></OAM_BUILDING_FILES_GET>";
                response = WebServiceUtil.invokeSoap(credentialsXml, dataXML, PropertyInnerDetails.this);
                XmlParser parser = new XmlParser();
                Document doc = parser.parseXml(response.toString());
                NodeList unitNodeList = doc.getElementsByTagName("DATA");
                photos.clear();
                docs.clear();
                if (unitNodeList.getLength() != 0) {
                    for (int a = 0; a < unitNodeList.getLength(); a++) {
                        Element e = (Element) unitNodeList.item(a);
                        // Each DATA element with FILE_AREA "1" becomes a photo and with "2" a
                        // document. Elements with any other area are skipped.
                        if (parser.getValue(e, "FILE_AREA").equals("1")) {
                            AttachmentItem item = new AttachmentItem();
                            item.setFileName(parser.getValue(e, "FILE_NAME"));
                            item.setFileUrl(parser.getValue(e, "FILE_URL"));
                            item.setFileType(parser.getValue(e, "FILE_TYPE"));
                            photos.add(item);
                        } else if (parser.getValue(e, "FILE_AREA").equals("2")) {
                            AttachmentItem item = new AttachmentItem();
                            item.setFileName(parser.getValue(e, "FILE_NAME"));
                            item.setFileUrl(parser.getValue(e, "FILE_URL"));
                            item.setFileType(parser.getValue(e, "FILE_TYPE"));
                            docs.add(item);
                        }
                    }
                }
                // Cleared before parsing so that an empty NewDataSet leaves no status from an
                // earlier call. With several NewDataSet elements the last one wins.
                exMsg = "";
                message = "";
                errorMsg = "";
                exSubrc = "";
                NodeList nList = doc.getElementsByTagName("NewDataSet");
                if (nList.getLength() != 0) {
                    for (int a = 0; a < nList.getLength(); a++) {
                        Element e = (Element) nList.item(a);
                        errorMsg = parser.getValue(e, "ErrorMsg");
                        message = parser.getValue(e, "Message");
                        exSubrc = parser.getValue(e, "EX_SUBRC");
                        exMsg = parser.getValue(e, "EX_MSG");
                    }
                }
            } catch (
                    Exception e) {
                // A failed call or parse leaves the response empty, and onPostExecute reports that
                // as no data.
                response = "";
            }
            return null;
        }

        /**
         * Runs on the main thread. Only an EX_SUBRC of "0" with an empty message and errorMsg
         * replaces the shown lists; an empty exMsg otherwise ends silently.
         */
        @Override
        public void onPostExecute(Object o) {
            hideProgress();
            if (response.toString().equals("251") || response.toString().equals("")) {
                TouchIdDialogHelper.showDialogDismissing(PropertyInnerDetails.this, "No data found, Kindly logout and login again", false);
            } else {
                if (!message.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing(PropertyInnerDetails.this, message, false);
                } else if (!errorMsg.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing(PropertyInnerDetails.this, errorMsg, false);
                } else if (exSubrc.equals("0")) {
                    areaOneDocs.clear();
                    areaOneDocs.addAll(photos);
                    areaTwoDocs.clear();
                    areaTwoDocs.addAll(docs);
                    // Notifies any adapter already attached; each one was built over these same
                    // list objects, which were just cleared and refilled.
                    if (rvPhotos.getAdapter() != null) {
                        rvPhotos.getAdapter().notifyDataSetChanged();
                    }
                    if (rvDocs.getAdapter() != null) {
                        rvDocs.getAdapter().notifyDataSetChanged();
                    }
                    // The photo adapter is only replaced when there are photos, so an empty result
                    // keeps the current adapter.
                    if (areaOneDocs.size() != 0) {
                        RecyclerView.LayoutManager horizontalNumber = new LinearLayoutManager(PropertyInnerDetails.this, LinearLayoutManager.HORIZONTAL, false);
                        rvPhotos.setLayoutManager(horizontalNumber);
                        RecyclerView.Adapter photoAdapter = new PhotoAdapter(areaOneDocs, PropertyInnerDetails.this, "");
                        rvPhotos.setAdapter(photoAdapter);
                        photoAdapter.notifyDataSetChanged();
                        btnAddPhoto.setText("Add more");
                    }
                    // Documents get a new vertical adapter. When none come back, the "no document"
                    // label is shown and the old adapter stays in place.
                    if (areaTwoDocs.size() != 0) {
                        RecyclerView.LayoutManager verticalNumber = new LinearLayoutManager(PropertyInnerDetails.this, LinearLayoutManager.VERTICAL, false);
                        rvDocs.setLayoutManager(verticalNumber);
                        RecyclerView.Adapter documentAdapter = new DocumentAdapter(areaTwoDocs, PropertyInnerDetails.this);
                        rvDocs.setAdapter(documentAdapter);
                        rvDocs.stopNestedScroll();
                        documentAdapter.notifyDataSetChanged();
                        tvNoDocument.setVisibility(View.GONE);
                        btnUploadDoc.setText("Add more");
                    } else {
                        tvNoDocument.setVisibility(View.VISIBLE);
                    }
                } else if (exMsg.equals("")) {
                    return;
                } else {
                    TouchIdDialogHelper.showDialogDismissing(PropertyInnerDetails.this, exMsg, false);
                }
            }
        }
    }

    /**
     * Sends every file in uploadedDocs in a single request and triggers a refresh when the service
     * reports success.
     */
    public class UploadDocumentsTask extends AsyncTask<Void, Void, Object> {

        /**
         * Clears the shared status fields so that values left by an earlier fetch cannot be read
         * as this upload's result.
         */
        @Override
        public void onPreExecute() {
            showProgress();
            response = "";
            exMsg = "";
            message = "";
            errorMsg = "";
            exSubrc = "";
        }

        @Override
        public Object doInBackground(Void... voids) {
            try {
                String strXml = "", dataXML = "", credentialsXml = "";
                int fileListSize;
                fileListSize = uploadedDocs.size();
                if (fileListSize != 0) {
                    for (int i = 0; i < uploadedDocs.size(); i++) {
                        fileName = uploadedDocs.get(i).getFileName();
                        fileType = uploadedDocs.get(i).getFileType();
                        fileSize = uploadedDocs.get(i).getFileSize();
                        encodedContent = uploadedDocs.get(i).getFileContent();
                        // Only the file name is HTML-escaped. Type and content are inserted as
                        // they are, and the Base64 alphabet contains no XML markup characters.
                        String file = "<ZSTR_BUILDING_FILE><fileName>" + TextUtils.htmlEncode(fileName) + "</fileName><FileType>" + fileType + "</FileType><FileContent>" + encodedContent + "</FileContent><FileArea>" + fileArea + "</FileArea><FileURL></FileURL></ZSTR_BUILDING_FILE>";
                        // Each entry is put in front of the earlier ones, so the list goes out in
                        // reverse pick order. For example, A then B is sent as B, A.
                        strXml = file + strXml;
                    }
                }
                credentialsXml = "<Username></Username><Password></Password><PartnerID></PartnerID>";
                // The request names the same unit as the fetch and wraps every file entry in a
                // single FileList element.
                dataXML = "<OAM_BUILDING_FILE xmlns=\"http://tempuri.org/\"><sBukrs>" + companyCode + "</sBukrs><sSgenr>" + salesArea + "</sSgenr><sUnit>" + unitNo + "</sUnit><FileList>" + strXml + "</FileList></OAM_BUILDING_FILE>";
                response = WebServiceUtil.invokeSoap(credentialsXml, dataXML, PropertyInnerDetails.this);
                Document doc = null;
                XmlParser parser = new XmlParser();
                doc = parser.parseXml(response.toString());
                NodeList nodeList1 = doc.getElementsByTagName("AMENITY");
                NodeList nList = doc.getElementsByTagName("NewDataSet");
                // Reads the status from the last NewDataSet element, the same way
                // FetchDocumentsTask does.
                if (nList.getLength() != 0) {
                    for (int a = 0; a < nList.getLength(); a++) {
                        Element e = (Element) nList.item(a);
                        errorMsg = parser.getValue(e, "ErrorMsg");
                        message = parser.getValue(e, "Message");
                        exSubrc = parser.getValue(e, "EX_SUBRC");
                        exMsg = parser.getValue(e, "EX_MSG");
                    }
                }
            } catch (Exception e) {
                response = "";
            }
            return null;
        }

        /**
         * Uses the same status order as the fetch. On success it marks fileUploaded and reloads
         * the lists instead of showing a message.
         */
        @Override
        public void onPostExecute(Object o) {
            hideProgress();
            if (response.toString().equals("251") || response.toString().equals("")) {
                TouchIdDialogHelper.showDialogDismissing(PropertyInnerDetails.this, "No data found, Kindly logout and login again", false);
            } else {
                if (!message.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing(PropertyInnerDetails.this, message, false);
                } else if (!errorMsg.equals("")) {
                    TouchIdDialogHelper.showDialogDismissing(PropertyInnerDetails.this, errorMsg, false);
                } else if (exSubrc.equals("0")) {
                    // Set before the reload so that FetchDocumentsTask's onPreExecute skips the
                    // progress dialog.
                    fileUploaded = true;
                    fetchDocuments();
                } else if (exMsg.equals("")) {
                    return;
                } else {
                    TouchIdDialogHelper.showDialogDismissing(PropertyInnerDetails.this, exMsg, false);
                }
            }
        }
    }
}
