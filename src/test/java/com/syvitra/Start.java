/*
 * Runs the app's launch the way the launcher would: it resolves the launcher activity from the
 * package's launch intent, builds it through Robolectric and follows one hand-off if that activity
 * finishes after starting another. Once the main looper has drained, it walks the decor view tree
 * printing visible, non-empty texts. It then draws the decor view into a bitmap and writes it as a
 * PNG. Stub.reset and Stub.phone run first so the backend and device state are ready before the
 * first onCreate.
 */
package com.syvitra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the app as Android would, from the manifest's launcher
 * intent, with the stand-in backend on loopback; prints the first screen's visible texts and
 * saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Stub.reset();
        Stub.phone();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.syvitra");
        // The class name comes from the manifest, so the activity class is loaded reflectively;
        // asSubclass fails at once if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only one hand-off is followed: if the second activity also finishes and starts a third,
        // the second is still the one printed and drawn.
        if (activity.isFinishing() && next != null) {
            // a saved login: Login hands on to Home
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Drains posted work so fragments and layout have settled before the tree is read and
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(root);
        // Sized from the decor view's laid-out bounds; NATIVE graphics mode is what makes draw
        // produce real pixels, and the target directory must already exist or the stream fails.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(View v) {
        // A view with any hidden ancestor is not shown, so a hidden subtree is skipped whole;
        // texts print depth-first in child order.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
