/*
 * Shows the logged-in member's profile from values held by SharedPreferenceHandler, with the
 * picture loaded from its URL by Picasso. onCreate shows a loading dialog and binds the views;
 * onResume, which runs after onCreate and again each time the screen returns to the foreground,
 * rereads the stored profile and fills the views. The loading dialog is closed from Picasso's
 * callback, whether the picture loads or fails.
 */
package com.syvitra.rental.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvitra.R;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.dialog.loading_dialog;
import com.syvitra.rental.utils.ActivityMethods;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class myProfile extends AppCompatActivity {
    ActivityMethods activityMethods = new ActivityMethods();
    private SharedPreferenceHandler sharedPrefrenceHandler;
    loading_dialog load_dialog;

    /**
     * Copies of the stored profile, refreshed on every resume; only the name, city, about text,
     * contact number, email and picture are displayed.
     */
    String member_id;
    String member_name;
    String member_contactNumber;
    String member_emailAddress;
    String member_address1;
    String member_address2;
    String member_locality;
    String member_address_city;
    String member_address_state;
    String member_address_pincode;
    String member_aadhar_num;
    String member_dl_num;
    String member_aadhar_picture;
    String member_dl_picture;
    String member_profile_picture;
    String member_details_status;
    String member_dl_status;
    String member_aadhar_status;
    String member_dp_status;
    String member_about_me;
    String member_details_DOB;

    CircularImageView profile_pic;
    TextView userName, location, aboutme, contactNum, emailAddress;
    RatingBar rating_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        sharedPrefrenceHandler = new SharedPreferenceHandler(getApplicationContext());
        // Shown only here, once per creation, while the Picasso callbacks in onResume dismiss it;
        // a later resume runs without it.
        load_dialog = new loading_dialog(this);
        load_dialog.setCanceledOnTouchOutside(false);
        load_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        load_dialog.show();

        userName = findViewById(R.id.text_box_userName);
        location = findViewById(R.id.text_box_location);
        profile_pic = findViewById(R.id.image_box_profile_pic);
        rating_user = findViewById(R.id.rating_box_user);
        aboutme = findViewById(R.id.text_box_aboutME);
        contactNum = findViewById(R.id.text_box_contactNum);
        emailAddress = findViewById(R.id.text_box_emailAddress);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate so profile changes saved on another screen appear
        // when the user comes back here.
        sharedPreferenceValues profileDetails = sharedPrefrenceHandler.readProfileDetails();
        member_id = profileDetails.Member_ID;
        member_name = profileDetails.member_name;
        member_contactNumber = profileDetails.member_contactNumber;
        member_emailAddress = profileDetails.member_emailAddress;
        member_address1 = profileDetails.member_address1;
        member_address2 = profileDetails.member_address2;
        member_locality = profileDetails.member_locality;
        member_address_city = profileDetails.member_address_city;
        member_address_state = profileDetails.member_address_state;
        member_address_pincode = profileDetails.member_address_pincode;
        member_aadhar_num = profileDetails.member_aadhar_num;
        member_dl_num = profileDetails.member_dl_num;
        member_aadhar_picture = profileDetails.member_aadhar_picture;
        member_dl_picture = profileDetails.member_dl_picture;
        member_profile_picture = profileDetails.member_profile_picture;
        member_aadhar_status = profileDetails.member_aadhar_status;
        member_dl_status = profileDetails.member_dl_status;
        member_dp_status = profileDetails.member_dp_status;
        member_details_status = profileDetails.member_details_status;
        member_about_me = profileDetails.member_about_me;
        member_details_DOB = profileDetails.member_details_DOB;

        userName.setText(member_name);

        // A stored city of "None" marks no city and is shown as a blank location.
        if (member_address_city.equals("None")) {
            location.setText("");
        } else {
            location.setText(member_address_city);
        }

        // The rating is fixed at 5 stars and does not come from the stored profile.
        rating_user.setRating((float) 5.0);
        aboutme.setText(member_about_me);
        contactNum.setText(member_contactNumber);
        emailAddress.setText(member_emailAddress);

        Picasso mPicasso = Picasso.get();
        // Skipping both the memory cache and the HTTP cache, for reads and writes, makes every
        // resume fetch the picture again, so a new picture stored under the same URL still shows
        // up.
        mPicasso.load(member_profile_picture).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(profile_pic, new Callback() {
            @Override
            public void onSuccess() {
                load_dialog.dismiss();
            }

            @Override
            public void onError(Exception e) {
                // On a failed load the default profile drawable is shown instead, and the dialog
                // is closed on both paths so it never stays stuck.
                profile_pic.setImageResource(R.drawable.profile_default);
                load_dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key through onBackPressed for the same finish and slide animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen and slides it out to the right, reversing the way screens are
        // opened.
        super.onBackPressed();
        Log.v("Log Back Pressed", "Back button pressed Registration Page");
        this.finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
