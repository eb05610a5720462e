/*
 * Gives a merchant two related merchants as a JSON array and shows its delivery page in a test
 * host. It then checks that the suggestions area shows, that the second name sits in the second
 * slot, and that the third slot is hidden.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.syvitra.DataModels.POI_Data;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The delivery merchant page of a merchant with two related merchants (no screen opens this page today). */
@RunWith(RobolectricTestRunner.class)
public class Delivery_MerchantTest {

    @Test
    public void showsTheRelatedMerchantsAndOnlyTheirSlots() {
        Stub.reset();
        Stub.phone();
        POI_Data poi = new POI_Data();
        poi.poi_id = "P1";
        poi.poi_name = "Corner Store";
        // Two entries in the array, so slots 1 and 2 should fill and slot 3 should be hidden.
        poi.related_pois = "[{\"poi_id\":\"P2\",\"poi_image\":\"https://images.example/p2.jpg\",\"poi_name\":\"Fresh Mart\"},"
                + "{\"poi_id\":\"P3\",\"poi_image\":\"https://images.example/p3.jpg\",\"poi_name\":\"Daily Needs\"}]";
        Delivery_Merchant page = Delivery_Merchant.getInstance();
        page.setMapData(poi);
        TestHost.show(page);

        View view = page.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.similarSuggestionsCont).getVisibility());
        // The second array entry lands in the second slot, so array order is kept.
        assertEquals("Daily Needs", ((TextView) view.findViewById(R.id.similar2)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.similarlyr2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.similarlyr3).getVisibility());
    }
}
