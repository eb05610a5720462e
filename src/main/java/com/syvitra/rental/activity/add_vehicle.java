/*
 * Hosts the owner's add-vehicle form fragment in this screen's container, under the toolbar it
 * sets as action bar.
 */
package com.syvitra.rental.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvitra.R;
import com.syvitra.fragments.Rental_Owner.VehicleDetailsNew.VehicleDetailsHome;

/**
 * Lists a new vehicle. The form is the owner's add-vehicle tabs (general, specifications,
 * documents, pictures) of VehicleDetailsNew.VehicleDetailsHome, which validates them and saves the
 * vehicle; this screen hosts it, with the action bar it titles.
 */
public class add_vehicle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        Toolbar toolbar = findViewById(R.id.toolbar_add_vehicle);
        setSupportActionBar(toolbar);
        // Only on a fresh start. After a recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard what the owner had entered.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_add_vehicle, VehicleDetailsHome.getInstance(), "VehicleDetailsHome")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back press leaves with the same slide animation the rental screens use when they close.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
