/*
 * Shows a food order's delivery progress in a bottom sheet: merchant details, status texts, the
 * rider's name and photo, and a six-step progress row, all read from stored preferences through
 * SharedPreferencesHandler. setupDialog builds the view, registers a local broadcast receiver and
 * fills in the merchant details. After that, onResume and each broadcast received while attached
 * call setupFragment, which re-reads the stored ride status, sets texts by status code and then
 * redraws the progress row through setCurrentStatusIndicator and getIndex. Calling the rider runs
 * checkUserPermission, then seekUserPermission and handleRequestPermissionResult, which share
 * mUserPermissionAL and request code 1000. The other buttons pass navigation codes to the host
 * activity through FragmentToggleListener.
 */
package com.syvitra.fragments.Food;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.DataModels.UserPermissionData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Rider;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Food_Request_Status extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Holds the instance that getInstance hands out. It is created on the first call and is never
     * reset anywhere in this class.
     */
    private static Food_Request_Status mThis;
    /**
     * This flag is static. It is cleared when the delivery-state receiver is registered and set
     * again when the view is destroyed.
     */
    public static boolean newInstance = true;
    /**
     * Behavior of the sheet's container view. setupDialog assigns it and gives it a fixed peek
     * height.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet, contentView;
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    private TextView riderNameET, statusLabelH1, statusLabelH2, statusLabelH3;
    private LinearLayout callLL, riderLL;
    private Button cancelRideBT, viewBillBT, createWishlist, createVoiceMemo;
    private ImageView callIV, closeIV;
    private CircleImageView riderPhotoIV,outletIV_Val;
    /**
     * Host activity cast to the toggle interface. It stays null when the host does not implement
     * FragmentToggleListener, because the failed cast is caught and ignored.
     */
    private FragmentToggleListener mFragmentToggleListener;
    private RecyclerView deliveryLogRV;
    private ProgressDialogCustom progressDialog;
    private POI_Data mMapData;
    private ApiCallHandler sendPaymentStatusApi;
    private ConstraintLayout riderProfileCont;
    /**
     * A fresh list is built by each checkUserPermission call on API 23 and above.
     * seekUserPermission and handleRequestPermissionResult index into this list, so
     * checkUserPermission must run before either of them.
     */
    private ArrayList<UserPermissionData> mUserPermissionAL;
    private TextView merchantName_Val, merchantAddress_Val,merchantDistance_Val;

    /**
     * Later calls return the same fragment object even after it has been dismissed, because mThis
     * is only assigned here.
     */
    public static Food_Request_Status getInstance() {
        if (mThis == null) {
            mThis = new Food_Request_Status();
        }
        return mThis;
    }

    /**
     * Builds the whole sheet on each dialog setup. It inflates the layout, binds the views,
     * attaches the hide callback, registers the status receiver at most once, shows the wishlist
     * and voice-memo buttons according to the stored ride status, and loads the merchant details.
     * The status texts are filled in later, in onResume.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        contentView = View.inflate(getContext(), R.layout.food_fragment_request_status, null);
        dialog.setContentView(contentView);

        //Fragment #Bottomsheet Layout Views Initialization
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        // The inflated view's parent is the sheet container inside a CoordinatorLayout. Its
        // behavior is looked up so the sheet can close itself when swiped to STATE_HIDDEN.
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // The callback is attached only when the behavior really is a BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        outletIV_Val = contentView.findViewById(R.id.outletIV);
        merchantName_Val = contentView.findViewById(R.id.merchantName);
        merchantAddress_Val = contentView.findViewById(R.id.merchantAddress);
        merchantDistance_Val = contentView.findViewById(R.id.distanceTV);

        // This is the same parent container. BottomSheetBehavior.from requires it to carry a
        // BottomSheetBehavior in its layout params, and throws otherwise.
        bottomSheet = (View) contentView.getParent();
        riderNameET = contentView.findViewById(R.id.riderName);
        cancelRideBT = contentView.findViewById(R.id.cancelBooking);
        viewBillBT = contentView.findViewById(R.id.viewBill);
        createWishlist = contentView.findViewById(R.id.createWishList);
        createVoiceMemo = contentView.findViewById(R.id.createvoiceMemo);
        callIV = contentView.findViewById(R.id.callBT);
        closeIV = contentView.findViewById(R.id.close);
        riderPhotoIV = contentView.findViewById(R.id.riderPhoto);
        statusLabelH1 = contentView.findViewById(R.id.label3);
        statusLabelH2 = contentView.findViewById(R.id.labelTV1);
        statusLabelH3 = contentView.findViewById(R.id.labelTV2);
        deliveryLogRV = contentView.findViewById(R.id.deliveryLog);
        riderLL = contentView.findViewById(R.id.labelCont);
        callLL = contentView.findViewById(R.id.callLayer);

        //Fragment #Controller Listners
        sendPaymentStatusApi = new ApiCallHandler(this);
        // The progress dialog is created here and is used by the call button, the API callbacks
        // and onResume.
        progressDialog = new ProgressDialogCustom(getActivity());

        //Fragment #Setting Up BottomSheet
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is given in pixels, so the collapsed sheet covers a different share of the
        // screen on different densities.
        mBottomSheetBehavior.setPeekHeight(1400);

        //Fragment #Registering Broadcast Receiver
        if (newInstance) {
            // The static flag is cleared before registering, so a second setupDialog does not
            // register the receiver twice. onDestroyView only unregisters while the flag is false.
            newInstance = false;
            Log.i("NEW_DELIVERY_STATE", "registered!");
            // The action string must match what the sender broadcasts. Without a match, the status
            // refreshes only on onResume.
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(newDeliveryStateChangeReceiver,
                            new IntentFilter("com.syvitra.madhatters.NEW_DELIVERY_STATE"));
        }

        //Fragment #Assigning Listners
        callIV.setOnClickListener(this);
        cancelRideBT.setOnClickListener(this);
        closeIV.setOnClickListener(this);
        viewBillBT.setOnClickListener(this);
        createWishlist.setOnClickListener(this);
        createVoiceMemo.setOnClickListener(this);

        //Fragment #Assigning Interface Listner
        try {
            // When the host is not a FragmentToggleListener, the exception is swallowed and the
            // field is left null.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException mClassCastException) {
        }

        SharedPreferencesHandler sharedPreferencesHandler_obejc = new SharedPreferencesHandler(getContext());

        // The ride status is read from preferences again for each check. A stored voice memo makes
        // its button visible.
        if (sharedPreferencesHandler_obejc.readRideStatus().hasVoiceMemo)
            createVoiceMemo.setVisibility(View.VISIBLE);
        else
            createVoiceMemo.setVisibility(View.GONE);

        // wishListStr must be non-null here. Any non-empty wish list text shows the wishlist
        // button.
        if (!sharedPreferencesHandler_obejc.readRideStatus().wishListStr.isEmpty())
            createWishlist.setVisibility(View.VISIBLE);
        else
            createWishlist.setVisibility(View.GONE);
        //Fragment #Initiate Fragment Data Load
        loadmdata();
    }

    /**
     * Reads the stored merchant name, address and image URL and puts them on the sheet. Picasso
     * loads the image asynchronously, while the texts are set at once.
     */
    public void loadmdata(){
        SharedPreferencesHandler sharedPreferencesHandler_obj = new SharedPreferencesHandler(getContext());
        sharedPreferenceValues m_data = sharedPreferencesHandler_obj.readMerchanbtDetails();
        String details_name = m_data.Merchant_name;
        String details_address = m_data.Merchant_Address;
        String details_image = m_data.Merchant_image;
        Picasso.get().load(details_image).into(outletIV_Val);
        merchantName_Val.setText(details_name);
        merchantAddress_Val.setText(details_address);
    }

    @Override
    public void onClick(View mview) {
        // Each handled id leads either to a phone call or to a navigation code passed to the host.
        // The host's doFragmentToggle decides what each code opens.
        switch (mview.getId()) {
            case R.id.callBT:
                // The rider's number is read from the stored profile at click time, so a profile
                // updated by a broadcast is used.
                String riderNumber = new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;

                if (checkUserPermission()) {
                    // The progress dialog shown before the call is dismissed by onResume when the
                    // user comes back from the call screen.
                    progressDialog.show();
                    GlobalMethods.makeCall(riderNumber, getContext());
                } else {
                    // The call is not placed here. It happens in handleRequestPermissionResult
                    // once the user answers the system prompt.
                    seekUserPermission();
                }
                break;

            case R.id.viewBill:
                mFragmentToggleListener.doFragmentToggle(307);
                break;
            case R.id.createWishList:
                mFragmentToggleListener.doFragmentToggle(167);
                break;
            case R.id.createvoiceMemo:
                mFragmentToggleListener.doFragmentToggle(168);
                break;
            case R.id.close:
                mFragmentToggleListener.doFragmentToggle(101);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result on so this fragment's own request code 1000 can be handled.
        handleRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Dismisses the progress dialog first, whatever the outcome. It then parses the reply and
     * reads its integer "response" field; a malformed body or a missing field raises
     * JSONException, which is only printed.
     */
    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponse", "" + response);
        progressDialog.dismiss();
        try {
            JSONObject job = new JSONObject(response);
            job.getInt("response");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String tag) {
        Log.i("onError", "" + error);
        progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before setupDialog has created the dialog. Refreshing
        // here shows any status change that was stored while the sheet was paused.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        setupFragment();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in setupDialog. Setting the flag back to true lets the next
        // setupDialog register again.
        if (!newInstance) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newDeliveryStateChangeReceiver);
            newInstance = true;
        }
        super.onDestroyView();
    }

    /**
     * Builds a one-entry list with CALL_PHONE marked mandatory and counts the entries not yet
     * granted. For example, with CALL_PHONE denied the count becomes 1 and the method returns
     * false. Below API 23, permissions are granted at install, so it returns true without building
     * the list.
     */
    private boolean checkUserPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            mUserPermissionAL = new ArrayList<>();
            UserPermissionData callPhonePermission = new UserPermissionData();
            callPhonePermission.permissionName = Manifest.permission.CALL_PHONE;
            callPhonePermission.isGranted = false;
            callPhonePermission.isMandatory = true;
            mUserPermissionAL.add(callPhonePermission);

            int permissionCheck = 0;

            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    permissionCheck++;
                } else {
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }

            if (permissionCheck > 0) {
                Log.i("pFlow", "checkUserPermission false");
                return false;
            } else {
                Log.i("pFlow", "checkUserPermission true");
                return true;
            }
        } else {
            Log.i("pFlow", "checkUserPermission <5.0");
            return true;
        }
    }

    /**
     * Re-checks each list entry and collects the names still denied. It then requests CALL_PHONE
     * alone under code 1000, the code handleRequestPermissionResult matches. Below API 23 it does
     * nothing.
     */
    private void seekUserPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = 0;

            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    permissionCheck++;
                } else {
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }

            // The array is sized by the count, so the second loop fills it exactly. With
            // CALL_PHONE denied, it has length 1 and CALL_PHONE at position 0.
            String[] requestNotGranted = new String[permissionCheck];
            int pos = 0;

            for (int i = 0; i < mUserPermissionAL.size(); i++) {

                if (!mUserPermissionAL.get(i).isGranted) {
                    requestNotGranted[pos] = mUserPermissionAL.get(i).permissionName;
                    Log.i("pFlow", requestNotGranted[pos] + " " + pos);
                    pos++;
                }
            }
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1000);
        }
    }

    /**
     * Copies grant results onto the list by position, which works because both the request and the
     * list hold CALL_PHONE at index 0. If the prompt was cancelled, the result arrays are empty
     * and the entry keeps the false value from the earlier check. If every mandatory entry is
     * granted, the rider is called directly; otherwise the number goes to
     * GlobalMethods.showCallIntent.
     */
    private void handleRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 1000: {
                // If request is cancelled, the result arrays are empty.
                for (int j = 0; j < grantResults.length; j++) {
                    // Index j assumes grantResults has no more entries than mUserPermissionAL.
                    mUserPermissionAL.get(j).isGranted = (grantResults[j] == PackageManager.PERMISSION_GRANTED);
                }

                boolean allMandatoryPermissionsGranted = true;

                for (int i = 0; i < mUserPermissionAL.size(); i++) {
                    if (mUserPermissionAL.get(i).isMandatory) {
                        if (!mUserPermissionAL.get(i).isGranted)
                            allMandatoryPermissionsGranted = false;
                    }
                }

                if (allMandatoryPermissionsGranted) {
                    Log.i("pFlow", "allMandatoryPermissionsGranted true");
                    String riderNumber = new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;
                    GlobalMethods.makeCall(riderNumber, getContext());
                } else {

                    Log.i("pFlow", "allMandatoryPermissionsGranted false");
                    String riderNumber = new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;
                    GlobalMethods.showCallIntent(riderNumber, getContext());
                }
                return;
            }
        }
    }

    /**
     * Closes the dialog when the user drags the sheet fully hidden. Slide offsets are ignored.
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

    /**
     * getContext is null once the fragment is detached. In that case the broadcast is logged but
     * the views are not touched.
     */
    private BroadcastReceiver newDeliveryStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("NEW_DELIVERY_STATE", "received");
            if (getContext() != null)
                setupFragment();
        }
    };

    /**
     * Reads the rider profile and the stored ride status, sets the rider's name and photo, then
     * applies the texts and visibilities for codes 302 to 306. Any other code leaves the texts as
     * they were and still goes to the progress row. IllegalStateException is caught because
     * getResources throws it when the fragment is not attached.
     */
    private void setupFragment() {
        try {

            Log.i("NEW_DELIVERY_STATE", "setupFragment");
            RiderProfileData riderProfile = new SharedPreferencesHandler(getContext()).readRiderProfile();
            new SharedPreferencesHandler(getContext()).readRideStatus();

            riderNameET.setText(riderProfile.riderName);
            // A new 120 by 120 photo request goes to the Volley queue on every refresh.
            imageRequest(riderProfile.profileImageUrl, 120, 120);


            RideStatusData storedRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();

            switch (storedRideStatus.rideSatus) {
                // Codes 302 to 304 mean no rider is assigned yet, so the call icon is hidden and
                // the name field shows a hint instead.
                case 302:
                    statusLabelH1.setText("Waiting for merchant");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Waiting for merchant to accept your order.");
                    statusLabelH3.setText("Stay tuned for status updates...");
                    viewBillBT.setVisibility(View.GONE);
                    riderPhotoIV.setVisibility(View.VISIBLE);
                    callIV.setVisibility(View.GONE);
                    riderNameET.setHint("No Rider Allotted");
                    break;

                case 303:
                    statusLabelH1.setText("Merchant Accepted your order");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("In Kitchen, looking good");
                    statusLabelH3.setText("Will update you as soon as your order is prepared");
                    viewBillBT.setVisibility(View.GONE);
                    riderPhotoIV.setVisibility(View.VISIBLE);
                    callIV.setVisibility(View.GONE);
                    riderNameET.setHint("No Rider Allotted");
                    break;

                case 304:
                    statusLabelH1.setText("Your order is prepared");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Allocating a rider for pickup");
                    statusLabelH3.setText("Stay tuned for status updates...");
                    viewBillBT.setVisibility(View.GONE);
                    riderPhotoIV.setVisibility(View.VISIBLE);
                    callIV.setVisibility(View.GONE);
                    riderNameET.setHint("No Rider Allotted");
                    break;

                case 305:
                    // This is the only case that shows the rider and call containers. No case
                    // hides them again, so they stay visible when the status moves to 306.
                    riderLL.setVisibility(View.VISIBLE);
                    callLL.setVisibility(View.VISIBLE);
                    statusLabelH1.setText("Rider Allotted");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("The rider is now riding to the merchant");
                    statusLabelH3.setText("You can track the rider on the map...");
                    viewBillBT.setVisibility(View.GONE);
                    riderPhotoIV.setVisibility(View.VISIBLE);
                    callIV.setVisibility(View.VISIBLE);
                    riderNameET.setHint("Rider Name");
                    riderNameET.setText(new SharedPreferencesHandler(getContext()).readRiderProfile().riderName);
                    // Asks ForegroundService_Rider to start polling this rider's location. Each
                    // refresh while the status is 305 sends another start request.
                    Intent intent = new Intent(getContext(), ForegroundService_Rider.class);
                    intent.setAction("com.syvitra.madhatters.START_SINGLE_RIDER_LOCATION_POLLING");
                    getContext().startService(intent);
                    break;

                case 306:
                    statusLabelH1.setText("Your order has been picked up!");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Rider has picked up your order from merchant");
                    statusLabelH3.setText("You can track the rider on the map...");
                    viewBillBT.setVisibility(View.GONE);
                    riderPhotoIV.setVisibility(View.VISIBLE);
                    callIV.setVisibility(View.VISIBLE);
                    riderNameET.setHint("Rider Name");
                    riderNameET.setText(new SharedPreferencesHandler(getContext()).readRiderProfile().riderName);
                    break;
            }

            // Runs after the texts so the progress row matches the same stored code. For example,
            // 305 marks steps 0 to 2 as done and puts the spinner on step 3.
            setCurrentStatusIndicator(storedRideStatus.rideSatus);
        } catch (IllegalStateException mIllegalStateException) {
            Log.i("NEW_DELIVERY_STATE", "IllegalStateException DRS");
        }
    }

    /**
     * Draws a six-step row in which the steps before the current one get a ticked checkbox and no
     * spinner, the current step shows its spinner, and later steps have a transparent circle. For
     * example, 304 gives index 2: steps 0 and 1 are ticked, step 2 spins, and steps 3 to 5 are
     * blank. A code getIndex does not know is logged and leaves the row unchanged.
     */
    private void setCurrentStatusIndicator(int currentStatus) {
        int[] spinKitView_Array = {R.id.spin_kit1, R.id.spin_kit2, R.id.spin_kit3, R.id.spin_kit4, R.id.spin_kit5, R.id.spin_kit6};
        int[] circleView_Array = {R.id.circle1, R.id.circle2, R.id.circle3, R.id.circle4, R.id.circle5, R.id.circle6};

        int index = getIndex(currentStatus);

        if (index == -1) {
            Log.i("CurrentStatus", "Not a valid Delviery Status" + currentStatus);
            return;
        }

        SpinKitView spinKitView;
        View circleView;

        for (int i = 0; i < index; i++) {
            spinKitView = contentView.findViewById(spinKitView_Array[i]);
            circleView = contentView.findViewById(circleView_Array[i]);
            spinKitView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                circleView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_checkbox_ticked));
            } else {
                circleView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_checkbox_ticked));
            }
        }

        spinKitView = contentView.findViewById(spinKitView_Array[index]);
        circleView = contentView.findViewById(circleView_Array[index]);
        spinKitView.setVisibility(View.VISIBLE);
        // The cast requires the circle's background to be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) circleView.getBackground();
        drawable.setColor(Color.TRANSPARENT);
        circleView.setBackgroundDrawable(drawable);

        // The upper bound 5 is the last index of the two six-element id arrays.
        for (int i = index + 1; i <= 5; i++) {
            spinKitView = contentView.findViewById(spinKitView_Array[i]);
            circleView = contentView.findViewById(circleView_Array[i]);
            spinKitView.setVisibility(View.GONE);
            drawable = (GradientDrawable) circleView.getBackground();
            drawable.setColor(Color.TRANSPARENT);
            circleView.setBackgroundDrawable(drawable);
        }

    }

    /**
     * Fetches the rider photo with Volley, decoded as RGB_565 and scaled CENTER_INSIDE within the
     * given bounds. On success the bitmap is set on riderPhotoIV. A failure is only logged,
     * leaving whatever image was shown before.
     */
    private void imageRequest(String imageUrl, int maxHeight, int maxWidth) {
        ImageRequest request = new ImageRequest(imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        riderPhotoIV.setImageBitmap(bitmap);
                    }
                }, maxHeight, maxWidth, ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("imageRequest", "#Error#  ImageLoader  " + imageUrl + " ###");
                Log.d("imageRequest", "Error->" + error.toString());
                Log.d("imageRequest", "Error->" + error.networkResponse);
            }
        }
        );
        // The request is added to the app-wide queue under the tag "ImageLoader".
        SyvitraApplication.getInstance().addToRequestQueue(request, "ImageLoader");
    }

    // Maps a delivery status code to its position in the status indicator row
    private int getIndex(int paymentStatus) {
        // Codes 302 to 306 take positions 0 to 4 in order. Any code not listed returns -1, which
        // makes setCurrentStatusIndicator return early.
        switch (paymentStatus) {
            case 302:
                return 0;

            case 303:
                return 1;

            case 304:
                return 2;

            case 305:
                return 3;

            case 306:
                return 4;

            // Code 166 takes the last position, 5, although setupFragment has no text branch for
            // it.
            case 166:
                return 5;
        }
        return -1;
    }
}
