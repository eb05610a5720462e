/*
 * Gathers the steps that the owner and hub tests repeat: reaching My Vehicles through Home's
 * drawer item, finding a row by vehicle number, reading its stage label, opening its detail
 * screen, typing an OTP, answering dialogs and simulating pushes. Waiting is counted by the
 * recorded rentalOwnerListing.php requests. listed and awaitStatus take n, the number of listing
 * answers that must exist, so a caller raises n by one for each refresh it triggers.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.fcm.SyvitraFirebaseMessagingService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test support of the owner's and hub's jobs: Home's drawer item to My Vehicles, its rows, OTP boxes, dialogs, pushes. */
final class Lister {

    private Lister() {
    }

    /** Home after login, then the drawer's listing item; returns once the vehicles are listed. */
    static Home myVehicles() {
        Home home = Stub.home();
        home.findViewById(R.id.listingLL).performClick();
        // The first listing answer.
        return listed(home, 1);
    }

    /** Waits for the n-th answer of rentalOwnerListing.php to be shown. */
    static Home listed(Home home, int n) {
        // All conditions must hold together: at least n answers, a list with an adapter and
        // laid-out rows, and My Vehicles resumed. The count alone could pass before the rows are
        // drawn.
        Stub.await(() -> Stub.requests("rentalOwnerListing.php").length() >= n && list(home) != null
                && list(home).getAdapter() != null && list(home).getChildCount() > 0 && MyVehicles.getInstance().isResumed());
        return home;
    }

    static RecyclerView list(Home home) {
        return home.findViewById(R.id.listingRV);
    }

    /** The row of a vehicle number, or null. */
    static View row(Home home, String number) {
        RecyclerView rv = list(home);
        // Only attached child views are searched, so a row scrolled off screen gives null; the
        // null check covers a list that does not exist yet.
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            // In these rows, dateTV holds the vehicle number.
            if (((TextView) r.findViewById(R.id.dateTV)).getText().toString().equals(number)) return r;
        }
        return null;
    }

    static String status(Home home, String number) {
        View r = row(home, number);
        // Gives null when the row is not shown.
        return r == null ? null : ((TextView) r.findViewById(R.id.statusTV)).getText().toString();
    }

    /** Waits for the n-th listing to be shown with this vehicle's stage label. */
    static void awaitStatus(Home home, int n, String number, String label) {
        listed(home, n);
        // label.equals is used so that a null status, meaning the row is missing, never matches.
        Stub.await(() -> label.equals(status(home, number)));
    }

    /** Taps the row's button and waits for its ListingDetails child screen of that class. */
    static <T> T open(Home home, String number, Class<T> child) {
        // The row must be shown; a missing row fails here with a null pointer.
        row(home, number).findViewById(R.id.okBt).performClick();
        // Waits for a resumed child of the wanted class inside ListingDetails, then returns the
        // first child of that class.
        Stub.await(() -> ListingDetails.getInstance().isResumed() && ListingDetails.getInstance().getChildFragmentManager()
                .getFragments().stream().anyMatch(f -> child.isInstance(f) && f.isResumed()));
        return child.cast(ListingDetails.getInstance().getChildFragmentManager().getFragments().stream()
                .filter(child::isInstance).findFirst().get());
    }

    static void typeOtp(View root, String otp) {
        int[] boxes = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4};
        // The OTP needs at least four characters, one per box; for example, 4821 goes in as 4, 8,
        // 2 and 1.
        for (int i = 0; i < 4; i++) ((EditText) root.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
    }

    /** The latest dialog once shown with this title; tapping OK when ok is set. */
    static AlertDialog dialog(String title, boolean ok) {
        Stub.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is clicked only when ok is set; otherwise the caller gets the dialog
        // still open.
        if (ok) d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return d;
    }

    static JSONObject get(String path) throws Exception {
        return new JSONObject(Stub.get(path));
    }

    static void push(String type) {
        Bundle b = new Bundle();
        b.putString("notification_type", type);
        // The service is created through Robolectric and given a message whose data carries only
        // the notification type.
        Robolectric.setupService(SyvitraFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
    }
}
