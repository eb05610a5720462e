/*
 * Displays the stored fare card in a bottom sheet: the base fare with its distance limit and the
 * per-km rate, all read from shared preferences, with the time row hidden. setupDialog does all
 * the work. The close button dismisses the sheet and passes code 103 to the host's
 * FragmentToggleListener. The ApiResponseListener methods are empty because the sheet sends no
 * requests.
 */
package com.syvitra.fragments.Ride;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.DataModels.RateCardData;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class RateCard extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ImageView closeIV;
    private FragmentToggleListener mFragmentToggleListener;
    private TextView flatTV, flatLbl, distanceTV, distanceLbl, timeTV, timeLbl;
    private LinearLayout flatCont, distanceCont, timeCont;
    /**
     * Dismisses the fragment when the sheet reaches STATE_HIDDEN, such as after a swipe down, so
     * no hidden dialog stays open.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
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
        View contentView = View.inflate(getContext(), R.layout.fragment_rate_card, null);
        dialog.setContentView(contentView);

        // The content view's parent is the dialog's sheet container; its CoordinatorLayout params
        // expose the behaviour the callback is attached to.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor));
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        this.bottomSheet = (View)contentView.getParent();

        flatTV   = contentView.findViewById(R.id.flatTV);
        flatLbl  = contentView.findViewById(R.id.flatLbl);
        distanceTV  = contentView.findViewById(R.id.distanceTV);
        distanceLbl = contentView.findViewById(R.id.distanceLbl);
        timeTV  = contentView.findViewById(R.id.timeTV);
        timeLbl = contentView.findViewById(R.id.timeLbl);
        closeIV             = (ImageView) contentView.findViewById(R.id.close);
        flatCont =    contentView.findViewById(R.id.flatCont);
        distanceCont =  contentView.findViewById(R.id.distanceCont);
        timeCont =  contentView.findViewById(R.id.timeCont);
        closeIV             = (ImageView) contentView.findViewById(R.id.close);
        closeIV.setOnClickListener(this);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Requires readRateCard() and its mRideRateCard to be non-null; for baseFare 30,
        // baseFareKm 2 and ratePerKm 8, the rows read "<Rs> 30", "For first 2 KMs", "<Rs> 8/Km"
        // and "After first 2 KMs".
        RateCardData mRateCard = new SharedPreferencesHandler(getContext()).readRateCard();
        flatTV.setText(getString(R.string.Rs) + " " +mRateCard.mRideRateCard.baseFare);
        flatLbl.setText("For first "+mRateCard.mRideRateCard.baseFareKm +" KMs");
        distanceTV.setText(getString(R.string.Rs) + " " +mRateCard.mRideRateCard.ratePerKm+"/Km");
        distanceLbl.setText("After first "+mRateCard.mRideRateCard.baseFareKm +" KMs");
        // The time row gets only the currency prefix and its container is hidden, so no time-based
        // rate is shown.
        timeTV.setText(getString(R.string.Rs) + " ");
        timeCont.setVisibility(View.GONE);
        try {
            // A cast failure is ignored and leaves the listener null.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close icon has a click listener, so this is the single handled id.
        if(id == R.id.close){
            dismiss();
            mFragmentToggleListener.doFragmentToggle(103);
        }

    }

    /**
     * Empty because this sheet makes no network calls.
     */
    @Override
    public void onResponse(String response, String RequestTag) {

    }

    @Override
    public void onError(String msg, String RequestTag) {

    }


}
