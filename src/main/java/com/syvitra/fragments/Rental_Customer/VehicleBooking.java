/*
 * Reads the saved rental booking from shared preferences once, when the sheet is built, and writes
 * it into four text rows. Both buttons dismiss the sheet. Only the receive button then asks the
 * host activity to switch to screen 5105.
 */
package com.syvitra.fragments.Rental_Customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The customer's booked rental (status 510000, after RentalBookingInvoice has stored the paid
 * booking): vehicle, window, pickup point and the pickup OTP. Going on leads to ReceiveVehicle (5105).
 */
public class VehicleBooking extends BottomSheetDialogFragment implements View.OnClickListener {

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_vehicle_booking, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        contentView.findViewById(R.id.close).setOnClickListener(this);
        contentView.findViewById(R.id.receiveBT).setOnClickListener(this);

        RentalBookingData booking = new SharedPreferencesHandler(getContext()).readRentalBooking();
        // Both click listeners are already set at this point, so with no saved booking the rows
        // keep the layout's text while the sheet can still be closed or continued.
        if (booking == null) return;
        ((TextView) contentView.findViewById(R.id.vehicleTV)).setText(booking.vehicleBrand + " " + booking.vehicleModel
                + " (" + booking.vehicleNumber + ")");
        ((TextView) contentView.findViewById(R.id.periodTV)).setText(booking.startDateStr + " " + booking.startTimeStr
                + "  to  " + booking.endDateStr + " " + booking.endTimeStr);
        ((TextView) contentView.findViewById(R.id.pickTV)).setText("Pickup: " + booking.pickAddress);
        ((TextView) contentView.findViewById(R.id.otpTV)).setText("Booking " + booking.bookingId + ", pickup OTP " + booking.otp);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first for either button. The cast below throws ClassCastException if the host
        // activity does not implement FragmentToggleListener.
        dismiss();
        if (v.getId() == R.id.receiveBT) {
            ((FragmentToggleListener) getActivity()).doFragmentToggle(5105);
        }
    }
}
