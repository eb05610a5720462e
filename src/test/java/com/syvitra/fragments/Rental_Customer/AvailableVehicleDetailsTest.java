/*
 * Listens on the local NEW_RIDE_STATE broadcast, runs the vehicle search from VehicleSearchTest
 * and taps the third row. It expects exactly one broadcast, with key 510100. It then shows the
 * AvailableVehicleDetails singleton in a TestHost, checks the title and the 16 specification rows,
 * and expects the book button to toggle the host to 5103.
 */
package com.syvitra.fragments.Rental_Customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.syvitra.R;
import com.syvitra.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvailableVehicleDetailsTest {

    @Test
    public void aSearchRowOfAVehicleNotAtAHubShowsItsDetailsAndBooksForTheSearchedWindow() {
        List<Integer> keys = new ArrayList<>();
        // The receiver is registered before the search so that the single broadcast from the row
        // tap is captured. A broadcast without the key extra would be recorded as -1.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                keys.add(intent.getIntExtra("key", -1));
            }
        }, new IntentFilter("com.syvitra.madhatters.NEW_RIDE_STATE"));
        RecyclerView list = VehicleSearchTest.searchFromConnaughtPlace(new VehicleSearch());
        list.measure(0, 0);
        // Measuring and laying out with a tall height creates the row view holders.
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        list.layout(0, 0, 1080, 6000);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rootCont).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(510100), keys);

        // getInstance is called twice, and both the host and the view lookup rely on it returning
        // the same fragment.
        TestHost host = TestHost.show(AvailableVehicleDetails.getInstance());
        ViewGroup view = (ViewGroup) AvailableVehicleDetails.getInstance().getView();
        assertEquals("Maruti Suzuki Swift", ((TextView) view.findViewById(R.id.l_title)).getText().toString());
        assertEquals(16, ((ViewGroup) view.findViewById(R.id.specificationCont)).getChildCount());

        view.findViewById(R.id.button_book_vehicle).performClick();
        assertEquals(List.of(5103), host.toggles);
    }
}
