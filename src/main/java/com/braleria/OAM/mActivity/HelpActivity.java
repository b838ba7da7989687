/*
 * Shows the app's Help screen: a short FAQ preview plus entry points for the survey, live chat, a
 * phone call, the full FAQ screen and the bottom navigation tabs. onCreate reads saved
 * preferences, binds the views and click listeners, then calls loadFaqs, which starts FaqLoadTask
 * only when a network is connected. The task downloads and parses the FAQ XML into categories on a
 * background thread; onPostExecute then calls showCategory(0). showCategory flattens the first
 * category into numbered question titles and an answer map, which FaqAdapter renders as expandable
 * rows and the "view all" click passes on to FAQ_Activity.
 */
package com.braleria.OAM.mActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.shared.common.model.FaqCategory;
import app.net.PrefsHelper;
import app.net.WebServiceUtil;
import app.common.core.permission.PermissionHelper;

import com.braleria.OAM.BookAppointments.AppointmentProfile;
import com.braleria.OAM.BookAppointments.TouchIdDialogHelper;
import com.braleria.OAM.Phase2.BottomNavFragment;
import com.braleria.OAM.Phase2.DashboardActivity;
import com.braleria.OAM.Phase2.NotificationActivity;
import com.braleria.OAM.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HelpActivity extends TimeoutActivity implements View.OnClickListener {
    /**
     * Rebuilt by each showCategory call and shared with FaqAdapter and the "view all" click; it
     * stays null until a load succeeds, which that click checks for.
     */
    ArrayList<String> questionTitles;
    HashMap<String, List<String>> answersByQuestion;
    /**
     * The three tab flags come from local data preferences in onCreate; any of them equal to "1"
     * ignoring case lets the create-request button open its fragment.
     */
    String surveyPath, liveChatPath = "", tenantNumber = "",maintenanceFlag = "", commareaFlag = "", srFlag = "";
    TextView registerLabel, titleView, viewAllFaqView;
    PrefsHelper loginPrefs10, statusPrefs, localDataPrefs;
    ProgressDialog progressDialog;
    /**
     * Reassigned to a fresh list for every CATEGORY element while parsing, so each FaqCategory
     * keeps its own item list.
     */
    ArrayList<FaqCategory.FaqItem> questions;
    ExpandableListView expandableList;
    /**
     * Filled on the background thread by FaqLoadTask and read on the UI thread only after
     * onPostExecute runs, so the two never touch it at the same time.
     */
    ArrayList<FaqCategory> categories;
    private LinearLayout faqLayout, callWaslLayout;
    RelativeLayout feedbackLayout, chatLayout, mainLayout;
    ImageView backButton;
    LinearLayout homeButton, helpButton, profileButton, notiButton, bottomNavLayout;
    ImageView homeIcon, helpIcon, profileIcon, notiIcon, createRequestIcon, callUsView;
    View homeTab, helpTab, notiTab, profileTab;
    RelativeLayout createRequestButton, createRequestLayout;
    RecyclerView faqRecycler;
    /**
     * Turns one category into display data and binds a new FaqAdapter to the recycler; with no
     * categories it returns without touching any view, and with null items the adapter gets empty
     * lists and shows zero rows.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showCategory(final int categoryPosition) {
        questionTitles = new ArrayList<String>();
        answersByQuestion = new HashMap<String, List<String>>();

        // The categoryPosition index is not range-checked; the only caller passes 0 after
        // confirming the list is not empty.
        if (categories.size() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(categories.get(categoryPosition).getName().trim());
            titleView.setTypeface(WebServiceUtil.loadFont(HelpActivity.this, "bold"));

            if (categories.get(categoryPosition).getItems() != null) {
                int position = 0;
                // position always equals i + 1, so a category with questions "How?" and "Why?"
                // yields the titles "Q1. How?" and "Q2. Why?".
                for (int i = 0; i < categories.get(categoryPosition).getItems().size(); i++) {
                    position++;
                    questionTitles.add("Q" + position + ". " +categories.get(categoryPosition).getItems().get(i).getQuestion());
                }

                // Each title maps to a one-element answer list; the "Qn. " prefix keeps titles
                // unique within a category, so two identical questions do not overwrite each
                // other's answer in the map.
                for (int i = 0; i < questionTitles.size(); i++) {
                    List<String> defaultAns = new ArrayList<String>();
                    defaultAns.clear();
                    defaultAns.add(categories.get(categoryPosition).getItems().get(i).getAnswer());
                    answersByQuestion.put(questionTitles.get(i), defaultAns);
                }
            }
            // A new layout manager and adapter are created on every call, so the recycler always
            // reflects the freshly built lists.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HelpActivity.this, LinearLayoutManager.VERTICAL, false);
            faqRecycler.setLayoutManager(linearLayoutManager);
            FaqAdapter faqAdapter = new FaqAdapter(HelpActivity.this, questionTitles, answersByQuestion);
            faqRecycler.setAdapter(faqAdapter);

        }

    }


    /**
     * Checks the active network before starting the load; without a connection it shows a
     * non-cancelable dialog whose OK button closes the screen.
     */
    public void loadFaqs() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            new FaqLoadTask().execute();
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("FAQ");
            builder.setCancelable(false);
            builder.setMessage("NetworkConnection not available.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    HelpActivity.this.finish();
                    HelpActivity.this.onBackPressed();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
    /**
     * Marks the Help tab as selected by giving it the active icon and the yellow indicator, while
     * the other three tabs get inactive icons and white indicators.
     */
    public void highlightBottomNav() {
        homeIcon.setImageResource(R.drawable.home_in_active3x);
        helpIcon.setImageResource(R.drawable.help_active3x);
        profileIcon.setImageResource(R.drawable.profile_in_active3x);
        notiIcon.setImageResource(R.drawable.bell_in_active3x);

        homeTab.setBackgroundColor(getResources().getColor(R.color.white));
        helpTab.setBackgroundColor(getResources().getColor(R.color.yellow_primary_color));
        profileTab.setBackgroundColor(getResources().getColor(R.color.white));
        notiTab.setBackgroundColor(getResources().getColor(R.color.white));

    }
    /**
     * Dispatches every click on this screen by comparing the clicked view against the bound
     * fields; views never assigned a listener in onCreate never reach this method.
     */
    @Override
    public void onClick(View view) {
        Intent callIntent;
        if (view == feedbackLayout) {
            WebServiceUtil.showSurveyPopup(mainLayout,HelpActivity.this,surveyPath);
        }
        else if (view == chatLayout) {
            WebServiceUtil.showLiveChatPopup(mainLayout,HelpActivity.this,liveChatPath);
        }
        else if (view == callWaslLayout || view == callUsView) {
            // The call path returns early unless both the helper check and the platform CALL_PHONE
            // check pass, because ACTION_CALL places the call directly and needs that permission
            // granted at runtime.
            if (!PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.PhoneCall)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:045550000"));

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(intent);
        }
        else if (view == faqLayout) {
            // Opens the full FAQ screen without preloaded data, unlike the "view all" branch
            // below, which passes the current lists.
            callIntent  = new Intent(this, FAQ_Activity.class);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            callIntent.putExtra("login", "yes@Faq");
            callIntent.putExtra("FAQ", "FAQ");
            callIntent.putExtra("screen", "FAQ");
            startActivity(callIntent);
        }
        else if (view == backButton) {
            onBackPressed();
        }
        else if (view == viewAllFaqView) {
            // Guards against clicks made before a load finished (null lists) or after it produced
            // no questions.
            if(questionTitles == null || questionTitles.size() ==0 ){
                TouchIdDialogHelper.showDialogDismissing(this, "No data Found.", false);
                return;
            }
            callIntent  = new Intent(this, FAQ_Activity.class);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            callIntent.putExtra("login", "yes@Faq");
            callIntent.putExtra("FAQ", "FAQ");
            callIntent.putExtra("screen", "FAQ");
            // Both extras are passed as serializable values: the ArrayList of titles and the
            // HashMap of answers for the category currently shown.
            callIntent.putExtra("header_list", questionTitles);
            callIntent.putExtra("childlist", answersByQuestion);
            startActivity(callIntent);
        }
        else if (view == homeButton) {
            Intent homeIntent = new Intent(this, DashboardActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            overridePendingTransition(0, 0);
        }
        else if (view == profileButton) {
            Intent profileIntent = new Intent(this, AppointmentProfile.class);
            profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(profileIntent);
            overridePendingTransition(0, 0);
        }
        else if (view == notiButton) {
            Intent notiIntent = new Intent(this, NotificationActivity.class);
            notiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notiIntent.putExtra("login", "yes");
            startActivity(notiIntent);
        }
        else if (view == createRequestButton) {
            // If none of the three flags is "1", the click does nothing.
            if (maintenanceFlag.equalsIgnoreCase("1") || commareaFlag.equalsIgnoreCase("1") || srFlag.equalsIgnoreCase("1")) {
                DialogFragment addUnitFrag = new BottomNavFragment("help");
                addUnitFrag.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
                addUnitFrag.show(getSupportFragmentManager(), "ticketfragment");
            }
        }

    }

    /**
     * Every listener and view field must be assigned before loadFaqs runs, since the task's
     * callbacks and onClick use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        statusPrefs = PrefsHelper.getPrefs(this,"status_Prefs",MODE_PRIVATE);
        statusPrefs.edit();

        localDataPrefs = PrefsHelper.getPrefs(this, "local_data_Prefs", Context.MODE_PRIVATE);
        localDataPrefs.edit();

        // Missing keys read as empty strings, so an unset flag never equals "1" and the
        // create-request button stays inactive.
        maintenanceFlag = localDataPrefs.getString("MAINTENANCE_TAB", "");
        commareaFlag = localDataPrefs.getString("COMMAREA_TAB", "");
        srFlag = localDataPrefs.getString("SR_TAB", "");

        loginPrefs10 = PrefsHelper.getPrefs(HelpActivity.this, "login_Prefs",MODE_PRIVATE);
        loginPrefs10.getString("NAME", "");
        loginPrefs10.getString("EMAIL", "");
        loginPrefs10.getString("MOBILENUMBER", "");
        // An empty tenant number hides the create-request button, the bottom navigation and the
        // call icon below.
        tenantNumber = loginPrefs10.getString("TENANTNUMBER", "");

        homeButton = (LinearLayout) findViewById(R.id.ll_home_btn);
        helpButton = (LinearLayout) findViewById(R.id.ll_help_btn);
        profileButton = (LinearLayout) findViewById(R.id.ll_profile_btn);
        notiButton = (LinearLayout) findViewById(R.id.ll_noti_btn);

        homeIcon = findViewById(R.id.iv_home);
        helpIcon = findViewById(R.id.iv_help);
        profileIcon = findViewById(R.id.iv_profile);
        notiIcon = findViewById(R.id.iv_noti);
        createRequestIcon = findViewById(R.id.iv_createReq);

        homeTab = findViewById(R.id.v_home);
        helpTab = findViewById(R.id.v_help);
        profileTab = findViewById(R.id.v_profile);
        notiTab = findViewById(R.id.v_noti);

        createRequestButton = (RelativeLayout) findViewById(R.id.rl_create_Request);
        // Same view id as createRequestButton, so both fields point to one view.
        createRequestLayout = findViewById(R.id.rl_create_Request);
        bottomNavLayout = findViewById(R.id.ll_bottom_navi);
        faqRecycler = findViewById(R.id.rv_faq_header);
        callUsView = findViewById(R.id.iv_call_us);
        callUsView.setOnClickListener(this);
        highlightBottomNav();
        mainLayout = (RelativeLayout) findViewById(R.id.ll_helpActivity_main);
        helpButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        notiButton.setOnClickListener(this);
        createRequestButton.setOnClickListener(this);
        if (!tenantNumber.equals("")) {

            createRequestLayout.setVisibility(View.VISIBLE);
            bottomNavLayout.setVisibility(View.VISIBLE);

        } else {
            createRequestLayout.setVisibility(View.GONE);
            bottomNavLayout.setVisibility(View.GONE);

            callUsView.setVisibility(View.GONE);
        }
        // Created here before loadFaqs so the background task always has a list to clear and fill.
        categories = new ArrayList<>();
        titleView = (TextView) findViewById(R.id.tv_title_name);
        expandableList = (ExpandableListView) findViewById(R.id.expandableListView);
        feedbackLayout = (RelativeLayout) findViewById(R.id.ll_feedback);
        chatLayout = (RelativeLayout) findViewById(R.id.ll_chat);
        callWaslLayout = (LinearLayout) findViewById(R.id.ll_Call_wasl);
        faqLayout = (LinearLayout) findViewById(R.id.ll_FAQ);
        viewAllFaqView = findViewById(R.id.view_all_faq);
        viewAllFaqView.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.tv_back);
        feedbackLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        callWaslLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        registerLabel = (TextView) findViewById(R.id.tv_register_label);
        registerLabel.setText("Help");
        registerLabel.setTypeface(WebServiceUtil.loadFont(this, "bold"));

        statusPrefs.getString("SurveyMsg", "");
        // Survey and live chat paths default to empty strings when not saved and are handed
        // unchanged to the popup helpers on click.
        String s_url = statusPrefs.getString("SurveyPath", "");
        surveyPath = s_url;

        getIntent().getStringExtra("Survey");
        statusPrefs.getString("LiveChatStatus", "");
        statusPrefs.getString("LiveChatMsg", "");
        String cs_url = statusPrefs.getString("LiveChatPath", "");
        liveChatPath = cs_url;


        // Started last, after all views are bound.
        loadFaqs();

    }
    /**
     * Loads the FAQ XML off the UI thread and rebuilds categories; it returns the caught Exception
     * on failure so onPostExecute can tell failure from success by type.
     */
    private class FaqLoadTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected void onPreExecute() {
            // From Lollipop on the dialog uses the Material light alert theme; older versions get
            // the default style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(HelpActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(HelpActivity.this);
            }
            progressDialog.setMessage("" + getString(R.string.plzWait));
            // Non-cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            response = "";
        }

        @Override
        protected Object doInBackground(Void... passing) {
            try {
                WebServiceUtil.XmlSoapClient contentGetter = new WebServiceUtil.XmlSoapClient();
                // The FAQ address comes from the FAQLINK preference, falling back to the built-in
                // default when it is not stored.
                String url = statusPrefs.getString("FAQLINK", "https://qa-portal.example/en/faq/oam_faq");
                String result = contentGetter.fetchString(url);
                Document doc = contentGetter.parseXml(result);
                // Cleared first so a repeated load replaces rather than appends categories.
                categories.clear();
                NodeList nodeList = doc.getElementsByTagName("CATEGORY");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    FaqCategory faqCategory = new FaqCategory();
                    Node node = nodeList.item(i);
                    Element fstElmnt = (Element) node;
                    // Child nodes are picked by position and include text nodes, so the category
                    // name must be the second child node; a missing or empty node throws and ends
                    // up in the catch.
                    NodeList heading = fstElmnt.getChildNodes();
                    heading.item(1).getFirstChild().getNodeValue();
                    faqCategory.setName(heading.item(1).getFirstChild().getNodeValue());

                    if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        doc.getElementsByTagName("ITEM");
                        questions = new ArrayList<>();
                        questions.clear();
                        // getElementsByTagName on the category element finds ITEM elements at any
                        // depth below it; a category without items keeps no item list, which
                        // showCategory treats as empty.
                        if (fstElmnt.getElementsByTagName("ITEM") != null && fstElmnt.getElementsByTagName("ITEM").getLength() > 0) {
                            for (int j = 0; j < fstElmnt.getElementsByTagName("ITEM").getLength(); j++) {
                                FaqCategory.FaqItem faqItem = new FaqCategory.FaqItem();
                                // Within each ITEM the question is read from child node 1 and the
                                // answer from child node 3, again by position.
                                faqItem.setQuestion(fstElmnt.getElementsByTagName("ITEM").item(j).getChildNodes().item(1).getFirstChild().getNodeValue());
                                faqItem.setAnswer(fstElmnt.getElementsByTagName("ITEM").item(j).getChildNodes().item(3).getFirstChild().getNodeValue());
                                questions.add(faqItem);
                            }
                            faqCategory.setItems(questions);
                        }
                    }
                    categories.add(faqCategory);
                }

            } catch (Exception e) {
                // Any parse or network error discards partial results, so the UI never shows a
                // half-built category list.
                response = "";
                categories.clear();
                return e;
            }
            return response;
        }

        /**
         * Runs on the UI thread: dismisses the progress dialog, then shows an error, an empty-data
         * message, or the first category.
         */
        @Override
        protected void onPostExecute(Object result) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // A failed load hides the category title and shows a dismissable message instead of
            // the list.
            if (result instanceof Exception) {
                titleView.setVisibility(View.GONE);
                TouchIdDialogHelper.showDialogDismissing(HelpActivity.this, "Unable to load FAQ. Please try again.", false);
                return;
            }
            if (categories.size() != 0) {
                showCategory(0);
            }
            else{
                titleView.setVisibility(View.GONE);
                TouchIdDialogHelper.showDialogDismissing(HelpActivity.this, "No data Found.", false);
            }
        }
    }
    /**
     * Renders question rows that expand in place to show their answer, keeping the open/closed
     * state per position.
     */
    public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> headers;
        /**
         * Positions missing from this array read as false, so every row starts collapsed.
         */
        SparseBooleanArray expandedItems = new SparseBooleanArray();
        private HashMap<String, List<String>> answers;

        public FaqAdapter(Context context, List<String> headers, HashMap<String, List<String>> answers) {
            this.headers = headers;
            this.answers = answers;
        }

        // Only the first four questions are previewed on this screen
        @Override
        public int getItemCount() {
            // With 7 questions this returns 4; with 2 it returns 2.
            if(headers.size() >= 4){
                return 4;
            }
            return headers.size();
        }

        /**
         * The click listener captures this row's position and holder, and the click toggles the
         * answer below the question.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            String header = headers.get(position);
            FaqViewHolder viewHolder = (FaqViewHolder) holder;
            viewHolder.questionView.setText(header);
            viewHolder.questionRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On expand, a new answer view is inflated from the activity's inflater and
                    // its text set from the first answer in the list; an empty list leaves the
                    // text blank.
                    if(!expandedItems.get(position)){
                        expandedItems.put(position, true);

                        viewHolder.arrowIcon.setImageResource(R.drawable.arrow_up);
                        LayoutInflater inflater = (LayoutInflater) getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE);
                        final View childView = inflater.inflate(R.layout.faq_single_ans_view, null);
                        final TextView answerText = childView.findViewById(R.id.tv_faq_ans);
                        List<String> answer = answers.get(headers.get(position));
                        if(answer.size() > 0){
                            answerText.setText(answer.get(0));
                        }

                        viewHolder.answerContainer.setVisibility(View.VISIBLE);
                        // Existing children are removed first so repeated expansions show exactly
                        // one answer view.
                        viewHolder.answerContainer.removeAllViews();
                        viewHolder.answerContainer.addView(childView);

                    }
                    else{
                        // Collapse only hides the container; the inflated answer view stays until
                        // the next expansion replaces it.
                        viewHolder.answerContainer.setVisibility(View.GONE);
                        viewHolder.arrowIcon.setImageResource(R.drawable.arrow_down);
                        expandedItems.put(position, false);

                    }
                }
            } );
        }

        /**
         * Inflates the row layout with the parent for layout params but without attaching it, as
         * RecyclerView attaches rows itself.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.faq_single_view, parent, false);

            return new FaqViewHolder(view);
        }
        /**
         * Holds the row's question text, clickable row, answer container and arrow icon, looked up
         * once per inflated row.
         */
        class FaqViewHolder extends RecyclerView.ViewHolder {
            public TextView questionView;
            LinearLayout questionRow;
            RelativeLayout answerContainer;
            ImageView arrowIcon;

            public FaqViewHolder(View itemView) {
                super(itemView);
                questionView = (TextView) itemView.findViewById(R.id.tv_faq_question);
                questionRow = (LinearLayout) itemView.findViewById(R.id.ll_faq_single_view);
                answerContainer = (RelativeLayout) itemView.findViewById(R.id.rl_ans_view);
                arrowIcon = (ImageView) itemView.findViewById(R.id.iv_faq_arrow);

            }
        }
    }
}
