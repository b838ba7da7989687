/*
 * Binds EventItem records into rows showing a formatted start date, the event name, a description
 * and an image. The display options come from the caller, but the loader field is replaced with
 * the global ImageLoader instance on each bind. Tapping a row copies the event's fields, the
 * building name and the screen tag into extras and starts CommunityDetailsActivity. A start date
 * that cannot be parsed leaves the date label empty instead of failing the bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.EventItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.CommunityDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private ArrayList<EventItem> items;
    private Context context;




    /**
     * Passed through unchanged as the "screen" extra. It does not change how rows are drawn.
     */
    String screen="";
    String buildingName;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    /**
     * Stores references only. The list is not copied, so outside changes to it show after a notify
     * call.
     */
    public EventsAdapter2(ArrayList<EventItem> items, Context context, ImageLoader imageLoader, DisplayImageOptions displayOptions, String buildingName, String screen)
    {
        this.imageLoader=imageLoader;
        this.displayOptions=displayOptions;
        this.buildingName=buildingName;
        this.screen=screen;

        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount()
    {
        // Follows the held list directly, so a null list throws here.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // start date shown as "MMMM dd, yyyy"; stays empty when it cannot be parsed
        String datetext = "";
        try {
            String dateStr = items.get(position).getStartDate();

            // A four-digit year, two-digit month and two-digit day separated by hyphens becomes
            // the full month name, the day, a comma and the year. The month name follows the
            // default locale. parse(String) reads only from the start of the text, so a trailing
            // time part still parses. A null date throws and is caught below.
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
            Date dateObj = curFormater.parse(dateStr);
            SimpleDateFormat postFormater = new SimpleDateFormat("MMMM dd, yyyy");

            datetext = postFormater.format(dateObj);


        } catch (Exception e) {}

        ((EventViewHolder) holder).nameText.setText(datetext);
        ((EventViewHolder) holder).eventText.setText(items.get(position).getEventName());
        ((EventViewHolder) holder).workText.setText(items.get(position).getDescription());

        // The field is replaced with ImageLoader.getInstance() on every bind, so the loader given to the constructor
        // is only held until the first bind.
        imageLoader = ImageLoader.getInstance();


        // TextUtils.isEmpty treats null and "" alike, so a missing URL shows the listimg drawable
        // instead of throwing.
        if(TextUtils.isEmpty(items.get(position).getImageUrl()))
        {
            ((EventViewHolder) holder).image.setImageResource(R.drawable.listimg);
        }
        else
        {
            // Uses the caller-supplied display options with the global loader instance.
            imageLoader.displayImage(items.get(position).getImageUrl(), ((EventViewHolder) holder).image,displayOptions, null);
        }

        ((EventViewHolder) holder).container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                String startdate = "";
                String time = "";
                String event = "";
                String loc = "";
                String dec = "";

                // Read at tap time from the list, using the position captured at bind time. If the
                // list changed since binding, the extras describe whatever item now sits at that
                // position.
                startdate = items.get(position).getStartDate();
                time= items.get(position).getTime();
                event=items.get(position).getEventName();
                loc=items.get(position).getLocation();
                dec=items.get(position).getDescription();

                Intent i = new Intent(context, CommunityDetailsActivity.class);
                i.putExtra("buildngnme",buildingName);
                i.putExtra("startdate",startdate);
                i.putExtra("time", time);
                i.putExtra("event", event);
                i.putExtra("loc", loc);
                i.putExtra("dec", dec);
                i.putExtra("screen",screen);
                // The end date, end time and image URL are sent raw; only the displayed start date
                // is reformatted.
                i.putExtra("end_date",items.get(position).getEndDate());
                i.putExtra("end_time",items.get(position).getEndTime());
                i.putExtra("image_url",items.get(position).getImageUrl());
                context.startActivity(i);
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every row uses the same layout, so viewType is not consulted.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notices_eventslist,parent,false);
        return new EventViewHolder(v);
    }


    /**
     * Caches the row's text views, image and clickable container once per inflated layout.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView eventText;
        public TextView workText;
        public ImageView image;
        LinearLayout container;


        public EventViewHolder(View v)
        {
            super(v);
            nameText = (TextView) v.findViewById(R.id.text_View_Name);
            eventText=(TextView) v.findViewById(R.id.tv_event_name);
            workText = (TextView) v.findViewById(R.id.text_View_Work);
            image=(ImageView) v.findViewById(R.id.list_img);
            container=(LinearLayout)v.findViewById(R.id.linear_list);
        }
    }
}
