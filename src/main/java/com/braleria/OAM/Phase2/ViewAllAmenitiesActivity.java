/*
 * Lists the Amenity objects passed in the launching intent in a vertical RecyclerView through
 * AmenityAdapter. The unit number and building name come from the same intent. The back arrow
 * simply triggers the normal back behaviour.
 */
package com.braleria.OAM.Phase2;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braleria.OAM.R;
import com.braleria.OAM.mActivity.TimeoutActivity;
import app.common.core.model.Amenity;
import app.ui.adapter.AmenityAdapter;

import java.util.ArrayList;

public class ViewAllAmenitiesActivity extends TimeoutActivity {

    RecyclerView recyclerView;
    ImageView backButton;
    TextView titleView;
    ArrayList<Amenity> amenities = new ArrayList<>();
    String unitNo = "";
    String buildingName = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_amenities);
        backButton = (ImageView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_register_label);
        titleView.setText("Amenities");

        recyclerView = (RecyclerView) findViewById(R.id.rr_view_all_amenities);
        // These extra keys, including the spelling "ameniteisList", must match exactly what the
        // sender used. A missing extra gives null.
        amenities = (ArrayList<Amenity>) getIntent().getSerializableExtra("ameniteisList");
        unitNo = getIntent().getStringExtra("unit_no");
        buildingName  = getIntent().getStringExtra("buildingname");

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // AmenityAdapter takes the unit before the building, plus a final empty string.
        RecyclerView.Adapter aAdapter = new AmenityAdapter(amenities, ViewAllAmenitiesActivity.this, unitNo, buildingName,"");
        recyclerView.setAdapter(aAdapter);
        aAdapter.notifyDataSetChanged();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the arrow behaves exactly like the system back button.
                onBackPressed();
            }
        });
    }
}
