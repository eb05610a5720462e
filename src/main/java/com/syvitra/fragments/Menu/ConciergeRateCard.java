/*
 * Shows the concierge service's rate card. When its view is built, it reads the saved RateCardData
 * through SharedPreferencesHandler and fills a shared layout with three values: the concierge base
 * charge, the per-kilometre rate beyond the base distance, and the per-minute rate. Nothing is
 * fetched here. The values come only from what is already stored, so they must be saved before
 * this view is created. The host activity is kept as a FragmentToggleListener when it implements
 * that interface, and the API callbacks do nothing.
 */
package com.syvitra.fragments.Menu;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitra.DataModels.RateCardData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

public class ConciergeRateCard extends Fragment implements View.OnClickListener, ApiResponseListener {

    private FragmentToggleListener mFragmentToggleListener;
    private ApiCallHandler rateCardApiCall;
    private static ConciergeRateCard mThis;

    private ImageView service_logo, closeIV;
    private LinearLayout flatCont, distanceCont, timeCont;
    private TextView flatTV, distanceTV, timeTV;
    private TextView flatLbl, distanceLbl, timeLbl;

    private static boolean newInstance;

    /**
     * Both branches construct a fresh fragment. The static newInstance flag only records whether
     * an earlier instance had been handed out: true on the first call and false on every later
     * one.
     */
    public static ConciergeRateCard getInstance() {

        if (mThis == null) {
            mThis = new ConciergeRateCard();
            newInstance = true;
        } else {
            mThis = new ConciergeRateCard();
            newInstance = false;
        }
        return mThis;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener stays null when the host does not implement FragmentToggleListener, so any
        // host can attach without a failed cast.
        if (context instanceof FragmentToggleListener) {
            mFragmentToggleListener = (FragmentToggleListener) context;
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_card_merged, container, false);

        service_logo = (ImageView) view.findViewById(R.id.service_logo);
        flatTV = (TextView) view.findViewById(R.id.flatTV);
        flatLbl = (TextView) view.findViewById(R.id.flatLbl);
        distanceTV = (TextView) view.findViewById(R.id.distanceTV);
        distanceLbl = (TextView) view.findViewById(R.id.distanceLbl);
        timeTV = (TextView) view.findViewById(R.id.timeTV);
        timeLbl = (TextView) view.findViewById(R.id.timeLbl);
        closeIV = (ImageView) view.findViewById(R.id.close);

        flatCont = (LinearLayout) view.findViewById(R.id.flatCont);
        distanceCont = (LinearLayout) view.findViewById(R.id.distanceCont);
        timeCont = (LinearLayout) view.findViewById(R.id.timeCont);

        // The rate card is read once per view creation. A rate saved after this point shows only
        // after the view is rebuilt.
        RateCardData mRateCardData = new SharedPreferencesHandler(getContext()).readRateCard();
        service_logo.setImageResource(R.drawable.bike_concierge);

        flatTV.setText(getString(R.string.Rs) + " " + mRateCardData.mConciergeCard.baseDeliveryCharge);
        // The base distance feeds both labels. For example, a stored 2 gives "For first 2 KMs"
        // here and "After first 2 KMs" beside the per-km rate.
        flatLbl.setText("For first " + mRateCardData.mConciergeCard.baseDeliveryChargeKm + " KMs");
        distanceTV.setText(getString(R.string.Rs) + " " + mRateCardData.mConciergeCard.ratePerKm + "/Km");
        distanceLbl.setText("After first " + mRateCardData.mConciergeCard.baseDeliveryChargeKm + " KMs");
        timeTV.setText(getString(R.string.Rs) + " " + mRateCardData.mConciergeCard.ratePerMin + "/Min");
        timeLbl.setText("Rate per minute");

        // A per-minute rate of zero hides the whole time row. Any other value leaves the row
        // visible with the "/Min" text set just above.
        int ratePerMin = Integer.valueOf(mRateCardData.mConciergeCard.ratePerMin);
        if (ratePerMin == 0)
            timeCont.setVisibility(View.GONE);


        return view;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onResponse(String response, String tag) {

    }

    @Override
    public void onError(String error, String tag) {


    }
}
