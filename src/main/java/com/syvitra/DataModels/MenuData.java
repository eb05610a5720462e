/*
 * Holds one menu line; itemImage is a boxed Integer set to 0 by the constructor, while
 * itemImageUrl starts null.
 */
package com.syvitra.DataModels;

public class MenuData
{
    public String itemName;
    public String itemImageUrl;
    public int itemCost;
    public int itemQuantity;
    public Integer itemImage;

    public MenuData()
    {
        itemName = "";
        itemQuantity = 0;
        itemImage = 0;
    }
}
