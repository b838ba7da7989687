/*
 * Collects a complaint message plus optional photos and submits them as a service-request ticket
 * over SOAP. Photos come from the camera (request code 1) or the gallery (request code 2).
 * onActivityResult turns each one into an AttachmentItem: the image is scaled down, compressed to
 * JPEG under about 40 KB and Base64-encoded, then shown in a rebuilt list where it can be deleted.
 * On submit, SubmitTicketTask folds the attachments, the message and the intent extras read in
 * onCreate into one request. The reply is parsed into shared activity fields, and onPostExecute
 * either opens RequestSubmitted or shows a dialog.
 */
package com.braleria.OAM.mActivity;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import app.model.AttachmentItem;
import app.common.core.permission.PermissionHelper;

import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.helper.HttpImageDownloader;
import com.braleria.OAM.Phase2.DashboardActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen state lives in package-private fields shared by the click handlers, onActivityResult and
 * the inner task, so each step reads what the previous one left behind.
 */
public class ServiceRequestUploadActivity extends TimeoutActivity implements
		OnClickListener {
	LinearLayout detailsLayout, selectImageLayout;
	TextView cancelButton, submitButton, buildingNameText, unitNoText,
			categoryText, titleLabel, bpNoText;
	ImageView backButton, categoryIcon, logoImage, userImage;
	Uri imageUri;
	EditText messageInput;
	LinearLayout uploadImageLayout;
	/**
	 * Raw SOAP reply as an Object. onPreExecute resets it to "", doInBackground replaces it, and
	 * onPostExecute reads it with toString().
	 */
	Object response;
	PrefsHelper localPrefs, loginPrefs;
	ProgressDialog progressDialog;
	String errorMsg = "", ticketNumber = "", resultStatus, successMessage = "";
	String buildingName = "", unitNo = "", messageText = "";
	String fileType, fileName, fileContent, fileSize;
	/**
	 * Attachments in the order they were picked, each holding its Base64 JPEG. Rows are deleted by
	 * position, and submission reads the whole list.
	 */
	ArrayList<AttachmentItem> attachments = new ArrayList<AttachmentItem>();
	int itemClicked = 0;
	String categoryCode, processType, oamFlag = "";
	String headingText = "";
	String logoUrl = "", tenantNumber = "";
	String imageUrl = "";
	String typeDescription = "";
	String loginTag = "";
	String statusCode = "";

	/**
	 * Returns the Base64 text of a re-encoded JPEG, not of the original file bytes, so the upload
	 * size depends on the compression loops below.
	 */
	private String encodeImage(String path) {
		Bitmap bm = null;
		try {
			path = getRealPath(path);
			bm = BitmapFactory.decodeFile(path);

			// Downsampling only happens when both sides are at least 1024 px. A 3000x800 photo
			// skips it because its height is under 1024.
			if (bm.getWidth() >= 1024 && bm.getHeight() >= 1024) {

				BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

				// downsample large images before compressing
				btmapOptions.inSampleSize = 1;
				// Each pass re-decodes from disk with a larger inSampleSize, starting at 2. A
				// 1500x1200 image decodes to 750x600 on the first pass and the loop stops.
				while (bm.getWidth() >= 1024 && bm.getHeight() >= 1024) {
					btmapOptions.inSampleSize++;
					bm = BitmapFactory.decodeFile(path, btmapOptions);
				}
			}
		} catch (Exception e) {
			// Path and decode failures are swallowed here, so bm can be null. The compress call
			// below then throws, and encodeFileOrFallback turns that into null.
			String s = e.getMessage();

		}
		// Starts at 104 so that the first pass through the loop tries quality 99.
		int imageQuality = 104;
		ByteArrayOutputStream baos = null;
		// Seeded to exactly the limit so the loop body runs at least once. Qualities tried are 99,
		// 94, ... down to 4; after 9 the check 9 > 5 still passes, so 4 is the last one.
		int lengthbmp = (int) 1024 * 40;
		// lower the JPEG quality until the output is below 40 KB or the quality cannot go lower
		while (lengthbmp >= 1024 * 40 && imageQuality > 5) {
			baos = new ByteArrayOutputStream();
			imageQuality = imageQuality - 5;
			bm.compress(Bitmap.CompressFormat.JPEG, imageQuality, baos);
			byte[] imageBytes = baos.toByteArray();
			lengthbmp = imageBytes.length;
		}
		// Re-compresses at the final quality because the loop's last stream is out of scope. For
		// example, if 99 gives 50 KB and 94 gives 38 KB, the image is encoded at 94.
		baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, imageQuality, baos);
		byte[] imageBytes = baos.toByteArray();

		// Base64.DEFAULT inserts line breaks, and that text goes straight into the FileContent
		// element of the request.
		String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
		return encodedImage;
	}

	/**
	 * Any failure while encoding yields null, and the image is not attached.
	 */
	private String encodeFileOrFallback(String filePath) {
		String encodedImage;
		// The catch turns any runtime failure from encodeImage, including a null bitmap reaching
		// compress, into a null result. Both onActivityResult branches check for that null.
		try {
			encodedImage = encodeImage(filePath);
		} catch (Exception e) {
			encodedImage = null;
		}

		return encodedImage;
	}

	/**
	 * Resolves a content URI string to a file-system path through MediaStore's DATA column, trying
	 * the document-id lookup first.
	 */
	private String getRealPath(String realPath) {

		Uri imageUri = Uri.parse(realPath);
		try {
			String wholeID = null;
			// Below API 19 wholeID stays null, so the split throws and control moves to the catch
			// branch.
			if (Build.VERSION.SDK_INT >= 19) {
				wholeID = DocumentsContract.getDocumentId(imageUri);
			}
			// Split at colon, use second item in the array
			String id = wholeID.split(":")[1];

			String[] column = { MediaStore.Images.Media.DATA };

			// where id is equal to
			String sel = MediaStore.Images.Media._ID + "=?";

			// Looks up the image row whose _ID equals the numeric part after the colon of the
			// document id.
			Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
					new String[] { id }, null);

			// When the resolver returns no cursor, the URI's own path component is used as the
			// file path.
			if (cursor == null)
				return imageUri.getPath();
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(column[0]);
			String filePath = cursor.getString(columnIndex);
			cursor.close();
			return filePath;
		} catch (Exception e) {
			// Fallback for any failure above: the URI itself is queried for the DATA column, with
			// the same null-cursor rule.
			Cursor cursor = getContentResolver().query(imageUri, null, null,
					null, null);

			if (cursor == null)
				return imageUri.getPath();
			cursor.moveToFirst();
			int columnIndex = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String filePath = cursor.getString(columnIndex);
			cursor.close();
			return filePath;
		}
	}

	/**
	 * Choosing an option starts an activity whose result comes back to onActivityResult. The
	 * request codes 1 and 2 used here must match the branches there.
	 */
	private void showImageSourceDialog() {

		final CharSequence[] items = { "Take Photo", "Choose from Gallery",
				"Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(
				ServiceRequestUploadActivity.this);
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
					StrictMode.setVmPolicy(builder.build());
					Intent cameraIntent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to a new timestamp-named JPEG in external storage. The URI
					// is kept in imageUri because the result intent is not read for its location.
					File file = new File(
							Environment.getExternalStorageDirectory(),
							"imgnm_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
					imageUri = Uri.fromFile(file);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					cameraIntent.putExtra("return-data", true);

					// Code 1 routes the result to the camera branch of onActivityResult, which
					// reads imageUri rather than the returned data.
					startActivityForResult(cameraIntent, 1);
				} else if (items[item].equals("Choose from Gallery")) {
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Code 2 routes the result to the gallery branch, which resolves
					// data.getData() through the content resolver.
					startActivityForResult(intent, 2);
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.commonarea_servicereq);
		// Restores the camera target URI, so a result that arrives after the activity was
		// recreated can still find the photo file.
		if (savedInstanceState != null)
			imageUri = savedInstanceState.getParcelable("imageUri");
		// Tenant number and login tag come from login_Prefs and the logo URL from
		// local_data_Prefs. All three default to "".
		loginPrefs = PrefsHelper.getPrefs(this, "login_Prefs",
				Context.MODE_PRIVATE);
		localPrefs = PrefsHelper.getPrefs(this, "local_data_Prefs",
				Context.MODE_PRIVATE);
		localPrefs.edit();
		logoUrl = localPrefs.getString("logourl", "");
		logoImage = (ImageView) findViewById(R.id.wasl_gate_logo);
		tenantNumber = loginPrefs.getString("TENANTNUMBER", "");
		loginTag = loginPrefs.getString("loginTag", "");
		titleLabel = (TextView) findViewById(R.id.tv_register_label);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		buildingName = getIntent().getStringExtra("buildngnme");
		unitNo = getIntent().getStringExtra("unitno");
		String sgenr = getIntent().getStringExtra("SGENR");
		String bukrs = getIntent().getStringExtra("BUKRS");
		typeDescription = getIntent().getStringExtra("type_desc_en");
		imageUrl = getIntent().getStringExtra("imageURL");
		categoryIcon = (ImageView) findViewById(R.id.iv_main_selectCat);
		categoryText = (TextView) findViewById(R.id.tv_main_cat_text);
		buildingNameText = (TextView) findViewById(R.id.building_name);
		unitNoText = (TextView) findViewById(R.id.tv_unit_no);
		buildingNameText.setText(buildingName);

		unitNoText.setText("Unit " + unitNo);
		detailsLayout = (LinearLayout) findViewById(R.id.listview_details);
		uploadImageLayout = (LinearLayout) findViewById(R.id.upload_image);
		selectImageLayout = (LinearLayout) findViewById(R.id.select_img);
		userImage = (ImageView) findViewById(R.id.userimg);
		backButton = (ImageView) findViewById(R.id.tv_back);
		bpNoText = (TextView) findViewById(R.id.tv_bp_no);
		bpNoText.setText("BP NO." + tenantNumber);
		// Must run before the displayImage calls below, because it sets imageLoader and
		// displayOptions.
		initImageLoader();
		categoryIcon.setVisibility(View.GONE);
		imageLoader.displayImage(imageUrl, categoryIcon, displayOptions, null);
		imageLoader.displayImage(logoUrl, logoImage, displayOptions, null);

		// Stops the scrolling parent from taking touches meant for the attachment list. Returning
		// false leaves the event to the list's normal handling.
		detailsLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		submitButton = (TextView) findViewById(R.id.submit);
		messageInput = (EditText) findViewById(R.id.et_message);
		categoryCode = getIntent().getStringExtra("categorycode");
		processType = getIntent().getStringExtra("process_type");
		headingText = getIntent().getStringExtra("headingText");
		String fl_sales = getIntent().getStringExtra("FL_SALES");
		oamFlag = getIntent().getStringExtra("FL_OAM");
		buildingName = getIntent().getStringExtra("buildngnme");
		unitNo = getIntent().getStringExtra("unitno");

		submitButton.setOnClickListener(this);
		selectImageLayout.setOnClickListener(this);
		titleLabel.setText("Service Request");

		final LinearLayout.LayoutParams firstPram = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		firstPram.weight = 1.0f;
		firstPram.gravity = Gravity.CENTER_HORIZONTAL;
		categoryText.setText("Complaints" + " > " + typeDescription + "\n"
				+ headingText);
		categoryText.setGravity(Gravity.CENTER_HORIZONTAL);
		categoryText.setLayoutParams(firstPram);
		backButton.setOnClickListener(this);
		// sStatus is sent as T0099 only for a tenant_login session, otherwise empty.
		if (loginTag.equals("tenant_login"))
			statusCode = "T0099";
		else
			statusCode = "";
	}

	/**
	 * Keeps imageUri across recreation; onCreate reads it back under the same "imageUri" key.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	/**
	 * Builds the per-call display options with a placeholder for loading, empty and failed images,
	 * then initialises the shared ImageLoader. Any exception from that setup is swallowed.
	 */
	public void initImageLoader() {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		builder.displayer(new RoundedBitmapDisplayer(0));
		builder.showImageOnLoading(R.drawable.noimage_1);
		builder.showImageForEmptyUri(R.drawable.noimage_1);
		builder.showImageOnFail(R.drawable.noimage_1);
		builder.cacheOnDisc();
		displayOptions = builder.build();

		imageLoader = ImageLoader.getInstance();

		try {
			configureImageLoader(this);
		} catch (Exception e) {

		}

	}

	/**
	 * Configures the global ImageLoader singleton with in-memory caching, power-of-two downscaling
	 * and the app's HttpImageDownloader.
	 */
	public void configureImageLoader(Context context) {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		builder.cacheInMemory();
		builder.displayer(new RoundedBitmapDisplayer(0));
		builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		DisplayImageOptions defaultOptions = builder.build();

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.imageDownloader(new HttpImageDownloader(context, 1000, 1000)).defaultDisplayImageOptions(
				defaultOptions);

		ImageLoaderConfiguration defaultConfig = config.build();
		ImageLoader.getInstance().init(defaultConfig);

	}

	/**
	 * Rebuilds every row from the attachments list on each call, so the rows always match the
	 * list.
	 */
	public void refreshAttachments() {
		detailsLayout.removeAllViews();
		for (int itemCount = 0; itemCount < attachments.size(); itemCount++) {
			LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView2 = inflater2.inflate(
					R.layout.upload_image_single_view, null);
			ImageView ticketDP2 = (ImageView) convertView2
					.findViewById(R.id.upload_image_single);
			TextView ticketServiceNo2 = (TextView) convertView2
					.findViewById(R.id.upload_image_filename);
			ImageView delImage2 = (ImageView) convertView2
					.findViewById(R.id.delete_image_single);
			int clicked = itemClicked;
			// The delete handler captures the row position. It removes that entry and rebuilds, so
			// the remaining rows get fresh positions and none go stale.
			final int index = itemCount;

			// Thumbnails are decoded from the original file path at full size, not from the stored
			// Base64 JPEG.
			ticketDP2.setImageBitmap(BitmapFactory
					.decodeFile(attachments.get(itemCount).getFilePath()));
			ticketServiceNo2.setText(attachments.get(itemCount).getFileName());
			delImage2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					attachments.remove(index);
					refreshAttachments();
				}
			});
			detailsLayout.addView(convertView2);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Camera result: the photo path comes from the saved imageUri, whether or not the
			// intent carries data.
			if (requestCode == 1) {
				String filePath = imageUri.getPath();
				if (filePath.length() > 0) {
					// Name and extension are split from the path. "/sdcard/imgnm_42.jpg" gives
					// fileName "imgnm_42.jpg" and fileType "jpg".
					int position = filePath.lastIndexOf("/");
					fileName = filePath.substring(position + 1,
							filePath.length());
					int pos = filePath.lastIndexOf(".");

					// On encoding failure a dialog is shown and nothing is added, so the list only
					// holds items that have content.
					fileContent = encodeFileOrFallback(filePath);
					if (fileContent == null) {
						TouchIdDialogHelper.showDialogDismissing(ServiceRequestUploadActivity.this, "Unable to attach the selected image.", false);
						return;
					}

					fileType = filePath.substring(pos + 1);
					File f = new File(filePath);
					// The size recorded is the original file length rendered as a double, so 2048
					// bytes becomes "2048.0", not the size of the encoded JPEG.
					Double fileSize1 = (double) f.length();
					fileSize = String.valueOf(fileSize1);
					AttachmentItem item = new AttachmentItem();
					item.setFilePath(filePath);
					item.setFileName(fileName);
					item.setFileSize(fileSize);
					item.setFileType(fileType);
					item.setFileContent(fileContent);
					attachments.add(item);

					refreshAttachments();
				}
			} else if (requestCode == 2) {
				// Gallery result: the picked URI is resolved to a file path through the DATA
				// column.
				Uri selectedImageUri = data.getData();
				String[] projection = { MediaStore.MediaColumns.DATA };
				Cursor cursor = getContentResolver().query(selectedImageUri,
						projection, null, null, null);
				if (cursor == null)
					return;
				cursor.moveToFirst();
				String filePath = cursor.getString(cursor
						.getColumnIndex(projection[0]));
				// Every exit after the query closes the cursor: no path, failed encoding, or after
				// the item is added.
				if (filePath == null) {
					cursor.close();
					return;
				}

				fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				// This first value keeps the dot (".jpg") and is overwritten further down with the
				// dotless form.
				fileType = filePath.substring(filePath.lastIndexOf("."));
				String encodedImage = encodeFileOrFallback(filePath);
				if (encodedImage == null) {
					cursor.close();
					TouchIdDialogHelper.showDialogDismissing(ServiceRequestUploadActivity.this, "Unable to attach the selected image.", false);
					return;
				}
				fileContent = encodedImage;

				int pos = filePath.lastIndexOf(".");

				fileType = filePath.substring(pos + 1);
				File f = new File(filePath);
				Double fileSize1 = (double) f.length();
				fileSize = String.valueOf(fileSize1);
				AttachmentItem item = new AttachmentItem();
				item.setFilePath(filePath);

				item.setFileName(fileName);

				item.setFileSize(fileSize);

				item.setFileType(fileType);
				item.setFileContent(fileContent);

				attachments.add(item);
				refreshAttachments();
				cursor.close();
			}
		}
	}

	/**
	 * Starts the upload only when an active connection reports connected; otherwise only a dialog
	 * is shown.
	 */
	private void submitRequest() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conManager.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			new SubmitTicketTask().execute();
		} else
			TouchIdDialogHelper.showDialogDismissing(this,"NetworkConnection not available.", false);
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			// The message is trimmed, so whitespace-only input counts as empty and blocks
			// submission.
			messageText = messageInput.getText().toString().trim();
			if (messageText.equals("")) {
				TouchIdDialogHelper.showDialogDismissing(this,"Please write message", false);

			} else {
				submitRequest();
			}
		} else if (v == selectImageLayout) {
			// The image picker opens only when the camera permission check passes; otherwise the
			// click does nothing here.
			if ((PermissionHelper.checkPermission(this,
					PermissionHelper.PermissionType.CAM))) {
				showImageSourceDialog();
			}
		} else if (v == backButton) {
			onBackPressed();
		} else if (v == cancelButton) {
			// Cancel returns to the dashboard in a cleared task with tenant and unit extras, and
			// ends this screen.
			@SuppressWarnings("rawtypes")
			Intent i = new Intent(this, DashboardActivity.class);
			i.putExtra("tenantNumber", tenantNumber);
			i.putExtra("unit_no", unitNo);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();

		}
	}

	/**
	 * Posts the ticket off the main thread. Results travel back through activity fields rather
	 * than the return value, which is always null.
	 */
	public class SubmitTicketTask extends AsyncTask<Void, Void, Object> {

		@Override
		public void onPreExecute() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				progressDialog = new ProgressDialog(
						ServiceRequestUploadActivity.this,
						android.R.style.Theme_Material_Light_Dialog_Alert);

			} else {
				progressDialog = new ProgressDialog(
						ServiceRequestUploadActivity.this);

			}
			progressDialog.setMessage("" + getString(R.string.plzWait));

			progressDialog.setCancelable(false);
			progressDialog.show();
			// Clears the reply fields so onPostExecute cannot act on values left from an earlier
			// submission.
			response = "";
			ticketNumber = "";
			successMessage = "";
			errorMsg = "";
		}

		@Override
		public Object doInBackground(Void... params) {
			try {
				String attachments1 = "";
				String startFile = "<FileList>";
				String endFile = "</FileList>";
				// Each AttachFile is put in front of the previous ones, so the request lists
				// attachments in reverse order of picking. The loop also overwrites the activity's
				// file* fields.
				if (attachments.size() != 0) {
					for (int i = 0; i < attachments.size(); i++) {
						fileName = attachments.get(i).getFileName();
						fileType = attachments.get(i).getFileType();
						fileSize = attachments.get(i).getFileSize();
						fileContent = attachments.get(i).getFileContent();

						// File name and type are HTML-escaped. Content is not, since Base64 output
						// contains no markup characters.
						attachments1 = "<AttachFile>" + "<ContractNo>"
								+ "</ContractNo>" + "<UnitNo>" + ""
								+ "</UnitNo>" + "<FileName>" + TextUtils.htmlEncode(fileName)
								+ "</FileName>" + "<FileType>" + TextUtils.htmlEncode(fileType)
								+ "</FileType>" + "<FileSize>" + fileSize
								+ "</FileSize>" + "<FileContent>" + fileContent
								+ "</FileContent>" + "</AttachFile>"
								+ attachments1;

					}
				}
				String loginPart = "<Username></Username><Password></Password><PartnerID>"
						+ tenantNumber + "</PartnerID>";
				// Request fields come from intent extras (processType, categoryCode, oamFlag),
				// prefs (tenantNumber) and statusCode from onCreate; the escaped message and file
				// list go at the end.
				String soapPart = "<OAM_TICKET_CREATE     xmlns=\"http://tempuri.org/\"><sPartnerID>"
						+ tenantNumber
						+ "</sPartnerID><sRequestType>"
						+ processType
						+ "</sRequestType><sCategory>"
						+ categoryCode
						+ "</sCategory><sProductId>"
						+ oamFlag
						+ "</sProductId><sMobile></sMobile><sCallerID></sCallerID><sStatus>"
						+ statusCode
						+ "</sStatus><sTenantName></sTenantName><sAmount></sAmount><sReceiptNo></sReceiptNo><sAppointmentDate></sAppointmentDate><sAppointmentTime></sAppointmentTime><sMessage>"
						+ TextUtils.htmlEncode(messageText) + "</sMessage>" + startFile
						+ attachments1 + endFile
						+ "</OAM_TICKET_CREATE>";
				response = WebServiceUtil.invokeSoap(loginPart, soapPart,
						ServiceRequestUploadActivity.this);
				XmlParser xmlParser = new XmlParser();
				// A parse failure falls into the catch below, which sets errorMsg.
				Document doc = xmlParser.parseXml(response.toString());

				/*
				 * Responce from service request API call
				 */
				NodeList result = doc.getElementsByTagName("Result");
				// When several Result elements exist, the values from the last one win.
				if (result.getLength() != 0) {
					for (int a = 0; a < result.getLength(); a++) {
						Element resultElement = (Element) result.item(a);
						ticketNumber = xmlParser.getValue(resultElement,
								"EV_OBJECT_ID");
						resultStatus = xmlParser.getValue(resultElement,
								"RESULT_STATUS");
						successMessage = xmlParser.getValue(resultElement, "MESSAGE");

					}
				}

				// An Error element does not clear ticketNumber, so onPostExecute still opens the
				// success screen if both are present.
				NodeList error = doc.getElementsByTagName("Error");
				if (error.getLength() != 0) {
					for (int h = 0; h < error.getLength(); h++) {
						Element resultElement = (Element) error.item(h);
						errorMsg = xmlParser.getValue(resultElement, "ErrorMsg");
					}
				}
			} catch (Exception e) {
				// If invokeSoap itself throws, response stays "" and onPostExecute shows the
				// re-login dialog instead of this message.
				errorMsg = "Unable to submit the request. Please try again.";
			}
			return null;
		}

		@Override
		public void onPostExecute(Object result) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Checks run in order: a reply of exactly "251" or "" comes first, then a ticket
			// number, then errorMsg, then successMessage. If all are empty, nothing is shown.
			if (response.toString().equals("251")
					|| response.toString().equals("")) {
				TouchIdDialogHelper.showDialogDismissing(ServiceRequestUploadActivity.this,"Kindly logout and login again", false);

			} else if (!ticketNumber.equals("")) {

				// A non-empty ticket number opens the confirmation screen with the ticket,
				// message, tenant and unit. This activity is not finished.
				Intent i = new Intent(ServiceRequestUploadActivity.this,
						RequestSubmitted.class);
				i.putExtra("ActivityKey", "servicerequest_ticket");

				i.putExtra("tenantNumber", tenantNumber);
				i.putExtra("ticketnumber", ticketNumber);
				i.putExtra("succMSG", successMessage);
				i.putExtra("unit_no", unitNo);

				startActivity(i);

			} else {
				if (!errorMsg.equals("")) {
					TouchIdDialogHelper.showDialogDismissing(ServiceRequestUploadActivity.this,
							errorMsg, false);

				} else if (!successMessage.equals("")) {
					TouchIdDialogHelper.showDialogDismissing(ServiceRequestUploadActivity.this,
							successMessage, false);
				}
			}
		}
	}
}
