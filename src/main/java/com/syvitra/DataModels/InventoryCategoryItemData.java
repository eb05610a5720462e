/*
 * Pairs a category's text fields with a list of menu items, created empty by the constructor;
 * categoryIcon alone starts null.
 */
package com.syvitra.DataModels;

import java.util.ArrayList;

public class InventoryCategoryItemData
{
    public String categoryCode = "", categoryName = "", categoryDescription = "", categoryIcon;
    public ArrayList<MerchantMenuItemData> categoryItems;
    public boolean isCategorySelected;

    public InventoryCategoryItemData()
    {
        categoryItems = new ArrayList<>();
    }
}
