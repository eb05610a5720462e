/*
 * Drives Home's drawer end to end: About, ride history and the payment-mode dialog, then two
 * screens reached only by calling doFragmentToggle with 210 and 215. After each click or toggle,
 * shown waits until the container holds a resumed fragment of the expected class. The assertions
 * therefore never read a screen that is still being swapped in.
 */
package com.syvitra.fragments.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.customViews.ChoosePaymentModeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** About (205), the tutorial (215), the payment screen (210) and the drawer's items. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    @Test
    public void theDrawersItemsAndTheScreensOnlyTheCodeOpens() {
        Home home = Stub.home();
        Stub.settle();
        // The status is captured before About opens, so the later check can show that About left
        // it unchanged.
        int status = new SharedPreferencesHandler(home).readRideStatus().rideSatus;
        home.findViewById(R.id.ll_about).performClick();
        AboutSyvitra about = (AboutSyvitra) shown(home, AboutSyvitra.class);
        // The adapter may not be set when the fragment resumes, so the test waits for it before
        // counting the six feature rows.
        Stub.await(() -> ((RecyclerView) about.getView().findViewById(R.id.featuresRV)).getAdapter() != null);
        assertEquals(6, ((RecyclerView) about.getView().findViewById(R.id.featuresRV)).getAdapter().getItemCount());
        // About leaves the stored status (an ongoing ride's) as it was
        assertEquals(status, new SharedPreferencesHandler(home).readRideStatus().rideSatus);

        home.findViewById(R.id.ll_rideHistory).performClick();
        shown(home, RideHistory.class);

        // homeLL does not change the container; it shows a ChoosePaymentModeDialog, which is
        // dismissed so it does not sit over later clicks.
        home.findViewById(R.id.homeLL).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChoosePaymentModeDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // only Home's branches open these two
        home.doFragmentToggle(210);
        shown(home, Payment.class);
        home.doFragmentToggle(215);
        TutorialScreens tutorial = (TutorialScreens) shown(home, TutorialScreens.class);
        // The tutorial pager holds five pages.
        assertEquals(5, ((ViewPager) tutorial.getView().findViewById(R.id.pager)).getAdapter().getCount());
        tutorial.getView().findViewById(R.id.close).performClick();
        // Close has to take TutorialScreens out of the container.
        Stub.await(() -> !(home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof TutorialScreens));
    }

    /**
     * Waits until the container holds an instance of screen that has also resumed, then returns
     * that fragment. Checking isResumed keeps callers from touching a screen that is still
     * mid-transition.
     */
    static Object shown(Home home, Class<?> screen) {
        Stub.await(() -> screen.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.containerHome))
                && home.getSupportFragmentManager().findFragmentById(R.id.containerHome).isResumed());
        return home.getSupportFragmentManager().findFragmentById(R.id.containerHome);
    }
}
