/*
 * Lists community events in a RecyclerView, each row showing a formatted start date, name,
 * description and image; a tap opens CommunityDetailsActivity with the event's fields plus the
 * building name and screen given to the constructor. The limit argument can cut the list to two
 * rows. The constructor sets up image display options and the shared ImageLoader before any row is
 * bound. onCreateViewHolder creates only EventViewHolder rows, which onBindViewHolder casts to.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.EventItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;
import com.braleria.OAM.mActivity.CommunityDetailsActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<EventItem> events;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	/**
	 * Only the value 2 changes the count, capping it at two rows.
	 */
	int limit=0;
	String screen="";
	String buildingName;
	private Context context;

	public EventsAdapter(ArrayList<EventItem> events, Context context, String buildingName,int limit,String screen) {
		this.events=events;
		this.buildingName=buildingName;
		this.context=context;
		this.limit=limit;
		this.screen=screen;
		initImageOptions();
	}

	@Override
	public int getItemCount() {
		// 5 events with limit 2 give 2; 5 events with limit 0 or 3 give 5; 1 event gives 1
		// whatever the limit.
		if(events.size()>=2){
			if(limit==2)
				return limit;
			return events.size();
		}else{
			return  events.size();
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
		String date_String="";
		SimpleDateFormat formatter=null;
		Date date=null;


		// Start dates are parsed as year-month-day text and re-formatted as full month name,
		// two-digit day, comma and four-digit year, with the month name in the device's default
		// locale.
		try{
			String dateStr = events.get(position).getStartDate();
			DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd");
			date = fmt.parse(dateStr);
			formatter = new SimpleDateFormat("MMMM dd, yyyy");
			date_String = formatter.format(date);
		}catch (Exception e){

		}

		EventViewHolder viewHolder = (EventViewHolder) holder;
		// If parsing failed or the date was null, date_String is still empty and the row shows no
		// date.
		viewHolder.dateText.setText(date_String);
		viewHolder.nameText.setText(events.get(position).getEventName());
		viewHolder.workText.setText(events.get(position).getDescription());


		// Rounded by 20 with noimage_1 placeholders taken from displayOptions.
		imageLoader.displayImage(events.get(position).getImageUrl(),viewHolder.image,displayOptions, null);

		viewHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Extras are read at tap time from the event at the position captured when the row
				// was bound.
				String srtdate = events.get(position).getStartDate();
				String name = events.get(position).getEventName();
				String time = events.get(position).getTime();
				String loc = events.get(position).getLocation();
				String dec = events.get(position).getDescription();
				Intent intent = new Intent(context, CommunityDetailsActivity.class);
				intent.putExtra("buildngnme",buildingName);
				intent.putExtra("startdate",srtdate);
				intent.putExtra("time",time);
				intent.putExtra("event",name);
				intent.putExtra("loc",loc);
				intent.putExtra("dec",dec);
				// screen is passed through unchanged from the constructor.
				intent.putExtra("screen",screen);

				// All date and time extras, startdate included, are sent as stored on the event,
				// not in the display format used for the row.
				intent.putExtra("end_date",events.get(position).getEndDate());
				intent.putExtra("end_time",events.get(position).getEndTime());
				intent.putExtra("image_url",events.get(position).getImageUrl());

				context.startActivity(intent);

			}
		});


    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notices_eventslist, parent, false);
		EventViewHolder viewHolder = new EventViewHolder(itemView) ;
		imageLoader = ImageLoader.getInstance();
		return viewHolder;
	}


	class EventViewHolder extends RecyclerView.ViewHolder{

		public TextView dateText;
		public TextView nameText;
		public TextView workText;
		public ImageView image;
		LinearLayout container;

		public EventViewHolder(View view) {
            super(view);
			dateText = view.findViewById(R.id.text_View_Name);
			nameText= view.findViewById(R.id.tv_event_name);
			workText = view.findViewById(R.id.text_View_Work);
			image = view.findViewById(R.id.list_img);
			container = view.findViewById(R.id.linear_list);

        }
	}

    /**
     * Builds row options rounded by 20 with noimage_1 placeholders, then configures the shared
     * loader; exceptions from configuration are caught and ignored.
     */
    public void initImageOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.displayer(new RoundedBitmapDisplayer(20));
        builder.showImageOnLoading(R.drawable.noimage_1);
        builder.showImageForEmptyUri(R.drawable.noimage_1);
        builder.showImageOnFail(R.drawable.noimage_1);
        builder.cacheOnDisc();
        displayOptions = builder.build();

        imageLoader = ImageLoader.getInstance();
        try{
            configureImageLoader(context);
        }catch (Exception e){

        }

    }


    /**
     * Initialises the process-wide ImageLoader with HttpImageDownloader and defaults that cache in
     * memory, round by 50 and downsample by powers of two.
     */
    public void configureImageLoader(Context context) {
        ImageLoaderConfiguration config = null;

        DisplayImageOptions.Builder builderData =new DisplayImageOptions.Builder();
        builderData.cacheInMemory();
        builderData.displayer(new RoundedBitmapDisplayer(50));
        builderData.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions options=	builderData.build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        builder.defaultDisplayImageOptions(options);
        config = builder.build();


        ImageLoader.getInstance().init(config);
    }
}
