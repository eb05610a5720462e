/*
 * A data holder with no logic: every value, including numbers, flags, dates and amounts, is a
 * public String, so callers parse them where needed. Fields that a read does not set stay at
 * Java's default of null.
 */
package com.syvitra.rental.SharedPrefrenceHandler;

/**
 * Value object carried to and from SharedPreferenceHandler and Utills.SharedPreferencesHandler.
 * Every field is stored as a string; each read fills only the fields of that read.
 */
public class sharedPreferenceValues {

    // member
    public String Member_ID, Member_MobileNumber;
    public String member_name, member_contactNumber, member_emailAddress;
    public String member_address1, member_address2, member_locality;
    public String member_address_city, member_address_state, member_address_pincode;
    public String member_aadhar_num, member_dl_num;
    public String member_profile_picture, member_aadhar_picture, member_dl_picture;
    /**
     * The status flags are text like the rest of the fields, so they are compared as strings, not
     * as numbers.
     */
    public String member_aadhar_status, member_dl_status, member_dp_status, member_details_status;
    public String member_details_DOB, member_about_me;

    // vehicle
    public String vehicle_ID, vehicle_type, vehicle_brand, vehicle_model, vehicle_year, vehicle_number;
    public String vehicle_displacement, vehicle_power, vehicle_front_disc, vehicle_rear_disc;
    public String vehicle_tubeless_tyres, vehicle_alloy_wheels, vehicle_speedometer;
    public String vehicle_lowfuel_indicator, vehicle_lowoil_indicator, vehicle_electric_start, vehicle_antilock_breaking;
    public String vehicle_f_img, vehicle_b_img, vehicle_l_img, vehicle_r_img;

    // listing
    public String listing_ID, listing_title, listing_about, listing_ploc, listing_dloc;
    /**
     * A single string for the availability list, kept whole rather than split into fields.
     */
    public String available_list;

    // rental dates and booking
    public String Start_Date, End_Date, hours_rental;
    public String rental_booking_id;

    // subscription, transaction and receipt
    public String subscription_plans, subscription_type;
    public String transaction_id, transaction_amount;
    /**
     * Bill amounts and tax parts are each separate strings, so totals must be parsed before any
     * arithmetic.
     */
    public String Billing_Amount, CGST, SGST, Subscription_Discount, Amount_payable;

    // merchant and food invoice
    public String Merchant_name, Merchant_image, Merchant_Address, Merchant_distance;
    /**
     * The food invoice has its own set of amount fields, distinct from the subscription receipt
     * fields above.
     */
    public String Item_COST_VAL_FOOD, DELIERY_FOOD, CGST_FOOD, SGST_FOOD, DISCOUNT_FOOD, GRAND_TOTAL_FOOD;
}
