/*
 * Shows a bottom sheet cart for one delivery merchant, whose details come from
 * DeliveryMerchant.mMapData. It recalculates item count, cost, delivery charge, offer discount and
 * grand total every time the cart changes, and turns the cart into a booking request. A caller
 * fills the shared instance from getInstance through setData or setSyvitraOfferData; setupDialog
 * then builds the views, and onResume attaches the adapter and runs getListSummary. Adapter
 * callbacks edit mCartDataHM and send it back to DeliveryMerchant. When the confirm button is
 * tapped, a payment mode dialog opens, and a local broadcast with the chosen mode leads to
 * createbookingApiRequest and then onResponse. The ride status in SharedPreferencesHandler is
 * state that most steps read, change and save again.
 */
package com.syvitra.fragments.Delivery.SkuMappedMerchants;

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
import com.syvitra.Services.PollForUpdates;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.RiderAllotment;
import com.syvitra.customViews.ChoosePaymentModeDialog;
import com.syvitra.customViews.OfferDialog;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.MerchantItemSelectionListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for the close and confirm buttons, as the ApiResponseListener for the
 * booking post, and as the adapter's MerchantItemSelectionListener, so every cart edit comes back
 * here.
 */
public class DeliveryCart extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener, MerchantItemSelectionListener{
    private TextView merchantAddressTV, merchantNameTV,distanceTV;
    private ImageView cancelBT;
    private View bottomSheet;
    private TextView totalCost,totalItems,deliveryTV,discountTV,grandTotalTV,totalCostLbl,totalItemsLbl,deliveryLbl,discountLbl,grandTotalLbl,costLbl;
    private RecyclerView deliveryCartRV;
    private Button bookNow;
    private EditText addressET;
    private CircleImageView changeAddressCIV,outletIV;
    private BottomSheetBehavior mBottomSheetBehavior;
    private FragmentToggleListener mFragmentToggleListener=null;
    /**
     * This single instance is handed out by getInstance. Because the same fragment object is
     * reused, its cart, offer and discount fields carry over between times the sheet is shown.
     */
    private static DeliveryCart mThis=null;
    // guards against registering the payment mode receiver more than once
    private static boolean newInstance;
    /**
     * This list is rebuilt from mCartDataHM on each pass, so its order follows HashMap iteration,
     * not the order in which products were added. The confirm button checks its size.
     */
    private ArrayList<HyperlocalVerticalData.Product> mCartDataAL;
    /**
     * The map is keyed by product_code in onItemSelected and onItemRemoved, so adding a product
     * that is already in the cart replaces its entry instead of adding a second one.
     */
    private HashMap<String,HyperlocalVerticalData.Product> mCartDataHM;
    private ProgressDialogCustom progressDialog;
    /**
     * Created with this fragment as the listener, so the booking post's results arrive in
     * onResponse or onError.
     */
    private ApiCallHandler  takeCashApiCall;
    /**
     * Holds the merchant image once Picasso delivers it, and stays null until then. In the
     * non-dashboard booking branch it is written to a file.
     */
    private Bitmap outletBmp;
    /**
     * Creates the fragment lazily on the first call. Nothing shown ever sets mThis back to null,
     * so every later call returns the same object with its earlier cart and offer.
     */
    public static DeliveryCart getInstance()
    {
        if(mThis==null)
        {            mThis=new DeliveryCart();
        Log.i("deliveryCart","instantiated");

        }
        else

        {
            Log.i("deliveryCart","passed");
        }
        return mThis;
    }

    /**
     * Keeps a reference to the caller's map, not a copy, so later adds and removes through the
     * adapter change that same map. It also clears any offer so an earlier discount does not carry
     * over. A null map throws at entrySet.
     */
    public void setData(HashMap<String,HyperlocalVerticalData.Product>  mCartDataHM)
    {
        this.mCartDataHM = mCartDataHM;
        mCartDataAL= new ArrayList<>();
        syvitraOfferData =null;

        for(Map.Entry entry : this.mCartDataHM.entrySet())
        {
            mCartDataAL.add((HyperlocalVerticalData.Product) entry.getValue());
        }

    }





    /**
     * Inflates the cart layout into the dialog, wires the sheet behaviour and the views, fills in
     * the merchant header and starts loading the outlet image. The totals are not filled in here;
     * onResume does that through getListSummary.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_delivery_cart, null);
        dialog.setContentView(contentView);

        // The content view's parent is the bottom sheet container inside the dialog's
        // CoordinatorLayout. Its layout params hold the behaviour that the state callback attaches
        // to, and the cast needs those params to be CoordinatorLayout params.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));


        // The callback is attached only when the container uses a BottomSheetBehavior; hiding the
        // sheet then dismisses the fragment.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        takeCashApiCall = new ApiCallHandler(getContext(), this);

        bottomSheet = (View) contentView.getParent();
        deliveryCartRV = contentView.findViewById(R.id.searchRV);
        cancelBT = contentView.findViewById(R.id.close);
        addressET=contentView.findViewById(R.id.addressET);
        changeAddressCIV=contentView.findViewById(R.id.changeAddress);
        bookNow = contentView.findViewById(R.id.confirmBooking);
        merchantAddressTV = contentView.findViewById(R.id.merchantAddress);
        merchantNameTV = contentView.findViewById(R.id.merchantName);
        distanceTV = contentView.findViewById(R.id.distanceTV);
        outletIV = contentView.findViewById(R.id.outletIV);
        totalCost=contentView.findViewById(R.id.totalCost);
        totalItems=contentView.findViewById(R.id.totalItems);
        deliveryTV= contentView.findViewById(R.id.deliveryCharges);
        discountTV=contentView.findViewById(R.id.discountTV);
        grandTotalTV=contentView.findViewById(R.id.grandTotalTV);

        totalCostLbl=contentView.findViewById(R.id.totalCostLbl);
        totalItemsLbl=contentView.findViewById(R.id.totalItemsLbl);
        deliveryLbl= contentView.findViewById(R.id.deliveryChargesLbl);
        discountLbl=contentView.findViewById(R.id.discountLbl);
        grandTotalLbl=contentView.findViewById(R.id.grandTotalLbl);
        costLbl=contentView.findViewById(R.id.costLbl);

        cancelBT.setOnClickListener(this);
        changeAddressCIV.setOnClickListener(this);
        bookNow.setOnClickListener(this);

        // The cast requires the hosting activity to implement FragmentToggleListener; any other
        // host throws ClassCastException here.
        mFragmentToggleListener = (FragmentToggleListener) getActivity();
        progressDialog = new ProgressDialogCustom(getActivity());

        takeCashApiCall=new ApiCallHandler(getContext(),this);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // A peek height of 4500 pixels is taller than the sheet's content on most screens, so the
        // collapsed state already shows as much of the cart as fits.
        mBottomSheetBehavior.setPeekHeight(4500);


        // newInstance is static, so the receiver is registered once per process, not each time a
        // dialog is built. No code shown unregisters it, so it keeps handling broadcasts after
        // this sheet is dismissed.
        if(newInstance==false)
        {
            Log.i("deliveryCart","reg");
            // A local broadcast with this action carries the chosen payment mode to
            // paymentModeSelectionReceiver, which then starts the booking.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(paymentModeSelectionReceiver, new IntentFilter("com.syvitra.madhatters.ACTION_PAYEMT_MODE_Selection"));
            newInstance=true;
        }
        else
        {
            Log.i("deliveryCart","not reg");

        }

        // The delivery address shown in the editable field is the saved ride's End_address, and
        // the merchant address is its Start_address. Either one being null throws at trim.
        addressET.setText(new SharedPreferencesHandler(getContext()).readRideStatus().End_address.trim());
        merchantAddressTV.setText(new SharedPreferencesHandler(getContext()).readRideStatus().Start_address.trim());
        merchantNameTV.setText(DeliveryMerchant.mMapData.poi_name);
        distanceTV.setText(DeliveryMerchant.mMapData.Distance+" Km");

                // When the load succeeds, the bitmap is kept in outletBmp and shown. A failed load
                // leaves both the image view and outletBmp unchanged, so no image file content is
                // written later.
                Picasso.get().load(DeliveryMerchant.mMapData.poi_image_url).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        outletBmp=bitmap;
                        outletIV.setImageDrawable(new BitmapDrawable(getResources(),outletBmp));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

      }


    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Swiping the sheet down to hidden dismisses the fragment, so a hidden, empty dialog
            // does not stay behind.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();

            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };


    /**
     * A new adapter is built on every resume from whatever mCartDataAL holds at that moment.
     */
    deliveryCartAdapter mAdapter;

    /**
     * Binds the cart list, using a one-column grid that behaves as a vertical list, and then calls
     * getListSummary to refresh every total. getListSummary needs mCartDataHM, so setData or
     * setSyvitraOfferData must have run before the sheet is shown.
     */
    @Override
    public void onResume() {
        super.onResume();


        mAdapter = new deliveryCartAdapter(mCartDataAL, getContext(), this);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        manager.setAutoMeasureEnabled(false);

        deliveryCartRV.setLayoutManager(manager);
        deliveryCartRV.setAdapter(mAdapter);
        DividerItemDecoration itemDecor = new DividerItemDecoration(deliveryCartRV.getContext(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));

        getListSummary();

        // The free delivery notice is checked on every resume, so it appears again each time the
        // sheet comes back while a qualifying stored offer exists.
        if(shouldShowFreeDeliveryDialog())
        {
            new OfferDialog(getActivity(),"Free Delivery!","Delivery charges for this request have been lifted. Enjoy your free delivery...").show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // Closing asks DeliveryMerchant to reload so its screen shows the cart as it was left
            // here.
            case R.id.close:
                dismiss();
                DeliveryMerchant.getInstance().triggerReLoad();
                break;
            case R.id.confirmBooking:
                // check if any products are added..
                if(mCartDataAL.size()>0)
                {
                    ChoosePaymentModeDialog mPaymentModeSelector= new ChoosePaymentModeDialog(getActivity());
                    mPaymentModeSelector.show();
                }
                else
                {
                    Toast.makeText(getContext(),"Please add products to continue",Toast.LENGTH_LONG).show();
                }

                break;
        }
    }


    /**
     * Payment mode values. selectedMode stays -1 until a broadcast delivers a mode.
     */
    final int MODE_CASH=1;
    final int MODE_ONLINE=2;
    final int MODE_WALLET=3;
    private int selectedMode=-1;

        /**
         * Reads the "paymentMode" extra, defaulting to -1, and stores it in selectedMode before
         * building the request, because createbookingApiRequest sends selectedMode as
         * payment_mode. The mode is saved to the ride status only after the request is built, so
         * the request takes it from the field, not from the stored copy.
         */
        private BroadcastReceiver paymentModeSelectionReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent) {

            int freeItemCount = intent.getIntExtra("paymentMode", -1);
            Log.i("deliveryCart", "RECEIVED " + freeItemCount);

                selectedMode=freeItemCount;
                createbookingApiRequest();
                RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                mRideStatusData.selectedPaymenntMode=selectedMode;
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
        }
    };

    /**
     * The offer currently in force. Null means no offer. setSyvitraOfferData sets it and setData
     * clears it.
     */
    private SyvitraOfferData syvitraOfferData=null;
    /**
     * Loads the cart the same way setData does, but keeps the given offer so getListSummary can
     * apply its discount.
     */
    public void setSyvitraOfferData(HashMap<String,HyperlocalVerticalData.Product> mCartDataHM,SyvitraOfferData syvitraOfferData)
    {
        this.mCartDataHM = mCartDataHM;
        mCartDataAL= new ArrayList<>();


        for(Map.Entry entry : this.mCartDataHM.entrySet())
        {
            mCartDataAL.add((HyperlocalVerticalData.Product) entry.getValue());
        }

        this.syvitraOfferData=syvitraOfferData;

    }

    /**
     * Handles only replies tagged with the booking API name. A "response" of 1 means the booking
     * was accepted, and any other value shows the no-rider dialog. If a key is missing or the JSON
     * is malformed, a JSONException skips all handling except the final dismissal of the progress
     * dialog.
     */
    @Override
    public void onResponse(String response, String api) {

        if(api.compareToIgnoreCase("book_ride_new4_test.php")==0)
        {
            Log.i("onResponseDeliv","" + response);
            progressDialog.dismiss();
            try {
                JSONObject mJsonObject = new JSONObject(response);
                if (mJsonObject.getInt("response") == 1) {
                    String bookingID = mJsonObject.getString("booking_id");
                    String otp = mJsonObject.getString("otp");
                    // getString and getBoolean throw JSONException when their key is absent, which
                    // skips both branches below.
                    boolean isActiveOnDashboard = mJsonObject.getBoolean("isActiveOnDahboard");
                    dismiss();
                    // When the merchant is active on the dashboard, a snapshot of the merchant is
                    // saved into the ride status and the host switches fragments. The saved
                    // rideSatus is 155, because the later assignment overwrites the 153.
                    if (isActiveOnDashboard) {
                        RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                        mRideStatusData.rideSatus = 153;
                        mRideStatusData.rideID = bookingID;
                        mRideStatusData.otp_customerRequest = otp;

                        mRideStatusData.selectedMerchantID = DeliveryMerchant.mMapData.poi_id;
                        mRideStatusData.selectedMerchantName = DeliveryMerchant.mMapData.poi_name;
                        mRideStatusData.selectedMerchantAddress = DeliveryMerchant.mMapData.address;
                        mRideStatusData.selectedMerchantImage = DeliveryMerchant.mMapData.poi_image_url;
                        mRideStatusData.selectedMerchantIsFav = DeliveryMerchant.mMapData.isFavourite;
                        mRideStatusData.isMerchantActiveOnDashboard = isActiveOnDashboard;
                        mRideStatusData.rideSatus = 155;


                        new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
                        GlobalMethods.UpdateAddressUsageCount(getContext(), mRideStatusData.End_address);

                        // The toggle to 101 is requested first, then the toggle to the saved
                        // status code. The host's toggle handler gets both values in that order.
                        mFragmentToggleListener.doFragmentToggle(101);
                        mFragmentToggleListener.doFragmentToggle(mRideStatusData.rideSatus);

                        dismiss();
                    } else {
                        RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                        mRideStatusData.rideSatus = 153;
                        mRideStatusData.rideID = bookingID;
                        mRideStatusData.otp_customerRequest = otp;

                        mRideStatusData.selectedMerchantID = DeliveryMerchant.mMapData.poi_id;
                        mRideStatusData.selectedMerchantName = DeliveryMerchant.mMapData.poi_name;
                        mRideStatusData.selectedMerchantAddress = DeliveryMerchant.mMapData.address;
                        mRideStatusData.selectedMerchantImage = DeliveryMerchant.mMapData.poi_image_url;
                        mRideStatusData.selectedMerchantIsFav = DeliveryMerchant.mMapData.isFavourite;
                        mRideStatusData.isMerchantActiveOnDashboard = isActiveOnDashboard;

                        new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);

                        GlobalMethods.UpdateAddressUsageCount(getContext(), mRideStatusData.End_address);



                        try {

                            // MODE_PRIVATE replaces any earlier map_snap.png, so only the latest
                            // booking's image is kept. If outletBmp is null, the file is left
                            // empty.
                            FileOutputStream outputStream = getContext().openFileOutput("map_snap.png", Context.MODE_PRIVATE);


                            if (outletBmp != null) {
                                // PNG is lossless, so the quality argument of 100 has no effect on
                                // the output.
                                outletBmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                                Log.i("onSnapshotReady", "" + outletBmp.getWidth());
                            }

                            outputStream.close();
                            // If writing the file throws, the service and activity below are never
                            // started. The error is only logged, and the sheet has already been
                            // dismissed.
                            Intent mServiceIntent = new Intent(getContext(), PollForUpdates.class);
                            mServiceIntent.setAction("com.syvitra.madhatters.ACTION_START_DELIVERY_STATUS_POLLING");
                            getContext().startService(mServiceIntent);


                            Intent allocationIntet = new Intent(getContext(), RiderAllotment.class);


                            getContext().startActivity(allocationIntet);

                            getActivity().finish();

                        } catch (Exception e12) {

                            Log.i("onSnapshotReady", "Error");
                            e12.printStackTrace();
                        }


                    }


                } else {
                    // Any response code other than 1 closes the cart and tells the user no rider
                    // is free.
                    dismiss();
                    showNoRiderDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();


        }
    }

    /**
     * Every failed call is handled the same way whatever the API tag: the spinner stops and a
     * retry message is shown.
     */
    @Override
    public void onError(String response, String s1) {

        Log.i("onError",""+response);
        progressDialog.dismiss();
        Toast.makeText(getContext(),"Error occoured while completing your request, please try again...",Toast.LENGTH_LONG).show();
    }

    /**
     * Creates the map on first use, then stores the product by product_code so its newest quantity
     * and variant replace the old entry. The map is pushed back to DeliveryMerchant before the
     * totals are recomputed.
     */
    @Override
    public void onItemSelected(HyperlocalVerticalData.Product mProduct) {
        if(mCartDataHM==null)
        {
            Log.i("getListSummary","new");
            mCartDataHM = new HashMap<>();
        }
        mCartDataHM.put(mProduct.product_code,mProduct);
        DeliveryMerchant.getInstance().receiveUpdateFromCart(mCartDataHM);
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
    }

    /**
     * Removes the entry by product_code. This needs mCartDataHM to be already set, unlike
     * onItemSelected, which creates it.
     */
    @Override
    public void onItemRemoved(HyperlocalVerticalData.Product mProduct) {
        mCartDataHM.remove(mProduct.product_code);
        DeliveryMerchant.getInstance().receiveUpdateFromCart(mCartDataHM);
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());

    }
    /**
     * Set by getListSummary to the offer's code whenever a positive discount applies, and reset to
     * empty on each pass. createbookingApiRequest sends it as coupon_code.
     */
    private String couponCode="";
    /**
     * Parses the stored offers and decides using the first offer of type 3002 that has
     * freeDeliveryCount above 0. It returns true unless the current offer has
     * mBigTicketPercentDiscountAndFreeDelivery set. For example, stored offers [type 3001, type
     * 3002 with count 2] and no current offer give true. Malformed JSON or no matching offer gives
     * false. The result is also sent as should_deduct_free_delivery.
     */
    private boolean shouldShowFreeDeliveryDialog() {

        try {
            JSONArray myOfferArray = new JSONArray(new SharedPreferencesHandler(getContext()).readSyvitraOffers());

            ArrayList<SyvitraOfferData> myOffers = new ArrayList<SyvitraOfferData>();

            for (int i = 0; i < myOfferArray.length(); i++) {
                JSONObject object = myOfferArray.getJSONObject(i);
                SyvitraOfferData obj = new SyvitraOfferData();
                obj = obj.getJavaData(object);
                myOffers.add(obj);

                if (obj.offerType == 3002 && obj.freeDeliveryCount > 0) {
                    if (syvitraOfferData == null) {
                        return true;
                    } else if (!syvitraOfferData.mBigTicketPercentDiscountAndFreeDelivery.isThis) {
                        return true;
                    } else {
                        return false;
                    }
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true when any stored offer of type 3002 has freeDeliveryCount above 0, whatever the
     * current offer is; failing that, true when the current offer's type is 2001. For example, a
     * current bundled discount offer plus a stored 3002 with count 1 makes this true while
     * shouldShowFreeDeliveryDialog returns false.
     */
    private boolean isFreeDeliveryAvailable() {

        try {
            JSONArray myOfferArray = new JSONArray(new SharedPreferencesHandler(getContext()).readSyvitraOffers());

            ArrayList<SyvitraOfferData> myOffers = new ArrayList<SyvitraOfferData>();

            for (int i = 0; i < myOfferArray.length(); i++) {
                JSONObject object = myOfferArray.getJSONObject(i);
                SyvitraOfferData obj = new SyvitraOfferData();
                obj = obj.getJavaData(object);
                myOffers.add(obj);

                if (obj.offerType == 3002 && obj.freeDeliveryCount > 0) {
                    return true;
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This check still runs when the stored offers fail to parse, because the exception is
        // caught above.
        if (syvitraOfferData != null) {
            if (syvitraOfferData.offerType == 2001) {
                return true;

            }
        }

        return false;
    }


    /**
     * The last discount computed by getListSummary. createbookingApiRequest and
     * getInWishListFormat read it, so they depend on a summary having run, which onResume and
     * every cart edit ensure.
     */
    private double discount=0;
    /**
     * Walks the cart once to sum quantities, priced amounts and offer inputs. It then sets the
     * delivery charge, applies at most one offer discount, fills in the summary views and saves
     * the discount to the ride status.
     */
    private void getListSummary()
    {
        double totalAmount=0.0;
        int itemCount=0;
        int itemNACount=0;
        double  deliveryAmount;

        // The list is rebuilt from the map on each pass so the confirm check matches the cart's
        // current contents.
        mCartDataAL= new ArrayList<>();
        HyperlocalVerticalData.Product mProduct = null;
        int comboPackCount=0;
        boolean isComboCountInitialized=false;
        boolean isOfferProductInCart=false;
        double offerProductAmount=0.0;

        for(Map.Entry entry : mCartDataHM.entrySet())
        {
            mProduct=(HyperlocalVerticalData.Product) entry.getValue();
            itemCount=itemCount+ mProduct.selectedVariant.quantity;
            // A price of -1 marks an item sold at MRP. Its quantity counts towards the item total
            // but not towards the amount. For example, 2 × 50 plus one item priced at -1 gives
            // itemCount 3, totalAmount 100 and itemNACount 1.
            if(mProduct.selectedVariant.Price!=-1)
            {
                totalAmount= totalAmount+( mProduct.selectedVariant.quantity*mProduct.selectedVariant.Price);

            }
            else
            {
                // items priced as per MRP are not included in the total
                itemNACount=itemNACount+ mProduct.selectedVariant.quantity;
            }

            if(syvitraOfferData!=null)
            {
                // For a product-specific offer, only the priced amount of the matching product is
                // added up, so that percentage applies to that product alone.
                if(syvitraOfferData.mProductSpecificDiscount.isThis
                        && mProduct.product_code.compareToIgnoreCase(syvitraOfferData.mProductSpecificDiscount.mProduct.product_code)==0)
                {
                    isOfferProductInCart=true;
                    if(mProduct.selectedVariant.Price!=-1)
                    {
                        offerProductAmount=offerProductAmount+(mProduct.selectedVariant.quantity*mProduct.selectedVariant.Price);
                    }
                }
                if(syvitraOfferData.comboOffer.isThis)
                {
                    // For a combo offer, the quantity of the combo product is recorded. The
                    // isComboCountInitialized flag means the product was found, so a cart without
                    // it gets no combo discount.
                    if(mProduct.product_code.compareToIgnoreCase(syvitraOfferData.comboOffer.mProduct.product_code)==0)
                    {
                        comboPackCount=mProduct.selectedVariant.quantity;
                        isComboCountInitialized=true;
                    }
                }
            }

            Log.i("getListSummary",mProduct.product_name);
            Log.i("getListSummary","key- "+entry.getKey());
            mCartDataAL.add(mProduct);
        }

        // Delivery starts at the rate card's base charge and drops to zero when
        // isFreeDeliveryAvailable holds.
        deliveryAmount = Double.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mDeliveryCard.baseDeliveryCharge);

        if(isFreeDeliveryAvailable())
        {
            deliveryAmount=0;
        }

        double gtotal=0;

        // The discount and coupon are reset on each pass, so removing the offer product or falling
        // below a threshold clears an earlier discount.
        discount=0.0;
        couponCode="";
        String discStr="";

        totalItemsLbl.setText("Total Items: ");
        totalItems.setText(""+itemCount);

        String baseLine="Estimated Cost: ";

        // These two merchant IDs get the "Item Cost: " label; every other merchant gets "Estimated
        // Cost: ".
        if(DeliveryMerchant.mMapData.poi_id.compareToIgnoreCase("bhm00098")==0||
                DeliveryMerchant.mMapData.poi_id.compareToIgnoreCase("bhm00091")==0)
        {
            baseLine="Item Cost: ";

        }
        else
        {
            baseLine="Estimated Cost: ";

        }


        // When some items are sold at MRP, the label adds a note in smaller red text. For example,
        // two such items give "Estimated Cost: (Excluding 2 items with price marked as per MRP)",
        // with only the part after the base label shrunk to 70% and coloured red.
        if(itemNACount>0)
        {
            String subLine="(Excluding "+itemNACount+" items with price marked as per MRP)";

            String fullLine  = baseLine+subLine;

            SpannableString str2 = new SpannableString(fullLine);
            str2.setSpan(new RelativeSizeSpan(1f), 0, baseLine.length(), 0);
            str2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, baseLine.length(), 0);
            str2.setSpan(new RelativeSizeSpan(0.7f), baseLine.length(), fullLine.length(), 0 );
            str2.setSpan(new ForegroundColorSpan(Color.RED), baseLine.length(), fullLine.length(), 0);

            totalCostLbl.setText(str2);

        }
        else
        {
            totalCostLbl.setText(baseLine);
        }

        // Amounts are printed with the default double format, so 100 shows as "100.0".
        totalCost.setText(getContext().getString(R.string.Rs)+" "+totalAmount);



        deliveryLbl.setText("Delivery Charges(Including Taxes) :");
        deliveryTV.setText(getContext().getString(R.string.Rs)+" "+deliveryAmount);
        // The offer kinds are checked in a fixed order, and each one that is set overwrites
        // discount. If several flags were set, the last one checked wins: combo over the bundled
        // offer, over product-specific, over big ticket.
        if(syvitraOfferData!=null)
        {

            if(syvitraOfferData.bigTicketPercentDiscount.isThis)
            {
                // Percentage of the whole priced amount, capped at maxDiscount. For example, a
                // total of 800 with ticketValue 500, percentOff 10 and maxDiscount 50 gives 80,
                // which is capped to 50.
                if(totalAmount>=syvitraOfferData.bigTicketPercentDiscount.ticketValue)
                {
                    discount= (syvitraOfferData.bigTicketPercentDiscount.percentOff/100.0)*totalAmount;
                    if(discount>syvitraOfferData.bigTicketPercentDiscount.maxDiscount)
                    {
                        discount=syvitraOfferData.bigTicketPercentDiscount.maxDiscount;
                    }
                    couponCode=syvitraOfferData.offerCode;
                    discStr="Offer Discount";
                }
                else
                {
                    discount=0;
                }
            }
            if(syvitraOfferData.mProductSpecificDiscount.isThis)
            {
                // The threshold is checked against the whole cart total, but the percentage
                // applies only to the offer product's amount. For example, the offer product at 2
                // × 100 in a 600 cart, with ticketValue 500, percentOff 20 and maxDiscount 30,
                // gives 40, which is capped to 30.
                if(isOfferProductInCart
                        && totalAmount>=syvitraOfferData.mProductSpecificDiscount.ticketValue)
                {
                    discount= (syvitraOfferData.mProductSpecificDiscount.percentOff/100.0)*offerProductAmount;
                    if(discount>syvitraOfferData.mProductSpecificDiscount.maxDiscount)
                    {
                        discount=syvitraOfferData.mProductSpecificDiscount.maxDiscount;
                    }
                    couponCode=syvitraOfferData.offerCode;
                    discStr="Offer Discount";
                }
                else
                {
                    discount=0;
                }

            }


            if(syvitraOfferData.mBigTicketPercentDiscountAndFreeDelivery.isThis)
            {
                // Worked out the same way as the big ticket discount, with its own threshold,
                // percentage and cap.
                if(totalAmount>=syvitraOfferData.mBigTicketPercentDiscountAndFreeDelivery.ticketValue)
                {
                    discount= (syvitraOfferData.mBigTicketPercentDiscountAndFreeDelivery.percentOff/100.0)*totalAmount;
                    if(discount>syvitraOfferData.mBigTicketPercentDiscountAndFreeDelivery.maxDiscount)
                    {
                        discount=syvitraOfferData.mBigTicketPercentDiscountAndFreeDelivery.maxDiscount;
                    }
                    couponCode=syvitraOfferData.offerCode;
                    discStr="Offer Discount";
                }
                else
                {
                    discount=0;
                }
            }

            if(syvitraOfferData.comboOffer.isThis&&isComboCountInitialized)
            {
                // Items beyond minCount are free, up to freeCount. With minCount 2 and freeCount
                // 1, a quantity of 5 gives 3 extra, capped to 1 free. A quantity of 3 gives 1
                // free. A quantity of 2 is not above minCount, so the discount is 0.
                if(comboPackCount>syvitraOfferData.comboOffer.minCount)
                {
                    int freeItems=0;
                    if((comboPackCount-syvitraOfferData.comboOffer.minCount)>syvitraOfferData.comboOffer.freeCount)
                    {
                        freeItems=syvitraOfferData.comboOffer.freeCount;
                    }
                    else
                    {
                        freeItems=comboPackCount-syvitraOfferData.comboOffer.minCount;
                    }
                    Log.i("freeItems",""+freeItems);
                   // The discount uses the price stored on the offer's own product variant, not
                   // the cart entry's price.
                   discount=
                           (double) freeItems*
                                (double) syvitraOfferData.comboOffer.mProduct.selectedVariant.Price;

                    couponCode=syvitraOfferData.offerCode;
                    discStr="Offer Discount";
                }
                else
                {
                    discount=0;
                    Log.i("freeItems","disc = 0");
                }

            }

        }

        // A positive discount is shown under the offer label and saved with that label. Otherwise
        // the discount row is hidden.
        if(discount>0)
        {
            discountLbl.setText(discStr+": ");
            discountTV.setText(getContext().getString(R.string.Rs)+" "+discount);
            discountTV.setVisibility(View.VISIBLE);
            discountLbl.setVisibility(View.VISIBLE);

            RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
            mRideStatusData.total_discount = ""+discount;
            mRideStatusData.offerStr = discStr;
            new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
            Log.i("discStr",new SharedPreferencesHandler(getContext()).readRideStatus().total_discount);
        }
        else
        {
            discountTV.setVisibility(View.GONE);
            discountLbl.setVisibility(View.GONE);
        }

        // For example, 800 + 30 delivery − 50 discount gives "780.0".
        gtotal=totalAmount + deliveryAmount - discount;
        grandTotalLbl.setText("");
        grandTotalTV.setText(getContext().getString(R.string.Rs)+" "+gtotal);

        // total_discount is saved on every pass, including 0, so the stored value always matches
        // the last summary.
        RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        mRideStatusData.total_discount = ""+discount;
        new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
    }


    /**
     * Stores the cart as wish list JSON in the ride status, checks the saved start address, and
     * posts the booking with the addresses, payment mode, merchant, free delivery flags and any
     * discount. The tag passed with the post matches the one onResponse checks.
     */
    private void createbookingApiRequest() {
        progressDialog.show();

        RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

        mRideStatusData.wishListStr = getInWishListFormat();
        // hasVoiceMemo is set from isFreeDeliveryAvailable, and addRiderAllottmentParms sends the
        // memo field only when this flag is true.
        mRideStatusData.hasVoiceMemo = isFreeDeliveryAvailable();

        Log.i("createbookingApiRequest",""+mRideStatusData.wishListStr);
        new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);

        // Read back after saving, so this method and addRiderAllottmentParms work from the same
        // stored values.
        mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();


        if (getContext() != null) {
            //check if the start address is valid
            if(GlobalMethods.isValidAddress(mRideStatusData.Start_address)) {


                HashMap<String, String> mParamsMap = new HashMap<>();
                mParamsMap.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);

                //origin details
                mParamsMap.put("start_address", "" + mRideStatusData.Start_address);
                mParamsMap.put("start_lat", "" + mRideStatusData.Start_lat);
                mParamsMap.put("start_lon", mRideStatusData.Start_lon);
                mParamsMap.put("start_provider", mRideStatusData.Start_Provider);
                mParamsMap.put("start_accuracy", "" + mRideStatusData.Start_Accuracy);

                //dest details
                mParamsMap.put("end_address", "" + mRideStatusData.End_address);
                mParamsMap.put("end_lat", mRideStatusData.End_lat);
                mParamsMap.put("end_lon", mRideStatusData.End_lon);
                mParamsMap.put("end_provider", "" + mRideStatusData.End_Provider);
                mParamsMap.put("end_accuracy", "" + mRideStatusData.End_Accuracy);

                mParamsMap.put("is_paid", "" + mRideStatusData.isBillPaid);
                // The default coupon comes from GlobalMethods with isCouponApplied false. Both are
                // replaced below when the cart has a positive discount.
                mParamsMap.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));
                mParamsMap.put("isCouponApplied", "false");
                mParamsMap.put("payment_mode", "" + selectedMode);
                // delivery details
                mParamsMap.put("merchant_id", "" + DeliveryMerchant.mMapData.poi_id);
                mParamsMap.put("is_free_delivery", "" + isFreeDeliveryAvailable());
                mParamsMap.put("should_deduct_free_delivery", "" + shouldShowFreeDeliveryDialog());

                // Adds the rider allotment fields to the same map and returns it.
                mParamsMap = addRiderAllottmentParms(mParamsMap);

                if (discount > 0) {
                    mParamsMap.put("isCouponApplied", "true");
                    mParamsMap.put("coupon_code", couponCode);
                    mParamsMap.put("discount", "" + discount);
                }

                progressDialog.show();
                takeCashApiCall.postRequest("https://booking.example/book_ride_new4_test.php", mParamsMap, "book_ride_new4_test.php");
            }
            else
            {
                progressDialog.dismiss();
                GlobalMethods.showSnackBar(addressET,"Delivery address is required to proceed, please check...",getContext())
                ;
            }
        }
    }

    /**
     * Copies rider-matching fields from the saved ride status into the given map. Empty wish or
     * menu lists are sent as "none", so both strings must be non-null. The prescription image is
     * added only when hasPrescription is true, while has_image is always sent.
     */
    private HashMap<String,String> addRiderAllottmentParms(HashMap<String,String> rideParms)
    {

        RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        rideParms.put("loop", "1");

        rideParms.put("lat", "" + mRideStatusData.Start_lat);
        rideParms.put("lon", mRideStatusData.Start_lon);

        rideParms.put("gender", "" + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerGender.toLowerCase());
        rideParms.put("merchant_category", "" + mRideStatusData.selectedMerchantCategory);

        if (!mRideStatusData.wishListStr.isEmpty()) {
            rideParms.put("wish_list", "" + mRideStatusData.wishListStr);
        } else {
            rideParms.put("wish_list", "none");
        }

        if (!mRideStatusData.menuListStr.isEmpty()) {
            rideParms.put("menu_list", "" + mRideStatusData.menuListStr);
        } else {
            rideParms.put("menu_list", "none");
        }


        if (mRideStatusData.hasVoiceMemo) {
            rideParms.put("memo", "" + mRideStatusData.voiceMemoBase64);
        } else {
            rideParms.put("memo", "none");
        }

        if (mRideStatusData.hasPrescription) {
            rideParms.put("has_image",""+mRideStatusData.hasPrescription);
            rideParms.put("image",mRideStatusData.medicalPrescription);
        }
        else {
            rideParms.put("has_image",""+mRideStatusData.hasPrescription);        }

        return rideParms;
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside, addressed by the customer's
     * name. Its Ok button only closes it; the cart has already been dismissed by then.
     */
    void showNoRiderDialog()
    {

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
        alert.setCancelable(false);

        alert.setTitle("Flooded with bookings");
        alert.setMessage("Dear "+new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName+
                "\n\nWe are flooded with bookings in your area. Please try again after some time.\n\n"+
                "You can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request."); // Message

        alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });




        alert.create().show();

    }

    /**
     * Builds {"hasDiscount", "offerStr", "order_list": [...]} from the cart map, with one object
     * per product. When a product has more than one variant, the variant description is appended
     * to the name, e.g. "Milk(500 ml)". MRP items keep a price of -1. hasDiscount uses the last
     * summary's discount. Returns an empty string if the JSON cannot be built.
     */
    private String getInWishListFormat()
    {


        try {
            JSONArray mOrderArray = new JSONArray();


            for(Map.Entry entry : mCartDataHM.entrySet())
            {
                HyperlocalVerticalData.Product mProduct=(HyperlocalVerticalData.Product) entry.getValue();

                JSONObject mProductObj = new JSONObject();


                mProductObj.put("product_code",mProduct.product_code);
                if(mProduct.mVariants.size()>1)
                {
                    mProductObj.put("product_name",mProduct.product_name+"("+ mProduct.selectedVariant.variant_description+")");
                }
                else
                {
                    mProductObj.put("product_name",mProduct.product_name);
                }
                mProductObj.put("brand_name",mProduct.brand_name);
                mProductObj.put("product_image",mProduct.product_image);
                mProductObj.put("price",mProduct.selectedVariant.Price);
                mProductObj.put("quantity",mProduct.selectedVariant.quantity);
                mProductObj.put("variant_code",mProduct.selectedVariant.variant_code);
                mProductObj.put("variant_description",mProduct.selectedVariant.variant_description);

                mProductObj.put("wishlistImg","");

                mOrderArray.put(mProductObj);


            }
            JSONObject mOrderObj = new JSONObject();

            mOrderObj.put("hasDiscount",(discount>0)?true:false);
            // offerStr is read from the saved ride status, which holds the label from the last
            // positive discount.
            mOrderObj.put("offerStr",new SharedPreferencesHandler(getContext()).readRideStatus().offerStr);

            mOrderObj.put("order_list",mOrderArray);

            return mOrderObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Chooses a drawable by category code: 100 to 105, 199 to 202 and 0 each have their own icon,
     * and any other code keeps the medical icon.
     */
    private void setBackground(ImageView bg,int catBg)
    {
        Drawable img = getResources().getDrawable( R.drawable.ic_medical );


        if(catBg==100)
        {
            img = getResources().getDrawable( R.drawable.ic_medical );
        }
        else if(catBg==101)
        {
            img = getResources().getDrawable( R.drawable.ic_food );
        }
        else if(catBg==102)
        {
            img = getResources().getDrawable( R.drawable.ic_grocery );
        }
        else if(catBg ==103)
        {
            img = getResources().getDrawable( R.drawable.ic_stationary );
        }
        else if(catBg==104)
        {
            img = getResources().getDrawable( R.drawable.ic_dairy );
        }
        else if (catBg ==105)
        {
            img = getResources().getDrawable( R.drawable.ic_others );
        }
        else if(catBg==199)
        {
            img = getResources().getDrawable( R.drawable.ic_local_thela );
        }
        else if(catBg==200)
        {
            img = getResources().getDrawable( R.drawable.ic_tea );
        }
        else if(catBg==201)
        {
            img = getResources().getDrawable( R.drawable.ic_omlet );
        }
        else if(catBg==202)
        {
            img = getResources().getDrawable( R.drawable.ic_maggi );
        }

        else if (catBg ==0)
        {
            img = getResources().getDrawable( R.drawable.ic_favourite_active );
        }
    }


}
