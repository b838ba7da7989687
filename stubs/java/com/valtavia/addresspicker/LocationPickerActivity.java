// Stand-in for com.valtavia.addresspicker.LocationPickerActivity, the address picker library
// module (a map with a pin and an address search on Google Maps and Places) whose code is not in
// the tree and which is not served; its R pieces (Drawable, Id, Layout2) are in src/main/java.
// Here the address and its coordinates are typed in; the coordinates start at the device's last
// known location when the app may read it. The result is what the callers read: RESULT_OK with
// "address" (String), "lat" and "long" (double); back gives RESULT_CANCELED.
package com.valtavia.addresspicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class LocationPickerActivity extends Activity {

    private EditText addressInput, latitudeInput, longitudeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Select Location");
        title.setTextSize(18);
        layout.addView(title);

        addressInput = input("Address", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        latitudeInput = input("Latitude", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        longitudeInput = input("Longitude", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        layout.addView(addressInput);
        layout.addView(latitudeInput);
        layout.addView(longitudeInput);

        Location lastKnown = lastKnownLocation();
        if (lastKnown != null) {
            latitudeInput.setText(String.valueOf(lastKnown.getLatitude()));
            longitudeInput.setText(String.valueOf(lastKnown.getLongitude()));
        }

        Button selectButton = new Button(this);
        selectButton.setText("Select");
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation();
            }
        });
        layout.addView(selectButton);
        setContentView(layout);
    }

    private EditText input(String hint, int inputType) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setSingleLine(true);
        return input;
    }

    private void selectLocation() {
        String address = addressInput.getText().toString().trim();
        if (address.isEmpty()) {
            Toast.makeText(this, "Please enter an address", Toast.LENGTH_SHORT).show();
            return;
        }
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(latitudeInput.getText().toString().trim());
            longitude = Double.parseDouble(longitudeInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter the latitude and longitude", Toast.LENGTH_SHORT).show();
            return;
        }
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            Toast.makeText(this, "Please enter the latitude and longitude", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("address", address);
        data.putExtra("lat", latitude);
        data.putExtra("long", longitude);
        setResult(RESULT_OK, data);
        finish();
    }

    // The newest fix of the GPS or network provider, or null without one or without permission.
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission to read it, or no such provider on this device
            }
        }
        return best;
    }
}
