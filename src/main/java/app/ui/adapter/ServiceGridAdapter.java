/*
 * Shows a filterable grid of service types. On a tap, it assembles the category tree for the
 * tapped type and launches ServiceRequestListActivity with it. The constructor takes the display
 * list, three flat lists (headers, children and sub-entries) and context strings. The filter
 * narrows items in place from the allItems snapshot by type description. Every card shares the
 * headerList, childMap and detailList fields, and each tap clears and rebuilds them before they go
 * into the intent. Construction also tries to initialise the global ImageLoader with square
 * corners and a logo placeholder.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;
import com.braleria.OAM.mActivity.ServiceRequestListActivity;

import app.model.ServiceCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceGridAdapter extends RecyclerView.Adapter<ServiceGridAdapter.ServiceViewHolder> implements Filterable {

    /**
     * These strings are not read here beyond the click handler, which forwards them as extras
     * under the keys BUKRS, SGENR, buildngnme, unitno, FL_SALES and FL_OAM.
     */
    String companyCode = "";
    String sgenr = "";
    String buildingName = "";
    String unitNo = "";
    String flSales = "";
    String flOam = "";
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    /**
     * Starts empty but is replaced by the constructor's header list, as are childItems and
     * subItems.
     */
    ArrayList<ServiceCategory> headerItems = new ArrayList<>();
    ArrayList<ServiceCategory> childItems = new ArrayList<>();
    ArrayList<ServiceCategory> subItems = new ArrayList<>();
    /**
     * Scratch results for the last tap. They are rebuilt on every click, so a second tap clears
     * and refills the same objects.
     */
    ArrayList<ServiceCategory> detailList = new ArrayList<>();
    ArrayList<ServiceCategory> headerList = new ArrayList<>();
    /**
     * Keyed by header description. Two matching headers with the same description leave only the
     * later header's children under that key.
     */
    HashMap<String, ArrayList<ServiceCategory>> childMap = new HashMap<String, ArrayList<ServiceCategory>>();
    private Context context;
    private List<ServiceCategory> allItems;
    private ArrayList<ServiceCategory> items;
    private Filter filter = new Filter() {
        protected Filter.FilterResults performFiltering(CharSequence pCharSequence) {
            List filteredItems = new ArrayList();

            // A null or empty query restores the full snapshot. Otherwise matching is
            // case-insensitive on the trimmed text, so "clean" matches "Cleaning Services".
            if ((pCharSequence == null) || (pCharSequence.length() == 0)) {
                FilterResults imFilterResults = new FilterResults();
                imFilterResults.values=filteredItems;

                filteredItems.addAll(allItems);
                return imFilterResults;
            } else {
                String searchStr = pCharSequence.toString().toLowerCase().trim();
                for (ServiceCategory mItem: allItems) {
                    if (mItem.getTypeDesc().toLowerCase().contains(searchStr)) {
                        filteredItems.add(mItem);
                    }
                }
            }

            FilterResults imFilterResults = new FilterResults();
            imFilterResults.values=filteredItems;

            return imFilterResults;
        }

        protected void publishResults(CharSequence pCharSquence, FilterResults pFilterResults) {
            // Refills the caller's list in place, then redraws the whole grid.
            items.clear();
            items.addAll((List<ServiceCategory>)pFilterResults.values);
            notifyDataSetChanged();
        }
    };

    public ServiceGridAdapter(ArrayList<ServiceCategory> pItems, ArrayList<ServiceCategory> tempHeaderlistError, ArrayList<ServiceCategory> tempChildlistError, ArrayList<ServiceCategory> tempSublist3, Context pContext, String BUKRS, String SGENR, String buildngnme, String unitno, String FL_SALES, String FL_OAM) {
        context = pContext;
        companyCode = BUKRS;
        sgenr = SGENR;
        items = pItems;
        allItems = new ArrayList<>(items);
        headerItems = tempHeaderlistError;
        childItems = tempChildlistError;
        subItems = tempSublist3;
        buildingName = buildngnme;
        unitNo = unitno;
        flSales = FL_SALES;
        flOam = FL_OAM;
        initDisplayOptions();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Filter getFilter() {

        return filter;
    }

    public void initDisplayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.displayer(new RoundedBitmapDisplayer(0));
        // The splash logo stands in while an image loads, when the URL is empty, and when loading
        // fails.
        builder.showImageOnLoading(R.drawable.splash_logo);
        builder.showImageForEmptyUri(R.drawable.splash_logo);
        builder.showImageOnFail(R.drawable.splash_logo);
        builder.cacheOnDisc();
        displayOptions = builder.build();
        imageLoader = ImageLoader.getInstance();

        try {
            initImageLoader(context);
        } catch (Exception ex) {
        }
    }

    public void initImageLoader(Context context) {

        DisplayImageOptions.Builder builder1 = new DisplayImageOptions.Builder();
        builder1.cacheInMemory();
        builder1.displayer(new RoundedBitmapDisplayer(0));
        builder1.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions options = builder1.build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);

        builder.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        builder.defaultDisplayImageOptions(options);

        ImageLoaderConfiguration config = builder.build();
        // Calls the static getInstance through the field. This reaches the same singleton as
        // ImageLoader.getInstance().
        imageLoader.getInstance().init(config);
    }

    @Override
    public void onBindViewHolder(ServiceGridAdapter.ServiceViewHolder view, int i) {
        // Captured as final so the click listener works on the item bound at this position.
        final ServiceCategory category = items.get(i);

        view.nameText.setText(items.get(i).getTypeDesc());

        imageLoader.displayImage(items.get(i).getImageUrl(), view.imageView, displayOptions, null);

        view.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String listType = category.getProcessType();
                String listName = category.getTypeDesc();
                String imageUrl = category.getImageUrl();
                headerList.clear();
                childMap.clear();
                detailList.clear();
                // Holds the index of the header just appended to headerList, which is
                // headerList.size() - 1 at the put. For example, with headers A (type X), B (type
                // Y) and C (type X) and a tap on X, headerList becomes [A, C]. headerCount then
                // goes 0, 1, 2, and childMap gets keys for A and C.
                int headerCount = 0;
                // Collect the header entries of this process type and map each header's description to its child entries
                for (int j = 0; j < headerItems.size(); j++) {
                    if (listType.equals(headerItems.get(j).getProcessType())) {
                        // The copy carries only the process type, category1 and description, and
                        // that description becomes the childMap key.
                        ServiceCategory mServiceCategory = new ServiceCategory();
                        mServiceCategory.setProcessType(headerItems.get(j).getProcessType());
                        mServiceCategory.setCategory1(headerItems.get(j).getCategory1());
                        mServiceCategory.setCat1DescEn(headerItems.get(j).getCategory1Desc());
                        headerList.add(mServiceCategory);
                        ArrayList<ServiceCategory> childList = new ArrayList<>();
                        childList.clear();
                        for (int k = 0; k < childItems.size(); k++) {
                            // Children are matched on category1 alone. Any child sharing the
                            // header's category1 is included whatever its own process type.
                            if (headerItems.get(j).getCategory1().equals(childItems.get(k).getCategory1())) {
                                ServiceCategory mServiceCategory1 = new ServiceCategory();
                                mServiceCategory1.setProcessType(childItems.get(k).getProcessType());
                                mServiceCategory1.setCategory1(childItems.get(k).getCategory1());
                                mServiceCategory1.setCategory2(childItems.get(k).getCategory2());
                                mServiceCategory1.setCat2DescEn(childItems.get(k).getCategory2Desc());
                                childList.add(mServiceCategory1);
                            }
                        }
                        childMap.put(headerList.get(headerCount).getCategory1Desc(), childList);
                        headerCount++;
                    }
                }
                // Sub-entries are filtered only by process type and are not tied to a particular
                // header or child.
                for (int l = 0; l < subItems.size(); l++) {
                    if (listType.equals(subItems.get(l).getProcessType())) {
                        ServiceCategory mServiceCategory = new ServiceCategory();
                        mServiceCategory.setProcessType(subItems.get(l).getProcessType());
                        mServiceCategory.setCategory1(subItems.get(l).getCategory1());
                        mServiceCategory.setCategory2(subItems.get(l).getCategory2());
                        mServiceCategory.setCategory3(subItems.get(l).getCategory3());
                        mServiceCategory.setCat3DescEn(subItems.get(l).getCategory3Desc());
                        detailList.add(mServiceCategory);
                    }
                }

                // The launched screen receives the tapped type, the company and building context,
                // and the three freshly built collections.
                Intent Activity = new Intent(context, ServiceRequestListActivity.class);
                Activity.putExtra("process_type", listType);
                Activity.putExtra("type_desc_en",  listName);
               Activity.putExtra("BUKRS", companyCode);
                Activity.putExtra("SGENR", sgenr);
                Activity.putExtra("header_list", headerList);
                Activity.putExtra("childlist", childMap);
                Activity.putExtra("sublist3", detailList);
                Activity.putExtra("buildngnme", buildingName);
                Activity.putExtra("unitno", unitNo);
                Activity.putExtra("FL_OAM", flOam);
                Activity.putExtra("FL_SALES", flSales);
                Activity.putExtra("imageURL", imageUrl);

                context.startActivity(Activity);
            }
        });
    }

    @Override
    public ServiceGridAdapter.ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since the RecyclerView attaches item views itself.
        View cardview = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_single_layout, parent, false);
        ServiceGridAdapter.ServiceViewHolder rvTempData = new ServiceGridAdapter.ServiceViewHolder(cardview);

        imageLoader = ImageLoader.getInstance();

        return rvTempData;
    }

    /**
     * Looks up the name, image and clickable card once per inflated cell.
     */
    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView nameText;
        ImageView imageView;

        public ServiceViewHolder(final View itemview) {
            super(itemview);
            nameText = (TextView) itemview.findViewById(R.id.name);
            imageView = (ImageView) itemview.findViewById(R.id.img);
            cardView = (CardView) itemview.findViewById(R.id.linear_grid_view);
        }
    }
}
