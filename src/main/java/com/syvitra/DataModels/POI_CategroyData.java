/*
 * A selectable category with a numeric ID and a name; isSelected starts false.
 */
package com.syvitra.DataModels;

public class POI_CategroyData
{
    public int ID;
    public String Name;
    public boolean isSelected = false;
}
