package com.syvitra.rental.networkConnection;

/**
 * No constructor or methods are declared; the fields are read statically.
 */
public class ApiURL {

    /**
     * Default base for most url_ constants below, including the account, address, listing, booking
     * and key endpoints.
     */
    public static final String Root="https://api-one.example/br/apis/";
    public static final String Root_aadhar="https://api-one.example/br/aadhar/";
    /**
     * Root_syvitra serves the wallet, transaction and free-ride endpoints, as well as the aadhar,
     * dl and dp document updates.
     */
    public static final String Root_syvitra="https://api-two.example/";
    public static final String Root_dp="https://api-one.example/br/dp/";
    public static final String Root_dl="https://api-one.example/br/dl/";
    /**
     * Root_vp is the base for url_update_vdoc and url_update_vpic below.
     */
    public static final String Root_vp="https://api-one.example/br/vehicles/";

    /**
     * These are script names only, without a base. Each is joined to a root in the url_ block, so
     * a script can be moved to another root by editing just its url_ line.
     */
    public static final String method_registration_account="registration.php";
    public static final String method_validate_account="validate_account.php";
    public static final String method_verify_otp="verify_otp.php";
    public static final String method_getMenuList="menulist_kp.php";
    public static final String method_verify_rental_otp="verify_rental_otp1.php";
    public static final String method_verify_handover_rental_otp="verify_rental_otp2.php";
    public static final String method_add_address="add_address.php";
    public static final String method_add_listing="add_listing.php";
    public static final String method_ListingList="update_listingList.php";
    public static final String method_get_addressList="get_addressList.php";
    public static final String method_update_dob="update_dob.php";
    public static final String method_update_aadhar="update_aadhar.php";
    public static final String method_update_dl="update_dl.php";
    public static final String method_update_dp="update_dp.php";
    public static final String method_get_available="get_available.php";
    public static final String method_get_city="get_ctiy.php";
    public static final String method_get_locality="get_locality.php";
    public static final String method_get_vbrand="get_vbrand.php";
    public static final String method_get_vtype="get_vtype.php";
    public static final String method_update_vdoc="update_vdoc.php";
    /**
     * method_VehicleList and method_ListingList both hold update_ script names, and their url_
     * constants keep that mapping.
     */
    public static final String method_VehicleList="update_vehicleList.php";
    public static final String method_update_vehicle="update_vehicle.php";
    public static final String method_update_vpic="update_vpic.php";
    public static final String method_get_address="get_address.php";
    public static final String method_update_address="update_address.php";
    public static final String method_currentBookings="current_bookings.php";
    public static final String method_update_aboutme="update_aboutme.php";
    public static final String method_subscription="subscription.php";
    public static final String method_update_token="update_token.php";
    public static final String method_store_booking="store_booking.php";
    public static final String method_updateorder="update_order.php";
    public static final String method_generatekey="generate_key.php";
    public static final String method_getkey="get_key.php";
    public static final String method_handoverkey="handover_key.php";
    public static final String method_generaterkey="generate_rkey.php";
    public static final String method_reciverkey="reciver_key.php";
    public static final String method_validate_key="validate_key.php";
    public static final String method_validate_rkey="validate_rkey.php";
    public static final String method_searchOTP="searchOTP.php";
    public static final String method_recivervalidatekey="recivervalidatekey.php";
    public static final String method_receiveKeys="receiveKeys.php";
    public static final String method_wallet="wallet.php";
    public static final String method_wallet_cust="wallet_cust.php";
    public static final String method_transactionHistoryWallet="transactionHistoryWallet.php";
    public static final String method_addTransaction="addTransaction.php";
    /**
     * The numbered addTransaction names map to different scripts, addinwallet.php and
     * upgradewallet.php, not to variants of addTransaction.php.
     */
    public static final String method_addTransaction1="addinwallet.php";
    public static final String method_addTransaction2="upgradewallet.php";
    public static final String method_updateTransaction="updateTransaction.php";
    public static final String method_wallet1="cuswallet.php";
    public static final String method_paywallet="paywallet.php";
    /**
     * paywallet, paywallet_1 and paywallet_new each name a separate script; which one a request
     * reaches depends only on which constant it uses.
     */
    public static final String method_paywallet_1="paywallet1_test.php";
    public static final String method_getReceipt="getReceipt.php";
    public static final String method_freeRides="freerides.php";
    public static final String method_freeRideadd="add_freeservice.php";
    public static final String method_usefreeride="usefreeride_test.php";
    public static final String method_paywallet_new="paywallet_new.php";


    /**
     * The account, OTP, menu, address and listing endpoints all share Root.
     */
    public static final String url_registration_account = Root+method_registration_account;
    public static final String url_validate_account = Root+method_validate_account;
    public static final String url_verify_otp = Root+method_verify_otp;
    public static final String url_getMenuList = Root+method_getMenuList;
    public static final String url_verify_rental_otp = Root+method_verify_rental_otp;
    public static final String url_verify_handover_rental_otp = Root+method_verify_handover_rental_otp;
    public static final String url_add_address = Root+method_add_address;
    public static final String url_add_listing = Root+method_add_listing;
    public static final String url_ListingList = Root+method_ListingList;
    public static final String url_get_addressList=Root+method_get_addressList;
    public static final String url_update_dob=Root+method_update_dob;
    /**
     * These three updates go to Root_syvitra, unlike url_update_dob just above, which stays on
     * Root.
     */
    public static final String url_update_aadhar=Root_syvitra+method_update_aadhar;
    public static final String url_update_dl=Root_syvitra+method_update_dl;
    public static final String url_update_dp=Root_syvitra+method_update_dp;
    public static final String url_get_available=Root+method_get_available;
    public static final String url_get_city=Root+method_get_city;
    public static final String url_get_locality=Root+method_get_locality;
    public static final String url_get_vbrand=Root+method_get_vbrand;
    public static final String url_get_vtype=Root+method_get_vtype;
    public static final String url_update_vdoc=Root_vp+method_update_vdoc;
    public static final String url_VehicleList = Root+method_VehicleList;
    /**
     * url_update_vehicle uses Root while url_update_vpic below uses Root_vp, so these two vehicle
     * endpoints go to different paths on the same host.
     */
    public static final String url_update_vehicle = Root+method_update_vehicle;
    public static final String url_update_vpic=Root_vp+method_update_vpic;
    public static final String url_get_address=Root+method_get_address;
    public static final String url_update_address=Root+method_update_address;
    public static final String url_currentBookings=Root+method_currentBookings;
    public static final String url_update_aboutme=Root+method_update_aboutme;
    public static final String url_subscription=Root+method_subscription;
    public static final String url_update_token=Root+method_update_token;
    public static final String url_store_booking=Root+method_store_booking;
    public static final String url_updateorder=Root+method_updateorder;
    /**
     * The key and OTP endpoints from here through url_receiveKeys all use Root.
     */
    public static final String url_generatekey=Root+method_generatekey;
    public static final String url_getkey=Root+method_getkey;
    public static final String url_handoverkey=Root+method_handoverkey;
    public static final String url_generaterkey=Root+method_generaterkey;
    public static final String url_reciverkey=Root+method_reciverkey;
    public static final String url_validate_key=Root+method_validate_key;
    public static final String url_validate_rkey=Root+method_validate_rkey;
    public static final String url_searchOTP=Root+method_searchOTP;
    public static final String url_recivervalidatekey=Root+method_recivervalidatekey;
    public static final String url_receiveKeys=Root+method_receiveKeys;
    /**
     * From here the wallet and transaction endpoints switch to Root_syvitra, a different host from
     * Root, so changing Root does not move them.
     */
    public static final String url_wallet=Root_syvitra+method_wallet;
    public static final String url_wallet_cust=Root_syvitra+method_wallet_cust;
    public static final String url_transactionHistoryWallet=Root_syvitra+method_transactionHistoryWallet;
    public static final String url_addTransaction=Root_syvitra+method_addTransaction;
    public static final String url_addTransaction1=Root_syvitra+method_addTransaction1;
    public static final String url_addTransaction2=Root_syvitra+method_addTransaction2;
    public static final String url_updateTransaction=Root_syvitra+method_updateTransaction;
    public static final String url_wallet1=Root_syvitra+method_wallet1;
    public static final String url_paywallet=Root_syvitra+method_paywallet;
    public static final String url_paywallet_1=Root_syvitra+method_paywallet_1;
    /**
     * Stays on Root, while the neighbouring payment endpoints use Root_syvitra.
     */
    public static final String url_getReceipt=Root+method_getReceipt;
    /**
     * The free-ride URLs and url_paywallet_new also use Root_syvitra.
     */
    public static final String url_freeRides=Root_syvitra+method_freeRides;
    public static final String url_freeRideadd=Root_syvitra+method_freeRideadd;
    public static final String url_usefreeride=Root_syvitra+method_usefreeride;
    public static final String url_paywallet_new=Root_syvitra+method_paywallet_new;



}
