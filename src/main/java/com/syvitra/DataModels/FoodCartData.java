/*
 * One cart line: item name, count, item cost and total cost, with nothing here linking them.
 */
package com.syvitra.DataModels;

public class FoodCartData
{
    public String itemName;
    public int itemCount;
    public int itemCost;
    public int totalCost;
}
