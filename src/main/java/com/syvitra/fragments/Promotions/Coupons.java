/*
 * Shows the coupons screen: onCreateView inflates the coupons layout, sets the action bar title,
 * and prepares a progress dialog and an ApiCallHandler that reports back to this fragment through
 * onResponse and onError.
 */
package com.syvitra.fragments.Promotions;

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

public class Coupons extends Fragment implements View.OnClickListener, ApiResponseListener {
    private FragmentToggleListener mLoginToggleListener;
    private ApiCallHandler loginApiCall;
    private ProgressDialogCustom progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // If the host activity does not implement FragmentToggleListener, the cast fails, the
            // exception is swallowed and the listener stays null.
            mLoginToggleListener = (FragmentToggleListener) context;
        }catch (ClassCastException e){}
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_coupons,container, false);
        progressDialog=new ProgressDialogCustom(getActivity());

        // The handler is given this fragment as its listener, so the result of any request made
        // through it arrives in onResponse or onError below.
        loginApiCall=new ApiCallHandler(getContext(), this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Coupons");
        return view;
    }


    @Override
    public void onClick(View v) {
        v.getId();

    }
    @Override
    public void onResponse(String response, String requestCode) {
        Log.i("onResponse",""+response);
        // The dialog is dismissed before parsing, so it closes even when the body is not valid
        // JSON.
        progressDialog.dismiss();

        try {
            JSONObject responseJO=new JSONObject(response);
            // A body that is not a JSON object, or that has no integer response field, throws
            // JSONException, which is printed and otherwise ignored.
            responseJO.getInt("response");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String error, String requestCode) {

    }
}
