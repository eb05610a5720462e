/*
 * Shows the delivery service's rate card in the shared rate-card layout, filling it from the
 * RateCardData saved through SharedPreferencesHandler. It sets the action bar title, then shows
 * the base delivery charge, the base distance and the per-kilometre rate after that distance. The
 * time row is hidden whatever is stored. The host must be an AppCompatActivity with a support
 * action bar, because the title is set through a cast during view creation. A
 * FragmentToggleListener host is stored when present.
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

public class DeliveryRateCard extends Fragment implements View.OnClickListener, ApiResponseListener {

    private FragmentToggleListener mLoginToggleListener;
    private ApiCallHandler rateCardApiCall;
    private static DeliveryRateCard mThis;

    private View bottomSheet;
    private ImageView service_logo, closeIV;
    private LinearLayout flatCont, distanceCont, timeCont;
    private TextView flatTV, distanceTV, timeTV;
    private TextView flatLbl, distanceLbl, timeLbl;

    private static boolean newInstance;

    /**
     * Both branches construct a fresh fragment. The static newInstance flag only records whether
     * an earlier instance existed: true on the first call and false afterwards.
     */
    public static DeliveryRateCard getInstance() {

        if (mThis == null) {
            mThis = new DeliveryRateCard();
            newInstance = true;
        } else {
            mThis = new DeliveryRateCard();
            newInstance = false;
        }
        return mThis;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener stays null when the host does not implement FragmentToggleListener.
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

        // The title call after this line casts the host to AppCompatActivity. If the host has no
        // support action bar, getSupportActionBar returns null and setTitle throws, so the host
        // must set one up first.
        closeIV = (ImageView) view.findViewById(R.id.close);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Rate Card");

        // Values are read once per view creation, so changes saved later appear only when the view
        // is rebuilt.
        RateCardData mRateCardData = new SharedPreferencesHandler(getContext()).readRateCard();
        // Uses the full-colour cart image, the same one RateCardMerged applies to its selected
        // delivery icon.
        service_logo.setImageResource(R.drawable.bike_cart);

        // Each amount is built as the currency string resource, a space, then the stored value.
        flatTV.setText(getString(R.string.Rs) + " " + mRateCardData.mDeliveryCard.baseDeliveryCharge);
        // The same km value feeds both labels. For example, with 3 they read "For first 3 KMs"
        // and "After first 3 KMs".
        flatLbl.setText("For first " + mRateCardData.mDeliveryCard.baseDeliveryChargeKm + " KMs");
        // The per-km rate gets a "/Km" suffix. For example, a stored 8 renders as the currency
        // string, a space and "8/Km".
        distanceTV.setText(getString(R.string.Rs) + " " + mRateCardData.mDeliveryCard.ratePerKm + "/Km");
        distanceLbl.setText("After first " + mRateCardData.mDeliveryCard.baseDeliveryChargeKm + " KMs");
        // The delivery card has no per-minute rate, so the time row stays hidden.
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
