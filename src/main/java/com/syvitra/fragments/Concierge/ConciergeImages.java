/*
 * Shows a bottom sheet of up to four product image thumbnails taken from the ride status in shared
 * preferences, and opens a popup dialog with a larger copy of whichever one is tapped. setupDialog
 * binds the views and the sheet behaviour, and onResume rebuilds the thumbnails each time. Both
 * thumbnails and popup load bitmaps through imageRequest, which queues Volley requests on the
 * application-wide queue. The selectedImage field carries the tapped slot from the click handlers
 * to the popup's onCreate. The close icon dismisses the sheet and hands the stored ride status to
 * the host activity through FragmentToggleListener.
 */
package com.syvitra.fragments.Concierge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConciergeImages extends BottomSheetDialogFragment implements View.OnClickListener , ApiResponseListener {

    /**
     * Static holder behind getInstance; onDestroy clears it so the next call builds a fresh
     * fragment.
     */
    private static ConciergeImages mThis;
    private ApiCallHandler takeCashApiCall;
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Set false by getInstance when it creates the object, and set true by setupDialog.
     */
    private static boolean newInstance;

    private ProgressDialogCustom progressDialog;


    private View bottomSheet;

    private BottomSheetBehavior mBottomSheetBehavior;

    private LinearLayout imageContainerLL;
    private ImageView closeIV;
    private TextView productImagesLbl;
    /**
     * Replaced by a new popup on every tap, so each popup reads the selectedImage value current at
     * that moment.
     */
    private billPhotoPopup mBillPhotoPopup;

    /**
     * Returns one shared static instance, so every caller gets the same fragment object until it
     * is destroyed.
     * newInstance is reset to false only when that object is first created.
     */
    public static ConciergeImages getInstance(){
        if(mThis == null){
            mThis = new ConciergeImages();
            newInstance = false;
            Log.i("RideInvoice!", "instantiated");
        }
        else{
            Log.i("RideInvoice!", "passed");
        }
        return mThis;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent because dialog.setContentView attaches it; its parent is then
        // the sheet container, whose layout params must be CoordinatorLayout params for the cast
        // below to succeed.
        View contentView = View.inflate(getContext(), R.layout.concierge_images, null);
        dialog.setContentView(contentView);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor));

        // The callback dismisses the fragment once the sheet reaches the hidden state.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) contentView.getParent();

        imageContainerLL = contentView.findViewById(R.id.imageContainerLL);
        productImagesLbl = contentView.findViewById(R.id.productImagesLbl);
        closeIV = contentView.findViewById(R.id.close);


        closeIV.setOnClickListener(this);


        takeCashApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's params carry
        // a BottomSheetBehavior.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Peek height is in pixels, so the collapsed state can show up to 2500 px of the sheet.
        mBottomSheetBehavior.setPeekHeight(2500);

        //Register the toggle listener by casting the host activity
        try {
            // If the host activity does not implement the interface, the exception is swallowed
            // and the field stays null.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }


        if(!newInstance){
            newInstance = true;
        }


    }

    /**
     * Written by the popup's onCreate and hidden by every successful imageRequest, thumbnail loads
     * included, because the field is shared.
     */
    private SpinKitView spin_kit;

    /**
     * Non-static inner dialog, so it can read the outer selectedImage and spin_kit fields.
     */
    public class billPhotoPopup extends Dialog implements
            View.OnClickListener{

        private Dialog d;
        private ImageView closeIV;
        private ImageView invoiceIV;
        private Button confirmBillBT;

        public billPhotoPopup(Activity a) {
            super(a);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView, otherwise Android throws an
            // AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.delivery_invoice_photo);

            invoiceIV = (ImageView) findViewById(R.id.billIV);
            closeIV = (ImageView) findViewById(R.id.closeIV);
            spin_kit = (SpinKitView) findViewById(R.id.spin_kit);

            confirmBillBT = (Button) findViewById(R.id.confirmBillBT);

            spin_kit.setVisibility(View.VISIBLE);

            closeIV.setOnClickListener(this);
            confirmBillBT.setOnClickListener(this);

            // Relabels the button when the stored ride status has isBllApproved set.
            if(new SharedPreferencesHandler(getContext()).readRideStatus().isBllApproved){
                confirmBillBT.setText("Bill Approved");
            }
            if(selectedImage == 0){
                confirmBillBT.setVisibility(View.GONE);
            }
            else{
                confirmBillBT.setVisibility(View.GONE);
            }


            // Defaults to the bill URL; 0 selects the bill and 1 to 4 select img1 to img4, so a
            // thumbnail tagged 3 loads img3. Any other value keeps the bill URL.
            String img_val = new SharedPreferencesHandler(getContext()).readRideStatus().billUrl;

            if(selectedImage == 0){
                img_val = new SharedPreferencesHandler(getContext()).readRideStatus().billUrl;
                Picasso.get().load(img_val).into(invoiceIV);
                Log.i("img_val", img_val);
            }
            else if(selectedImage == 1){
                img_val = new SharedPreferencesHandler(getContext()).readRideStatus().img1;
                Log.i("img_val", img_val);

            }
            else if(selectedImage == 2){
                img_val = new SharedPreferencesHandler(getContext()).readRideStatus().img2;
                Log.i("img_val", img_val + "1");

            }
            else if(selectedImage == 3){
                img_val = new SharedPreferencesHandler(getContext()).readRideStatus().img3;
                Log.i("img_val", img_val  + "3");

            }
            else if(selectedImage == 4){
                img_val = new SharedPreferencesHandler(getContext()).readRideStatus().img4;

            }
            Log.i("inflateProductImages-!", "selection: "+selectedImage +" "+  img_val);
            // Decodes to at most 800 by 800; a successful load also hides the popup's spinner.
            imageRequest(invoiceIV, img_val,800,800);
        }



        @Override
        public void onClick(View v) {
            // Only the close icon is handled; a tap anywhere else inside the dialog does nothing
            // here.
            switch (v.getId()){
                case R.id.closeIV:
                    dismiss();
                    break;

            }
        }
    }

    /**
     * Read by billPhotoPopup.onCreate, which runs on the first show(), so each click handler must
     * set it before showing the popup.
     */
    Integer selectedImage = 0;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The close case dismisses first and then passes the stored rideSatus to the host, so the
        // host can switch fragments to match the ride state.
        switch(v.getId()){
            case R.id.billImageIV:
                selectedImage = 0;
                mBillPhotoPopup = new billPhotoPopup(getActivity());
                mBillPhotoPopup.show();
                break;
            case R.id.close:
                this.dismiss();
                mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
                break;
        }
    }

    //  API CALLBACKS
    @Override
    public void onResponse(String response, String requestTag) {
        Log.i("onResponse", "" + response);
        // The progress dialog is dismissed on both the response and the error path.
        progressDialog.dismiss();

        try{
            JSONObject jsonObject = new JSONObject(response);
            jsonObject.getInt("response");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String error, String requestTag) {
        Log.i("onError", "" + error);
        progressDialog.dismiss();

    }


    //  BOTTOMSHEET GESTURE
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // A sheet swiped to hidden is dismissed, so the fragment does not stay open as an
            // invisible dialog.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };


    /**
     * Rebuilds the thumbnail strip from the ride status stored in shared preferences. A slot equal
     * to "none" in any case is skipped. For example, if img2 is "NONE", three thumbnails are added
     * with tags 1, 3 and 4. The label is hidden when no image remains.
     */
    private void inflateProductImages(){
        LayoutInflater inflater = getLayoutInflater();



        // onResume calls this on every resume, so the old thumbnails must go first or each resume
        // would add another set.
        clearProductImages();
        ArrayList<String> imagesAL = new ArrayList<>();
        ArrayList<Integer> slotsAL = new ArrayList<>();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        // Every img field must be non-null, because compareToIgnoreCase is called on it directly.
        if( rideStatusData.img1.compareToIgnoreCase("none") != 0) {
            imagesAL.add(rideStatusData.img1);
            slotsAL.add(1);
        }
        if( rideStatusData.img2.compareToIgnoreCase("none") != 0) {
            imagesAL.add(rideStatusData.img2);
            slotsAL.add(2);
        }
        if( rideStatusData.img3.compareToIgnoreCase("none") != 0) {
            imagesAL.add(rideStatusData.img3);
            slotsAL.add(3);
        }
        if( rideStatusData.img4.compareToIgnoreCase("none") != 0) {
            imagesAL.add(rideStatusData.img4);
            slotsAL.add(4);
        }

        Log.i("inflateProductImages", ""+ imagesAL.size());

        for(int i=0; i<imagesAL.size(); i++){
            Log.i("inflateProductImages", ""+ imagesAL.get(i));

            // The container is passed for layout params only; with attachToRoot false, addView
            // below attaches the stub.
            View stub_image = inflater.inflate(R.layout.stub_image_la, imageContainerLL, false);
            ImageView imageIV = stub_image.findViewById(R.id.imageIV);

            final String url = imagesAL.get(i);
            final ImageView imageContainer = imageIV;
            imageRequest(imageContainer,url,800,800);
            // The tag is the number of the img field the thumbnail came from, so 0 stays
            // reserved for the bill image. The click handler copies it into selectedImage before
            // the popup reads it.
            stub_image.setTag(slotsAL.get(i));
            stub_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedImage = (Integer) v.getTag();

                    mBillPhotoPopup = new billPhotoPopup(getActivity());
                    mBillPhotoPopup.show();
                }
            });
            imageContainerLL.addView(stub_image);
            Log.i("imagesAL", i+"  "+ imagesAL.get(i));

        }
        if(imagesAL.size() == 0)
            productImagesLbl.setVisibility(View.GONE);
        else
            productImagesLbl.setVisibility(View.VISIBLE);
    }

    private void clearProductImages(){
        // imageContainerLL is only bound in setupDialog, so the guard makes the call a no-op
        // before that.
        if( imageContainerLL!= null) {
            imageContainerLL.removeAllViews();
            imageContainerLL.invalidate();
        }
    }

    /**
     * Volley scales the decoded bitmap to fit inside width by height, keeping its aspect ratio.
     * RGB_565 uses 2 bytes per pixel and no alpha, so an 800 by 800 result takes at most 800 × 800
     * × 2 = 1,280,000 bytes.
     */
    private void imageRequest(final ImageView imageContainer, final String url, int width, int height) {

        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {

                        // spin_kit stays null until a popup has been created, so thumbnail loads
                        // before that skip this step.
                        if(spin_kit!= null)
                            spin_kit.setVisibility(View.GONE);

                        imageContainer.setImageBitmap(bitmap);
                        return;
                    }
                },
                width, height,
                ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, so the view keeps its previous content and a
                        // popup's spinner stays visible.
                        Log.d("imageRequest", "#Error#  ImageLoader  " + url + " ###");
                        Log.d("imageRequest", "Error->" + error.toString());
                        Log.d("imageRequest", "Error->" + error.networkResponse);

                        return;
                    }
                });
        // All image loads share the "ImageLoader" tag on the application's request queue.
        SyvitraApplication.getInstance().addToRequestQueue(request, "ImageLoader");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the holder only if it still points at this fragment, so destroying an older
        // instance does not drop a newer one.
        if (mThis == this) {
            mThis = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i("appFlow", "paused!");
    }

    private Activity mAct;


    @Override
    public void onResume() {
        super.onResume();
        // Keeps the activity from the first resume and leaves the reference unchanged on later
        // resumes.
        if(mAct == null){
            mAct = getActivity();
        }

        // Rebuilt on every resume so the thumbnails match the latest ride status in preferences.
        inflateProductImages();
    }
}
