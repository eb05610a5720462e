/*
 * Shows the customer's stored profile as read-only fields, and shows three document tiles (Aadhar,
 * driving licence, profile picture) whose background colour and status icon reflect verification
 * states. The profile comes from SharedPreferencesHandler in onCreateView, and the statuses come
 * from SharedPreferenceHandler in onResume. The status fields start with defaults and are reloaded
 * on every resume, so the tiles update after the user returns from an upload activity. Tapping a
 * tile's button starts that document's activity. The Aadhar and licence buttons first check the
 * current status and show a toast instead when it is not one of the updatable states.
 */
package com.syvitra.fragments.Menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.activity.aadhar;
import com.syvitra.rental.activity.drivingLicence;
import com.syvitra.rental.activity.profileImage;
import com.squareup.picasso.Picasso;

public class CustomerProfile extends Fragment implements View.OnClickListener {

    /**
     * Click targets that start the upload activity for each document.
     */
    LinearLayout aadhar_update_button, dl_update_button, dp_update_button, personalDetail_update_button;

    /**
     * Tile containers whose background colour is set in onResume to match each status.
     */
    RelativeLayout aadharUpdate, dlUpdate, dpUpdate;

    /**
     * Status icons loaded with Picasso in onResume.
     */
    ImageView pp_status, dl_status, aadhar_status;



    private FragmentToggleListener mLoginToggleListener;
    private SharedPreferenceHandler sharedPrefrenceHandler;

    /**
     * These are defaults until onResume overwrites them. The click handlers read these fields at
     * click time, so they see whatever value onResume loaded last.
     */
    String member_aadhar_status = "Not Updated";
    String member_dl_status = "Not Updated";
    String member_dp_status = "Not Uploaded";

    private EditText nameET, numberET, emailET;
    private RadioButton maleRB, femaleRB;
    private String nameStr, numberStr, emailStr, dobStr, dojStr;

    public CustomerProfile(){}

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
        View view = inflater.inflate(R.layout.fragment_customer_profile, container, false);


        nameET = (EditText)view.findViewById(R.id.userName);
        numberET = (EditText)view.findViewById(R.id.phoneNumber);
        emailET = (EditText)view.findViewById(R.id.email);
        maleRB = (RadioButton)view.findViewById(R.id.male);
        femaleRB = (RadioButton)view.findViewById(R.id.female);

        pp_status = (ImageView)view.findViewById(R.id.image_box_pp_status);
        dl_status = (ImageView)view.findViewById(R.id.image_box_dl_status);
        aadhar_status = (ImageView)view.findViewById(R.id.image_box_aadhar_status);

        dpUpdate = (RelativeLayout)view.findViewById(R.id.layer_box_dpUpdate);
        dlUpdate = (RelativeLayout)view.findViewById(R.id.layer_box_dlUpdate);
        aadharUpdate = (RelativeLayout)view.findViewById(R.id.layer_box_aadharUpdate);

        // Built from the application context and kept in a field, because onResume reads the
        // statuses through it.
        sharedPrefrenceHandler = new SharedPreferenceHandler(getActivity().getApplicationContext());
        aadhar_update_button = (LinearLayout) view.findViewById(R.id.button_layer_box_aadharUpdate);
        dl_update_button = (LinearLayout) view.findViewById(R.id.button_layer_box_dlUpdate);
        dp_update_button = (LinearLayout) view.findViewById(R.id.button_layer_box_dpUpdate);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Profile");

        /**
         * Getting Profile Details, and displaying as per required
         */

        CustomerProfileData customerProfileData = new SharedPreferencesHandler(getContext()).readCustomerProfile();
        // The profile is read once when the view is created, so the text fields are not refreshed
        // on resume.
        nameET.setText(customerProfileData.customerName);
        numberET.setText(customerProfileData.customerNumber);
        emailET.setText(customerProfileData.customerEmail);
        // Any casing of "male" checks the male button. Every other value, including an empty
        // string, checks female. customerGender must not be null, or compareToIgnoreCase throws.
        if(customerProfileData.customerGender.compareToIgnoreCase("male")==0){
            maleRB.setChecked(true);
        }else {
            femaleRB.setChecked(true);
        }
        // Both radio buttons are disabled and the three text fields are disabled next, so nothing
        // on this screen edits the profile.
        maleRB.setEnabled(false);
        femaleRB.setEnabled(false);

        GlobalMethods.setEditTextDisabled(nameET);
        GlobalMethods.setEditTextDisabled(numberET);
        GlobalMethods.setEditTextDisabled(emailET);


        // The status is checked when the user clicks, not when the listener is set up, so it uses
        // the latest value loaded in onResume.
        aadhar_update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "Not Updated", "Not Verified" and "Under Processing" open the Aadhar
                // activity. For example, "Under Processing" opens it, while "Verified" or any
                // unlisted value shows the toast.
                if(member_aadhar_status.equals("Not Updated") || member_aadhar_status.equals("Not Verified") || member_aadhar_status.equals("Under Processing") || member_aadhar_status.equals(null)) {
                    Intent intent = new Intent(getActivity(), aadhar.class);
                    startActivity(intent);
                    // overridePendingTransition is called right after startActivity so the slide
                    // animation applies to that transition.
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    Toast.makeText(getActivity(), "Your Aadhar is already verified. You Not need to update details for same.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dl_update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The licence uses the same three updatable states as Aadhar, checked against
                // member_dl_status.
                if(member_dl_status.equals("Not Updated") || member_dl_status.equals("Not Verified") || member_dl_status.equals("Under Processing") || member_dl_status.equals(null)) {
                    Intent intent = new Intent(getActivity(), drivingLicence.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    Toast.makeText(getActivity(), "Your Driving Licence is already verified. You Not need to update details for same.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dp_update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile picture activity opens whatever member_dp_status holds.
                Intent intent = new Intent(getActivity(), profileImage.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        return view;
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The statuses are reloaded on every resume, including the return from the aadhar,
        // drivingLicence or profileImage activities.
        sharedPreferenceValues sharedPref_values = sharedPrefrenceHandler.readStatusDetails();
        member_aadhar_status = sharedPref_values.member_aadhar_status;
        member_dl_status = sharedPref_values.member_dl_status;
        member_dp_status = sharedPref_values.member_dp_status;


        /**
         * Aadhar Verification Status Background change
         */
        if(member_aadhar_status.equals("Not Updated")){
            aadharUpdate.setBackgroundResource(R.color.colorBoxNotVerified);
            // Picasso loads the drawable resource into the status ImageView.
            Picasso.get().load(R.drawable.notverified_icon).into(aadhar_status);
        }else if(member_aadhar_status.equals("Under Processing")){
            aadharUpdate.setBackgroundResource(R.color.colorBoxProcessing);
            Picasso.get().load(R.drawable.processing_icon).into(aadhar_status);
        }else if(member_aadhar_status.equals("Verified")){
            aadharUpdate.setBackgroundResource(R.color.colorBoxVerified);
            Picasso.get().load(R.drawable.verified_icon).into(aadhar_status);
        }else if (member_aadhar_status.equals("Not Verified")){
            aadharUpdate.setBackgroundResource(R.color.colorBoxNotVerified);
            Picasso.get().load(R.drawable.notverified_icon).into(aadhar_status);
        }

        /**
         * PP Verification Status Background Change
         */
        if(member_dp_status.equals("Not Uploaded")){
            dpUpdate.setBackgroundResource(R.color.colorBoxNotVerified);
            Picasso.get().load(R.drawable.notverified_icon).into(pp_status);
        }else if(member_dp_status.equals("Uploaded")){
            dpUpdate.setBackgroundResource(R.color.colorBoxVerified);
            Picasso.get().load(R.drawable.verified_icon).into(pp_status);
        }

        /**
         * DL Verification Status Background Change
         */
        if(member_dl_status.equals("Not Updated")){
            dlUpdate.setBackgroundResource(R.color.colorBoxNotVerified);
            Picasso.get().load(R.drawable.notverified_icon).into(dl_status);
        }else if(member_dl_status.equals("Not Verified")){
            dlUpdate.setBackgroundResource(R.color.colorBoxNotVerified);
            Picasso.get().load(R.drawable.notverified_icon).into(dl_status);
        }else if(member_dl_status.equals("Under Processing")){
            dlUpdate.setBackgroundResource(R.color.colorBoxProcessing);
            Picasso.get().load(R.drawable.processing_icon).into(dl_status);
        }else if(member_dl_status.equals("Verified")){
            dlUpdate.setBackgroundResource(R.color.colorBoxVerified);
            Picasso.get().load(R.drawable.verified_icon).into(dl_status);
        }
    }
}
