/*
 * Shows the current_bookings sheet in TestHost for customer CUS00001 and checks that only the
 * booked trip is listed. The customer profile is saved before the sheet is shown. The list is
 * measured and laid out at 1080 by 1920 so its single row exists as a child view.
 */
package com.syvitra.rental.bottom_dialog_fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.TestHost;
import com.syvitra.Utills.SharedPreferencesHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class current_bookingsTest {

    @Test
    public void listsOnlyTheCustomersBookedAndRunningTrips() {
        Stub.reset();
        CustomerProfileData customer = new CustomerProfileData();
        customer.customerID = "CUS00001";
        new SharedPreferencesHandler(RuntimeEnvironment.getApplication()).saveCustomerProfile(customer);

        RecyclerView list = TestHost.show(new current_bookings()).findViewById(R.id.bookingsRV);
        Stub.await(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // RT5002 of the seed is completed, so only RT5001 is current
        assertEquals(1, list.getAdapter().getItemCount());
        // The ride id is shown after a RideID: prefix, and the status line shows the booking's
        // state.
        assertEquals("RideID: RT5001", ((TextView) list.getChildAt(0).findViewById(R.id.rideIdTv)).getText().toString());
        assertEquals("Booked", ((TextView) list.getChildAt(0).findViewById(R.id.statusTV)).getText().toString());
    }
}
