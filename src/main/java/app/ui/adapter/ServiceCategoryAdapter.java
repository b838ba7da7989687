/*
 * Drives an expandable list of service categories. Each group is a ServiceCategory whose category1
 * description keys its children in a map. Tapping a child row expands level-3 subcategories, found
 * by scanning a flat item list for entries with the same process type, category2 and category1 and
 * a non-empty category3 description. When no such entries exist, the tap opens
 * ServiceRequestUploadActivity directly. Tapping a subcategory opens the same activity with the
 * subcategory's codes, plus company, sales, OAM, unit, building, image and type description
 * extras. Filtering narrows groups by a case-insensitive substring of the category1 description,
 * always checked against a snapshot taken at construction.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ServiceCategory;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.ServiceRequestUploadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceCategoryAdapter extends BaseExpandableListAdapter implements Filterable {

    /**
     * Every group's category1 description must be a key here, otherwise the child lookups throw
     * NullPointerException.
     */
    private HashMap<String, ArrayList<ServiceCategory>> childrenByGroup;
    TextView childText;
    TextView groupText;
    TextView subcategoryText;
    LinearLayout childLayout;
    LinearLayout childContainer;
    private Context context;
    /**
     * Held by reference and cleared and refilled by the filter, so the caller's list changes with
     * each filter pass.
     */
    private List<ServiceCategory> categories;
    /**
     * A copy taken at construction, used as the source for every filter pass, so groups hidden by
     * one filter can return with the next.
     */
    private List<ServiceCategory> filteredItems;
    /**
     * Holds the isExpanded flag of the most recently drawn group; getChildView reads it to decide
     * whether to clear old rows.
     */
    Boolean expanded= false;
    String companyCode= "";
    String salesGenCode="";
    String salesFlag= "";
    String oamFlag="";
    String unitNo="";
    String buildingName="";
    View selectedView= null;
    /**
     * Shared across taps and reset at the start of each expansion. It counts the subcategory rows
     * actually added.
     */
    int childCount=0;
    /**
     * The flat list scanned for level-3 subcategory entries on every child draw and every
     * expanding tap.
     */
    ArrayList<ServiceCategory> items;
    String typeDescription="";
    String imageUrl="";

    /**
     * Holds the expanded/collapsed state of each child's detail rows, keyed by a pairing of
     * groupPosition and childPosition that is unique for each pair. For example, group 1 and
     * child 2 use key 8.
     */
    SparseBooleanArray expandedStates = new SparseBooleanArray();


    public ServiceCategoryAdapter(Context context, List<ServiceCategory> categoriesHeader,
                                  HashMap<String, ArrayList<ServiceCategory>> listChildData, ArrayList<ServiceCategory> items, String s,
                                  String sgenCode, String companyCode, String OAMFlag, String salesFlag, String Unitno, String buildingNAme, String typeDescription, String imageUrl) {
        this.context = context;
        this.categories = categoriesHeader;
        this.childrenByGroup = listChildData;
        this.items=items;
        this.companyCode=companyCode;
        this.salesGenCode=sgenCode;
        this.salesFlag=salesFlag;
        this.oamFlag=OAMFlag;
        this.unitNo=Unitno;
        this.buildingName=buildingNAme;
        this.typeDescription=typeDescription;
        this.imageUrl=imageUrl;

        // Copied so that publishResults clearing categories does not also empty the filter's
        // source.
        this.filteredItems = new ArrayList<ServiceCategory>(categories);
        HashMap<String,ArrayList<ServiceCategory>> orignalData = new HashMap<String, ArrayList<ServiceCategory>>(childrenByGroup);
        ArrayList<ServiceCategory> originalItems = new ArrayList<ServiceCategory>(items);

    }


    /**
     * Returns the child's category2 code. This and the next two lookups resolve the child through
     * the map key of its group and then its index.
     */
    public Object getSubcategoryKey(int groupPosition, int childPosition) {
        return childrenByGroup.get(categories.get(groupPosition).getCategory1Desc()).get(childPosition).getCategory2();

    }

    public Object getCategoryCode(int groupPosition, int childPosition) {
        return childrenByGroup.get(categories.get(groupPosition).getCategory1Desc()).get(childPosition).getCategory1();
    }

    public Object getProcessType(int groupPosition, int childPosition) {
        return childrenByGroup.get(categories.get(groupPosition).getCategory1Desc()).get(childPosition).getProcessType();
    }



    // -----------------------------Child
    // items-----------------------------------------
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child's category2 description, which is the text shown on the row.
        return childrenByGroup.get(categories.get(groupPosition).getCategory1Desc()).get(childPosition).getCategory2Desc();
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    View childView;
    @Override
    @SuppressWarnings("static-access")
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        // Another worked case: group 2 and child 1 give 3 * 4 / 2 + 1 = 7.
        final int expandKey = (groupPosition + childPosition) * (groupPosition + childPosition + 1) / 2 + childPosition;

        childView = convertView;
        if (convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout parameters of the root element are not applied.
            childView = infalInflater.inflate(R.layout.childlistview, null);
        }

        final LinearLayout textContainer= (LinearLayout) childView.findViewById(R.id.ll_child_text_view);

        this.childText= (TextView)childView.findViewById(R.id.text1);
        this.childLayout= (LinearLayout) childView.findViewById(R.id.child_view);
        this.childContainer= (LinearLayout) childView.findViewById(R.id.childview_container);
        this.subcategoryText= (TextView) childView.findViewById(R.id.tv_subcatrgory_3_text);

        final ImageView arrowNext= (ImageView) childView.findViewById(R.id.arrow2nd);
        // The arrow is reset on every bind because a recycled view may still have it hidden. It
        // stays visible only for children with no level-3 entries, which navigate directly.
        arrowNext.setVisibility(View.VISIBLE);

        String ptype= (String) getProcessType(groupPosition, childPosition);
        String subcatGroup= (String) getSubcategoryKey(groupPosition, childPosition);
        String categoryCode= (String) getCategoryCode(groupPosition, childPosition);

        // A linear scan over all items on each draw. A null process type, code or category3
        // description on the child or an item throws.
        for(int i=0;i<items.size();i++)
        {
            if(ptype.equals(items.get(i).getProcessType()) && subcatGroup.equals(items.get(i).getCategory2()) && categoryCode.equals(items.get(i).getCategory1())
                    && !items.get(i).getCategory3Desc().equals(""))
            {

                arrowNext.setVisibility(View.GONE);

            }
        }

        if(expanded && !textContainer.equals(null))
        {
            // Clears subcategory rows left on a recycled view when the last drawn group was
            // expanded.
            textContainer.removeAllViews();
        }
        // Each bind collapses the detail rows and resets the stored state, so a child scrolled out
        // and back shows collapsed.
        textContainer.setVisibility(View.GONE);
        expandedStates.put(expandKey,false);

        this.childText.setText(Html.fromHtml(childText));

        childLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                // SparseBooleanArray.get returns false for absent keys, so the first tap on a
                // child expands it.
                if(!expandedStates.get(expandKey))
                {
                    expandedStates.put(expandKey,true);
                    textContainer.setVisibility(View.VISIBLE);

                    String ptype= (String) getProcessType(groupPosition, childPosition);
                    String subcatGroup= (String) getSubcategoryKey(groupPosition, childPosition);
                    String categoryCode= (String) getCategoryCode(groupPosition, childPosition);
                    childCount=0;

                    // Emptied first so that repeated expansions do not stack duplicate rows.
                    textContainer.removeAllViews();


                    for(int i=0;i<items.size();i++)
                    {

                        if(ptype.equals(items.get(i).getProcessType()) && subcatGroup.equals(items.get(i).getCategory2()) && categoryCode.equals(items.get(i).getCategory1())
                                && !items.get(i).getCategory3Desc().equals(""))
                        {
                            selectedView=null;

                            try
                            {
                                LayoutInflater inflator = LayoutInflater.from(context);
                                // Inflated against the parent for layout parameters without
                                // attaching, then added to this child's container.
                                selectedView = inflator.inflate(R.layout.child_text_single_view, parent,false);

                                TextView subcategory= (TextView) selectedView.findViewById(R.id.tv_subcatrgory_3_text_view);

                                subcategory.setText(items.get(i).getCategory3Desc());
                                // A final copy of the index for the row's click listener, which
                                // reads the item when tapped.
                                final int scatPosition=i;
                                textContainer.addView(selectedView);
                                selectedView.setTag(i);
                                // Counted only after addView succeeds, so a row that throws during
                                // setup does not count.
                                childCount++;
                                selectedView.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View arg0)
                                    {
                                        Intent i = new Intent(context, ServiceRequestUploadActivity.class);
                                        // The subcategory path sends the category3 code as
                                        // "categorycode", while the direct path below sends the
                                        // category1 code.
                                        i.putExtra("categorycode", items.get(scatPosition).getCategory3());
                                        i.putExtra("process_type", items.get(scatPosition).getProcessType());
                                        i.putExtra("SGENR", salesGenCode);
                                        i.putExtra("BUKRS", companyCode);
                                        i.putExtra("headingText",items.get(scatPosition).getCategory3Desc());
                                        i.putExtra("FL_OAM",oamFlag);
                                        i.putExtra("FL_SALES",salesFlag);
                                        i.putExtra("buildngnme",buildingName);
                                        i.putExtra("unitno",unitNo);
                                        i.putExtra("imageURL",imageUrl);
                                        i.putExtra("type_desc_en",typeDescription);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(i);


                                    }
                                });


                            } catch (Exception e) {

                                String errorM=	e.getMessage();
                            }
                        }

                    }

                    // expandedStates for this key is cleared when navigating directly, so the
                    // next tap navigates again.
                    if(childCount==0)
                    {
                        expandedStates.put(expandKey,false);
                        // no subcategories present, so navigate directly
                        Intent i = new Intent(context, ServiceRequestUploadActivity.class);
                        // Carries the child's category1 code and its own process type; there is no
                        // category3 code on this path.
                        i.putExtra("categorycode", categoryCode);
                        i.putExtra("process_type", ptype);
                        i.putExtra("SGENR", salesGenCode);
                        i.putExtra("BUKRS", companyCode);
                        // Sends the raw category2 description, which the row renders through
                        // Html.fromHtml.
                        i.putExtra("headingText",childText);
                        i.putExtra("FL_OAM",oamFlag);
                        i.putExtra("FL_SALES",salesFlag);
                        i.putExtra("buildngnme",buildingName);
                        i.putExtra("unitno",unitNo);
                        i.putExtra("imageURL",imageUrl);
                        i.putExtra("type_desc_en",typeDescription);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                    }

                }
                else
                {
                    // A second tap on an expanded child only hides the rows; they are rebuilt on
                    // the next expansion.
                    textContainer.setVisibility(View.GONE);
                    expandedStates.put(expandKey,false);

                }

            }
        });

        return childView;
    }
    // --------------------------Child Items
    // count----------------------------------------------
    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws when a group's description is missing from the map.
        return childrenByGroup.get(categories.get(groupPosition).getCategory1Desc()).size();
    }

    // ------------------Filterable Interface------------------------
    private Filter filter = new Filter()
    {          @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
        // Shadows the items field; this local list collects the groups that match.
        List<ServiceCategory> items = new ArrayList<ServiceCategory>();

        HashMap<String, ArrayList<ServiceCategory>> tempChildData= new HashMap<String, ArrayList<ServiceCategory>>();

        ArrayList<ServiceCategory> tempChild= new ArrayList<ServiceCategory>();


        // A null or empty constraint restores every group from the construction-time snapshot.
        if (constraint == null || constraint.length() == 0)
            items.addAll(filteredItems);

        else
        {
            // For example, "  Elec " becomes "elec" and matches a group described as "Electrical".
            String filterPattern = constraint.toString().toLowerCase().trim();

            for (ServiceCategory item : filteredItems)
            {

                // Only group descriptions are matched; children are not filtered and follow
                // whatever groups remain.
                if (item.getCategory1Desc().toLowerCase().contains(
                        filterPattern))
                {
                    items.add(item);
                }
            }
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = items;
        return filterResults;
    }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results)
        {
            // Replaces the groups in place, which also changes the list the caller passed in, then
            // redraws the view.
            categories.clear();
            categories.addAll((List<ServiceCategory>) results.values);
            notifyDataSetChanged();
        }
    };
    // ----------------End------------------------
    @Override
    public Filter getFilter()
    {
        return filter;
    }
    // ----------------Group Items----------------------------------------
    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition).getCategory1Desc();
    }
    // --------------------GroupSize------------------------------
    @Override
    public int getGroupCount() {
        return categories.size();
    }
    // --------------------------GroupId----------------------------
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    // ------------------Group View-----------------------------
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {

        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.parent_listview, null);

        }

        ImageView down = (ImageView) convertView.findViewById(R.id.arrow);
        ImageView left= (ImageView) convertView.findViewById(R.id.arrow_next);

        // Groups with children show an up or down arrow that follows their expansion. Empty groups
        // hide it and show a side arrow instead.
        if(this.getChildrenCount(groupPosition) > 0){
            down.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
            left.setVisibility(View.GONE);

        }
        else
        {
            down.setImageDrawable(null);
            left.setVisibility(View.VISIBLE);
        }
        // Records this group's state for the next child draw.
        this.expanded =isExpanded;
        this.groupText =(TextView) convertView.findViewById(R.id.text1);
        this.groupText.setText(headerTitle);

        return convertView;
    }
    @Override
    public boolean hasStableIds()
    {
        // Ids are plain positions, which shift whenever a filter changes the groups.
        return false;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Children must be selectable for row taps to reach the click listeners set in
        // getChildView.
        return true;
    }

}
