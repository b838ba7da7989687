/*
 * Shows the in-progress service tickets received in the launching Intent as a vertical list, under
 * the session timeout inherited from TimeoutActivity. onCreate fixes the heading and reads the
 * tickets, building name and unit number. It passes them to an InProgressImageAdapter without
 * checking for an empty list. The back arrow calls onBackPressed.
 */
package com.braleria.OAM.mActivity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.ui.model.Ticket;
import app.ui.adapter.InProgressImageAdapter;

import com.braleria.OAM.R;

import java.util.ArrayList;

public class ViewAllServiceTicketsActivity extends TimeoutActivity {

    private RecyclerView recyclerView;
    private ArrayList<Ticket> tickets;
    private InProgressImageAdapter adapter;
    TextView backArrow,heading;
    String buildingName,unitNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_viewall_service_tickets);

        recyclerView =  findViewById(R.id.progress_list);
        backArrow=findViewById(R.id.back_arrow);
        heading=findViewById(R.id.tv_heading);
        heading.setText("In Progress");
        LinearLayoutManager recylerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);


        recyclerView.setLayoutManager(recylerViewLayoutManager);
        tickets = (ArrayList<Ticket>) getIntent().getSerializableExtra("serviceTickets");
        buildingName=getIntent().getStringExtra("buildingname");
        // This second read replaces the first, so only the "buildngnme" extra's value reaches the
        // adapter. If that extra is absent, buildingName is null even when "buildingname" was
        // sent.
        buildingName=getIntent().getStringExtra("buildngnme");
        unitNo=getIntent().getStringExtra("unitno");
        // The adapter is built even when the tickets extra is missing or empty, and it receives
        // whatever the three extras held, nulls included.
        adapter = new InProgressImageAdapter(tickets,this,buildingName,unitNo);

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
}
