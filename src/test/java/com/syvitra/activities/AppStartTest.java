package com.syvitra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.fragments.BottomTab;
import com.syvitra.fragments.Registeration.Login_Otp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start, as Android starts it: the launcher activity, Login, then Home. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Stub.reset();
        Stub.phone();
    }

    @Test
    public void logInByPhoneAndOtpOpensHomeWithItsHomeTab() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneNumber)).setText("9876543210");
        login.findViewById(R.id.verifyOTP).performClick();
        Stub.await(() -> login.getSupportFragmentManager().findFragmentById(R.id.loginTypeContainer) instanceof Login_Otp);

        String otp = Stub.otp("9876543210");
        int[] boxes = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4};
        for (int i = 0; i < 4; i++) ((EditText) login.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        login.findViewById(R.id.submit).performClick();
        Stub.await(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        Stub.await(() -> Stub.requests("home_screens.php").length() > 0);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.containerTabs) instanceof BottomTab);
        assertEquals(1000001, new SharedPreferencesHandler(home).readRideStatus().rideSatus);
        assertTrue(home.findViewById(R.id.containerTabs).isShown());
    }
}
