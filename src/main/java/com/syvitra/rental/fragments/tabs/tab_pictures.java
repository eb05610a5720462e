/*
 * Lets the user fill four picture slots (front, back, left, right) from the device's images, crop
 * each one, and show it in its slot. Tapping a slot opens an image picker with request code 1 to
 * 4. The picked image comes back to onActivityResult, which starts a crop with that code times
 * ten. The crop result (10, 20, 30 or 40) is decoded into the matching bitmap field and image
 * view. The host activity must implement OnFragmentInteractionListener, and API results from
 * ApiCallHandler come back through onResponse and onError.
 */
package com.syvitra.rental.fragments.tabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.dialog.loading_dialog;
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

public class tab_pictures extends Fragment implements ApiResponseListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private SharedPreferenceHandler sharedPrefrenceHandler;
    private ApiCallHandler apiCallHandler;

    loading_dialog load_dialog;

    TextView error_view;

    /**
     * Each bitmap field holds the last cropped image for its side; it stays null until a crop for
     * that side decodes successfully.
     */
    ImageView front_img;
    ImageView back_img;
    ImageView left_img;
    ImageView right_img;
    Bitmap bitmap_front;
    Bitmap bitmap_back;
    Bitmap bitmap_right;
    Bitmap bitmap_left;

    Button save_pictures;

    private OnFragmentInteractionListener mListener;

    public tab_pictures() {

    }

    /**
     * Both strings go into the arguments bundle so they survive fragment recreation; onCreate
     * reads them back into mParam1 and mParam2.
     */
    public static tab_pictures newInstance(String param1, String param2) {
        tab_pictures fragment = new tab_pictures();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tab_pictures, container, false);

        // These helpers are rebuilt on every view inflation. This fragment is passed as the
        // listener, so ApiCallHandler results arrive in onResponse and onError below.
        sharedPrefrenceHandler = new SharedPreferenceHandler(getActivity().getApplicationContext());
        apiCallHandler = new ApiCallHandler(getActivity(),this);

        load_dialog  = new loading_dialog(getActivity());

        error_view = (TextView)view.findViewById(R.id.text_box_errorMsg);

        front_img = (ImageView)view.findViewById(R.id.imageview_front);
        back_img = (ImageView)view.findViewById(R.id.imageview_back);
        left_img = (ImageView)view.findViewById(R.id.imageview_left);
        right_img = (ImageView)view.findViewById(R.id.imageview_right);

        save_pictures =(Button)view.findViewById(R.id.button_save_pictures);

        // Slot codes are fixed as front 1, back 2, left 3, right 4; onActivityResult depends on
        // this mapping for both the picker and crop stages.
        front_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectImageClick(v,1);
            }
        });
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectImageClick(v,2);

            }
        });
        left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectImageClick(v,3);

            }
        });
        right_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectImageClick(v,4);

            }
        });

        return view;
    }

    /**
     * Asks for any image type through ACTION_GET_CONTENT and starts it from the fragment, so the
     * result returns to this fragment's onActivityResult with the same slot code.
     */
    public void onSelectImageClick(View view,int requestCode) {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);

// pass the constant to compare it
// with the returned requestCode
        Intent.createChooser(i, "Select Pictures");
        startActivityForResult(i, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First stage, a picked image for one slot; for example, tapping the back slot sends code
        // 2, which starts the crop with code 20.
        if(requestCode>=1 && requestCode <=4) {

            Toast.makeText(getActivity() , "adf",Toast.LENGTH_SHORT).show();

            // All four slots crop into the same cache file, but each result is decoded into its
            // own bitmap right away, so a later crop overwriting the file does not change images
            // already shown.
            Uri destinationUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
            try {
                // the crop result code is the picture's request code times ten; started from this
                // fragment so that the result comes back here
                startActivityForResult(Crop.of(data.getData(), destinationUri)
                        .withAspect(1000, 780)
                        .getIntent(getActivity()), requestCode * 10);
            }catch (NullPointerException e){
                // If the picker returns no Intent, for example when it is cancelled,
                // data.getData() throws here and no crop is started.
                e.printStackTrace();
            }
        }
        else if( requestCode == 10){

            Toast.makeText(getActivity() , "avasd",Toast.LENGTH_SHORT).show();

            try {
                bitmap_front = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(data));
                front_img.setImageBitmap(bitmap_front);
                front_img.setScaleType(ImageView.ScaleType.FIT_XY);
                // Clearing the error text and switching to the bordered background marks this slot
                // as filled.
                error_view.setText("");
                front_img.setBackgroundResource(R.drawable.yellow_orange_border_background);
            } catch (IOException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }else if( requestCode == 20){

            try {
                bitmap_back = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(data));
                back_img.setImageBitmap(bitmap_back);
                back_img.setScaleType(ImageView.ScaleType.FIT_XY);
                error_view.setText("");
                back_img.setBackgroundResource(R.drawable.yellow_orange_border_background);
            } catch (IOException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }

        }else if( requestCode == 30){

            try {
                bitmap_left = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(data));
                left_img.setImageBitmap(bitmap_left);
                left_img.setScaleType(ImageView.ScaleType.FIT_XY);
                error_view.setText("");
                left_img.setBackgroundResource(R.drawable.yellow_orange_border_background);
            } catch (IOException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }else if( requestCode == 40){

            try {
                bitmap_right = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(data));
                right_img.setImageBitmap(bitmap_right);
                right_img.setScaleType(ImageView.ScaleType.FIT_XY);
                error_view.setText("");
                right_img.setBackgroundResource(R.drawable.yellow_orange_border_background);
            } catch (IOException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Forwards the Uri to the host only while it is attached; after onDetach, mListener is null
     * and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException, so mListener is never an unrelated object.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callbacks reach an activity this fragment has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResponse(String result, String checkValue) {
        // Shows the raw server result as a short toast; checkValue, which tells calls apart, is
        // not used here.
        Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String error, String checkValue) {

    }
}
