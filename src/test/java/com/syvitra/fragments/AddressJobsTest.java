/*
 * Adds a delivery address from the home screen and then picks it. The path runs from the address
 * list dialog to the picker, which is handed a map built on proxy delegates from stand. It then
 * follows the picker's checks to the saved address and back to the list, where choosing the new
 * row makes it the drop address. Stub answers the lookups, and each step waits for the screen the
 * previous one opened, so the order matters.
 */
package com.syvitra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.fragments.Ride.RideSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

/** Add a delivery address (1550 list, 1551 picker), then choose it. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    @Test
    public void anAddressAddedAtTheDeviceLocationIsSavedAndChosen() throws Exception {
        Home home = Stub.home();
        View screen = BikxielHome.getInstance().getView();
        // once the screen's own lookups (address, home data) have settled
        Stub.await(() -> ((RecyclerView) screen.findViewById(R.id.merchantRV)).getAdapter() != null);
        Stub.settle();
        screen.findViewById(R.id.changeAddress).performClick();
        DeliveryAddressList list = DeliveryAddressList.getInstance();
        Stub.await(() -> list.isResumed() && list.getDialog().isShowing());
        list.getDialog().findViewById(R.id.addLocation).performClick();
        Stub.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof DeliveryAddressPicker);
        DeliveryAddressPicker picker = DeliveryAddressPicker.getInstance();
        Stub.await(picker::isResumed);
        View v = picker.getView();

        // the map SDK hands over its map: the picker reads the address of the device's location
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) stand(ICameraUpdateFactoryDelegate.class)); // as MapsInitializer does
        // The map's delegate is a stand, so every map call returns zero, false, null or another
        // stand, and none of them reaches a map service.
        picker.onMapReady(new GoogleMap((IGoogleMapDelegate) stand(IGoogleMapDelegate.class)));
        TextView where = v.findViewById(R.id.yourLocation);
        // The address text comes from the location lookup Stub answers, so the test waits for it
        // instead of reading it at once.
        Stub.await(() -> where.getText().toString().contains("Connaught Place"));
        // a place chosen in the search moves the pin there
        v.findViewById(R.id.changeLocation).performClick();
        // The search result replaces the device-location text, so the label now starts with the
        // chosen place.
        RideSteps.pickPlace(home, "India Gate");
        assertTrue(where.getText().toString().startsWith("India Gate"));

        // what the picker checks: the flat or house, then a tag
        v.findViewById(R.id.confirm).performClick();
        // The checks run in a fixed order: the complete address is checked first, and the tag only
        // once that field is filled.
        assertEquals("Please enter complete address", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.completeAddress)).setText("Flat 2, Block B");
        v.findViewById(R.id.confirm).performClick();
        assertEquals("Please tag your address for future reference.", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.home).performClick();
        v.findViewById(R.id.confirm).performClick();
        // The stored drop address joins the typed flat or house, ", " and the place: "Flat 2,
        // Block B, India Gate…".
        assertTrue(new SharedPreferencesHandler(home).readRideStatus().End_address.startsWith("Flat 2, Block B, India Gate"));
        Stub.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof BikxielHome);
        JSONObject saved = new SharedPreferencesHandler(home).readAddress().getJSONObject(0);
        assertEquals("Home", saved.getString("tag"));
        // Compared within 0.001 degrees, so small rounding in the lookup's coordinates still
        // passes.
        assertEquals(28.6129, saved.getDouble("lat"), 1e-3);
        // the home screen reloads what is near the chosen point
        assertEquals(28.6129, Double.parseDouble(new SharedPreferencesHandler(home).readRideStatus().End_lat), 1e-3);

        // the list now holds it; choosing it makes it the drop address
        BikxielHome.getInstance().getView().findViewById(R.id.changeAddress).performClick();
        Stub.await(() -> list.isResumed() && list.getDialog().isShowing());
        RecyclerView rows = list.getDialog().findViewById(R.id.searchRV);
        // One row means the new address is the only one saved for this customer.
        Stub.await(() -> rows.getChildCount() == 1);
        assertEquals("Home", ((TextView) rows.getChildAt(0).findViewById(R.id.headerTV)).getText().toString());
        // Tapping the row's address field, not the row itself, is what chooses it.
        rows.getChildAt(0).findViewById(R.id.address).performClick();
        assertTrue(new SharedPreferencesHandler(home).readRideStatus().End_address.startsWith("Flat 2, Block B, "));
    }

    /** What the map SDK's remote side answers: nothing, and for an interface, another such stand. */
    static Object stand(Class<?> type) {
        return Proxy.newProxyInstance(AddressJobsTest.class.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            Class<?> r = m.getReturnType();
            if (r.isInterface()) return stand(r);
            if (r == boolean.class) return false;
            if (r.isPrimitive() && r != void.class) return defaultOf(r);
            return null;
        });
    }

    /**
     * Handles int, float and long; any other primitive passed in gets a double zero. boolean never
     * reaches it, because stand answers false first.
     */
    private static Object defaultOf(Class<?> r) {
        if (r == int.class) return 0;
        if (r == float.class) return 0f;
        if (r == long.class) return 0L;
        return 0d;
    }
}
