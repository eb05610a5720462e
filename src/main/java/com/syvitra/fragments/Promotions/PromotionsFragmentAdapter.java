/*
 * Supplies the four promotion pages by position. Three are shared getInstance fragments, and the
 * plain Coupons page is built anew each time.
 */
package com.syvitra.fragments.Promotions;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of PromotionsHome at its NOTIFICATIONS (0), FREE_RIDES (1) and COUPONS (2) indexes, then the
 * plain Coupons page at 3. Offers are shown as the SyvitraOffers bottom sheet, not as a page.
 */
public class PromotionsFragmentAdapter extends FragmentPagerAdapter {

    public PromotionsFragmentAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 1 and any out-of-range position fall to the default, FreeRides.
        switch (position) {
            case 0:
                return Notifications.getInstance();
            case 2:
                return LoyaltyCoupons.getInstance();
            case 3:
                return new Coupons();
            default:
                return FreeRides.getInstance();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
