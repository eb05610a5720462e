/*
 * Receives the full new list of points of interest, not a change.
 */
package com.syvitra.interfaces;

import com.syvitra.DataModels.POI_Data;

import java.util.ArrayList;

/**
 * Receives the points of interest a map handler has just loaded or filtered.
 */
public interface MapHandlerListener {
    void onNewPoiSet(ArrayList<POI_Data> pois);
}
