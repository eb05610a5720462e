/*
 * Every amount starts at -1, so an unset value differs from an assigned zero.
 */
package com.syvitra.DataModels;

public class RentalInvoiceData
{
    public double security = -1, totalCharges = -1, cgst = -1, sgst = -1, discount = -1, grandTotal = -1;
}
