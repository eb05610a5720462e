/*
 * Holds one vehicle's details as strings that start empty, typeCode starting at -1, documents
 * starting null, and the map Marker tied to it.
 */
package com.syvitra.DataModels;

import com.google.android.gms.maps.model.Marker;

public class CustomerVehicleData
{
	public String vehicleID = "";
	public String typeName = "";
	public String overView = "";
	public String specifications = "";
	public String images = "";
	public String aciveSlot = "";
	public String rateCard = "";
	public String featuresData = "";
	public String documents ;

	public int typeCode = -1;

	public Marker mMarker;
}
