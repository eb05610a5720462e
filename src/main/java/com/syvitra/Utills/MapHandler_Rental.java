/*
 * Draws rental vehicles, rental hubs and booked-trip points as markers on a Google map, and fits
 * the camera around them. show2Wheelers and show4Wheelers parse the stored listing JSON and filter
 * it by type code, adding a rendered marker for each vehicle. Each then calls showHubs to add hub
 * markers, and includePois to add the ride start or device location and animate the camera to the
 * collected bounds. The map, activity, context, listener and both marker lists are static, so
 * every instance draws on and clears the same map and lists. clearData runs at the start of each
 * pass so the previous vehicle and hub markers leave the map before their lists are replaced.
 */
package com.syvitra.Utills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitra.DataModels.CustomerVehicleData;
import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.DataModels.RentalHub;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.R;
import com.syvitra.interfaces.MapHandlerListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapHandler_Rental {

    private static Context context;
    private static Activity activity;
    /**
     * Marker for the device or customer location. loadBookedRental and addCustomerMarker reassign
     * it, and clearData does not remove it.
     */
    public Marker pickupMarker;
    private static GoogleMap googleMap;
    /**
     * Collects every point added during one display pass. loadBookedRental, show2Wheelers and
     * show4Wheelers create it fresh; showHubs and includePois only add to it, so they depend on
     * one of those having run first.
     */
    private LatLngBounds.Builder builder;
    private static MapHandlerListener mMapHandlerListener;
    /**
     * Vehicles drawn by the last listing pass. Each entry holds its own marker so that clearData
     * can remove it from the map.
     */
    private static ArrayList<CustomerVehicleData> rentalDataAL;
    /**
     * Hubs drawn by the last showHubs call. Each entry holds its marker for clearData.
     */
    private static ArrayList<RentalHub> hubsDataAL;

    /**
     * The context is stored only while its static field is still null, so the first instance's
     * value stays for later ones. The activity, map and listener are replaced by any non-null
     * argument.
     */
    public MapHandler_Rental(Context context, Activity activity, GoogleMap googleMap, MapHandlerListener mMapHandlerListeneer) {

        if (this.context == null)
            MapHandler_Rental.context = context;

        if (activity != null)
            MapHandler_Rental.activity = activity;

        if (googleMap != null)
            MapHandler_Rental.googleMap = googleMap;

        if (mMapHandlerListeneer != null) {
            Log.i("MapHandlerListener", "init");
            MapHandler_Rental.mMapHandlerListener = mMapHandlerListeneer;
        }
    }


    /**
     * Shows the stored booking: pickup and drop markers from the saved booking, plus a marker at
     * the current device location, then animates the camera to fit all three. The pickup and drop
     * markers are kept on the booking object, not in the lists clearData empties, so a later
     * clearData leaves them on the map. Only NullPointerException is caught, so a null booking,
     * location or activity stops the method at that step and keeps any markers already added.
     */
    public void loadBookedRental() {
        try {
            builder = new LatLngBounds.Builder();
            // Removes vehicle and hub markers from an earlier listing pass, so only the booking
            // points are added on top.
            clearData();

            SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(context);
            RentalBookingData rentalbookingdata = sharedPreferencesHandler.readRentalBooking();
            Log.i("loadBookedRental", "" + rentalbookingdata.pickLat + "," + rentalbookingdata.pickLon);
            LatLng mlatLng = new LatLng(rentalbookingdata.pickLat, rentalbookingdata.pickLon);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup))
                    .anchor(0.5f, 0.5f).position(mlatLng);
            rentalbookingdata.pickupMarker = googleMap.addMarker(markerOptions);
            builder.include(mlatLng);

            LatLng dropLatLng = new LatLng(rentalbookingdata.dropLat, rentalbookingdata.dropLon);
            MarkerOptions dropmarkerOptions = new MarkerOptions();
            dropmarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup))
                    .anchor(0.5f, 0.5f).position(dropLatLng);
            rentalbookingdata.dropMarker = googleMap.addMarker(dropmarkerOptions);
            builder.include(dropLatLng);

            LocationHandler locationHandler = new LocationHandler(context);
            Location location = locationHandler.getNewLocation();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            builder.include(latLng);
            MarkerOptions markerOptions2 = new MarkerOptions();
            markerOptions2.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup))
                    .position(latLng);

            // Reassigning the field does not remove an earlier pickupMarker from the map.
            pickupMarker = googleMap.addMarker(markerOptions2);
            LatLngBounds bounds = builder.build();

            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // For a 1080-pixel-wide screen the padding is (int)(1080 * 0.25) = 270 pixels.
            int padding = (int) (width * 0.25); // offset from edges of the map 25% of screen width
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            googleMap.animateCamera(cu);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }


    /**
     * Rebuilds the map for the type codes is2Wheeler accepts. Every listing is parsed in full
     * before the filter runs, so a missing key in any entry throws JSONException, even in an entry
     * that would be skipped. That ends the pass with only the markers added so far, and without
     * the hub, camera and no-data steps.
     */
    public void show2Wheelers() {

        try {
            builder = new LatLngBounds.Builder();

            clearData();

            SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(context);

            String custmerData = sharedPreferencesHandler.readRentalData().listedVehicleData;
            Log.i("show2Wheelers", " data:" + custmerData);

            JSONArray jsonArray = new JSONArray(custmerData);
            Log.i("show2Wheelers-#", " data:" + jsonArray.length());

            // Replaced on each pass. clearData above has already removed the old markers, so
            // dropping the old list leaves nothing stale on the map.
            rentalDataAL = new ArrayList<>();

            int counter = 0;
            for (int i = 0; i < jsonArray.length(); i++) {

                CustomerVehicleData rentalcustomerdata = new CustomerVehicleData();

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                rentalcustomerdata.vehicleID = jsonObject.getString("vehicleId");
                rentalcustomerdata.typeCode = jsonObject.getInt("typeCode");
                rentalcustomerdata.typeName = jsonObject.getString("typeName");

                rentalcustomerdata.overView = jsonObject.getString("overView");
                rentalcustomerdata.specifications = jsonObject.getString("specifications");
                rentalcustomerdata.documents = jsonObject.getString("document");
                rentalcustomerdata.images = jsonObject.getString("images");
                rentalcustomerdata.aciveSlot = jsonObject.getString("availableSlots");
                rentalcustomerdata.rateCard = jsonObject.getString("rateCard");
                rentalcustomerdata.featuresData = jsonObject.getString("features");

                if (is2Wheeler(rentalcustomerdata.typeCode)) {

                    counter++;

                    JSONArray jsonArray2 = new JSONArray(rentalcustomerdata.aciveSlot);
                    // Only the first available slot supplies the marker position. An empty slot
                    // array throws JSONException here.
                    JSONObject jsonObject2 = jsonArray2.getJSONObject(0);
                    Log.i("show2Wheelers", " data:" + jsonObject2.getString("pickupLat"));
                    Log.i("show2Wheelers", " data:" + jsonObject2.getString("pickupLon"));

                    // The coordinates arrive as strings. Double.valueOf throws
                    // NumberFormatException on a non-numeric value, and this method does not catch
                    // it.
                    LatLng mlatLng = new LatLng(Double.valueOf(jsonObject2.getString("pickupLat")), Double.valueOf(jsonObject2.getString("pickupLon")));
                    MarkerOptions markerOptions = getMarkerOptions(rentalcustomerdata.typeCode, mlatLng);
                    rentalcustomerdata.mMarker = googleMap.addMarker(markerOptions);
                    // The tag lets code that holds the marker get back the full vehicle record.
                    rentalcustomerdata.mMarker.setTag(rentalcustomerdata);
                    rentalDataAL.add(rentalcustomerdata);
                    builder.include(mlatLng);
                    Log.i("show2Wheelers", " Merchants-2: " + rentalcustomerdata.mMarker.getPosition().latitude);
                }
            }

            int size = counter;
            // Hubs are added without the vehicle filter and count toward size. For example, 0
            // matching vehicles and 2 hubs give size 2, so no dialog appears.
            size += showHubs();
            // Runs after every vehicle and hub point is included, because it builds the bounds
            // from builder and moves the camera.
            includePois();

            if (size == 0) {
                showNoDataDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Follows the same steps and failure rules as show2Wheelers, with is4Wheeler as the filter, so
     * only type codes 4 and 5 get vehicle markers.
     */
    public void show4Wheelers() {
        try {
            builder = new LatLngBounds.Builder();

            clearData();

            SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(context);

            String custmerData = sharedPreferencesHandler.readRentalData().listedVehicleData;
            Log.i("show4Wheelers", " data:" + custmerData);

            JSONArray jsonArray = new JSONArray(custmerData);
            Log.i("show4Wheelers", " data:" + jsonArray.length());

            rentalDataAL = new ArrayList<>();
            int counter = 0;
            for (int i = 0; i < jsonArray.length(); i++) {

                CustomerVehicleData rentalcustomerdata = new CustomerVehicleData();

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                rentalcustomerdata.vehicleID = jsonObject.getString("vehicleId");
                rentalcustomerdata.typeCode = jsonObject.getInt("typeCode");
                rentalcustomerdata.typeName = jsonObject.getString("typeName");

                rentalcustomerdata.overView = jsonObject.getString("overView");
                rentalcustomerdata.specifications = jsonObject.getString("specifications");
                rentalcustomerdata.documents = jsonObject.getString("document");
                rentalcustomerdata.images = jsonObject.getString("images");
                rentalcustomerdata.aciveSlot = jsonObject.getString("availableSlots");
                rentalcustomerdata.rateCard = jsonObject.getString("rateCard");
                rentalcustomerdata.featuresData = jsonObject.getString("features");

                if (is4Wheeler(rentalcustomerdata.typeCode)) {
                    counter++;

                    JSONArray jsonArray2 = new JSONArray(rentalcustomerdata.aciveSlot);
                    JSONObject jsonObject2 = jsonArray2.getJSONObject(0);
                    Log.i("show4Wheelers", " data:" + jsonObject2.getString("pickupLat"));
                    Log.i("show4Wheelers", " data:" + jsonObject2.getString("pickupLon"));

                    LatLng mlatLng = new LatLng(Double.valueOf(jsonObject2.getString("pickupLat")), Double.valueOf(jsonObject2.getString("pickupLon")));
                    MarkerOptions markerOptions = getMarkerOptions(rentalcustomerdata.typeCode, mlatLng);
                    rentalcustomerdata.mMarker = googleMap.addMarker(markerOptions);
                    rentalcustomerdata.mMarker.setTag(rentalcustomerdata);
                    rentalDataAL.add(rentalcustomerdata);
                    builder.include(mlatLng);
                    Log.i("show4Wheelers", " Merchants-2: " + rentalcustomerdata.mMarker.getPosition().latitude);
                }
            }

            int size = counter;
            size += showHubs();
            includePois();

            if (size == 0) {
                showNoDataDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a marker whose rendered icon and label depend on the type code. Codes 1 to 5 each
     * pick their own drawable and label. Any other code keeps the default set first, so an unknown
     * type still gets a visible marker. The default bitmap is rendered through createStoreMarker
     * even when a branch then replaces it.
     */
    private MarkerOptions getMarkerOptions(int typeCode, LatLng mlatLng) {
        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker("Rentora", R.drawable.ic_listed_two_w)))
                .anchor(0.5f, 0.5f)
                .position(mlatLng);

        if (typeCode == 1)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker("Rentora", R.drawable.ic_syvitra_two_w)))
                    .anchor(0.5f, 0.5f)
                    .position(mlatLng);
        else if (typeCode == 2)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker("Rentora iOT", R.drawable.ic_iot_two_w)))
                    .anchor(0.5f, 0.5f)
                    .position(mlatLng);
        else if (typeCode == 3)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker("Listed", R.drawable.ic_listed_two_w)))
                    .anchor(0.5f, 0.5f)
                    .position(mlatLng);
        else if (typeCode == 4) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker("Rentora", R.drawable.ic_syvitra_four_w)))
                    .anchor(0.5f, 0.5f)
                    .position(mlatLng);
        } else if (typeCode == 5)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker("Listed", R.drawable.ic_listed_four_w)))
                    .anchor(0.5f, 0.5f)
                    .position(mlatLng);

        return markerOptions;
    }

    /**
     * Adds one marker per stored hub and returns how many were added. Each hub point goes into
     * builder, so builder must already exist from the calling pass. A JSONException stops the
     * loop, and the return value then counts only the hubs added before it. A malformed hub or
     * drop-hub string returns 0.
     */
    public int showHubs() {
        int counter = 0;
        try {

            SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(context);

            String hubsData = sharedPreferencesHandler.readRentalData().hubsData;
            String dropHubsData = sharedPreferencesHandler.readRentalData().dropHubs;
            Log.i("showHubs", " data:" + hubsData);
            Log.i("showHubs", " data:" + dropHubsData);

            JSONArray jsonArray = new JSONArray(hubsData);
            JSONArray dropHubsjsonArray = new JSONArray(dropHubsData);
            Log.i("showHubs-#", " data:" + jsonArray.length());

            // Old hub markers must already be gone through clearData; replacing the list by itself
            // leaves them on the map.
            hubsDataAL = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {

                RentalHub rentalHub = new RentalHub();

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                rentalHub.id = jsonObject.getString("hubId");
                rentalHub.lat = jsonObject.getDouble("lat");
                rentalHub.lon = jsonObject.getDouble("lon");
                rentalHub.name = jsonObject.getString("name");
                rentalHub.address = jsonObject.getString("address");
                rentalHub.vehicles = jsonObject.getJSONArray("vehicles").toString();
                JSONArray vehicalSlot = jsonObject.getJSONArray("vehicles");
                int size = vehicalSlot.length();
                // Every hub gets the same full drop-hub list as a string, not a per-hub subset.
                rentalHub.dropHubs = dropHubsjsonArray.toString();

                LatLng mlatLng = new LatLng(rentalHub.lat, rentalHub.lon);
                MarkerOptions markerOptions = new MarkerOptions();

                // The label is the length of the hub's vehicles array. A hub with 3 entries gets
                // the label 3 Vehicles Available.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(size + " Vehicles Available", R.drawable.ic_local_thela)))
                        .anchor(0.5f, 0.5f)
                        .position(mlatLng);

                rentalHub.mMarker = googleMap.addMarker(markerOptions);
                rentalHub.mMarker.setTag(rentalHub);
                hubsDataAL.add(rentalHub);

                counter++;
                builder.include(mlatLng);
                Log.i("showMerchants", " Merchants-2: " + rentalHub.mMarker.getPosition().latitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return counter;
    }

    /**
     * Moves the customer marker to loc by removing the previous marker and adding a new one, so
     * repeated calls leave one such marker. A null loc only writes a log line.
     */
    public void addCustomerMarker(LatLng loc) {
        if (loc != null) {
            if (pickupMarker != null)
                pickupMarker.remove();

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup));
            markerOptions.position(loc);

            pickupMarker = googleMap.addMarker(markerOptions);

            // If the current zoom is below 5, the camera jumps without animation to the marker at
            // zoom 15. At zoom 5 or closer the camera does not move.
            Log.i("test", loc.longitude + "");

            //animating to marker and increasing zoom level if required
            if (googleMap.getCameraPosition().zoom < 5)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickupMarker.getPosition(), 15));
        } else {
            Log.i("animateToMyLocation", "error");
        }
    }

    /**
     * Removes every vehicle and hub marker from the map and empties both lists. A list is skipped
     * while it is still null, as before the first pass. Entries are added only after their marker
     * exists, so mMarker is set for each element. The booking markers and pickupMarker are left
     * alone.
     */
    public void clearData() {
        if (rentalDataAL != null) {
            for (int i = 0; i < rentalDataAL.size(); i++) {
                rentalDataAL.get(i).mMarker.remove();
                Log.i("hidePois-!", "removed " + i);
            }
            rentalDataAL.clear();
        }

        if (hubsDataAL != null) {
            for (int i = 0; i < hubsDataAL.size(); i++) {
                hubsDataAL.get(i).mMarker.remove();
                Log.i("hidePois-!", "removed " + i);
            }
            hubsDataAL.clear();
        }
    }

    /**
     * Adds the ride start point if Start_lat is non-empty, otherwise the current location when one
     * exists. It then fits the camera to the bounds. With a null context nothing happens,
     * including no camera move. builder must already exist. If no point was ever included, the
     * camera does not move.
     */
    public void includePois() {
        // builder is read before the context check, so this line fails when no pass has created
        // builder yet.
        Log.i("includePois", "!!!" + builder.toString());

        if(context!=null){
            SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(context);

            RideStatusData data = sharedPreferencesHandler.readRideStatus();
            // A non-empty Start_lat is parsed together with Start_lon as a decimal latitude and
            // longitude pair.
            if (!data.Start_lat.isEmpty())
                builder.include(new LatLng(Double.valueOf(data.Start_lat), Double.valueOf(data.Start_lon)));
            else {
                LocationHandler locationHandler = new LocationHandler(context);
                Location location = locationHandler.getNewLocation();
                if (location != null)
                    builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            }

            LatLngBounds bounds;
            try {
                bounds = builder.build();
            } catch (IllegalStateException e) {
                return;
            }

            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (width * 0.25); // offset from edges of the map 25% of screen width

            // The screen size is passed explicitly, so the update does not depend on the map
            // view's own measured size. The map picks the zoom that fits the bounds inside width
            // by height, minus the padding on each side.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            googleMap.animateCamera(cu);
        }

    }

    /**
     * Renders marker_layout with drawable r and text s into a bitmap for a marker icon. Measuring
     * with unspecified specs gives the view its natural size. layout then applies that size, and
     * draw paints the view onto a canvas backed by a new ARGB_8888 bitmap of the same size.
     * Without the measure step the measured size would be zero, and createBitmap would throw. A
     * non-null context is required.
     */
    private Bitmap createStoreMarker(String s, int r) {

        View marker = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.marker_layout, null);

        ImageView img = (ImageView) marker.findViewById(R.id.marker_image);
        TextView txt = (TextView) marker.findViewById(R.id.marker_text);

        img.setImageResource(r);
        txt.setText(s);

        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        final Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(),
                marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);
        return bitmap;
    }

    /**
     * Renders the same layout as createStoreMarker with a fixed drawable and the text s. s1 is not
     * read.
     */
    private Bitmap createStaticStoreMarker(String s, String s1) {
        View marker = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.marker_layout, null);

        ImageView img = (ImageView) marker.findViewById(R.id.marker_image);
        TextView txt = (TextView) marker.findViewById(R.id.marker_text);

        img.setImageResource(R.drawable.dominos);
        txt.setText(s);

        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        final Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(),
                marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);
        return bitmap;
    }

    /**
     * Shows a dialog on the stored activity that can't be cancelled by back or outside taps, so
     * only its single button closes it. The empty handler works because an AlertDialog dismisses
     * itself when one of its buttons is pressed.
     */
    void showNoDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle("No Data");
        builder.setMessage("No vehicles listed as per your search criteria. Please change your search criteria to populate results or try again later, please.");
        builder.setNegativeButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }
        );
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Accepts type codes 1, 2 and 3. This set and is4Wheeler's 4 and 5 do not overlap, so a
     * vehicle appears in at most one of the two passes, and codes outside 1 to 5 appear in
     * neither.
     */
    private boolean is2Wheeler(int typeCode) {
        if (typeCode == 2) //iOT
            return true;
        else if (typeCode == 1) //own fleet
            return true;
        else if (typeCode == 3) //Listed
            return true;
        else
            return false;
    }

    /**
     * Accepts only type codes 4 and 5.
     */
    private boolean is4Wheeler(int typeCode) {
        if (typeCode == 4) //own fleet
            return true;
        else if (typeCode == 5) //Listed
            return true;
        else
            return false;
    }
}
