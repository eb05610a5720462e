/*
 * Holds the backend endpoint paths and the full request URLs built from them by prefixing one
 * shared root. Callers pass a url_ constant as the address and the matching method_ constant as
 * the API name, as FetchOrderStatus does with the pool-status pair, so a listener can tell which
 * call a response belongs to. Every field is a static final String built only from literals, so
 * each is a compile-time constant that other classes inline, and changing a value means
 * recompiling those callers too.
 */
package com.syvitra.NetworkConnect;

/**
 * Only static constants, with no instance state or methods, so nothing needs to construct it.
 */
public class ApiUrl {

  /**
   * Ends with a slash while no path starts with one, so plain concatenation gives exactly one
   * separator: Root_AZURE + "login_email.php" is the root followed directly by login_email.php.
   * Every url_ field below except url_rideEstimate depends on this value.
   */
  public static final String Root_AZURE             = "https://app-backend.example/";

  /**
   * Endpoint paths relative to Root_AZURE
   * */
  public static final String method_loginEmail     = "login_email.php";
  public static final String method_rideHistory    = "ride_history_customer.php";
  public static final String method_vehicleDetails = "vehicle_Details.php";
  public static final String method_signup         = "customer_signup.php";
  public static final String method_sendOTP        = "login_num.php";
  public static final String method_verifyOTP      = "verify_otp_customer.php";
  public static final String method_syvitraHome     = "home_screens.php";
  public static final String method_syvitraHomeNew  = "home_screens1.php";

  /**
   * Same path as method_syvitraHome, so the two constants are equal strings and any check by method
   * name cannot tell home from hyperlocal home.
   */
  public static final String method_hyperlocalHome = "home_screens.php";
  public static final String method_allSkuList     = "skulist_new4.php";
  public static final String method_bookDelivery   = "book_ride_new4_test.php";
  public static final String method_bookRide       = "book_ride_new2.php";
  /**
   * Response checking uses a separate script per service: this one for delivery, the next for
   * rides, and method_checkResponse_concierge for concierge, so a caller has to pick the pair that
   * matches the booking type.
   */
  public static final String method_checkResponse_delivery = "checkresponse_new_test.php";
  public static final String method_checkResponse_rides    = "checkresponse_test.php";
  public static final String method_rateRide = "rate_feedback.php";
  public static final String method_cancelRide = "cancel_ride.php";
  public static final String method_rideHistoryCheck = "chkhistory.php";
  public static final String method_mapData = "other_pins_new.php";
  /**
   * No url_ field concatenates this path onto Root_AZURE, and url_rideEstimate carries its own
   * full address, so this value serves only as an API name.
   */
  public static final String method_rideEstimate = "distancematrix/json";
  public static final String method_register_fcm_customer = "register_fcm_customer.php";
  public static final String method_requestChange = "rchange.php";
  public static final String method_applyLoyaltyCoupon = "activate_coupon.php";
  public static final String method_applyCoupon        = "coupon.php";
  public static final String method_getCouponList      = "search_coupon.php";
  public static final String method_addTransaction     = "add_tranaction.php";
  public static final String method_bookHyperLocalFood = "book_hyperlocal_food.php";
  public static final String method_walletBalance      = "wallet_balance.php";
  public static final String method_payFromWallet      = ".php";
  public static final String method_notificationHistory = ".php";
  /**
   * The pool-status path that FetchOrderStatus posts a booking_id to, and also the API name it
   * passes with that request.
   */
  public static final String method_hyperlocalPollStatus = "pool_status.php";
  /**
   * A path may contain a directory segment, and concatenation keeps it, giving the root, then the
   * subdirectory, then the file name.
   */
  public static final String method_payTmCheckSum = "paytm/generateChecksum.php";
  public static final String method_payByCash = "pay_by_cash_test.php";
  public static final String method_getFoodMenu = "menulist.php";
  public static final String method_sendPaymentStatus = "update_bill_status_test.php";
  public static final String method_checkResponse_concierge = "checkresponse2.php";
  public static final String method_merchantSkuList = "t_new.php";
  public static final String method_approveBill = "verify_pickup_auto.php";
  public static final String method_sendPaymentStatusCash = "pay_cash_hyperlocal_test.php";
  public static final String method_updateVehicle = "updateVehicle.php";
  public static final String method_addVehicle = "savevehicle.php";
  public static final String method_fetchRiderDistribution = "fetch_rider_distribution.php";
  public static final String method_fetchBookedRiderLocation = "fetch_riderlocation.php";

  public static final String method_transaction_wallet_food       = "transaction_wallet_food.php";
  /**
   * Not the same script as method_sendPaymentStatus (update_bill_status1.php versus
   * update_bill_status_test.php), so the two url_ fields reach different endpoints.
   */
  public static final String method_sendPaymentStatus1       = "update_bill_status1.php";
  public static final String method_take_out = "take_out.php";
  public static final String method_setFavourite = "favourite.php";

  /**
   * Each rental step has its own script: available vehicles, booking, payment, owner listing and
   * handover, active bookings, and hub or customer returns.
   */
  public static final String method_rentalAvailableVehicles = "rental_available_vehicles.php";
  public static final String method_rentalCreateBooking = "booking_rental.php";
  public static final String method_rentalHubReturnVehicle = "rentalVHandover.php";
  public static final String method_rentalBookingPayment = "rentalBookingPayment.php";
  public static final String method_rentalOwnerListing = "rentalOwnerListing.php";
  public static final String method_rentalOwnerHandoverVehicle = "rentalOwnerHandoverVehicle.php";
  public static final String method_rentalActiveBookings = "rentalOwnerActiveBookings.php";
  public static final String method_rentalOwnerRequestVehicle = "activate_listing.php";
  public static final String method_rentalBookingReturnVehicle = "rentalCustomerReturnVehicle.php";

  public static final String method_saveAvailabilitySlot = "saveslot.php";
  /**
   * Same string as method_rentalOwnerListing, so url_updateAvailabilitySlot and
   * url_rentalOwnerListing are the same address, and a check by API name cannot tell the two calls
   * apart.
   */
  public static final String method_updateAvailabilitySlot = "rentalOwnerListing.php";

  /**
   * Each url_ field is Root_AZURE followed by the method_ field with the same suffix. Keep the
   * pairs in step when adding an endpoint, since callers send both.
   */
  public static final String url_loginEmail        = Root_AZURE + method_loginEmail;
  public static final String url_rideHistory       = Root_AZURE + method_rideHistory;
  public static final String url_vehicleDetails    = Root_AZURE + method_vehicleDetails;
  public static final String url_signup            = Root_AZURE + method_signup;
  public static final String url_sendOTP           = Root_AZURE + method_sendOTP;
  public static final String url_verifyOTP         = Root_AZURE + method_verifyOTP;
  public static final String url_syvitraHome        = Root_AZURE + method_syvitraHome;
  public static final String url_hyperlocalHome    = Root_AZURE + method_hyperlocalHome;
  public static final String url_allSkuList        = Root_AZURE + method_allSkuList;
  public static final String url_bookDelivery      = Root_AZURE + method_bookDelivery;
  public static final String url_bookRide          = Root_AZURE + method_bookRide;
  public static final String url_checkResponse_delivery = Root_AZURE + method_checkResponse_delivery;
  public static final String url_checkResponse_rides    = Root_AZURE + method_checkResponse_rides;
  public static final String url_rateRide = Root_AZURE + method_rateRide;
  public static final String url_cancelRide = Root_AZURE + method_cancelRide;
  public static final String url_rideHistoryCheck = Root_AZURE + method_rideHistoryCheck;
  public static final String url_mapData = Root_AZURE + method_mapData;
  /**
   * Built without Root_AZURE or method_rideEstimate: it names its own external host and scheme in
   * full, and method_rideEstimate matches only its trailing path segments.
   */
  public static final String url_rideEstimate = "http://maps.googleapis.com/maps/api/distancematrix/json";
  public static final String url_register_fcm_customer = Root_AZURE + method_register_fcm_customer;
  public static final String url_requestChange = Root_AZURE + method_requestChange;
  public static final String url_applyLoyaltyCoupon = Root_AZURE + method_applyLoyaltyCoupon;
  public static final String url_applyCoupon        = Root_AZURE + method_applyCoupon;
  public static final String url_getCouponList      = Root_AZURE + method_getCouponList;
  public static final String url_addTransaction     = Root_AZURE + method_addTransaction;
  public static final String url_notificationHistory = Root_AZURE + method_notificationHistory;
  public static final String url_bookHyperLocalFood = Root_AZURE + method_bookHyperLocalFood;
  public static final String url_walletBalance      = Root_AZURE + method_walletBalance;
  /**
   * The address FetchOrderStatus.onHandleIntent posts to. Its replies come back through onResponse
   * with method_hyperlocalPollStatus as the name.
   */
  public static final String url_hyperlocalPollStatus      = Root_AZURE + method_hyperlocalPollStatus;
  public static final String url_payFromWallet      = Root_AZURE + method_payFromWallet;
  public static final String url_payTmCheckSum     = Root_AZURE + method_payTmCheckSum;
  public static final String url_payByCash         = Root_AZURE + method_payByCash;
  public static final String url_getFoodMenu       = Root_AZURE + method_getFoodMenu;
  public static final String url_sendPaymentStatus       = Root_AZURE + method_sendPaymentStatus;
  public static final String url_checkResponse_concierge       = Root_AZURE + method_checkResponse_concierge;
  public static final String url_merchantSkuList = Root_AZURE + method_merchantSkuList;
  public static final String url_approveBill = Root_AZURE + method_approveBill;
  public static final String url_sendPaymentStatusCash       = Root_AZURE + method_sendPaymentStatusCash;
  public static final String url_updateVehicle = Root_AZURE + method_updateVehicle;
  public static final String url_addVehicle = Root_AZURE + method_addVehicle;
  public static final String url_fetchRiderDistribution = Root_AZURE + method_fetchRiderDistribution;
  public static final String url_fetchBookedRiderLocation = Root_AZURE + method_fetchBookedRiderLocation;

  public static final String url_transaction_wallet_food       = Root_AZURE + method_transaction_wallet_food;
  public static final String url_sendPaymentStatus1       = Root_AZURE + method_sendPaymentStatus1;
  /**
   * Points at home_screens1.php, not the home_screens.php used by url_syvitraHome and
   * url_hyperlocalHome.
   */
  public static final String url_syvitraHomeNew       = Root_AZURE + method_syvitraHomeNew;
  public static final String url_take_out = Root_AZURE + method_take_out;
  public static final String url_setFavourite = Root_AZURE + method_setFavourite;
  public static final String url_rentalAvailableVehicles = Root_AZURE + method_rentalAvailableVehicles;
  public static final String url_rentalCreateBooking = Root_AZURE + method_rentalCreateBooking;
  public static final String url_rentalHubReturnVehicle = Root_AZURE + method_rentalHubReturnVehicle;
  public static final String url_rentalBookingPayment = Root_AZURE + method_rentalBookingPayment;
  public static final String url_rentalOwnerListing = Root_AZURE + method_rentalOwnerListing;
  public static final String url_rentalOwnerHandoverVehicle = Root_AZURE + method_rentalOwnerHandoverVehicle;
  public static final String url_rentalActiveBookings = Root_AZURE + method_rentalActiveBookings;
  public static final String url_rentalOwnerRequestVehicle = Root_AZURE + method_rentalOwnerRequestVehicle;
  public static final String url_rentalBookingReturnVehicle = Root_AZURE + method_rentalBookingReturnVehicle;

  /**
   * Saving and updating slots use different scripts: saveslot.php here, and the owner-listing
   * script for updates.
   */
  public static final String url_saveAvailabilitySlot      = Root_AZURE + method_saveAvailabilitySlot;
  public static final String url_updateAvailabilitySlot      = Root_AZURE + method_updateAvailabilitySlot;
}
