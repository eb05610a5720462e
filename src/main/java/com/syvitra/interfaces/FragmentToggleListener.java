/*
 * Screens are chosen by int status codes. The overloads carry extra values: a category, two ints,
 * or a rider allotment.
 */
package com.syvitra.interfaces;

import com.syvitra.DataModels.RiderAllotmentData;

/**
 * Implemented by the Home and Login activities; fragments ask them to show the screen numbered status.
 */
public interface FragmentToggleListener {
    void doFragmentToggle(int status);

    void doFragmentToggle(int status, int category);

    void doFragmentToggle(int status, int temp, int type);

    void doFragmentToggle(int status, RiderAllotmentData riderAllotmentData);
}
