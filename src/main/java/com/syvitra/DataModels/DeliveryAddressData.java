/*
 * Delivery address with coordinates stored as strings, a tag and a usage counter.
 */
package com.syvitra.DataModels;

public class DeliveryAddressData
{
	public String completeAddress;
	public String address;
	public String lat;
	public String lon;
	public int usageCount = 0;
	public String tag ;
}
