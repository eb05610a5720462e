/*
 * Tab that shows and captures two vehicle document photos, stored under "rc" and "pollution" in a
 * static JSONObject that every instance shares, with "-1" meaning no image. Callers seed it with
 * setJsonData. onResume shows a photo already taken, or, when the stored value is not "-1", starts
 * a downloadImage task that converts the value off the main thread and shows the decoded bitmap.
 * Tapping an image opens the camera, and the returned thumbnail is kept and marked as captured so
 * that later downloads do not replace it. getDocumentDetails writes the current bitmaps back into
 * the same JSON.
 */
package com.syvitra.fragments.Rental_Owner.VehicleDetailsExisting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDetailsDocuments extends Fragment implements View.OnClickListener {

    private static VehicleDetailsDocuments mThis;
    private ImageView rcIV,pollutionIV;
    /**
     * Request codes tell onActivityResult which of the two images a camera result belongs to.
     */
    private int RC_IMAGE_REQUEST_CODE = 110;
    private int PC_IMAGE_REQUEST_CODE = 111;
    private Bitmap mBitmapRC, mBitmapPC;
    /**
     * Set only by a camera result; onResume and onPostExecute check them so that a photo the user
     * took wins over the stored image.
     */
    private boolean mCapturedRC, mCapturedPC;
    /**
     * Static, so every instance shares it and it outlives a recreated fragment; setJsonData
     * replaces it outright.
     */
    private static JSONObject JO = new JSONObject();
    private int oldAppStatus = -1;

    public static VehicleDetailsDocuments getInstance(){
        if(mThis == null){
            mThis = new VehicleDetailsDocuments();
        }
        return mThis;
    }

    public static void setJsonData(JSONObject json){
        JO = json;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("lifeCycle","onPause "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("lifeCycle","onResume"+JO.toString());
        try {
            if (mCapturedRC){
                rcIV.setImageBitmap(mBitmapRC);
            } else if (JO.getString("rc").compareToIgnoreCase("-1") != 0){
                new downloadImage(1).execute();
            }
            if (mCapturedPC){
                pollutionIV.setImageBitmap(mBitmapPC);
            } else if (JO.getString("pollution").compareToIgnoreCase("-1") != 0){
                new downloadImage(2).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException ie){
            ie.printStackTrace();
        }catch (NullPointerException ne){
            ne.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_documents, container, false);
        rcIV = (ImageView) view.findViewById(R.id.imageview_rc);
        pollutionIV = (ImageView) view.findViewById(R.id.imageview_pc);
        rcIV.setOnClickListener(this);
        pollutionIV.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("lifeCycle","onAttach  "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("lifeCycle","onDetach  "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageview_rc:
                // With no output URI, the camera returns only a small thumbnail bitmap in the
                // "data" extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RC_IMAGE_REQUEST_CODE);
                break;
            case R.id.imageview_pc:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),  PC_IMAGE_REQUEST_CODE);
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("lifeCycle","onActivityResult "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
        Log.i("onActivityResult",""+resultCode);
        // A cancelled capture or a result without extras returns early and leaves the current
        // image and flags as they were.
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        if (requestCode == RC_IMAGE_REQUEST_CODE) {
            mBitmapRC = (Bitmap) data.getExtras().get("data");
            mCapturedRC = true;
            rcIV.setImageBitmap(mBitmapRC);
        } else if (requestCode ==  PC_IMAGE_REQUEST_CODE) {
            mBitmapPC = (Bitmap) data.getExtras().get("data");
            mCapturedPC = true;
            pollutionIV.setImageBitmap(mBitmapPC);
        }
    }
    /**
     * Changes the shared JO in place and returns it, or returns null on JSONException. A bitmap
     * from either a capture or a download is encoded; with no RC bitmap the result holds
     * "rc":"-1".
     */
    public JSONObject getDocumentDetails(){
        try {
            if (mBitmapRC != null){
                JO.put("rc", GlobalMethods.encodeTobase64(mBitmapRC));
            }else {
                JO.put("rc", "-1");
            }
            if (mBitmapPC != null){
                JO.put("pollution", GlobalMethods.encodeTobase64(mBitmapPC));
            }else {
                JO.put("pollution", "-1");
            }
            return JO;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The Handler is bound to the calling thread's looper and logs the ride status once, 1000 ms
     * later.
     */
    private void reTryReadStatus(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.i("lifeCycle","rideStatus "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
            } //the time is in miliseconds
        }, 1000);
    }

    /**
     * Type 1 handles "rc" and type 2 handles "pollution". doInBackground returns "-1" for any
     * other type or when the key is missing.
     */
    public class downloadImage extends AsyncTask<String,Void,String> {
        int Type;
        downloadImage(int Type) {
            this.Type = Type;
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                if (Type == 1){
                    return GlobalMethods.encodeTobase64(JO.getString("rc"));
                }else if (Type == 2){
                    return GlobalMethods.encodeTobase64(JO.getString("pollution"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "-1";
        }
        @Override
        protected void onPostExecute(String base) {
            super.onPostExecute(base);
            if (Type == 1 && !mCapturedRC){
                mBitmapRC = GlobalMethods.decodeBase64(base);
                rcIV.setImageBitmap(mBitmapRC);
            }else if (Type == 2 && !mCapturedPC){
                mBitmapPC = GlobalMethods.decodeBase64(base);
                pollutionIV.setImageBitmap(mBitmapPC);
            }
        }
    }

}
