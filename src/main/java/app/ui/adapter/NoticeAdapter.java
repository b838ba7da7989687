/*
 * Shows notices as rows with a formatted start date, event name, description and image, and opens
 * CommunityDetailsActivity when a row is tapped. The constructor stores the caller's loader and
 * options. Each bind calls initImageLoader, which replaces both with the singleton and the options
 * built here before the image is requested. The static configureImageLoader sets the singleton's
 * configuration and is also reached from initImageLoader.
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

public class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<EventItem> items;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	String buildingName;
	private Context context;

	public NoticeAdapter(ArrayList<EventItem> items, Context context,
						 ImageLoader imageLoader, DisplayImageOptions options, String buildingName) {
		this.imageLoader = imageLoader;
		this.displayOptions = options;
		this.buildingName = buildingName;
		this.items = items;
		this.context = context;
	}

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
		return new NoticeViewHolder(itemView);
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
		// Stays empty when the start date is null or not in yyyy-MM-dd form, because the catch
		// below leaves it untouched; the date view is then blank.
		String startDate = "";
		try {
			String str_date = items.get(i).getStartDate();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// parse reads from the start of the string only, so text after a valid date is
			// ignored; the output month is a short name in the default locale.
			Date startingdate = df.parse(str_date);
			SimpleDateFormat postFormater = new SimpleDateFormat("MMM dd, yyyy");
			startDate = postFormater.format(startingdate);
		} catch (Exception e1) {
		}
		NoticeViewHolder vh = (NoticeViewHolder) holder;

		vh.nameView.setText(startDate);
		vh.eventNameView.setText(items.get(i).getEventName());
		vh.workView.setText(items.get(i).getDescription());

		// Runs before the image branch so displayOptions and imageLoader are in place; it repeats
		// on every bind.
		initImageLoader();

		// TextUtils.isEmpty covers both null and ""; such rows get the listimg drawable set
		// directly, without going through the loader.
		if (TextUtils.isEmpty(items.get(i).getImageUrl())) {
			vh.imageView.setImageResource(R.drawable.listimg);
		} else {
			imageLoader.displayImage(items.get(i).getImageUrl(), vh.imageView, displayOptions, null);
		}

		vh.containerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are read from items at tap time, using the position captured when the row
				// was bound.
				String startDate = items.get(i).getStartDate();
				String name = items.get(i).getEventName();
				String time = items.get(i).getTime();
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
				// The screen extra is always the constant Notice for this adapter.
				myintent.putExtra("screen", "Notice");
				myintent.putExtra("image_url", items.get(i).getImageUrl());
				context.startActivity(myintent);
			}
		});
	}

	public void initImageLoader() {
		// Rows round their images with a radius of 20, and noimage_1 shows while loading, for an
		// empty URI and on failure.
		DisplayImageOptions.Builder displayImageOptions = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(20))
				.showImageOnLoading(R.drawable.noimage_1)
				.showImageForEmptyUri(R.drawable.noimage_1)
				.showImageOnFail(R.drawable.noimage_1)
				.cacheOnDisc();
		displayOptions = displayImageOptions.build();
		imageLoader = ImageLoader.getInstance();
		try {
			configureImageLoader(this.context);
		} catch (Exception e) {
		}
	}

	class NoticeViewHolder extends RecyclerView.ViewHolder {

		public TextView nameView, workView, eventNameView;
		public ImageView imageView;
		LinearLayout containerLayout;


		public NoticeViewHolder(View view) {
			super(view);
			nameView = (TextView) view.findViewById(R.id.text_View_Name);
			eventNameView = (TextView) view.findViewById(R.id.tv_event_name);
			workView = (TextView) view.findViewById(R.id.text_View_Work);
			imageView = (ImageView) view.findViewById(R.id.list_img);
			containerLayout = (LinearLayout) view.findViewById(R.id.linear_list);
		}
	}
}
