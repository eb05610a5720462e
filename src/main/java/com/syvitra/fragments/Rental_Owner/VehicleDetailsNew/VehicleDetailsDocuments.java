/*
 * Lets the owner photograph two vehicle documents with the camera and keeps each picture as a
 * Base64 string under "rc" and "pollution" in a static JSONObject. Tapping an image view starts a
 * capture, and onActivityResult shows the returned bitmap and stores it at once. onPause writes
 * the current bitmaps, or "-1" where none was taken, and onResume redraws any stored picture.
 * Because the JSONObject and the singleton are static, the data outlives the fragment's view and
 * is read later through getInstance().getDocumentDetails().
 */
package com.syvitra.fragments.Rental_Owner.VehicleDetailsNew;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDetailsDocuments extends Fragment implements View.OnClickListener {
    /**
     * Static and shared by every instance; only getNewInstance replaces mThis and clears JO, so
     * pictures persist across view recreation.
     */
    private static VehicleDetailsDocuments mThis;
    private static JSONObject JO=new JSONObject();
    private ImageView rcIV, pollutionIV;
    /**
     * The two request codes tell onActivityResult which image view started the capture, so they
     * must stay distinct.
     */
    private int RC_IMAGE_REQUEST_CODE = 110;
    private int PC_IMAGE_REQUEST_CODE = 111;
    private Bitmap mBitmapRC,mBitmapPC;
    private int oldAppStatus=-1;

    /**
     * Creates the fragment lazily and returns the same object on every later call, so callers
     * always reach the one holding the bitmaps.
     */
    public static VehicleDetailsDocuments getInstance(){
        if(mThis == null) {
            mThis = new VehicleDetailsDocuments();
        }
        return mThis;
    }

    /**
     * Clears the shared document data and replaces the singleton, so the next getInstance returns
     * a fragment with no bitmaps.
     */
    public static VehicleDetailsDocuments getNewInstance(){
        JO=new JSONObject();
            mThis = new VehicleDetailsDocuments();
        return mThis;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("lifeCycle", "onPause "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
        // Saves the bitmaps into JO while the fragment is still valid, so onResume can redraw them
        // after the view is rebuilt.
        getDocumentDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("lifeCycle", "onResume  "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
        reTryReadStatus();
        try{
         if(JO==null){JO=new JSONObject();}
          // "-1" means no picture. Before the first onPause the keys are absent, so getString
          // throws and the catch skips both images, because both reads share one try.
          if(JO.getString("rc").compareToIgnoreCase("-1")!=0){
              mBitmapRC= GlobalMethods.decodeBase64(JO.getString("rc"));
              rcIV.setImageBitmap(mBitmapRC);
          }
            if(JO.getString("pollution").compareToIgnoreCase("-1")!=0){
                mBitmapPC= GlobalMethods.decodeBase64(JO.getString("pollution"));
                pollutionIV.setImageBitmap(mBitmapPC);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_documents, container, false);
        rcIV = view.findViewById(R.id.imageview_rc);
        pollutionIV = view.findViewById(R.id.imageview_pc);
        // Both image views route to onClick, which tells them apart by view id.
        rcIV.setOnClickListener(this);
        pollutionIV.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.i("lifeCycle", "onAttach  "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("lifeCycle", "onDetach  "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
    }

    @Override
    public void onClick(View v) {
        // Each branch starts a camera capture with its own request code, and the picture returns
        // through onActivityResult.
        switch (v.getId()) {
            case R.id.imageview_pc:
                Intent intPC = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intPC, PC_IMAGE_REQUEST_CODE);
                break;
            case R.id.imageview_rc:
                Intent intRC = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intRC, RC_IMAGE_REQUEST_CODE);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.i("lifeCycle", "onActivityResult "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
        Log.i("onActivityResult", ""+resultCode);
        // camera was cancelled or returned no picture
        if(data==null || data.getExtras()==null){
            return;
        }
        if(requestCode==RC_IMAGE_REQUEST_CODE){
            // Reads the "data" extra, the bitmap that ACTION_IMAGE_CAPTURE returns, then stores it
            // right away so JO matches the view before any onPause.
            mBitmapRC = (Bitmap) data.getExtras().get("data");
            rcIV.setImageBitmap(mBitmapRC);
            putDocument("rc", mBitmapRC);
        }
        else if(requestCode==PC_IMAGE_REQUEST_CODE){
            mBitmapPC = (Bitmap) data.getExtras().get("data");
            pollutionIV.setImageBitmap(mBitmapPC);
            putDocument("pollution", mBitmapPC);
        }
    }

    /**
     * Stores a newly taken picture in the shared JO so onResume shows it instead of an older one.
     */
    private void putDocument(String key, Bitmap bitmap) {
        // A missing bitmap leaves any earlier stored picture for this key in place.
        if (bitmap == null) {
            return;
        }
        try {
            if(JO==null){JO=new JSONObject();}
            JO.put(key, GlobalMethods.encodeTobase64(bitmap));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared JO itself, not a copy, after overwriting both keys from the current
     * bitmaps. With only the RC taken it holds {"rc": <Base64>, "pollution": "-1"}, which the
     * host's document check rejects. Returns null if JSON writing fails.
     */
    public JSONObject getDocumentDetails(){
        try {
            if(JO==null){JO=new JSONObject();}
            if(mBitmapRC!=null){
            JO.put("rc", GlobalMethods.encodeTobase64(mBitmapRC));
            }else{
                JO.put("rc","-1");
            }
            if(mBitmapPC!=null){
                JO.put("pollution",GlobalMethods.encodeTobase64(mBitmapPC));
            }else{
                JO.put("pollution","-1");
            }
            return JO;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e){
            Log.i("!isAllDataValidated", "Docs");
            e.printStackTrace();
        }
        return null;
    }

    private void reTryReadStatus() {
        // The Handler uses the calling thread's looper; the Runnable runs once, 1000 ms later, and
        // reads getContext() at that moment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              Log.i("lifeCycle", "rideStatus "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
            }
        }, 1000);
    }
}
