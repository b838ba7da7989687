/*
 * RecyclerView adapter that shows a caller-supplied list of Bitmaps, one per row.
 * onCreateViewHolder inflates the row layout and finds its ImageView once per holder, and
 * onBindViewHolder sets the bitmap at the row's position.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braleria.OAM.R;

import java.util.ArrayList;

public class BitmapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so changes the caller makes show up on the next bind; telling the adapter
     * about them is the caller's job.
     */
    private ArrayList<Bitmap> bitmaps;

    String label;

    public BitmapAdapter(ArrayList<Bitmap> bitmaps, Context context) {
        this.bitmaps = bitmaps;
        this.label = label;
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The cast holds because onCreateViewHolder creates only BitmapViewHolder, whatever the
        // view type.
        BitmapViewHolder mHolder = (BitmapViewHolder) holder;

        mHolder.imageView.setImageBitmap(bitmaps.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        View view = mLayoutInflater.inflate(R.layout.bitmap_single_view, parent, false);
        BitmapViewHolder holder = new BitmapViewHolder(view);

        return holder;
    }

    class BitmapViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BitmapViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_bitmap_single_image);
        }

    }


}
