/*
 * Shows a ViewPager of rate cards fed by RateCardFragmentAdapter through the child fragment
 * manager, with a row of round icons above it acting as tabs. Tapping an icon goes through onClick
 * to setFragmentPosition. That method moves the pager to the matching index and restyles all three
 * icons, so only the chosen one shows its full-colour image with a short scale-up animation. The
 * view opens on the rides page. The fragment is also the ApiCallHandler's listener: each reply or
 * error is logged and the progress dialog is dismissed.
 */
package com.syvitra.fragments.Menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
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

import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class RateCardMerged extends Fragment implements View.OnClickListener, ApiResponseListener {
    private ViewPager mPager;
    private RateCardFragmentAdapter mAdapter;
    private LinearLayout categoryCont;
    private TextView ridesTV, deliveryTV, conciergeTV;
    private CircleImageView ridesIV, deliveryIV, conciergeIV;
    private FragmentToggleListener mLoginToggleListener;
    /**
     * Holds the index last passed to setFragmentPosition.
     */
    int newAdapterPosition = 0;
    /**
     * These indices go to setCurrentItem unchanged, so they must match the order of the pages in
     * the adapter.
     */
    private final int RIDES = 0, DELIVERY = 1, CONCIERGE = 2;
    private ApiCallHandler notificationsApiCall;
    private ProgressDialogCustom progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentToggleListener) {
            mLoginToggleListener = (FragmentToggleListener) context;
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_card_merged_home, container, false);

        mPager = (ViewPager) view.findViewById(R.id.viewPager);

        ridesIV = (CircleImageView) view.findViewById(R.id.ridesIV);
        deliveryIV = (CircleImageView) view.findViewById(R.id.hyperlocalIV);
        conciergeIV = (CircleImageView) view.findViewById(R.id.conciergeIV);

        ridesTV = (TextView) view.findViewById(R.id.ridesTV);
        deliveryTV = (TextView) view.findViewById(R.id.hyperlocalTV);
        conciergeTV = (TextView) view.findViewById(R.id.conciergeTV);

        categoryCont = (LinearLayout) view.findViewById(R.id.categoryContainerLL);

        ridesIV.setOnClickListener(this);
        deliveryIV.setOnClickListener(this);
        conciergeIV.setOnClickListener(this);

        // This fragment is passed as the handler's ApiResponseListener, which is why onResponse
        // and onError below dismiss the progress dialog.
        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Rate Card");

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        mAdapter = new RateCardFragmentAdapter(getChildFragmentManager());

        mPager.setAdapter(mAdapter);

        // Opening on RIDES both shows the first page and gives the icons their first styling. Icon
        // images and highlight are set only in setFragmentPosition, so without this call nothing
        // is highlighted until the first tap.
        setFragmentPosition(0);

        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the three icons are given this listener. Any other id matches no case and has no
        // effect.
        switch (id) {
            case R.id.ridesIV:
                setFragmentPosition(RIDES);
                break;

            case R.id.hyperlocalIV:
                setFragmentPosition(DELIVERY);
                break;

            case R.id.conciergeIV:
                setFragmentPosition(CONCIERGE);
                break;
        }
    }

    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponse", "" + response);
        // The dialog is dismissed before parsing, so it closes even when the reply is not valid
        // JSON.
        progressDialog.dismiss();
        // A parse failure, or a missing or non-integer "response" key, makes getInt or the
        // constructor throw JSONException and shows the error toast. A valid value is read but not
        // kept.
        try {
            JSONObject mObject = new JSONObject(response);
            mObject.getInt("response");

        } catch (JSONException e) {
            Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String tag) {
        Log.i("onError", "" + error);
        // Errors are only logged and close the dialog; the user sees no message.
        progressDialog.dismiss();

    }

    /**
     * First resets every icon to its _trans image and every label to black, then gives the
     * selected icon its full image and the scale animation. An index outside 0 to 2 still moves
     * the pager but leaves all icons in the reset state. For example, DELIVERY (1) restores
     * hyperlocalIV to the cart image and scales it up.
     */
    private void setFragmentPosition(int position) {

        Log.i("ListingToggle", "received: " + position);
        newAdapterPosition = position;
        mPager.setCurrentItem(newAdapterPosition);
        ridesTV.setTextColor(Color.parseColor("#000000"));
        deliveryTV.setTextColor(Color.parseColor("#000000"));
        conciergeTV.setTextColor(Color.parseColor("#000000"));
        ridesIV.setImageResource(R.drawable.bike_taxi_trans);
        deliveryIV.setImageResource(R.drawable.bike_cart_trans);
        conciergeIV.setImageResource(R.drawable.bike_concierge_trans);

        if (position == RIDES) {
            scaleUp(ridesIV);
            ridesIV.setImageResource(R.drawable.bike_taxi);
            ridesTV.setTextColor(Color.parseColor("#000000"));
        } else if (position == DELIVERY) {
            scaleUp(deliveryIV);
            deliveryIV.setImageResource(R.drawable.bike_cart);
            deliveryTV.setTextColor(Color.parseColor("#000000"));
        } else if (position == CONCIERGE) {
            scaleUp(conciergeIV);
            conciergeIV.setImageResource(R.drawable.bike_concierge);
            conciergeTV.setTextColor(Color.parseColor("#000000"));
        }
    }


    private void scaleUp(View v) {
        // Grows from 90% to full size over 500 ms. The pivot is the view's left edge horizontally
        // and its bottom edge vertically, so the icon appears to rise from its lower-left corner.
        // fillAfter keeps the final size once the animation ends.
        Animation animation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setFillAfter(true);
        animation.setDuration(500);
        v.startAnimation(animation);
    }

    private void blinkAnim(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.blink));
    }
}
