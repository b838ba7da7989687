/*
 * Shows payment details for one contract passed in the intent as "contractListObj". The screen has
 * a header with building, unit and BP number, a logo loaded by URL, and a tabbed pager. onCreate
 * first runs initViews, which binds the views and opens login_Prefs. It then reads the tenant
 * number and email and passes them, with the contract and the "screen" extra, to each payment tab
 * fragment.
 */
package com.braleria.OAM.Phase2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.adapter.TabPagerAdapter;
import app.model.ContractInfo;
import app.net.PrefsHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.TimeoutActivity;

import java.io.Serializable;

public class PaymentDetailsActivity extends TimeoutActivity implements View.OnClickListener {

    ContractInfo contractInfo = new ContractInfo();
    ViewPager pager;
    TextView unitNumberView, bpNumberView, buildingNameView;
    ImageView backButton, logoView;
    TextView registerLabel;
    TabLayout tabLayout;

    String buildingName = "", buildingNameText = "";

    String screen = "", unitNo = "";

    @Override
    public void onClick(View view) {
        if(view == backButton) {
            onBackPressed();
        }
    }

    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    PrefsHelper prefs4;
    String tenantNumber = "", email = "";

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        registerLabel = (TextView) findViewById(R.id.tv_register_label);
        registerLabel.setText("Payments");

        buildingNameView = (TextView) findViewById(R.id.building_name);
        unitNumberView = (TextView) findViewById(R.id.tv_unit_no);
        bpNumberView = (TextView) findViewById(R.id.tv_bp_no);

        // The lookup of vp_payment_pager two lines down replaces this one, so that pager is the
        // one given the adapter.
        pager = (ViewPager) findViewById(R.id.vp_statement_pager);
        tabLayout = (TabLayout) findViewById(R.id.tb_statemnet_layout);
        pager = (ViewPager) findViewById(R.id.vp_payment_pager);


        prefs4 = PrefsHelper.getPrefs(this, "login_Prefs", Context.MODE_PRIVATE);
        prefs4.edit();

        logoView = (ImageView) findViewById(R.id.wasl_gate_logo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        initViews();

        String NAME = prefs4.getString("NAME","");
        email = prefs4.getString("EMAIL","");
        String PHONE = prefs4.getString("MOBILENUMBER","");
        tenantNumber = prefs4.getString("TENANTNUMBER","");
        String USERNAME = prefs4.getString("USERNAME","");

        Intent intent = getIntent();
        // The extra must be present and hold a ContractInfo, since every getter below is called on
        // it without a check.
        Serializable s = intent.getSerializableExtra("contractListObj");
        contractInfo = (ContractInfo) s;

        buildingNameText = contractInfo.getBuildingName();
        String unitNoText = contractInfo.getUnitNo();
        String serviceContractNo = contractInfo.getServiceChargeAmount();

        screen = intent.getStringExtra("screen");
        // buildingName holds the unit number here, and the unit label below shows it.
        buildingName = contractInfo.getUnitNo();
        String unitNumber = contractInfo.getUnitNo();
        // unitNo holds the installment amount; it decides whether the installments tab appears.
        unitNo = contractInfo.getInstallmentAmount();

        bpNumberView.setText("Bp No." + tenantNumber);
        buildingNameView.setText(buildingNameText);
        unitNumberView.setText("Unit " + buildingName);

        imageLoader = ImageLoader.getInstance();
        // The image at the contract's getImageUrl is loaded into the logo view through the shared
        // ImageLoader instance.
        imageLoader.displayImage(contractInfo.getImageUrl(), logoView, displayOptions, null);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Each tab appears only when its amount is non-empty: an installment amount gives
        // "Property Installments" and a service charge amount gives "Service Fees", in that order.
        // Example: installment "5000" with an empty service charge gives one tab; with both empty,
        // the pager has no pages.
        if (!unitNo.equals("")) {
            adapter.addFragment(new PaymentFragment(this, contractInfo, screen, tenantNumber, email), "Property Installments");
        }
        if (!contractInfo.getServiceChargeAmount().equals("")) {
            adapter.addFragment(new PaymentFragment2(this, contractInfo, screen, tenantNumber, email), "Service Fees");
        }
        pager.setAdapter(adapter);
        // Builds the tabs from the pager, so it must follow setAdapter.
        tabLayout.setupWithViewPager(pager);
    }
}
