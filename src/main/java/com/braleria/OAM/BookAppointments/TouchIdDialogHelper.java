/*
 * Static helpers that build the same custom alert from one layout, with the fingerprint icon and
 * Cancel button hidden and a single OK button. What OK does differs per method: finish the
 * activity, dismiss the dialog, or open this app's store listing and finish. Each helper splits
 * its message into title and body on "@", records it in lastMessage, and skips showing when the
 * activity is already finishing. All four methods are static, so callers use them without an
 * instance.
 */
package com.braleria.OAM.BookAppointments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.WebServiceUtil;

import com.braleria.OAM.R;

public abstract class TouchIdDialogHelper implements DialogInterface.OnClickListener {

	/**
	 * Shared by every helper and overwritten on each call, so it holds the full text, title part
	 * included, of the most recent dialog.
	 */
	public static String lastMessage = "";

	/**
	 * context must be an Activity, because both the OK handler and the isFinishing check cast it.
	 * OK finishes that activity without calling dismiss, and title, body and buttons all use the
	 * bold font.
	 */
	public static void showDialogFinishingActivity(final Context context, String message, boolean cancellable) {

		lastMessage = message;
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		LayoutInflater infla = LayoutInflater.from(context);

		// Inflated with no parent, so the layout root's own layout parameters are not applied; the
		// view is handed to the builder as-is.
		View convertView = infla.inflate(R.layout.custom_touchid_layout_phase2, null);

		alertDialog.setView(convertView);
		// With cancellable false, neither the back key nor a touch outside closes the dialog,
		// leaving OK as the only way out.
		alertDialog.setCancelable(cancellable);

		ImageView ivFingerPrint = (ImageView) convertView.findViewById(R.id.iv_custom_TouchID_Layout_FingerPrint_icon);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_custom_TouchID_Layout_Title);
		TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_custom_TouchID_Layout_msg);
		Button btCancel = (Button) convertView.findViewById(R.id.bt_custom_TouchID_Layout_Cancel);
		Button btOK = (Button) convertView.findViewById(R.id.bt_custom_TouchID_Layout_OK);

		tvTitle.setTypeface(WebServiceUtil.loadFont(context, "bold"));
		tvMessage.setTypeface(WebServiceUtil.loadFont(context, "bold"));
		btCancel.setTypeface(WebServiceUtil.loadFont(context, "bold"));
		btOK.setTypeface(WebServiceUtil.loadFont(context, "bold"));

		// Both hidden views come from the shared layout. Hiding them leaves OK as the only
		// control.
		ivFingerPrint.setVisibility(View.GONE);
		btCancel.setVisibility(View.GONE);

		lastMessage = message;
		// "Title@Body" splits into title and body, e.g. "Freehold@NetworkConnection not
		// available." gives the title "Freehold". Text after a second "@" is dropped, and a
		// message with nothing after its first "@" gets an empty body.
		if (message.contains("@")) {
			String ss = lastMessage;
			String[] parts = ss.split("@", -1);
			tvTitle.setText(parts[0]);
			tvMessage.setText(parts[1]);
		} else {
			tvTitle.setText(context.getString(R.string.app_name));
			tvMessage.setText(lastMessage);
		}

		final AlertDialog dialog = alertDialog.create();

		// The custom layout's OK button gets a plain view listener; the builder's own positive and
		// negative buttons are never set.
		btOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		// The check avoids showing a window for an activity that is already going away.
		if(!((Activity)context).isFinishing()){
			dialog.show();
		}
	}

	/**
	 * Does the same as showDialogFinishingActivity. Although the parameter is a Context, it must
	 * be an Activity, because the OK handler and the isFinishing check both cast it.
	 */
	public static void showDialogFinishingContext(final Context context, String message, boolean cancellable) {

		lastMessage = message;
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		LayoutInflater infla = LayoutInflater.from(context);

		View convertView = infla.inflate(R.layout.custom_touchid_layout_phase2, null);

		alertDialog.setView(convertView);
		alertDialog.setCancelable(cancellable);

		ImageView ivFingerPrint = (ImageView) convertView.findViewById(R.id.iv_custom_TouchID_Layout_FingerPrint_icon);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_custom_TouchID_Layout_Title);
		TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_custom_TouchID_Layout_msg);
		Button btCancel = (Button) convertView.findViewById(R.id.bt_custom_TouchID_Layout_Cancel);
		Button btOK = (Button) convertView.findViewById(R.id.bt_custom_TouchID_Layout_OK);

		tvTitle.setTypeface(WebServiceUtil.loadFont(context, "bold"));
		tvMessage.setTypeface(WebServiceUtil.loadFont(context, "bold"));
		btCancel.setTypeface(WebServiceUtil.loadFont(context, "bold"));
		btOK.setTypeface(WebServiceUtil.loadFont(context, "bold"));

		ivFingerPrint.setVisibility(View.GONE);
		btCancel.setVisibility(View.GONE);

		lastMessage = message;
		if (message.contains("@")) {
			String ss = lastMessage;
			String[] parts = ss.split("@", -1);
			tvTitle.setText(parts[0]);
			tvMessage.setText(parts[1]);
		} else {
			tvTitle.setText(context.getString(R.string.app_name));
			tvMessage.setText(lastMessage);
		}

		final AlertDialog dialog = alertDialog.create();

		btOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		if(!((Activity)context).isFinishing()){
			dialog.show();
		}
	}


	/**
	 * OK only dismisses, so the activity keeps running; Splash uses this for its network and
	 * server messages. The body here uses the light font, while the other helpers use bold.
	 */
	public static void showDialogDismissing(final Activity context, String message, boolean cancellable) {

		lastMessage = message;
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		LayoutInflater infla = LayoutInflater.from(context);

		View convertView = infla.inflate(R.layout.custom_touchid_layout_phase2, null);

		alertDialog.setView(convertView);
		alertDialog.setCancelable(cancellable);

		ImageView ivFingerPrint = (ImageView) convertView.findViewById(R.id.iv_custom_TouchID_Layout_FingerPrint_icon);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_custom_TouchID_Layout_Title);
		TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_custom_TouchID_Layout_msg);
		Button btCancel = (Button) convertView.findViewById(R.id.bt_custom_TouchID_Layout_Cancel);
		Button btOK = (Button) convertView.findViewById(R.id.bt_custom_TouchID_Layout_OK);

		tvTitle.setTypeface(WebServiceUtil.loadFont(context, "bold"));
		tvMessage.setTypeface(WebServiceUtil.loadFont(context, "light"));
		btCancel.setTypeface(WebServiceUtil.loadFont(context, "bold"));
		btOK.setTypeface(WebServiceUtil.loadFont(context, "bold"));

		ivFingerPrint.setVisibility(View.GONE);
		btCancel.setVisibility(View.GONE);

		lastMessage = message;
		if (message.contains("@")) {
			String ss = lastMessage;
			String[] parts = ss.split("@", -1);
			tvTitle.setText(parts[0]);
			tvMessage.setText(parts[1]);
		} else {
			tvTitle.setText(context.getString(R.string.app_name));
			tvMessage.setText(lastMessage);
		}

		// The dialog is held in a final local so the OK listener below can dismiss it.
		final AlertDialog dialog = alertDialog.create();

		btOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if(!((Activity)context).isFinishing()){
			dialog.show();
		}
	}

	/**
	 * OK sends the user to this app's store listing and finishes the activity. The dialog cannot
	 * be left any other way when cancellable is false.
	 */
	public static void showDialogUpdateApp(final Activity context, String message, boolean cancellable) {

		lastMessage = message;
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		LayoutInflater infla = LayoutInflater.from(context);

		View convertView = infla.inflate(R.layout.custom_touchid_layout_phase2, null);

		alertDialog.setView(convertView);
		alertDialog.setCancelable(cancellable);

		ImageView ivFingerPrint = (ImageView) convertView.findViewById(R.id.iv_custom_TouchID_Layout_FingerPrint_icon);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_custom_TouchID_Layout_Title);
		TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_custom_TouchID_Layout_msg);
		Button btCancel = (Button) convertView.findViewById(R.id.bt_custom_TouchID_Layout_Cancel);
		Button btOK = (Button) convertView.findViewById(R.id.bt_custom_TouchID_Layout_OK);

		tvTitle.setTypeface(WebServiceUtil.loadFont(context, "bold"));
		tvMessage.setTypeface(WebServiceUtil.loadFont(context, "bold"));
		btCancel.setTypeface(WebServiceUtil.loadFont(context, "bold"));
		btOK.setTypeface(WebServiceUtil.loadFont(context, "bold"));

		ivFingerPrint.setVisibility(View.GONE);
		btCancel.setVisibility(View.GONE);

		lastMessage = message;
		if (message.contains("@")) {
			String ss = lastMessage;
			String[] parts = ss.split("@", -1);
			tvTitle.setText(parts[0]);
			tvMessage.setText(parts[1]);
		} else {
			tvTitle.setText(context.getString(R.string.app_name));
			tvMessage.setText(lastMessage);
		}

		final AlertDialog dialog = alertDialog.create();

		btOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Taken from the passed activity, so the listing opened is always the running
				// app's own.
				final String appPackageName = context.getPackageName();
				// Open the Play Store app, falling back to the web page
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
					context.startActivity(intent);
					context.finish();
				} catch (ActivityNotFoundException anfe) {
					// Reached when no app handles the market scheme; the same listing then opens
					// as a web page.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					context.finish();
				}
				// Runs after either branch, so the dialog is dismissed even though the activity is
				// already finishing.
				dialog.dismiss();
			}
		});
		if(!((Activity)context).isFinishing()){
			dialog.show();
		}
	}
}
