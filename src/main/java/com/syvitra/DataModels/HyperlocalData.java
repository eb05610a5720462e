/*
 * Groups three string fields, each starting as an empty string rather than null.
 */
package com.syvitra.DataModels;

public class HyperlocalData
{
    public String mapData;
    public String thelaCats;
    public String merchantCats;

    public HyperlocalData()
    {
        mapData = "";
        thelaCats = "";
        merchantCats = "";
    }
}
