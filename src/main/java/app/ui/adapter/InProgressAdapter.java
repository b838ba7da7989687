/*
 * Lists at most five tickets as header and sub-header rows and opens ViewStatusActivity for the
 * tapped one. Rows are bound from the list passed to the constructor, which this adapter reads but
 * does not change. A tap gathers the ticket's date, time, request number, status, unit, severity
 * and descriptions into intent extras.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.ViewStatusActivity;

import java.util.List;

import app.ui.model.Ticket;

public class InProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Ticket> items;
    /**
     * status is written on each tap just before it goes into the intent; userName is sent as the
     * name extra.
     */
    String status, userName;
    private Context context;

    public InProgressAdapter(List<Ticket> data, Context context) {
        this.items = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // only the first five requests are shown
        if (items.size() > 5) {
            return 5;
        } else {
            // Lists of five or fewer are shown whole, e.g. 3 tickets give 3 rows and an empty list
            // gives none, while 8 tickets give rows for positions 0 to 4 only.
            return items.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.in_progress_view, parent, false);
        return new StatusViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        // Captured as final so the listener can read it when the row is tapped.
        final Ticket ticket = items.get(position);
        StatusViewHolder vh = (StatusViewHolder) holder;
        vh.headerView.setText(ticket.getProcessTypeDesc());
        vh.subHeaderView.setText(ticket.getSubCategoryDesc());

        vh.progressFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = ticket.getStatus();
                String travel_date_from = ticket.getDate();
                String timestamp = ticket.getTime();
                String requestno = ticket.getRequestNo();
                String severity = ticket.getSeverity();
                String unitNo = ticket.getUnitNo();
                String catdecs = ticket.getSubCategoryDesc();
                String proctypedec = ticket.getProcessTypeDesc();
                Intent myintent = new Intent(context,
                        ViewStatusActivity.class);
                myintent.putExtra("date", travel_date_from);
                myintent.putExtra("time", timestamp);
                myintent.putExtra("reqno", requestno);
                myintent.putExtra("name", userName);
                myintent.putExtra("status", status);
                myintent.putExtra("unitno", unitNo);
                // The sub-category description is sent under both the title and catdecs keys.
                myintent.putExtra("title", catdecs);
                myintent.putExtra("catdecs", catdecs);
                myintent.putExtra("proctypedec", proctypedec);
                myintent.putExtra("severity", severity);
                context.startActivity(myintent);
            }
        });

    }


    class StatusViewHolder extends RecyclerView.ViewHolder {

        public TextView headerView, subHeaderView;
        FrameLayout progressFrame;

        public StatusViewHolder(View view) {
            super(view);
            // All three views come from the in_progress_view layout; progress_l1 is the view that
            // receives taps.
            headerView = (TextView) view.findViewById(R.id.tv_header);
            subHeaderView = (TextView) view.findViewById(R.id.tv_sub_header);
            progressFrame = (FrameLayout) view.findViewById(R.id.progress_l1);

        }
    }
}
