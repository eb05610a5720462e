/*
 * Pays a delivery bill in cash. An order for mustard oil is booked with the wallet option and
 * advanced six steps to its bill. The bill's total is checked, then cash is chosen, which sends a
 * cash request and marks the order as cash on delivery. The test then advances through the last
 * steps to 700 and checks the wallet is unchanged.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The delivery bill in cash: the bill is settled in cash at the door. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class InvoiceCashJobsTest {

    @Test
    public void payTheBillInCashOnDelivery() throws Exception {
        Home home = Run.home();
        // Booking with the wallet option leaves every payment mode on the bill.
        Run.orderMustardOil(home, R.id.walletCL); // the bill offers every mode
        Run.await(() -> Run.status(home).rideSatus == 155);
        String id = Run.status(home).rideID;
        // Each round, Run.next moves the order one step and Run.poll lets Home read the new
        // status; six rounds reach the bill.
        for (int s = 0; s < 6; s++) {
            Run.next(id);
            Run.poll(home);
        }
        Run.tap(home, "View bill");
        assertEquals("Cost of items", ((TextView) Run.byId(home, R.id.itemCostLbl)).getText().toString());
        // Two items at 150 give a total ending in "300/-".
        assertTrue(((TextView) Run.byId(home, R.id.grandTotalTV)).getText().toString().endsWith("300/-"));

        Run.tapId(home, R.id.payCash);
        JSONObject cash = Run.last("pay_cash_hyperlocal_test.php");
        assertEquals(id, cash.getString("ride_id"));
        // Choosing cash records the booking id in the request and sets isCod.
        assertTrue(Run.status(home).isCod);
        Run.poll(home); // choosing cash approved the bill
        Run.shows(home, "Pickup Approved");
        // Status 164 comes up twice, so one of these steps leaves the status unchanged.
        for (int s : new int[]{163, 164, 164, 700}) {
            Run.next(id);
            Run.poll(home);
            assertEquals(s, Run.status(home).rideSatus);
        }
        // the rider took the cash: the wallet is untouched
        assertEquals("380.00", new JSONObject(Stub.get("/stub/credit_wallet?customer_id=CUS00001&amount=0")).getString("walletBalance"));
    }
}
