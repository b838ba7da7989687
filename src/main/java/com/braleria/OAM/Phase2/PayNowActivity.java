/*
 * Shows a payments summary for the tenant. The building name and unit come from local_data_Prefs,
 * the BP number from login_Prefs, and the amount fields are filled with fixed text. initViews must
 * run after setContentView, because it looks up the views and opens both preference stores that
 * onCreate then reads.
 */
package com.braleria.OAM.Phase2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.PrefsHelper;
import app.net.WebServiceUtil;

import com.braleria.OAM.R;

public class PayNowActivity extends AppCompatActivity implements View.OnClickListener {

    TextView buildingNameView, bpNumberView, unitNumberView;
    TextView totalAmount, installmentLabel, dueAmount, balanceAmount;
    ImageView backButton;
    TextView registerLabel;

    String buildingName = "", unitNo = "", tenantNumber = "";

    PrefsHelper login_Prefs, localPrefs;

    /**
     * Binds every view and opens login_Prefs and local_data_Prefs; the editors returned by edit()
     * are not kept.
     */
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.tv_back);
        registerLabel = (TextView) findViewById(R.id.tv_register_label);
        buildingNameView = (TextView) findViewById(R.id.building_name);
        unitNumberView = (TextView) findViewById(R.id.tv_unit_no);
        bpNumberView = (TextView) findViewById(R.id.tv_bp_no);
        totalAmount = (TextView) findViewById(R.id.tv_total_amount);
        installmentLabel = (TextView) findViewById(R.id.tv_installment_label);
        dueAmount = (TextView) findViewById(R.id.tv_due_amount);
        balanceAmount = (TextView) findViewById(R.id.tv_balance_amount);

        login_Prefs = PrefsHelper.getPrefs(this, "login_Prefs", Context.MODE_PRIVATE);
        login_Prefs.edit();

        localPrefs = PrefsHelper.getPrefs(this, "local_data_Prefs",
                Context.MODE_PRIVATE);
        localPrefs.edit();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, so it is the only view handled.
        if (view == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._pay_now);
        initViews();
        registerLabel.setText("Payments");
        registerLabel.setTypeface(WebServiceUtil.loadFont(this, "bold"));

        tenantNumber = login_Prefs.getString("TENANTNUMBER", "");
        buildingName = localPrefs.getString("buildingName", "");
        unitNo = localPrefs.getString("unitNo", "");

        buildingNameView.setText(buildingName);
        // Example: a stored unitNo of 305 shows as "Unit 305"; with nothing stored, the label
        // reads just "Unit ".
        unitNumberView.setText("Unit " + unitNo);
        bpNumberView.setText("Bp No." + tenantNumber);

        backButton.setOnClickListener(this);
        // The amounts and installment label are constant strings, not derived from any stored or
        // fetched value.
        totalAmount.setText("AED 0.00");
        installmentLabel.setText("Installment 7th");
        dueAmount.setText("100.000.00");
        installmentLabel.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        balanceAmount.setText("100.00000.00");
    }
}
