/*
 * Shows a tappable, searchable list of category items for the common-area flow. The constructor
 * keeps the given list as the displayed list and copies it into allItems. The filter searches
 * allItems, rewrites the displayed list in place, then asks the RecyclerView to rebind. A tap
 * starts CommonAreaServiceUploadActivity with the tapped item's category fields, plus the tenant,
 * floor, building, unit, description and image values fixed at construction.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.CommonAreaServiceUploadActivity;

import java.util.ArrayList;
import java.util.List;

import com.app.core.model.CategoryItem;

public class CommonAreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
	private List<CategoryItem> items;
	/**
	 * Context values fixed at construction and copied unchanged into every launch intent; none of
	 * them depend on the tapped row.
	 */
	String tenantNumber, floorCode, buildingName, unitNo, imageUrl = "", categoryDesc = "";
	private List<CategoryItem> allItems;
	private Context context;

	public CommonAreaAdapter(ArrayList<CategoryItem> data, Context context, String tntnum,
							 String floorCode, String buildingName, String unitno, String cat_desc, String imageURL) {
  		this.items = data;
		this.tenantNumber = tntnum;
		this.floorCode = floorCode;
		this.buildingName = buildingName;
		this.unitNo = unitno;
		this.context = context;
		// The snapshot has to be taken here, before any filtering, because publishResults clears
		// items, which is the very list object the caller passed in; allItems is what the filter
		// later searches and restores from.
		allItems = new ArrayList<>(this.items);
		this.categoryDesc = cat_desc;
   		this.imageUrl = imageURL;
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
		return new AreaViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Captured as final so the click listener sends the fields of the item bound to this
		// holder.
		final CategoryItem item = items.get(position);
		AreaViewHolder vh = (AreaViewHolder) holder;

		vh.titleView.setText(item.getCategoryName());

		vh.containerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String catName2 = item.getCategory2();
				String processType = item.getProcessType();
				String catName = item.getCategoryName();
				Intent myintent = new Intent(context,
						CommonAreaServiceUploadActivity.class);
				myintent.putExtra("cat2", catName2);
				myintent.putExtra("process_type", processType);
				myintent.putExtra("tenantNumber", tenantNumber);
				myintent.putExtra("FL_OAM", floorCode);
				myintent.putExtra("buildngnme", buildingName);
				myintent.putExtra("unitno", unitNo);
				myintent.putExtra("catname", catName);
				myintent.putExtra("category1_desc", categoryDesc);
				myintent.putExtra("image_url", imageUrl);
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
			// performFiltering runs off the UI thread, so it only reads allItems and builds a new
			// list. A null or empty query returns every item, and a query of only spaces trims to
			// "", which every name contains.
			if (constraint == null || constraint.length() == 0) {
				filterList.addAll(allItems);
			} else {
				// Case-insensitive substring test: " PLUM" becomes "plum", which keeps "Plumbing"
				// and drops "Electrical".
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
			// Runs on the UI thread; refilling the same list object keeps getItemCount and
			// onBindViewHolder reading the filtered contents.
			items.clear();
			items.addAll((List) results.values);
			notifyDataSetChanged();
		}
	};

	class AreaViewHolder extends RecyclerView.ViewHolder {

		public TextView titleView;
		LinearLayout containerLayout;


		public AreaViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.text1);
			containerLayout = (LinearLayout) view.findViewById(R.id.list_container);

		}
	}
}
