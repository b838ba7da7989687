/*
 * Shows a filterable grid of service categories. The items list is what getCount and getView read,
 * while allItems is a snapshot copied at construction. The filter rebuilds items from that
 * snapshot by matching the typed text against each category's first-level description. Each cell
 * shows the type description and an image, and tapping it opens ServiceRequestListActivity with
 * the category code, its description and the process type. Filtering clears and refills the list
 * passed to the constructor, so the caller's list changes too.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.ServiceRequestListActivity;

import app.model.ServiceCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridAdapter extends BaseAdapter implements Filterable {

    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    private Context context;
    /**
     * Copied once in the constructor, so filtering never loses entries. Entries the caller adds to
     * its list afterwards are not searchable.
     */
    private List<ServiceCategory> allItems;
    private ArrayList<ServiceCategory> items;
    private Filter filter = new Filter() {
        protected Filter.FilterResults performFiltering(CharSequence pCharSequence) {
            List filteredItems = new ArrayList();

            // A null or empty query returns every snapshot entry. The result's values is assigned
            // before the list is filled, which works because it holds the same list object.
            if ((pCharSequence == null) || (pCharSequence.length() == 0)) {
                FilterResults imFilterResults = new FilterResults();
                imFilterResults.values=filteredItems;

                filteredItems.addAll(allItems);
                return imFilterResults;
            } else {
                // Matching is a case-insensitive substring test on the trimmed query, so " plu "
                // matches "Plumbing". It tests the first-level description, not the type
                // description the cell displays.
                String searchStr = pCharSequence.toString().toLowerCase().trim();
                for (ServiceCategory mItem: allItems) {
                    if (mItem.getCategory1Desc().toLowerCase().contains(searchStr)) {
                        filteredItems.add(mItem);
                    }
                }
            }

            FilterResults imFilterResults = new FilterResults();
            imFilterResults.values=filteredItems;

            return imFilterResults;
        }

        protected void publishResults(CharSequence pCharSquence, FilterResults pFilterResults) {
            // Replaces the contents of items in place and then asks the grid to redraw with the
            // new count.
            items.clear();
            items.addAll((List<ServiceCategory>)pFilterResults.values);
            notifyDataSetChanged();
        }
    };

    public CategoryGridAdapter(ArrayList<ServiceCategory> pItems, Context pContext, ImageLoader imageloader,DisplayImageOptions displayImageOpttions) {
        imageLoader=imageloader;
        displayOptions=displayImageOpttions;
        context=pContext;
        items = pItems;
        allItems = new ArrayList<>(pItems);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int pValue) {
        return null;
    }

    public long getItemId(int pValue) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Every call inflates a fresh cell and ignores convertView, so nothing carries over from a
        // previously shown position.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = new View(context);
        // Replaces the loader given to the constructor with the library singleton on each call.
        imageLoader = ImageLoader.getInstance();

        view = layoutInflater.inflate(R.layout.custom_gridview_adapter, null);

        TextView name = (TextView) view.findViewById(R.id.name);

        RelativeLayout linear = (RelativeLayout) view.findViewById(R.id.linear_grid_view);
        final ServiceCategory category = items.get(position);

        name.setText(category.getTypeDesc());

        ImageView imageView=(ImageView)view.findViewById(R.id.img);

        imageLoader.displayImage(category.getImageUrl(), imageView, displayOptions, null);

        linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The values are read from the category captured for this position when the cell
                // was built.
                String category1=category.getCategory1();
                String category1_desc=category.getCategory1Desc();
                String processtype=category.getProcessType();


                Intent Activity = new Intent(context, ServiceRequestListActivity.class);
                Activity.putExtra("category1", category1);
                Activity.putExtra("category1_desc", category1_desc);
                Activity.putExtra("process_type", processtype);
                context.startActivity(Activity);            }
        });

        return view;
    }

    /**
     * The same Filter instance is returned on every call.
     */
    public Filter getFilter() {

        return filter;
    }
}
