/*
 * Shows PromotionsHome alone in a TestHost with a Toolbar as action bar and checks its pager.
 * There are four pages, it opens on index 1, FreeRides is the first child fragment, and the
 * notification icon moves it to index 0. Stub.reset runs before the screen is built.
 */
package com.syvitra.fragments.Promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromotionsFragmentAdapterTest {

    @Test
    public void promotionsHomeOpensOnFreeRidesWithItsNeighbours() {
        Stub.reset();
        PromotionsHome screen = new PromotionsHome();
        TestHost host = showWithActionBar(screen);

        ViewPager pager = host.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Opening on item 1 makes FreeRides, the current page, the first child fragment added,
        // with its neighbours added after it.
        assertEquals(1, pager.getCurrentItem());
        List<Fragment> pages = screen.getChildFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof FreeRides);

        host.findViewById(R.id.notificationIV).performClick();
        // The notification icon moves the pager to page 0.
        assertEquals(0, pager.getCurrentItem());
    }

    /** Home gives its screens a toolbar as action bar (the theme has none); these pages set its title. */
    static TestHost showWithActionBar(Fragment screen) {
        // setup() resumes the host, commitNow adds the screen at once, and the idle runs what the
        // pager posted.
        TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
        host.setSupportActionBar(new Toolbar(host));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }
}
