/*
 * Shows events as rows with a formatted start date, name, description and image, and opens
 * CommunityDetailsActivity for the tapped row with the screen extra set to Notice. Each bind first
 * calls initImageLoader, which replaces the loader and options given to the constructor with the
 * singleton and the options built in this class. The bind then formats the date and fills the row.
 * The static configureImageLoader installs the singleton's configuration and is reached through
 * initImageLoader.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;
import com.braleria.OAM.mActivity.CommunityDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.model.EventItem;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class NoticeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<EventItem> items;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	String buildingName;
	private Context context;


	public NoticeListAdapter(ArrayList<EventItem> items, Context context,
							 ImageLoader imageLoader, DisplayImageOptions options, String buildingName) {
		this.imageLoader = imageLoader;
		this.displayOptions = options;
		this.items = items;
		this.buildingName = buildingName;
		this.context = context;
	}

	/**
	 * Defaults cache decoded images in memory and decode at a power-of-two reduction; they apply
	 * only to displayImage calls without options, and this adapter always passes displayOptions.
	 */
	public static void configureImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.imageDownloader(new HttpImageDownloader(context, 1000, 1000))
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		ImageLoader.getInstance().init(config);
	}


	@Override
	public int getItemCount() {
		return items.size();
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.
				from(viewGroup.getContext()).
				inflate(R.layout.view_notices_eventslist, viewGroup, false);
		return new EventViewHolder(itemView);
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
		// Called first so imageLoader and displayOptions are set before the image branch below
		// uses them.
		initImageLoader();
		// Left as "" if the start date is null or does not parse as yyyy-MM-dd, so the date view
		// then shows nothing.
		String startDate = "";
		try {
			String str_date = items.get(i).getStartDate();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date startingdate = df.parse(str_date);
			SimpleDateFormat postFormater = new SimpleDateFormat("MMM dd, yyyy");
			// The month is written as a short name in the default locale, with a two-digit day.
			startDate = postFormater.format(startingdate);
		} catch (Exception e1) {
		}

		EventViewHolder vh = (EventViewHolder) holder;

		vh.nameView.setText(startDate);
		vh.eventNameView.setText(items.get(i).getEventName());
		vh.workView.setText(items.get(i).getDescription());

		// Only non-empty URLs are requested; a missing or empty URL shows the placeholder image.
		if (items.get(i).getImageUrl() != null && !items.get(i).getImageUrl().equals("")) {
			imageLoader.displayImage(
					items.get(i).getImageUrl(),
					vh.imageView, displayOptions, null);
		} else {
			// A recycled holder may still have a load pending from its previous row; cancelling it
			// keeps that image from landing over the placeholder set next.
			imageLoader.cancelDisplayTask(vh.imageView);
			vh.imageView.setImageResource(R.drawable.noimage_1);
		}

		vh.containerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's fields are read from items when tapped, at the position captured at
				// bind time.
				String startDate = items.get(i).getStartDate();
				String time = items.get(i).getTime();
				String name = items.get(i).getEventName();
				String place = items.get(i).getLocation();
				String dec = items.get(i).getDescription();
				Intent myintent = new Intent(context,
						CommunityDetailsActivity.class);
				myintent.putExtra("startdate", startDate);
				myintent.putExtra("buildngnme", buildingName);
				myintent.putExtra("time", time);
				myintent.putExtra("event", name);
				myintent.putExtra("loc", place);
				myintent.putExtra("dec", dec);
				myintent.putExtra("screen", "Notice");
				// The image URL is sent as-is, so it may be null or empty here.
				myintent.putExtra("image_url", items.get(i).getImageUrl());
				context.startActivity(myintent);
			}
		});
	}

	public void initImageLoader() {
		// Images get corners rounded by 20, with noimage_1 shown while loading, for an empty URI
		// and on failure, and files cached on disk.
		DisplayImageOptions.Builder displayImageOptions = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(20))
				.showImageOnLoading(R.drawable.noimage_1)
				.showImageForEmptyUri(R.drawable.noimage_1)
				.showImageOnFail(R.drawable.noimage_1)
				.cacheOnDisc();
		displayOptions = displayImageOptions.build();
		imageLoader = ImageLoader.getInstance();
		// Exceptions from configuring the singleton are caught and dropped, so binding continues.
		try {
			configureImageLoader(context);
		} catch (Exception e) {
		}
	}

	class EventViewHolder extends RecyclerView.ViewHolder {

		public TextView nameView, workView, eventNameView;
		public ImageView imageView;
		LinearLayout containerLayout;


		public EventViewHolder(View view) {
			super(view);
			nameView = (TextView) view.findViewById(R.id.text_View_Name);
			eventNameView = (TextView) view.findViewById(R.id.tv_event_name);
			workView = (TextView) view.findViewById(R.id.text_View_Work);
			imageView = (ImageView) view.findViewById(R.id.list_img);
			containerLayout = (LinearLayout) view.findViewById(R.id.linear_list);
		}
	}
}
