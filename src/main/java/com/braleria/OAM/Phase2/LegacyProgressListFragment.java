/*
 * Shows a given list of tickets in a vertical RecyclerView driven by InProgressImageAdapter. The
 * four-argument constructor keeps the context, tickets and both keys in fields and also saves the
 * tickets and keys in the arguments Bundle. onCreateView uses the fields directly when a context
 * was passed in. When the fragment was instead rebuilt through the no-argument constructor,
 * context is still null, so it reads the values back from the Bundle and uses the hosting activity
 * as context.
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

public class LegacyProgressListFragment extends Fragment {
    //Declare all the variable
    View rootView;
    RecyclerView progressList;

    /**
     * Starts empty so the field is never null before the constructor or onCreateView assigns it.
     */
    ArrayList<Ticket> items = new ArrayList<>();
    String categoryKey = "";
    String buildingKey = "";
    Context context;

    /**
     * Used when the framework recreates the fragment; onCreateView then needs the arguments Bundle
     * that the four-argument constructor saved.
     */
    public LegacyProgressListFragment() {
    }

    @SuppressLint("ValidFragment")
    public LegacyProgressListFragment(Context context, ArrayList<Ticket> items, String categoryKey, String buildingKey) {
        this.items = items;
        this.categoryKey = categoryKey;
        this.buildingKey = buildingKey;
        this.context = context;
        Bundle args = new Bundle();
        // The list is stored as a Serializable, so each Ticket must also be serializable whenever
        // the Bundle is written out.
        args.putSerializable("items", items);
        args.putString("categoryKey", categoryKey);
        args.putString("buildingKey", buildingKey);
        setArguments(args);

    }

    //create the fragment view and set the adapter to list.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // A null context marks a fragment built by the no-argument constructor, whose fields still
        // hold their defaults.
        if (context == null) {
            context = getActivity();
            items = (ArrayList<Ticket>) getArguments().getSerializable("items");
            categoryKey = getArguments().getString("categoryKey");
            buildingKey = getArguments().getString("buildingKey");
        }
        rootView = inflater.inflate(R.layout._common_progress_fraqment, container, false);
        progressList = (RecyclerView) rootView.findViewById(R.id.progress_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);


        // The adapter takes the building key before the category key, the reverse of this
        // constructor's order.
        InProgressImageAdapter adapter = new InProgressImageAdapter(items, context, buildingKey, categoryKey);

        progressList.setLayoutManager(mLayoutManager);
        progressList.setAdapter(adapter);

        // Forces a full rebind of every visible row after the adapter is attached.
        adapter.notifyDataSetChanged();
        return rootView;


    }


}
