/*
 * A selectable reason with a title, a description and an int image value; isSelected starts false.
 */
package com.syvitra.DataModels;

public class ReasonsData
{
    public String Title;
    public String Desription;
    public boolean isSelected = false;
    public int Image;
}
