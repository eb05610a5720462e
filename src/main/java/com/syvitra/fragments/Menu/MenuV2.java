/*
 * Shows a menu whose row of icons drives a ViewPager. The profile, history, privacy and terms
 * icons switch pages through setFragmentPosition, which also resets and then highlights the icon
 * and label styling. The rate, share and logout icons act directly: they open the store listing,
 * open a share chooser, or clear stored data and go to Login. The fragment listens for
 * ApiCallHandler results, and both the response and error callbacks dismiss the progress dialog.
 */
package com.syvitra.fragments.Menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Login;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuV2 extends Fragment implements View.OnClickListener, ApiResponseListener {

    private ViewPager mPager;

    /**
     * PROFILE to TERMS are passed straight to setCurrentItem as page indices. Rate, share and
     * logout are handled directly in onClick instead of switching pages.
     */
    private final int PROFILE = 0;
    private final int HISTORY = 1;
    private final int PRIVACY = 2;
    private final int TERMS = 3;
    private final int RATE = 4;
    private final int SHARE = 5;
    private final int LOGOUT = 6;
    /**
     * Records the page index last passed to the pager.
     */
    int newAdapterPosition = 0;

    private CircleImageView profileIV, historyIV, privacyIV, termsIV, rateIV, shareIV, logoutIV;
    private TextView profileTV, historyTV, privacyTV, termsTV, rateTV, shareTV, logoutTV;
    /**
     * The adapter is built with the child fragment manager so its pages are nested within this
     * fragment's lifecycle.
     */
    private MenuV2Adapter mAdapter;

    private ApiCallHandler notificationsApiCall;
    private ProgressDialogCustom progressDialog;
    private FragmentToggleListener mLoginToggleListener;


    public MenuV2(){}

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
        View view = inflater.inflate(R.layout.menu_v2, container, false);

        mPager = (ViewPager)view.findViewById(R.id.viewPager);
        profileIV = (CircleImageView)view.findViewById(R.id.profileIV);
        historyIV = (CircleImageView)view.findViewById(R.id.historyIV);
        privacyIV = (CircleImageView)view.findViewById(R.id.privacyIV);
        termsIV = (CircleImageView)view.findViewById(R.id.termsIV);
        rateIV = (CircleImageView)view.findViewById(R.id.rateIV);
        shareIV = (CircleImageView)view.findViewById(R.id.shareIV);
        logoutIV = (CircleImageView)view.findViewById(R.id.logoutIV);

        profileTV = (TextView)view.findViewById(R.id.profileTV);
        historyTV = (TextView)view.findViewById(R.id.historyTV);
        privacyTV = (TextView)view.findViewById(R.id.privacyTV);
        termsTV = (TextView)view.findViewById(R.id.termsTV);
        rateTV = (TextView)view.findViewById(R.id.rateTV);
        shareTV = (TextView)view.findViewById(R.id.shareTV);
        logoutTV = (TextView)view.findViewById(R.id.logoutTV);

        profileIV.setOnClickListener(this);
        historyIV.setOnClickListener(this);
        privacyIV.setOnClickListener(this);
        termsIV.setOnClickListener(this);
        rateIV.setOnClickListener(this);
        shareIV.setOnClickListener(this);
        logoutIV.setOnClickListener(this);


        // Passing this as the listener routes call results back to onResponse and onError.
        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Rate Card");

        /**
         * Set View Pager
         */
        mAdapter = new MenuV2Adapter(getChildFragmentManager());
        // The adapter is set before the first setFragmentPosition call so the pager has pages to
        // select.
        mPager.setAdapter(mAdapter);


        // The screen opens on the profile page with its icon and label highlighted.
        setFragmentPosition(PROFILE);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The four page icons map to their page constants. The other three icons run their
            // actions inline below.
            case R.id.profileIV:
                setFragmentPosition(PROFILE);
                break;
            case R.id.historyIV:
                setFragmentPosition(HISTORY);
                break;
            case R.id.privacyIV:
                setFragmentPosition(PRIVACY);
                break;
            case R.id.termsIV:
                setFragmentPosition(TERMS);
                break;
            case R.id.rateIV:
                /**
                 * Rate Application
                 */
                Uri uri = Uri.parse("market://details?id=com.syvitra");
                // ACTION_VIEW on the market URI opens an installed store app. When no app can
                // handle it, ActivityNotFoundException is caught and a toast is shown.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Log.i("Toast!", "rate");
                    Toast.makeText(getContext()," unable to find market app", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.shareIV:
                /**
                 * Share App
                 */
                try {
                    // A plain-text ACTION_SEND carries a subject and a body with the store link.
                    // createChooser asks the user to pick the target app. Any exception here is
                    // caught, so the click leaves the menu as it is.
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareBody = "";
                    String shareSub = "Syvitra, Your bike taxi";
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                    shareBody = "\nLet me recommend you this application\n\n";
                    shareBody = shareBody + "https://play.google.com/store/apps/details?id=com.syvitra" + "\n\n";
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(shareIntent, "Choose one"));
                } catch(Exception e) {
                }
                break;
            case R.id.logoutIV:
                // Stored data is cleared before the activity ends. finish() only schedules the
                // activity's end, so getContext() still gives a context for starting Login.
                new SharedPreferencesHandler(getContext()).clearAllData();
                getActivity().finish();
                startActivity(new Intent(getContext(), Login.class));
                break;
        }
    }


    @Override
    public void onResponse(String response, String serviceType) {
        // The dialog is dismissed before parsing, so it closes even when the body is malformed.
        // Invalid JSON, or a missing or non-integer "response" key, shows the error toast.
        Log.i("onResponse", ""+response);
        progressDialog.dismiss();

        try{
            JSONObject jsonMainObject = new JSONObject(response);
            int responseCode = jsonMainObject.getInt("response");
        }catch (JSONException e) {
            Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String serviceType) {
        // Failures are only logged, and the dialog is dismissed so the screen is not left blocked.
        Log.i("onError", ""+error);
        progressDialog.dismiss();
    }


    /**
     * Switches the pager page and highlights the selected menu icon
     */
    private void setFragmentPosition(int clickedPosition){
        Log.i("ListingToggle", "received: "+clickedPosition);
        // The index is stored, then the pager moves to it.
        newAdapterPosition = clickedPosition;
        mPager.setCurrentItem(newAdapterPosition);

        /**
         * Resetting text colors and scaling icons down
         */
        profileTV.setTextColor(Color.parseColor("#000000"));
        // All seven labels are reset to the default colour before one is highlighted.
        historyTV.setTextColor(Color.parseColor("#000000"));
        privacyTV.setTextColor(Color.parseColor("#000000"));
        termsTV.setTextColor(Color.parseColor("#000000"));
        rateTV.setTextColor(Color.parseColor("#000000"));
        shareTV.setTextColor(Color.parseColor("#000000"));
        logoutTV.setTextColor(Color.parseColor("#000000"));

        // Only the four page icons are reset. A zero-length identity scale with fillAfter replaces
        // any earlier scaleUp and returns the icon to normal size.
        scaleDown(profileIV);
        scaleDown(historyIV);
        scaleDown(privacyIV);
        scaleDown(termsIV);

        /**
         * Highlighting the selected item's text and scaling its icon up
         */
        if(clickedPosition == PROFILE){
            // Only the four page positions are highlighted. Any other value leaves every label and
            // icon in its reset state.
            scaleUp(profileIV);
            profileTV.setTextColor(Color.parseColor("#ff0000"));
        }else if(clickedPosition == HISTORY){
            scaleUp(historyIV);
            historyTV.setTextColor(Color.parseColor("#ff0000"));
        }else if(clickedPosition == PRIVACY){
            scaleUp(privacyIV);
            privacyTV.setTextColor(Color.parseColor("#ff0000"));
        }else if(clickedPosition == TERMS){
            scaleUp(termsIV);
            termsTV.setTextColor(Color.parseColor("#ff0000"));
        }

    }


    private void scaleUp(View view) {
        // Scales from 0.9 to 1.3 around the view's left-bottom corner (pivot x 0, y 1.0 of its own
        // size), so it grows up and to the right. For example, a 40 px icon ends drawn at 52 px.
        Animation anim = new ScaleAnimation(
                0.9f, 1.3f, // Start and end values for the X axis scaling
                0.9f, 1.3f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1.0f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        // The highlight animation runs for 100 ms.
        anim.setDuration(100);
        view.startAnimation(anim);
    }
    private void scaleDown(View view) {
        // Scaling from 1.0 to 1.0 with zero duration does not animate. It replaces the running or
        // filled-after animation, so the view snaps back to its normal size.
        Animation anim = new ScaleAnimation(
                1.0f, 1.0f, // Start and end values for the X axis scaling
                1.0f, 1.0f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1.0f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(0);
        view.startAnimation(anim);
    }
    private void blinkAnim(View view){
        // Plays the blink animation resource once on the given view.
        Animation startAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        view.startAnimation(startAnimation);
    }
}
