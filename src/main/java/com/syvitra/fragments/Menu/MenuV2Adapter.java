/*
 * Supplies the four MenuV2 content pages by position. A fresh fragment is built each time getItem
 * is asked for one.
 */
package com.syvitra.fragments.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Content pages of MenuV2, in the order of its PROFILE (0), HISTORY (1), PRIVACY (2) and TERMS (3)
 * icons. Rate, share and logout are actions, not pages.
 */
public class MenuV2Adapter extends FragmentPagerAdapter {

    public MenuV2Adapter(FragmentManager fm) {
        // With this behaviour only the page on screen is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 0 and any out-of-range position give the profile page.
        switch (position) {
            case 1:
                return new RideHistory();
            case 2:
                return new PrivacyPolicy();
            case 3:
                return new TermsAndConditions();
            default:
                return new CustomerProfile();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
