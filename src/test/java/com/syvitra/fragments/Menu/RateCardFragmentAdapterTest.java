/*
 * Shows RateCardMerged alone in a TestHost with a Toolbar as action bar and checks its pager.
 * There are three pages, it opens on index 0 with a RideRateCard first, and the concierge icon
 * moves it to index 2. showWithActionBar builds the host, adds the screen under
 * android.R.id.content with commitNow, and idles the main looper. This way the pager and its child
 * fragments exist before the asserts.
 */
package com.syvitra.fragments.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvitra.R;
import com.syvitra.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateCardFragmentAdapterTest {

    @Test
    public void rateCardMergedShowsRidesDeliveryAndConciergePages() {
        RateCardMerged screen = new RateCardMerged();
        TestHost host = showWithActionBar(screen);

        ViewPager pager = host.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(screen.getChildFragmentManager().getFragments().get(0) instanceof RideRateCard);

        host.findViewById(R.id.conciergeIV).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    /** Home gives its screens a toolbar as action bar (the theme has none); these pages set its title. */
    static TestHost showWithActionBar(Fragment screen) {
        // setup() takes the host through create, start and resume before the screen is added.
        TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
        host.setSupportActionBar(new Toolbar(host));
        // commitNow adds the fragment synchronously; the idle that follows runs work it posted,
        // such as the pager filling its pages.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }
}
