/*
 * Drives the home screen of the local delivery section. It finds a delivery location, posts it
 * with the customer id to a home screen endpoint, and turns the JSON reply into several parts of
 * the screen: rate cards, a vertical or merchant grid, an auto-scrolling offer banner and the ride
 * and delivery shortcut tiles. onResume starts the chain from either the device location or a
 * saved manual address. Every path saves the ride status to shared preferences before
 * loadHyperlocalHomeData reads it back for the request. ApiCallHandler delivers the reply to
 * onResponse, which fills the shared fields merchantAL and verticals that search, grid loading and
 * item clicks read later; navigation goes through the host's FragmentToggleListener with numeric
 * codes.
 */
package com.syvitra.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syvitra.Adapters.MerchantAdapter;
import com.syvitra.Adapters.MerchantOffersAdapter;
import com.syvitra.Adapters.OfferBannerAdapter;
import com.syvitra.Adapters.VerticalsAdapter;
import com.syvitra.DataModels.AddressData;
import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RateCardData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.VerticalData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.ConstantFields;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.HyperlocalDataLoader;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.AutoScrollViewPager;
import com.syvitra.customViews.CommingSoonOfferDialog;
import com.syvitra.customViews.NoDataDialog;
import com.syvitra.customViews.OfferDialog;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.fragments.Delivery.MedicalMerchants.MedicalMerchant;
import com.syvitra.fragments.Delivery.SkuMappedMerchants.DeliveryMerchant;
import com.syvitra.fragments.Food.Food_Confirmation_Merchant;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.SyvitraOfferBannerClickListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.MerchantSelectionEventListener;
import com.syvitra.interfaces.NodataActionListener;
import com.syvitra.interfaces.addressResultListenerAddressObj;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, handed out by getInstance, acts as the listener for API replies, merchant
 * and vertical taps, banner taps and address-list events. These callbacks move to other screens by
 * calling doFragmentToggle on the host.
 */
public class BikxielHome extends Fragment implements View.OnClickListener, ApiResponseListener, MerchantSelectionEventListener, SyvitraOfferBannerClickListener, VerticalsAdapter.ItemClickListener,DeliveryAddressList.onSomeEventListener {
    public static final int REQUEST_LOCATION = 1001;
    /**
     * Holds the instance handed out by getInstance. Because it is static, fields such as
     * merchantAL, verticals and hasManualAddress keep their values when the fragment's view is
     * created again.
     */
    private static BikxielHome mThis = null;
    /**
     * Keeps showNodataDialog from stacking dialogs when several failed replies arrive. It is reset
     * only when the user presses the dialog's action.
     */
    private boolean isShowingNoDataDialog = false;
    LinearLayoutManager llm;
    /**
     * Set true in onActivityResult after a place is picked. onResume then geocodes the saved
     * coordinates instead of reading the device location, and sets this back to false when those
     * coordinates cannot be parsed.
     */
    public boolean hasManualAddress = false;
    /**
     * Full merchant list from the last successful home reply and null before one arrives.
     * loadMerchants absorbs the null through its NullPointerException catch, and SearchOperation
     * through its loop condition.
     */
    ArrayList<POI_Data> merchantAL;

    /**
     * Static, so the offer screen (toggle 218) is opened at most once per process, even when new
     * fragment instances are created.
     */
    private static boolean isOfferPrompted = false;
    private ApiCallHandler loginApiCall;
    private Food_Confirmation_Merchant mFoodMerchantDetailFragment;
    private ProgressDialogCustom _progressDialog;
    /**
     * Loaded in onCreateView. getCurrentLocation and onActivityResult write the delivery end point
     * into it and save it. loadRide replaces it with a new object, so later writes go into that
     * new status.
     */
    private RideStatusData mRideStatus;
    /**
     * Rider count from the last reply. Any value above zero selects the full ride and
     * pick-and-drop tile images.
     */
    private Integer availableRiders = 0;

    ArrayList<POI_Data> filteredVerticalsAL;
    private SearchView searchIV;
    private ImageView searchView;
    private EditText merchantSearchET;
    /**
     * 0 while the search field is hidden and 1 while it is shown; flipped by the searchView icon.
     */
    private int searchPostion = 0;
    /**
     * Raw JSON array text of the verticals from the last reply. loadVerticals builds the grid from
     * it, and onItemClick parses it again by adapter position.
     */
    private String verticals;
    /**
     * Shared by loadMerchants and SearchOperation. Each replaces it with a fresh list before
     * handing it to a new MerchantAdapter.
     */
    ArrayList<POI_Data> filteredMerchantAL;
    ArrayList<VerticalData> verticalsAL;
    private Animation zoom_in, zoom_out;

    private ConstraintLayout deliveryAddressLL;
    private RelativeLayout loadingRL;
    private LinearLayout merchantSearchLL, merchantSearchLL1;
    private RecyclerView merchantRV, merchantOfferRV;
    private AutoScrollViewPager mOfferPager;
    private Button directBooking;
    private CircleImageView walletIV, historyIV, listingIV, profileIV;
    private ImageView syvitraTaxiQL, hyperlocalQL, pickDropQL, rentalQL, rideShareQL;
    /**
     * One indicator view per banner that is shown. dotscount equals the number of filtered
     * banners, not the number of raw offers.
     */
    private ImageView[] dots;
    private LinearLayout sliderDotspanel;
    private TextView searchTV, walletTV, historyTV, listingTV, profileTV, syvitraTaxiTV, hyperlocalTV, pickDropTV, rentalTV, rideShareTV;
    private TextView locationLblTV, deliveryAddressTV, deliverySubAdderss;
    private Button changeAddress;
    private ShimmerFrameLayout syvitraHOME_shimmer;
    private LinearLayout primaryLayerLL;

    private MerchantAdapter merchantAdapter;
    private VerticalsAdapter verticalsAdapter;
    private OfferBannerAdapter mOfferBannerAdapter;
    private MerchantOffersAdapter merchantOfferAdapter;
    private int dotscount;
    private FragmentToggleListener mLoginToggleListener;
    private NoDataDialog noDataDialog;
    private CommingSoonOfferDialog commingSoonOfferDialog;
    private CircleImageView ConciergeCIV;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BikxielHome getInstance() {
        Log.i("resumeBikHome", "getInstance" + (mThis == null));
        if (mThis == null) {
            mThis = new BikxielHome();
            return mThis;
        }
        return mThis;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {
            // doing nothing for now
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and binds the views, wires the search and shortcut listeners, registers the
        // vertical broadcast receiver and creates the ApiCallHandler. It runs before onResume,
        // whose location callbacks write to these views and send the request through loginApiCall.
        View mSyvitraHomeV = inflater.inflate(R.layout.syvitra_home, container, false);
        _progressDialog = new ProgressDialogCustom(getActivity());

        merchantSearchET = (EditText) mSyvitraHomeV.findViewById(R.id.merchantSearch);
        deliveryAddressLL = (ConstraintLayout) mSyvitraHomeV.findViewById(R.id.deliveryAddressLL);
        loadingRL = (RelativeLayout) mSyvitraHomeV.findViewById(R.id.loadingRL);
        primaryLayerLL = (LinearLayout) mSyvitraHomeV.findViewById(R.id.primaryLayerLL);
        merchantSearchLL = (LinearLayout) mSyvitraHomeV.findViewById(R.id.merchantSearchLL);
        merchantSearchLL1 = (LinearLayout) mSyvitraHomeV.findViewById(R.id.merchantSearchLL1);
        merchantRV = (RecyclerView) mSyvitraHomeV.findViewById(R.id.merchantRV);
        mOfferPager = (AutoScrollViewPager) mSyvitraHomeV.findViewById(R.id.syvitraOffersRV);
        merchantOfferRV = (RecyclerView) mSyvitraHomeV.findViewById(R.id.merchantOfferRV);

        directBooking = (Button) mSyvitraHomeV.findViewById(R.id.directBooking);
        searchView = (ImageView) mSyvitraHomeV.findViewById(R.id.searchView);
        searchIV = (SearchView) mSyvitraHomeV.findViewById(R.id.searchIV);

        walletIV = (CircleImageView) mSyvitraHomeV.findViewById(R.id.walletIV);
        historyIV = (CircleImageView) mSyvitraHomeV.findViewById(R.id.historyIV);
        listingIV = (CircleImageView) mSyvitraHomeV.findViewById(R.id.listingIV);
        profileIV = (CircleImageView) mSyvitraHomeV.findViewById(R.id.profileIV);

        walletTV = (TextView) mSyvitraHomeV.findViewById(R.id.walletTV);
        historyTV = (TextView) mSyvitraHomeV.findViewById(R.id.historyTV);
        listingTV = (TextView) mSyvitraHomeV.findViewById(R.id.listingTV);
        profileTV = (TextView) mSyvitraHomeV.findViewById(R.id.profileTV);
        searchTV = (TextView) mSyvitraHomeV.findViewById(R.id.searchTV);

        syvitraTaxiTV = (TextView) mSyvitraHomeV.findViewById(R.id.syvitraTaxiQLTV);
        hyperlocalTV = (TextView) mSyvitraHomeV.findViewById(R.id.hyperlocalQLTV);
        pickDropTV = (TextView) mSyvitraHomeV.findViewById(R.id.pickDropQLTV);
        rentalTV = (TextView) mSyvitraHomeV.findViewById(R.id.rentalTV);
        rideShareTV = (TextView) mSyvitraHomeV.findViewById(R.id.rideShareTV);

        locationLblTV = (TextView) mSyvitraHomeV.findViewById(R.id.locationLbl);
        deliveryAddressTV = (TextView) mSyvitraHomeV.findViewById(R.id.deliveryAddress);
        deliverySubAdderss = (TextView) mSyvitraHomeV.findViewById(R.id.deliveryAddress2);
        changeAddress = (Button) mSyvitraHomeV.findViewById(R.id.changeAddress);

        sliderDotspanel = (LinearLayout) mSyvitraHomeV.findViewById(R.id.SliderDots);

        syvitraTaxiQL = (ImageView) mSyvitraHomeV.findViewById(R.id.syvitraTaxiQL);
        hyperlocalQL = (ImageView) mSyvitraHomeV.findViewById(R.id.hyperlocalQL);
        pickDropQL = (ImageView) mSyvitraHomeV.findViewById(R.id.pickDropQL);
        rentalQL = (ImageView) mSyvitraHomeV.findViewById(R.id.rentalQL);
        rideShareQL = (ImageView) mSyvitraHomeV.findViewById(R.id.rideShareQL);

        syvitraHOME_shimmer = (ShimmerFrameLayout) mSyvitraHomeV.findViewById(R.id.syvitraHOME_shimmer);

        walletIV.setOnClickListener(tabClickListener);
        historyIV.setOnClickListener(tabClickListener);
        listingIV.setOnClickListener(tabClickListener);
        profileIV.setOnClickListener(tabClickListener);

        // In this method only changeAddress is routed to this class's onClick, whose case opens
        // the address list.
        changeAddress.setOnClickListener(this);

        pickDropQL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPickDrop();
            }
        });
        syvitraTaxiQL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRide();
            }
        });


        // Both callbacks apply the same rule: three or more characters start a name search, an
        // empty query restores the first seven merchants, and one or two characters change
        // nothing. Example: typing "ph" leaves the grid as it is, while "pha" filters it.
        searchIV.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (s.toString().length() >= 3) {
                    String TempSearch = s.toString();
                    new SearchOperation(TempSearch).execute();
                }

                if (s.toString().length() == 0) {
                    loadMerchants(true);
                }

                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (s.toString().length() >= 3) {
                    String TempSearch = s.toString();
                    new SearchOperation(TempSearch).execute();
                }

                if (s.toString().length() == 0) {
                    loadMerchants(true);
                }

                // Returning true marks the text change as handled here.
                return true;
            }
        });
        // Closing hides the booking button and the text field and clears the field. Because
        // setText fires the text watcher with empty text, clearing the field also reloads the
        // verticals grid.
        searchIV.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                directBooking.setVisibility(View.GONE);
                merchantSearchET.setVisibility(View.GONE);
                merchantSearchET.setText(null);
                // Returning false keeps the SearchView's default close behaviour of clearing and
                // collapsing itself.
                return false;
            }
        });
        searchIV.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                merchantSearchET.setVisibility(View.VISIBLE);
                directBooking.setVisibility(View.GONE);
                merchantSearchET.requestFocus();
            }
        });
        // Toggles the search field with searchPostion as its state: 0 shows the field with a close
        // icon and focus, 1 hides it again with the search icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchPostion == 0) {
                    searchPostion = 1;
                    searchView.setImageResource(R.drawable.close_icon_new);
                    merchantSearchET.setVisibility(View.VISIBLE);
                    merchantSearchET.requestFocus();
                } else {
                    searchPostion = 0;
                    searchView.setImageResource(R.drawable.ic_search_green);
                    merchantSearchET.setVisibility(View.GONE);
                }
            }
        });

        // Unlike the SearchView, emptying this field restores the verticals grid rather than the
        // merchant list.
        merchantSearchET.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Example: pasting "burger" searches at once, while deleting back to "bu" keeps
                // the last results until the field is empty.
                if (s.toString().length() >= 3) {
                    String TempSearch = s.toString();
                    new SearchOperation(TempSearch).execute();
                }

                if (s.toString().length() == 0) {
                    loadVerticals(false);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Forwards a vertical-selection broadcast to toggle 1500 with the selected category, which
        // defaults to 0 when the extra is missing. Registered once: it stays after the view is gone,
        // so the bottom tab's categories open 1500 from any screen.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(verticalSectionReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(verticalSectionReceiver, new IntentFilter("com.syvitra.madhatters.ACTION_HyperLocal_Vertical_Selection"));
        // Seeds mRideStatus from shared preferences; location callbacks later fill in its end
        // fields.
        mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
        zoom_in = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        zoom_out = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);

        // Passing this as the listener makes the home request's reply arrive in onResponse.
        loginApiCall = new ApiCallHandler(getContext(), this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Hyper-Local");
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        return mSyvitraHomeV;
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Starts a ride from the current delivery location. The saved End_* fields become the Start_*
     * fields of a fresh status with rideSatus 103, which is saved before the host is toggled to
     * 101 and then to 103. Example: a saved End_lat of "28.61" becomes Start_lat "28.61".
     */
    private void loadRide() {
        RideStatusData rideData = new SharedPreferencesHandler(getContext()).readRideStatus();

        // Assigns the field rather than a local, so the status later updated by getCurrentLocation
        // or onActivityResult is this new object.
        mRideStatus = new RideStatusData();
        mRideStatus.rideSatus = 103;
        mRideStatus.Start_lat = rideData.End_lat;
        mRideStatus.Start_lon = rideData.End_lon;
        mRideStatus.Start_address = rideData.End_address;
        mRideStatus.Start_Accuracy = rideData.End_Accuracy;
        mRideStatus.Start_Provider = rideData.End_Provider;
        new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
        mLoginToggleListener.doFragmentToggle(101);
        mLoginToggleListener.doFragmentToggle(103);
    }

    /**
     * Same hand-off as loadRide but with rideSatus and toggle 351, after swapping the concierge
     * image on BottomTab's instance. The status here is a local variable, so the mRideStatus field
     * keeps its previous object.
     */
    private void loadPickDrop() {
        BottomTab.getInstance().ConciergeCIV.setImageResource(R.drawable.pickdrop_new);
        RideStatusData rideData = new SharedPreferencesHandler(getContext()).readRideStatus();

        RideStatusData mRideStatus = new RideStatusData();
        mRideStatus.rideSatus = 351;
        mRideStatus.Start_lat = rideData.End_lat;
        mRideStatus.Start_lon = rideData.End_lon;
        mRideStatus.Start_address = rideData.End_address;
        mRideStatus.Start_Accuracy = rideData.End_Accuracy;
        mRideStatus.Start_Provider = rideData.End_Provider;
        new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
        mLoginToggleListener.doFragmentToggle(101);
        mLoginToggleListener.doFragmentToggle(351);
    }

    /**
     * Starts the shimmer and posts the customer id, the saved End_lat and End_lon, the given type
     * and a fixed "for" of 0. The reply arrives later in onResponse tagged home_screens.php.
     * Coordinates come from shared preferences, not from mRideStatus, so every caller saves first;
     * a null coordinate is sent as the text "null".
     */
    private void loadHyperlocalHomeData(int ReTrieve) {
        syvitraHOME_shimmer.startShimmer();
        RideStatusData rideData = new SharedPreferencesHandler(getContext()).readRideStatus();
        HashMap<String, String> postData = new HashMap<>();
        postData.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
        postData.put("lat", "" + rideData.End_lat);
        postData.put("lon", "" + rideData.End_lon);
        postData.put("type", "" + ReTrieve);
        postData.put("for", "0");
        loginApiCall.postRequest("https://api.example/home_screens.php", postData, "home_screens.php");
        Log.i("HyperlocalData", "" + rideData.End_address);
    }

    /**
     * Takes a fresh fix from LocationHandler and reverse-geocodes it with AddressFinder. The
     * callback shows the address, copies the address, accuracy, provider and coordinates into
     * mRideStatus, saves it and requests the home data. When no location is available only a log
     * line is written and no request is sent.
     */
    private void getCurrentLocation() {
        final Location location = new LocationHandler(getContext()).getNewLocation();
        if (location != null) {
            Log.i("getCurrentLocation", "currentLocation");
            LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            Log.i("getCurrentLocation!", currentLocation.latitude + "," + currentLocation.longitude);
            new AddressFinder(getContext(), currentLocation, new addressResultListenerAddressObj() {
                @Override
                public void onAddressRead(AddressData objloc) {
                    // A ClassCastException or NullPointerException anywhere in the callback is
                    // swallowed, which skips the remaining steps, including the save and the home
                    // request.
                    try {
                        locationLblTV.setText(objloc.AddressLine2);
                        deliveryAddressTV.setText(objloc.Locality);
                        deliverySubAdderss.setText(objloc.AddressLine2);

                        mRideStatus.End_address = objloc.AddressLine2;
                        // Accuracy and provider come from the device fix, whereas onActivityResult
                        // writes 0 and the internet provider.
                        mRideStatus.End_Accuracy = "" + location.getAccuracy();
                        mRideStatus.End_Provider = "" + location.getProvider();
                        mRideStatus.End_lat = "" + location.getLatitude();
                        mRideStatus.End_lon = "" + location.getLongitude();

                        new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);

                        Log.i("loadHyperlocalData", "getCurrentLocation");
                        loadHyperlocalHomeData(0);
                        Log.i("resumeAddress-2", "" + mRideStatus.End_address);
                    } catch (ClassCastException e) {
                    } catch (NullPointerException e) {
                    }

                }
            }, true).execute();
        } else {
            Log.i("getCurrentLocation", "NULL");
        }
    }

    private BroadcastReceiver verticalSectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("SelectedCategory", String.valueOf(intent.getIntExtra("selectedCategory", 0)));
            mLoginToggleListener.doFragmentToggle(1500, intent.getIntExtra("selectedCategory", 0));
        }
    };

    @Override
    public void onResume() {
        Log.i("resumeBikHome", "resumeBikHome");
        super.onResume();
        if (!hasManualAddress) {
            Log.i("resumeBikHome", "!hasManualAddress");
            getCurrentLocation();
        } else {
            try {
                Log.i("resumeBikHome", "hasManualAddress");
                // This local shadows the field, so only the saved status is updated here, and only
                // its End_address changes; the coordinates, accuracy and provider stay as saved.
                final RideStatusData mRideStatus;
                mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                // Saved coordinates that are missing or don't parse as numbers throw
                // NullPointerException or NumberFormatException, which the catch below handles by
                // falling back to the device location.
                LatLng currentLocation = new LatLng(Double.valueOf(mRideStatus.End_lat), Double.valueOf(mRideStatus.End_lon));


                // Geocoding the saved manual point again refreshes the three address labels before
                // the home request.
                new AddressFinder(getContext(), currentLocation, new addressResultListenerAddressObj() {
                    @Override
                    public void onAddressRead(AddressData objloc) {
                        try {

                            locationLblTV.setText(objloc.AddressLine2);
                            deliveryAddressTV.setText(objloc.Locality);
                            deliverySubAdderss.setText(objloc.AddressLine2);

                            mRideStatus.End_address = objloc.AddressLine2;

                            new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                            loadHyperlocalHomeData(0);
                            Log.i("resumeBikHome", "" + mRideStatus.End_address);

                        } catch (ClassCastException e) {
                            Log.i("resumeBikHome", e.getMessage());
                        } catch (NullPointerException e) {
                            Log.i("resumeBikHome", e.getMessage());
                        }

                    }
                }, true).execute();
            } catch (NumberFormatException | NullPointerException e) {
                // Falling back also clears the manual flag, so later resumes use the device
                // location until a new place is picked.
                hasManualAddress = false;
                getCurrentLocation();
                Log.i("resumeBikHome", "" + e.getMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.directBooking:
                GlobalMethods.saveRideType(200, getContext());
                mLoginToggleListener.doFragmentToggle(1501);
                break;
            case R.id.changeAddress:
                DeliveryAddressList.getInstance().setBreadCrum(1000001);
                mLoginToggleListener.doFragmentToggle(1550);

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                hasManualAddress = true;
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("PICKUP_LOCATION_REQUEST", "" + place.getName());
                // The place is written only if GlobalMethods.isValidPoint accepts its coordinates.
                // Otherwise a snackbar about the service area is shown and nothing is saved.
                if (GlobalMethods.isValidPoint(place.getLatLng().latitude, place.getLatLng().longitude)) {
                    deliveryAddressTV.setText(place.getName());
                    deliverySubAdderss.setText(place.getAddress());

                    mRideStatus.End_address = "" + place.getAddress();
                    // A picked place has no device fix, so accuracy is "0" and the provider is the
                    // internet constant.
                    mRideStatus.End_Accuracy = "" + "0";
                    mRideStatus.End_Provider = ConstantFields.PROVIDER_INTERNET;
                    mRideStatus.End_lat = "" + place.getLatLng().latitude;
                    mRideStatus.End_lon = "" + place.getLatLng().longitude;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                    loadHyperlocalHomeData(0);
                    Log.i("loadHyperlocalData", "onActivityResult");
                } else {
                    GlobalMethods.showSnackBar(deliveryAddressTV, "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.", getContext());
                }

            } else if (resultCode == 2) { // autocomplete error
                // Result code 2 carries an error status whose message is shown in a snackbar; any
                // other result code is left unhandled.
                com.google.android.gms.common.api.Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("PICKUP_LOCATION_REQUEST", "" + status.getStatusMessage());

                GlobalMethods.showSnackBar(deliveryAddressTV, status.getStatusMessage(), getContext());

            }
        }
        // Runs for every request code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResponse(String response, String requestCode) {
        Log.i("Toast", response);
        // Dismissed on every reply, whether or not the reply parses.
        _progressDialog.dismiss();
        try {

            JSONObject json = new JSONObject(response);
            Log.i("Toast", requestCode);

            if (json.getInt("response") == 1) { // success

                // Rate cards are read by position: index 0 fills the ride card, 1 the delivery
                // card and 2 the concierge card. An array with fewer than three entries throws
                // JSONException here.
                JSONObject mRc_001 = json.getJSONArray("rateCard").getJSONObject(0).getJSONObject("data");
                JSONObject mRc_002 = json.getJSONArray("rateCard").getJSONObject(1).getJSONObject("data");
                JSONObject mRc_003 = json.getJSONArray("rateCard").getJSONObject(2).getJSONObject("data");


                RateCardData mRateCardData = new RateCardData();

                mRateCardData.mRideRateCard.baseFare = mRc_001.getString("baseFare");
                mRateCardData.mRideRateCard.baseFareKm = mRc_001.getString("uptoKm");
                mRateCardData.mRideRateCard.ratePerKm = mRc_001.getString("perKm");

                mRateCardData.mDeliveryCard.baseDeliveryCharge = mRc_002.getString("deliveryCharge");
                // The delivery and concierge cards get a fixed base range of 100, a per-km rate of
                // 0 and a count of 10; only the charge and the weight come from the reply.
                mRateCardData.mDeliveryCard.baseDeliveryChargeKm = "100";
                mRateCardData.mDeliveryCard.ratePerKm = "0";
                mRateCardData.mDeliveryCard.maxWeight = mRc_002.getString("maxWeight");
                mRateCardData.mDeliveryCard.maxCount = "10";

                mRateCardData.mConciergeCard.baseDeliveryCharge = mRc_003.getString("deliveryCharge");
                mRateCardData.mConciergeCard.baseDeliveryChargeKm = "100";
                mRateCardData.mConciergeCard.ratePerKm = "0";
                mRateCardData.mConciergeCard.maxWeight = mRc_003.getString("maxWeight");
                mRateCardData.mConciergeCard.maxCount = "10";

                new SharedPreferencesHandler(getContext()).saveRateCard(mRateCardData);


                // data is read as a string and parsed again, so the value can arrive either as an
                // array or as text holding one.
                String dt = json.getString("data");

                JSONArray mArray = new JSONArray(dt);


                // Each element overwrites verticals, availableRiders and merchantAL and rebuilds
                // the whole screen, so with several elements the last one wins. An empty array
                // leaves the previous screen state in place.
                for (int i = 0; i < mArray.length(); i++) {
                    JSONObject obj = mArray.getJSONObject(i);

                    String dm = obj.getString("merchants");
                    JSONArray dattar = new JSONArray(dm);

                    verticals = obj.getString("verticals");
                    Log.i("Verticals", verticals);

                    // A missing or non-numeric availableRiders throws JSONException, which ends in
                    // the no-data dialog.
                    availableRiders = obj.getInt("availableRiders");

                    String syvitraOffer = obj.getString("syvitraOffer");
                    JSONArray syvitraOffersJA = new JSONArray(syvitraOffer);

                    // parsed only to validate the merchant offers
                    String merchantOffer = obj.getString("merchantOffer");
                    new JSONArray(merchantOffer);

                    Log.i("syvitraOffer!", syvitraOffer);

                    HyperlocalDataLoader loadMerchants = new HyperlocalDataLoader(getContext());
                    // HyperlocalDataLoader turns the merchant JSON into POI_Data objects; the new
                    // list replaces the one used by search and loadMerchants.
                    merchantAL = loadMerchants.showMerchants(dattar.toString());


                    // Shows the verticals in full. When there are none, loadVerticals falls back
                    // to the first seven merchants.
                    loadVerticals(false);
                    loadSyvitraOffers(syvitraOffersJA);


                    // From here on the placeholder skeleton is cleared: the shimmer is stopped and
                    // detached, the placeholder backgrounds of labels and lists are dropped, and
                    // the real icons are set.
                    primaryLayerLL.setBackgroundResource(0);

                    syvitraHOME_shimmer.stopShimmer();
                    syvitraHOME_shimmer.clearAnimation();
                    syvitraHOME_shimmer.setShimmer(null);

                    walletIV.setImageResource(R.drawable.wallet_icon);
                    historyIV.setImageResource(R.drawable.history_icon);
                    listingIV.setImageResource(R.drawable.notification_icon);
                    profileIV.setImageResource(R.drawable.profile_icon);

                    walletTV.setBackgroundResource(0);
                    historyTV.setBackgroundResource(0);
                    profileTV.setBackgroundResource(0);
                    listingTV.setBackgroundResource(0);
                    searchTV.setBackgroundResource(0);

                    syvitraTaxiTV.setBackgroundResource(0);
                    hyperlocalTV.setBackgroundResource(0);
                    pickDropTV.setBackgroundResource(0);
                    rentalTV.setBackgroundResource(0);
                    rideShareTV.setBackgroundResource(0);

                    // Fragment.getResources throws IllegalStateException when the fragment is not
                    // attached to a context; the catch then applies a literal color value instead.
                    try {
                        walletTV.setTextColor(getResources().getColor(R.color.gray_black_dr));
                        historyTV.setTextColor(getResources().getColor(R.color.gray_black_dr));
                        profileTV.setTextColor(getResources().getColor(R.color.gray_black_dr));
                        listingTV.setTextColor(getResources().getColor(R.color.gray_black_dr));
                        searchTV.setTextColor(getResources().getColor(R.color.gray_black_dr));

                        syvitraTaxiTV.setTextColor(getResources().getColor(R.color.gray_black_dr));
                        hyperlocalTV.setTextColor(getResources().getColor(R.color.gray_black_dr));
                        pickDropTV.setTextColor(getResources().getColor(R.color.gray_black_dr));
                        rentalTV.setTextColor(getResources().getColor(R.color.gray_black_dr));
                        rideShareTV.setTextColor(getResources().getColor(R.color.gray_black_dr));
                    } catch (java.lang.IllegalStateException e) {
                        walletTV.setTextColor(Color.parseColor("#505050"));
                        historyTV.setTextColor(Color.parseColor("#505050"));
                        profileTV.setTextColor(Color.parseColor("#505050"));
                        listingTV.setTextColor(Color.parseColor("#505050"));
                        searchTV.setTextColor(Color.parseColor("#505050"));

                        syvitraTaxiTV.setTextColor(Color.parseColor("#505050"));
                        hyperlocalTV.setTextColor(Color.parseColor("#505050"));
                        pickDropTV.setTextColor(Color.parseColor("#505050"));
                        rentalTV.setTextColor(Color.parseColor("#505050"));
                        rideShareTV.setTextColor(Color.parseColor("#505050"));
                    }

                    // Each shortcut label is two lines of HTML: a colored "instant" line and a
                    // bold service name.
                    syvitraTaxiTV.setText(Html.fromHtml("<font color=\"#348017\">instant" +
                            "</small></font><b><br>RIDE</b>"));
                    hyperlocalTV.setText(Html.fromHtml("<font color=\"#348017\">instant" +
                            "</small></font><b><br>DELIVERY</b>"));
                    pickDropTV.setText(Html.fromHtml("<font color=\"#348017\">instant" +
                            "</small></font><b><br>PICK &amp; DROP</b>"));
                    rentalTV.setText(Html.fromHtml("<font color=\"#348017\">instant" +
                            "</small></font><b><br>RENTAL</b>"));
                    rideShareTV.setText(Html.fromHtml("<font color=\"#348017\">instant" +
                            "</small></font><b><br>RIDE SHARE</b>"));

                    merchantSearchLL1.setBackgroundResource(0);
                    // Only this branch makes the search view visible, so search appears after the
                    // first successful reply.
                    searchIV.setVisibility(View.VISIBLE);
                    merchantRV.setBackgroundResource(0);
                    merchantOfferRV.setBackgroundResource(0);
                    // Example: availableRiders 0 shows the _trans variants of the ride and
                    // pick-and-drop tiles, while 1 or more shows the plain ones. The delivery,
                    // rental and ride share tiles use the same image in both branches.
                    if (availableRiders > 0) {
                        syvitraTaxiQL.setImageResource(R.drawable.biketaxi_new);
                        hyperlocalQL.setImageResource(R.drawable.bikecart_new);
                        pickDropQL.setImageResource(R.drawable.pickdrop_new);
                        rentalQL.setImageResource(R.drawable.bike_rental_trans);
                        rideShareQL.setImageResource(R.drawable.ride_share_transparent);
                    } else {
                        syvitraTaxiQL.setImageResource(R.drawable.biketaxi_new_trans);
                        hyperlocalQL.setImageResource(R.drawable.bikecart_new);
                        pickDropQL.setImageResource(R.drawable.pickdrop_new_trans);
                        rentalQL.setImageResource(R.drawable.bike_rental_trans);
                        rideShareQL.setImageResource(R.drawable.ride_share_transparent);
                    }
                }
            } else {// no data
                Log.i("Toast", "response != 1");
            }

            // Runs after any reply that parses, including response != 1. It reads the offers saved
            // in shared preferences, which loadSyvitraOffers writes before filtering, so offers
            // hidden from the banner still count toward the prompt.
            Log.i("bOfferLa", "" + new JSONArray((new SharedPreferencesHandler(getContext()).readSyvitraOffers())).length());
            if (!isOfferPrompted && new JSONArray((new SharedPreferencesHandler(getContext()).readSyvitraOffers())).length() > 0) {
                // Opens the offer screen once; the static flag blocks it for the rest of the
                // process.
                mLoginToggleListener.doFragmentToggle(218);
                isOfferPrompted = true;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("Toast", "JSONException");
            showNodataDialog();
            Log.i("Toast", "No Data");
        }
    }

    @Override
    public void onError(String requestCode, String errorMessage) {

    }

    /**
     * Builds a new non-cancelable dialog on each call but shows it only when none is already up,
     * together with a toast. Its single action opens the address list (breadcrumb 1000001, toggle
     * 1550) and clears the flag.
     */
    private void showNodataDialog() {
        noDataDialog = new NoDataDialog(getActivity(), new NodataActionListener() {
            @Override
            public void onClick() {
                DeliveryAddressList.getInstance().setBreadCrum(1000001);
                mLoginToggleListener.doFragmentToggle(1550);
                noDataDialog.dismiss();
                isShowingNoDataDialog = false;
            }
        });
        noDataDialog.setCancelable(false);
        if (!isShowingNoDataDialog) {
            isShowingNoDataDialog = true;
            noDataDialog.show();
            Toast.makeText(getContext(), "No data", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a non-cancelable alert addressed to the customer name from the saved profile. The Ok
     * button has no handler code, so it only closes the alert.
     */
    private void showNoRiderDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle("Flooded with bookings");
        builder.setMessage("Dear " + (new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName) + "\n\nWe are flooded with bookings in your area. Please try again after some time.\n\nYou can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request.");
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Parses the raw verticals text into VerticalData and shows it in a four-column grid, handing
     * hideMore to VerticalsAdapter. A null or invalid verticals string is caught and leaves the
     * grid unchanged.
     */
    private void loadVerticals(boolean hideMore) {
        JSONArray jobj;
        try {
            jobj = new JSONArray(verticals);

            // An empty array means no verticals, so the first seven merchants are shown instead.
            if (jobj.length() == 0) {
                loadMerchants(true);
                Log.i("loadVerticals", "json.length()==0");
            } else {
                VerticalData mVerticalsAL;
                verticalsAL = new ArrayList<>();
                for (int i = 0; i < jobj.length(); i++) {
                    // A malformed entry is logged and skipped. onItemClick assumes verticalsAL
                    // positions match the raw array, which holds only while no entry is skipped.
                    try {
                        mVerticalsAL = new VerticalData();
                        JSONObject json = jobj.getJSONObject(i);
                        mVerticalsAL.ID = json.getString("id");
                        mVerticalsAL.Name = json.getString("name");
                        mVerticalsAL.Image = json.getString("image");
                        verticalsAL.add(mVerticalsAL);
                    } catch (JSONException e) {
                        Log.i("loadVerticals", "err1: " + e.getMessage());
                        e.printStackTrace();
                    }

                }


                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
                merchantRV.setLayoutManager(gridLayoutManager);

                verticalsAdapter = new VerticalsAdapter(getContext(), verticalsAL, this, hideMore);
                verticalsAdapter.setClickListener(this);
                merchantRV.setAdapter(verticalsAdapter);

            }

        } catch (JSONException e) {
            Log.i("loadVerticals", "err2: " + e.getMessage());
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.i("loadVerticals", "err3: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * hideMore true shows at most the first seven merchants, and false shows a copy of all of
     * them, both in a four-column grid. Example: 12 merchants with hideMore true give 7 tiles, and
     * 4 merchants give 4. A null merchantAL is caught and leaves the grid as it was.
     */
    private void loadMerchants(boolean hideMore) {
        try {
            if (hideMore) {
                int limit = (merchantAL.size() < 7) ? merchantAL.size() : 7;
                filteredMerchantAL = new ArrayList<>();
                for (int x = 0; x < limit; x = x + 1) {
                    filteredMerchantAL.add(merchantAL.get(x));
                }
                Log.i("loadMerchants", "a: " + filteredMerchantAL.size());
            } else {
                // clone copies the list, not the POI_Data objects it holds.
                filteredMerchantAL = (ArrayList<POI_Data>) merchantAL.clone();
                Log.i("loadMerchants", "b: " + filteredMerchantAL.size());
            }
            merchantAdapter = new MerchantAdapter(filteredMerchantAL, getContext(), this, hideMore);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            merchantRV.setLayoutManager(gridLayoutManager);
            merchantRV.setAdapter(merchantAdapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(merchantRV.getContext(), DividerItemDecoration.VERTICAL);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the full offer array, keeps only the banners shouldLoadBanner allows, builds one
     * clickable indicator dot per kept banner and starts the auto-scrolling pager on them.
     */
    private void loadSyvitraOffers(JSONArray syvitraOffersJA) {
        try {
            new SharedPreferencesHandler(getContext()).saveSyvitraOffers(syvitraOffersJA.toString());
            ArrayList<SyvitraOfferData> mSyvitraOffersAL = new ArrayList<>();
            SyvitraOfferData syvitraOfferData;
            try {
                // A JSONException stops the loop but keeps the banners collected so far.
                for (int i = 0; i < syvitraOffersJA.length(); i++) {

                    syvitraOfferData = new SyvitraOfferData().getJavaData(syvitraOffersJA.getJSONObject(i));
                    if (shouldLoadBanner(syvitraOfferData)) {
                        mSyvitraOffersAL.add(syvitraOfferData);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dotscount = mSyvitraOffersAL.size();
            dots = new ImageView[dotscount];
            // Old dots are removed first, so a repeated reply does not add a second row of
            // indicators.
            sliderDotspanel.removeAllViews();
            for (int i = 0; i < dotscount; i++) {

                dots[i] = new ImageView(getContext());
                LinearLayout.LayoutParams LLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 8 on the left and right, 0 above and below.
                LLp.setMargins(8, 0, 8, 0);
                sliderDotspanel.addView(dots[i], LLp);
                final int dotPosition = i;
                dots[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dotPosition is captured per iteration, so each dot jumps the pager to
                        // its own banner.
                        mOfferPager.setCurrentItem(dotPosition);
                    }
                });
            }


            mOfferBannerAdapter = new OfferBannerAdapter(mSyvitraOffersAL, getContext(), this);
            mOfferPager.setAdapter(mOfferBannerAdapter);
            mOfferPager.setCurrentItem(0);
            mOfferPager.startAutoScroll();
            mOfferPager.setInterval(3000);
            mOfferPager.setCycle(true);
            mOfferPager.setStopScrollWhenTouch(true);


            mOfferPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // On every scroll callback the dot at the current position is set active and
                    // all others inactive. With no banners the loop does nothing.
                    for (int i = 0; i < dotscount; i++) {
                        if (i == position) {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.active_dot));
                        } else {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.non_active_dot));
                        }
                    }
                    Log.i("ScrollPosition", "" + position);
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides free-offer banners whose remaining count is zero: type 3001 checks freeRideCount, 3002
     * freeDeliveryCount and 3003 freePickDropCount, and any other type is always shown. Example: a
     * 3003 offer with freePickDropCount 0 returns false.
     */
    private boolean shouldLoadBanner(SyvitraOfferData syvitraOfferData) {
        if (syvitraOfferData.offerType == 3001) { // free rides
            Log.i("shouldLoadBanner", "Rides " + syvitraOfferData.freeRideCount);
            return syvitraOfferData.freeRideCount > 0;
        } else if (syvitraOfferData.offerType == 3002) { // just on demand delivery.
            Log.i("shouldLoadBanner", "Delivery " + syvitraOfferData.freeRideCount);

            return syvitraOfferData.freeDeliveryCount > 0;
        } else if (syvitraOfferData.offerType == 3003) { // pick & drop
            Log.i("shouldLoadBanner", "PickDrop " + syvitraOfferData.freeRideCount);

            return syvitraOfferData.freePickDropCount > 0;
        } else {
            return true;// other covered banners
        }
    }

    /**
     * Converts every merchant offer to SyvitraOfferData without filtering and shows them in a
     * horizontal list. A JSONException stops the loop but keeps the offers already read.
     */
    private void loadMerchantOffers(JSONArray merchantOffersJA) {
        ArrayList<SyvitraOfferData> mMerchantOffersAL = new ArrayList<>();
        try {
            for (int i = 0; i < merchantOffersJA.length(); i++) {

                mMerchantOffersAL.add(new SyvitraOfferData().getJavaData(merchantOffersJA.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        merchantOfferAdapter = new MerchantOffersAdapter(mMerchantOffersAL, getContext(), this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        merchantOfferRV.setLayoutManager(mLayoutManager);
        merchantOfferRV.setAdapter(merchantOfferAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(merchantRV.getContext(), DividerItemDecoration.VERTICAL);

    }

    @Override
    public void onLoadMore() {
        loadVerticals(false);
    }

    @Override
    public void onCollapse() {
        loadVerticals(true);
    }

    @Override
    public void onMerchantSelected(POI_Data mMerchant) {
        RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
        rideStatus.wishListStr = "";
        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);
        if (mMerchant.CategoryID == 101 && mMerchant.isRegistered) {
            Log.i("onMerchantSelected", "isMerchant t1");
            mFoodMerchantDetailFragment = Food_Confirmation_Merchant.getInstance();
            mFoodMerchantDetailFragment.show(getChildFragmentManager(), mFoodMerchantDetailFragment.getTag());
            mFoodMerchantDetailFragment.setMapData(mMerchant);
            GlobalMethods.saveRideType(400, getContext());

        } else if (mMerchant.CategoryID == 100) {
            Log.i("onMerchantSelected", "isMerchant t12");
            MedicalMerchant.getInstance().mBitmapRC = null;
            MedicalMerchant.getInstance().setMapData(mMerchant);
            GlobalMethods.saveRideType(200, getContext());
            mLoginToggleListener.doFragmentToggle(172);
        } else {
            Log.i("onMerchantSelected", "isMerchant t3");
            DeliveryMerchant.getInstance().setMapData(mMerchant);
            GlobalMethods.saveRideType(200, getContext());
            mLoginToggleListener.doFragmentToggle(1520);

        }
    }

    /**
     * Filters merchantAL off the main thread by a case-insensitive substring match on poi_name,
     * then shows the matches in a four-column grid. Example: "PHA" matches a merchant named "City
     * Pharmacy". A new task starts for each keystroke that leaves three or more characters.
     */
    private class SearchOperation extends AsyncTask<String, Void, String> {

        private String Search;

        SearchOperation(String SearchStr) {

            Search = SearchStr;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // The background step replaces the shared filteredMerchantAL field, which
            // onPostExecute then reads on the main thread.
            filteredMerchantAL = new ArrayList<>();
            for (int i = 0; merchantAL != null && i < merchantAL.size(); i++) {
                if (merchantAL.get(i).poi_name.toLowerCase().contains(Search.toLowerCase())) {
                    filteredMerchantAL.add(merchantAL.get(i));
                }

            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // hideMore is false, so search results are never cut to seven.
            merchantAdapter = new MerchantAdapter(filteredMerchantAL, getContext(), BikxielHome.this, false);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            merchantRV.setLayoutManager(gridLayoutManager);
            merchantRV.setAdapter(merchantAdapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(merchantRV.getContext(), DividerItemDecoration.VERTICAL);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }

    @Override
    public void onBannerClick(SyvitraOfferData mData) {
        Log.i("onBannerClick", "isMerchant t0");
        if (mData.offerType == 101) {
            commingSoonOfferDialog = new CommingSoonOfferDialog(getActivity(), new NodataActionListener() {
                @Override
                public void onClick() {
                    commingSoonOfferDialog.dismiss();
                }
            });
            commingSoonOfferDialog.setCancelable(false);
            commingSoonOfferDialog.show();
        } else if (mData.offerType == 3001) {
            loadRide(); // redirectTo ride if ride offer.

        } else if (mData.offerType == 3003) {
            loadPickDrop();
        } else if (mData.offerType == 3002) { // just on demand delivery.
            OfferDialog offerDialog = new OfferDialog(getActivity(), "On Demand Delivery", "Order any product from nearby merchants and redeem your free delivery.");
            offerDialog.show();
        } else {
            // Clears the wish list as onMerchantSelected does, but hands the whole offer to the
            // target screen through setSyvitraOfferData. Category 100 opens the medical screen
            // (172), and any other category opens the delivery screen (1520).
            POI_Data mMerchant = mData.mMerchant;
            RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
            rideStatus.wishListStr = "";
            new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);
            if (mMerchant.CategoryID == 100) {
                Log.i("onBannerClick", "isMerchant t12");
                MedicalMerchant.getInstance().mBitmapRC = null;
                MedicalMerchant.getInstance().setSyvitraOfferData(mData);
                GlobalMethods.saveRideType(200, getContext());
                mLoginToggleListener.doFragmentToggle(172);
            } else {
                Log.i("isMerchNull", "" + (mData.mMerchant == null));
                Log.i("isMerchNull", "" + mData.mMerchant.poi_name);
                DeliveryMerchant.getInstance().setSyvitraOfferData(mData);
                GlobalMethods.saveRideType(200, getContext());
                mLoginToggleListener.doFragmentToggle(1520);
            }

        }

    }

    @Override
    public void onItemClick(View view, int position, int id) {
        //handle sections
        Log.i("clickeditem", position + "-" + verticalsAL.get(position).ID);
        if (verticalsAL.get(position).ID.compareToIgnoreCase("5009") == 0) {
            Log.i("clickeditem", position + "syvitraOffers");
            mLoginToggleListener.doFragmentToggle(218);
        } else if (verticalsAL.get(position).ID.compareToIgnoreCase("5003") == 0) {
            Log.i("clickeditem", position + "dailyNeeds");

            String merchants = "";
            try {
                // The raw verticals JSON is parsed again and indexed by adapter position, so its
                // entry must line up with verticalsAL.
                JSONArray jobj = new JSONArray(verticals);

                String data = jobj.getJSONObject(position).getString("data");
                merchants = (new JSONArray(data)).toString();
                Log.i("clickeditem", merchants);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            HyperlocalDataLoader loadMerchants = new HyperlocalDataLoader(getContext());
            ArrayList<POI_Data> mMerchants = loadMerchants.showMerchants(merchants);
            // The vertical's data array must hold at least one merchant; only the first is used.
            POI_Data dailyNeedsMerchant = mMerchants.get(0);
            DeliveryMerchant.getInstance().setMapData(dailyNeedsMerchant);
            GlobalMethods.saveRideType(200, getContext());
            mLoginToggleListener.doFragmentToggle(1520);

        } else if (verticalsAL.get(position).ID.compareToIgnoreCase("5004") == 0) {
            Log.i("clickeditem", position + "syvitraKitchen");
            String merchants = "";
            try {
                JSONArray jobj = new JSONArray(verticals);

                String data = jobj.getJSONObject(position).getString("data");
                merchants = (new JSONArray(data)).toString();
                Log.i("clickeditem", merchants);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            HyperlocalDataLoader loadMerchants = new HyperlocalDataLoader(getContext());
            ArrayList<POI_Data> mMerchants = loadMerchants.showMerchants(merchants);
            POI_Data syvitraKitchenLab = mMerchants.get(0);

            DeliveryMerchant.getInstance().setMapData(syvitraKitchenLab);
            GlobalMethods.saveRideType(200, getContext());
            mLoginToggleListener.doFragmentToggle(1520);
        } else {
            Log.i("clickeditem", position + "else!");

            // Integer.valueOf needs a decimal ID here; a non-numeric ID throws
            // NumberFormatException.
            mLoginToggleListener.doFragmentToggle(1500, Integer.valueOf(verticalsAL.get(position).ID));


        }
    }

    @Override
    public void someEvent(Integer someId) {
        Toast.makeText(getContext(),"asdf",Toast.LENGTH_SHORT).show();
        loadHyperlocalHomeData(0);

    }
}
