/*
 * Collects a maintenance request (appointment date and time, a message and optional photo
 * attachments) and submits it as a SOAP ticket, then opens a confirmation screen or shows the
 * returned error. onCreate reads the category, tenant and unit details from the launching intent
 * and wires the buttons. Camera or gallery picks come back through onActivityResult, which
 * compresses each image to Base64 inside an AttachmentItem in the attachments list that
 * refreshAttachments redraws. Submitting validates the fields, checks connectivity and runs
 * SubmitTicketTask, which builds the XML from activity fields and writes its results back into
 * shared fields that onPostExecute reads on the UI thread.
 */
package com.braleria.OAM.mActivity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MaintenanceRequestUploadActivity extends TimeoutActivity implements View.OnClickListener{
	
	LinearLayout dateButton,timeButton ;
	TextView dateText,timeText;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	TextView submitButton;
	EditText messageInput;
	LinearLayout uploadLayout;
	ImageView userImage,categoryImage,logoImage;
	ImageView backIcon;
	TextView cancelButton;
	LinearLayout selectImageLayout;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	PrefsHelper localDataPrefs;
	String imageUrl="",catDescription="";
	TextView bpNumberText,mainCatText,registerLabelText,buildingNameText, unitNoText;
	DatePickerDialog datePickerDialog;
	TimePickerDialog timePickerDialog;
	Object ticketResponse;
	ProgressDialog progressDialog;
	
	/**
	 * Request values shared between the UI thread and SubmitTicketTask; the task reads cat2,
	 * processType, flSales, status, the appointment fields and message when it builds the XML.
	 */
	String tenantNumber,fileName="",fileType="",appointmentDate="",appointmentTime="",message="",cat1="",cat2="",processType="",flSales="";
	/**
	 * Result fields written by doInBackground and checked by onPostExecute; onPreExecute resets
	 * most of them so an earlier submission cannot leak into the next one.
	 */
	String fileContent="",fileSize="",resultStatus,serverMessage="",errorMsg="",ticketNumber="",successMessage="";
	String buildingName ="", unitNo ="";
	/**
	 * Target file of the camera capture, saved in onSaveInstanceState and restored in onCreate so
	 * the result can still be found if the activity is recreated while the camera app is in front.
	 */
	Uri photoUri;
	/**
	 * Attachments in the order they were added; refreshAttachments shows them in this order, while
	 * the request lists them in reverse.
	 */
	ArrayList<AttachmentItem> attachments = new ArrayList<AttachmentItem>();
	/**
	 * Request code of the most recent pick: 1 for camera, 2 for gallery, 0 before any pick.
	 */
	int sourceType = 0;
	String loginTag = "";
	String status = "";
	String logoUrl = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture target before any camera result is delivered to onActivityResult.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.maintenance_service_req);
		buildingNameText = (TextView) findViewById(R.id.building_name);
		unitNoText = (TextView) findViewById(R.id.tv_unit_no);
		registerLabelText = (TextView) findViewById(R.id.tv_register_label);
		// Must run before the displayImage calls below, because it sets displayOptions and
		// initializes the shared ImageLoader they use.
		initImageLoader();
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		prefs = PrefsHelper.getPrefs(MaintenanceRequestUploadActivity.this, "login_Prefs", Context.MODE_PRIVATE);
		editor = prefs.edit();
		localDataPrefs = PrefsHelper.getPrefs(MaintenanceRequestUploadActivity.this, "local_data_Prefs", Context.MODE_PRIVATE);
		localDataPrefs.edit();
		// loginTag decides the ticket status below; a missing key yields an empty string, leaving
		// status empty.
		loginTag = prefs.getString("loginTag", "");
		logoUrl = localDataPrefs.getString("logourl", "");
		dateButton = (LinearLayout) findViewById(R.id.btn_date);
		logoImage = (ImageView) findViewById(R.id.wasl_gate_logo);
		timeButton = (LinearLayout) findViewById(R.id.btn_time);
		dateText = (TextView) findViewById(R.id.in_date);
		submitButton = (TextView) findViewById(R.id.submit);
		messageInput = (EditText) findViewById(R.id.et_message);
		messageInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// cat1 is only displayed, while cat2 is the category actually sent in sCategory.
		cat1 = getIntent().getStringExtra("cat1");
		cat2 = getIntent().getStringExtra("cat2");
		processType = getIntent().getStringExtra("process_type");
		tenantNumber = getIntent().getStringExtra("tenantNumber");
		flSales = getIntent().getStringExtra("FL_SALES");
		buildingName = getIntent().getStringExtra("buildngnme");
		unitNo = getIntent().getStringExtra("unitno");
		bpNumberText = (TextView) findViewById(R.id.tv_bp_no);
		bpNumberText.setText("BP No." + tenantNumber);
		imageUrl = getIntent().getStringExtra("imageURL");
		catDescription = getIntent().getStringExtra("cat_dec");
		categoryImage = (ImageView) findViewById(R.id.iv_main_selectCat);
		imageLoader.displayImage(logoUrl, logoImage, displayOptions, null);
		if(imageUrl!=null && !imageUrl.equals("")){
			imageLoader.displayImage(imageUrl, categoryImage, displayOptions, null);}
		// Only tenant logins send the status code; for any other loginTag the sStatus element is
		// sent empty.
		if(loginTag.equals("tenant_login"))
			status = "T0099";
		uploadLayout = (LinearLayout) findViewById(R.id.upload_image);
		mainCatText = (TextView) findViewById(R.id.tv_main_cat_text);
		mainCatText.setText(cat1);
		registerLabelText.setText("Maintenance," + catDescription);
		buildingNameText.setText(buildingName);
		unitNoText.setText("Unit " + unitNo);
		imageListLayout = (LinearLayout)findViewById(R.id.listview_details);  
		imageListLayout.setOnTouchListener(new View.OnTouchListener() {  
			// Setting on Touch Listener for handling the touch inside ScrollView  
			@Override  
			public boolean onTouch(View v, MotionEvent event) {  
				// Disallow the touch request for parent scroll on touch of child view  
				v.getParent().requestDisallowInterceptTouchEvent(true);  
				return false;  
			}  
		});  
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View arg0) {
				// Date and time are read from the labels the pickers fill in, so an untouched
				// picker leaves an empty string that the checks below reject.
				appointmentDate = dateText.getText().toString();
				appointmentTime = timeText.getText().toString();
				message = messageInput.getText().toString().trim();

				// Checks run in order and only the first missing field is reported; the message is
				// trimmed first, so whitespace alone counts as empty.
				if(appointmentDate.equals(""))
					TouchIdDialogHelper.showDialogDismissing(MaintenanceRequestUploadActivity.this,"Please select date", false);
				else if(appointmentTime.equals(""))
					TouchIdDialogHelper.showDialogDismissing(MaintenanceRequestUploadActivity.this,"Please select time", false);
				else if(message.equals(""))
					TouchIdDialogHelper.showDialogDismissing(MaintenanceRequestUploadActivity.this,"Please write message", false);

				else
					checkNetworkAndSubmit();
			}
		});
		timeText = (TextView) findViewById(R.id.in_time);
		userImage = (ImageView) findViewById(R.id.userimg);
		backIcon = (ImageView) findViewById(R.id.tv_back);
		dateButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		selectImageLayout = (LinearLayout) findViewById(R.id.select_img);
		selectImageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View arg0) {

				// The source dialog opens only when the camera permission check passes; otherwise
				// the tap does nothing here.
				if (PermissionHelper.checkPermission(MaintenanceRequestUploadActivity.this, PermissionHelper.PermissionType.CAM)) {
					showImageSourceDialog();
				}

			}
		});
		backIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View arg0) {
				onBackPressed();
			}
		});
		// Replaces the listener set earlier on this button; the flags clear the task so the
		// dashboard becomes the only screen and back does not return here.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaintenanceRequestUploadActivity.this, DashboardActivity.class);
				intent.putExtra("tenantNumber", tenantNumber);
				intent.putExtra("unit_no", unitNo);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				MaintenanceRequestUploadActivity.this.startActivity(intent);
				finish();
			}

		});






	}
	/**
	 * Decodes the image, downsamples it until at least one side is under 1024 pixels, then
	 * re-encodes it as JPEG at falling quality until the bytes fit the limit, and returns the
	 * Base64 text.
	 */
	private String toBase64Image(String imagePath) {
		Bitmap bm= null;
		try {
			imagePath = getRealPathFromUri(imagePath);
			bm = BitmapFactory.decodeFile(imagePath);
			// Sample size grows by one per pass and the file is decoded again each time; a
			// 4000x3000 photo ends at a sample size of 4, about 1000x750, because the loop stops
			// once either side drops below 1024.
			if (bm.getWidth()>=1024 && bm.getHeight()>=1024) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				while (bm.getWidth()>=1024 && bm.getHeight()>=1024) {
					options.inSampleSize++;
					bm = BitmapFactory.decodeFile(imagePath,options);
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
		// The first pass subtracts 5, so encoding starts at quality 99 and steps down 94, 89 and
		// so on.
		int quality = 60 + 44;
		byte[] b;
		// Size limit of 40960 bytes for the encoded JPEG; e.g. if quality 99 gives 50000 bytes and
		// 94 gives 38000, the loop stops at 94.
		int biffLength = 10 * 1024 * 4;
		// Lower the JPEG quality until the encoded image is below the size limit or the quality
		// cannot go lower
		do {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			quality -= 5;
			bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			byte[] bytes = baos.toByteArray();
			b = bytes;
		} while(b.length >= biffLength && quality > 5);
		// Encodes once more at the quality the loop settled on; the result matches the last loop
		// pass.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		byte[] imageBytes = baos.toByteArray();
		String s = Base64.encodeToString(imageBytes, Base64.DEFAULT);
		return s;
	}

	private String encodeImageSafely(String imagePath) {
		// If encoding throws for any reason, null is returned instead of Base64 data.
		String encodedImage = null;
		try {
			encodedImage = toBase64Image(imagePath);
		}
		catch(Exception e){}
		return encodedImage;
	}
	/**
	 * Resolves a picked image to a file path in two ways: first through the document id looked up
	 * by _ID in MediaStore, and on any exception by querying the Uri itself for its DATA column.
	 */
	private String getRealPathFromUri(String contentUri){
		String result ;
		Uri photoPath = Uri.parse(contentUri);
		try{
			String document_id = "";
			// Below API 19 the id stays empty, so the split has no second part and throws, which
			// sends resolution to the fallback query.
			if(Build.VERSION.SDK_INT >= 19)
				document_id = DocumentsContract.getDocumentId(photoPath);
			// Document ids have the form type:number; only the part after the colon matches a
			// MediaStore _ID.
			document_id = document_id.split(":")[1];

			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = MaintenanceRequestUploadActivity.this.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, MediaStore.Images.Media._ID + "=?", new String[]{document_id},null);
			// With no cursor the path part of the Uri is used as is.
			if (cursor == null) {
				result = photoPath.getPath();
			} else {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(projection[0]);
				result = cursor.getString(idx);
				cursor.close();
			}
		}catch(Exception e){
			// Exceptions thrown by this fallback query are not caught here and propagate to the
			// caller.
			Cursor cursor = MaintenanceRequestUploadActivity.this.getContentResolver().query(photoPath, null, null, null, null);
			if (cursor == null) {
				result = photoPath.getPath();
			} else {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				result = cursor.getString(idx);
				cursor.close();
			}
		}
		return result;
	}
	private void showImageSourceDialog() {
		final CharSequence[] items = { "Take Photo", "Choose from Gallery",
				"Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(MaintenanceRequestUploadActivity.this);
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Items are matched by their label text, so renaming a label in the array requires
				// changing the matching comparison too.
				if (items[item].equals("Take Photo")) {
					StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// A timestamped name keeps each capture in its own file; the Uri is stored in
					// the field because the camera result does not return it.
					photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "imgnm_" + System.currentTimeMillis() + ".jpg"));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					intent.putExtra("return-data", true);
					// Request codes 1 and 2 are the values onActivityResult branches on.
					startActivityForResult(intent, 1);
				} else if (items[item].equals("Choose from Gallery")) {
					//Open Image
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 2);
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}
	//net connection check
	private void checkNetworkAndSubmit() {
		final android.net.ConnectivityManager manager = (android.net.ConnectivityManager) MaintenanceRequestUploadActivity.this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final android.net.NetworkInfo networkInfo = manager
				.getActiveNetworkInfo();

		boolean isNetworkAvailable;
		// Submission starts only when an active network reports connected; with no active network
		// the user gets a message and nothing is sent.
		if (networkInfo != null && networkInfo.isConnected()) {
			isNetworkAvailable = true;
		} else {
			isNetworkAvailable = false;

		}
		if (isNetworkAvailable) {

			new SubmitTicketTask().execute();
		} else {
			TouchIdDialogHelper.showDialogDismissing(MaintenanceRequestUploadActivity.this,
					"NetworkConnection not available.", false);
		}

	}

	// Escapes characters that would break the XML request body
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// The ampersand has to be replaced first, otherwise the & in the inserted &lt; and &gt;
		// would be escaped a second time. Quotes are left alone because the value only appears as
		// element text.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Posts the ticket on a background thread; results travel through activity fields rather than
	 * the return value, which is always null.
	 */
	public class SubmitTicketTask extends AsyncTask<Void, Void, Object> {
		@Override
		public void onPreExecute() {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				progressDialog = new ProgressDialog(MaintenanceRequestUploadActivity.this,
						android.R.style.Theme_Material_Light_Dialog_Alert);
			} else {
				progressDialog = new ProgressDialog(MaintenanceRequestUploadActivity.this);
			}
			progressDialog.setMessage(getString(R.string.plzWait)
					+ "");
			// The non-cancelable dialog blocks a second submission until onPostExecute dismisses
			// it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			ticketResponse = "";
			ticketNumber = "";
			successMessage = "";
			errorMsg = "";
			serverMessage = "";
		}

		@Override
		public Object doInBackground(Void... arg0) {

			try {

				// Each attachment is prepended, so attachments A then B are sent as B's AttachFile
				// followed by A's.
				String fileCotent3="";
				if(attachments.size() != 0){
					for(int i=0;i<attachments.size();i++){
						fileName = attachments.get(i).getFileName();
						fileType = attachments.get(i).getFileType();
						fileSize = attachments.get(i).getFileSize();
						fileContent = attachments.get(i).getFileContent();
						// Only the file name is escaped; the content is Base64 text, which has no
						// characters escapeXml would replace.
						fileCotent3 = "<AttachFile><ContractNo></ContractNo><UnitNo></UnitNo><FileName>"+escapeXml(fileName)+"</FileName><FileType>"+fileType+"</FileType>"+
								"<FileSize>"+fileSize+"</FileSize><FileContent>"+fileContent+"</FileContent></AttachFile>"+fileCotent3; 

					}}
				// Header block of the SOAP call, with empty credentials and the tenant number as
				// PartnerID.
				String srtHeadEd = "<Username></Username>" +
						"<Password></Password>" +
						"<PartnerID>"+tenantNumber+"</PartnerID>";

				String strEdit = "<OAM_TICKET_CREATE     xmlns=\"http://tempuri.org/\">"+
						"<sPartnerID>"+ tenantNumber +"</sPartnerID>"+ 
						"<sRequestType>"+processType+"</sRequestType>"+
						"<sCategory>"+ cat2 +"</sCategory>"+
						"<sProductId>"+ flSales +"</sProductId>"+
						"<sMobile></sMobile>"+ 
						"<sCallerID></sCallerID>"+ 
						"<sStatus>"+status+"</sStatus>"+
						"<sTenantName></sTenantName>"+
						"<sAmount></sAmount>"+
						"<sReceiptNo></sReceiptNo>"+
						"<sAppointmentDate>"+appointmentDate+"</sAppointmentDate>"+
						"<sAppointmentTime>"+appointmentTime+"</sAppointmentTime>"+
						"<sMessage>"+escapeXml(message)+"</sMessage>"+
						"<FileList>"+fileCotent3+"</FileList>"+
						"</OAM_TICKET_CREATE>";

				// Any exception from here down is caught and reported through errorMsg.
				// onPostExecute reads the result fields, not the returned
				// value.
				ticketResponse = WebServiceUtil.invokeSoap(srtHeadEd, strEdit, MaintenanceRequestUploadActivity.this);
				XmlParser parser3 = new XmlParser();
				Document doc3 = parser3.parseXml(ticketResponse.toString());


				// If several Result elements come back, the loop leaves the values of the last
				// one.
				NodeList nodes3 = doc3.getElementsByTagName("Result");
				if(nodes3.getLength() != 0){
					for (int i = 0; i < nodes3.getLength(); i++) {
						Element e = (Element) nodes3.item(i);
						ticketNumber = parser3.getElementText(e,"EV_OBJECT_ID");
						resultStatus = parser3.getElementText(e,"RESULT_STATUS");
						successMessage = parser3.getElementText(e,"MESSAGE");
					}}
				// Error elements are read independently of Result, so a response can fill both the
				// ticket number and an error message.
				NodeList nodes7 = doc3.getElementsByTagName("Error");

				if(nodes7.getLength() != 0){
					for (int i = 0; i < nodes7.getLength(); i++) {
						Element e7 = (Element) nodes7.item(i);
						serverMessage = parser3.getElementText(e7,"MESSAGE");
						errorMsg =  parser3.getElementText(e7,"ErrorMsg");
					}

				}
			}
			catch (Exception e) {
				// Any failure, from the network call or from parsing, ends here with a generic
				// message.
				errorMsg = "Unable to submit request. Please try again.";
			}
			return null;
		}

		@Override
		public void onPostExecute(Object result) {
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Success, error and server messages are checked independently, so a ticket screen and
			// one or two dialogs can all appear for one response.
			if(!ticketNumber.equals("")){
				Intent serviceIntent = new Intent(MaintenanceRequestUploadActivity.this,RequestSubmitted.class);
				serviceIntent.putExtra("tenantNumber", tenantNumber);
				serviceIntent.putExtra("ActivityKey", "maintenance_ticket");
				serviceIntent.putExtra("ticketnumber", ticketNumber);
				serviceIntent.putExtra("succMSG", successMessage);
				serviceIntent.putExtra("unit_no", unitNo);
				MaintenanceRequestUploadActivity.this.startActivity(serviceIntent);
			}
			if(!errorMsg.equals("")){
				TouchIdDialogHelper.showDialogDismissing(MaintenanceRequestUploadActivity.this,
						errorMsg, false);

			}
			if(!serverMessage.equals("")){
				TouchIdDialogHelper.showDialogDismissing(MaintenanceRequestUploadActivity.this,
						serverMessage, false);

			}

		}

	}
	/**
	 * Display options used for the images on this screen: a shared placeholder for loading, empty
	 * Uri and failure, and caching on disk.
	 */
	public void initImageLoader(){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.displayer(new RoundedBitmapDisplayer(0));
		builder.showImageOnLoading(R.drawable.noimage_1);
		builder.showImageForEmptyUri(R.drawable.noimage_1);
		builder.showImageOnFail(R.drawable.noimage_1);
		builder.cacheOnDisc(); 
		displayOptions = builder.build();
		imageLoader = ImageLoader.getInstance();

		// Exceptions from configuring the loader are swallowed so the screen still opens.
		try {
			configureImageLoader(MaintenanceRequestUploadActivity.this);
		} catch (Exception e) {
		}

	}
	/**
	 * Sets up the global ImageLoader with memory caching, rounded display and power-of-two
	 * downscaling as defaults, plus the custom HTTP downloader.
	 */
	public void configureImageLoader(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory().displayer(new RoundedBitmapDisplayer(50)).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();

		ImageLoaderConfiguration.Builder builder = new
				ImageLoaderConfiguration.Builder(context)
				.imageDownloader(new HttpImageDownloader(context,1000, 1000))
				.defaultDisplayImageOptions(options);


		ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init(config);
	}


	/**
	 * Container for the attachment rows, assigned in onCreate.
	 */
	LinearLayout imageListLayout;
	/**
	 * Rebuilds every attachment row from scratch, so the row index captured for delete always
	 * matches the current list position.
	 */
	public void refreshAttachments()
	{
		imageListLayout.removeAllViews();
		for(int i=0;i<attachments.size();i++)
		{
			// Captured copy of the loop index for the delete listener.
			final int index = i;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View singleImage = inflater.inflate(R.layout.upload_image_single_view, null);
			ImageView imgSingleImage = (ImageView) singleImage.findViewById(R.id.upload_image_single);
			TextView txtFileName = (TextView) singleImage.findViewById(R.id.upload_image_filename);
			ImageView btnDeleteImage = (ImageView) singleImage.findViewById(R.id.delete_image_single);
			if(sourceType==1)
			{
				Bitmap bMap = BitmapFactory.decodeFile(attachments.get(i).getFilePath());
				imgSingleImage.setImageBitmap(bMap);
			}
			else
			{
				Bitmap bMap = BitmapFactory.decodeFile(attachments.get(i).getFilePath());
				imgSingleImage.setImageBitmap(bMap);
			}
			txtFileName.setText(attachments.get(i).getFileName());
			btnDeleteImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					// Removing and then redrawing renumbers the remaining rows, so later deletes
					// still hit the right item.
					attachments.remove(index);
					refreshAttachments();					
				}
			});
			imageListLayout.addView(singleImage);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed picks are ignored, with no change to the list.
		if (resultCode == RESULT_OK) {
			if(requestCode == 1){//camera
				sourceType = requestCode;
				// Uses the path stored before launch or restored after recreation, since the
				// camera intent writes to that file.
				String filePath = photoUri.getPath();

				if(filePath.length() <= 0){
					return;
				}else{
					// Takes the text after the last slash, e.g. /storage/imgnm_123.jpg gives
					// imgnm_123.jpg and type jpg.
					fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
					int dotPosition = filePath.lastIndexOf(".");
					// A null result means encoding failed; the user is told and nothing is added.
					fileContent = encodeImageSafely(filePath);
					if (fileContent == null) {
						TouchIdDialogHelper.showDialogDismissing(MaintenanceRequestUploadActivity.this, "Unable to attach the selected image.", false);
						return;
					}
					fileType = filePath.substring(dotPosition+1);
					File file = new File(filePath);
					long fileInBytes = file.length();
					// Size of the original file, not of the compressed data, as a double string:
					// 2048 bytes become 2048.0.
					fileSize = String.valueOf((double) (fileInBytes));
					AttachmentItem item = new AttachmentItem();
					item.setFilePath(filePath);
					item.setFileName(fileName);
					item.setFileSize(fileSize);
					item.setFileType(fileType);
					item.setFileContent(fileContent);
					attachments.add(item);
				}
				refreshAttachments();

			}else if(requestCode == 2 ){//gallery
				sourceType = requestCode;
				Uri selectedImageUri = intent.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				// Looks up the file path of the picked image through its DATA column; a missing
				// cursor or path ends silently.
				Cursor cursor = MaintenanceRequestUploadActivity.this.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
				if (cursor == null) {
					return;
				}
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();
				if (filePath == null) {
					return;
				}
				fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				int dotPosition = filePath.lastIndexOf(".");
				fileType = filePath.substring(dotPosition);
				fileContent = encodeImageSafely(filePath);
				if (fileContent == null) {
					TouchIdDialogHelper.showDialogDismissing(MaintenanceRequestUploadActivity.this, "Unable to attach the selected image.", false);
					return;
				}
				// This value, without the dot, is the type stored; the earlier assignment that
				// keeps the dot is replaced here.
				fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
				File file = new File(filePath);
				long fileInBytes = file.length();
				fileSize = String.valueOf((double) (fileInBytes));		
				AttachmentItem item = new AttachmentItem();
				item.setFilePath(filePath);
				item.setFileName(fileName);
				item.setFileSize(fileSize);
				item.setFileType(fileType);
				item.setFileContent(fileContent);
				attachments.add(item);
				refreshAttachments();
			}
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}
	@Override
	public void onClick(View view) 
	{
		// The date and time pickers use this activity as their click listener.
		if(view==dateButton)
		{
			// The picker opens on today's date.
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			datePickerDialog = new DatePickerDialog(MaintenanceRequestUploadActivity.this,R.style.DialogTheme1,
					new DatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth) 
				{
					// Qualified because the year parameter hides the field.
					MaintenanceRequestUploadActivity.this.year = year;
					// Picker months start at 0, so March arrives as 2 and is stored as 3; month
					// and day are written without zero padding, so March 5 shows as -3-5.
					month = monthOfYear+01;
					day = dayOfMonth;
					dateText.setText(year + "-" + month + "-" + day);  
				}
			}, year, month, day);
			datePickerDialog.show();
			// One second before now keeps the current day selectable while blocking earlier days.
			datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

		}
		if(view==timeButton)
		{
			final Calendar c1 = Calendar.getInstance();
			// The picker opens three hours ahead of the current hour, e.g. at 14:10 it starts at
			// 17:10, in 12-hour mode.
			hour = c1.get(Calendar.HOUR_OF_DAY)+3;
			minute = c1.get(Calendar.MINUTE);
			Calendar now = Calendar.getInstance();
			SimpleDateFormat mdformat = new SimpleDateFormat("HH:mm:ss:S");
			String strTime = mdformat.format(now.getTime());
			timePickerDialog = new TimePickerDialog(MaintenanceRequestUploadActivity.this,R.style.DialogTheme1,
					new TimePickerDialog.OnTimeSetListener()
			{
				@Override
				public void onTimeSet(TimePicker view,int hourOfday, int minutes) 
				{
					// Written in 24-hour form without padding, so 9:05 becomes 9:5.
					timeText.setText(hourOfday + ":" + minutes);  
				}
			}, hour, minute, false);
			timePickerDialog.show();
		}

	}
}
