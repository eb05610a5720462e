/*
 * Bottom-sheet dialog where the user records a short voice memo, plays it back and then confirms a
 * delivery booking. setupDialog inflates the sheet, wires the click handlers and creates the
 * recorder, API handler and elapsed-time counter. Recording and playback share two flags,
 * isSpeakButtonLongPressed and isPlaying, which block each other and decide the label text.
 * Confirming checks a stored memo flag, uploads the cached memo file and posts the booking fields.
 * onResponse then either saves the new ride status and starts the polling service, or shows a
 * no-rider dialog. onPause stops recording and onStop releases the recorder and player.
 */
package com.syvitra.fragments.Delivery;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderAllotmentData;
import com.syvitra.FileUploadUtility;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Utills.AudioRecorder;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.Utills.TimeElapseCounter;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.TimeElapseListener;
import com.syvitra.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own view clicks, the booking API callbacks, and Handler messages passed to the file
 * upload.
 */
public class VoiceMemo extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener, Handler.Callback {
    private ImageView closeIV, recordIV, playIV;
    private View bottomSheet;
    private Button confirmMemoBT;
    private TextView labelTV;
    private RelativeLayout recordRl, playRL;
    private BottomSheetBehavior mBottomSheetBehavior;
    private static boolean newInstance;
    /**
     * True while a recording is in progress: startRecording sets it, stopRecording clears it, and
     * a tap on the record area picks start or stop from it.
     */
    private boolean isSpeakButtonLongPressed = false;
    private FragmentToggleListener mFragmentToggleListener;
    private SpinKitView recordSkv, playSkv;
    private Handler handler;
    private ProgressDialogCustom progressDialog;
    private TimeElapseCounter mTimeElapseCounter;
    /**
     * Request code that ties the permission result back to this request in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private boolean permissionToRecordAccepted = false;
    private String [] permissions = {Manifest.permission.RECORD_AUDIO};

    /**
     * Shared instance returned by getInstance, so every caller gets the same fragment once it has
     * been created.
     */
    private static VoiceMemo mThis;
    /**
     * Static allotment data, overwritten on each getInstance call; onResponse reads MerchantID
     * from it and createbookingApiRequest reads isFromGoogle.
     */
    private static RiderAllotmentData mRiderAllotmentData;


//    Media recorder
    private AudioRecorder mRecorder;
    private MediaPlayer mPlayer;

    private ApiCallHandler confirmBookingApiCall;
    /**
     * Always stores the passed allotment data, even when the existing instance is reused, so the
     * shared fragment works with the most recent caller's data.
     */
    public static VoiceMemo getInstance(RiderAllotmentData riderAllotmentData) {
        mRiderAllotmentData = riderAllotmentData;

        if (mThis == null) {
            mThis = new VoiceMemo();
            newInstance = false;
            Log.i("VoiceMemo!", "instantiated");
        } else {
            Log.i("VoiceMemo!", "passed");
        }

        return mThis;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.delivery_fragment_my_memo, null);
        dialog.setContentView(contentView);

        // The content view's parent is the bottom-sheet container, and its CoordinatorLayout
        // params carry the BottomSheetBehavior that the hide callback is attached to.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // When the user swipes the sheet fully hidden, the callback dismisses the dialog.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) contentView.getParent();

        progressDialog = new ProgressDialogCustom(getActivity());

        closeIV = contentView.findViewById(R.id.close);
        labelTV = contentView.findViewById(R.id.label);
        recordRl = contentView.findViewById(R.id.recordRL);
        playRL = contentView.findViewById(R.id.playRL);
        recordIV = contentView.findViewById(R.id.recordIV);
        playIV = contentView.findViewById(R.id.playIV);
        confirmMemoBT = contentView.findViewById(R.id.confirmMemo);
        recordSkv = contentView.findViewById(R.id.recordSKV);
        playSkv = contentView.findViewById(R.id.playSKV);

        closeIV.setOnClickListener(this);
        playRL.setOnClickListener(this);
        recordRl.setOnClickListener(this);
        confirmMemoBT.setOnClickListener(this);

        handler = new Handler(this);
        mRecorder = new AudioRecorder(getContext());
        confirmBookingApiCall = new ApiCallHandler(getContext(), this);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Large peek height in pixels, so the collapsed state shows as much of the sheet as the
        // screen allows.
        mBottomSheetBehavior.setPeekHeight(3500);

        // A single counter serves both modes: each tick reads isPlaying to choose between the
        // playing and recording label.
        mTimeElapseCounter = new TimeElapseCounter(new TimeElapseListener() {
            @Override
            public void onTimeElapse(String time) {
                Log.i("onTimeElapse", time);
                if (isPlaying)
                    labelTV.setText("Playing voice memo " + time);
                else
                    labelTV.setText("Recording voice memo " + time);
            }

            @Override
            public void onCounterEnded() {

            }
        });

        // If the activity does not implement the toggle listener, the field stays null and the
        // close button skips the fragment toggle.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {}

//        Runtime permission request only applies from Marshmallow on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for microphone access only when it is not already granted.
            if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, REQUEST_RECORD_AUDIO_PERMISSION);
            }
        }

        // Ride status 154 or above hides the confirm button. This is the same lower bound that
        // canRecordVoiceMemo uses to block recording.
        if ( new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus >= 154)
            confirmMemoBT.setVisibility(View.GONE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO_PERMISSION:
                // Only RECORD_AUDIO is requested, so the first grant result is the one that
                // matters.
                permissionToRecordAccepted  = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }

    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Only the hidden state acts; dragging and the other states are ignored.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }

    };

    @Override
    public void onPause() {
        super.onPause();
        // Ends any recording in progress when the sheet loses the foreground; stopRecording does
        // nothing if no recording is running.
        stopRecording();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("VoiceMemo", "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Frees the recorder and any player once the fragment is no longer visible.
        mRecorder.releaseResources();
        stopPlaying();
    }


    @Override
    public void onClick(View view) {
        switch ( view.getId()) {
            case R.id.close: {
                        dismiss();
                        // The sheet closes first. With no stored POI id, the activity toggles to
                        // the fragment for the current ride status; otherwise a local broadcast
                        // asks for a similar-merchant choice for that POI.
                        if ( new SharedPreferencesHandler(getContext()).readLastPoiId().isEmpty()) {
//                            No stored POI: toggle the fragment for the current ride status
                            if ( mFragmentToggleListener != null )
                                mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
                        } else {
//                            A POI is stored: ask for the similar merchant selection
                            Intent i = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                            i.putExtra("poiID", new SharedPreferencesHandler(getContext()).readLastPoiId());
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
                        }
                    }
                    break;
            case R.id.confirmMemo:
                        // The booking is sent only when a voice memo is marked as recorded in the
                        // stored ride status.
                        if ( validateMemo())
                            createbookingApiRequest();
                        break;
            case R.id.playRL: {
                        // The same area starts playback, or stops it while it is playing.
                        if ( isPlaying )
                            stopPlaying();
                        else
                            startPlaying();
                    }
                    break;
                    case R.id.recordRL:
                        // The first tap starts recording and the next tap stops it.
                        if ( !isSpeakButtonLongPressed)
                            startRecording();
                        else
                            stopRecording();
                        break;
        }
    }

    @Override
    public void onResponse(String response, String deliveryPostTag) {
        Log.i("onResponseDeliv", ""+response);
        progressDialog.dismiss();

        try {
            JSONObject jsonObject = new JSONObject(response);
            // If a key is missing, the parse throws and the catch below only logs it, so the sheet
            // stays open with the progress dialog already dismissed.
            if ( jsonObject.getInt("response") == 1 ) {
                String rideID = jsonObject.getString("booking_id");
                String otp = jsonObject.getString("otp");
                RideStatusData statusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                // 153 is below the 154 to 166 range, so recording and the confirm button are still
                // allowed at this status.
                statusData.rideSatus = 153;
                statusData.rideID = rideID;
                statusData.otp_customerRequest = otp;
                statusData.selectedMerchantID = mRiderAllotmentData.MerchantID;

                new SharedPreferencesHandler(getContext()).saveRideStatus(statusData);

                // Starts the foreground service in its distribution-polling mode once the booking
                // exists.
                Intent intent = new Intent( getContext(), ForegroundService_Distribution.class);
                intent.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                getContext().startService(intent);

                dismiss();

//                Announce that the booking was initiated
                Intent broadcastAct = new Intent("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED");
                broadcastAct.putExtra( "rideID", rideID);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastAct);
            } else {
//                No rider found
                dismiss();
                // Any response value other than 1 closes the sheet and shows the no-rider message.
                showNoRiderDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String errorResponse, String errorTag) {
        Log.i("onError", ""+errorResponse);
        // Dismisses the progress dialog so the user can retry with the confirm button.
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }

    /**
     * Requires a context and a valid stored start address. Otherwise the progress dialog is
     * dismissed and nothing is sent.
     */
    private void createbookingApiRequest() {
        progressDialog.show();
        RideStatusData statusData = new SharedPreferencesHandler(getContext()).readRideStatus();

        if ( getContext() != null && GlobalMethods.isValidAddress(statusData.Start_address)) {
            progressDialog.show();
            Log.i("startRecording",""+ "memoVoice.mp3");
            // The memo file is read from the cache directory under the fixed name memoVoice.mp3,
            // which this class also uses for playback.
            File voiceFile = new File(getContext().getCacheDir().getAbsolutePath()+"/" + "memoVoice.mp3");
            Log.i("startRecording",voiceFile.getAbsolutePath());
            FileUploadUtility.doFileUpload(voiceFile.getAbsolutePath(), handler);

            // The "" + prefix turns numeric and boolean status fields into strings. Fields without
            // it are put in as they are stored.
            HashMap params = new HashMap<>();
            params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
            params.put("start_address", "" + statusData.Start_address);
            params.put("start_lat", "" + statusData.Start_lat);
            params.put("start_lon", statusData.Start_lon);
            params.put("start_provider", statusData.Start_Provider);
            params.put("start_accuracy", "" + statusData.Start_Accuracy);

            params.put("end_address", "" + statusData.End_address);
            params.put("end_lat", statusData.End_lat);
            params.put("end_lon", statusData.End_lon);
            params.put("end_provider", "" + statusData.End_Provider);
            params.put("end_accuracy", "" + statusData.End_Accuracy);

            params.put("is_paid", "" + statusData.isBillPaid);

            params.put("merchant_category", ""+statusData.selectedMerchantCategory);
            params.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));
            params.put("is_from_google", "" + mRiderAllotmentData.isFromGoogle);

            // The last argument is the tag passed with the request, set to the script's name.
            confirmBookingApiCall.postRequest("https://booking-api.example/book_ride_new4_test.php", params, "book_ride_new4_test.php");
        } else {
            progressDialog.dismiss();
        }

    }

    /**
     * A non-cancelable dialog that greets the customer by stored name; its Ok button only closes
     * it.
     */
    private void showNoRiderDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Flooded with bookings");

        String msg = "Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName +
                "\n\nWe are flooded with bookings in your area. Please try again after some time.\n\nYou can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request.";
        alertDialog.setMessage(msg);

        alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private boolean validateMemo() {
        // Only the stored hasVoiceMemo flag is checked, not whether the memo file exists.
        boolean isVoiceMemo = new SharedPreferencesHandler(getContext()).readRideStatus().hasVoiceMemo;
        if ( isVoiceMemo ) {
            return true;
        }
        Toast.makeText(getContext(), "Please record a voice memo to proceed, or tap close to exit...", Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // Returns false for every message, so messages from the upload are left to the Handler's
        // own handling.
        return false;
    }

//    Play voice memo
    private boolean isPlaying = false;
    public void startPlaying() {
        Log.i("startRecording",""+ "memoVoice.mp3");
        // Plays the same cached file that the confirm step uploads.
        File voiceFile = new File(getContext().getCacheDir().getAbsolutePath()+"/" + "memoVoice.mp3");
        Log.i("startRecording",voiceFile.getAbsolutePath());
        String fileName = voiceFile.getAbsolutePath();
        FileUploadUtility.doFileUpload("memoVoice.mp3", handler);

        playSkv.setVisibility(View.VISIBLE);
        // The counter and spinner start before the player is prepared, so the label begins
        // counting right away.
        mTimeElapseCounter.startTimer(Calendar.getInstance().getTimeInMillis());
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(fileName);
            mPlayer.prepare();
            mPlayer.start();
            isPlaying = true;
            recordIV.setImageResource(R.drawable.ic_record_inactive);
            playIV.setImageResource(R.drawable.ic_stop);
        } catch (IOException e) {
            Log.e("startPlaying", "prepare() failed");
        }

        // When playback ends naturally, the flag, icons, spinner, counter and label are reset just
        // as stopPlaying does. The player itself is not released here.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playSkv.setVisibility(View.INVISIBLE);
                mTimeElapseCounter.stopTimer();
                isPlaying = false;
                recordIV.setImageResource(R.drawable.ic_record_active);
                playIV.setImageResource(R.drawable.ic_play_active);
                labelTV.setText("Voice memo recorded. You can play to review it and confirm, or record a new memo...");
            }
        });
    }

    public void stopPlaying() {
        // Does nothing when no player exists. Otherwise it releases the player and clears the
        // reference, so the next play creates a new one.
        if ( mPlayer != null ) {
            mPlayer.release();
            mPlayer = null;
            isPlaying = false;
            recordIV.setImageResource(R.drawable.ic_record_active);
            playIV.setImageResource(R.drawable.ic_play_active);
            playSkv.setVisibility(View.INVISIBLE);
            mTimeElapseCounter.stopTimer();
            labelTV.setText("Voice memo recorded. You can play to review it and confirm, or record a new memo...");
        }
    }

    private void startRecording() {
        Log.i("startRecording", ""+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
//        Abort the process incase we have already created the delivery request
        if (!canRecordVoiceMemo() ) {
            Toast.makeText(getContext(), "You have already updated a Voice Memo for this delivery request...", Toast.LENGTH_LONG).show();
            return;
        }

        if (isPlaying ) {
            Toast.makeText(getContext(), "Playing memo recording, please wait...", Toast.LENGTH_LONG).show();
            return;
        }

        // This check keeps a second start from restarting a recording that is already running.
        if (!isSpeakButtonLongPressed) {
            isSpeakButtonLongPressed = true;

            mTimeElapseCounter.startTimer(Calendar.getInstance().getTimeInMillis());

            recordSkv.setVisibility(View.VISIBLE);

            try {
                Log.i("startRecording", "called");
                mRecorder.startRecording();
                playIV.setImageResource(R.drawable.ic_play_inactive);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopRecording() {
        // Does nothing unless a recording is running, which is why onPause can call it at any
        // time.
        if (isSpeakButtonLongPressed) {
            isSpeakButtonLongPressed = false;

            mTimeElapseCounter.stopTimer();

            mRecorder.stopRecording();
            playIV.setImageResource(R.drawable.ic_play_active);
            // After any stop, the play icon is enabled and the label invites review, whatever the
            // recorded length.
            labelTV.setText("Voice memo recorded. You can play to review it and confirm, or record a new memo...");

            recordSkv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Blocks recording for ride statuses from 154 to 166 inclusive. For example, 160 returns
     * false, while 153 and 167 return true.
     */
    private boolean canRecordVoiceMemo() {
        int rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus;
        if ( rideStatus >= 154
                && rideStatus
                <= 166)
            return false;
        else
            return true;
    }

    /**
     * Hold-to-record release handler: it passes the event to the view, then stops recording when
     * the finger lifts. It returns false so other handlers still get the event.
     */
    private View.OnTouchListener speakTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            v.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                stopRecording();
            }
            return false;
        }
    };

    /**
     * Starts recording on a long press and returns true, which consumes the press so a normal
     * click does not also fire.
     */
    private View.OnLongClickListener speakHoldListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            startRecording();
            return true;
        }
    };
}
