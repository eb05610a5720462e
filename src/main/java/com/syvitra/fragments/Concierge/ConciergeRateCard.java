/*
 * Shows the concierge rate card in a bottom sheet: a flat base charge for the first kilometres, a
 * per-kilometre rate beyond them and a per-minute rate. setupDialog does all the work, reading the
 * rate card from shared preferences once and filling the three rows. It hides the per-minute row
 * when that rate is zero. Closing the sheet dismisses it and notifies the host activity through
 * the toggle listener. The API callbacks are implemented but do nothing, since no request is made.
 */
package com.syvitra.fragments.Concierge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import androidx.annotation.NonNull;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitra.DataModels.RateCardData;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

public class ConciergeRateCard extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    private ImageView closeIV;
    private TextView flatTV, flatLbl;
    private TextView distanceTV, distanceLbl;
    private TextView timeTV, timeLbl;
    private LinearLayout timeCont,flatCont,distanceCont;

    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    private FragmentToggleListener mFragmentToggleListener;


    /**
     * Hiding the sheet by dragging also dismisses the dialog fragment.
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


    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.concierge_fragment_rate_card, null);
        dialog.setContentView(contentView);

        // The inflated view's parent sits in the dialog's CoordinatorLayout, and its layout params
        // hold the BottomSheetBehavior that receives the hide callback.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor));
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) contentView.getParent();

        flatTV = (TextView) contentView.findViewById(R.id.flatTV);
        flatLbl = (TextView) contentView.findViewById(R.id.flatLbl);

        distanceTV = (TextView) contentView.findViewById(R.id.distanceTV);
        distanceLbl = (TextView) contentView.findViewById(R.id.distanceLbl);

        timeTV = (TextView) contentView.findViewById(R.id.timeTV);
        timeLbl = (TextView) contentView.findViewById(R.id.timeLbl);

        closeIV = (ImageView) contentView.findViewById(R.id.close);

        flatCont = (LinearLayout) contentView.findViewById(R.id.flatCont);
        distanceCont = (LinearLayout) contentView.findViewById(R.id.distanceCont);
        timeCont =(LinearLayout) contentView.findViewById(R.id.timeCont);

        closeIV.setOnClickListener(this);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Values are shown as stored strings, each prefixed with the currency symbol string
        // resource; the base kilometres appear in both the flat and the distance labels.
        RateCardData data = new SharedPreferencesHandler(getContext()).readRateCard();

        flatTV.setText(getString(R.string.Rs)+" "+data.mConciergeCard.baseDeliveryCharge);
        flatLbl.setText("For first "+data.mConciergeCard.baseDeliveryChargeKm+" KMs");

        distanceTV.setText(getString(R.string.Rs)+" "+data.mConciergeCard.ratePerKm+"/Km");
        distanceLbl.setText("After first "+data.mConciergeCard.baseDeliveryChargeKm+" KMs");

        timeTV.setText(getString(R.string.Rs)+" "+data.mConciergeCard.ratePerMin+"/Min");
        timeLbl.setText("Rate per minute");
        // The per-minute rate is parsed as an integer. A value of 0 removes the whole time row
        // from the layout, and a non-numeric value throws NumberFormatException.
        if (Integer.valueOf(data.mConciergeCard.ratePerMin)==0) timeCont.setVisibility(View.GONE);

        // A host that does not implement FragmentToggleListener leaves the field null, which
        // onClick checks before notifying.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        }catch (ClassCastException e){}
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            dismiss();
            // Dismisses first, then sends code 351 to the host, matching the code
            // ConciergeEstimate sends on close.
            if (mFragmentToggleListener != null) mFragmentToggleListener.doFragmentToggle(351);

        }
    }

    @Override
    public void onError(String response, String tag) {

    }

    @Override
    public void onResponse(String response, String tag) {

    }

}
