/*
 * Shows a confirmation screen after an action elsewhere, chosen by the ActivityKey intent extra.
 * Each recognised key sets an icon and two text lines, then posts a task that runs 3000 ms later
 * and moves to the login screen, the dashboard, or back. The ticket number, unit number and
 * message come from the intent; the tenant number comes from login preferences and is forwarded to
 * the dashboard. A key that matches no branch leaves the layout as it is and schedules no
 * navigation.
 */
package com.braleria.OAM.mActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.PrefsHelper;
import app.net.WebServiceUtil;

import com.braleria.OAM.BookAppointments.AppointmentLogin;
import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.R;

public class RequestSubmitted extends AppCompatActivity {
	TextView successTextFirst,successTextSecond;
	ImageView succImage;
	String activityKey="",tenantNumber="",unitNo="";
	String successMessage ="";
	String ticketNumber = "";
	PrefsHelper loginPrefs ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_submitted);
		loginPrefs = PrefsHelper.getPrefs(this, "login_Prefs", Context.MODE_PRIVATE);
		// Created on the main thread, so the delayed runnables below run on the UI thread and can
		// start activities directly.
		Handler handler = new Handler();
		succImage=(ImageView) findViewById(R.id.succ_image);
		successTextFirst=(TextView) findViewById(R.id.succ_text_1st);
		successTextSecond=(TextView) findViewById(R.id.succ_text_2nd);
		// These extras are set by the screen that opened this one; each branch uses only the ones
		// it needs.
		unitNo = getIntent().getStringExtra("unit_no");
		ticketNumber = getIntent().getStringExtra("ticketnumber");
		activityKey = getIntent().getStringExtra("ActivityKey");
		successMessage = getIntent().getStringExtra("succMSG");
		tenantNumber = loginPrefs.getString("TENANTNUMBER", "");
		// Keys are compared exactly and with case, for example "Register" against
		// "forgotpassword", so the caller must send the same spelling.
		if(activityKey.equals("Register"))
		{
			succImage.setImageResource(R.drawable.check_success_yellow2x);
			successTextFirst.setText("Registration Successful");
			successTextSecond.setText("Please wait while we take you to the login screen.");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent dashboardScreen = new Intent(RequestSubmitted.this, AppointmentLogin.class);
					// NEW_TASK together with CLEAR_TASK removes the whole back stack, so pressing
					// back on the login screen does not return here or to the registration flow.
					dashboardScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(dashboardScreen);
					RequestSubmitted.this.finish();
				}
			}, 3000);
		}else if(activityKey.equals("forgotpassword"))
		{
			successTextFirst.setText("Password Updated");
			successTextSecond.setText("Please wait while we take you to the login screen.");
			succImage.setImageResource(R.drawable.password_updated_yellow2x);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent loginScreen = new Intent(RequestSubmitted.this, AppointmentLogin.class);
					loginScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(loginScreen);
					RequestSubmitted.this.finish();
				}
			}, 3000);
		}
		else if(activityKey.equals("maintenance_ticket") ||  activityKey.equals("comminArea_ticket")
				|| activityKey.equals("servicerequest_ticket") || activityKey.equals("Payment"))
		{
			successTextFirst.setText(successMessage);
			successTextSecond.setText("Please find the reference number \n"+ticketNumber);
			succImage.setImageResource(R.drawable.check_big2x);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent dashboardScreen = new Intent(RequestSubmitted.this, DashboardActivity.class);
					dashboardScreen.putExtra("tenantNumber", tenantNumber);
					dashboardScreen.putExtra("unit_no", unitNo);
					dashboardScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(dashboardScreen);
					RequestSubmitted.this.finish();
				}
			}, 3000);
		} else if(activityKey.equals("SR_CREATE")){
			successTextFirst.setText("Request Submitted Successfully");
			successTextSecond.setText("Please find the reference number \n"+ticketNumber);
			succImage.setImageResource(R.drawable.check_big2x);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent dashboardScreen = new Intent(RequestSubmitted.this, DashboardActivity.class);
					dashboardScreen.putExtra("tenantNumber", tenantNumber);
					dashboardScreen.putExtra("unit_no", unitNo);
					dashboardScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(dashboardScreen);
					RequestSubmitted.this.finish();
				}
			}, 3000);
		}else if(activityKey.equals("profile_upadate")){
			successTextFirst.setText("Account Updated");
			successTextFirst.setTypeface(WebServiceUtil.loadFont(RequestSubmitted.this, "bold"));
			successTextSecond.setText("Please wait...");
			succImage.setImageResource(R.drawable.check_big2x);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onBackPressed();
					RequestSubmitted.this.finish();
				}
			}, 3000);
		}
		else if(activityKey.equals("Tenant_upadated") || activityKey.equals("snag_updated")){
			successTextFirst.setText(successMessage);
			successTextFirst.setTypeface(WebServiceUtil.loadFont(RequestSubmitted.this, "bold"));
			successTextSecond.setText("Please wait...");
			succImage.setImageResource(R.drawable.check_big2x);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent dashboardScreen = new Intent(RequestSubmitted.this, DashboardActivity.class);
					dashboardScreen.putExtra("tenantNumber", tenantNumber);
					dashboardScreen.putExtra("unit_no", unitNo);
					dashboardScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(dashboardScreen);
					RequestSubmitted.this.finish();
				}
			}, 3000);
		}
	}
}
