/*
 * Shows the front, back, left and right photos of a listed vehicle and takes new ones from the
 * camera. Its starting data is the static JO, which VehicleDetailsHome fills through setJsonData.
 * onResume shows a side's fresh camera photo if there is one; otherwise it starts a downloadImage
 * task for each side whose value is not "-1". Tapping an image launches the camera, and
 * onActivityResult stores the returned bitmap and marks that side as captured, so later tasks
 * leave it alone. getImagesDetails writes every side back into JO for the save check in
 * VehicleDetailsHome.
 */
package com.syvitra.fragments.Rental_Owner.VehicleDetailsExisting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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

/**
 * A singleton like its siblings: JO is static and shared, while the bitmaps and captured flags
 * belong to the one instance.
 */
public class VehicleDetailsImages extends Fragment implements View.OnClickListener  {
    private static VehicleDetailsImages mThis ;

    /**
     * Replaced as a whole by setJsonData and changed in place by getImagesDetails, so the object
     * the home screen receives on save is this same one.
     */
    private static JSONObject JO = new JSONObject();
    private ImageView leftIV ,rightIV ,frontIV,backIV  ;
    /**
     * The request codes 110 to 113 tell onActivityResult which side a camera result belongs to.
     */
    private int LEFT_IMAGE_REQUEST_CODE     = 110;
    private int RIGHT_IMAGE_REQUEST_CODE    = 111;
    private int FRONT_IMAGE_REQUEST_CODE    = 112;
    private int BACK_IMAGE_REQUEST_CODE     = 113 ;

    private Bitmap mBitmapLeft  ;
    private Bitmap mBitmapRight ;
    private Bitmap mBitmapFront ;
    private Bitmap mBitmapBack  ;
    /**
     * Set only after a successful capture. A captured side's bitmap takes precedence over JO both
     * in onResume and in onPostExecute.
     */
    private boolean mCapturedFront, mCapturedBack, mCapturedLeft, mCapturedRight;


    public static VehicleDetailsImages getInstance() {
        if( mThis == null ){
            mThis = new VehicleDetailsImages();
        }
        return mThis;
    }

    /**
     * Static, so it can be called before this fragment's view exists; the new values are read at
     * the next onResume.
     */
    public static void setJsonData(JSONObject jsonObject) {
        JO = jsonObject ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_pictures, container, false);
        leftIV = (ImageView)view.findViewById(R.id.imageview_left);
        rightIV = (ImageView)view.findViewById(R.id.imageview_right);
        frontIV = (ImageView) view.findViewById(R.id.imageview_front);
        backIV = (ImageView) view.findViewById(R.id.imageview_back);
        leftIV.setOnClickListener(this);
        rightIV.setOnClickListener(this);
        frontIV.setOnClickListener(this);
        backIV.setOnClickListener(this);
        return view ;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Log.i( "setImageUrls", "onResume"+JO.toString() );
            // A side just photographed shows that photo again. Of the others, sides holding "-1"
            // are skipped, and each other side starts a task. Task types are 1
            // front, 2 back, 3 left, 4 right, unlike the order of the request codes. A missing key
            // throws, and the remaining sides are not started.
            if(mCapturedFront){
                frontIV.setImageBitmap(mBitmapFront);
            } else if(JO.getString("front").compareToIgnoreCase( "-1") != 0){
                Log.i( "setImageUrls", "front" );
                new downloadImage(1).execute();
            }
            if( mCapturedBack ){
                backIV.setImageBitmap(mBitmapBack);
            } else if( JO.getString("back").compareToIgnoreCase( "-1") != 0){
                Log.i( "setImageUrls", "back" );
                new downloadImage(2).execute();
            }
            if( mCapturedLeft ){
                leftIV.setImageBitmap(mBitmapLeft);
            } else if( JO.getString("left").compareToIgnoreCase( "-1") != 0){
                new downloadImage(3).execute();
            }
            if( mCapturedRight ){
                rightIV.setImageBitmap(mBitmapRight);
            } else if( JO.getString("right").compareToIgnoreCase( "-1") != 0){
                new downloadImage(4).execute();
            }
        } catch (JSONException e) {
            Log.i( "lifeCycle","onResume"+e.getMessage() );
            e.printStackTrace();
        }
        catch ( NullPointerException e){
            Log.i( "lifeCycle","onResume"+e.getMessage() );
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageview_back :
                // ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail bitmap in
                // the "data" extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),BACK_IMAGE_REQUEST_CODE );
                break;
            case R.id.imageview_front :
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),FRONT_IMAGE_REQUEST_CODE );
                break;
            case R.id.imageview_left :
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),LEFT_IMAGE_REQUEST_CODE );
                break;
            case R.id.imageview_right :
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),RIGHT_IMAGE_REQUEST_CODE );
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or a missing intent leaves the side's current image and flag
        // unchanged.
        if( resultCode != Activity.RESULT_OK || data == null ){
            return;
        }
        // Only this side's bitmap and flag change, so the other sides keep their downloaded or
        // captured images.
        if( requestCode == LEFT_IMAGE_REQUEST_CODE ){
            mBitmapLeft = (Bitmap) data.getExtras().get("data");
            mCapturedLeft = true;
            leftIV.setImageBitmap(mBitmapLeft);
        }
        else if( requestCode == RIGHT_IMAGE_REQUEST_CODE ){
            mBitmapRight = (Bitmap) data.getExtras().get("data") ;
            mCapturedRight = true;
            rightIV.setImageBitmap(mBitmapRight);
        }
        else if( requestCode == FRONT_IMAGE_REQUEST_CODE ){
            mBitmapFront = (Bitmap) data.getExtras().get("data") ;
            mCapturedFront = true;
            frontIV.setImageBitmap(mBitmapFront);
        }
        else if( requestCode == BACK_IMAGE_REQUEST_CODE ){
            mBitmapBack = (Bitmap) data.getExtras().get("data") ;
            mCapturedBack = true;
            backIV.setImageBitmap(mBitmapBack);
        }
    }

    /**
     * Each side becomes the base64 text of its current bitmap, whether captured or downloaded, or
     * "-1" when it has none; validateImages in VehicleDetailsHome counts those "-1" values.
     * Returns JO itself rather than a copy, and returns null only if a put throws.
     */
    public JSONObject getImagesDetails(){

        try {
            if( mBitmapFront != null ){
                JO.put("front", GlobalMethods.encodeTobase64( mBitmapFront ) );
            }
            else{
                JO.put("front", "-1" );
            }
            if( mBitmapBack != null ){
                JO.put("back", GlobalMethods.encodeTobase64( mBitmapBack ) );
            }
            else{
                JO.put("back", "-1" );
            }
            if( mBitmapLeft != null ){
                JO.put("left", GlobalMethods.encodeTobase64( mBitmapLeft ) );
            }
            else{
                JO.put("left", "-1" );
            }
            if( mBitmapRight != null ){
                JO.put("right", GlobalMethods.encodeTobase64( mBitmapRight ) );
            }
            else{
                JO.put("right", "-1" );
            }

            return JO;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Type selects the side: 1 front, 2 back, 3 left, 4 right. The side's stored value is passed
     * through GlobalMethods.encodeTobase64 off the main thread, and the result is decoded back to
     * a bitmap on the main thread.
     */
    public class downloadImage extends AsyncTask<String, Void, String> {
        int Type ;
        downloadImage(int type){
            Type = type ;
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try {
                if( Type == 1 ){
                    return GlobalMethods.encodeTobase64( JO.getString( "front") );
                }
                if( Type == 2 ){
                    return GlobalMethods.encodeTobase64( JO.getString( "back") );
                }
                if( Type == 3 ){
                    return GlobalMethods.encodeTobase64( JO.getString( "left") );
                }
                if( Type == 4 ){
                    return GlobalMethods.encodeTobase64( JO.getString( "right") );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached for a missing key or for a type outside 1 to 4.
            return "-1" ;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Drops the result if the user captured this side while the task ran, so a late task
            // does not replace a new photo.
            if( Type == 1 && !mCapturedFront ){
                mBitmapFront = GlobalMethods.decodeBase64(result);
                frontIV.setImageBitmap( mBitmapFront );
            }
            else if( Type == 2 && !mCapturedBack ){
                mBitmapBack = GlobalMethods.decodeBase64(result);
                backIV.setImageBitmap( mBitmapBack );
            }
            else if( Type == 3 && !mCapturedLeft ){
                mBitmapLeft = GlobalMethods.decodeBase64(result);
                leftIV.setImageBitmap( mBitmapLeft );
            }
            else if( Type == 4 && !mCapturedRight ){
                mBitmapRight = GlobalMethods.decodeBase64(result);
                rightIV.setImageBitmap( mBitmapRight );
            }

        }
    }

}
