/*
 * Runs the shared booking path without paying, then tries to pay the 1400 total from the seeded
 * 380 wallet. The refusal toast must appear and no rental booking may be stored. The invoice must
 * stay showing and no VehicleBooking fragment may be added.
 */
package com.syvitra.fragments.Rental_Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rental booking's failed payment: the seeded wallet (380) can't pay 1400; the booking stays unpaid and the invoice open. */
@RunWith(RobolectricTestRunner.class)
public class RentalPaymentRulesTest {

    @Test
    public void walletShortOfTheTotalIsRefused() throws Exception {
        Home home = RentalBookingJobsTest.bookActivaFromHome(false);
        // Read before paying, the latest toast is still the drop-hub refusal from bookFromHome's
        // first save.
        assertEquals("Please select a drop location for the vehicle", ShadowToast.getTextOfLatestToast()); // the first save, without a drop hub
        RentalBookingInvoice.getInstance().getDialog().findViewById(R.id.payWalletBT).performClick();
        String refused = "Your wallet balance is not enough for this booking";
        // The refusal toast comes after the payment call, so the test waits for its exact text.
        Stub.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new SharedPreferencesHandler(home).readRentalBooking());
        assertTrue(RentalBookingInvoice.getInstance().getDialog().isShowing());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof VehicleBooking));
    }
}
