/*
 * Shows a statement screen for the contract passed in the intent, with a header and a tab pager.
 * The tabs are added only for the charge types whose amount is non-empty, so the pager can hold
 * two, one or no pages.
 */
package com.braleria.OAM.Phase2;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.adapter.TabPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.model.ContractInfo;

import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.TimeoutActivity;

public class StatementActivity extends TimeoutActivity implements View.OnClickListener{

    ImageView backButton,logoView;
    TextView titleLabel,buildingNameView,unitNoView,bpNoView;
    String buildingName="",tenantNumber ="",contractId ="",ownerName="",unitNo="";
    String unitKey = "",propertyId="";

    /**
     * The intent must carry contractListObj; onCreate reads all its fields without checking for
     * null.
     */
    ContractInfo contractListObj = new ContractInfo();

    ViewPager statementPager;
    TabLayout tabLayout;

    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;

    public void initViews(){

        backButton = (ImageView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);

        titleLabel = (TextView) findViewById(R.id.tv_register_label);

        buildingNameView = (TextView) findViewById(R.id.building_name);
        unitNoView = (TextView) findViewById(R.id.tv_unit_no);
        bpNoView = (TextView) findViewById(R.id.tv_bp_no);

        statementPager = (ViewPager)findViewById(R.id.vp_statement_pager);
        tabLayout = (TabLayout) findViewById(R.id.tb_statemnet_layout);

        logoView = (ImageView) findViewById(R.id.wasl_gate_logo);
    }

    @Override
    public void onClick(View view) {

        if(view == backButton){
            onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_statement);

        initViews();

        // contractId, ownerName, unitNo, propertyId, buildingName and unitKey are taken from this
        // object and passed unchanged to the fragments.
        contractListObj = (ContractInfo) getIntent().getSerializableExtra("contractListObj");

        contractId = contractListObj.getBukrs();
        ownerName = contractListObj.getSgenr();
        unitNo = contractListObj.getUnitNo();
        propertyId = contractListObj.getPropertyId();
        buildingName = contractListObj.getBuildingName();
        unitKey = contractListObj.getOamCompanyCode();

        // This uses the process-wide ImageLoader singleton, which must already be configured, as
        // SnagHomeActivity.initImageLoader does.
        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(contractListObj.getLogoUrl(), logoView, imageOptions, null);

        tenantNumber = getIntent().getStringExtra("tenantNumber");
        buildingNameView.setText(buildingName);
        unitNoView.setText("Unit " + unitNo);
        bpNoView.setText("Bp No." + tenantNumber);

        titleLabel.setText("Statement");


        // A fragment is added only when its amount is not the empty string. For example, an empty
        // installment amount with a non-empty service charge gives a single "Service Fees" tab.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        if(!contractListObj.getInstallmentAmount().equals(""))
            adapter.addFragment(new StatementFragment(StatementActivity.this, contractId, tenantNumber, propertyId, unitNo), "Property Installments");
        if(!contractListObj.getServiceChargeAmount().equals(""))
            adapter.addFragment(new InvoiceListFragment(StatementActivity.this, contractId,ownerName,unitNo,unitKey,tenantNumber), "Service Fees");

        statementPager.setAdapter(adapter);
        // The tabs are created from the pager's adapter, so they must be set up after setAdapter
        // to match the pages added above.
        tabLayout.setupWithViewPager(statementPager);


    }
}
