/*
 * Keeps two first-time flags in a private preferences file. Each flag reads as true until it is
 * set to false, so a fresh install reports both a first launch and a first login.
 */
package com.syvitra.Utills;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    SharedPreferences pref;

    SharedPreferences.Editor editor;
    Context _context;

    // shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "androidhive-welcome";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String IS_FIRST_TIME_Login = "IsFirstTimeLogin";


    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * commit writes synchronously through the one editor made in the constructor, and its success
     * result is discarded.
     */
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }
    public void setIS_FIRST_TIME_Login(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_Login, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
    public boolean isFirstTimeLogin() {
        return pref.getBoolean(IS_FIRST_TIME_Login, true);
    }
}
