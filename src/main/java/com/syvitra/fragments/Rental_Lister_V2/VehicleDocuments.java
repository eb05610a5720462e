/*
 * Lets the user photograph two vehicle documents and keeps both photos across the fragment's pause
 * and resume. A tap on either image view opens the camera, and onActivityResult shows the returned
 * thumbnail and writes it straight into the static JSONObject JO. onPause re-encodes both bitmaps
 * into JO through getDocumentDetails, and onResume decodes them back into the freshly inflated
 * image views. Because JO is static, the stored photos outlive any one instance, including one
 * made by getNewInstance. Each key holds either an encoded image or "-1" for no photo.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDocuments extends Fragment implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which image view started the camera; they only need
     * to differ from each other within this fragment.
     */
    private int RC_IMAGE_REQUEST_CODE =110;
    private int PC_IMAGE_REQUEST_CODE =111;
    private ImageView rcIV, pollutionIV;
    private Bitmap mBitmapRC ;
    private Bitmap mBitmapPC ;
    /**
     * Keys "rc" and "pollution" each hold the string from GlobalMethods.encodeTobase64, or "-1"
     * when there is no photo; onResume reads both keys and getDocumentDetails writes both.
     */
    private static JSONObject JO = new JSONObject();
    private static VehicleDocuments mThis = null;


    private int oldAppStatus = -1;

    public VehicleDocuments()
    {
        Log.i("validateCreate"," new copy ");
    }

    /**
     * Hands back the cached fragment, creating it on the first call; neither this method nor
     * getNewInstance resets JO.
     */
    public static VehicleDocuments getInstance()
    {
        if(mThis == null)
        {
            mThis = new VehicleDocuments();
            Log.i("validateCreate"," null ");
        }
        Log.i("validateCreate"," old copy ");
        return mThis;
    }

    public static VehicleDocuments getNewInstance()
    {

        mThis = new VehicleDocuments();

        return mThis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ride status is only logged here; the snapshot of the photos is the step that
        // matters.
        int rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus;
        Log.i("lifeCycle","onPause "+rideStatus);
        getDocumentDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("validate-resume",""+JO.toString());
        // Only schedules a log of the ride status one second later; it does not affect the restore
        // below.
        reTryReadStatus();
        try
        {
            if(JO == null)
            {
                JO = new JSONObject();
            }
            // On the first resume JO has no "rc" key, so getString throws a JSONException that is
            // caught below. Because the whole block is left, the pollution image is skipped too.
            // Once getDocumentDetails has run, both keys always exist.
            if (JO.getString("rc").compareToIgnoreCase("-1") != 0) {
                // The decoded bitmap goes back into the field so that the next pause re-encodes it
                // instead of writing "-1".
                mBitmapRC = GlobalMethods.decodeBase64(JO.getString("rc"));
                rcIV.setImageBitmap(mBitmapRC);
            }
            if (JO.getString("pollution").compareToIgnoreCase("-1") != 0) {
                mBitmapPC = GlobalMethods.decodeBase64(JO.getString("pollution"));
                pollutionIV.setImageBitmap(mBitmapPC);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v=inflater.inflate(R.layout.fragment_tab_documents,container,false);


        rcIV = v.findViewById(R.id.imageview_rc);
        pollutionIV = v.findViewById(R.id.imageview_pc);
        rcIV.setOnClickListener(this);
        pollutionIV.setOnClickListener(this);



        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        int rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus;
        Log.i("lifeCycle","onAttach  "+rideStatus);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        int rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus;
        Log.i("lifeCycle","onDetach  "+rideStatus);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.imageview_rc:{
                // With no output URI given, the camera app returns only a small thumbnail Bitmap
                // under the "data" extra, which onActivityResult reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent,RC_IMAGE_REQUEST_CODE);
                break;
            }
            case R.id.imageview_pc:{
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent,PC_IMAGE_REQUEST_CODE);
                break;
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        int rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus;
        Log.i("lifeCycle","onActivityResult "+rideStatus);
        Log.i("onActivityResult",""+resultCode);
        // Camera was cancelled or returned no picture
        if(data == null || data.getExtras() == null)
        {
            return;
        }
        // The result code is only logged; the target view is chosen by request code alone, and any
        // other code is ignored.
        if(requestCode == RC_IMAGE_REQUEST_CODE)
        {
            mBitmapRC = (Bitmap) data.getExtras().get("data");
            rcIV.setImageBitmap(mBitmapRC);
            // Stores the photo now because onResume runs after this method. It would otherwise
            // decode the older value that onPause left in JO and replace the new bitmap with it.
            storePhoto("rc", mBitmapRC);
        }
        else if(requestCode == PC_IMAGE_REQUEST_CODE)
        {
            mBitmapPC = (Bitmap) data.getExtras().get("data");
            pollutionIV.setImageBitmap(mBitmapPC);
            storePhoto("pollution", mBitmapPC);
        }
    }

    /**
     * Updates only the given key, writing "-1" for a null bitmap, and leaves the other document's
     * entry as it was.
     */
    private void storePhoto(String key, Bitmap bitmap)
    {
        try {
            JO.put(key, bitmap != null ? GlobalMethods.encodeTobase64(bitmap) : "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds both keys from the current bitmaps and returns the static JO itself, not a copy, so
     * later writes show through to the caller. It returns null only when an exception stops the
     * puts.
     */
    public JSONObject getDocumentDetails()
    {
        try {
            if(JO== null)
            {
                JO = new JSONObject();
            }
            if(mBitmapRC != null )
            {
                JO.put("rc", GlobalMethods.encodeTobase64(mBitmapRC));
            }
            else {
                JO.put("rc", "-1");
            }

            if(mBitmapPC != null)
            {
                JO.put("pollution",GlobalMethods.encodeTobase64(mBitmapPC));
            }
            else {
                JO.put("pollution", "-1");
            }

            return JO;
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (NullPointerException e) {

            Log.i("!isAllDataValidated","Docs");
            e.printStackTrace();
        }

        return null;

    }
    private void reTryReadStatus()
    {
        // A Handler built with no looper uses the calling thread's looper; onResume runs on the
        // main thread, so the runnable runs there too.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus;

                Log.i("lifeCycle","rideStatus "+rideStatus);
            }
        },1000);

    }
}
