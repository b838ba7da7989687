/*
 * Shows a searchable list of maintenance categories and opens the upload screen for the tapped
 * one. The displayed list is the caller's own ArrayList. allItems is a copy taken at construction,
 * and the filter rebuilds the displayed list from that copy. Each tap sends the tapped item's
 * category fields, along with the tenant, sales code, building, unit, image URL and description
 * fixed when the adapter was built.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.MaintenanceRequestUploadActivity;

import java.util.ArrayList;
import java.util.List;

import com.app.core.model.CategoryItem;

/**
 * Same pattern as CommonAreaAdapter for CategoryItem. It shows and matches on getCategoryName and
 * opens MaintenanceRequestUploadActivity.
 */
public class RequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
	private ArrayList<CategoryItem> items;
	/**
	 * salesCode holds the constructor's floorCode argument and is sent as the FL_SALES extra.
	 */
	String tenantNumber, salesCode, buildingName, unitNo, imageUrl = "", categoryDesc = "";
	private List<CategoryItem> allItems;
	private Context context;

	/**
	 * img_url comes before cat_desc here; swapping them at a call site would send each value under
	 * the other's key.
	 */
	public RequestAdapter(ArrayList<CategoryItem> data, Context context, String tntnum,
						  String floorCode, String buildingName, String unitno, String img_url, String cat_desc) {
		this.items = data;
		this.tenantNumber = tntnum;
		this.salesCode = floorCode;
		this.context = context;
		this.buildingName = buildingName;
		this.unitNo = unitno;
		// Copied before any filtering, since publishResults clears items, which is the caller's
		// list itself.
		allItems = new ArrayList<>(this.items);
		this.imageUrl = img_url;
		this.categoryDesc = cat_desc;
	}


	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.
				from(parent.getContext()).
				inflate(R.layout.maintenance_list_view, parent, false);
		return new RequestViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		RequestViewHolder vh = (RequestViewHolder) holder;

		vh.titleView.setText(items.get(position).getCategoryName());

		vh.containerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are looked up at tap time at the position captured at bind;
				// notifyDataSetChanged after each filter rebinds the rows, so the position refers
				// to the filtered list.
				String catName2 = items.get(position).getCategory2();
				String processType = items.get(position).getProcessType();
				String catName = items.get(position).getCategoryName();
				Intent myintent = new Intent(context,
						MaintenanceRequestUploadActivity.class);
				myintent.putExtra("cat2", catName2);
				myintent.putExtra("process_type", processType);
				myintent.putExtra("tenantNumber", tenantNumber);
				myintent.putExtra("FL_SALES", salesCode);
				myintent.putExtra("buildngnme", buildingName);
				myintent.putExtra("cat1", catName);
				myintent.putExtra("imageURL", imageUrl);
				myintent.putExtra("cat_dec", categoryDesc);
				myintent.putExtra("unitno", unitNo);
				context.startActivity(myintent);
			}
		});
	}

	@Override
	public Filter getFilter() {
		return itemFilter;
	}

	private Filter itemFilter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<CategoryItem> filterList = new ArrayList<>();
			// A null or empty query restores every item; a query of only spaces trims to "" and
			// also matches every name.
			if (constraint == null || constraint.length() == 0) {
				filterList.addAll(allItems);
			} else {
				// Case-insensitive substring match, e.g. "Leak " becomes "leak" and keeps "Pipe
				// Leak".
				String filterPattern = constraint.toString().toLowerCase().trim();
				for (CategoryItem item : allItems) {
					if (item.getCategoryName().toLowerCase().contains(filterPattern)) {
						filterList.add(item);
					}
				}
			}
			FilterResults filterResults = new FilterResults();
			filterResults.values = filterList;
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// On the UI thread the shown list is emptied and refilled with the filter result, so
			// getItemCount follows it.
			items.clear();
			items.addAll((List) results.values);
			notifyDataSetChanged();
		}
	};

	class RequestViewHolder extends RecyclerView.ViewHolder {

		public TextView titleView;
		public ImageView thumbView;
		LinearLayout containerLayout;


		public RequestViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.text1);
			containerLayout = (LinearLayout) view.findViewById(R.id.list_container);
			thumbView = (ImageView) view.findViewById(R.id.image1);
		}
	}
}
