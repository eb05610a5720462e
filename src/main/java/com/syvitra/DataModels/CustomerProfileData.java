/*
 * Plain holder for customer profile fields; newuser is a boxed Boolean, so it starts null.
 */
package com.syvitra.DataModels;

public class CustomerProfileData
{
    public String customerID;
    public String customerName;
    public String customerNumber;
    public String customerEmail;
    public String customerDob;
    public String customerDoj;
    public String customerGender;
    public Boolean newuser;
}
