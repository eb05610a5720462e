/*
 * Runs the sign-in screen. A saved login flag sends the user straight to Home; otherwise the
 * phone-number fragment is shown, and if any of four runtime permissions is missing, an
 * explanation dialog appears. Fragments report navigation through doFragmentToggle, which either
 * swaps the fragment in one container or, for step 4, records the login and moves to Home. The
 * permission list mUserPermissionAL is shared state: checkUserPermission rebuilds it,
 * seekUserPermission refreshes it and sends the request, and the result handler writes grant
 * outcomes back into it by position. The list must therefore be built before any request goes out.
 */
package com.syvitra.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.syvitra.DataModels.RiderAllotmentData;
import com.syvitra.DataModels.UserPermissionData;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.fragments.Registeration.Login_Email;
import com.syvitra.fragments.Registeration.Login_Otp;
import com.syvitra.fragments.Registeration.Login_PhoneNumber;
import com.syvitra.fragments.Registeration.SignUp;
import com.syvitra.interfaces.FragmentToggleListener;

import java.util.ArrayList;

public class Login extends AppCompatActivity implements FragmentToggleListener {
    ImageView LogoIV;
    TextView backTV;

    /**
     * Holds one entry per runtime permission in a fixed order. It stays null until
     * checkUserPermission runs on API 23 or higher, and it is read by both the request method and
     * the result handler.
     */
    private ArrayList<UserPermissionData> mUserPermissionAL;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        LogoIV = findViewById(R.id.logo);
        backTV = findViewById(R.id.back);
        // The back text always returns to the phone-number step, whichever fragment is showing.
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFragment(2);
            }
        });

        SharedPreferencesHandler sph;
        sph = new SharedPreferencesHandler(getApplicationContext());

        // A true flag, written when the flow reaches step 4, skips the login UI entirely. finish
        // removes this activity, so pressing back from Home does not return here.
        if (sph.readCustomerLoginStatus()) {
            Intent h = new Intent(getApplicationContext(), Home.class);
            startActivity(h);
            finish();
        } else {
            setFragment(2);
            // The dialog appears only when at least one permission is denied. Below API 23,
            // checkUserPermission returns true and no dialog is shown.
            if (!checkUserPermission()) {
                showUserPermissionDialog();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every result is passed on to handleRequestPermissionResult, which ignores request codes
     * other than 1001.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleRequestPermissionResult(requestCode, permissions, grantResults);
    }

    //////////////////////////////////// Interface Methods ///////////////////////////////////////

    @Override
    public void doFragmentToggle(int fragmentNumber, int fragmentID) {

    }

    /**
     * Left empty: this activity acts only on the single-argument form.
     */
    @Override
    public void doFragmentToggle(int fragmentNumber, int fragmentID, int autoSave) {

    }

    /**
     * Step 4 marks the end of the login flow. The flag is persisted before Home starts, so the
     * next launch takes the shortcut in onCreate. Any other number goes to setFragment; for
     * example, 3 shows the OTP screen.
     */
    @Override
    public void doFragmentToggle(int fragmentNumber) {
        if (fragmentNumber == 4) {
            SharedPreferencesHandler sph;
            sph = new SharedPreferencesHandler(getApplicationContext());
            sph.saveCustomerLoginStatus(true);
            Intent h = new Intent(getApplicationContext(), Home.class);
            startActivity(h);
            finish();
        } else
            setFragment(fragmentNumber);
    }

    /**
     * Left empty, like the other unused overloads.
     */
    @Override
    public void doFragmentToggle(int fragmentNumber, RiderAllotmentData riderAllotmentDataObject) {

    }

    //////////////////////////////////// Other Methods ///////////////////////////////////////

    protected void setFragment(int fragmentToLoad) {
        // Numbers 0 to 3 map to sign-up, email, phone number and OTP. Any other value leaves the
        // transaction uncommitted, so the screen stays unchanged.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Sign-up and OTP show the back text, which leads to step 2. The phone-number and email
        // steps hide it.
        if (fragmentToLoad == 0) {
            fragmentTransaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            fragmentTransaction.replace(R.id.loginTypeContainer, new SignUp());
            fragmentTransaction.commit();
            backTV.setVisibility(View.VISIBLE);

        } else if (fragmentToLoad == 2) {
            fragmentTransaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            fragmentTransaction.replace(R.id.loginTypeContainer, new Login_PhoneNumber());
            fragmentTransaction.commit();
            backTV.setVisibility(View.GONE);

        } else if (fragmentToLoad == 1) {
            // Email and OTP slide in from the right; sign-up and phone number slide in from the
            // left.
            fragmentTransaction.setCustomAnimations(R.animator.right_in, R.animator.right_out);
            fragmentTransaction.replace(R.id.loginTypeContainer, new Login_Email());
            fragmentTransaction.commit();
            backTV.setVisibility(View.GONE);

        } else if (fragmentToLoad == 3) {
            fragmentTransaction.setCustomAnimations(R.animator.right_in, R.animator.right_out);
            fragmentTransaction.replace(R.id.loginTypeContainer, new Login_Otp());
            fragmentTransaction.commit();
            backTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when all four permissions are granted. For example, with both location
     * permissions granted and CALL_PHONE denied, deniedMandatoryCount becomes 1 and the result is
     * false. Below API 23 the list is not built and true is returned at once.
     */
    private boolean checkUserPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int i = 0;

            // A new list is made on each call, so earlier isGranted values are discarded.
            mUserPermissionAL = new ArrayList<>();
            UserPermissionData userPermissionDataObject;

            userPermissionDataObject = new UserPermissionData();
            userPermissionDataObject.permissionName = Manifest.permission.CALL_PHONE;
            userPermissionDataObject.isGranted = false;
            userPermissionDataObject.isMandatory = true;
            mUserPermissionAL.add(userPermissionDataObject);

            userPermissionDataObject = new UserPermissionData();
            userPermissionDataObject.permissionName = Manifest.permission.ACCESS_FINE_LOCATION;
            userPermissionDataObject.isGranted = false;
            userPermissionDataObject.isMandatory = true;
            mUserPermissionAL.add(userPermissionDataObject);

            userPermissionDataObject = new UserPermissionData();
            userPermissionDataObject.permissionName = Manifest.permission.ACCESS_COARSE_LOCATION;
            userPermissionDataObject.isGranted = false;
            userPermissionDataObject.isMandatory = true;
            mUserPermissionAL.add(userPermissionDataObject);

            userPermissionDataObject = new UserPermissionData();
            userPermissionDataObject.permissionName = Manifest.permission.RECORD_AUDIO;
            userPermissionDataObject.isGranted = false;
            userPermissionDataObject.isMandatory = true;
            mUserPermissionAL.add(userPermissionDataObject);

            int deniedMandatoryCount = 0;
            for (i = 0; i < mUserPermissionAL.size(); i++) {
                // checkSelfPermission is the Context method added in API 23, which is why the
                // version guard wraps this block.
                if (checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    deniedMandatoryCount++;
                } else {
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }

            if (deniedMandatoryCount > 0) {
                Log.i("pFlow", "checkUserPermission false");
                return false;
            } else {
                Log.i("pFlow", "checkUserPermission true");
                return true;
            }
        }

        Log.i("pFlow", "checkUserPermission <5.0");
        return true;
    }

    /**
     * Refreshes each entry's isGranted, then copies the denied names into mandatoryPermission for
     * logging before asking the system with request code 1001. It relies on mUserPermissionAL
     * having already been built by checkUserPermission.
     */
    private void seekUserPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int i = 0;
            int deniedPosition, deniedMandatoryCount = 0;

            for (i = 0; i < mUserPermissionAL.size(); i++) {
                if (checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    deniedMandatoryCount++;
                } else
                    mUserPermissionAL.get(i).isGranted = true;
            }
            // The array is sized by the denied count, so the second loop fills it exactly. For
            // example, two denied permissions give a two-slot array filled at positions 0 and 1.
            String[] mandatoryPermission = new String[deniedMandatoryCount];
            deniedPosition = 0;
            for (i = 0; i < mUserPermissionAL.size(); i++) {
                if (!mUserPermissionAL.get(i).isGranted) {
                    mandatoryPermission[deniedPosition] = mUserPermissionAL.get(i).permissionName;

                    Log.i("pFlow", mandatoryPermission[deniedPosition] + " " + deniedPosition);
                    deniedPosition++;
                }
            }
            // The request always covers the full permission list, in the same order as mUserPermissionAL
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECORD_AUDIO
            }, 1001);
        }
    }

    /**
     * The result arrives asynchronously after the system dialog closes. Each grantResults[i] is
     * written to list entry i, so the order of the list and of the requested array must match.
     */
    private void handleRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1001) {
            boolean mandatoryPermissionsGranted;
            int i = 0;

            // If the request interaction is interrupted, grantResults can be empty. In that case
            // no entry is updated and the earlier isGranted values stand.
            for (i = 0; i < grantResults.length; i++) {
                mUserPermissionAL.get(i).isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }

            mandatoryPermissionsGranted = true;
            // Only isMandatory entries count, and all four are mandatory here, so one denial makes
            // the outcome false. The outcome only goes to the log; the login flow is not blocked.
            for (i = 0; i < mUserPermissionAL.size(); i++) {
                boolean x = mUserPermissionAL.get(i).isGranted;
                if (mUserPermissionAL.get(i).isMandatory && !mUserPermissionAL.get(i).isGranted)
                    mandatoryPermissionsGranted = false;
            }
            if (mandatoryPermissionsGranted) {
                Log.i("pFlow", "allMandatoryPermissionsGranted true");
            } else {
                Log.i("pFlow", "allMandatoryPermissionsGranted false");
            }
        }
    }

    void showUserPermissionDialog() {
        // The dialog is not cancelable, so the user must pick a button. No simply closes it
        // without requesting anything.
        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        builder.setCancelable(false);
        builder.setTitle("Permission Request");

        StringBuilder msg = new StringBuilder();
        msg.append("The app requires Location Access to fetch rider distribution near your location. ");
        msg.append("This permission is mandatory for the app. \n\n");

        msg.append("Besides, following two permissions enable a hassle free user experience: ");
        msg.append("Permission to make a call enables you to contact your rider. ");
        msg.append("SMS Read Permission allows the app to automatically detect login OTP. \n\n");

        msg.append("Do you want to grant the permission now?");

        builder.setMessage(msg.toString());

        builder.setPositiveButton("Yes, please", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rechecking rebuilds mUserPermissionAL, which seekUserPermission then reads. If
                // everything was granted in the meantime, no request is sent.
                if (!checkUserPermission())
                    seekUserPermission();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert_dialog = builder.create();
        alert_dialog.show();
    }
}
