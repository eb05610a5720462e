/*
 * Stores the app's login flags, member profile, vehicle, listing, booking and billing values in
 * one private SharedPreferences file and reads them back. Each save method copies chosen fields of
 * a sharedPreferenceValues object into string or boolean entries under the key constants and then
 * applies them. Each read method builds a new sharedPreferenceValues and fills only its own
 * fields, using a default for any key that was never written. Several save methods write
 * overlapping keys, so the last call for a key decides what later reads see. The constructor
 * fetches the preferences and one reusable editor.
 */
package com.syvitra.rental.SharedPrefrenceHandler;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHandler {
    private SharedPreferences mPrefs;
    /**
     * One editor is kept for the life of the object. Every save method puts its entries and ends
     * with apply, so nothing put by one method stays pending for the next.
     */
    private SharedPreferences.Editor mEditor;
    private Context context;
    /**
     * Name of the preferences file. Every instance opens this same file, so handlers created in
     * different places see the same stored values.
     */
    public static final String PREFS_NAME = "SyvitraPrefs";
    /**
     * Keys for the boolean first-launch, login and error flags, plus the string key under which
     * saveMemberNum stores the mobile number.
     */
    public static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    public static final String Login_Status = "LoginStatus";
    public static final String ERROR_ISSUE = "ErrorIssue";
    public static final String User_Number = "UserNumber";

    /**
     * Keys for member profile entries. Stored data is looked up by these literal strings, not by
     * the field names, so changing a literal makes earlier saved values unreachable and reads fall
     * back to their defaults.
     */
    public static final String member_ID = "MemberID";
    public static final String member_name = "memberName";
    public static final String member_contactNumber = "memberContactNumber";
    public static final String member_emailAddress = "memberEmailAddress";
    public static final String member_address1 = "memberAddress1";
    public static final String member_address2 = "memberAddress2";
    public static final String member_locality = "memberLocality";
    public static final String member_address_city = "memberAddressCity";
    public static final String member_address_state = "memberAddressState";
    public static final String member_address_pincode = "memberAddressPincode";
    public static final String member_aadhar_num = "memberAadharNum";
    public static final String member_dl_num = "memberDLNum";
    public static final String member_profile_picture = "memberProfilePicture";
    public static final String member_aadhar_picture = "memberAadharPicture";
    public static final String member_dl_picture = "memberDLPicture";
    public static final String member_aadhar_status = "memberAadharStatus";
    public static final String member_dl_status = "memberDLStatus";
    public static final String member_dp_status = "memberDPStatus";
    public static final String member_details_status = "memberDetailsStatus";
    public static final String member_details_DOB = "memberDOB";
    public static final String member_about_me = "memberAboutMe";

    /**
     * Vehicle entry keys. vehicle_displacement is written by both saveVGeneraldetails and
     * saveVSpecificationdetails.
     */
    public static final String vehicle_ID = "vehicleID";
    public static final String vehicle_type = "vehicleType";
    public static final String vehicle_brand = "vehicleBrand";
    public static final String vehicle_model = "vehicleModel";
    public static final String vehicle_year = "vehicleYear";
    public static final String vehicle_number = "vehicleNumber";
    public static final String vehicle_displacement = "vehicleDisplacement";
    public static final String vehicle_power = "vehiclePower";
    public static final String vehicle_front_disc = "vehicleFrontDisc";
    public static final String vehicle_rear_disc = "vehicleRearDisc";
    public static final String vehicle_tubeless_tyres = "vehicleTubelessTyres";
    public static final String vehicle_alloy_wheels = "vehicleAlloyWheels";
    public static final String vehicle_speedometer = "vehicleSpeedometer";
    public static final String vehicle_lowfuel_indicator = "vehicleLowFuleIndicator";
    public static final String vehicle_lowoil_indicator = "vehicleLowOilIndicator";
    public static final String vehicle_electric_start = "vehicleElectricStart";
    public static final String vehicle_antilock_breaking = "vehicleAntilockBreaking";

    /**
     * Keys for the four vehicle image values, written only by saveVImagedetails and read by
     * readVehicleDetails.
     */
    public static final String vehicle_f_img = "vehicleFrontImage";
    public static final String vehicle_b_img = "vehicleBackImage";
    public static final String vehicle_l_img = "vehicleLeftImage";
    public static final String vehicle_r_img = "vehicleRightImage";

    /**
     * Listing keys, used only by saveListingDetails and readListingDetails.
     */
    public static final String listing_ID = "listingID";
    public static final String listing_title = "listingtitle";
    public static final String listing_about = "listingabout";
    public static final String listing_ploc = "listingploc";
    public static final String listing_dloc = "listingdloc";

    /**
     * Keys for booking dates, rental hours, the available list, subscription, transaction and
     * receipt values. Apart from IS_SUBSCRIBED, every one of these holds a string.
     */
    public static final String TIME_TO_START_DATE = "TimeToStartDate";
    public static final String TIME_TO_END_DATE = "TimeToEndDate";
    public static final String hours_rental = "hours_rental";
    public static final String available_list = "availablelist";
    public static final String SUBSCRIPTION_TYPE = "SUBSCRIPTION_TYPE";
    public static final String Rental_BOOKING_ID = "RENTAL_BOOKING_ID";
    public static final String IS_SUBSCRIBED = "IS_SUBSCRIBED";
    public static final String subscriptionPlans = "subscriptionPlans";
    public static final String TRANSACTION_ID = "TRANSACTION_ID";
    public static final String TRANSACTION_AMOUNT = "TRANSACTION_AMOUNT";
    public static final String Billing_Amount = "Billing_Amount";
    public static final String CGST = "CGST";
    public static final String SGST = "SGST";
    public static final String Subscription_Discount = "Subscription_Discount";
    public static final String Amount_payable = "Amount_payable";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to the app. The editor is taken once
     * here and reused by every save method. A null context throws a NullPointerException on the
     * next line.
     */
    public SharedPreferenceHandler(Context context) {
        this.context = context;
        mPrefs = this.context.getSharedPreferences(PREFS_NAME, 0);
        mEditor = mPrefs.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        mEditor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        mEditor.apply();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until
        // setFirstTimeLaunch(false) has been saved.
        return mPrefs.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
    public void saveRiderLoginStatus(boolean login_status) {
        mEditor.putBoolean(Login_Status, login_status);
        mEditor.apply();
    }
    public boolean readRiderLoginStatus() {
        // Reads false when nothing was saved, so a fresh install reads as not logged in.
        return mPrefs.getBoolean(Login_Status,false);
    }

    /**
     * The argument is stored under ERROR_ISSUE. readERRORStatus returns false until this has been
     * called once.
     */
    public void saveERRORStatus(boolean login_status) {
        mEditor.putBoolean(ERROR_ISSUE, login_status);
        mEditor.apply();
    }
    public boolean readERRORStatus() {
        return mPrefs.getBoolean(ERROR_ISSUE,false);
    }
    /**
     * Only Member_MobileNumber is taken from the argument. readMemberNum returns a new object with
     * only that field set, or "0" if it was never saved.
     */
    public void saveMemberNum(sharedPreferenceValues numberValues) {
        mEditor.putString(User_Number, numberValues.Member_MobileNumber);
        mEditor.apply();
    }
    public sharedPreferenceValues readMemberNum() {
        sharedPreferenceValues numberValues = new sharedPreferenceValues();
        numberValues.Member_MobileNumber = mPrefs.getString(User_Number,"0");
        return numberValues;
    }
    /**
     * Writes 19 profile keys in one apply. The date of birth and about-me entries are not written
     * here; only saveDOBdetails and saveAboutMedetails write them. Under the Android Editor
     * contract a null field value removes its key, so a later read returns the default "0" for
     * that key.
     */
    public void saveProfileDetails(sharedPreferenceValues memberData) {
        mEditor.putString(member_ID, memberData.Member_ID);
        mEditor.putString(member_name, memberData.member_name);
        mEditor.putString(member_contactNumber, memberData.member_contactNumber);
        mEditor.putString(member_emailAddress, memberData.member_emailAddress);
        mEditor.putString(member_address1, memberData.member_address1);
        mEditor.putString(member_address2, memberData.member_address2);
        mEditor.putString(member_locality, memberData.member_locality);
        mEditor.putString(member_address_city, memberData.member_address_city);
        mEditor.putString(member_address_state, memberData.member_address_state);
        mEditor.putString(member_address_pincode, memberData.member_address_pincode);
        mEditor.putString(member_aadhar_num, memberData.member_aadhar_num);
        mEditor.putString(member_dl_num, memberData.member_dl_num);
        mEditor.putString(member_aadhar_picture, memberData.member_aadhar_picture);
        mEditor.putString(member_dl_picture, memberData.member_dl_picture);
        mEditor.putString(member_profile_picture, memberData.member_profile_picture);
        mEditor.putString(member_aadhar_status, memberData.member_aadhar_status);
        mEditor.putString(member_dl_status,memberData.member_dl_status);
        mEditor.putString(member_dp_status,memberData.member_dp_status);
        mEditor.putString(member_details_status,memberData.member_details_status);
        mEditor.apply();
    }

    /**
     * Reads 21 keys: the 19 from saveProfileDetails plus date of birth and about-me. A key that
     * was never written or was removed gives the string "0", so callers cannot tell a stored "0"
     * from a missing value.
     */
    public sharedPreferenceValues readProfileDetails() {
        sharedPreferenceValues memberData = new sharedPreferenceValues();
        memberData.Member_ID = mPrefs.getString(member_ID,"0");
        memberData.member_name = mPrefs.getString(member_name,"0");
        memberData.member_contactNumber = mPrefs.getString(member_contactNumber,"0");
        memberData.member_emailAddress = mPrefs.getString(member_emailAddress,"0");
        memberData.member_address1 = mPrefs.getString(member_address1,"0");
        memberData.member_address2 = mPrefs.getString(member_address2,"0");
        memberData.member_locality = mPrefs.getString(member_locality,"0");
        memberData.member_address_city = mPrefs.getString(member_address_city,"0");
        memberData.member_address_state = mPrefs.getString(member_address_state,"0");
        memberData.member_address_pincode = mPrefs.getString(member_address_pincode,"0");
        memberData.member_aadhar_num = mPrefs.getString(member_aadhar_num,"0");
        memberData.member_dl_num = mPrefs.getString(member_dl_num,"0");
        memberData.member_aadhar_picture = mPrefs.getString(member_aadhar_picture,"0");
        memberData.member_dl_picture = mPrefs.getString(member_dl_picture,"0");
        memberData.member_profile_picture = mPrefs.getString(member_profile_picture,"0");
        memberData.member_aadhar_status = mPrefs.getString(member_aadhar_status,"0");
        memberData.member_dl_status = mPrefs.getString(member_dl_status,"0");
        memberData.member_dp_status = mPrefs.getString(member_dp_status,"0");
        memberData.member_details_status = mPrefs.getString(member_details_status,"0");
        memberData.member_details_DOB = mPrefs.getString(member_details_DOB,"0");
        memberData.member_about_me = mPrefs.getString(member_about_me,"0");
        return memberData;
    }
    /**
     * Updates only the three Aadhar entries and leaves the other profile keys as they were.
     * saveDLdetails and saveDPdetails below follow the same pattern for their own keys.
     */
    public void saveAadharDetails(sharedPreferenceValues memberData) {
        mEditor.putString(member_aadhar_num, memberData.member_aadhar_num);
        mEditor.putString(member_aadhar_picture, memberData.member_aadhar_picture);
        mEditor.putString(member_aadhar_status, memberData.member_aadhar_status);
        mEditor.apply();
    }
    public void saveDLdetails(sharedPreferenceValues memberData) {
        mEditor.putString(member_dl_num, memberData.member_dl_num);
        mEditor.putString(member_dl_picture, memberData.member_dl_picture);
        mEditor.putString(member_dl_status, memberData.member_dl_status);
        mEditor.apply();
    }
    public void saveDPdetails(sharedPreferenceValues memberData) {
        mEditor.putString(member_profile_picture, memberData.member_profile_picture);
        mEditor.putString(member_dp_status, memberData.member_dp_status);
        mEditor.apply();
    }
    /**
     * Gathers the eight document entries written by saveAadharDetails, saveDLdetails and
     * saveDPdetails, or earlier by saveProfileDetails. No other fields of the returned object are
     * read from storage.
     */
    public sharedPreferenceValues readStatusDetails() {
        sharedPreferenceValues memberData = new sharedPreferenceValues();
        memberData.member_aadhar_status = mPrefs.getString(member_aadhar_status,"0");
        memberData.member_aadhar_picture = mPrefs.getString(member_aadhar_picture,"0");
        memberData.member_aadhar_num = mPrefs.getString(member_aadhar_num,"0");
        memberData.member_dl_num = mPrefs.getString(member_dl_num,"0");
        memberData.member_dl_picture = mPrefs.getString(member_dl_picture,"0");
        memberData.member_dl_status = mPrefs.getString(member_dl_status,"0");
        memberData.member_dp_status = mPrefs.getString(member_dp_status,"0");
        memberData.member_profile_picture = mPrefs.getString(member_profile_picture,"0");
        return memberData;
    }
    /**
     * Writes the address block plus member_details_status. The name, contact and document keys are
     * left untouched.
     */
    public void savePersonalDetails(sharedPreferenceValues memberData) {
        mEditor.putString(member_address1, memberData.member_address1);
        mEditor.putString(member_address2, memberData.member_address2);
        mEditor.putString(member_locality, memberData.member_locality);
        mEditor.putString(member_address_city, memberData.member_address_city);
        mEditor.putString(member_address_state, memberData.member_address_state);
        mEditor.putString(member_address_pincode, memberData.member_address_pincode);
        mEditor.putString(member_details_status,memberData.member_details_status);
        mEditor.apply();
    }
    public void saveDOBdetails(sharedPreferenceValues memberData) {
        mEditor.putString(member_details_DOB, memberData.member_details_DOB);
        mEditor.apply();
    }
    public void saveAboutMedetails(sharedPreferenceValues memberData) {
        mEditor.putString(member_about_me, memberData.member_about_me);
        mEditor.apply();
    }

    /**
     * Writes type, brand, model, year, number and displacement. saveVSpecificationdetails also
     * writes displacement, so whichever of the two runs last decides the stored value.
     */
    public void saveVGeneraldetails(sharedPreferenceValues vehicleData) {
        mEditor.putString(vehicle_type,vehicleData.vehicle_type);
        mEditor.putString(vehicle_brand,vehicleData.vehicle_brand);
        mEditor.putString(vehicle_model,vehicleData.vehicle_model);
        mEditor.putString(vehicle_year,vehicleData.vehicle_year);
        mEditor.putString(vehicle_number,vehicleData.vehicle_number);
        mEditor.putString(vehicle_displacement,vehicleData.vehicle_displacement);
        mEditor.apply();
    }

    /**
     * Writes the displacement and the ten feature entries. Each is stored as whatever string the
     * caller passes, and reads default to "0".
     */
    public void saveVSpecificationdetails(sharedPreferenceValues vehicleData) {
        mEditor.putString(vehicle_displacement,vehicleData.vehicle_displacement);
        mEditor.putString(vehicle_power,vehicleData.vehicle_power);
        mEditor.putString(vehicle_front_disc,vehicleData.vehicle_front_disc);
        mEditor.putString(vehicle_rear_disc,vehicleData.vehicle_rear_disc);
        mEditor.putString(vehicle_tubeless_tyres,vehicleData.vehicle_tubeless_tyres);
        mEditor.putString(vehicle_alloy_wheels,vehicleData.vehicle_alloy_wheels);
        mEditor.putString(vehicle_speedometer,vehicleData.vehicle_speedometer);
        mEditor.putString(vehicle_lowfuel_indicator,vehicleData.vehicle_lowfuel_indicator);
        mEditor.putString(vehicle_lowoil_indicator,vehicleData.vehicle_lowoil_indicator);
        mEditor.putString(vehicle_electric_start,vehicleData.vehicle_electric_start);
        mEditor.putString(vehicle_antilock_breaking,vehicleData.vehicle_antilock_breaking);
        mEditor.apply();
    }
    /**
     * Stores the listing ID and the four text fields together. readListingDetails returns "0" for
     * any of the five that was never stored.
     */
    public void saveListingDetails(sharedPreferenceValues listingdata) {
        mEditor.putString(listing_ID,listingdata.listing_ID);
        mEditor.putString(listing_about,listingdata.listing_about);
        mEditor.putString(listing_title,listingdata.listing_title);
        mEditor.putString(listing_ploc,listingdata.listing_ploc);
        mEditor.putString(listing_dloc,listingdata.listing_dloc);
        mEditor.apply();
    }

    public sharedPreferenceValues readListingDetails() {
        sharedPreferenceValues listingdata = new sharedPreferenceValues();
        listingdata.listing_ID = mPrefs.getString(listing_ID,"0");
        listingdata.listing_title = mPrefs.getString(listing_title,"0");
        listingdata.listing_about = mPrefs.getString(listing_about,"0");
        listingdata.listing_ploc = mPrefs.getString(listing_ploc,"0");
        listingdata.listing_dloc = mPrefs.getString(listing_dloc,"0");
        return listingdata;
    }
    /**
     * The vehicle ID is saved on its own and can be read back only through readVehicleDetails.
     */
    public void saveVID(sharedPreferenceValues vehicleData) {
        mEditor.putString(vehicle_ID, vehicleData.vehicle_ID);
        mEditor.apply();
    }
    /**
     * The available list is kept as a single string, exactly as the caller passes it.
     * readavailableList gives "0" before the first save.
     */
    public void saveList(sharedPreferenceValues listData) {
        mEditor.putString(available_list, listData.available_list);
        mEditor.apply();
    }
    public sharedPreferenceValues readavailableList() {
        sharedPreferenceValues listData = new sharedPreferenceValues();
        listData.available_list = mPrefs.getString(available_list,"0");
        return listData;
    }

    public void saveVImagedetails(sharedPreferenceValues vehicleData) {
        mEditor.putString(vehicle_f_img,vehicleData.vehicle_f_img);
        mEditor.putString(vehicle_b_img,vehicleData.vehicle_b_img);
        mEditor.putString(vehicle_l_img,vehicleData.vehicle_l_img);
        mEditor.putString(vehicle_r_img,vehicleData.vehicle_r_img);
        mEditor.apply();
    }
    /**
     * Combines the entries from saveVID, saveVGeneraldetails, saveVSpecificationdetails and
     * saveVImagedetails into one object: 21 keys, each defaulting to "0" when absent.
     */
    public sharedPreferenceValues readVehicleDetails() {
        sharedPreferenceValues vehicleData = new sharedPreferenceValues();
        vehicleData.vehicle_ID = mPrefs.getString(vehicle_ID,"0");
        vehicleData.vehicle_type = mPrefs.getString(vehicle_type,"0");
        vehicleData.vehicle_brand = mPrefs.getString(vehicle_brand,"0");
        vehicleData.vehicle_model = mPrefs.getString(vehicle_model,"0");
        vehicleData.vehicle_year = mPrefs.getString(vehicle_year,"0");
        vehicleData.vehicle_number = mPrefs.getString(vehicle_number,"0");
        vehicleData.vehicle_displacement = mPrefs.getString(vehicle_displacement,"0");
        vehicleData.vehicle_power = mPrefs.getString(vehicle_power,"0");
        vehicleData.vehicle_front_disc = mPrefs.getString(vehicle_front_disc,"0");
        vehicleData.vehicle_rear_disc = mPrefs.getString(vehicle_rear_disc,"0");
        vehicleData.vehicle_tubeless_tyres = mPrefs.getString(vehicle_tubeless_tyres,"0");
        vehicleData.vehicle_alloy_wheels = mPrefs.getString(vehicle_alloy_wheels,"0");
        vehicleData.vehicle_speedometer = mPrefs.getString(vehicle_speedometer,"0");
        vehicleData.vehicle_lowfuel_indicator = mPrefs.getString(vehicle_lowfuel_indicator,"0");;
        vehicleData.vehicle_lowoil_indicator = mPrefs.getString(vehicle_lowoil_indicator,"0");;
        vehicleData.vehicle_electric_start = mPrefs.getString(vehicle_electric_start,"0");;
        vehicleData.vehicle_antilock_breaking = mPrefs.getString(vehicle_antilock_breaking,"0");;

        vehicleData.vehicle_f_img = mPrefs.getString(vehicle_f_img,"0");;
        vehicleData.vehicle_b_img = mPrefs.getString(vehicle_b_img,"0");;
        vehicleData.vehicle_l_img = mPrefs.getString(vehicle_l_img,"0");;
        vehicleData.vehicle_r_img = mPrefs.getString(vehicle_r_img,"0");;
        return vehicleData;
    }
    /**
     * Start date, end date and rental hours are stored as unparsed strings. Nothing here checks
     * how the start relates to the end.
     */
    public void saveDate(sharedPreferenceValues vehicleData) {
        mEditor.putString(TIME_TO_START_DATE,vehicleData.Start_Date);
        mEditor.putString(TIME_TO_END_DATE,vehicleData.End_Date);
        mEditor.putString(hours_rental,vehicleData.hours_rental);
        mEditor.apply();
    }
    /**
     * With nothing saved, both dates fall back to fixed year-month-day strings and the hours to
     * "0", so callers get non-null strings even before any saveDate call.
     */
    public sharedPreferenceValues readDate() {
        sharedPreferenceValues vehicleData = new sharedPreferenceValues();
        vehicleData.Start_Date = mPrefs.getString(TIME_TO_START_DATE,"2018-01-01");
        vehicleData.End_Date = mPrefs.getString(TIME_TO_END_DATE,"2040-01-31");
        vehicleData.hours_rental = mPrefs.getString(hours_rental,"0");
        return vehicleData;
    }
    /**
     * Writes the same member_ID key as saveProfileDetails, so whichever of the two ran last
     * supplies the ID returned by readMemberID and readProfileDetails.
     */
    public void saveMemberID(sharedPreferenceValues vehicleData) {
        mEditor.putString(member_ID,vehicleData.Member_ID);
        mEditor.apply();
    }
    public sharedPreferenceValues readMemberID() {
        sharedPreferenceValues Data = new sharedPreferenceValues();
        Data.Member_ID = mPrefs.getString(member_ID,"0");
        return Data;
    }
    public void saveSubscriptionPlan(sharedPreferenceValues memberData) {
        mEditor.putString(subscriptionPlans, memberData.subscription_plans);
        mEditor.apply();
    }
    /**
     * The subscription plans string defaults to "0", like the profile and vehicle reads.
     */
    public sharedPreferenceValues readSubscriptionPlan() {
        sharedPreferenceValues memberData = new sharedPreferenceValues();
        memberData.subscription_plans = mPrefs.getString(subscriptionPlans,"0");
        return memberData;
    }
    public void saveRentalBooking(sharedPreferenceValues Data) {
        mEditor.putString(Rental_BOOKING_ID, Data.rental_booking_id);
        mEditor.apply();
    }
    /**
     * Unlike the profile and vehicle reads, the booking, subscription type, transaction and
     * receipt reads default to an empty string. A caller testing for a missing value must check
     * for "" here but for "0" elsewhere.
     */
    public sharedPreferenceValues readRentalBooking() {
        sharedPreferenceValues Data = new sharedPreferenceValues();
        Data.rental_booking_id = mPrefs.getString(Rental_BOOKING_ID,"");
        return Data;
    }
    public void saveSubscriptionType(sharedPreferenceValues Data) {
        mEditor.putString(SUBSCRIPTION_TYPE, Data.subscription_type);
        mEditor.apply();
    }
    public sharedPreferenceValues readSubscriptionType() {
        sharedPreferenceValues Data = new sharedPreferenceValues();
        Data.subscription_type = mPrefs.getString(SUBSCRIPTION_TYPE,"");
        return Data;
    }
    /**
     * IS_SUBSCRIBED is the only boolean among the subscription entries; readSubscription returns
     * false until it is saved.
     */
    public void saveSubscription(boolean status) {
        mEditor.putBoolean(IS_SUBSCRIBED, status);
        mEditor.apply();
    }
    public boolean readSubscription() {
        return mPrefs.getBoolean(IS_SUBSCRIBED,false);
    }

    /**
     * Transaction ID and amount are written as strings in one apply, so both reach the stored file
     * together.
     */
    public void saveTransaction(sharedPreferenceValues Data) {
        mEditor.putString(TRANSACTION_ID, Data.transaction_id);
        mEditor.putString(TRANSACTION_AMOUNT, Data.transaction_amount);
        mEditor.apply();
    }
    public sharedPreferenceValues readTransaction() {
        sharedPreferenceValues Data = new sharedPreferenceValues();
        Data.transaction_id = mPrefs.getString(TRANSACTION_ID,"");
        Data.transaction_amount = mPrefs.getString(TRANSACTION_AMOUNT,"");
        return Data;
    }

    /**
     * Billing figures are stored exactly as given, with no tax or discount arithmetic here.
     * readReceipt returns each one as the saved string, or "" if it is absent.
     */
    public void saveReceipt(sharedPreferenceValues Data) {
        mEditor.putString(Billing_Amount, Data.Billing_Amount);
        mEditor.putString(CGST, Data.CGST);
        mEditor.putString(SGST, Data.SGST);
        mEditor.putString(Subscription_Discount, Data.Subscription_Discount);
        mEditor.putString(Amount_payable, Data.Amount_payable);
        mEditor.apply();
    }
    public sharedPreferenceValues readReceipt() {
        sharedPreferenceValues Data = new sharedPreferenceValues();
        Data.Billing_Amount = mPrefs.getString(Billing_Amount,"");
        Data.SGST = mPrefs.getString(SGST,"");
        Data.CGST = mPrefs.getString(CGST,"");
        Data.Subscription_Discount = mPrefs.getString(Subscription_Discount,"");
        Data.Amount_payable = mPrefs.getString(Amount_payable,"");
        return Data;
    }
}
