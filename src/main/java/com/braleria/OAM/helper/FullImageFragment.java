package com.braleria.OAM.helper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.h_2;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.ui.adapter.ImagePagerAdapter;
import app.core.base.model.AttachmentItem;
import com.braleria.OAM.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FullImageFragment extends h_2 {


private ArrayList<AttachmentItem> images = new ArrayList<>();
View rootView = null;

RecyclerView propertiesPhotosList;
int initialPosition = 0;
private Context context;


public FullImageFragment(ArrayList<AttachmentItem> images, Context context, int inPos) {
	this.images = images;
	this.context = context;
	this.initialPosition = inPos;
	// The image loader is configured here, at construction, rather than when the view is created.
	setupImageLoader();
}

public void setupImageLoader() {
	b.b.a.b.c_2.b_2 builder = new b.b.a.b.c_2.b_2();
	builder.u(new b.b.a.b.l.b_2(20));
	builder.y(R.drawable.noimage_1);
	builder.w(R.drawable.noimage_1);
	builder.x(R.drawable.noimage_1);
	builder.r();
	builder.o();

	b.b.a.b.d_2.c();

	// Any exception from setup is swallowed, so images may simply fail to load without an error.
	try {
		initImageLoader(context);
	} catch (Exception e) {
		// image loader setup failures are ignored
	}
}

public void initImageLoader(Context context) {

	b.b.a.b.c_2.b_2 options = new b.b.a.b.c_2.b_2();
	options.p();
	options.u(new b.b.a.b.l.b_2(50));
	options.v(b.b.a.b.j.d_2.IN_SAMPLE_POWER_OF_2);
	b.b.a.b.c_2 options1 = options.o();

	b.b.a.b.e_2.b_2 config = new b.b.a.b.e_2.b_2(context);

	// Both timeouts are 1000 ms: one second to connect and one second between reads.
	config.x(new HttpImageDownloader(context, 1000, 1000));
	config.w(options1);
	b.b.a.b.e_2 configuration = config.v();
	b.b.a.b.d_2.c().d(configuration);

}

@Override
public View g0(LayoutInflater inflater, ViewGroup container,
               Bundle savedInstanceState) {
	rootView = inflater.inflate(R.layout.view_full_image_view, container, false);

	b.b.a.b.d_2.c();
	ViewPager vPager = (ViewPager) rootView.findViewById(R.id.vp_full_image);
	// The pager gets the same list that was passed to the constructor.
	vPager.setAdapter(new ImagePagerAdapter(images, context));
	// ViewPager clamps an out-of-range index, e.g. 7 with 3 images opens page 2.
	vPager.setCurrentItem(initialPosition);

	propertiesPhotosList =(RecyclerView) rootView.findViewById(R.id.rv_properties_photos);

	((ImageView) rootView.findViewById(R.id.delete_image_single))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					r1();
				}
			});
	return rootView;
}

@Override
public void y0() {
	super.y0();
	Dialog d = t1();
	//Size of the Dialog
	d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
}

}
