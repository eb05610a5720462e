/*
 * Shows a bottom-sheet food menu grouped by cuisine, lets the user set item quantities, and then
 * sends a booking request built from the ride details saved in shared preferences. setupDialog
 * inflates the sheet, builds the fixed menu with prepareListData and hands it to FoodMenuAdapter.
 * The confirm button runs validateMenu, which packs the chosen items into the JSON string
 * itemListStr. The confirmation dialog summarises that string, saves it into the ride status and
 * calls createbookingApiRequest. The server reply comes back through onResponse or onError,
 * because this fragment is the ApiResponseListener. A successful reply updates the saved ride
 * status, starts the distribution service and sends a local broadcast.
 */
package com.syvitra.fragments.Delivery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.Adapters.FoodMenuAdapter;
import com.syvitra.DataModels.MenuData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so the same object handles the close and confirm taps and
 * receives the results of the ApiCallHandler created in setupDialog.
 */
public class FoodMenu extends BottomSheetDialogFragment implements View.OnClickListener,ApiResponseListener{

    private static boolean newInstance;
    /**
     * Static reference behind getInstance; onDestroy clears it so the next call builds a fresh
     * fragment.
     */
    private static FoodMenu mThis;

    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;

    private Button confirmOrderBT;
    private ImageView closeIV;
    private ExpandableListView menuELV;

    private ProgressDialogCustom progressDialog;

    private FoodMenuAdapter mFoodMenuAdapter;

    private List<String> listDataHeader;
    /**
     * Maps each cuisine header to its items; validateMenu replaces it with the adapter's copy so
     * that quantities changed in the list are the ones read.
     */
    private HashMap<String, List<MenuData>> listDataChild;

    private FragmentToggleListener mFragmentToggleListener;

    private ApiCallHandler confirmBookingApiCall;

    /**
     * Kept in a field so a later confirm tap can see the dialog built by the previous tap before a
     * new one replaces it.
     */
    Dialog OrderConfirmationDialog;

    /**
     * Returns one shared instance held in a static field; until that fragment is destroyed every
     * caller gets the same fragment object back.
     */
    public static FoodMenu getInstance() {

        if (mThis == null) {
            mThis = new FoodMenu();
            newInstance = false;
            Log.i("FoodMenu!", "instantiated");

        } else {
            Log.i("FoodMenu!", "passed");

        }
        return mThis;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points at this object, so destroying an
        // older instance cannot drop a newer one that getInstance created meanwhile.
        if (mThis == this) {
            mThis = null;
        }
    }

    /**
     * JSON array of the selected items, written by validateMenu and read both by the confirmation
     * message and by the confirm button, which copies it into the saved ride status.
     */
    private String itemListStr = "";

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.food_fragment_booking_confirmation_merchant, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the sheet container inside a CoordinatorLayout, and its
        // layout params carry the BottomSheetBehavior used below.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor));
        // Registers the callback so that swiping the sheet fully down dismisses the fragment
        // instead of leaving an empty dialog.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) contentView.getParent();

        confirmOrderBT = (Button) contentView.findViewById(R.id.confirmOrderBT);
        closeIV = (ImageView)contentView.findViewById(R.id.close);
        menuELV = (ExpandableListView) contentView.findViewById(R.id.menuELV);

        closeIV.setOnClickListener(this);
        confirmOrderBT.setOnClickListener(this);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Peek height is in pixels, here 1200 * 2 = 2400, so the collapsed sheet is drawn at that
        // height.
        mBottomSheetBehavior.setPeekHeight(1200*2);

        confirmBookingApiCall = new ApiCallHandler(getContext(),this);
        progressDialog = new ProgressDialogCustom(getActivity()); //FOR PROGRESS DIALOG

        // If the host activity does not implement FragmentToggleListener the cast throws, the
        // exception is swallowed and the field stays null; the close handler calls it without a
        // check.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }


        // Must run before the adapter is created, because the adapter is built from the header
        // list and child map this fills.
        prepareListData();

        mFoodMenuAdapter = new FoodMenuAdapter(getActivity(),listDataHeader,listDataChild);
        menuELV.setAdapter(mFoodMenuAdapter);

    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // STATE_HIDDEN is reached when the user drags the sheet off screen.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                // After closing, the saved ride status code is passed to the host so it can show
                // the screen matching that status.
                RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                mFragmentToggleListener.doFragmentToggle(rideStatus.rideSatus);
                break;
            case R.id.confirmOrderBT:

                    // Besides checking, validateMenu fills itemListStr, which the confirmation
                    // dialog reads; when no item has a quantity above zero, nothing is shown.
                    if(validateMenu())
                    {
                        showOrderConfirmationDialog();
                    }
             break;
        }
    }


    /*Result below*/
    @Override
    public void onResponse(String response, String requestTag) {
        Log.i("onResponseDeliv", "" + response);
        // Hidden before parsing so the spinner closes even when the JSON cannot be read.
        progressDialog.dismiss();
        try {
            JSONObject dataObject = new JSONObject(response);
            // A reply such as {"response":1,"booking_id":"..","otp":".."} takes the success path;
            // any other response code goes to the no-rider dialog, and a missing key throws
            // JSONException, which is only printed, leaving the sheet open.
            int bookingRespCode = dataObject.getInt("response");
            if(bookingRespCode==1)
            {
                String rideID = dataObject.getString("booking_id");
                String OTP = dataObject.getString("otp");

                SharedPreferencesHandler mSharedPreferencesHandler = new SharedPreferencesHandler(getContext());
                RideStatusData rideStatusData = mSharedPreferencesHandler.readRideStatus();
                // Updates the status code to 153 together with the new booking id and OTP, then
                // writes the whole record back to preferences.
                rideStatusData.rideSatus = 153;
                rideStatusData.rideID = rideID;
                rideStatusData.otp_customerRequest = OTP;

                mSharedPreferencesHandler.saveRideStatus(rideStatusData);

                // The service is started with the polling action only after the new status has
                // been saved.
                Intent mRiderDistributionServiceIntent = new Intent(getContext(), ForegroundService_Distribution.class);
                mRiderDistributionServiceIntent.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                getContext().startService(mRiderDistributionServiceIntent);
                dismiss();

                // Notify local listeners that a booking was initiated
                Intent broadcastIntent = new Intent("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED");
                // Receivers find the booking id under the extra key "rideID".
                broadcastIntent.putExtra("rideID", rideID);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastIntent);

            }
            else {
                // The sheet is dismissed first; the apology dialog is then built from getActivity.
                dismiss();

                showNoRiderDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onError(String error, String requestTag) {
        Log.i("onError", "" + error);
        progressDialog.dismiss();
        // The sheet stays open with its quantities, so the user can press confirm again.
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }


    /*Funtion for making booking req to server*/
    private void createbookingApiRequest() {
        progressDialog.show();
        RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (getContext() != null && GlobalMethods.isValidAddress(rideStatus.Start_address)) {
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            // Customer id comes from the saved profile, not from the ride status.
            params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
            // The empty-string prefixes turn the non-string fields into text for the String-only
            // parameter map.
            params.put("start_address", "" + rideStatus.Start_address);
            params.put("start_lat", "" + rideStatus.Start_lat);
            params.put("start_lon", rideStatus.Start_lon);
            params.put("start_provider", rideStatus.Start_Provider);
            params.put("start_accuracy", "" + rideStatus.Start_Accuracy);
            params.put("end_address", "" + rideStatus.End_address);
            params.put("end_lat", rideStatus.End_lat);
            params.put("end_lon", rideStatus.End_lon);
            params.put("end_provider", "" + rideStatus.End_Provider);
            params.put("end_accuracy", "" + rideStatus.End_Accuracy);
            confirmBookingApiCall.postRequest("https://booking-api.example/book_ride_new4_test.php", params, "book_ride_new4_test.php");
        } else {
            progressDialog.dismiss();
        }
    }


    /*Funtion for showing rider not available dialog*/
    private void showNoRiderDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Not cancelable, so only the Ok button closes it.
        dialog.setCancelable(false);
        dialog.setTitle("Flooded with bookings");
        dialog.setMessage("Dear "+ new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName+ "\n\n"+
                "We are flooded with bookings in your area. Please try again after some time.\n\n"+
                "You can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request."
        );

        // The empty listener still closes the dialog, because AlertDialog dismisses itself after a
        // button click.
        dialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /* Validate Menu */
    private boolean validateMenu()
    {
        // Reads the adapter's data, since quantities are changed through the list rows and not
        // through the lists built here.
        listDataChild = mFoodMenuAdapter.getChildData();
        Iterator<Map.Entry<String,List<MenuData>>> entries = listDataChild.entrySet().iterator();
        JSONArray mJsonArray = new JSONArray();
        int noOfItem = 0;
        // HashMap iteration order is not the header order, so cuisines can appear in the JSON in
        // any order.
        while (entries.hasNext()) {
            Map.Entry<String,List<MenuData>> entry = entries.next();
            Log.i("listDataChild",""+entry.getKey().toString());
            List<MenuData> child = entry.getValue();
            for(int i=0;i<child.size();i++)
            {
                MenuData mMenuData = child.get(i);
                // Only items with a positive quantity are sent; zero or negative quantities are
                // skipped.
                if(mMenuData.itemQuantity>0)
                {
                    String itemName = mMenuData.itemName;
                    // The numbers go through strings and back to Integer; for Butter Chicken with
                    // quantity 2 this yields {"itemName":"Butter
                    // Chicken","itemQuantity":2,"itemPrice":450}.
                    String itemQuantity = ""+mMenuData.itemQuantity;
                    String itemCost = ""+mMenuData.itemCost;

                    try{
                        JSONObject mJsonObject = new JSONObject();
                        mJsonObject.put("itemName",itemName);
                        mJsonObject.put("itemQuantity",Integer.valueOf(itemQuantity));
                        mJsonObject.put("itemPrice",Integer.valueOf(itemCost));

                        mJsonArray.put(mJsonObject);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // Counts distinct selected items, not the sum of their quantities.
                    noOfItem += 1;
                }
            }
        }

        // itemListStr is overwritten only when something was selected; with nothing selected it
        // keeps its previous value.
        if(noOfItem>0)
        {
            itemListStr = mJsonArray.toString();
            Log.i("validateItemList",""+itemListStr);
            return true;
        }
        else {
            return false;
        }
    }


    /*Prepare List Data*/
    private void prepareListData() {

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<MenuData>>();

        // Adding header data
        listDataHeader.add("Indian");
        listDataHeader.add("Chinese");
        listDataHeader.add("Italian");


        // Adding child data
        new MenuData();
        List<MenuData> indianMenuList = new ArrayList<MenuData>();
        MenuData mMenuData1 = new MenuData();
        mMenuData1.itemName = "Butter Chicken";
        mMenuData1.itemCost = 450;
        mMenuData1.itemQuantity = 0;
        indianMenuList.add(mMenuData1);
        MenuData mMenuData2 = new MenuData();
        mMenuData2.itemName = "Dal Makhni";
        mMenuData2.itemCost = 200;
        mMenuData2.itemQuantity = 0;
        indianMenuList.add(mMenuData2);
        MenuData mMenuData3 = new MenuData();
        mMenuData3.itemName = "Shahi Paneer";
        mMenuData3.itemCost = 320;
        mMenuData3.itemQuantity = 0;
        indianMenuList.add(mMenuData3);
        MenuData mMenuData4 = new MenuData();
        mMenuData4.itemName = "Kadi Pakoda";
        mMenuData4.itemCost = 100;
        mMenuData4.itemQuantity = 0;
        indianMenuList.add(mMenuData4);
        MenuData mMenuData5 = new MenuData();
        mMenuData5.itemName = "Tandoori Chicken";
        mMenuData5.itemCost = 500;
        mMenuData5.itemQuantity = 0;
        indianMenuList.add(mMenuData5);


        List<MenuData> chineseMenuList = new ArrayList<MenuData>();
        MenuData mMenuData6 = new MenuData();
        mMenuData6.itemName = "Chowmin";
        mMenuData6.itemCost = 100;
        mMenuData6.itemQuantity = 0;
        chineseMenuList.add(mMenuData6);
        MenuData mMenuData7 = new MenuData();
        mMenuData7.itemName = "Thupka";
        mMenuData7.itemCost = 120;
        mMenuData7.itemQuantity = 0;
        chineseMenuList.add(mMenuData7);
        MenuData mMenuData8 = new MenuData();
        mMenuData8.itemName = "Sizzler";
        mMenuData8.itemCost = 180;
        mMenuData8.itemQuantity = 0;
        chineseMenuList.add(mMenuData8);
        MenuData mMenuData9 = new MenuData();
        mMenuData9.itemName = "Manchoorian";
        mMenuData9.itemCost = 300;
        mMenuData9.itemQuantity = 0;
        chineseMenuList.add(mMenuData9);
        MenuData mMenuData10 = new MenuData();
        mMenuData10.itemName = "Suchi";
        mMenuData10.itemCost = 800;
        mMenuData10.itemQuantity = 0;
        chineseMenuList.add(mMenuData10);


        List<MenuData> italianMenuList = new ArrayList<MenuData>();
        MenuData mMenuData11 = new MenuData();
        mMenuData11.itemName = "Margarita Pizza";
        mMenuData11.itemCost = 110;
        mMenuData11.itemQuantity = 0;
        italianMenuList.add(mMenuData11);
        MenuData mMenuData12 = new MenuData();
        mMenuData12.itemName = "Farmhouse Pizza";
        mMenuData12.itemCost = 290;
        mMenuData12.itemQuantity = 0;
        italianMenuList.add(mMenuData12);
        MenuData mMenuData13 = new MenuData();
        mMenuData13.itemName = "Macroni";
        mMenuData13.itemCost = 270;
        mMenuData13.itemQuantity = 0;
        italianMenuList.add(mMenuData13);
        MenuData mMenuData14 = new MenuData();
        mMenuData14.itemName = "Pasta Red";
        mMenuData14.itemCost = 190;
        mMenuData14.itemQuantity = 0;
        italianMenuList.add(mMenuData14);
        MenuData mMenuData15 = new MenuData();
        mMenuData15.itemName = "Pasta Whie";
        mMenuData15.itemCost = 360;
        mMenuData15.itemQuantity = 0;
        italianMenuList.add(mMenuData15);

        // Keys are taken from the header list so that each map key is exactly the header string it
        // belongs to.
        listDataChild.put(listDataHeader.get(0), indianMenuList); // Header, Child data
        listDataChild.put(listDataHeader.get(1), chineseMenuList);
        listDataChild.put(listDataHeader.get(2), italianMenuList);
    }


    /*Show Order Confirmation Dialog*/
    private void showOrderConfirmationDialog() {
        if (OrderConfirmationDialog != null && !OrderConfirmationDialog.isShowing()) {
            OrderConfirmationDialog.dismiss();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);

        dialog.setTitle("Confirm Order");
        // The message is built from itemListStr, so validateMenu must have run before this dialog
        // is created.
        dialog.setMessage(getConfirmOrderMessage());

        dialog.setPositiveButton("Confirm Order", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                // The selected items are saved into the ride status before the request, since
                // createbookingApiRequest does not send them as parameters.
                rideStatus.menuListStr = itemListStr;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);
                createbookingApiRequest();
            }
        });
        dialog.setNegativeButton("Change Order", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing here leaves the sheet open with the chosen quantities, so the order can
                // be edited and confirmed again.
                dialog.dismiss();
            }
        });
        OrderConfirmationDialog = dialog.create();
        OrderConfirmationDialog.show();
    }

    /*Funtion for building the order summary message*/
    private String getConfirmOrderMessage() {
        String message = "Order details below: ";
        String itemName;
        int totalCost = 0;
        int totalItem = 0;
        try {
            JSONArray mJsonArray = new JSONArray(itemListStr);
            for(int i=0;i<mJsonArray.length();i++)
            {
                itemName = mJsonArray.getJSONObject(i).getString("itemName");
                int quantity = mJsonArray.getJSONObject(i).getInt("itemQuantity");
                int itemCost = mJsonArray.getJSONObject(i).getInt("itemPrice");
                // The unit price is replaced by the line total, which is what gets shown and added
                // to totalCost.
                itemCost = quantity * itemCost;
                totalCost += itemCost;
                String tempStr = "\n"+quantity+" "+itemName+" worth "+itemCost;
                message += tempStr;


            }
            message += "\n\nTotal Cost:"+totalCost;
            totalItem = mJsonArray.length();
            message += "\nTotal Items:"+totalItem;

        } catch (JSONException e) {
        }
        return message;
    }

}
