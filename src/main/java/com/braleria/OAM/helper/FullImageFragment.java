/*
 * Shows image attachments full screen in a dialog, one per ViewPager page, starting at a chosen
 * index, and closes when the delete_image_single view is tapped. The three-argument constructor
 * stores the images, context and start index, then sets up the process-wide Universal Image Loader
 * through setupImageLoader and initImageLoader. That setup installs HttpImageDownloader as the
 * downloader with default display options. onCreateView falls back to the activity as context,
 * feeds the images to ImagePagerAdapter and moves to the start index. onStart then stretches the
 * dialog window to fill the screen.
 */
package com.braleria.OAM.helper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.ui.adapter.ImagePagerAdapter;
import app.model.AttachmentItem;
import com.braleria.OAM.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FullImageFragment extends AppCompatDialogFragment {


/**
 * Filled only by the three-argument constructor; a fragment rebuilt through the no-argument
 * constructor shows an empty pager at page 0.
 */
private ArrayList<AttachmentItem> images = new ArrayList<>();
View rootView = null;

RecyclerView propertiesPhotosList;
/**
 * Zero-based index of the page shown first.
 */
int initialPosition = 0;
private Context context;


public FullImageFragment() {
}

public FullImageFragment(ArrayList<AttachmentItem> images, Context context, int inPos) {
	this.images = images;
	this.context = context;
	this.initialPosition = inPos;
	setupImageLoader();
}

public void setupImageLoader() {
	com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
	builder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20));
	builder.showImageOnLoading(R.drawable.noimage_1);
	builder.showImageForEmptyUri(R.drawable.noimage_1);
	builder.showImageOnFail(R.drawable.noimage_1);
	builder.cacheOnDisc();
	builder.build();

	com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	// Any exception from loader setup is swallowed, so constructing the fragment never fails
	// because of it.
	try {
		initImageLoader(context);
	} catch (Exception e) {
		// image loader setup failures are ignored
	}
}

/**
 * Configures the global ImageLoader singleton, so the downloader and default options set here
 * apply to every later load in the process, not only this dialog.
 */
public void initImageLoader(Context context) {

	com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
	options.cacheInMemory();
	options.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(50));
	// Downsamples by powers of two; for example, a 4000-pixel-wide image for a view about 1000
	// pixels wide is decoded at 1/4 size.
	options.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2);
	com.nostra13.universalimageloader.core.DisplayImageOptions options1 = options.build();

	com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);

	// Both values are in milliseconds, according to the HttpImageDownloader constructor: one
	// second to connect and one second to read.
	config.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
	config.defaultDisplayImageOptions(options1);
	com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration = config.build();
	com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configuration);

}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
               Bundle savedInstanceState) {
	rootView = inflater.inflate(R.layout.view_full_image_view, container, false);
	// Used when the no-argument constructor built the fragment and no context was supplied.
	if (context == null) {
		context = getActivity();
	}

	com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	ViewPager vPager = (ViewPager) rootView.findViewById(R.id.vp_full_image);
	vPager.setAdapter(new ImagePagerAdapter(images, context));
	// Set after the adapter is attached, so the index refers to the pages of this image list.
	vPager.setCurrentItem(initialPosition);

	propertiesPhotosList =(RecyclerView) rootView.findViewById(R.id.rv_properties_photos);

	((ImageView) rootView.findViewById(R.id.delete_image_single))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
	return rootView;
}

/**
 * The dialog window exists by onStart, so its size can be set here; without this the dialog keeps
 * its default, smaller size.
 */
@Override
public void onStart() {
	super.onStart();
	Dialog d = getDialog();
	//Size of the Dialog
	d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
}

}
