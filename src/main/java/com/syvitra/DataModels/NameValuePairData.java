/*
 * A plain pair of strings, both null until assigned.
 */
package com.syvitra.DataModels;

public class NameValuePairData
{
    public String name;
    public String value;
}
