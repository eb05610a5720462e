/*
 * Checks under Robolectric that the key-pickup sheet for customer CUS00001 shows exactly one
 * booking row with its fare. It also checks that tapping the row records the single toggle 50004
 * on the host and stores booking RT5001 in the rental preferences.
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
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class recieve_keyTest {

    @Test
    public void tappingAKeyKeepsItsBookingAndOpensThePickupOtp() {
        Stub.reset();
        CustomerProfileData customer = new CustomerProfileData();
        customer.customerID = "CUS00001";
        // The profile is saved before TestHost.show, so it is already in the app's preferences
        // when the sheet starts.
        new SharedPreferencesHandler(RuntimeEnvironment.getApplication()).saveCustomerProfile(customer);

        TestHost host = TestHost.show(new recieve_key());
        RecyclerView list = host.findViewById(R.id.keysRV);
        // The adapter is not yet set right after show. Waiting for it keeps getItemCount below
        // from being called on null.
        Stub.await(() -> list.getAdapter() != null);
        // A RecyclerView creates its row views only in a layout pass, so without measure and
        // layout getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // the 6-hour slot of RT5001 at 60 an hour; the row shows the fare in distanceTV
        assertEquals(1, list.getAdapter().getItemCount());
        // 6 hours × 60 = 360, shown with two decimals after the rupee sign.
        assertEquals("₹ 360.00", ((TextView) list.getChildAt(0).findViewById(R.id.distanceTV)).getText().toString());

        list.getChildAt(0).performClick();
        assertEquals(Collections.singletonList(50004), host.toggles);
        // The booking is read through the rental SharedPreferenceHandler, a different class from
        // the Utills SharedPreferencesHandler used for the profile.
        assertEquals("RT5001", new SharedPreferenceHandler(host).readRentalBooking().rental_booking_id);
    }
}
