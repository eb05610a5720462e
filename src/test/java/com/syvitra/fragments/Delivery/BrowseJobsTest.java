/*
 * Opens category 102, checks that its merchants load and that the screen shows no offer banner,
 * then opens one merchant's catalogue. The merchant id sent with the catalogue request is checked
 * too.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Browse a category's merchants and open one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class BrowseJobsTest {

    @Test
    public void browseMerchantsSearchAndOpenOne() throws Exception {
        Home home = Run.home();
        Run.category(home, 102);
        Run.shows(home, "Daily Needs Store");
        // Run.last returns the last request sent to an endpoint; here the home screen request
        // carried category 102 as its type.
        assertEquals("102", Run.last("home_screens.php").getString("type"));
        assertNull(Run.find(home, "Redeem")); // no offer of this category: the home screen's free-offer banners are not this screen's
        Run.tap(home, "Daily Needs Store");
        Run.shows(home, "Mustard Oil");
        // Opening the merchant asks for its catalogue with its id.
        assertEquals("M0003", Run.last("t_new.php").getString("merchant_id"));
    }
}
