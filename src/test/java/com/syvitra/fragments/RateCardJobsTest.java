/*
 * Opens the rate card from Home's drawer item and checks the merged rate card fragment placed in
 * containerHome. The fragment has a three-page ViewPager, and its delivery page shows its own flat
 * fare with the time row hidden. Its concierge icon switches the pager to the third page.
 */
package com.syvitra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.fragments.Menu.DeliveryRateCard;
import com.syvitra.fragments.Menu.RateCardMerged;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's rate card (status 216). */
@RunWith(RobolectricTestRunner.class)
public class RateCardJobsTest {

    @Test
    public void theDrawersRateCardShowsRideDeliveryAndConciergeCards() {
        Home home = Stub.home();
        home.findViewById(R.id.ll_rateCard).performClick();
        // The fragment transaction is not immediate, so the test waits until containerHome holds a
        // RateCardMerged before reading its views.
        Stub.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof RateCardMerged);

        Fragment card = home.getSupportFragmentManager().findFragmentById(R.id.containerHome);
        ViewPager pager = card.getView().findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // the delivery page shows the delivery card (40 for the first 100 km), not the ride's fare
        View delivery = card.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeliveryRateCard).findFirst().get().getView();
        assertEquals(home.getString(R.string.Rs) + " 40", ((TextView) delivery.findViewById(R.id.flatTV)).getText().toString());
        assertEquals(View.GONE, delivery.findViewById(R.id.timeCont).getVisibility());
        card.getView().findViewById(R.id.conciergeIV).performClick();
        assertEquals(2, pager.getCurrentItem());
        // This is an identity check that the card's root view hangs directly under containerHome
        // in the activity.
        assertTrue(card.getView().getParent() == home.findViewById(R.id.containerHome));
    }
}
