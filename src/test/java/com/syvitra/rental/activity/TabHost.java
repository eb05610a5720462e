/*
 * A bare AppCompatActivity that implements the listener interfaces tab_pictures and bookings
 * require, so either fragment can be hosted alone. show adds the fragment to the content view with
 * commitNow, so it is attached at once. It then idles the main looper so that work posted during
 * start-up has run before the test reads any views.
 */
package com.syvitra.rental.activity;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.syvitra.rental.fragments.bookings;
import com.syvitra.rental.fragments.tabs.tab_pictures;

import org.robolectric.Robolectric;

/** Test support: a host for the older rental app's fragments that ask their activity for an OnFragmentInteractionListener. */
public class TabHost extends AppCompatActivity implements tab_pictures.OnFragmentInteractionListener, bookings.OnFragmentInteractionListener {

    static TabHost show(Fragment screen) {
        TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /**
     * Fragment events are ignored; the tests read the views directly.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
