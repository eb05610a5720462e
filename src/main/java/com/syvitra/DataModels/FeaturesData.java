/*
 * Holds a feature entry: an int Image plus a title and a description.
 */
package com.syvitra.DataModels;

public class FeaturesData
{
    public int Image;
    public String Title;
    public String Desription;
}
