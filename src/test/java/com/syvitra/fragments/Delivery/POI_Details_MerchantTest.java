/*
 * Shows the merchant details sheet in a test host, then recreates the activity as a rotation
 * would. The fragment manager rebuilds the sheet without the merchant given by setMapData, and the
 * test checks that no fragment with the "poi" tag remains.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitra.DataModels.POI_Data;
import com.syvitra.Stub;
import com.syvitra.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The merchant details sheet, rebuilt by the system (a rotation) without its merchant. */
@RunWith(RobolectricTestRunner.class)
public class POI_Details_MerchantTest {

    @Test
    public void aRebuiltSheetWithoutItsMerchantCloses() {
        Stub.reset();
        POI_Data poi = new POI_Data();
        poi.poi_id = "P1";
        poi.poi_name = "Corner Store";
        poi.poi_image_url = "https://images.example/p1.jpg";
        POI_Details_Merchant sheet = new POI_Details_Merchant();
        // The merchant is set on this instance only, so the instance rebuilt after recreate has
        // none.
        sheet.setMapData(poi);
        ActivityController<TestHost> host = Robolectric.buildActivity(TestHost.class).setup();
        sheet.show(host.get().getSupportFragmentManager(), "poi");
        // Runs the show transaction so the sheet is added before the recreate.
        shadowOf(Looper.getMainLooper()).idle();

        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the rebuilt sheet removed itself.
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("poi"));
    }
}
