/*
 * Backs a list view of booked appointments. Each row shows the two building names, a formatted
 * date and the start time cut to hours and minutes. Tapping the row's view label opens
 * SnagBookActivity with the whole booked list, the contract and the tenant. The adapter keeps the
 * list reference it was given, so the caller's later changes to that list appear on the next
 * redraw.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braleria.OAM.Phase2.SnagBookActivity;
import com.braleria.OAM.R;

import app.common.core.model.Appointment;
import app.model.ContractInfo;
import app.net.WebServiceUtil;

import java.util.ArrayList;

public class AppointmentAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument; the adapter only forwards it as an intent extra. The
     * same holds for tenant.
     */
    ContractInfo contract = new ContractInfo();
    String tenant = "";
    private Context context;
    private ArrayList<Appointment> bookedList;

    public AppointmentAdapter(Context pContext, ArrayList<Appointment> tempBookedList, ContractInfo pContract, String pTenant) {
        context = pContext;
        bookedList = tempBookedList;

        contract = pContract;
        tenant = pTenant;
    }

    @Override
    public int getCount() {
        return bookedList.size();
    }

    @Override
    public Object getItem(int i) {
        return bookedList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new row is inflated only when the list has no recycled view to offer. Otherwise the
        // recycled row's text views are overwritten below, so every shown field must be set on
        // each call.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.applointment_list_layout, viewGroup, false);
        }

        final Appointment bookSnag = (Appointment) getItem(i);

        TextView tvBuildingName1 = (TextView) view.findViewById(R.id.tv_building_list_buildingname_1);
        TextView tvBuildingName2 = (TextView) view.findViewById(R.id.tv_building_list_buildingname_2);
        TextView tvStatus = (TextView) view.findViewById(R.id.tv_building_list_status);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_building_list_time);
        TextView tvDate = (TextView) view.findViewById(R.id.tv_building_list_date);
        TextView tvView = (TextView) view.findViewById(R.id.tv_building_list_view);


        tvBuildingName1.setText(bookSnag.getBuildingName1());
        tvBuildingName2.setText(bookSnag.getBuildingName2());
        tvDate.setText(WebServiceUtil.formatDate(bookSnag.getAptDate()));
        // The start time must hold at least two colon-separated parts. Only the first two are
        // kept, so "14:30:00" is shown as "14:30".
        String time = bookSnag.getAptStartTime();
        String[] hmsStr = time.split(":");
        tvTime.setText(hmsStr[0] + ":" + hmsStr[1]);

        tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SnagBookActivity.class);
                // The entire list is sent, not the tapped appointment, and no position is passed
                // with it.
                intent.putExtra("bookedlist", bookedList);
                intent.putExtra("contractListObj", contract);
                intent.putExtra("screen", "booked");
                intent.putExtra("tenant", tenant);
                context.startActivity(intent);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        return view;
    }
}
