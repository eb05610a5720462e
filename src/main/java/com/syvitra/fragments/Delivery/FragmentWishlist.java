/*
 * Shows a delivery wishlist screen where the customer builds rows of items and then books a
 * delivery with them. Each row is a child of itemListLL. addItem appends a new row only after the
 * last row has a valid name and quantity. On the confirm click, validateItemList turns every row
 * into JSON text held in itemListStr, which is saved into the stored ride status before
 * createbookingApiRequest posts the booking. onResponse stores the returned booking ID, OTP and
 * merchant, starts the distribution polling service and broadcasts the booking, while every
 * onResume rebuilds the rows from the saved wishlist string.
 */
package com.syvitra.fragments.Delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderAllotmentData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWishlist extends Fragment implements View.OnClickListener, ApiResponseListener
{
    /**
     * One shared fragment handed out by getInstance. It is never cleared here, so the same object
     * is reused and its view fields are bound again on each onCreateView.
     */
    private static FragmentWishlist mThis;
    /**
     * Set to false when getInstance creates the fragment, and set to true on the first
     * onCreateView after that.
     */
    private static boolean newInstance;
    private View contentView;
    private LinearLayout itemListLL;
    private LinearLayout addContRR;
    private Button confirmWishlistBT;
    private ScrollView itemListCont;
    private ImageView closeIV;
    private RadioGroup wishListTypeRG;
    private RadioButton textRBT;
    private RadioButton voiceRBT;

    private FragmentToggleListener mLoginToggleListener;
    private ApiCallHandler loginApiCall;
    private ApiCallHandler saveListApiCall;
    private ProgressDialogCustom progressDialog;
    /**
     * Replaced on every getInstance call, even when the cached fragment is returned. onResponse
     * reads its MerchantID and createbookingApiRequest reads its isFromGoogle flag, so it must be
     * non-null before a booking is sent.
     */
    public static RiderAllotmentData mRiderAllotmentData;
    /**
     * JSON array text of the rows, written only when validateItemList succeeds; the confirm click
     * copies it into the saved ride status.
     */
    public String itemListStr;


    private Button minusBT;
    private Button plusBT;
    private ImageView deleteIV;
    /**
     * Sends the booking request; its replies come back to this fragment's onResponse or onError.
     */
    private ApiCallHandler confirmBookingApiCall;

    private FragmentToggleListener mFragmentToggleListener;
    private Activity mAct;

    /**
     * The allotment data is stored before the null check, so a later call updates it even though
     * the cached fragment is returned unchanged.
     */
    public static FragmentWishlist getInstance(RiderAllotmentData mRiderAllotmentData)
    {
        FragmentWishlist.mRiderAllotmentData = mRiderAllotmentData;

        if (mThis == null)
        {
            mThis = new FragmentWishlist();
            newInstance = false;
            Log.i("RideInvoice!", "instantiated");
        }
        else
        {
            Log.i("RideInvoice!", "passed");
        }

        return mThis;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            mLoginToggleListener = (FragmentToggleListener) context;     //Checks if the host implements FragmentToggleListener
        }
        catch (ClassCastException e)
        {}
    }

    @Override
    public void onAttachFragment(Fragment childFragment)
    {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The inflated layout already holds the first item row, so that row's plus, minus and
        // delete controls are found on the content view itself; rows appended later get their own
        // listeners in addItem.
        contentView = inflater.inflate(R.layout.delivery_fragment_my_wishlist_2, container, false);

        minusBT = contentView.findViewById(R.id.minusBT);
        plusBT = contentView.findViewById(R.id.plusBT);
        deleteIV = contentView.findViewById(R.id.delete);

        plusBT.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TextView quantityTV = contentView.findViewById(R.id.quantityTV);

                // The quantity text must hold a whole number for this parse to succeed.
                Integer val = Integer.valueOf(Integer.valueOf(quantityTV.getText().toString()));

                val++;


                quantityTV.setText(""+val);
            }
        });

        minusBT.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TextView quantityTV = contentView.findViewById(R.id.quantityTV);

                Integer val = Integer.valueOf(Integer.valueOf(quantityTV.getText().toString()));

                val--;

                // The count is clamped at zero: from 0 the decrement gives -1, so the text is
                // reset to "0" instead.
                if (val < 0)
                {
                    quantityTV.setText("0");
                }
                else
                {
                    quantityTV.setText(""+val);
                }
            }
        });

        progressDialog = new ProgressDialogCustom(getActivity());

        itemListLL = contentView.findViewById(R.id.itemListLL);
        addContRR = contentView.findViewById(R.id.addContRR);
        confirmWishlistBT = contentView.findViewById(R.id.confirmWishlist);
        itemListCont = contentView.findViewById(R.id.itemListCont);
        closeIV = contentView.findViewById(R.id.close);
        wishListTypeRG = contentView.findViewById(R.id.wishListTypeRG);
        textRBT = contentView.findViewById(R.id.list);
        voiceRBT = contentView.findViewById(R.id.voice);

        addContRR.setOnClickListener(this);
        confirmWishlistBT.setOnClickListener(this);
        closeIV.setOnClickListener(this);

        // Created for each new view with this fragment as listener, so every booking reply arrives
        // in onResponse or onError.
        confirmBookingApiCall = new ApiCallHandler(getContext(), this);

        wishListTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int optionID)
            {
                RadioButton rButton = radioGroup.findViewById(optionID);
                if (rButton.isChecked())
                {
                    if (optionID == R.id.list)
                    {

                    }
                    else if (optionID == R.id.voice)
                    {
                        // Picking voice shows a dialog that cannot be cancelled; its Ok re-checks
                        // the text option, so the group always returns to text mode.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle("Voice Mode Not Available");
                        builder.setMessage("Working on it....");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                // Re-checking the text button fires the change listener again with
                                // the list id, which does nothing, so no loop starts.
                                textRBT.setChecked(true);
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });


        try
        {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();     //Checks if the host activity implements FragmentToggleListener

        }
        catch (ClassCastException e)
        {

        }

        if (!newInstance)
        {
            newInstance = true;
        }

        RideStatusData rdata;
        rdata = new SharedPreferencesHandler(getContext()).readRideStatus();

        // A saved ride status of 154 or more hides the add-item control, so no new rows can be
        // appended on this view.
        if(rdata.rideSatus >= 154)
        {
            addContRR.setVisibility(View.GONE);
        }


        return contentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilding rows on every resume keeps the screen in step with the wishlist string saved
        // by the confirm click.
        populateItemList();

        Log.i("RideInvoice","onResume");
        if (mAct == null)
        {
            // Captured once, on the first resume that has an activity attached.
            mAct = getActivity();

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.addContRR:

                // addItem checks only the last row before it appends another.
                addItem();
                break;
            case R.id.close:

                // When a last POI id is saved, closing broadcasts a similar-merchant selection for
                // that POI. Otherwise the host is asked to toggle fragments using the saved ride
                // status code, and nothing happens if the host does not implement
                // FragmentToggleListener.
                if (!new SharedPreferencesHandler(getContext()).readLastPoiId().isEmpty())
                {
                    Intent similarMerchantIntent = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                    similarMerchantIntent.putExtra("poiID", new SharedPreferencesHandler(getContext()).readLastPoiId());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(similarMerchantIntent);
                }
                else
                {
                    if (mFragmentToggleListener != null)
                    {
                        mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
                    }
                }

                break;
            case R.id.confirmWishlist:


                // validateItemList also fills itemListStr. The string is saved into the ride
                // status before the request goes out, so populateItemList can restore the list on
                // later resumes.
                if (validateItemList())
                {
                    RideStatusData rData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    rData.wishListStr = itemListStr;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(rData);

                    createbookingApiRequest();
                }
                else
                {
                    Toast.makeText(getContext(), "Please enter item details to proceed", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    @Override
    public void onResponse(String response, String key)
    {
        Log.i("onResponseDeliv", response + "");
        // Dismissed first, so the progress dialog closes whatever the reply contains.
        progressDialog.dismiss();

        try
        {
            JSONObject bookingResponse = new JSONObject(response);

            // A response field of 1 means the booking was made; any other value shows the no-rider
            // dialog. Malformed JSON, or a missing booking_id or otp, is only logged and leaves
            // the ride status unchanged, because the save comes after those reads.
            if (bookingResponse.getInt("response") == 1)
            {
                String bookingID = bookingResponse.getString("booking_id");
                String otpCustomer = bookingResponse.getString("otp");

                // Save rideID and otpCustomer

                RideStatusData rData = new SharedPreferencesHandler(getContext()).readRideStatus();
                // 153 is below the 154 threshold checked in onCreateView, so the add-item control
                // stays visible when the view is next created.
                rData.rideSatus = 153;
                rData.rideID = bookingID;
                rData.otp_customerRequest = otpCustomer;
                rData.selectedMerchantID = mRiderAllotmentData.MerchantID;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rData);

                // Start Rider Distribution Polling Service.
                Intent rideStatusUpdateIntent = new Intent(getContext(), ForegroundService_Distribution.class);
                rideStatusUpdateIntent.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                // The polling service is started with an explicit action. The local broadcast that
                // follows carries the booking ID to receivers in this app process.
                getContext().startService(rideStatusUpdateIntent);


                Intent rideInitiatedIntent = new Intent("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED");
                rideInitiatedIntent.putExtra("rideID", bookingID);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(rideInitiatedIntent);
            }
            else
            {
                 showNoRiderDialog();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String response, String key)
    {
        Log.i("onError", response + "");
        // Any failure of the booking request closes the progress dialog and asks the user to
        // retry, and the saved ride status is left unchanged.
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void addItem()
    {
        // Only the last row is checked here; with 3 rows, index 2 is read. Earlier rows are
        // checked later, in validateItemList.
        int viewChildCount = itemListLL.getChildCount() - 1;
        Log.i("validateItemList","itemCount: "+viewChildCount );

        View currView;
        String itemName;
        String quantityValue;
        String quantitivUnit;

        currView = itemListLL.getChildAt(viewChildCount);

        EditText itemNameET = currView.findViewById(R.id.itemName);
        itemName = itemNameET.getText().toString();

        Spinner itemQuantityS = currView.findViewById(R.id.spinnerQuantity);
        // Here the quantity comes from the row's quantity spinner position mapped through
        // quantityValues, while validateItemList reads the quantityTV text.
        quantityValue = getQuantityValue(itemQuantityS.getSelectedItemPosition());

        Spinner itemQuantitUnitS = currView.findViewById(R.id.spinnerUnits);
        quantitivUnit = getQuantityUnit(itemQuantitUnitS.getSelectedItemPosition());


        // A new empty row is appended only when both the name and the quantity pass the
        // GlobalMethods checks. Otherwise a toast names the missing field, and for a bad name the
        // focus moves to that row's name box.
        if (GlobalMethods.isValidName(itemName))
        {
            if (GlobalMethods.isValidQuantity(quantityValue))
            {
                // Valid data. Add a new empty row.

                final View finalCurrView = LayoutInflater.from(getContext()).inflate(R.layout.row_wishlist, itemListLL, false);
                // Each listener below captures finalCurrView, so it changes or removes exactly its
                // own row, even after other rows are added or deleted.
                itemListLL.addView(finalCurrView);

                Button rowPlusBT = finalCurrView.findViewById(R.id.plusBT);
                Button rowMinusBT = finalCurrView.findViewById(R.id.minusBT);
                // deleteIV is reassigned to the newest row's delete icon each time a row is added.
                deleteIV = finalCurrView.findViewById(R.id.delete);

                rowPlusBT.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        TextView quantityTV = finalCurrView.findViewById(R.id.quantityTV);

                        Integer val = Integer.valueOf(Integer.valueOf(quantityTV.getText().toString()));

                        val++;


                        quantityTV.setText(""+val);
                    }
                });

                rowMinusBT.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        TextView quantityTV = finalCurrView.findViewById(R.id.quantityTV);

                        Integer val = Integer.valueOf(Integer.valueOf(quantityTV.getText().toString()));

                        val--;

                        if (val < 0)
                        {
                            quantityTV.setText("0");
                        }
                        else
                        {
                            quantityTV.setText(""+val);
                        }
                    }
                });

                deleteIV.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Removing a row moves later rows down one index; addItem and
                        // validateItemList read rows by index when called, so they see the new
                        // order.
                        itemListLL.removeView(finalCurrView);
                    }
                });

                itemListLL.invalidate();
                // Scrolls to the bottom so the new row is in view.
                itemListCont.fullScroll(ScrollView.FOCUS_DOWN);
            }
            else
            {
                // Invalid Data.
                Toast.makeText(getContext(), "Please enter item quantity to proceed", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Invalid Data
            View contentView = currView.findViewById(R.id.itemName);    // Just for readability.
            contentView.requestFocus();

            Toast.makeText(getContext(), "Please enter item name to proceed", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Walks every row in order and builds one JSON object per row with itemName, itemCount and
     * itemQuantityUnit. The first row with an invalid name or quantity stops the walk and returns
     * false, and itemListStr keeps its old value. With no rows, the loop does nothing, and "[]" is
     * stored and true returned.
     */
    public boolean validateItemList()
    {
        boolean validData = true;
        int viewChildCount = itemListLL.getChildCount();
        int eachViewIndex = 0;

        Log.i("validateItemList",""+ (viewChildCount));

        View currView;
        String itemName;
        String quantityValue;
        String quantitivUnit;
        JSONObject itemObject;
        JSONArray itemArray = new JSONArray();

        for (eachViewIndex = 0; eachViewIndex < viewChildCount ; eachViewIndex++)
        {
            currView = itemListLL.getChildAt(eachViewIndex);

            EditText itemNameET = currView.findViewById(R.id.itemName);
            itemName = itemNameET.getText().toString();

            TextView quantityV = currView.findViewById(R.id.quantityTV);
            // The quantityTV text is the item count itself.
            quantityValue = quantityV.getText().toString();

            Spinner itemQuantitUnitS = currView.findViewById(R.id.spinnerUnits);
            // The unit is a spinner position mapped through quantityUnits; populateItemList maps
            // it back with getQuantityUnitIndex.
            quantitivUnit = getQuantityUnit(itemQuantitUnitS.getSelectedItemPosition());


            if (GlobalMethods.isValidName(itemName))
            {
                if (GlobalMethods.isValidQuantity(quantityValue))
                {
                    // Valid Data. Save to JSONObject.
                    try
                    {
                        itemObject = new JSONObject();

                        itemObject.put("itemName", itemName);
                        // The stored count is the quantityTV count. It must parse as an integer.
                        itemObject.put("itemCount", Integer.valueOf(quantityValue));
                        itemObject.put("itemQuantityUnit", quantitivUnit);

                        itemArray.put(itemObject);


                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Invalid Data.
                    validData = false;
                    break;
                }
            }
            else
            {
                // Invalid Data
                validData = false;
                break;
            }
        }

        // itemListStr is replaced only after every row has passed, so a failed check never leaves
        // a partial list.
        if (validData)
        {
            itemListStr = itemArray.toString();

            Log.i("validateItemList",""+itemListStr );

        }

        return validData;
    }

    /**
     * Restores rows from the wishlist string in the saved ride status. Rows are appended until
     * there are as many as saved items, and then the first wishArray.length() rows are filled from
     * the array. Extra rows already present stay as they are, and any saved list hides the confirm
     * button.
     */
    private void populateItemList()
    {
        // The text mode option is forced each time the list is rebuilt.
        textRBT.setChecked(true);

        String wishListStrPref  = new SharedPreferencesHandler(getContext()).readRideStatus().wishListStr;
        JSONArray wishArray;

        // An empty saved string leaves the rows and the confirm button untouched.
        if (!wishListStrPref.isEmpty())
        {
            try
            {
                wishArray = new JSONArray(wishListStrPref);

                // Starts at the current row count because the layout already supplies the first
                // row and an earlier resume may have added more. For example, 3 saved items give 3
                // rows in total.
                for (int i = itemListLL.getChildCount(); i < wishArray.length(); i++)
                {
                    final View finalCurrView = LayoutInflater.from(getContext()).inflate(R.layout.row_wishlist, itemListLL, false);
                    itemListLL.addView(finalCurrView);
                    itemListLL.invalidate();
                }

                confirmWishlistBT.setVisibility(View.GONE);

                for (int i = 0; i < wishArray.length(); i++)
                {
                    View contentView = itemListLL.getChildAt(i);
                    EditText itemName = contentView.findViewById(R.id.itemName);
                    itemName.setText(wishArray.getJSONObject(i).getString("itemName"));

                    TextView quantityTV = contentView.findViewById(R.id.quantityTV);
                    // itemCount is restored as the quantityTV text.
                    quantityTV.setText(wishArray.getJSONObject(i).getString("itemCount"));


                    Spinner unitS = contentView.findViewById(R.id.spinnerUnits);
                    // getQuantityUnitIndex gives -1 when the saved unit matches no entry in
                    // quantityUnits.
                    unitS.setSelection(getQuantityUnitIndex(wishArray.getJSONObject(i).getString("itemQuantityUnit")));
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Maps a spinner position to the entry at that index in the quantityValues resource array; the
     * position must lie inside the array.
     */
    private String getQuantityValue(int spinnerIndex)
    {
        String[] quantityUnitsArray = getContext().getResources().getStringArray(R.array.quantityValues);
        return quantityUnitsArray[spinnerIndex];
    }

    /**
     * Maps a spinner position to the entry at that index in the quantityUnits resource array; the
     * position must lie inside the array.
     */
    private String getQuantityUnit(int spinnerIndex)
    {
        String[] quantityUnitsArray = getContext().getResources().getStringArray(R.array.quantityUnits);
        return quantityUnitsArray[spinnerIndex];
    }

    /**
     * Case-insensitive linear search of quantityValues. The loop never stops early, so if entries
     * 0 and 3 both match, 3 is returned; -1 means no match.
     */
    private int getQuantityIndex(String qVal)
    {
        int spinnerIndex = -1;

        String[] quantityValuArray = getContext().getResources().getStringArray(R.array.quantityValues);
        for (int i = 0; i < quantityValuArray.length; i++)
        {
            if (quantityValuArray[i].compareToIgnoreCase(qVal) == 0)
            {
                spinnerIndex =i;
            }
        }

        return spinnerIndex;
    }

    /**
     * Reverse of getQuantityUnit by case-insensitive search. The last matching index wins, and -1
     * is returned when none match.
     */
    private int getQuantityUnitIndex(String qUnit)
    {
        int spinnerIndex = -1;

        String[] quantityUnitsArray = getContext().getResources().getStringArray(R.array.quantityUnits);

        for (int i = 0; i < quantityUnitsArray.length; i++)
        {
            if (quantityUnitsArray[i].compareToIgnoreCase(qUnit) == 0)
            {
                spinnerIndex = i;
            }
        }

        return spinnerIndex;
    }

    /**
     * Builds the booking form from the saved ride status, the customer profile, the applied coupon
     * code and the allotment data, then posts it with the script name as key. The progress dialog
     * stays up until onResponse or onError, unless the pickup address is rejected here first.
     */
    public void createbookingApiRequest()
    {
        progressDialog.show();


        RideStatusData rData = new SharedPreferencesHandler(getContext()).readRideStatus();

        if (getContext() != null)
        {

            // Only the start address is validated before the request is sent.
            if (GlobalMethods.isValidAddress(rData.Start_address))
            {
                progressDialog.show();

                HashMap<String, String> jsonParams = new HashMap<>();
                jsonParams.put("customer_id" , new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                // Appending "" turns each value into text; a null reference becomes the string
                // "null".
                jsonParams.put("start_address" , rData.Start_address +"");
                jsonParams.put("start_lat" , rData.Start_lat +"");
                jsonParams.put("start_lon" , rData.Start_lon);
                jsonParams.put("start_provider" , rData.Start_Provider);
                jsonParams.put("start_accuracy" , rData.Start_Accuracy+"");
                jsonParams.put("end_address" , rData.End_address+"");
                jsonParams.put("end_lat" , rData.End_lat);
                jsonParams.put("end_lon" , rData.End_lon);
                jsonParams.put("end_provider" , rData.End_Provider+"");
                jsonParams.put("end_accuracy" , rData.End_Accuracy+"");
                jsonParams.put("is_paid" , rData.isBillPaid+"");

                jsonParams.put("merchant_category" , rData.selectedMerchantCategory+"");
                jsonParams.put("coupon_code" , GlobalMethods.getAppliedCouponCode(getContext()));

                jsonParams.put("is_from_google" ,mRiderAllotmentData.isFromGoogle+"");


                confirmBookingApiCall.postRequest("https://api.delivery-service.example/book_ride_new4_test.php",jsonParams,"book_ride_new4_test.php");
            }
            else
            {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "Please select a valid pickup address to proceed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shown when the booking reply's response field is not 1. It greets the customer by the saved
     * profile name, and its Ok button only closes the dialog.
     */
    private void showNoRiderDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle("Flooded with bookings");
        builder.setMessage("Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName +"\n\n" + "We are flooded with bookings in your area. Please try again after some time.\n\nYou can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request."  );
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
