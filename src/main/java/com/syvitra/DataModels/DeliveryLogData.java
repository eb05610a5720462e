/*
 * One delivery log entry; StatusInt starts at -1, the text fields empty.
 */
package com.syvitra.DataModels;

public class DeliveryLogData
{
	public String Time = "";
	public int StatusInt = -1;
	public String StatusStr = "";
	public String Line1 = "";
	public String Line2 = "";
	public String Line3 = "";
}
