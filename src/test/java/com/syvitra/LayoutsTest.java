/*
 * Inflates every XML file in the layout folder through its R.layout id. It fails, naming the
 * layout, on the first one that throws.
 */
package com.syvitra;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** The app's own layouts: a view of a class that doesn't exist, or a missing resource, fails the inflation. */
    @Test
    public void everyLayoutInflates() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        // The folder is read relative to the test's working directory. The count check makes a
        // near-empty or wrong folder fail instead of passing with nothing inflated.
        String[] files = new File("src/main/res/layout").list();
        assertTrue(files.length > 100);
        for (String file : files) {
            String name = file.replace(".xml", "");
            try {
                // The field name is the file name without .xml. The throwaway FrameLayout supplies
                // layout params without attaching the view.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
