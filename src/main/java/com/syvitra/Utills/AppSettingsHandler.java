/*
 * Holds app-wide constants: two rider status labels and a marker distance threshold.
 */
package com.syvitra.Utills;

public class AppSettingsHandler {
    public static String STATUS_AVAILABLE = "Available";
    public static String STATUS_CUSTOMER_ALLOTTED = "Allotted";
    public static int MARKER_THRESHOLD_DISTANCE = 5;
}
