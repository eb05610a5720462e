/*
 * Bottom sheet that shows an owner the booking being handed back: the vehicle, the borrower, the
 * booking period and the receive OTP. A caller gets the shared instance from getInstance, passes
 * the booking to setData and then shows the sheet. setupDialog inflates the layout, hooks up the
 * sheet behaviour and fills the views, but only from a booking set before it runs. The close
 * button, or dragging the sheet until it is hidden, dismisses it. The report-damage button asks
 * the host activity to switch fragments and then dismisses. The API callbacks only log and close
 * the progress dialog.
 */
package com.syvitra.fragments.Rental_Owner;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.DataModels.ActiveBookingsDataOld;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class RentalVehicleReceive extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Single shared instance handed out by getInstance; onDestroy clears it only while it still
     * points at the fragment being destroyed.
     */
    private static RentalVehicleReceive mThis;
    private View bottomSheet;
    private ImageView closeIV;
    private CircleImageView iconIV,borrowerIV;
    private TextView titleTV,subTitleTV,headerTV,fromDate,fromTime,toDate,toTime,borrowerName,otpTV;
    private Button reportDamageBT;
    private ProgressDialogCustom progressDialog;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * setupDialog reads this booking once, so calling setData after the dialog is built does not
     * refresh the views.
     */
    private ActiveBookingsDataOld mData;
    private FragmentToggleListener mFragmentToggleListener;
    private String otpStr = "";
    private ApiCallHandler estimateApiCall;

    public static RentalVehicleReceive getInstance(){
        if(mThis == null){
            mThis = new RentalVehicleReceive();
        }
        return mThis;
    }

    public void setData(ActiveBookingsDataOld mData){
        this.mData = mData;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_rental_vehicle_receive, null);
        dialog.setContentView(contentView);
        // The dialog puts the content view inside a bottom-sheet container within a
        // CoordinatorLayout, so the parent's layout params carry the sheet behaviour; the cast
        // relies on that layout.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        // The callback makes hiding the sheet by dragging close the whole dialog.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) contentView.getParent();
        closeIV = (ImageView) contentView.findViewById(R.id.close);
        iconIV = (CircleImageView) contentView.findViewById(R.id.iconIV);
        borrowerIV = (CircleImageView) contentView.findViewById(R.id.borrowerIV);
        titleTV = (TextView) contentView.findViewById(R.id.titleTV);
        subTitleTV = (TextView) contentView.findViewById(R.id.subTitleTV);
        headerTV = (TextView) contentView.findViewById(R.id.headerTV);
        fromDate = (TextView) contentView.findViewById(R.id.fromDateTV);
        fromTime = (TextView) contentView.findViewById(R.id.fromTimeTV);
        toDate = (TextView) contentView.findViewById(R.id.toDateTV);
        toTime = (TextView) contentView.findViewById(R.id.toTimeTV);
        borrowerName = (TextView) contentView.findViewById(R.id.borrowerName);
        reportDamageBT = (Button) contentView.findViewById(R.id.reportDamage);
        otpTV = (TextView) contentView.findViewById(R.id.otp);
        closeIV.setOnClickListener(this);
        reportDamageBT.setOnClickListener(this);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // setPeekHeight takes pixels, so the collapsed sheet opens 2600 px tall.
        mBottomSheetBehavior.setPeekHeight(2600);
        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        // Without setData the views keep the defaults from the layout.
        if (mData!=null){
            // The title joins brand and model with one space, so brand "A" and model "B" show as
            // "A B".
            titleTV.setText(mData.vehicleBrand+" "+mData.vehicleModel);
            subTitleTV.setText(mData.vehicleNumber);
            headerTV.setText(mData.bookingTitle);
            fromDate.setText(mData.fromDate);
            fromTime.setText(mData.fromTime);
            toDate.setText(mData.toDate);
            toTime.setText(mData.toTime);
            borrowerName.setText(mData.borrowerName);
            otpTV.setText(mData.ownerReceiveOtp);
            // Picasso loads both images asynchronously and sets them on the circle views when they
            // arrive.
            Picasso.get()
                    .load(mData.vehicleImage)
                    .into(iconIV);
            Picasso.get()
                    .load(mData.borrowerImage)
                    .into(borrowerIV);
        }
        // The host activity is expected to implement FragmentToggleListener; if the cast fails,
        // the exception is swallowed and the listener stays null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close :
                dismiss();
                break;
            case R.id.reportDamage:
                // Passes the code 200017 to the host so it can toggle fragments, then closes this
                // sheet.
                mFragmentToggleListener.doFragmentToggle(200017);
                dismiss();
                break;
            default:
                break;
        }
    }
    @Override
    public void onResponse(String result, String TAG) {
        // The tag is ignored; the result is only logged before the progress dialog is closed.
        Log.i("onResponseEstimate",result);
        progressDialog.dismiss();
    }

    @Override
    public void onError(String error, String TAG) {
        Log.i("onError",error);
        progressDialog.dismiss();
    }
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Only the hidden state dismisses the dialog; dragging, settling and collapsing leave
            // it open.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check stops a newer instance that getInstance already stored from being wiped by an
        // old one being destroyed.
        if (mThis == this) {
            mThis = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
