/*
 * A bottom sheet where the user records a voice memo, plays it back and confirms a delivery
 * booking. Recording goes through AudioRecorder and playback through a MediaPlayer on the cache
 * file memoVoice.mp3. The flags isSpeakButtonLongPressed and isPlaying decide what each tap does,
 * and the TimeElapseCounter uses isPlaying to choose its label text. Confirming runs validateMemo,
 * then createbookingApiRequest, and the ApiCallHandler answers through onResponse or onError. The
 * ride status stored by SharedPreferencesHandler decides whether recording and confirming are
 * offered, and a successful booking writes that status back.
 */
package com.syvitra.fragments.Delivery.OrderFullFillment;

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

/// <summary>
/// Displays voice recording options for the user
/// 1. Records Voice Memos
/// 2. Plays back the previously recorded voice memos
/// </summary>

public class ViewVoiceMemo extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener, Handler.Callback {

    /**
     * True from the moment a recording starts until stopRecording runs, so a tap on the record
     * area either starts or stops recording, and onPause knows whether there is anything to stop.
     */
    private boolean isSpeakButtonLongPressed = false;
    private RelativeLayout recordRl;
    private RelativeLayout playRL;
    private ImageView closeIV;
    private ImageView recordIV;
    private ImageView playIV;
    private Button confirmMemoBT;
    private SpinKitView recordSkv;
    private SpinKitView playSkv;
    /**
     * Set from the result of the runtime permission request for recording audio.
     */
    private boolean permissionToRecordAccepted = false;
    private String [] permissions = {Manifest.permission.RECORD_AUDIO};
    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet = null;
    private TextView labelTV;
    private AudioRecorder mRecorder;
    private TimeElapseCounter mTimeElapseCounter;
    private MediaPlayer mPlayer;
    /**
     * Holds the one shared instance handed out by getInstance; onDestroy clears it so the next
     * call builds a new fragment.
     */
    private static boolean newInstance;
    private ApiCallHandler confirmBookingApiCall;
    private static ViewVoiceMemo mThis;
    /**
     * Static, so it is replaced on every getInstance call, even when the existing fragment is
     * reused; the booking request reads MerchantID and isFromGoogle from it.
     */
    private static RiderAllotmentData mRiderAllotmentData;
    private ProgressDialogCustom progressDialog;
    private FragmentToggleListener mFragmentToggleListener;
    private Handler handler;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;

    /**
     * Reuses the cached fragment when one exists and only swaps in the new allotment data. For
     * example, two calls with different data return the same object, and both use the second data
     * set.
     */
    public static ViewVoiceMemo getInstance(RiderAllotmentData riderAllotmentData){
        mRiderAllotmentData = riderAllotmentData;

        if(mThis==null){
            mThis = new ViewVoiceMemo();
            newInstance = false;
            Log.i("VoiceMemo!", "instantiated");
        }else{
            Log.i("VoiceMemo!", "passed");
        }

        return mThis;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        // Builds the sheet's content here rather than in onCreateView, so every view reference
        // below is set only once the dialog has been set up.
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.delivery_fragment_my_memo, null);
        dialog.setContentView(contentView);

        // The inflated view's parent is the bottom sheet container, whose CoordinatorLayout
        // behavior is the BottomSheetBehavior that the hide callback is attached to.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) contentView.getParent();

        progressDialog = new ProgressDialogCustom(getActivity());

        //UI Initialisations
        closeIV = (ImageView) contentView.findViewById(R.id.close);
        labelTV = (TextView) contentView.findViewById(R.id.label);
        recordRl = (RelativeLayout) contentView.findViewById(R.id.recordRL);
        playRL = (RelativeLayout) contentView.findViewById(R.id.playRL);
        recordIV = (ImageView) contentView.findViewById(R.id.recordIV);
        playIV = (ImageView) contentView.findViewById(R.id.playIV);
        confirmMemoBT = (Button) contentView.findViewById(R.id.confirmMemo);
        recordSkv = (SpinKitView) contentView.findViewById(R.id.recordSKV);
        playSkv = (SpinKitView) contentView.findViewById(R.id.playSKV);

        closeIV.setOnClickListener(this);
        playRL.setOnClickListener(this);
        recordRl.setOnClickListener(this);
        confirmMemoBT.setOnClickListener(this);
        handler = new Handler(this);
        mRecorder = new AudioRecorder(getContext());
        confirmBookingApiCall = new ApiCallHandler(getContext(), ViewVoiceMemo.this);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is given in pixels.
        mBottomSheetBehavior.setPeekHeight(3500);

        //Time counter for reporting recording/playing time to UI
        mTimeElapseCounter = new TimeElapseCounter(new TimeElapseListener() {
            @Override
            public void onTimeElapse(String timeElapsed) {
                Log.i("onTimeElapse", timeElapsed);
                if(isPlaying){
                    labelTV.setText("Playing voice memo " + timeElapsed);
                }else{
                    labelTV.setText("Recording voice memo " + timeElapsed);
                }
            }

            @Override
            public void onCounterEnded() {

            }
        });


        // The cast fails when the host activity does not implement FragmentToggleListener; the
        // listener then stays null, and the close handler checks for that.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
            //Current Activity does not implement the FragmentToggleListener interface
        }

        // Request for Permissions
        if (Build.VERSION.SDK_INT >= 23) {
            // Runtime permission checks exist only from API 23, so older versions skip the
            // request.
            if(getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(permissions, REQUEST_RECORD_AUDIO_PERMISSION);
            }
        }

        //If booking is already requested, then disable "Confirm Booking" option
        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
        RideStatusData rideStatusData = sharedPreferencesHandler.readRideStatus();

        // A stored status of 154 or above hides the confirm button for the whole life of this
        // sheet, because the check runs only while the dialog is set up.
        if(rideStatusData.rideSatus >= 154){
            confirmMemoBT.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // An empty results array, which Android sends when the request is interrupted, counts
            // as denied.
            permissionToRecordAccepted  = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops an ongoing recording when the sheet leaves the foreground; stopRecording does
        // nothing if no recording is running.
        stopRecording();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("VoiceMemo", "onResume");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cached instance only if it still points at this fragment, so a newer instance
        // is never dropped by an older one being destroyed.
        if(mThis == this){
            mThis = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Frees the recorder and any player each time the sheet stops, which also covers a player
        // left open after playback completed.
        mRecorder.releaseResources();
        stopPlaying();
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            // Swiping the sheet fully down dismisses the fragment instead of leaving a hidden,
            // empty dialog.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };


    private View.OnTouchListener speakTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            view.onTouchEvent(motionEvent);
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                stopRecording();
            }

            return false;
        }
    };

    private View.OnLongClickListener speakHoldListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            startRecording();
            return true;
        }
    };

    @Override
    public void onClick(View view) {
        // Routes taps by view id: close, record toggle, play toggle and confirm.
        switch (view.getId()){
            case R.id.close:
                // Dismisses first, then passes the current stored ride status to the host so it
                // can switch to the matching fragment.
                dismiss();
                if(mFragmentToggleListener != null){
                    mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
                }
                break;
            case R.id.recordRL:
                // Tapping the record area starts a recording when none is running and stops the
                // current one otherwise.
                if(!isSpeakButtonLongPressed){
                    startRecording();
                }else{
                    stopRecording();
                }

                break;
            case R.id.playRL:
                // Play works as a toggle in the same way, driven by isPlaying.
                if(isPlaying){
                    stopPlaying();
                }else{
                    startPlaying();
                }

                break;
            case R.id.confirmMemo:
                // Nothing is sent unless validateMemo passes; it shows its own message when it
                // fails.
                if(validateMemo()){
                    createbookingApiRequest();
                }
                break;
        }
    }

    @Override
    public void onResponse(String serverResponse, String callBackTag) {

        Log.i("onResponseDeliv", "" + serverResponse);
        // The progress dialog is closed before parsing, so it also goes away when the JSON turns
        // out to be malformed.
        progressDialog.dismiss();

        try {
            JSONObject jsonResponse = new JSONObject(serverResponse);

            // Any response value other than 1 closes the sheet and shows the no-rider dialog. A
            // missing booking_id or otp on the success path throws JSONException, which is only
            // logged, so the sheet stays open.
            if(jsonResponse.getInt("response") == 1){
                //Booking request created successfully...
                String bookingID = jsonResponse.getString("booking_id");
                String rideOTP = jsonResponse.getString("otp");

                SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());

                //Booking has been initiated update rideStatus to 153  to indicate initiation
                RideStatusData rideStatusData = sharedPreferencesHandler.readRideStatus();
                // Sets the stored status to 153, saves the booking id, OTP and merchant, and
                // writes it all back before the service starts, so anything that reads the stored
                // status afterwards sees the new booking.
                rideStatusData.rideSatus = 153;
                rideStatusData.rideID = bookingID;
                rideStatusData.otp_customerRequest = rideOTP;
                rideStatusData.selectedMerchantID = mRiderAllotmentData.MerchantID;
                sharedPreferencesHandler.saveRideStatus(rideStatusData);

                //Start the background service
                Intent startDistribService = new Intent(getContext(), ForegroundService_Distribution.class);
                startDistribService.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                getContext().startService(startDistribService);

                // The sheet is dismissed before the broadcast goes out, so the receivers switch to
                // the new ride once this sheet is already closed.
                dismiss();
                Intent rideBookingIntent = new Intent("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED");
                rideBookingIntent.putExtra("rideID", bookingID);
                //Notify fragment containers to shift focus the newly created ride request
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(rideBookingIntent);

            }else{
                dismiss();
                showNoRiderDialog();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String callBackTag) {
        Log.i("onError", "" + error);
        // On a network error only the progress dialog closes; the sheet stays open so the user can
        // tap confirm again.
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }

    private void createbookingApiRequest(){

        progressDialog.show();
        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
        RideStatusData rideStatusData = sharedPreferencesHandler.readRideStatus();

        // An invalid start address ends the request silently, with only the progress dialog closed
        // and no message shown.
        if(getContext() == null || !GlobalMethods.isValidAddress(rideStatusData.Start_address)){
            progressDialog.dismiss();
            return;
        }

        progressDialog.show();

        Log.i("startRecording", ""+"memoVoice.mp3");
        // Uses the same cache file path as startPlaying, so the file uploaded is the one the user
        // last reviewed.
        File file=new File(getContext().getCacheDir().getAbsolutePath()+ "/memoVoice.mp3");
        Log.i("startRecording", file.getAbsolutePath() );

        //Start the file upload with the destination
        FileUploadUtility.doFileUpload(file.getAbsolutePath(), handler);

        // Most values are turned into strings by prefixing an empty string; start_lon,
        // start_provider, end_lat and end_lon are put in as they are.
        HashMap dataToSend = new HashMap<>();

        dataToSend.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
        dataToSend.put("start_address", "" + rideStatusData.Start_address);
        dataToSend.put("start_lat", "" + rideStatusData.Start_lat);
        dataToSend.put("start_lon", rideStatusData.Start_lon);
        dataToSend.put("start_provider", rideStatusData.Start_Provider);
        dataToSend.put("start_accuracy", "" + rideStatusData.Start_Accuracy);
        dataToSend.put("end_address", "" + rideStatusData.End_address);
        dataToSend.put("end_lat", rideStatusData.End_lat);
        dataToSend.put("end_lon", rideStatusData.End_lon);
        dataToSend.put("end_provider", "" + rideStatusData.End_Provider);
        dataToSend.put("end_accuracy", "" + rideStatusData.End_Accuracy);
        dataToSend.put("is_paid", ""+rideStatusData.isBillPaid);
        dataToSend.put("merchant_category", "" + rideStatusData.selectedMerchantCategory);
        dataToSend.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));
        dataToSend.put("is_from_google", "" + mRiderAllotmentData.isFromGoogle);
        confirmBookingApiCall.postRequest("https://api.example/book_ride_new4_test.php", dataToSend, "book_ride_new4_test.php");
    }

    private void showNoRiderDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through its Ok button, which does nothing
        // more.
        builder.setCancelable(false);
        builder.setTitle("Flooded with bookings");
        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());

        builder.setMessage("Dear " + sharedPreferencesHandler.readCustomerProfile().customerName + "\n\n" +
                "We are flooded with bookings in your area. Please try again after some time.\n\n" +
                "You can browse the map for available riders, you can tap on the green bikes to book. " +
                "We regret the delay in responding to your request.");

        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false means a message sent to this handler, such as one from the file upload,
        // is not treated as handled here.
        return false;
    }

    /**
     * Passes only when the stored ride status has hasVoiceMemo set; the flag is read from
     * preferences, not from checking the cache file.
     */
    private boolean validateMemo(){

        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
        RideStatusData rideStatusData = sharedPreferencesHandler.readRideStatus();

        //Confirming is allowed only once a voice memo has been recorded
        if(rideStatusData.hasVoiceMemo){
            return true;
        }

        Toast.makeText(getContext(), "Please record a voice memo to proceed, or tap close to exit...", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * True from a successful start of playback until completion or stopPlaying. startRecording
     * refuses to record while it is set, and the timer label reads it.
     */
    private boolean isPlaying = false;
    public void startPlaying() {

        Log.i("startRecording", ""+"memoVoice.mp3");
        File file=new File(getContext().getCacheDir().getAbsolutePath()+"/memoVoice.mp3");
        Log.i("startRecording", file.getAbsolutePath() );
        String path = file.getAbsolutePath();

        //Start the file upload with the destination
        FileUploadUtility.doFileUpload("memoVoice.mp3", handler);

        // The spinner and timer start before prepare; if prepare fails, the catch block below
        // undoes both.
        playSkv.setVisibility(View.VISIBLE);
        mTimeElapseCounter.startTimer(Calendar.getInstance().getTimeInMillis());
        //Setup audio player
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();

            // isPlaying is set only after start() returns, so after a failed prepare the next tap
            // on play tries again instead of stopping.
            isPlaying = true;
            recordIV.setImageResource(R.drawable.ic_record_inactive);
            playIV.setImageResource(R.drawable.ic_stop);
        } catch (IOException e) {
            Log.e("startPlaying", "prepare() failed");
            playSkv.setVisibility(View.INVISIBLE);
            mTimeElapseCounter.stopTimer();
            Toast.makeText(getContext(), "Unable to play the voice memo, please record it again...", Toast.LENGTH_LONG).show();
        }

        //Listen to Media playback completion event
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

    /**
     * Does nothing when no player exists, so onStop can call it whether or not playback ever
     * started.
     */
    public void stopPlaying() {
        if(mPlayer != null){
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

    private void startRecording(){
        Log.i("startRecording", "" + new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);

        // Checks run in a fixed order: a blocked ride status first, then active playback, then
        // whether a recording is already running.
        if(!canRecordVoiceMemo()){
            Toast.makeText(getContext(), "You have already updated a Voice Memo for this delivery request...", Toast.LENGTH_LONG).show();
        }
        else if(isPlaying){
            Toast.makeText(getContext(), "Playing memo recording, please wait...", Toast.LENGTH_LONG).show();
        }
        else{
            if(!isSpeakButtonLongPressed){
                // The flag is set before the recorder starts, so the next tap on the record area
                // goes to stopRecording.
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

    }
    private void stopRecording(){
        // Guarded by the flag, so repeated calls, such as onPause after a tap already stopped the
        // recording, stop the recorder only once.
        if(isSpeakButtonLongPressed){
            isSpeakButtonLongPressed = false;
            mTimeElapseCounter.stopTimer();
            mRecorder.stopRecording();
            playIV.setImageResource(R.drawable.ic_play_active);
            labelTV.setText("Voice memo recorded. You can play to review it and confirm, or record a new memo...");
            recordSkv.setVisibility(View.INVISIBLE);
        }
    }
    private boolean canRecordVoiceMemo(){
        //If ride request has already been created then do not allow voice memo sharing
        int rideSatus = new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus;
        boolean canRecord = true;
        // Recording is blocked only for statuses 154 to 166 inclusive. For example, 160 returns
        // false, while 153, which the success path writes, and 167 both return true.
        if((rideSatus >= 154 && rideSatus <= 166)){
            canRecord = false;
        }

        return canRecord;
    }
}
