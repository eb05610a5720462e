/*
 * Opens the promotions hub from Home and waits for its three child pages, then moves between them
 * with Home's icons and checks each page's text through Shown. Next it opens the drawer's coupons
 * straight into containerHome. Finally it switches Stub to its promotions_down mode and reopens
 * the hub, expecting one toast per page and every page in its empty state. The failure mode is set
 * only after the successful checks, so the earlier assertions see the normal answers. page finds a
 * child page's view by its fragment class.
 */
package com.syvitra.fragments.Promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The promotions hub (211) with its notifications, free-rides and loyalty-coupons pages, also when their request fails; the drawer's coupons (209). One Home per JVM: Stub.home() logs in once. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsJobsTest {

    @Test
    public void theHubAndTheDrawerShowTheCustomersFreeRidesNotificationsAndCoupons() throws Exception {
        Home home = Stub.home();
        home.findViewById(R.id.promotionsIV).performClick();
        Stub.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof PromotionsHome);
        PromotionsHome hub = (PromotionsHome) home.getSupportFragmentManager().findFragmentById(R.id.containerHome);
        // The three pages are child fragments of the hub, so lookups must wait until all three are
        // attached.
        Stub.await(() -> hub.getChildFragmentManager().getFragments().size() == 3);
        View freeRides = page(hub, FreeRides.class), notifications = page(hub, Notifications.class), coupons = page(hub, LoyaltyCoupons.class);

        // newest first; the seeded pick & drop belongs to another customer
        Shown.await(freeRides, "Offer Valid upto 2030-06-30");
        // The page texts appear joined by '|', so this prefix pins the first entry's title, text,
        // validity and status in that order.
        assertTrue(Shown.text(freeRides).startsWith("Loyalty reward: 10 rides completed|Rs. 30 off your next bike taxi ride.|Offer Valid upto 2030-06-30|Active|"));
        assertFalse(Shown.text(freeRides).contains("Weekend pick & drop"));

        home.findViewById(R.id.notificationIV).performClick();
        Shown.await(notifications, "2019-04-02");
        assertTrue(Shown.text(notifications).contains("Free Rides on New Registration|"));

        home.findViewById(R.id.loyalityCouponIV).performClick();
        Shown.await(coupons, "WELCOME1");
        assertTrue(Shown.text(coupons).contains("LOYAL30"));
        // The first recorded .php request must carry the customer that Stub.home() logged in.
        assertEquals("CUS00001", Stub.requests(".php").getJSONObject(0).getJSONObject("params").getString("customer_id"));

        // the drawer's Coupons (209) lists them on their own
        home.findViewById(R.id.ll_coupons).performClick();
        // Unlike the hub's pages, the drawer puts LoyaltyCoupons directly into containerHome, so
        // its view is read from there.
        Stub.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof LoyaltyCoupons);
        View list = home.getSupportFragmentManager().findFragmentById(R.id.containerHome).getView();
        Shown.await(list, "LOYAL30");
        // With coupons present, the empty-state layer stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.noNotificationRL).getVisibility());

        // the promotions request failing: each page shows its empty state, no built-in entries
        Stub.get("/stub/promotions_down");
        // The toast count is taken before reopening, so only the three failure toasts from this
        // opening are counted.
        int toasts = ShadowToast.shownToastCount();
        home.findViewById(R.id.promotionsIV).performClick();
        Stub.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof PromotionsHome);
        PromotionsHome down = (PromotionsHome) home.getSupportFragmentManager().findFragmentById(R.id.containerHome);
        // The wait needs both conditions, so the pages exist before their empty states are read.
        Stub.await(() -> down.getChildFragmentManager().getFragments().size() == 3 && ShadowToast.shownToastCount() == toasts + 3);
        for (Class<?> type : new Class<?>[] {FreeRides.class, Notifications.class, LoyaltyCoupons.class}) {
            // The page's simple name is the assertion message, so a failure names the page that
            // missed its empty state.
            assertEquals(type.getSimpleName(), View.VISIBLE, page(down, type).findViewById(R.id.noNotificationRL).getVisibility());
        }
    }

    private static View page(PromotionsHome hub, Class<?> type) {
        // Returns the view of the first child fragment of that class.
        for (Fragment f : hub.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        // Throwing makes a missing page fail the test directly instead of handing back null.
        throw new AssertionError("no page " + type);
    }
}
