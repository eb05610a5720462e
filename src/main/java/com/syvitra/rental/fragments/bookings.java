/*
 * Lists the logged-in member's vehicles in a one-column RecyclerView. onCreateView shows a loading
 * dialog and calls loaddatagrid, which sends a Volley GET carrying the member id. The response is
 * parsed as a JSON array into parallel lists that share an index, and those lists feed
 * listing_grid. Every outcome of the request closes the loading dialog: an empty array, a body
 * that is not a JSON array, parsed rows or a network error. The view also warns with a dialog when
 * Google Play services are unavailable, and onAttach requires the host to implement
 * OnFragmentInteractionListener.
 */
package com.syvitra.rental.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syvitra.R;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.dialog.loading_dialog;
import com.syvitra.rental.recyclerView.listing_grid;
import com.syvitra.rental.utils.ActivityMethods;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bookings extends Fragment {

    Button AddVehicle;
    RecyclerView RV_explore;
    listing_grid list_grid;
    loading_dialog load_dialog;
    ActivityMethods activityMethods=new ActivityMethods();
    private SharedPreferenceHandler sharedPrefrenceHandler;
    /**
     * Set from Member.id on each load and sent as the query value.
     */
    String member_id;
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";



    /**
     * Of these lists, only vehicle_id and Number_Array are filled. The response handler clears
     * both before appending, so a second load on the same instance replaces the existing
     * entries.
     */
    ArrayList<String> vehicle_id =new ArrayList<>();
    ArrayList<String>  Number_Array =new ArrayList<>();
    ArrayList<String>  Type_Array =new ArrayList<>();
    ArrayList<String>  Brand_Array =new ArrayList<>();
    ArrayList<String>  Model_Array =new ArrayList<>();
    ArrayList<String>  Year_Array =new ArrayList<>();
    ArrayList<String>  Displacement_Array =new ArrayList<>();
    ArrayList<String>  Power_Array =new ArrayList<>();
    ArrayList<String>  Fdisc_Array =new ArrayList<>();
    ArrayList<String>  Rdisc_Array =new ArrayList<>();
    ArrayList<String>  TubelessTyre_Array =new ArrayList<>();
    ArrayList<String>  AlloyWheel_Array =new ArrayList<>();
    ArrayList<String>  Speedometer_Array =new ArrayList<>();
    ArrayList<String>  FuelIndicator_Array =new ArrayList<>();
    ArrayList<String>  OilIndicator_Array =new ArrayList<>();
    ArrayList<String>  ElectricStart_Array =new ArrayList<>();
    ArrayList<String>  AntiLockBreaking_Array =new ArrayList<>();
    ArrayList<String>  FrontImage_Array =new ArrayList<>();
    ArrayList<String>  BackImage_Array =new ArrayList<>();
    ArrayList<String>  LeftImage_Array =new ArrayList<>();
    ArrayList<String>  RightImage_Array =new ArrayList<>();


    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public bookings() {
        // Required empty public constructor
    }

    /**
     * The factory stores both values in the arguments bundle, which the framework keeps across
     * recreation, so onCreate reads them from there rather than from constructor state.
     */
    public static bookings newInstance(String param1, String param2) {
        bookings fragment = new bookings();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the bare constructor, and then
        // both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.fragment_bookings, container, false);

        RV_explore=convertView.findViewById(R.id.data_explore);
        // The loading dialog opens before the request starts and cannot be closed by touching
        // outside, so it stays up until a response or error callback dismisses it. The transparent
        // window background leaves only the dialog's own layout visible.
        load_dialog=new loading_dialog(getActivity());
        load_dialog.setCanceledOnTouchOutside( false );
        load_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        load_dialog.show();
        sharedPrefrenceHandler = new SharedPreferenceHandler(getActivity().getApplicationContext());
        loaddatagrid();

        // Built every time the view is created, independent of the request or its result, and
        // shown only when Google Play services are not available.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage("Unable to load all google play services. Please update your google play services.");
        alertDialog.setButton(alertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog.setCanceledOnTouchOutside( false );
        // Any result other than SUCCESS, such as a missing or outdated Play services install,
        // shows the dialog.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
            alertDialog.show();
        }

        return convertView;
    }


    /**
     * Forwards to the host only while the fragment is attached, since onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    void loaddatagrid()
    {
        // The member id is the logged-in member's (as the listings screen sends it), sent as a query parameter.
        member_id=com.syvitra.rental.activity.Member.id(getActivity());

       String url="https://api.rental.example/br/apis/update_vehicleList.php?member_id="+member_id;
        Log.i("abcadfa",url);
        // A new request queue is created on each call, tied to the activity context.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        // When the fragment was detached while the request ran, the dialog is
                        // closed and nothing else runs, because the toast, layout manager and
                        // adapter all need the activity.
                        if (getActivity() == null) {
                            load_dialog.dismiss();
                            return;
                        }
                        // Only these two fields are reset; the other three lists are created fresh
                        // for each response, so a repeated load replaces the data instead of
                        // appending to it.
                        Number_Array.clear();
                        vehicle_id.clear();
                        ArrayList<String>  FrontImage = new ArrayList<>();
                        ArrayList<String>  Lcount = new ArrayList<>();
                        ArrayList<String>  RcStatus = new ArrayList<>();

                        try
                        {
                            JSONArray dataList = new JSONArray(data);

                            // An empty array shows a toast, but execution still falls through and
                            // installs an adapter with empty lists, clearing any rows shown
                            // before.
                            if(dataList.length()==0)
                            {
                                load_dialog.dismiss();
                                Toast.makeText(getActivity(), "No Data Found.", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // All five fields are read before any list is touched, so a
                                // JSONException on one object skips that object entirely and keeps
                                // the lists the same length. For example, three objects where the
                                // second lacks v_rc_status give two entries per list, with the
                                // third object's values at index 1.
                                for (int i = 0; i < dataList.length(); i++) {
                                    try {
                                        HashMap<String, String> mapping = new HashMap<String, String>();
                                        JSONObject jObject = dataList.getJSONObject(i);
                                        String key1 = jObject.getString("vehicle_id");
                                        String key2 = jObject.getString("v_front_img");
                                        String key3 = jObject.getString("v_number");
                                        String key4 = jObject.getString("v_lcount");
                                        String key5 = jObject.getString("v_rc_status");

                                        FrontImage.add(key2);
                                        Number_Array.add(key3);
                                        Lcount.add(key4);
                                        vehicle_id.add(key1);
                                        RcStatus.add(key5);




                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                load_dialog.dismiss();

                            }


                        } catch (JSONException e) {
                            // Reached when the body is not a JSON array; the lists were already
                            // cleared, so the adapter below is built empty.
                            load_dialog.dismiss();
                            Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
                        }


                        //putting data into grid
                        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 1);
                        RV_explore.setLayoutManager(lLayout);

                        // listing_grid receives four index-aligned lists in this order: front
                        // images, numbers, lcount values and RC status. vehicle_id is kept on the
                        // fragment in the same order but is not passed.
                        list_grid=new listing_grid(getActivity(),FrontImage,Number_Array,Lcount,RcStatus);

                        RV_explore.setAdapter(list_grid);



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed before the detach check so it never stays open; the
                // toast then shows the error's string form.
                load_dialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                NetworkResponse errorRes = error.networkResponse;
                // For a ServerError that has a body, the body is decoded with the charset from the
                // response headers, falling back to UTF-8, and then parsed as JSON; decoding or
                // parsing failures only print a stack trace.
                if (error instanceof ServerError) {
                    String resError;
                    if (errorRes != null) {
                        try {
                            resError = new String(errorRes.data, HttpHeaderParser.parseCharset(errorRes.headers, "utf-8"));
                            JSONObject errorObj = new JSONObject(resError);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
        // Adding the request starts it asynchronously, so loaddatagrid returns at once and Volley
        // delivers the callbacks later on the main thread.
        queue.add(stringRequest);


    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
