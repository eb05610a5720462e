/*
 * Reads the cached hyperlocal map data (a JSON array of point entries from
 * SharedPreferencesHandler), parses each entry into a POI_Data and draws markers on the shared
 * GoogleMap for one chosen subset: favourites, clubbed entries, merchants or thellas of a
 * category, or hubs. Each show method first calls hidePois to remove the previous markers, then
 * rebuilds poiDataAL and a fresh LatLngBounds.Builder while adding markers, starts loadPoiIcons to
 * swap in downloaded logos one at a time, may pass the new list to the listener, and ends with
 * includePois to move the camera. filterData narrows the drawn markers by name and also searches
 * the full cached list built by createTotalList. The map, context, activity, listener and the POI
 * lists are static and shared by every instance, while builder and the logo-loading index are per
 * instance, so includePois and loadPoiIcons depend on a show or filter call made earlier on the
 * same instance.
 */
package com.syvitra.Utills;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.R;
import com.syvitra.interfaces.MapHandlerListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapHandler_POIs {
    private static GoogleMap googleMap;
    /**
     * Only showMerchants writes this field, reusing it for each entry it parses; after that loop
     * it refers to the last parsed entry, whether or not that entry got a marker.
     */
    POI_Data mData;
    private static Context context;
    private static Activity activity;
    /**
     * Gathers the positions of the markers drawn by the latest show or filter call on this
     * instance. includePois adds the user's point to it and builds the camera bounds, so it must
     * have been set by such a call first.
     */
    private LatLngBounds.Builder builder;
    /**
     * Static lists shared across instances. totalDataAL caches every parsed entry and is built
     * once by createTotalList. poiDataAL holds the entries currently drawn with markers and is
     * replaced by each show method. totalDataAL_Filtered holds the latest search result from
     * filterData, which always starts with a synthetic entry.
     */
    private static ArrayList<POI_Data> totalDataAL, totalDataAL_Filtered, poiDataAL;
    /**
     * Per instance: the entries of poiDataAL whose names matched the last filterData query. It is
     * rebuilt on each call.
     */
    private ArrayList<POI_Data> poiDataAL_Filtered;
    private static MapHandlerListener mMapHandlerListener;
    /**
     * Overwritten by each call to either createStoreMarker overload. createStaticStoreMarker uses
     * its own local view instead.
     */
    private ImageView markerImage;
    private boolean isDownloading = true;
    /**
     * Position in poiDataAL of the entry whose logo loadPoiIcons is fetching. Each show method and
     * filterData reset it to 0, and each finished or failed download advances it by one.
     */
    private int loadPoiIconsIndex = 0;
    /**
     * The entry at loadPoiIconsIndex. The Picasso callback reads it when the download ends to find
     * which marker gets the new icon.
     */
    private POI_Data loadPoiIconsStub;

    /**
     * Most shared state is static. The first non-null context is kept for good. A non-null
     * activity, googleMap or listener always replaces the previous one.
     */
    public MapHandler_POIs(Context context, Activity activity, GoogleMap googleMap, MapHandlerListener mapHandlerListener) {
        if (MapHandler_POIs.context == null){
            MapHandler_POIs.context = context;
        }
        if (activity != null){
            MapHandler_POIs.activity = activity;
        }

        if (googleMap != null){
            MapHandler_POIs.googleMap = googleMap;
        }
        if (mapHandlerListener != null){
            Log.i("MapHandlerListener", "init");
            MapHandler_POIs.mMapHandlerListener = mapHandlerListener;
        }

    }



    /**
     * Parses every cached entry but draws markers only for those with is_favourite true. Passing
     * true for fastMode skips the listener call; markers, logo loading and the camera move still
     * happen.
     */
    public void showFavouriteData(boolean fastMode ) {
        try {
            // Must run before poiDataAL is reassigned below, because hidePois reaches the old
            // markers through that list; once the list is replaced, those markers could no longer
            // be removed.
            hidePois();
            Log.i("TAB_MERCHANTS", "data: " + new SharedPreferencesHandler(context).readHyperlocalData().merchantCats);
            String totalData = new SharedPreferencesHandler(context).readHyperlocalData().mapData;
            // If mapData does not parse, or any entry lacks a required key, the JSONException
            // jumps to the catch at the end. Markers added before the bad entry stay on the map
            // and in poiDataAL, but no logo loading, listener call or camera move follows.
            JSONArray nearbyJA = new JSONArray(totalData);

            Log.i("showClubbedData", " total:" + nearbyJA.length());
            poiDataAL = new ArrayList<>();

            builder = new LatLngBounds.Builder();

            for (int i = 0; i < nearbyJA.length(); i++) {
                Log.i("showClubbedData", " Clubbed loop count - all: " + i);
                POI_Data data = new POI_Data();
                JSONObject jo = nearbyJA.getJSONObject(i);
                // The coordinates and distance are read as text and converted, so an entry with
                // "lat":"28.6" gives Lat 28.6.
                data.Lat = Double.valueOf((String) jo.getString("lat"));
                data.Lon = Double.valueOf((String) jo.getString("lon"));
                data.Distance = Double.valueOf((String) jo.getString("distance"));
                // poi_type picks the kind of entry: 0 sets isMerchant, 1 sets isThella and 2 sets
                // isHub. Any other value leaves all three false. is_club counts as clubbed only
                // when it equals 1.
                data.isClubbed = jo.getInt("is_club") == 1;
                data.isHub = jo.getInt("poi_type") == 2;

                data.isMerchant = jo.getInt("poi_type") == 0;
                data.isThella = jo.getInt("poi_type") == 1;
                data.poi_id = jo.getString("poi_id");
                data.poi_name = jo.getString("poi_name");
                data.poi_image_url = jo.getString("poi_image");
                data.address = jo.getString("address");
                data.phoneNumber = jo.getString("phone_number");
                data.contactNumber = jo.getString("contact_person");
                data.servicesJA = jo.getString("services");
                data.hub_city = jo.getString("city");
                data.hub_locality = jo.getString("locality");
                data.CategoryID = jo.getInt("category");
                data.isRegistered = jo.getBoolean("is_registered");
                data.isFavourite = jo.getBoolean("is_favourite");
                data.hasLogo = jo.getBoolean("has_logo");
                data.pinURL = jo.getString("logourl");
                // A missing or non-array related_poi falls back to "[]", so related_pois always
                // holds JSON array text and the missing key does not abort the whole parse.
                try {
                    data.related_pois = jo.getJSONArray("related_poi").toString();
                } catch (JSONException e) {
                    data.related_pois = "[]";
                    Log.e("", "no related");
                }

                Log.i("showClubbedData", " Clubbed loop count - all: " + "isClubbed" + data.isClubbed + "  CategoryID: "
                        + data.CategoryID + " poi_type: " + jo.getInt("poi_type"));
                // Entries that are not favourites are parsed and then dropped. They get no marker
                // and are not added to poiDataAL.
                if (data.isFavourite) {

                    LatLng latLng = new LatLng(data.Lat, data.Lon);
                    MarkerOptions markerOptions = new MarkerOptions();

                    // Sets the generic icon first, so a category that no branch below matches,
                    // such as 300, keeps this labelled default marker.
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(data.poi_name, R.drawable.ic_others, data.pinURL, data.hasLogo))).anchor(0.5f, 0.5f).position(latLng);

                    // An ID from the fixed list in hasStaticMarkerIcon gets a fixed drawable from
                    // getMarkerIcon, and its category is then ignored.
                    if (hasStaticMarkerIcon(data.poi_id)){
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStaticStoreMarker(data.poi_name, data.poi_id))).anchor(0.5f, 0.5f).position(latLng);

                    } else {

                        // Only category IDs 100–105 and 200–202 change the icon. Every other ID
                        // keeps the default set above.
                        if (data.CategoryID == 100) {
                            //Health Category
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(data.poi_name, R.drawable.ic_medical, data.pinURL, data.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (data.CategoryID == 101) {
                            //Food Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(data.poi_name, R.drawable.ic_food_map_new, data.pinURL, data.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (data.CategoryID == 102) {
                            //Grocery Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(data.poi_name, R.drawable.ic_grocery_map_new, data.pinURL, data.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (data.CategoryID == 103) {
                            //stationary Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(data.poi_name, R.drawable.ic_stationary_map, data.pinURL, data.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (data.CategoryID == 104) {
                            //Dairy Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(data.poi_name, R.drawable.ic_dairy_map, data.pinURL, data.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (data.CategoryID == 105) {
                            //Thella Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(data.poi_name, R.drawable.ic_local_thela, data.pinURL, data.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (data.CategoryID == 200) {

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(data.poi_name, R.drawable.ic_others, data.pinURL, data.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (data.CategoryID == 200) {
                            //Tea Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(data.poi_name, R.drawable.ic_tea, data.pinURL, data.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (data.CategoryID == 201) {
                            //Omelet Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(data.poi_name, R.drawable.ic_omlet, data.pinURL, data.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (data.CategoryID == 202) {
                            //Maggie Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(data.poi_name, R.drawable.ic_maggi, data.pinURL, data.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        }
                    }
                    // setTag stores the parsed entry on the marker, so the entry can be read back
                    // from a Marker with getTag.
                    data.mMarker = googleMap.addMarker(markerOptions);
                    data.mMarker.setTag(data);
                    poiDataAL.add(data);
                    // Only entries that got a marker go into the bounds, so the camera fits the
                    // drawn markers plus the user's point added in includePois.
                    builder.include(latLng);
                    Log.i("showClubbedData", " Clubbed loop count - only: " + data.mMarker.getPosition().latitude);
                }

            }

            // Starts the logo chain at the head of the new poiDataAL. The index carries over from
            // any earlier chain, so it has to be reset here.
            loadPoiIconsIndex = 0;
            loadPoiIcons();
            // The listener is told about the new set only when fastMode is false and at least one
            // favourite was drawn. An empty result sends nothing.
            if (!fastMode && mMapHandlerListener != null && poiDataAL != null && poiDataAL.size() > 0) {
                mMapHandlerListener.onNewPoiSet(poiDataAL);
            }
            includePois();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Draws a labelled marker into a bitmap. It inflates marker_layout, puts the given drawable
     * resource and name into it, measures the view at its natural size, lays it out and draws it
     * onto an ARGB_8888 bitmap of exactly that size. The logo URL is fetched later by
     * loadPoiIcons, not here.
     */
    private Bitmap createStoreMarker(String p_Name, int iconImageID, String logourl, boolean hasLogo) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.marker_layout, null);
        markerImage = (ImageView) marker.findViewById(R.id.marker_image);
        TextView markerText = (TextView) marker.findViewById(R.id.marker_text);

        markerImage.setImageResource(iconImageID);
        markerText.setText(p_Name);

        // Measuring with UNSPECIFIED lets the view size itself to its content. Layout must come
        // before draw, or the view has no bounds and draws nothing.
        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());

        // Bitmap.createBitmap throws IllegalArgumentException if the measured width or height is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);
        return bitmap;
    }

    /**
     * Same drawing steps as the overload above, but it uses an already downloaded bitmap as the
     * icon. loadPoiIcons calls it when a logo arrives.
     */
    private Bitmap createStoreMarker(String p_Name, Bitmap icon) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.marker_layout, null);
        markerImage = (ImageView) marker.findViewById(R.id.marker_image);
        TextView markerText = (TextView) marker.findViewById(R.id.marker_text);

        markerImage.setImageBitmap(icon);
        markerText.setText(p_Name);

        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);
        return bitmap;
    }

    /**
     * Same drawing steps, with the icon chosen by getMarkerIcon from the point's ID. It uses a
     * local ImageView, so the markerImage field is not touched.
     */
    private Bitmap createStaticStoreMarker(String p_Name, String p_ID) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.marker_layout, null);
        ImageView markerImage = (ImageView) marker.findViewById(R.id.marker_image);
        TextView markerText = (TextView) marker.findViewById(R.id.marker_text);

        markerImage.setImageResource(getMarkerIcon(p_ID));
        markerText.setText(p_Name);

        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);
        return bitmap;
    }

    /**
     * Checks the ID against a fixed list of ten IDs, ignoring case. It returns true on the first
     * match and false if nothing matches.
     */
    private boolean hasStaticMarkerIcon(String p_id){
        String[] names = {"bhm00447", "bhm00448", "bhm00449", "bhm00450", "bhm00451", "bhm00452", "bhm00453", "bhm00028", "bhm00454", "bhm00041"};

        for (int i = 0; i < names.length; i++){
            if (names[i].compareToIgnoreCase(p_id) == 0){
                return true;
            }
        }

        return false;
    }

    /**
     * Maps each listed ID to its drawable. Unlike hasStaticMarkerIcon, the switch compares
     * exactly, so an ID that matches only when case is ignored falls through to the default below.
     */
    private int getMarkerIcon(String p_id){
        switch (p_id){
            case "bhm00447":
                return R.drawable.dominos;
            case "bhm00448":
                return R.drawable.banjaara;
            case "bhm00449":
                return R.drawable.milan_punjab;
            case "bhm00450":
                return R.drawable.mugal_zaika;
            case "bhm00451":
                return R.drawable.starbucks;
            case "bhm00452":
                return R.drawable.starbucks;
            case "bhm00453":
                return R.drawable.ccd;
            case "bhm00028":
                return R.drawable.wellness;
            case "bhm00454":
                return R.drawable.dominos;
            case "bhm00041":
                return R.drawable.godrej;
        }

        // Any unlisted ID gets this same drawable, which is also used for two of the listed IDs.
        return R.drawable.dominos;
    }

    /**
     * Parses every cached entry once and keeps the result in static totalDataAL. Later calls
     * return that cached list even if mapData has changed since.
     */
    public ArrayList<POI_Data> createTotalList(){
        if (totalDataAL != null){
            return totalDataAL;
        }else {
            try {
                // If mapData itself does not parse, the exception comes before totalDataAL is
                // created, so null is returned and the next call tries again.
                String totalData = new SharedPreferencesHandler(context).readHyperlocalData().mapData;
                JSONArray nearbyJA = new JSONArray(totalData);

                Log.i("createTotalList", " total:" + nearbyJA.length());
                totalDataAL = new ArrayList<>();

                for (int i = 0; i < nearbyJA.length(); i++) {
                    POI_Data data = new POI_Data();
                    JSONObject jo = nearbyJA.getJSONObject(i);
                    data.Lat = Double.valueOf((String) jo.getString("lat"));
                    data.Lon = Double.valueOf((String) jo.getString("lon"));
                    data.Distance = Double.valueOf((String) jo.getString("distance"));
                    data.isClubbed = jo.getInt("is_club") == 1;
                    data.isHub = jo.getInt("poi_type") == 2;

                    data.isMerchant = jo.getInt("poi_type") == 0;
                    data.isThella = jo.getInt("poi_type") == 1;
                    data.poi_id = jo.getString("poi_id");
                    data.poi_name = jo.getString("poi_name");
                    data.poi_image_url = jo.getString("poi_image");
                    data.address = jo.getString("address");
                    data.phoneNumber = jo.getString("phone_number");
                    data.contactNumber = jo.getString("contact_person");
                    data.servicesJA = jo.getString("services");
                    data.hub_city = jo.getString("city");
                    data.hub_locality = jo.getString("locality");
                    data.CategoryID = jo.getInt("category");
                    data.isRegistered = jo.getBoolean("is_registered");
                    data.isFavourite = jo.getBoolean("is_favourite");
                    data.hasLogo = jo.getBoolean("has_logo");
                    data.pinURL = jo.getString("logourl");
                    try {
                        data.related_pois = jo.getJSONArray("related_poi").toString();
                    }catch (JSONException e){
                        data.related_pois = "[]";
                        Log.e("", "no related");
                    }


                    // If a later entry throws, the catch leaves totalDataAL holding only the
                    // entries before it. Because that list is now non-null, it is returned as is
                    // by every later call.
                    totalDataAL.add(data);

                }

                return totalDataAL;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return totalDataAL;
    }

    /**
     * Draws markers for entries with is_club equal to 1. The icons here are plain drawables with
     * no name label. has_logo and logourl are not read, so hasLogo keeps the value POI_Data gives
     * a new object, and loadPoiIcons fetches logos only for entries where it is true.
     */
    public void showClubbedData() {
        try {
            hidePois();
            String totalData = new SharedPreferencesHandler(context).readHyperlocalData().mapData;
            JSONArray nearbyJA = new JSONArray(totalData);

            Log.i("showClubbedData", " total:" + nearbyJA.length());
            poiDataAL = new ArrayList<>();

            builder = new LatLngBounds.Builder();

            for (int i = 0; i < nearbyJA.length(); i++) {
                Log.i("showClubbedData", " Clubbed loop count - all: " + i);
                POI_Data data = new POI_Data();
                JSONObject jo = nearbyJA.getJSONObject(i);
                data.Lat = Double.valueOf((String) jo.getString("lat"));
                data.Lon = Double.valueOf((String) jo.getString("lon"));
                data.Distance = Double.valueOf((String) jo.getString("distance"));
                data.isClubbed = jo.getInt("is_club") == 1;
                data.isHub = jo.getInt("poi_type") == 2;

                data.isMerchant = jo.getInt("poi_type") == 0;
                data.isThella = jo.getInt("poi_type") == 1;
                data.poi_id = jo.getString("poi_id");
                data.poi_name = jo.getString("poi_name");
                data.poi_image_url = jo.getString("poi_image");
                data.address = jo.getString("address");
                data.phoneNumber = jo.getString("phone_number");
                data.contactNumber = jo.getString("contact_person");
                data.servicesJA = jo.getString("services");
                data.hub_city = jo.getString("city");
                data.hub_locality = jo.getString("locality");
                data.CategoryID = jo.getInt("category");
                data.isRegistered = jo.getBoolean("is_registered");
                data.isFavourite = jo.getBoolean("is_favourite");
                try {
                    data.related_pois = jo.getJSONArray("related_poi").toString();
                }catch (JSONException e){
                    data.related_pois = "[]";
                    Log.e("", "no related");
                }

                Log.i("showClubbedData", " Clubbed loop count - all: " + "isClubbed" + data.isClubbed + "  CategoryID: " +
                        data.CategoryID + " poi_type: " + jo.getInt("poi_type"));
                // Non-clubbed entries are parsed and then dropped.
                if (data.isClubbed){

                    LatLng latLng = new LatLng(data.Lat, data.Lon);
                    MarkerOptions markerOptions = new MarkerOptions();
                    // Default icon for categories that no branch below matches.
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_others)).anchor(0.5f, 0.5f).position(latLng);

                    if (data.CategoryID == 100){
                        //Health Category
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_medical)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (data.CategoryID == 101){
                        //Food Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_food_map_new)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (data.CategoryID == 102){
                        //Grocery Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_grocery_map_new)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (data.CategoryID == 103){
                        //stationary Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_stationary_map)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (data.CategoryID == 104){
                        //Dairy Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dairy_map)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (data.CategoryID == 105){
                        //Thella Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_local_thela)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (data.CategoryID == 200){

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_others)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (data.CategoryID == 200){
                        //Tea Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tea_map)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (data.CategoryID == 201){
                        //Omelet Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_omlet_map)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (data.CategoryID == 202){
                        //Maggie Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maggi_map)).anchor(0.5f, 0.5f).position(latLng);
                    }

                    // Keeps the parsed entry on the marker as its tag, as in the other show
                    // methods.
                    data.mMarker = googleMap.addMarker(markerOptions);
                    data.mMarker.setTag(data);
                    poiDataAL.add(data);
                    builder.include(latLng);
                    Log.i("showClubbedData", " Clubbed loop count - only: " + data.mMarker.getPosition().latitude);
                }



            }

            loadPoiIconsIndex = 0;
            loadPoiIcons();
            // Unlike the other show methods, this one has no mode or category that suppresses the
            // listener. It is called whenever at least one clubbed entry was drawn.
            if (mMapHandlerListener != null && poiDataAL != null && poiDataAL.size() > 0){
                mMapHandlerListener.onNewPoiSet(poiDataAL);
            }
            includePois();
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Draws markers for merchants, meaning entries with poi_type 0. selectedCategory -1 shows
     * every merchant, and any other value shows only merchants with that category. For example,
     * 101 keeps a merchant with category 101 and drops one with 104. Only categories 100–105 have
     * their own icon here.
     */
    public void showMerchants(int selectedCategory) {

        try {
            hidePois();
            String totalData = new SharedPreferencesHandler(context).readHyperlocalData().mapData;
            Log.i("showMerchants", " Merchants:" + totalData);
            JSONArray nearbyJA = new JSONArray(totalData);

            Log.i("showMerchants-#", " Merchants:" + nearbyJA.length());
            poiDataAL = new ArrayList<>();

            builder = new LatLngBounds.Builder();

            for (int i = 0; i < nearbyJA.length(); i++) {
                Log.i("showMerchants-!!!", " Merchants: " + i);
                // Writes into the mData field rather than a local, so each iteration overwrites
                // the previous entry held there. Entries already added keep their own objects.
                mData = new POI_Data();
                JSONObject jo = nearbyJA.getJSONObject(i);
                Log.i("showMerchants-#", " Merchants:" + jo);
                mData.Lat = Double.valueOf((String) jo.getString("lat"));
                mData.Lon = Double.valueOf((String) jo.getString("lon"));
                mData.Distance = Double.valueOf((String) jo.getString("distance"));
                mData.isMerchant = jo.getInt("poi_type") == 0;
                mData.poi_id = jo.getString("poi_id");
                mData.poi_name = jo.getString("poi_name");
                mData.poi_image_url = jo.getString("poi_image");
                mData.address = jo.getString("address");
                mData.phoneNumber = jo.getString("phone_number");
                mData.contactNumber = jo.getString("contact_person");
                mData.servicesJA = jo.getString("services");
                mData.hub_city = jo.getString("city");
                mData.hub_locality = jo.getString("locality");
                mData.CategoryID = jo.getInt("category");
                mData.isRegistered = jo.getBoolean("is_registered");
                mData.isFavourite = jo.getBoolean("is_favourite");
                mData.hasLogo = jo.getBoolean("has_logo");
                mData.pinURL = jo.getString("logourl");
                try {
                    mData.related_pois = jo.getJSONArray("related_poi").toString();
                }catch (JSONException e){
                    mData.related_pois = "[]";
                    Log.e("", "no related");
                }

                Log.i("showMerchants-!!", " isMerchant: " + mData.isMerchant + "  CategoryID: " +
                        mData.CategoryID + " poi_type: " + jo.getInt("poi_type"));
                // A non-merchant entry is skipped even if its category matches selectedCategory.
                if (mData.isMerchant && (selectedCategory == mData.CategoryID || selectedCategory == -1)) {

                    LatLng latLng = new LatLng(mData.Lat, mData.Lon);
                    MarkerOptions markerOptions = new MarkerOptions();
                    // Default labelled marker, kept for categories outside 100–105 and for static
                    // IDs that have no match.
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(mData.poi_name, R.drawable.ic_others, mData.pinURL, mData.hasLogo))).anchor(0.5f, 0.5f).position(latLng);

                    if (hasStaticMarkerIcon(mData.poi_id)){
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStaticStoreMarker(mData.poi_name, mData.poi_id))).anchor(0.5f, 0.5f).position(latLng);

                    } else {

                        if (mData.CategoryID == 100) {
                            //Health Category
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(mData.poi_name, R.drawable.ic_medical, mData.pinURL, mData.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (mData.CategoryID == 101) {
                            //Food Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(mData.poi_name, R.drawable.ic_food_map_new, mData.pinURL, mData.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (mData.CategoryID == 102) {
                            //Grocery Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(mData.poi_name, R.drawable.ic_grocery_map_new, mData.pinURL, mData.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (mData.CategoryID == 103) {
                            //stationary Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(mData.poi_name, R.drawable.ic_stationary_map, mData.pinURL, mData.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (mData.CategoryID == 104) {
                            //Dairy Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(mData.poi_name, R.drawable.ic_dairy_map, mData.pinURL, mData.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        } else if (mData.CategoryID == 105) {
                            //Thella Category

                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(mData.poi_name, R.drawable.ic_local_thela, mData.pinURL, mData.hasLogo))).anchor(0.5f, 0.5f).position(latLng);
                        }
                    }

                    // Stores the entry on its marker, adds it to the drawn list and extends the
                    // camera bounds.
                    mData.mMarker = googleMap.addMarker(markerOptions);
                    mData.mMarker.setTag(mData);
                    poiDataAL.add(mData);
                    builder.include(latLng);
                    Log.i("showMerchants", " Merchants-2: " + mData.mMarker.getPosition().latitude);
                }


            }

            loadPoiIconsIndex = 0;
            loadPoiIcons();

            // The listener is called only for a specific category. With -1 the markers are drawn
            // but no set is sent, and the else branch just logs whether a listener exists.
            if (selectedCategory != -1 && mMapHandlerListener != null && poiDataAL != null && poiDataAL.size() > 0){
                mMapHandlerListener.onNewPoiSet(poiDataAL);
            } else {
                Log.i("MapHandlerListener", "null "+(mMapHandlerListener != null));
            }
            includePois();
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Fetches logos one entry at a time through a chain, not in parallel. Entries with hasLogo
     * false are skipped. Picasso loads pinURL, and both the success and failure callbacks advance
     * the index and call this method again until the end of poiDataAL. For example, with hasLogo
     * false, true, false: index 0 skips to 1 and its logo loads. The callback moves to 2, which
     * has no logo and is last, so the chain stops.
     */
    private void loadPoiIcons() {
        try {
            Log.i("ImageDownloadTask", "index: " + loadPoiIconsIndex);
            Log.i("ImageDownloadTask", "size: " + poiDataAL.size());
            // An empty poiDataAL makes get(0) throw IndexOutOfBoundsException, which the first
            // catch below handles, so no download starts.
            loadPoiIconsStub = poiDataAL.get(loadPoiIconsIndex);
            // Advances past entries without a logo but stops on the last one, so the check below
            // is still needed in case that last entry has no logo either.
            while (!loadPoiIconsStub.hasLogo && loadPoiIconsIndex + 1 < poiDataAL.size()) {
                loadPoiIconsIndex++;
                loadPoiIconsStub = poiDataAL.get(loadPoiIconsIndex);
            }
            if (loadPoiIconsStub.hasLogo) {
                Picasso.get().load(loadPoiIconsStub.pinURL)
                        .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Log.i("ImageDownloadTask", "Success");
                        // Replaces the marker's icon with a labelled bitmap built from the
                        // downloaded logo. It reads the shared loadPoiIconsStub field, not a
                        // captured copy.
                        loadPoiIconsStub.mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createStoreMarker(loadPoiIconsStub.poi_name, bitmap)));
                        // Only the success and failure callbacks move the chain forward, so the
                        // next download starts after the current one ends.
                        loadPoiIconsIndex++;
                        if (loadPoiIconsIndex < poiDataAL.size()){
                            loadPoiIcons();
                        } else {
                            Log.i("ImageDownloadTask", "onBitmapFailed");
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // A failed download leaves the marker's current icon in place and moves on
                        // to the next entry.
                        loadPoiIconsIndex++;
                        if (loadPoiIconsIndex < poiDataAL.size()){
                            loadPoiIcons();
                        } else {
                            Log.i("ImageDownloadTask", "onBitmapFailed");
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        } catch (IndexOutOfBoundsException | NullPointerException e1){ // also before any map data was shown (poiDataAL unset)
            e1.printStackTrace();
        } catch (java.lang.IllegalArgumentException e){
            e.printStackTrace();
            loadPoiIconsIndex++;
            if (loadPoiIconsIndex < poiDataAL.size()){
                loadPoiIcons();
            } else {
                Log.i("ImageDownloadTask", "onBitmapFailed");
            }
        }

    }


    /**
     * Draws a fixed hub icon for every entry with poi_type 2. Only the fields that the check and
     * the marker need are parsed here. Unlike the other show methods, it starts no logo loading
     * and calls no listener; it only moves the camera.
     */
    public void showHubs(){
        try {
            hidePois();
            String totalData = new SharedPreferencesHandler(context).readHyperlocalData().mapData;
            Log.i("showHubs", totalData);
            JSONArray nearbyJSONArray = new JSONArray(totalData);

            Log.i("showHubs", " Hubs:" + nearbyJSONArray.length());
            poiDataAL = new ArrayList<>();

            builder = new LatLngBounds.Builder();

            for (int i = 0; i < nearbyJSONArray.length(); i++) {
                POI_Data data = new POI_Data();
                JSONObject jo = nearbyJSONArray.getJSONObject(i);
                data.Lat = Double.valueOf((String) jo.getString("lat"));
                data.Lon = Double.valueOf((String) jo.getString("lon"));
                data.Distance = Double.valueOf((String) jo.getString("distance"));
                // Only the hub flag is set here. The merchant and thella flags keep their POI_Data
                // defaults.
                data.isHub = jo.getInt("poi_type") == 2;
                data.poi_id = jo.getString("poi_id");
                data.poi_name = jo.getString("poi_name");
                data.poi_image_url = jo.getString("poi_image");
                data.address = jo.getString("address");
                data.phoneNumber = jo.getString("phone_number");
                data.contactNumber = jo.getString("contact_person");
                data.servicesJA = jo.getString("services");
                data.hub_city = jo.getString("city");
                data.hub_locality = jo.getString("locality");
                data.CategoryID = jo.getInt("category");

                Log.i("showHubs-!", " isHub: " + data.isHub);
                if (data.isHub){

                    LatLng latLng = new LatLng(data.Lat, data.Lon);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_hub_s)).anchor(0.5f, 0.5f).position(latLng);

                    data.mMarker = googleMap.addMarker(markerOptions);
                    data.mMarker.setTag(data);
                    builder.include(latLng);
                    Log.i("showHubs", "added Hubs");
                    poiDataAL.add(data);
                }


            }
            Log.i("showHubs", "1!!!");
            includePois();
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Draws markers for thellas, meaning entries with poi_type 1. selectedCategory works as in
     * showMerchants: -1 shows all of them, and any other value shows only that category. Static
     * IDs get their fixed labelled marker. Categories 200–202 get plain drawable icons, and any
     * other category keeps the generic icon.
     */
    public void showThellas(int selectedCategory) {
        try {
            hidePois();
            String totalData = new SharedPreferencesHandler(context).readHyperlocalData().mapData;
            JSONArray nearbyJSONArray = new JSONArray(totalData);

            poiDataAL = new ArrayList<>();

            builder = new LatLngBounds.Builder();

            for (int i = 0; i < nearbyJSONArray.length(); i++) {
                POI_Data data = new POI_Data();
                JSONObject jo = nearbyJSONArray.getJSONObject(i);
                data.Lat = Double.valueOf((String) jo.getString("lat"));
                data.Lon = Double.valueOf((String) jo.getString("lon"));
                data.Distance = Double.valueOf((String) jo.getString("distance"));
                data.isThella = jo.getInt("poi_type") == 1;
                data.poi_id = jo.getString("poi_id");
                data.poi_name = jo.getString("poi_name");
                data.poi_image_url = jo.getString("poi_image");
                data.address = jo.getString("address");
                data.phoneNumber = jo.getString("phone_number");
                data.contactNumber = jo.getString("contact_person");
                data.servicesJA = jo.getString("services");
                data.hub_city = jo.getString("city");
                data.hub_locality = jo.getString("locality");
                data.CategoryID = jo.getInt("category");
                data.isRegistered = jo.getBoolean("is_registered");
                data.isFavourite = jo.getBoolean("is_favourite");
                try {
                    data.related_pois = jo.getJSONArray("related_poi").toString();
                }catch (JSONException e){
                    data.related_pois = "[]";
                    Log.e("", "no related");
                }

                // A thella whose category differs from selectedCategory is skipped unless the
                // filter is -1.
                if (data.isThella && (selectedCategory == data.CategoryID || selectedCategory == -1)) {
                    Log.i("showThellas-!", " isThella: " + data.isThella + " selectedCategory: " + selectedCategory);

                    LatLng latLng = new LatLng(data.Lat, data.Lon);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_others)).anchor(0.5f, 0.5f).position(latLng);

                    if (hasStaticMarkerIcon(data.poi_id)){
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createStaticStoreMarker(data.poi_name, data.poi_id))).anchor(0.5f, 0.5f).position(latLng);

                    } else {

                        if (data.CategoryID == 200){
                            //Tea Category

                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tea_map)).anchor(0.5f, 0.5f).position(latLng);
                        } else if (data.CategoryID == 201){
                            //Omelet Category

                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_omlet_map)).anchor(0.5f, 0.5f).position(latLng);
                        } else if (data.CategoryID == 202){
                            //Maggie Category

                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maggi_map)).anchor(0.5f, 0.5f).position(latLng);
                        }
                    }

                    data.mMarker = googleMap.addMarker(markerOptions);
                    data.mMarker.setTag(data);
                    builder.include(latLng);
                    Log.i("showThellas", "added Thellas "+data.poi_name);
                    poiDataAL.add(data);
                }
            }

            // Starts the logo chain. hasLogo is never read from the JSON here, so only entries
            // whose POI_Data default is true would be fetched.
            loadPoiIconsIndex = 0;
            loadPoiIcons();

            // As in showMerchants, the listener is called only for a specific category, and only
            // when something was drawn.
            if (selectedCategory != -1 && mMapHandlerListener != null && poiDataAL != null && poiDataAL.size() > 0){
                mMapHandlerListener.onNewPoiSet(poiDataAL);
            }

            includePois();
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Runs after the catch as well, so it is logged even when parsing stopped early.
        Log.i("filterData", "isNull: "+(poiDataAL == null));
    }

    /**
     * Runs a name search in two parts. First it removes every drawn marker and re-adds markers
     * only for entries in poiDataAL whose names contain the query, ignoring case. Then it searches
     * the full cached list. It returns an array that starts with a synthetic "Search On Google"
     * entry (ID "-100"), followed by every cached entry whose name matches. For example, the query
     * "tea" with cached names "Tea Point" and "Dairy" returns the synthetic entry and "Tea Point".
     */
    public Object[] filterData(String string) {
        Log.i("filterData", ""+string);
        poiDataAL_Filtered = new ArrayList<>();

        builder = new LatLngBounds.Builder();

        if (poiDataAL != null) {
            for (int i = 0; i < poiDataAL.size(); i++) {
                // Every marker is removed before the name test, so non-matching entries lose their
                // marker but stay in poiDataAL. Matches are collected separately in
                // poiDataAL_Filtered.
                poiDataAL.get(i).mMarker.remove();
                String itemTitle = poiDataAL.get(i).poi_name;
                // An empty query matches every name, since every string contains "", so every
                // marker is redrawn.
                if (itemTitle.toLowerCase().contains(string.toLowerCase())) {

                    LatLng latLng = new LatLng(poiDataAL.get(i).Lat, poiDataAL.get(i).Lon);
                    MarkerOptions markerOptions = new MarkerOptions();
                    // The redrawn markers use plain drawables with no name label, even for entries
                    // first drawn with a labelled bitmap.
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_others)).anchor(0.5f, 0.5f).position(latLng);

                    if (poiDataAL.get(i).CategoryID == 100){
                        //Health Category
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_medical)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (poiDataAL.get(i).CategoryID == 101){
                        //Food Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_food)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (poiDataAL.get(i).CategoryID == 102){
                        //Grocery Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_grocery_map_new)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (poiDataAL.get(i).CategoryID == 103){
                        //stationary Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_stationary)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (poiDataAL.get(i).CategoryID == 104){
                        //Dairy Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dairy_map)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (poiDataAL.get(i).CategoryID == 105){
                        //Thella Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_local_thela)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (poiDataAL.get(i).CategoryID == 200){

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_others)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (poiDataAL.get(i).CategoryID == 200){
                        //Tea Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tea)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (poiDataAL.get(i).CategoryID == 201){
                        //Omelet Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_omlet)).anchor(0.5f, 0.5f).position(latLng);
                    } else if (poiDataAL.get(i).CategoryID == 202){
                        //Maggie Category

                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maggi)).anchor(0.5f, 0.5f).position(latLng);
                    }

                    // The new marker replaces the entry's reference to its removed one, so a later
                    // hidePois removes the marker that is actually shown.
                    poiDataAL.get(i).mMarker = googleMap.addMarker(markerOptions);
                    poiDataAL.get(i).mMarker.setTag(poiDataAL.get(i));
                    builder.include(latLng);
                    poiDataAL_Filtered.add(poiDataAL.get(i));
                }

                // Runs once for every entry in the loop, matched or not. Each call animates the
                // camera to the bounds gathered so far plus the user's point, and the last call
                // covers all matches.
                includePois();
            }
        }else {
            Log.i("filterData", "poi data null");
        }

        // Builds the cache on first use, or returns it unchanged after that.
        totalDataAL = createTotalList();
        totalDataAL_Filtered = new ArrayList<>();

        // Placeholder entry that always comes first in the result, so the returned array is never
        // empty and its size is at least 1.
        POI_Data data = new POI_Data();
        data.poi_name = "Search On Google";
        data.poi_id = "-100";
        data.Distance = 0.0;

        totalDataAL_Filtered.add(data);

        if (totalDataAL != null) {
            for (int i = 0; i < totalDataAL.size(); i++) {
                String itemTitle = totalDataAL.get(i).poi_name;
                if (itemTitle.toLowerCase().contains(string.toLowerCase())) {
                    totalDataAL_Filtered.add(totalDataAL.get(i));
                }
            }
        }

        // Restarts the logo chain over poiDataAL, which still holds every previously drawn entry
        // and not only the matches.
        loadPoiIconsIndex = 0;
        loadPoiIcons();

        // totalDataAL_Filtered always holds at least the placeholder, so in practice only the
        // empty-query check and the listener check decide whether the listener is called.
        if (!string.isEmpty() && mMapHandlerListener != null && totalDataAL_Filtered != null && totalDataAL_Filtered.size() > 0){
            mMapHandlerListener.onNewPoiSet(totalDataAL_Filtered);
        }

        return totalDataAL_Filtered.toArray();
    }


    /**
     * Removes the marker of each drawn entry and then empties poiDataAL in place, keeping the same
     * list object. Every entry the show methods put into that list has a marker, and the loop
     * depends on this. A null poiDataAL, as on first use, does nothing.
     */
    public void hidePois(){
        if (poiDataAL != null) {
            for (int i = 0; i < poiDataAL.size(); i++) {
                poiDataAL.get(i).mMarker.remove();
                Log.i("hidePois-!", "removed " + i);
            }
            poiDataAL.clear();
        }
    }

    /**
     * Adds the user's point to builder, then animates the camera to fit all the gathered points.
     * It needs builder from an earlier show or filter call on this instance, and a non-null static
     * activity to read the screen size. If context is null, nothing happens.
     */
    public void includePois() {
        Log.i("includePois", "!!!"+builder.toString());
        if (context != null) {
            RideStatusData mRideStatusData = new SharedPreferencesHandler(context).readRideStatus();

            // With no saved ride start, the current location from LocationHandler is used instead.
            // If that is null as well, no user point is added.
            if (mRideStatusData.Start_lat.isEmpty()) {
                LocationHandler lh = new LocationHandler(context);
                Location loc = lh.getNewLocation();
                if (loc != null) {
                    LatLng mLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                    builder.include(mLatLng);
                }
            } else {
                // A saved ride start is included as text converted to double, so a ride in
                // progress keeps its starting point in view.
                LatLng mLatLng = new LatLng(Double.valueOf(mRideStatusData.Start_lat), Double.valueOf(mRideStatusData.Start_lon));
                builder.include(mLatLng);
            }

            try {
                // build() throws IllegalStateException when no point was included. That happens
                // with nothing drawn and no location, and the catch then leaves the camera where
                // it is.
                LatLngBounds bounds = builder.build();
                int width = activity.getResources().getDisplayMetrics().widthPixels;
                int height = activity.getResources().getDisplayMetrics().heightPixels;
                int padding = (int) (width * 0.25); // offset from edges of the map, 25% of screen width

                // Fits the bounds into a full-screen-sized area. On a 1080×1920 display, for
                // example, the padding is 270 px on each side.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                googleMap.animateCamera(cu);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Static lookup of one entry by ID. It parses the cached mapData again on every call, compares
     * IDs ignoring case, and returns the first match. It returns null when nothing matches or when
     * a parse error stops the scan before a match. Logo fields are not read, so hasLogo and pinURL
     * keep their POI_Data defaults in the result.
     */
    public static POI_Data getPoiDetails (String p_id){
        try {
            String merchantData = new SharedPreferencesHandler(null).readHyperlocalData().mapData;
            JSONArray merchantJSONArray = new JSONArray(merchantData);

            Log.i("getPoiDetails", " for "+p_id);
            // This list is created but nothing is ever added to it; the search returns directly
            // from the loop.
            ArrayList<POI_Data> allDataAL = new ArrayList<>();


            for (int i = 0; i < merchantJSONArray.length(); i++) {
                POI_Data data = new POI_Data();
                JSONObject jo = merchantJSONArray.getJSONObject(i);
                data.Lat = Double.valueOf((String) jo.getString("lat"));
                data.Lon = Double.valueOf((String) jo.getString("lon"));
                data.Distance = Double.valueOf((String) jo.getString("distance"));
                data.isClubbed = jo.getInt("is_club") == 1;
                data.isHub = jo.getInt("poi_type") == 2;

                data.isMerchant = jo.getInt("poi_type") == 0;
                data.isThella = jo.getInt("poi_type") == 1;
                data.poi_id = jo.getString("poi_id");
                data.poi_name = jo.getString("poi_name");
                data.poi_image_url = jo.getString("poi_image");
                data.address = jo.getString("address");
                data.phoneNumber = jo.getString("phone_number");
                data.contactNumber = jo.getString("contact_person");
                data.servicesJA = jo.getString("services");
                data.hub_city = jo.getString("city");
                data.hub_locality = jo.getString("locality");
                data.CategoryID = jo.getInt("category");
                data.isRegistered = jo.getBoolean("is_registered");
                data.isFavourite = jo.getBoolean("is_favourite");
                try {
                    data.related_pois = jo.getJSONArray("related_poi").toString();
                }catch (JSONException e){
                    data.related_pois = "[]";
                    Log.e("getPoiDetails", "no related");
                }

                // Every entry before the match is still fully parsed, so a missing key in an
                // earlier entry ends the search with null even when a matching entry comes later.
                if (data.poi_id.compareToIgnoreCase(p_id) == 0){
                    Log.e("getPoiDetails", "related"+data.poi_name);

                    Log.e("getPoiDetails", "related"+data.CategoryID);

                    return data;
                }

            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        Log.e("", "no related");

        return null;
    }
}
