/*
 * Shows a vertical RecyclerView of Ticket items through InProgressImageAdapter, which also
 * receives the building name and unit number. The four-argument constructor stores the data both
 * in fields and in the arguments bundle. onCreateView uses the fields when a Context was passed
 * in, and otherwise reloads everything from the arguments, with the host activity as the Context.
 */
package com.braleria.OAM.Phase2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braleria.OAM.R;
import app.ui.adapter.InProgressImageAdapter;
import app.ui.model.Ticket;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ProgressListFragment extends android.support.v4.app.Fragment {

    View contentView;
    RecyclerView progressList;
    ArrayList<Ticket> items = new ArrayList<>();
    String unitNo= "";
    String buildingName = "";
    /**
     * This is non-null only when the four-argument constructor was used. onCreateView treats null
     * as a sign to restore state from the arguments.
     */
    Context context ;

    public ProgressListFragment() {
    }

    /**
     * The data is also kept in the arguments, which a fragment that the system recreates reads
     * back. The layout manager and adapter are built with the passed-in Context.
     */
    @SuppressLint("ValidFragment")
    public ProgressListFragment(Context mContext, ArrayList<Ticket> mItem, String mUnitNo, String mBuildingName) {
        items = mItem;
        unitNo = mUnitNo;
        buildingName = mBuildingName;
        context = mContext;
        Bundle args = new Bundle();
        args.putSerializable("items", mItem);
        args.putString("unitNo", mUnitNo);
        args.putString("buildingName", mBuildingName);
        setArguments(args);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // When the system recreates the fragment it uses the empty constructor, so all four fields
        // are rebuilt here together.
        if (context == null) {
            context = getActivity();
            items = (ArrayList<Ticket>) getArguments().getSerializable("items");
            unitNo = getArguments().getString("unitNo");
            buildingName = getArguments().getString("buildingName");
        }
        contentView = inflater.inflate(R.layout._common_progress_fraqment, container, false);
        progressList = (RecyclerView) contentView.findViewById(R.id.progress_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        progressList.setLayoutManager(mLayoutManager);
        // The adapter takes buildingName before unitNo, which is the reverse of the constructor's
        // order.
        RecyclerView.Adapter  aAdapter = new InProgressImageAdapter(items, context, buildingName,unitNo);
        progressList.setAdapter(aAdapter);
        aAdapter.notifyDataSetChanged();
        return contentView;
    }
}
