/*
 * Runs the one-time-password step of three account flows: registration, forgotten username and
 * forgotten password. The flow is chosen by the "screen" extra. onCreate reads the intent extras
 * and shows the layouts for that flow. onClick checks the typed fields in a fixed order, then
 * starts RegisterTask, ResetPasswordTask or, for resend, ForgotPasswordTask. The tasks read the
 * activity fields filled in by onClick, send a SOAP request through WebServiceUtil and parse the
 * XML reply on the background thread. Back on the UI thread they either open RequestSubmitted or
 * pass a title@message string to TouchIdDialogHelper.
 */
package com.braleria.OAM.BookAppointments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.WebServiceUtil;
import app.net.XmlParser;

import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.RequestSubmitted;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppointmentOTP extends AppCompatActivity implements View.OnClickListener
{
	RelativeLayout toolbar;
	LinearLayout usernameLayout,otpLayout,emailLayout;
	TextView continueButton,resendButton,titleLabel;
	ImageView backButton;
	EditText usernameInput,passwordInput,confirmPasswordInput;
	EditText otpBox1,otpBox2,otpBox3,otpBox4;

	/**
	 * onClick and the tasks share these fields. onClick fills username, confirmPassword and
	 * enteredOtp before a task starts. ForgotPasswordTask can replace expectedOtp and sessionId,
	 * which the next register check and RegisterTask then use.
	 */
	String screenType="",selectedField ="",partnerId="",emailId="",username="",password="",confirmPassword="",otpPart1="",otpPart2="",otpPart3="",otpPart4="",enteredOtp="",
			deviceId="",bpName,email,expectedOtp="",sessionId="",tenantNumber="",mobile="";
	/**
	 * Each task sets its response to "" before calling the service, so an empty string afterwards
	 * means no usable reply. ResetPasswordTask and ForgotPasswordTask both use forgotResponse.
	 */
	Object registerResponse,forgotResponse;
	/**
	 * RegisterTask and ForgotPasswordTask both assign progressDialog. Only ResetPasswordTask uses
	 * passwordProgressDialog.
	 */
	ProgressDialog progressDialog,passwordProgressDialog;

	// Moves focus to the next OTP box once a digit has been typed
	public void setupOtpAutoFocus()
	{
		// Each watcher moves focus forward once its box holds exactly one character. Clearing a
		// box does not move focus back, and box 4 has no watcher because it is the last.
		otpBox1.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (otpBox1.getText().toString().length() == 1)
					otpBox2.requestFocus();
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		otpBox2.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (otpBox2.getText().toString().length() == 1)
					otpBox3.requestFocus();
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		otpBox3.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (otpBox3.getText().toString().length() == 1)
					otpBox4.requestFocus();
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	/**
	 * Used only by the forgot-username flow. After 6000 ms it returns to AppointmentLogin and
	 * closes this screen, so the user sees the confirmation layout for six seconds.
	 */
	public void goToLoginDelayed()
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(AppointmentOTP.this, AppointmentLogin.class);
				// REORDER_TO_FRONT brings an AppointmentLogin already in the task forward instead
				// of stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		}, 6000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.appointment_otp_layout);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		toolbar = (RelativeLayout) findViewById(R.id.toolbar);

		// These extra keys must match the sender's spelling exactly, including "selectedFeild".
		// Any value other than the three screen names leaves the title and layouts as the layout
		// file defines them.
		screenType = getIntent().getStringExtra("screen");
		selectedField = getIntent().getStringExtra("selectedFeild");
		partnerId = getIntent().getStringExtra("PartnerID"); 
		emailId = getIntent().getStringExtra("EmailID");
		mobile = getIntent().getStringExtra("Mobile");

		// Registration compares the typed OTP with this value before calling the server. A resend
		// can overwrite it.
		expectedOtp = getIntent().getStringExtra("OTP");
		sessionId = getIntent().getStringExtra("SessionID");

		// deviceId is sent only in the resend requests built by ForgotPasswordTask.
		deviceId = WebServiceUtil.getAndroidId(this);

		emailLayout = (LinearLayout) findViewById(R.id.ll_Appointment_Email_layout);
		otpLayout = (LinearLayout) findViewById(R.id.ll_Appointment_OTP_layout);
		usernameLayout = (LinearLayout) findViewById(R.id.ll_OTP_user_Name_layout);

		titleLabel = (TextView) findViewById(R.id.tv_register_label);
		if (screenType.equals("register"))
		{
			titleLabel.setText("Register");
		}
		else if (screenType.equals("forgotUsername"))
		{
			titleLabel.setText("Forgot Username");
		}
		else if (screenType.equals("forgotPassword"))
		{
			titleLabel.setText("Forgot Password");

		}
		titleLabel.setTypeface(WebServiceUtil.loadFont(AppointmentOTP.this, "bold"));

		backButton = (ImageView) findViewById(R.id.tv_back);
		backButton.setOnClickListener(AppointmentOTP.this);

		usernameInput = (EditText) findViewById(R.id.et_OTP_Username);
		passwordInput = (EditText) findViewById(R.id.et_OTP_password);
		confirmPasswordInput = (EditText) findViewById(R.id.et_OTP_Confirm_password);

		otpBox1 = (EditText) findViewById(R.id.et_OTP_1);
		otpBox2 = (EditText) findViewById(R.id.et_OTP_2);
		otpBox3 = (EditText) findViewById(R.id.et_OTP_3);
		otpBox4 = (EditText) findViewById(R.id.et_OTP_4);

		resendButton = (TextView) findViewById(R.id.tv_OTP_Resend_OTP);
		continueButton = (TextView) findViewById(R.id.tv_OTP_Continue);

		resendButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);

		// Registration shows the username, password and OTP inputs and hides the email layout. The
		// checks are case-sensitive: "email" and "Mobile" match, but "Email" matches nothing.
		if ((screenType.equals("register") && selectedField.equals("email")) || (screenType.equals("register") && selectedField.equals("Mobile")))
		{
			usernameLayout.setVisibility(View.VISIBLE);
			otpLayout.setVisibility(View.VISIBLE);
			emailLayout.setVisibility(View.GONE);

		}

		// The forgotten-username flow needs no input here. It hides the inputs and the toolbar,
		// shows only the email layout and schedules the automatic return to login.
		if ((screenType.equals("forgotUsername") && selectedField.equals("email")) || (screenType.equals("forgotUsername") && selectedField.equals("Mobile")))
		{
			usernameLayout.setVisibility(View.GONE);
			otpLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.VISIBLE);

			toolbar.setVisibility(View.GONE);
			goToLoginDelayed();
		}

		// The forgotten-password flow shows the OTP and password inputs but not the username
		// input.
		if ((screenType.equals("forgotPassword") && selectedField.equals("email")) || (screenType.equals("forgotPassword") && selectedField.equals("Mobile")))
		{
			usernameLayout.setVisibility(View.GONE);
			otpLayout.setVisibility(View.VISIBLE);
			emailLayout.setVisibility(View.GONE);

		}
		// Auto-focus is wired for every flow, including those where the OTP layout is hidden.
		setupOtpAutoFocus();
	}

	@Override
	public void onClick(View v)
	{
		if (backButton == v)
		{
			onBackPressed();
		}
		else if (v == continueButton)
		{
			// All inputs are trimmed, so a password of only spaces counts as empty.
			username = usernameInput.getText().toString().trim();
			password = passwordInput.getText().toString().trim();
			confirmPassword = confirmPasswordInput.getText().toString().trim();

			otpPart1 = otpBox1.getText().toString().trim();
			otpPart2 = otpBox2.getText().toString().trim();
			otpPart3 = otpBox3.getText().toString().trim();
			otpPart4 = otpBox4.getText().toString().trim();

			// The four boxes are joined in order. For example, boxes "4", "7", "" and "2" give
			// "472", which is shorter than 4 and fails the OTP check below.
			enteredOtp = otpPart1 + otpPart2 + otpPart3 + otpPart4;

			// Only the first failing check in the chain shows a message, so the user fixes one
			// field at a time. Every screen type other than "register" takes the reset-password
			// branch.
			if (screenType.equals("register"))
			{
				if (username.equals(""))
				{
					// The argument joins a dialog title and a message with "@".
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Register" + "@" + "Please enter username", false);
				}
				else if (password.equals(""))
				{
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Register" + "@" + "Please enter New password.", false);
				}
				else if (confirmPassword.equals(""))
				{
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Register" + "@" + "Please enter New Confirm password.", false);
				}
				else if (!confirmPassword.equals(password))
				{
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Register" + "@" + "Password does not matched", false);
				}
				else if (enteredOtp.equals("") || enteredOtp.length() < 4)
				{
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Register" + "@" + "Please enter OTP.", false);
				}
				else if (!enteredOtp.equals(expectedOtp))
				{
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Register" + "@" + "OTP does not matched", false);
				}
				else
				{
					// Connectivity is checked before any task starts, so an offline tap shows a
					// dialog and sends no request.
					NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

					if (network != null && network.isConnected())
						new RegisterTask().execute();
					else
						TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "OAM" + "@" + "NetworkConnection not available.", false);
				}
			}
			else
			{
				// The reset branch skips the username check because that input is hidden in this
				// flow.
				if (password.equals(""))
				{
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Forgot Password" + "@" + "Please enter New password.", false);
				}
				else if (confirmPassword.equals(""))
				{
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Forgot Password" + "@" + "Please enter New Confirm password.", false);
				}
				else if (!confirmPassword.equals(password))
				{
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Forgot Password" + "@" + "Password does not matched", false);
				}
				else if (enteredOtp.equals("") || enteredOtp.length() < 4)
				{
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Forgot Password" + "@" + "Please enter OTP.", false);
				}
				else
				{
					NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

					if (network != null && network.isConnected())
						new ResetPasswordTask().execute();
					else
						TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "OAM" + "@" + "NetworkConnection not available.", false);
				}
			}
		}
		else if (v == resendButton)
		{	
			// The OTP boxes are cleared before resending, so a stale code cannot be submitted with
			// the new one.
			otpBox1.setText("");
			otpBox2.setText("");
			otpBox3.setText("");
			otpBox4.setText("");
			
			NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

			if (network != null && network.isConnected())
				new ForgotPasswordTask().execute();
			else
				TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "OAM" + "@" + "NetworkConnection not available.", false);

		}
	}

	/**
	 * Creates the account. The header carries partnerId and sessionId. The body carries username
	 * and confirmPassword, which onClick has already checked equal to password. A non-empty
	 * tenantNumber in the reply counts as success.
	 */
	public class RegisterTask extends AsyncTask<Void, Void, Object>
	{
		String errorMessage = "";
		NodeList employeesList;
		NodeList errorNodes,generalheader;

		@Override
		protected void onPreExecute()
		{
			if(Build.VERSION.SDK_INT >= 23)
				progressDialog = new ProgressDialog(AppointmentOTP.this,android.R.style.Theme_Material_Light_Dialog_Alert);
			else
				progressDialog = new ProgressDialog(AppointmentOTP.this);

			progressDialog.setMessage("" + getString(R.string.plzWait));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The field is reset here, so a failed earlier attempt cannot make this one look
			// answered.
			registerResponse = "";
		}

		@Override
		protected Object doInBackground(Void... params)
		{
			try
			{
				String order = "<Username></Username><Password></Password><PartnerID>" + partnerId + "</PartnerID><SID>" + sessionId +"</SID>";
				// Username and password are HTML-encoded so that characters such as < or & cannot
				// break the XML. partnerId is inserted as is.
				String soapTag = "<SetAD_CheckAndCreateUser xmlns=\"http://tempuri.org/\"><sUserID>" + TextUtils.htmlEncode(username) + "</sUserID><sPwd>" + TextUtils.htmlEncode(confirmPassword) + "</sPwd><sPartner>" + partnerId + "</sPartner></SetAD_CheckAndCreateUser>";
				registerResponse = WebServiceUtil.invokeSoap(order, soapTag, AppointmentOTP.this);
				XmlParser parser = new XmlParser();
				Document doc = parser.parseXml(registerResponse.toString());
				// When several nodes match, the last node's values win because each loop pass
				// overwrites the field.
				employeesList = doc.getElementsByTagName("User");
				if (employeesList.getLength() != 0)
				{
					for (int i = 0; i < employeesList.getLength(); i++)
					{
						Element e = (Element) employeesList.item(i);
						tenantNumber = parser.getValue(e, "tenantNumber");
						bpName = parser.getValue(e, "BpName");
						email = parser.getValue(e, "EMail");

					}
				}

				// The Table1 Message is read after the Error ErrorMsg, so when both are present
				// the Message is shown.
				errorNodes = doc.getElementsByTagName("Error");
				if (errorNodes.getLength() != 0)
				{
					for (int i = 0; i < errorNodes.getLength(); i++)
					{
						Element e = (Element) errorNodes.item(i);
						errorMessage = parser.getValue(e, "ErrorMsg");
					}
				}

				generalheader = doc.getElementsByTagName("Table1");
				if (generalheader.getLength() != 0)
				{
					for (int i = 0; i < generalheader.getLength(); i++)
					{
						Element e = (Element) generalheader.item(i);
						errorMessage = parser.getValue(e, "Message");
					}
				}

			}
			catch (Exception ex)
			{
			}

			// An exception is caught without clearing registerResponse. onPostExecute then decides
			// from tenantNumber and errorMessage as they stood when parsing stopped.
			return registerResponse;

		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// Order of outcomes: a tenant number opens the success screen; otherwise a server
			// message is shown; otherwise the generic connection message is shown.
			if (registerResponse.toString().length() != 0)
			{
				if (!tenantNumber.equals(""))
				{
					Intent intent = new Intent(AppointmentOTP.this, RequestSubmitted.class);
					// CLEAR_TOP together with finish() means back navigation from RequestSubmitted
					// does not return to this OTP screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ActivityKey", "Register");
					startActivity(intent);
					finish();
				}
				else if (!errorMessage.equals(""))
				{
					// The server text is passed with no title prefix, unlike the locally built
					// messages.
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, errorMessage, false);
				}
				else
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Register" + "@" + "Unable to connect the server.Please try again after some time.", false);

			}
			else
				TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Register" + "@" + "Unable to connect the server.Please try again after some time.", false);

		}

	}

	/**
	 * Resends the code. For registration it calls the validation service with bResend true, and
	 * for the other flows the forgot-password service. Besides building a status or error message,
	 * it may replace expectedOtp and sessionId for later steps.
	 */
	public class ForgotPasswordTask extends AsyncTask<Void, Void, Object>
	{
		String errorMessage = "", status = "";
		NodeList mailSentNodes, errorNodes, messageNodes;

		@Override
		protected void onPreExecute()
		{
			if(Build.VERSION.SDK_INT >= 23)
				progressDialog = new ProgressDialog(AppointmentOTP.this,android.R.style.Theme_Material_Light_Dialog_Alert);
			else
				progressDialog = new ProgressDialog(AppointmentOTP.this);

			progressDialog.setMessage("" + getString(R.string.plzWait));
			progressDialog.setCancelable(false);
			progressDialog.show();
			forgotResponse = "";
		}

		@Override
		protected Object doInBackground(Void... params)
		{
			try
			{
				String order = "<Username></Username><Password></Password><PartnerID>" + partnerId + "</PartnerID>";
				// Only the mobile number is HTML-encoded in this request. The email and device id
				// are inserted as they are.
				String soapTag = "<SetAD_ForgotPassword xmlns=\"http://tempuri.org/\"><sPartnerID>" + partnerId + "</sPartnerID><sEMailID>" + emailId + "</sEMailID><sMobile>" + TextUtils.htmlEncode(mobile) + "</sMobile><sDeviceID>" + deviceId + "</sDeviceID><sCaptcha></sCaptcha><bResend> </bResend></SetAD_ForgotPassword>";
				// a registration's OTP is sent again by the validation that sent it, with a new session
				if (screenType.equals("register"))
					soapTag = "<GetSPWS_ValidateUser xmlns=\"http://tempuri.org/\"><sContract></sContract><sCaptcha></sCaptcha><bResend>true</bResend><sEMail>" + TextUtils.htmlEncode(emailId) + "</sEMail><sMobile>" + TextUtils.htmlEncode(mobile) + "</sMobile><sPartner>" + partnerId + "</sPartner><sDeviceID>" + deviceId + "</sDeviceID></GetSPWS_ValidateUser>";

				// Unlike RegisterTask, an exception here clears forgotResponse, which routes
				// onPostExecute to the connection-failure message.
				forgotResponse = WebServiceUtil.invokeSoap(order, soapTag, AppointmentOTP.this);

				XmlParser parser = new XmlParser();
				Document doc = parser.parseXml(forgotResponse.toString());
				// The parse order matters because later sections overwrite errorMessage: Error,
				// then Validation, then Table1. A Table1 Message therefore replaces an earlier
				// error.
				mailSentNodes = doc.getElementsByTagName("MailSent");
				if (mailSentNodes.getLength() != 0)
				{
					for (int i = 0; i < mailSentNodes.getLength(); i++)
					{
						Element e = (Element) mailSentNodes.item(i);
						status = parser.getValue(e, "Status");
					}
				}

				errorNodes = doc.getElementsByTagName("Error");
				if (errorNodes.getLength() != 0)
				{
					for (int i = 0; i < errorNodes.getLength(); i++)
					{
						Element e = (Element) errorNodes.item(i);
						errorMessage = parser.getValue(e, "ErrorMsg");
					}
				}

				NodeList validationNodes = doc.getElementsByTagName("Validation");
				for (int i = 0; i < validationNodes.getLength(); i++)
				{
					Element e = (Element) validationNodes.item(i);
					// A Validation node replaces expectedOtp, so the next registration check
					// compares against the resent code. A non-empty OTP also sets the status, so a
					// success message is shown.
					expectedOtp = parser.getValue(e, "OTP");
					errorMessage = parser.getValue(e, "Error");
					if (!expectedOtp.equals(""))
						status = "OTP has been sent again.";
				}

				// A new session id from the reply replaces the one passed in, and RegisterTask
				// sends it in its header.
				NodeList sessionNodes = doc.getElementsByTagName("Session");
				for (int i = 0; i < sessionNodes.getLength(); i++)
					sessionId = parser.getValue((Element) sessionNodes.item(i), "SID");

				messageNodes = doc.getElementsByTagName("Table1");
				for (int i = 0; i < messageNodes.getLength(); i++)
				{
					Element e = (Element) messageNodes.item(i);
					errorMessage = parser.getValue(e, "Message");
				}
			}
			catch (Exception ex)
			{
				forgotResponse = "";
			}

			return forgotResponse;

		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// A status takes priority over an error. For example, a reply with both MailSent
			// Status and Table1 Message shows the status under the current screen title.
			if (forgotResponse.toString().length() != 0)
			{
				if (!status.equals(""))
				{
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, titleLabel.getText() + "@" + status, false);
				}
				else if (!errorMessage.equals(""))
				{
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, errorMessage, false);
				}
				else
					TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "OAM" + "@" + "Unable to connect the server.Please try again after some time.", false);

			}
			else
			{
				// The failure title is fixed text and does not follow the current flow's title.
				TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Forgot User ID" + "@" + "Unable to connect the server.Please try again after some time.", false);
			}

		}

	}

	/**
	 * Sets the new password using partnerId, confirmPassword and the typed OTP. Success is shown
	 * only when the reply has a PasswordChanged node and no Error node.
	 */
	public class ResetPasswordTask extends AsyncTask<Void, Void, Object>
	{
		String errorMessage = "";
		NodeList errorNodes, passwordChangedNodes;
		boolean passwordChanged=false;

		@Override
		protected void onPreExecute()
		{
			// forgotResponse is shared with ForgotPasswordTask, so it is reset here before the
			// call.
			forgotResponse = "";
			if(Build.VERSION.SDK_INT >= 23)
				passwordProgressDialog = new ProgressDialog(AppointmentOTP.this,android.R.style.Theme_Material_Light_Dialog_Alert);
			else
				passwordProgressDialog = new ProgressDialog(AppointmentOTP.this);

			passwordProgressDialog.setMessage("" + getString(R.string.plzWait));
			passwordProgressDialog.setCancelable(false);
			passwordProgressDialog.show();

		}

		@Override
		protected Object doInBackground(Void... params)
		{
			try
			{
				String order = "<Username></Username><Password></Password><PartnerID>" + partnerId + "</PartnerID>";
				// The new password and the OTP are HTML-encoded because they are user input placed
				// inside the XML body.
				String soapTag = "<SetAD_ForgotPasswordOTP_PartnerID  xmlns=\"http://tempuri.org/\"><sPartnerID>" + partnerId + "</sPartnerID><sNewPassword>" + TextUtils.htmlEncode(confirmPassword) + "</sNewPassword><sOTP>" + TextUtils.htmlEncode(enteredOtp) + "</sOTP></SetAD_ForgotPasswordOTP_PartnerID>";
				forgotResponse = WebServiceUtil.invokeSoap(order, soapTag, AppointmentOTP.this);
				// When the reply equals "251", parsing is skipped and passwordChanged stays false.
				// Since errorMessage is empty, the user sees the generic connection message.
				if(!forgotResponse.toString().equals("251"))
				{
					XmlParser parser = new XmlParser();
					Document doc = parser.parseXml(forgotResponse.toString());

					errorNodes = doc.getElementsByTagName("Error");
					passwordChangedNodes = doc.getElementsByTagName("PasswordChanged");

					// Any PasswordChanged node sets success. The Status value is read but does not
					// affect the outcome.
					if (passwordChangedNodes.getLength() != 0)
					{
						for (int i = 0; i < passwordChangedNodes.getLength(); i++)
						{
							Element e = (Element) passwordChangedNodes.item(i);
							parser.getValue(e, "Status");
							passwordChanged=true;
						}
					}

					// Error nodes are checked after PasswordChanged nodes, so a reply containing
					// both counts as a failure.
					if (errorNodes.getLength() != 0)
					{
						for (int i = 0; i < errorNodes.getLength(); i++)
						{
							Element e = (Element) errorNodes.item(i);
							errorMessage = parser.getValue(e, "ErrorMsg");
							passwordChanged=false;
						}
					}
				}
			}
			catch (Exception ex)
			{
				// Clearing the response on an exception sends onPostExecute to the
				// connection-failure message, even if parsing had already set passwordChanged.
				forgotResponse = "";
			}

			return forgotResponse;

		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (passwordProgressDialog != null && passwordProgressDialog.isShowing())
				passwordProgressDialog.dismiss();

			if (forgotResponse.toString().length() != 0)
			{
				// The success screen gets the "forgotpassword" key, so RequestSubmitted can tell
				// this result from a registration.
				if (passwordChanged)
				{
					Intent intent = new Intent(AppointmentOTP.this, RequestSubmitted.class);
					intent.putExtra("ActivityKey", "forgotpassword");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				else
				{
					// On failure both password inputs are cleared but the OTP boxes are kept, so
					// the user retypes only the passwords.
					passwordInput.setText("");
					confirmPasswordInput.setText("");
					// The server error gets the "Forgot Password" title and a trailing period
					// before it is shown.
					if (!errorMessage.equals(""))
						TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Forgot Password" + "@" + errorMessage + ".", false);
					else
						TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Forgot Password" + "@" + "Unable to connect the server.Please try again after some time.", false);
				}

			}
			else
				TouchIdDialogHelper.showDialogDismissing(AppointmentOTP.this, "Forgot Password" + "@" + "Unable to connect the server.Please try again after some time.", false);

		}

	}
}
