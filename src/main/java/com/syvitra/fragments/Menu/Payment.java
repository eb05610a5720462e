/*
 * Sets up the payment screen: it inflates the layout, sets the action bar title, and prepares a
 * progress dialog and an ApiCallHandler that reports back to this fragment. onResponse dismisses
 * the dialog and reads the integer "response" field from the JSON body. onError takes no action.
 */
package com.syvitra.fragments.Menu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Reports its results through onResponse and onError, because this fragment is passed as its
     * listener.
     */
    private ApiCallHandler loginApiCall;
    private ProgressDialogCustom progressDialog;

    private FragmentToggleListener mLoginToggleListener;


    public Payment(){}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mLoginToggleListener = (FragmentToggleListener) context;
        }catch (ClassCastException e){}
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);

        progressDialog = new ProgressDialogCustom(getActivity());
        loginApiCall = new ApiCallHandler(getContext(), this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Payment");


        return view;
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public void onResponse(String response, String serviceType) {
        Log.i("onResponse", ""+response);
        // The dialog is dismissed before parsing, so it closes even if the JSON cannot be read.
        progressDialog.dismiss();

        try{
            JSONObject jsonMainObject = new JSONObject(response);
            int responseCode = jsonMainObject.getInt("response");
        }catch (JSONException e) {
            // A malformed body or a missing "response" key only prints a stack trace. No message
            // is shown to the user.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String serviceType) {

    }

}
