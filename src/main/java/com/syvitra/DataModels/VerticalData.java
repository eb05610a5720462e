package com.syvitra.DataModels;

public class VerticalData {

    public String Name;
    public String ID;
    public String Image;
    public int status;
}
