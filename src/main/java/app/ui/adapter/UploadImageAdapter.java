/*
 * RecyclerView adapter for a list of AttachmentItem. Each row shows the file name and a bitmap
 * decoded directly from the item's file path, plus a delete button that removes the item from the
 * shared list. The constructor calls setupImageOptions, whose initImageLoader call configures the
 * global ImageLoader with HttpImageDownloader and disk-cached, power-of-2 defaults. Row images are
 * decoded here directly and do not pass through ImageLoader.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.model.AttachmentItem;

import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.util.ArrayList;

public class UploadImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AttachmentItem> images;
    private Context context;

    public UploadImageAdapter(
			ArrayList<AttachmentItem> images, Context context) {
		this.images = images;
		this.context = context;
		setupImageOptions();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        String filename = images.get(position).getFileName();
        // The cast holds because onCreateViewHolder creates only UploadImageViewHolder.
        UploadImageViewHolder mHolder = (UploadImageViewHolder) holder;
        mHolder.filenameText.setText(filename);
        // decodeFile reads the image at full resolution on every bind. It returns null when the
        // file can't be decoded, and setImageBitmap(null) then leaves the ImageView empty.
        Bitmap bitmap = BitmapFactory.decodeFile(images.get(position).getFilePath());
        mHolder.imageView.setImageBitmap(bitmap);

        mHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is removed at the position captured during this bind.
                // notifyDataSetChanged then rebinds every row, so each remaining row gets a
                // listener with its new position. Example: with A, B and C, deleting B removes
                // index 1, and C rebinds at position 1.
                images.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        View view = mLayoutInflater.inflate(R.layout.upload_image_single_view, parent, false);
        UploadImageViewHolder holder = new UploadImageViewHolder(view);
        ImageLoader.getInstance();
        return holder;
    }

    class UploadImageViewHolder extends RecyclerView.ViewHolder {

        public TextView filenameText;
        /**
         * deleteButton is an ImageView that serves as the row's clickable delete control.
         */
        public ImageView imageView, deleteButton;

        public UploadImageViewHolder(View itemView) {
            super(itemView);
            filenameText = (TextView) itemView.findViewById(R.id.upload_image_filename);
            imageView = (ImageView) itemView.findViewById(R.id.upload_image_single);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_image_single);
        }

    }
    public void setupImageOptions()
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    	builder.displayer(new RoundedBitmapDisplayer(20));
    	builder.showImageOnLoading(R.drawable.noimage_1) ;
    	builder.showImageForEmptyUri(R.drawable.noimage_1) ;
    	builder.showImageOnFail(R.drawable.noimage_1) ;
    	builder.cacheInMemory(true);
    	builder.build();
    	ImageLoader.getInstance(); //get ImageLoader instance
	    try {
	    	// An exception from the global setup is swallowed, so the adapter is still
	    	// constructed.
	    	initImageLoader(this.context);
	    } catch (Exception e) {
	    }
    }
    /**
     * Sets the process-wide ImageLoader defaults: disk cache, RoundedBitmapDisplayer(50) and power-of-2
     * subsampling.
     */
    public void initImageLoader(Context context)
    {
    	DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    	builder.cacheOnDisk(true);
    	builder.displayer(new RoundedBitmapDisplayer(50));
    	builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
	    DisplayImageOptions displayOptions = builder.build();

	    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
	    config.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
	    config.defaultDisplayImageOptions(displayOptions);
    	// The configuration applies app-wide and repeats the setup UnitPagerAdapter performs. The
    	// singleton keeps the configuration from whichever init call runs first.
    	ImageLoader.getInstance().init(config.build());
    }
}
