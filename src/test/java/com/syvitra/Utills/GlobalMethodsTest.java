/*
 * Checks GlobalMethods' helpers against worked inputs: the form validators at their edges, fare
 * rounding, whole-day rental counting, address usage counting against SharedPreferencesHandler's
 * saved list, and the twelve-hour time string. Robolectric supplies the Context that the
 * preferences code needs.
 */
package com.syvitra.Utills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GlobalMethodsTest {

    @Test
    public void validatorsAcceptOnlyWhatTheFormsMayHold() {
        assertTrue(GlobalMethods.isValidPhone("9876543210"));
        // Nine digits fail and ten letters fail, so both the length and the digits matter.
        assertFalse(GlobalMethods.isValidPhone("987654321"));
        assertFalse(GlobalMethods.isValidPhone("abcdefghij"));
        assertTrue(GlobalMethods.isValidEmail("a.b@mail.example"));
        assertFalse(GlobalMethods.isValidEmail("a.b@"));
        // Five characters fail and six pass, which pins the minimum password length at six.
        assertFalse(GlobalMethods.isValidPassword("abcde"));
        assertTrue(GlobalMethods.isValidPassword("abcdef"));
        // Placeholder texts that the address field can show are rejected as addresses.
        assertFalse(GlobalMethods.isValidAddress("Tap to select your pickup"));
        assertFalse(GlobalMethods.isValidAddress("No Address returned!"));
        assertTrue(GlobalMethods.isValidAddress("12 Park Street"));
    }

    @Test
    public void faresRoundToTwoDecimalsAndRentalsCountWholeDays() {
        assertEquals("3.46", GlobalMethods.roundTwoDecimals("3.456"));
        // Trailing zeros are dropped: 12.00 gives 12, while 3.456 rounds up to 3.46.
        assertEquals("12", GlobalMethods.roundTwoDecimals("12.00"));
        long day = 24 * 60 * 60 * 1000L;
        // Five days minus two and a half is 2.5 days, counted as 2, so in this case a part day is
        // not counted.
        assertEquals(2, GlobalMethods.getDays(5 * day, 2 * day + day / 2));
    }

    @Test
    public void aSimilarAddressRaisesTheUsageOfTheSavedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesHandler prefs = new SharedPreferencesHandler(context);
        // Two saved addresses, each used once, in a known order, so indices 0 and 1 are the Park
        // Street and Gurugram entries.
        prefs.saveAddress(new JSONObject().put("address", "12 Park Street, New Delhi").put("usageCount", 1));
        prefs.saveAddress(new JSONObject().put("address", "Sector 29, Gurugram").put("usageCount", 1));

        // The first text is a saved address plus a postcode and raises that entry; the second
        // matches neither saved address.
        GlobalMethods.UpdateAddressUsageCount(context, "12 Park Street, New Delhi 110001");
        GlobalMethods.UpdateAddressUsageCount(context, "Airport Road");

        JSONArray saved = prefs.readAddress();
        // Park Street went from 1 to 2, and Gurugram stays at 1 after the unmatched Airport Road
        // call.
        assertEquals(2, saved.getJSONObject(0).getInt("usageCount"));
        assertEquals(1, saved.getJSONObject(1).getInt("usageCount"));
    }

    @Test
    public void aTimeAfterNoonShowsPm() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        // Half past twelve is after noon, so the twelve-hour form keeps 12 and adds PM rather than
        // showing AM.
        assertEquals("12:30 PM", GlobalMethods.getDateData(noon.getTimeInMillis()).timeStr);
    }
}
