/*
 * Each payment callback receives the amount as a boxed Double and the bill amount as a primitive
 * double.
 */
package com.syvitra.interfaces;

/**
 * Receives the food cart's cancel and payment choices, with the amount and the bill amount.
 */
public interface FoodCartEventListener {
    void onCancelClick();

    void onPayOnline(Double amount, double billAmount);

    void onPayPaytm(Double amount, double billAmount);

    void onPayWallet(Double amount, double billAmount);
}
