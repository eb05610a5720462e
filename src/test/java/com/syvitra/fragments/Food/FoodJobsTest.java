/*
 * Drives a food order through the home screen's merchant search, the restaurant's menu dialog and
 * the cart, then follows it through the status pushes up to the bill. The cart helper is shared
 * with FoodPaymentsTest and returns with the cart dialog open and resumed. Each order step asks
 * Stub for the next status and hands the notification to Pushes.push, so every check on stored
 * status and dialog labels follows exactly one push.
 */
package com.syvitra.fragments.Food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import android.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.MerchantAdapter;
import com.syvitra.LoadingWebView;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.fcm.Pushes;
import com.syvitra.fragments.BikxielHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Order food and prepay, then track the order to its bill, from Home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class FoodJobsTest {

    /** Home's merchant grid: taps Tandoor Corner, adds 2 Paneer Tikka and 1 Tandoori Chicken, opens the cart. */
    static FoodCart cart(Home home) {
        Stub.settle(); // Home's own replies first: a late one would put the category grid back over the search's merchants
        // the home screen's merchant search
        View tab = BikxielHome.getInstance().getView();
        RecyclerView grid = tab.findViewById(R.id.merchantRV);
        Stub.await(() -> grid.getAdapter() != null);
        ((SearchView) tab.findViewById(R.id.searchIV)).setQuery("Tandoor", true);
        // The search swaps the grid's adapter, and waiting for a MerchantAdapter tells the search
        // results apart from the category grid.
        Stub.await(() -> grid.getAdapter() instanceof MerchantAdapter);
        RecyclerView.Adapter adapter = grid.getAdapter();
        View row = null;
        // The rows are not laid out, so each one is built and bound through the adapter until the
        // row titled Tandoor Corner turns up; row stays null if no title matches.
        for (int i = 0; row == null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if ("Tandoor Corner".contentEquals(((TextView) holder.itemView.findViewById(R.id.titleTV)).getText())) row = holder.itemView;
        }
        row.findViewById(R.id.parentView).performClick();
        Food_Confirmation_Merchant menu = Food_Confirmation_Merchant.getInstance();
        // Waits for the menu dialog, its expandable list's adapter and a recorded freerides.php
        // request before the menu is touched.
        Stub.await(() -> menu.getDialog() != null && ((ExpandableListView) menu.getDialog().findViewById(R.id.menuELV)).getExpandableListAdapter() != null
                && Stub.requests("freerides.php").length() > 0);
        ExpandableListView list = menu.getDialog().findViewById(R.id.menuELV);
        // Child 0 of group 0 holds two dishes with a left and a right plus button; two left taps
        // and one right tap give the three items asserted below.
        View dishes = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        dishes.findViewById(R.id.plusBT_left).performClick();
        dishes.findViewById(R.id.plusBT_left).performClick();
        dishes.findViewById(R.id.plusBT_right).performClick();
        assertEquals("3 items in cart", ((TextView) menu.getDialog().findViewById(R.id.itemCount)).getText().toString());
        menu.getDialog().findViewById(R.id.viewCartRL).performClick();
        FoodCart cart = FoodCart.getInstance();
        Stub.await(() -> cart.getDialog() != null && cart.isResumed());
        return cart;
    }

    @Test
    public void orderFromTheMenuPaidFromTheWalletIsTrackedAsWaitingForTheMerchant() throws Exception {
        Home home = Stub.home();
        Stub.get("/stub/credit_wallet?customer_id=CUS00001&amount=620"); // to 1000.00 with the seeded 380
        FoodCart cart = cart(home);
        // 610 + 2.5% CGST + 2.5% SGST, no delivery charge without a free ride
        assertEquals("\u20b9 640.5/-", ((TextView) cart.getDialog().findViewById(R.id.grandTV)).getText().toString());
        // After the credit the wallet shows 1000.00, enough for 640.5 (610 + 15.25 + 15.25).
        assertEquals("1000.00", ((TextView) cart.getDialog().findViewById(R.id.walletAmount)).getText().toString());
        cart.getDialog().findViewById(R.id.wallet_pay).performClick();
        Stub.await(() -> Food_Request_Status.getInstance().getDialog() != null && Food_Request_Status.getInstance().isResumed());

        // The first recorded request of each kind is used, since this flow makes only one of each.
        JSONObject paid = Stub.requests("paywallet.php").getJSONObject(0).getJSONObject("params");
        assertEquals("640.5", paid.getString("bill_amount"));
        JSONObject order = Stub.requests("book_hyperlocal_food.php").getJSONObject(0).getJSONObject("params");
        assertEquals("M0002", order.getString("poi_id"));
        assertEquals("M0002", Stub.requests("menulist.php").getJSONObject(0).getJSONObject("params").getString("merchant_id")); // the chosen restaurant's menu
        assertEquals("true", order.getString("is_paid"));
        // The first menu_list entry carries itemQuantity 2, from the two left taps.
        assertEquals(2, new JSONArray(order.getString("menu_list")).getJSONObject(0).getInt("itemQuantity"));
        // Crediting 0 only reads the balance back: 1000.00 - 640.5 = 359.50.
        assertEquals("359.50", new JSONObject(Stub.get("/stub/credit_wallet?customer_id=CUS00001&amount=0")).getString("walletBalance"));
        assertEquals(302, new SharedPreferencesHandler(home).readRideStatus().rideSatus);
        assertEquals("FOOD00001", new SharedPreferencesHandler(home).readRideStatus().rideID);
        View status = Food_Request_Status.getInstance().getDialog().findViewById(R.id.label3);
        assertEquals("Waiting for merchant", ((TextView) status).getText().toString());
        assertEquals("Tandoor Corner", ((TextView) Food_Request_Status.getInstance().getDialog().findViewById(R.id.merchantName)).getText().toString());
        assertEquals("", ((TextView) Food_Request_Status.getInstance().getDialog().findViewById(R.id.distanceTV)).getText().toString()); // set by nothing

        // the restaurant and its rider move the order on (pushes 6000-6004): each step shows, then the bill
        String[] steps = {"Merchant Accepted your order", "Your order is prepared", "Rider Allotted", "Your order has been picked up!"};
        // Four pushes, each checked for status 303 + i (303 to 306) and then for the matching
        // label on the status dialog, which is fetched again for every step.
        for (int i = 0; i < steps.length; i++) {
            next("FOOD00001");
            assertEquals(303 + i, new SharedPreferencesHandler(home).readRideStatus().rideSatus);
            Dialog shown = Food_Request_Status.getInstance().getDialog();
            String step = steps[i];
            // The label is awaited, while the stored status is checked straight after the push.
            Stub.await(() -> step.contentEquals(((TextView) shown.findViewById(R.id.label3)).getText()));
        }
        assertFalse(((TextView) Food_Request_Status.getInstance().getDialog().findViewById(R.id.riderName)).getText().toString().isEmpty());
        // A fifth step opens FoodInvoice instead of changing a status label.
        next("FOOD00001");
        FoodInvoice bill = FoodInvoice.getInstance();
        Stub.await(() -> bill.getDialog() != null && bill.isResumed());
        // The bill's grand total matches the cart's 640.5, but with no space after the rupee sign.
        assertEquals("\u20b9640.5/-", ((TextView) bill.getDialog().findViewById(R.id.grandTotalTV)).getText().toString());
        bill.getDialog().findViewById(R.id.payNow).performClick();
        // Paying from the bill stores 700 at once, without a wait.
        assertEquals(700, new SharedPreferencesHandler(home).readRideStatus().rideSatus); // on to the rating
    }

    /** The stand-in's restaurant or rider moves the order one step; its push reaches the phone. */
    static void next(String bookingId) throws Exception {
        // The reply names the notification type and its data string, and Pushes.push delivers them
        // as if a push message had arrived.
        JSONObject sent = new JSONObject(Stub.get("/stub/food_next?booking_id=" + bookingId));
        Pushes.push(sent.getInt("notification_type"), sent.getString("data"));
    }
}
