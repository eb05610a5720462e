/*
 * A bottom sheet in which the user builds a list of items (name, count, unit) and then books with
 * it. Rows live in one LinearLayout: addItem appends a row only after the last one passes its
 * checks. On confirm, validateItemList turns all rows into JSON, which is saved into the stored
 * ride status before createbookingApiRequest posts the booking. onResponse writes the booking id,
 * OTP and new status back to preferences, starts the foreground service and broadcasts the id.
 * Each onResume refills the rows from the saved JSON. getInstance must be called before the sheet
 * is used, because the static allotment data it stores is read when booking.
 */
package com.syvitra.fragments.Delivery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the add, confirm and close views itself, and receives the booking call's
 * results through the ApiResponseListener callbacks onResponse and onError.
 */
public class CreateWishlist extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    private ApiCallHandler saveListApiCall;
    /**
     * Created in setupDialog with this fragment as listener, so createbookingApiRequest's reply
     * lands in onResponse or onError.
     */
    private ApiCallHandler confirmBookingApiCall;
    /**
     * Shown while the booking request runs; onResponse, onError or an invalid start address
     * dismisses it.
     */
    private ProgressDialogCustom progressDialog;
    /**
     * Holds one inflated row per item, in list order; child index i is item i in the saved JSON.
     * The layout supplies the first row, and addItem and populateItemList append the rest.
     */
    private LinearLayout itemListLL;
    private LinearLayout addContRR;
    private ScrollView itemListCont;
    private Button confirmWishlistBT;
    private ImageView closeIV;
    /**
     * These buttons belong to the row found in the inflated layout, not to rows added later, which
     * get their own local buttons.
     */
    TextView plusBT, minusBT;
    /**
     * Reassigned in addItem to the delete icon of each newly added row.
     */
    private ImageView deleteIV;
    /**
     * JSON array text from the last validateItemList call in which every row passed; a failed
     * validation leaves it unchanged.
     */
    private String itemListStr;
    private View bottomSheet;
    private RadioGroup wishListTypeRG;
    private RadioButton textRBT, voiceRBT;

    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Static fields keep one shared fragment object across getInstance calls; newInstance is reset
     * to false on creation and set true by the first setupDialog.
     */
    private static boolean newInstance = false;
    private static CreateWishlist mThis = null;
    /**
     * Overwritten by every getInstance call, even when the existing instance is returned. The
     * booking request reads isFromGoogle from it and onResponse reads MerchantID.
     */
    private static RiderAllotmentData mRiderAllotmentData;
    /**
     * Cached on the first resume only; later resumes keep the first activity.
     */
    private Activity mAct;

    /**
     * Always stores the given data first, so a caller reusing the singleton still replaces the
     * allotment data used by the next booking.
     */
    public static CreateWishlist getInstance(RiderAllotmentData riderAllotmentData) {
        mRiderAllotmentData = riderAllotmentData;
        if (mThis == null) {
            mThis = new CreateWishlist();
            newInstance = false;
            Log.i("RideInvoice!", "instantiated");
        } else
            Log.i("RideInvoice!", "passed");
        return mThis;
    }

    /**
     * Inflates the sheet, makes its container transparent, attaches the state callback, wires the
     * quantity buttons, radio group and click listeners, and hides the add control for later ride
     * states.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View newContentView = View.inflate(getContext(), R.layout.delivery_fragment_my_wishlist, null);
        dialog.setContentView(newContentView);
        // The content view's parent is the sheet container inside the CoordinatorLayout; its
        // layout params carry the BottomSheetBehavior, so the cast is needed to reach it.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) newContentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) newContentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        minusBT = (Button) newContentView.findViewById(R.id.minusBT);
        plusBT = (Button) newContentView.findViewById(R.id.plusBT);
        deleteIV = newContentView.findViewById(R.id.delete);
        // Reads the shown count as an integer and adds one, so "2" becomes "3"; the text must hold
        // a plain integer for parsing to succeed.
        plusBT.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Looked up from the whole sheet view on every click rather than cached.
                TextView quantityTV = newContentView.findViewById(R.id.quantityTV);
                Integer qty = Integer.valueOf(Integer.valueOf(quantityTV.getText().toString()));
                qty++;

                String label = "" + qty;
                quantityTV.setText(label);
            }
        });

        // Subtracts one but never shows a negative: "3" becomes "2", while "0" gives -1, which is
        // clamped and shown as "0".
        minusBT.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                TextView quantityTV = newContentView.findViewById(R.id.quantityTV);
                Integer qty = Integer.valueOf(Integer.valueOf(quantityTV.getText().toString()));
                qty--;

                if (qty < 0) {
                    String label = "0";
                    quantityTV.setText(label);

                } else {
                    String label = "" + qty;
                    quantityTV.setText(label);
                }
            }
        });

        // Same container whose behavior was read above; BottomSheetBehavior.from needs it to carry
        // that behavior.
        bottomSheet = (View) newContentView.getParent();
        progressDialog = new ProgressDialogCustom(getActivity());
        itemListLL = newContentView.findViewById(R.id.itemListLL);
        addContRR = newContentView.findViewById(R.id.addContRR);
        confirmWishlistBT = newContentView.findViewById(R.id.confirmWishlist);
        itemListCont = newContentView.findViewById(R.id.itemListCont);
        closeIV = newContentView.findViewById(R.id.close);
        wishListTypeRG = newContentView.findViewById(R.id.wishListTypeRG);
        textRBT = newContentView.findViewById(R.id.list);
        voiceRBT = newContentView.findViewById(R.id.voice);


        addContRR.setOnClickListener(this);
        confirmWishlistBT.setOnClickListener(this);
        closeIV.setOnClickListener(this);
        confirmBookingApiCall = new ApiCallHandler(getContext(), this);
        // setPeekHeight takes pixels, so 3500 is a pixel height for the collapsed sheet.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setPeekHeight(3500);

        // Only the voice option reacts: it opens a non-cancelable dialog whose Ok button checks
        // the text option again, so voice never stays selected after Ok.
        wishListTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if (rb.isChecked()) {
                    switch (checkedId) {
                        case R.id.list:
                            break;
                        case R.id.voice:
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Voice Mode Not Available");
                            alertDialog.setMessage("Working on it....");
                            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    textRBT.setChecked(true);
                                }
                            });
                            alertDialog.create().show();
                            break;
                    }
                }
            }
        });

        // If the host activity does not implement FragmentToggleListener, the ClassCastException
        // is swallowed and the field stays null, which the close handler checks before use.
        try {
            mFragmentToggleListener = (FragmentToggleListener) this.getActivity();
        } catch (final ClassCastException e) {
        }
        if (!newInstance) {
            newInstance = true;
        }
        // Reads the stored ride status; at status 154 or above the add control is hidden, so no
        // new rows can be added.
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (rideStatusData.rideSatus >= 154)
            addContRR.setVisibility(View.GONE);
    }

    /**
     * Only STATE_HIDDEN acts: swiping the sheet fully away dismisses the fragment. Every other
     * state is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_DRAGGING:
                    break;
                case BottomSheetBehavior.STATE_SETTLING:
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    dismiss();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Taken from the sheet container in setupDialog; used there to set the peek height.
     */
    private BottomSheetBehavior mBottomSheetBehavior;


    /**
     * Refills the rows from saved data on every resume; populateItemList uses views bound in
     * setupDialog, so setup must have run first.
     */
    @Override
    public void onResume() {
        super.onResume();
        populateItemList();
        Log.i("RideInvoice", "onResume");
        if(mAct == null)
            mAct = getActivity();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addContRR:
                addItem();
                break;
            case R.id.confirmWishlist:
                // Validation must come first because it builds itemListStr; the list is saved into
                // the ride status before the request so a later resume can restore it.
                if (validateItemList()) {
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    rideStatusData.wishListStr = itemListStr;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                    createbookingApiRequest();
                } else
                    Toast.makeText(getContext(), "Please enter item details to proceed", Toast.LENGTH_LONG).show();
                break;
            // Dismisses, then either broadcasts the saved last POI id when one exists, or asks the
            // host listener to switch fragments for the current ride status.
            case R.id.close:
                dismiss();

                if (!new SharedPreferencesHandler(getContext()).readLastPoiId().isEmpty()) {
                    Intent intent = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                    intent.putExtra("poiID", new SharedPreferencesHandler(getContext()).readLastPoiId());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                } else {
                    if (mFragmentToggleListener != null) {
                        mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
                    }
                }
                break;
        }
    }

    /**
     * The progress dialog is closed before parsing, so a JSONException only logs and leaves
     * nothing spinning. When the "response" field is 1, it stores the booking id, OTP, status 153
     * and the merchant id from the static allotment data. It then starts the service with the
     * polling action, dismisses and broadcasts the booking id. Any other value dismisses and shows
     * the no-rider dialog.
     */
    @Override
    public void onResponse(String response, String requestTag) {
        Log.i("onResponseDeliv", "" + response);
        progressDialog.dismiss();

        try {
            JSONObject jLoginResponce = new JSONObject(response);
            int res = jLoginResponce.getInt("response");
            if (res == 1) {
                String bookingID = jLoginResponce.getString("booking_id");
                String otp = jLoginResponce.getString("otp");
                RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                rideStatusData.rideSatus = 153;
                rideStatusData.rideID = bookingID;
                rideStatusData.otp_customerRequest = otp;
                rideStatusData.selectedMerchantID = mRiderAllotmentData.MerchantID;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

                //set the trigger
                Intent intent = new Intent(getContext(), ForegroundService_Distribution.class);
                intent.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                getContext().startService(intent);
                dismiss();
                intent = new Intent("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED");
                intent.putExtra("rideID", bookingID);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);


            } else {
                dismiss();
                showNoRiderDialog();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the progress dialog and shows a toast; the sheet stays open, so the user can press
     * confirm again.
     */
    @Override
    public void onError(String error, String requestTag) {
        Log.i("onError", "" + error);
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }


    /**
     * Checks the last row before appending a new one. With one row, the child count 1 gives index
     * 0. The list must hold at least one row, because the last child is read without a null check.
     * Quantity and unit come from that row's spinners, not from its count text.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void addItem() {
        int itemCount = itemListLL.getChildCount();
        itemCount = itemCount - 1;
        Log.i("validateItemList", "itemCount: " + itemCount);
        View currView = itemListLL.getChildAt(itemCount);
        EditText itemNameET = currView.findViewById(R.id.itemName);
        Spinner spinnerQuantity = currView.findViewById(R.id.spinnerQuantity);
        Spinner spinnerUnits = currView.findViewById(R.id.spinnerUnits);
        String itemName = itemNameET.getText().toString();
        String qty = getQuantityValue(spinnerQuantity.getSelectedItemPosition());
        String qtyU = getQuantityUnit(spinnerUnits.getSelectedItemPosition());
        if (GlobalMethods.isValidName(itemName)) {
            if (GlobalMethods.isValidQuantity(qty)) {
                // Inflated with attachToRoot false and then added, so the row takes its layout
                // params from itemListLL.
                View finalCurrView = LayoutInflater.from(getContext()).inflate(R.layout.row_wishlist, itemListLL, false);
                itemListLL.addView(finalCurrView);

                // Each new row gets its own plus and minus handlers bound to that row's count
                // text, with the same increment and zero clamp as the first row.
                Button btnPlus = finalCurrView.findViewById(R.id.plusBT);
                Button btnMinus = finalCurrView.findViewById(R.id.minusBT);
                deleteIV = finalCurrView.findViewById(R.id.delete);
                btnPlus.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        TextView quantityTV = finalCurrView.findViewById(R.id.quantityTV);
                        Integer qty = Integer.valueOf(Integer.valueOf(quantityTV.getText().toString()));
                        qty++;

                        String label = "" + qty;
                        quantityTV.setText(label);
                    }
                });

                btnMinus.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        TextView quantityTV = finalCurrView.findViewById(R.id.quantityTV);
                        Integer qty = Integer.valueOf(Integer.valueOf(quantityTV.getText().toString()));
                        qty--;

                        if (qty < 0) {
                            String label = "0";
                            quantityTV.setText(label);

                        } else {
                            String label = "" + qty;
                            quantityTV.setText(label);
                        }
                    }
                });
                // Removes this exact row by reference; later rows shift down one index, and
                // validateItemList reads rows by their current index, so list order follows the
                // screen.
                deleteIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemListLL.removeView(finalCurrView);
                    }
                });
                // Scrolls the container to the bottom so the newly added row is in view.
                itemListLL.invalidate();
                // scroll down
                itemListCont.fullScroll(View.FOCUS_DOWN);
            } else
                Toast.makeText(getContext(), "Please enter item quantity to proceed", Toast.LENGTH_LONG).show();
        } else {
            itemNameET.requestFocus();
            Toast.makeText(getContext(), "Please enter item name to proceed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks every row in order and builds one JSON object per row with itemName, itemCount and
     * itemQuantityUnit. The first row with a bad name or quantity stops the walk and returns
     * false. With no rows the loop never runs, the result is true and itemListStr becomes "[]".
     */
    private boolean validateItemList() {
        boolean result = true;
        int itemCount = itemListLL.getChildCount();
        Log.i("validateItemList", "" + itemCount);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < itemCount; i++) {
            View currView = itemListLL.getChildAt(i);
            EditText itemNameET = currView.findViewById(R.id.itemName);
            TextView quantityTV = currView.findViewById(R.id.quantityTV);
            Spinner spinnerUnits = currView.findViewById(R.id.spinnerUnits);

            String itemName = itemNameET.getText().toString();
            // the count shown, plus one as quantityValues holds it, without the array's upper bound
            String qty = String.valueOf(Integer.parseInt(quantityTV.getText().toString()) + 1);
            String qtyU = getQuantityUnit(spinnerUnits.getSelectedItemPosition());
            if (GlobalMethods.isValidName(itemName) && GlobalMethods.isValidQuantity(qty)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("itemName", itemName);
                    // Subtracting one restores the shown count: text "2" gives qty "3" for the
                    // check, and itemCount is stored as 2.
                    jsonObject.put("itemCount", Integer.valueOf(qty) - 1);
                    jsonObject.put("itemQuantityUnit", qtyU);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                result = false;
                break;
            }
        }
        if (result) {
            itemListStr = jsonArray.toString();
            Log.i("validateItemList", "" + itemListStr);
        }
        return result;
    }

    /**
     * Checks the text option on every resume. When no list is saved, the rows are left as they
     * are.
     */
    private void populateItemList() {
        //set Text option on the list
        textRBT.setChecked(true);

        String wishListStr = new SharedPreferencesHandler(getContext()).readRideStatus().wishListStr;
        if (!wishListStr.isEmpty()) {
            try {
                JSONArray wishListArray = new JSONArray(wishListStr);
                // Starts at the current row count because the layout already holds one row and an
                // earlier resume may have added more. The next loop reads child 0 without adding
                // it. For 3 saved items, rows are added until there are 3 and all 3 are filled
                // in.
                for (int i = itemListLL.getChildCount(); i < wishListArray.length(); i++) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.row_wishlist, itemListLL, false);
                    itemListLL.addView(view);
                    itemListLL.invalidate();
                }
                // Once a saved list exists, the confirm button is hidden, so the restored list is
                // shown but cannot be submitted again from here.
                confirmWishlistBT.setVisibility(View.GONE);
                for (int i = 0; i < wishListArray.length(); i++) {
                    View currView = itemListLL.getChildAt(i);
                    EditText itemNameET = currView.findViewById(R.id.itemName);
                    TextView quantityTV = currView.findViewById(R.id.quantityTV);
                    Spinner spinnerUnits = currView.findViewById(R.id.spinnerUnits);
                    itemNameET.setText(wishListArray.getJSONObject(i).getString("itemName"));
                    // itemCount was saved as a number; getString returns its text form, so 2 is
                    // shown as "2".
                    quantityTV.setText(wishListArray.getJSONObject(i).getString("itemCount"));
                    // Maps the saved unit name back to its spinner position by a case-insensitive
                    // match against the units array.
                    spinnerUnits.setSelection(getQuantityUnitIndex(wishListArray.getJSONObject(i).getString("itemQuantityUnit")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    //quantityValues
    private String getQuantityValue(int position) {
        String[] quantityValues = getContext().getResources().getStringArray(R.array.quantityValues);
        return quantityValues[position];
    }

    private String getQuantityUnit(int position) {
        String[] quantityValues = getContext().getResources().getStringArray(R.array.quantityUnits);
        return quantityValues[position];
    }

    /**
     * Scans the whole array, so the last case-insensitive match wins; returns -1 when nothing
     * matches.
     */
    private int getQuantityIndex(String qty) {
        String[] quantityValues = getContext().getResources().getStringArray(R.array.quantityValues);
        int result = -1;
        for (int i = 0; i < quantityValues.length; i++) {
            if (quantityValues[i].compareToIgnoreCase(qty) == 0)
                result = i;
        }
        return result;
    }

    /**
     * Same scan as getQuantityIndex over the units array: last match wins, -1 when nothing
     * matches.
     */
    private int getQuantityUnitIndex(String qtyUnit) {
        String[] quantityValues = getContext().getResources().getStringArray(R.array.quantityUnits);
        int result = -1;
        for (int i = 0; i < quantityValues.length; i++) {
            if (quantityValues[i].compareToIgnoreCase(qtyUnit) == 0)
                result = i;
        }
        return result;
    }

    /**
     * Posts the booking only when a context exists and the stored start address is valid.
     * Otherwise it closes the progress dialog without sending a request or showing a message. All
     * fields come from the stored ride status and customer profile.
     */
    private void createbookingApiRequest() {
        progressDialog.show();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (getContext() != null && GlobalMethods.isValidAddress(rideStatusData.Start_address)) {
            progressDialog.show();
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
            // Fields joined with "" are turned into strings, so a null field is sent as the text
            // "null"; fields added without it are passed as stored.
            params.put("start_address", "" + rideStatusData.Start_address);
            params.put("start_lat", "" + rideStatusData.Start_lat);
            params.put("start_lon", rideStatusData.Start_lon);
            params.put("start_provider", rideStatusData.Start_Provider);
            params.put("start_accuracy", "" + rideStatusData.Start_Accuracy);
            params.put("end_address", "" + rideStatusData.End_address);
            params.put("end_lat", rideStatusData.End_lat);
            params.put("end_lon", rideStatusData.End_lon);
            params.put("end_provider", "" + rideStatusData.End_Provider);
            params.put("end_accuracy", "" + rideStatusData.End_Accuracy);
            params.put("is_paid", "" + rideStatusData.isBillPaid);
            params.put("merchant_category", "" + rideStatusData.selectedMerchantCategory);
            params.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));
            // Read from the static allotment data set by the last getInstance call.
            params.put("is_from_google", "" + mRiderAllotmentData.isFromGoogle);

            // The request tag is the script name; onResponse does not look at the tag.
            confirmBookingApiCall.postRequest("https://api.example/book_ride_new4_test.php", params, "book_ride_new4_test.php");
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Non-cancelable, and its Ok button only closes the dialog. The greeting uses the customer
     * name from the saved profile.
     */
    private void showNoRiderDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Flooded with bookings");
        alertDialog.setMessage("Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName +
                "\n\nWe are flooded with bookings in your area. Please try again after some time." +
                "\n\nYou can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request.");
        alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.create().show();
    }
}
