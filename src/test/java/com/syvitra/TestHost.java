/*
 * Minimal activity for testing one fragment alone: show builds it through Robolectric, attaches
 * the fragment as a dialog or into the content view, and drains the main looper before returning.
 * It implements FragmentToggleListener, the callback a fragment reaches through its host; every
 * overload records only the status, in call order, into toggles for tests to assert on.
 */
package com.syvitra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.syvitra.DataModels.RiderAllotmentData;
import com.syvitra.interfaces.FragmentToggleListener;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Test support: hosts one screen and records the statuses it toggles, as Home would receive them. */
public class TestHost extends AppCompatActivity implements FragmentToggleListener {

    public final List<Integer> toggles = new ArrayList<>();

    public static TestHost show(Fragment screen) {
        TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
        // A DialogFragment must be shown through the fragment manager to get its dialog window;
        // other fragments are added to android.R.id.content with commitNow, so they are attached
        // before idle runs.
        if (screen instanceof DialogFragment) {
            ((DialogFragment) screen).show(host.getSupportFragmentManager(), "screen");
        } else {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Override
    public void doFragmentToggle(int status) {
        toggles.add(status);
    }

    @Override
    public void doFragmentToggle(int status, int value) {
        // Extra arguments are dropped in every overload, so tests can check only the sequence of
        // statuses.
        toggles.add(status);
    }

    @Override
    public void doFragmentToggle(int status, int value, int show) {
        toggles.add(status);
    }

    @Override
    public void doFragmentToggle(int status, RiderAllotmentData data) {
        toggles.add(status);
    }
}
