/*
 * Bottom sheet that connects the customer to a rental vehicle over Bluetooth and then starts the
 * ride. The paired-devices button fills the list from the handler's paired devices. Tapping a row
 * takes the address from the row text and asks the handler to connect. The handler then calls back
 * into this sheet: a successful connection triggers TurnOn, and onTurnedOn writes the ride's start
 * time and status to shared preferences, switches fragments and closes. The API callbacks only
 * close the progress dialog and report errors, and several handler events have empty bodies.
 */
package com.syvitra.fragments.Rental_Customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.BluetoothHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.BluetoothEventHandler;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RentalPairUp extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener, BluetoothEventHandler {

    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    /**
     * Dismisses the fragment once the sheet is swiped fully hidden, so the fragment does not stay
     * attached to a dialog nobody can see.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if(i==BottomSheetBehavior.STATE_HIDDEN){
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };


    private ImageView closeIV;
    private Button btnPaired;

    private ApiCallHandler cancelBookingCall;
    private ProgressDialogCustom progressDialog;
    private FragmentToggleListener mFragmentToggleListener;

    private ListView devicelist;

    BluetoothHandler mBluetoothHandler;

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        @SuppressLint("RestrictedApi")
        View contentView = View.inflate(getContext(), R.layout.rentak_fragment_pairup, null);
        dialog.setContentView(contentView);

        // The parent of the content view is the bottom sheet container the dialog supplies, and
        // its CoordinatorLayout params carry the sheet's behavior. The cast depends on
        // setContentView having placed the view there.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor));

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) contentView.getParent();
        closeIV = contentView.findViewById(R.id.close);
        btnPaired = contentView.findViewById(R.id.pairedDevicesBT);
        devicelist = contentView.findViewById(R.id.listView);

        closeIV.setOnClickListener(this);

        btnPaired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pairedDevicesList();
            }
        });

        // BottomSheetBehavior.from throws IllegalArgumentException if the view is not a
        // CoordinatorLayout child with a BottomSheetBehavior, so this must run after
        // setContentView.
        mBottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheet);
        // Peek height is in pixels, so the collapsed sheet opens this tall instead of at the
        // default peek.
        mBottomSheetBehavior.setPeekHeight(2400); // lauch heigght

        cancelBookingCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        mBluetoothHandler = new BluetoothHandler(getActivity(), this);

        // If the host activity does not implement FragmentToggleListener, the field stays null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();

        } catch (ClassCastException ex) {
            /* Nothing to Do */
        }

        // There are three cases: no Bluetooth hardware shows a toast, Bluetooth switched off asks
        // the system to enable it with request code 1, and Bluetooth already on does nothing.
        if (!mBluetoothHandler.hasBluetooth())
            Toast.makeText(getContext(), "Bluetooth Device Not Available", Toast.LENGTH_LONG).show();
        else if (!mBluetoothHandler.isBluetoothEnabled()) {

            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, 1);
        }


    }


    @Override
    public void onClick(View v) {
        // The sheet is dismissed first, and then the host is told to switch using code 5105.
        if (v.getId() == R.id.close) {
            dismiss();
            mFragmentToggleListener.doFragmentToggle(5105);
        }
    }

    Set<BluetoothDevice> pairedDevices;

    /**
     * The progress dialog is closed before parsing, so it closes even when the body is not valid
     * JSON. A body without an integer "response" field shows the error toast.
     */
    @Override
    public void onResponse(String result, String requestTypeTag) {
        Log.i("onResponse", "" + result);
        progressDialog.dismiss();

        try {
            JSONObject chk = new JSONObject(result);

            int response = chk.getInt("response");


        } catch (JSONException e) {
            Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String result, String requestTypeTag) {
        Log.i("onError", "" + result);
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();

    }

    /**
     * Holds the address of the last row the user tapped. It stays empty until a row is picked.
     */
    String pairedDeviceAddress = "";

    /**
     * Rebuilds the list on each press. With no paired devices, the user sees a toast and the list
     * gets an empty adapter, which clears any earlier rows.
     */
    private void pairedDevicesList() {
        pairedDevices = mBluetoothHandler.getPairedDevices();
        ArrayList list = new ArrayList();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice bt : pairedDevices) {
                // The address must stay at the end of the row text, because the click listener
                // reads it from there.
                list.add(bt.getName() + "\n" + bt.getAddress()); //Get the device's name and the address
            }
        } else {
            Toast.makeText(getContext(), "No Paired Bluetooth Devices Found.", Toast.LENGTH_LONG).show();
        }

        final ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, list);
        devicelist.setAdapter(adapter);
        devicelist.setOnItemClickListener(myListClickListener);
    }

    private AdapterView.OnItemClickListener myListClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // Get the device MAC address, the last 17 chars in the View
            String info = ((TextView) v).getText().toString();
            // A Bluetooth address in text form is six two-digit hex octets joined by five colons,
            // 6×2+5 = 17 characters. For example, "Bike\n00:11:22:33:44:55" yields
            // "00:11:22:33:44:55".
            String address = info.substring(info.length() - 17);

            pairedDeviceAddress = address;
            // The result arrives later through connectionSuccess or connectionError.
            mBluetoothHandler.Connect(address);
        }
    };

    @Override
    public void onHandleLocked() {

    }

    @Override
    public void onHandleUnlocked() {

    }

    @Override
    public void onEngineTurnedOn() {

    }

    @Override
    public void onEngineTurnedOff() {

    }

    /**
     * Runs after the vehicle reports it turned on. It loads the saved ride status, stamps the
     * start time in epoch milliseconds, sets status 50009 and saves it back, then switches the
     * host with that same code before dismissing.
     */
    @Override
    public void onTurnedOn() {
        SharedPreferencesHandler mPref = new SharedPreferencesHandler(getContext());
        RideStatusData rideData = mPref.readRideStatus();
        rideData.Start_time = Calendar.getInstance().getTimeInMillis();
        rideData.rideSatus = 50009;
        mPref = new SharedPreferencesHandler(getContext());
        mPref.saveRideStatus(rideData);
        Log.i("retalBookTime2", "Start_time: " + rideData.Start_time);
        mFragmentToggleListener.doFragmentToggle(50009);
        dismiss();

    }

    @Override
    public void onTurnOnError(String error) {

    }

    @Override
    public void connectionSuccess() {
        // TurnOn is sent only after the connection succeeds, which chains the pairing step into
        // starting the vehicle.
        mBluetoothHandler.TurnOn();

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onDisconnectError(String error) {

    }

    @Override
    public void connectionError(String error) {
        // A failed connection leaves the list in place, so the user can tap a row again to retry.
        Log.i("connectionError", "" + error);
        Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onUnlockHelmet() {

    }
}
