/*
 * Holds the app's shared integer codes and broadcast action strings as static constants, with no
 * methods and no state beyond the fields themselves. The integer codes form families: login steps,
 * per-service screen or flow statuses, notification types, service and booking types, fragment
 * ids, permission and request codes, and foreground notification ids. Most families occupy their
 * own numeric block, but a few values repeat across names or families (351 twice, 300 twice), so a
 * code must be read together with the field or family it came from. Every broadcast action string
 * starts with the same dotted prefix followed by an uppercase tag.
 */
package com.syvitra.Utills;

/**
 * Declares only static members, so callers read the values through the class name and no instance
 * state exists.
 */
public class ConstantFields {


    /**
     * Login steps take 0 to 4 in the order the names are listed, from SIGNUP to VERIFIED.
     */
    public static final int LOGIN_TYPE_SIGNUP = 0;
    public static final int LOGIN_TYPE_EMAIL = 1;
    public static final int LOGIN_TYPE_PHONE = 2;
    public static final int LOGIN_TYPE_OTP = 3;
    public static final int LOGIN_TYPE_VERIFIED = 4;

    /*Status*/
    public static final int STATUS_Home = 1000001;

    /**
     * 999999 and STATUS_Home's 1000001 lie one below and one above 1,000,000, far above every
     * per-service status block.
     */
    public static final int STATUS_TRANSACTION_WALLET = 999999;

    /*Status*/
    public static final int STATUS_PAYMENT = 400000;
    /*Status*/
    public static final int STATUS_WALLET = 7001;
    /**
     * The two wallet codes 7001 and 7002 fall between the rental notifications 7000 and 7100, so
     * the families stay distinct only while no rental notification takes 7001 or 7002.
     */
    public static final int STATUS_WALLET_REFILL = 7002;

    /*For Ride*/
    //Ride status
    public static final int STATUS_RIDE_RATE_RIDER = 700;
    /**
     * Ride statuses fill 101 to 112 with one value per constant and no gaps;
     * STATUS_RIDE_RATE_RIDER above uses 700 instead, next to STATUS_LOYALTY_DISCOUNT at 701.
     */
    public static final int STATUS_RIDE_VOID               = 101;
    public static final int STATUS_RIDE_BOOKING            = 102;
    public static final int STATUS_RIDE_CONFIRMATION       = 103;
    public static final int STATUS_RIDE_WAITING_FOR_RIDER_ALLOTMENT      = 104;
    public static final int STATUS_RIDE_WAITING_FOR_RIDER  = 105;
    public static final int STATUS_RIDE_STARTED            = 106;
    public static final int STATUS_RIDE_ENDED              = 107;
    public static final int STATUS_RIDE_PAID               = 108;
    public static final int STATUS_RIDE_PAID_ONLINE        = 109;
    public static final int STATUS_RIDE_PAID_ONLINE_FAILED = 110;
    public static final int STATUS_RIDE_BOOKING_MANUAL      = 111;
    public static final int STATUS_RIDE_WAITING_SLOT_EXPIRED = 112;

    //Delivery status
    public static final int STATUS_DELIVERY_VOID            = 150;
    /**
     * Delivery statuses fill 150 to 171 with no gaps; the next number after this run, 172, is
     * already taken by STATUS_HYPERLOCAL_VIEW_MEDICAL_MERCHANT.
     */
    public static final int STATUS_DELIVERY_BOOKING         = 151;
    public static final int STATUS_DELIVERY_CONFIRMATION    = 152;
    public static final int STATUS_DELIVERY_WAITING_FOR_RIDER_ALLOTMENT   = 153;
    public static final int STATUS_DELIVERY_HOME            = 154;
    public static final int STATUS_DELIVERY_MERCHANT_PREPARING = 155;
    public static final int STATUS_DELIVERY_ALLOCATING_RIDER_FOR_MERCHANT = 156;
    public static final int STATUS_DELIVERY_RIDER_ALLOTTED        = 157;
    public static final int STATUS_DELIVERY_RIDER_RIDING_TO_MARKET     = 158;
    public static final int STATUS_DELIVERY_STARTED_PICKUP        = 159;
    public static final int STATUS_DELIVERY_COMPLETED_PICKUP      = 160;
    public static final int STATUS_DELIVERY_REQUEST_CHANGE        = 161;
    public static final int STATUS_DELIVERY_PICKUP_APPROVED       = 162;
    public static final int STATUS_DELIVERY_RIDING_TO_DELIVER      = 163;
    public static final int STATUS_DELIVERY_INVOICED           = 164;
    public static final int STATUS_DELIVERY_PAID_CASH          = 165;
    public static final int STATUS_DELIVERY_PAID_ONLINE        = 166;
    public static final int STATUS_DELIVERY_WISHLIST           = 167;
    public static final int STATUS_DELIVERY_VOICE_MEMO         = 168;
    public static final int STATUS_DELIVERY_FOOD_MENU          = 169;
    public static final int STATUS_DELIVERY_VIEW_WISHLIST      = 170;
    public static final int STATUS_DELIVERY_VIEW_VOICE_MEMO    = 171;

    //Hyper local status
    public static final int STATUS_HYPER_LOCAL_HOME            = 1500;
    public static final int STATUS_HYPER_LOCAL_DIRECT          = 1501;
    public static final int STATUS_HYPER_LOCAL_DIRECT_CART     = 1502;
    /**
     * The view-cart code is declared before the view-merchant code despite the higher number, 1521
     * before 1520; the hyperlocal block uses 1500 to 1502, 1520 to 1521 and 1550 to 1551.
     */
    public static final int STATUS_HYPERLOCAL_VIEW_CART        = 1521;
    public static final int STATUS_HYPERLOCAL_VIEW_MERCHANT    = 1520;
    /**
     * Takes 172, with the medical cart at 173, continuing the delivery run that ends at 171 rather
     * than the 15xx block around it, so a new delivery status after 171 must skip both numbers.
     */
    public static final int STATUS_HYPERLOCAL_VIEW_MEDICAL_MERCHANT = 172;
    public static final int STATUS_HYPERLOCAL_ADDRESS_LIST = 1550;
    public static final int STATUS_HYPERLOCAL_ADDRESS_PICKER = 1551;
    public static final int STATUS_HYPERLOCAL_VIEW_MEDICAL_CART = 173;


    //Loyalty status
    public static final int STATUS_LOYALTY_DISCOUNT = 701;

    //Concierge status
    /** The concierge home screen (ConciergeBooking), the status Home opens it for: as STATUS_CONCIERGE_BOOKING. */
    public static final int STATUS_CONCIERGE_HOME                = 351;
    /**
     * Concierge progress statuses run 252 to 261 directly after STATUS_THELLA_BOOKING at 251,
     * while the concierge home above is 351, outside this run.
     */
    public static final int STATUS_CONCIERGE_WAITING_FOR_RIDER_ALLOTMENT = 252;
    public static final int STATUS_CONCIERGE_RIDER_ALLOTTED      = 253;
    public static final int STATUS_CONCIERGE_RIDING_TO_PICKUP    = 254;
    public static final int STATUS_CONCIERGE_REACHED_PICKUP      = 255;
    public static final int STATUS_CONCIERGE_COMPLETE_PICKUP     = 256;
    public static final int STATUS_CONCIERGE_RIDING_TO_DELIVER   = 257;
    public static final int STATUS_CONCIERGE_INVOICED            = 258;
    public static final int STATUS_CONCIERGE_RATE_CARD           = 259;
    public static final int STATUS_CONCIERGE_ESTIMATE            = 260;
    public static final int STATUS_CONCIERGE_IMAGES              = 261;

    //Booking status
    public static final int STATUS_THELLA_BOOKING                = 251;
    /**
     * Equal to STATUS_CONCIERGE_HOME, so comparisons cannot tell the two names apart and a Java
     * switch cannot carry both as case labels.
     */
    public static final int STATUS_CONCIERGE_BOOKING             = 351;

    //Medical screen
    public static final int MEDICAL_SCREEN             = 351000;

    //Hyper food status
    public static final int STATUS_HYPER_FOOD_VOID                = 300;
    /**
     * Hyper food statuses run 300 to 307, and 300 is also TYPE_CONCIERGE, so a bare 300 is
     * ambiguous unless the field it came from is known.
     */
    public static final int STATUS_HYPER_FOOD_BOOKING             = 301;
    public static final int STATUS_HYPER_FOOD_WAITING_ACCEPTANCE  = 302;
    public static final int STATUS_HYPER_FOOD_ACCEPTED            = 303;
    public static final int STATUS_HYPER_FOOD_READY               = 304;
    public static final int STATUS_HYPER_FOOD_RIDER_ALLOTTED      = 305;
    public static final int STATUS_HYPER_FOOD_ORDER_PICKED        = 306;
    public static final int STATUS_HYPER_FOOD_ORDER_DELIVERED     = 307;

    //Rental booking status
    public static final int STATUS_RENTAL_VEHICLE_BOOKING           = 510000;
    /**
     * Rental booking statuses use 5100 and 5102 to 5107, with 5101 not taken;
     * STATUS_RENTAL_VEHICLE_BOOKING above is 5100 times 100.
     */
    public static final int STATUS_RENTAL_BOOKING                   = 5100;
    public static final int STATUS_RENTAL_RATE_CARD                 = 5102;
    public static final int STATUS_RENTAL_BOOKING_DURATION          = 5103;
    public static final int STATUS_RENTAL_BOOKING_INVOICE           = 5104;
    public static final int STATUS_RENTAL_BOOKING_RECEIVE_VEHICLE   = 5105;
    public static final int STATUS_RENTAL_BOOKING_INSPECT_VEHICLE   = 5106;
    public static final int STATUS_RENTAL_BOOKING_RETURN_VEHICLE    = 5107;

    public static final int STATUS_RENTAL_VEHICLE_DETAILS    = 510100;
    public static final int STATUS_RENTAL_VEHICLE_LISTING_HUB    = 510110;
    public static final int STATUS_RENTAL_VEHICLE_DETAILS_HUB    = 510120;
    /**
     * 510300 is STATUS_RENTAL_BOOKING_DURATION (5103) times 100, the same relation as 510000 to
     * 5100; the detail and hub codes 510100 to 510120 share this six-digit block and differ from
     * every four-digit rental status.
     */
    public static final int STATUS_RENTAL_BOOKING_DURATION_HUB          = 510300;


    /**
     * Ride notifications use 2000 to 2002, apart from the ride statuses 101 to 112, so a
     * notification number and a status number never coincide.
     */
    public static final int NOTIFICATION_TYPE_RIDER_ALLOTTED        = 2000;
    public static final int NOTIFICATION_TYPE_START_RIDE            = 2001;
    public static final int NOTIFICATION_TYPE_END_RIDE              = 2002;


    /**
     * Delivery notifications run 3000 to 3013 without gaps; the concierge block below reuses their
     * last digits.
     */
    public static final int NOTIFICATION_TYPE_RIDER_ALLOTTED_DELIVERY    = 3000;
    public static final int NOTIFICATION_TYPE_RIDER_RIDING_TO_MARKET     = 3001;
    public static final int NOTIFICATION_TYPE_RIDER_REACHED_MARKET       = 3002;
    public static final int NOTIFICATION_TYPE_ORDER_PICKUP_STARTED       = 3003;
    public static final int NOTIFICATION_TYPE_ORDER_PICKUP_ENDED         = 3004;
    public static final int NOTIFICATION_TYPE_PICKUP_CONFIRMED           = 3005;
    public static final int NOTIFICATION_TYPE_RIDER_RIDING_TO_DELIVER    = 3006;
    public static final int NOTIFICATION_TYPE_DELIVERY_INVOICED          = 3007;
    public static final int NOTIFICATION_TYPE_PAID_CASH                  = 3008;
    public static final int NOTIFICATION_TYPE_PAID_ONLINE                = 3009;
    public static final int NOTIFICATION_TYPE_COLLECT_CASH               = 3010;
    public static final int NOTIFICATION_TYPE_MERCHANT_ACCEPTED_DELIVERY        = 3011;
    public static final int NOTIFICATION_TYPE_MERCHANT_ORDER_PREPARED           = 3012;
    public static final int NOTIFICATION_TYPE_HYPERLOCAL_RIDER_CUSTOMER_LAST_HANDSHAKE      = 3013;

    //Concierge notifications
    public static final int NOTIFICATION_TYPE_CONCIERGE_RIDER_ALLOTTED          = 4000;
    public static final int NOTIFICATION_TYPE_CONCIERGE_RIDING_TO_PICKUP        = 4001;
    public static final int NOTIFICATION_TYPE_CONCIERGE_REACHED_PICKUP          = 4002;
    /**
     * Each concierge notification is the delivery notification of the same step plus 1000, e.g.
     * ORDER_PICKUP_ENDED 3004 becomes 4004, which is why 4003 and 4005 are not taken, matching the
     * delivery steps 3003 and 3005 that have no concierge counterpart.
     */
    public static final int NOTIFICATION_TYPE_CONCIERGE_PICKUP_ENDED            = 4004;
    public static final int NOTIFICATION_TYPE_CONCIERGE_RIDING_TO_DELIVER       = 4006;
    public static final int NOTIFICATION_TYPE_CONCIERGE_INVOICED                = 4007;
    public static final int NOTIFICATION_TYPE_CONCIERGE_PAID_CASH               = 4008;
    public static final int NOTIFICATION_TYPE_CONCIERGE_PAID_ONLINE             = 4009;

    //Hyper food notifications
    public static final int NOTIFICATION_TYPE_HYPER_FOOD_ACCEPTED                  = 6000;
    /**
     * The five hyper food notifications follow the statuses ACCEPTED (303) to ORDER_DELIVERED
     * (307) in order, so each equals 6000 plus (status minus 303); for example, 307 gives 6004.
     */
    public static final int NOTIFICATION_TYPE_HYPER_FOOD_READY                     = 6001;
    public static final int NOTIFICATION_TYPE_HYPER_FOOD_RIDER_ALLOTTED            = 6002;
    public static final int NOTIFICATION_TYPE_HYPER_FOOD_ORDER_PICKED               = 6003;
    public static final int NOTIFICATION_TYPE_HYPER_FOOD_ORDER_DELIVERED            = 6004;

    //Rental notifications
    public static final int NOTIFICATION_TYPE_RENTAL_START_RIDE_OTP                    = 7000;
    /**
     * Rental notifications step by 100, from 7000 to 7300, rather than by 1 like the other
     * notification blocks.
     */
    public static final int NOTIFICATION_TYPE_RENTAL_CUSTOMER_VEHICLE_RECEIVE           = 7100;
    public static final int NOTIFICATION_TYPE_RENTAL_OWNER_VEHICLE_RECEIVE              = 7200;
    public static final int NOTIFICATION_TYPE_RENTAL_NEW_BOOKING                        = 7300;

    /*Services*/
    public static final int SERVICE_WALLET = 100000;
    /**
     * Service ids run 100000 to 100004, far from the TYPE_ values below, which step by 100 from
     * 100 to 500.
     */
    public static final int SERVICE_RIDE = 100001;
    public static final int SERVICE_DELIVERY = 100002;
    public static final int SERVICE_PICKDROP = 100003;
    public static final int SERVICE_RENTAL = 100004;


    /*TYPE*/
    public static final int TYPE_RIDE          = 100;
    public static final int TYPE_DELIVERY      = 200;
    /**
     * Same value as STATUS_HYPER_FOOD_VOID.
     */
    public static final int TYPE_CONCIERGE     = 300;
    public static final int TYPE_FOOD_DELIVERY = 400;
    public static final int TYPE_RENTAL        = 500;

    /**
     * Declared without final, so unlike the other constants it can be reassigned at runtime and
     * every reader sees the latest value; it is not a broadcast action and lacks their dotted
     * prefix.
     */
    public static String  PROVIDER_INTERNET = "InternetAddress";

    /**
     * The permission codes 1000 and 1001 are followed by the four location requests 1002 to 1005,
     * so all six request numbers differ.
     */
    public static final int LOCATION_PERMISSION_CODE = 1000;
    public static final int SMS_PERMISSION_CODE = 1001;


    /*Frames*/
    public static final int FRAGMENT_ABOUT_SYVITRA    = 205;
    /**
     * Fragment ids cover 201 to 218, each used exactly once despite the out-of-order declarations;
     * a new fragment must take 219 or above to stay unique.
     */
    public static final int FRAGMENT_CANCEL_RIDE     = 207;
    public static final int FRAGMENT_COUPONS         = 209;
    public static final int FRAGMENT_CUSTOMER_PROFILE= 201;
    public static final int FRAGMENT_CUSTOMER_RIDE_HISTORY = 212;
    public static final int FRAGMENT_FREE_RIDES      = 208;
    public static final int FRAGMENT_PAYMENT         = 210;
    public static final int FRAGMENT_PRIVACY_POLICY  = 213;
    public static final int FRAGMENT_PROMOTIONS      = 211;
    public static final int FRAGMENT_RATE_CARD       = 202;
    public static final int FRAGMENT_RIDE_ESTEMATE   = 203;
    public static final int FRAGMENT_REDEEM_COUPON   = 204;
    public static final int FRAGMENT_TERMS_AND_CONDITIONS  = 206;
    public static final int FRAGMENT_RENTAL_HOME    = 214;
    public static final int FRAGMENT_TUTORIAL       = 215;
    public static final int FRAGMENT_RATE_CARD_MERGED = 216;
    public static final int FRAGMENT_MENU_V2        =217;
    public static final int FRAGMENT_SYVITRA_OFFERS     = 218;

    /*Broadcast actions*/
    public static final String ACTION_RIDE_BOOKING_INITIATED= "com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED";
    /**
     * The text after the shared prefix does not always match the field name, so senders and
     * receivers must both refer to the field instead of retyping a string from its name.
     */
    public static final String ACTION_RIDE_WAITING_SLOT_EXPIRED= "com.syvitra.madhatters.ACTION_RIDE_WAITING_SLOT_EXPIRED";

    public static final String ACTION_NEW_LOCATION = "com.syvitra.madhatters.NEW_LOCATION";
    public static final String ACTION_RIDER_ALLOTTED = "com.syvitra.madhatters.ACTION_RIDER_ALLOTTED";
    public static final String ACTION_RIDER_ALLOTTED_DELIVERY = "com.syvitra.madhatters.ACTION_RIDER_ALLOTTED_DELIVERY";
    public static final String ACTION_RIDER_ALLOTTED_CONCIERGE = "com.syvitra.madhatters.ACTION_RIDER_ALLOTTED_CONCIERGE";
    public static final String ACTION_PAID_ONLINE = "com.syvitra.madhatters.ACTION_PAID_ONLINE";
    /**
     * Its string ends in ACTION_PAID_FAILED, not ACTION_PAYMENT_FAILED, and code matching the
     * action must use this exact value.
     */
    public static final String ACTION_PAYMENT_FAILED = "com.syvitra.madhatters.ACTION_PAID_FAILED";
    public static final String ACTION_NEW_RENTAL_STATE = "com.syvitra.madhatters.NEW_RENTAL_STATE";
    /**
     * Its string extends the NEW_RENTAL_STATE action with a _RELOAD suffix, but it is a separate
     * action string, as is NEW_RENTAL_STATE_COMPLETED further down.
     */
    public static final String Reload_CURRENT_BOOKING = "com.syvitra.madhatters.NEW_RENTAL_STATE_RELOAD";
    public static final String ACTION_NEW_RIDE_STATE = "com.syvitra.madhatters.NEW_RIDE_STATE";
    public static final String ACTION_NEW_DELIVERY_STATE= "com.syvitra.madhatters.NEW_DELIVERY_STATE";
    public static final String ACTION_NEW_RIDER_DISTRIBUTION = "com.syvitra.madhatters.NEW_RIDER_DISTRIBUTION";
    public static final String ACTION_NEW_SINGLE_RIDER_LOCATION = "com.syvitra.madhatters.NEW_SINGLE_RIDER_LOCATION";
    public static final String ACTION_NEW_MAP_DATA_STATE= "com.syvitra.madhatters.NEW_MAP_DATA_STATE";
    public static final String ACTION_NEW_RIDE_PICKUP_DROP = "com.syvitra.madhatters.ACTION_NEW_RIDE_PICKUP_DROP";

    public static final String ACTION_INNER_FRAG_BACK_PRESSED = "com.syvitra.madhatters.ACTION_INNER_FRAG_BACK_PRESSED";

    public static final String ACTION_SLOT_UPDATE = "com.syvitra.madhatters.ACTION_SLOT_UPDATE";
    public static final String ACTION_RENTAL_SEARCH_TIME_SLOT_UPDATE = "com.syvitra.madhatters.ACTION_RENTAL_SEARCH_TIME_SLOT_UPDATE";
    public static final String ACTION_NEW_RENTAL_PICKUP= "com.syvitra.madhatters.ACTION_NEW_RENTAL_PICKUP";
    public static final String ACTION_RENTAL_OWNER_ACTIVE_BOOKINGS_REFRESH = "com.syvitra.madhatters.ACTION_RENTAL_OWNER_ACTIVE_BOOKINGS_REFRESH";
    public static final String ACTION_NEW_RENTAL_OWNER_SET_FRAGMENT = "com.syvitra.madhatters.ACTION_NEW_RENTAL_OWNER_SET_FRAGMENT";
    public static final String ACTION_NEW_RENTAL_BOOKING = "com.syvitra.madhatters.ACTION_NEW_RENTAL_BOOKING";
    public static final String ACTION_HANOVER_VEHICLE = "com.syvitra.madhatters.ACTION_HANOVER_VEHICLE";

    public static final String ACTION_NEW_RENTAL_STATE_COMPLETED = "com.syvitra.madhatters.NEW_RENTAL_STATE_COMPLETED";


    public static final String ACTION_BOTTOM_TAB_RELOAD_DATA= "com.syvitra.madhatters.ACTION_BOTTOM_TAB_RELOAD_DATA";
    public static final String ACTION_COUPON_ACTION = "com.syvitra.madhatters.ACTION_COUPON_ACTION";

    public static final String ACTION_SET_BOTTOM_TAB_SELECTION= "com.syvitra.madhatters.SET_BOTTOM_TAB_SELECTION";
    public static final String ACTION_SIMILAR_MERCHANT_SELECTION = "com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION";
    public static final String ACTION_HyperLocal_Vertical_Selection = "com.syvitra.madhatters.ACTION_HyperLocal_Vertical_Selection";

    public static final String ACTION_BOOK_DELIVERY= "com.syvitra.madhatters.BOOK_DELIVERY";
    public static final String ACTION_OTP_RECEIVED = "com.syvitra.madhatters.OTP_RECEIVED";
    /**
     * Its string ends in ACTION_BOOK_NOW, a different word from the field name.
     */
    public static final String ACTION_BOOK_RIDE = "com.syvitra.madhatters.ACTION_BOOK_NOW";
    public static final String ACTION_START_SINGLE_RIDER_LOCATION_POLLING = "com.syvitra.madhatters.START_SINGLE_RIDER_LOCATION_POLLING";
    public static final String ACTION_STOP_SINGLE_RIDER_LOCATION_POLLING = "com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING";

    public static final String ACTION_START_RIDER_DISTRIBUTION_POLLING = "com.syvitra.madhatters.START_RIDER_DISTRIBUTION_POLLING";
    /**
     * Its string has no STOP word and equals the START string with START_ removed, so the two
     * actions differ only by that leading word.
     */
    public static final String ACTION_STOP_RIDER_DISTRIBUTION_POLLING = "com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING";
    /**
     * Foreground and ride-status notification ids take 1900 to 1902 in sequence and collide with
     * no other integer constant here.
     */
    public static final int NOTIFICATION_FOREGROUND_RIDER = 1900;
    public static final int NOTIFICATION_FOREGROUND_DISTRIBUTION = 1901;
    public static final int NOTIFICATION_RIDE_STATUS = 1902;

    public static final int PICKUP_LOCATION_REQUEST = 1002;
    public static final int DROP_LOCATION_REQUEST = 1003;
    /**
     * The EMPTY variants reverse the order of the two requests above them: drop takes 1004 and
     * pickup takes 1005.
     */
    public static final int DROP_LOCATION_EMPTY_REQUEST = 1004;
    public static final int PICKUP_LOCATION_EMPTY_REQUEST = 1005;

    public static final String ACTION_DRAW_ROUTE = "com.syvitra.madhatters.ACTION_DRAW_ROUTE";
    public static final String ACTION_DRAW_CURRENT_LOCATION = "com.syvitra.madhatters.ACTION_DRAW_CURRENT_LOCATION";

    public static final String ACTION_START_DELIVERY_STATUS_POLLING = "com.syvitra.madhatters.ACTION_START_DELIVERY_STATUS_POLLING";
    public static final String ACTION_STOP_DELIVERY_STATUS_POLLING = "com.syvitra.madhatters.ACTION_STOP_DELIVERY_STATUS_POLLING";


    public static final String ACTION_END_POINT_FOCUSED = "com.syvitra.madhatters.ACTION_END_POINT_FOCUSED";

    /**
     * LISTER_START and LISTER_END (200010 and 200020) bracket every other lister value, 200011 to
     * 200017 including MY_VEHICLES, which are declared out of order; 200018 and 200019 are still
     * free inside the bracket.
     */
    public static final int LISTER_START = 200010;

    public static final int LISTER_ADD_NEW_VEHICLE = 200011;

    public static final int MY_VEHICLES = 200012;

    public static final int LISTER_END = 200020;
    public static final int LISTER_LISTING_ADDRESS = 200015;

    public static final String ACTION_PAYEMT_MODE_Selection = "com.syvitra.madhatters.ACTION_PAYEMT_MODE_Selection";

    public static final int LISTER_LISTING_DETAILS = 200013;
    public static final int LISTER_LISTING_SLOT = 200014;
    public static final int LISTER_HUB_FEATURES = 200016;
    public static final int LISTER_REPORT_DAMAGE = 200017;

    /**
     * Rental journey statuses use each number from 50001 to 50011 exactly once, though they are
     * declared out of numeric order.
     */
    public static final int STATUS_RENTAL_COMPLETE_JOURNEY_OTP = 50006;
    public static final int STATUS_RENTAL_HOME= 50001;
    public static final int STATUS_RENTAL_BOOKED = 50002;
    public static final int STATUS_END_RENTAL_RIDE = 50011;
    public static final int STATUS_RENTAL_CURRENT_BOOKINGS= 50003;
    public static final int STATUS_RENTAL_HANDOVEROTP= 50004;
    public static final int STATUS_RENTAL_HANDOVER_OTP_VERIFY = 50005;
    public static final int STATUS_RENTAL_PAIR_UP = 50008;
    public static final int STATUS_RENTAL_JOURNEY_COMPLETED = 50007;
    public static final int STATUS_RIDING_RENTAL = 50009;
    public static final int STATUS_RIDING_RENTAL_MANUAL = 50010;

    /**
     * 52010 and 52020 equal 5201 and 5202 times 10, two numbers the four-digit owner statuses
     * below do not take; those use 5200, 5203 to 5208 and 5210.
     */
    public static final int STATUS_OWNER_ADD_RENTAL_VEHICLE_DETAILS_HOME = 52010;
    public static final int STATUS_OWNER_EXISTING_RENTAL_VEHICLE_DETAILS_HOME = 52020;
    public static final int STATUS_OWNER_RENTAL_HOME = 5200;
    public static final int STATUS_OWNER_RENTAL_VEHICLE_LISTING_DETAILS = 5203;
    public static final int STATUS_OWNER_RENTAL_VEHICLE_LISTING_DETAILS_AVAILABILITY_SLOT = 5204;
    public static final int STATUS_OWNER_RENTAL_VEHICLE_LISTING_SEARCH_CRITERIA=5205;
    public static final int STATUS_OWNER_RENTAL_ACTIVE_BOOKINGS=5206;
    public static final int STATUS_OWNER_RENTAL_VEHICLE_HANDOVER=5207;
    public static final int STATUS_OWNER_RENTAL_VEHICLE_RECEIVE=5208;

    /**
     * The only owner rental status above 5208, with 5209 left free.
     */
    public static final int STATUS_OWNER_RENTAL_VEHICLE_RETURN_OTP_CONFIRMED=5210;
}
