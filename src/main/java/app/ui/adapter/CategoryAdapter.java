/*
 * Shows category tiles in a RecyclerView with a search filter: each tile shows a category
 * description and image, and a tap opens a list screen chosen by the screenName passed in. The
 * constructor keeps the caller's list as the displayed items and copies it into allItems, the
 * fixed source for filtering. getFilter hands out a Filter that matches descriptions against a
 * text query, refills the displayed list and tells the RecyclerView to redraw. Image display
 * settings and the shared ImageLoader setup are done once in the constructor through
 * initImageOptions and configureImageLoader.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.core.model.CategoryItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;
import com.braleria.OAM.mActivity.CommonAreaListActivity;
import com.braleria.OAM.mActivity.MaintenanceList;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> implements Filterable {
    /**
     * Displayed list; it is the caller's own list object, so filtering clears and refills the
     * caller's list too.
     */
    private ArrayList<CategoryItem> items;
    /**
     * Snapshot of the full list taken in the constructor; both filter branches read from it, so
     * filtering never loses items that an earlier query removed from items.
     */
    private List<CategoryItem> allItems;

    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    String sgenrCode="";
    String companyCode="";
    String tenantNumber="";
    String flSales="";
    String buildingName="";
    String unitNo="";
    /**
     * Selects the click target in onBindViewHolder; must be non-null because equals is called on
     * it.
     */
    String screenName="";
    String flOam="";

    private Context context;

    public CategoryAdapter(ArrayList<CategoryItem> items, Context context, String sgenrCode, String companyCode, String tenantNumber, String flSales, String buildingName, String unitNo,String flOam,String screenName) {
        this.context=context;
        this.companyCode=companyCode;
        this.sgenrCode=sgenrCode;
        this.tenantNumber=tenantNumber;
        this.flSales=flSales;
        this.buildingName=buildingName;
        this.unitNo=unitNo;
        this.items=items;
        // Copied after items is set and before any filtering, so it holds every category the
        // adapter started with.
        this.allItems = new ArrayList<CategoryItem>(this.items);
        this.screenName=screenName;
        this.flOam=flOam;

        initImageOptions();
    }

    @Override
    public int getItemCount() {
           return items.size();
    }

    @Override
    public Filter getFilter() {
        // Returns the one Filter instance held by this adapter, so repeated calls share it.
        return filter;
    }


    public void initImageOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // A radius of 0 gives square corners; splash_logo stands in while loading, for an empty
        // URI and on failure.
        builder.displayer(new RoundedBitmapDisplayer(0));
        builder.showImageOnLoading(R.drawable.splash_logo);
        builder.showImageForEmptyUri(R.drawable.splash_logo);
        builder.showImageOnFail(R.drawable.splash_logo);
        builder.cacheOnDisc();
        displayOptions = builder.build();

        imageLoader = ImageLoader.getInstance();
        try{
            // Any exception raised while configuring the loader is caught and dropped, letting
            // construction finish.
            configureImageLoader(context);
        }catch (Exception e){

        }

    }
    /**
     * Initialises the process-wide ImageLoader with HttpImageDownloader and default options that
     * cache in memory and downsample by powers of two.
     */
    public void configureImageLoader(Context context) {
        ImageLoaderConfiguration config = null;

        DisplayImageOptions.Builder builderData =new DisplayImageOptions.Builder();
        builderData.cacheInMemory();
        builderData.displayer(new RoundedBitmapDisplayer(0));
        builderData.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions options =   builderData.build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        builder.defaultDisplayImageOptions(options);
        config = builder.build();


        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position){
        holder.title.setText(items.get(position).getDescription());

        // Passing displayOptions here means the splash_logo placeholders and square corners apply
        // to every tile.
        imageLoader.displayImage(items.get(position).getImageUrl(),holder.image,displayOptions, null);

        holder.card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only two screen names lead anywhere; for any other value the tap does nothing.
                if(screenName.equals("MaintenanceActivity")){
                    // position is the value captured when this row was bound, read against items
                    // at tap time.
                    String categoryCode=items.get(position).getCode();
                    String categoryDecription=items.get(position).getDescription();
                    String imageURL=items.get(position).getImageUrl();
                    // MaintenanceList receives the category code, description and image URL plus
                    // the SGENR, BUKRS, building, unit, tenant and FL_SALES values from the
                    // constructor; the key strings must match those the target activity reads.
                    Intent i = new Intent(context,MaintenanceList.class);
                    i.putExtra("category1",categoryCode);
                    i.putExtra("category1_desc",categoryDecription);
                    i.putExtra("image_url",imageURL);
                    i.putExtra("SGENR",sgenrCode);
                    i.putExtra("BUKRS",companyCode);
                    i.putExtra("buildngnme",buildingName);
                    i.putExtra("unitno",unitNo);
                    i.putExtra("tenantNumber",tenantNumber);
                    i.putExtra("FL_SALES",flSales);
                    context.startActivity(i);
                } else if(screenName.equals("CommonAreaActivity")){
                    String categoryCode=items.get(position).getCode();
                    String categoryDecription=items.get(position).getDescription();
                    String imageURL=items.get(position).getImageUrl();
                    // Unlike the maintenance branch, this one also sends the item's second
                    // category as cat2 and sends FL_OAM instead of FL_SALES.
                    String subCategory=items.get(position).getCategory2();
                    Intent i = new Intent(context,CommonAreaListActivity.class);
                    i.putExtra("category1",categoryCode);
                    i.putExtra("category1_desc",categoryDecription);
                    i.putExtra("cat2",subCategory);
                    i.putExtra("image_url",imageURL);
                    i.putExtra("SGENR",sgenrCode);
                    i.putExtra("BUKRS",companyCode);
                    i.putExtra("tenantNumber",tenantNumber);
                    i.putExtra("FL_OAM",flOam);
                    i.putExtra("buildngnme",buildingName);
                    i.putExtra("unitno",unitNo);
                    context.startActivity(i);
                }

            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself, while
        // parent still supplies layout parameters.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_single_layout, parent, false);
        CategoryViewHolder viewHolder = new CategoryViewHolder(itemView);
        imageLoader = ImageLoader.getInstance();
        return viewHolder;
    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder{
        TextView title ;
        ImageView image;
        CardView card;

        public CategoryViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.name);
            image = view.findViewById(R.id.img);
            card = view.findViewById(R.id.linear_grid_view);

        }
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread, so
     * only publishResults touches items and the adapter.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<CategoryItem> filteredList = new ArrayList<>();
            // A null or empty query restores the full list from allItems.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allItems);
            } else {
                // The query is lower-cased, then trimmed, and matched as a substring: "  PLUM "
                // becomes "plum", which matches "Plumbing" but not "Electrical". A query of only
                // spaces trims to "", which every description contains, so all items match.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (CategoryItem item : allItems) {
                    // Each description is lower-cased too, so matching ignores case; a null
                    // description would throw here.
                    if (item.getDescription().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears and refills the same list object instead of replacing it, so the caller
            // sharing the list sees the filtered contents.
            items.clear();
            items.addAll((List) results.values);
            // Full refresh, because the filtered list can differ from the old one at any position.
            notifyDataSetChanged();
        }
    };

}
