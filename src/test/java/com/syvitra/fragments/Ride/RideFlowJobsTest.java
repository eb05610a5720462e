/*
 * Books a ride to India Gate through Home and follows it to the rating sheet, asserting what each
 * screen shows and what each server call carries. The shared steps in RideSteps open the booking,
 * and the rider's side is played by the rider() calls. After each rider action, poll() runs one
 * status check and waits until Home reaches the expected stored status. The coupon lookup has to
 * run before the ride ends, because the invoice total and the later coupon history depend on it.
 */
package com.syvitra.fragments.Ride;

import static com.syvitra.fragments.Ride.RideSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RideFlowJobsTest {

    @Test
    public void bookRideToRating() throws Exception {
        Home home = bookToIndiaGate();
        String id = rideId(home);
        // Stub.requests gives the recorded calls to book_ride_new2.php; the first call's params
        // must carry the drop picked by name and the pickup latitude.
        JSONObject sent = Stub.requests("book_ride_new2.php").getJSONObject(0).getJSONObject("params");
        assertTrue(sent.getString("end_address").startsWith("India Gate"));
        assertEquals("28.6315", sent.getString("start_lat"));
        WaitingForRider waiting = sheet(home, WaitingForRider.class);
        // The OTP is what is left of the label after its fixed prefix is removed; it is kept so
        // the start step can send it.
        String otp = text(waiting, R.id.OtpTV).replace("OTP to start ride is ", "");
        assertEquals("Suresh Yadav", text(waiting, R.id.riderName));
        assertEquals("DL 3S AB 1234", text(waiting, R.id.bikeDetails_Summary)); // his bike (the stand-in's rider_bikeno)
        assertEquals(View.VISIBLE, view(waiting, R.id.riderName).getVisibility()); // set before it is made read-only
        assertEquals(View.VISIBLE, view(waiting, R.id.bikeNumber).getVisibility());

        // CALL_PHONE is granted before the tap, and the next activity Home starts must then dial
        // the rider's number.
        org.robolectric.Shadows.shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        view(waiting, R.id.callBT).performClick();
        assertEquals("tel:9810012345", org.robolectric.Shadows.shadowOf(home).getNextStartedActivity().getDataString());

        poll(home, 105);
        assertTrue(rider("accept", "ride_id=" + id).getInt("response") == 1);
        // Putting "0000" in front of the real OTP makes it wrong, so start answers 0; only the
        // exact OTP in the next call answers 1 and lets the poll reach 106.
        assertEquals(0, rider("start", "ride_id=" + id + "&otp=0000" + otp).getInt("response"));
        assertEquals(1, rider("start", "ride_id=" + id + "&otp=" + otp).getInt("response"));
        poll(home, 106);
        RidingWithSyvitra riding = sheet(home, RidingWithSyvitra.class);
        // The estimate is filled in after the sheet appears, so the test waits until it ends with
        // "mins".
        Stub.await(() -> text(riding, R.id.rideEstimate).endsWith("mins"));
        view(riding, R.id.callBT).performClick();
        assertEquals("tel:9810012345", org.robolectric.Shadows.shadowOf(home).getNextStartedActivity().getDataString());

        // the customer's active ride coupon (RIDE50: 50% up to 50) takes 14.44 off the 28.87 bill; paying spends it
        Stub.get("/coupon.php?customer_id=CUS00001&coupon_code=RIDE50");
        rider("end", "ride_id=" + id);
        poll(home, 107);
        RideInvoice invoice = sheet(home, RideInvoice.class);
        // The 50% discount on 28.87 is 14.435, rounded to 14.44, which is under the cap of 50;
        // 28.87 − 14.44 leaves the 14.43 shown.
        assertEquals("₹ 14.43/-", text(invoice, R.id.grandTotalTV));
        for (int unset : new int[]{R.id.subTotalTV, R.id.discount2TV, R.id.totalDiscountTV}) assertFalse(view(invoice, unset).isShown()); // rows the code never fills
        view(invoice, R.id.payCash).performClick();
        Stub.await(() -> sheet(home, RateRide.class) != null);
        // Once the bill is paid in cash, the coupon history must hold no entry that is still
        // active, so the coupon was used up.
        assertFalse(new JSONObject(Stub.get("/search_coupon.php?customer_id=CUS00001&service=100")).getString("history").contains("\"is_active\":true"));
        RateRide rate = sheet(home, RateRide.class);
        ((android.widget.RatingBar) view(rate, R.id.ratingBar)).setRating(5);
        // the remarks for a 5: "Smooth ride", "Polite rider"; the first ticked
        android.view.ViewGroup remarks = (android.view.ViewGroup) view(rate, R.id.feedbackCommentsLL);
        // A rating of 5 lists exactly two remarks, and only the first is ticked.
        assertEquals(2, remarks.getChildCount());
        ((android.widget.CheckBox) remarks.getChildAt(0).findViewById(R.id.checkBox)).setChecked(true);
        view(rate, R.id.submitReview).performClick();
        Stub.await(() -> Stub.requests("rate_feedback.php").length() == 1);
        JSONObject rated = Stub.requests("rate_feedback.php").getJSONObject(0).getJSONObject("params");
        // The rating is sent as the float text "5.0", and the comments field holds the ticked
        // remark's code followed by a comma.
        assertEquals("5.0", rated.getString("rating"));
        assertEquals("R04,", rated.getString("comments"));
    }
}
