/*
 * Shows a tenant's home screen: the selected unit's details, a pager over all of the tenant's
 * units, in-progress service tickets, community events and notices, and a bottom tab bar. onCreate
 * binds the views, reads the tenant's details from the login preferences and starts two
 * independent requests, one for the service status and one for the partner's contracts. When the
 * contracts arrive, ContractsTask picks a unit and copies its codes into the shared fields
 * companyCode, sgenrCode, flSales, flOam, buildingName and unitNumber. Only then does it start
 * NoticesEventsTask and ServiceTicketsTask, whose SOAP bodies are built from those fields. Each
 * request runs in an AsyncTask through WebServiceUtil.invokeSoap and is parsed with XmlParser, and
 * results reach the UI thread through activity or task fields rather than the task's return value.
 */
package com.braleria.OAM.mActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.adapter.EventsAdapter;
import app.ui.adapter.InProgressAdapter;
import app.ui.adapter.NoticeListAdapter;
import app.ui.adapter.UnitPagerAdapter;
import app.model.ContractInfo;
import app.model.EventItem;
import app.ui.model.Ticket;
import app.common.core.push.MyPushFireBaseIDService;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.AppointmentProfile;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Acts as its own click listener for the nine views registered in onCreate, and onClick tells them
 * apart by comparing object identity with the stored view fields.
 */
public class HomeActivity extends TimeoutActivity implements View.OnClickListener {

	/**
	 * Raw SOAP response shared by ContractsTask, ServiceTicketsTask and NoticesEventsTask. Each
	 * task resets it to "" in onPreExecute and overwrites it in doInBackground, so it holds
	 * whichever response was written last.
	 */
	Object responseData;

	/**
	 * Filled by ContractsTask on its background thread and indexed by pager position in
	 * onPageSelected, so list order must match the pager's page order.
	 */
	ArrayList<ContractInfo> contracts;
	/**
	 * Its contents are replaced in ServiceTicketsTask.onPostExecute, and the list is sent to the
	 * all-tickets screen as a Serializable extra, so its elements must serialize as well.
	 */
	ArrayList<Ticket> serviceTickets;

	/**
	 * Parser and loop scratch for ContractsTask only; the other tasks use local parsers.
	 */
	XmlParser xmlParser;

	Element currentContract;

	ContractInfo currentUnit;

	/**
	 * Read once in onCreate for the customer fields and the tenant number.
	 */
	PrefsHelper loginPrefs11;

	/**
	 * Editor on status_Prefs, written from ServiceStatusTask's background thread.
	 */
	PrefsHelper.PrefsEditor statusEditor;

	private RecyclerView progressList;
	private ShimmerFrameLayout shimmerContainer;

	public TextView seeAllEventsText;
	public TextView seeAllNoticesText;

	private RecyclerView noticeList;

	private RecyclerView eventsList;

	DisplayImageOptions displayOptions;
	PrefsHelper statusPrefs;
	String landDrawerStatus;
	int resultCode;

	LinearLayout contentLayout;

	public TextView seeAllTicketsText;
	/**
	 * Rounded-corner image options built in initImageOptions and handed to NoticeListAdapter.
	 */
	DisplayImageOptions roundedDisplayOptions;

	public TextView communityEventsLabel;
	public TextView communityNoticesLabel;
	public TextView areaText;
	public TextView bedroomsText;
	public TextView profileButtonText;
	public TextView propertiesButtonText;
	public TextView helpButtonText;
	public TextView buildingNameText;
	/**
	 * Each task dismisses it only when it is non-null and showing.
	 */
	ProgressDialog progressDialog;
	public TextView locationText;

	/**
	 * Created only when a ticket load returns at least one ticket; after that it is kept, so an
	 * empty later load can still notify it.
	 */
	private InProgressAdapter progressAdapter;

	ImageView userIcon, propertiesIcon, helpIcon, maintenanceIcon;

	LinearLayout profileLayout;
	LinearLayout propertiesLayout;
	LinearLayout helpLayout;
	LinearLayout maintenanceLayout;
	LinearLayout commonAreaLayout;
	LinearLayout serviceRequestLayout;
	private NoticeListAdapter noticesAdapter;
	TextView dewaNumberText;

	/**
	 * Start as "" so the SOAP string building and the equals checks below have a value before
	 * preferences or contracts supply one. tenantNumber becomes sPartner in the contract and
	 * ticket requests.
	 */
	String tenantNumber = "", customerName = "", customerEmail = "", customerMobile = "", statusFlag = "";
	/**
	 * serverErrorMessage and serverMessage are shared by all three data tasks. The four code
	 * fields hold the selected unit's values and are rewritten on every page change.
	 */
	String serverErrorMessage = "", serverMessage = "", flSales = "", flOam = "", sgenrCode = "", companyCode = "";
	ArrayList<Ticket> pendingTickets = new ArrayList<>();
	String versionName = "", macId = "";

	/**
	 * Configures the process-wide Universal Image Loader singleton with memory caching,
	 * power-of-two downsampling and HttpImageDownloader. ImageLoader.init keeps the configuration
	 * it was first given until destroy() is called, so the second call made through
	 * initImageOptions leaves the configuration unchanged.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
		HttpImageDownloader loader = new HttpImageDownloader(context, 1 * 1000, 1 * 1000);
		builder.imageDownloader(loader);
		builder.defaultDisplayImageOptions(defaultOptions);
		ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init(config);
	}

	private ViewPager unitPager;
	private EventsAdapter eventsAdapter;

	ArrayList<EventItem> events;

	ArrayList<EventItem> notices;

	ImageLoader imageLoader;

	/**
	 * Order matters: the views are bound before the loads that fill them, unit_no is read before
	 * ContractsTask uses it, tenantNumber is read before the contract request is built, and
	 * bookingKey is computed before the status request includes it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		eventsList = (RecyclerView) findViewById(R.id.community_eventslist);
		maintenanceLayout = (LinearLayout) findViewById(R.id.maintenance);
		maintenanceIcon = (ImageView) findViewById(R.id.maintenance_image);
		unitPager = (ViewPager) findViewById(R.id.pager);
		progressList = (RecyclerView) findViewById(R.id.progress_list);
		areaText = (TextView) findViewById(R.id.square_meter);
		bedroomsText = (TextView) findViewById(R.id.tv_bedrroom);
		buildingNameText = (TextView) findViewById(R.id.building_name);
		communityEventsLabel = (TextView) findViewById(R.id.tv_community_events);
		communityNoticesLabel = (TextView) findViewById(R.id.tv_communitynotices);
		locationText = (TextView) findViewById(R.id.location);
		commonAreaLayout = (LinearLayout) findViewById(R.id.common_area);
		serviceRequestLayout = (LinearLayout) findViewById(R.id.service_req);

		// Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps items in normal,
		// non-reversed order.
		LinearLayoutManager llm = new LinearLayoutManager(this, 1, false);
		progressList.setLayoutManager(llm);
		seeAllEventsText = (TextView) findViewById(R.id.see_all_events);
		seeAllNoticesText = (TextView) findViewById(R.id.see_all_notices);
		seeAllTicketsText = (TextView) findViewById(R.id.see_all_inProgress);
		shimmerContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
		contentLayout = (LinearLayout) findViewById(R.id.l1);
		profileLayout = (LinearLayout) findViewById(R.id.profile);
		propertiesLayout = (LinearLayout) findViewById(R.id.properties);
		helpLayout = (LinearLayout) findViewById(R.id.help);
		userIcon = (ImageView) findViewById(R.id.img_user);
		propertiesIcon = (ImageView) findViewById(R.id.img_properties);
		helpIcon = (ImageView) findViewById(R.id.img_help);
		profileButtonText = (TextView) findViewById(R.id.btn1_profile);
		propertiesButtonText = (TextView) findViewById(R.id.btn2_properties);
		helpButtonText = (TextView) findViewById(R.id.btn3_help);

		maintenanceLayout.setOnClickListener(this);
		serviceRequestLayout.setOnClickListener(this);
		commonAreaLayout.setOnClickListener(this);
		profileLayout.setOnClickListener(this);
		propertiesLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		seeAllEventsText.setOnClickListener(this);
		seeAllNoticesText.setOnClickListener(this);
		seeAllTicketsText.setOnClickListener(this);

		Intent intent = getIntent();
		// May be null when the extra is absent. ContractsTask checks it with TextUtils.isEmpty and
		// then falls back to the first unit.
		unitNo = intent.getStringExtra("unit_no");

		loginPrefs11 = PrefsHelper.getPrefs(HomeActivity.this, "login_Prefs", 0);
		loginPrefs11.edit();

		statusPrefs = PrefsHelper.getPrefs(HomeActivity.this, "status_Prefs", 0);
		statusEditor = statusPrefs.edit();
		macId = WebServiceUtil.getAndroidId(HomeActivity.this);

		// versionName is sent as sVersion in the status request. If the package lookup fails, it
		// stays "".
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(
					getPackageName(), 0);
			String packageName = info.packageName;
			int versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Each value defaults to "" when missing. The name, email and mobile values are only
		// forwarded to the profile screen.
		customerName = loginPrefs11.getString("NAME", "");
		customerEmail = loginPrefs11.getString("EMAIL", "");
		customerMobile = loginPrefs11.getString("MOBILENUMBER", "");
		tenantNumber = loginPrefs11.getString("TENANTNUMBER", "");
		loginPrefs11.getString("USERNAME", "");

		contracts = new ArrayList<ContractInfo>();
		new ArrayList<>();
		serviceTickets = new ArrayList<Ticket>();
		events = new ArrayList<>();
		notices = new ArrayList<>();
		dewaNumberText = (TextView) findViewById(R.id.tv_dewano);
		imageLoader = ImageLoader.getInstance();
		// Any failure here is swallowed, leaving the loader as it was.
		try {
			initImageLoader(this);
		} catch (Exception e1) {
		}
		// highlightPropertiesTab marks Properties as the selected tab at start; onResume repeats
		// it.
		initImageOptions();
		highlightPropertiesTab();

		LinearLayoutManager llmNews = new LinearLayoutManager(this, 1, false);
		eventsList.setLayoutManager(llmNews);
		noticeList = (RecyclerView) findViewById(R.id.notice_list);
		LinearLayoutManager llmNotice = new LinearLayoutManager(this, 1, false);
		noticeList.setLayoutManager(llmNotice);
		// Signature hash sent as sBKey in the service status request.
		bookingKey = WebServiceUtil.getSignatureHash(this);
		// The two loads run independently. Each checks connectivity itself and shows its own
		// dialog when offline.
		loadServiceStatus();
		loadContracts();
	}

	/**
	 * Starts ServiceStatusTask only when an active network reports connected. Otherwise it shows a
	 * dialog, and no status preferences are written on this run.
	 */
	public void loadServiceStatus() {
		ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			new ServiceStatusTask().execute();
		} else {
			TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, "Apppointment@NetworkConnection not available.", false);
		}
	}

	/**
	 * Uses the listimg drawable while loading, for an empty URI and on failure, and caches in
	 * memory and on disk. RoundedBitmapDisplayer(16) rounds the corners with a 16-pixel radius.
	 * These options are used only for the notices list.
	 */
	public void initImageOptions() {
		DisplayImageOptions.Builder boptions = new DisplayImageOptions.Builder();
		boptions.showImageOnLoading(R.drawable.listimg).showImageForEmptyUri(R.drawable.listimg).showImageOnFail(R.drawable.listimg).cacheInMemory(true).cacheOnDisk(true);
		boptions.displayer(new RoundedBitmapDisplayer(16));
		roundedDisplayOptions = boptions.build();
		imageLoader = ImageLoader.getInstance();
		try {
			initImageLoader(this);
		} catch (Exception e1) {
		}

	}

	/**
	 * Most branches only build an Intent and fall through to the shared start at the end. Profile
	 * and help start at once with no transition animation and return. Properties only recolors the
	 * tabs, so intent stays null and nothing starts. Before ContractsTask has finished, the code
	 * fields are "" and buildingName and unitNumber are null in the extras.
	 */
	@Override
	public void onClick(View v) {

		Intent intent = null;
		if (v == serviceRequestLayout) {
			intent = new Intent(HomeActivity.this, ProcessTypeActivity.class);
			intent.putExtra("bukrs", companyCode);
			intent.putExtra("sgenr", sgenrCode);
			intent.putExtra("FL_OAM", flOam);
			intent.putExtra("FL_SALES", flSales);
			intent.putExtra("buildngnme", buildingName);
			intent.putExtra("unitno", unitNumber);
			// CLEAR_TOP brings back an existing ProcessTypeActivity in this task instead of
			// stacking a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		} else if (v == maintenanceLayout) {
			intent = new Intent(HomeActivity.this, MaintenanceActivity.class);
			intent.putExtra("bukrs", companyCode);
			intent.putExtra("sgenr", sgenrCode);
			intent.putExtra("tenantNumber", tenantNumber);
			intent.putExtra("buildngnme", buildingName);
			intent.putExtra("unitno", unitNumber);
			intent.putExtra("FL_SALES", flSales);

		} else if (v == commonAreaLayout) {
			intent = new Intent(HomeActivity.this, CommonAreaActivity.class);
			intent.putExtra("bukrs", companyCode);
			intent.putExtra("sgenr", sgenrCode);
			intent.putExtra("tenantNumber", tenantNumber);
			intent.putExtra("FL_OAM", flOam);
			intent.putExtra("buildngnme", buildingName);
			intent.putExtra("unitno", unitNumber);
		} else if (v == seeAllTicketsText) {
			intent = new Intent(HomeActivity.this, ViewAllServiceTicketsActivity.class);
			intent.putExtra("buildngnme", buildingName);
			// Sends the tickets as currently loaded, so the list screen shows the same set as the
			// home list.
			intent.putExtra("serviceTickets", serviceTickets);
			intent.putExtra("buildngnme", buildingName);
			intent.putExtra("unitno", unitNumber);
		} else if (v == seeAllNoticesText) {
			// The notices and events links open the same screen; the "screen" extra and the list
			// passed tell them apart.
			intent = new Intent(HomeActivity.this, ViewAllEvents_NoticesActivity.class);
			intent.putExtra("buildngnme", buildingName);
			intent.putExtra("unitno", unitNumber);
			intent.putExtra("events_OR_notics_list", notices);
			intent.putExtra("bukrs", companyCode);
			intent.putExtra("sgenr", sgenrCode);
			intent.putExtra("screen", "CommunityNotices");
		} else if (v == seeAllEventsText) {
			intent = new Intent(HomeActivity.this, ViewAllEvents_NoticesActivity.class);
			intent.putExtra("buildngnme", buildingName);
			intent.putExtra("unitno", unitNumber);
			intent.putExtra("events_OR_notics_list", events);
			intent.putExtra("bukrs", companyCode);
			intent.putExtra("sgenr", sgenrCode);
			intent.putExtra("screen", "CommunityEvents");
		}
		else if (v == profileLayout) {
			// The selected tab gets appointment_base_color and the other two get list_text.
			// SRC_ATOP tints the icon's pixels while keeping its transparency.
			profileButtonText.setTextColor(getResources().getColor(R.color.appointment_base_color));
			propertiesButtonText.setTextColor(getResources().getColor(R.color.list_text));
			helpButtonText.setTextColor(getResources().getColor(R.color.list_text));

			userIcon.setColorFilter(propertiesIcon.getContext().getResources().getColor(R.color.appointment_base_color), PorterDuff.Mode.SRC_ATOP);
			propertiesIcon.setColorFilter(propertiesIcon.getContext().getResources().getColor(R.color.list_text), PorterDuff.Mode.SRC_ATOP);
			helpIcon.setColorFilter(propertiesIcon.getContext().getResources().getColor(R.color.list_text), PorterDuff.Mode.SRC_ATOP);
			intent = new Intent(HomeActivity.this, AppointmentProfile.class);

			intent.putExtra("partnerID", tenantNumber);
			intent.putExtra("BpName", customerName);
			intent.putExtra("EMail", customerEmail);
			intent.putExtra("Mobile", customerMobile);
			intent.putExtra("tenantNumber", tenantNumber);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			return;
		}
		else if (v == propertiesLayout) {
			// Properties is this screen, so it only restores the highlight and opens nothing.
			propertiesButtonText.setTextColor(getResources().getColor(R.color.appointment_base_color));
			profileButtonText.setTextColor(getResources().getColor(R.color.list_text));
			helpButtonText.setTextColor(getResources().getColor(R.color.list_text));

			userIcon.setColorFilter(propertiesIcon.getContext().getResources().getColor(R.color.list_text), PorterDuff.Mode.SRC_ATOP);
			propertiesIcon.setColorFilter(propertiesIcon.getContext().getResources().getColor(R.color.appointment_base_color), PorterDuff.Mode.SRC_ATOP);
			helpIcon.setColorFilter(propertiesIcon.getContext().getResources().getColor(R.color.list_text), PorterDuff.Mode.SRC_ATOP);

		} else if (v == helpLayout) {
			helpButtonText.setTextColor(getResources().getColor(R.color.appointment_base_color));
			propertiesButtonText.setTextColor(getResources().getColor(R.color.list_text));
			profileButtonText.setTextColor(getResources().getColor(R.color.list_text));

			userIcon.setColorFilter(propertiesIcon.getContext().getResources().getColor(R.color.list_text), PorterDuff.Mode.SRC_ATOP);
			propertiesIcon.setColorFilter(propertiesIcon.getContext().getResources().getColor(R.color.list_text), PorterDuff.Mode.SRC_ATOP);
			helpIcon.setColorFilter(propertiesIcon.getContext().getResources().getColor(R.color.appointment_base_color), PorterDuff.Mode.SRC_ATOP);
			intent = new Intent(HomeActivity.this, HelpActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			return;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Hold the selected unit. buildingName and unitNumber are null until ContractsTask or a page
	 * change sets them.
	 */
	String areaValue;
	String buildingName;
	String unitNumber;

	// Fetches the service status and stores its settings in the status preferences.
	private class ServiceStatusTask extends AsyncTask<Void, Void, Object> {

		/**
		 * onPreExecute blanks these on every run. When the response has no Status element, the
		 * checks below compare against these blanks.
		 */
		String statusCode;
		String statusMessage;
		String notificationStatus;
		String serviceVersion;
		String wsPath;
		String surveyStatus;
		String surveyMsg;
		String surveyPath;
		String liveChatStatus;
		String liveChatMsg;
		String liveChatPath;
		String faqLink;
		String faqStatus;
		String tncLink;
		String tncStatus;

		/**
		 * Stays "" when invokeSoap fails or any step throws. onPostExecute uses its length to
		 * choose between the connection-failure dialog and handling the status code.
		 */
		Object response = "";

		/**
		 * Always returns null; parsed values travel to onPostExecute in the task's fields, and
		 * settings go to status_Prefs from this background thread.
		 */
		@Override
		public Object doInBackground(Void... params) {
			try
			{

				String headerXML = "<Username></Username><Password></Password><PartnerID></PartnerID>" + "";
				// Fixed language EN, app status 0 and platform Android, plus this install's
				// version, device id and signature hash.
				String soap1 = "<GET_SERVICE_STATUS xmlns=\"http://tempuri.org/\">"
						+ "<sLangu>EN</sLangu>"
						+ "<sAPPStatus>0</sAPPStatus>"
						+ "<sVersion>" + versionName + "</sVersion>"
						+ "<sMacID>" + macId + "</sMacID>"
						+ "<sPlatform>Android</sPlatform>"
						+ "<sBKey>" + bookingKey + "</sBKey>"
						+ "</GET_SERVICE_STATUS>";
				response = WebServiceUtil.invokeSoap(headerXML, soap1, HomeActivity.this);

				XmlParser xmlParser = new XmlParser();
				Document doc = xmlParser.parseXml(response.toString());

				// getElementsByTagName matches Status elements at any depth, in document order.
				NodeList nodeList = doc.getElementsByTagName("Status");

				// If several Status elements come back, the fields keep the last one's values.
				// Every one of them is handed to the push service.
				if (nodeList.getLength() != 0) {
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element element = (Element) nodeList.item(i);
						statusCode = xmlParser.getElementText(element, "StatusCode");
						statusMessage = xmlParser.getElementText(element, "StatusMsg");
						notificationStatus = xmlParser.getElementText(element, "NotificationStatus");
						wsPath = xmlParser.getElementText(element, "WSPath");
						serviceVersion = xmlParser.getElementText(element, "SV");
						surveyStatus = xmlParser.getElementText(element, "SurveyStatus");
						surveyMsg = xmlParser.getElementText(element, "SurveyMsg");
						surveyPath = xmlParser.getElementText(element, "SurveyPath");
						xmlParser.getElementText(element, "SurveyStatus");
						liveChatStatus = xmlParser.getElementText(element, "LiveChatStatus");
						liveChatMsg = xmlParser.getElementText(element, "LiveChatMsg");
						liveChatPath = xmlParser.getElementText(element, "LiveChatPath");
						faqStatus = xmlParser.getElementText(element, "FAQStatus");
						faqLink = xmlParser.getElementText(element, "FAQLink");
						tncStatus = xmlParser.getElementText(element, "TNCStatus");
						tncLink = xmlParser.getElementText(element, "TNCLink");

						MyPushFireBaseIDService.getInstance().setNotificationStatus(notificationStatus);

					}
				}

				// When a service path came back, the stored WSURLPath entry is removed and
				// committed before the new value is put below.
				if (!wsPath.equals(""))
				{
					statusEditor.remove("WSURLPath");
					statusEditor.commit();
					statusEditor.apply();
				}
				// These keys are written only when at least one Status element was parsed, so with
				// no Status element the earlier path and version are kept. WSURLPathADDED marks
				// that a path has been stored.
				if (nodeList.getLength() != 0) {
					statusEditor.putString("WSURLPath", wsPath);
					statusEditor.putString("WSVersion", serviceVersion);
					statusEditor.putBoolean("WSURLPathADDED", true);

					statusEditor.putString("NotificationStatus", notificationStatus);
				}

				statusEditor.apply();

				if (surveyStatus.equals("1")) {
					statusEditor.putString("SurveyStatus", "0");
					statusEditor.putString("SurveyMsg", surveyMsg);
				} else {
					statusEditor.putString("SurveyStatus", "0");
					statusEditor.putString("SurveyMsg", surveyMsg);
				}

				// The survey and live chat values are written whether or not they were present, so
				// a missing tag stores "".
				statusEditor.putString("SurveyPath", surveyPath);
				statusEditor.putString("SurveyStatus_LandDrawer", landDrawerStatus);
				statusEditor.putString("SurveyMsg", surveyMsg);
				statusEditor.putString("SurveyPath", surveyPath);
				statusEditor.putString("LiveChatStatus", liveChatStatus);
				statusEditor.putString("LiveChatMsg", liveChatMsg);
				statusEditor.putString("LiveChatPath", liveChatPath);

				// An empty FAQ link falls back to a fixed default link; otherwise the server's
				// link is stored. The TNC link below follows the same rule.
				if (faqLink.equals(""))
				{
					statusEditor.putString("FAQLINK", "https://www.homes.example/en/properties/faq");
				} else {
					statusEditor.putString("FAQLINK", faqLink);
				}

				if (tncLink.equals(""))
				{
					statusEditor.putString("TNCLINK", "https://www.portal.example/eservice/terms");
				} else {
					statusEditor.putString("TNCLINK", tncLink);
				}

				statusEditor.putString("FAQSTATUS", faqStatus);
				statusEditor.putString("TNCSTATUS", tncStatus);
				statusEditor.commit();
				statusEditor.apply();

			} catch (Exception e) {
				response = "";
			}
			return null;
		}

		/**
		 * Runs on the UI thread. With statusFlag "0" the first chain runs; otherwise the
		 * null-guarded chain runs. Both map code "0" to showDialogFinishingContext, "2" to
		 * showDialogUpdateApp and "" to the retry message. Any other code, for example "1", shows
		 * nothing and the screen carries on.
		 */
		@Override
		public void onPostExecute(Object result) {

			if (response.toString().length() != 0)
			{
				resultCode = 12;
				if (statusFlag != null && statusFlag.equals("0")) {
					if (statusCode.equals("0"))
					{
						TouchIdDialogHelper.showDialogFinishingContext(HomeActivity.this, statusMessage, false);
					} else if (statusCode.equals("2")) {
						TouchIdDialogHelper.showDialogUpdateApp(HomeActivity.this, statusMessage, false);
					} else if (statusCode.length() == 0) {
						TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, "Server connection failed, please try again.", false);
					}
				} else if (statusCode != null && statusCode.equals("0")) {
					TouchIdDialogHelper.showDialogFinishingContext(HomeActivity.this, statusMessage, false);
				} else if (statusCode != null && statusCode.equals("2")) {
					TouchIdDialogHelper.showDialogUpdateApp(HomeActivity.this, statusMessage, false);
				} else if (statusCode != null && statusCode.length() == 0) {
					TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, "Server connection failed, please try again.", false);
				}

			}
			else {
				TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, "Unable to connect the server.Please try again after some time.", false);
			}
		}

		/**
		 * Runs on the UI thread before doInBackground. Resetting the fields keeps a rerun from
		 * reusing the previous response's values, and the device id is read again for the request.
		 */
		@Override
		public void onPreExecute() {
			statusCode = "";
			statusMessage = "";
			serviceVersion = "";
			wsPath = "";
			surveyStatus = "";
			surveyMsg = "";
			surveyPath = "";
			liveChatStatus = "";
			liveChatMsg = "";
			liveChatPath = "";
			faqLink = "";
			faqStatus = "";
			tncLink = "";
			tncStatus = "";
			response = "";

			macId = WebServiceUtil.getAndroidId(HomeActivity.this);

		}
	}

	/**
	 * Loads the partner's contracts and drives the rest of the screen. Its onPostExecute sets the
	 * selected unit and then chains the notices and ticket loads.
	 */
	public class ContractsTask extends AsyncTask<Void, Void, Object> {

		/**
		 * Set by any exception in doInBackground. onPostExecute then shows the failure dialog and
		 * returns before the pager is built and before the notice and ticket loads are started.
		 */
		boolean requestFailed;

		@Override
		public Object doInBackground(Void... params) {
			try {
				String headerXML = "<Username></Username><Password></Password><PartnerID></PartnerID>" + "";
				String soapObject2 = "<OAM_GET_PARTNER_CONTRACT   xmlns=\"http://tempuri.org/\">"
						+ "<sPartner>" + tenantNumber + "</sPartner>"
						+ "</OAM_GET_PARTNER_CONTRACT >";

				responseData = WebServiceUtil.invokeSoap(headerXML, soapObject2, HomeActivity.this);

				xmlParser = new XmlParser();
				Document doc = xmlParser.parseXml(responseData.toString());

				NodeList nodeList = doc.getElementsByTagName("CONTRACT");
				// Cleared before parsing so that a rerun replaces the units instead of appending
				// to them.
				contracts.clear();

				if (nodeList.getLength() != 0) {

					for (int i = 0; i < nodeList.getLength(); i++) {
						// Each CONTRACT element becomes one ContractInfo, in document order, and
						// that order is also the pager order.
						currentUnit = new ContractInfo();
						currentContract = (Element) nodeList.item(i);
						currentUnit.setSgenr(xmlParser.getElementText(currentContract, "SGENR"));
						currentUnit.setFlat(xmlParser.getElementText(currentContract, "FLAT"));
						currentUnit.setXwetext(xmlParser.getElementText(currentContract, "XWETEXT"));
						currentUnit.setBukrs(xmlParser.getElementText(currentContract, "BUKRS"));
						currentUnit.setBuildName(xmlParser.getElementText(currentContract, "BUILD_NAME"));
						currentUnit.setMeasValue(xmlParser.getElementText(currentContract, "MEASVALUE"));
						currentUnit.setMeasUnit(xmlParser.getElementText(currentContract, "MEASUNIT"));
						currentUnit.setUnitDesc(xmlParser.getElementText(currentContract, "UNIT_DESC"));
						currentUnit.setFlSales(xmlParser.getElementText(currentContract, "FL_SALES"));
						currentUnit.setFlOam(xmlParser.getElementText(currentContract, "FL_OAM"));
						currentUnit.setImgSource(xmlParser.getElementText(currentContract, "IMG_SOURCE"));
						currentUnit.setDewaNo(xmlParser.getElementText(currentContract, "DEWA_NO"));
						currentUnit.setZrooms(xmlParser.getElementText(currentContract, "ZROOMS"));

						contracts.add(currentUnit);
					}
				}

				// When several Error elements come back, the last one's texts are kept. They stay
				// in the shared fields until ServiceTicketsTask.onPostExecute clears them, so the
				// chained tasks' dialogs can show them too.
				nodeList = doc.getElementsByTagName("Error");
				if (nodeList.getLength() != 0) {
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element e = (Element) nodeList.item(i);

						serverErrorMessage = xmlParser.getElementText(e, "ErrorMsg");
						serverMessage = xmlParser.getElementText(e, "MESSAGE");

					}
				}

			} catch (Exception e) {
				requestFailed = true;
			}
			return null;
		}

		/**
		 * Picks the unit to show: the last contract whose unit number equals the unit_no extra,
		 * otherwise 0. For example, with units A, B, B and unit_no B it picks position 2; with
		 * unit_no C, or no extra, it picks 0.
		 */
		@Override
		public void onPostExecute(Object result) {
			if (requestFailed) {
				TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, "Unable to connect the server.Please try again after some time.", false);
				return;
			}
			int selectedPosition = 0;
			if (!android.text.TextUtils.isEmpty(unitNo)) {
				for (int i = 0; i < contracts.size(); i++) {
					if (contracts.get(i).getUnitNo().equals(unitNo)) {
						selectedPosition = i;
					}
				}
			}

			// Any failure here, such as a non-numeric area, abandons the remaining header updates.
			// The loads below still start.
			try {
				if (contracts.size() > 0)
				{
					flSales = contracts.get(selectedPosition).getFlSales();
					flOam = contracts.get(selectedPosition).getFlOam();
					sgenrCode = contracts.get(selectedPosition).getSgenr();
					companyCode = contracts.get(selectedPosition).getBukrs();
					buildingName = contracts.get(selectedPosition).getBuildingName();
					unitNumber = contracts.get(selectedPosition).getUnitNo();
					// An empty bedroom count is shown as " 0".
					if (!contracts.get(selectedPosition).getBedrooms().equals(""))
					{
						bedroomsText.setText(" " + contracts.get(selectedPosition).getBedrooms());
					}
					else {

						bedroomsText.setText(" 0");
					}

					// The area is rounded to a whole number; for example "85.6" parses to 85.6f
					// and Math.round gives 86, shown as "86 " followed by the unit.
					areaValue = String.valueOf(Math.round(Float.parseFloat(contracts.get(selectedPosition).getMeasValue())));
					areaText.setText("" + areaValue + " " + contracts.get(selectedPosition).getMeasUnit());
					buildingNameText.setText(contracts.get(selectedPosition).getBuildingName());
					locationText.setText(contracts.get(selectedPosition).getLocation());
					dewaNumberText.setText("DEWA No. " + contracts.get(selectedPosition).getDewaNo());
				}
			} catch (Exception e) {
			}

			// Started only after the selection fields are set, because NoticesEventsTask sends
			// companyCode and sgenrCode and ServiceTicketsTask sends flSales and flOam.
			loadNoticesAndEvents();
			loadServiceTickets();

			pendingTickets.clear();

			// The adapter reads the same contracts list that onPageSelected indexes.
			UnitPagerAdapter propertiesAdapter = new UnitPagerAdapter(HomeActivity.this, contracts, imageLoader, displayOptions, tenantNumber);
			unitPager.setAdapter(propertiesAdapter);
			// A 50-pixel gap between pages.
			unitPager.setPageMargin(50);
			// The listener is attached after this call, so the initial selection does not reach
			// onPageSelected and start a second tickets request.
			unitPager.setCurrentItem(selectedPosition);

			unitPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					try {
						areaValue = String.valueOf(Math.round(Float.parseFloat(contracts.get(position).getMeasValue())));
					} catch (NumberFormatException e) {
						areaValue = contracts.get(position).getMeasValue();
					}
					areaText.setText("" + areaValue + " " + contracts.get(position).getMeasUnit());
					buildingNameText.setText(contracts.get(position).getBuildingName());
					dewaNumberText.setText("DEWA No. " + contracts.get(position).getDewaNo());
					locationText.setText(contracts.get(position).getLocation());

					flSales = contracts.get(position).getFlSales();
					flOam = contracts.get(position).getFlOam();
					sgenrCode = contracts.get(position).getSgenr();
					companyCode = contracts.get(position).getBukrs();

					buildingName = contracts.get(position).getBuildingName();
					unitNumber = contracts.get(position).getUnitNo();
					loadServiceTickets();
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Shows any message or error text the contract response carried.
			if (serverMessage.equals("")) {
			} else {
				TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, serverMessage, false);
			}

			if (serverErrorMessage.equals("")) {
			} else {
				TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, serverErrorMessage, false);
			}

		}

		@Override
		public void onPreExecute() {

			responseData = "";
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	String bookingKey = "", unitNo = "";

	/**
	 * Loads the tickets for the currently selected unit. It runs after the contract load and again
	 * on every page change.
	 */
	public class ServiceTicketsTask extends AsyncTask<Void, Void, Object> {

		/**
		 * Stays null if an exception happens before it is assigned; onPostExecute then keeps the
		 * previous tickets.
		 */
		ArrayList<Ticket> loadedTickets;

		@Override
		public Object doInBackground(Void... params) {
			try {
				String headerXML = "<Username></Username><Password></Password><PartnerID></PartnerID>" + "";
				// flSales and flOam come from the unit selected at the moment the task is created.
				String soapObject2 = "<OAM_GET_PARTNER_TICKETS    xmlns=\"http://tempuri.org/\">"
						+ "<sPartner>" + tenantNumber + "</sPartner>"
						+ "<sFLSALES>" + flSales + "</sFLSALES>"
						+ "<sFLOAM>" + flOam + "</sFLOAM>"
						+ "</OAM_GET_PARTNER_TICKETS>";

				responseData = WebServiceUtil.invokeSoap(headerXML, soapObject2, HomeActivity.this);

				XmlParser ticketParser = new XmlParser();
				Document doc = ticketParser.parseXml(responseData.toString());

				NodeList nodeList = doc.getElementsByTagName("TICKETS");
				// Filled into a fresh list, which onPostExecute uses to replace the earlier tickets
				// instead of adding to them.
				loadedTickets = new ArrayList<Ticket>();

				if (nodeList.getLength() != 0) {

					for (int i = 0; i < nodeList.getLength(); i++) {
						Ticket info = new Ticket();
						Element ticketElement = (Element) nodeList.item(i);
						info.setProcessTypeDesc(ticketParser.getElementText(ticketElement, "PROCESS_TYPE_DESC"));
						info.setCategoryDesc(ticketParser.getElementText(ticketElement, "CATEGORY_DESC"));
						info.setSubCategoryDesc(ticketParser.getElementText(ticketElement, "SUB_CATEGORY_DESC"));
						info.setSubCategoryCode(ticketParser.getElementText(ticketElement, "SUB_CATEGORY_CODE"));
						info.setPostingDate(ticketParser.getElementText(ticketElement, "POSTING_DATE"));
						info.setPostingTime(ticketParser.getElementText(ticketElement, "POSTING_TIME"));
						info.setRequestNo(ticketParser.getElementText(ticketElement, "REQUEST_NO"));
						info.setPriority(ticketParser.getElementText(ticketElement, "PRIORITY"));
						info.setBuildingNo(ticketParser.getElementText(ticketElement, "BUILDING_NO"));
						info.setRentalUnit(ticketParser.getElementText(ticketElement, "RENTAL_UNIT"));
						info.setStatus(ticketParser.getElementText(ticketElement, "STATUS"));

						info.setBuildingNo(ticketParser.getElementText(ticketElement, "BUILDING_NO"));
						info.setRentalUnit(ticketParser.getElementText(ticketElement, "RENTAL_UNIT"));

						loadedTickets.add(info);
					}
				}

				// As in ContractsTask, the last Error element's texts are kept in the shared
				// fields.
				nodeList = doc.getElementsByTagName("Error");
				if (nodeList.getLength() != 0) {
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element e = (Element) nodeList.item(i);

						serverErrorMessage = ticketParser.getElementText(e, "ErrorMsg");
						serverMessage = ticketParser.getElementText(e, "MESSAGE");

					}
				}

			} catch (Exception e) {
				// Any failure becomes a fixed connection message, shown in onPostExecute.
				serverErrorMessage = "Unable to connect the server.Please try again after some time.";
			}
			return null;
		}

		@Override
		public void onPostExecute(Object result) {
			// Pairs with the startShimmer() call in onPreExecute. onPause calls stopShimmer() as well.
			shimmerContainer.hideShimmer();
			// An empty result clears the list and notifies the existing adapter, if there is one,
			// so that no rows from the previous unit remain.
			try {
				if (loadedTickets != null) {
					serviceTickets.clear();
					serviceTickets.addAll(loadedTickets);
				}
				if (serviceTickets.size() > 0) {
					progressAdapter = new InProgressAdapter(serviceTickets, HomeActivity.this);
					progressList.setAdapter(progressAdapter);
					progressAdapter.notifyDataSetChanged();
				} else if (progressAdapter != null) {
					progressAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (serverMessage.equals("")) {
			} else {
				TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, serverMessage, false);
			}

			if (serverErrorMessage.equals("")) {
			} else {
				TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, serverErrorMessage, false);
			}
			// Cleared after display so that later tasks do not show the same texts again.
			serverMessage = "";
			serverErrorMessage = "";
		}

		@Override
		public void onPreExecute() {
			shimmerContainer.startShimmer();
			responseData = "";
		}
	}

	/**
	 * One request returns both kinds of entries for the selected company and sgenr codes. TYPE "1"
	 * goes to events, "2" goes to notices, and any other TYPE is dropped.
	 */
	public class NoticesEventsTask extends AsyncTask<Void, Void, Object> {

		@Override
		public Object doInBackground(Void... params) {
			try {
				String headerXML = "<Username></Username><Password></Password><PartnerID></PartnerID>" + "";
				String soapObject2 = "<OAM_GET_NOTICE_EVENT    xmlns=\"http://tempuri.org/\">"
						+ "<sBukrs>" + companyCode + "</sBukrs>"
						+ "<sSgenr>" + sgenrCode + "</sSgenr>"
						+ "</OAM_GET_NOTICE_EVENT>";

				responseData = WebServiceUtil.invokeSoap(headerXML, soapObject2, HomeActivity.this);

				XmlParser eventParser = new XmlParser();

				Document doc = eventParser.parseXml(responseData.toString());

				NodeList nodeList = doc.getElementsByTagName("DATA");
				// Both lists are cleared before parsing so a rerun replaces them.
				events.clear();
				notices.clear();

				if (nodeList.getLength() != 0) {

					for (int i = 0; i < nodeList.getLength(); i++) {

						Element dataElement = (Element) nodeList.item(i);

						if (eventParser.getElementText(dataElement, "TYPE").equals("1")) {
							EventItem items = new EventItem();
							items.setStartDate(eventParser.getElementText(dataElement, "START_DATE"));
							items.setStartTime(eventParser.getElementText(dataElement, "START_TIME"));
							items.setEvent(eventParser.getElementText(dataElement, "EVENT"));
							items.setDescription(eventParser.getElementText(dataElement, "DESCRIPTION_1"));
							items.setImageUrl(eventParser.getElementText(dataElement, "EVENT_IMAGE_URL"));
							items.setLocation(eventParser.getElementText(dataElement, "LOCATION"));
							events.add(items);
						}
						if (eventParser.getElementText(dataElement, "TYPE").equals("2")) {
							EventItem items = new EventItem();
							items.setStartDate(eventParser.getElementText(dataElement, "START_DATE"));
							items.setStartTime(eventParser.getElementText(dataElement, "START_TIME"));
							items.setEvent(eventParser.getElementText(dataElement, "EVENT"));
							items.setDescription(eventParser.getElementText(dataElement, "DESCRIPTION_1"));
							items.setImageUrl(eventParser.getElementText(dataElement, "EVENT_IMAGE_URL"));
							items.setLocation(eventParser.getElementText(dataElement, "LOCATION"));
							notices.add(items);
						}
					}
				}
				nodeList = doc.getElementsByTagName("Error");
				if (nodeList.getLength() != 0) {
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element e = (Element) nodeList.item(i);
						serverErrorMessage = eventParser.getElementText(e, "ErrorMsg");
						serverMessage = eventParser.getElementText(e, "MESSAGE");

					}
				}
			} catch (Exception e) {

			}
			return null;
		}

		/**
		 * An adapter is set only for a list that is not empty. An empty list leaves that
		 * RecyclerView's current adapter, or none, in place.
		 */
		@Override
		public void onPostExecute(Object result) {
			if (events.size() != 0) {

				eventsAdapter = new EventsAdapter(events, HomeActivity.this, buildingName, 2, "");
				eventsList.setAdapter(eventsAdapter);
				eventsAdapter.notifyDataSetChanged();
			}
			if (notices.size() != 0) {

				noticesAdapter = new NoticeListAdapter(notices, HomeActivity.this, imageLoader, roundedDisplayOptions, buildingName);
				noticeList.setAdapter(noticesAdapter);
				noticesAdapter.notifyDataSetChanged();
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (serverMessage.equals("")) {
			} else {
				TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, serverMessage, false);
			}

			if (serverErrorMessage.equals("")) {
			} else {
				TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, serverErrorMessage, false);
			}
		}

		@Override
		public void onPreExecute() {
			responseData = "";
		}
	}

	/**
	 * Each call starts a fresh ServiceTicketsTask when a network is connected; otherwise it shows
	 * a dialog and the tickets list keeps its rows.
	 */
	private void loadServiceTickets() {
		ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			new ServiceTicketsTask().execute();
		}
		else {
			TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, "NetworkConnection not available.", false);
		}
	}

	/**
	 * Shared selected-tab styling, used at start and on every resume.
	 */
	private void highlightPropertiesTab() {
		propertiesButtonText.setTextColor(getResources().getColor(R.color.appointment_base_color));
		profileButtonText.setTextColor(getResources().getColor(R.color.list_text));
		helpButtonText.setTextColor(getResources().getColor(R.color.list_text));

		userIcon.setColorFilter(propertiesIcon.getContext().getResources().getColor(R.color.list_text), PorterDuff.Mode.SRC_ATOP);
		propertiesIcon.setColorFilter(propertiesIcon.getContext().getResources().getColor(R.color.appointment_base_color), PorterDuff.Mode.SRC_ATOP);
		helpIcon.setColorFilter(propertiesIcon.getContext().getResources().getColor(R.color.list_text), PorterDuff.Mode.SRC_ATOP);

	}

	private void loadContracts() {
		ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			new ContractsTask().execute();
		}
		else {
			TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, "NetworkConnection not available.", false);
		}
	}

	private void loadNoticesAndEvents() {
		ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			new NoticesEventsTask().execute();
		}
		else {
			TouchIdDialogHelper.showDialogDismissing(HomeActivity.this, "NetworkConnection not available.", false);
		}
	}

	@Override
	public void onResume() {
		// Runs on return from the profile or help screen, whose branches highlighted their own tab
		// before leaving.
		highlightPropertiesTab();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		// Stops the shimmer animation while the screen is not in front; it is restarted on the
		// next ticket load.
		shimmerContainer.stopShimmer();
		super.onPause();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	/**
	 * Back finishes the activity directly. super.onKeyDown is never called, and false is returned
	 * for every key, so Activity's default key handling does not run here.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}
}
