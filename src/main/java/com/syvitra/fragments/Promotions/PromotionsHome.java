/*
 * Shows a pager of promotion categories with four icon tabs and keeps the tabs and the "new"
 * badges in step with it. Each icon click goes through setFragmentPosition. That method moves the
 * pager and highlights the matching tab. It then runs updateBlinkAnimation, which reads the stored
 * promotion flags, shows or hides each badge, clears the flags and writes them back. An API
 * handler is also created here; its callbacks dismiss the progress dialog, and a response is only
 * checked for an integer response code.
 */
package com.syvitra.fragments.Promotions;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvitra.DataModels.PromotionsData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsHome extends Fragment implements View.OnClickListener, ApiResponseListener {
    private FragmentToggleListener mLoginToggleListener;
    /**
     * These values are passed straight to ViewPager.setCurrentItem as page indices, so they must
     * match the page order of PromotionsFragmentAdapter.
     */
    private final  int FREE_RIDES = 1;
    private final  int COUPONS = 2;
    private final  int NOTIFICATIONS = 0;
    private final  int OFFERS = 4;
    /**
     * Holds the last page index set by setFragmentPosition.
     */
    int newAdapterPosition = 0;

    private ViewPager mPager;
    private PromotionsFragmentAdapter mAdapter;
    private ApiCallHandler notificationsApiCall;
    private ProgressDialogCustom progressDialog;

    private CircleImageView freeRidesIV;
    private CircleImageView couponsIV;
    private CircleImageView offersIV;
    private CircleImageView notificationsIV;

    private TextView freeRidesTV;
    private TextView couponsTV;
    private TextView offersTV;
    private TextView notificationsTV;

    private TextView newFreeRidesTV;
    private TextView newCouponsTV;
    private TextView newOffersTV;
    private TextView newNotificationsTV;
    private LinearLayout categoryCont;

    /**
     * If the host activity does not implement FragmentToggleListener, the cast fails quietly and
     * the listener stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException castException) {
            /** The hosting activity does not implement the interface listener **/
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Finds every view before anything uses it. The host is cast to AppCompatActivity to set the
     * action bar title, so the host must be one and must have a support action bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promotions_home, container, false);

        mPager = view.findViewById(R.id.viewPager);

        freeRidesIV = view.findViewById(R.id.freeRidesIV);
        couponsIV = view.findViewById(R.id.loyalityCouponIV);
        offersIV = view.findViewById(R.id.offersIV);
        notificationsIV = view.findViewById(R.id.notificationIV);

        freeRidesTV = view.findViewById(R.id.freeRidesTV);
        couponsTV = view.findViewById(R.id.loyalityCouponTV);
        offersTV = view.findViewById(R.id.offersTV);
        notificationsTV = view.findViewById(R.id.notificationTV);

        newFreeRidesTV = view.findViewById(R.id.newRidesNewTV);
        newCouponsTV = view.findViewById(R.id.newLoyalityCouponTV);
        newOffersTV = view.findViewById(R.id.newOffersTV);
        newNotificationsTV = view.findViewById(R.id.newNotificationTV);

        categoryCont = view.findViewById(R.id.categoryContainerLL);

        //add on click listener
        freeRidesIV.setOnClickListener(this);
        couponsIV.setOnClickListener(this);
        notificationsIV.setOnClickListener(this);
        offersIV.setOnClickListener(this);

        //initialize notifications api calls
        notificationsApiCall = new ApiCallHandler(getContext(),this);

        //initialize progress dialog
        progressDialog = new ProgressDialogCustom(getActivity());
        //set title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Promotions");
        //set adapter
        mAdapter = new PromotionsFragmentAdapter(getChildFragmentManager());
        // The adapter is set before the default selection just below, because setFragmentPosition
        // calls setCurrentItem and restyles the tab views found above. The literal 1 there equals
        // FREE_RIDES.
        mPager.setAdapter(mAdapter);

        //select free rides by default
        setFragmentPosition(1);

        return view;
    }

    /**
     * Maps each tab icon's view id to its page constant. Clicks on any other view fall through and
     * do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.freeRidesIV :
                setFragmentPosition(FREE_RIDES);
                break;
            case R.id.loyalityCouponIV :
                setFragmentPosition(COUPONS);
                break;
            case R.id.notificationIV :
                setFragmentPosition(NOTIFICATIONS);
                break;
            case R.id.offersIV :
                setFragmentPosition(OFFERS);
                break;
        }
    }

    /**
     * The dialog is dismissed before parsing, so it closes even when the body is bad.
     */
    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponse",""+response);
        progressDialog.dismiss();
        try {
            //only checks that the response carries a response code
            JSONObject jsonObject = new JSONObject(response);
            // The value is read only to check it. A body that is not JSON, or lacks an integer
            // "response" key, throws JSONException and shows the error toast.
            jsonObject.getInt("response");
        } catch (JSONException e) {
            Toast.makeText(getContext(),"Error, please try again",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Only logs the error and closes the dialog; no message is shown to the user.
     */
    @Override
    public void onError(String str, String tag) {

        Log.i("onError",""+str);
        progressDialog.dismiss();
    }

    /**
     * Applies a selection in a fixed order: move the pager, reset all four tabs, then highlight
     * one. Resetting first means the previously selected tab loses its highlight.
     */
    private void setFragmentPosition(int position) {
        Log.i("ListingToggle","received: "+ position);
        newAdapterPosition = position;
        mPager.setCurrentItem(newAdapterPosition);

        //reset all colors and icons
        freeRidesTV.setTextColor(Color.parseColor("#5D7873"));
        couponsTV.setTextColor(Color.parseColor("#5D7873"));
        notificationsTV.setTextColor(Color.parseColor("#5D7873"));
        offersTV.setTextColor(Color.parseColor("#5D7873"));

        freeRidesIV.setImageResource(R.drawable.ic_free_rides_white);
        couponsIV.setImageResource(R.drawable.ic_loyalty_coupons_white);
        notificationsIV.setImageResource(R.drawable.ic_notifications_white);
        offersIV.setImageResource(R.drawable.ic_offers_white);


        // Only the matching tab is styled. For example, position 2 equals COUPONS, so couponsIV
        // scales up, gets the yellow icon and teal text. A position that matches no constant
        // leaves all tabs in the reset style.
        if (position == FREE_RIDES) {
            scaleUp(freeRidesIV);
            freeRidesIV.setImageResource(R.drawable.ic_free_rides_yellow);
            freeRidesTV.setTextColor(Color.parseColor("#009d8e"));
        } else if (position == COUPONS) {
            scaleUp(couponsIV);
            couponsIV.setImageResource(R.drawable.ic_loyalty_coupons_yellow);
            couponsTV.setTextColor(Color.parseColor("#009d8e"));
        } else if (position == NOTIFICATIONS) {
            scaleUp(notificationsIV);
            notificationsIV.setImageResource(R.drawable.ic_notifications_yellow);
            notificationsTV.setTextColor(Color.parseColor("#009d8e"));
        } else if (position == OFFERS) {
            scaleUp(offersIV);
            offersIV.setImageResource(R.drawable.ic_offers_yellow);
            offersTV.setTextColor(Color.parseColor("#009d8e"));
        }

        // Runs on every selection, so the badges are recomputed on each tab change.
        updateBlinkAnimation();
    }

    /**
     * Each stored flag that is set makes its badge blink and is then cleared; each unset flag
     * hides its badge. For example, if the free ride and offer flags are set, the count becomes 2
     * and isNewPromotion is saved as true with all four flags false. On the next tab change every
     * flag reads false, so all four badges become GONE and isNewPromotion is saved as false.
     */
    private void updateBlinkAnimation(){
        int newPromotionsInPromotionType = 0;

        // A fresh copy is read on each call, so changes saved elsewhere between calls are picked
        // up.
        PromotionsData promotionsData = new SharedPreferencesHandler(getContext()).readPromotionData();

            if (promotionsData.isNewFreeRide) {
                newPromotionsInPromotionType++;
                blinkAnim(newFreeRidesTV);
                promotionsData.isNewFreeRide = false;
            } else {
                newFreeRidesTV.setVisibility(View.GONE);
            }

            if (promotionsData.isNewLoyaltyCoupon) {
                newPromotionsInPromotionType++;
                blinkAnim(newCouponsTV);
                promotionsData.isNewLoyaltyCoupon = false;
            } else {
                newCouponsTV.setVisibility(View.GONE);
            }

            if (promotionsData.isNewNotification) {
                newPromotionsInPromotionType++;
                blinkAnim(newNotificationsTV);
                promotionsData.isNewNotification = false;
            } else {
                newNotificationsTV.setVisibility(View.GONE);
            }

            if (promotionsData.isNewOffer) {
                newPromotionsInPromotionType++;
                blinkAnim(newOffersTV);
                promotionsData.isNewOffer = false;
            } else {
                newOffersTV.setVisibility(View.GONE);
            }

            // isNewPromotion reflects only the flags found in this read, not earlier ones.
            promotionsData.isNewPromotion = newPromotionsInPromotionType != 0;
            // Saving here consumes the flags, so each badge blinks only until the next call.
            new SharedPreferencesHandler(getContext()).savePromotionsData(promotionsData);

    }

    private void scaleUp (View v) {
        // Type 1 is Animation.RELATIVE_TO_SELF, so the pivot is the view's bottom-left corner (x
        // 0, y 1). The icon grows from 90% to full size over 500 ms, and fillAfter keeps the final
        // scale.
        Animation myAnim = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,1,0,1,1);
        myAnim.setFillAfter(true);
        myAnim.setDuration(500);
        v.startAnimation(myAnim);
    }

    /**
     * Starts the blink animation resource on the badge without changing its visibility.
     */
    private void blinkAnim(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.blink));
    }
}
