/*
 * A delivery screen where the user records a voice memo, plays it back and then confirms a
 * booking. Recording and playback share one elapsed-time counter and one label, and two flags
 * (isSpeakButtonLongPressed for recording, isPlaying for playback) decide which action a tap
 * starts and what the label shows. Confirming needs a stored memo flag and a valid start address;
 * it uploads the cached memo file and posts the booking parameters. A successful reply is written
 * back to the stored ride status, starts the polling service and sends a local broadcast. The
 * close action either toggles fragments or broadcasts the last POI id.
 */
package com.syvitra.fragments.Delivery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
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

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentVoiceMemo extends Fragment implements View.OnClickListener, ApiResponseListener, Handler.Callback
{
    /**
     * Single shared instance handed out by getInstance, so every caller gets the same fragment
     * object and its view state.
     */
    private static FragmentVoiceMemo mThis;


    private ProgressDialogCustom progressDialog;
    private TimeElapseCounter mTimeElapseCounter;

    private AudioRecorder mRecorder;
    private MediaPlayer mPlayer;

    /**
     * Static, so the most recent getInstance call decides which allotment data the booking request
     * and the success handler read.
     */
    private static RiderAllotmentData mRiderAllotmentData;

    private TextView labelTV;
    private ImageView  closeIV,recordIV,playIV;
    private RelativeLayout recordRl,playRL;

    private static boolean newInstance;
    private Button confirmMemoBT;

    private SpinKitView recordSkv,playSkv;

    /**
     * isSpeakButtonLongPressed is true while a recording is in progress, whether it began from a
     * long press or a tap; isPlaying also picks the label text for the shared timer.
     */
    private boolean isSpeakButtonLongPressed = false,isPlaying;

    /**
     * Created in onCreateView with this fragment as its callback and passed to the file upload, so
     * upload messages arrive in handleMessage.
     */
    private Handler handler;
    private ApiCallHandler confirmBookingApiCall;

    private FragmentToggleListener mFragmentToggleListener, mLoginToggleListener;

    // Stops the recording when the held speak button is released
    private View.OnTouchListener speakTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Returning false lets the view go on handling the event too, so the long-press and
            // click listeners still see this touch.
            view.onTouchEvent(event);
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                stopRecording();
            }
            return false;
        }
    };

    private View.OnLongClickListener speakHoldListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view)
        {
            startRecording();
            // Returning true consumes the long press, so no ordinary click follows the release.
            return true;
        }
    };


    /**
     * Reuses the one cached instance after the first call but always overwrites the static
     * allotment data, so a second call with new data changes what the existing fragment books
     * against.
     */
    public static FragmentVoiceMemo getInstance(RiderAllotmentData mRiderAllotmentData)
    {
        FragmentVoiceMemo.mRiderAllotmentData = mRiderAllotmentData;

        if(mThis == null)
        {
            mThis = new FragmentVoiceMemo();
            newInstance = false;
            Log.i("VoiceMemo!","instantiated");
        }
        else
        {
            Log.i("VoiceMemo!","passed");
        }

        return mThis;

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host that does not implement FragmentToggleListener leaves the listener null instead
        // of crashing the attach.
        try
        {
            this.mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment)
    {
        super.onAttachFragment(childFragment);
    }

    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private boolean permissionToRecordAccepted = false;
    private String [] permissions = {Manifest.permission.RECORD_AUDIO};
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         View mView = inflater.inflate(R.layout.delivery_fragment_my_memo,container,false);
         progressDialog = new ProgressDialogCustom(getActivity());

         this.closeIV = (ImageView) mView.findViewById(R.id.close);
         labelTV = (TextView) mView.findViewById(R.id.label);

         recordRl = (RelativeLayout) mView.findViewById(R.id.recordRL);
         playRL = (RelativeLayout) mView.findViewById(R.id.playRL);

         recordIV = (ImageView) mView.findViewById(R.id.recordIV);
         playIV = (ImageView) mView.findViewById(R.id.playIV);

         confirmMemoBT = (Button) mView.findViewById(R.id.confirmMemo);

         recordSkv = (SpinKitView) mView.findViewById(R.id.recordSKV);
         playSkv = (SpinKitView) mView.findViewById(R.id.playSKV);

         this.closeIV.setOnClickListener(this);
         playRL.setOnClickListener(this);
         recordRl.setOnClickListener(this);

         confirmMemoBT.setOnClickListener(this);

         // Built here rather than as a field initializer so it exists before any playback or
         // upload is started from this view.
         handler = new Handler(this);

         mRecorder = new AudioRecorder(getContext());

         confirmBookingApiCall = new ApiCallHandler(getContext(), this);

         // The counter reports elapsed time as a string; the label reads, for example, "Recording
         // voice memo " followed by that string, or "Playing voice memo " while isPlaying is true.
         mTimeElapseCounter = new TimeElapseCounter(new TimeElapseListener() {
             @Override
             public void onTimeElapse(String timeElapse)
             {
                 Log.i("onTimeElapse",timeElapse);

                 if(isPlaying)
                 {
                     labelTV.setText("Playing voice memo "+timeElapse);
                 }
                 else
                 {
                     labelTV.setText("Recording voice memo "+timeElapse);
                 }
             }

             @Override
             public void onCounterEnded()
             {

             }
         });

        try
        {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();

        } catch (ClassCastException e) {
        }

         // Runtime permission checks exist only from API 23; the answer comes back through
         // onRequestPermissionsResult.
         if (Build.VERSION.SDK_INT >= 23)
         {
             if(getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
             {
                 requestPermissions(permissions, REQUEST_RECORD_AUDIO_PERMISSION);
             }
         }

         RideStatusData mStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
         // Once the stored ride status reaches 154 or more, the confirm button is hidden, so only
         // recording, playback and close remain.
         if(mStatusData.rideSatus >=  154)
         {
             confirmMemoBT.setVisibility(View.GONE);
         }

        return mView;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case REQUEST_RECORD_AUDIO_PERMISSION:
                // Only the first result is read, since just one permission is requested; an empty
                // result array, as when the request is cancelled, counts as not granted.
                permissionToRecordAccepted  = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Ends any recording in progress when the screen loses focus; stopRecording does nothing
        // if no recording is running.
        stopRecording();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i("VoiceMemo","onResume");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The recorder is released and playback stopped each time the fragment stops; stopPlaying
        // does nothing when no player exists.
        mRecorder.releaseResources();
        stopPlaying();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.playRL:
                    // The same control toggles between starting and stopping playback, based on
                    // isPlaying.
                    if(isPlaying)
                    {
                        stopPlaying();
                    }
                    else
                    {
                        startPlaying();
                    }

                break;

            case R.id.recordRL:

                    // A tap starts recording when none is running and stops it otherwise, which
                    // gives tap-to-toggle alongside press-and-hold.
                    if(!isSpeakButtonLongPressed)
                    {
                        startRecording();
                    }

                    else
                    {
                        stopRecording();
                    }

                break;

            case R.id.confirmMemo:

                    if(validateMemo())
                    {
                        createbookingApiRequest();
                    }

                break;

            case R.id.close:

                    // With no stored last POI id, the host toggles to the fragment for the current
                    // ride status; otherwise the POI id is broadcast locally so that selection can
                    // resume.
                    if(new SharedPreferencesHandler(getContext()).readLastPoiId().isEmpty())
                    {
                        if(mFragmentToggleListener != null)
                        {
                            mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
                        }
                    }

                    else
                    {
                        Intent intentSimilarMerchant = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                        intentSimilarMerchant.putExtra("poiID", new SharedPreferencesHandler(getContext()).readLastPoiId());
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentSimilarMerchant);
                    }

                break;
        }
    }

    @Override
    public void onResponse(String response, String requestTag)
    {
        Log.i("onResponseDeliv",""+response);
        // The progress dialog is dismissed before parsing, so it closes even when the reply is not
        // valid JSON, in which case only a stack trace is logged.
        progressDialog.dismiss();
        JSONObject jsonRootObject;
        try {
            jsonRootObject = new JSONObject(response);

            // A "response" value of 1 means success; any other value shows the no-rider dialog.
            if(jsonRootObject.getInt("response") == 1)
            {
                String bookingID = jsonRootObject.getString("booking_id");
                String otp = jsonRootObject.getString("otp");

                RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                // The returned booking id and OTP, plus the merchant from the static allotment
                // data, are saved with status 153 before the polling service starts, so the
                // service reads the updated status.
                mRideStatusData.rideSatus = 153;
                mRideStatusData.rideID = bookingID;
                mRideStatusData.otp_customerRequest = otp;
                mRideStatusData.selectedMerchantID = mRiderAllotmentData.MerchantID;

                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);

                Intent actionSuperviseIntent = new Intent(getContext(), ForegroundService_Distribution.class);
                actionSuperviseIntent.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                getContext().startService(actionSuperviseIntent);

                Intent rideBookedIntent = new Intent("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED");
                rideBookedIntent.putExtra("rideID",bookingID);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(rideBookedIntent);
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
    public void onError(String error, String requestTag)
    {
        Log.i("onError",""+error);
        progressDialog.dismiss();
        // Any network error only closes the dialog and asks the user to retry; no state is
        // changed.
        Toast.makeText(getContext(),"Error occoured while completing your request, please try again...",Toast.LENGTH_LONG).show();
    }

    private void createbookingApiRequest()
    {
        progressDialog.show();

        RideStatusData mStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

        // Nothing is uploaded or sent unless a context exists and the stored start address passes
        // GlobalMethods.isValidAddress; otherwise the dialog is closed with no message.
        if(getContext() != null && GlobalMethods.isValidAddress(mStatusData.Start_address))
        {
            progressDialog.show();

            String audioFileName = "memoVoice.mp3";

            Log.i("startRecording",""+audioFileName);
            // The memo lives at a fixed name in the app cache directory, the same path playback
            // reads.
            File file = new File(getContext().getCacheDir().getAbsolutePath()+"/"+audioFileName);

            Log.i("startRecording",""+ file.getAbsolutePath());
            FileUploadUtility.doFileUpload(file.getAbsolutePath(), handler);

            final HashMap<String, String> params = new HashMap<String, String>();

            // Values joined with "" become strings; a null field is sent as the text "null".
            params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);

            ////Start point
            params.put("start_address", mStatusData.Start_address + "");
            params.put("start_lat", mStatusData.Start_lat + "");
            params.put("start_lon", mStatusData.Start_lon);
            params.put("start_provider", mStatusData.Start_Provider);
            params.put("start_accuracy", mStatusData.Start_Accuracy+"");

            ////End point
            params.put("end_address", mStatusData.End_address+"");
            params.put("end_lat", mStatusData.End_lat);
            params.put("end_lon", mStatusData.End_lon);
            params.put("end_provider", mStatusData.End_Provider+"");
            params.put("end_accuracy", "" + mStatusData.End_Accuracy);

            params.put("is_paid", ""+mStatusData.isBillPaid);

            params.put("merchant_category", ""+mStatusData.selectedMerchantCategory);

            params.put("coupon_code",  GlobalMethods.getAppliedCouponCode(getContext()));

            params.put("is_from_google",mRiderAllotmentData.isFromGoogle+"");
            // The last argument is the request tag passed back to onResponse and onError.
            confirmBookingApiCall.postRequest("https://api.example/book_ride_new4_test.php", params, "book_ride_new4_test.php");
        }
        else
        {
            progressDialog.dismiss();
        }
    }

    private void showNoRiderDialog()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the Ok button, which closes the dialog by default, is the only way
        // out.
        builder.setCancelable(false);
        builder.setTitle("Flooded with bookings");
        builder.setMessage("Dear "+new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName+"\n\nWe are flooded with bookings in your area. Please try again after some time." +
                "\n\nYou can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request.");

        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        AlertDialog alert1 = builder.create();
        alert1.show();
    }

    private boolean validateMemo()
    {
        // Readiness depends on the hasVoiceMemo flag in the stored ride status, not on whether the
        // memo file exists.
        if(new SharedPreferencesHandler(getContext()).readRideStatus().hasVoiceMemo)
        {
            return true;
        }

        Toast.makeText(getContext(),"Please record a voice memo to proceed, or tap close to exit...",Toast.LENGTH_LONG).show();

        return false;
    }

    public void startPlaying()
    {
        String audioFileName = "memoVoice.mp3";

        Log.i("startRecording",""+audioFileName);

        // Reads the same cache file that the booking request uploads.
        File file = new File(getContext().getCacheDir().getAbsolutePath()+"/"+audioFileName);

        Log.i("startRecording",""+ file.getAbsolutePath());
        String filePath = file.getAbsolutePath();

        FileUploadUtility.doFileUpload(audioFileName, handler);

        playSkv.setVisibility(View.VISIBLE);

        // The timer starts before the player is prepared; the catch block below stops it again if
        // preparing fails.
        mTimeElapseCounter.startTimer(Calendar.getInstance().getTimeInMillis());

        mPlayer = new MediaPlayer();
        try
        {
            mPlayer.setDataSource(filePath);
            mPlayer.prepare();
            mPlayer.start();
            isPlaying = true;
            recordIV.setImageResource(R.drawable.ic_record_inactive);
            playIV.setImageResource(R.drawable.ic_stop);
        }
        catch (IOException e)
        {
            Log.e("startPlaying", "prepare() failed");
            playSkv.setVisibility(View.INVISIBLE);
            mTimeElapseCounter.stopTimer();
            labelTV.setText("Voice memo recorded. You can play to review it and confirm, or record a new memo...");
            Toast.makeText(getContext(),"Unable to play the voice memo, please try again...",Toast.LENGTH_LONG).show();
        }

        // When the clip ends, the flags, icons, spinner and label return to the recorded state,
        // the same state stopPlaying leaves.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                playSkv.setVisibility(View.INVISIBLE);
                mTimeElapseCounter.stopTimer();
                isPlaying = false;
                recordIV.setImageResource(R.drawable.ic_record_active);
                playIV.setImageResource(R.drawable.ic_play_active);
                labelTV.setText("Voice memo recorded. You can play to review it and confirm, or record a new memo...");
            }
        });
    }

    public void stopPlaying()
    {
        if(mPlayer != null)
        {
            // Released and cleared so the next startPlaying builds a fresh player.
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

    private void startRecording()
    {
        Log.i("startRecording",""+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);


        // Checks run in order: a blocked ride status wins over playback, and playback blocks a new
        // recording, since both share the timer and label.
        if(!canRecordVoiceMemo())
        {
            Toast.makeText(getContext(),"You have already updated a Voice Memo for this delivery request...",Toast.LENGTH_LONG).show();
        }

        else if(isPlaying)
        {
            Toast.makeText(getContext(),"Playing memo recording, please wait...",Toast.LENGTH_LONG).show();
        }

        else
        {
            // Guards against a second start when a long press and a tap both reach this method.
            if(!isSpeakButtonLongPressed)
            {
                isSpeakButtonLongPressed = true;
                mTimeElapseCounter.startTimer(Calendar.getInstance().getTimeInMillis());
                recordSkv.setVisibility(View.VISIBLE);
                try
                {
                    Log.i("startRecording","called");
                    mRecorder.startRecording();
                    playIV.setImageResource(R.drawable.ic_play_inactive);
                }

                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * True outside the inclusive range 154 to 166: for example, 153 and 167 allow recording, while
     * 154 and 166 do not.
     */
    private boolean canRecordVoiceMemo()
    {
        int rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus;

        if(rideStatus < 154 || rideStatus > 166)
        {
            return true;
        }

        return false;
    }
    private void stopRecording()
    {
        // Runs only while a recording is active, so lifecycle calls and touch releases with no
        // recording change nothing.
        if(isSpeakButtonLongPressed)
        {
            isSpeakButtonLongPressed = false;
            mTimeElapseCounter.stopTimer();
            mRecorder.stopRecording();
            playIV.setImageResource(R.drawable.ic_play_active);
            labelTV.setText("Voice memo recorded. You can play to review it and confirm, or record a new memo...");
            recordSkv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Returning false lets the Handler fall through to its own handleMessage for upload
        // messages.
        return false;
    }
}
