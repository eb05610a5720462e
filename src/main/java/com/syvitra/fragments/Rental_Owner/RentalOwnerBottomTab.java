/*
 * Draws the rental-owner bottom bar with three icon tabs and keeps one of them highlighted. A tab
 * tap, or a local broadcast that carries a selectedTab int, goes through setSelectedTab. That
 * method first greys every tab and then, for tabs 1 and 2, colors and animates the chosen one;
 * choosing tab 2 also asks the host activity to switch content through FragmentToggleListener.
 * Taps also show the progress dialog for one second. The chosen index is kept in the public static
 * selectedTab, and the receiver is registered from onCreateView until onDestroyView.
 */
package com.syvitra.fragments.Rental_Owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class RentalOwnerBottomTab extends Fragment implements View.OnClickListener, ApiResponseListener {
    private static RentalOwnerBottomTab mThis;
    /**
     * Static, so every instance and any outside reader see the same value. It is -1 until
     * setSelectedTab first runs and then holds the last value passed in, even one that matches no
     * tab.
     */
    public static int selectedTab = -1;
    private ProgressDialogCustom progressDialog;
    private CircleImageView listingCIV;
    private CircleImageView activeBookingsCIV;
    private CircleImageView bookingHistoryCIV;
    private TextView listingTV;
    private TextView activeBookingsTV;
    private TextView bookingHistoryTV;
    private FragmentToggleListener mLoginToggleListener;
    private ApiCallHandler getMapDataApiCall;

    /**
     * The broadcast extra and the tap handler both use these codes, and setSelectedTab compares
     * against them.
     */
    final int TAB_LISTING = 1;
    final int TAB_ACTIVE_BOOKINGS = 2;
    final int TAB_BOOKING_HISTORY = 3;

    /**
     * Static counter of constructor calls, logged each time, so it counts all instances ever built
     * and not only the one kept by getInstance.
     */
    private static int count = 0;

    /**
     * Per instance, so each built view registers its own receiver. It is unregistered when the
     * view is destroyed.
     */
    private boolean isBroadcastRegistered = false;

    /**
     * Creates the instance on first call and returns that same object afterwards. Direct
     * constructor calls still make separate instances.
     */
    public static RentalOwnerBottomTab getInstance() {
        if (mThis == null) {
            mThis = new RentalOwnerBottomTab();
        }
        return mThis;
    }

    public RentalOwnerBottomTab() {
        count++;
        Log.i("bTabCount", "" + count);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rental_owner_bottom_tab, container, false);

        listingCIV = (CircleImageView) view.findViewById(R.id.listingIV);
        activeBookingsCIV = (CircleImageView) view.findViewById(R.id.activeBookingsIV);
        bookingHistoryCIV = (CircleImageView) view.findViewById(R.id.bookingsHistoryIV);

        listingTV = (TextView) view.findViewById(R.id.listingTV);
        activeBookingsTV = (TextView) view.findViewById(R.id.activeBookingsTV);
        bookingHistoryTV = (TextView) view.findViewById(R.id.bookingsHistoryTV);

        listingCIV.setOnClickListener(tabClickListener);
        activeBookingsCIV.setOnClickListener(tabClickListener);
        bookingHistoryCIV.setOnClickListener(tabClickListener);

        progressDialog = new ProgressDialogCustom(getActivity());
        getMapDataApiCall = new ApiCallHandler(this);

        // The flag stops a second registration of the same receiver if this runs again before
        // onDestroyView has cleared it.
        if (!isBroadcastRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newBottomTabSelection, new IntentFilter("com.syvitra.madhatters.SET_BOTTOM_TAB_SELECTION"));
            isBroadcastRegistered = true;
            Log.i("isRegistered_BoTa", "Yes!");
        }

        // Every newly built view starts on the listing tab, whatever selectedTab held before.
        setSelectedTab(1);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (isBroadcastRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newBottomTabSelection);
            // Clearing the flag lets the next onCreateView register the receiver again.
            isBroadcastRegistered = false;
        }
        super.onDestroyView();
    }


    @Override
    public void onClick(View view) {
        // Tabs do not use this interface method; the icons are wired to tabClickListener instead.
        view.getId();
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the three icon views use this listener, so taps on the text labels do nothing
            // here. Each branch selects its tab and then holds the progress dialog for one second.
            switch (view.getId()) {
                case R.id.activeBookingsIV:
                    Log.i("rentalIV", "HIT");
                    setSelectedTab(TAB_ACTIVE_BOOKINGS);
                    forceDelay();
                    break;
                case R.id.bookingsHistoryIV:
                    setSelectedTab(TAB_BOOKING_HISTORY);
                    forceDelay();
                    break;
                case R.id.listingIV:
                    setSelectedTab(TAB_LISTING);
                    forceDelay();
                    break;

            }
        }
    };

    private BroadcastReceiver newBottomTabSelection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // If the extra is missing, the value is -2. No tab matches -2, so setSelectedTab
                // leaves every tab greyed and stores -2.
                int selectedTab = intent.getIntExtra("selectedTab", -2);
                Log.i("BottomTabSelection", "RECEIVED " + selectedTab);

                setSelectedTab(selectedTab);
            } catch (IllegalStateException illegalStateException) {
                illegalStateException.printStackTrace();
            }
        }
    };

    /**
     * Grows the view from 90% to full size over 500 ms. The relative pivot (0, 1) anchors the
     * growth at the view's bottom-left corner.
     */
    private void scaleUp(View view) {
        Animation anim = new ScaleAnimation(
                0.9f, 1f, // Start and end values for the X axis scaling
                0.9f, 1f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    /**
     * X stays at full size while Y grows from 90% to 100% over 1000 ms, around the same
     * bottom-left pivot.
     */
    private void scaleDown(View view) {
        Animation anim = new ScaleAnimation(
                1f, 1f, // Start and end values for the X axis scaling
                0.9f, 1f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(1000);
        view.startAnimation(anim);
    }

    @Override
    public void onResponse(String serverResponse, String apiTag) {
        Log.i("BottomTab", serverResponse);
        // No request is started from this fragment's code here; this only logs the reply and
        // dismisses the dialog.
        progressDialog.dismiss();
    }

    @Override
    public void onError(String serverResponse, String apiTag) {
        Log.i("poi_data", "" + serverResponse);
        progressDialog.dismiss();
    }

    private void setSelectedTab(int selectedTab) {
        try {
            // All three tabs are reset to grey text and the "_trans" images first, so only the
            // branch below can leave one of them highlighted.
            listingTV.setTextColor(Color.parseColor("#5D7873"));
            activeBookingsTV.setTextColor(Color.parseColor("#5D7873"));
            bookingHistoryTV.setTextColor(Color.parseColor("#5D7873"));

            listingCIV.setImageResource(R.drawable.bike_taxi_trans);
            activeBookingsCIV.setImageResource(R.drawable.bike_cart_trans);
            bookingHistoryCIV.setImageResource(R.drawable.bike_rental_trans);


            // Writes the static field. A value other than 1 or 2, such as 3 or -2, is still stored
            // but leaves every tab in the reset state.
            this.selectedTab = selectedTab;
            if (this.selectedTab == TAB_LISTING) {
                scaleDown(listingCIV);
                scaleUp(listingCIV);
                listingCIV.setImageResource(R.drawable.bike_taxi);
                listingTV.setTextColor(Color.parseColor("#009d8e"));
            } else if (this.selectedTab == TAB_ACTIVE_BOOKINGS) {
                scaleDown(activeBookingsCIV);
                scaleUp(activeBookingsCIV);
                activeBookingsCIV.setImageResource(R.drawable.bike_taxi);
                activeBookingsTV.setTextColor(Color.parseColor("#009d8e"));
                // Passes this fixed code to the host activity. If onAttach left the listener null,
                // a NullPointerException is thrown here after the tab has already been colored,
                // and it is caught and logged below.
                mLoginToggleListener.doFragmentToggle(5206);
            }
        } catch (NullPointerException aNullPointerException) {
            Log.i("npExcep", aNullPointerException.getMessage());
            aNullPointerException.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void forceDelay() {
        progressDialog.show();
        // The no-argument Handler posts to the looper of the calling thread, here the UI thread
        // that ran the tap. The dialog is dismissed after 1000 ms whatever else happens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, 1000);
    }

}
