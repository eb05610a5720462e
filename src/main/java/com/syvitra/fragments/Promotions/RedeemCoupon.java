/*
 * Shows a bottom-sheet dialog where the user can redeem a coupon by typing a code or by choosing
 * one from a server-supplied list, for the current service type. During setupDialog the views are
 * bound, the network handler and progress dialog are built, and the coupon list is requested at
 * once. Every reply arrives in onResponse, which branches on the request name: it either saves the
 * coupon list and redraws it or records the applied coupon. The list JSON and the applied-coupon
 * fields are both persisted through SharedPreferencesHandler. They are kept in a separate slot for
 * each ride type (100, 200, 300 or 400), which is read back from the stored ride status on each
 * use.
 */
package com.syvitra.fragments.Promotions;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.RedeemCouponData;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the close icon and as the ApiResponseListener for all three
 * coupon requests it sends.
 */
public class RedeemCoupon extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener
{
    /**
     * The sheet container that wraps the inflated layout, used to get its BottomSheetBehavior.
     */
    private View bottomSheet;
    private EditText couponET;
    private ImageView closeIV;
    private TextView couponAppliedTV;

    /**
     * Holds one inflated row per coupon; the child at index i always matches couponListAL.get(i),
     * because both are appended in the same loop after being reset.
     */
    private LinearLayout couponsCont;
    /**
     * Parsed coupons in display order; the tag on each redeem button is an index into this list.
     */
    private ArrayList<CouponDataModel> couponListAL;
    /**
     * Closes the dialog fragment once the user drags the sheet fully out of view, so no hidden
     * empty dialog is left on screen.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if (BottomSheetBehavior.STATE_HIDDEN == i) {
                // Hide the bottom sheet
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {
        }
    };

    /**
     * Stays null when the host activity does not implement FragmentToggleListener, because the
     * ClassCastException is swallowed below.
     */
    private FragmentToggleListener mFragmentToggleListener;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ProgressDialogCustom progressDialog;

    /**
     * One handler sends all three requests; the third argument of postRequest is the request name
     * that onResponse switches on.
     */
    private ApiCallHandler applyCouponApiCall;

    /**
     * Builds the sheet in place of onCreateView. The call order matters: applyCouponApiCall and
     * progressDialog must exist before couponListRequest runs at the end, because that request
     * shows the progress dialog at once.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);

        View layouView = View.inflate(getContext(), R.layout.fragment_redeem_coupon, null);
        dialog.setContentView(layouView);

        // The parent of the inflated view is the sheet container inside a CoordinatorLayout, so
        // its layout params carry the sheet behavior that the callback is attached to.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) layouView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) layouView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor));

        // The callback is only attached when the behavior really is a BottomSheetBehavior;
        // otherwise drag-to-hide does not dismiss the fragment.
        if( behavior != null && behavior instanceof BottomSheetBehavior)
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);

        bottomSheet = (View) layouView.getParent();

        couponET = (EditText) layouView.findViewById(R.id.redeemCoupon);
        closeIV = (ImageView) layouView.findViewById(R.id.close);
        couponAppliedTV = (TextView) layouView.findViewById(R.id.label2);
        couponsCont = (LinearLayout) layouView.findViewById(R.id.couponsCont);

        closeIV.setOnClickListener(this);

        // Lets the user apply a typed code straight from the keyboard, without a separate submit
        // button.
        couponET.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Done action submits; other editor actions fall through and do nothing
                // here.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String couponCode = couponET.getText().toString();
                    // Empty or rejected text never reaches the server and only shows a toast.
                    if( GlobalMethods.isValidName(couponCode) )
                    {
                        progressDialog.show();

                        HashMap<String, String> params = new HashMap<>();
                        // The request carries just the customer ID and the code, and has no
                        // service type; its reply is handled under the name "coupon.php".
                        params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID );
                        params.put("coupon_code", "" + couponCode );
                        applyCouponApiCall.postRequest("https://api.backend.example/coupon.php", params, "coupon.php");
                    }
                    else
                    {
                        Toast.makeText(getContext(), "Please enter the coupon code to proceed...", Toast.LENGTH_LONG ).show();
                    }
                }
                // Returning false leaves the keyboard's default handling of the Done action in
                // place.
                return false;
            }
        });

        applyCouponApiCall = new ApiCallHandler(this);
        progressDialog = new ProgressDialogCustom(getActivity());
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // The peek height is given in pixels, so 2400 opens the sheet nearly expanded on most
        // screens.
        mBottomSheetBehavior.setPeekHeight(2400);
        new SharedPreferencesHandler(getContext()).readRateCard();

        // The cast fails quietly if the activity does not implement the interface, leaving the
        // listener null.
        try { mFragmentToggleListener = (FragmentToggleListener) getActivity(); } catch (ClassCastException e) {}

        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        Log.i("checkType", "" + rideStatusData.rideType);

        // Loads the coupon list for the stored ride type as soon as the sheet is built.
        couponListRequest(rideStatusData.rideType);
    }

    /**
     * The close icon is the only view registered with this listener.
     */
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.close )
        {
            dismiss();
            // Dismisses first, then asks the activity to show the fragment that matches the stored
            // ride status.
            mFragmentToggleListener.doFragmentToggle( new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus );
        }
    }

    /**
     * The progress dialog is dismissed before branching, so every reply clears it. A reply whose
     * "response" is not 1, or whose JSON is malformed, is only logged, and the sheet stays as it
     * was.
     */
    @Override
    public void onResponse(String response, String requestName)
    {
        Log.i("onResponseCoupon", "" + response);
        progressDialog.dismiss();

        if( requestName.compareToIgnoreCase("coupon.php") == 0 )
        {
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "response" key throws JSONException and lands in the catch below.
                if( jsonObject.getInt("response") == 1 )
                {
                    boolean isCouponActive = jsonObject.getBoolean("coupon_applied");
                    String msg = jsonObject.getString("msg");

                    // When a typed code is accepted, the stored slot for the current ride type is
                    // marked applied with the server message and the placeholder code "none". A
                    // local broadcast then tells listeners in the app that a coupon changed, and
                    // the sheet closes.
                    if( isCouponActive )
                    {
                        saveCouponStatus(true, msg, "none");
                        Log.i("redeemBT", "fired");
                        // Uses LocalBroadcastManager, so the intent only reaches receivers
                        // registered within this app process.
                        Intent intent = new Intent("com.syvitra.madhatters.ACTION_COUPON_ACTION");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        dismiss();
                        mFragmentToggleListener.doFragmentToggle( new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus );
                    }
                    else
                    {
                        // When a code is rejected, the slot is marked not applied, the server
                        // message is shown, and the field is cleared for another try.
                        saveCouponStatus(false, msg, "none");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        couponET.setText("");
                        couponET.requestFocus();
                    }
                }
                else
                {
                    Log.i("onResponseCoupon", "response!=1 " + response );
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if(requestName.compareToIgnoreCase("activate_coupon.php") == 0)
        {
            // Handles a coupon picked from the list. When it is applied, the refreshed list in
            // "history" is saved and redrawn first, and only then is the applied status saved with
            // the real coupon code.
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                if( jsonObject.getInt("response") == 1 )
                {
                    boolean isCouponActive = jsonObject.getBoolean("coupon_applied");
                    String msg = jsonObject.getString("msg");
                    String couponList = jsonObject.getString("history");

                    if( isCouponActive )
                    {
                        String appliedCouponCode = jsonObject.getString("coupon_code");
                        // This must run before saveCouponStatus, because that method walks the
                        // freshly inflated rows and indexes couponListAL by child position.
                        saveAndInflateCouponList(couponList);
                        saveCouponStatus(true, msg, appliedCouponCode);
                    }
                    else
                    {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Log.i("onResponseCoupon", "response!=1 " + response );
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if(requestName.compareToIgnoreCase("search_coupon.php") == 0)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                if( jsonObject.getInt("response") == 1 )
                {
                    // The list reply only replaces the stored list and redraws it; it does not
                    // change the applied-coupon status.
                    String couponList = jsonObject.getString("history");

                    saveAndInflateCouponList(couponList);
                }
                else
                {
                    Log.i("onResponseCoupon", "response!=1 " + response );
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every failure, whatever the request, dismisses the progress dialog and shows one generic
     * toast.
     */
    @Override
    public void onError(String error, String requestName) {
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Could not connect to sever, please try again...", Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the list request. "service" is added only for 100, 200, 300 or 400; for example, a
     * rideType of 300 sends service "300", and any other value sends just customer_id.
     */
    private void couponListRequest(int rideType)
    {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID );
        if( rideType == 100 )
        {
            params.put("service", "" + rideType );
        }
        else if( rideType == 200 )
        {
            params.put("service", "" + rideType );
        }
        else if( rideType == 300 )
        {
            params.put("service", "" + rideType );
        }
        else if( rideType == 400 )
        {
            params.put("service", "" + rideType );
        }

        applyCouponApiCall.postRequest("https://api.backend.example/search_coupon.php", params, "search_coupon.php");
    }

    /**
     * Stores the server's coupon JSON in the slot for the current ride type and redraws it. The
     * ride type is mapped to the code inflateCoupons uses: 100→20, 200→30, 300→40, 400→50. Any
     * other ride type stores and draws nothing.
     */
    private void saveAndInflateCouponList(String history)
    {
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        RedeemCouponData couponData = new SharedPreferencesHandler(getContext()).readCouponData();
        if( rideStatusData.rideType == 100 )
        {
            couponData.RideCouponData.couponList = history;
            new SharedPreferencesHandler(getContext()).saveCouponData(couponData);

            inflateCoupons(20);
        }
        else if( rideStatusData.rideType == 200 )
        {
            couponData.HyperLocalCouponData.couponList = history;
            new SharedPreferencesHandler(getContext()).saveCouponData(couponData);

            inflateCoupons(30);
        }
        else if( rideStatusData.rideType == 300 )
        {
            couponData.ConciergeCouponData.couponList = history;
            new SharedPreferencesHandler(getContext()).saveCouponData(couponData);

            inflateCoupons(40);
        }
        else if( rideStatusData.rideType == 400 )
        {
            couponData.FoodCouponData.couponList = history;
            new SharedPreferencesHandler(getContext()).saveCouponData(couponData);

            inflateCoupons(50);
        }
    }

    /**
     * Redraws the already-stored list for the current ride type, using the same mapping as
     * saveAndInflateCouponList, without any network call.
     */
    private void loadDummyCouponList()
    {
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

        if( rideStatusData.rideType == 100 )
            inflateCoupons(20);
        else if( rideStatusData.rideType == 200 )
            inflateCoupons(30);
        else if( rideStatusData.rideType == 300 )
            inflateCoupons(40);
        else if( rideStatusData.rideType == 400 )
            inflateCoupons(50);
    }

    /**
     * Rebuilds every coupon row from the stored JSON for the given service code. 20 reads the Ride
     * slot, 30 the HyperLocal slot, 50 the Food slot, and any other value (40 included) the
     * Concierge slot. If parsing fails midway, the rows added so far stay on screen.
     */
    private void inflateCoupons(int serviceType)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Clearing the container and recreating the list together keeps child positions and list
        // indexes aligned.
        clearCategories();
        couponListAL = new ArrayList<CouponDataModel>();

        try
        {
            JSONArray jsonArray;

            if( serviceType == 20 )
                jsonArray = new JSONArray( new SharedPreferencesHandler(getContext()).readCouponData().RideCouponData.couponList );
            else if( serviceType == 30 )
                jsonArray = new JSONArray( new SharedPreferencesHandler(getContext()).readCouponData().HyperLocalCouponData.couponList );
            else if( serviceType == 50 )
                jsonArray = new JSONArray( new SharedPreferencesHandler(getContext()).readCouponData().FoodCouponData.couponList );
            else
                jsonArray = new JSONArray( new SharedPreferencesHandler(getContext()).readCouponData().ConciergeCouponData.couponList );

            // For example, a three-element array shows "3 Coupons available...", while an empty
            // one hides the label.
            if( jsonArray.length() > 0 )
                couponAppliedTV.setText( jsonArray.length() + " Coupons available...");
            else
                couponAppliedTV.setVisibility(View.GONE);

            for(int i=0;i < jsonArray.length();i++)
            {
                JSONObject coupon = jsonArray.getJSONObject(i);
                CouponDataModel model = new CouponDataModel();
                model.Title = coupon.getString("coupon_title");
                model.Description = coupon.getString("coupon_description");
                model.Code = coupon.getString("coupon_code");
                model.ValidityDate = coupon.getString("validity_date");
                // The server's "is_active" flag becomes isCouponApplied and decides whether the
                // row is drawn as the active coupon.
                model.isCouponApplied = coupon.getBoolean("is_active");
                Log.i("inflateCoupons", i + " " + model.Title);

                View couponStub = inflater.inflate( R.layout.stub_redeem_coupons, couponsCont, false);
                ImageView iconIV = (ImageView) couponStub.findViewById(R.id.iconIV);
                TextView titleTV = (TextView) couponStub.findViewById(R.id.titleTV);
                TextView detailsTV = (TextView) couponStub.findViewById(R.id.detailsTV);
                TextView dateTV = (TextView) couponStub.findViewById(R.id.dateTV);
                TextView codeTV = (TextView) couponStub.findViewById(R.id.codeTV);
                Button okBt = (Button) couponStub.findViewById(R.id.okBt);

                titleTV.setText(model.Title);
                detailsTV.setText(model.Description);
                dateTV.setText("Valid upto " + model.ValidityDate );
                codeTV.setText(model.Code);
                okBt.setText("Redeem Code");
                setBackground(iconIV, serviceType);

                int startColor2 = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
                int endColor2 = ContextCompat.getColor(getContext(), R.color.transparentColor);
                // A zero-length animator sets the background to transparent at once, so every row
                // starts from the same plain state.
                ObjectAnimator.ofObject(couponStub, "backgroundColor", new ArgbEvaluator(), startColor2, endColor2).setDuration(0).start();

                // The active coupon fades to yellow over 500 ms and gets a blinking "Active"
                // label. It gets no click listener, so it cannot be redeemed again.
                if( model.isCouponApplied )
                {
                    int startColor = ContextCompat.getColor(getContext(), R.color.transparentColor);
                    int endColor = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
                    ObjectAnimator.ofObject(couponStub, "backgroundColor", new ArgbEvaluator(), startColor, endColor).setDuration(500).start();
                    okBt.setText("Active");
                    blinkAnim(okBt);
                }
                else
                {
                    // Redeeming from the list sends the coupon code plus the current ride type as
                    // "service"; the reply is handled under "activate_coupon.php".
                    okBt.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The button tag holds the row position set below; it is read at click
                            // time, after the loop has set it.
                            int selectedIndex = Integer.valueOf(v.getTag().toString() );
                            String couponCode = couponListAL.get(selectedIndex).Code;

                            progressDialog.show();

                            int rideType = new SharedPreferencesHandler(getContext()).readRideStatus().rideType;

                            HashMap<String, String> params = new HashMap<>();
                            params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID );
                            params.put("coupon_code", "" + couponCode );
                            if( rideType == 100 )
                            {
                                params.put("service", "" + rideType );
                            }
                            else if( rideType == 200 )
                            {
                                params.put("service", "" + rideType );
                            }
                            else if( rideType == 300 )
                            {
                                params.put("service", "" + rideType );
                            }
                            else if( rideType == 400 )
                            {
                                params.put("service", "" + rideType );
                            }
                            applyCouponApiCall.postRequest("https://api.backend.example/activate_coupon.php", params, "activate_coupon.php");
                        }
                    });
                }

                // Both the button and the row get the position, which is the index into
                // couponListAL and into couponsCont.
                okBt.setTag(i);
                couponStub.setTag(i);
                couponListAL.add(model);
                couponsCont.addView(couponStub);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Records the applied state, message and code in the SharedPreferences slot for the current
     * ride type. The stored data is re-read, changed and saved back, so the other slots are kept.
     * Any ride type other than 100, 200, 300 or 400 changes nothing.
     */
    private void saveCouponStatus(boolean status, String title, String couponCode)
    {
        // Resets the on-screen rows before saving. It only touches views, so it runs even when no
        // list is shown.
        setSelectedCouponStub(0);

        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if( rideStatusData.rideType == 100 )
        {
            RedeemCouponData couponData = new SharedPreferencesHandler(getContext()).readCouponData();
            couponData.RideCouponData.isCouponApplied = status;
            couponData.RideCouponData.appliedCouponTitle = title;
            couponData.RideCouponData.appliedCouponStr = couponCode;
            new SharedPreferencesHandler(getContext()).saveCouponData(couponData);
        }
        else if( rideStatusData.rideType == 200 )
        {
            RedeemCouponData couponData = new SharedPreferencesHandler(getContext()).readCouponData();
            couponData.HyperLocalCouponData.isCouponApplied = status;
            couponData.HyperLocalCouponData.appliedCouponTitle = title;
            couponData.HyperLocalCouponData.appliedCouponStr = couponCode;
            new SharedPreferencesHandler(getContext()).saveCouponData(couponData);
        }
        else if( rideStatusData.rideType == 300 )
        {
            RedeemCouponData couponData = new SharedPreferencesHandler(getContext()).readCouponData();
            couponData.ConciergeCouponData.isCouponApplied = status;
            couponData.ConciergeCouponData.appliedCouponTitle = title;
            couponData.ConciergeCouponData.appliedCouponStr = couponCode;
            new SharedPreferencesHandler(getContext()).saveCouponData(couponData);
        }
        else if( rideStatusData.rideType == 400 )
        {
            RedeemCouponData couponData = new SharedPreferencesHandler(getContext()).readCouponData();
            couponData.FoodCouponData.isCouponApplied = status;
            couponData.FoodCouponData.appliedCouponTitle = title;
            couponData.FoodCouponData.appliedCouponStr = couponCode;
            new SharedPreferencesHandler(getContext()).saveCouponData(couponData);
        }
    }

    /**
     * Clears isCouponApplied on every row and fades each background from yellow to transparent.
     * The row at index takes 500 ms; all the others change at once.
     */
    private void setSelectedCouponStub(int index)
    {
        for(int i=0;i < couponsCont.getChildCount();i++)
        {
            if( i == index )
            {
                couponListAL.get(i).isCouponApplied = false;

                int startColor = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
                int endColor = ContextCompat.getColor(getContext(), R.color.transparentColor);
                ObjectAnimator.ofObject(couponsCont.getChildAt(i), "backgroundColor", new ArgbEvaluator(), startColor, endColor).setDuration(500).start();

            }
            else
            {
                couponListAL.get(i).isCouponApplied = false;

                int startColor = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
                int endColor = ContextCompat.getColor(getContext(), R.color.transparentColor);
                ObjectAnimator.ofObject(couponsCont.getChildAt(i), "backgroundColor", new ArgbEvaluator(), startColor, endColor).setDuration(0).start();
            }
        }
    }

    /**
     * The null check allows this to run before the views are bound.
     */
    private void clearCategories()
    {
        if( couponsCont != null )
        {
            couponsCont.removeAllViews();
            couponsCont.invalidate();
        }
    }

    /**
     * Picks the row icon from the service code, starting from the medical icon; for example, 30
     * gives the food icon and 40 the stationary icon.
     */
    private void setBackground(ImageView iconIV, int serviceType)
    {
        Drawable drawableCategory = getResources().getDrawable(R.drawable.ic_medical);

        if( serviceType == 20 )//100
            drawableCategory = getResources().getDrawable(R.drawable.ic_medical);
        else if( serviceType == 30 ) //200
            drawableCategory = getResources().getDrawable(R.drawable.ic_food);
        else if( serviceType == 50 ) //400
            drawableCategory = getResources().getDrawable(R.drawable.ic_grocery);
        else if( serviceType == 40 ) //300
            drawableCategory = getResources().getDrawable(R.drawable.ic_stationary);

        iconIV.setImageDrawable(drawableCategory);
    }

    /**
     * Runs the blink animation resource on the view, here the "Active" button of the applied
     * coupon.
     */
    private void blinkAnim(View v)
    {
        Animation blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        v.startAnimation(blinkAnimation);
    }

    /**
     * One parsed coupon row. As an inner class, each instance keeps a reference to the fragment.
     */
    public class CouponDataModel
    {
        /**
         * Set from the server's "is_active" field and cleared by setSelectedCouponStub.
         */
        public boolean isCouponApplied = false;
        public String Title = "";
        public String Code = "";
        public String Description = "";
        public String ValidityDate = "";
    }
}
