package com.syvitra.fragments.Delivery;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Steps of the delivery jobs, as a user takes them on Home's screens. */
final class Run {

    private Run() {
    }

    /** The views of what Home shows: its window and every dialog's. */
    static List<View> roots(Home home) {
        List<View> roots = new ArrayList<>();
        roots.add(home.getWindow().getDecorView());
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                Dialog d = ((DialogFragment) f).getDialog();
                if (d.isShowing()) roots.add(d.getWindow().getDecorView());
            }
        }
        Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing() && latest.getWindow() != null) roots.add(latest.getWindow().getDecorView());
        return roots;
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
    }

    static View find(Home home, String text) {
        for (View root : roots(home)) {
            View f = find(root, text);
            if (f != null) return f;
        }
        return null;
    }

    /** Waits for a shown text, then taps it (or the row holding it). */
    static void tap(Home home, String text) {
        shows(home, text);
        View v = find(home, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        await(() -> true);
    }

    /**
     * Stub.await runs the main looper without moving its clock, so the fragment animations Home
     * starts (left_in/left_out) never end there; this one moves the clock as well.
     */
    static void await(java.util.function.BooleanSupplier cond) {
        Stub.await(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    /** Taps a view by id on the topmost window that has it. */
    static void tapId(Home home, int id) {
        await(() -> byId(home, id) != null);
        byId(home, id).performClick();
        await(() -> true);
    }

    static View byId(Home home, int id) {
        List<View> roots = roots(home);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    /** Home as a user finds it after the login: the offers popup closed, the home tab's tiles shown. */
    static Home home() {
        Home home = Stub.home();
        tapId(home, R.id.close);
        return home;
    }

    /**
     * The merchants of a category, as HyperlocalHome's category tiles ask BikxielHome for them
     * (its tiles on Home are laid out only once its view is attached, which Home's replace of the
     * same instance doesn't do under Robolectric).
     */
    static void category(Home home, int category) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(home).sendBroadcast(
                new android.content.Intent("com.syvitra.madhatters.ACTION_HyperLocal_Vertical_Selection").putExtra("selectedCategory", category));
        await(() -> true);
    }

    static void shows(Home home, String text) {
        try {
            await(() -> find(home, text) != null);
        } catch (AssertionError e) {
            for (View r : roots(home)) dump(r, "");
            throw new AssertionError("not shown: " + text);
        }
    }

    /** Home -> the Grocery tile -> Daily Needs Store's catalogue. */
    static void openGroceryMerchant(Home home) {
        category(home, 102);
        tap(home, "Daily Needs Store");
        shows(home, "Mustard Oil");
    }

    /** The merchant's upload button, answered by the camera with a photo: Home is paused under the camera, then resumed with its fragments. Answers the camera's intent. */
    static android.content.Intent photographPrescription(Home home) {
        tapId(home, R.id.uploadButton);
        android.content.Intent camera = org.robolectric.Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        android.app.Instrumentation front = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        front.callActivityOnPause(home);
        org.robolectric.Shadows.shadowOf(home).receiveResult(camera, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("data", android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888)));
        front.callActivityOnResume(home);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(home, "onPostResume"); // resumes its fragments
        return camera;
    }

    static JSONObject last(String name) throws Exception {
        await(() -> Stub.requests(name).length() > 0);
        org.json.JSONArray r = Stub.requests(name);
        return r.getJSONObject(r.length() - 1).getJSONObject("params");
    }

    /** One pass of the status polling PollForUpdates keeps going (it starts FetchOrderStatus once a second). */
    static void poll(Home home) {
        Object service = org.robolectric.Robolectric.buildIntentService(com.syvitra.Services.FetchOrderStatus.class).create().get();
        int before = Stub.requests("pool_status.php").length();
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Intent.class, new android.content.Intent()));
        await(() -> Stub.requests("pool_status.php").length() > before);
        await(() -> true);
    }

    /** The latest alert once it shows with this title. */
    static android.app.AlertDialog alert(String title) {
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null && title.equals(String.valueOf(
                org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    /** What the merchant or rider does next with the delivery. */
    static void next(String bookingId) {
        if (!Stub.get("/stub/delivery_next?booking_id=" + bookingId).contains("\"response\":1")) throw new AssertionError("step refused");
    }

    static com.syvitra.DataModels.RideStatusData status(Home home) {
        return new com.syvitra.Utills.SharedPreferencesHandler(home).readRideStatus();
    }

    /** "Order Now" from the stall tab, with India Gate from the place search as the drop, up to its confirmation (152). */
    static void orderNowToIndiaGate(Home home) {
        tapId(home, R.id.stallIV); // the bottom tab's stall tab (its merchants tab opens the history)
        await(() -> status(home).rideSatus == 251 && Delviery_Booking_Top.getInstance().getView() != null
                && !status(home).Start_address.isEmpty());
        // the drop field's first suggestion opens the place search
        android.widget.AutoCompleteTextView drop = Delviery_Booking_Top.getInstance().getView().findViewById(R.id.droppingAddress);
        drop.setText("Ind");
        View first = drop.getAdapter().getView(0, null, new android.widget.FrameLayout(home));
        drop.getOnItemClickListener().onItemClick(null, first, 0, 0);
        android.content.Intent search = org.robolectric.Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(home).receiveResult(search, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("places.name", "India Gate").putExtra("places.address", "India Gate, Rajpath, New Delhi")
                .putExtra("places.latlng", new com.google.android.gms.maps.model.LatLng(28.6129, 77.2295)));
        tapId(home, R.id.book); // Order Now
        await(() -> status(home).rideSatus == 152);
    }

    /** Order Now confirmed; answers the booking id stored with status 153. */
    static String orderNow(Home home) {
        orderNowToIndiaGate(home);
        tapId(home, R.id.confirmBooking);
        await(() -> status(home).rideSatus == 153);
        return status(home).rideID;
    }

    /** The waiting screen Home hands a booking's 153 to: Home finishes (Android destroys it) and starts RiderAllotment. */
    static com.syvitra.activities.RiderAllotment waiting(Home home) {
        await(home::isFinishing);
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.runOnMainSync(() -> {
            i.callActivityOnPause(home);
            i.callActivityOnStop(home);
            i.callActivityOnDestroy(home);
        });
        return org.robolectric.Robolectric.buildActivity(com.syvitra.activities.RiderAllotment.class,
                org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The stand-in's rider takes the booking, a status poll tells RiderAllotment, which hands over to a new Home. */
    static Home tracking(com.syvitra.activities.RiderAllotment waiting, Home home, String id) {
        next(id);
        poll(home);
        await(waiting::isFinishing);
        return org.robolectric.Robolectric.buildActivity(Home.class,
                org.robolectric.Shadows.shadowOf(waiting).getNextStartedActivity()).setup().get();
    }

    /** A catalogue order: Mustard Oil x2 from Daily Needs Store, booked with a payment mode's tile. */
    static void orderMustardOil(Home home, int modeTile) {
        openGroceryMerchant(home);
        tapId(home, R.id.addToCart);
        tapId(home, R.id.plusBT);
        tapId(home, R.id.confirmOrderCL);
        tapId(home, R.id.confirmBooking);
        tapId(home, modeTile);
        tapId(home, R.id.confirmBT);
    }
}
