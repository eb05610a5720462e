/*
 * A bottom-sheet cart for orders from a medical merchant: it lists the chosen products, works out
 * item count, cost, delivery charge, any offer discount and the grand total, and then books the
 * delivery. One shared instance comes from getInstance, and setData or setSyvitraOfferData must
 * fill the cart map before the sheet resumes, because onResume and getListSummary read it with no
 * null check. setupDialog fills the merchant header from MedicalMerchant.mMapData and turns the
 * current location into a delivery address saved in ride status. Adding or removing an item
 * changes the map, pushes it back to MedicalMerchant and recomputes the totals. Booking runs
 * confirm button, then the payment-mode dialog, then a local broadcast, then
 * createbookingApiRequest, then onResponse, with the ride status in shared preferences carrying
 * state between those steps.
 */
package com.syvitra.fragments.Delivery.MedicalMerchants;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.deliveryCartAdapter;
import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.DataModels.HyperlocalVerticalData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.RiderAllotment;
import com.syvitra.customViews.ChoosePaymentModeDialog;
import com.syvitra.customViews.OfferDialog;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.MerchantItemSelectionListener;
import com.syvitra.interfaces.addressResultListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bottom-sheet fragment that is also the click handler for its own views, the listener for its
 * API calls, and the item-change listener for the cart adapter.
 */
public class MedicalCart extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener
        , MerchantItemSelectionListener {

    /**
     * Creates the instance lazily and then returns that same object on every call, so cart map,
     * offer, discount and selectedMode survive from one showing of the sheet to the next.
     */
    public static MedicalCart getInstance() {
        if (mThis == null) {
            mThis = new MedicalCart();
            Log.i("RideInvoice!", "instantiated");
        } else {
            Log.i("RideInvoice!", "passed");
        }
        return mThis;
    }

    /**
     * Keeps the caller's map itself, so later puts and removes here change that same map. The list
     * follows HashMap iteration order, not the order items were added. Any offer set earlier is
     * dropped.
     */
    public void setData(HashMap<String, HyperlocalVerticalData.Product> hm) {
        mCartDataHM = hm;
        syvitraOfferData = null;
        mCartDataAL = new ArrayList<>();
        for (Map.Entry mapItem : mCartDataHM.entrySet()) {
            mCartDataAL.add((HyperlocalVerticalData.Product) mapItem.getValue());
        }
    }


    /**
     * Works like setData but keeps the given offer, which getListSummary uses to decide percentage
     * and combo discounts. The list again follows the map's iteration order.
     */
    public void setSyvitraOfferData(HashMap<String, HyperlocalVerticalData.Product> hm, SyvitraOfferData offerData) {
        mCartDataHM = hm;
        mCartDataAL = new ArrayList<>();
        syvitraOfferData = offerData;
        for (Map.Entry mapItem : mCartDataHM.entrySet()) {
            mCartDataAL.add((HyperlocalVerticalData.Product) mapItem.getValue());
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Inflates the cart layout, wires views and the API handler, registers the payment
        // receiver once, fills the merchant header and starts the address lookup; onResume later
        // fills the list and totals.
        super.setupDialog(dialog, style);
        @SuppressLint("InflateParams")
        View view = View.inflate(getContext(), R.layout.fragment_delivery_cart, null);
        dialog.setContentView(view);

        // get the Behavior of the View
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();

        ((View) view.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // set Bottomsheet callback
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        // The handler reports back to onResponse and onError of this fragment, which tell requests
        // apart by their url tag.
        takeCashApiCall = new ApiCallHandler(getContext(), MedicalCart.this);

        // The inflated view's parent is the sheet container, so the background colour, behavior
        // and peek height are all set on that parent.
        bottomSheet = (View) view.getParent();
        deliveryCartRV = view.findViewById(R.id.searchRV);
        cancelBT = view.findViewById(R.id.close);
        addressET = view.findViewById(R.id.addressET);
        changeAddressCIV = view.findViewById(R.id.changeAddress);
        bookNow = view.findViewById(R.id.confirmBooking);

        totalCost = view.findViewById(R.id.totalCost);
        totalItems = view.findViewById(R.id.totalItems);
        deliveryTV = view.findViewById(R.id.deliveryCharges);
        discountTV = view.findViewById(R.id.discountTV);
        grandTotalTV = view.findViewById(R.id.grandTotalTV);

        totalCostLbl = view.findViewById(R.id.totalCostLbl);
        totalItemsLbl = view.findViewById(R.id.totalItemsLbl);
        deliveryLbl = view.findViewById(R.id.deliveryChargesLbl);
        discountLbl = view.findViewById(R.id.discountLbl);
        grandTotalLbl = view.findViewById(R.id.grandTotalLbl);
        costLbl = view.findViewById(R.id.costLbl);
        merchantAddressTV = view.findViewById(R.id.merchantAddress);
        merchantNameTV = view.findViewById(R.id.merchantName);
        distanceTV = view.findViewById(R.id.distanceTV);
        outletIV = view.findViewById(R.id.outletIV);
        cancelBT.setOnClickListener(this);
        changeAddressCIV.setOnClickListener(this);
        bookNow.setOnClickListener(this);

        // The host activity must implement FragmentToggleListener, or this cast throws
        // ClassCastException when the dialog is set up.
        mFragmentToggleListener = (FragmentToggleListener) getActivity();
        progressDialog = new ProgressDialogCustom(getActivity());
        takeCashApiCall = new ApiCallHandler(getContext(), MedicalCart.this);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The peek height is given in pixels, so the collapsed sheet can show up to 4500 pixels of
        // content.
        mBottomSheetBehavior.setPeekHeight(4500);

        // the payment mode receiver is registered only once for the shared instance
        if (!newInstance) {
            Log.i("deliveryCart", "reg");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(paymentModeSelectionReceiver,
                    new IntentFilter("com.syvitra.madhatters.ACTION_PAYEMT_MODE_Selection"));
            // The flag is static and never reset, so only the first setup in the process registers
            // paymentModeSelectionReceiver.
            newInstance = true;
        } else {
            Log.i("deliveryCart", "not reg");
        }
        // If the saved ride status, its start address or MedicalMerchant.mMapData is null, the
        // NullPointerException is caught, the header texts are cleared and the default medical
        // icon is shown.
        try {
            merchantAddressTV.setText(new SharedPreferencesHandler(getContext()).readRideStatus().Start_address.trim());
            merchantNameTV.setText(MedicalMerchant.mMapData.poi_name);
            distanceTV.setText(MedicalMerchant.mMapData.Distance + " Km");
            // The Target is kept in outletTarget because Picasso holds targets only weakly, and a
            // target with no other reference could be collected before the image arrives.
            Picasso.get().load(MedicalMerchant.mMapData.poi_image_url).into(outletTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The loaded bitmap is kept so onResponse can write it to a file before
                    // opening RiderAllotment.
                    outletBmp = bitmap;
                    outletIV.setImageDrawable(new BitmapDrawable(outletIV.getResources(), outletBmp));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        } catch (NullPointerException e) {
            merchantAddressTV.setText("");
            merchantNameTV.setText("");
            distanceTV.setText("");
            outletIV.setImageResource(R.drawable.ic_medical);
        }
        // The delivery address comes from the current location. With no location, addressET keeps
        // whatever it held and no progress dialog is shown.
        Location location = new LocationHandler(getContext()).getNewLocation();
        if (location != null) {
            Log.i("AddressFinder-1", "loc not null");
            final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            progressDialog.show();
            @SuppressLint("StaticFieldLeak")
            AddressFinder addressFinderTask = (AddressFinder) new AddressFinder(getContext(), latLng,
                    new addressResultListener() {
                        @Override
                        public void onAddressRead(String address) {
                            // The progress dialog closes on every result. Only an address that
                            // GlobalMethods.isValidAddress accepts replaces the end address and
                            // coordinates in ride status and in addressET.
                            progressDialog.dismiss();
                            Log.i("AddressFinder-2", "Address: " + address);
                            if (GlobalMethods.isValidAddress(address)) {
                                RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                                rideStatusData.End_address = address;
                                // Concatenating with an empty string stores each coordinate as the
                                // decimal text of the double.
                                rideStatusData.End_lat = "" + latLng.latitude;
                                rideStatusData.End_lon = "" + latLng.longitude;
                                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                                addressET.setText(rideStatusData.End_address.trim());
                            }
                        }
                    }
            ).execute();
        } else {
            Log.i("AddressFinder-1", "loc null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is built again on each resume from mCartDataAL, so a setData call made while
        // the sheet was hidden shows up here.
        mAdapter = new deliveryCartAdapter(mCartDataAL, getContext(), this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mLayoutManager.setAutoMeasureEnabled(false);
        deliveryCartRV.setLayoutManager(mLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(
                deliveryCartRV.getContext(),
                DividerItemDecoration.VERTICAL
        );
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        deliveryCartRV.setAdapter(mAdapter);
        // Totals are computed after the adapter is set. getListSummary rebuilds mCartDataAL from
        // the map on each call.
        getListSummary();
        // The free-delivery dialog appears on each resume while the stored offers pass
        // shouldShowFreeDeliveryDialog.
        if (shouldShowFreeDeliveryDialog()) {
            OfferDialog offerDialog = new OfferDialog(getActivity(), "Free Delivery!",
                    "Delivery charges for this request have been lifted. Enjoy your free delivery...");
            offerDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closing dismisses the sheet and asks the merchant screen to reload, so it can
            // reflect changes made in the cart.
            case R.id.close:
                dismiss();
                MedicalMerchant.getInstance().triggerReLoad();
                break;
            case R.id.confirmBooking:
                // Booking needs at least one product. The mode picked in ChoosePaymentModeDialog
                // comes back through paymentModeSelectionReceiver, not through a return value
                // here.
                if (mCartDataAL.size() > 0) {
                    ChoosePaymentModeDialog choosePaymentModeDialog = new ChoosePaymentModeDialog(getActivity());
                    choosePaymentModeDialog.show();
                } else {
                    Toast.makeText(getContext(), "Please add products to continue", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onResponse(String responseJson, String url) {
        // Only the booking request, tagged by createbookingApiRequest, is handled here. Responses
        // for any other url are ignored, and their progress dialog stays open.
        if (url.compareToIgnoreCase("book_ride_new4_test.php") == 0) {
            Log.i("onResponseDeliv", "" + responseJson);
            progressDialog.dismiss();
            try {
                JSONObject jsonResp = new JSONObject(responseJson);
                int response = jsonResp.getInt("response");
                // A response value of 1 means a booking was made. Any other value dismisses the
                // sheet and shows the busy dialog.
                if (response == 1) {
                    String rideID = jsonResp.getString("booking_id");
                    String customerOtp = jsonResp.getString("otp");
                    // This flag from the server picks one of two paths. When true, the merchant
                    // details go into ride status and the host activity switches fragments. When
                    // false, the details are saved, the outlet image is written and RiderAllotment
                    // replaces the current activity.
                    boolean isActiveOnDahboard = jsonResp.getBoolean("isActiveOnDahboard");
                    dismiss();
                    if (isActiveOnDahboard) {
                        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                        rideStatusData.rideSatus = 153;
                        rideStatusData.rideID = rideID;
                        rideStatusData.otp_customerRequest = customerOtp;
                        rideStatusData.selectedMerchantID = MedicalMerchant.mMapData.poi_id;
                        rideStatusData.selectedMerchantName = MedicalMerchant.mMapData.poi_name;
                        rideStatusData.selectedMerchantAddress = MedicalMerchant.mMapData.address;
                        rideStatusData.selectedMerchantImage = MedicalMerchant.mMapData.poi_image_url;
                        rideStatusData.selectedMerchantIsFav = MedicalMerchant.mMapData.isFavourite;
                        rideStatusData.isMerchantActiveOnDashboard = isActiveOnDahboard;
                        rideStatusData.rideSatus = 155;
                        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                        GlobalMethods.UpdateAddressUsageCount(getContext(), rideStatusData.End_address);
                        // The toggle codes are sent in this order: 101 first, then the ride status
                        // value just saved.
                        mFragmentToggleListener.doFragmentToggle(101);
                        mFragmentToggleListener.doFragmentToggle(rideStatusData.rideSatus);
                        dismiss();
                    } else {
                        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                        rideStatusData.rideSatus = 153;
                        rideStatusData.rideID = rideID;
                        rideStatusData.otp_customerRequest = customerOtp;
                        rideStatusData.selectedMerchantID = MedicalMerchant.mMapData.poi_id;
                        rideStatusData.selectedMerchantName = MedicalMerchant.mMapData.poi_name;
                        rideStatusData.selectedMerchantAddress = MedicalMerchant.mMapData.address;
                        rideStatusData.selectedMerchantImage = MedicalMerchant.mMapData.poi_image_url;
                        rideStatusData.selectedMerchantIsFav = MedicalMerchant.mMapData.isFavourite;
                        rideStatusData.isMerchantActiveOnDashboard = isActiveOnDahboard;
                        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                        GlobalMethods.UpdateAddressUsageCount(getContext(), rideStatusData.End_address);
                        try {
                            // Writes the outlet image to a private app file before opening
                            // RiderAllotment. A failed write only skips the image; RiderAllotment
                            // then shows its own.
                            FileOutputStream fos = getContext().openFileOutput("map_snap.png", Context.MODE_PRIVATE);
                            // With no loaded outlet bitmap, the file is still opened and closed,
                            // so it is created or emptied and holds no image.
                            if (outletBmp != null) {
                                outletBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                Log.i("onSnapshotReady", "" + outletBmp.getWidth());
                            }
                            fos.close();
                        } catch (Exception e) {
                            Log.i("onSnapshotReady", "Error");
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getContext(), RiderAllotment.class);
                        getContext().startActivity(intent);
                        // The host activity is finished after RiderAllotment is started.
                        getActivity().finish();
                    }

                }
                else {
                    dismiss();
                    showNoRiderDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(String error, String url) {
        // Any failed request reaches this method, whatever its url, and the user sees the same
        // retry message.
        Log.i("onError", "" + error);
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Swiping the sheet fully down puts it in the hidden state, which dismisses the
            // fragment as the close button does.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onItemSelected(HyperlocalVerticalData.Product selectedProduct) {
        // The map is created on demand, so an item can be added even when setData was never
        // called.
        if (mCartDataHM == null) {
            Log.i("getListSummary", "new");
            mCartDataHM = new HashMap<>();
        }

        Log.i("getListSummary", "key: " + selectedProduct.product_code);
        // Items are keyed by product_code. Selecting a product whose code is already in the cart
        // replaces the earlier entry and its chosen variant and quantity instead of adding a
        // second line.
        mCartDataHM.put(selectedProduct.product_code, selectedProduct);
        Log.i("getListSummary", "size: " + mCartDataHM.size());
        // The merchant screen receives the same map object, so both screens see one cart.
        MedicalMerchant.getInstance().receiveUpdateFromCart(mCartDataHM);
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onItemRemoved(HyperlocalVerticalData.Product removedProduct) {
        // Removing a code that is not in the cart changes nothing. This method expects the map to
        // exist already.
        mCartDataHM.remove(removedProduct.product_code);
        MedicalMerchant.getInstance().receiveUpdateFromCart(mCartDataHM);
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
    }

    /**
     * Walks the cart map once to rebuild mCartDataAL and add up quantities and cost, then works
     * out delivery charge, discount and grand total and writes them to the views. Example: product
     * A at price 50 with quantity 2 and product B priced -1 with quantity 3 give 5 total items, a
     * cost of 100 and a label that excludes 3 MRP items.
     */
    private void getListSummary() {
        mCartDataAL = new ArrayList<>();
        int totalquantity = 0;
        int priceMarkedAsPCRQuantity = 0;
        int topayAmount = 0;

        int hasComboProduct = 0;
        int quantityOfComboCoupon = 0;

        for (Map.Entry mapItem : mCartDataHM.entrySet()) {
            HyperlocalVerticalData.Product category = (HyperlocalVerticalData.Product) mapItem.getValue();
            totalquantity += category.selectedVariant.quantity;
            // a price of -1 marks products sold as per MRP
            if (category.selectedVariant.Price != -1) {
                topayAmount += category.selectedVariant.quantity * category.selectedVariant.Price;
            } else {
                priceMarkedAsPCRQuantity += category.selectedVariant.quantity;
            }
            // The combo product is matched by product code, ignoring case, and its quantity is
            // kept for the combo rule below.
            if ((syvitraOfferData != null) && syvitraOfferData.comboOffer.isThis && category.product_code.compareToIgnoreCase(syvitraOfferData.comboOffer.mProduct.product_code) == 0) {
                hasComboProduct = 1;
                quantityOfComboCoupon = category.selectedVariant.quantity;
            }

            Log.i("getListSummary", category.product_name);
            Log.i("getListSummary", "key- " + mapItem.getKey());
            mCartDataAL.add(category);
        }
        double deliveryChargesTobePaid;
        // The base charge is stored as text and parsed here. A value that is not a number makes
        // Double.valueOf throw NumberFormatException.
        deliveryChargesTobePaid = Double.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mDeliveryCard.baseDeliveryCharge);
        // Any qualifying stored offer makes delivery free, whatever the cart's own offer is.
        if (isFreeDeliveryAvailable()) {
            deliveryChargesTobePaid = 0.0;
        }
        // The coupon code is reset on each recompute and set again only when an offer discount
        // applies.
        couponCode = "";
        if (priceMarkedAsPCRQuantity > 0) {
            String prefixText = "Estimated Cost: ";
            String nextText = "(Excluding " + priceMarkedAsPCRQuantity + " items with price marked as per MRP)";
            String totalCost = prefixText + nextText;
            SpannableString ss = new SpannableString(totalCost);
            ss.setSpan(new RelativeSizeSpan(1f), 0, prefixText.length(), 0); // set size
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, prefixText.length(), 0);// set color
            ss.setSpan(new RelativeSizeSpan(.7f), prefixText.length(), totalCost.length(), 0); // set size
            ss.setSpan(new ForegroundColorSpan(Color.RED), prefixText.length(), totalCost.length(), 0);// set color
            totalCostLbl.setText(ss);
        } else {
            String prefixText = "Estimated Cost: ";
            totalCostLbl.setText(prefixText);
        }
        // discount is a field, cleared on each recompute and set again only when an offer applies.
        discount = 0.0;
        String offerStr;
        if (syvitraOfferData != null) {
            if (syvitraOfferData.bigTicketPercentDiscount.isThis) {
                if (topayAmount >= syvitraOfferData.bigTicketPercentDiscount.ticketValue) {
                    // Example: ticket value 500, 10 percent off, maximum 40 and a cost of 600 give
                    // 60, which is then capped at 40. Dividing by 100.0 keeps the fraction.
                    discount = (syvitraOfferData.bigTicketPercentDiscount.percentOff / 100.0) * topayAmount;
                    if (discount > syvitraOfferData.bigTicketPercentDiscount.maxDiscount) {
                        discount = syvitraOfferData.bigTicketPercentDiscount.maxDiscount;
                    }
                    couponCode = syvitraOfferData.offerCode;
                    offerStr = "Offer Discount";
                } else {
                    discount = 0.0;
                    offerStr = "";
                }
            } else {
                offerStr = "";
            }
            // When the combo rule applies, its result replaces any percentage discount worked out
            // above, including setting it back to 0. Example: minCount 2, freeCount 1 and quantity
            // 4 leave 2 extra, so 1 item is free and the discount equals one unit price. A
            // quantity of 2 is not above minCount and gives no discount.
            if (syvitraOfferData.comboOffer.isThis && (hasComboProduct != 0)) {
                if (quantityOfComboCoupon > syvitraOfferData.comboOffer.minCount) {
                    int freeItems;
                    int remainingCount = quantityOfComboCoupon - syvitraOfferData.comboOffer.minCount;
                    freeItems = remainingCount <= syvitraOfferData.comboOffer.freeCount ? remainingCount : syvitraOfferData.comboOffer.freeCount;
                    Log.i("freeItems", "" + freeItems);
                    discount = freeItems * syvitraOfferData.comboOffer.mProduct.selectedVariant.Price;
                    couponCode = syvitraOfferData.offerCode;
                    offerStr = "Offer Discount";
                } else {
                    Log.i("freeItems", "disc = 0");
                    discount = 0.0;
                }
            }

        } else {
            offerStr = "";
        }
        // The discount and its label are saved to the ride status only when positive. A zero
        // discount hides them on screen and leaves what was saved earlier.
        if (discount > 0.0) {
            discountLbl.setText(offerStr + ": ");
            discountTV.setText(getContext().getString(R.string.Rs) + " " + ((double) discount));
            discountTV.setVisibility(View.VISIBLE);
            discountLbl.setVisibility(View.VISIBLE);
            RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
            rideStatusData.total_discount = "" + discount;
            rideStatusData.offerStr = offerStr;
            new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
        } else {
            discountTV.setVisibility(View.GONE);
            discountLbl.setVisibility(View.GONE);
        }
        // Example: a cost of 600, delivery 30 and discount 40 give a grand total of 590.0.
        double grandTotal = topayAmount + deliveryChargesTobePaid - discount;
        totalItemsLbl.setText("Total Items: ");
        totalItems.setText("" + totalquantity);
        totalCost.setText(getContext().getString(R.string.Rs) + " " + topayAmount);
        deliveryLbl.setText("Delivery Charges" + "(Including Taxes)" + " :");
        deliveryTV.setText(getContext().getString(R.string.Rs) + " " + ((double) deliveryChargesTobePaid));
        grandTotalLbl.setText("");
        grandTotalTV.setText(getContext().getString(R.string.Rs) + " " + ((double) grandTotal));
    }

    /**
     * Saves the cart as a wish-list string into ride status, fills in the prescription fields, and
     * posts the booking with its result coming back to onResponse. The ride status is read again
     * after the save so that later steps work on the stored copy.
     */
    private void createbookingApiRequest() {
        progressDialog.show();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        rideStatusData.wishListStr = getInWishListFormat();
        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
        rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (getContext() != null) {
            // The start address must be valid before anything is sent. If it is not, the progress
            // dialog closes and a snackbar points at the address field.
            if (GlobalMethods.isValidAddress(rideStatusData.Start_address)) {
                progressDialog.show();
                // A prescription bitmap from the merchant screen is sent base64-encoded as "image"
                // by addRiderAllottmentParms, unless it was discarded from the cart.
                if (MedicalMerchant.getInstance().mBitmapRC != null && mCartDataHM.get("prescription") != null) {
                    rideStatusData.hasPrescription = true;
                    rideStatusData.medicalPrescription = GlobalMethods.encodeTobase64(MedicalMerchant.getInstance().mBitmapRC);
                } else {
                    rideStatusData.hasPrescription = false;
                }
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

                HashMap<String, String> params = new HashMap<>();
                // The customer id comes from the saved customer profile.
                params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);

                params.put("start_address", rideStatusData.Start_address + "");
                params.put("start_lat", rideStatusData.Start_lat + "");
                params.put("start_lon", rideStatusData.Start_lon);
                params.put("start_provider", rideStatusData.Start_Provider);
                params.put("start_accuracy", rideStatusData.Start_Accuracy + "");


                params.put("end_address", rideStatusData.End_address + "");
                params.put("end_lat", rideStatusData.End_lat);
                params.put("end_lon", rideStatusData.End_lon);
                params.put("end_provider", rideStatusData.End_Provider + "");
                params.put("end_accuracy", rideStatusData.End_Accuracy + "");

                params.put("is_paid", rideStatusData.isBillPaid + "");


                // The coupon sent comes from GlobalMethods, not from the couponCode field set in
                // getListSummary.
                params.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));
                params.put("merchant_id", MedicalMerchant.mMapData.poi_id + "");
                // selectedMode is set by paymentModeSelectionReceiver just before this method
                // runs, and stays -1 if the broadcast carried no mode.
                params.put("payment_mode", selectedMode + "");
                params.put("is_free_delivery", isFreeDeliveryAvailable() + "");
                // Both flags are worked out from the stored offers at the moment of sending, with
                // the same rules that set the delivery charge and the dialog.
                params.put("should_deduct_free_delivery", shouldShowFreeDeliveryDialog() + "");

                // Location, gender, merchant category, lists, memo and prescription fields are
                // added to the same map.
                params = addRiderAllottmentParms(params);
                // The last argument is the tag that onResponse matches to pick out this reply.
                takeCashApiCall.postRequest("https://api.courier-app.example/book_ride_new4_test.php", params, "book_ride_new4_test.php");

            } else {
                progressDialog.dismiss();
                GlobalMethods.showSnackBar(addressET, "Delivery address is required to proceed, please check...", getContext());
            }
        }
    }

    /**
     * Scans the stored offers in order and decides at the first one with type 3003 and a positive
     * free-delivery count. It returns false there when the cart's own offer has
     * mBigTicketPercentDiscountAndFreeDelivery set, and true otherwise. Other offers are skipped,
     * and unparseable offer JSON gives false.
     */
    private boolean shouldShowFreeDeliveryDialog() {
        try {
            JSONArray jsonArray = new JSONArray(new SharedPreferencesHandler(getContext()).readSyvitraOffers());
            ArrayList<SyvitraOfferData> offerAL = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                SyvitraOfferData offerData = new SyvitraOfferData().getJavaData(jsonArray.getJSONObject(index));
                offerAL.add(offerData);
                if (offerData.offerType == 3003) {
                    if (offerData.freeDeliveryCount > 0) {
                        if (syvitraOfferData != null && syvitraOfferData.mBigTicketPercentDiscountAndFreeDelivery.isThis) {
                            return false;
                        }
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true at the first stored offer of type 3003 with a positive free-delivery count, or
     * at any offer of type 2001. Unlike shouldShowFreeDeliveryDialog, it ignores the cart's own
     * offer, so delivery can be free with no dialog shown. Unparseable offer JSON gives false.
     */
    private boolean isFreeDeliveryAvailable() {
        try {
            JSONArray jsonArray = new JSONArray(new SharedPreferencesHandler(getContext()).readSyvitraOffers());
            ArrayList<SyvitraOfferData> offerAL = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                SyvitraOfferData offerData = new SyvitraOfferData().getJavaData(jsonArray.getJSONObject(index));
                offerAL.add(offerData);
                if (offerData.offerType == 3003) {
                    if (offerData.freeDeliveryCount > 0) {
                        return true;
                    }
                } else if (offerData.offerType == 2001) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private ApiCallHandler takeCashApiCall;

    void showNoRiderDialog() {
        // The dialog can't be cancelled by tapping outside or pressing back. Its only button just
        // closes it.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setCancelable(false);
        adb.setTitle("Flooded with bookings");
        // The greeting uses the customer name from the saved profile.
        adb.setMessage("Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName + "\n\n" + "We are flooded with bookings in your area. Please try again after some time." +
                "\n\n" + "You can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request.");
        adb.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.create().show();
    }

    /**
     * Builds the order as JSON, an object holding hasDiscount, offerStr and order_list, with one
     * entry per cart product giving its code, name, brand, image, price, quantity and variant. If
     * a put fails, only the array of items added so far is returned.
     */
    private String getInWishListFormat() {
        JSONArray root = new JSONArray();
        JSONObject obj;
        Iterator it = mCartDataHM.entrySet().iterator();
        try {
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                HyperlocalVerticalData.Product tempProduct = (HyperlocalVerticalData.Product) pair.getValue();
                obj = new JSONObject();
                obj.put("product_code", tempProduct.product_code);
                obj.put("product_name", tempProduct.product_name);
                obj.put("brand_name", tempProduct.brand_name);
                obj.put("product_image", tempProduct.product_image);
                obj.put("price", tempProduct.selectedVariant.Price);
                obj.put("quantity", tempProduct.selectedVariant.quantity);
                obj.put("variant_code", tempProduct.selectedVariant.variant_code);
                obj.put("variant_description", tempProduct.selectedVariant.variant_description);
                obj.put("wishlistImg", "");
                root.put(obj);
            }
            JSONObject mainObj = new JSONObject();
            // hasDiscount reflects the discount from the last getListSummary run, while offerStr
            // is read from ride status.
            mainObj.put("hasDiscount", discount > 0.0);
            mainObj.put("offerStr", new SharedPreferencesHandler(getContext()).readRideStatus().offerStr);
            mainObj.put("order_list", root);
            return mainObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }


    /**
     * Adds the rider-allotment fields to the given map and returns the same map. Empty wish and
     * menu lists and a missing voice memo are sent as "none".
     */
    private HashMap<String, String> addRiderAllottmentParms(HashMap<String, String> params) {
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        params.put("loop", "1");
        params.put("lat", rideStatusData.Start_lat + "");
        params.put("lon", rideStatusData.Start_lon);
        // The customer gender from the profile is sent in lower case.
        params.put("gender", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerGender.toLowerCase()
                + "");
        params.put("merchant_category", rideStatusData.selectedMerchantCategory + "");

        if (!rideStatusData.wishListStr.isEmpty()) {
            params.put("wish_list", rideStatusData.wishListStr + "");
        } else {
            params.put("wish_list", "none");
        }

        if (!rideStatusData.menuListStr.isEmpty()) {
            params.put("menu_list", rideStatusData.menuListStr + "");
        } else {
            params.put("menu_list", "none");
        }

        if (rideStatusData.hasVoiceMemo) {
            params.put("memo", rideStatusData.voiceMemoBase64 + "");
        } else {
            params.put("memo", "none");
        }

        // has_image is always sent as true or false, and image is added only when a prescription
        // was attached.
        if (rideStatusData.hasPrescription) {
            params.put("has_image", rideStatusData.hasPrescription + "");
            params.put("image", rideStatusData.medicalPrescription);
        } else {
            params.put("has_image", rideStatusData.hasPrescription + "");
        }
        return params;
    }

    private FragmentToggleListener mFragmentToggleListener;

    private ImageView cancelBT;
    private EditText addressET;
    private View bottomSheet;
    private Button bookNow;
    private TextView totalItems, totalCost, deliveryTV, grandTotalTV, discountTV;
    private TextView totalItemsLbl, discountLbl, totalCostLbl, deliveryLbl, grandTotalLbl, merchantAddressTV, costLbl, merchantNameTV,distanceTV;
    private RecyclerView deliveryCartRV;
    private CircleImageView changeAddressCIV,outletIV;
    private ProgressDialogCustom progressDialog;
    /**
     * The single shared instance handed out by getInstance.
     */
    private static MedicalCart mThis;
    /**
     * Static flag that stays true once the payment receiver is registered.
     */
    private static boolean newInstance;

    /**
     * The cart, keyed by product_code. It is the same map object the merchant screen holds.
     */
    private HashMap<String, HyperlocalVerticalData.Product> mCartDataHM;
    /**
     * List form of the cart map that feeds the adapter. Its order follows the map's iteration
     * order.
     */
    private ArrayList<HyperlocalVerticalData.Product> mCartDataAL;
    deliveryCartAdapter mAdapter;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * The discount from the latest getListSummary run, read again when the wish list is built.
     */
    private double discount = 0.0;
    private SyvitraOfferData syvitraOfferData;
    private String couponCode;
    private Bitmap outletBmp;
    private Target outletTarget;

    /**
     * The payment mode from the latest broadcast, or -1 before one arrives.
     */
    private int selectedMode = -1;
    private BroadcastReceiver paymentModeSelectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no paymentMode extra is treated as mode -1 and still starts a
            // booking.
            int paymentMode = intent.getIntExtra("paymentMode", -1);
            Log.i("deliveryCart", "RECEIVED " + paymentMode);
            // The receiver stays registered after the sheet closes; another cart's choice is not
            // this cart's booking.
            if (!isAdded()) {
                return;
            }
            selectedMode = paymentMode;
            // The request reads selectedMode directly, so saving the mode into ride status after
            // the call does not change what is sent.
            createbookingApiRequest();
            RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
            rideStatusData.selectedPaymenntMode = selectedMode;
            new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
        }
    };
}
