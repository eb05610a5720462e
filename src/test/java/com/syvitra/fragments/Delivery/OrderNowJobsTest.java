/*
 * The first test books Order Now to India Gate, then checks the stored drop address and the sent
 * latitude, the empty merchant id and the booking id, and has the stub move the delivery on. The
 * second test hands a recycled row to the merchant suggestions adapter and checks that a merchant
 * row still shows its distance text.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.syvitra.Adapters.MerchantSuggestionsAdapter;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.R;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "Order Now" from the delivery tab: a drop point from the place search, confirmed and booked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class OrderNowJobsTest {

    @Test
    public void orderAPickupAndDropBetweenTwoAddresses() throws Exception {
        Home home = Run.home();
        String id = Run.orderNow(home);
        // The drop address is the one the place search returned in Run.orderNowToIndiaGate.
        assertEquals("India Gate, Rajpath, New Delhi", Run.status(home).End_address);
        JSONObject sent = Run.last("book_ride_new4_test.php");
        assertEquals("28.6129", sent.getString("end_lat"));
        // optString gives "" when the key is absent, so this passes whether merchant_id is missing
        // or empty.
        assertEquals("", sent.optString("merchant_id"));
        assertEquals("DEL00001", id);
        // Throws AssertionError unless the stub answers with response 1.
        Run.next(id); // a rider near the pickup takes it
    }

    @Test
    public void aMerchantRowAfterThePlaceSearchRowShowsItsDistance() {
        POI_Data search = new POI_Data(), merchant = new POI_Data();
        search.poi_id = "-100";
        merchant.poi_id = "M0001";
        merchant.Distance = 1.5;
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        MerchantSuggestionsAdapter adapter = new MerchantSuggestionsAdapter(app, new Object[]{search, merchant});
        FrameLayout parent = new FrameLayout(app);
        // Row 0's view is passed as the convert view for row 1, as a ListView recycles it; the
        // merchant row must turn the description back on.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent); // the list recycles the row
        assertEquals(View.VISIBLE, row.findViewById(R.id.descriptionTV).getVisibility());
    }
}
