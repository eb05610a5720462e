/*
 * Lets the user photograph four sides of a vehicle (left, right, front, back) with the camera.
 * Each photo is kept as a string in a static JSONObject that every instance of the class shares. A
 * tap on an image view launches the camera with a per-side request code, and onActivityResult puts
 * the returned bitmap in the matching field and view. getImagesDetails then writes all four
 * bitmaps into JO, storing "-1" for any side with no photo; onPause saves the same way. onResume
 * reads JO back into bitmaps and views, so photos survive tab switches and new instances until
 * getNewInstance replaces JO.
 */
package com.syvitra.fragments.Rental_Owner.VehicleDetailsNew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDetailsImages extends Fragment implements View.OnClickListener {

    private ImageView leftIV,rightIV,frontIV,backIV;
    /**
     * getImagesDetails encodes only these four fields, so a side whose bitmap is null is saved as
     * "-1" even if JO held a photo for it before.
     */
    private Bitmap mBitmapLeft,mBitmapRight,mBitmapFront,mBitmapBack;
    private static VehicleDetailsImages mThis;
    /**
     * Static, so it outlives any one fragment object and is shared by all instances; only
     * getNewInstance replaces it.
     */
    private static JSONObject JO = new JSONObject();

    /**
     * onActivityResult uses these to tell which side a returned photo belongs to, so each must be
     * distinct.
     */
    private int LEFT_IMAGE_REQUEST_CODE = 110,RIGHT_IMAGE_REQUEST_CODE = 111, FRONT_IMAGE_REQUEST_CODE = 112,BACK_IMAGE_REQUEST_CODE = 113;


    public VehicleDetailsImages(){

    }

    //SINGLETON PATTERN
    public static VehicleDetailsImages getInstance(){

        // Reuses the existing fragment together with whatever JO holds; only the first call
        // creates one.
        if(mThis == null){
            mThis = new VehicleDetailsImages();
        }

        return mThis;
    }


    //Create A NEW INSTANCE FROM SCRATCH
    public static VehicleDetailsImages getNewInstance(){
        // JO is replaced first, which discards saved photos, so the new fragment's onResume finds
        // no keys and shows empty views.
        JO = new JSONObject();
        mThis = new VehicleDetailsImages();
        return mThis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_pictures, container, false);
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
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        getImagesDetails();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {

            if(JO == null)
                JO = new JSONObject();

            // A missing key throws JSONException, which skips this side and every later one; on a
            // fresh JO the "front" check fails at once and nothing is restored. Example: with only
            // left captured, JO holds "-1" for front, back and right, so only the left string is
            // decoded.
            if (JO.getString("front").compareToIgnoreCase("-1") != 0) {
                // Rebuilding the bitmap fields matters because getImagesDetails encodes from them;
                // without this, the next onPause would write "-1" over saved photos.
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

        }catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imageview_left:{
                // With no output URI given, the camera app returns only a small bitmap in the
                // result extras under "data", which onActivityResult reads.
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, LEFT_IMAGE_REQUEST_CODE);
                break;
            }
            case R.id.imageview_right:{
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, RIGHT_IMAGE_REQUEST_CODE);
                break;
            }
            case R.id.imageview_front:{
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, FRONT_IMAGE_REQUEST_CODE);
                break;
            }
            case R.id.imageview_back:{
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, BACK_IMAGE_REQUEST_CODE);
                break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera returns no data when the capture was cancelled
        if(data == null || data.getExtras() == null)
            return;

        // A request code that matches none of the four leaves every bitmap unchanged, yet JO is
        // still re-saved below.
        if(requestCode == LEFT_IMAGE_REQUEST_CODE){
            mBitmapLeft = (Bitmap) data.getExtras().get("data");
            leftIV.setImageBitmap(mBitmapLeft);
        }
        else if(requestCode == RIGHT_IMAGE_REQUEST_CODE){
            mBitmapRight = (Bitmap) data.getExtras().get("data");
            rightIV.setImageBitmap(mBitmapRight);
        }
        else if(requestCode == FRONT_IMAGE_REQUEST_CODE){
            mBitmapFront = (Bitmap) data.getExtras().get("data");
            frontIV.setImageBitmap(mBitmapFront);
        }
        else if(requestCode == BACK_IMAGE_REQUEST_CODE){
            mBitmapBack = (Bitmap) data.getExtras().get("data");
            backIV.setImageBitmap(mBitmapBack);
        }

        // Saving right away means JO already holds the new photo before the next onPause.
        getImagesDetails();
    }

    public JSONObject getImagesDetails(){

        try {

            // Each side is written separately; a null bitmap becomes the "-1" marker that onResume
            // skips.
            if (mBitmapFront != null)
                JO.put("front", GlobalMethods.encodeTobase64(mBitmapFront));
            else
                JO.put("front", "-1");

            if (mBitmapBack != null)
                JO.put("back", GlobalMethods.encodeTobase64(mBitmapBack));
            else
                JO.put("back", "-1");

            if (mBitmapLeft != null)
                JO.put("left", GlobalMethods.encodeTobase64(mBitmapLeft));
            else
                JO.put("left", "-1");

            if (mBitmapRight != null)
                JO.put("right", GlobalMethods.encodeTobase64(mBitmapRight));
            else
                JO.put("right", "-1");

            return JO;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.i("!isAllDataValidated", "Images");
            e.printStackTrace();
        }
        // null comes back only after a JSONException or NullPointerException, so callers get
        // either the full four-key object or nothing.
        return null;
    }


}
