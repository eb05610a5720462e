/*
 * Shows a bottom sheet that tracks one delivery order, built from ride, rider, merchant and log
 * data read through SharedPreferencesHandler. setupDialog inflates the layout, binds the views,
 * registers a local receiver for new delivery states and asks the PollForUpdates service to start
 * delivery-status polling. Each received broadcast and each onResume runs setupFragment. That
 * method reads the stored state again, sets labels and visibility from the status code, may
 * broadcast map-drawing intents, then refreshes the step indicator and the delivery log list.
 * Clicks either call the rider after a CALL_PHONE check, post a favourite toggle whose reply
 * onResponse writes back to storage, or hand navigation to the host activity.
 */
package com.syvitra.fragments.Delivery.OrderFullFillment;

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
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syvitra.Adapters.DeliveryLogAdapter;
import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.DeliveryLogData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.DataModels.UserPermissionData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.PollForUpdates;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener and its own ApiResponseListener, so onClick and
 * onResponse share one progressDialog and one ApiCallHandler.
 */
public class Delivery_Request_Status extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Public and static, so every instance shares it. The delivery-state receiver is registered in
     * setupDialog only while this is true; registration sets it false and onDestroyView sets it
     * true again.
     */
    public static boolean newInstance = true;
    /**
     * Taken from the sheet's parent view in setupDialog, where its peek height is also set.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    private CircleImageView riderPhotoIV, outletIV;
    private ImageView closeIV, callIV, favIV;
    private TextView riderNameET, statusLabelH1, statusLabelH2, statusLabelH3, orderId;
    private Button cancelRideBT, viewBillBT, createWishlist, createVoiceMemo;
    private RecyclerView deliveryLogRV;
    private TextView merchantNameTV;
    private TextView merchantAddressTV;
    private TextView distanceTV, allocatingTV, packingTV, riderAllotted;
    private View contentView, line01, line02, circle01, circle02;
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * Created in setupDialog with this fragment as the listener. The favourite post is its only
     * use here, and its reply reaches onResponse or onError under the title "favourite.php".
     */
    private ApiCallHandler sendPaymentStatusApi;
    private ProgressDialogCustom progressDialog;
    /**
     * Set in setupDialog by casting the host activity. If the cast fails, the field keeps its
     * earlier value, which is null on the first setup.
     */
    private FragmentToggleListener mFragmentToggleListener;
    private LinearLayout trackRiderLL, riderDetailsCont, trackRiderCont;
    /**
     * Rebuilt by checkUserPermission. seekUserPermission and handleRequestPermissionResult read
     * it, so a check has to run before either of them.
     */
    private ArrayList<UserPermissionData> mUserPermissionAL;


    /**
     * Holds the one cached instance handed out by getInstance.
     */
    private static Delivery_Request_Status mThis;
    /**
     * Bound in setupDialog. setCurrentStatusIndicator looks these spinners up again by id through
     * contentView.
     */
    SpinKitView skv01, skv02;
    /**
     * Dismisses the dialog once the sheet is swiped to STATE_HIDDEN, so no empty dialog stays on
     * screen. Other states are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        // Slide offsets are not used.
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Android recreates fragments through a public no-argument constructor, so this one is needed
     * even though it is empty.
     */
    public Delivery_Request_Status() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call,
     * including after it has been dismissed.
     */
    public static Delivery_Request_Status getInstance() {
        if (mThis == null)
            mThis = new Delivery_Request_Status();
        return mThis;
    }

    /**
     * Builds the sheet each time the dialog is set up. The steps run in order: inflate the layout,
     * attach the hide callback, bind the views, register the receiver if the static flag allows
     * it, wire the listeners, fill the merchant data from storage, and start polling. The
     * per-status UI is left to setupFragment, which onResume calls.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        contentView = View.inflate(getContext(), R.layout.delivery_fragment_request_status, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the sheet container inside the dialog's CoordinatorLayout.
        // Its layout params hold the behavior, which is why the cast to
        // CoordinatorLayout.LayoutParams is made.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        // The callback is attached only when that behavior is a BottomSheetBehavior. For any other
        // behavior, swiping the sheet away does not call dismiss.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) contentView.getParent();
        orderId = contentView.findViewById(R.id.orderId);
        favIV = contentView.findViewById(R.id.favIv);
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
        trackRiderLL = contentView.findViewById(R.id.trackRiderLL);
        merchantAddressTV = contentView.findViewById(R.id.merchantAddress);
        merchantNameTV = contentView.findViewById(R.id.merchantName);
        distanceTV = contentView.findViewById(R.id.distanceTV);
        outletIV = contentView.findViewById(R.id.outletIV);
        allocatingTV = contentView.findViewById(R.id.allocatingTV);
        packingTV = contentView.findViewById(R.id.packingTV);
        circle01 = contentView.findViewById(R.id.circle01);
        circle02 = contentView.findViewById(R.id.circle02);
        line01 = contentView.findViewById(R.id.line01);
        line02 = contentView.findViewById(R.id.line02);
        skv01 = contentView.findViewById(R.id.spin_kit01);
        skv02 = contentView.findViewById(R.id.spin_kit02);
        riderAllotted = contentView.findViewById(R.id.riderAllotted);
        riderDetailsCont = contentView.findViewById(R.id.riderDetailsCont);
        trackRiderCont = contentView.findViewById(R.id.trackRiderCont);
        sendPaymentStatusApi = new ApiCallHandler(this);

        progressDialog = new ProgressDialogCustom(getActivity());

        // Reads the same container's behavior again so the peek height can be set on it.
        mBottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheet);

        // The peek height is in pixels and sets how much of the sheet shows in the collapsed
        // state.
        mBottomSheetBehavior.setPeekHeight(1400);

        // Only one receiver registration is allowed at a time across all instances. The shared
        // flag blocks a second one until onDestroyView unregisters and resets it.
        if (newInstance) {
            newInstance = false;
            Log.i("NEW_DELIVERY_STATE", "registered!");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newDeliveryStateChangeReceiver,
                    new IntentFilter("com.syvitra.madhatters.NEW_DELIVERY_STATE"));
        }

        favIV.setOnClickListener(this);
        callIV.setOnClickListener(this);
        cancelRideBT.setOnClickListener(this);
        closeIV.setOnClickListener(this);
        viewBillBT.setOnClickListener(this);
        createWishlist.setOnClickListener(this);
        createVoiceMemo.setOnClickListener(this);
        trackRiderLL.setOnClickListener(this);
        // The order number is the rideID from the stored ride status.
        orderId.setText("Order Number: "
                + new SharedPreferencesHandler(getContext()).readRideStatus().rideID);

        // The starting icon follows the stored favourite flag. onResponse changes both the flag
        // and the icon after a successful toggle.
        if (new SharedPreferencesHandler(getContext()).readRideStatus().selectedMerchantIsFav)
            favIV.setImageResource(R.drawable.ic_favourite_active);
        else
            favIV.setImageResource(R.drawable.ic_favourite_inactive);

        // A host activity that does not implement FragmentToggleListener throws ClassCastException
        // here. The exception is swallowed, so setup carries on.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {

        }

        // Voice memo creation stays hidden
        createVoiceMemo.setVisibility(View.GONE);

        // The wishlist button is shown only when the stored wishlist string is non-empty.
        if (!new SharedPreferencesHandler(getContext()).readRideStatus().wishListStr.isEmpty())
            createWishlist.setVisibility(View.VISIBLE);
        else
            createWishlist.setVisibility(View.GONE);

        RideStatusData rsData = new SharedPreferencesHandler(getContext()).readRideStatus();
        merchantNameTV.setText(rsData.selectedMerchantName);
        merchantAddressTV.setText(rsData.selectedMerchantAddress);
        distanceTV.setVisibility(View.GONE);

        // Picasso loads the merchant image asynchronously into outletIV. The log line after it
        // records the URL that was used.
        Picasso.get().load(rsData.selectedMerchantImage).into(outletIV);

        Log.i("", "selectedMerchantImage" + rsData.selectedMerchantImage);


        // Every setupDialog sends this start request. If the service is already running,
        // startService hands it the intent again rather than creating a second service.
        Intent startServiceIntent = new Intent(getContext(), PollForUpdates.class);
        startServiceIntent.setAction("com.syvitra.madhatters.ACTION_START_DELIVERY_STATUS_POLLING");
        getContext().startService(startServiceIntent);
    }

    /**
     * Dispatches on the clicked view's id. Clicks on any other view fall to the default case and
     * do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The rider's number is read before the permission check. If permission is missing,
            // the call is placed later from handleRequestPermissionResult once the user answers.
            case R.id.callBT:
                String RiderNumber = new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;
                if (checkUserPermission()) {
                    // The progress dialog goes up before the call intent starts. onResume
                    // dismisses it when the user comes back to the app.
                    progressDialog.show();
                    GlobalMethods.makeCall(RiderNumber, getContext());
                } else {
                    seekUserPermission();
                }
                break;
            // Only dismisses the sheet, which uncovers whatever screen lies beneath it.
            case R.id.trackRiderLL:
                dismiss();
                break;
            // The cancel sheet is shown through the fragment manager before this sheet is
            // dismissed.
            case R.id.cancelBooking:
                new Delviery_Cancel_Request().show(getFragmentManager(), null);
                dismiss();
                break;
            // These three buttons hand a numeric code to the host activity, and the host decides
            // what it opens.
            case R.id.viewBill:
                mFragmentToggleListener.doFragmentToggle(164);
                break;
            case R.id.createvoiceMemo:
                mFragmentToggleListener.doFragmentToggle(171);
                break;
            case R.id.createWishList:
                mFragmentToggleListener.doFragmentToggle(170);
                break;
            // Posts the opposite of the stored favourite flag. The stored flag itself changes only
            // when onResponse sees a success. For example, a stored true sends "false", and the
            // icon switches to inactive only after the server confirms.
            case R.id.favIv:
                progressDialog.show();
                HashMap<String, String> params = new HashMap<>();
                params.put("customer_id", "" + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                params.put("poi_id", "" + new SharedPreferencesHandler(getContext()).readRideStatus().selectedMerchantID);
                params.put("is_favourite", "" + !new SharedPreferencesHandler(getContext()).readRideStatus().selectedMerchantIsFav);
                sendPaymentStatusApi.postRequest("https://app.example/favourite.php", params, "favourite.php");
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the permission answer to handleRequestPermissionResult after the base class has
     * handled it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Dismisses the progress dialog first, so it closes whatever the reply is. Only replies titled
     * "favourite.php", compared without case, are processed after that.
     */
    @Override
    public void onResponse(String response, String reqTitle) {
        progressDialog.dismiss();
        if (reqTitle.compareToIgnoreCase("favourite.php") == 0) {
            try {
                JSONObject responseJO = new JSONObject(response);
                // Only a "response" value of 1 counts as success. Any other value leaves the
                // stored data and the icon unchanged.
                if (responseJO.getInt("response") == 1) {
                    // The stored map data is a JSON array of merchant entries. newFav is worked
                    // out once, before the loop, so every matching entry gets the same value even
                    // if the stored flag is saved partway through.
                    String mapData = new SharedPreferencesHandler(getContext()).readHyperlocalData().mapData;
                    JSONArray mapdataJA = new JSONArray(mapData);
                    boolean newFav = !new SharedPreferencesHandler(getContext()).readRideStatus().selectedMerchantIsFav;

                    for (int i = 0; i < mapdataJA.length(); i++) {
                        JSONObject jo = mapdataJA.getJSONObject(i);

                        // Entries are matched on poi_id, ignoring case. Every matching entry is
                        // updated. With no match, the icon and the stored flag stay as they were.
                        if (jo.getString("poi_id").compareToIgnoreCase(new SharedPreferencesHandler(getContext()).readRideStatus().selectedMerchantID) == 0) {
                            // The new state comes from flipping the stored flag, which matches the
                            // value just sent. The entry's flag is overwritten with that state.
                            jo.put("is_favourite", newFav);
                            // jo is the same object already held at index i, so putting it back
                            // keeps the array the same. The flag is then read back from the array
                            // to drive the icon and the stored value.
                            mapdataJA.put(i, jo);
                            boolean favStatus = mapdataJA.getJSONObject(i).getBoolean("is_favourite");

                            if (favStatus)
                                favIV.setImageResource(R.drawable.ic_favourite_active);
                            else
                                favIV.setImageResource(R.drawable.ic_favourite_inactive);

                            // Writes the new flag into the stored ride status, so a later
                            // setupDialog and the next toggle start from the confirmed state.
                            SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
                            RideStatusData data = sharedPreferencesHandler.readRideStatus();
                            data.selectedMerchantIsFav = favStatus;
                            sharedPreferencesHandler.saveRideStatus(data);
                        }
                    }
                }
            } catch (JSONException e) {
                // A reply or map-data string that cannot be parsed is only logged. The icon and
                // the stored flag stay as they were.
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed request only logs the error and closes the progress dialog, so the favourite state
     * stays unchanged.
     */
    @Override
    public void onError(String error, String reqTitle) {
        Log.i("onError", "" + error);
        progressDialog.dismiss();
    }

    /**
     * Returns true only when every listed permission is granted. The list is rebuilt on each call
     * with a single mandatory CALL_PHONE entry, so grant flags from an earlier request are
     * discarded. Below API 23 permissions are granted at install, so this branch returns true and
     * the caller places the call.
     */
    private boolean checkUserPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mUserPermissionAL = new ArrayList<>();
            UserPermissionData data = new UserPermissionData();
            data.permissionName = Manifest.permission.CALL_PHONE;
            data.isGranted = false;
            data.isMandatory = true;
            mUserPermissionAL.add(data);

            int missingPermissionCount = 0;
            // Records each entry's grant state, which seekUserPermission relies on, and counts the
            // entries that were denied.
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName)
                        != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    missingPermissionCount++;
                } else {
                    mUserPermissionAL.get(i).isGranted = true;
                }

            }
            if (missingPermissionCount > 0) {
                Log.i("pFlow","checkUserPermission false");
                return false;
            } else {
                Log.i("pFlow","checkUserPermission true");
                return true;
            }

        } else {
            Log.i("pFlow","checkUserPermission <5.0");
            return true;
        }
    }

    /**
     * Re-checks every entry in mUserPermissionAL and gathers the names of the denied ones into
     * missingPermissions, sized by the count so that j stays in range. It then asks the system for
     * CALL_PHONE under request code 1000. Below API 23 it does nothing. It expects
     * checkUserPermission to have filled the list already.
     */
    private void seekUserPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int missingPermissionCount = 0;
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName)
                        != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    missingPermissionCount++;
                } else {
                    mUserPermissionAL.get(i).isGranted = true;
                }

            }

            String[] missingPermissions = new String[missingPermissionCount];
            for (int i = 0, j = 0; i < mUserPermissionAL.size(); i++) {
                if (!mUserPermissionAL.get(i).isGranted) {
                    missingPermissions[j] = mUserPermissionAL.get(i).permissionName;
                    Log.i("pFlow", missingPermissions[j] + " " + j);
                    j++;
                }

            }
            // Request code 1000 must match the check in handleRequestPermissionResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1000);
        }
    }

    /**
     * Handles only request code 1000. Grant results are copied onto the list entries by position,
     * so the list order has to match the request order. If every mandatory entry is granted, the
     * rider is called directly. Otherwise showCallIntent gets the rider's number. For example, a
     * denied CALL_PHONE leaves the mandatory entry false and takes the showCallIntent path.
     */
    private void handleRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1000) {

            // When a permission request is interrupted, grantResults can be empty. No entries
            // change then, so the flags stay as the last check left them, false for a denied
            // permission.
            for (int i = 0; i < grantResults.length; i++) {
                mUserPermissionAL.get(i).isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }

            boolean allMandatoryPermissionsGranted = true;
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                boolean p = mUserPermissionAL.get(i).isGranted;
                if (mUserPermissionAL.get(i).isMandatory && !mUserPermissionAL.get(i).isGranted) {
                    allMandatoryPermissionsGranted = false;
                }
            }

            if (allMandatoryPermissionsGranted) {
                Log.i("pFlow", "allMandatoryPermissionsGranted true");
                GlobalMethods.makeCall(new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber, getContext());

            } else {
                Log.i("pFlow", "allMandatoryPermissionsGranted false");
                GlobalMethods.showCallIntent(new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber, getContext());
            }
        }
    }

    /**
     * Runs on each local NEW_DELIVERY_STATE broadcast. Once the fragment is detached, getContext
     * returns null and the UI update is skipped.
     */
    private BroadcastReceiver newDeliveryStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("NEW_DELIVERY_STATE", "received");
            if (getContext()!=null) {
                setupFragment();
            }
        }
    };

    /**
     * Redraws the whole status view from storage every time it runs. It sets the rider name and
     * photo, shows or hides the step views, and sets labels and containers by status code. It then
     * updates the step indicator and rebuilds the log list. An IllegalStateException anywhere in
     * the body is logged and stops the rest of the update.
     */
    private void setupFragment() {
        try {
            Log.i("NEW_DELIVERY_STATE", "setupFragment");
            RiderProfileData riderData = new SharedPreferencesHandler(getContext()).readRiderProfile();
            RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
            riderNameET.setText(riderData.riderName);

            // The rider photo is fetched at most 120 by 120 pixels through Volley. The image is
            // set when the reply arrives.
            imageRequest(riderData.profileImageUrl, 120, 120);

            // When the merchant is active on the dashboard, the two extra steps show: their
            // labels, circles and connecting lines. Otherwise they are hidden, and riderAllotted
            // gets a top margin of 0 dp.
            if (rideStatusData.isMerchantActiveOnDashboard) {
                allocatingTV.setVisibility(View.VISIBLE);
                packingTV.setVisibility(View.VISIBLE);
                circle01.setVisibility(View.VISIBLE);
                circle02.setVisibility(View.VISIBLE);
                line01.setVisibility(View.VISIBLE);
                line02.setVisibility(View.VISIBLE);

            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                        getContext().getResources().getDisplayMetrics()), 0, 0);
                riderAllotted.setLayoutParams(params);

                allocatingTV.setVisibility(View.GONE);
                packingTV.setVisibility(View.GONE);
                circle01.setVisibility(View.GONE);
                circle02.setVisibility(View.GONE);
                line01.setVisibility(View.GONE);
                line02.setVisibility(View.GONE);
            }

            // Each case sets the three labels, the verify icon and the bill button. Most cases
            // also set the rider detail and tracking containers. For 155 and 156 those containers
            // are hidden, and from 157 on they are shown.
            RideStatusData data = new SharedPreferencesHandler(getContext()).readRideStatus();
            switch (data.rideSatus) {
                case 155:
                    statusLabelH1.setText("Order being packed");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Rider will call you once he arrives in the market.");
                    statusLabelH3.setText("Order Status");
                    viewBillBT.setVisibility(View.GONE);
                    riderDetailsCont.setVisibility(View.GONE);
                    trackRiderCont.setVisibility(View.GONE);
                    break;
                case 156:
                    statusLabelH1.setText("Waiting for rider");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Rider will call you once he arrives in the market.");
                    statusLabelH3.setText("Order Status");
                    viewBillBT.setVisibility(View.GONE);
                    riderDetailsCont.setVisibility(View.GONE);
                    trackRiderCont.setVisibility(View.GONE);
                    break;
                case 157:
                    statusLabelH1.setText("Rider Allotted");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Rider will call you once he arrives in the market.");
                    statusLabelH3.setText("Order Status");
                    viewBillBT.setVisibility(View.GONE);
                    riderDetailsCont.setVisibility(View.VISIBLE);
                    trackRiderCont.setVisibility(View.VISIBLE);

                    break;
                // Status 158 broadcasts ACTION_DRAW_ROUTE with the stored start and end
                // coordinates. A receiver elsewhere in the app draws the route from them.
                case 158:
                    statusLabelH1.setText("Riding to market");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Rider in on his way to the market...");
                    statusLabelH3.setText("");
                    viewBillBT.setVisibility(View.GONE);


                    Intent iStartDrawRoute = new Intent("com.syvitra.madhatters.ACTION_DRAW_ROUTE");
                    iStartDrawRoute.putExtra("startLat", new SharedPreferencesHandler(getContext()).readRideStatus().Start_lat);
                    iStartDrawRoute.putExtra("startLon", new SharedPreferencesHandler(getContext()).readRideStatus().Start_lon);
                    iStartDrawRoute.putExtra("endLat", new SharedPreferencesHandler(getContext()).readRideStatus().End_lat);
                    iStartDrawRoute.putExtra("endLon", new SharedPreferencesHandler(getContext()).readRideStatus().End_lon);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(iStartDrawRoute);
                    Log.i("drawRouteReceiver", "fired!");
                    riderDetailsCont.setVisibility(View.VISIBLE);
                    trackRiderCont.setVisibility(View.VISIBLE);

                    break;
                case 159:

                    statusLabelH1.setText("Started Pickup");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Rider has arrived in the market");
                    statusLabelH3.setText("Order Status");
                    viewBillBT.setVisibility(View.GONE);

                    // Status 159 broadcasts ACTION_DRAW_CURRENT_LOCATION with fixed coordinate
                    // strings rather than values read from the stored ride status.
                    Intent iActionDrawCurrentLocation = new Intent("com.syvitra.madhatters.ACTION_DRAW_CURRENT_LOCATION");
                    iActionDrawCurrentLocation.putExtra("currentLat", "28.596182");
                    iActionDrawCurrentLocation.putExtra("currentLon", "77.040455");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(iActionDrawCurrentLocation);
                    riderDetailsCont.setVisibility(View.VISIBLE);
                    trackRiderCont.setVisibility(View.VISIBLE);
                    break;

                case 161:
                    statusLabelH1.setText("Order Picked-up!");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Your invoice has been created...");
                    statusLabelH3.setText("Rider has picked up the cart items, you can see your invoice now.");
                    viewBillBT.setVisibility(View.GONE);

                    Intent iDrawCurrentLocationBillingComplete = new Intent("com.syvitra.madhatters.ACTION_DRAW_CURRENT_LOCATION");
                    iDrawCurrentLocationBillingComplete.putExtra("currentLat", "28.596182");
                    iDrawCurrentLocationBillingComplete.putExtra("currentLon", "77.040455");
                    riderDetailsCont.setVisibility(View.VISIBLE);
                    trackRiderCont.setVisibility(View.VISIBLE);
                    break;

                // The bill button is visible for 160, 162, 163, 165 and 166 and hidden for the
                // earlier codes, including 161.
                case 160:
                    statusLabelH1.setText("Order Picked-up!");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Your invoice has been created...");
                    statusLabelH3.setText("Invoice submitted for the delivery request.");
                    viewBillBT.setVisibility(View.VISIBLE);

                    Intent iDrawCurrentLocationReceiptCreated = new Intent("com.syvitra.madhatters.ACTION_DRAW_CURRENT_LOCATION");
                    iDrawCurrentLocationReceiptCreated.putExtra("currentLat", "28.596182");
                    iDrawCurrentLocationReceiptCreated.putExtra("currentLon", "77.040455");
                    riderDetailsCont.setVisibility(View.VISIBLE);
                    trackRiderCont.setVisibility(View.VISIBLE);

                    break;
                case 162:
                    statusLabelH1.setText("Pickup Approved");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Thanks for approving the pickup");
                    statusLabelH3.setText("Order Status");
                    viewBillBT.setVisibility(View.VISIBLE);

                    Intent iDrawCurrentLocationReceiptAccepted = new Intent("com.syvitra.madhatters.ACTION_DRAW_CURRENT_LOCATION");
                    iDrawCurrentLocationReceiptAccepted.putExtra("currentLat", "28.596182");
                    iDrawCurrentLocationReceiptAccepted.putExtra("currentLon", "77.040455");
                    riderDetailsCont.setVisibility(View.VISIBLE);
                    trackRiderCont.setVisibility(View.VISIBLE);
                    break;
                case 163:
                    statusLabelH1.setText("Riding to deliver");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Rider in on his way to the delivery location...");
                    statusLabelH3.setText("");
                    viewBillBT.setVisibility(View.VISIBLE);


                    // Status 163 sends the same route broadcast as 158, with the same stored start
                    // and end coordinates.
                    Intent iStartDrawRoute2 = new Intent("com.syvitra.madhatters.ACTION_DRAW_ROUTE");
                    iStartDrawRoute2.putExtra("startLat", new SharedPreferencesHandler(getContext()).readRideStatus().Start_lat);
                    iStartDrawRoute2.putExtra("startLon", new SharedPreferencesHandler(getContext()).readRideStatus().Start_lon);
                    iStartDrawRoute2.putExtra("endLat", new SharedPreferencesHandler(getContext()).readRideStatus().End_lat);
                    iStartDrawRoute2.putExtra("endLon", new SharedPreferencesHandler(getContext()).readRideStatus().End_lon);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(iStartDrawRoute2);

                    riderDetailsCont.setVisibility(View.VISIBLE);
                    trackRiderCont.setVisibility(View.VISIBLE);

                    break;
                // Cases 165 and 166 do not touch the rider detail or tracking containers. They
                // keep whatever visibility an earlier pass set.
                case 165:
                    statusLabelH1.setText("Cash Received");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Thank you for using our services.");
                    statusLabelH3.setText("Syvitra. Your bike taxi!");
                    viewBillBT.setVisibility(View.VISIBLE);
                    Intent iDrawCurrentLocationCashReceived = new Intent("com.syvitra.madhatters.ACTION_DRAW_CURRENT_LOCATION");
                    iDrawCurrentLocationCashReceived.putExtra("currentLat", "28.596182");
                    iDrawCurrentLocationCashReceived.putExtra("currentLon", "77.040455");

                    break;
                case 166:
                    statusLabelH1.setText("Payment Received");
                    statusLabelH1.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_verify_otp), null, null, null);
                    statusLabelH2.setText("Thank you for using our services.");
                    statusLabelH3.setText("Syvitra. Your bike taxi!");
                    viewBillBT.setVisibility(View.VISIBLE);
                    Intent iDrawCurrentLocationPaymentConfirmed = new Intent("com.syvitra.madhatters.ACTION_DRAW_CURRENT_LOCATION");
                    iDrawCurrentLocationPaymentConfirmed.putExtra("currentLat", "28.596182");
                    iDrawCurrentLocationPaymentConfirmed.putExtra("currentLon", "77.040455");

                    break;
                // An unknown code leaves every label as it was. setCurrentStatusIndicator then
                // logs the code and returns without changes.
                default:
                    break;
            }


            setCurrentStatusIndicator(data.rideSatus);


            setupLogAdapter();
        }catch (IllegalStateException ex){
            Log.i("NEW_DELIVERY_STATE","IllegalStateException DRS");
        }
    }

    /**
     * Rebuilds the delivery log list from the stored JSON string. An empty string skips the
     * rebuild, and the list keeps its current adapter.
     */
    private void setupLogAdapter() {
        String jsonStr = new SharedPreferencesHandler(getContext()).readDeliveryLog();
        Log.i("setupLogAdapter", "" + jsonStr);
        if (!jsonStr.isEmpty()) {
            try {

                JSONArray jaLog = new JSONArray(jsonStr);
                ArrayList<DeliveryLogData> dataAL = new ArrayList<>();
                // Each entry needs all six keys with matching types. One missing key throws
                // JSONException, which drops the whole rebuild, and the list keeps its old
                // adapter.
                for (int i = 0; i < jaLog.length(); i++) {
                    JSONObject jo = jaLog.getJSONObject(i);
                    DeliveryLogData data = new DeliveryLogData();
                    data.StatusInt = jo.getInt("StatusInt");
                    data.StatusStr = jo.getString("StatusStr");
                    data.Time = jo.getString("Time");
                    data.Line1 = jo.getString("Line1");
                    data.Line2 = jo.getString("Line2");
                    data.Line3 = jo.getString("Line3");
                    dataAL.add(data);
                }
                Log.i("setupLogAdapter", "" + dataAL.size());
                DeliveryLogAdapter mAdapter = new DeliveryLogAdapter(dataAL, getActivity());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                // A one-column grid lays the entries out as a vertical list.
                GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
                deliveryLogRV.setLayoutManager(mLayoutManager);
                deliveryLogRV.setAdapter(mAdapter);

                DividerItemDecoration itemDecorator = new DividerItemDecoration(deliveryLogRV.getContext(), DividerItemDecoration.VERTICAL);
                itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
                deliveryLogRV.addItemDecoration(itemDecorator);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Closes a progress dialog left open, such as the one shown before placing a call, then
     * redraws from storage so changes made while paused appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (progressDialog != null)
            progressDialog.dismiss();

        setupFragment();
    }

    /**
     * Unregisters the receiver only when the shared flag says one is registered, then resets the
     * flag so the next setupDialog can register again.
     */
    @Override
    public void onDestroyView() {
        if (!newInstance) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newDeliveryStateChangeReceiver);
            newInstance = true;
        }
        super.onDestroyView();
    }

    /**
     * Drives eight status steps, each made of a spinner and a circle, with getIndex giving the
     * current position. Steps before that position are ticked, the current one shows its spinner,
     * and the later ones are cleared. For example, 159 gives index 4: steps 0 to 3 are ticked,
     * step 4 spins and steps 5 to 7 are cleared. Step 0 and step 1 are the circle01 and circle02
     * views that setupFragment may hide.
     */
    private void setCurrentStatusIndicator(int rideState) {
        int[] labelViewIds = {R.id.spin_kit01, R.id.spin_kit02, R.id.spin_kit1, R.id.spin_kit2, R.id.spin_kit3
                , R.id.spin_kit4, R.id.spin_kit5, R.id.spin_kit6};
        int[] checkBoxIds = {R.id.circle01, R.id.circle02, R.id.circle1, R.id.circle2, R.id.circle3,
                R.id.circle4, R.id.circle5, R.id.circle6};
        int ridePosition = getIndex(rideState);

        if (ridePosition == -1) {
            Log.i("CurrentStatus", "Not a valid Delviery Status" + rideState);
            return;
        }

        View circle;
        SpinKitView  spinKitView;
        // States past the last step tick every step
        int completedSteps = Math.min(ridePosition, labelViewIds.length);
        for (int i = 0; i < completedSteps; i++) {
            spinKitView = contentView.findViewById(labelViewIds[i]);
            circle = contentView.findViewById(checkBoxIds[i]);

            spinKitView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT < 16) {
                circle.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_checkbox_ticked));
            } else {
                circle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_checkbox_ticked));
            }
        }

        if (ridePosition >= labelViewIds.length) {
            return;
        }

        spinKitView = contentView.findViewById(labelViewIds[ridePosition]);
        circle = contentView.findViewById(checkBoxIds[ridePosition]);

        spinKitView.setVisibility(View.VISIBLE);
        // The cast assumes the circle's background is a GradientDrawable. setColor changes that
        // drawable itself, and it is set back as the background.
        GradientDrawable drawableLocation = (GradientDrawable) circle.getBackground();
        drawableLocation.setColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT < 16) {
            circle.setBackgroundDrawable(drawableLocation);
        } else {
            circle.setBackground(drawableLocation);
        }

        // Seven is the last index of both eight-element arrays, so this clears every step after
        // the current one.
        for (int i = ridePosition + 1; i <= 7; i++) {
            spinKitView = contentView.findViewById(labelViewIds[i]);
            circle = contentView.findViewById(checkBoxIds[i]);
            {
                spinKitView.setVisibility(View.GONE);
                drawableLocation = (GradientDrawable) circle.getBackground();
                drawableLocation.setColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT < 16) {
                    circle.setBackgroundDrawable(drawableLocation);
                } else {
                    circle.setBackground(drawableLocation);
                }

            }
        }
    }


    /**
     * Requests a Volley ImageRequest decoded within the given bounds, using CENTER_INSIDE scaling
     * and RGB_565. A success puts the bitmap into riderPhotoIV. A failure only logs the URL, the
     * error and its network response, so the old photo stays. The request is queued under the tag
     * "ImageLoader".
     */
    private void imageRequest(final String url, int width, int height) {

        final ImageRequest profileImageReq = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        riderPhotoIV.setImageBitmap(response);
                    }
                }, width, height,
                ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("imageRequest", "#Error#  ImageLoader  " + url + " ###");
                        Log.d("imageRequest", "Error->" + error.toString());
                        Log.d("imageRequest", "Error->" + error.networkResponse);
                    }
                });
        SyvitraApplication.getInstance().addToRequestQueue(profileImageReq, "ImageLoader");
    }

    /**
     * Reads the stored status and returns true for 160 or above. For example, 159 gives false and
     * 165 gives true.
     */
    private boolean isBillGenrated() {
        int rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus;
        Log.i("isBillGenrated", "" + rideStatus);
        return rideStatus >= 160;
    }

    /**
     * Maps a status code to its position in the step indicator. 162 and 163 share position 7, the
     * last step. 165 and 166 map to 9 and 10, past the last step, so every step shows as ticked.
     * Any other code, 164 included, returns -1.
     */
    private int getIndex(int rideStatus) {
        switch (rideStatus) {
            case 155:
                return 0;

            case 156:
                return 1;

            case 157:
                return 2;

            case 158:
                return 3;

            case 159:
                return 4;

            case 160:
                return 5;

            case 161:
                return 6;

            case 162:
                return 7;

            case 163:
                return 7;

            case 165:
                return 9;

            case 166:
                return 10;
            default:
                return -1;
        }
    }

}
