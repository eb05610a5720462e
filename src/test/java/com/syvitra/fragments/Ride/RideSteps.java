/*
 * Shared steps for the ride tests. sheet, view and text find a showing dialog fragment on Home and
 * read its widgets. toIndiaGate and bookToIndiaGate walk from the home screen to the confirm sheet
 * and then to the booked ride. poll runs one status check, and rideToInvoice chains the rider's
 * accept, start and end with a poll after each. The static lastPoll links poll calls to each
 * other: it records that the polling service has already been seen started.
 */
package com.syvitra.fragments.Ride;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.places.ui.PlaceSearchActivity;
import com.syvitra.R;
import com.syvitra.Services.FetchOrderStatus;
import com.syvitra.Services.PollForUpdates;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/** Test support of the ride jobs: the user's steps from Home, and what the phone's services do. */
public final class RideSteps {

    private RideSteps() {
    }

    /** The sheet of this class Home shows now. */
    static <T extends DialogFragment> T sheet(Home home, Class<T> type) {
        // This returns the first fragment of the type that is still added. It returns null when
        // there is none, which is what the await conditions test.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    static View view(DialogFragment sheet, int id) {
        // The lookup goes through the dialog, so the sheet must be showing; before that,
        // getDialog() gives nothing to search.
        return sheet.getDialog().findViewById(id);
    }

    static String text(DialogFragment sheet, int id) {
        return ((android.widget.TextView) view(sheet, id)).getText().toString();
    }

    static int status(Home home) {
        return new SharedPreferencesHandler(home).readRideStatus().rideSatus;
    }

    /** Picks a place in the Places stand-in that the screen opened (the phone's geocoder finds it by name). */
    public static void pickPlace(Home home, String name) {
        // This takes the places request Home started for a result; a click that opens the picker
        // must come just before this call.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        Activity places = Robolectric.buildActivity(PlaceSearchActivity.class, asked.intent).setup().get();
        // The search screen's views are found by their position under the content root: text box
        // at 0, search button at 1, result list at 3.
        ViewGroup root = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(name);
        root.getChildAt(1).performClick();
        ListView list = (ListView) root.getChildAt(3);
        // Clicking the first result row picks the best match for the typed name.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The picker's result code and intent are passed back to Home as the answer to its own
        // request.
        shadowOf(home).receiveResult(asked.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        Stub.await(() -> true);
    }

    /** Home's taxi tile, the drop picked in the Places search, Book Now: the confirm sheet (103); then Confirm: the ride booked (105). */
    static Home toIndiaGate() {
        Home home = Stub.home();
        // the home screen's own lookups (address, home data, the offer prompt) settled first
        View screen = com.syvitra.fragments.BikxielHome.getInstance().getView();
        // The test waits until the merchant list has an adapter and pending work has settled, so
        // later taps don't race the home screen's loading.
        Stub.await(() -> ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.merchantRV)).getAdapter() != null);
        Stub.settle();
        com.syvitra.fragments.BikxielHome.getInstance().getView().findViewById(R.id.syvitraTaxiQL).performClick();
        Stub.await(() -> sheet(home, Ride_Booking_Manual.class) != null);
        view(sheet(home, Ride_Booking_Manual.class), R.id.change).performClick();
        Stub.await(() -> home.getSupportFragmentManager().findFragmentByTag("Ride_Booking") != null);
        Fragment top = home.getSupportFragmentManager().findFragmentByTag("Ride_Booking");
        // The drop is picked only after the pickup field is filled, because the booking needs both
        // ends.
        Stub.await(() -> ((EditText) top.getView().findViewById(R.id.pickUpAddress)).length() > 0);
        top.getView().findViewById(R.id.droppingAddress).performClick();
        pickPlace(home, "India Gate");
        home.findViewById(R.id.book).performClick();
        Stub.await(() -> sheet(home, Ride_Booking_Manual.class) != null);
        return home;
    }

    static Home bookToIndiaGate() {
        Home home = toIndiaGate();
        view(sheet(home, Ride_Booking_Manual.class), R.id.confirmBooking).performClick();
        Stub.await(() -> sheet(home, WaitingForRider.class) != null);
        return home;
    }

    static String rideId(Home home) {
        return new SharedPreferencesHandler(home).readRideStatus().rideID;
    }

    /** What the rider's app does: accept, start with the OTP, end (paths of the stand-in). */
    static JSONObject rider(String action, String query) throws Exception {
        return new JSONObject(Stub.get("/stub/ride_" + action + "?" + query));
    }

    /** One pass of PollForUpdates' loop (started by the booking): FetchOrderStatus polls and hands the reply on. */
    static void poll(Home home, int expected) {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        boolean polling = false;
        // This drains every service started so far and notes whether PollForUpdates was among
        // them.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            polling |= PollForUpdates.class.getName().equals(started.getComponent().getClassName());
        }
        // The check passes if PollForUpdates was started in this call or was already seen in an
        // earlier one. Later polls don't need a new start, because the first poll drains that
        // start and lastPoll keeps it.
        if (!polling && !PollForUpdates.class.getName().equals(lastPoll)) throw new AssertionError("PollForUpdates was not started");
        lastPoll = PollForUpdates.class.getName();
        // One startCommand runs exactly one status check; the wait then holds until the stored
        // status equals expected.
        Robolectric.buildService(FetchOrderStatus.class, new Intent(app, FetchOrderStatus.class)).create().startCommand(0, 1);
        Stub.await(() -> status(home) == expected);
        // Home moves to the new status after its own delay
        long settled = System.currentTimeMillis() + 1000;
        // A one-second wall-clock wait follows, and the test goes on only after it.
        Stub.await(() -> System.currentTimeMillis() > settled);
    }

    /** A booked ride that the rider accepts, starts with the customer's OTP and ends at the drop: its bill shown (107). */
    static RideInvoice rideToInvoice(Home home) throws Exception {
        String id = rideId(home), otp = new SharedPreferencesHandler(home).readRideStatus().otp_customerRequest;
        poll(home, 105);
        rider("accept", "ride_id=" + id);
        rider("start", "ride_id=" + id + "&otp=" + otp);
        poll(home, 106);
        rider("end", "ride_id=" + id);
        poll(home, 107);
        return sheet(home, RideInvoice.class);
    }

    /**
     * Static, so it keeps its value from one poll call to the next.
     */
    private static String lastPoll;
}
