/*
 * Rates a finished ride in a bottom sheet and posts the rating with the remarks the user ticks.
 * setupDialog fills the rider's name and photo from the stored rider profile, sends a stop action
 * to PollForUpdates and listens for rating changes. Each rating change rebuilds the checkbox rows
 * from stored feedback options whose rating range covers the rounded-up rating. Submitting posts
 * the booking id, rating, joined remark codes, service type and rider id. Any reply that parses as
 * JSON closes the sheet, stores a new ride status and shows a thank-you dialog whose OK button
 * stores 101 and toggles the host fragment.
 */
package com.syvitra.fragments.Ride;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.FeedbackData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.PollForUpdates;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.CircularNetworkImageView;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateRide extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private RatingBar mRatingBar;
    private Button submitReviewBT;
    private LinearLayout feedbackCommentsCont;
    private ProgressDialogCustom progressDialog;
    private ApiCallHandler rateRideCall;
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Rebuilt on each rating change; entry j describes the row at child index j of
     * feedbackCommentsCont, and it is null before the first change.
     */
    ArrayList<FeedbackData> mCommentList;
    private CircularNetworkImageView riderPhotoIV;
    private TextView riderNameET;
    /**
     * Dismisses the fragment once the sheet reaches STATE_HIDDEN, for example after a swipe down.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_rate_ride, null);
        dialog.setContentView(contentView);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        this.bottomSheet = (View)contentView.getParent();

        riderNameET       = (TextView) contentView.findViewById(R.id.riderName);
        mRatingBar          = (RatingBar) contentView.findViewById(R.id.ratingBar);
        riderPhotoIV    =(CircularNetworkImageView) contentView.findViewById(R.id.riderPhoto);
        submitReviewBT      = (Button) contentView.findViewById(R.id.submitReview);
        feedbackCommentsCont    = (LinearLayout) contentView.findViewById(R.id.feedbackCommentsLL);

        submitReviewBT.setOnClickListener(this);
        // Each new rating, v, rebuilds the feedback rows, dropping any ticks made under the
        // previous rating.
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                loadFeedbackOptions(v);
            }
        });
        progressDialog= new ProgressDialogCustom(getActivity());
        RiderProfileData mRiderProfileData = new SharedPreferencesHandler(getContext()).readRiderProfile();
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height in pixels for the collapsed sheet.
        mBottomSheetBehavior.setPeekHeight(1800);

        rateRideCall= new ApiCallHandler(getContext(), this);
        // Delivery status polling is told to stop as soon as the sheet is set up, before any
        // rating is sent.
        Intent riderLocationPolling = new Intent(getContext(), PollForUpdates.class);
        riderLocationPolling.setAction("com.syvitra.madhatters.ACTION_STOP_DELIVERY_STATUS_POLLING");
        getContext().startService(riderLocationPolling);
        riderNameET.setText(mRiderProfileData.riderName);
        Log.i("UrlImageProfile3", ""+ mRiderProfileData.profileImageUrl);
        // The photo is fetched through the application's shared image loader.
        riderPhotoIV.setImageUrl(mRiderProfileData.profileImageUrl, SyvitraApplication.getInstance().getImageLoader());


        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.submitReview){
            // The progress dialog is shown before the request; onResponse and onError close it.
            progressDialog.show();
            String rideId = new SharedPreferencesHandler(getContext()).readRideStatus().rideID;
            HashMap<String,String> params = new HashMap<>();
            params.put("booking_id", rideId);
            // The float rating becomes text, for example 4.0f gives "4.0".
            params.put("rating", "" + mRatingBar.getRating());
            // Joined remark codes with a trailing comma, such as "A,C,"; an empty string when
            // nothing is ticked.
            params.put("comments", getSelectedComments().toString());
            params.put("serviceType", "Ride");
            params.put("riderId", new SharedPreferencesHandler(getContext()).readRideStatus().riderID);


            String API = "https://rides-api.example/rate_feedback.php";
            rateRideCall.postRequest(API,params,"rate_feedback.php");
        }
    }

    /**
     * Overridden with an empty body and no super call, so this fragment writes nothing to the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResponse(String response, String RequestTag) {
        Log.i("onResponse" , response);
        progressDialog.dismiss();
        try {
            // The reply is parsed only to check that it is JSON; its fields are never read, so any
            // JSON object counts as success, while a non-JSON reply is only logged and leaves the
            // sheet open.
            JSONObject json =  new JSONObject(response);


            dismiss();
            RideStatusData newRideStatus = new RideStatusData();
            // Each assignment overwrites the last, so 102 is what gets saved.
            newRideStatus.rideSatus = 108;
            newRideStatus.rideSatus = 101;
            newRideStatus.rideSatus = 102;
            new SharedPreferencesHandler(getContext()).saveRideStatus(newRideStatus);
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            alert.setTitle("Syvitra, your bike taxi!");
            alert.setMessage("Thank you for riding with us, wish you a good day ahead...");
            alert.setCancelable(false);
            // OK stores status 101 through the dialog's own context, then toggles the host with
            // 101 and then 1000001, in that order.
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.dismiss();
                    RideStatusData newRideStatus = new RideStatusData();
                    newRideStatus.rideSatus = 101;
                    new SharedPreferencesHandler(((Dialog) dialog).getContext()).saveRideStatus(newRideStatus);
                    mFragmentToggleListener.doFragmentToggle( newRideStatus.rideSatus);
                    mFragmentToggleListener.doFragmentToggle(1000001);

                }
            }).show();


        } catch (WindowManager.BadTokenException e) {

        } catch (JSONException e) {
            Log.i("onError" , e.getLocalizedMessage());
        }
    }

    @Override
    public void onError(String msg, String RequestTag) {
        // A failed request only logs and closes the progress dialog; the sheet stays open so the
        // user can submit again.
        Log.i("onError" , msg);

        progressDialog.dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }




    private void loadFeedbackOptions(float rating){
        // Rounds the rating up to a whole star, so 3.5 becomes 4.0 and 3.0 stays 3.0.
        float raintNew = (float) Math.ceil(Double.valueOf(rating));
        Log.i("ceil","" +raintNew);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        try{
            String feedbackOptions = new SharedPreferencesHandler(getContext()).readFeedbackOptions();
            JSONObject feedbackOptibj = new JSONObject(feedbackOptions);
            // Options are a JSON object holding a "Ride" array; each entry needs int
            // "min_rating_val" and "max_rating_val", "remark_text" and "remark_code".
            JSONArray feedcodes =  feedbackOptibj.getJSONArray("Ride");
            // Rows and mCommentList are reset together so index j means the same remark in both.
            feedbackCommentsCont.removeAllViews();
            mCommentList = new ArrayList<>();

            for(int i=0; i<feedcodes.length(); i++){
                 JSONObject JObj= feedcodes.getJSONObject(i);
                float minratrange = (float) JObj.getInt("min_rating_val");
                float maxratran = (float) JObj.getInt("max_rating_val");
                // Both bounds are inclusive; an entry with range 1 to 2 shows for ratings 0.5
                // through 2.0, since those round up to 1 or 2.
                if((raintNew >= minratrange) && (raintNew <= maxratran)){
                    FeedbackData newfb= new FeedbackData();
                    newfb.isSelected=false;
                    newfb.reason = JObj.getString("remark_text");
                    newfb.id = JObj.getString("remark_code") ;//send it like comments on post



                    Log.i("inflateOptions", i+"  "+newfb.reason);

                    // Inflated against the container for its layout params, but not attached until
                    // addView below.
                    View view = inflater.inflate(R.layout.stub_feedback, feedbackCommentsCont, false);


                    TextView statementTV = (TextView)view.findViewById(R.id.statementTV);
                    statementTV.setText(newfb.reason);
                    mCommentList.add(newfb);
                    feedbackCommentsCont.addView(view);
                    Log.i("inflateOptions", i+"  "+newfb.isSelected);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            Log.i("inflateOptions", ""+   e.getMessage());
        }
    }



    /**
     * Relies on each row holding a CheckBox with id checkBox and on mCommentList matching the row
     * order; checked rows add their remark code and a comma, so codes A, B, C with the first and
     * third ticked give "A,C,".
     */
    private String getSelectedComments(){
        int len = feedbackCommentsCont.getChildCount();
        String comments = "";
        for(int j=0; j<len; j++){
                View child = feedbackCommentsCont.getChildAt(j);
                CheckBox mCheckBox = (CheckBox)child.findViewById(R.id.checkBox);
                if(mCheckBox.isChecked()){
                    comments += mCommentList.get(j).id +",";
                }
        }
        return comments;
    }







}
