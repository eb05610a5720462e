/*
 * Works out which member id the rental calls send. The customer id from the app-wide customer
 * profile is used whenever it is non-empty. Only when it is null or empty does the member id
 * stored by the rental profile stand in.
 */
package com.syvitra.rental.activity;

import android.content.Context;

import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;

/**
 * The member the rental screens act for: the logged-in customer (as the live app's rental calls
 * send it, e.g. transaction_history_wallet), else the member id the rental profile stored.
 */
public final class Member {

    private Member() {
    }

    public static String id(Context context) {
        String customerId = new SharedPreferencesHandler(context).readCustomerProfile().customerID;
        if (customerId != null && !customerId.isEmpty()) {
            return customerId;
        }
        return new SharedPreferenceHandler(context.getApplicationContext()).readMemberID().Member_ID;
    }
}
