package com.braleria.OAM.BookAppointments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.WebServiceUtil;

import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.TimeoutActivity;

/**
 * The signed-in user's profile, opened from the profile tab of the logged-in screens. It shows
 * the name, e-mail, mobile number and business partner number stored at login ("login_Prefs"),
 * or the ones the caller passes (HomeActivity sends BpName, EMail, Mobile and tenantNumber).
 * An owner can change the password from here, and anyone can log out.
 */
public class AppointmentProfile extends TimeoutActivity implements View.OnClickListener {

    ImageView backButton;
    TextView titleView, nameView, emailView, mobileView, partnerView;
    LinearLayout changePasswordButton, logoutButton;
    String name = "", email = "", mobile = "", tenantNumber = "", loginTag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_profile_layout);

        Intent intent = getIntent();
        name = valueOf(intent.getStringExtra("BpName"), "NAME");
        email = valueOf(intent.getStringExtra("EMail"), "EMAIL");
        mobile = valueOf(intent.getStringExtra("Mobile"), "MOBILENUMBER");
        tenantNumber = valueOf(intent.getStringExtra("tenantNumber"), "TENANTNUMBER");
        loginTag = loginPrefs.getString("loginTag", "");

        backButton = (ImageView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_register_label);
        nameView = (TextView) findViewById(R.id.tv_profile_name);
        emailView = (TextView) findViewById(R.id.tv_profile_email);
        mobileView = (TextView) findViewById(R.id.tv_profile_mobile);
        partnerView = (TextView) findViewById(R.id.tv_profile_bp_no);
        changePasswordButton = (LinearLayout) findViewById(R.id.ll_profile_change_password);
        logoutButton = (LinearLayout) findViewById(R.id.ll_profile_logout);

        titleView.setText(getString(R.string.bp_profile));
        titleView.setTypeface(WebServiceUtil.loadFont(this, "bold"));
        nameView.setText(name);
        emailView.setText(email);
        mobileView.setText(mobile);
        partnerView.setText(tenantNumber);

        // Only an owner signs in with a user name and password; a tenant has none to change.
        changePasswordButton.setVisibility(loginTag.equals("owner_login") ? View.VISIBLE : View.GONE);

        backButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    // The caller's extra when it sent one, else the value stored at login.
    private String valueOf(String extra, String prefKey) {
        if (extra != null && !extra.equals("")) {
            return extra;
        }
        return loginPrefs.getString(prefKey, "");
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == changePasswordButton) {
            Intent intent = new Intent(this, AppointmentRegister.class);
            intent.putExtra("screen", "changePassword");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v == logoutButton) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                // Clears the stored login and opens the login screen once the server agrees.
                new LogoutTask().execute();
            } else {
                TouchIdDialogHelper.showDialogDismissing(this, "Logout@NetworkConnection not available.", false);
            }
        }
    }
}
