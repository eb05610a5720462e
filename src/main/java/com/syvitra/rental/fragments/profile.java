/*
 * Shows the signed-in member's profile summary: name, city, a fixed rating, and a colored status
 * box for each of four items (personal details, profile photo, driving licence, Aadhar), with
 * buttons that open the activities editing them. onCreateView inflates the layout, shows a loading
 * dialog, looks up the views and wires the click handlers. onResume reads the stored profile into
 * the member_* fields, styles each status box from its status string, and loads the profile photo;
 * the photo callback dismisses the dialog. The Aadhar and licence click handlers read status
 * fields that onResume fills, so they rely on onResume having run after the view was created. A
 * host activity that implements OnFragmentInteractionListener can receive Uris from
 * onButtonPressed.
 */
package com.syvitra.rental.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.activity.aadhar;
import com.syvitra.rental.activity.drivingLicence;
import com.syvitra.rental.activity.listings;
import com.syvitra.rental.activity.myProfile;
import com.syvitra.rental.activity.personalDetails;
import com.syvitra.rental.activity.profileImage;
import com.syvitra.rental.dialog.loading_dialog;
import com.syvitra.rental.utils.ActivityMethods;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Profile tab fragment; all member data it shows comes from the shared-preference store, not from
 * arguments.
 */
public class profile extends Fragment {

   /**
    * Clickable rows; the four *_update_button rows gate or open the editing activities, and
    * show_profile and my_listing open the full profile and listings.
    */
   LinearLayout help, my_listing, show_profile, logout, personalDetail_update_button, dp_update_button, dl_update_button, aadhar_update_button;
    /**
     * Copies of the stored profile values, refreshed on every onResume; the *_status strings are
     * compared against fixed literals such as "Not Updated" and "Verified" to pick styles and
     * decide navigation.
     */
    String member_id, member_name, member_contactNumber, member_emailAddress, member_address1, member_address2,
            member_locality, member_address_city, member_address_state, member_address_pincode, member_dl_num,
            member_aadhar_num, member_aadhar_picture, member_dl_picture, member_profile_picture, member_aadhar_status,
            member_dl_status, member_dp_status, member_details_status, member_about_me, member_details_DOB;
    TextView userName, location;
    ImageView profile_pic, pd_status, pp_status, dl_status, aadhar_status;
    /**
     * Boxes whose background color reflects the matching status: the not-verified color, the
     * processing color or the verified color.
     */
    RelativeLayout pdUpdate, dpUpdate, dlUpdate, aadharUpdate;
    RatingBar rating_user;
    /**
     * Created in onCreateView and read in onResume; the fragment lifecycle runs onCreateView
     * before onResume, so the handler exists by the time it is read.
     */
    private SharedPreferenceHandler sharedPrefrenceHandler;
    ActivityMethods activityMethods = new ActivityMethods();
    boolean isRiderLoggedIn;
    /**
     * Shown when the view is created and dismissed only from the profile photo callbacks in
     * onResume.
     */
    loading_dialog load_dialog;

    /**
     * Bundle keys used by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public profile() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Profile.
     */
    public static profile newInstance(String param1, String param2) {
        // Values go into the arguments Bundle rather than the constructor, because the framework
        // re-creates fragments through the empty constructor and restores only the arguments.
        profile fragment = new profile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Built from the application context, which outlives the hosting activity.
        sharedPrefrenceHandler = new SharedPreferenceHandler(getActivity().getApplicationContext());

        load_dialog = new loading_dialog(getActivity());
        // The dialog cannot be cancelled by tapping outside it, so it stays up until the photo
        // load reports success or error.
        load_dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets only the dialog's own layout show over the screen.
        load_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        load_dialog.show();

        aadhar_update_button = view.findViewById(R.id.button_layer_box_aadharUpdate);
        dl_update_button = view.findViewById(R.id.button_layer_box_dlUpdate);
        dp_update_button = view.findViewById(R.id.button_layer_box_dpUpdate);
        personalDetail_update_button = view.findViewById(R.id.button_layer_box_pdUpdate);
        pd_status = view.findViewById(R.id.image_box_pd_status);
        pp_status = view.findViewById(R.id.image_box_pp_status);
        dl_status = view.findViewById(R.id.image_box_dl_status);
        aadhar_status = view.findViewById(R.id.image_box_aadhar_status);
        profile_pic = view.findViewById(R.id.image_box_profile_pic);
        help = view.findViewById(R.id.layout_box_button_help);
        my_listing = view.findViewById(R.id.layout_box_button_my_listing);
        show_profile = view.findViewById(R.id.layout_box_button_show_profile);
        logout = view.findViewById(R.id.layout_box_button_logout);
        rating_user = view.findViewById(R.id.rating_box_user);
        pdUpdate = view.findViewById(R.id.layer_box_pdUpdate);
        dpUpdate = view.findViewById(R.id.layer_box_dpUpdate);
        dlUpdate = view.findViewById(R.id.layer_box_dlUpdate);
        aadharUpdate = view.findViewById(R.id.layer_box_aadharUpdate);
        location = view.findViewById(R.id.text_box_location);
        userName = view.findViewById(R.id.text_box_userName);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        aadhar_update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only these three statuses open the Aadhar editor. For example, "Under
                // Processing" opens it, while "Verified" or any other value falls to the toast.
                if(member_aadhar_status.equals("Not Updated") || member_aadhar_status.equals("Not Verified")
                        || member_aadhar_status.equals("Under Processing")){
                    activityMethods.goToActivity(getActivity(), aadhar.class);
                    // Called right after starting the activity so the new screen slides in from
                    // the right and this one slides out left.
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
                else {
                    Toast.makeText(getActivity(), "Your Aadhar is already verified. You Not need to update details for same.", Toast.LENGTH_SHORT).show();                }

            }
        });

        dl_update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as Aadhar, applied to the driving licence status.
                if(member_dl_status.equals("Not Updated") || member_dl_status.equals("Not Verified")
                        || member_dl_status.equals("Under Processing")){
                    activityMethods.goToActivity(getActivity(), drivingLicence.class);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
                else {
                    Toast.makeText(getActivity(), "Your Driving Licence is already verified. You Not need to update details for same.", Toast.LENGTH_SHORT).show();                }
            }
        });

        // The profile photo and personal details editors open regardless of their status.
        dp_update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityMethods.goToActivity(getActivity(), profileImage.class);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        personalDetail_update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityMethods.goToActivity(getActivity(), personalDetails.class);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        show_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityMethods.goToActivity(getActivity(), myProfile.class);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        my_listing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityMethods.goToActivity(getActivity(), listings.class);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });




        return view;
    }

    /**
     * Forwards a Uri to the host activity only when onAttach found it implements the listener;
     * otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast happens only when the host implements the interface, so a host that does not
        // just leaves mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding the activity after detaching.
        mListener = null;
    }

    /**
     * Runs each time the fragment returns to the foreground, so edits made in the editing
     * activities show up once the user comes back here.
     */
    @Override
    public void onResume() {
        super.onResume();

        sharedPreferenceValues sharedPrefValue = sharedPrefrenceHandler.readProfileDetails();
        member_id = sharedPrefValue.Member_ID;
        member_name = sharedPrefValue.member_name;
        member_contactNumber = sharedPrefValue.member_contactNumber;
        member_emailAddress = sharedPrefValue.member_emailAddress;
        member_address1 = sharedPrefValue.member_address1;
        member_address2 = sharedPrefValue.member_address2;
        member_locality = sharedPrefValue.member_locality;
        member_address_city = sharedPrefValue.member_address_city;
        member_address_state = sharedPrefValue.member_address_state;
        member_address_pincode = sharedPrefValue.member_address_pincode;
        member_aadhar_num = sharedPrefValue.member_aadhar_num;
        member_dl_num = sharedPrefValue.member_dl_num;
        member_aadhar_picture = sharedPrefValue.member_aadhar_picture;
        member_dl_picture = sharedPrefValue.member_dl_picture;
        member_profile_picture = sharedPrefValue.member_profile_picture;
        member_aadhar_status = sharedPrefValue.member_aadhar_status;
        member_dl_status = sharedPrefValue.member_dl_status;
        member_dp_status = sharedPrefValue.member_dp_status;
        member_details_status = sharedPrefValue.member_details_status;
        member_about_me = sharedPrefValue.member_about_me;
        member_details_DOB = sharedPrefValue.member_details_DOB;

        userName.setText(member_name);
        // The stored city "None" means no city and is shown as empty text; any other value is
        // shown as is.
        if(member_address_city.equals("None")){
            location.setText("");
        }
        else {
            location.setText(member_address_city);
        }

        // Aadhar has four recognised states; "Not Updated" and "Not Verified" share the same color
        // and icon. A status matching none of them leaves the box and icon as they already were.
        if(member_aadhar_status.equals("Not Updated")){
            //Display Not Updated and Style
            aadharUpdate.setBackgroundResource(R.color.colorBoxNotVerified);
            Picasso.get().load(R.drawable.notverified_icon).into(aadhar_status);
        }
        else if(member_aadhar_status.equals("Under Processing")){
            //Display Under Process and Style
            aadharUpdate.setBackgroundResource(R.color.colorBoxProcessing);
            Picasso.get().load(R.drawable.processing_icon).into(aadhar_status);
        }
        else if(member_aadhar_status.equals("Verified")){
            //Display Verified and Style
            aadharUpdate.setBackgroundResource(R.color.colorBoxVerified);
            Picasso.get().load(R.drawable.verified_icon).into(aadhar_status);
        }
        else if(member_aadhar_status.equals("Not Verified")){
            //Display Not Verified and Style
            aadharUpdate.setBackgroundResource(R.color.colorBoxNotVerified);
            Picasso.get().load(R.drawable.notverified_icon).into(aadhar_status);
        }

        // Personal details recognise only "Updated" and "Not Updated".
        if(member_details_status.equals("Not Updated")){
            //Display Not Updated and Style
            pdUpdate.setBackgroundResource(R.color.colorBoxNotVerified);
            Picasso.get().load(R.drawable.notverified_icon).into(pd_status);
        }
        else if(member_details_status.equals("Updated")){
            //Display Updated and Style
            pdUpdate.setBackgroundResource(R.color.colorBoxVerified);
            Picasso.get().load(R.drawable.verified_icon).into(pd_status);
        }

        // The photo status uses "Uploaded" and "Not Uploaded", unlike the "Updated" wording of the
        // other items.
        if(member_dp_status.equals("Not Uploaded")){
            //Display Not Uploaded and Style
            dpUpdate.setBackgroundResource(R.color.colorBoxNotVerified);
            Picasso.get().load(R.drawable.notverified_icon).into(pp_status);
        }
        else if(member_dp_status.equals("Uploaded")){
            //Display Uploaded and Style
            dpUpdate.setBackgroundResource(R.color.colorBoxVerified);
            Picasso.get().load(R.drawable.verified_icon).into(pp_status);
        }

        // The licence uses the same four states and styling as Aadhar.
        if(member_dl_status.equals("Not Updated")){
            //Display Not Updated and Style
            dlUpdate.setBackgroundResource(R.color.colorBoxNotVerified);
            Picasso.get().load(R.drawable.notverified_icon).into(dl_status);
        }
        else  if(member_dl_status.equals("Not Verified")){
            //Display Not Verified and Style
            dlUpdate.setBackgroundResource(R.color.colorBoxNotVerified);
            Picasso.get().load(R.drawable.notverified_icon).into(dl_status);
        }
        else if(member_dl_status.equals("Under Processing")){
            //Display Under Processing and Style
            dlUpdate.setBackgroundResource(R.color.colorBoxProcessing);
            Picasso.get().load(R.drawable.processing_icon).into(dl_status);
        }
        else if(member_dl_status.equals("Verified")){
            //Display Verified and Style
            dlUpdate.setBackgroundResource(R.color.colorBoxVerified);
            Picasso.get().load(R.drawable.verified_icon).into(dl_status);
        }


        // The rating is fixed at five stars and does not come from stored values. The photo
        // request that follows skips both reading and writing Picasso's memory cache and the HTTP
        // cache, so a newly uploaded picture at the same address is fetched fresh each time.
        rating_user.setRating(5);
        /*Load Profile Image */
          Picasso.get().load(member_profile_picture)
                  .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE )
                  .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .into(profile_pic, new Callback() {
            // A successful load closes the dialog that onCreateView opened.
            @Override
            public void onSuccess() {
              // Image Loaded
                load_dialog.dismiss();
            }

            @Override
            public void onError(Exception e) {
                // On error the default avatar replaces the photo. The dialog is dismissed in this
                // branch and in onSuccess, so it closes however the load ends.
                profile_pic.setImageResource(R.drawable.profile_default);
                load_dialog.dismiss();
            }
        });

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri passed to it.
         */
        void onFragmentInteraction(Uri uri);
    }
}
