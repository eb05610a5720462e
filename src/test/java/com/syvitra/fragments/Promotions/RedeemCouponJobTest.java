/*
 * Walks the coupon flow from the first offer banner: Ride_Booking_Manual's add-coupon button opens
 * RedeemCoupon, whose list has to show only the ride coupons returned by search_coupon.php.
 * Picking RIDE50 stores it as the applied ride coupon. An empty code is refused with a toast, and
 * a bad code is refused after a request. A typed valid code is applied, stored and announced
 * through ACTION_COUPON_ACTION. Shown finds each screen nested anywhere in Home and reads its
 * text.
 */
package com.syvitra.fragments.Promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.RedeemCouponData;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.fragments.Ride.Ride_Booking_Manual;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Redeem a coupon (204) from the ride booking sheet: pick one listed for rides, a bad code refused, a typed code applied. */
@RunWith(RobolectricTestRunner.class)
public class RedeemCouponJobTest {

    @Test
    public void pickOrTypeACouponForTheRide() throws Exception {
        Home home = Stub.home();
        // The banner list is laid out so that row 0 exists to click.
        RecyclerView offers = Shown.screen(home, SyvitraOffers.class).getDialog().findViewById(R.id.notificationsRV);
        Shown.layout(offers);
        offers.getChildAt(0).findViewById(R.id.bannerIV).performClick();
        Shown.screen(home, Ride_Booking_Manual.class).getDialog().findViewById(R.id.addCoupon).performClick();
        Dialog sheet = Shown.screen(home, RedeemCoupon.class).getDialog();
        ViewGroup list = sheet.findViewById(R.id.couponsCont);

        // listed, unexpired ride coupons only
        Shown.await(list, "RIDE50");
        // The coupon search is asked for service "100".
        assertEquals("100", Stub.requests("search_coupon.php").getJSONObject(0).getJSONObject("params").getString("service"));
        // Two rows are listed, and RIDE50 sits at index 1.
        assertEquals(2, list.getChildCount());
        assertFalse(Shown.text(list).contains("FOOD20") || Shown.text(list).contains("MONSOON15"));

        // pick RIDE50 from the list: it becomes the ride's active coupon
        list.getChildAt(1).findViewById(R.id.okBt).performClick();
        // Once picked, RIDE50's row shows its validity followed by Active.
        Shown.await(list, "RIDE50|Valid upto 2030-12-31|Active|");
        assertEquals("RIDE50", new SharedPreferencesHandler(home).readCouponData().RideCouponData.appliedCouponStr);

        // an empty field is not sent; a bad code is refused with the stand-in's message
        EditText code = sheet.findViewById(R.id.redeemCoupon);
        // An empty field only raises a toast.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter the coupon code to proceed...", ShadowToast.getTextOfLatestToast());
        code.setText("BOGUS");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The refusal comes back asynchronously, so the test waits for the toast text to change.
        Stub.await(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused code, the stored ride coupon is not marked applied.
        assertFalse(new SharedPreferencesHandler(home).readCouponData().RideCouponData.isCouponApplied);

        // a typed code is applied: the screens that wait for it hear ACTION_COUPON_ACTION
        boolean[] heard = {false};
        // heard is a one-element array so the anonymous receiver can set it from inside onReceive.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = true;
            }
        }, new IntentFilter("com.syvitra.madhatters.ACTION_COUPON_ACTION"));
        // The code is typed in lower case.
        code.setText("firstride");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Stub.await(() -> heard[0]);
        RedeemCouponData stored = new SharedPreferencesHandler(home).readCouponData();
        assertTrue(stored.RideCouponData.isCouponApplied);
        assertEquals("First ride free applied", stored.RideCouponData.appliedCouponTitle);
        // Index 1 is the second entry Stub recorded for "coupon.php", and it has to carry the
        // customer id.
        JSONObject sent = Stub.requests("coupon.php").getJSONObject(1).getJSONObject("params");
        assertEquals("CUS00001", sent.getString("customer_id"));
    }
}
