/*
 * Runs the app's main screen and switches what it shows by integer status codes. setFragment takes
 * a code and then swaps fragments in containerHome, containerBooking and containerTabs, opens
 * bottom sheets, toggles the wallet and action buttons, and starts or stops polling services.
 * Codes come from local broadcasts, button and drawer taps, the FragmentToggleListener callbacks,
 * and the ride status stored through SharedPreferencesHandler, which onPostResume and the floating
 * button replay. APP_FLOW_STATUS records which full-screen content is showing and steers
 * onBackPressed. Around this the class checks location permission and GPS, offers app updates and
 * loads the wallet balance.
 */
package com.syvitra.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.AppSettingsData;
import com.syvitra.DataModels.DeliveryLogData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderAllotmentData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.DataModels.UserPermissionData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Services.ForegroundService_Rider;
import com.syvitra.Services.PollForUpdates;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.MapHandler_Rental;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.cc_avenue.activity.WebViewActivity;
import com.syvitra.customViews.ChoosePaymentModeDialog;
import com.syvitra.fcm.FCMIntentService;
import com.syvitra.fragments.BikxielHome;
import com.syvitra.fragments.BottomTab;
import com.syvitra.fragments.Concierge.ConciergeBooking;
import com.syvitra.fragments.Concierge.ConciergeImages;
import com.syvitra.fragments.Concierge.ConciergeInvoice;
import com.syvitra.fragments.Concierge.Concierge_Request_Status;
import com.syvitra.fragments.Delivery.CreateWishlist;
import com.syvitra.fragments.Delivery.Delivery_Confirmation;
import com.syvitra.fragments.Delivery.Delviery_Booking_Top;
import com.syvitra.fragments.Delivery.DirectBooking.DirectBookingCart;
import com.syvitra.fragments.Delivery.DirectBooking.DirectBookingHome;
import com.syvitra.fragments.Delivery.FoodMenu;
import com.syvitra.fragments.Delivery.HyperlocalHome;
import com.syvitra.fragments.Delivery.MedicalMerchants.MedicalCart;
import com.syvitra.fragments.Delivery.MedicalMerchants.MedicalMerchant;
import com.syvitra.fragments.Delivery.MedicalMerchants.medical_direct;
import com.syvitra.fragments.Delivery.OrderFullFillment.DeliveryInvoice;
import com.syvitra.fragments.Delivery.OrderFullFillment.Delivery_Request_Status;
import com.syvitra.fragments.Delivery.OrderFullFillment.ViewVoiceMemo;
import com.syvitra.fragments.Delivery.OrderFullFillment.ViewWishlist;
import com.syvitra.fragments.Delivery.SkuMappedMerchants.DeliveryCart;
import com.syvitra.fragments.Delivery.SkuMappedMerchants.DeliveryMerchant;
import com.syvitra.fragments.Delivery.VoiceMemo;
import com.syvitra.fragments.DeliveryAddressList;
import com.syvitra.fragments.DeliveryAddressPicker;
import com.syvitra.fragments.Food.FoodInvoice;
import com.syvitra.fragments.Food.Food_Request_Status;
import com.syvitra.fragments.Map_Customer;
import com.syvitra.fragments.Menu.AboutSyvitra;
import com.syvitra.fragments.Menu.CustomerProfile;
import com.syvitra.fragments.Menu.MenuV2;
import com.syvitra.fragments.Menu.Payment;
import com.syvitra.fragments.Menu.PrivacyPolicy;
import com.syvitra.fragments.Menu.RideHistory;
import com.syvitra.fragments.Menu.TermsAndConditions;
import com.syvitra.fragments.Menu.TutorialScreens;
import com.syvitra.fragments.Promotions.SyvitraOffers;
import com.syvitra.fragments.Promotions.FreeRides;
import com.syvitra.fragments.Promotions.LoyaltyCoupons;
import com.syvitra.fragments.Promotions.LoyaltyDiscount;
import com.syvitra.fragments.Promotions.PromotionsHome;
import com.syvitra.fragments.Promotions.RedeemCoupon;
import com.syvitra.fragments.Rental_Customer.AvailableVehicleDetails;
import com.syvitra.fragments.Rental_Customer.AvailableVehicleDetails_Hub;
import com.syvitra.fragments.Rental_Customer.EndRideWithOtp;
import com.syvitra.fragments.Rental_Customer.InspectVehicle;
import com.syvitra.fragments.Rental_Customer.ReceiveVehicle;
import com.syvitra.fragments.Rental_Customer.RentalBookingDuration;
import com.syvitra.fragments.Rental_Customer.RentalBookingDuration_Hub;
import com.syvitra.fragments.Rental_Customer.RentalBookingDuration_Search;
import com.syvitra.fragments.Rental_Customer.RentalBookingInvoice;
import com.syvitra.fragments.Rental_Customer.RentalPairUp;
import com.syvitra.fragments.Rental_Customer.RentalRateCard;
import com.syvitra.fragments.Rental_Customer.Rental_Booking_Top;
import com.syvitra.fragments.Rental_Customer.ReturnVehicle;
import com.syvitra.fragments.Rental_Customer.RidingRental_iot;
import com.syvitra.fragments.Rental_Customer.VehicleBooking;
import com.syvitra.fragments.Rental_Customer.VehicleSearch;
import com.syvitra.fragments.Rental_Lister_V2.HubFeatures;
import com.syvitra.fragments.Rental_Lister_V2.ListingAddress;
import com.syvitra.fragments.Rental_Lister_V2.ListingDetails;
import com.syvitra.fragments.Rental_Lister_V2.ListingSlot;
import com.syvitra.fragments.Rental_Lister_V2.MyVehicles;
import com.syvitra.fragments.Rental_Lister_V2.ReportDamage;
import com.syvitra.fragments.Rental_Lister_V2.VehicleDetails;
import com.syvitra.fragments.Rental_Lister_V2.VehicleDocuments;
import com.syvitra.fragments.Rental_Lister_V2.VehicleImages;
import com.syvitra.fragments.Rental_Lister_V2.VehicleOverview;
import com.syvitra.fragments.Rental_Lister_V2.VehicleSpecifications;
import com.syvitra.fragments.Rental_Owner.RentalAvailabilitySlot;
import com.syvitra.fragments.Rental_Owner.RentalOwnerActiveBookings;
import com.syvitra.fragments.Rental_Owner.RentalOwnerBottomTab;
import com.syvitra.fragments.Rental_Owner.RentalOwnerListingDetails;
import com.syvitra.fragments.Rental_Owner.RentalVehicleHandover;
import com.syvitra.fragments.Rental_Owner.RentalVehicleReceive;
import com.syvitra.fragments.Rental_Owner.VehicleDetailsNew.VehicleDetailsHome;
import com.syvitra.fragments.Ride.CancelBooking;
import com.syvitra.fragments.Ride.RateCard;
import com.syvitra.fragments.Ride.RateRide;
import com.syvitra.fragments.Ride.RideEstimate;
import com.syvitra.fragments.Ride.RideInvoice;
import com.syvitra.fragments.Ride.Ride_Booking_Manual;
import com.syvitra.fragments.Ride.Ride_Booking_Top;
import com.syvitra.fragments.Ride.RidingWithSyvitra;
import com.syvitra.fragments.Ride.WaitingForRider;
import com.syvitra.fragments.cust_wallet;
import com.syvitra.fragments.payment_page;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.RiderMovementListener;
import com.syvitra.rental.bottom_dialog_fragment.current_bookings;
import com.syvitra.rental.bottom_dialog_fragment.fragment_rental_handover_otp_verify;
import com.syvitra.rental.bottom_dialog_fragment.fragment_rental_otp_verify;
import com.syvitra.rental.bottom_dialog_fragment.recieve_key;
import com.syvitra.rental.bottom_dialog_fragment.rental_journey_completed;
import com.syvitra.rental.bottom_dialog_fragment.rental_otp;
import com.syvitra.rental.bottom_dialog_fragment.transaction_history_wallet;
import com.syvitra.rental.fragments.RidingRental_manual;
import com.syvitra.rental.fragments.home;
import com.syvitra.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity implements FragmentToggleListener, RiderMovementListener, ApiResponseListener, DeliveryAddressList.onSomeEventListener {

    /**
     * Counts receiver registrations made by this instance. onCreate registers the four local
     * receivers only while it is 0 and then increments it. onDestroy sets it back to 0 after
     * unregistering them.
     */
    private int count;
    private static boolean isBroadcastRegistered;
    /**
     * Map fragment for status 101, taken from Map_Customer.getInstance() each time the map is
     * restored. onNewLocation and onPostResume move its camera, so it must already be set before
     * either runs; the setFragment(101) call in onCreate sets it.
     */
    private Map_Customer mMapCustomer;
    /**
     * The bottom sheet currently tracked as open. Every setFragment call dismisses it first, and
     * most sheet branches then assign the sheet they open, so the next switch can close it.
     */
    private BottomSheetDialogFragment bottomSheetDialogFragment;
    /**
     * Floating button whose icon setFragment changes with the current stage. Tapping it replays
     * the stored ride status through setFragment.
     */
    private FloatingActionButton fab;
    private Button bookNowBt;
    /**
     * Wallet button; a tap opens the wallet page, code 7001. showBottomTab and hideBottomTab show
     * and hide it together with wallet_balnceTV, and onResponse tints it by balance.
     */
    private FloatingActionButton WalletIV;
    /**
     * Shows the balance as the rupee sign plus the text passed in by onResponse or updateBalance.
     */
    private TextView wallet_balnceTV;
    private DrawerLayout drawer;
    /**
     * Drawer toggle. enableBackButton swaps its hamburger indicator for an up arrow and back
     * again, so it must exist before the first setFragment call.
     */
    private ActionBarDrawerToggle toggle;
    private ImageView homeIV;
    /**
     * Set when the user chooses to open location settings from the GPS prompt. onPostResume
     * consumes it once, to centre the map on a fresh location after the user comes back.
     */
    private boolean togglePickLocation = false;
    /**
     * Code of the full-screen content last put into containerHome by a switch, with 101 meaning
     * the map; it stays -1 until the first switch. onBackPressed, onPostResume and setFragment
     * compare against it. Several screens share a value: 50006, 351 and 351000 all record 50003.
     */
    private int APP_FLOW_STATUS = -1;

    /**
     * Extra data handed to the wishlist and voice memo sheets (codes 167, 168 and 171). Each
     * two-argument or one-argument doFragmentToggle call replaces it, either with the caller's
     * data or with defaults.
     */
    private RiderAllotmentData mRiderAllotmentData;
    /**
     * Client for the wallet request. It is built in onCreate with this activity as both arguments.
     * Home implements ApiResponseListener, and its onResponse parses the wallet reply shape.
     */
    private ApiCallHandler walletAPI;
    /**
     * Location permissions in request order. checkUserPermission rebuilds the list;
     * seekUserPermission and handleRequestPermissionResult read it. It stays null until
     * checkUserPermission has run on API 23 or higher.
     */
    private ArrayList<UserPermissionData> mUserPermissionAL;
    /**
     * Both dialogs are kept in fields. gpsReceiver can then close the GPS prompt once location is
     * back, and checkForUpdatedAPK can look at an earlier update prompt.
     */
    private AlertDialog turnOnGpsDialog, updateApkDialog;

    /**
     * Stops enableBackButton from installing the toolbar click listener again while the up arrow
     * is already shown. It is cleared when the drawer indicator is restored.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;

    private ImageView promotionsIV;
    /**
     * Animated indicator that onPostResume shows when the stored promotion data is flagged as new
     * and hides otherwise.
     */
    private SpinKitView promotionsSKV;

    /**
     * System receiver for location provider changes. onResume registers it and onPause unregisters
     * it, so it reacts only while this screen is in front. When location services come back it
     * closes the stored GPS prompt; when they are off it opens a new one.
     */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // matches() takes a regular expression. The action string still matches itself,
            // because each dot in the pattern also matches a literal dot.
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                if (LocationHandler.isLocationServicesAvailable(getApplicationContext())) {
                    if (turnOnGpsDialog != null) {
                        turnOnGpsDialog.dismiss();
                    }
                } else {
                    showTurnOnGpsDialog();
                }
            }
        }
    };

    /**
     * Unregisters the four LocalBroadcastManager receivers added in onCreate and resets count.
     * gpsReceiver is not touched here, because onPause has already unregistered it from the
     * system.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("blockParallel!!", "onDestroy");
        // the next Home registers its own receivers
        for (BroadcastReceiver r : new BroadcastReceiver[]{newRideStateReceiver, newRideStateReceiver_RENTAL, newRideStateReceiver_RENTAL_END, newRideStateReceiver_RENTAL_RELOAD}) LocalBroadcastManager.getInstance(this).unregisterReceiver(r);
        count = 0;
    }

    /**
     * Only logs. No extra state is saved, so a recreated Home rebuilds its screen from the map
     * plus the stored ride status in onCreate and onPostResume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.i("blockParallel!!", "onSaveInstanceState");
    }

    /**
     * Receiver for NEW_RIDE_STATE broadcasts. It reads the status from the "key" extra, closes the
     * open sheet and passes the code to setFragment. A broadcast without the extra gives -1, which
     * matches no branch there, so the screen only loses its sheet and its up arrow.
     */
    private BroadcastReceiver newRideStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i("blockParallel!!", "newRideStateReceiver");

            int RideStatusInt = intent.getIntExtra("key", -1);
            Log.i("newRideStateReceiver", "RECEIVED " + RideStatusInt);
            Log.i("blockParallel", "RECEIVED " + RideStatusInt);
            // dismiss() commits a fragment transaction and can throw IllegalStateException once
            // state has been saved. Both exceptions are caught so that the status switch below
            // still runs.
            try {
                if (bottomSheetDialogFragment != null) {
                    bottomSheetDialogFragment.dismiss();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The same switch the floating button and onPostResume use, so a broadcast status and
            // a stored status lead to the same screen.
            setFragment(RideStatusInt);
        }
    };

    /**
     * Receiver for NEW_RENTAL_STATE. Whatever the intent carries, it closes the open sheet and
     * switches to code 50005, the fragment_rental_handover_otp_verify sheet.
     */
    private BroadcastReceiver newRideStateReceiver_RENTAL = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (bottomSheetDialogFragment != null) {
                    bottomSheetDialogFragment.dismiss();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            setFragment(50005);
        }
    };

    /**
     * Receiver for NEW_RENTAL_STATE_COMPLETED. It always switches to code 50007, which opens a new
     * rental_journey_completed sheet.
     */
    private BroadcastReceiver newRideStateReceiver_RENTAL_END = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (bottomSheetDialogFragment != null) {
                    bottomSheetDialogFragment.dismiss();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            setFragment(50007);
        }
    };

    /**
     * Receiver for NEW_RENTAL_STATE_RELOAD. It always switches to code 101, which restores the
     * map. The bottom tab comes back only when the stored status is 101, 102, 151 or 5100.
     */
    private BroadcastReceiver newRideStateReceiver_RENTAL_RELOAD = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (bottomSheetDialogFragment != null) {
                    bottomSheetDialogFragment.dismiss();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            setFragment(101);
        }
    };

    int currSelection = -1;
    /**
     * Time of the previous setFragment(int) call in milliseconds, held as a double. setFragment
     * logs the gap: calls at 1000 and 1250 log a diff of 250.0. The first gap is measured from the
     * moment this instance was constructed.
     */
    double lastSetTimestamp = Calendar.getInstance().getTimeInMillis();

    /**
     * Builds the screen in a fixed order. The layout, view lookups and drawer toggle come before
     * the first setFragment(101), because setFragment uses fab, bookNowBt, the wallet views and
     * enableBackButton, which needs drawer and toggle. After that it registers the local status
     * receivers, sends the FCM token if needed, checks permission and GPS, checks for an update
     * and wires the click listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Log.i("blockParallel!!", "onCreate");
        // SOFT_INPUT_ADJUST_PAN makes the window pan to keep the focused field visible instead of
        // resizing it, so fragment layouts are not squeezed when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        walletAPI = new ApiCallHandler(this, this);
        fab = (FloatingActionButton) findViewById(R.id.startTrip);

        promotionsIV = (ImageView) findViewById(R.id.promotionsIV);
        promotionsSKV = (SpinKitView) findViewById(R.id.promotionsSKV);
        WalletIV = (FloatingActionButton) findViewById(R.id.wallet_button);
        bookNowBt = (Button) findViewById(R.id.book);

        homeIV = (ImageView) findViewById(R.id.homeIV);

        wallet_balnceTV = (TextView) findViewById(R.id.wallet_balnce);

        // Creating a new drawable from the constant state and then calling mutate() gives this
        // button its own drawable state. Without that, the white multiply filter could tint every
        // other place that loads the same wallet icon.
        Drawable drawable = getResources().getDrawable(R.drawable.wallet_icon_new).getConstantState().newDrawable();
        drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        WalletIV.setImageDrawable(drawable);

        Log.i("statusUpdate", "1: " + new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus);

        // Setting the toolbar as the support action bar gives enableBackButton an action bar whose
        // up arrow it can switch on and off.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);

        // The toggle links the drawer to the toolbar's navigation icon. syncState draws the
        // hamburger to match whether the drawer is open or closed.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Shows the map first. onPostResume later replays the stored status on top of it.
        setFragment(101);

        Log.i("blockParallel", "onCreate: " + count);
        // Receivers are registered only once per live Home
        if (count == 0) {
            Log.i("autoPop-reg", "B-RECEIVER REGISTERED");
            // The action names must match the senders' intents exactly. LocalBroadcastManager
            // delivers only inside this app process.
            LocalBroadcastManager.getInstance(this).registerReceiver(newRideStateReceiver,
                    new IntentFilter("com.syvitra.madhatters.NEW_RIDE_STATE"));
            LocalBroadcastManager.getInstance(this).registerReceiver(newRideStateReceiver_RENTAL,
                    new IntentFilter("com.syvitra.madhatters.NEW_RENTAL_STATE"));
            LocalBroadcastManager.getInstance(this).registerReceiver(newRideStateReceiver_RENTAL_END,
                    new IntentFilter("com.syvitra.madhatters.NEW_RENTAL_STATE_COMPLETED"));
            LocalBroadcastManager.getInstance(this).registerReceiver(newRideStateReceiver_RENTAL_RELOAD,
                    new IntentFilter("com.syvitra.madhatters.NEW_RENTAL_STATE_RELOAD"));
            count++;
        }

        // When the stored flag says the FCM token has not been sent, FCMIntentService is started
        // to send it; otherwise nothing happens here.
        if (!new SharedPreferencesHandler(getApplicationContext()).readFcmTokenStatus()) {
            Log.i("iToken", "Not Send");
            Intent intent = new Intent(Home.this, FCMIntentService.class);
            startService(intent);
        } else {
            Log.i("iToken", "Send");
        }


        // On API 23 and higher, checkUserPermission fills mUserPermissionAL, which
        // seekUserPermission needs, so the check must run first. If permission is already granted,
        // the GPS prompt opens when location services are off. If not, the permission request runs
        // and the GPS check waits for handleRequestPermissionResult.
        if (checkUserPermission()) {
            if (!LocationHandler.isLocationServicesAvailable(getApplicationContext())) {
                showTurnOnGpsDialog();
            }
        } else {
            seekUserPermission();
        }
        // Stores a value in IPaddress when a WIFI or MOBILE network is connected.
        NetwordDetect();

        // Compares the installed version code with the one saved in app settings and may open the
        // update prompt.
        checkForUpdatedAPK();

        // Every drawer row shares drawerClickListener, which branches on the view id.
        findViewById(R.id.homeLL).setOnClickListener(drawerClickListener);
        findViewById(R.id.ll_rideHistory).setOnClickListener(drawerClickListener);
        findViewById(R.id.ll_rateCard).setOnClickListener(drawerClickListener);
        findViewById(R.id.ll_notifications).setOnClickListener(drawerClickListener);
        findViewById(R.id.ll_profile).setOnClickListener(drawerClickListener);
        findViewById(R.id.ll_coupons).setOnClickListener(drawerClickListener);
        findViewById(R.id.ll_Payment).setOnClickListener(drawerClickListener);
        findViewById(R.id.ll_shareApp).setOnClickListener(drawerClickListener);
        findViewById(R.id.ll_rateApp).setOnClickListener(drawerClickListener);
        findViewById(R.id.ll_policy).setOnClickListener(drawerClickListener);
        findViewById(R.id.ll_termsConditions).setOnClickListener(drawerClickListener);
        findViewById(R.id.ll_logout).setOnClickListener(drawerClickListener);
        findViewById(R.id.ll_about).setOnClickListener(drawerClickListener);
        findViewById(R.id.listingLL).setOnClickListener(drawerClickListener);
        findViewById(R.id.getkeyLL).setOnClickListener(drawerClickListener);

        // The promotions icon opens PromotionsHome, code 211, which replaces the map and hides the
        // bottom tab.
        promotionsIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFragment(211);
            }
        });

        // For stored statuses 101, 102, 151, 5100 and 251, a tap only broadcasts
        // SET_BOTTOM_TAB_SELECTION with -1. For any other status it resets to the map with
        // setFragment(101) and then replays the stored status. For example, a stored 105 reopens
        // the WaitingForRider sheet over the map.
        homeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is read fresh from preferences on every tap, so it follows whatever a
                // service or fragment saved last.
                RideStatusData data = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();

                if (data.rideSatus == 101 ||
                        data.rideSatus == 102 ||
                        data.rideSatus == 151 ||
                        data.rideSatus == 5100 ||
                        data.rideSatus == 251) {

                    Log.i("homeTap", "showClubbed: " + data.rideSatus);

                    // -1 is passed as the selected tab index; whichever receiver listens for
                    // SET_BOTTOM_TAB_SELECTION interprets it.
                    Intent intent = new Intent("com.syvitra.madhatters.SET_BOTTOM_TAB_SELECTION");
                    intent.putExtra("selectedTab", -1);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } else {
                    Log.i("homeTap", "showCurrent: " + data.rideSatus);
                    setFragment(101);
                    setFragment(new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus);
                }
            }
        });
        WalletIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setFragment(7001);

            }
        });

        // Replays the stored status. If setFragment throws IllegalStateException, for example
        // while fragment state is saved, reTryWaitingFragment tries once more after 100 ms with a
        // freshly read status.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int newRideStatus = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                    setFragment(newRideStatus);
                    Log.i("autoPop", "onClickFab() SUCCESS: " + newRideStatus);
                } catch (IllegalStateException e) {
                    Log.i("autoPop", "onClickFab() FAILED!!: " + new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus);
                    reTryWaitingFragment();
                }
            }
        });

        // hideBottomTab runs first for every status, and it also hides this button and the wallet.
        // Then 102 broadcasts ACTION_BOOK_NOW, 151 and 251 broadcast BOOK_DELIVERY, and 5100 opens
        // the rental home. Any other stored status leaves the tab hidden and does nothing more.
        bookNowBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RideStatusData data = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
                hideBottomTab();

                // Each status sends its own action name, so only the receiver for that action
                // reacts.
                if (data.rideSatus == 102) {
                    Log.i("bookNowBt", "Sent: ACTION_BOOK_RIDE");
                    Intent intent = new Intent("com.syvitra.madhatters.ACTION_BOOK_NOW");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } else if (data.rideSatus == 151) {
                    Log.i("bookNowBt", "Sent: STATUS_DELIVERY_BOOKING");
                    Intent intent = new Intent("com.syvitra.madhatters.BOOK_DELIVERY");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } else if (data.rideSatus == 251) {
                    Log.i("bookNowBt", "Sent: STATUS_THELLA_BOOKING");
                    Intent intent = new Intent("com.syvitra.madhatters.BOOK_DELIVERY");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } else if (data.rideSatus == 5100) {
                    Log.i("bookNowBt", "Sent: STATUS_RENTAL_BOOKING");

                    // For 5100, the rental home replaces containerHome directly instead of going
                    // through setFragment. hideBottomTab and then showBottomTab leave the tab
                    // shown, while fab and the wallet end up hidden.
                    fab.hide();
                    WalletIV.hide();
                    wallet_balnceTV.setVisibility(View.GONE);
                    hideBookingFragment();
                    Log.i("showBottomTab", "1");
                    showBottomTab();
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    // left_in and left_out are the enter and exit animators for this replace. Most
                    // full-screen switches in setFragment use the same pair.
                    transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                    transaction.replace(R.id.containerHome, new home());
                    transaction.commit();
                    // Records 214 so that Back from the rental home shows the map and then status
                    // 151, instead of the BikxielHome page.
                    APP_FLOW_STATUS = 214;
                }
            }
        });

        Log.i("statusUpdate", "1: " + new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus);
    }

    /**
     * Posts member_id, set to the stored customer ID, to the wallet endpoint with the tag
     * "wallet.php". onResponse in this class parses replies of that shape and updates the label
     * and button tint.
     */
    public void loadWallet(){
        String customerID = new SharedPreferencesHandler(getApplicationContext()).readCustomerProfile().customerID;
        HashMap<String, String>params =new HashMap<>();
        params.put("member_id", customerID);
        // The third argument is a tag naming the request; the listener callbacks receive a url
        // argument alongside the response.
        walletAPI.postRequest("https://wallet-api.example/wallet.php", params, "wallet.php");
    }

    /**
     * Sets the balance label directly: "120" shows as the rupee sign followed by 120. It does not
     * change the wallet button tint, which only onResponse sets.
     */
    public void updateBalance(String balnce) {
        wallet_balnceTV.setText("₹ "+balnce);
    }

    /**
     * Walks every NetworkInfo from ConnectivityManager and raises a flag for each connected entry
     * whose type name is WIFI or MOBILE, ignoring case. When either flag is set, IPaddress takes
     * the value from getMacAddr; with both set it is written twice with the same result. With
     * neither set, IPaddress keeps its previous value, which is null on the first run.
     */
    private void NetwordDetect() {
        boolean WIFI = false;

        boolean MOBILE = false;
        Log.i("IP Address", false + "");
        // getAllNetworkInfo returns one entry per network type, so several entries can be checked
        // in one pass.
        ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = CM.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    WIFI = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    MOBILE = true;
        }
        Log.i("IP Address", MOBILE + "");
        if (WIFI == true) {
            IPaddress = getMacAddr();
            Log.i("Toast!", "IPaddress");
            Log.i("IP Address", IPaddress + "");

        }
        if (MOBILE == true) {
            IPaddress = getMacAddr();
            Log.i("Toast!", "IPaddress2");
            Log.i("IP Address", IPaddress + "");
        }
    }

    /**
     * Looks for the interface named wlan0, in any letter case, and formats its hardware address as
     * upper-case hex joined by colons. It returns an empty string when that interface has no
     * hardware address. It returns the fixed fallback string when wlan0 is not found or any
     * exception occurs.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Interfaces are skipped until wlan0, so the first match decides the result and
                // later interfaces are never read.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                // getHardwareAddress returns null when the interface has no address or it cannot
                // be read. This returns at once with "" and does not fall through to the fallback.
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {

                    // %02X prints a byte as two unsigned hex digits, so a negative byte still
                    // gives two digits. The bytes 0x0A and (byte) 0xAB become "0A:AB:" before the
                    // trailing colon is removed.
                    res1.append(String.format("%02X:", b));
                }

                // Only a zero-length address leaves the builder empty. The check keeps
                // deleteCharAt from running with index -1, so an empty array returns "".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        // Reached when no interface is named wlan0, or when listing interfaces fails.
        return "02:00:00:00:00:00";
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, in enumeration
     * order. The result may be IPv4 or IPv6, whichever comes first. Returns null when there is
     * none or when listing fails with SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress().toString();
                        Log.i("IP Address", "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    /**
     * Runs the same search as getLocalIpAddress, so it takes the first non-loopback address on any
     * interface, whatever network it belongs to. It catches every exception and returns null on
     * failure or when nothing is found.
     */
    public String GetDeviceipMobileData() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkinterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkinterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Current IP", ex.toString());
        }
        return null;
    }

    public String GetDeviceipWiFiData() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }


    /**
     * Last value written by NetwordDetect.
     */
    private String IPaddress;
    private Boolean IPValue;

    /**
     * Registers gpsReceiver for the system provider-change broadcast, so GPS changes are tracked
     * only while the screen is in front; onPause removes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(gpsReceiver,
                new IntentFilter("android.location.PROVIDERS_CHANGED"));

    }

    /**
     * Runs after the fragments have resumed, so the fragment transactions below commit after state
     * is restored. In order, it checks login, recentres the map after a trip to GPS settings,
     * replays the stored status over the map, picks which polling service to start, updates the
     * promotion indicator and starts delivery status polling where it applies.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.i("blockParallel!!", "onResume");
        Log.e("onResume", "onResume:");
        Log.i("lifeCycle", "onResume Home " + new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus);

        // finish() only schedules this activity to close. The rest of this method still runs once
        // after Login is started.
        if (!new SharedPreferencesHandler(getApplicationContext()).readCustomerLoginStatus()) {
            finish();
            startActivity(new Intent(getApplicationContext(), Login.class));
        }

        Log.i("statusUpdate", "3: " + new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus);

        if (togglePickLocation) {
            Log.i("togglePickLocation", togglePickLocation + "");
            togglePickLocation = false;

            // getNewLocation may return null, and then the camera stays where it is. mMapCustomer
            // was set by the map switch in onCreate.
            Location mLocation = new LocationHandler(getApplicationContext()).getNewLocation();
            if (mLocation != null) {
                mMapCustomer.animateToCurrentLocation(mLocation);
            }
        }

        try {

            // Restores the map when other full-screen content is showing, then replays the stored
            // status. For example, with APP_FLOW_STATUS 212 (ride history) and stored status 102,
            // the map comes back and the Ride_Booking panel reopens in containerBooking.
            if (APP_FLOW_STATUS != 101) {
                setFragment(101);
            }

            int newRideStatus = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
            Log.i("blockParallel", "onResume: setFragment() SUCCESS: " + newRideStatus + " count " + count);

            // If the replay fails with IllegalStateException, the catch below schedules one retry
            // 100 ms later.
            setFragment(newRideStatus);
        } catch (IllegalStateException e) {
            Log.i("onResume", "onResume: setFragment() FAILED!: " + new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus);
            reTryWaitingFragment();
        }

        RideStatusData data = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
        if (!shouldPollRiderLocation()) {
            Log.i("ResumeService1", "START DISTRIBUTION POLLING " + data.rideSatus);
            // Exactly one of the two polling services gets a start action, chosen by
            // shouldPollRiderLocation. A stored 160 starts single rider polling on
            // ForegroundService_Rider; a stored 102 starts distribution polling on
            // ForegroundService_Distribution.
            Intent intent = new Intent(getApplicationContext(), ForegroundService_Distribution.class);
            intent.setAction("com.syvitra.madhatters.START_RIDER_DISTRIBUTION_POLLING");
            startService(intent);
        }

        if (shouldPollRiderLocation()) {
            Log.i("ResumeService1", "START ALLOTTED RIDER POLLING " + data.rideSatus);
            Intent intent = new Intent(getApplicationContext(), ForegroundService_Rider.class);
            intent.setAction("com.syvitra.madhatters.START_SINGLE_RIDER_LOCATION_POLLING");
            startService(intent);
        }

        // isNewPromotion comes from the saved promotion data and is read on every resume, so the
        // indicator follows the latest saved value.
        if (new SharedPreferencesHandler(getApplicationContext()).readPromotionData().isNewPromotion) {
            promotionsSKV.setVisibility(View.VISIBLE);
        } else {
            promotionsSKV.setVisibility(View.GONE);
        }

        // Delivery status polling on PollForUpdates starts for stored statuses 104 to 110 and for
        // the delivery codes listed in shouldStartDeliveryStatusPolling.
        if (shouldStartDeliveryStatusPolling()) {
            Intent serviceIntent = new Intent(getApplicationContext(), PollForUpdates.class);
            serviceIntent.setAction("com.syvitra.madhatters.ACTION_START_DELIVERY_STATUS_POLLING");
            getApplicationContext().startService(serviceIntent);
        }
    }

    /**
     * Returns true when the stored status is one of 155 to 164 or 104 to 110. For example 160 and
     * 104 return true, while 165, 111 and 101 return false.
     */
    private boolean shouldStartDeliveryStatusPolling() {
        int status = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;

        // These ten values are exactly 155 through 164; the order in the array does not matter,
        // since the loop returns on any match.
        int[] deliveryConditionStatusIntArr = {155, 156, 157, 158, 159, 161, 160, 162, 163, 164};
        for (int i = 0; i < deliveryConditionStatusIntArr.length; i++) {
            if (status == deliveryConditionStatusIntArr[i]) {
                Log.i("FetchOrderStatus", "Resumed!");
                return true;
            }
        }
        // The second set, 104 through 110, does not overlap the first, so the order of the two
        // loops does not change the result.
        int[] pollingStatusIntArr = {104, 105, 106, 107, 108, 109, 110};
        for (int i = 0; i < pollingStatusIntArr.length; i++) {
            if (status == pollingStatusIntArr[i]) {
                Log.i("FetchOrderStatus", "Resumed!");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for 105, 106, 107, any status from 154 to 166, 253 to 258, and 305 to 307.
     * Everything else, such as 101, 152 or 252, returns false, and onPostResume then starts
     * distribution polling.
     */
    private boolean shouldPollRiderLocation() {
        RideStatusData data = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
        if (data.rideSatus == 105 || data.rideSatus == 106 ||
                data.rideSatus == 107) {
            return true;
        }
        // Both ends are inclusive: 154 and 166 return true, 153 and 167 return false.
        if (data.rideSatus >= 154 && data.rideSatus <= 166) {
            return true;
        }
        if (data.rideSatus == 305 || data.rideSatus == 306 ||
                data.rideSatus == 307 || data.rideSatus == 253 ||
                data.rideSatus == 254 || data.rideSatus == 255 ||
                data.rideSatus == 256 || data.rideSatus == 257 ||
                data.rideSatus == 258) {
            return true;
        }
        return false;
    }


    /**
     * Sends a polling action for the stored status, then unregisters gpsReceiver. For 105 and 106
     * it stops single rider polling. For every other status it sends RIDER_DISTRIBUTION_POLLING to
     * the distribution service; the log labels that as stopping distribution polling.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("blockParallel!!", "onPause");

        RideStatusData data = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
        // The two conditions are exact complements, so exactly one service receives an action on
        // each pause.
        if (data.rideSatus != 105 && data.rideSatus != 106) {
            Log.i("ResumeService", "STOP DISTRIBUTION POLLING " + data.rideSatus);
            Intent intent = new Intent(getApplicationContext(), ForegroundService_Distribution.class);
            intent.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
            startService(intent);
        }

        if (data.rideSatus == 105 || data.rideSatus == 106) {
            Log.i("ResumeService", "STOP ALLOTTED RIDER POLLING " + data.rideSatus);
            Intent intent = new Intent(getApplicationContext(), ForegroundService_Rider.class);
            intent.setAction("com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING");
            startService(intent);
        }

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That is caught and ignored, so onPause completes either way.
            if (gpsReceiver != null) {
                unregisterReceiver(gpsReceiver);
            }
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * An open drawer is closed first. Otherwise APP_FLOW_STATUS decides: 214 (rental home) shows
     * the map and then code 151, and any value other than 101 goes to code 1000001, the
     * BikxielHome page. On the map itself the default Back runs. When 1000001 is already recorded,
     * that switch returns early and Back leaves the screen as it is.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // 214 is tested first because it would otherwise fall into the general non-map case
            // below.
            if (APP_FLOW_STATUS == 214) {
                Log.i("onBackPressed", "FRAGMENT_RENTAL_HOME");
                setFragment(101);
                setFragment(151);
            } else if (APP_FLOW_STATUS != 101) {
                Log.i("STATUS_Home", "home - back");

                setFragment(1000001);
            } else if (APP_FLOW_STATUS == 7002) {
                setFragment(101);
                setFragment(new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus);

            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Resets the allotment data to defaults (isFromGoogle false, MerchantID "none",
     * MerchantCategory "-1") before switching. The sheets for 167, 168 and 171 therefore never
     * receive data left by an earlier caller.
     */
    @Override
    public void doFragmentToggle(int status) {
        Log.i("blockParallel", "doFragmentToggle: " + status);
        // A new object is created rather than edited, so any reference a previous sheet holds to
        // the old data stays unchanged.
        mRiderAllotmentData = new RiderAllotmentData();
        mRiderAllotmentData.isFromGoogle = false;
        mRiderAllotmentData.MerchantID = "none";
        mRiderAllotmentData.MerchantCategory = "-1";

        setFragment(status);
    }

    /**
     * Keeps the caller's allotment data, which the 167, 168 and 171 branches pass to
     * CreateWishlist, VoiceMemo and ViewVoiceMemo, and then switches to status.
     */
    @Override
    public void doFragmentToggle(int status, RiderAllotmentData riderAllotmentData) {
        Log.i("blockParallel", "doFragmentToggle: riderAllotmentData : " + status);
        mRiderAllotmentData = riderAllotmentData;
        setFragment(status);
    }

    /**
     * Routes to setFragment1, which acts only on code 1500 and passes Category to HyperlocalHome
     * as the selected category.
     */
    @Override
    public void doFragmentToggle(int status, int Category) {
        Log.i("blockParallel", "doFragmentToggle: Category : " + status);

        setFragment1(status, Category);
    }


    /**
     * Routes through setFragment(int, Integer) with type as the flag. A type of 1 opens
     * BikxielHome after resetting to the map; any other value leaves the map showing.
     */
    @Override
    public void doFragmentToggle(int fragmentToggle, int temp, int type) {

        Log.i("blockParallel", "doFragmentToggle: Category : " + fragmentToggle);

        setFragment(fragmentToggle, Integer.valueOf(type));
    }

    /**
     * Handles only code 1500. It shows a new HyperlocalHome in containerHome with the category as
     * the string argument "selectedCategory", records 1500 and ride type 200, stops single rider
     * polling and sends the distribution polling action. Any other code only resets the back
     * button and closes the open sheet.
     */
    protected void setFragment1(int rideStatusInt, int Category) {
        enableBackButton(false);

        Log.i("setFragment12", rideStatusInt + "");


        try {
            if (bottomSheetDialogFragment != null) {
                bottomSheetDialogFragment.dismiss();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Unlike setFragment(1500), this builds a new HyperlocalHome so it can carry the category
        // argument, and it uses no custom animation.
        if (rideStatusInt == 1500) {
            fab.hide();
            hideBookingFragment();
            showBottomTab();
            WalletIV.hide();
            wallet_balnceTV.setVisibility(View.GONE);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            HyperlocalHome hyperlocalHome = new HyperlocalHome();
            Bundle arg = new Bundle();
            // The category goes in as text: Category 3 becomes the string "3".
            arg.putString("selectedCategory", Category + "");
            hyperlocalHome.setArguments(arg);
            transaction.replace(R.id.containerHome, hyperlocalHome);
            transaction.commit();
            APP_FLOW_STATUS = 1500;
            // Ride type 200 is saved through GlobalMethods, the same value the 1500 and 152
            // branches of setFragment save.
            GlobalMethods.saveRideType(200, getApplicationContext());
            Intent stopAlllottedRiderPolling = new Intent(getApplicationContext(), ForegroundService_Rider.class);
            stopAlllottedRiderPolling.setAction("com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING");
            getApplicationContext().startService(stopAlllottedRiderPolling);
            Intent distributionPolling = new Intent(getApplicationContext(), ForegroundService_Distribution.class);
            distributionPolling.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
            getApplicationContext().startService(distributionPolling);
        }
    }

    /**
     * Always resets containerHome to the map and records APP_FLOW_STATUS 101; which screen ends up
     * showing depends only on status. The bottom tab is shown for stored statuses 101, 102, 151
     * and 5100, and the booking panels are hidden. When status equals 1 (auto-unboxed),
     * BikxielHome replaces the map and 1000001 is recorded.
     */
    protected void setFragment(int rideStatusInt, Integer status) {
        bottomSheetDialogFragment.dismiss();
        fab.hide();
        bookNowBt.setVisibility(View.GONE);
        mMapCustomer = Map_Customer.getInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Same animators as the 101 branch of setFragment, so both map resets look the same.
        transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
        transaction.replace(R.id.containerHome, mMapCustomer);
        transaction.commit();
        int state = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;

        // The bottom tab follows the stored ride status, not the value passed in.
        if (state == 101 || state == 102 || state == 151 || state == 5100) {
            showBottomTab();
        }

        hideBookingFragment();
        Log.i("showBottomTab", "2" + state);

        APP_FLOW_STATUS = 101;
        // Integer compared with an int literal is unboxed, so the check is by value: someEvent(1)
        // passes here and someEvent(2) does not.
        if (status == 1) {
            Log.i("STATUS_Home", "home - setFrag APP_FLOW_STATUS: " + APP_FLOW_STATUS);
            fab.hide();
            showBottomTab();
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            FragmentTransaction transaction1 = fragmentManager1.beginTransaction();
            transaction1.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            transaction1.replace(R.id.containerHome, BikxielHome.getInstance());
            transaction1.commit();
            APP_FLOW_STATUS = 1000001;
        }
    }

    /**
     * Central dispatcher. It sets the screen for the code by replacing containerHome, filling
     * containerBooking, swapping containerTabs or opening a bottom sheet, and adjusts the buttons
     * around it. Codes are tested in order, so a code caught by an earlier check is handled there:
     * 164 and 165 reach DeliveryInvoice before the 154 to 166 range. Codes that match nothing
     * leave only the initial reset. IllegalStateException from any transaction is caught and
     * logged.
     */
    protected void setFragment(int rideStatusInt) {

        double timeNow = Calendar.getInstance().getTimeInMillis();

        // The gap to the previous call is only logged; it does not hold back calls that come in
        // quick succession.
        double timeDiff = timeNow - lastSetTimestamp;

        currSelection = rideStatusInt;
        lastSetTimestamp = Calendar.getInstance().getTimeInMillis();

        Log.i("blockParallel", "setFragment: " + rideStatusInt + "  diff: " + timeDiff);

        // Every call starts with the drawer icon. The branches for 510110, 510120, 5203, 5204,
        // 5205 and 52010, and all lister codes except 200012, switch back to the up arrow.
        enableBackButton(false);

        try {
            // Closes whichever sheet was tracked before, so a new sheet does not open on top of
            // the old one.
            if (bottomSheetDialogFragment != null) {
                bottomSheetDialogFragment.dismiss();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            // When other content fills containerHome and the code is 105, 106 or 107, the map is
            // put back first and the wallet and floating button are shown, so these sheets always
            // open over the map.
            if (APP_FLOW_STATUS != 101) {
                if (isRideStatusChange(rideStatusInt)) {
                    Log.i("showBottomTab", "isRideStatusChange");
                    fab.show();
                    WalletIV.show();
                    wallet_balnceTV.setVisibility(View.VISIBLE);
                    hideBottomTab();
                    mMapCustomer = Map_Customer.getInstance();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction1 = fragmentManager.beginTransaction();
                    transaction1.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                    transaction1.replace(R.id.containerHome, mMapCustomer);
                    transaction1.commit();

                    APP_FLOW_STATUS = 101;
                }
            }

            // 101 restores the map. The bottom tab follows the stored status rather than the code,
            // so with a stored 105 the map comes back without the tab.
            if (rideStatusInt == 101) {
                fab.hide();
                bookNowBt.setVisibility(View.GONE);
                mMapCustomer = Map_Customer.getInstance();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction1 = fragmentManager.beginTransaction();
                transaction1.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction1.replace(R.id.containerHome, mMapCustomer);
                transaction1.commit();
                int state = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                if (state == 101 || state == 102 || state == 151 || state == 5100) {
                    showBottomTab();
                }

                hideBookingFragment();
                Log.i("showBottomTab", "2" + state);

                APP_FLOW_STATUS = 101;
            }
            // Lister codes from 200011 to 200019 go to handleRentalListerFragments. None of them
            // matches a branch of the chain below, so that call alone decides the screen.
            if (rideStatusInt > 200010 && rideStatusInt < 200020) {
                handleRentalListerFragments(rideStatusInt);
            }
            // 1000001 returns before the chain. When BikxielHome is already recorded nothing
            // changes, so repeated calls do not replace it again.
            if (rideStatusInt == 1000001) {
                if (APP_FLOW_STATUS != 1000001) {
                    Log.i("STATUS_Home", "home - setFrag APP_FLOW_STATUS: " + APP_FLOW_STATUS);
                    fab.hide();
                    showBottomTab();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction1 = fragmentManager.beginTransaction();
                    transaction1.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                    transaction1.replace(R.id.containerHome, BikxielHome.getInstance());
                    transaction1.commit();
                    APP_FLOW_STATUS = 1000001;
                }
                return;
            }
            // 102 shows the booking panel and the bottom tab. showBottomTab runs before bookNowBt
            // is made visible, because hideBottomTab, not showBottomTab, controls that button.
            if (rideStatusInt == 102) {
                fab.hide();

                Log.i("showBottomTab", "3");
                showBottomTab();
                bookNowBt.setVisibility(View.VISIBLE);
                bookNowBt.setText("Book Now");
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Reusing the fragment found under the tag "Ride_Booking" keeps the panel that
                // hideBookingFragment only hid, so what was entered in it is still there.
                Fragment mCurrentFragment = fragmentManager.findFragmentByTag("Ride_Booking");
                if (mCurrentFragment == null) {
                    Log.i("bookNowBt", "New");
                    mCurrentFragment = new Ride_Booking_Top();
                }
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerBooking, mCurrentFragment, "Ride_Booking");
                transaction.show(mCurrentFragment);
                transaction.commit();
                // Single rider polling is stopped and distribution polling started. The 151, 251
                // and 5100 branches do the same switch, though 5100 sends a different distribution
                // action.
                Intent stopAlllottedRiderPolling = new Intent(getApplicationContext(), ForegroundService_Rider.class);
                stopAlllottedRiderPolling.setAction("com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING");
                getApplicationContext().startService(stopAlllottedRiderPolling);
                Intent startDistributionPolling = new Intent(getApplicationContext(), ForegroundService_Distribution.class);
                startDistributionPolling.setAction("com.syvitra.madhatters.START_RIDER_DISTRIBUTION_POLLING");
                getApplicationContext().startService(startDistributionPolling);

            } else if (rideStatusInt == 103) {
                Log.i("setFragment", rideStatusInt + " STATUS_RIDE_CONFIRMATION");
                fab.show();
                WalletIV.show();
                wallet_balnceTV.setVisibility(View.VISIBLE);
                showBottomTab();
                hideBookingFragment();
                bottomSheetDialogFragment = new Ride_Booking_Manual();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                // setCancelable is called after show(). DialogFragment applies the flag to its
                // dialog when it is created, so the flag still takes effect.
                bottomSheetDialogFragment.setCancelable(false);
                fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_confirm_booking));
                GlobalMethods.saveRideType(100, getApplicationContext());
            } else if (rideStatusInt == 111) {
                fab.show();
                WalletIV.show();
                wallet_balnceTV.setVisibility(View.VISIBLE);
                hideBottomTab();
                bottomSheetDialogFragment = new Ride_Booking_Manual();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_confirm_booking));
            } else if (rideStatusInt == 104) {
                finish();
                startActivity(new Intent(getApplicationContext(), RiderAllotment.class));
            } else if (rideStatusInt == 105) {
                fab.show();
                WalletIV.show();
                wallet_balnceTV.setVisibility(View.VISIBLE);
                hideBottomTab();
                hideBookingFragment();
                bottomSheetDialogFragment = new WaitingForRider();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_waiting_for_rider));
            } else if (rideStatusInt == 106) {
                try {
                    fab.show();
                    WalletIV.show();
                    wallet_balnceTV.setVisibility(View.VISIBLE);
                    hideBottomTab();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // This removal uses its own transaction even though fragmentTransaction was
                    // begun earlier. What counts is that this one is committed first.
                    fragmentManager.beginTransaction().remove(RidingWithSyvitra.getInstance()).commit();
                    fragmentTransaction.add(RidingWithSyvitra.getInstance(), RidingWithSyvitra.getInstance().getTag());
                    fragmentTransaction.commit();
                    bottomSheetDialogFragment = RidingWithSyvitra.getInstance();
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_ride_started));
                } catch (IllegalStateException e) {
                    Log.i("illegaS!", "STATUS_RIDE_STARTED");
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 107) {
                try {
                    fab.show();
                    WalletIV.show();
                    wallet_balnceTV.setVisibility(View.VISIBLE);
                    hideBottomTab();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentManager.beginTransaction().remove(RideInvoice.getInstance()).commit();
                    fragmentTransaction.add(RideInvoice.getInstance(), RideInvoice.getInstance().getTag());
                    fragmentTransaction.commit();
                    bottomSheetDialogFragment = RideInvoice.getInstance();
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_ride_ended));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.i("illegaS!", "STATUS_RIDE_ENDED");
                }

            } else if (rideStatusInt == 700) {
                try {
                    fab.show();
                    WalletIV.show();
                    wallet_balnceTV.setVisibility(View.VISIBLE);
                    hideBottomTab();
                    bottomSheetDialogFragment = new RateRide();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_ride_ended));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            } else if (rideStatusInt == 701) {
                try {
                    fab.show();
                    WalletIV.show();
                    wallet_balnceTV.setVisibility(View.VISIBLE);
                    hideBottomTab();
                    bottomSheetDialogFragment = new LoyaltyDiscount();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_ride_ended));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            } else if (rideStatusInt == 109) {
                try {
                    fab.show();
                    WalletIV.show();
                    wallet_balnceTV.setVisibility(View.VISIBLE);
                    hideBottomTab();
                    bottomSheetDialogFragment = RideInvoice.getInstance();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_ride_ended));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 110) {
                try {
                    fab.show();
                    WalletIV.show();
                    wallet_balnceTV.setVisibility(View.VISIBLE);
                    hideBottomTab();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // When no fragment carries the tag, the singleton is added straight away; both
                    // paths add the same instance.
                    Fragment oldFragment = fragmentManager.findFragmentByTag(RideInvoice.getInstance().getTag());
                    Fragment mFragment;
                    if (oldFragment == null) {
                        Log.i("STATUS_RIDE_ENDED", "New");
                        mFragment = RideInvoice.getInstance();
                    } else {
                        Log.i("STATUS_RIDE_ENDED", "Remove Old");
                        fragmentManager.beginTransaction().remove(oldFragment).commit();
                        mFragment = RideInvoice.getInstance();
                    }
                    fragmentTransaction.add(mFragment, mFragment.getTag());
                    fragmentTransaction.commit();
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_ride_ended));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 202) {
                bottomSheetDialogFragment = new RateCard();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            } else if (rideStatusInt == 203) {
                bottomSheetDialogFragment = new RideEstimate();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            } else if (rideStatusInt == 204) {
                bottomSheetDialogFragment = new RedeemCoupon();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            } else if (rideStatusInt == 207) {
                bottomSheetDialogFragment = new CancelBooking();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            } else if (rideStatusInt == 218) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                bottomSheetDialogFragment = SyvitraOffers.getInstance();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                APP_FLOW_STATUS = 218;
            } else if (rideStatusInt == 217) {
                fab.hide();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new MenuV2());
                transaction.commit();
                // 217 alone among the menu pages also saves its code through
                // GlobalMethods.updateAppStatus.
                GlobalMethods.updateAppStatus(217, getApplicationContext());
                APP_FLOW_STATUS = 217;
            } else if (rideStatusInt == 215) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new TutorialScreens());
                transaction.commit();
                APP_FLOW_STATUS = 215;
            } else if (rideStatusInt == 205) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new AboutSyvitra());
                transaction.commit();
                APP_FLOW_STATUS = 205;
            } else if (rideStatusInt == 201) {
                fab.hide();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new CustomerProfile());
                transaction.commit();
                APP_FLOW_STATUS = 201;
            } else if (rideStatusInt == 206) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new TermsAndConditions());
                transaction.commit();

                APP_FLOW_STATUS = 206;
            } else if (rideStatusInt == 213) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new PrivacyPolicy());
                transaction.commit();
                APP_FLOW_STATUS = 213;
            } else if (rideStatusInt == 216) {
                // 216 replaces containerHome without the animation and leaves the floating button
                // as it was.
                getSupportFragmentManager().beginTransaction().replace(R.id.containerHome, new com.syvitra.fragments.Menu.RateCardMerged()).commit();
                APP_FLOW_STATUS = 216;
            } else if (rideStatusInt == 208) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new FreeRides());
                transaction.commit();
                APP_FLOW_STATUS = 208;
            } else if (rideStatusInt == 209) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new LoyaltyCoupons());
                transaction.commit();
                APP_FLOW_STATUS = 209;
            } else if (rideStatusInt == 210) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new Payment());
                transaction.commit();
                APP_FLOW_STATUS = 210;
            } else if (rideStatusInt == 211) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new PromotionsHome());
                transaction.commit();
                APP_FLOW_STATUS = 211;
            } else if (rideStatusInt == 212) {
                fab.hide();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new RideHistory());
                transaction.commit();
                APP_FLOW_STATUS = 212;
            } else if (rideStatusInt == 1551) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, DeliveryAddressPicker.getInstance());
                transaction.commit();
                APP_FLOW_STATUS = 1551;
                GlobalMethods.updateAppStatus(1551, getApplicationContext());
            } else if (rideStatusInt == 1550) {
                try {
                    fab.hide();
                    hideBookingFragment();
                    hideBottomTab();
                    bottomSheetDialogFragment = DeliveryAddressList.getInstance();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), "HYPERLOCAL_ADDRESS_LIST");
                    APP_FLOW_STATUS = 1550;
                    GlobalMethods.updateAppStatus(1550, getApplicationContext());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 1501) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, DirectBookingHome.getInstance());
                transaction.commit();
                APP_FLOW_STATUS = 1501;
                GlobalMethods.updateAppStatus(1501, getApplicationContext());
            } else if (rideStatusInt == 1502) {
                try {
                    fab.hide();
                    hideBookingFragment();
                    hideBottomTab();
                    bottomSheetDialogFragment = DirectBookingCart.getInstance();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), "DirectBookingCart");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 172) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, MedicalMerchant.getInstance());
                transaction.commit();
                APP_FLOW_STATUS = 172;
                GlobalMethods.updateAppStatus(172, getApplicationContext());
            } else if (rideStatusInt == 173) {
                try {
                    fab.hide();
                    hideBookingFragment();
                    hideBottomTab();
                    bottomSheetDialogFragment = MedicalCart.getInstance();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), "MedicalCart");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 1520) {
                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, DeliveryMerchant.getInstance());
                transaction.commit();
                APP_FLOW_STATUS = 1520;
                GlobalMethods.updateAppStatus(1520, getApplicationContext());
            } else if (rideStatusInt == 1521) {
                Log.i("deliveryCart", "home --> setFrag()");
                try {
                    fab.hide();
                    hideBookingFragment();
                    hideBottomTab();
                    bottomSheetDialogFragment = DeliveryCart.getInstance();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), "HyperlocalCart");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 153) {
                finish();
                startActivity(new Intent(getApplicationContext(), RiderAllotment.class));
            } else if (rideStatusInt == 151 || rideStatusInt == 251) {
                try {
                    fab.hide();
                    Log.i("showBottomTab", "4");
                    showBottomTab();
                    bookNowBt.setVisibility(View.VISIBLE);
                    bookNowBt.setText("Order Now");

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    Fragment mCurrentFragment = fragmentManager.findFragmentByTag("Delivery_Booking");
                    if (mCurrentFragment == null) {
                        mCurrentFragment = Delviery_Booking_Top.getInstance();
                    } else {
                        // A panel already held by the manager has onResume() called on it directly
                        // before it is shown again. Otherwise the Delviery_Booking_Top singleton
                        // is used.
                        mCurrentFragment.onResume();
                    }
                    transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                    transaction.replace(R.id.containerBooking, mCurrentFragment, "Delivery_Booking");
                    transaction.show(mCurrentFragment);
                    transaction.commit();
                    Intent stopAlllottedRiderPolling = new Intent(getApplicationContext(), ForegroundService_Rider.class);
                    stopAlllottedRiderPolling.setAction("com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING");
                    getApplicationContext().startService(stopAlllottedRiderPolling);
                    Intent startDistributionPolling = new Intent(getApplicationContext(), ForegroundService_Distribution.class);
                    startDistributionPolling.setAction("com.syvitra.madhatters.START_RIDER_DISTRIBUTION_POLLING");
                    getApplicationContext().startService(startDistributionPolling);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 164 || rideStatusInt == 165) {
                try {
                    fab.show();
                    hideBottomTab();
                    bottomSheetDialogFragment = DeliveryInvoice.getInstance();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt >= 154 && rideStatusInt <= 166) {
                Log.i("autoPop", "setFragment--TryShow: " + rideStatusInt);
                try {
                    fab.show();
                    hideBottomTab();

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The log in the catch below records the exception message, which helps tell
                    // which of these codes failed.
                    fragmentManager.beginTransaction().remove(Delivery_Request_Status.getInstance()).commit();
                    fragmentTransaction.add(Delivery_Request_Status.getInstance(), Delivery_Request_Status.getInstance().getTag());
                    fragmentTransaction.commit();
                    bottomSheetDialogFragment = Delivery_Request_Status.getInstance();
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.i("blockParallel", e.getMessage());
                }
            } else if (rideStatusInt == 167) {
                try {
                    fab.show();
                    hideBottomTab();
                    bottomSheetDialogFragment = CreateWishlist.getInstance(mRiderAllotmentData);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 170) {
                try {
                    fab.show();
                    hideBottomTab();
                    bottomSheetDialogFragment = ViewWishlist.getInstance();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 168) {
                try {
                    fab.show();
                    hideBottomTab();
                    bottomSheetDialogFragment = VoiceMemo.getInstance(mRiderAllotmentData);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 171) {
                try {
                    fab.show();
                    hideBottomTab();
                    bottomSheetDialogFragment = ViewVoiceMemo.getInstance(mRiderAllotmentData);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 169) {
                try {
                    fab.show();
                    hideBottomTab();
                    bottomSheetDialogFragment = FoodMenu.getInstance();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 152) {
                try {
                    fab.show();
                    hideBottomTab();
                    hideBookingFragment();
                    bottomSheetDialogFragment = new Delivery_Confirmation();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                    GlobalMethods.saveRideType(200, getApplicationContext());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt >= 302 && rideStatusInt <= 306) {
                Log.i("autoPop", "setFragment--TryShow: " + rideStatusInt);
                try {
                    if (bottomSheetDialogFragment != null) {
                        Log.i("autoPop", "isAdded: " + bottomSheetDialogFragment.isAdded());
                        // isAdded() is checked after the dismiss at the top of this method. That
                        // dismiss is committed but may not have run yet, so the sheet can still
                        // count as added.
                        if (bottomSheetDialogFragment.isAdded()) {
                            FragmentManager fragmentManager1 = getSupportFragmentManager();
                            Fragment oldFragment = fragmentManager1.findFragmentByTag("Food_Request_Status");
                            if (oldFragment != null) {
                                Log.i("autoPop", "force removed");
                                fragmentManager1.beginTransaction().remove(oldFragment).commit();
                            } else {
                                Log.i("autoPop", "oldFragment null");
                            }
                        }
                    } else {
                        Log.i("autoPop", "isAdded: null");
                    }

                    fab.show();
                    hideBottomTab();
                    hideBookingFragment();

                    bottomSheetDialogFragment = Food_Request_Status.getInstance();
                    // The fixed tag lets the next call in this range find this sheet by name.
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), "Food_Request_Status");
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                    Log.i("autoPop", "setFragment() SUCCCESS!! - Pickup Slider - : " + rideStatusInt + " isVisible: " + bottomSheetDialogFragment.isVisible());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 307) {
                try {
                    fab.show();
                    hideBottomTab();
                    hideBookingFragment();
                    bottomSheetDialogFragment = FoodInvoice.getInstance();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 1500) {
                fab.hide();
                hideBookingFragment();
                showBottomTab();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, HyperlocalHome.getInstance());
                transaction.commit();
                APP_FLOW_STATUS = 1500;
                GlobalMethods.saveRideType(200, getApplicationContext());
                Intent stopAlllottedRiderPolling = new Intent(getApplicationContext(), ForegroundService_Rider.class);
                stopAlllottedRiderPolling.setAction("com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING");
                getApplicationContext().startService(stopAlllottedRiderPolling);
                Intent distributionPolling = new Intent(getApplicationContext(), ForegroundService_Distribution.class);
                distributionPolling.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                getApplicationContext().startService(distributionPolling);
            } else if (rideStatusInt == 5100) {
                try {
                    Log.i("NPE", "setF : STATUS_RENTAL_BOOKING");

                    fab.hide();
                    Log.i("showBottomTab", "5");
                    showBottomTab();
                    bookNowBt.setVisibility(View.GONE);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The panel found by tag is the one hideBookingFragment hid earlier, so it
                    // comes back with its state.
                    Fragment mCurrentFragment = fragmentManager.findFragmentByTag("Rental_Booking");
                    if (mCurrentFragment == null) {
                        mCurrentFragment = Rental_Booking_Top.getInstance();
                    }
                    transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                    transaction.replace(R.id.containerBooking, mCurrentFragment, "Rental_Booking");
                    transaction.show(mCurrentFragment);
                    transaction.commit();
                    Intent stopAlllottedRiderPolling = new Intent(getApplicationContext(), ForegroundService_Rider.class);
                    stopAlllottedRiderPolling.setAction("com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING");
                    getApplicationContext().startService(stopAlllottedRiderPolling);
                    Intent distributionPolling = new Intent(getApplicationContext(), ForegroundService_Distribution.class);
                    distributionPolling.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                    getApplicationContext().startService(distributionPolling);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 510100) {
                Log.i("setFragment", rideStatusInt + " STATUS_RENTAL_VEHICLE_DETAILS");
                fab.hide();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                hideBookingFragment();
                hideBottomTab();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment mCurrentFragment = fragmentManager.findFragmentByTag("AvailableVehicleDetails");
                if (mCurrentFragment == null) {
                    Log.i("RentalOwnerListing", "New");
                    mCurrentFragment = AvailableVehicleDetails.getInstance();
                }
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, mCurrentFragment, "AvailableVehicleDetails");
                transaction.show(mCurrentFragment);
                transaction.commit();

                GlobalMethods.saveRideType(510100, getApplicationContext());
                GlobalMethods.updateAppStatus(510100, getApplicationContext());

            } else if (rideStatusInt == 510110) {
                Log.i("setFragment", rideStatusInt + " STATUS_RENTAL_VEHICLE_LISTING_HUB");
                // 510110 and 510120 show the up arrow. Its handler goes from a stored 510110 to
                // the map and 5100, and from a stored 510120 back to 510110.
                enableBackButton(true);
                fab.hide();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                hideBookingFragment();
                hideBottomTab();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment mCurrentFragment = fragmentManager.findFragmentByTag("VehicleSearch");
                if (mCurrentFragment == null) {
                    Log.i("RentalOwnerListing", "New");
                    mCurrentFragment = VehicleSearch.getInstance();
                }
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, mCurrentFragment, "VehicleSearch");
                transaction.show(mCurrentFragment);
                transaction.commit();

                GlobalMethods.saveRideType(510110, getApplicationContext());
                GlobalMethods.updateAppStatus(510110, getApplicationContext());

            } else if (rideStatusInt == 510120) {
                enableBackButton(true);
                Log.i("setFragment", rideStatusInt + " STATUS_RENTAL_VEHICLE_DETAILS_HUB");
                fab.hide();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                hideBookingFragment();
                hideBottomTab();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment mCurrentFragment = fragmentManager.findFragmentByTag("AvailableVehicleDetails_Hub");
                if (mCurrentFragment == null) {
                    Log.i("RentalOwnerListing", "New");
                    mCurrentFragment = AvailableVehicleDetails_Hub.getInstance();
                }
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, mCurrentFragment, "AvailableVehicleDetails_Hub");
                transaction.show(mCurrentFragment);
                transaction.commit();

                GlobalMethods.saveRideType(510120, getApplicationContext());
                GlobalMethods.updateAppStatus(510120, getApplicationContext());

            } else if (rideStatusInt == 5102) {
                Log.i("setFragment", rideStatusInt + " STATUS_RENTAL_RATE_CARD");

                fab.hide();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                hideBookingFragment();
                bottomSheetDialogFragment = RentalRateCard.getInstance();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                GlobalMethods.saveRideType(500, getApplicationContext());

            } else if (rideStatusInt == 5103) {
                Log.i("setFragment", rideStatusInt + " STATUS_RENTAL_BOOKING_DURATION");
                fab.hide();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                hideBookingFragment();
                bottomSheetDialogFragment = RentalBookingDuration.getInstance();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                GlobalMethods.saveRideType(500, getApplicationContext());
                GlobalMethods.updateAppStatus(5103, getApplicationContext());

            } else if (rideStatusInt == 510300) {
                Log.i("setFragment", rideStatusInt + " STATUS_RENTAL_BOOKING_DURATION_HUB");
                fab.hide();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                hideBookingFragment();
                bottomSheetDialogFragment = RentalBookingDuration_Hub.getInstance();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                GlobalMethods.saveRideType(500, getApplicationContext());
                GlobalMethods.updateAppStatus(510300, getApplicationContext());

            } else if (rideStatusInt == 5104) {
                Log.i("setFragment", rideStatusInt + " STATUS_RENTAL_BOOKING_INVOICE");
                fab.hide();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                hideBookingFragment();
                bottomSheetDialogFragment = RentalBookingInvoice.getInstance();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                GlobalMethods.saveRideType(500, getApplicationContext());
                GlobalMethods.updateAppStatus(5104, getApplicationContext());

            } else if (rideStatusInt == 5105) {
                Log.i("setFragment", rideStatusInt + " STATUS_RENTAL_BOOKING_RECEIVE_VEHICLE");
                fab.hide();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                showBottomTab();
                hideBookingFragment();
                bottomSheetDialogFragment = ReceiveVehicle.getInstance();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                GlobalMethods.saveRideType(500, getApplicationContext());
                BottomTab.getInstance().clearCategories();
                MapHandler_Rental mapHandler_rental = new MapHandler_Rental(null, null, null, null);
                mapHandler_rental.loadBookedRental();
                GlobalMethods.updateAppStatus(5105, getApplicationContext());
                // Saving the rental status here as well keeps the last rental stage recorded apart
                // from the app status.
                new SharedPreferencesHandler(getApplicationContext()).saveRentalStatus(5105);

            } else if (rideStatusInt == 5106) {
                Log.i("setFragment", rideStatusInt + " STATUS_RENTAL_BOOKING_INSPECT_VEHICLE");

                fab.hide();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                showBottomTab();
                hideBookingFragment();
                bottomSheetDialogFragment = InspectVehicle.getInstance();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                GlobalMethods.saveRideType(500, getApplicationContext());
                GlobalMethods.updateAppStatus(5106, getApplicationContext());
                new SharedPreferencesHandler(getApplicationContext()).saveRentalStatus(5106);

            } else if (rideStatusInt == 5107) {
                Log.i("setFragment", rideStatusInt + " STATUS_RENTAL_BOOKING_RETURN_VEHICLE");
                fab.hide();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                showBottomTab();
                hideBookingFragment();
                bottomSheetDialogFragment = ReturnVehicle.getInstance();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                GlobalMethods.saveRideType(500, getApplicationContext());
                BottomTab.getInstance().clearCategories();
                MapHandler_Rental mapHandler_rental = new MapHandler_Rental(null, null, null, null);
                mapHandler_rental.loadBookedRental();
                GlobalMethods.updateAppStatus(5107, getApplicationContext());
                new SharedPreferencesHandler(getApplicationContext()).saveRentalStatus(5107);

            } else if (rideStatusInt == 50008) {

                try {
                    fab.show();
                    hideBottomTab();
                    hideBookingFragment();
                    bottomSheetDialogFragment = new RentalPairUp();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 5200) {
                Log.i("setFragment", rideStatusInt + " STATUS_OWNER_RENTAL_HOME");
                fab.hide();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                hideBookingFragment();
                hideBottomTab();
                showRentalBottomTab();
                GlobalMethods.saveRideType(5200, getApplicationContext());

            } else if (rideStatusInt == 50002) {
                Log.i("forcePaidOnline", "");
                try {
                    fab.show();
                    hideBottomTab();
                    hideBookingFragment();
                    bottomSheetDialogFragment = new rental_otp();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 50009) {
                try {
                    fab.show();
                    hideBottomTab();
                    hideBookingFragment();
                    bottomSheetDialogFragment = new RidingRental_iot();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 510000) {
                Log.i("setFragment", rideStatusInt + " STATUS_RENTAL_VEHICLE_BOOKING");

                fab.hide();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                hideBookingFragment();
                bottomSheetDialogFragment = new VehicleBooking();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                GlobalMethods.saveRideType(500, getApplicationContext());
            } else if (rideStatusInt == 50003) {

                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new current_bookings());
                transaction.commit();
                APP_FLOW_STATUS = 50003;
            } else if (rideStatusInt == 999999) {

                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new transaction_history_wallet());
                transaction.commit();
                APP_FLOW_STATUS = 999999;
            } else if (rideStatusInt == 50004) {
                try {
                    fab.show();
                    hideBottomTab();
                    hideBookingFragment();
                    bottomSheetDialogFragment = new fragment_rental_otp_verify();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 50006) {
                Log.i("getkeyLL", "2");

                fab.hide();
                hideBookingFragment();
                hideBottomTab();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, new recieve_key());
                transaction.commit();
                APP_FLOW_STATUS = 50003;
            } else if (rideStatusInt == 50005) {
                try {
                    fab.show();
                    hideBottomTab();
                    hideBookingFragment();
                    bottomSheetDialogFragment = new fragment_rental_handover_otp_verify();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 50007) {
                try {
                    fab.show();
                    hideBottomTab();
                    hideBookingFragment();
                    bottomSheetDialogFragment = new rental_journey_completed();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 7001) {
                fab.hide();
                hideBookingFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction1 = fragmentManager.beginTransaction();
                transaction1.replace(R.id.containerHome, new cust_wallet());
                transaction1.commit();
                APP_FLOW_STATUS = 7001;
            } else if (rideStatusInt == 7002) {
                fab.hide();
                hideBookingFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction1 = fragmentManager.beginTransaction();
                transaction1.replace(R.id.containerHome, new cust_wallet());
                transaction1.commit();
                APP_FLOW_STATUS = 7002;
            } else if (rideStatusInt == 400000) {
                fab.hide();
                hideBookingFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction1 = fragmentManager.beginTransaction();
                transaction1.replace(R.id.containerHome, new payment_page());
                transaction1.commit();
            } else if (rideStatusInt == 50010) {
                try {
                    fab.show();
                    hideBottomTab();
                    hideBookingFragment();
                    bottomSheetDialogFragment = new RidingRental_manual();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 50011) {
                try {
                    fab.show();
                    hideBottomTab();
                    hideBookingFragment();
                    bottomSheetDialogFragment = new EndRideWithOtp();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 351000) {
                fab.hide();
                hideBookingFragment();
                showBottomTab();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, medical_direct.getInstance());
                transaction.commit();
                APP_FLOW_STATUS = 50003;
                GlobalMethods.saveRideType(300, getApplicationContext());
            } else if (rideStatusInt == 351) {
                fab.hide();
                hideBookingFragment();
                showBottomTab();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, ConciergeBooking.getInstance());
                transaction.commit();
                APP_FLOW_STATUS = 50003;
                GlobalMethods.saveRideType(300, getApplicationContext());
            } else if (rideStatusInt == 259 || rideStatusInt == 260) {
                bottomSheetDialogFragment = rideStatusInt == 259 ? new com.syvitra.fragments.Concierge.ConciergeRateCard() : new com.syvitra.fragments.Concierge.ConciergeEstimate();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            } else if (rideStatusInt == 261) {
                Log.i("setFragment", rideStatusInt + " STATUS_CONCIERGE_BOOKING");
                hideBookingFragment();
                bottomSheetDialogFragment = new ConciergeImages();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_confirm_booking));
                GlobalMethods.saveRideType(300, getApplicationContext());
            } else if (rideStatusInt >= 252 && rideStatusInt < 258) {
                Log.i("autoPop", "setFragment--TryShow: " + rideStatusInt);
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentManager.beginTransaction().remove(Concierge_Request_Status.getInstance()).commit();
                    fragmentTransaction.add(Concierge_Request_Status.getInstance(), Concierge_Request_Status.getInstance().getTag());
                    fragmentTransaction.commit();
                    bottomSheetDialogFragment = Concierge_Request_Status.getInstance();

                    fab.show();
                    hideBottomTab();

                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 258) {
                try {
                    fab.show();
                    hideBottomTab();
                    Log.i("fillData!!", "-1");
                    bottomSheetDialogFragment = ConciergeInvoice.getInstance();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delivery_icon));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (rideStatusInt == 5203) {
                enableBackButton(true);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment mCurrentFragment = fragmentManager.findFragmentByTag("RentalOwnerListingDetails");
                if (mCurrentFragment == null) {
                    Log.i("ListingDetails", "New");
                    mCurrentFragment = RentalOwnerListingDetails.getInstance();
                }
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, mCurrentFragment, "RentalOwnerListingDetails");
                transaction.show(mCurrentFragment);
                transaction.commit();

                showRentalBottomTab();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);

                GlobalMethods.updateAppStatus(5203, getApplicationContext());

            } else if (rideStatusInt == 5204) {
                enableBackButton(true);
                Log.i("lifeCycle", "resumed from home");
                bottomSheetDialogFragment = RentalAvailabilitySlot.getInstance();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

            } else if (rideStatusInt == 5205) {
                enableBackButton(true);
                Log.i("lifeCycle", "resumed from home");
                bottomSheetDialogFragment = RentalBookingDuration_Search.getInstance();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }
            else if (rideStatusInt == 52010) {
                Log.i("VehicleDetailsHome", "New");
                enableBackButton(true);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment mCurrentFragment = VehicleDetailsHome.getInstance();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, mCurrentFragment, "NewVehicleDetailsHome");
                transaction.show(mCurrentFragment);
                transaction.commit();

                hideRentalBottomTab();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);

                GlobalMethods.updateAppStatus(52010, getApplicationContext());
            }
            else if (rideStatusInt == 52020) {
                Log.i("VehicleDetailsHome", "New");
                enableBackButton(true);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment mCurrentFragment = com.syvitra.fragments.Rental_Owner.VehicleDetailsExisting.VehicleDetailsHome.getInstance();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, mCurrentFragment, "ExistingVehicleDetailsHome");
                transaction.show(mCurrentFragment);
                transaction.commit();

                hideRentalBottomTab();
                WalletIV.hide();
                wallet_balnceTV.setVisibility(View.GONE);

                GlobalMethods.updateAppStatus(52020, getApplicationContext());
            }
            else if (rideStatusInt == 5206) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment mCurrentFragment = fragmentManager.findFragmentByTag("RentalOwnerActiveBookings");
                if (mCurrentFragment == null) {
                    Log.i("ActiveBookings", "New");
                    mCurrentFragment = RentalOwnerActiveBookings.getInstance();
                }
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.containerHome, mCurrentFragment, "RentalOwnerActiveBookings");
                transaction.show(mCurrentFragment);
                transaction.commit();
                showRentalBottomTab();

                GlobalMethods.updateAppStatus(52010, getApplicationContext());
            }
            else if (rideStatusInt == 5210) {
                // 5210 shows a one-button notice. Its OK handler is empty because AlertDialog
                // closes itself when a button is pressed.
                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Vehicle Return Completed").setCancelable(false).setMessage("Thank you for using Ridezo Rentals. Have a good day!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
                if (alertDialog != null) {
                    if (!alertDialog.isShowing())
                        alertDialog.show();
                }
                // Switches to My Vehicles straight away. The recursive call resets the up arrow
                // and dismisses the tracked sheet, but leaves this AlertDialog, which is not a
                // fragment, on screen.
                setFragment(200012);

            }else if (rideStatusInt == 5207) {
                bottomSheetDialogFragment = RentalVehicleHandover.getInstance();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

            }else if (rideStatusInt == 5208) {
                bottomSheetDialogFragment = RentalVehicleReceive.getInstance();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.i("lifeCycle", e.getMessage());
        }
    }

    /**
     * Serves codes 200011 to 200019. For every one of them the wallet, booking panels and bottom
     * tab are hidden first, then the matching page or sheet is shown. 200018 and 200019 match no
     * branch and stop after the hiding. All codes except 200012 show the up arrow, whose handler
     * returns to 200012 unless the stored status is 510110 or 510120.
     */
    private void handleRentalListerFragments(int rideStatusInt) {
        WalletIV.hide();
        wallet_balnceTV.setVisibility(View.GONE);

        hideBookingFragment();
        hideBottomTab();

        if (rideStatusInt == 200011) {

            enableBackButton(true);
            // The new-vehicle flow asks the four page classes for new instances before
            // VehicleDetails is shown, and hides the owner tab bar.
            VehicleOverview.getNewInstance();
            VehicleSpecifications.getNewInstance();
            VehicleDocuments.getNewInstance();
            VehicleImages.getNewInstance();
            Log.i("handleRentalLister", "LISTER_ADD_NEW_VEHICLE");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment mCurrentFragment = VehicleDetails.getInstance();
            transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            transaction.replace(R.id.containerHome, mCurrentFragment, "NewVehicleDetailsHome");
            transaction.show(mCurrentFragment);
            transaction.commit();

            hideRentalBottomTab();

            GlobalMethods.updateAppStatus(200011, getApplicationContext());
        }


        else if (rideStatusInt == 200012) {
            enableBackButton(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment mCurrentFragment = fragmentManager.findFragmentByTag("MyVehicles");
            if (mCurrentFragment == null) {
                mCurrentFragment = MyVehicles.getInstance();
            }
            transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            transaction.replace(R.id.containerHome, mCurrentFragment, "MyVehicles");
            transaction.show(mCurrentFragment);
            transaction.commit();

            GlobalMethods.updateAppStatus(200012, getApplicationContext());
        } else if (rideStatusInt == 200013) {
            Log.i("handleRentalLister", "LISTER_LISTING_DETAILS");

            enableBackButton(true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment mCurrentFragment = ListingDetails.getInstance();
            transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            transaction.replace(R.id.containerHome, mCurrentFragment, "ListingDetails");
            transaction.show(mCurrentFragment);
            transaction.commit();

            hideRentalBottomTab();

            GlobalMethods.updateAppStatus(200013, getApplicationContext());
        } else if (rideStatusInt == 200014) {
            Log.i("handleRentalLister", "LISTER_LISTING_SLOT");

            enableBackButton(true);
            bottomSheetDialogFragment = ListingSlot.getInstance();
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

        } else if (rideStatusInt == 200015) {
            Log.i("handleRentalLister", "LISTER_LISTING_ADDRESS");

            enableBackButton(true);
            bottomSheetDialogFragment = ListingAddress.getInstance();
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            GlobalMethods.updateAppStatus(200015, getApplicationContext());

        } else if (rideStatusInt == 200016) {
            Log.i("handleRentalLister", "LISTER_LISTING_ADDRESS");

            enableBackButton(true);
            bottomSheetDialogFragment = HubFeatures.getInstance();
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

        } else if (rideStatusInt == 200017) {
            enableBackButton(true);
            bottomSheetDialogFragment = ReportDamage.getInstance();
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

        }
    }

    /**
     * Hides each of the three panels in containerBooking, found by the tags "Ride_Booking",
     * "Delivery_Booking" and "Rental_Booking", each in its own transaction. Hiding rather than
     * removing lets the 102, 151/251 and 5100 branches show the same instance again. A missing tag
     * only logs. bookNowBt is hidden at the end in every case.
     */
    private void hideBookingFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment mCurrentFragment = fragmentManager.findFragmentByTag("Ride_Booking");
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
            transaction.commit();
            Log.d("showBottomTab", "hideBookingFragment");
        } else {
            Log.d("showBottomTab", "hideBookingFragment-null");
        }

        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        mCurrentFragment = fragmentManager.findFragmentByTag("Delivery_Booking");
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
            transaction.commit();
            Log.d("showBottomTab", "hideBookingFragment");
        } else {
            Log.d("showBottomTab", "hideBookingFragment-null");
        }

        Log.d("showBottomTab", "-3");
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        mCurrentFragment = fragmentManager.findFragmentByTag("Rental_Booking");
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
            transaction.commit();
            Log.d("showBottomTab", "hideBookingFragment-3");
        } else {
            Log.d("showBottomTab", "hideBookingFragment-null-3");
        }
        bookNowBt.setVisibility(View.GONE);
    }

    /**
     * Moves the map camera to the new location. It needs mMapCustomer to have been set by a map
     * switch first.
     */
    @Override
    public void onNewLocation(Location mLocation) {
        mMapCustomer.animateToCurrentLocation(mLocation);
    }

    /**
     * Forwards to handleRequestPermissionResult after the superclass has handed the result to any
     * fragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Below API 23 it returns true without building mUserPermissionAL. Otherwise it rebuilds the
     * list with fine and coarse location, both mandatory, and marks each as granted or not. It
     * returns true only when none is missing; for example, coarse granted and fine denied returns
     * false.
     */
    private boolean checkUserPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            mUserPermissionAL = new ArrayList<>();
            UserPermissionData permissionData = new UserPermissionData();
            permissionData.permissionName = "android.permission.ACCESS_FINE_LOCATION";
            permissionData.isGranted = false;
            permissionData.isMandatory = true;
            mUserPermissionAL.add(permissionData);

            permissionData = new UserPermissionData();
            permissionData.permissionName = "android.permission.ACCESS_COARSE_LOCATION";
            permissionData.isGranted = false;
            permissionData.isMandatory = true;
            mUserPermissionAL.add(permissionData);

            int number_of_no = 0;
            // Every entry is checked, so number_of_no ends up as the count of missing permissions,
            // from 0 to 2.
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    number_of_no++;
                } else {
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }
            if (number_of_no > 0) {
                Log.i("pFlow", "checkUserPermission false");
                return false;
            } else {
                Log.i("pFlow", "checkUserPermission true");
                return true;
            }
        } else {
            Log.i("pFlow", "checkUserPermission <5.0");
            return true;
        }
    }

    /**
     * Needs mUserPermissionAL from checkUserPermission. It refreshes the granted flags and counts
     * what is missing, then requests both location permissions under request code 1000.
     */
    private void seekUserPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int number_of_no = 0;
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    number_of_no++;
                } else {
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }
            String[] PermissionList = new String[number_of_no];
            number_of_no = 0;
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (!mUserPermissionAL.get(i).isGranted) {
                    PermissionList[number_of_no] = mUserPermissionAL.get(i).permissionName;
                    Log.i("pFlow", PermissionList[number_of_no] + " " + number_of_no);
                    number_of_no++;
                }
            }


            // The array order, fine then coarse, matches mUserPermissionAL.
            // handleRequestPermissionResult relies on this when it maps results to entries by
            // index.
            String permissionArr[] = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
            ActivityCompat.requestPermissions(this, permissionArr, 1000);


        }
    }

    /**
     * For request 1000, result i updates entry i of mUserPermissionAL, and any mandatory entry
     * still denied counts as failure. If everything is granted, the map is shown and the GPS
     * prompt opens when location services are off. Otherwise the explanation dialog opens. Other
     * request codes are ignored.
     */
    private void handleRequestPermissionResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1000:
                // An interrupted request delivers an empty result array. The flags then stay as
                // seekUserPermission set them, so the denied path follows.
                for (int i = 0; i < grantResults.length; i++) {
                    mUserPermissionAL.get(i).isGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
                boolean allMandatoryPermissionsGranted = true;
                boolean mandatoryGranted;
                // Only entries marked mandatory can block; both location entries are marked that
                // way in checkUserPermission.
                for (int i = 0; i < mUserPermissionAL.size(); i++) {
                    mandatoryGranted = mUserPermissionAL.get(i).isGranted;
                    if (mUserPermissionAL.get(i).isMandatory) {
                        if (!mUserPermissionAL.get(i).isGranted) {
                            allMandatoryPermissionsGranted = false;
                        }
                    }
                }
                if (allMandatoryPermissionsGranted) {
                    try {
                        Log.i("pFlow", "allMandatoryPermissionsGranted true");

                        setFragment(101);
                        if (!LocationHandler.isLocationServicesAvailable(getApplicationContext())) {
                            showTurnOnGpsDialog();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("pFlow", "allMandatoryPermissionsGranted false");
                    showUserPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog cannot be dismissed with Back or by tapping outside it. Yes runs the permission
     * request again if still needed; No finishes Home.
     */
    private void showUserPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Location Permission Required");
        builder.setMessage("The app requires your location permission to proceed. Do you want to grant the permission now?");
        builder.setPositiveButton("Yes, please", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!checkUserPermission()) {
                    seekUserPermission();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog notFoundRentalAvailability = builder.create();
        notFoundRentalAvailability.show();
    }

    /**
     * Same non-cancelable pattern for location services. Yes sets togglePickLocation and opens the
     * system location settings, so onPostResume recentres the map on return. No finishes Home.
     */
    private void showTurnOnGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Location Access Required");
        builder.setMessage("The app requires your location access to proceed. Do you want to turn on your GPS now?");
        builder.setPositiveButton("Yes, please", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                togglePickLocation = true;
                Intent LocationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(LocationIntent);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Stored in turnOnGpsDialog so gpsReceiver can close it once location is switched on.
        turnOnGpsDialog = builder.create();
        turnOnGpsDialog.show();
    }

    /**
     * Posts one retry 100 ms later through a Handler created on the calling thread's looper, the
     * main thread for its callers here. The status is read again at that time, so a change during
     * the delay is honoured. A second IllegalStateException is only logged, and there is no
     * further retry.
     */
    private void reTryWaitingFragment() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int newRideStatus = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                Log.i("reTryWaitingFragment", "rideStatus " + newRideStatus);
                try {
                    if (bottomSheetDialogFragment != null) {
                        bottomSheetDialogFragment.dismiss();
                    }
                    setFragment(newRideStatus);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * True only for 105, 106 and 107. setFragment uses it to put the map back under these sheets
     * when other content is showing.
     */
    private boolean isRideStatusChange(int rideStatusInt) {
        if (rideStatusInt == 105 ||
                rideStatusInt == 106 ||
                rideStatusInt == 107) {
            return true;
        }
        return false;
    }

    private void testDelivery() {
        RiderProfileData data = new RiderProfileData();
        data.riderName = "Mr Sample Rider";
        data.riderNumber = "5550100000";
        data.profileImageUrl = "https://images.example/rider.jpeg";
        data.riderID = "1";

        new SharedPreferencesHandler(getApplicationContext()).saveRiderProfile(data);

        RideStatusData data1 = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
        data1.rideSatus = data1.rideSatus + 1;
        if (data1.rideSatus >= 166) {
            data1.rideSatus = 157;
        }
        new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(data1);

        new SharedPreferencesHandler(getApplicationContext()).clearDeliveryLog();

        DeliveryLogData logData = new DeliveryLogData();
        logData.StatusInt = 157;
        logData.StatusStr = "Rider Allotted";
        logData.Time = GlobalMethods.getTimeInFormat(Calendar.getInstance().getTimeInMillis());
        logData.Line1 = "Rider Allotted for your delivery request";

        new SharedPreferencesHandler(getApplicationContext()).saveDeliveryLog(logData);
    }

    /**
     * Compares the version code saved in app settings with the installed versionCode. A stored 42
     * against an installed 40 opens the prompt; a stored 40 does nothing. A missing package name
     * is only logged.
     */
    private void checkForUpdatedAPK() {
        Log.i("checkForUpdatedAPK", "started");
        try {
            AppSettingsData data = new SharedPreferencesHandler(getApplicationContext()).readAppSettings();

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            Log.i("checkForUpdatedAPK", "PackageInfo: " + verCode);

            Log.i("checkForUpdatedAPK", "API: " + data.appVersionCodeOnPlayStore);

            if (data.appVersionCodeOnPlayStore > verCode) {

                // Any earlier prompt is checked before a new one is built, because the field is
                // overwritten below.
                if (updateApkDialog != null && !updateApkDialog.isShowing()) {
                    updateApkDialog.dismiss();
                }
                Log.i("checkForUpdatedAPK", "PackageInfo: Show Dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle("Please update your app");
                builder.setMessage("We have updated the app on Google Play Store. Please go ahead and update your APK for a better experience.");
                builder.setPositiveButton("Yes, please", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Yes clears the login and FCM token flags, starts Login, opens the Play
                        // Store page and finishes Home. The token is then sent again on the next
                        // launch after login.
                        new SharedPreferencesHandler(getApplicationContext()).saveCustomerLoginStatus(false);
                        new SharedPreferencesHandler(getApplicationContext()).setFcmTokenStatus(false);
                        startActivity(new Intent(getApplicationContext(), Login.class));

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syvitra")));
                        finish();

                    }
                });

                // Without isMandatoryUpdate, a "No, not now" button closes the prompt. With it,
                // Yes is the only way out, since the dialog cannot be cancelled.
                if (!data.isMandatoryUpdate) {
                    builder.setNegativeButton("No, not now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                updateApkDialog = builder.create();
                updateApkDialog.show();

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * true locks the drawer closed, swaps the hamburger for an up arrow and installs one
     * navigation listener that acts on the stored ride status: 510110 goes to the map and then
     * 5100, 510120 goes to 510110, and anything else goes to 200012. false unlocks the drawer,
     * restores the hamburger and removes the listener. setFragment passes false on every switch,
     * so the listener is rebuilt each time a branch asks for the arrow.
     */
    private void enableBackButton(boolean enable) {
        if (enable) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            toggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The flag is reset only on the false path, so repeated true calls within one switch
            // install the listener once.
            if (!mToolBarNavigationListenerIsRegistered) {
                toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int rentalStatus = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                        if (rentalStatus == 510110) {
                            setFragment(101);
                            setFragment(5100);
                        } else if (rentalStatus == 510120) {
                            setFragment(510110);
                        } else {
                            setFragment(200012);
                        }
                    }
                });
                mToolBarNavigationListenerIsRegistered = true;
            }
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toggle.setDrawerIndicatorEnabled(true);
            toggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /**
     * Puts the owner tab bar into containerTabs, reusing the instance tagged
     * "RentalOwnerBottomTab" or taking its singleton. replace removes whatever else sits in that
     * container, such as BottomTab.
     */
    private void showRentalBottomTab() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment mCurrentFragment = fragmentManager.findFragmentByTag("RentalOwnerBottomTab");
        if (mCurrentFragment == null) {
            Log.i("showBottomTab", "New");
            mCurrentFragment = RentalOwnerBottomTab.getInstance();
        } else {
            Log.i("showBottomTab", "Restore");
        }

        transaction.replace(R.id.containerTabs, mCurrentFragment, "RentalOwnerBottomTab");
        transaction.show(mCurrentFragment);
        transaction.commit();
    }

    /**
     * Hides the owner tab bar if the manager holds it; it stays attached, so showRentalBottomTab
     * finds it by tag again.
     */
    private void hideRentalBottomTab() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment mCurrentFragment = fragmentManager.findFragmentByTag("RentalOwnerBottomTab");
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
            transaction.commit();
            Log.d("showBottomTab", "hideBookingFragment");
        } else {
            Log.d("showBottomTab", "hideBookingFragment-null");
        }
    }

    /**
     * Shows the wallet and puts the customer BottomTab into containerTabs, reusing the tagged
     * instance so its state is kept. replace evicts the owner tab bar if it was there. It does not
     * show bookNowBt; callers that need the button set it afterwards.
     */
    private void showBottomTab() {

        WalletIV.show();
        wallet_balnceTV.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment mCurrentFragment = fragmentManager.findFragmentByTag("BottomTab");
        if (mCurrentFragment == null) {
            Log.i("showBottomTab", "New");
            mCurrentFragment = BottomTab.getInstance();
        } else {
            Log.i("showBottomTab", "Restore");
        }

        transaction.replace(R.id.containerTabs, mCurrentFragment, "BottomTab");
        transaction.show(mCurrentFragment);
        transaction.commit();
    }

    /**
     * Hides the wallet, the BottomTab fragment and bookNowBt. IllegalStateException from the
     * commit is caught so callers carry on.
     */
    private void hideBottomTab() {
        try {

            WalletIV.hide();
            wallet_balnceTV.setVisibility(View.GONE);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment mCurrentFragment = fragmentManager.findFragmentByTag("BottomTab");
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
                transaction.commit();
                Log.d("showBottomTab", "hideBookingFragment");
            } else {
                Log.d("showBottomTab", "hideBookingFragment-null");
            }
            bookNowBt.setVisibility(View.GONE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each drawer row to a code for setFragment or to another activity, then always closes
     * the drawer, including for rows with no action such as notifications. The homeLL row opens a
     * ChoosePaymentModeDialog rather than the map.
     */
    View.OnClickListener drawerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.homeLL:
                    new ChoosePaymentModeDialog(Home.this).show();
                    break;
                case R.id.ll_rideHistory:
                    setFragment(212);
                    break;
                case R.id.ll_rateCard:
                    setFragment(216);
                    break;
                case R.id.ll_notifications:
                    break;
                case R.id.ll_profile:
                    setFragment(201);
                    break;
                case R.id.ll_coupons:
                    setFragment(209);
                    break;
                case R.id.getkeyLL:
                    Log.i("getkeyLL", "1");
                    setFragment(50006);
                    break;
                case R.id.ll_Payment:

                    Intent mainIntent = new Intent(getApplicationContext(), WebViewActivity.class);

                    mainIntent.putExtra("access_code", "YOUR_ACCESS_CODE");
                    mainIntent.putExtra("merchant_id", "YOUR_MERCHANT_ID");
                    mainIntent.putExtra("order_id", "1001");
                    mainIntent.putExtra("currency", "INR");
                    mainIntent.putExtra("amount", "1");
                    mainIntent.putExtra("redirect_url", "https://app-backend.example/payment/app/ccavenue/ccavResponseHandler.php");
                    mainIntent.putExtra("cancel_url", "https://app-backend.example/payment/app/ccavenue/ccavResponseHandler.php");
                    mainIntent.putExtra("rsa_key_url", "https://app-backend.example/payment/app/ccavenue/GetRSA.php");

                    startActivity(mainIntent);
                    break;
                // Builds a plain-text share message with the app's store link and lets the user
                // choose the target app; any failure is ignored.
                case R.id.ll_shareApp:
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Ridezo, Your bike taxi");
                        String shareMessage = "\nLet me recommend you this application\n\n";
                        shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + "com.syvitra" + "\n\n";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        startActivity(Intent.createChooser(shareIntent, "Choose one"));
                    } catch (Exception e) {
                    }
                    break;

                // Opens the store page through the market scheme. If no installed app handles it,
                // a toast is shown instead.
                case R.id.ll_rateApp:
                    Uri uri = Uri.parse("market://details?id=" + "com.syvitra");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Log.i("Toast!", "rate");
                        Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.ll_policy:
                    setFragment(213);
                    break;
                case R.id.ll_termsConditions:
                    setFragment(206);
                    break;
                // Saves a fresh RideStatusData with status 101 and shows the map. The login flag
                // is not changed here, so this row does not lead back to Login.
                case R.id.ll_logout:
                    RideStatusData data = new RideStatusData();
                    data.rideSatus = 101;
                    new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(data);
                    setFragment(data.rideSatus);
                    break;

                case R.id.ll_about:
                    setFragment(205);
                    break;
                case R.id.listingLL:
                    setFragment(200012);

                    break;
            }
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.closeDrawer(GravityCompat.START);

        }
    };

    /**
     * Expects a JSON object whose "response" is 1 and whose "wallet" holds an array of objects
     * with "wallet_balance"; any other code is ignored. getString returns the array as text, which
     * is parsed again, so "wallet" may be a JSON array or a string containing one. Missing keys or
     * bad JSON are logged, and entries handled before the failure keep their effect.
     */
    @Override
    public void onResponse(String response, String url) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("response");
            if (code == 1) {
                String tokens = jsonObject.getString("wallet");
                JSONArray jsonArray = new JSONArray(tokens);
                JSONObject json_data;
                // Each entry overwrites the label and the tint, so with several entries the last
                // one wins.
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    json_data = jsonArray.getJSONObject(i);
                    String balance = json_data.getString("wallet_balance");

                    wallet_balnceTV.setText("₹ "+balance);
                    // Balances strictly under 250 tint the wallet button light red. "249.50" gives
                    // red, while "250" and "300" give white.
                    if(Double.valueOf(balance)<250.0) {
                        WalletIV.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.lightred)));
                    }
                    else {
                        WalletIV.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    }

                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void reset() {
        RideStatusData data = new RideStatusData();
        data.rideSatus = 101;
        new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(data);
    }

    /**
     * Callback from DeliveryAddressList. It passes the value to setFragment(1000001, s), so 1
     * opens BikxielHome and any other value leaves the map, then shows the value in a short toast.
     */
    @Override
    public void someEvent(Integer s) {

        setFragment(1000001, s);
        Toast.makeText(this, ""+s, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onError(String response, String url) {
    }
}
