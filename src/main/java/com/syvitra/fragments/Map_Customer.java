/*
 * Hosts the one GoogleMap behind the customer screens and routes map work from local broadcasts to
 * the ride, POI and rental handlers. The receiver lives from onCreate to onDestroy, longer than
 * the MapView, which exists only between onCreateView and onDestroyView. Work that arrives while
 * no map is ready goes through whenMapReady into pendingMapJobs, keyed by kind. onMapReady builds
 * the handlers, marks the customer and then drains that queue in order. Marker taps and the
 * booking broadcast move the host to other screens through FragmentToggleListener status numbers.
 */
package com.syvitra.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.CustomerVehicleData;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RentalHub;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderDistributionData;
import com.syvitra.R;
import com.syvitra.Utills.AppSettingsHandler;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.MapHandler_POIs;
import com.syvitra.Utills.MapHandler_Rental;
import com.syvitra.Utills.MapHandler_Rides;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.fragments.Delivery.MedicalMerchants.MedicalMerchant;
import com.syvitra.fragments.Delivery.SkuMappedMerchants.DeliveryMerchant;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The map screen behind Home (status 101). It owns the one GoogleMap and hands it to the ride,
 * POI and rental map handlers, and it receives the map broadcasts of the other screens and
 * services. What needs the map and arrives before the map is ready is kept, the latest of each
 * kind, and applied in arrival order once the map is ready.
 */
public class Map_Customer extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Key under which the MapView's own saved state is nested inside the fragment's saved state.
     */
    private static final String MAP_VIEW_BUNDLE = "MapViewBundle";
    /**
     * Shared instance handed out by getInstance, created on the first call and reused after that.
     */
    private static Map_Customer mThis;

    private MapView mMapView;
    private GoogleMap googleMap;
    private MapHandler_Rides mapHandlerRides;
    private MapHandler_POIs mapHandlerPOIs;
    private MapHandler_Rental mapHandlerRental;
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Jobs waiting for a map, at most one per key. Insertion order is kept, and whenMapReady
     * re-inserts a replaced key at the end. Route, then mapData, then route again therefore runs
     * mapData first and the newest route second.
     */
    private final LinkedHashMap<String, Runnable> pendingMapJobs = new LinkedHashMap<>();

    public Map_Customer() {
    }

    public static Map_Customer getInstance() {
        if (mThis == null) {
            mThis = new Map_Customer();
        }
        return mThis;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener stays null when the host does not implement FragmentToggleListener, and
        // every navigation below checks for that.
        if (context instanceof FragmentToggleListener) {
            mFragmentToggleListener = (FragmentToggleListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Registration happens here and not in onCreateView, so broadcasts still arrive while the
        // view is gone and are queued until a new map is ready. onDestroy removes the
        // registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syvitra.madhatters.NEW_RIDER_DISTRIBUTION");
        filter.addAction("com.syvitra.madhatters.NEW_SINGLE_RIDER_LOCATION");
        filter.addAction("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
        filter.addAction("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
        filter.addAction("com.syvitra.madhatters.ACTION_DRAW_ROUTE");
        filter.addAction("com.syvitra.madhatters.ACTION_DRAW_CURRENT_LOCATION");
        filter.addAction("com.syvitra.madhatters.ACTION_END_POINT_FOCUSED");
        filter.addAction("com.syvitra.madhatters.ACTION_NEW_RIDE_PICKUP_DROP");
        filter.addAction("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mapReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_map_customer, container, false);
        mMapView = view.findViewById(R.id.mapView);
        // MapView needs its lifecycle calls forwarded by hand. It starts from the nested bundle
        // saved in onSaveInstanceState, or from nothing on a first start.
        mMapView.onCreate(bundle == null ? null : bundle.getBundle(MAP_VIEW_BUNDLE));
        MapsInitializer.initialize(requireContext().getApplicationContext());
        // The map comes back asynchronously in onMapReady; until then googleMap is null and map
        // work is queued.
        mMapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map view is paused before the fragment, the reverse of the order used in onResume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mMapView is null after onDestroyView, so there may be no map state to save.
        if (mMapView != null) {
            Bundle mapState = new Bundle();
            mMapView.onSaveInstanceState(mapState);
            outState.putBundle(MAP_VIEW_BUNDLE, mapState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        // The map goes with the view: until a new one is ready, map jobs are kept again.
        mMapView.onDestroy();
        // Clearing googleMap and mapHandlerRides is what makes whenMapReady queue jobs again
        // instead of running them on a destroyed map.
        mMapView = null;
        googleMap = null;
        mapHandlerRides = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mapReceiver);
        super.onDestroy();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        // The callback can come after the fragment was detached. requireContext would then throw,
        // so the map is left unconfigured.
        if (!isAdded()) {
            return;
        }
        Log.i("Map_Customer", "onMapReady");
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.setTrafficEnabled(false);
        googleMap.setBuildingsEnabled(false);
        // Zooming in stops at level 19.
        googleMap.setMaxZoomPreference(19);
        googleMap.setOnMarkerClickListener(this);
        // setMyLocationEnabled throws a SecurityException without a location permission, so the
        // blue dot is only turned on when fine or coarse location is granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        // The POI and rental handlers keep the map in static fields, so the handlers other screens
        // create without a map (BottomTab, Home) draw on this one. Their listener is left to
        // BottomTab: the first non-null listener is the one they keep.
        mapHandlerRides = new MapHandler_Rides(requireContext(), requireActivity(), googleMap);
        mapHandlerPOIs = new MapHandler_POIs(requireContext(), requireActivity(), googleMap, null);
        mapHandlerRental = new MapHandler_Rental(requireContext(), requireActivity(), googleMap, null);

        // The customer marker is placed only when LocationHandler returns a location. A later
        // ACTION_DRAW_CURRENT_LOCATION can still place it.
        Location location = new LocationHandler(requireContext()).getNewLocation();
        if (location != null) {
            mapHandlerRides.addCustomerMarker(location);
        }

        // The queue is copied and cleared before the jobs run. A job never lands back in it,
        // because googleMap and mapHandlerRides are set by now and whenMapReady runs it at once.
        ArrayList<Runnable> jobs = new ArrayList<>(pendingMapJobs.values());
        pendingMapJobs.clear();
        for (Runnable job : jobs) {
            job.run();
        }
    }

    /**
     * Moves the camera to the location and marks it. Before the map is ready the latest location
     * is kept for it.
     */
    public void animateToCurrentLocation(final Location location) {
        // A null location is dropped and is not queued.
        if (location == null) {
            return;
        }
        // Only the latest location is kept under "currentLocation", so a burst of fixes before the
        // map is ready animates once.
        whenMapReady("currentLocation", new Runnable() {
            @Override
            public void run() {
                mapHandlerRides.animateToCurrentLocation(location);
            }
        });
    }

    /** Runs the job now if the map is ready, else keeps it (replacing an older one of the same key). */
    private void whenMapReady(String key, Runnable job) {
        // Both the map and the rides handler must be set. Between onDestroyView and the next
        // onMapReady neither is, and jobs wait.
        if (googleMap != null && mapHandlerRides != null) {
            job.run();
        } else {
            // Removing first moves the key to the end of the order; a plain put would keep the
            // older job's position.
            pendingMapJobs.remove(key);
            pendingMapJobs.put(key, job);
        }
    }

    private final BroadcastReceiver mapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("Map_Customer", "received " + action);
            if ("com.syvitra.madhatters.NEW_RIDER_DISTRIBUTION".equals(action)) {
                // The extra holds a JSON object as text. It is parsed only when the job runs, and
                // a parse failure is printed and the job does nothing.
                final String riders = intent.getStringExtra("key");
                if (riders != null) {
                    whenMapReady("riderDistribution", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mapHandlerRides.markRiderDistributionOnMap(new JSONObject(riders));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if ("com.syvitra.madhatters.NEW_SINGLE_RIDER_LOCATION".equals(action)) {
                final String rider = intent.getStringExtra("key");
                if (rider != null) {
                    whenMapReady("singleRider", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mapHandlerRides.markRiderOnMap(new JSONObject(rider));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if ("com.syvitra.madhatters.NEW_MAP_DATA_STATE".equals(action)) {
                // The defaults -2 and -1 match no tab in showMapData, so a broadcast without the
                // extras changes nothing on the map.
                final int tab = intent.getIntExtra("selectedTab", -2);
                final int category = intent.getIntExtra("selectedCategory", -1);
                whenMapReady("mapData", new Runnable() {
                    @Override
                    public void run() {
                        showMapData(tab, category);
                    }
                });
            } else if ("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION".equals(action)) {
                String poiID = intent.getStringExtra("poiID");
                // Merchant details come from MapHandler_POIs' static lookup and do not wait for
                // the map. A poiID with no known merchant is ignored.
                POI_Data merchant = poiID == null ? null : MapHandler_POIs.getPoiDetails(poiID);
                if (merchant != null) {
                    openMerchant(merchant);
                }
            } else if ("com.syvitra.madhatters.ACTION_DRAW_ROUTE".equals(action)) {
                final String startLat = intent.getStringExtra("startLat");
                final String startLon = intent.getStringExtra("startLon");
                final String endLat = intent.getStringExtra("endLat");
                final String endLon = intent.getStringExtra("endLon");
                // The start and end points are queued as one "route" job, so a newer route
                // replaces both.
                whenMapReady("route", new Runnable() {
                    @Override
                    public void run() {
                        // Each end is drawn only if both of its coordinates parse. A broadcast
                        // with only start coordinates draws just the pickup point (1002).
                        drawEndPoint(1002, startLat, startLon);
                        drawEndPoint(1003, endLat, endLon);
                    }
                });
            } else if ("com.syvitra.madhatters.ACTION_DRAW_CURRENT_LOCATION".equals(action)) {
                String lat = intent.getStringExtra("currentLat");
                String lon = intent.getStringExtra("currentLon");
                // Coordinates arrive as text and are used only when both parse. Otherwise nothing
                // moves.
                if (isCoordinate(lat) && isCoordinate(lon)) {
                    Location location = new Location("");
                    location.setLatitude(Double.parseDouble(lat));
                    location.setLongitude(Double.parseDouble(lon));
                    animateToCurrentLocation(location);
                }
            } else if ("com.syvitra.madhatters.ACTION_END_POINT_FOCUSED".equals(action)) {
                // Only a drawn marker can take the focus, so without a map there is nothing to do.
                if (googleMap != null && mapHandlerRides != null) {
                    // A missing type focuses the pickup marker; only 1003 picks the drop marker.
                    int type = intent.getIntExtra("type", 1002);
                    mapHandlerRides.animateToMarker(type == 1003 ? mapHandlerRides.droppingMarker : mapHandlerRides.pickupMarker);
                }
            } else if ("com.syvitra.madhatters.ACTION_NEW_RIDE_PICKUP_DROP".equals(action)) {
                // The key includes the type, so a pending pickup (pickupDrop1002) and a pending
                // drop (pickupDrop1003) are both kept rather than replacing each other. Missing
                // extras give type 0 at 0,0.
                final int type = intent.getIntExtra("type", 0);
                final double lat = intent.getDoubleExtra("lat", 0);
                final double lon = intent.getDoubleExtra("lon", 0);
                whenMapReady("pickupDrop" + type, new Runnable() {
                    @Override
                    public void run() {
                        mapHandlerRides.handlePickupDropReceiver(type, lat, lon);
                    }
                });
            } else if ("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED".equals(action)) {
                onBookingInitiated();
            }
        }
    };

    /**
     * The booking screens save the new status, then announce the booking. With a map, its snapshot
     * is saved for RiderAllotment, which the snapshot handler opens. Without one there is no
     * picture to take, so the saved status is handed to Home as it is.
     */
    private void onBookingInitiated() {
        // Without a ready map, the snapshot step is skipped and navigation goes straight to the
        // stored status.
        if (googleMap != null && mapHandlerRides != null) {
            mapHandlerRides.getMapSnapshot();
        } else if (mFragmentToggleListener != null) {
            // Any snapshot file left from earlier is removed, since no new one is taken for this
            // booking.
            requireContext().deleteFile("map_snap.png");
            mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(requireContext()).readRideStatus().rideSatus);
        }
    }

    /** Tabs as BottomTab numbers them: -1 clubbed, 1 rental (category 2 = cars), 2 and 5 merchants, 3 thellas. */
    private void showMapData(int tab, int category) {
        // Tab 1 shows vehicles and hides POIs, while every POI tab first clears the rental layer.
        // Tab 1 with category 2 shows four-wheelers; any other category, -1 included, shows
        // two-wheelers. Unknown tabs leave both layers as they were.
        if (tab == 1) {
            mapHandlerPOIs.hidePois();
            if (category == 2) {
                mapHandlerRental.show4Wheelers();
            } else {
                mapHandlerRental.show2Wheelers();
            }
        } else if (tab == 2 || tab == 5) {
            mapHandlerRental.clearData();
            mapHandlerPOIs.showMerchants(category);
        } else if (tab == 3) {
            mapHandlerRental.clearData();
            mapHandlerPOIs.showThellas(category);
        } else if (tab == -1) {
            mapHandlerRental.clearData();
            mapHandlerPOIs.showClubbedData();
        }
    }

    private void drawEndPoint(int type, String lat, String lon) {
        // Unparsable or missing coordinates skip this end without an error.
        if (isCoordinate(lat) && isCoordinate(lon)) {
            mapHandlerRides.handlePickupDropReceiver(type, Double.parseDouble(lat), Double.parseDouble(lon));
        }
    }

    /**
     * Accepts whatever Double.parseDouble accepts, surrounding spaces included. Null raises
     * NullPointerException there, which is caught and gives false.
     */
    private static boolean isCoordinate(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NullPointerException | NumberFormatException e) {
            return false;
        }
    }

    /** Opens a merchant the way the merchant lists do: medical (category 100) or delivery. */
    private void openMerchant(POI_Data merchant) {
        if (mFragmentToggleListener == null) {
            return;
        }
        // The stored wish list is emptied before a merchant opens, so the merchant screen starts
        // without items from an earlier visit.
        RideStatusData rideStatus = new SharedPreferencesHandler(requireContext()).readRideStatus();
        rideStatus.wishListStr = "";
        new SharedPreferencesHandler(requireContext()).saveRideStatus(rideStatus);
        // Category 100 merchants go to MedicalMerchant (status 172) with its mBitmapRC cleared;
        // all others go to DeliveryMerchant (status 1520). Both record ride type 200 first.
        if (merchant.CategoryID == 100) {
            MedicalMerchant.getInstance().mBitmapRC = null;
            MedicalMerchant.getInstance().setMapData(merchant);
            GlobalMethods.saveRideType(200, requireContext());
            mFragmentToggleListener.doFragmentToggle(172);
        } else {
            DeliveryMerchant.getInstance().setMapData(merchant);
            GlobalMethods.saveRideType(200, requireContext());
            mFragmentToggleListener.doFragmentToggle(1520);
        }
    }

    /**
     * A POI marker opens its merchant; a rider marker of a rider who is not available tells the
     * user so; a rental vehicle or hub opens the search's vehicle list (510110). Other markers keep
     * the map's default behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the tap, so the map's default info-window and camera move do not
        // happen.
        Object tag = marker.getTag();
        // Rental taps need a listener; without one they fall through to the checks below and end
        // with false.
        if ((tag instanceof CustomerVehicleData || tag instanceof RentalHub) && mFragmentToggleListener != null) {
            mFragmentToggleListener.doFragmentToggle(510110);
            return true;
        }
        if (tag instanceof POI_Data) {
            openMerchant((POI_Data) tag);
            return true;
        }
        // Rider markers carry their key as a String tag into distributionHM. Available riders and
        // unknown keys fall through to false and get the default behaviour.
        if (tag instanceof String && mapHandlerRides != null && mapHandlerRides.distributionHM != null) {
            RiderDistributionData rider = mapHandlerRides.distributionHM.get(tag);
            if (rider != null && rider.Status.compareToIgnoreCase(AppSettingsHandler.STATUS_AVAILABLE) != 0) {
                mapHandlerRides.showRiderBookedDialog();
                return true;
            }
        }
        return false;
    }
}
