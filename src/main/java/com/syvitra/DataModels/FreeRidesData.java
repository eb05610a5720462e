/*
 * Coupon entry with a seen flag, title, description, code and validity text. Its category comes
 * from the constants below and defaults to category_all (10).
 */
package com.syvitra.DataModels;

public class FreeRidesData
{
	public boolean is_seen = false;
	public String title = "";
	public String description = "";
	public String couponCode = "";
	public String validityDate = "";
	public int category = category_all;

	public static final int category_all = 10 ;
 	public static final int category_rides = 20;
 	public static final int category_hyperlocal = 30;
 	public static final int category_concierge = 40;
	public static final int category_food = 50;

}
