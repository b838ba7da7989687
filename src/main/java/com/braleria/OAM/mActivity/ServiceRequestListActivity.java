/*
 * Shows a searchable two-level list of service categories handed over by the launching screen, and
 * sends taps on categories with no children straight to the upload screen. onCreate reads the
 * context extras (building, unit, company, flags, image) into fields, fills the header, child and
 * sub lists from serialized extras, and gives them all to a ServiceCategoryAdapter that backs the
 * ExpandableListView. Each edit in the search box is passed to the adapter's filter. The same
 * context fields are copied onward into the upload intent, so the extra keys must match on both
 * screens.
 */
package com.braleria.OAM.mActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.adapter.ServiceCategoryAdapter;
import app.model.ServiceCategory;

import com.braleria.OAM.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceRequestListActivity extends TimeoutActivity {
	ExpandableListView serviceList;
	String processType;

	TextView titleView,descriptionView;
	ImageView backButton;
	/**
	 * The empty-string defaults are replaced in onCreate by getStringExtra, which yields null when
	 * the launching intent lacks that key.
	 */
	String type_desc_en,SGENR="",BUKRS="",FL_OAM="",FL_SALES="",buildngnme="",unitno="",imageURL ="";
	ArrayList<ServiceCategory> subItems = new ArrayList<ServiceCategory>();

	ArrayList<ServiceCategory> headerItems = new ArrayList<ServiceCategory>();
	HashMap<String, ArrayList<ServiceCategory>> childItems = new HashMap<String, ArrayList<ServiceCategory>>();
	ServiceCategoryAdapter adapter;
	EditText searchView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_request_list);
		this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		serviceList = (ExpandableListView) findViewById(R.id.s_list);
		titleView = (TextView) findViewById(R.id.tv_register_label);
		descriptionView = (TextView) findViewById(R.id.inputSearch);
		backButton = (ImageView) findViewById(R.id.tv_back);

		processType = getIntent().getStringExtra("process_type");
		type_desc_en = getIntent().getStringExtra("type_desc_en");
		imageURL = getIntent().getStringExtra("imageURL");
		SGENR = getIntent().getStringExtra("SGENR");
		BUKRS = getIntent().getStringExtra("BUKRS");
		FL_SALES = getIntent().getStringExtra("FL_SALES");
		FL_OAM = getIntent().getStringExtra("FL_OAM");
		buildngnme = getIntent().getStringExtra("buildngnme");
		unitno = getIntent().getStringExtra("unitno");
		searchView = (EditText)findViewById(R.id.searchView);
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Passes the whole current text of the box on every edit, not just the changed
				// characters.
				adapter.getFilter().filter(s);
			}
				
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		titleView.setText("Service Request");
		// The view bound from inputSearch is used here as a label showing the type description,
		// not as the search input.
		descriptionView.setText(type_desc_en);

		headerItems = new ArrayList<ServiceCategory>();
		childItems = new HashMap<String, ArrayList<ServiceCategory>>();
		subItems = new ArrayList<ServiceCategory>();
		headerItems = new ArrayList<ServiceCategory>();
		serviceList = (ExpandableListView) findViewById(R.id.s_list);
		// The launching intent must supply header_list, childlist and sublist3; if one is absent,
		// getSerializableExtra returns null and addAll or putAll throws a NullPointerException.
		headerItems.addAll((ArrayList<ServiceCategory>) getIntent().getSerializableExtra("header_list"));
		childItems.putAll((HashMap<String, ArrayList<ServiceCategory>>) getIntent().getSerializableExtra("childlist"));
		subItems.addAll((ArrayList<ServiceCategory>) getIntent().getSerializableExtra("sublist3"));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// The adapter holds these same list instances, and it gets the context strings so it can
		// build its own intents.
		adapter = new ServiceCategoryAdapter(this, headerItems, childItems, subItems,processType,SGENR,BUKRS,FL_OAM,FL_SALES,unitno,buildngnme,type_desc_en,imageURL);
		serviceList.setAdapter(adapter);
		
		// Passing null removes the default expand and collapse arrow drawn beside each group.
		serviceList.setGroupIndicator(null);
		adapter.notifyDataSetChanged();
		serviceList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										final int groupPosition, long id) {
				// Groups without children open the upload screen directly
				if (parent.getExpandableListAdapter().getChildrenCount(groupPosition) == 0) {
					Intent intent = new Intent(ServiceRequestListActivity.this,ServiceRequestUploadActivity.class);
					// Category code, process type and heading come from the tapped header item, so
					// process_type here is that item's value and not this screen's processType
					// field.
					intent.putExtra("categorycode", headerItems.get(groupPosition).getCategory1());
					intent.putExtra("process_type", headerItems.get(groupPosition).getProcessType());
					intent.putExtra("SGENR", SGENR);
					intent.putExtra("BUKRS", BUKRS);
					intent.putExtra("headingText", headerItems.get(groupPosition).getCategory1Desc());
					intent.putExtra("FL_OAM",FL_OAM);
					intent.putExtra("FL_SALES",FL_SALES);
					intent.putExtra("buildngnme",buildngnme);
					intent.putExtra("unitno",unitno);
					// If the upload screen is already in the back stack, the activities above it
					// are finished and that instance is brought forward.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("imageURL",imageURL);
					intent.putExtra("type_desc_en",type_desc_en);
					startActivity(intent);
					// Returning true consumes the click so the list does not try to expand an
					// empty group. Returning false below lets ExpandableListView toggle groups
					// that have children as usual.
					return true;
				} else {
					return false;
				}
			}
		});
	}

}
