package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.client.main.model.EventItem;
import b.b.a.b.c_2;
import b.b.a.b.d_2;
import b.b.a.b.e_2;
import com.braleria.OAM.R;
import com.braleria.OAM.helper.HttpImageDownloader;

import java.util.ArrayList;

/**
 * Shows one title and image per facility; rows have no click handling.
 */
public class NearbyFacilitiesAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<EventItem> items;
    private Context context;
    c_2 displayOptions;
    d_2 imageLoader;
    /**
     * The list is kept as given. Image options are built once here.
     */
    public NearbyFacilitiesAdapter(ArrayList<EventItem> items, Context context)
    {
        this.items = items;
        this.context = context;
        initImages();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        String name=items.get(position).getTitle();
        ((FacilityViewHolder) holder).headingText.setText(name);
        // A null URL throws here. An empty URL skips loading and leaves whatever the ImageView
        // already shows.
        if(!items.get(position).getImageUrl().equals(""))
        {
            imageLoader.b(items.get(position).getImageUrl(), ((FacilityViewHolder) holder).image,displayOptions, null);
        }



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        View v= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nearby_facilities_single_view,parent,false);
        FacilityViewHolder viewholder= new FacilityViewHolder(v);
        // The field is reassigned from d_2.c() each time a holder is created.
        imageLoader= d_2.c();
        return viewholder;

    }



    class FacilityViewHolder extends RecyclerView.ViewHolder {
        public TextView headingText;
        public ImageView image;

        public FacilityViewHolder(View v) {
            super(v);
            headingText = (TextView) v.findViewById(R.id.tv_facilites_heading);
            image = (ImageView) v.findViewById(R.id.im_facilies);
        }
    }

    /**
     * The options built here are the ones used for every row. Any exception from
     * configureImageLoader is swallowed, so construction still completes.
     */
    public void initImages()
    {
        c_2.b_2 builder= new c_2.b_2();
        builder.u(new b.b.a.b.l.b_2(20));
        builder.y(R.drawable.noimage_1);
        builder.w(R.drawable.noimage_1);
        builder.x(R.drawable.noimage_1);
        builder.r();
        displayOptions= builder.o();
        imageLoader = d_2.c();
        try {
            configureImageLoader(context);
        } catch (Exception e) {
        }

    }

    /**
     * The local displayOptions shadows the field. The options built here go only into the loader
     * configuration, and rows keep using the ones from initImages.
     */
    public void configureImageLoader(Context mContext)
    {
        c_2.b_2 builder= new c_2.b_2();
        builder.p();
        builder.u(new b.b.a.b.l.b_2(50));
        builder.v(b.b.a.b.j.d_2.IN_SAMPLE_POWER_OF_2);
        c_2 displayOptions= builder.o();

        e_2.b_2 configBuilder = new  e_2.b_2(mContext);
        configBuilder.x(new HttpImageDownloader(mContext, 1000, 1000));
        configBuilder.w(displayOptions);
        e_2 config = configBuilder.v();

        d_2.c().d(config);
    }
}
