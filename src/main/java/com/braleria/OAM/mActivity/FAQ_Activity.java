/*
 * Shows either a categorised FAQ or a terms list, each loaded from an XML feed in the background.
 * onCreate reads the launching intent's extras, wires up the category icons and the search box,
 * checks connectivity, and starts FaqTask or TermsTask; with no network, a non-cancelable dialog
 * closes the screen instead. FaqTask parses CATEGORY and ITEM elements into the shared categories
 * list, then showCategory turns one category into numbered questions and answers for
 * FaqExpandableAdapter, whose filter narrows the questions as the user types. TermsTask fills
 * termsItems from TERMS elements for TermsAdapter. Both tasks share one progress dialog, which the
 * lifecycle callbacks also dismiss.
 */
package com.braleria.OAM.mActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.net.WebServiceUtil.XmlSoapClient;
import lib.shared.common.model.FaqCategory;
import lib.shared.common.model.FaqCategory.FaqItem;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The activity itself is the click listener for the back button and the five category icons, and
 * onClick tells them apart by view identity.
 */
public class FAQ_Activity extends AppCompatActivity implements View.OnClickListener {
	LinearLayout bottomMenu;
	RelativeLayout mainLayout;
	PrefsHelper prefs;
	ImageView backButton, generalIcon, houseIcon, serviceIcon, vatIcon,
			infoIcon;
	TextView titleView, labelView;
	ListView listView;
	ExpandableListView expandableList;
	ProgressDialog progressDialog;
	ScrollView scrollView;
	/**
	 * Each task resets resultMessage to empty, and it is the non-exception value doInBackground
	 * returns; the three extras hold values read from the launching intent.
	 */
	String resultMessage, faqExtra = "", termsExtra = "", screenExtra = "";
	private String termsUrl = "https://terms-qa.portal.example/eservice/terms";
	EditText searchView;
	/**
	 * questions is handed to the adapter as its groups list, so the adapter's filter clears and
	 * refills this same list in place.
	 */
	List<String> questions;
	/**
	 * Keys are the numbered question strings from questions, each mapped to a one-element list
	 * holding that question's answer.
	 */
	HashMap<String, List<String>> answersByQuestion;
	/**
	 * FaqTask writes this list on its background thread, and the UI thread reads it only from
	 * onPostExecute onward, which AsyncTask runs after doInBackground has finished.
	 */
	ArrayList<FaqCategory> categories;
	ArrayList<FaqCategory.FaqItem> items;
	ArrayList<TermsItem> termsItems;
	/**
	 * Stays null until showCategory first builds it, which is why the search watcher checks for
	 * null before filtering.
	 */
	FaqExpandableAdapter adapter;

	@Override
	public void onClick(View v) {
		// Each icon maps to a fixed category position, 0 to 4, in the order general, house,
		// service, VAT, info. Any other view returns before showCategory, after going back if that
		// view is the back button.
		int catPosition = 0;
		if (generalIcon == v) {
			generalIcon.setImageResource(R.drawable.faq_msg_selected);
			catPosition = 0;
		} else if (houseIcon == v) {
			houseIcon.setImageResource(R.drawable.faq_house_selected);
			catPosition = 1;
		} else if (serviceIcon == v) {
			serviceIcon.setImageResource(R.drawable.faq_customer_support_selected);
			catPosition = 2;
		} else if (vatIcon == v) {
			vatIcon.setImageResource(R.drawable.vat_selected);
			catPosition = 3;
		} else if (infoIcon == v) {
			catPosition = 4;
			infoIcon.setImageResource(R.drawable.faq_i_selected);
		} else {
			if (v == backButton) {
				onBackPressed();
			}
			return;
		}

		// The new adapter starts with every question of the chosen category, whatever text the
		// search box still holds.
		showCategory(catPosition);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_activity_phase2_layout);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		// FAQ equal to "FAQ" or Terms equal to "Terms" selects which feed is loaded below; with
		// neither, no task starts and the lists stay empty.
		faqExtra = intent.getStringExtra("FAQ");
		termsExtra = intent.getStringExtra("Terms");
		intent.getStringExtra("login");
		screenExtra = intent.getStringExtra("screen");
		searchView = (EditText) findViewById(R.id.searchView);
		// screenExtra is dereferenced with no null check, so the launching intent must supply
		// "screen". The search box is only shown when it equals "FAQ".
		if (!screenExtra.equals("FAQ"))
			searchView.setVisibility(View.GONE);
		intent.getStringExtra("lease");

		if (prefs == null) {
			prefs = PrefsHelper.getPrefs(FAQ_Activity.this, "status_Prefs",
					Context.MODE_PRIVATE);
			prefs.edit();
		}

		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing before the FAQ has loaded does nothing, because no adapter exists yet.
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		labelView = findViewById(R.id.tv_register_label);
		backButton = findViewById(R.id.tv_back);

		backButton.setOnClickListener(this);

		// An empty screen extra leaves the layout's own label text in place.
		if (!screenExtra.equals(""))
			labelView.setText(screenExtra);

		mainLayout = findViewById(R.id.ll_FaqActivity_main);

		scrollView = findViewById(R.id.sv_faq_activity);
		titleView = findViewById(R.id.tv_title_name);
		listView = findViewById(R.id.list_faq);
		listView.setVisibility(View.GONE);
		expandableList = findViewById(R.id.expandableListView);

		generalIcon = findViewById(R.id.iv_FAQ_GENRAL);
		houseIcon = findViewById(R.id.iv_FAQ_HOUSE);
		vatIcon = findViewById(R.id.iv_FAQ_VAT);
		infoIcon = findViewById(R.id.iv_FAQ_INFO);
		serviceIcon = findViewById(R.id.iv_FAQ_SERVICE);

		generalIcon.setOnClickListener(this);
		houseIcon.setOnClickListener(this);
		vatIcon.setOnClickListener(this);
		infoIcon.setOnClickListener(this);
		serviceIcon.setOnClickListener(this);

		generalIcon.setImageResource(R.drawable.faq_msg_selected);

		categories = new ArrayList<FaqCategory>();
		categories.clear();
		termsItems = new ArrayList<TermsItem>();
		termsItems.clear();
		bottomMenu = findViewById(R.id.ll_FAQ_bottomMenu);
		bottomMenu.setVisibility(View.GONE);

		// FAQ mode hides the scroll view and the plain list, so only the expandable list shows
		// results.
		if (faqExtra != null && faqExtra.equals("FAQ")) {
			scrollView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {
				new FaqTask().execute();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(FAQ_Activity.this);
				builder.setTitle("FAQ");
				builder.setCancelable(false);
				builder.setMessage("NetworkConnection not available.");
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog cannot be cancelled, so OK is its only exit, and that exit
						// closes the activity.
						finish();
						onBackPressed();
					}
				});
				builder.show();
			}
		} else if (termsExtra != null && termsExtra.equals("Terms")) {
			bottomMenu.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			// Terms mode shows the plain list instead, which TermsTask fills through TermsAdapter
			// once it finishes.
			listView.setVisibility(View.VISIBLE);
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {
				new TermsTask().execute();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(FAQ_Activity.this);
				builder.setTitle("TERMS");
				builder.setCancelable(false);
				builder.setMessage("NetworkConnection not available.");
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						onBackPressed();
					}
				});
				builder.show();
			}

		} else if (termsExtra != null && termsExtra.equals("lease")) {
		}
	}

	/**
	 * Rebuilds the question list and adapter for the category at catPosition, which is the
	 * position of its CATEGORY element in the feed. Does nothing while no category is loaded at
	 * that position.
	 */
	private void showCategory(int catPosition) {
		// Fresh collections are built on each call, so the previous adapter keeps its own lists
		// and nothing carries over between categories.
		questions = new ArrayList<String>();
		answersByQuestion = new HashMap<String, List<String>>();
		if (categories.size() > catPosition) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(categories.get(catPosition).getName().trim());
			titleView.setTypeface(WebServiceUtil.loadFont(FAQ_Activity.this,
					"bold"));
			// n numbers the questions from 1. For example, two items both asking "Fees?" become
			// "Q1. Fees?" and "Q2. Fees?", which keeps the map keys distinct even when question
			// text repeats.
			int n = 0;
			if (categories.get(catPosition).getItems() != null) {
				for (int i = 0; i < categories.get(catPosition).getItems().size(); i++) {
					n = n + 1;
					questions.add("Q" + n + ". "
							+ categories.get(catPosition).getItems().get(i).getQuestion());
				}

				// Index i in questions matches item i of the category, so each answer is paired
				// with its own question.
				for (int i = 0; i < questions.size(); i++) {
					List<String> answerList = new ArrayList<String>();
					answerList.clear();
					answerList.add(categories.get(catPosition).getItems().get(i)
							.getAnswer());
					answersByQuestion.put(questions.get(i), answerList);
				}

			}

			adapter = new FaqExpandableAdapter(FAQ_Activity.this, questions,
					answersByQuestion);
			expandableList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Groups are question strings, and each group's children are found by looking that string up
	 * in the answer map. Filtering changes only which groups are visible, not the map.
	 */
	public class FaqExpandableAdapter extends BaseExpandableListAdapter implements Filterable {
		private Context context;
		private List<String> groups;
		private List<String> allGroups;
		private HashMap<String, List<String>> children;

		public FaqExpandableAdapter(Context context, List<String> groups,
									HashMap<String, List<String>> childAns) {
			this.context = context;
			this.groups = groups;
			children = childAns;
			// This copy keeps the unfiltered questions, because the filter overwrites groups in
			// place.
			allGroups = new ArrayList<>(groups);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Looking up by question text works at any filtered position, since the map holds
			// every question of the category.
			return this.children.get(this.groups.get(groupPosition)).get(
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			final String childText = (String) getChild(groupPosition,
					childPosition);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item, null);

			}
			LinearLayout ll_answer_layout = (LinearLayout) convertView.findViewById(R.id.ll_faq_activity_answer_layout);
			ll_answer_layout.setVisibility(View.VISIBLE);
			TextView txtListChild = (TextView) convertView.findViewById(R.id.tv_answer);

			txtListChild.setTypeface(WebServiceUtil.loadFont(FAQ_Activity.this, "regular"));
			// Answers are rendered as HTML, and the movement method makes the links in them
			// clickable.
			txtListChild.setText(Html.fromHtml(childText));
			txtListChild.setMovementMethod(LinkMovementMethod.getInstance());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return this.children.get(this.groups.get(groupPosition)).size();
		}

		@Override
		public Filter getFilter() {
			return filter;
		}

		// Filters the question titles against the full list captured at construction
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<String> filteredList = new ArrayList<>();

				// A null or empty query restores every question captured at construction.
				if (constraint == null || constraint.length() == 0) {
					filteredList.addAll(allGroups);
				} else {
					// Matching is a case-insensitive substring test on the trimmed query. For
					// example, "q1" matches "Q1. ..." but also "Q10. ..." and any question whose
					// text contains "q1".
					String filterPattern = constraint.toString().toLowerCase().trim();
					for (String item : allGroups) {
						if (item.toLowerCase().contains(filterPattern)) {
							filteredList.add(item);
						}
					}
				}

				FilterResults results = new FilterResults();
				results.values = filteredList;
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread. Clearing and then refilling keeps the same list object
				// that the activity holds as questions.
				groups.clear();
				groups.addAll((List<String>) results.values);
				notifyDataSetChanged();
			}
		};


		@Override
		public Object getGroup(int groupPosition) {
			return this.groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this.groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			final String groupName = (String) getGroup(groupPosition);
			ImageView im_expand_icon;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_group, null);

			}
			TextView listGroupTitle = (TextView) convertView
					.findViewById(R.id.listTitle);
			listGroupTitle.setTypeface(WebServiceUtil.loadFont(
					FAQ_Activity.this, "regular"));
			listGroupTitle.setText(groupName);
			im_expand_icon = (ImageView) convertView
					.findViewById(R.id.iv_expand_ICON);
			// The icon is set from the expansion state on every bind, because a recycled view
			// still shows the previous image.
			if (isExpanded) {
				im_expand_icon.setImageResource(R.drawable.faq_expanded);
			} else {
				im_expand_icon.setImageResource(R.drawable.faq_unexpanded);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

	}

	@Override
	protected void onDestroy() {
		// Dismissing here means no progress dialog outlives the activity's window.
		dismissProgress();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissProgress();
	}

	private class FaqTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPostExecute(Object result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A failure comes back as its exception. Otherwise success is judged only by whether
			// categories got filled.
			if (result instanceof Exception) {
				titleView.setVisibility(View.GONE);
				TouchIdDialogHelper.showDialogDismissing(FAQ_Activity.this, "Unable to load FAQ. Please try again.", false);
				return;
			}
			// An empty list after a successful parse means the feed held no CATEGORY elements, so
			// the user is told no data was found.
			if (categories.size() != 0) {
				showCategory(0);
			} else {
				titleView.setVisibility(View.GONE);
				TouchIdDialogHelper.showDialogDismissing(FAQ_Activity.this,"No data Found.",false);
			}
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPreExecute() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				progressDialog = new ProgressDialog(FAQ_Activity.this,android.R.style.Theme_Material_Light_Dialog_Alert);
			} else {
				progressDialog = new ProgressDialog(FAQ_Activity.this);
			}
			progressDialog.setMessage(FAQ_Activity.this
					.getString(R.string.plzWait) + "");
			progressDialog.setCancelable(false);
			progressDialog.show();
			resultMessage = "";
		}

		@Override
		protected Object doInBackground(Void... arg0) {
			String response = "";
			String itemText, answerText;
			try {
				XmlSoapClient xmlParser = new XmlSoapClient();

				// The FAQ address comes from the FAQLINK preference, falling back to the built-in
				// address when that key is absent.
				response = xmlParser.fetchString(prefs.getString("FAQLINK", "https://faq-qa.portal.example/en/items/oam_faq"));

				Document doc = xmlParser.parseXml(response);

				// Cleared first so that a rerun does not append to categories from an earlier
				// load.
				categories.clear();

				NodeList nl = doc.getElementsByTagName("CATEGORY");

				for (int i = 0; i < nl.getLength(); i++) {
					FaqCategory category = new FaqCategory();
					Element e = (Element) nl.item(i);
					NodeList nodes = e.getChildNodes();
					// The name is read from child node 1 of each CATEGORY, and the text is that
					// node's first child. If either node is missing, a NullPointerException ends
					// the parse in the catch below.
					nodes.item(1).getFirstChild().getNodeValue();
					category.setName(nodes.item(1).getFirstChild().getNodeValue());
					if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {

						doc.getElementsByTagName("ITEM");

						// A new list for each category keeps each category's items separate from
						// the others.
						items = new ArrayList<FaqCategory.FaqItem>();
						items.clear();
						// getElementsByTagName searches all descendants, so ITEM elements at any
						// depth inside this category are counted. A category with none never has
						// setItems called, and showCategory then lists no questions for it.
						if (((Element) nl.item(i)).getElementsByTagName("ITEM") != null
								&& ((Element) nl.item(i))
								.getElementsByTagName("ITEM").getLength() > 0) {
							for (int j = 0; j < ((Element) nl.item(i))
									.getElementsByTagName("ITEM").getLength(); j++) {
								FaqItem item = new FaqCategory.FaqItem();
								// child 1 holds the question, child 3 the answer
								itemText = ((Element) nl.item(i))
										.getElementsByTagName("ITEM").item(j)
										.getChildNodes().item(1)
										.getFirstChild().getNodeValue();
								item.setQuestion(itemText);
								answerText = ((Element) nl.item(i))
										.getElementsByTagName("ITEM").item(j)
										.getChildNodes().item(3)
										.getFirstChild().getNodeValue();
								item.setAnswer(answerText);
								items.add(item);
							}

							category.setItems(items);
						}

					}
					categories.add(category);
				}

			} catch (Exception e) {
				// Any network or parse failure stops the loop; categories added before it are
				// dropped and the failure is reported.
				resultMessage = "";
				categories.clear();
				return e;
			}
			// Returning the empty message rather than an exception tells onPostExecute that the
			// load succeeded.
			return resultMessage;
		}

	}

	private class TermsTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPostExecute(Object result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (termsItems.size() != 0) {
				TermsAdapter adapter = new TermsAdapter(FAQ_Activity.this, termsItems);
				listView.setAdapter(adapter);
			} else {
				TouchIdDialogHelper.showDialogDismissing(FAQ_Activity.this,"No data Found.",false);
			}
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPreExecute() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				progressDialog = new ProgressDialog(FAQ_Activity.this,android.R.style.Theme_Material_Light_Dialog_Alert);
			} else {
				progressDialog = new ProgressDialog(FAQ_Activity.this);
			}
			progressDialog.setMessage(FAQ_Activity.this
					.getString(R.string.plzWait) + "");
			progressDialog.setCancelable(false);
			progressDialog.show();
			resultMessage = "";
		}

		@SuppressLint({"InlinedApi", "NewApi"})
		@Override
		protected Object doInBackground(Void... arg0) {
			String response = "";
			try {
				XmlSoapClient xmlParser = new XmlSoapClient();
				String url = "";
				// A non-empty TNCLINK preference takes priority; otherwise termsUrl is fetched.
				if (!prefs.getString("TNCLINK", "").equals("")) {
					url = prefs.getString("TNCLINK", "");
				} else
					url = termsUrl;
				response = xmlParser.fetchString(url);
				Document doc = xmlParser.parseXml(response);
				NodeList nl = doc.getElementsByTagName("TERMS");
				TermsItem termsItem;
				// Cleared before parsing, so a failure part-way leaves only the items added during
				// this run.
				termsItems.clear();
				for (int i = 0; i < nl.getLength(); i++) {
					termsItem = new TermsItem();
					Element element = (Element) nl.item(i);
					termsItem.setTitle(xmlParser.getElementText(element,
							"TITLE"));
					termsItem.setText(xmlParser.getElementText(element,
							"CONTENT"));
					termsItems.add(termsItem);
				}

			} catch (Exception e) {
				// The exception is not returned. onPostExecute sees only the items parsed before
				// the failure, and shows "No data Found." when there are none.
				resultMessage = "";
			}
			return resultMessage;
		}

	}

	public class TermsAdapter extends BaseAdapter {
		private ArrayList<TermsItem> items;

		public TermsAdapter(Context context, ArrayList<TermsItem> items) {
			super();
			this.items = items;

		}

		@SuppressLint("ServiceCast")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View row = view;
			if (row == null) {
				row = LayoutInflater.from(FAQ_Activity.this).inflate(
						R.layout.list_item, parent, false);
			}
			TermsItem item = (TermsItem) getItem(position);

			TextView tv_cat_name = (TextView) row
					.findViewById(R.id.tv_cat_name);
			TextView tv_question = (TextView) row.findViewById(R.id.tv_question);
			TextView tv_answer = (TextView) row.findViewById(R.id.tv_answer);
			LinearLayout ll_question_layout = (LinearLayout) row
					.findViewById(R.id.ll_faq_activity_question_layout);
			LinearLayout ll_answer_layout = (LinearLayout) row
					.findViewById(R.id.ll_faq_activity_answer_layout);
			// Both the question and answer sections are hidden, so each row shows only the item's
			// HTML text, in the category-name view.
			ll_question_layout.setVisibility(View.GONE);
			ll_answer_layout.setVisibility(View.GONE);

			tv_cat_name.setTypeface(WebServiceUtil.loadFont(FAQ_Activity.this, "semibold"));
			tv_answer.setTypeface(WebServiceUtil.loadFont(FAQ_Activity.this,"semibold"));
			tv_cat_name.setVisibility(View.VISIBLE);
			// Only the CONTENT text reaches the row; links in it are made clickable.
			tv_cat_name.setText(Html.fromHtml(item.getText()));
			tv_cat_name.setMovementMethod(LinkMovementMethod.getInstance());
			return row;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	public class TermsItem {
		String text;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
		}
	}

	/**
	 * Shared by onStop and onDestroy. The null check covers a screen where no task ever started,
	 * and isShowing skips a dialog that onPostExecute already dismissed.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
