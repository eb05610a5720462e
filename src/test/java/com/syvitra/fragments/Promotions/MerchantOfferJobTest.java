package com.syvitra.fragments.Promotions;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.fragments.Delivery.MedicalMerchants.MedicalMerchant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offers (218): a merchant's offer banner opens that merchant's screen with the offer. */
@RunWith(RobolectricTestRunner.class)
public class MerchantOfferJobTest {

    @Test
    public void theChemistsOfferOpensCentralChemists() throws Exception {
        Home home = Stub.home();
        Stub.settle(); // the bottom tab's categories reply selects the home tab (1000001); let it come before the banner is tapped
        SyvitraOffers offers = Shown.screen(home, SyvitraOffers.class);
        RecyclerView list = offers.getDialog().findViewById(R.id.notificationsRV);
        Shown.layout(list);
        // the last banner: Central Chemists' 10% off (category 100, a medical merchant)
        list.getChildAt(2).findViewById(R.id.bannerIV).performClick();

        MedicalMerchant shop = Shown.screen(home, MedicalMerchant.class);
        Shown.await(shop.getView(), "Central Chemists");
        RideStatusData status = new SharedPreferencesHandler(home).readRideStatus();
        assertEquals(172, status.rideSatus);
        assertEquals(200, status.rideType);
        Stub.await(() -> Stub.requests("t_new.php").length() > 0);
        assertEquals("M0001", Stub.requests("t_new.php").getJSONObject(0).getJSONObject("params").getString("merchant_id"));
    }
}
