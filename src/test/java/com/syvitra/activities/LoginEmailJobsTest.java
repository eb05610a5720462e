/*
 * Drives Login's user id and password form: the label switches forms, an empty user id and a
 * too-short password send nothing, a wrong password is refused by the backend, and the right one
 * logs in. The count of login_email.php requests in the backend's log shows which attempts reached
 * the network. The last step checks that Home was started and that the login flag and rider id
 * were stored.
 */
package com.syvitra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Log in by user id and password (Login_Email, from Login_PhoneNumber's label). */
@RunWith(RobolectricTestRunner.class)
public class LoginEmailJobsTest {

    @Test
    public void aUserIdAndPasswordLogIn() throws Exception {
        Stub.reset();
        Stub.phone();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.loginToggleLabel_2).performClick();
        // The form's fields exist only after the switch, so the wait polls until findViewById
        // finds them.
        Stub.await(() -> login.findViewById(R.id.userid) != null);
        EditText user = login.findViewById(R.id.userid), password = login.findViewById(R.id.password);

        // the fields the screen checks: a user id, and a password of six characters or more
        password.setText("ride2go");
        // An empty user id with a valid password must not send a request.
        login.findViewById(R.id.loginEmail).performClick();
        user.setText("rider.one");
        password.setText("ride2");
        login.findViewById(R.id.loginEmail).performClick();
        // The short password is cleared by the check, and neither attempt reached the backend.
        assertEquals("", password.getText().toString());
        assertEquals(0, Stub.requests("login_email.php").length());

        // a wrong password is refused: no login
        password.setText("ride2go!");
        login.findViewById(R.id.loginEmail).performClick();
        // First the refused request is logged, then the latest dialog closes, so the reply has
        // been handled before isFinishing is checked.
        Stub.await(() -> Stub.requests("login_email.php").length() == 1);
        Stub.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());

        password.setText("ride2go");
        login.findViewById(R.id.loginEmail).performClick();
        Stub.await(login::isFinishing);
        // Index 1 is the second logged request, the accepted one; index 0 is the refused attempt.
        JSONObject sent = Stub.requests("login_email.php").getJSONObject(1).getJSONObject("params");
        assertEquals("rider.one", sent.getString("userid"));
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferencesHandler stored = new SharedPreferencesHandler(login);
        assertTrue(stored.readCustomerLoginStatus());
        assertEquals("RID00001", stored.readRiderProfile().riderID);
    }
}
