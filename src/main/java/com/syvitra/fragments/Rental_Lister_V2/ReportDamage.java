/*
 * Shows a bottom sheet where the user takes four photos (left, right, front, back) with the device
 * camera and keeps them as Base64 strings in a JSONObject shared by every instance. setupDialog
 * inflates the layout and wires the clicks. Each image click launches the camera with its own
 * request code, and onActivityResult stores the returned bitmap and rewrites all four keys through
 * getImagesDetails. onPause saves the same way, and onResume decodes every saved side back into
 * its view. Callers outside can replace the shared object with setVehicleData or empty it with
 * clearData.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDamage extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    /**
     * Single cached instance handed out by getInstance, so bitmaps held in its fields survive
     * between showings of the sheet.
     */
    private static ReportDamage mThis;

    // bottom sheet behaviour variables
    private BottomSheetBehavior mBottomSheetBehavior;

    // Views
    private ImageView closeIV,leftIV,rightIV,frontIV,backIV;
    private View bottomSheet;

    /**
     * One request code per side, so onActivityResult can tell which image view the camera result
     * belongs to.
     */
    private int LEFT_IMAGE_REQUEST_CODE = 110,RIGHT_IMAGE_REQUEST_CODE = 111, FRONT_IMAGE_REQUEST_CODE = 112, BACK_IMAGE_REQUEST_CODE = 113;
    private Bitmap mBitmapLeft, mBitmapRight, mBitmapFront, mBitmapBack;

    /**
     * Static, so the saved photos outlive any one fragment instance; keys are front, back, left
     * and right, each a Base64 string or "-1".
     */
    private static JSONObject JO = new JSONObject();

    /**
     * Instantiate or reuse the existing instance of the class
     * @return mThis
     */
    public static ReportDamage getInstance(){
        // Created lazily on the first call; every later call returns that same object.
        if(mThis==null){
            mThis = new ReportDamage();
        }
        return mThis;
    }

    // api call handler
    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;

    // main activity listener
    private FragmentToggleListener mFragmentToggleListener;

    /**
     * Dismisses the dialog once the sheet is swiped fully hidden, so no invisible dialog stays
     * open.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_report_damage, null);
        dialog.setContentView(contentView);
        // The content view's parent is the sheet container, and its CoordinatorLayout params carry
        // the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        // The callback is only attached when the container really uses a BottomSheetBehavior.
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = ((View) contentView.getParent());
        closeIV = contentView.findViewById(R.id.close);
        leftIV = contentView.findViewById(R.id.imageview_left);
        rightIV = contentView.findViewById(R.id.imageview_right);
        frontIV = contentView.findViewById(R.id.imageview_front);
        backIV = contentView.findViewById(R.id.imageview_back);

        //initialize same Listener
        leftIV.setOnClickListener(this);
        rightIV.setOnClickListener(this);
        frontIV.setOnClickListener(this);
        backIV.setOnClickListener(this);
        closeIV.setOnClickListener(this);

        mBottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheet);
        // setPeekHeight takes pixels, so the collapsed height is 3200 px whatever the screen
        // density.
        mBottomSheetBehavior.setPeekHeight(3200);
        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // If the host activity does not implement FragmentToggleListener the cast fails quietly
        // and the field stays null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onClick(View view) {
        // startActivityForResult is called on the fragment, so each camera result comes back to
        // this fragment's onActivityResult.
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.imageview_left:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), LEFT_IMAGE_REQUEST_CODE);
                break;
            case R.id.imageview_right:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RIGHT_IMAGE_REQUEST_CODE);
                break;
            case R.id.imageview_front:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), FRONT_IMAGE_REQUEST_CODE);
                break;
            case R.id.imageview_back:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), BACK_IMAGE_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onResponse(String respo, String url) {
        Log.i("onResponseEstimate", respo);
        // Both the success and the error path close the progress dialog.
        progressDialog.dismiss();
    }

    @Override
    public void onError(String msg, String url) {
        Log.i("onError", msg);
        progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current bitmaps into the shared object so onResume can restore them when the
        // sheet comes back.
        getImagesDetails();

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if(JO==null){
                JO = new JSONObject();
            }
            // getString throws when a key is missing, so checks run in order front, back, right,
            // left and stop at the first absent key. After clearData the object is empty, so
            // "front" throws and no image is restored.
            if(JO.getString("front").compareToIgnoreCase("-1")!=0){
                mBitmapFront = GlobalMethods.decodeBase64(JO.getString("front"));
                frontIV.setImageBitmap(mBitmapFront);
            }
            if(JO.getString("back").compareToIgnoreCase("-1")!=0){
                mBitmapBack = GlobalMethods.decodeBase64(JO.getString("back"));
                backIV.setImageBitmap(mBitmapBack);
            }
            if(JO.getString("right").compareToIgnoreCase("-1")!=0){
                mBitmapRight = GlobalMethods.decodeBase64(JO.getString("right"));
                rightIV.setImageBitmap(mBitmapRight);
            }
            if(JO.getString("left").compareToIgnoreCase("-1")!=0){
                mBitmapLeft = GlobalMethods.decodeBase64(JO.getString("left"));
                leftIV.setImageBitmap(mBitmapLeft);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.i("onResume", ""+requestCode);
        // camera was cancelled or returned no thumbnail
        if(data==null || data.getExtras()==null){
            return;
        }
        if(requestCode==LEFT_IMAGE_REQUEST_CODE){
            // Without an output location the camera returns only a small thumbnail bitmap in the
            // "data" extra.
            mBitmapLeft = (Bitmap) data.getExtras().get("data");
            leftIV.setImageBitmap(mBitmapLeft);
        }else if(requestCode==RIGHT_IMAGE_REQUEST_CODE){
            mBitmapRight = (Bitmap) data.getExtras().get("data");
            rightIV.setImageBitmap(mBitmapRight);
        }else if(requestCode==FRONT_IMAGE_REQUEST_CODE){
            mBitmapFront = (Bitmap) data.getExtras().get("data");
            frontIV.setImageBitmap(mBitmapFront);
        }else if(requestCode==BACK_IMAGE_REQUEST_CODE){
            mBitmapBack = (Bitmap) data.getExtras().get("data");
            backIV.setImageBitmap(mBitmapBack);
        }
        // Rewrites the shared object right after each capture, so it holds the new photo even
        // before the fragment pauses.
        getImagesDetails();
    }

    /**
     * Writes all four keys on every call, overwriting older values, with "-1" for any side that
     * has no bitmap. It returns the shared object itself, so callers see later changes, or null if
     * a put fails.
     */
    public JSONObject getImagesDetails(){
        try {
            if(mBitmapFront!=null){
                JO.put("front", GlobalMethods.encodeTobase64(mBitmapFront));
            }else {
                JO.put("front", "-1");
            }

            if(mBitmapBack!=null){
                JO.put("back", GlobalMethods.encodeTobase64(mBitmapBack));
            }else{
                JO.put("back", "-1");
            }
            if(mBitmapLeft!=null){
                JO.put("left", GlobalMethods.encodeTobase64(mBitmapLeft));
            }else{
                JO.put("left", "-1");
            }
            if(mBitmapRight!=null){
                JO.put("right", GlobalMethods.encodeTobase64(mBitmapRight));
            }else{
                JO.put("right", "-1");
            }
            return JO;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void clearData(){
        // Only the shared object is emptied; the bitmap fields keep their values, so the next
        // getImagesDetails call writes those photos back.
        JO = new JSONObject();
    }

    public void setVehicleData(JSONObject jsonObject){
        // Keeps the caller's object by reference, so later writes from getImagesDetails change
        // that same object.
        JO = jsonObject;
    }
}
