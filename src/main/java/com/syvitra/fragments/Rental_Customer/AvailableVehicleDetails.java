/*
 * Shows a vehicle that has no hub by reusing the hub details screen with a null hub. The booking
 * button, and only that button, goes to the plain RentalBookingDuration screen (5103).
 */
package com.syvitra.fragments.Rental_Customer;

import android.view.View;

import com.syvitra.DataModels.CustomerVehicleData;
import com.syvitra.R;
import com.syvitra.interfaces.FragmentToggleListener;

/**
 * Details of a vehicle that is not kept at a hub (VehicleSearchAdapter, status 510100). The screen
 * is AvailableVehicleDetails_Hub's, without a hub; booking goes to the plain RentalBookingDuration
 * (5103) for the window the customer searched.
 */
public class AvailableVehicleDetails extends AvailableVehicleDetails_Hub {

    private static AvailableVehicleDetails mThis;
    /**
     * Kept so the booking button can hand the same vehicle to RentalBookingDuration.
     */
    private CustomerVehicleData mVehicleData;

    public static AvailableVehicleDetails getInstance() {
        if (mThis == null) {
            mThis = new AvailableVehicleDetails();
        }
        return mThis;
    }

    /** Call before the screen is shown, as for the hub twin. */
    public void setData(CustomerVehicleData vehicleData) {
        mVehicleData = vehicleData;
        // The parent's setData gets a null hub, so its hub parts are left empty.
        setData(null, vehicleData);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_book_vehicle) {
            // The search window comes from Rental_Booking_Top's static booking data, so it must be
            // set before this button is pressed.
            RentalBookingDuration.getInstance().setData(mVehicleData, Rental_Booking_Top.mRentalBookingData);
            ((FragmentToggleListener) getActivity()).doFragmentToggle(5103);
        } else {
            // Every other view keeps the hub screen's handling.
            super.onClick(view);
        }
    }
}
