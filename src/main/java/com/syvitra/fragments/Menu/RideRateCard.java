/*
 * Shows the ride service's rate card in the shared rate-card layout, using the RateCardData saved
 * through SharedPreferencesHandler. It displays the base fare with its base distance, the
 * per-kilometre rate after that distance, and the per-minute rate. View creation sets the action
 * bar title, so the host must be an AppCompatActivity with a support action bar. The time row is
 * hidden when the stored per-minute rate is zero. The host is kept as a FragmentToggleListener
 * when it implements that interface.
 */
package com.syvitra.fragments.Menu;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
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

public class RideRateCard extends Fragment implements View.OnClickListener, ApiResponseListener {

    private FragmentToggleListener mLoginToggleListener;
    private ApiCallHandler rateCardApiCall;
    private static RideRateCard mThis;

    private View bottomSheet;
    private ImageView service_logo, closeIV;
    private LinearLayout flatCont, distanceCont, timeCont;
    private TextView flatTV, distanceTV, timeTV;
    private TextView flatLbl, distanceLbl, timeLbl;

    private static boolean newInstance;

    /**
     * Both branches build a new fragment. The static newInstance flag records only whether one had
     * been created before: true on the first call and false after.
     */
    public static RideRateCard getInstance() {

        if (mThis == null) {
            mThis = new RideRateCard();
            newInstance = true;
        } else {
            mThis = new RideRateCard();
            newInstance = false;
        }
        return mThis;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Left null when the host does not implement FragmentToggleListener, so the cast cannot
        // fail.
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

        // The following title call needs an AppCompatActivity host with a support action bar;
        // getSupportActionBar returns null otherwise and setTitle would throw.
        closeIV = (ImageView) view.findViewById(R.id.close);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Rate Card");

        // Read once per view creation; later saved changes appear only after the view is rebuilt.
        RateCardData mRateCardData = new SharedPreferencesHandler(getContext()).readRateCard();
        service_logo.setImageResource(R.drawable.bike_taxi);


        // Ride fares come from baseFare and baseFareKm, whereas the delivery and concierge cards
        // read baseDeliveryCharge and baseDeliveryChargeKm.
        flatTV.setText(getString(R.string.Rs) + " " + mRateCardData.mRideRateCard.baseFare);
        flatLbl.setText("For first " + mRateCardData.mRideRateCard.baseFareKm + " KMs");
        distanceTV.setText(getString(R.string.Rs) + " " + mRateCardData.mRideRateCard.ratePerKm + "/Km");
        distanceLbl.setText("After first " + mRateCardData.mRideRateCard.baseFareKm + " KMs");
        // Unlike the concierge card, this amount has no "/Min" suffix. The "Rate per minute" label
        // below carries the unit.
        timeTV.setText(getString(R.string.Rs) + " " +  mRateCardData.mRideRateCard.ratePerMin);
        timeLbl.setText("Rate per minute");

        // Zero hides the whole time row. For example, a stored 0 removes the row, while 2 keeps it
        // showing the currency string followed by 2.
        int ratePerMin = Integer.valueOf(mRateCardData.mRideRateCard.ratePerMin);
        if(ratePerMin ==0)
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
