/*
 * Shows a bottom sheet where the renter photographs the left, right, front and back of the booked
 * vehicle with the camera and sees each shot in its slot. Tapping a slot starts a capture request
 * tagged with that side's code. onActivityResult stores the returned thumbnail and re-encodes all
 * four sides into the static JSON object through getImagesDetails, which onPause also calls.
 * onResume decodes that object back into the slots, and setVehicleData or clearData replace it
 * from outside. Closing the sheet saves ride status 5105 and passes that code to the host
 * activity.
 */
package com.syvitra.fragments.Rental_Customer;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectVehicle extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Static holder for the instance handed out by getInstance, so the same fragment, with its
     * fields and captured bitmaps, is reused across showings.
     */
    private static InspectVehicle mThis;
    private View bottomSheet;
    private ImageView closeIV;
    private FragmentToggleListener mFragmentToggleListener;
    private CircleImageView iconIV;
    private TextView titleTV, subTitleTV;

    private ImageView leftIV,rightIV,frontIV,backIV;

    /**
     * Each request code ties a camera result back to the slot that was tapped; the four values
     * must stay distinct for onActivityResult to tell the sides apart.
     */
    private int LEFT_IMAGE_REQUEST_CODE = 110;
    private int RIGHT_IMAGE_REQUEST_CODE = 111;
    private int FRONT_IMAGE_REQUEST_CODE = 112;
    private int BACK_IMAGE_REQUEST_CODE = 113;

    private Bitmap mBitmapLeft,mBitmapRight,mBitmapFront,mBitmapBack;

    // Base64 images of the four vehicle sides, "-1" marks a missing one
    private static JSONObject JO = new JSONObject();

    /**
     * Creates the instance only on the first call; later calls return that same object.
     */
    public static InspectVehicle getInstance() {
        if (mThis == null) {
            mThis = new InspectVehicle();
        }
        return mThis;
    }

    public InspectVehicle() {
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View rootView = View.inflate(getContext(), R.layout.fragment_inspect_vehicle, null);
        dialog.setContentView(rootView);
        // After setContentView the inflated layout sits inside the dialog's bottom-sheet
        // container, whose layout params carry the behavior that drives dragging and hiding.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) rootView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) rootView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        // With this callback registered, dragging the sheet to the hidden state dismisses the
        // dialog (see mBottomSheetBehaviorCallback).
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) rootView.getParent();

        closeIV = rootView.findViewById(R.id.close);
        iconIV = rootView.findViewById(R.id.iconIV);
        titleTV = rootView.findViewById(R.id.titleTV);
        subTitleTV = rootView.findViewById(R.id.subTitleTV);

        leftIV = rootView.findViewById(R.id.imageview_left);
        rightIV = rootView.findViewById(R.id.imageview_right);
        frontIV = rootView.findViewById(R.id.imageview_front);
        backIV = rootView.findViewById(R.id.imageview_back);

        leftIV.setOnClickListener(this);
        rightIV.setOnClickListener(this);
        frontIV.setOnClickListener(this);
        backIV.setOnClickListener(this);

        closeIV.setOnClickListener(this);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);


        // Peek height is in pixels; a value this large lets the collapsed sheet show as much of
        // its content as the screen allows.
        mBottomSheetBehavior.setPeekHeight(3200);
        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // Fills the header from the rental booking saved in shared preferences. The listener is
        // assigned last, so a NullPointerException from a missing booking, or an activity that
        // does not implement FragmentToggleListener, leaves mFragmentToggleListener null and the
        // exception is swallowed.
        try {
            mData = new SharedPreferencesHandler(getContext()).readRentalBooking();
            Picasso.get().load(mData.vehicleImage).into(iconIV);
            titleTV.setText(mData.vehicleBrand + " " + mData.vehicleModel);
            subTitleTV.setText(mData.vehicleNumber);


            mFragmentToggleListener = ((FragmentToggleListener) getActivity());
        } catch (ClassCastException e) {
        } catch (NullPointerException e) {
        }
    }

    private BottomSheetBehavior mBottomSheetBehavior;
    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;
    private RentalBookingData mData;

    /**
     * Only STATE_HIDDEN is acted on; sliding is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    dismiss();
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void onClick(View v) {
        // Every image slot opens the camera with its own request code; the thumbnail arrives later
        // in onActivityResult.
        switch (v.getId()) {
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

            // Dismisses, then writes ride status 5105 to preferences before handing the same code
            // to the host activity, so the saved status is already updated when the toggle runs.
            case R.id.close:
                dismiss();
                RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                mRideStatusData.rideSatus = 5105;
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
                mFragmentToggleListener.doFragmentToggle(5105);
                break;
        }
    }

    /**
     * Both API callbacks only log and close the progress dialog.
     */
    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponseEstimate", response);
        progressDialog.dismiss();
    }

    @Override
    public void onError(String error, String tag) {
        Log.i("onError", error);
        progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Encoding the bitmaps into the static JSON on pause lets onResume restore the photos if the
     * fragment is rebuilt.
     */
    @Override
    public void onPause() {
        super.onPause();
        getImagesDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores each side whose stored value is not the "-1" marker. getString throws
        // JSONException for a missing key, and the checks run front, back, right, left, so after
        // clearData (an empty object) nothing is restored, and an object set through
        // setVehicleData that lacks "back" still restores front but not right or left.
        try {

            if(JO == null)
                JO = new JSONObject();

            if(JO.getString("front").compareToIgnoreCase("-1") != 0)
            {
                mBitmapFront = GlobalMethods.decodeBase64(JO.getString("front"));
                frontIV.setImageBitmap(mBitmapFront);
            }

            if(JO.getString("back").compareToIgnoreCase("-1") != 0)
            {
                mBitmapBack = GlobalMethods.decodeBase64(JO.getString("back"));
                backIV.setImageBitmap(mBitmapBack);
            }

            if(JO.getString("right").compareToIgnoreCase("-1") != 0)
            {
                mBitmapRight = GlobalMethods.decodeBase64(JO.getString("right"));
                rightIV.setImageBitmap(mBitmapRight);
            }

            if(JO.getString("left").compareToIgnoreCase("-1") != 0)
            {
                mBitmapLeft = GlobalMethods.decodeBase64(JO.getString("left"));
                leftIV.setImageBitmap(mBitmapLeft);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch takes the small bitmap the camera app puts in the "data" extra and shows it
        // in the matching slot; an unmatched request code changes no bitmap, but all four are
        // still re-encoded below.
        Log.i("onResume",""+requestCode);
        // a cancelled capture returns no thumbnail
        if (data == null || data.getExtras() == null) {
            return;
        }
        if (requestCode == LEFT_IMAGE_REQUEST_CODE) {
            mBitmapLeft = (Bitmap) data.getExtras().get("data");
            leftIV.setImageBitmap(mBitmapLeft);

        } else if (requestCode == RIGHT_IMAGE_REQUEST_CODE) {
            mBitmapRight = (Bitmap) data.getExtras().get("data");
            rightIV.setImageBitmap(mBitmapRight);

        } else if (requestCode == FRONT_IMAGE_REQUEST_CODE) {
            mBitmapFront = (Bitmap) data.getExtras().get("data");
            frontIV.setImageBitmap(mBitmapFront);

        } else if (requestCode == BACK_IMAGE_REQUEST_CODE) {
            mBitmapBack = (Bitmap) data.getExtras().get("data");
            backIV.setImageBitmap(mBitmapBack);

        }
        // Encoding right away keeps the shared object current even before the fragment is paused.
        getImagesDetails();
    }


    /**
     * Writes all four keys on every call, a Base64 string for a captured side or "-1" otherwise,
     * so onResume can expect each key. Example: with only the front captured, the object becomes
     * front=Base64 text, back=-1, left=-1, right=-1. Returns the shared object itself, or null if
     * a put fails.
     */
    public JSONObject getImagesDetails()
    {
        try {

            if(mBitmapFront != null) {
                JO.put("front", GlobalMethods.encodeTobase64(mBitmapFront));
            }
            else {
                JO.put("front", "-1");
            }

            if(mBitmapBack != null) {
                JO.put("back", GlobalMethods.encodeTobase64(mBitmapBack));
            }
            else {
                JO.put("back", "-1");
            }

            if(mBitmapLeft != null) {
                JO.put("left", GlobalMethods.encodeTobase64(mBitmapLeft));
            }
            else {
                JO.put("left", "-1");
            }

            if(mBitmapRight != null) {
                JO.put("right", GlobalMethods.encodeTobase64(mBitmapRight));
            }
            else {
                JO.put("right", "-1");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return JO;
    }

    /**
     * Discards the saved photos; the next onResume swaps the null for an empty object.
     */
    public void clearData()
    {
        JO = null;
    }

    /**
     * The given object becomes the shared store that onResume decodes; each side's value is
     * expected to be Base64 image text or "-1".
     */
    public void setVehicleData(JSONObject data) {
        JO = data;
    }
}
