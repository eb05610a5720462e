/*
 * Draws and moves Google Map markers for ride screens: a pickup marker, a drop marker joined to it
 * by a dashed arc, and one marker per rider or rental bike read from JSON. The distribution
 * methods refill a shared bounds builder, then add, restyle, move or drop markers kept in
 * distributionHM by rider id, and then let includePois fit the camera to that builder. Moves
 * beyond a threshold go through animateMarker, which slides the marker for three seconds and
 * stores the rider back into the map when done. getMapSnapshot saves the map image to a private
 * file, then opens the allotment screen.
 */
package com.syvitra.Utills;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderDistributionData;
import com.syvitra.R;
import com.syvitra.activities.RiderAllotment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapHandler_Rides {
    private Context context;
    private Activity activity;
    private GoogleMap googleMap;
    public Marker pickupMarker;
    /**
     * Set by action 1003 of handlePickupDropReceiver and cleared by action 1004; while it and
     * pickupMarker are both non-null, the dashed arc is redrawn after each action.
     */
    public Marker droppingMarker;
    /**
     * The dashed arc between pickup and drop. It is removed before each redraw and whenever either
     * marker is cleared.
     */
    private Polyline droppingPointsLine;

    /**
     * context is used to read the device location, the stored ride status and app files, and to
     * start activities; activity supplies the screen size, the dialog owner and finish().
     */
    public MapHandler_Rides(Context context, Activity activity, GoogleMap googleMap) {
        this.context = context;
        this.activity = activity;
        this.googleMap = googleMap;
    }

    /**
     * animates into the given location
     * @param location location to which the camera has to animate into
     */
    public void animateToCurrentLocation(Location location) {
        // A null location leaves both the map and the marker untouched and only logs.
        if (location != null) {
            if (pickupMarker != null) {
                pickupMarker.remove();
            }

            LatLng currentLoc = new LatLng(location.getLatitude(), location.getLongitude());
            MarkerOptions options = new MarkerOptions();
            options.position(currentLoc);
            // Reuses the pickupMarker field with the default icon, so it replaces any pickup pin
            // set by addCustomerMarker or by the receiver.
            pickupMarker = googleMap.addMarker(options);

            // Zoom 18 is close street level; bearing 90 turns the camera to face east, so east is
            // at the top, and tilt 0 keeps the view flat.
            CameraPosition position = new CameraPosition.Builder()
                    .target(currentLoc)
                    .zoom(18)
                    .bearing(90)
                    .tilt(0)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        } else {
            Log.i("animateToMyLocation", "error");
        }
    }

    /**
     * Recentres on the marker while copying the current zoom, bearing and tilt, so only the target
     * changes. animateMarker calls this on every frame when the camera should follow a rider.
     */
    public void animateToMarker(Marker marker) {
        if (marker != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(marker.getPosition())
                    .zoom(googleMap.getCameraPosition().zoom)
                    .bearing(googleMap.getCameraPosition().bearing)
                    .tilt(googleMap.getCameraPosition().tilt)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    public void addCustomerMarker(Location location) {
        if (location != null) {
            if (pickupMarker != null) {
                pickupMarker.remove();
            }
            LatLng currentLoc = new LatLng(location.getLatitude(), location.getLongitude());
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup))
                    .position(currentLoc);
            pickupMarker = googleMap.addMarker(options);
            Log.i("test", "" + currentLoc.longitude);
            // The camera moves only while zoom is below 5, so a placement made from a far-out view
            // jumps straight to zoom 15. Otherwise the user's current framing is kept.
            if (googleMap.getCameraPosition().zoom < 5) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickupMarker.getPosition(), 15));
            }

        } else {
            Log.i("animateToMyLocation", "error");
        }
    }

    /**
     * Does the same as the Location overload but takes coordinates directly; a null LatLng only
     * logs.
     */
    public void addCustomerMarker(LatLng currentLoc) {
        if (currentLoc != null) {
            if (pickupMarker != null) {
                pickupMarker.remove();
            }
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup))
                    .position(currentLoc);
            pickupMarker = googleMap.addMarker(options);
            Log.i("test", "" + currentLoc.longitude);
            if (googleMap.getCameraPosition().zoom < 5) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickupMarker.getPosition(), 15));
            }

        } else {
            Log.i("animateToMyLocation", "error");
        }
    }

    public boolean isCustomerMarkerNull() {
        return pickupMarker == null;
    }

    /**
     * builder collects the positions that includePois fits. Each mark method replaces it at its
     * start, so the fitted bounds cover only markers added in the latest call plus the device
     * location. builderEndpoints is rebuilt on every includeRideEndPoints call.
     */
    private LatLngBounds.Builder builder;
    private LatLngBounds.Builder builderEndpoints;
    /**
     * Maps a rider id to that rider's data and live marker. The rider, rental and single-rider
     * methods all share it, and animateMarker writes to it again when an animation ends.
     */
    public HashMap<String, RiderDistributionData> distributionHM;

    /**
     * Syncs the map with the "Riders" array. Unknown ids get a new marker, and known ids are
     * restyled on a status change and slid when they move. Ids missing from the array lose their
     * marker. A missing JSON key throws before the stale-marker sweep runs, leaving riders
     * processed so far already changed.
     */
    public void markRiderDistributionOnMap(JSONObject mJsonObject) throws JSONException {

        builder = new LatLngBounds.Builder();
        if (distributionHM == null) {
            distributionHM = new HashMap<>();
        }

        boolean isNew = false;
        JSONArray array = mJsonObject.getJSONArray("Riders");
        Log.i("markPoisOnMap#1", "" + array);
        // Holds the ids seen in this response; the sweep at the end uses them to find riders that
        // are no longer listed.
        ArrayList<String> tempList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject riderJSON = array.getJSONObject(i);
            tempList.add(riderJSON.getString("rider_id"));

            RiderDistributionData riderData = new RiderDistributionData();
            riderData.Rider_ID = riderJSON.getString("rider_id");
            riderData.Distance = riderJSON.getDouble("DISTANCE");
            riderData.Lat = riderJSON.getDouble("latti");
            riderData.Lon = riderJSON.getDouble("longi");
            riderData.Status = riderJSON.getString("cr_status");
            riderData.isMale = riderJSON.getBoolean("is_male");

            if (!distributionHM.containsKey(riderData.Rider_ID)) {
                isNew = true;
                Log.i("markPoisOnMap#1", "Add new Rider to map: " + riderData.Rider_ID);
                LatLng location = new LatLng(riderData.Lat, riderData.Lon);
                MarkerOptions markerOptions = new MarkerOptions();

                // Picks the icon: an available rider (status compared ignoring case) is blue when
                // isMale is true and pink otherwise, and any other status is red.
                if(riderData.Status.compareToIgnoreCase(AppSettingsHandler.STATUS_AVAILABLE)==0) {
                    if (riderData.isMale) {
                        markerOptions
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_blue_l))
                                .anchor(0.5f, 0.5f)
                                .position(location);
                    }else {
                        markerOptions
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_pink_l))
                                .anchor(0.5f, 0.5f)
                                .position(location);
                    }
                } else {
                    markerOptions
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_red_l))
                            .anchor(0.5f, 0.5f)
                            .position(location);
                }
                // The tag stores the rider id, so the id can be read back from a marker and used
                // to look up distributionHM.
                riderData.mMarker = googleMap.addMarker(markerOptions);
                riderData.mMarker.setTag(riderData.Rider_ID);

                distributionHM.put(riderData.Rider_ID, riderData);

                // Only newly added riders enter the bounds, which is why the camera refits only
                // when isNew is set.
                builder.include(riderData.mMarker.getPosition());

            } else {
                Log.i("markPoisOnMap#1", "Update Existing Rider to Map: " + riderData.Rider_ID);
                RiderDistributionData oldRiderData = distributionHM.get(riderData.Rider_ID);

                // The new object borrows the existing marker, so its Lat and Lon hold the reported
                // position while the marker still shows the old one.
                riderData.mMarker = oldRiderData.mMarker;
                LatLng newLocation = new LatLng(riderData.Lat, riderData.Lon);
                // Distance is measured against the marker's drawn position, not the last report.
                // Small moves below the threshold therefore add up until one comparison exceeds
                // it.
                LatLng oldLocation = riderData.mMarker.getPosition();

                //update the marker type if changed
                if (oldRiderData.Status.compareToIgnoreCase(riderData.Status) != 0) {
                    // The replacement marker is placed at the stored old position, so the movement
                    // check below can still slide it to the new one.
                    oldRiderData.Status = riderData.Status;
                    LatLng location = new LatLng(oldRiderData.Lat, oldRiderData.Lon);
                    MarkerOptions markerOptions = new MarkerOptions();

                    if (oldRiderData.Status.compareToIgnoreCase(AppSettingsHandler.STATUS_AVAILABLE) == 0) {
                        if (riderData.isMale) {
                            markerOptions
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_blue_l))
                                    .anchor(0.5f, 0.5f)
                                    .position(location);
                        } else {
                            markerOptions
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_pink_l))
                                    .anchor(0.5f, 0.5f)
                                    .position(location);
                        }
                    } else {
                        markerOptions
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_red_l))
                                .anchor(0.5f, 0.5f)
                                .position(location);


                    }

                    // The old marker is removed before its replacement is added, so the rider
                    // keeps a single icon on the map.
                    oldRiderData.mMarker.remove();
                    oldRiderData.mMarker = googleMap.addMarker(markerOptions);
                    oldRiderData.mMarker.setTag(oldRiderData.Rider_ID);

                    distributionHM.put(oldRiderData.Rider_ID, oldRiderData);
                    // Without this line, animateMarker would move the removed marker instead of
                    // the visible replacement.
                    riderData.mMarker = oldRiderData.mMarker;
                }

                // When the move stays within the threshold, the stored entry keeps its earlier
                // Lat, Lon and Distance. Only the status branch above updates it.
                float distance = getDistance(newLocation, oldLocation);
                if (distance > AppSettingsHandler.MARKER_THRESHOLD_DISTANCE) {
                    Log.i("markPoisOnMap#4", "animate");
                    // Distribution updates neither draw a path nor make the camera follow.
                    animateMarker(riderData, false, false);
                } else {
                    Log.i("markPoisOnMap#4", "NO! animate");
                    Log.i("disappear!", riderData.mMarker.isVisible() + "");
                }

            }
        }

        // includePois builds bounds from builder, and build() on an empty builder throws
        // IllegalStateException. It therefore runs only when at least one new rider was included.
        if (isNew) {
            includePois();
        }

        //check for unavailable Riders; Unavailable Riders are the ones which are in HashMap but not in current Results
        try {
            // Removing through the key-set iterator deletes the entry from the HashMap itself,
            // after its marker has been taken off the map. If a ConcurrentModificationException is
            // raised, the sweep simply stops, and the remaining stale riders stay until the next
            // call.
            Iterator mapIterator = distributionHM.keySet().iterator();
            while (mapIterator.hasNext()) {
                String key = (String) mapIterator.next();
                if (!tempList.contains(key)) {
                    RiderDistributionData riderData = distributionHM.get(key);
                    riderData.mMarker.remove();
                    mapIterator.remove();
                }
            }
        } catch (ConcurrentModificationException ignore) {
        }

    }

    /**
     * These polyline options are shared. markRiderOnMap resets them to a single point at the
     * rider. When drawPath is true, animateMarker appends each frame's position and adds a new
     * polyline from all points so far.
     */
    private PolylineOptions mPolylineOptions = new PolylineOptions()
            .width(5)
            .color(Color.BLUE)
            .geodesic(true);

    /**
     * Tracks one rider from a single JSON object. A known id is slid to its new position with the
     * camera following, and the method returns. An unknown id gets a marker coloured by gender,
     * and the camera is fitted to it and the device location. NullPointerExceptions inside are
     * printed and swallowed, while JSON errors propagate.
     */
    public void markRiderOnMap(JSONObject mJsonObject) throws JSONException {
        try {
            builder = new LatLngBounds.Builder();
            RiderDistributionData riderData = new RiderDistributionData();
            riderData.Rider_ID = mJsonObject.getString("rider_id");
            riderData.Lat = mJsonObject.getDouble("latti");
            riderData.Lon = mJsonObject.getDouble("longi");
            riderData.Status = mJsonObject.getString("cr_status");
            riderData.isMale = mJsonObject.getBoolean("is_male");

            // A null map is created here, so the rider is then added as new.
            if (distributionHM == null) {
                distributionHM = new HashMap<>();
            }
            // This method neither removes stale riders nor restyles an existing marker when its
            // status changes.
            if (distributionHM.containsKey(riderData.Rider_ID)) {
                Log.i("markPoisOnMap#1", "Update Existing Ride to Map: " + riderData.Rider_ID);
                RiderDistributionData oldRiderData = distributionHM.get(riderData.Rider_ID);

                riderData.mMarker = oldRiderData.mMarker;
                LatLng newLocation = new LatLng(riderData.Lat, riderData.Lon);
                LatLng oldLocation = riderData.mMarker.getPosition();

                float distance = getDistance(newLocation, oldLocation);
                if (distance > AppSettingsHandler.MARKER_THRESHOLD_DISTANCE) {
                    Log.i("markPoisOnMap#4", "animate");
                    // With drawPath false and shouldAnimateCamera true, the camera follows the
                    // marker on each frame but no path is drawn.
                    animateMarker(riderData, false, true);
                } else {
                    Log.i("markPoisOnMap#4", "NO! animate");
                }
                // Returning early skips the bounds fit, so for a known rider the camera moves only
                // through animateMarker.
                return;

            } else {
                Log.i("markPoisOnMap#1", "Add new Rider to map: " + riderData.Rider_ID);
                LatLng location = new LatLng(riderData.Lat, riderData.Lon);
                MarkerOptions markerOptions = new MarkerOptions();

                if (riderData.isMale) {
                    markerOptions
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_blue_l))
                            .anchor(0.5f, 0.5f)
                            .position(location);
                } else {
                    markerOptions
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_pink_l))
                            .anchor(0.5f, 0.5f)
                            .position(location);
                }

                riderData.mMarker = googleMap.addMarker(markerOptions);
                // Unlike the distribution methods, this marker is tagged with
                // STATUS_CUSTOMER_ALLOTTED rather than the rider id.
                riderData.mMarker.setTag(AppSettingsHandler.STATUS_CUSTOMER_ALLOTTED);

                distributionHM.put(riderData.Rider_ID, riderData);

                builder.include(riderData.mMarker.getPosition());
            }

            // The bounds hold the new rider and, when it is known, the device location. Without a
            // location the bounds reduce to the single rider point.
            Location currentLocation = new LocationHandler(context).getNewLocation();
            if (currentLocation != null) {
                LatLng location = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                builder.include(location);
            }

            final LatLngBounds bounds = builder.build();
            int Width = activity.getResources().getDisplayMetrics().widthPixels;
            int Height = activity.getResources().getDisplayMetrics().heightPixels;
            // Padding is a quarter of the screen width on every side; on a 1080-pixel-wide screen
            // that is 270 pixels.
            int padding = (int) (Width * 0.25);
            try{
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Width, Height, padding);

                googleMap.animateCamera(cu);

                // Restarts the shared options, so later path points begin at this rider instead of
                // continuing an earlier trail.
                mPolylineOptions = new PolylineOptions()
                        .width(5)
                        .color(Color.BLUE)
                        .geodesic(true);

                mPolylineOptions.add(new LatLng(riderData.Lat, riderData.Lon));
                googleMap.addPolyline(mPolylineOptions);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Runs the same sync as markRiderDistributionOnMap for the "Rental" array. Every entry gets
     * one icon and a draggable marker, and there is no status or gender handling, so markers are
     * never restyled. Because distributionHM is shared, the final sweep removes any entry not in
     * this array, including riders added by the other methods.
     */
    public void markRentalDistributionOnMap(JSONObject mJsonObject) throws JSONException {

        builder = new LatLngBounds.Builder();
        if (distributionHM == null) {
            distributionHM = new HashMap<>();
        }

        boolean isNew = false;
        JSONArray array = mJsonObject.getJSONArray("Rental");
        Log.i("markPoisOnMap#1", "" + array);
        ArrayList<String> tempList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject riderJSON = array.getJSONObject(i);
            tempList.add(riderJSON.getString("rider_id"));

            RiderDistributionData riderData = new RiderDistributionData();
            riderData.Rider_ID = riderJSON.getString("rider_id");
            riderData.Distance = riderJSON.getDouble("DISTANCE");
            riderData.Lat = riderJSON.getDouble("latti");
            riderData.Lon = riderJSON.getDouble("longi");
            riderData.Status = riderJSON.getString("cr_status");

            if (!distributionHM.containsKey(riderData.Rider_ID)) {
                isNew = true;
                Log.i("markPoisOnMap#1", "Add new Rider to map: " + riderData.Rider_ID);
                LatLng location = new LatLng(riderData.Lat, riderData.Lon);
                MarkerOptions markerOptions = new MarkerOptions();

                markerOptions
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_rental_bike))
                    .anchor(0.5f, 0.5f)
                    .position(location);


                riderData.mMarker = googleMap.addMarker(markerOptions);
                // These markers are draggable, and a later update measures its distance from
                // wherever the marker was dropped.
                riderData.mMarker.setDraggable(true);
                riderData.mMarker.setTag(riderData.Rider_ID);

                distributionHM.put(riderData.Rider_ID, riderData);

                builder.include(riderData.mMarker.getPosition());

            } else {
                Log.i("markPoisOnMap#1", "Update Existing Rider to Map: " + riderData.Rider_ID);
                RiderDistributionData oldRiderData = distributionHM.get(riderData.Rider_ID);

                riderData.mMarker = oldRiderData.mMarker;
                LatLng newLocation = new LatLng(riderData.Lat, riderData.Lon);
                LatLng oldLocation = riderData.mMarker.getPosition();

                float distance = getDistance(newLocation, oldLocation);
                if (distance > AppSettingsHandler.MARKER_THRESHOLD_DISTANCE) {
                    Log.i("markPoisOnMap#4", "animate");
                    animateMarker(riderData, false, false);
                } else {
                    Log.i("markPoisOnMap#4", "NO! animate");
                    Log.i("disappear!", riderData.mMarker.isVisible() + "");
                }

            }
        }

        if (isNew) {
            includePois();
        }

        //check for unavailable Riders; Unavailable Riders are the ones which are in HashMap but not in current Results
        try {
            Iterator mapIterator = distributionHM.keySet().iterator();
            while (mapIterator.hasNext()) {
                String key = (String) mapIterator.next();
                if (!tempList.contains(key)) {
                    RiderDistributionData riderData = distributionHM.get(key);
                    riderData.mMarker.remove();
                    mapIterator.remove();
                }
            }
        } catch (ConcurrentModificationException ignore) {
        }

    }

    /**
     * Slides a rider's marker from its drawn position to riderData.Lat and Lon over 3000 ms with
     * linear timing. riderData.mMarker must already be set. When start and end match exactly, the
     * method only resets the rotation.
     */
    public void animateMarker(final RiderDistributionData riderData, final boolean drawPath, final boolean shouldAnimateCamera) {

        final LatLng startPosition = riderData.mMarker.getPosition();
        final LatLng finalPosition = new LatLng(riderData.Lat, riderData.Lon);

        // On an exact match there is no animation; any leftover rotation is cleared, so the icon
        // points north again.
        if (startPosition.latitude == finalPosition.latitude && startPosition.longitude == finalPosition.longitude) {
            Log.i("markPoisOnMap#10", "Same");
            if (riderData.mMarker.getRotation() != 0)
                riderData.mMarker.setRotation((float) 0.0);
        } else {
            Log.i("markPoisOnMap#10", "New");
            Log.i("markPoisOnMap#10", riderData.Rider_ID + "  start: " + startPosition.latitude + ", " + startPosition.longitude + " end: " + finalPosition.latitude + ", " + finalPosition.longitude);
            Log.i("markPoisOnMap#20", "initialRot: " + riderData.mMarker.getRotation());
            Log.i("markPoisOnMap#20", "totalRot: " + getBearing(startPosition, finalPosition));
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000L);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    // Blends straight through the degree values: at fraction 0.25, moving from
                    // (10, 20) to (10, 24) puts the marker at (10, 21).
                    double lng = finalPosition.longitude * fraction + startPosition.longitude * (1 - fraction);
                    double lat = finalPosition.latitude * fraction + startPosition.latitude * (1 - fraction);
                    // Takes the bearing from the start to the current point. Every point lies on
                    // the same straight line in degree space, so the icon keeps one heading
                    // through the slide.
                    float startRotation = getBearing(startPosition, new LatLng(lat, lng));

                    riderData.mMarker.setPosition(new LatLng(lat, lng));
                    riderData.mMarker.setRotation(startRotation);

                    if (shouldAnimateCamera) {
                        animateToMarker(riderData.mMarker);
                    }

                    if (drawPath) {
                        // Each frame appends the current point and adds a fresh polyline built
                        // from all the points gathered so far.
                        mPolylineOptions.add(new LatLng(lat, lng));
                        googleMap.addPolyline(mPolylineOptions);
                    }

                    Log.i("markPoisOnMap#11", "startRotation: " + riderData.mMarker.getRotation() + " bearingBetweenLocations: " + startRotation);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Sets the exact target, so the final position does not depend on the last
                    // frame's fraction. It then stores this riderData, with its new position and
                    // status, as the rider's entry in distributionHM.
                    riderData.mMarker.setPosition(new LatLng(riderData.Lat, riderData.Lon));
                    distributionHM.put(riderData.Rider_ID, riderData);
                    riderData.mMarker.setVisible(true);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Returns a heading in degrees, clockwise from north, computed from plain latitude and
     * longitude differences with no latitude correction. In each quadrant: (0,0)->(1,1) gives 45,
     * (1,0)->(0,1) gives 135, (1,1)->(0,0) gives 225, and (0,1)->(1,0) gives 315.
     */
    public float getBearing(LatLng start, LatLng end) {
        // The differences are absolute values. Each branch picks the quadrant from how the
        // coordinates compare, then maps atan(lngDiff/latDiff) into that quadrant.
        double latDiff = Math.abs(start.latitude - end.latitude);
        double lngDiff = Math.abs(start.longitude - end.longitude);

        double angle;
        // With equal latitudes the ratio is infinite and atan gives 90 degrees. For example,
        // (0,0)->(0,1) falls into branch 2 and returns 90, due east.
        if (start.latitude < end.latitude && start.longitude < end.longitude) {//1
            angle = (float) Math.toDegrees(Math.atan(lngDiff / latDiff));
            return (float) angle;
        } else if (start.latitude >= end.latitude && start.longitude < end.longitude) {//2
            angle = (float) ((90 - Math.toDegrees(Math.atan(lngDiff / latDiff))) + 90);
            return (float) angle;
        } else if (start.latitude >= end.latitude && start.longitude >= end.longitude) {//3
            angle = (float) (180 + Math.toDegrees(Math.atan(lngDiff / latDiff)));
            return (float) angle;
        } else if (start.latitude < end.latitude && start.longitude >= end.longitude) {//4
            angle = (float) ((90 - Math.toDegrees(Math.atan(lngDiff / latDiff))) + 270);
            return (float) angle;
        }
        // The four branches cover every ordering of the two comparisons. This line is reached only
        // when a comparison is false both ways, as with NaN coordinates.
        return -1;
    }


    /**
     * Fits the camera to builder plus the device location, with padding of a quarter of the width.
     * builder must exist and hold at least one point, or toString() or build() throws. The
     * distribution methods call this only after including a new marker.
     */
    public void includePois() {
        Log.i("includePois", "!!!" + builder.toString());
        if (context != null) {
            Location currentLocation = new LocationHandler(context).getNewLocation();
            if (currentLocation != null) {
                LatLng location = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                builder.include(location);
            }

            final LatLngBounds bounds = builder.build();
            int Width = activity.getResources().getDisplayMetrics().widthPixels;
            int Height = activity.getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (Width * 0.25);

            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Width, Height, padding);

            googleMap.animateCamera(cu);
        }
    }

    /**
     * Fits the camera to the stored ride start and end rather than to the markers. The coordinates
     * are strings: an empty Start_lat or End_lat skips that point, and a non-numeric value throws
     * NumberFormatException. If both are empty, build() throws IllegalStateException. Padding is a
     * tenth of the height, e.g. 192 pixels on a 1920-pixel-tall screen.
     */
    public void includeRideEndPoints() {
        if (context != null) {

            builderEndpoints = new LatLngBounds.Builder();
            // get the ride status
            RideStatusData rideStatusData = new SharedPreferencesHandler(context).readRideStatus();

            if (!rideStatusData.Start_lat.isEmpty()) {
                LatLng location = new LatLng(Double.valueOf(rideStatusData.Start_lat), Double.valueOf(rideStatusData.Start_lon));
                builderEndpoints.include(location);
            }

            if (!rideStatusData.End_lat.isEmpty()) {
                LatLng location = new LatLng(Double.valueOf(rideStatusData.End_lat), Double.valueOf(rideStatusData.End_lon));
                builderEndpoints.include(location);
            }


            final LatLngBounds bounds = builderEndpoints.build();
            int Width = activity.getResources().getDisplayMetrics().widthPixels;
            int Height = activity.getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (Height * 0.10);

            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Width, Height, padding);

            googleMap.animateCamera(cu);
            Log.i("includeRideEndPoints", "" + padding);
        }
    }

    /**
     * Returns the distance in metres from Location.distanceTo; swapping the two points gives the
     * same result.
     */
    public float getDistance(LatLng location1, LatLng location2) {
        Location temp1 = new Location("");
        temp1.setLatitude(location1.latitude);
        temp1.setLongitude(location1.longitude);

        Location temp2 = new Location("");
        temp2.setLatitude(location2.latitude);
        temp2.setLongitude(location2.longitude);

        float distance = temp2.distanceTo(temp1);
        Log.i("markPoisOnMap#5", "Distance: " + distance);

        return distance;
    }

    /**
     * The dialog cannot be cancelled, so the back key and outside taps are ignored and only OK
     * closes it.
     */
    public void showRiderBookedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false)
                .setTitle("Rider Booked")
                .setMessage("The selected rider is booked. You can browse the map for available riders, you can tap on the green bikes to book. The ones marked in Red are already booked.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Requests an asynchronous map snapshot. When a non-empty bitmap arrives, it is written as PNG
     * to the app-private file map_snap.png, then RiderAllotment is started and this activity
     * finished. Any failure while writing is logged, and the screen stays.
     */
    public void getMapSnapshot() {
        Log.i("onSnapshotReady","getMapSnapshot");
        try {
            GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                Bitmap bitmap;

                @Override
                public void onSnapshotReady(Bitmap snapshot) {
                    if (snapshot != null && snapshot.getWidth() > 0) {
                        Log.i("onSnapshotReady", "" + snapshot.getWidth());
                        bitmap = snapshot;
                        try {
                            // MODE_PRIVATE overwrites any earlier snapshot with the same name.
                            FileOutputStream out = context.openFileOutput("map_snap.png", Context.MODE_PRIVATE);

                            // PNG is lossless, so the quality value 100 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            Log.i("onSnapshotReady", "" + bitmap.getWidth());
                            out.close();
                            bitmap.recycle();

                            // The next activity starts only after the file has been written and
                            // closed. If any step throws, it is not started.
                            Intent mIntent = new Intent(context, RiderAllotment.class);
                            context.startActivity(mIntent);
                            activity.finish();

                        } catch (Exception e) {
                            Log.i("onSnapshotReady", "Error");
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("onSnapshotReady", "Error");
                    }
                }
            };
            googleMap.snapshot(callback);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies pickup and drop changes by action code. 1002 replaces the pickup marker and 1003 the
     * drop marker, and both then refit the camera to the stored ride endpoints. 1004 clears the
     * drop marker and the arc, and 1005 clears the pickup marker and the arc. Any other code only
     * reaches the redraw step below.
     */
    public void handlePickupDropReceiver(int action, double lat, double lon) {
        if (action == 1002) {
            // place the pickup marker
            if (pickupMarker != null) {
                pickupMarker.remove();
            }

            LatLng currentLoc = new LatLng(lat, lon);
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup))
                    .position(currentLoc);
            pickupMarker = googleMap.addMarker(options);

            // The camera fits the endpoints stored in shared preferences, not the lat and lon
            // passed in here.
            includeRideEndPoints();
        } else if (action == 1003) {
            // place the dropping marker
            if (droppingMarker != null) {
                droppingMarker.remove();
            }

            LatLng currentLoc = new LatLng(lat, lon);
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_droping))
                    .position(currentLoc);
            droppingMarker = googleMap.addMarker(options);

            includeRideEndPoints();
        } else if (action == 1004) {
            // remove the marker and the line
            if (droppingMarker != null)
                droppingMarker.remove();
            // Nulling the field keeps the redraw check below false until a new drop marker is
            // placed.
            droppingMarker = null;

            if (droppingPointsLine != null) {
                droppingPointsLine.remove();
            }
        } else if (action == 1005) {
            // remove the marker and the line
            if (pickupMarker != null)
                pickupMarker.remove();
            pickupMarker = null;

            if (droppingPointsLine != null) {
                droppingPointsLine.remove();
            }
        }

        // draw the dashed line
        if (pickupMarker != null && droppingMarker != null) {
            // The arc is redrawn whenever both markers exist, so any action that leaves both in
            // place, even an unknown code, replaces it.
            if (droppingPointsLine != null) {
                droppingPointsLine.remove();
            }

            LatLng start = pickupMarker.getPosition();
            LatLng end = droppingMarker.getPosition();

            double distance1 = SphericalUtil.computeDistanceBetween(start, end);
            double originalHeading = SphericalUtil.computeHeading(start, end);

            LatLng mid = SphericalUtil.computeOffset(start, distance1 * 0.5, originalHeading);
            // The circle passes through both ends. With d = 1000 m, the centre sits 2475 m to the
            // right of the midpoint and the radius is 2525 m. Since 2475² + 500² = 2525², the arc
            // bulges 50 m to the left of the straight line.
            double radius = 1.01 * distance1 * 0.5 / 0.2;
            LatLng centre = SphericalUtil.computeOffset(mid, 0.99 * distance1 * 0.5 / 0.2, originalHeading + 90);
            PolylineOptions options = new PolylineOptions();


            List<PatternItem> pattern = Arrays.asList(new Dash(30), new Gap(5));

            double startHeading = SphericalUtil.computeHeading(centre, start);
            double endHeading = SphericalUtil.computeHeading(centre, end);
            // Wraps the sweep into -180..180, so the points follow the short side of the circle.
            // For example, headings 170 and -170 give -340, which becomes 20.
            double ang = endHeading - startHeading;
            if (ang > 180) {
                ang -= 360;
            } else if (ang < -180) {
                ang += 360;
            }

            final int segments = 100;
            double step = ang / (double) segments;

            // i runs from 0 to 99, so the points start at the pickup and advance 1% of the sweep
            // each step. The last point lies one step before the drop heading.
            for (int i = 0; i < segments; i++) {
                double hdg = startHeading + (step * (double) i);
                LatLng pt = SphericalUtil.computeOffset(centre, radius, hdg);
                options.add(pt);
            }
            try {

                // Dash 30 and Gap 5 are lengths in pixels. If addPolyline throws
                // IllegalStateException, the exception is printed and no new arc is shown.
                droppingPointsLine = googleMap.addPolyline(options.width(10).color(context.getResources().getColor(R.color.blue_dark_3)).geodesic(true).pattern(pattern));

            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }
    }

}
