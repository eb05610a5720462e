/*
 * Shows a concierge request's progress in a bottom sheet dialog, taking the rider profile and ride
 * status from SharedPreferencesHandler. setupDialog inflates and wires the views and registers a
 * local broadcast receiver. Each onResume and each "NEW_DELIVERY_STATE" broadcast calls
 * setupFragment, which fills the labels, loads the rider photo and marks a five-step progress
 * indicator. The call button checks the CALL_PHONE runtime permission and asks for it when it is
 * missing; the permission result then either places the call or calls
 * GlobalMethods.showCallIntent. The wishlist, voice memo and photo buttons hand control to the
 * host activity through FragmentToggleListener with codes 167, 168 and 261.
 */
package com.syvitra.fragments.Concierge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.DataModels.UserPermissionData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for all six tappable views and as the ApiResponseListener for
 * sendPaymentStatusApi.
 */
public class Concierge_Request_Status extends BottomSheetDialogFragment implements View.OnClickListener , ApiResponseListener {




    /**
     * The static field keeps the shared fragment reachable for as long as the process lives.
     */
    private static Concierge_Request_Status mThis;

    /**
     * Creates the fragment lazily on the first call and returns that same object on every later
     * call.
     */
    public static Concierge_Request_Status getInstance()
    {
        if(mThis == null)
        {
            mThis = new Concierge_Request_Status();
        }

        return mThis;
    }


    private TextView riderNameET;
    private Button cancelRideBT;
    private Button viewPhotosBT;
    private Button createWishlist;
    private Button createVoiceMemo;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ImageView callIV;
    private ImageView closeIV;
    private CircleImageView riderPhotoIV;
    private TextView statusLabelH1;
    private TextView statusLabelH2;
    private TextView statusLabelH3;

    /**
     * Built by checkUserPermission and then read by seekUserPermission and
     * handleRequestPermissionResult. Those two run only after checkUserPermission has returned
     * false, which happens only on API 23 and above, where the list is filled.
     */
    private ArrayList<UserPermissionData> mUserPermissionAL;
    /**
     * Stays null when the host activity does not implement FragmentToggleListener, because the
     * cast below swallows the ClassCastException.
     */
    private FragmentToggleListener mFragmentToggleListener;

    private View contentView;

    private ProgressDialogCustom progressDialog;
    private RecyclerView deliveryLogRV;



    /**
     * This flag is static, so it is shared by every instance for the life of the process. It is
     * cleared when the receiver is registered and set again when the view is destroyed.
     */
    public static boolean newInstance = true;


    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The dialog must be set up by the superclass before the content view is added and its
        // parent is looked up.
        super.setupDialog(dialog, style);



        contentView = View.inflate(getContext(), R.layout.concierge_fragment_request_status, null);
        dialog.setContentView(contentView);
        // The content view's parent is the bottom sheet container, and only after setContentView
        // does it have CoordinatorLayout parameters that carry the sheet behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View)contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor));
        // The callback is attached only when the parent really is driven by a BottomSheetBehavior,
        // so other behaviors are left alone.
        if( behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) contentView.getParent();

        riderNameET = contentView.findViewById(R.id.riderName);
        cancelRideBT = contentView.findViewById(R.id.cancelBooking);
        viewPhotosBT = contentView.findViewById(R.id.viewBill);
        createWishlist = contentView.findViewById(R.id.createWishList);
        createVoiceMemo = contentView.findViewById(R.id.createvoiceMemo);
        callIV = contentView.findViewById(R.id.callBT);
        closeIV = contentView.findViewById(R.id.close);
        riderPhotoIV = contentView.findViewById(R.id.riderPhoto);
        statusLabelH1 = contentView.findViewById(R.id.label3);
        statusLabelH2 = contentView.findViewById(R.id.labelTV1);
        statusLabelH3 = contentView.findViewById(R.id.labelTV2);
        deliveryLogRV = contentView.findViewById(R.id.deliveryLog);

        // Passing this routes the handler's results to onResponse and onError below.
        sendPaymentStatusApi = new ApiCallHandler(this);
        progressDialog = new ProgressDialogCustom(getActivity());
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);


        // Peek height is in pixels, so 1400 pixels covers a different share of the screen on each
        // display density.
        mBottomSheetBehavior.setPeekHeight(1400);


        // the receiver is registered only once until the view is destroyed
        if(newInstance)
        {
            // The flag is cleared before registering, so a second setupDialog that runs before
            // onDestroyView skips registration and the receiver is never added twice.
            newInstance = false;

            Log.i("NEW_DELIVERY_STATE","registered!");
            // The action string has to match the one the sender broadcasts; a mismatch means
            // status changes no longer refresh this sheet.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newDeliveryStateChangeReceiver,
                    new IntentFilter("com.syvitra.madhatters.NEW_DELIVERY_STATE"));

        }

        callIV.setOnClickListener(this);
        cancelRideBT.setOnClickListener(this);
        closeIV.setOnClickListener(this);
        viewPhotosBT.setOnClickListener(this);
        createWishlist.setOnClickListener(this);
        createVoiceMemo.setOnClickListener(this);

        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }

        // The voice memo button shows only when the stored ride status has a voice memo, and the
        // wishlist button only when its wishlist string is non-empty.
        if (new SharedPreferencesHandler(getContext()).readRideStatus().hasVoiceMemo) {
            createVoiceMemo.setVisibility(View.VISIBLE);
        } else {
            createVoiceMemo.setVisibility(View.GONE);
        }

        if (!new SharedPreferencesHandler(getContext()).readRideStatus().wishListStr.isEmpty()) {
            createWishlist.setVisibility(View.VISIBLE);
        } else {
            createWishlist.setVisibility(View.GONE);
        }
    }

    private ApiCallHandler sendPaymentStatusApi;

    /**
     * Runs on the main thread through LocalBroadcastManager.
     */
    private BroadcastReceiver newDeliveryStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("NEW_DELIVERY_STATE", "received");

            // A broadcast can arrive after the fragment has detached, and then there is no context
            // for reading preferences or resources, so the refresh is skipped.
            if(getContext() != null)
            {
                setupFragment();
            }
        }
    };



    /**
     * Counts the stored bill and image URLs that differ from "none", ignoring case. For example
     * billUrl "NONE", img1 set and the rest "none" gives a count of 1, so the result is true.
     */
    private boolean hasImages() {
        int imageCount = 0;


        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

        if (rideStatusData.billUrl.compareToIgnoreCase("none") != 0) {
            imageCount++;
        }

        if (rideStatusData.img1.compareToIgnoreCase("none") != 0) {
            imageCount++;
        }

        if (rideStatusData.img2.compareToIgnoreCase("none") != 0) {
            imageCount++;
        }

        if (rideStatusData.img3.compareToIgnoreCase("none") != 0) {
            imageCount++;
        }

        if (rideStatusData.img4.compareToIgnoreCase("none") != 0) {
            imageCount++;
        }

        if (imageCount > 0) {
            return true;
        } else {
            return false;
        }

    }


    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;

    private View bottomSheet;

    /**
     * Swiping the sheet fully down puts it in STATE_HIDDEN; dismissing here closes the fragment
     * instead of leaving an empty dialog.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN){
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.callBT:
                // The number is read before the permission check but used only when permission is
                // already granted. After a permission request, handleRequestPermissionResult reads
                // it again.
                String mobNumbr = new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;

                if (checkUserPermission()) {
                    // The progress dialog shown here is dismissed in onResume when the user comes
                    // back from the call.
                    progressDialog.show();
                    GlobalMethods.makeCall(mobNumbr,getContext());
				
                } else {
                    seekUserPermission();

                }


            break;
            case R.id.createWishList:
                // Codes 167, 168 and 261 are read by the host activity's doFragmentToggle, which
                // decides the next screen.
                mFragmentToggleListener.doFragmentToggle(167);
                break;
            case R.id.createvoiceMemo:
                mFragmentToggleListener.doFragmentToggle(168);
                break;
            case R.id.viewBill:
                // Each of these four reads builds a new SharedPreferencesHandler and reads the
                // whole ride status again.
                String img1 = new SharedPreferencesHandler(getContext()).readRideStatus().img1;
                String img2 = new SharedPreferencesHandler(getContext()).readRideStatus().img2;
                String img3 = new SharedPreferencesHandler(getContext()).readRideStatus().img3;
                String img4 = new SharedPreferencesHandler(getContext()).readRideStatus().img4;



                // Because && binds tighter than ||, this opens the photo screen when any of img1
                // to img4 is a non-empty string. billUrl is not part of this test.
                if (!img1.equals(null) && !img1.equals("") || !img2.equals("") && !img2.equals(null)
                        || !img3.equals("") && !img3.equals(null) || !img4.equals("") && !img4.equals(null))
                {
                    mFragmentToggleListener.doFragmentToggle(261);
                }
                else
                {
                    // With no images the button hides itself, so a later tap cannot happen until
                    // setupFragment shows it again.
                    viewPhotosBT.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Only request code 1000 is acted on; results for other codes pass through unused.
        handleRequestPermissionResult(requestCode, permissions, grantResults);
    }



    @Override
    public void onResponse(String response, String apiCode) {

        Log.i("onResponse", "" + response);
        progressDialog.dismiss();
        try {
            // The integer is read and then dropped. A body that is not a JSON object with an
            // integer "response" throws JSONException, which is only printed.
            new JSONObject(response).getInt("response");

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errResponse, String apiCode) {

        Log.i("onError", "" + errResponse);
        progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked against null because onResume can run before setupDialog has created the
        // progress dialog.
        if(progressDialog !=null)
        {
            progressDialog.dismiss();
        }
        // Refreshing on every resume picks up status changes saved while the sheet was hidden or
        // while the user was in another app.
        setupFragment();
    }

    @Override
    public void onDestroyView() {
        // Unregisters only when this process registered the receiver. Resetting the flag lets the
        // next setupDialog register it again.
        if (!newInstance) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newDeliveryStateChangeReceiver);
            newInstance = true;
        }
        super.onDestroyView();
    }

    /**
     * Rebuilds the permission list on every call, so each tap checks the current grant state. On
     * API 23 and above it returns false if any listed permission is missing, which is only
     * CALL_PHONE here.
     */
    private boolean checkUserPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int finalCount = 0;
            mUserPermissionAL = new ArrayList<>();

            UserPermissionData data1 = new UserPermissionData();
            data1.permissionName = Manifest.permission.CALL_PHONE;
            data1.isGranted = false;
            data1.isMandatory = true;
            mUserPermissionAL.add(data1);


            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    finalCount++;
                } else {
                    mUserPermissionAL.get(i).isGranted = true;


                }

            }
            if (finalCount > 0) {
                Log.i("pFlow", "checkUserPermission false");
                return false;
            } else {

                Log.i("pFlow", "checkUserPermission true");
                return true;
            }
        } else {
            Log.i("pFlow", "checkUserPermission <5.0");

            // Below API 23 permissions are granted at install time, so no runtime check is needed.
            return true;
        }
    }

    private void seekUserPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int finalCount = 0;


            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    finalCount++;
                } else {
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }


            // The array holds only the missing permission names, in list order. With CALL_PHONE
            // missing, finalCount is 1 and the array is {CALL_PHONE}.
            String[] permissionArr = new String[finalCount];
            int cntrVar = 0;
            for (int i = 0; i < mUserPermissionAL.size(); i++) {

                if (!mUserPermissionAL.get(i).isGranted) {
                    permissionArr[cntrVar] = mUserPermissionAL.get(i).permissionName;
                    Log.i("pFlow", permissionArr[cntrVar] + " " + cntrVar);
                    cntrVar++;
                }
            }

            // The request names CALL_PHONE, the list's only entry, under code 1000, the code that
            // handleRequestPermissionResult matches.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1000);
        }


    }

    /**
     * The result is delivered back to this fragment because the request went through the
     * fragment's own requestPermissions.
     */
    private void handleRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case 1000:
                boolean allMandatoryPermissionsGranted = true;
                boolean isPermissionGranted = false;

                // Copies grant results by position, which works because list order matches request
                // order. If the request is cancelled, grantResults is empty, the entries keep
                // isGranted false from seekUserPermission, and the fallback branch runs.
                for (int i = 0; i < grantResults.length; i++) {
                    mUserPermissionAL.get(i).isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }

                for (int i = 0; i < mUserPermissionAL.size(); i++) {
                    isPermissionGranted = mUserPermissionAL.get(i).isGranted;
                    // Only mandatory entries can block the call; an optional entry that is refused
                    // would still let the call go ahead.
                    if (mUserPermissionAL.get(i).isMandatory && !mUserPermissionAL.get(i).isGranted) {
                        allMandatoryPermissionsGranted = false;

                    }
                }

                if (allMandatoryPermissionsGranted) {
                    Log.i("pFlow", "allMandatoryPermissionsGranted true");
                    String mobNumbr = new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;
                    GlobalMethods.makeCall(mobNumbr,getContext());
                } else {

                    Log.i("pFlow", "allMandatoryPermissionsGranted false");
                    String mobNumbr = new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;
                    // When the mandatory permission is refused, the number is handed to
                    // GlobalMethods.showCallIntent instead of GlobalMethods.makeCall.
                    GlobalMethods.showCallIntent(mobNumbr,getContext());
                }


                break;
        }
    }

    /**
     * Everything shown here comes from stored preferences, so callers must save the new status
     * before triggering a refresh.
     */
    private void setupFragment() {
        try {

            Log.i("NEW_DELIVERY_STATE","setupFragment");
            RiderProfileData riderProfileData = new SharedPreferencesHandler(getContext()).readRiderProfile();
            RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

            // set the basic rider details

            riderNameET.setText(riderProfileData.riderName);
            // The photo is fetched at most 120 by 120 pixels and set on the view when Volley
            // responds.
            imageRequest(riderProfileData.profileImageUrl,120,120);


            // The ride status is read a second time here; this copy decides the labels and the
            // indicator.
            rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

            // Statuses 253 to 257 step through allotted, riding to pickup, arrived, picked up and
            // riding to deliver. Any other value leaves the labels as they were, and the indicator
            // returns early for it.
            switch (rideStatusData.rideSatus)
            {
                case 253:
                    statusLabelH1.setText("Rider Allotted");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Rider has been allotted for your concierge request.");
                    statusLabelH3.setText("Stay tuned for status updates...");
                    viewPhotosBT.setVisibility(View.GONE);
                    break;
                case 254:
                    statusLabelH1.setText("Riding to pickup");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Rider in on his way to the pickup location...");
                    statusLabelH3.setText("Stay tuned for status updates...");
                    viewPhotosBT.setVisibility(View.GONE);
                    break;
                case 255:
                    statusLabelH1.setText("Started Pickup");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Rider has arrived in the pickup location");
                    statusLabelH3.setText("Stay tuned for status updates...");
                    viewPhotosBT.setVisibility(View.GONE);
                    break;
                case 256:
                    statusLabelH1.setText("Order Picked-up!");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Rider has collected the pickup");
                    // The estimated time is shown only once the order is picked up, in statuses
                    // 256 and 257.
                    statusLabelH3.setText("Estimated Delivery Time : " + new SharedPreferencesHandler(getActivity().getApplicationContext()).readTimeRequired());

                    // The photos button can appear only from pickup onward; the three earlier
                    // statuses always hide it.
                    if (hasImages()) {
                        viewPhotosBT.setVisibility(View.VISIBLE);
                    } else {
                        viewPhotosBT.setVisibility(View.GONE);
                    }
                    break;
                case 257:
                    statusLabelH1.setText("Riding to deliver");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Rider in on his way to the delivery location...");
                    statusLabelH3.setText("Estimated Delivery Time : " + new SharedPreferencesHandler(getActivity().getApplicationContext()).readTimeRequired());

                    if (hasImages()) {
                        viewPhotosBT.setVisibility(View.VISIBLE);
                    } else {
                        viewPhotosBT.setVisibility(View.GONE);
                    }
                    break;


            }

            // Uses the same status value as the switch so the labels and the step indicator agree.
            setCurrentStatusIndicator(rideStatusData.rideSatus);


        }catch (IllegalStateException e)
        {
            // Fragment.getResources and related calls throw IllegalStateException when the
            // fragment is detached. A broadcast or late refresh then ends here without changing
            // the views.
            Log.i("NEW_DELIVERY_STATE","IllegalStateException DRS");
        }
    }

    /**
     * The two id arrays are parallel, one spinner and one circle for each of the five steps, in
     * the same order as getIndex.
     */
    private void setCurrentStatusIndicator( int deliveryStatus)
    {
        int[] spinKit = {R.id.spin_kit1,R.id.spin_kit2,R.id.spin_kit3,R.id.spin_kit4,R.id.spin_kit5};
        int[] circleNo = {R.id.circle1,R.id.circle2,R.id.circle3,R.id.circle4,R.id.circle5};


        // An unknown status returns before any view is touched, so the indicator keeps its
        // previous state.
        int index = getIndex(deliveryStatus);
        if(index == -1)
        {
            Log.i("CurrentStatus","Not a valid Delviery Status"+deliveryStatus);
            return;
        }

        // completed steps
        for(int i = 0;i<index;i++)
        {
            // Finished steps lose their spinner and get the ticked checkbox background. For status
            // 255 the index is 2, so steps 0 and 1 are ticked.
            SpinKitView progressBar = (SpinKitView) contentView.findViewById(spinKit[i]);
            View circle = (View) contentView.findViewById(circleNo[i]);
            progressBar.setVisibility(View.GONE);

            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT<16)
                circle.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_checkbox_ticked));
            else
                circle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_checkbox_ticked));
        }

        // current step
        SpinKitView progressBar = (SpinKitView) contentView.findViewById(spinKit[index]);
        View circle = (View) contentView.findViewById(circleNo[index]);
        progressBar.setVisibility(View.VISIBLE);

        // The cast requires the circle's current background to be a GradientDrawable; a step
        // already replaced by the tick drawable would not satisfy it.
        GradientDrawable  bgShape = (GradientDrawable) circle.getBackground();
        bgShape.setColor(Color.TRANSPARENT);
        circle.setBackgroundDrawable(bgShape);


        // pending steps
        for(int i = ++index;i<=4;i++)
        {
            // Index was incremented before this loop, so i runs from the step after the current
            // one through step 4. For status 257 the loop body never runs.
            progressBar = (SpinKitView) contentView.findViewById(spinKit[i]);
            circle = (View) contentView.findViewById(circleNo[i]);
            progressBar.setVisibility(View.GONE);

            bgShape = (GradientDrawable) circle.getBackground();
            bgShape.setColor(Color.TRANSPARENT);
            circle.setBackgroundDrawable(bgShape);

        }


    }

    /**
     * Maps a delivery status code to its step position, 253 to 0 through 257 to 4, and returns -1
     * for any other code so callers can reject it.
     */
    private int getIndex( int deliveryStatus)
    {
        switch (deliveryStatus)
        {
            case 253:
                return 0;

            case 254:
                return 1;

            case 255:
                return 2;

            case 256:
                return 3;

            case 257:
                return 4;

        }

        return -1;
    }

    private void imageRequest(final String imageURL, int width, int height)
    {
        // Volley delivers both callbacks on the main thread, so the view can be updated directly.
        // RGB_565 uses two bytes per pixel and drops alpha.
        ImageRequest imgRequest = new ImageRequest(imageURL, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                riderPhotoIV.setImageBitmap(response);

            }
        }, width,height, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("imageRequest", "#Error#  ImageLoader  "+imageURL+" ###");
                Log.d("imageRequest", "Error->"+error.toString());
                Log.d("imageRequest", "Error->"+error.networkResponse);
            }
        });

        // The tag "ImageLoader" groups these requests in the application's shared queue so they
        // can be found or cancelled together.
        SyvitraApplication.getInstance().addToRequestQueue(imgRequest, "ImageLoader");
    };
}
