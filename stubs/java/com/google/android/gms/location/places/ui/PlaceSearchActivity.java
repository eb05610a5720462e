// Stand-in for the outside Google Places SDK (not served by any registry): the autocomplete
// screen. It geocodes the typed text with android.location.Geocoder, keeps the results in the
// filter's country, lists those inside the bounds bias first, and returns the chosen one in its
// result Intent (read by PlaceAutocomplete.getPlace). A Geocoder failure ends it with
// PlaceAutocomplete.RESULT_ERROR and a Status (read by PlaceAutocomplete.getStatus).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaceSearchActivity extends Activity {
    private final List<Address> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText query;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = new EditText(this);
        query.setHint("Search a place");
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            search();
            return true;
        });
        Button searchButton = new Button(this);
        searchButton.setText("Search");
        searchButton.setOnClickListener(v -> search());
        message = new TextView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(results.get(position)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(query);
        root.addView(searchButton);
        root.addView(message);
        root.addView(list);
        setContentView(root);
    }

    /**
     * The search runs only when the user submits the text, and it lists at most ten Geocoder
     * matches, unlike the SDK's autocomplete screen, which shows its predictions while the user
     * types.
     */
    private void search() {
        String text = query.getText().toString().trim();
        if (text.isEmpty()) return;
        List<Address> found;
        try {
            found = new Geocoder(this).getFromLocationName(text, 10);
        } catch (IOException e) {
            setResult(PlaceAutocomplete.RESULT_ERROR, new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS,
                    new Status(CommonStatusCodes.NETWORK_ERROR, "Place search failed: " + e.getMessage())));
            finish();
            return;
        }
        String country = getIntent().getStringExtra(PlaceAutocomplete.EXTRA_COUNTRY);
        results.clear();
        for (Address a : found) {
            // Geocoder may leave the country code out; such a result is kept.
            boolean inCountry = country == null || a.getCountryCode() == null
                    || country.equalsIgnoreCase(a.getCountryCode());
            if (a.hasLatitude() && a.hasLongitude() && inCountry) results.add(a);
        }
        LatLngBounds bounds = getIntent().getParcelableExtra(PlaceAutocomplete.EXTRA_BOUNDS);
        if (bounds != null) {
            // A stable sort: places inside the bounds first, each group in Geocoder's order.
            Collections.sort(results, Comparator.comparing((Address a) -> !bounds.contains(latLng(a))));
        }
        adapter.clear();
        for (Address a : results) adapter.add(name(a) + "\n" + address(a));
        message.setText(results.isEmpty() ? "No places found" : "");
    }

    private void pick(Address a) {
        setResult(RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, name(a))
                .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, address(a))
                .putExtra(PlaceAutocomplete.EXTRA_LATLNG, latLng(a)));
        finish();
    }

    private static String name(Address a) {
        return a.getFeatureName() != null ? a.getFeatureName() : address(a);
    }

    private static String address(Address a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(a.getAddressLine(i));
        }
        return sb.toString();
    }

    private static LatLng latLng(Address a) {
        return new LatLng(a.getLatitude(), a.getLongitude());
    }
}
