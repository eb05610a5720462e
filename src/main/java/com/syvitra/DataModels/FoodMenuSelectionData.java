/*
 * Tracks a menu item's chosen count and cost, both starting at zero.
 */
package com.syvitra.DataModels;

public class FoodMenuSelectionData
{
	public int itemCount = 0;
	public double itemCost = 0;
}
