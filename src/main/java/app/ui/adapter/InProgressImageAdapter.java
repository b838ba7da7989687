/*
 * Shows tickets as rows with a header, a sub-header and a remote image, and opens
 * ViewStatusActivity with the tapped ticket's details. The constructor stores the user name and
 * unit number, then builds the display options and configures the shared ImageLoader singleton, so
 * each later bind can hand URLs to the loader. Every ticket in the list gets a row. The unit sent
 * on tap comes from the constructor, not from the ticket.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;
import com.braleria.OAM.mActivity.ViewStatusActivity;

import java.util.List;

import app.ui.model.Ticket;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class InProgressImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Ticket> items;
    String status, userName, unitNo;
    /**
     * imageLoader holds the library's process-wide singleton; displayOptions are the per-call
     * options built in initImageLoader.
     */
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    private Context context;

    public InProgressImageAdapter(List<Ticket> items, Context context, String name, String unitno) {
        this.userName = name;
        this.unitNo = unitno;
        this.items = items;
        this.context = context;
        // Must run after context is assigned, because configureImageLoader builds its
        // configuration from that field.
        initImageLoader();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.in_progress_view, parent, false);
        return new ProgressViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Ticket ticket = items.get(position);
        ProgressViewHolder vh = (ProgressViewHolder) holder;

        vh.headerView.setText(ticket.getProcessTypeDesc());
        vh.subHeaderView.setText(ticket.getSubCategoryDesc());

        // Only non-empty URLs are requested; an empty URL shows the empty-URI placeholder.
        if (!items.get(position).getImageUrl().equals("")) {
            imageLoader.displayImage(items.get(position).getImageUrl(),
                    vh.imageView, displayOptions, null);
        } else {
            imageLoader.displayImage("", vh.imageView, displayOptions, null);
        }
        vh.progressFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status is a shared field overwritten on each tap, then read straight back into
                // the intent.
                status = ticket.getStatus();
                String travel_date_from = ticket.getDate();
                String requestno = ticket.getRequestNo();
                String timestamp = ticket.getTime();
                String severity = ticket.getSeverity();
                // catdecs takes the ticket's category description and Subcatdecs its sub-category
                // description; both are sent.
                String catdecs =  ticket.getCategoryDesc();
                String proctypedec = ticket.getProcessTypeDesc();
                String Subcatdecs = ticket.getSubCategoryDesc();
                String imageURL = ticket.getImageUrl();
                Intent myintent = new Intent(context,
                        ViewStatusActivity.class);
                myintent.putExtra("date", travel_date_from);
                myintent.putExtra("time", timestamp);
                myintent.putExtra("reqno", requestno);
                // The name and unit extras come from the constructor arguments, so they are the
                // same for every row.
                myintent.putExtra("name", userName);
                myintent.putExtra("unitno", unitNo);
                myintent.putExtra("status", status);
                myintent.putExtra("catdecs", catdecs);
                myintent.putExtra("Subcatdecs", Subcatdecs);
                myintent.putExtra("proctypedec", proctypedec);
                myintent.putExtra("severity", severity);
                myintent.putExtra("imageURL", imageURL);
                context.startActivity(myintent);
            }
        });

    }


    class ProgressViewHolder extends RecyclerView.ViewHolder {

        public TextView headerView, subHeaderView;
        public ImageView imageView;
        FrameLayout progressFrame;

        public ProgressViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_progres_image);
            headerView = (TextView) view.findViewById(R.id.tv_header);
            subHeaderView = (TextView) view.findViewById(R.id.tv_sub_header);
            progressFrame = (FrameLayout) view.findViewById(R.id.progress_l1);

        }
    }

    public void initImageLoader() {
        // The noimage_1 drawable stands in while loading, for an empty URI and after a failed
        // load; a corner radius of 0 leaves corners square, and cacheOnDisc keeps downloaded files
        // on disk.
        DisplayImageOptions.Builder displayImageOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(0))
                .showImageOnLoading(R.drawable.noimage_1)
                .showImageForEmptyUri(R.drawable.noimage_1)
                .showImageOnFail(R.drawable.noimage_1)
                .cacheOnDisc();
        displayOptions = displayImageOptions.build();
        imageLoader = ImageLoader.getInstance();
        // Any exception thrown while configuring is caught and discarded, so construction
        // continues.
        try {
            configureImageLoader(context);
        } catch (Exception e) {
        }
    }

    public void configureImageLoader(Context context) {
        // These defaults apply only to displayImage calls that pass no options, and this adapter
        // always passes displayOptions; IN_SAMPLE_POWER_OF_2 decodes large images at a
        // power-of-two reduction.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .displayer(new RoundedBitmapDisplayer(0))
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        // Downloads go through HttpImageDownloader, and the configuration is installed on the same
        // singleton that imageLoader refers to.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new HttpImageDownloader(context, 1000, 1000))
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
