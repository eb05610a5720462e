/*
 * Passes the tapped ride history record.
 */
package com.syvitra.interfaces;

import com.syvitra.DataModels.RideHistoryData;

/**
 * Called when a row of the ride history list is tapped.
 */
public interface HistoryItemClickListener {
    void onHistoryItemClick(RideHistoryData rideHistoryData);
}
