/*
 * Shows in-progress service tickets split into category tabs. onCreate takes the full ticket list,
 * a tab-flag map, the unit number and the building name from intent extras. splitTicketsByCategory
 * sorts the tickets into three lists, and each category gets a tab fragment unless its flag hides
 * it. The three category lists are created before the split, and the same list objects are passed
 * to the fragments.
 */
package com.braleria.OAM.Phase2;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.adapter.TabPagerAdapter;
import app.ui.model.Ticket;
import app.net.WebServiceUtil;

import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.TimeoutActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestInProgressActivity extends TimeoutActivity {
    ViewPager pager;
    TabLayout tabLayout;
    ImageView backButton;
    TextView registerLabel;

    HashMap<String, String> fraqTabs = new HashMap<>();
    String unitNo = "", buildingName = "";

    ArrayList<Ticket> allTickets, maintenanceTickets, commonAreaTickets, serviceTickets;

    /**
     * Clears and then refills the three lists from allTickets, comparing category descriptions
     * without regard to case. A ticket in any other category is left out of every tab. Both
     * allTickets and the three lists must be set before this runs.
     */
    private void splitTicketsByCategory() {
        maintenanceTickets.clear();
        commonAreaTickets.clear();
        serviceTickets.clear();
        for (Ticket ticket: allTickets) {
            if (ticket.getCategoryDesc().equalsIgnoreCase("Maintenance")) {
                maintenanceTickets.add(ticket);
            } else if (ticket.getCategoryDesc().equalsIgnoreCase("Common area")) {
                commonAreaTickets.add(ticket);
            } else if (ticket.getCategoryDesc().equalsIgnoreCase("Service Request")) {
                serviceTickets.add(ticket);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._request_in_progress);

        backButton = (ImageView) findViewById(R.id.tv_back);
        registerLabel = (TextView) findViewById(R.id.tv_register_label);
        registerLabel.setText("Request In Progress");

        pager = (ViewPager) findViewById(R.id.vp_request_pager);
        tabLayout = (TabLayout) findViewById(R.id.tb_progress);
        registerLabel.setTypeface(WebServiceUtil.loadFont(this, "bold"));

        allTickets = new ArrayList<>();
        maintenanceTickets = new ArrayList<>();
        commonAreaTickets = new ArrayList<>();
        serviceTickets = new ArrayList<>();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Replaces the empty list created above with the one from the intent.
        allTickets = (ArrayList<Ticket>) getIntent().getSerializableExtra("tickets_list");
        fraqTabs = (HashMap<String, String>) getIntent().getSerializableExtra("fraqTab");
        unitNo = getIntent().getStringExtra("unitNo");
        buildingName = getIntent().getStringExtra("buildingName");
        splitTicketsByCategory();

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // A tab is hidden only when its flag is exactly "YES", and the map must hold the keys
        // "main", "comm" and "service". Example: {main=YES, comm=NO, service=yes} gives Common
        // Area and Service Request tabs, since "yes" does not equal "YES".
        if (!fraqTabs.get("main").equals("YES")) {
            adapter.addFragment(new ProgressListFragment(this, maintenanceTickets, unitNo, buildingName), "Maintenance");
        }
        if (!fraqTabs.get("comm").equals("YES")) {
            adapter.addFragment(new LegacyProgressListFragment(this, commonAreaTickets, unitNo, buildingName), "Common Area");
        }
        if (!fraqTabs.get("service").equals("YES")) {
            adapter.addFragment(new ProgressListFragment2(this, serviceTickets, unitNo, buildingName), "Service Request");
        }
        pager.setAdapter(adapter);
        // Tabs follow the order the fragments were added: Maintenance, Common Area, Service
        // Request.
        tabLayout.setupWithViewPager(pager);
    }
}
