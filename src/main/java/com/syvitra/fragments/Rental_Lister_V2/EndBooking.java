/*
 * Shows a finished rental booking: the borrower's name and photo, start and end dates and times, a
 * header with the number of booked days, and the handover OTP. One shared fragment gets its
 * booking through setData, but fills its labels only in onCreateView, so the data must be set
 * before the view is created. Tapping the report-damage button calls doFragmentToggle with 200017
 * on the hosting activity.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvitra.DataModels.DateData;
import com.syvitra.DataModels.EndBookingData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class EndBooking extends Fragment implements View.OnClickListener, ApiResponseListener {
    /**
     * Static single instance, created by the first getInstance call and returned unchanged on
     * every later call.
     */
    private static EndBooking mThis;

    public static EndBooking getInstance(){
        if (mThis == null){
            mThis = new EndBooking();
        }

        return mThis;
    }

    private FragmentToggleListener mFragmentToggleListener;

    /**
     * Booking read only in onCreateView; setting it later does not refresh labels that are already
     * on screen.
     */
    private EndBookingData mData;

    private TextView borrowerName, fromDate, fromTime, toDate, toTime;
    private Button reportDamageBT;
    private TextView headerTV;
    private CircleImageView borrowerIV;
    private TextView otpTV;
    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;

    public void setData(EndBookingData data){
        mData = data;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try{
            mFragmentToggleListener = (FragmentToggleListener) context;
        }
        catch (ClassCastException ce){

        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rental_end_booking, container, false);

        borrowerIV = view.findViewById(R.id.borrowerIV);
        headerTV = view.findViewById(R.id.headerTV);

        fromDate = view.findViewById(R.id.fromDateTV);
        fromTime = view.findViewById(R.id.fromTimeTV);

        toDate = view.findViewById(R.id.toDateTV);
        toTime = view.findViewById(R.id.toTimeTV);

        borrowerName = view.findViewById(R.id.borrowerName);

        reportDamageBT = view.findViewById(R.id.reportDamage);
        otpTV = view.findViewById(R.id.otp);

        reportDamageBT.setOnClickListener(this);;

        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // With no data set, no label or image is filled here.
        if (mData != null){
            borrowerName.setText(mData.borrowerName);

            Picasso.get().load(mData.borrowerImage).into(borrowerIV);

            DateData fromDateData = GlobalMethods.getDateData(mData.fromMillis);

            fromDate.setText(fromDateData.dayName + ", " + fromDateData.dayOfMonth + " " + fromDateData.monthYear);
            fromTime.setText(fromDateData.timeStr);

            DateData toDateData = GlobalMethods.getDateData(mData.toMillis);

            toDate.setText(toDateData.dayName + ", " + toDateData.dayOfMonth + " " + toDateData.monthYear);
            toTime.setText(toDateData.timeStr);

            int noOfDays = GlobalMethods.getDays(mData.fromMillis, mData.toMillis);

            // Same rule as in Booking: a count above 1 is printed as a number, and anything else,
            // such as 0 or 1, reads "Booked for one day".
            if (noOfDays > 1){
                headerTV.setText("Booked for " + noOfDays + " days");
            }
            else{
                headerTV.setText("Booked for one day");
            }

            borrowerName.setText(mData.borrowerName);
            // The handoverOtp from the data is shown as plain text in the otp label.
            otpTV.setText(mData.handoverOtp);
            Picasso.get().load(mData.borrowerImage).into(borrowerIV);
        }

        try{
            // onClick relies on this listener, so the hosting activity must implement
            // FragmentToggleListener, or the field stays null.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        }
        catch (ClassCastException ce){

        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // In onCreateView only the report-damage button is registered with this listener, and the
        // close case does nothing.
        switch (v.getId()){
            case R.id.close:
                break;

            case R.id.reportDamage:
                mFragmentToggleListener.doFragmentToggle(200017);
                break;
        }
    }

    @Override
    public void onResponse(String response, String type) {

    }

    @Override
    public void onError(String error, String type) {

    }

    private String otpStr = "";
}
