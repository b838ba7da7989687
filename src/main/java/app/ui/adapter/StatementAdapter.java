/*
 * Each row is inflated from one layout, and StatementViewHolder looks up its two TextViews and a
 * FrameLayout once. onBindViewHolder fills the texts from the item at the row's position. The list
 * is kept by reference, so its size at call time drives getItemCount, and changes made by the
 * caller appear on the next bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.common.model.InvoiceItem;

import com.braleria.OAM.R;

import java.util.List;

/**
 * One row per InvoiceItem, showing its invoice text and open amount.
 */
public class StatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<InvoiceItem> items;
    String title;
    String subtitle;

    public StatementAdapter(Context context, List<InvoiceItem> items) {
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InvoiceItem current = items.get(position);
        // The cast holds because onCreateViewHolder creates only StatementViewHolder.
        StatementViewHolder mHolder = (StatementViewHolder) holder;
        mHolder.invoiceText.setText(current.getInvoiceText());
        mHolder.openAmountText.setText(current.getOpenAmount());
       // Each bind sets a new listener, replacing the one left from the row's previous position.
       mHolder.progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        View view = mLayoutInflater.inflate(R.layout.statement_single_adapter, parent, false);
        StatementViewHolder holder = new StatementViewHolder(view);
        return holder;
    }

    class StatementViewHolder extends RecyclerView.ViewHolder {

        public TextView invoiceText;
        public TextView openAmountText;
        FrameLayout progressLayout;

        public StatementViewHolder(View itemView) {
            super(itemView);
            // findViewById runs once per holder rather than per bind, so recycled rows reuse these
            // references.
            invoiceText = (TextView) itemView.findViewById(R.id.tv_invoice_text);
            openAmountText = (TextView) itemView.findViewById(R.id.tv_openAmount);
            progressLayout = (FrameLayout) itemView.findViewById(R.id.progress_l1);
        }

    }
}
