/*
 * Holds the state of one ride in mutable public fields and has no methods. It covers customer and
 * rider identity, the chosen merchant, start and end location fixes, requested items, documents,
 * OTPs, payment choice and the cost breakdown.
 */
package com.syvitra.DataModels;

public class RideStatusData {

    public  String customerName;
    public  String customerNumber;

    public  String riderID;
    public  String rideID;

    public  boolean selectedMerchantIsFav=false ;
    public  int selectedMerchantCategory ;
    public  boolean isMerchantActiveOnDashboard;
    public  String  selectedMerchantName;

    public  String  selectedMerchantID;
    public  String  selectedMerchantImage;
    public  String  selectedMerchantAddress;

    /**
     * Unlike the other ints, these two start non-zero (100 and 101), so a new instance is not in
     * the all-zero state.
     */
    public  int rideType=100;
    public int rideSatus =101;
    public  long Start_time;
    /**
     * Start and end coordinates, provider and accuracy are kept as Strings, so they must be parsed
     * before any distance or map math.
     */
    public  String Start_lat;
    public  String Start_lon;
    public  String Start_Provider;
    public  String Start_Accuracy;
    public  String Start_address;

    public  long End_time;
    public  String End_lat;
    public  String End_lon;
    public  String End_Provider;
    public  String End_Accuracy;
    public  String End_address;
    public  String RideTime;
    public  String RideDistance;
    public  String MapData;
    public  String wishListStr;
    public  String menuListStr;
    public  String medicalPrescription ="";

    public  int selectedPaymenntMode;
    //Documents
    public  boolean isBllApproved =false;
    public  boolean isBillPaid =false;
    public  boolean isCod= false;

    /**
     * The OTP strings default to empty rather than null, so they can be compared or shown before
     * the server fills them in.
     */
    public String otp_customerRequest="";
    public String OtpHandshakeHyperlocal="";
    public String billUrl = "https://marketplace.canva.com/MACL4_fKGGo/1/0/thumbnail_large/canva-white-and-blue-invoice-letterhead-MACL4_fKGGo.jpg";

    public String img1="";
    public String img2="";
    public String img3="";
    public String img4="";

    /**
     * The voice memo flag goes with both a file path and a Base64 copy. All three start false or
     * empty.
     */
    public boolean hasVoiceMemo=false;    public String voiceMemoPath="";
    public boolean hasPrescription=false;
    public String voiceMemoBase64="";

    /**
     * Every money amount and discount title is a String, so totals must be parsed before any
     * arithmetic. The pairs of title and amount travel together.
     */
    public String walletBalance;
    public String syvitraCash;
    public String baseCost;
    public String serviceCost;
    public String coupon_discount_title;
    public String coupon_discount;
    public String subscription_discount_title;
    public String subscription_discount;
    public String syvitra_balance_discount_title;
    public String syvitra_balance_discount;

    public String itemCost;
    public String total_discount;
    public String sub_total;
    public String cgstAmount;
    public String sgstAmount;
    public String grand_total;

    public String hyperlocalStatus;

    public boolean is_subscribed=false;
    public boolean is_deducted=false;
    /**
     * A boxed Integer preset to 500, unlike the primitive free_rides, which starts at zero.
     */
    public Integer maxValueForCod=500;

    public int free_rides;
    public String offerStr="";
    public boolean is_freeRideAvailable=false;
    public String freeRide_Title = "";
    public String freeRide_Description = "";




}
