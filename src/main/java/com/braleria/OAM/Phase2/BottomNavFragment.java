/*
 * Shows the new-request menu as a full-screen dialog and routes each tap to the matching screen.
 * onCreateView reads the tab to highlight back from the arguments. It also reads three flags from
 * the "local_data_Prefs" preferences, which decide which menu items stay visible, and starts a
 * slide-in animation on each item. It then calls one of the select*Tab methods to colour the
 * bottom bar. One onClick handles every view by comparing references, may start an activity, and
 * then closes the dialog. onStart widens the dialog window once it exists.
 */
package com.braleria.OAM.Phase2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braleria.OAM.R;
import com.braleria.OAM.BookAppointments.AppointmentProfile;
import com.braleria.OAM.mActivity.CommonAreaActivity;
import com.braleria.OAM.mActivity.HelpActivity;
import com.braleria.OAM.mActivity.MaintenanceActivity;
import com.braleria.OAM.mActivity.ProcessTypeActivity;
import app.net.PrefsHelper;

/**
 * Full-screen dialog with the new-request menu (maintenance, common area, service request) above a
 * bottom bar. The tab named by selectedTab is highlighted. Every tap ends by calling dismiss().
 */
@SuppressLint("ValidFragment")
public class BottomNavFragment extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Every view field below is null until onCreateView has run, so the select*Tab methods and
     * onClick only work after it.
     */
    View rootView = null;
    LinearLayout maintenanceLayout;
    LinearLayout commonAreaLayout;
    LinearLayout serviceRequestLayout;

    LinearLayout homeButton;
    LinearLayout profileButton;
    LinearLayout helpButton;
    LinearLayout notiButton;

    ImageView notiIcon;
    ImageView homeIcon;
    ImageView helpIcon;
    ImageView profileIcon;

    View notiIndicator;
    View homeIndicator;
    View helpIndicator;
    View profileIndicator;

    RelativeLayout createRequestLayout;

    /**
     * These hold the raw preference strings. Only "1", in any case, keeps the matching menu item
     * visible.
     */
    String maintenanceTab = "";
    String commonAreaTab = "";
    String serviceRequestTab = "";

    PrefsHelper prefs;
    /**
     * The recognised values are "home", "help", "profile" and "noti". Any other value leaves the
     * bar as the layout draws it.
     */
    String selectedTab = "";

    public BottomNavFragment() {
    }

    /**
     * selectedTab is also kept in the arguments, so that the fragment the system recreates
     * highlights the same tab.
     */
    @SuppressLint("ValidFragment")
    public BottomNavFragment(String selectedTab) {
        this.selectedTab = selectedTab;
        Bundle args = new Bundle();
        args.putString("selectedTab", selectedTab);
        setArguments(args);
    }

    /**
     * Each select*Tab method sets all four icons and all four indicator bars, so one call fully
     * replaces any earlier highlight. The chosen tab gets its active icon and the
     * yellow_primary_color bar, and the other three get inactive icons and white bars.
     */
    public void selectHelpTab(){
        homeIcon.setImageResource(R.drawable.home_in_active3x);
        helpIcon.setImageResource(R.drawable.help_active3x);
        profileIcon.setImageResource(R.drawable.profile_in_active3x);
        notiIcon.setImageResource(R.drawable.bell_in_active3x);
        homeIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        helpIndicator.setBackgroundColor(getResources().getColor(R.color.yellow_primary_color));
        profileIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        notiIndicator.setBackgroundColor(getResources().getColor(R.color.white));
    }

    public void selectHomeTab(){
        homeIcon.setImageResource(R.drawable.home_active3x);
        helpIcon.setImageResource(R.drawable.help_in_active3x);
        profileIcon.setImageResource(R.drawable.profile_in_active3x);
        notiIcon.setImageResource(R.drawable.bell_in_active3x);
        homeIndicator.setBackgroundColor(getResources().getColor(R.color.yellow_primary_color));
        helpIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        profileIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        notiIndicator.setBackgroundColor(getResources().getColor(R.color.white));
    }

    public void selectNotiTab(){
        homeIcon.setImageResource(R.drawable.home_in_active3x);
        helpIcon.setImageResource(R.drawable.help_in_active3x);
        profileIcon.setImageResource(R.drawable.profile_in_active3x);
        notiIcon.setImageResource(R.drawable.bell_active3x);
        homeIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        helpIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        profileIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        notiIndicator.setBackgroundColor(getResources().getColor(R.color.yellow_primary_color));
    }

    public void selectProfileTab(){
        homeIcon.setImageResource(R.drawable.home_in_active3x);
        helpIcon.setImageResource(R.drawable.help_in_active3x);
        profileIcon.setImageResource(R.drawable.profile_active3x);
        notiIcon.setImageResource(R.drawable.bell_in_active3x);
        homeIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        helpIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        profileIndicator.setBackgroundColor(getResources().getColor(R.color.yellow_primary_color));
        notiIndicator.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_req_dialog, container, false);
        // This overrides the constructor's field with the argument value, so a fragment the system
        // recreated through the empty constructor still gets the tab.
        selectedTab = getArguments().getString("selectedTab");

        // Only getString reads are made on these preferences below.
        prefs = PrefsHelper.getPrefs(getActivity(),"local_data_Prefs",Context.MODE_PRIVATE);
        prefs.edit();
        createRequestLayout = (RelativeLayout)rootView.findViewById(R.id.rl_create_Request);

        maintenanceLayout = (LinearLayout)rootView.findViewById(R.id.ll_maintenance_dialog);
        commonAreaLayout = (LinearLayout)rootView.findViewById(R.id.ll_common_area_dialog);
        serviceRequestLayout = (LinearLayout)rootView.findViewById(R.id.ll_service_req_dialog);

        homeButton = (LinearLayout)rootView.findViewById(R.id.ll_home_btn);
        helpButton = (LinearLayout)rootView.findViewById(R.id.ll_help_btn);
        profileButton = (LinearLayout)rootView.findViewById(R.id.ll_profile_btn);
        notiButton = (LinearLayout)rootView.findViewById(R.id.ll_noti_btn);

        homeIcon = (ImageView)rootView.findViewById(R.id.iv_home);
        helpIcon = (ImageView)rootView.findViewById(R.id.iv_help);
        profileIcon = (ImageView)rootView.findViewById(R.id.iv_profile);
        notiIcon = (ImageView)rootView.findViewById(R.id.iv_noti);

        homeIndicator = (View)rootView.findViewById(R.id.v_home);
        helpIndicator = (View)rootView.findViewById(R.id.v_help);
        profileIndicator = (View)rootView.findViewById(R.id.v_profile);
        notiIndicator = (View)rootView.findViewById(R.id.v_noti);

        // Each menu item gets its own animation resource, so the three items can slide in at
        // different paces.
        Animation topdown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_right);
        Animation middownslow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_right_slow);
        Animation middownslower = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_right_slower);

        maintenanceTab = prefs.getString("MAINTENANCE_TAB","");
        commonAreaTab = prefs.getString("COMMAREA_TAB","");
        serviceRequestTab = prefs.getString("SR_TAB","");

        // A missing key yields "", which hides the item. For example, "1" keeps it visible, while
        // "0" or "" sets it GONE.
        if(!commonAreaTab.equalsIgnoreCase("1")){
            commonAreaLayout.setVisibility(View.GONE);
        }

        if(!maintenanceTab.equalsIgnoreCase("1")){
            maintenanceLayout.setVisibility(View.GONE);
        }

        if(!serviceRequestTab.equalsIgnoreCase("1")){
            serviceRequestLayout.setVisibility(View.GONE);
        }

        // The animations are started on all three items, including any that were just set GONE.
        commonAreaLayout.startAnimation(middownslower);
        maintenanceLayout.startAnimation(middownslow);
        serviceRequestLayout.startAnimation(topdown);

        // All eight views share this fragment as listener. onClick tells them apart by reference
        // equality.
        createRequestLayout.setOnClickListener(this);
        maintenanceLayout.setOnClickListener(this);
        serviceRequestLayout.setOnClickListener(this);
        commonAreaLayout.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        notiButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        // This comparison is case-sensitive, unlike the preference checks, so "Home" selects no
        // tab.
        if(selectedTab.equals("home")){
            selectHomeTab();
        }else if(selectedTab.equals("help")){
            selectHelpTab();
        }else if(selectedTab.equals("profile")){
            selectProfileTab();
        }else if(selectedTab.equals("noti")){
            selectNotiTab();
        }

        return rootView;

    }

    @Override
    public void onClick(View v) {

        // A tap on the create-request area opens nothing. Like every other tap, it still reaches
        // dismiss() below.
        if (v == createRequestLayout) {

        } else {
            // FLAG_ACTIVITY_CLEAR_TOP makes the system finish any activities above an existing
            // instance of the target in the task and bring that instance forward, instead of
            // stacking a new copy.
            if (v == maintenanceLayout) {
                Intent mIntent = new Intent(getContext(), MaintenanceActivity.class);
                mIntent. addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            } else if (v == commonAreaLayout) {
                Intent mIntent = new Intent(getContext(), CommonAreaActivity.class);
                mIntent. addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            } else if (v == serviceRequestLayout) {
                Intent mIntent = new Intent(getContext(), ProcessTypeActivity.class);
                mIntent. addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }  else if (v == helpButton) {
                Intent mIntent = new Intent(getContext(), HelpActivity.class);
                // setFlags replaces all flags rather than adding them. On this fresh intent the
                // result is the same as addFlags.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
// Passing zero for both animations turns off the activity switch transition.
getActivity().overridePendingTransition( 0, 0);
            } else if (v == profileButton) {
                // Profile and home add no intent flags, so the CLEAR_TOP handling above does not
                // apply to them.
                Intent mIntent = new Intent(getContext(), AppointmentProfile.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition( 0, 0);
            } else if (v == notiButton) {
            } else if (v == homeButton) {

                Intent mIntent = new Intent(getContext(), DashboardActivity.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition( 0, 0);
            }
        }

        // This is reached for every tap, including the create-request area and the notification
        // button, which start nothing.
        dismiss();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window only exists by onStart, so its width and height are set here to
        // MATCH_PARENT to fill the screen.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

    }
}
