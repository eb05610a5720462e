/*
 * Lists the customer's bookings for a chosen date range, service and status, fetched from a remote
 * endpoint. onCreateView wires two filter spinners and two date pickers, sets both dates to today
 * and calls loadData. Each filter change, and each date change that passes validateDateTime, calls
 * loadData again, which posts the dates, filters and stored customer id. onResponse parses the
 * reply into RideHistoryData rows and installs a new HistoryAdapter. A tapped row posts a second
 * request, whose reply goes to DeliveryFlowHandler before the host is asked to switch fragment.
 * Both requests share one ApiCallHandler and one progress dialog, and their replies are told apart
 * by request tag.
 */
package com.syvitra.fragments.Menu;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.HistoryAdapter;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.RideHistoryData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.DeliveryFlowHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.HistoryItemClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideHistory extends Fragment implements View.OnClickListener, ApiResponseListener, HistoryItemClickListener {

    private FragmentToggleListener mLoginToggleListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement FragmentToggleListener leaves this field null,
            // because the ClassCastException is swallowed.
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }



    private ProgressDialogCustom progressDialog;

    private HistoryAdapter historyAdapter;
    private RecyclerView historyRV;

    private TextView timeRow1, timeRow2;
    private LinearLayout startDateCont, endDateCont;

    private ApiCallHandler rideHistoryCall;
    /**
     * Each date is kept twice: dd/MM/yyyy for the labels and for validateDateTime, yyyy-MM-dd for
     * the request parameters; the pickers always set both together.
     */
    private String startDate, endDate, startDate_api, endDate_api;


    private Spinner spinnerService,spinnerStatus;

    /**
     * Sent as the service and status parameters; the spinner listeners below map list positions
     * onto these strings, and both start at All.
     */
    private String service_val="All";
    private String status_val="All";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ride_history, container, false);

        historyRV = (RecyclerView) v.findViewById(R.id.rideHistoryRV);
        spinnerService = (Spinner) v.findViewById(R.id.serviceFilter);
        spinnerStatus = (Spinner) v.findViewById(R.id.statusFilter);


        spinnerService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // historyAdapter is set only after the first successful history response. A
                // selection made before then still updates the filter value and triggers a reload.
                if(historyAdapter!= null){
                    Log.i("ItemSelected", "" + position);
                }else{
                    Log.i("ItemSelected", "null");
                }
                // Positions 0 to 3 map to All, Rides, Rental and Hyperlocal, e.g. position 2 gives
                // Rental. Any higher position keeps the previous value but still reloads.
                if(position==0){
                    service_val = "All";
                }else if(position==1){
                    service_val = "Rides";
                }else if(position==2){
                    service_val = "Rental";
                }else if(position==3){
                    service_val = "Hyperlocal";
                }
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the filters keep their current values and the list is
                // reloaded with them.
                loadData();
            }

        });


        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(historyAdapter!= null){
                    Log.i("ItemSelected", "" + position);
                }else{
                    Log.i("ItemSelected", "null");
                }
                // Positions 0 to 2 map to All, Completed and Cancelled; any other position keeps
                // the previous value and still reloads.
                if(position==0){
                    status_val = "All";
                }else if(position==1){
                    status_val = "Completed";
                }else if(position==2){
                    status_val = "Cancelled";
                }
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                loadData();
            }

        });

        // This fragment is the listener for both requests it sends, and onResponse tells them
        // apart by their tag.
        rideHistoryCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());


        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Ride History");

        timeRow1 = (TextView) v.findViewById(R.id.timeRow1);
        timeRow2 = (TextView) v.findViewById(R.id.timeRow2);

        startDateCont = (LinearLayout) v.findViewById(R.id.startDateCont);
        endDateCont = (LinearLayout) v.findViewById(R.id.endDateCont);

        // Both ends of the range start at the current day, so the first load covers today only.
        long currentInMills = Calendar.getInstance().getTimeInMillis();

        SimpleDateFormat localFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd");


        timeRow1.setText(localFormat.format(currentInMills));
        timeRow2.setText(localFormat.format(currentInMills));

        startDate = localFormat.format(currentInMills);
        endDate = localFormat.format(currentInMills);

        startDate_api = apiFormat.format(currentInMills);
        endDate_api = apiFormat.format(currentInMills);


        startDateCont.setOnClickListener(this);
        endDateCont.setOnClickListener(this);


        // loadData needs rideHistoryCall, progressDialog and the API date strings, all set above,
        // so it is called last.
        loadData();


        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.endDateCont) {
            // The picker opens on today's date, not on the stored end date.
            final Calendar currCal = Calendar.getInstance();

            DatePickerDialog mDateRangePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The Calendar starts from now, so only the date fields change; the time of
                    // day does not matter because validateDateTime compares the reformatted
                    // dd/MM/yyyy strings.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    long timeInMills = cal.getTimeInMillis();

                    SimpleDateFormat localFormat = new SimpleDateFormat("dd/MM/yyyy");
                    SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd");


                    // The fields are set before validateDateTime runs, because that method reads
                    // them. The label and the reload only follow when it returns true.
                    endDate = localFormat.format(timeInMills);
                    endDate_api = apiFormat.format(timeInMills);


                    if (validateDateTime()) {
                        timeRow2.setText(endDate);
                        loadData();
                    }

                }
            }, currCal.get(Calendar.YEAR), currCal.get(Calendar.MONTH), currCal.get(Calendar.DATE));
            mDateRangePickerDialog.show();


        } else if (id == R.id.startDateCont) {
            final Calendar currCal = Calendar.getInstance();

            DatePickerDialog mDateRangePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    long timeInMills = cal.getTimeInMillis();

                    SimpleDateFormat localFormat = new SimpleDateFormat("dd/MM/yyyy");
                    SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd");

                    // As with the end date, the fields are assigned first so validateDateTime sees
                    // the new start; the label updates and the list reloads only on success.
                    startDate = localFormat.format(timeInMills);
                    startDate_api = apiFormat.format(timeInMills);

                    if (validateDateTime()) {
                        timeRow1.setText(startDate);
                        loadData();
                    }

                }
            }, currCal.get(Calendar.YEAR), currCal.get(Calendar.MONTH), currCal.get(Calendar.DATE));
            mDateRangePickerDialog.show();
        }
    }

    /**
     * Returns true when the end day is on or after the start day, after reparsing both dd/MM/yyyy
     * strings. For example, a start on the 5th and an end on the 4th of the same month fails and
     * shows a toast. A ParseException also yields false.
     */
    private boolean validateDateTime() {
        boolean isOK = false;
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

            Date start_date = format.parse(startDate);

            Date end_date = format.parse(endDate);


            // Both strings parse to midnight of their day, so comparing with after and then equals
            // treats a same-day range as valid.
            isOK = end_date.after(start_date);

            if (isOK) {
                return isOK;
            }

            isOK = end_date.equals(start_date);

            if (isOK) {
                return isOK;
            }

            // Reaching this check means the end day is neither after nor equal to the start, so it
            // is before it: the toast explains and false is returned.
            isOK = end_date.before(start_date);
            if (isOK) {
                Toast.makeText(getContext(), "End date cannot be set before start date. Please check.", Toast.LENGTH_LONG).show();
                return false;
            }

            isOK = start_date.after(end_date);
            if (isOK) {
                Toast.makeText(getContext(), "Start date cannot be set after end date. Please check.", Toast.LENGTH_LONG).show();
            }

            return false;


        } catch (ParseException e) {
            e.printStackTrace();
        }


        return false;
    }


    //    service = All / Rides / Rental / Hyperlocal
    //    status = All / Completed / Cancelled
    void loadData() {
        // The dialog is dismissed by onResponse or onError when the request finishes.
        progressDialog.show();

        SharedPreferencesHandler prefHandler = new SharedPreferencesHandler(getContext());
        // The customer id is read from stored preferences on every load.
        CustomerProfileData customerProfile = prefHandler.readCustomerProfile();

        HashMap<String, String> param = new HashMap<>();
        param.put("sdate", startDate_api);
        param.put("edate", endDate_api);
        param.put("service", service_val);
        param.put("status", status_val);
        param.put("customer_id", customerProfile.customerID);

        // The last argument is the tag that onResponse and onError receive back to identify this
        // request.
        rideHistoryCall.postRequest("https://api.service.example/ride_history_customer.php", param, "ride_history_customer.php");
    }

    @Override
    public void onResponse(String response, String requestTag) {
        progressDialog.dismiss();

        try {

            // The tag, compared ignoring case, decides which parser runs.
            if (requestTag.compareToIgnoreCase("ride_history_customer.php") == 0) {
                JSONObject responseJson = new JSONObject(response);
                ArrayList<RideHistoryData> historyList = new ArrayList<>();

                RideHistoryData rideHistoryData = new RideHistoryData();

                // A response value of 1 means success with a history array; any other value shows
                // the server's errorMessage in a toast.
                int responseType = responseJson.getInt("response");

                if (responseType == 1) {
                    //successful

                    //parse data
                    String historyString = responseJson.getString("history");
                    Log.i("onResponse", "" + historyString);

                    // history is read as a string and then parsed as a JSONArray.
                    JSONArray historyArray = new JSONArray(historyString);

                    for (int k = 0; k < historyArray.length(); k++) {
                        JSONObject historyObj = historyArray.getJSONObject(k);

                        RideHistoryData historyData = new RideHistoryData();

                        historyData.RideId = historyObj.getString("booking_id");
                        historyData.Status = historyObj.getString("ride_status");

                        // Only status code 2 is turned into text; every other code stays as the
                        // raw string from the server.
                        if (historyData.Status.compareToIgnoreCase("2") == 0) {
                            historyData.Status = "Completed";
                        }

                        try {
                            String date = historyObj.getString("start_date_time");
                            // Keeps characters 9 to 18 of the start timestamp. A shorter or
                            // missing value is caught here: BookingDate stays unset, but the row
                            // is still added.
                            historyData.BookingDate = date.substring(9, 19);
                        }catch (IndexOutOfBoundsException e){
                            e.printStackTrace();
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }

                        // These reads have no fallback: one missing key throws JSONException to
                        // the outer catch, the whole parse stops and the list already on screen
                        // stays.
                        historyData.Start_Address = historyObj.getString("pickup_address");
                        historyData.End_Address = historyObj.getString("drop_address");
                        historyData.Fare = historyObj.getString("amount");
                        historyData.Distance = historyObj.getString("distance");
                        historyData.RiderName = historyObj.getString("rider_name");
                        historyData.booking_type= historyObj.getString("booking_type");

                        historyList.add(historyData);

                    }

                    // A new adapter replaces the old one on every successful load. Its presence is
                    // also logged by the spinner listeners.
                    historyAdapter = new HistoryAdapter(historyList, getActivity(), this);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                    // With one column, the grid lays the rows out as a single vertical list.
                    int numOfCols = 1;

                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), numOfCols);
                    historyRV.setLayoutManager(gridLayoutManager);

                    historyRV.setAdapter(historyAdapter);

                } else {
                    Toast.makeText(getContext(), responseJson.getString("errorMessage"), Toast.LENGTH_LONG).show();

                }

            }

            // Reply to the request sent by onHistoryItemClick.
            if(requestTag.compareToIgnoreCase("chkhistory.php") == 0){
                //notifications (updates)
                Log.i("rideHistoryCheck", ""+response);

                JSONObject updaterObj= new JSONObject(response);

                // An empty notification_code means there is nothing to apply, and nothing else
                // happens.
                if(!updaterObj.getString("notification_code").isEmpty()){
                    //status is not empty so - updates are there!

                    Log.i("rideHistoryCheck", "Updated");

                    DeliveryFlowHandler flowHandler = new DeliveryFlowHandler(getContext());
                    // DeliveryFlowHandler applies the update before the host is told to switch
                    // fragments with code 1000001.
                    flowHandler.handleUpdate(updaterObj);

                    //update delivery fragment
                    mLoginToggleListener.doFragmentToggle(1000001);

                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String requestTag) {
        Log.i("onError", "" + error);
        progressDialog.dismiss();
        // Every failed request, whatever its tag, gets the same generic toast.
        Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
    }


    @Override
    public void onHistoryItemClick(RideHistoryData rideHistoryData) {
        // Shown here and dismissed by onResponse or onError, as in a history load.
        progressDialog.show();

        HashMap<String, String> param = new HashMap<>();
        param.put("booking_id", rideHistoryData.RideId);

        rideHistoryCall.postRequest("https://api.service.example/chkhistory.php", param, "chkhistory.php");
    }

    /**
     * Maps status codes 0 to 3 to display labels; any other value gives an empty string.
     */
    private String getRideStatusStr(int rideStatus) {
        if (rideStatus == 0) {
            return "Booked";
        } else if (rideStatus == 1) {
            return "Riding";
        } else if (rideStatus == 2) {
            return "Completed!";
        } else if (rideStatus == 3) {
            return "Cancelled";
        } else {
            return "";
        }
    }


}
