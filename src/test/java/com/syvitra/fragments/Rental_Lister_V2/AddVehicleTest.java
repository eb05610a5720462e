/*
 * Drives the owner's add-vehicle flow from end to end. From the vehicle list it opens the tabbed
 * form, moves between tabs, fills fields, answers camera requests with thumbnails and saves, then
 * checks what was sent and that the new row appears. Every helper follows one pattern: act, then
 * wait or idle until the target tab is resumed in VehicleDetails' container before touching its
 * views. Saves are counted through the recorded savevehicle.php requests, so the order of the
 * saves decides which index the assertions read.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.json.JSONObject;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddVehicleTest {

    /** My Vehicles' add button opens the tabs; saving with nothing filled sends nothing, a vehicle number already
     *  listed is refused, a new one is saved through savevehicle.php and shown in My Vehicles. */
    @Test
    public void addVehicleThroughTheTabs() throws Exception {
        Home home = Lister.myVehicles();
        home.findViewById(R.id.addNewListing).performClick();
        // The tab buttons live in the view of the overview tab's parent fragment, which stays on
        // screen as tabs change, so this one root serves every later tap.
        View tabs = shown(home, VehicleOverview.class).getParentFragment().getView();

        tap(tabs, R.id.saveIV);
        assertEquals("Please fill in Package Details", ShadowToast.getTextOfLatestToast());
        // No request was recorded, so the empty form is rejected before anything is sent.
        assertEquals(0, Stub.requests("savevehicle.php").length());

        tap(tabs, R.id.overViewIV);
        View o = shown(home, VehicleOverview.class).getView();
        // Each pick chooses the option from the field's popup menu by its title.
        pick(o, R.id.textview_vtype, "Motorcycle");
        pick(o, R.id.textview_vbrand, "Royal Enfield");
        pick(o, R.id.textview_vmodel, "VCross");
        ((EditText) o.findViewById(R.id.edit_text_vmyear)).setText("2022");
        ((EditText) o.findViewById(R.id.edit_text_vnumber)).setText("DL 5S AB 1234");
        tap(tabs, R.id.specificationsIV);
        ((EditText) shown(home, VehicleSpecifications.class).getView().findViewById(R.id.textview_displacement)).setText("349 cc");
        tap(tabs, R.id.documentsIV);
        View d = shown(home, VehicleDocuments.class).getView();
        photo(home, d, R.id.imageview_rc);
        photo(home, d, R.id.imageview_pc);
        tap(tabs, R.id.imagesIV);
        View im = shown(home, VehicleImages.class).getView();
        // All four image boxes are answered the same way, each with its own camera result.
        for (int id : new int[]{R.id.imageview_front, R.id.imageview_back, R.id.imageview_left, R.id.imageview_right}) photo(home, im, id);
        tap(tabs, R.id.packagesIV);
        View p = shown(home, VehiclePackages.class).getView();
        ((EditText) p.findViewById(R.id.hourly)).setText("90");
        ((EditText) p.findViewById(R.id.daily)).setText("700");
        ((EditText) p.findViewById(R.id.weekly)).setText("4000");

        tap(tabs, R.id.saveIV);
        // This number is already listed, so this save reaches the server once and is answered with
        // the error toast; both conditions must hold together.
        Stub.await(() -> Stub.requests("savevehicle.php").length() == 1 && "Error, please try again".equals(ShadowToast.getTextOfLatestToast()));

        tap(tabs, R.id.overViewIV);
        ((EditText) shown(home, VehicleOverview.class).getView().findViewById(R.id.edit_text_vnumber)).setText("DL 9S XY 2024");
        tap(tabs, R.id.saveIV);
        // Three vehicles were listed before, so four items means the new vehicle was added and My
        // Vehicles is back on screen.
        Stub.await(() -> MyVehicles.getInstance().isResumed() && Lister.list(home).getAdapter() != null
                && Lister.list(home).getAdapter().getItemCount() == 4);
        // Rows are looked up only among attached child views, so the fourth row is scrolled into
        // view first.
        Lister.list(home).scrollToPosition(3);
        Stub.await(() -> Lister.row(home, "DL 9S XY 2024") != null);
        assertEquals("Royal Enfield VCross", ((TextView) Lister.row(home, "DL 9S XY 2024").findViewById(R.id.titleTV)).getText().toString());
        // Index 1 is the second save, the one that carries the new number.
        JSONObject sent = Stub.requests("savevehicle.php").getJSONObject(1).getJSONObject("params");
        assertEquals("CUS00001", sent.getString("ownerId"));
        // The form travels as a JSON string under data, so it is parsed again before its sections
        // are read.
        JSONObject data = new JSONObject(sent.getString("data"));
        assertEquals("700", data.getJSONObject("package").getString("daily"));
        assertEquals("349 cc", data.getJSONObject("specifications").getString("displacement"));
        // getString throws when the key is missing, so this proves that the pollution document was
        // sent.
        assertNotNull(data.getJSONObject("document").getString("pollution"));
    }

    /** The tab shown in VehicleDetails' container, once resumed. */
    private static <T extends Fragment> T shown(Home home, Class<T> tab) {
        // All three conditions must hold: the details host is resumed, its container holds the
        // wanted type, and that tab itself is resumed. Checking the type alone could return a tab
        // that is still starting.
        Stub.await(() -> VehicleDetails.getInstance().isResumed() && tab.isInstance(
                VehicleDetails.getInstance().getChildFragmentManager().findFragmentById(R.id.container))
                && VehicleDetails.getInstance().getChildFragmentManager().findFragmentById(R.id.container).isResumed());
        return tab.cast(VehicleDetails.getInstance().getChildFragmentManager().findFragmentById(R.id.container));
    }

    private static void pick(View root, int field, String title) {
        // The click opens a popup menu, which Robolectric records as the latest one.
        root.findViewById(field).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // contentEquals compares the title with the item's CharSequence title without
            // converting it first.
            if (title.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                // The listener is called directly with the matching item, as a user's choice would
                // call it.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                return;
            }
        }
        // Fails when the option is missing, rather than leaving the field unset.
        throw new AssertionError("no " + title + " in the menu");
    }

    /** Taps a tab, then lets its animations end as a user's next tap would. */
    private static void tap(View tabs, int id) {
        tabs.findViewById(id).performClick();
        // Idling the main looper for one second runs posted work and animations, so the next tab's
        // fragment can settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps a photo box and answers the camera with a thumbnail. */
    private static void photo(Home home, View root, int box) {
        root.findViewById(box).performClick();
        // The click started the camera for a result, and that intent is taken so the answer is
        // matched to it.
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        // The answer is RESULT_OK with an 8 by 8 bitmap under the data extra, the small thumbnail
        // form a camera result carries.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }
}
