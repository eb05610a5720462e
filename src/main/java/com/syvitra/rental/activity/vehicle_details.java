/*
 * Shows one vehicle from the stored vehicle details. The text fields come straight from the stored
 * values, and the four pictures load with Picasso when they hold a web address. Nothing is fetched
 * here, so the screen shows whatever was saved before it opened. The specifications button opens
 * vehicle_details_dialog over this screen.
 */
package com.syvitra.rental.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.syvitra.R;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.dialog.vehicle_details_dialog;

/**
 * One listed vehicle, as listings stored it before opening this screen (readVehicleDetails):
 * number, brand, model, type, year and the four pictures. The specifications are shown by
 * vehicle_details_dialog, whose update button opens add_vehicle.
 */
public class vehicle_details extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_details);

        // The stored values are read once in onCreate and not refreshed while the screen is open.
        sharedPreferenceValues vehicle = new SharedPreferenceHandler(getApplicationContext()).readVehicleDetails();
        ((TextView) findViewById(R.id.text_vehicle_number)).setText(vehicle.vehicle_number);
        ((TextView) findViewById(R.id.text_vehicle_name)).setText(vehicle.vehicle_brand + " " + vehicle.vehicle_model);
        ((TextView) findViewById(R.id.text_vehicle_type)).setText(vehicle.vehicle_type);
        ((TextView) findViewById(R.id.text_vehicle_year)).setText(vehicle.vehicle_year);
        picture(R.id.imageview_vehicle_front, vehicle.vehicle_f_img);
        picture(R.id.imageview_vehicle_back, vehicle.vehicle_b_img);
        picture(R.id.imageview_vehicle_left, vehicle.vehicle_l_img);
        picture(R.id.imageview_vehicle_right, vehicle.vehicle_r_img);

        findViewById(R.id.button_specifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on this activity at each click.
                new vehicle_details_dialog(vehicle_details.this).show();
            }
        });
    }

    /** A picture never stored reads "0" and keeps the placeholder. */
    private void picture(int id, String url) {
        ImageView view = findViewById(id);
        // Only values starting with http are loaded. The placeholder and the error image are the
        // same bike drawable, so a link that fails to load looks the same as no picture.
        if (url != null && url.startsWith("http")) {
            Picasso.get().load(url).placeholder(R.drawable.bike_rental).error(R.drawable.bike_rental).into(view);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back press closes with the rental screens' slide animation.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
