package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.model.LatLng;
import com.syvitra.R;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5: "Order Now" from the delivery tab: a drop point from the place search, confirmed and booked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class OrderNowJobsTest {

    @Test
    public void orderAPickupAndDropBetweenTwoAddresses() throws Exception {
        Home home = Run.home();
        Run.tapId(home, R.id.stallIV); // the bottom tab's stall tab (its merchants tab opens the history)
        Run.await(() -> Run.status(home).rideSatus == 251 && Delviery_Booking_Top.getInstance().getView() != null
                && !Run.status(home).Start_address.isEmpty());
        // the drop field's first suggestion opens the place search
        AutoCompleteTextView drop = Delviery_Booking_Top.getInstance().getView().findViewById(R.id.droppingAddress);
        drop.setText("Ind");
        android.view.View first = drop.getAdapter().getView(0, null, new android.widget.FrameLayout(home));
        drop.getOnItemClickListener().onItemClick(null, first, 0, 0);
        Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("places.name", "India Gate")
                .putExtra("places.address", "India Gate, Rajpath, New Delhi").putExtra("places.latlng", new LatLng(28.6129, 77.2295)));
        assertEquals("India Gate, Rajpath, New Delhi", Run.status(home).End_address);

        Run.tapId(home, R.id.book); // Order Now
        Run.await(() -> Run.status(home).rideSatus == 152);
        Run.tapId(home, R.id.confirmBooking);
        JSONObject sent = Run.last("book_ride_new4_test.php");
        assertEquals("28.6129", sent.getString("end_lat"));
        assertEquals("", sent.optString("merchant_id"));
        Run.await(() -> Run.status(home).rideSatus == 153);
        String id = Run.status(home).rideID;
        assertEquals("DEL00001", id);
        Run.next(id); // a rider near the pickup takes it
    }
}
