/*
 * Covers the rental completion sheet with the seed's completed booking RT5002 stored. The first
 * test waits for the receipt, checks the amount both shown and saved, then presses Done and
 * expects one toggle to 101 and ride status 101. The second test holds Backend's LOCK while the
 * sheet is shown and dismissed, so the receipt answer lands only after the sheet is gone. It then
 * checks that nothing was saved.
 */
package com.syvitra.rental.bottom_dialog_fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.TestHost;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class rental_journey_completedTest {

    @Test
    public void showsAndKeepsTheReceiptThenEndsTheRental() {
        fragment_rental_otp_verifyTest.storeRental("RT5002"); // the seed's completed rental
        rental_journey_completed sheet = new rental_journey_completed();
        TestHost host = TestHost.show(sheet);
        Dialog dialog = sheet.getDialog();
        TextView payable = dialog.findViewById(R.id.payableTV);
        // The amount is filled only when the receipt answer arrives, so the wait comes before any
        // assertion.
        Stub.await(() -> payable.getText().length() > 0);

        // 4 hours at 80: 320, plus 9% CGST and SGST, less the 10% subscription discount
        assertEquals("Amount payable: ₹ 345.60", payable.getText().toString());
        // The sheet also saves the receipt, with the bare amount and no label or currency sign.
        assertEquals("345.60", new SharedPreferenceHandler(host).readReceipt().Amount_payable);

        dialog.findViewById(R.id.doneBT).performClick();
        // A singleton list means Done asked for exactly one screen switch.
        assertEquals(Collections.singletonList(101), host.toggles);
        assertEquals(101, new SharedPreferencesHandler(host).readRideStatus().rideSatus);
    }

    @Test
    public void aReceiptArrivingAfterTheSheetIsClosedIsDropped() {
        fragment_rental_otp_verifyTest.storeRental("RT5002"); // the seed's completed rental
        rental_journey_completed sheet = new rental_journey_completed();
        // The host is built directly rather than through TestHost.show, so the sheet can be shown
        // inside the synchronized block.
        TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
        // the stand-in answers only after the sheet is gone
        synchronized (ReflectionHelpers.<Object>getStaticField(Backend.class, "LOCK")) {
            sheet.show(host.getSupportFragmentManager(), "screen");
            // Idling the main looper lets the show and then the dismiss finish before the lock is
            // released.
            shadowOf(Looper.getMainLooper()).idle();
            sheet.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Stub.await(() -> Stub.requests("getReceipt.php").length() == 1);
        // Settling lets the late receipt answer be delivered to the dismissed sheet.
        Stub.settle();
        // An empty Amount_payable shows that the late receipt was not stored.
        assertEquals("", new SharedPreferenceHandler(host).readReceipt().Amount_payable);
    }
}
