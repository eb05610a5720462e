/*
 * Manages one RFCOMM socket to a Bluetooth device, sends single-character commands over it, and
 * reports each outcome to a BluetoothEventHandler. Connect runs ConnectBT, which shows a progress
 * dialog, opens the socket on a background thread, then marks the link as connected on the main
 * thread. The command methods write only when a socket exists, and each write error goes to
 * onDisconnectError. The adapter, the socket and the connected flag are static, so every instance
 * shares one connection.
 */
package com.syvitra.Utills;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.syvitra.interfaces.BluetoothEventHandler;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class BluetoothHandler {

    private String address = null;
    /**
     * Service record UUID used to create the socket; connect succeeds only if the remote device
     * offers a matching service.
     */
    static final UUID myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private ProgressDialog progress;
    private static BluetoothAdapter myBluetooth = null;
    private static BluetoothSocket btSocket = null;
    private static boolean isBtConnected = false;
    private Activity mActivity;
    private BluetoothEventHandler mHandler;

    public BluetoothHandler(Activity mActivity,BluetoothEventHandler mHandler) {
        this.mActivity = mActivity;
        this.mHandler = mHandler;
    }

    public boolean hasBluetooth() {
        myBluetooth = BluetoothAdapter.getDefaultAdapter();
        return myBluetooth != null;
    }

    /**
     * Expects hasBluetooth to have returned true first, because the adapter is used here without a
     * null check.
     */
    public boolean isBluetoothEnabled() {
        myBluetooth = BluetoothAdapter.getDefaultAdapter();
        return myBluetooth.isEnabled();
    }

    /**
     * Uses the adapter stored by an earlier hasBluetooth, isBluetoothEnabled or connection
     * attempt; before any of these runs, myBluetooth is null.
     */
    public Set<BluetoothDevice> getPairedDevices() {
        return myBluetooth.getBondedDevices();
    }

    public void Connect(String address) {
        new ConnectBT(address).execute();
    }

    /**
     * True only after ConnectBT's onPostExecute has succeeded, and until Disconnect clears the
     * socket.
     */
    public boolean getStatus() {
        if (btSocket != null && isBtConnected)
            return true;
        else
            return false;
    }

    /**
     * A successful close resets the static state, so the next Connect builds a new socket; if
     * close fails, the state stays as it was.
     */
    public void Disconnect() {
        if (btSocket!=null)
        {
            try
            {
                btSocket.close();
                btSocket = null;
                isBtConnected = false;
                mHandler.onDisconnect();
            }
            catch (IOException e)
            { msg("Error");
                mHandler.onDisconnectError(e.getMessage());
            }
        }
    }

    /**
     * Each command method writes ASCII characters and reports success once the write returns. With
     * a null socket the method does nothing and calls no listener.
     */
    public void TurnOn() {
        if (btSocket!=null)
        {
            try
            {
                btSocket.getOutputStream().write("1".getBytes());
                mHandler.onTurnedOn();
            }
            catch (IOException e)
            {
                msg("Error");
                mHandler.onDisconnectError(e.getMessage());
            }
        }
    }

    public void startEngine() {
        if (btSocket!=null)
        {
            try
            {
                btSocket.getOutputStream().write("1".getBytes());
                mHandler.onEngineTurnedOn();
            }
            catch (IOException e)
            {
                msg("Error startEngine");
                mHandler.onDisconnectError(e.getMessage());
            }
        }
    }


    public void stopEngine() {
        if (btSocket!=null)
        {
            try
            {
                btSocket.getOutputStream().write("0".getBytes());
                mHandler.onEngineTurnedOff();
            }
            catch (IOException e)
            {
                msg("stopEngine");
                mHandler.onDisconnectError(e.getMessage());
            }
        }
    }

    public void unlockHandle() {
        if (btSocket!=null)
        {
            try
            {
                // The second character goes out 500 ms after the first through a Handler bound to
                // the calling thread's Looper, so the caller needs a Looper thread such as the
                // main thread. An error in the delayed write is only printed, and no listener
                // hears of it.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            btSocket.getOutputStream().write("2".getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
                // This write happens at once, so the listener hears of success before the delayed
                // write has run.
                btSocket.getOutputStream().write("3".getBytes());
                mHandler.onHandleUnlocked();
            }
            catch (IOException e)
            {
                msg("unlockHandle");
                mHandler.onDisconnectError(e.getMessage());
            }
        }
    }

    public void lockHandle() {
        if (btSocket!=null)
        {
            try
            {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            btSocket.getOutputStream().write("5".getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
                btSocket.getOutputStream().write("4".getBytes());
                mHandler.onHandleUnlocked();
            }
            catch (IOException e)
            {
                msg("lockHandle");
                mHandler.onDisconnectError(e.getMessage());
            }
        }
    }

    public void unlockHelmet() {
        if (btSocket!=null)
        {
            try
            {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            btSocket.getOutputStream().write("7".getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
                btSocket.getOutputStream().write("6".getBytes());
                mHandler.onHandleUnlocked();
            }
            catch (IOException e)
            {
                msg("unlockHelmet");
                mHandler.onDisconnectError(e.getMessage());
            }
        }
    }

    /**
     * Only logs; nothing is shown to the user.
     */
    private void msg(String s)
    {
        Log.i("msg",s);
    }

    /**
     * Each attempt needs a new instance, because an AsyncTask can run only once.
     */
    private class ConnectBT extends AsyncTask<Void, Void, Void> {
        private boolean ConnectSuccess = true;

        public ConnectBT(String address) {
            // Stores the target address in the outer field that doInBackground reads.
            BluetoothHandler.this.address = address;
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(mActivity, "Connecting...", "Please wait!!!");
        }

        @Override
        protected Void doInBackground(Void... devices)
        {
            try
            {
                // Skips connecting when a socket exists and is marked connected, so a repeated
                // Connect keeps the current link and still reports success.
                if (btSocket == null || !isBtConnected)
                {
                    myBluetooth = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice dispositivo = myBluetooth.getRemoteDevice(address);
                    btSocket = dispositivo.createRfcommSocketToServiceRecord(myUUID);
                    // Discovery is cancelled before connect because an active device scan slows
                    // connection attempts.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    btSocket.connect();
                }
            }
            catch (IOException e)
            {
                // getStatus stays false after a failure, so a later Connect tries again with a new
                // socket.
                ConnectSuccess = false;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // Runs on the main thread after doInBackground, and the static connected flag is set
            // here rather than on the worker thread.
            if (!ConnectSuccess)
            {
                msg("Connection Failed. Is it a SPP Bluetooth? Try again.");
                mHandler.connectionError("Connection Failed. Is it a SPP Bluetooth? Try again.");
            }
            else
            {
                msg("Connected.");
                isBtConnected = true;
                mHandler.connectionSuccess();
            }
            // The dialog from onPreExecute is dismissed whichever way the attempt ended.
            progress.dismiss();
        }
    }
}
