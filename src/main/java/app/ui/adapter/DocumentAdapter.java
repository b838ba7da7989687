/*
 * A RecyclerView adapter for attachment thumbnails with their file names. Tapping an image opens
 * FullImageFragment over the whole list at that position. The constructor builds the display
 * options and initialises the global ImageLoader singleton, which must be initialised before
 * onBindViewHolder calls displayImage. The library ignores a second init, so whichever adapter
 * initialises first sets the shared configuration. The context must be a FragmentActivity for the
 * tap handler's cast.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.FullImageFragment;
import com.braleria.OAM.helper.HttpImageDownloader;

import app.model.AttachmentItem;

import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    private ArrayList<AttachmentItem> documents;
    private Context context;

    public DocumentAdapter(ArrayList<AttachmentItem> tempDoc, Context pContext) {
        documents = tempDoc;
        context = pContext;
        initDisplayOptions();
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final String name = documents.get(position).getFileName();

        DocumentViewHolder mHolder = (DocumentViewHolder) holder;

        mHolder.nameText.setText(name);
        // The image loads asynchronously. The placeholder drawable shows while it loads, when the
        // URL is empty, and when loading fails.
        imageLoader.displayImage(documents.get(position).getFileUrl(), mHolder.imageView, displayOptions, null);

        mHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list plus the index is passed so the full-image view opens on the
                // tapped document.
                FullImageFragment ff = new FullImageFragment(documents, context, position);
                ff.show(((FragmentActivity) context).getSupportFragmentManager(), "");
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardview = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_pro_doc_single_view, parent, false);
        DocumentViewHolder rvTempData = new DocumentViewHolder(cardview);

        // Fetches the same singleton the constructor already stored.
        imageLoader = ImageLoader.getInstance();
        return rvTempData;
    }

    public void initDisplayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Rounds the thumbnail corners with a 20-pixel radius. These per-call options override the
        // loader's defaults set in initImageLoader.
        builder.displayer(new RoundedBitmapDisplayer(20));
        builder.showImageOnLoading(R.drawable.noimage_1);
        builder.showImageForEmptyUri(R.drawable.noimage_1);
        builder.showImageOnFail(R.drawable.noimage_1);
        builder.cacheOnDisc();
        displayOptions = builder.build();
        imageLoader = ImageLoader.getInstance();
        try {
            initImageLoader(context);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds default options with memory caching, a 50-pixel corner radius and power-of-two
     * downsampling. These defaults apply only to displayImage calls that pass no options of their
     * own, which this adapter never does.
     */
    public void initImageLoader(Context context) {

        DisplayImageOptions.Builder builder1 = new DisplayImageOptions.Builder();
        builder1.cacheInMemory();
        builder1.displayer(new RoundedBitmapDisplayer(50));
        builder1.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        DisplayImageOptions options = builder1.build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);

        builder.imageDownloader(new HttpImageDownloader(context, 1000, 1000));
        builder.defaultDisplayImageOptions(options);

        ImageLoaderConfiguration config = builder.build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }


    /**
     * Looks up the name and image views once per inflated card, so binding does no view searches.
     */
    class DocumentViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView imageView;

        public DocumentViewHolder(final View itemView) {

            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_docName);
            imageView = (ImageView) itemView.findViewById(R.id.iv_docImage);


        }

    }

}
