/*
 * Persists the app's login flags, customer and rider profiles, ride and order state, rate cards,
 * coupons, rental data and saved addresses in one private SharedPreferences file named by
 * PREFS_NAME, using the public string constants and a few literal strings as keys. Save methods
 * stage values on a per-instance Editor and finish with apply, which returns at once, or commit,
 * which blocks until the write is done. Read methods build a fresh data object or string from the
 * stored entries and put a fixed default in place of any key not yet written. Lists such as the
 * cart, delivery log, addresses and rental booking are kept as JSON text and parsed with org.json;
 * a parse failure is printed and gives an empty, partial or null result. A save method and its
 * matching read must use the same key for each field, because a mismatched key silently returns
 * the read's default.
 */
package com.syvitra.Utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syvitra.DataModels.AppSettingsData;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.DeliveryLogData;
import com.syvitra.DataModels.HyperlocalData;
import com.syvitra.DataModels.HyperlocalItemData;
import com.syvitra.DataModels.PromotionsData;
import com.syvitra.DataModels.RateCardData;
import com.syvitra.DataModels.RedeemCouponData;
import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.DataModels.RentalDataJson;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.DataModels.paymentPageData;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance opens the file through the one static context, so a value saved through one
 * instance is visible to reads through any other. Only the staged Editor changes belong to a
 * single instance.
 */
public class SharedPreferencesHandler {

    /**
     * readRideStatus returns this for Start_time and End_time when no time was saved, so -1 in
     * those fields means "not set" rather than a real time.
     */
    public static final long VOID_TIME = -1;

    //first login
    public static final String First_Login_Status = "FirstLoginStatus";

    //customer login
    public static final String Customer_Login_Status = "customerLoginStatus";

    //otp sender number
    public static final String OTP_Sender = "otp_sender";

    //customer profile
    public static final String Customer_ID = "Customer_ID";
    /**
     * Written by saveCustomerProfile and read by readCustomerProfile. These key strings differ
     * from the rider profile keys and from customerName/customerNumber below, so all of them can
     * be stored side by side.
     */
    public static final String Customer_Number = "Customer_Number";
    public static final String Customer_Name = "Customer_Name";
    public static final String Customer_Email = "Customer_Email";
    public static final String Customer_DOJ = "Customer_DOJ";
    public static final String Customer_DOB = "Customer_DOB";
    public static final String Customer_Gender = "Customer_Gender";


    //constants for ride status
    public static final String Start_accuracy = "Start_accuracy";
    // rider profile
    public static final String Rider_PROFILE_ID = "PROFILE_ID";
    /**
     * The string values of these rider keys drop the "Rider" prefix that the constant names carry.
     * Any code that uses a raw string must match the value, not the constant name.
     */
    public static final String Rider_Profile_Number = "Profile_Number";
    public static final String Rider_Profile_Name = "Profile_Name";
    public static final String Rider_Profile_Email = "Profile_Email";
    public static final String Rider_Profile_DOJ = "Profile_DOJ";
    public static final String Rider_Profile_DOB = "Profile_DOB";
    /**
     * saveRiderProfile stores latitude and longitude as text, and readRiderProfile parses them
     * back with Double.valueOf.
     */
    public static final String Rider_Profile_Lat = "Rider_Profile_Lat";
    public static final String Rider_Profile_Lon = "Rider_Profile_Lon";
    public static final String Rider_Profile_Image = "Rider_Profile_Image";
    public static final String Rider_Bike_Number = "Rider_Bike_Number";
    public static final String Rider_Bike_Brand = "Rider_Bike_Brand";
    public static final String Rider_Bike_Color = "Rider_Bike_Color";
    /**
     * Written with putLong. SharedPreferences keeps the type a value was stored with, so reading
     * this key with getInt or getString throws ClassCastException.
     */
    public static final String Rider_Rating = "Rider_Rating";
    // API data
    public static final String CancelRideReasons = "CancelRideReasons";
    public static final String FeedbackStatements = "FeedbackStatements";
    /**
     * CancelRideReasons and FeedbackStatements hold raw strings passed to their save methods.
     * OtpHandshakeHyperlocal is written only as part of the saveRideStatus snapshot.
     */
    public static final String OtpHandshakeHyperlocal = "OtpHandshakeHyperlocal";
    /* -------------- Ride Status ----------------*/
    public static final String Ride_Type = "Ride_Type";
    /**
     * This key is a private instance field, not a static one, so outside code cannot name it. It
     * is used only through readRentalStatus and saveRentalStatus.
     */
    private final String rentalStatus = "rentalStatus";
    //ride Id.
    public static final String Ride_ID = "Ride_id";
    /**
     * Ride_Status holds an int, and readRideStatus returns 101 for it when nothing has been saved.
     */
    public static final String Ride_Status = "Ride_Status";
    /**
     * Each of these standalone keys has its own save and read pair further down, separate from the
     * ride-status snapshot.
     */
    public static final String Discount_value="Discount_Value";
    public static final String Free_RideStatus="Free_RideStatus";
    public static final String Wallet_Balance="Wallet_Balance";
    /**
     * Walle_Balance has the same key string as Wallet_Balance, so both constants address one
     * entry. That entry is separate from the literal "walletBalance" key that saveRideStatus
     * writes.
     */
    public static final String Walle_Balance="Wallet_Balance";
    public static final String Subscription_amount="Subscription_Amount";
    public static final String Time_required="Time_Required";
    /**
     * The value "Free_RideCount" differs in case from freeRide_count ("FreeRide_count").
     * saveFreeRideCount and the ride-status snapshot therefore keep two independent counts.
     */
    public static final String Free_RideCount="Free_RideCount";
    /**
     * Both values are stored as strings, and readRideStatus defaults each to "0".
     */
    public static final String Ride_Duration="Ride_Duration";
    public static final String Ride_Distance="Ride_Distance";
    //FOOD CAELCULATION
    public static final String COST_ITEM_VAL="COST_ITEM";
    public static final String DELIVERY_VAL="DELIVERY_VAL";
    public static final String Grand_TOTAL_VAL="GRAND_TOTAL_VAL";
    public static final String DISOUNT_VAL_VAL="DISCOUNT_VAL";
    public static final String CGST_VAL="CGST";
    public static final String SGST_VAL="SGST";

    /**
     * The key string "RiderID" differs from Rider_PROFILE_ID ("PROFILE_ID"). The rider of the
     * current ride and the stored rider profile are therefore separate entries.
     */
    public static final String Ride_RiderID = "RiderID";
    public static final String Ride_Otp_CusomerRequest = "Ride_Otp_CusomerRequest";

    public static final String customerName = "customerName";
    public static final String customerNumber = "customerNumber";

    /**
     * Start and End coordinates, address, provider and accuracy are stored as strings, and the
     * times as longs. On read they default to "" and VOID_TIME.
     */
    public static final String Start_lat = "Start_lat";
    public static final String Start_lon = "Start_lon";
    public static final String Start_address = "Start_address";
    public static final String Start_provider = "Start_provider";
    public static final String Start_time = "Start_time";

    public static final String End_lat = "End_lat";
    public static final String End_lon = "End_lon";
    public static final String End_address = "End_address";
    public static final String End_provider = "End_provider";
    public static final String End_time = "End_time";
    public static final String End_accuracy = "End_accuracy";

    /**
     * When nothing has been saved, readRideStatus falls back to a fixed built-in address for this
     * key instead of an empty string.
     */
    public static final String BillUrl = "BillUrl";

    /**
     * WishList and MenuList hold text taken from RideStatusData. The voice-memo keys hold a
     * boolean flag, a file path and base64 text.
     */
    public static final String WishList = "WishList";
    public static final String MenuList = "MenuList";
    public static final String HasVoiceMemo = "HasVoiceMemo";
    public static final String VoiceMemoPath = "VoiceMemoPath";
    public static final String VoiceMemoBase64 = "VoiceMemoBase64";
    /**
     * Both bill flags are booleans, and each reads as false until saveRideStatus writes it.
     */
    public static final String IsBillApproved = "IsBillApproved";
    public static final String IsBillPaid = "IsBillPaid";

    /**
     * Four image strings from the ride snapshot, each read back as "" when missing.
     */
    public static final String img1 = "img1";
    public static final String img2 = "img2";
    public static final String img3 = "img3";
    public static final String img4 = "img4";

    /**
     * The category is stored as an int and defaults to -1. The ID, name, address and image default
     * to "none" rather than "", so callers testing for an empty string will not detect an unsaved
     * merchant.
     */
    public static final String selectedMerchantCategory = "selectedMerchantCategory";
    public static final String selectedMerchantID = "selectedMerchantID";
    public static final String selectedMerchantName = "selectedMerchantName";
    public static final String selectedMerchantAddress = "selectedMerchantAddress";
    public static final String selectedMerchantImage = "selectedMerchantImage";
    public static final String selectedMerchantIsFav = "selectedMerchantIsFav";
    public static final String isMerchantActiveOnDashboard = "isMerchantActiveOnDashboard";

    /**
     * The prescription travels as base64 text next to a boolean that says whether one exists.
     */
    public static final String prescriptionBase64 = "prescriptionBase64";
    public static final String hasPrescription = "hasPrescription";

    public static final String wallet_message = "message";

    /**
     * brandsAndVehicles is the key used by saveBrandsAndVehicles and readBrandsAndVehicles. Inside
     * those methods, a parameter or local with the same name hides this constant.
     */
    public static final String vehicleListing = "vehicleListing";
    public static final String brandsAndVehicles = "brandsAndVehicles";

    /**
     * Written by saveOwnerVehicleListing and read by readOwnerVehicleListing, which defaults to
     * "".
     */
    public static final String ownerListingData= "ownerListingData";

    /**
     * Holds JSON text from saveRentalBookingData. readRentalBooking parses it into
     * RentalBookingData and returns null if that fails.
     */
    public static final String rentalBookingData= "rentalBookingData";

    /**
     * The cost breakdown keys are written as strings by saveRideStatus. On read, service_cost
     * defaults to "40", total_discount to "0" and the rest to "".
     */
    public static final String base_cost = "base_cost";
    public static final String item_cost = "item_cost";
    public static final String service_cost = "service_cost";
    public static final String cgst = "cgst";
    public static final String sgst = "sgst";
    public static final String sub_total = "sub_total";
    /**
     * is_subscribed and is_deducted are booleans that default to false.
     */
    public static final String is_subscribed = "is_subscribed";
    public static final String subscription_discount_title = "subscription_discount_title";
    public static final String subscription_discount = "subscription_discount";
    public static final String is_deducted = "is_deducted";
    public static final String coupon_discount_title = "coupon_discount_title";
    public static final String coupon_discount = "coupon_discount";
    public static final String total_discount = "total_discount";
    public static final String grand_total = "grand_total";
    /**
     * is_cod is a boolean flag that defaults to false in readRideStatus.
     */
    public static final String is_cod = "is_cod";
    /**
     * Besides being a plain number, this constant is turned into text to form a key. The ride
     * snapshot therefore stores its COD limit under the key "500", and changing this number would
     * move that key.
     */
    public static final int maxValueForCod = 500;
    public static final String freeRide_Title = "freeRide_Title";
    public static final String freeRide_Description = "freeRide_Description";
    public static final String is_freeRideAvailable = "is_freeRideAvailable";
    /**
     * The key value is "FreeRide_count". saveRideStatus fills it from free_rides, and
     * readRideStatus returns 0 when it is missing.
     */
    public static final String freeRide_count = "FreeRide_count";
    /**
     * Stored as an int, and readRideStatus defaults it to -1.
     */
    public static final String selectedPaymenntMode = "selectedPaymenntMode";

    /**
     * saveRateCard and readRateCard use their own literal keys such as "RideRateCard_baseFare",
     * not these constants. Writing under these names does not change what readRateCard returns.
     */
    public static final String RateCardRides_FlatRate = "RateCardRides_FlatRate";
    public static final String RateCardRides_FreeKms = "RateCardRides_FreeKms";
    public static final String RateCardRides_FreeMins = "RateCardRides_FreeMins";
    public static final String RateCardRides_RatePerKM = "RateCardRides_RatePerKM";
    public static final String RateCardRides_RatePerMin = "RateCardRides_RatePerMin";
    public static final String RateCardHyper_FlatRate = "RateCardHyper_FlatRate";
    public static final String RateCardHyper_FreeKms = "RateCardHyper_FreeKms";
    public static final String RateCardHyper_FreeMins = "RateCardHyper_FreeMins";
    public static final String RateCardHyper_RatePerKM = "RateCardHyper_RatePerKM";
    public static final String RateCardHyper_RatePerMin = "RateCardHyper_RatePerMin";
    public static final String RateCardConcierge_FlatRate = "RateCardConcierge_FlatRate";
    public static final String RateCardConcierge_FreeKms = "RateCardConcierge_FreeKms";
    public static final String RateCardConcierge_FreeMins = "RateCardConcierge_FreeMins";
    public static final String RateCardConcierge_RatePerKM = "RateCardConcierge_RatePerKM";
    public static final String RateCardConcierge_RatePerMin = "RateCardConcierge_RatePerMin";
    public static final String Flag_ResumeRiderDistributionPolling = "Flag_ResumeRiderDistributionPolling";

    /* -------- Handling FCM Token ---------*/
    public static final String FCM_TokenStatus = "FCM_TokenStatus";
    /**
     * FCM_TokenStatus is a boolean set by setFcmTokenStatus, and FCM_TokenStr holds the token text
     * from setFcmToken.
     */
    public static final String FCM_TokenStr = "FCM_TokenStr";

    /* -------- Handling Delivery Log ---------*/
    public static final String DeliveryLog = "DeliveryLog";

    /* -------- Handling Hyperlocal Data ---------*/
    public static final String MapData = "MapData";
    /**
     * saveHyperlocalData writes all three and readHyperlocalData reads all three, each defaulting
     * to "".
     */
    public static final String ThelaCats = "ThelaCats";
    public static final String MerchantCats = "MerchantCats";

    /* -------- Handling Rental Data ---------*/
    public static final String RentalData = "RentalData";
    /**
     * RentalData holds the listed-vehicle text, and HubsData and DropHubs hold hub text. All three
     * are written together by saveRentalData.
     */
    public static final String HubsData = "HubsData";
    public static final String DropHubs = "DropHubs";

    /* -------- Handling Promotions ---------*/
    public static final String isNewPromotion = "isNewPromotion";
    /**
     * readPromotionData defaults every one of these flags to true, so before the first save each
     * promotion type reads as new.
     */
    public static final String isNewFreeRide = "isNewFreeRide";
    public static final String isNewLoyaltyCoupon = "isNewLoyaltyCoupon";
    public static final String isNewNotification = "isNewNotification";
    public static final String isNewOffer = "isNewOffer";


    /**
     * Holds merchant item JSON from saveMerchantData. readMerchantData parses it as a JSON array
     * of item objects.
     */
    public static final String HyperLocalDataStr = "HyperLocalDataStr";


    /**
     * Holds the cart as a JSON array of item objects. saveCartData writes it, and readCartData and
     * readCartDataArrayList read it.
     */
    public static final String HyperLocalCartStr = "HyperLocalCartStr";
    // Habdling App Version
    public static final String appVersionCode = "appVersionCode";
    /**
     * saveAppSettings writes these three keys together with riderDistributionPollingInterval.
     */
    public static final String isMandatoryUpdate = "isMandatoryUpdate";
    public static final String updateMessage = "updateMessage";
    public static final String riderDistributionPollingInterval = "riderDistributionPollingInterval";
    /**
     * savePaymentPage stores both values as text, and readPaymentPage defaults each to "".
     */
    public static final String last_Page = "last_page";
    public static final String billing_amount = "billing_amount";
    /**
     * saveMinWalletPayment writes these alongside two literal keys. readMinWalletPayment defaults
     * min_amount to "250".
     */
    public static final  String show_message="show_message";
    public static final String min_amount="min_amount";

    /* ------------- COUPON ---------------- */
    public static final String isCouponApplied_Rides = "isCouponApplied_Rides";
    /**
     * Each service, rides here and then hyperlocal, food and concierge, has the same four keys: an
     * applied flag, a title, the applied coupon text and the coupon list JSON.
     */
    public static final String appliedCouponTitle_Rides = "appliedCouponTitle_Rides";
    public static final String appliedCouponStr_Rides = "appliedCouponStr_Rides";
    public static final String couponList_Rides = "couponList_Rides";

    public static final String isCouponApplied_HyperLocal = "isCouponApplied_HyperLocal";
    public static final String appliedCouponTitle_HyperLocal = "appliedCouponTitle_HyperLocal";
    public static final String appliedCouponStr_HyperLocal = "appliedCouponStr_HyperLocal";
    public static final String couponList_HyperLocal = "couponList_HyperLocal";

    public static final String isCouponApplied_Food = "isCouponApplied_Food";
    public static final String appliedCouponTitle_Food = "appliedCouponTitle_Food";
    public static final String appliedCouponStr_Food = "appliedCouponStr_Food";
    public static final String couponList_Food = "couponList_Food";

    public static final String isCouponApplied_Concierge = "isCouponApplied_Concierge";
    public static final String appliedCouponTitle_Concierge = "appliedCouponTitle_Concierge";
    public static final String appliedCouponStr_Concierge = "appliedCouponStr_Concierge";
    public static final String couponList_Concierge = "couponList_Concierge";

    /**
     * The last point-of-interest ID is saved as text and read back as "" when missing.
     */
    public static final String LastPoiId = "LastPoiId";


    public static final String addToWalletCart="addToWalletCart";
    /* ---------------------------------------*/

    public static final String MerchantName="MerchantName";
    /**
     * Used by saveMerchantDetails and readMerchanbtDetails. MerchantImg's key string is
     * "MerchantImage".
     */
    public static final String MerchantImg="MerchantImage";
    public static final String MerchantAddress="MerchantAddress";
    public static final String MerchantDistance="MerchantDistance";

    /**
     * The name of the single preferences file that every instance opens, in private mode.
     */
    public static final String PREFS_NAME = "SyvitraPrefs";
    /**
     * Static and set by the first constructor call only. Later calls keep using that first context
     * and ignore their own argument.
     */
    private static Context context;
    /**
     * The preferences opened in the constructor, used by every read.
     */
    private SharedPreferences mPrefs;
    /**
     * One editor per instance, created once and reused by every save. Puts that are staged but not
     * yet applied stay pending until this instance's next apply or commit.
     */
    private SharedPreferences.Editor mEditor;


    /**
     * The first call must pass a non-null context, because context is dereferenced right after the
     * null check.
     */
    public SharedPreferencesHandler(Context c) {
        // Only assigns when no context has been kept yet, so the first caller decides which
        // context opens the file.
        if (context == null) context = c;
        this.mPrefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Creating the editor here instead of in each save lets all save methods share one batch
        // of staged changes.
        this.mEditor = mPrefs.edit();
    }


    /* Deletes cached data*/
    public void clearAllData() {
        // clear removes every key in the file, including login status, profiles and cart. When the
        // batch is applied, the clear takes effect before any puts staged in the same batch.
        mEditor.clear();
        // apply updates memory at once and writes to disk in the background, so reads right after
        // this see the cleared state.
        mEditor.apply();
    }

    /* Save and returns customer login status from cache. */
    public void saveCustomerLoginStatus(boolean status) {
        // Stored as a boolean; readCustomerLoginStatus gives it back.
        mEditor.putBoolean(Customer_Login_Status, status);
        mEditor.apply();
    }

    public boolean readCustomerLoginStatus() {
        // Returns false until a status has been saved, and false again after clearAllData.
        return mPrefs.getBoolean(Customer_Login_Status, false);
    }

    /* Save's and returns first login status from cache. */

    public void saveFirstLogin(boolean status) {
        // Stored as a boolean and returned by readFirstLogin.
        mEditor.putBoolean(First_Login_Status, status);
        mEditor.apply();
    }

    public boolean readFirstLogin() {
        // Defaults to false when nothing has been stored.
        return mPrefs.getBoolean(First_Login_Status, false);

    }
    public String readOtpSenderNumber() {
        // The value "SYVITRA" is returned until saveOtpSenderNumber stores something else.
        String defaultValue = "SYVITRA";
        return mPrefs.getString(OTP_Sender, defaultValue);

    }

    /**
     * Replaces the value returned by readOtpSenderNumber.
     */
    public void saveOtpSenderNumber(String senderNumber) {
        mEditor.putString(OTP_Sender, senderNumber);
        mEditor.apply();
    }

    /**
     * The four values reach storage in one apply. appVersionCodeOnPlayStore is stored under the
     * appVersionCode key.
     */
    public void saveAppSettings(AppSettingsData appSettingsData) {
        mEditor.putInt(appVersionCode, appSettingsData.appVersionCodeOnPlayStore);
        mEditor.putInt(riderDistributionPollingInterval, appSettingsData.riderDistributionPollingInterval);
        mEditor.putBoolean(isMandatoryUpdate, appSettingsData.isMandatoryUpdate);
        mEditor.putString(updateMessage, appSettingsData.updateMessage);
        mEditor.apply();
    }

    public AppSettingsData readAppSettings() {

        // When nothing has been saved, the defaults are polling interval 5000, version code 1, no
        // mandatory update and an empty message.
        int riderDistributionPollingIntervalVal = mPrefs.getInt(riderDistributionPollingInterval, 5000);
        int appVersionCodeVal = mPrefs.getInt(appVersionCode, 1);
        boolean isMandatoryUpdateVal = mPrefs.getBoolean(isMandatoryUpdate, false);
        String updateMessageVal = mPrefs.getString(updateMessage, "");

        // A new object is built on each call, so changing it does not touch storage until
        // saveAppSettings is called with it.
        AppSettingsData appSettingsData = new AppSettingsData();
        appSettingsData.riderDistributionPollingInterval = riderDistributionPollingIntervalVal;
        appSettingsData.appVersionCodeOnPlayStore = appVersionCodeVal;
        appSettingsData.isMandatoryUpdate = isMandatoryUpdateVal;
        appSettingsData.updateMessage = updateMessageVal;

        return appSettingsData;

    }

    /**
     * Writes the whole ride and order snapshot from RideStatusData onto the shared editor, and the
     * apply at the end sends all of it to storage together. readRideStatus mirrors this method key
     * for key, so any field added here needs a matching read there.
     */
    public void saveRideStatus(RideStatusData rideStatusData) {
        // Logs the end time under its tag before anything is written.
        Log.i("retalBookTime_SH", "Hit: "+rideStatusData.End_time);

        // rideType, rideSatus, selectedMerchantCategory and selectedPaymenntMode are stored as
        // ints. readRideStatus must read them back with getInt.
        mEditor.putInt(Ride_Type, rideStatusData.rideType);
        mEditor.putString(Ride_ID, rideStatusData.rideID);
        mEditor.putInt(Ride_Status, rideStatusData.rideSatus);
        mEditor.putString(Ride_RiderID, rideStatusData.riderID);
        mEditor.putString(Ride_Otp_CusomerRequest, rideStatusData.otp_customerRequest);

        mEditor.putString(customerName, rideStatusData.customerName);
        mEditor.putString(customerNumber, rideStatusData.customerNumber);


        mEditor.putString(Start_lat, rideStatusData.Start_lat);
        mEditor.putString(Start_lon, rideStatusData.Start_lon);
        mEditor.putString(Start_address, rideStatusData.Start_address);
        mEditor.putString(Start_provider, rideStatusData.Start_Provider);
        mEditor.putString(Start_accuracy, rideStatusData.Start_Accuracy);
        // The start and end times are stored as longs with putLong, so only getLong can read them.
        mEditor.putLong(Start_time, rideStatusData.Start_time);

        mEditor.putString(End_lat, rideStatusData.End_lat);
        mEditor.putString(End_lon, rideStatusData.End_lon);
        mEditor.putString(End_address, rideStatusData.End_address);
        mEditor.putString(End_provider, rideStatusData.End_Provider);
        mEditor.putString(End_accuracy, rideStatusData.End_Accuracy);
        mEditor.putLong(End_time, rideStatusData.End_time);

        // The field names differ from the keys here: RideTime goes under Ride_Duration and
        // RideDistance under Ride_Distance.
        mEditor.putString(Ride_Duration, rideStatusData.RideTime);
        mEditor.putString(Ride_Distance,rideStatusData.RideDistance);

        // The bill address, images, lists and memo data are stored as given. A null string field
        // stores null, and reading that key back gives the read's default.
        mEditor.putString(BillUrl, rideStatusData.billUrl);

        mEditor.putString(img1, rideStatusData.img1);
        mEditor.putString(img2, rideStatusData.img2);
        mEditor.putString(img3, rideStatusData.img3);
        mEditor.putString(img4, rideStatusData.img4);

        mEditor.putString(WishList, rideStatusData.wishListStr);
        mEditor.putString(MenuList, rideStatusData.menuListStr);

        mEditor.putBoolean(HasVoiceMemo, rideStatusData.hasVoiceMemo);
        mEditor.putString(VoiceMemoPath, rideStatusData.voiceMemoPath);
        mEditor.putString(VoiceMemoBase64, rideStatusData.voiceMemoBase64);

        mEditor.putBoolean(IsBillApproved, rideStatusData.isBllApproved);

        //isBillPaid
        mEditor.putBoolean(IsBillPaid, rideStatusData.isBillPaid);

        // Merchant selection data is kept inside the same snapshot so it is restored together with
        // the ride.
        mEditor.putInt(selectedMerchantCategory, rideStatusData.selectedMerchantCategory);
        mEditor.putString(selectedMerchantID, rideStatusData.selectedMerchantID);
        mEditor.putString(selectedMerchantName, rideStatusData.selectedMerchantName);
        mEditor.putString(selectedMerchantAddress, rideStatusData.selectedMerchantAddress);
        mEditor.putString(selectedMerchantImage, rideStatusData.selectedMerchantImage);
        // "hyperlocalStatus" is a literal key with no constant, so readRideStatus has to repeat
        // the exact same text.
        mEditor.putString("hyperlocalStatus",rideStatusData.hyperlocalStatus);
        mEditor.putBoolean(selectedMerchantIsFav,rideStatusData.selectedMerchantIsFav);
        mEditor.putBoolean(isMerchantActiveOnDashboard,rideStatusData.isMerchantActiveOnDashboard);

        // The prescription text and its flag sit next to each other so they are restored as a
        // pair.
        mEditor.putString(prescriptionBase64,rideStatusData.medicalPrescription);
        mEditor.putBoolean(hasPrescription,rideStatusData.hasPrescription);


        // These balance and cash fields use literal keys. "walletBalance" is not the same entry as
        // Wallet_Balance.
        mEditor.putString("syvitra_balance_discount_title", rideStatusData.syvitra_balance_discount_title);
        mEditor.putString("syvitra_balance_discount", rideStatusData.syvitra_balance_discount);
        mEditor.putString("walletBalance", rideStatusData.walletBalance);
        mEditor.putString("syvitraCash", rideStatusData.syvitraCash);
        // The cost, tax, subtotal, discount and total fields are strings, and they are stored
        // unchanged with no numeric checks.
        mEditor.putString(base_cost, rideStatusData.baseCost);
        mEditor.putString(service_cost, rideStatusData.serviceCost);
        mEditor.putString(item_cost, rideStatusData.itemCost);
        mEditor.putString(cgst, rideStatusData.cgstAmount);
        mEditor.putString(sgst, rideStatusData.sgstAmount);
        mEditor.putString(sub_total, rideStatusData.sub_total);
        mEditor.putString(subscription_discount_title, rideStatusData.subscription_discount_title);
        mEditor.putString(subscription_discount, rideStatusData.subscription_discount);
        mEditor.putString(coupon_discount_title, rideStatusData.coupon_discount_title);
        mEditor.putString(coupon_discount, rideStatusData.coupon_discount);
        mEditor.putString(total_discount, rideStatusData.total_discount);
        mEditor.putString(grand_total, rideStatusData.grand_total);
        // The subscription, deduction and COD flags are booleans.
        mEditor.putBoolean(is_subscribed, rideStatusData.is_subscribed);
        mEditor.putBoolean(is_deducted, rideStatusData.is_deducted);
        mEditor.putBoolean(is_cod, rideStatusData.isCod);
        // The key is the text of maxValueForCod, which is "500". The value goes through text and
        // back: a field of 750 becomes "750" and then 750. Text that is not a whole number throws
        // NumberFormatException here, before the apply below runs.
        mEditor.putInt(String.valueOf(maxValueForCod), Integer.valueOf(rideStatusData.maxValueForCod+""));
        mEditor.putInt(selectedPaymenntMode,rideStatusData.selectedPaymenntMode);

        // The hyperlocal OTP and the literal "offerStr" key are stored as plain text.
        mEditor.putString(OtpHandshakeHyperlocal, rideStatusData.OtpHandshakeHyperlocal);
        mEditor.putString("offerStr", rideStatusData.offerStr);
        // The free-ride flag, title and description are stored together.
        mEditor.putBoolean(is_freeRideAvailable, rideStatusData.is_freeRideAvailable);
        mEditor.putString(freeRide_Title, rideStatusData.freeRide_Title);
        mEditor.putString(freeRide_Description, rideStatusData.freeRide_Description);

        // free_rides goes under freeRide_count, which is not the same key as saveFreeRideCount's
        // Free_RideCount.
        mEditor.putInt(freeRide_count, rideStatusData.free_rides);

        // A single apply sends all the staged snapshot fields to storage in one batch.
        mEditor.apply();
    }

    /**
     * Builds a new RideStatusData from the snapshot keys. Every field has a default, so this
     * method returns a full object even when no ride was ever saved.
     */
    public RideStatusData readRideStatus() {

        RideStatusData rideStatusData = new RideStatusData();
        // With nothing saved, or after clearAllData, rideType reads 100 and rideSatus reads 101.
        rideStatusData.rideType = mPrefs.getInt(Ride_Type, 100);
        rideStatusData.rideID = mPrefs.getString(Ride_ID, "");
        rideStatusData.rideSatus = mPrefs.getInt(Ride_Status, 101);
        rideStatusData.riderID = mPrefs.getString(Ride_RiderID, "");
        // The customer-request OTP defaults to "-1", not "".
        rideStatusData.otp_customerRequest = mPrefs.getString(Ride_Otp_CusomerRequest, "-1");


        rideStatusData.customerName = mPrefs.getString(customerName, "");
        rideStatusData.customerNumber = mPrefs.getString(customerNumber, "");


        rideStatusData.Start_lat = mPrefs.getString(Start_lat, "");
        rideStatusData.Start_lon = mPrefs.getString(Start_lon, "'");
        rideStatusData.Start_address = mPrefs.getString(Start_address, "");
        rideStatusData.Start_Provider = mPrefs.getString(Start_provider, "");
        rideStatusData.Start_Accuracy = mPrefs.getString(Start_accuracy, "");
        // Both times fall back to VOID_TIME (-1) when missing.
        rideStatusData.Start_time = mPrefs.getLong(Start_time, VOID_TIME);

        rideStatusData.End_lat = mPrefs.getString(End_lat, "");
        rideStatusData.End_lon = mPrefs.getString(End_lon, "");
        rideStatusData.End_address = mPrefs.getString(End_address, "");
        rideStatusData.End_Provider = mPrefs.getString(End_provider, "");
        rideStatusData.End_Accuracy = mPrefs.getString(End_accuracy, "");
        rideStatusData.End_time = mPrefs.getLong(End_time, VOID_TIME);

        // Distance and duration default to "0" so they can be parsed as numbers without a check
        // for empty text.
        rideStatusData.RideDistance=mPrefs.getString(Ride_Distance,"0");
        rideStatusData.RideTime=mPrefs.getString(Ride_Duration,"0");



        // An unsaved bill URL gives a fixed built-in address instead of "".
        rideStatusData.billUrl = mPrefs.getString(BillUrl, "https://marketplace.canva.com/MACL4_fKGGo/1/0/thumbnail_large/canva-white-and-blue-invoice-letterhead-MACL4_fKGGo.jpg");


        rideStatusData.img1 = mPrefs.getString(img1, "");
        rideStatusData.img2 = mPrefs.getString(img2, "");
        rideStatusData.img3 = mPrefs.getString(img3, "");
        rideStatusData.img4 = mPrefs.getString(img4, "");


        rideStatusData.wishListStr = mPrefs.getString(WishList, "");
        rideStatusData.menuListStr = mPrefs.getString(MenuList, "");

        rideStatusData.hasVoiceMemo = mPrefs.getBoolean(HasVoiceMemo, false);

        rideStatusData.voiceMemoPath = mPrefs.getString(VoiceMemoPath, "");
        rideStatusData.voiceMemoBase64 = mPrefs.getString(VoiceMemoBase64, "");

        rideStatusData.isBllApproved = mPrefs.getBoolean(IsBillApproved, false);
        rideStatusData.isBillPaid = mPrefs.getBoolean(IsBillPaid, false);


        // The merchant category defaults to -1, and the merchant text fields to "none".
        rideStatusData.selectedMerchantCategory = mPrefs.getInt(selectedMerchantCategory, -1);
        rideStatusData.selectedMerchantID = mPrefs.getString(selectedMerchantID, "none");
        rideStatusData.selectedMerchantName = mPrefs.getString(selectedMerchantName, "none");
        rideStatusData.selectedMerchantAddress = mPrefs.getString(selectedMerchantAddress, "none");
        rideStatusData.selectedMerchantImage = mPrefs.getString(selectedMerchantImage, "none");

        rideStatusData.selectedMerchantIsFav= mPrefs.getBoolean(selectedMerchantIsFav,false);
        rideStatusData.isMerchantActiveOnDashboard= mPrefs.getBoolean(isMerchantActiveOnDashboard,false);
        // Reads back the literal key written in saveRideStatus.
        rideStatusData.hyperlocalStatus = mPrefs.getString("hyperlocalStatus","");

        rideStatusData.medicalPrescription=mPrefs.getString(prescriptionBase64,"");
        rideStatusData.hasPrescription=mPrefs.getBoolean(hasPrescription,false);


        rideStatusData.syvitra_balance_discount_title = mPrefs.getString("syvitra_balance_discount_title", "");
        // The balance discount and syvitraCash fall back to "0", while walletBalance falls back to
        // "-1". Callers can tell an unsaved wallet balance apart from a zero balance.
        rideStatusData.syvitra_balance_discount = mPrefs.getString("syvitra_balance_discount", "0");
        rideStatusData.walletBalance = mPrefs.getString("walletBalance", "-1");
        rideStatusData.syvitraCash = mPrefs.getString("syvitraCash", "0");
        // baseCost and itemCost default to "", while serviceCost defaults to "40". A caller
        // summing these must handle both forms.
        rideStatusData.baseCost = mPrefs.getString(base_cost, "");
        rideStatusData.itemCost = mPrefs.getString(item_cost, "");
        rideStatusData.serviceCost = mPrefs.getString(service_cost, "40");
        rideStatusData.sgstAmount = mPrefs.getString(sgst, "");
        rideStatusData.cgstAmount = mPrefs.getString(cgst, "");
        rideStatusData.sub_total = mPrefs.getString(sub_total, "");
        rideStatusData.subscription_discount_title = mPrefs.getString(subscription_discount_title, "");
        rideStatusData.subscription_discount = mPrefs.getString(subscription_discount, "");
        rideStatusData.coupon_discount_title = mPrefs.getString(coupon_discount_title, "");
        rideStatusData.coupon_discount = mPrefs.getString(coupon_discount, "");
        // total_discount defaults to "0", while the other discount fields default to "".
        rideStatusData.total_discount = mPrefs.getString(total_discount, "0");
        rideStatusData.grand_total = mPrefs.getString(grand_total, "");
        rideStatusData.is_deducted = mPrefs.getBoolean(is_deducted, false);
        rideStatusData.is_subscribed = mPrefs.getBoolean(is_subscribed, false);
        rideStatusData.isCod = mPrefs.getBoolean(is_cod, false);
        // Reads the "500" key, and its default is also 500, so an unsaved snapshot reports a COD
        // limit of 500.
        rideStatusData.maxValueForCod = mPrefs.getInt(String.valueOf(maxValueForCod), 500);
        rideStatusData.selectedPaymenntMode=mPrefs.getInt(selectedPaymenntMode,-1);
        // The hyperlocal OTP defaults to "12345" when none was saved.
        rideStatusData.OtpHandshakeHyperlocal = mPrefs.getString(OtpHandshakeHyperlocal, "12345");
        rideStatusData.offerStr = mPrefs.getString("offerStr", "");
        rideStatusData.is_freeRideAvailable = mPrefs.getBoolean(is_freeRideAvailable, false);
        rideStatusData.freeRide_Title = mPrefs.getString(freeRide_Title, "");
        rideStatusData.freeRide_Description = mPrefs.getString(freeRide_Description, "");
        // free_rides defaults to 0.
        rideStatusData.free_rides = mPrefs.getInt(freeRide_count, 0);

        return rideStatusData;
    }

    /**
     * Returns -1 when no rental status has been saved.
     */
    public int readRentalStatus() {
        return mPrefs.getInt(rentalStatus,-1);
    }

    /**
     * Writes with commit, which blocks until the write is done, and then returns what
     * readRentalStatus reads. For example, saveRentalStatus(3) returns 3.
     */
    public int saveRentalStatus(int status){
        mEditor.putInt(rentalStatus,status);
        mEditor.commit();

        // commit has already updated the in-memory map by this point, so this read returns the
        // status just stored.
        return  readRentalStatus();
    }


   /**
    * Stores the minimum wallet amount, the show-message flag and two more fields of
    * paymentPageData in one apply.
    */
   public void saveMinWalletPayment(paymentPageData data){

    mEditor.putString(min_amount,data.min_amount);
     mEditor.putBoolean(show_message,data.showMessage);
       // "iiHasData" and "iiRideStatus" are literal keys that only this method and
       // readMinWalletPayment use.
       mEditor.putBoolean("iiHasData",data.hasData);
       mEditor.putInt("iiRideStatus",data.RideStatus);


       mEditor.apply();
   }
      public paymentPageData readMinWalletPayment(){
          paymentPageData data= new paymentPageData();
          // When nothing has been saved, the result is min_amount "250", showMessage false,
          // hasData false and RideStatus -1.
          data.min_amount=mPrefs.getString(min_amount,"250");
          data.showMessage=mPrefs.getBoolean(show_message,false);
          data.hasData=mPrefs.getBoolean("iiHasData",false);
          data.RideStatus=mPrefs.getInt("iiRideStatus",-1);
          return data;
      }

       /**
        * Appending "" turns each field into text whatever its type. A null field is stored as the
        * text "null".
        */
       public void savePaymentPage(paymentPageData data){

        mEditor.putString(last_Page,data.lastPage+"");
        mEditor.putString(billing_amount,data.billingAMount+"");

        mEditor.apply();
    }

    public paymentPageData readPaymentPage(){
           paymentPageData data= new paymentPageData();

           // Both fields come back as "" when savePaymentPage has not run.
           data.lastPage=mPrefs.getString(last_Page,"");
           data.billingAMount=mPrefs.getString(billing_amount,"");

           return data;
       }

    /* Save customer profile data locally. */
    public void saveCustomerProfile(CustomerProfileData customerProfileData) {
        // All seven profile fields are stored as text in one apply.
        mEditor.putString(Customer_ID, customerProfileData.customerID);
        mEditor.putString(Customer_Number, customerProfileData.customerNumber);
        mEditor.putString(Customer_Name, customerProfileData.customerName);
        mEditor.putString(Customer_Email, customerProfileData.customerEmail);
        mEditor.putString(Customer_DOJ, customerProfileData.customerDoj);
        mEditor.putString(Customer_DOB, customerProfileData.customerDob);
        mEditor.putString(Customer_Gender, customerProfileData.customerGender);
        mEditor.apply();
    }

    /* get customer profile data. */
    public CustomerProfileData readCustomerProfile() {
        // Each customer field defaults to "", so an unsaved profile has an empty customerID.
        CustomerProfileData customerProfileData = new CustomerProfileData();

        customerProfileData.customerID = mPrefs.getString(Customer_ID, "");
        customerProfileData.customerNumber = mPrefs.getString(Customer_Number, "");
        customerProfileData.customerName = mPrefs.getString(Customer_Name, "");
        customerProfileData.customerEmail = mPrefs.getString(Customer_Email, "");
        customerProfileData.customerDoj = mPrefs.getString(Customer_DOJ, "");
        customerProfileData.customerDob = mPrefs.getString(Customer_DOB, "");
        customerProfileData.customerGender = mPrefs.getString(Customer_Gender, "");

        return customerProfileData;
    }

    /* Save rider profile data locally. */
    public void saveRiderProfile(RiderProfileData riderProfileData) {
        // Text fields are stored as given, coordinates are stored as text and the rating as a
        // long, all in one apply.
        mEditor.putString(Rider_PROFILE_ID, riderProfileData.riderID);
        mEditor.putString(Rider_Profile_Number, riderProfileData.riderNumber);
        mEditor.putString(Rider_Profile_Name, riderProfileData.riderName);
        mEditor.putString(Rider_Profile_Image, riderProfileData.profileImageUrl);
        mEditor.putString(Rider_Profile_Email, riderProfileData.riderEmail);
        mEditor.putString(Rider_Profile_DOJ, riderProfileData.riderDoj);
        mEditor.putString(Rider_Profile_DOB, riderProfileData.riderDob);
        // A double such as 28.61 is stored as the text "28.61", which readRiderProfile parses back
        // with Double.valueOf.
        mEditor.putString(Rider_Profile_Lat, riderProfileData.currentLat + "");
        mEditor.putString(Rider_Profile_Lon, riderProfileData.currentLon + "");
        mEditor.putString(Rider_Bike_Number, riderProfileData.bikeNumber);
        mEditor.putString(Rider_Bike_Color, riderProfileData.bikeColor);
        mEditor.putString(Rider_Bike_Brand, riderProfileData.bikeBrand);
        // putLong fixes the stored type of this key as long.
        mEditor.putLong(Rider_Rating, riderProfileData.rating);
        mEditor.apply();
    }

    /* get rider profile data. */
    public RiderProfileData readRiderProfile() {
        // Builds a new RiderProfileData, with an empty string for each text field that is missing.
        RiderProfileData riderProfileData = new RiderProfileData();

        riderProfileData.riderID = mPrefs.getString(Rider_PROFILE_ID, "");
        riderProfileData.riderName = mPrefs.getString(Rider_Profile_Name, "");
        riderProfileData.riderNumber = mPrefs.getString(Rider_Profile_Number, "");
        riderProfileData.riderEmail = mPrefs.getString(Rider_Profile_Email, "");
        riderProfileData.riderDob = mPrefs.getString(Rider_Profile_DOB, "");
        riderProfileData.riderDoj = mPrefs.getString(Rider_Profile_DOJ, "");
        // A missing coordinate defaults to "-1", which parses to -1.0. Stored text that is not a
        // number makes Double.valueOf throw NumberFormatException, and the exception leaves this
        // method.
        riderProfileData.currentLat = Double.valueOf(mPrefs.getString(Rider_Profile_Lat, "-1"));
        riderProfileData.currentLon = Double.valueOf(mPrefs.getString(Rider_Profile_Lon, "-1"));
        riderProfileData.bikeNumber = mPrefs.getString(Rider_Bike_Number, "");
        riderProfileData.bikeBrand = mPrefs.getString(Rider_Bike_Brand, "");
        riderProfileData.bikeColor = mPrefs.getString(Rider_Bike_Color, "");
        riderProfileData.profileImageUrl = mPrefs.getString(Rider_Profile_Image, "");
        // The rating defaults to 0 when missing.
        riderProfileData.rating = mPrefs.getLong(Rider_Rating, 0);

        return riderProfileData;
    }


    /**
     * Stores the JSON text as given without parsing it. Malformed text only shows up later, when
     * readMerchantData fails to parse it.
     */
    public void saveMerchantData(String json) {
        mEditor.putString(HyperLocalDataStr, json);
        mEditor.apply();
    }

    /**
     * Turns the cart map into a JSON array of item objects and stores it as one string. The map
     * keys are not stored, and readCartData rebuilds them from each item's code.
     */
    public void saveCartData(HashMap<String, HyperlocalItemData> hyperlocalHashMap) {
        JSONArray jsonArray = new JSONArray();
        // HashMap iteration order is unspecified, so the order of items in the stored array may
        // differ from the order they were added.
        for (Map.Entry<String, HyperlocalItemData> mapEntry : hyperlocalHashMap.entrySet()) {
            HyperlocalItemData item = mapEntry.getValue();
            // Each item turns itself into a JSON object through getJsonData.
            jsonArray.put(item.getJsonData(item));
        }
        // This stores under HyperLocalCartStr, which is separate from the key that saveMerchantData writes.
        mEditor.putString(HyperLocalCartStr, jsonArray.toString());
        mEditor.apply();
    }

    /**
     * Parses the stored merchant item JSON into a list, keeping array order.
     */
    public ArrayList<HyperlocalItemData> readMerchantData() {
        ArrayList<HyperlocalItemData> arrayListHyperlocal = new ArrayList<>();

        HyperlocalItemData hyperlocalItemDataRow;
        // A built-in JSON array of six item objects, returned as the parsed list when no merchant
        // data has been saved.
        String defaultString = "[\n" +
                "{\"code\":\"cc01\",\"category\":\"Hair Oil\",\"category_id\":\"xx00\",\"brand\":\"Patanjali\",\"name\":\"Kesh Kanti Hair Oil\",\"description\":\"100 ML\",\"price\":\"100\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"isFeatured\":true},\n" +
                "{\"code\":\"cc02\",\"category\":\"Biscuits&Snacks\",\"category_id\":\"BS00\",\"brand\":\"Parle\",\"name\":\"Parle-G Original Gluco Biscuit\",\"description\":\"800 GM\",\"price\":\"65\",\"product_image\":\"http://www.bellcart.in/image/cache/data/Biscuits/parle-biscuitts-550x550w.png\",\"isFeatured\":true},\n" +
                "{\"code\":\"cc03\",\"category\":\"Household Needs\",\"category_id\":\"HN00\",\"brand\":\"Tide\",\"name\":\"Tide Plus Extra Power Lemon & Mint Detergent Powder - Get 8 kg Free\",\"description\":\"8Kg\",\"price\":\"65\",\"product_image\":\"http://pngimg.com/uploads/washing_powder/washing_powder_PNG44.png\",\"isFeatured\":true},\n" +
                "{\"code\":\"cc04\",\"category\":\"Bevrage\",\"category_id\":\"BV07\",\"brand\":\"Coca Cola\",\"name\":\"Coca-Cola Soft Drink (Bottle)\",\"description\":\"1.2L\",\"price\":\"55\",\"product_image\":\"https://www.pngfind.com/pngs/m/127-1270989_coca-cola-pet-bottle-coca-cola-2-lt.png\",\"isFeatured\":true},\n" +
                "{\"code\":\"cc05\",\"category\":\"Noodels,Sauces&InstantFood\",\"category_id\":\"BV07\",\"brand\":\"Maggi\",\"name\":\"Maggi Masala Noodles (Bottle)\",\"description\":\"70g\",\"price\":\"12\",\"product_image\":\"https://imgbin.com/png/1n64xK1b/instant-noodle-indian-cuisine-maggi-noodles-png\",\"isFeatured\":true},\n" +
                "{\"code\":\"cc06\",\"category\":\"Noodels,Sauces&InstantFood\",\"category_id\":\"tV07\",\"brand\":\"Maggi\",\"name\":\"Kissan fresh tamato kechtup \",\"description\":\"500g\",\"price\":\"47\",\"product_image\":\"https://png2.kisspng.com/sh/c13e9107b75e62ef92c0a92df84b9b5c/L0KzQYm3VsI6N6p0j5H0aYP2gLBuTftmfJRtjeI2ZnzkhrF5Tftqe6Rmhp8AYkO5dLW3VsFnOGJmSZC7NkK8RoS4UME2O2E4SqQ6OEK0Qoi1kP5o/kisspng-ketchup-flavor-kissan-5b36dd061f01a1.262963101530322182127.png\",\"isFeatured\":true}]";
        String string = mPrefs.getString(HyperLocalDataStr, defaultString);
        JSONArray jsonArray;
        try {
            // A JSONException stops the loop. Items parsed before the failure stay in the returned
            // list, so bad input gives a partial list rather than an empty one.
            jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJavaData builds each item from one JSON object of the array.
                hyperlocalItemDataRow = new HyperlocalItemData().getJavaData(jsonArray.getJSONObject(i));
                arrayListHyperlocal.add(hyperlocalItemDataRow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Never null. The list is empty only when the array is empty or its first element fails to
        // parse.
        return arrayListHyperlocal;
    }

    /**
     * Rebuilds the cart map with each item's code as its key. If two stored items share a code,
     * the later one replaces the earlier. With nothing saved, the default "[]" gives an empty map.
     */
    public HashMap<String, HyperlocalItemData> readCartData() {
        HashMap<String, HyperlocalItemData> hashMapHyperlocal = new HashMap<>();

        HyperlocalItemData hyperlocalItemDataRow;

        String defaultString = "[]";

        String string = mPrefs.getString(HyperLocalCartStr, defaultString);
        // Logs the raw stored cart text before parsing.
        Log.i("readCartData", "" + string);
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                hyperlocalItemDataRow = new HyperlocalItemData().getJavaData(jsonArray.getJSONObject(i));
                // Keying by code is what lets the map written by saveCartData come back with the
                // same keys, as long as the map was keyed by code.
                hashMapHyperlocal.put(hyperlocalItemDataRow.code, hyperlocalItemDataRow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMapHyperlocal;
    }

    /**
     * Reads the same cart text as readCartData but keeps every item and the stored array order,
     * including items with the same code.
     */
    public ArrayList<HyperlocalItemData> readCartDataArrayList() {
        ArrayList<HyperlocalItemData> arrayList = new ArrayList<>();

        HyperlocalItemData hyperlocalItemDataRow;

        String defaultString = "[]";
        // An unsaved cart gives "[]" and an empty list.
        String string = mPrefs.getString(HyperLocalCartStr, defaultString);
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                hyperlocalItemDataRow = new HyperlocalItemData().getJavaData(jsonArray.getJSONObject(i));
                arrayList.add(hyperlocalItemDataRow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }


    /**
     * Reads the ride, delivery and concierge rate cards from literal keys, with three ride fields
     * and five fields for each of the other two. Every field defaults to "0", so an unsaved card
     * reads as all zeros.
     */
    public RateCardData readRateCard() {
        RateCardData rateCardData = new RateCardData();

        //RateCardRides
        rateCardData.mRideRateCard.baseFare = mPrefs.getString("RideRateCard_baseFare", "0");
        rateCardData.mRideRateCard.baseFareKm = mPrefs.getString("RideRateCard_baseFareKm", "0");
        rateCardData.mRideRateCard.ratePerKm = mPrefs.getString("RideRateCard_ratePerKm", "0");
        //DeliveryCard
        rateCardData.mDeliveryCard.baseDeliveryCharge = mPrefs.getString("DeliveryCard_baseDeliveryCharge", "0");
        rateCardData.mDeliveryCard.baseDeliveryChargeKm = mPrefs.getString("DeliveryCard_baseDeliveryChargeKm", "0");
        rateCardData.mDeliveryCard.ratePerKm = mPrefs.getString("DeliveryCard_ratePerKm", "0");
        rateCardData.mDeliveryCard.maxWeight = mPrefs.getString("DeliveryCard_maxWeight", "0");
        rateCardData.mDeliveryCard.maxCount = mPrefs.getString("DeliveryCard_maxCount", "0");
        //ConciergeCard
        rateCardData.mConciergeCard.baseDeliveryCharge = mPrefs.getString("ConciergeCard_baseDeliveryCharge", "0");
        rateCardData.mConciergeCard.baseDeliveryChargeKm = mPrefs.getString("ConciergeCard_baseDeliveryChargeKm", "0");
        rateCardData.mConciergeCard.ratePerKm = mPrefs.getString("ConciergeCard_ratePerKm", "0");
        rateCardData.mConciergeCard.maxWeight = mPrefs.getString("ConciergeCard_maxWeight", "0");
        rateCardData.mConciergeCard.maxCount = mPrefs.getString("ConciergeCard_maxCount", "0");
        // Returns the new object filled from storage; nothing is cached between calls.
        return rateCardData;
    }

    /**
     * Writes the same literal keys that readRateCard reads, in one apply. If a key is renamed
     * here, the same key must be renamed there.
     */
    public void saveRateCard(RateCardData rateCardData) {

        //RateCardRides
        mEditor.putString("RideRateCard_baseFare", rateCardData.mRideRateCard.baseFare);
        mEditor.putString("RideRateCard_baseFareKm", rateCardData.mRideRateCard.baseFareKm);
        mEditor.putString("RideRateCard_ratePerKm", rateCardData.mRideRateCard.ratePerKm);
        //DeliveryCard
        mEditor.putString("DeliveryCard_baseDeliveryCharge", rateCardData.mDeliveryCard.baseDeliveryCharge);
        mEditor.putString("DeliveryCard_baseDeliveryChargeKm", rateCardData.mDeliveryCard.baseDeliveryChargeKm);
        mEditor.putString("DeliveryCard_ratePerKm", rateCardData.mDeliveryCard.ratePerKm);
        mEditor.putString("DeliveryCard_maxWeight", rateCardData.mDeliveryCard.maxWeight);
        mEditor.putString("DeliveryCard_maxCount", rateCardData.mDeliveryCard.maxCount);
        //ConciergeCard
        mEditor.putString("ConciergeCard_baseDeliveryCharge", rateCardData.mConciergeCard.baseDeliveryCharge);
        mEditor.putString("ConciergeCard_baseDeliveryChargeKm", rateCardData.mConciergeCard.baseDeliveryChargeKm);
        mEditor.putString("ConciergeCard_ratePerKm", rateCardData.mConciergeCard.ratePerKm);
        mEditor.putString("ConciergeCard_maxWeight", rateCardData.mConciergeCard.maxWeight);
        mEditor.putString("ConciergeCard_maxCount", rateCardData.mConciergeCard.maxCount);

        mEditor.apply();
    }

    // Read and save series of offers which can be availed
    public void saveSyvitraOffers(String data) {
        // commit blocks the calling thread until the offers text is written.
        mEditor.putString("SyvitraOffers", data);
        mEditor.commit();
    }

    public String readSyvitraOffers() {
        // Unsaved offers come back as "[]", which parses as an empty JSON array.
        return mPrefs.getString("SyvitraOffers", "[]");
    }

    // Read and write cancel ride reasons
    public void saveCancelRideReasons(String params) {
        // Stores the reasons text as given.
        mEditor.putString(CancelRideReasons, params);
        mEditor.apply();
    }

    public String readCancelRideReasons() {
        // Returns "" when no reasons have been saved.
        return mPrefs.getString(CancelRideReasons, "");
    }

    // Read and write feedback options
    public void saveFeedbackOptions(String params) {
        // Stores the feedback text as given.
        mEditor.putString(FeedbackStatements, params);
        mEditor.apply();
    }

    public String readFeedbackOptions() {
        // A built-in three-entry JSON array of reason objects, returned until saveFeedbackOptions
        // stores something else.
        String defaultFeedbackOptions = "[{\"reason\":\"Rider reached pickup location on time\"}, {\"reason\":\"The rider was neat and well behaved.\"}, {\"reason\":\"The rider was neat and well behaved.\"}]";
        return mPrefs.getString(FeedbackStatements, defaultFeedbackOptions);
    }

    public void setFcmTokenStatus(boolean isSaved) {
        // Records whether the FCM token has been saved. The flag is stored separately from the
        // token text.
        mEditor.putBoolean(FCM_TokenStatus, isSaved);
        mEditor.apply();
    }

    public boolean readFcmTokenStatus() {
        // The token status reads false until setFcmTokenStatus(true) is called.
        return mPrefs.getBoolean(FCM_TokenStatus, false);
    }

    public void setFcmToken(String fcmToken) {
        // Stores the token text that readFcmToken returns.
        mEditor.putString(FCM_TokenStr, fcmToken);
        mEditor.apply();
    }

    public String readFcmToken() {
        // Returns "" when no token has been set.
        return mPrefs.getString(FCM_TokenStr, "");
    }

    /**
     * Appends one entry to the delivery log kept as a JSON array. Each entry holds StatusInt,
     * StatusStr, Time and three lines of text. Both branches build the same entry; they differ
     * only in whether the array starts empty or from the stored text.
     */
    public void saveDeliveryLog(DeliveryLogData deliveryLogData) {
        String defaultValue = "";
        // A missing log and a log reset by clearDeliveryLog both read as "" here.
        String deliveryLogStr = mPrefs.getString(DeliveryLog, defaultValue);
        // Empty text is not valid JSON, so the empty case needs a new array rather than parsing.
        if (deliveryLogStr.isEmpty()) {
            JSONArray jsonArray;
            try {
                // First entry: the stored log becomes a one-element array.
                jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("StatusInt", deliveryLogData.StatusInt);
                jsonObject.put("StatusStr", deliveryLogData.StatusStr);
                jsonObject.put("Time", deliveryLogData.Time);
                jsonObject.put("Line1", deliveryLogData.Line1);
                jsonObject.put("Line2", deliveryLogData.Line2);
                jsonObject.put("Line3", deliveryLogData.Line3);
                jsonArray.put(jsonObject);
                deliveryLogStr = jsonArray.toString();
                // The new log text replaces the stored one, and apply sends it to storage.
                mEditor.putString(DeliveryLog, deliveryLogStr);
                mEditor.apply();
            } catch (JSONException e) {
                // If building the entry fails, the apply above is skipped and nothing is stored.
                e.printStackTrace();
            }
        } else {
            JSONArray jsonArray;
            try {
                // Parses the existing log. Stored text that is not a JSON array throws, the new
                // entry is dropped and the stored log stays unchanged.
                jsonArray = new JSONArray(deliveryLogStr);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("StatusInt", deliveryLogData.StatusInt);
                jsonObject.put("StatusStr", deliveryLogData.StatusStr);
                jsonObject.put("Time", deliveryLogData.Time);
                jsonObject.put("Line1", deliveryLogData.Line1);
                jsonObject.put("Line2", deliveryLogData.Line2);
                jsonObject.put("Line3", deliveryLogData.Line3);
                // put adds at the end, so entries keep the order of the calls. After three saves
                // the array holds three entries.
                jsonArray.put(jsonObject);
                deliveryLogStr = jsonArray.toString();
                mEditor.putString(DeliveryLog, deliveryLogStr);
                mEditor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the raw log JSON, or "" when nothing has been logged or after clearDeliveryLog.
     */
    public String readDeliveryLog() {
        return mPrefs.getString(DeliveryLog, "");
    }

    /**
     * Stores "" rather than removing the key, which sends the next saveDeliveryLog call into its
     * first-entry branch.
     */
    public void clearDeliveryLog() {
        mEditor.putString(DeliveryLog, "");
        mEditor.apply();
    }

    /**
     * Each field defaults to "" when missing.
     */
    public HyperlocalData readHyperlocalData() {
        HyperlocalData hyperlocalData = new HyperlocalData();
        hyperlocalData.mapData = mPrefs.getString(MapData, "");
        hyperlocalData.thelaCats = mPrefs.getString(ThelaCats, "");
        hyperlocalData.merchantCats = mPrefs.getString(MerchantCats, "");
        return hyperlocalData;
    }

    /**
     * The three hyperlocal strings are written with commit, which blocks until they are stored.
     */
    public void saveHyperlocalData(HyperlocalData hyperlocalData) {
        mEditor.putString(MapData, hyperlocalData.mapData);
        mEditor.putString(ThelaCats, hyperlocalData.thelaCats);
        mEditor.putString(MerchantCats, hyperlocalData.merchantCats);
        mEditor.commit();

    }

    /**
     * Each field defaults to "" when missing.
     */
    public RentalDataJson readRentalData() {
        RentalDataJson rentalData = new RentalDataJson();
        rentalData.listedVehicleData = mPrefs.getString(RentalData, "");
        rentalData.hubsData = mPrefs.getString(HubsData, "");
        rentalData.dropHubs = mPrefs.getString(DropHubs, "");
        return rentalData;
    }

    /**
     * Writes the listed-vehicle and hub text with commit.
     */
    public void saveRentalData(RentalDataJson rentalData) {
        mEditor.putString(RentalData, rentalData.listedVehicleData);
        mEditor.putString(HubsData, rentalData.hubsData);
        mEditor.putString(DropHubs, rentalData.dropHubs);
        mEditor.commit();
    }

    /**
     * Every flag defaults to true, so before the first save every promotion type reads as new.
     */
    public PromotionsData readPromotionData() {
        PromotionsData promotionsData = new PromotionsData();
        promotionsData.isNewPromotion = mPrefs.getBoolean(isNewPromotion, true);
        promotionsData.isNewFreeRide = mPrefs.getBoolean(isNewFreeRide, true);
        promotionsData.isNewLoyaltyCoupon = mPrefs.getBoolean(isNewLoyaltyCoupon, true);
        promotionsData.isNewNotification = mPrefs.getBoolean(isNewNotification, true);
        promotionsData.isNewOffer = mPrefs.getBoolean(isNewOffer, true);
        return promotionsData;
    }

    /**
     * Writes all five flags with commit. Callers usually pass the object from readPromotionData
     * after changing some flags.
     */
    public void savePromotionsData(PromotionsData promotionsData) {
        mEditor.putBoolean(isNewPromotion, promotionsData.isNewPromotion);
        mEditor.putBoolean(isNewFreeRide, promotionsData.isNewFreeRide);
        mEditor.putBoolean(isNewLoyaltyCoupon, promotionsData.isNewLoyaltyCoupon);
        mEditor.putBoolean(isNewNotification, promotionsData.isNewNotification);
        mEditor.putBoolean(isNewOffer, promotionsData.isNewOffer);
        mEditor.commit();
    }

    /**
     * Fills the four per-service coupon groups inside one RedeemCouponData. The applied flags
     * default to false and the titles and applied-coupon text to "".
     */
    public RedeemCouponData readCouponData() {
        RedeemCouponData couponData = new RedeemCouponData();

        couponData.RideCouponData.isCouponApplied = mPrefs.getBoolean(isCouponApplied_Rides, false);
        couponData.RideCouponData.appliedCouponTitle = mPrefs.getString(appliedCouponTitle_Rides, "");
        couponData.RideCouponData.appliedCouponStr = mPrefs.getString(appliedCouponStr_Rides, "");
        // When nothing has been saved, each service's couponList falls back to a fixed three-entry
        // JSON array of coupon objects.
        couponData.RideCouponData.couponList = mPrefs.getString(couponList_Rides, "[{\"title\":\"20% Off on Ride Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX006\"},{\"title\":\"20% Off on Concierge Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX100\"},{\"title\":\"20% Off on Concierge Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX100\"}]");

        couponData.HyperLocalCouponData.isCouponApplied = mPrefs.getBoolean(isCouponApplied_HyperLocal, false);
        couponData.HyperLocalCouponData.appliedCouponTitle = mPrefs.getString(appliedCouponTitle_HyperLocal, "");
        couponData.HyperLocalCouponData.appliedCouponStr = mPrefs.getString(appliedCouponStr_HyperLocal, "");
        couponData.HyperLocalCouponData.couponList = mPrefs.getString(couponList_HyperLocal, "[{\"title\":\"20% Off on HyperLocal Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX100\"},{\"title\":\"20% Off on Concierge Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX100\"},{\"title\":\"20% Off on Concierge Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX100\"}]");

        couponData.FoodCouponData.isCouponApplied = mPrefs.getBoolean(isCouponApplied_Food, false);
        couponData.FoodCouponData.appliedCouponTitle = mPrefs.getString(appliedCouponTitle_Food, "");
        couponData.FoodCouponData.appliedCouponStr = mPrefs.getString(appliedCouponStr_Food, "");
        couponData.FoodCouponData.couponList = mPrefs.getString(couponList_Food, "[{\"title\":\"20% Off on Food Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX007\"},{\"title\":\"20% Off on Concierge Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX100\"},{\"title\":\"20% Off on Concierge Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX100\"}]");

        couponData.ConciergeCouponData.isCouponApplied = mPrefs.getBoolean(isCouponApplied_Concierge, false);
        couponData.ConciergeCouponData.appliedCouponTitle = mPrefs.getString(appliedCouponTitle_Concierge, "");
        couponData.ConciergeCouponData.appliedCouponStr = mPrefs.getString(appliedCouponStr_Concierge, "");
        couponData.ConciergeCouponData.couponList = mPrefs.getString(couponList_Concierge, "[{\"title\":\"20% Off on Concierge Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX008\"},{\"title\":\"20% Off on Concierge Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX100\"},{\"title\":\"20% Off on Concierge Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX100\"}]");

        return couponData;
    }

    /**
     * Writes all four services' coupon state at once with commit. Updating one service still needs
     * a full object, or the other services are overwritten.
     */
    public void saveCouponData(RedeemCouponData couponData) {

        mEditor.putBoolean(isCouponApplied_Rides, couponData.RideCouponData.isCouponApplied);
        mEditor.putString(appliedCouponTitle_Rides, couponData.RideCouponData.appliedCouponTitle);
        mEditor.putString(appliedCouponStr_Rides, couponData.RideCouponData.appliedCouponStr);
        mEditor.putString(couponList_Rides, couponData.RideCouponData.couponList);

        mEditor.putBoolean(isCouponApplied_HyperLocal, couponData.HyperLocalCouponData.isCouponApplied);
        mEditor.putString(appliedCouponTitle_HyperLocal, couponData.HyperLocalCouponData.appliedCouponTitle);
        mEditor.putString(appliedCouponStr_HyperLocal, couponData.HyperLocalCouponData.appliedCouponStr);
        mEditor.putString(couponList_HyperLocal, couponData.HyperLocalCouponData.couponList);

        mEditor.putBoolean(isCouponApplied_Food, couponData.FoodCouponData.isCouponApplied);
        mEditor.putString(appliedCouponTitle_Food, couponData.FoodCouponData.appliedCouponTitle);
        mEditor.putString(appliedCouponStr_Food, couponData.FoodCouponData.appliedCouponStr);
        mEditor.putString(couponList_Food, couponData.FoodCouponData.couponList);

        mEditor.putBoolean(isCouponApplied_Concierge, couponData.ConciergeCouponData.isCouponApplied);
        mEditor.putString(appliedCouponTitle_Concierge, couponData.ConciergeCouponData.appliedCouponTitle);
        mEditor.putString(appliedCouponStr_Concierge, couponData.ConciergeCouponData.appliedCouponStr);
        mEditor.putString(couponList_Concierge, couponData.ConciergeCouponData.couponList);

        // commit blocks until all sixteen coupon entries are written.
        mEditor.commit();
    }

    public void saveLastPoiId(String poiId) {
        // Stores the point-of-interest ID as given.
        mEditor.putString(LastPoiId, poiId);
        mEditor.apply();
    }

    /**
     * Returns "" when no ID has been saved.
     */
    public String readLastPoiId() {
        return mPrefs.getString(LastPoiId, "");
    }

    /**
     * Stores four merchant text fields from the rental package's sharedPreferenceValues in one
     * apply.
     */
    public void saveMerchantDetails(sharedPreferenceValues sharedPreferenceValues) {
        mEditor.putString(MerchantName, sharedPreferenceValues.Merchant_name);
        mEditor.putString(MerchantImg, sharedPreferenceValues.Merchant_image);
        mEditor.putString(MerchantAddress, sharedPreferenceValues.Merchant_Address);
        mEditor.putString(MerchantDistance, sharedPreferenceValues.Merchant_distance);

        mEditor.apply();
    }

    /**
     * Rebuilds a sharedPreferenceValues object, with each merchant field defaulting to "".
     */
    public sharedPreferenceValues readMerchanbtDetails() {
        sharedPreferenceValues sharedPreferenceValues = new sharedPreferenceValues();

        sharedPreferenceValues.Merchant_name = mPrefs.getString(MerchantName, "");
        sharedPreferenceValues.Merchant_image = mPrefs.getString(MerchantImg, "");
        sharedPreferenceValues.Merchant_Address = mPrefs.getString(MerchantAddress, "");
        sharedPreferenceValues.Merchant_distance = mPrefs.getString(MerchantDistance, "");

        return sharedPreferenceValues;
    }

    public void saveFreeRide(boolean Free_RideStatus_val) {
        // Stores the free-ride flag that readFreeRide returns.
        mEditor.putBoolean(Free_RideStatus, Free_RideStatus_val);
        mEditor.apply();
    }

    /**
     * The Integer argument is unboxed into putInt, so a null argument throws NullPointerException.
     */
    public void saveFreeRideCount(Integer Free_RideCount_val) {
        mEditor.putInt(Free_RideCount, Free_RideCount_val);
        mEditor.apply();
    }

    /**
     * Writes the "Wallet_Balance" entry, not the "walletBalance" entry from the ride snapshot.
     */
    public void saveWalletBalance(String Wallet_Balance_val) {
        mEditor.putString(Wallet_Balance, Wallet_Balance_val);
        mEditor.apply();
    }
    public void saveSubscriptionAmount(String Subscription_Amount_Val) {
        // Stores the subscription amount text.
        mEditor.putString(Subscription_amount, Subscription_Amount_Val);
        mEditor.apply();
    }

    public void saveDiscountValue(String Discount_Value_val) {
        // Stores the discount text under Discount_value.
        mEditor.putString(Discount_value, Discount_Value_val);
        mEditor.apply();
    }

    /**
     * Stores the text under Time_required, whose key string is "Time_Required". readTimeRequired
     * reads it back.
     */
    public void savetime(String Time_Required_val) {
        mEditor.putString(Time_required, Time_Required_val);
        mEditor.apply();
    }
    /**
     * Stores six invoice amounts as text with String.valueOf. For example, 120.0 is stored as
     * "120.0" and 9.5 as "9.5". readFOODINVOICE returns these strings unchanged.
     */
    public void saveFoodInvoice(double costItem, double cgstValue, double sgstValue, double deliveryValue, double discountValue, double grandTotalValue)
    {
        mEditor.putString(COST_ITEM_VAL, String.valueOf(costItem));
        mEditor.putString(CGST_VAL, String.valueOf(cgstValue));
        mEditor.putString(SGST_VAL, String.valueOf(sgstValue));
        mEditor.putString(DELIVERY_VAL, String.valueOf(deliveryValue));
        mEditor.putString(DISOUNT_VAL_VAL, String.valueOf(discountValue));
        mEditor.putString(Grand_TOTAL_VAL, String.valueOf(grandTotalValue));
        mEditor.apply();

    }
    /**
     * The free-ride flag defaults to false.
     */
    public boolean readFreeRide() {
        return mPrefs.getBoolean(Free_RideStatus,false);

    }
    /**
     * The count defaults to 0 and is boxed into an Integer on return.
     */
    public Integer readFreeRideCount() {
       return mPrefs.getInt(Free_RideCount,0);
    }
    public String readWalletBalance() {
        // Defaults to "0", while the ride snapshot's walletBalance defaults to "-1".
        return mPrefs.getString(Wallet_Balance,"0");
    }
    public String readTimeRequired() {
        // These amount and time reads default to "0" when nothing is stored.
        return mPrefs.getString(Time_required,"0");
    }
    public String readSubscriptionAmount() {
        return mPrefs.getString(Subscription_amount,"0");
    }
    public String readDiscountValue() {
        return mPrefs.getString(Discount_value,"0");
    }
    /**
     * Fills the six food invoice fields of a new sharedPreferenceValues, each defaulting to ""
     * when saveFoodInvoice has not run.
     */
    public sharedPreferenceValues readFOODINVOICE()
    {
     sharedPreferenceValues sharedPreferenceValues = new sharedPreferenceValues();
     sharedPreferenceValues.Item_COST_VAL_FOOD=mPrefs.getString(COST_ITEM_VAL,"");
        sharedPreferenceValues.DELIERY_FOOD=mPrefs.getString(DELIVERY_VAL,"");

    sharedPreferenceValues.CGST_FOOD=mPrefs.getString(CGST_VAL,"");
        sharedPreferenceValues.SGST_FOOD=mPrefs.getString(SGST_VAL,"");
        sharedPreferenceValues.DISCOUNT_FOOD=mPrefs.getString(DISOUNT_VAL_VAL,"");
        sharedPreferenceValues.GRAND_TOTAL_FOOD=mPrefs.getString(Grand_TOTAL_VAL,"");
        return sharedPreferenceValues;
    }
    /**
     * Parses the stored brands JSON into a JSONObject, or a built-in object with vehicleBrands,
     * motorcycleBrands and scooterBrands arrays when nothing is saved.
     */
    public JSONObject readBrandsAndVehicles() {
        String defaultString = "\n" +
                "{\"vehicleBrands\":[{\"brandName\":\"ISUZU2\" ,\"brandVehicles\":[{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"},{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"},{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"}] },{\"name\":\"ISUZU\",\"brandVehicles\":[{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"},{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"},{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"}]}], \"motorcycleBrands\":[{\"brandName\":\"Royal Enfield\",\"brandVehicles\":[{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"},{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"},{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"}]},{\"name\":\"Royal Enfield\",\"brandVehicles\":[{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"},{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"},{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"}]}],\"scooterBrands\":[{\"brandName\":\"Honda\",\"brandVehicles\":[{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"},{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"},{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"}]},{\"name\":\"Honda\",\"brandVehicles\":[{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"},{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"},{\"vehicleName\":\"VCross\",\"brandName\":\"ISUZU\",\"type\":\"car\"}]}]}\n";
        String jsonStr = mPrefs.getString(brandsAndVehicles, defaultString);
        // This local takes the name of the static key constant, which is why the read above runs
        // first, before the local hides the constant.
        JSONObject brandsAndVehicles = null;
        try {
            brandsAndVehicles = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null if the stored text is not a valid JSON object.
        return brandsAndVehicles;

    }

    public void saveBrandsAndVehicles(String brandsAndVehicles) {
        // The parameter hides the static key of the same name, so the class-qualified name is
        // needed. Without it, the JSON text itself would be used as the key.
        mEditor.putString(SharedPreferencesHandler.brandsAndVehicles, brandsAndVehicles);
        mEditor.commit();
    }

    public void saveOwnerVehicleListing(String ownerListingData){
        // Qualified for the same reason: the parameter hides the key constant. commit blocks until
        // the write is done.
        mEditor.putString(SharedPreferencesHandler.ownerListingData, ownerListingData);
        mEditor.commit();
    }

    public String readOwnerVehicleListing(){
        // Returns "" when no owner listing has been saved.
        return mPrefs.getString(ownerListingData, "");
    }

    public void saveRentalBookingData(String rentalBookingData){
        // The parameter hides the key constant, so the class-qualified name selects the key. The
        // text is stored unparsed.
        mEditor.putString(SharedPreferencesHandler.rentalBookingData, rentalBookingData);
        mEditor.commit();
    }

    /**
     * Parses the stored booking JSON into a RentalBookingData. Any missing or mistyped field
     * discards the whole object and returns null.
     */
    public RentalBookingData readRentalBooking(){
        RentalBookingData rentalBookingData = new RentalBookingData();
        String defaultValue = "";
        // A missing booking gives "", which the parse below rejects.
        String bookingDetails = mPrefs.getString(SharedPreferencesHandler.rentalBookingData, defaultValue);
        JSONObject jsonObject;
        try {
            // new JSONObject("") throws JSONException, so with no saved booking this method
            // returns null.
            jsonObject = new JSONObject(bookingDetails);
            rentalBookingData.bookingId = jsonObject.getString("bookingID");
            rentalBookingData.transactionId = jsonObject.getString("transactionID");
            // getInt, getLong and getDouble accept numbers or numeric strings. Other values throw
            // and lead to the null result.
            rentalBookingData.paymentStatus = jsonObject.getInt("paymentStatus");

            // Requires a "vehicleDetails" object, plus "ownerDetails", "syvitraDetails",
            // "borrowDetails" and "addressDetails" below. Each is looked up again for every field
            // it supplies.
            rentalBookingData.vehicleId = jsonObject.getJSONObject("vehicleDetails").getString("vehicleId");
            rentalBookingData.vehicleImage = jsonObject.getJSONObject("vehicleDetails").getString("vehicleImage");
            rentalBookingData.vehicleModel = jsonObject.getJSONObject("vehicleDetails").getString("vehicleModel");
            rentalBookingData.vehicleBrand = jsonObject.getJSONObject("vehicleDetails").getString("vehicleBrand");
            rentalBookingData.vehicleNumber = jsonObject.getJSONObject("vehicleDetails").getString("vehicleNumber");
            rentalBookingData.vehicleRc = jsonObject.getJSONObject("vehicleDetails").getString("vehicleRc");
            rentalBookingData.vehiclePollution = jsonObject.getJSONObject("vehicleDetails").getString("vehiclePollution");

            rentalBookingData.ownerId = jsonObject.getJSONObject("ownerDetails").getString("ownerId");
            rentalBookingData.ownerName = jsonObject.getJSONObject("ownerDetails").getString("ownerName");
            rentalBookingData.ownerImage = jsonObject.getJSONObject("ownerDetails").getString("ownerImage");
            rentalBookingData.ownerContact = jsonObject.getJSONObject("ownerDetails").getString("ownerContact");

            rentalBookingData.status = jsonObject.getJSONObject("syvitraDetails").getString("status");
            rentalBookingData.statusDescription = jsonObject.getJSONObject("syvitraDetails").getString("statusDescription");
            rentalBookingData.otp = jsonObject.getJSONObject("syvitraDetails").getString("otp");
            rentalBookingData.syvitraContact = jsonObject.getJSONObject("syvitraDetails").getString("syvitraContact");

            rentalBookingData.borrowerId = jsonObject.getJSONObject("borrowDetails").getString("borrowerId");
            rentalBookingData.startDateStr = jsonObject.getJSONObject("borrowDetails").getString("startDateStr");
            rentalBookingData.startTimeStr = jsonObject.getJSONObject("borrowDetails").getString("startTimeStr");
            rentalBookingData.startTime = jsonObject.getJSONObject("borrowDetails").getLong("startTime");
            rentalBookingData.endTime = jsonObject.getJSONObject("borrowDetails").getLong("endTime");
            rentalBookingData.endDateStr = jsonObject.getJSONObject("borrowDetails").getString("endDateStr");
            rentalBookingData.endTimeStr = jsonObject.getJSONObject("borrowDetails").getString("endTimeStr");
            rentalBookingData.noOfDays = jsonObject.getJSONObject("borrowDetails").getInt("noOfDays");

            rentalBookingData.pickAddress = jsonObject.getJSONObject("addressDetails").getString("pickAddress");
            rentalBookingData.pickLat = jsonObject.getJSONObject("addressDetails").getDouble("pickLat");
            rentalBookingData.pickLon = jsonObject.getJSONObject("addressDetails").getDouble("pickLon");
            rentalBookingData.dropAddress = jsonObject.getJSONObject("addressDetails").getString("dropAddress");
            rentalBookingData.dropLat = jsonObject.getJSONObject("addressDetails").getDouble("dropLat");
            rentalBookingData.dropLon = jsonObject.getJSONObject("addressDetails").getDouble("dropLon");
        } catch (JSONException e) {
            e.printStackTrace();
            // Any partially filled object is thrown away, so callers get either a complete booking
            // or null.
            rentalBookingData = null;
        }

        return rentalBookingData;
    }

    /**
     * Appends one address object to the stored "addressJA" array. Existing entries keep their
     * positions, so indexes from readAddress stay valid for updateAddressUsageIndex.
     */
    public void saveAddress(JSONObject jsonObject){
        try {
            // With nothing saved, "[]" gives an empty array, and the first address lands at index
            // 0.
            JSONArray jsonArray = new JSONArray(mPrefs.getString("addressJA", "[]"));
            jsonArray.put(jsonObject);
            mEditor.putString("addressJA", jsonArray.toString());
            mEditor.apply();
        } catch (JSONException e) {
            // If the stored text is not a JSON array, the address is dropped and the stored array
            // stays unchanged.
            e.printStackTrace();
        }

    }
    /**
     * Replaces the address at the given position of the stored array, using an index taken from
     * readAddress.
     */
    public void updateAddressUsageIndex(JSONObject updatedJsonObject, int indexInSharedPrefs){
        try {
            Log.i("UpdateAddressUsage", " SharedPrefsIndex: "+indexInSharedPrefs);
            Log.i("UpdateAddressUsage", updatedJsonObject.toString());
            JSONArray jsonArray = new JSONArray(mPrefs.getString("addressJA", "[]"));
            // org.json put at an index overwrites that slot. An index past the end pads the array
            // with nulls up to it, and a negative index throws JSONException, so nothing is
            // written.
            jsonArray.put(indexInSharedPrefs, updatedJsonObject);
            mEditor.putString("addressJA", jsonArray.toString());
            mEditor.apply();
            Log.i("UpdateAddressUsage", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the stored address array and returns an empty array when nothing was saved.
     */
    public JSONArray readAddress(){
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(mPrefs.getString("addressJA", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null only when the stored text is not a valid JSON array.
        return jsonArray;
    }


}
