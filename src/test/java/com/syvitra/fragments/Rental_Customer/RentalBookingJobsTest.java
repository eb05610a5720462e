package com.syvitra.fragments.Rental_Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.customViews.DateTimePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Renting a vehicle: search, details and rate card, period, drop hub, book and pay. */
@RunWith(RobolectricTestRunner.class)
public class RentalBookingJobsTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From Home: the rental tab, the search's list, the Activa at the Connaught Place hub, dropped at Saket. */
    static Home bookActivaFromHome(boolean payFromWallet) throws Exception {
        return bookFromHome(0, "Honda Activa 6G", 1400, payFromWallet);
    }

    /** The search's vehicle at this position, with its title and total, booked for the default window to Saket. */
    static Home bookFromHome(int position, String title, int amount, boolean payFromWallet) throws Exception {
        Home first = Stub.home();
        first.findViewById(R.id.rentalIV).performClick();
        Stub.await(() -> first.findViewById(R.id.pickUpAddress) != null && ((EditText) first.findViewById(R.id.pickUpAddress)).length() > 0);
        // after a rotation, a new window (5205) from the rebuilt tab, to hh:40 three hours on,
        // searches again and shows on that tab; the results are kept for the map
        Home home = recreate(first);
        home.findViewById(R.id.changeBt).performClick();
        idle();
        Calendar until = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
        until.add(Calendar.HOUR_OF_DAY, 3);
        pickAt40(RentalBookingDuration_Search.getInstance().getDialog().findViewById(R.id.button_layer_box_dropDateTime), until);
        RentalBookingDuration_Search.getInstance().getDialog().findViewById(R.id.saveSlot).performClick();
        Stub.await(() -> Stub.requests("rental_available_vehicles.php").length() > 0);
        assertEquals(until.get(Calendar.HOUR_OF_DAY) + ":40", ((TextView) home.findViewById(R.id.returnTime)).getText().toString());
        Stub.await(() -> new SharedPreferencesHandler(home).readRentalData().listedVehicleData.length() > 0);
        assertEquals(3, new JSONArray(new SharedPreferencesHandler(home).readRentalData().listedVehicleData).length());
        // a rental marker on the map opens the list (Map_Customer.onMarkerClick): no map under Robolectric
        home.doFragmentToggle(510110);
        idle();
        RecyclerView list = VehicleSearch.getInstance().getView().findViewById(R.id.vehicleRV);
        Stub.await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rootCont).performClick();
        idle();
        // details at the hub (510120) and the rate card (5102)
        assertEquals(title, ((TextView) home.findViewById(R.id.l_title)).getText().toString());
        home.findViewById(R.id.rateCardTV).performClick();
        idle();
        Dialog rateCard = RentalRateCard.getInstance().getDialog();
        if (position == 0) assertEquals(home.getString(R.string.Rs) + " 1000", ((TextView) rateCard.findViewById(R.id.flatTV)).getText().toString());
        RentalRateCard.getInstance().dismiss();
        idle();
        // the period and drop hub (510300), then the invoice (5104)
        home.findViewById(R.id.button_book_vehicle).performClick();
        idle();
        Dialog duration = RentalBookingDuration_Hub.getInstance().getDialog();
        duration.findViewById(R.id.saveSlot).performClick(); // no drop hub yet: refused
        assertEquals(0, Stub.requests("booking_rental.php").length());
        duration.findViewById(R.id.dropLocationTV).performClick();
        PopupMenu hubs = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(hubs).getOnMenuItemClickListener().onMenuItemClick(hubs.getMenu().getItem(1));
        // the drop picked at hh:40 two hours on (the picker reads it in India's time)
        Calendar drop = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
        drop.add(Calendar.HOUR_OF_DAY, 2);
        pickAt40(duration.findViewById(R.id.button_layer_box_dropDateTime), drop);
        duration.findViewById(R.id.saveSlot).performClick();
        idle();
        Dialog invoice = RentalBookingInvoice.getInstance().getDialog();
        TextView total = invoice.findViewById(R.id.totalTV);
        Stub.await(() -> total.length() > 0);
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("" + amount)); // a day at 400 and 1000 security
        if (payFromWallet) {
            Stub.get("/stub/credit_wallet?customer_id=CUS00001&amount=" + (amount - 300)); // 380 seeded: 80 left
            invoice.findViewById(R.id.payWalletBT).performClick();
            Stub.await(() -> Stub.requests("rentalBookingPayment.php").length() > 0);
            idle();
        }
        return home;
    }

    @Test
    public void searchSeeDetailsBookAndPayFromTheWallet() throws Exception {
        Home home = bookActivaFromHome(true);
        JSONObject booked = Stub.requests("booking_rental.php").getJSONObject(0).getJSONObject("params");
        assertEquals("RV0001", booked.getString("vehicleId"));
        assertEquals("H02", booked.getString("dropHubId"));
        assertEquals("40", new SimpleDateFormat("mm").format(new Date(booked.getLong("endTime")))); // the picked minutes, not seconds
        SharedPreferencesHandler prefs = new SharedPreferencesHandler(home);
        Stub.await(() -> prefs.readRentalBooking() != null && prefs.readRentalBooking().paymentStatus == 1);
        assertEquals("80.00", prefs.readWalletBalance()); // 1480 less 1400, as the customer record now holds
        // 510000: the booked rental with its pickup OTP
        Stub.await(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VehicleBooking));
        VehicleBooking shown = (VehicleBooking) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VehicleBooking).findFirst().get();
        assertEquals("Booking RB0001, pickup OTP " + prefs.readRentalBooking().otp,
                ((TextView) shown.getDialog().findViewById(R.id.otpTV)).getText().toString());
        // a rotation with the rate card open: the rebuilt card, which has no rates, closes
        home.doFragmentToggle(5102);
        idle();
        assertTrue(recreate(home).getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof RentalRateCard));
    }

    /** Opens the picker of this box and picks the day and hour of at, at 40 minutes past. */
    static void pickAt40(View box, Calendar at) {
        box.performClick();
        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        picker.datePicker.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        picker.setdate.performClick();
        picker.timePicker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.timePicker.setMinute(40);
        picker.settime.performClick();
    }

    /** Home as the system rebuilds it after a rotation, with the screens it had. */
    static Home recreate(Home home) {
        ActivityController<Home> screen = ReflectionHelpers.getField(shadowOf(home), "controller");
        screen.recreate();
        idle();
        return screen.get();
    }
}
