/*
 * Lists Tenant records in a RecyclerView and opens TenantActivity for the tapped tenant.
 * onBindViewHolder writes the name, a "Tenancy expiry" line built from the formatted to-date and a
 * "Disabled" tag when the status is "D", with fonts from WebServiceUtil.loadFont. The card's click
 * listener packs the tenant and the unit number into the Intent. The tenants list, context and
 * unitNo are shared by every row.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.common.model.Tenant;
import app.net.WebServiceUtil;

import com.braleria.OAM.Phase2.TenantActivity;
import com.braleria.OAM.R;

import java.io.Serializable;
import java.util.ArrayList;

public class TenantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Tenant> tenants;
    private Context context;
    String unitNo;

    public TenantAdapter(ArrayList<Tenant> tenants, Context context, String unitNo) {
        this.tenants = tenants;
        this.context = context;
        this.unitNo = unitNo;
    }

    @Override
    public int getItemCount() {
        return tenants.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        String expiry = "Tenancy expiry " + ((WebServiceUtil) null).formatDate(tenants.get(position).getToDate());
        TenantViewHolder mHolder = (TenantViewHolder) holder;
        mHolder.nameText.setText(tenants.get(position).getName());
        mHolder.expiryText.setText(expiry);
        mHolder.nameText.setTypeface(((WebServiceUtil) null).loadFont(context, "semibold"));
        mHolder.expiryText.setTypeface(((WebServiceUtil) null).loadFont(context, "Regular"));
        // equals is called on getStatus(), so every tenant's status must be non-null for its row
        // to bind.
        if (tenants.size() != 0 && tenants.get(position).getStatus().equals("D")) {
            mHolder.disabledTag.setText("Disabled");
            mHolder.disabledTag.setTypeface(((WebServiceUtil) null).loadFont(context, "semibold"));
        } else {
            // The tag is cleared explicitly because a recycled holder may still show "Disabled"
            // from an earlier row.
            mHolder.disabledTag.setText("");
        }
        // The listener captures the position of this bind; the next bind of the holder replaces
        // it.
        mHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tenants.size() != 0) {
                    Intent intent = new Intent(context, TenantActivity.class);
                    // If TenantActivity is already in the task, the activities above it are
                    // cleared instead of a second copy being stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The cast succeeds only if the Tenant object is Serializable. The extra keys
                    // are plain strings, so the receiver must use the same spelling, including
                    // "unitNO".
                    intent.putExtra("tenantClickModel", (Serializable) tenants.get(position));
                    intent.putExtra("unitNO", unitNo);
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        View view = mLayoutInflater.inflate(R.layout.tenant_single_view_layout, parent, false);
        TenantViewHolder holder = new TenantViewHolder(view);
        return holder;
    }

    class TenantViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView expiryText;
        RelativeLayout cardLayout;
        TextView disabledTag;


        public TenantViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_tenant_name_singleView);
            expiryText = (TextView) itemView.findViewById(R.id.tv_tenant_expiryDate_singleView);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.tenant_single_cardView);
            disabledTag = (TextView) itemView.findViewById(R.id.tv_disable_tag);


        }

    }

}
