/*
 * Lets the user photograph a vehicle from four sides and keeps those photos across the fragment's
 * pause and resume. Each of the four image views starts a camera capture with its own request
 * code, and onActivityResult places the returned thumbnail in the matching bitmap field.
 * getImagesDetails then encodes all four bitmaps into the static JSONObject JO, writing "-1" for
 * any side not yet taken. This happens after each capture and again in onPause. onResume decodes
 * JO back into the bitmaps and image views, so the view shows the stored photos even after it is
 * rebuilt or a new instance replaces the old one.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleImages extends Fragment implements View.OnClickListener {
    /**
     * Four distinct request codes, one per side, matched in onActivityResult to pick the bitmap
     * field and view to update.
     */
    private int LEFT_IMAGE_REQUEST_CODE =110;
    private int RIGHT_IMAGE_REQUEST_CODE =111;
    private int FRONT_IMAGE_REQUEST_CODE =112;
    private int BACK_IMAGE_REQUEST_CODE =113;

    private ImageView leftIV, rightIV, frontIV, backIV;

    private Bitmap mBitmapLeft ;
    private Bitmap mBitmapRight ;
    private Bitmap mBitmapFront ;
    private Bitmap mBitmapBack ;

    private static VehicleImages mThis = null;
    /**
     * Static, so its "front", "back", "left" and "right" entries survive new instances; each holds
     * an encoded image or "-1".
     */
    private static JSONObject JO = new JSONObject();

    public VehicleImages() {
    }

    /**
     * Returns the cached fragment, creating it only when none exists yet.
     */
    public static VehicleImages getInstance()
    {
        if(mThis == null)
        {
            mThis = new VehicleImages();
        }
        return mThis;
    }

    /**
     * Always replaces the cached fragment; JO is kept, so the new instance restores the old photos
     * on its first resume.
     */
    public static VehicleImages getNewInstance()
    {

        mThis = new VehicleImages();
        return mThis;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v =  inflater.inflate(R.layout.fragment_tab_pictures,container,false);

        leftIV = v.findViewById(R.id.imageview_left);
        rightIV = v.findViewById(R.id.imageview_right);
        frontIV = v.findViewById(R.id.imageview_front);
        backIV = v.findViewById(R.id.imageview_back);

        leftIV.setOnClickListener(this);
        rightIV.setOnClickListener(this);
        frontIV.setOnClickListener(this);
        backIV.setOnClickListener(this);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Snapshot taken on pause, refreshed after a capture, is what onResume decodes back into bitmaps.
        getImagesDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.i("validate-resume",""+JO.toString());
            if(JO == null)
            {
                JO = new JSONObject();
            }
            // Before any pause JO has none of the four keys, so this first getString throws a
            // JSONException, caught below, and nothing is restored. getImagesDetails always writes
            // all four keys, so after it has run every lookup succeeds.
            if (JO.getString("front").compareToIgnoreCase("-1") != 0) {
                // Storing the decoded bitmap back in the field keeps it from being written as "-1"
                // on the next getImagesDetails call.
                mBitmapFront = GlobalMethods.decodeBase64(JO.getString("front"));
                frontIV.setImageBitmap(mBitmapFront);
            }
            if (JO.getString("back").compareToIgnoreCase("-1") != 0) {
                mBitmapBack = GlobalMethods.decodeBase64(JO.getString("back"));
                backIV.setImageBitmap(mBitmapBack);
            }
            if (JO.getString("right").compareToIgnoreCase("-1") != 0) {
                mBitmapRight = GlobalMethods.decodeBase64(JO.getString("right"));
                rightIV.setImageBitmap(mBitmapRight);
            }
            if (JO.getString("left").compareToIgnoreCase("-1") != 0) {
                mBitmapLeft = GlobalMethods.decodeBase64(JO.getString("left"));
                leftIV.setImageBitmap(mBitmapLeft);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.imageview_left:{
                // Without an output URI the camera returns only a thumbnail Bitmap in the "data"
                // extra, which onActivityResult reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent,LEFT_IMAGE_REQUEST_CODE);
                break;
            }
            case R.id.imageview_right:{
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent,RIGHT_IMAGE_REQUEST_CODE);
                break;
            }
            case R.id.imageview_front:{
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent,FRONT_IMAGE_REQUEST_CODE);
                break;
            }
            case R.id.imageview_back:{
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent,BACK_IMAGE_REQUEST_CODE);
                break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Camera was cancelled or returned no picture
        if(data == null || data.getExtras() == null)
        {
            return;
        }
        // A request code that matches none of these branches changes no field, but the call below
        // still re-encodes the unchanged bitmaps.
        if(requestCode == LEFT_IMAGE_REQUEST_CODE)
        {
            mBitmapLeft = (Bitmap) data.getExtras().get("data");
            leftIV.setImageBitmap(mBitmapLeft);
        }
        else if(requestCode == RIGHT_IMAGE_REQUEST_CODE)
        {
            mBitmapRight = (Bitmap) data.getExtras().get("data");
            rightIV.setImageBitmap(mBitmapRight);
        }
        else if(requestCode == FRONT_IMAGE_REQUEST_CODE)
        {
            mBitmapFront = (Bitmap) data.getExtras().get("data");
            frontIV.setImageBitmap(mBitmapFront);
        }
        else if(requestCode == BACK_IMAGE_REQUEST_CODE)
        {
            mBitmapBack = (Bitmap) data.getExtras().get("data");
            backIV.setImageBitmap(mBitmapBack);
        }
        // Keep JO in step with the new photo, since onResume runs after this and restores from JO.
        getImagesDetails();

    }
    /**
     * Writes all four keys on each call, encoding every non-null bitmap and putting "-1" for each
     * null one. For example, with only the front photo taken, JO holds an encoded front image and
     * "-1" for back, left and right. It returns the static JO itself, or null if an exception cut
     * the writes short.
     */
    public JSONObject getImagesDetails()
    {
        try {

            if(mBitmapFront != null )
            {
                JO.put("front",GlobalMethods.encodeTobase64(mBitmapFront));
            }
            else {
                JO.put("front","-1");
            }

            if(mBitmapBack != null)
            {
                JO.put("back",GlobalMethods.encodeTobase64(mBitmapBack));
            }
            else {
                JO.put("back","-1");
            }

            if(mBitmapLeft != null)
            {
                JO.put("left",GlobalMethods.encodeTobase64(mBitmapLeft));
            }
            else {
                JO.put("left","-1");
            }


            if(mBitmapRight != null)
            {
                JO.put("right",GlobalMethods.encodeTobase64(mBitmapRight));
            }
            else {
                JO.put("right","-1");
            }

            return JO;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            // A NullPointerException here ends the writes partway, so some keys may keep older
            // values, and the caller gets null.
            Log.i("!isAllDataValidated","Images");
            e.printStackTrace();
        }
        return null;

    }
}
