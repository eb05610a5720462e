/*
 * Callbacks for Bluetooth connection and vehicle actions. Each failure case carries its error
 * text, while successful outcomes carry no data.
 */
package com.syvitra.interfaces;

/**
 * Receives the connection and vehicle events of BluetoothHandler; the String is the error text.
 */
public interface BluetoothEventHandler {
    void onDisconnect();

    void onDisconnectError(String error);

    void onTurnedOn();

    void onTurnOnError(String error);

    void onEngineTurnedOn();

    void onEngineTurnedOff();

    void onHandleUnlocked();

    void onHandleLocked();

    void onUnlockHelmet();

    void connectionSuccess();

    void connectionError(String error);
}
