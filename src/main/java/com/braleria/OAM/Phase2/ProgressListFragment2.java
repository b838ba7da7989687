/*
 * Shows a given list of tickets in a vertical RecyclerView through InProgressImageAdapter. The
 * four-argument constructor stores context, tickets and keys in fields and copies the tickets and
 * keys into the arguments Bundle. When the system recreates the fragment with the no-argument
 * constructor, context is null. onCreateView then restores the tickets and keys from that Bundle,
 * takes the activity as context, and builds the list the same way.
 */
package com.braleria.OAM.Phase2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.adapter.InProgressImageAdapter;
import app.ui.model.Ticket;
import com.braleria.OAM.R;

import java.util.ArrayList;

//class created to show the given tickets in a list.
@SuppressLint("ValidFragment")

public class ProgressListFragment2 extends Fragment {
    //Declare all the variable
    View rootView;
    RecyclerView progressList;
    /**
     * Empty by default, so an adapter built before any assignment sees zero rows instead of a null
     * list.
     */
    ArrayList<Ticket> items = new ArrayList<Ticket>();
    String categoryKey = "";
    String buildingKey = "";
    Context context;

    /**
     * Relies on arguments saved by the other constructor; getArguments() is read in onCreateView
     * whenever context is null.
     */
    public ProgressListFragment2() {
    }

    @SuppressLint("ValidFragment")
    public ProgressListFragment2(Context context,ArrayList<Ticket> items, String categoryKey, String buildingKey) {
        this.items = items;
        this.categoryKey = categoryKey;
        this.buildingKey = buildingKey;
        this.context = context;
        Bundle args = new Bundle();
        // Serializing the list means every Ticket in it has to be serializable when the Bundle is
        // persisted.
        args.putSerializable("items", items);
        args.putString("categoryKey", categoryKey);
        args.putString("buildingKey", buildingKey);
        setArguments(args);
    }

    // Create a fragment to show Ticket details and set a adapter for the same
    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        // Only a freshly recreated fragment reaches this branch; the constructor path already
        // filled all four fields.
        if (context == null) {
            context = getActivity();
            items = (ArrayList<Ticket>) getArguments().getSerializable("items");
            categoryKey = getArguments().getString("categoryKey");
            buildingKey = getArguments().getString("buildingKey");
        }
        rootView = inflater.inflate(R.layout._common_progress_fraqment, container, false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        progressList = (RecyclerView)rootView.findViewById(R.id.progress_list);
        // Argument order is items, context, buildingKey, categoryKey, with building before
        // category.
        InProgressImageAdapter adapter = new InProgressImageAdapter(items, context, buildingKey, categoryKey);
        progressList.setAdapter(adapter);
        progressList.setLayoutManager(mLayoutManager);
        // Called after both the adapter and the layout manager are attached, so every row is bound
        // against the final list.
        adapter.notifyDataSetChanged();
        return rootView;
    }



}
