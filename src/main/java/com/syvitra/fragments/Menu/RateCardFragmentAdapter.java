/*
 * Supplies the three rate card pages of RateCardMerged by position, using the shared getInstance
 * fragments.
 */
package com.syvitra.fragments.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of RateCardMerged, in the order of its RIDES (0), DELIVERY (1) and CONCIERGE (2) icons.
 */
public class RateCardFragmentAdapter extends FragmentPagerAdapter {

    public RateCardFragmentAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 or 2, including 0, gives the rides rate card.
        // FragmentPagerAdapter asks here only when the page's fragment is not already in the
        // manager.
        switch (position) {
            case 1:
                return DeliveryRateCard.getInstance();
            case 2:
                return ConciergeRateCard.getInstance();
            default:
                return RideRateCard.getInstance();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
