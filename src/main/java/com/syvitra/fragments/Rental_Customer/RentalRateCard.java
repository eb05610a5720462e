/*
 * Bottom sheet that shows a rental's security deposit and its rate per day. A caller gets the
 * shared instance from getInstance, gives it the JSON through setData, and shows it. setupDialog
 * finds the views and sets up the close button, and onResume fills in the two amounts, each
 * prefixed with the currency string. The API listener methods have empty bodies, so the sheet only
 * shows data it was given.
 */
package com.syvitra.fragments.Rental_Customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.R;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RentalRateCard extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {



    /**
     * A single static instance shared by every caller, so data set on it carries over to the next
     * time it is shown.
     */
    private static RentalRateCard mThis;

    /**
     * Creates the instance on the first call. Later calls return that same object, so each setData
     * replaces the previous data.
     */
    public static RentalRateCard getInstance() {
        if (mThis == null)
            mThis = new RentalRateCard();

        return mThis;

    }

    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    /**
     * Dismisses the fragment when the sheet is swiped fully hidden, so hiding it closes the dialog
     * as well.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if(i==BottomSheetBehavior.STATE_HIDDEN){
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };

    private LinearLayout flatCont, distanceCont;

    private ImageView closeIV;
    private TextView distanceLbl, flatLbl, securityTV,ratePerDayTV;

    private FragmentToggleListener mFragmentToggleListener;
    private JSONObject mData;

    /**
     * Must be called before the sheet resumes, since onResume reads "security" and "ratePerDay"
     * from this object. A sheet that resumes without it, as when the system rebuilds it, closes.
     */
    public void setData(JSONObject mData){
        this.mData = mData;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        @SuppressLint("RestrictedApi")
        View contentView = View.inflate(getContext(), R.layout.fragment_rental_rate_card, null);
        dialog.setContentView(contentView);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor));

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) contentView.getParent();
        // The security amount goes into the view with id flatTV, and the rate per day goes into
        // distanceTV.
        securityTV = contentView.findViewById(R.id.flatTV);
        flatLbl = contentView.findViewById(R.id.flatLbl);
        ratePerDayTV = contentView.findViewById(R.id.distanceTV);
        distanceLbl = contentView.findViewById(R.id.distanceLbl);
        closeIV = contentView.findViewById(R.id.close);
        flatCont = contentView.findViewById(R.id.flatCont);
        distanceCont = contentView.findViewById(R.id.distanceCont);

        closeIV = contentView.findViewById(R.id.close);

        closeIV.setOnClickListener(this);

        mBottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheet);

        // If the host activity does not implement FragmentToggleListener, the field stays null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException ex) {
            /* Nothing to Do */
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Without data there is nothing to show. Returning early also keeps getInt from being
        // called on null.
        if (mData == null) {
            dismiss();
            return;
        }

        // For {"security":500,"ratePerDay":120} the views read the currency string followed by 500
        // and 120. A missing or non-numeric key throws JSONException. If "security" fails, the
        // rate is not set either, and the views keep their layout text.
        try {
            securityTV.setText(getString(R.string.Rs)+" "+mData.getInt("security"));
            ratePerDayTV.setText(getString(R.string.Rs)+" "+mData.getInt("ratePerDay"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Closing only dismisses the sheet. The shared instance keeps its data for the next time
        // it is shown.
        if (v.getId() == R.id.close) {
            dismiss();
        }
    }


    @Override
    public void onResponse(String result, String requestTypeTag) {

    }

    @Override
    public void onError(String result, String requestTypeTag) {

    }


}
