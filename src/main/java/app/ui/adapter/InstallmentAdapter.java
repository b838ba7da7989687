/*
 * Shows a list of Installment rows, each with its number, a date and an amount. The date and the
 * amount are formatted through WebServiceUtil helpers.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.common.model.Installment;
import app.net.WebServiceUtil;
import com.braleria.OAM.R;

import java.util.List;

public class InstallmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<Installment> installments;
    String headerText;
    String footerText;


    public InstallmentAdapter(Context c,  List<Installment> list)
    {
        headerText=headerText;
        footerText=footerText;
        // Only the list reference is kept, so later changes to the caller's list show after a
        // notify call.
        this.installments = list;

    }

    @Override
    public int getItemCount() {
        // Follows the held list directly, so a null list throws here.
        return installments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each bind reads straight from the list and keeps no per-row state between binds.
        Installment i= installments.get(position);

        ((InstallmentViewHolder) holder).numberText.setText(i.getNumber());
        ((InstallmentViewHolder) holder).dateText.setText(WebServiceUtil.formatDate(i.getDate()));

        ((InstallmentViewHolder) holder).amountText.setText(WebServiceUtil.formatNumber(i.getAmount()));

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.installment_single_view,parent,false);
        return new InstallmentViewHolder(v);
    }


    /**
     * Holds the three text views of one installment row, found once per inflated layout.
     */
    class InstallmentViewHolder extends RecyclerView.ViewHolder {

        public TextView numberText;
        public TextView dateText;
        public TextView amountText;


        public InstallmentViewHolder(View v) {
            super(v);
            numberText = (TextView)v.findViewById(R.id.tv_state_insallNO);
            dateText = (TextView) v.findViewById(R.id.tv_state_date);
            amountText = (TextView)v.findViewById(R.id.tv_state_amount);

        }
    }
}
