/*
 * Opens MenuV2 from the ConciergeIV tab icon and drives its pager and actions. Each icon has to
 * bring its page up resumed and move the pager to the matching index. Rate and share have to start
 * the store and chooser intents. Logout has to finish Home, start Login and clear the stored login
 * flag. Pages are looked up in the menu's child fragment manager, because the ViewPager hosts them
 * there.
 */
package com.syvitra.fragments.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.activities.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The menu (217) from the bottom tab's profile icon. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    @Test
    public void theMenuPagesRateShareAndLogOut() {
        Home home = Stub.home();
        home.findViewById(R.id.ConciergeIV).performClick();
        Stub.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof MenuV2);
        Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.containerHome);
        View v = menu.getView();
        ViewPager pager = v.findViewById(R.id.viewPager);
        // Before any icon is clicked, the profile page resumes at pager index 0.
        Stub.await(() -> menu.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomerProfile && f.isResumed()));

        int[] icons = {R.id.historyIV, R.id.privacyIV, R.id.termsIV, R.id.profileIV};
        Class<?>[] pages = {RideHistory.class, PrivacyPolicy.class, TermsAndConditions.class, CustomerProfile.class};
        // The icons follow pager order from index 1 and end with profile, which wraps back to 0:
        // i=0 expects item 1 (history), and i=3 expects (3+1)%4 = 0 (profile).
        for (int i = 0; i < icons.length; i++) {
            v.findViewById(icons[i]).performClick();
            Class<?> page = pages[i];
            // The page class is copied to an effectively final local so the lambda can capture it;
            // the loop index i cannot be captured.
            Stub.await(() -> menu.getChildFragmentManager().getFragments().stream().anyMatch(f -> page.isInstance(f) && f.isResumed()));
            assertEquals((i + 1) % 4, pager.getCurrentItem());
        }
        // Opening the history page has to have sent at least one ride_history_customer.php request
        // recorded by Stub.
        assertTrue(Stub.requests("ride_history_customer.php").length() > 0);

        ShadowActivity shadow = shadowOf(home);
        v.findViewById(R.id.rateIV).performClick();
        // getNextStartedActivity pops started intents in order, so each click is checked against
        // its own intent.
        assertEquals("market://details?id=com.syvitra", shadow.getNextStartedActivity().getData().toString());
        v.findViewById(R.id.shareIV).performClick();
        // The share click starts a chooser, and the shared intent is wrapped inside it under
        // Intent.EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.syvitra"));

        // The customer starts logged in, so the false after logout shows that logout cleared the
        // flag.
        assertTrue(new SharedPreferencesHandler(home).readCustomerLoginStatus());
        v.findViewById(R.id.logoutIV).performClick();
        assertTrue(home.isFinishing());
        assertEquals(Login.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SharedPreferencesHandler(home).readCustomerLoginStatus());
    }
}
