/*
 * Holds one date split into separate display strings, all starting null.
 */
package com.syvitra.DataModels;

public class DateData
{
	public String dateStr;
	public String timeStr;
	public String dayName;
	public String dayOfMonth;
	public String monthYear;
}
