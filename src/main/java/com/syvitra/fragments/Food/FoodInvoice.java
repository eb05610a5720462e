/*
 * Shows a food-order invoice as a bottom sheet: cost, tax, discount and address rows are filled
 * from values kept by SharedPreferencesHandler, and the bill and product photos are fetched with
 * Volley. One fragment object is shared through getInstance. setupDialog binds the views and
 * registers a local broadcast receiver for payment results, and onResume refills the views and
 * replays any payment result that arrived while the sheet was paused. The close and pay buttons,
 * server replies and the payment failure dialog hand a ride status to the host's
 * FragmentToggleListener; the pay button, the approval reply and the payment-success reply first
 * save a new rideSatus to the stored ride status. A nested Dialog shows one chosen photo full
 * size, chosen through selectedImageIndex before it is shown.
 */
package com.syvitra.fragments.Food;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.AddressData;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.cc_avenue.activity.WebViewActivity;
import com.syvitra.cc_avenue.utility.ServiceUtility;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.addressResultListenerAddressObj;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.spinkit.SpinKitView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the sheet's buttons and as the ApiResponseListener for every
 * request it posts, so both request tags meet in onResponse.
 */
public class FoodInvoice extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener{
    /**
     * Shared instance handed out by getInstance; onDestroy clears it only when it still points at
     * the object being destroyed.
     */
    private static FoodInvoice mThis;
    private TextView invoiceTV,itemCostLbl,serviceCostLbl,cgstLbl,sgstLbl,discount1Lbl, discount2Lbl,subtotalLbl,totalDiscountLbl,grandTotalLbl;
    private TextView itemCostTV,serviceCostTV,cgstTV,sgstTV,discount1TV, discount2TV,subtotalTV,totalDiscountTV,grandTotalTV;
    private ImageView closeIV ,billImageIV;
    /**
     * Tracks whether the payment receiver is registered: false after getInstance creates an object
     * or after onDestroy, true once setupDialog has registered the receiver.
     */
    private static boolean newInstance;
    private ApiCallHandler takeCashApiCall;
    private Button payNowBT,requestChangeBT,cancelRequestBT;

    private ProgressDialogCustom progressDialog;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    /**
     * 0 selects the bill photo, 1 to 4 select a product photo; billPhotoPopup reads it in
     * onCreate, so it must be set before show().
     */
    Integer selectedImageIndex=0;
    private FragmentToggleListener mFragmentToggleListener;
    private LinearLayout pickupAddressLL,dropAddressLL,imageContainerLL;
    private TextView pickupAddressTV,dropAddressTV,productImagesLbl,orTV;

    private SpinKitView spin_kit;
    /**
     * True only between onResume and onPause; decides whether a payment broadcast is handled at
     * once or left for onResume.
     */
    private boolean isResumed=false;
    /**
     * Last payment status from the broadcast, -1 meaning none pending; handlePaymentResult resets
     * it to -1 after acting on it.
     */
    private int paymentStatus=-1;
    /**
     * Set once from getActivity() on the first resume and kept after that.
     */
    private Activity mAct;
    /**
     * Returns the shared object, creating it on first use. A fresh object gets newInstance reset
     * to false so its first setupDialog registers the receiver.
     */
    public static FoodInvoice getInstance() {
        if(mThis==null){
            mThis=new FoodInvoice();
            newInstance=false;
            Log.i("RideInvoice!","instantiated");
        }else{
            Log.i("RideInvoice!","passed");
        }
        return mThis;

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The parent setup runs first so the dialog exists before its content is replaced.
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.food_fragment_invoice,null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the sheet container inside a CoordinatorLayout, so its
        // layout params carry the sheet behavior; the cast depends on that parent.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        // The hide callback is attached only when the container really uses a BottomSheetBehavior.
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        // The container, not the inflated layout, is what BottomSheetBehavior.from needs below.
        bottomSheet = (View) contentView.getParent();
        invoiceTV = (TextView) contentView.findViewById(R.id.invoice);
        itemCostLbl = (TextView) contentView.findViewById(R.id.itemCostLbl);
        serviceCostLbl = (TextView) contentView.findViewById(R.id.serviceCostLbl);
        cgstLbl = (TextView) contentView.findViewById(R.id.cgstLbl);
        sgstLbl = (TextView) contentView.findViewById(R.id.sgstLbl);
        subtotalLbl = (TextView) contentView.findViewById(R.id.subTotalLbl);
        discount1Lbl = (TextView) contentView.findViewById(R.id.discount1Lbl);
        discount2Lbl = (TextView) contentView.findViewById(R.id.discount2Lbl);
        totalDiscountLbl = (TextView) contentView.findViewById(R.id.totalDiscountLbl);
        grandTotalLbl = (TextView) contentView.findViewById(R.id.grandTotalLbl);


        itemCostTV = (TextView) contentView.findViewById(R.id.itemCostTV);
        serviceCostTV = (TextView) contentView.findViewById(R.id.serviceCostTV);
        cgstTV = (TextView) contentView.findViewById(R.id.cgstTV);
        sgstTV = (TextView) contentView.findViewById(R.id.sgstTV);
        subtotalTV = (TextView) contentView.findViewById(R.id.subTotalTV);
        discount1TV = (TextView) contentView.findViewById(R.id.discount1TV);
        discount2TV = (TextView) contentView.findViewById(R.id.discount2TV);
        totalDiscountTV = (TextView) contentView.findViewById(R.id.totalDiscountTV);
        grandTotalTV = (TextView) contentView.findViewById(R.id.grandTotalTV);


        payNowBT = (Button)contentView.findViewById(R.id.payNow);
        requestChangeBT = (Button)contentView.findViewById(R.id.requestChange);
        cancelRequestBT = (Button)contentView.findViewById(R.id.cancelRequest);
        orTV=(TextView)contentView.findViewById(R.id.orLabel);
        imageContainerLL=(LinearLayout)contentView.findViewById(R.id.imageContainerLL);

        billImageIV=(ImageView)contentView.findViewById(R.id.billImageIV);
        productImagesLbl=(TextView)contentView.findViewById(R.id.productImagesLbl);

        pickupAddressTV=(TextView)contentView.findViewById(R.id.pickUpAddress) ;
        dropAddressTV =(TextView)contentView.findViewById(R.id.dropAddress) ;
        pickupAddressLL = (LinearLayout)contentView.findViewById(R.id.pickUpAddressLL);
        dropAddressLL = (LinearLayout)contentView.findViewById(R.id.dropAddressLL);


        closeIV =(ImageView) contentView.findViewById(R.id.close);

        payNowBT.setOnClickListener(this);
        requestChangeBT.setOnClickListener(this);
        cancelRequestBT.setOnClickListener(this);
        billImageIV.setOnClickListener(this);
        closeIV.setOnClickListener(this);
        // Replies come back to onResponse or onError with the tag given to postRequest, which is
        // how the handlers there tell requests apart.
        takeCashApiCall=new ApiCallHandler(getContext(),this);


        progressDialog =new ProgressDialogCustom(getActivity());
        mBottomSheetBehavior = BottomSheetBehavior.from( bottomSheet );
        // Peek height is in pixels; a value this large makes the sheet open showing as much of its
        // content as fits instead of a short strip.
        mBottomSheetBehavior.setPeekHeight( 2500 );

        // If the host activity does not implement the interface the cast fails and the field stays
        // null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
            //the host activity does not implement FragmentToggleListener
        }

        // Guards against registering the same receiver twice when the dialog is set up again for
        // the same object; onDestroy unregisters it and clears the flag.
        if (!newInstance){
            newInstance = true;
            Log.i("RideInvoice","registered: ACTION_PAID_ONLINE");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newPaidOnlineReceiver,
                    new IntentFilter("com.syvitra.madhatters.ACTION_PAID_ONLINE"));
        }

        // These three controls start hidden, and fillData only hides them again.
        orTV.setVisibility(View.GONE);
        requestChangeBT.setVisibility(View.GONE);
        cancelRequestBT.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {

            // Index 0 tells the popup to show the bill photo.
            case R.id.billImageIV:
                selectedImageIndex=0;
                mBillPhotoPopup =new billPhotoPopup(getActivity());
                mBillPhotoPopup.show();
                break;
            // Dismisses and passes the stored status back unchanged, so the host returns to the
            // screen for the current state.
            case R.id.close:
                dismiss();
                mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
                break;
            // The new status 700 is saved before the toggle so anything the host reads from
            // preferences already sees it.
            case R.id.payNow:

                RideStatusData mRideStatusData= new SharedPreferencesHandler(getContext()).readRideStatus();
                mRideStatusData.rideSatus=700;
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
                mFragmentToggleListener.doFragmentToggle(700);


                break;
            // Status 160 is the value the popup's bill approval checks for before sending its
            // request.
            case R.id. requestChange:
                mRideStatusData= new SharedPreferencesHandler(getContext()).readRideStatus();
                mRideStatusData.rideSatus=160;
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
                mFragmentToggleListener.doFragmentToggle(mRideStatusData.rideSatus);
                  break;


        }

    }



    /**
     * The spinner is closed first so it goes away whatever the reply holds. Only a JSON reply
     * whose "response" is 1 changes state, and the tag is matched case-insensitively against the
     * tags used in postRequest.
     */
    @Override
    public void onResponse(String response,String tag) {
        Log.i("onResponse", ""+response);
        progressDialog.dismiss();
        try {
            JSONObject mJSONObject = new JSONObject(response);
            if (mJSONObject.getInt("response") == 1) {
                // Reply to the popup's approval request: marks the bill approved with status 162,
                // closes the popup that sent it and leaves the invoice sheet open.
                if (tag.compareToIgnoreCase("verify_pickup_auto.php") == 0) {
                    RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    mRideStatusData.isBllApproved = true;
                    mRideStatusData.rideSatus = 162;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
                    mBillPhotoPopup.dismiss();
                    mFragmentToggleListener.doFragmentToggle(mRideStatusData.rideSatus);
                }else if (tag.compareToIgnoreCase(".php") == 0) {
                    RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    mRideStatusData.isBllApproved = true;
                    mRideStatusData.rideSatus = 162;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
                    dismiss();
                    mFragmentToggleListener.doFragmentToggle(mRideStatusData.rideSatus);
                }else if (tag.compareToIgnoreCase("update_bill_status_test.php") == 0) {
                    RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    mRideStatusData.isBllApproved = true;
                    mRideStatusData.rideSatus = 162;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
                    dismiss();

                    mFragmentToggleListener.doFragmentToggle(mRideStatusData.rideSatus);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * A failed request only closes the spinner; the stored status is unchanged, so the same action
     * can be tried again.
     */
    @Override
    public void onError(String response,String tag) {
        Log.i("onError", ""+response);
        progressDialog.dismiss();


    }


    /**
     * Reads the stored ride status twice plus the food invoice values, writes them into the rows,
     * picks one of three discount layouts, sets the pay button for a paid bill and then reloads
     * the photos. It runs on every resume, so changes saved elsewhere show up when the sheet comes
     * back.
     */
    private void fillData(){

        RideStatusData mRideStatusData_Rider= new SharedPreferencesHandler(getContext()).readRideStatus();
        RideStatusData mRideStatusData_Sender= new SharedPreferencesHandler(getActivity()).readRideStatus();
        sharedPreferenceValues mval = new SharedPreferencesHandler(getContext()).readFOODINVOICE();
        String mGrand_total = mval.GRAND_TOTAL_FOOD;
        String item_cost = mval.Item_COST_VAL_FOOD;
        String cgst = mval.CGST_FOOD;
        String sgst = mval.SGST_FOOD;
        String discount = mval.DISCOUNT_FOOD;
        String delivery_charge = mval.DELIERY_FOOD;
        // The free-ride flag is cleared each time the invoice is filled.
        new SharedPreferencesHandler(getActivity().getApplicationContext()).saveFreeRide(false);
        Log.i("save-free-ride","Food Invoice Line No 399-false");



        // Amounts are shown exactly as stored, as the R.string.Rs prefix, a space, the stored text
        // and "/-"; a stored "250" shows as prefix, space, "250/-".
        invoiceTV.setText(getString(R.string.Rs)+ " " +mGrand_total+"/-");
        itemCostTV.setText(getString(R.string.Rs)+ " " +item_cost+"/-");
        serviceCostTV.setText(getString(R.string.Rs)+ " " +delivery_charge+"/-");
        sgstTV.setText(getString(R.string.Rs)+ " " +sgst+"/-");
        cgstTV.setText(getString(R.string.Rs)+ " " +cgst+"/-");
        discount1Lbl.setText( ""+ mRideStatusData_Sender.subscription_discount_title);
        discount1TV.setText(getString(R.string.Rs)+ " " +discount+"/-");
        grandTotalTV.setText(getString(R.string.Rs)+mGrand_total+"/-");
        itemCostLbl.setText("Cost of items");
        serviceCostLbl.setText("Delivery charge");
        cgstLbl.setText("CGST Tax");
        sgstLbl.setText("SGST Tax");
        grandTotalLbl.setText("Grand Total");

        // An empty start or end address hides its whole row instead of showing a blank line.
        if (!mRideStatusData_Sender.Start_address.isEmpty() ){
            pickupAddressLL.setVisibility(View.VISIBLE);
            pickupAddressTV.setText(mRideStatusData_Sender.Start_address);
        }else{
            pickupAddressLL.setVisibility(View.GONE);
            pickupAddressTV.setText("");
        }
        if (!mRideStatusData_Sender.End_address.isEmpty() ){
            dropAddressLL.setVisibility(View.VISIBLE);
            dropAddressTV.setText(mRideStatusData_Sender.End_address);
        }else{
            dropAddressLL.setVisibility(View.GONE);
            dropAddressTV.setText("");
        }


        Log.i("invoiceUI", "is_deducted: " + mRideStatusData_Sender.is_deducted);
        Log.i("invoiceUI", "isBillPaid: " + mRideStatusData_Sender.isBillPaid);

        // A coupon value that does not parse as a number leaves couponDisc at 0, so the coupon
        // layout is skipped.
        double couponDisc=0;
        try {
            couponDisc = Double.valueOf(mRideStatusData_Sender.coupon_discount);
        } catch( NumberFormatException nfe ) { }

        // Subscription wins over a coupon: a subscribed ride shows the subscription layout even
        // with a positive coupon. For an unsubscribed ride, a coupon of "20" gives 20.0 and the
        // coupon layout, while "0" or "abc" give the plain layout.
        if(mRideStatusData_Sender.is_subscribed){

            // The subtotal here shows only the prefix and "/-", while the discount and totals come
            // from the food invoice values.
            subtotalTV.setText(getString(R.string.Rs)+" " +"/-");
            discount1TV.setText(getString(R.string.Rs)+" " +discount+"/-");
            grandTotalTV.setText(getString(R.string.Rs)+" " +mGrand_total+"/-");
            invoiceTV.setText(getString(R.string.Rs)+" " +mGrand_total+"/-");


            subtotalLbl.setText("Sub Total");
            discount1Lbl.setText(""+ mRideStatusData_Sender.subscription_discount_title);
            discount2TV.setVisibility(View.GONE);
            discount2Lbl.setVisibility(View.GONE);
            totalDiscountLbl.setVisibility(View.GONE);
            totalDiscountTV.setVisibility(View.GONE);

        }else if (couponDisc >0) {

            // This layout takes its figures from the ride status rather than the food invoice,
            // each passed through GlobalMethods.roundTwoDecimals, and the header shows baseCost
            // instead of the grand total.
            subtotalTV.setText(getString(R.string.Rs)+" " +GlobalMethods.roundTwoDecimals(mRideStatusData_Sender.sub_total)+"/-");
            discount1TV.setText(getString(R.string.Rs)+GlobalMethods.roundTwoDecimals(mRideStatusData_Sender.coupon_discount)+"/-");
            grandTotalTV.setText(getString(R.string.Rs)+" " +GlobalMethods.roundTwoDecimals(mRideStatusData_Sender.grand_total)+"/-");
            invoiceTV.setText(getString(R.string.Rs)+" " +GlobalMethods.roundTwoDecimals(mRideStatusData_Sender.baseCost)+"/-");


            subtotalLbl.setText("Sub Total");
            discount1Lbl.setText("Coupon Discount");
            discount2TV.setVisibility(View.GONE);
            discount2Lbl.setVisibility(View.GONE);
            totalDiscountLbl.setVisibility(View.GONE);
            totalDiscountTV.setVisibility(View.GONE);

        }else{


            // The plain layout shows a single discount row and hides subtotal, second discount and
            // total discount.
            subtotalTV.setVisibility(View.GONE);//sub total
            discount1TV.setVisibility(View.VISIBLE);//discount
            discount2TV.setVisibility(View.GONE);
            totalDiscountTV.setVisibility(View.GONE);


            subtotalLbl.setVisibility(View.GONE);//sub total
            discount1Lbl.setVisibility(View.VISIBLE);//discount
            discount2Lbl.setVisibility(View.GONE);
            totalDiscountLbl.setVisibility(View.GONE);

        }



        // For a paid bill the choice controls are hidden and the button reads Continue; it is then
        // hidden again when the stored status is 162 or 163. An unpaid bill leaves the button as
        // it was.
        if (new SharedPreferencesHandler(getContext()).readRideStatus().isBillPaid) {
                requestChangeBT.setVisibility(View.GONE);
                cancelRequestBT.setVisibility(View.GONE);
                orTV.setVisibility(View.GONE);
                payNowBT.setVisibility(View.VISIBLE);
                payNowBT.setText("Continue");
            if (mRideStatusData_Rider.rideSatus==162 ||
                    mRideStatusData_Rider.rideSatus==163){
                payNowBT.setVisibility(View.GONE);
            }else{
                payNowBT.setVisibility(View.VISIBLE);
            }
        }




        inflateProductImages();

    }
    /**
     * Rebuilds the product thumbnails from img1 to img4 of the stored ride status, skipping any
     * whose value is "none" in any letter case, then reloads the bill photo and hides the section
     * label when no product photo is left.
     */
    private void inflateProductImages(){

        LayoutInflater inflater = getLayoutInflater();
        // Clearing first keeps repeated resumes from stacking duplicate thumbnails.
        clearProductImages();

        ArrayList<String> mImageAL=new ArrayList<>();
        RideStatusData mRideStatusData_Rider= new SharedPreferencesHandler(getContext()).readRideStatus();

        if (mRideStatusData_Rider.img1.compareToIgnoreCase("none")!=0){
            mImageAL.add(mRideStatusData_Rider.img1);
        }
        if (mRideStatusData_Rider.img2.compareToIgnoreCase("none")!=0){
            mImageAL.add(mRideStatusData_Rider.img2);
        }
        if (mRideStatusData_Rider.img3.compareToIgnoreCase("none")!=0){
            mImageAL.add(mRideStatusData_Rider.img3);
        }
        if (mRideStatusData_Rider.img4.compareToIgnoreCase("none")!=0){
            mImageAL.add(mRideStatusData_Rider.img4);
        }


        Log.i("inflateProductImages",""+mImageAL.size());
        for(int i=0;i<mImageAL.size();i++){
            Log.i("inflateProductImages",""+mImageAL.get(i));
            final View view = inflater.inflate(R.layout.stub_image, imageContainerLL, false);
            imageRequest((ImageView) view.findViewById(R.id.imageIV),mImageAL.get(i),800,800);
            // Thumbnail tags start at 1 because 0 is the bill photo's index in the popup.
            view.setTag(i+1);//tag 0-> Bill
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedImageIndex=(Integer) v.getTag();
                    mBillPhotoPopup =new billPhotoPopup(getActivity());
                    mBillPhotoPopup.show();
                }
            });

            imageContainerLL.addView(view);
            Log.i("imagesAL",i+"  "+mImageAL.get(i));
        }

        // The bill photo is fetched again each time, so a changed billUrl is picked up on resume.
        String mImgUrl = new SharedPreferencesHandler(getContext()).readRideStatus().billUrl;
        imageRequest(billImageIV,mImgUrl,800,800);

        if (mImageAL.size()==0){
            productImagesLbl.setVisibility(View.GONE);
        }else{
            productImagesLbl.setVisibility(View.VISIBLE);
        }

    }
    /**
     * The null check covers a call made before setupDialog has bound the container.
     */
    private void clearProductImages(){
        if (imageContainerLL !=null){

            imageContainerLL.removeAllViews();
            imageContainerLL.invalidate();
        }

    }
    /**
     * Fetches one image with Volley, decoded to fit within width by height with CENTER_INSIDE.
     * RGB_565 uses 2 bytes a pixel, so an 800 by 800 result takes 1,280,000 bytes rather than
     * 2,560,000 for ARGB_8888. On success the popup spinner, if one was created, is hidden, even
     * when the finished image is a thumbnail; a failure is only logged and the view keeps whatever
     * it showed before.
     */
    private void imageRequest(final ImageView imageContainer, final String url, int width, int height){
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (spin_kit !=null){
                    spin_kit.setVisibility(View.GONE);
                }
                imageContainer.setImageBitmap(response);
            }
        }, width, height, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("imageRequest", "#Error#  ImageLoader  "+ url + " ###");
                Log.d("imageRequest", "Error->" + error.toString());
                Log.d("imageRequest", "Error->" + error.networkResponse);
            }
        });
        // The request goes to the application-wide queue under the "ImageLoader" tag.
        SyvitraApplication.getInstance().addToRequestQueue(imageRequest, "ImageLoader");
    }

    /**
     * Inner, non-static dialog that shows the photo picked by the outer selectedImageIndex and
     * uses the outer spinner, progress dialog and API handler.
     */
    public class billPhotoPopup extends Dialog implements
            View.OnClickListener {

        private ImageView invoiceIV;
        private ImageView closeIV;
        private Button confirmBillBT;

        private Dialog dialog;
        public  billPhotoPopup(Activity a) {
            super(a);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.delivery_invoice_photo);
            invoiceIV = (ImageView)findViewById(R.id.billIV);
            closeIV = (ImageView)findViewById(R.id.closeIV);
            // Stored in the outer field so that imageRequest callbacks can hide it when the image
            // arrives.
            spin_kit = (SpinKitView)findViewById(R.id.spin_kit);
            confirmBillBT=(Button)findViewById(R.id.confirmBillBT);
            spin_kit.setVisibility(View.VISIBLE);

            closeIV.setOnClickListener(this);
            confirmBillBT.setOnClickListener(this);

            // Relabels the button for an already approved bill.
            if (new SharedPreferencesHandler(getContext()).readRideStatus().isBllApproved){
                confirmBillBT.setText("Bill Approved");
            }

            // The confirm button ends hidden for every index.
            if (selectedImageIndex==0){
                confirmBillBT.setVisibility(View.GONE);
            }else{
                confirmBillBT.setVisibility(View.GONE);
            }

            String mImgUrl = new SharedPreferencesHandler(getContext()).readRideStatus().billUrl;

            // Maps the index to its URL: 0 is billUrl, 1 to 4 are img1 to img4, and any other
            // value keeps billUrl from above.
            if(selectedImageIndex==0){
                mImgUrl=new SharedPreferencesHandler(getContext()).readRideStatus().billUrl;
                Picasso.get().load(mImgUrl).into(invoiceIV);
                Log.i("img_val",mImgUrl);

            }else if(selectedImageIndex==1){
                mImgUrl=new SharedPreferencesHandler(getContext()).readRideStatus().img1;
                Log.i("img_val",mImgUrl);

            }else if (selectedImageIndex==2){
                mImgUrl=new SharedPreferencesHandler(getContext()).readRideStatus().img2;
                Log.i("img_val",""+mImgUrl+"1");
            }else if (selectedImageIndex==3){
                mImgUrl=new SharedPreferencesHandler(getContext()).readRideStatus().img3;
                Log.i("img_val",""+mImgUrl+"3");
            }else if(selectedImageIndex == 4){
                mImgUrl=new SharedPreferencesHandler(getContext()).readRideStatus().img4;
            }
            Log.i("inflateProductImages-!","selection: "+selectedImageIndex+" "+mImgUrl);

            // Whatever URL was chosen is fetched with the same size limits as the thumbnails.
            imageRequest(invoiceIV,mImgUrl,800,800);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.closeIV:
                    dismiss();
                    break;
                // Approval is sent only when the bill is not yet approved and the stored status is
                // 160; otherwise a toast says it is already approved. The rider id is the only
                // parameter, and the reply is handled in onResponse under the same tag.
                case R.id.confirmBillBT:
                    if (!new SharedPreferencesHandler(getContext()).readRideStatus().isBllApproved &&
                            new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus==160
                    ){
                        //Approving Bill.
                        progressDialog.show();
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("rider_id",new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
                        takeCashApiCall.postRequest("https://api.courier-app.example/verify_pickup_auto.php",params,"verify_pickup_auto.php");
                        break;
                    }else{
                        Toast.makeText(getContext(), "Bill already approved", Toast.LENGTH_LONG).show();
                    }
                default:
                    break;
            }
        }
    }
    /**
     * Kept in a field so onResponse can close the popup once approval succeeds.
     */
    private billPhotoPopup mBillPhotoPopup;

    /**
     * Needs a current location: with none, nothing happens and no message is shown. Otherwise it
     * reverse-geocodes the point with AddressFinder and, in the callback, builds billing and
     * delivery details from the address, the customer profile and the stored ride status, then
     * opens WebViewActivity for payment.
     */
    private void initiateOnlinePayment() {


        Location mLocation = new LocationHandler(getContext()).getNewLocation();
        if (mLocation != null) {
            LatLng FirstPoint = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());

            progressDialog.show();
            new AddressFinder(getContext(), FirstPoint, new addressResultListenerAddressObj() {
                @Override
                public void onAddressRead(AddressData mAddressData) {
                    progressDialog.dismiss();
                    RideStatusData mRideStatusData = null;
                    CustomerProfileData mCustomerProfileData = null;
                    mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    mCustomerProfileData = new SharedPreferencesHandler(getContext()).readCustomerProfile();

                    String merchant_id = "YOUR_MERCHANT_ID";
                    String accessCodeValue = "YOUR_ACCESS_CODE";
                    // The order id is a random number from ServiceUtility.randInt(0, 9999999)
                    // turned into text.
                    String orderId = Integer.valueOf(ServiceUtility.randInt(0, 9999999)).toString();
                    String mbillingName = "";
                    mbillingName = mCustomerProfileData.customerName;
                    String mbillingStreet = "";
                    mbillingStreet = mAddressData.AddressLine1;
                    String mbillingCity = "";
                    mbillingCity = mAddressData.City;
                    String mbillingState = "";
                    mbillingState = mAddressData.State;
                    String mbillingZip = "";
                    mbillingZip = mAddressData.PinCode;
                    String mbillingCountry = "";
                    mbillingCountry = "India";
                    String mbillingPhone = "";
                    mbillingPhone = mCustomerProfileData.customerNumber;
                    String mbillingmailId = "";
                    mbillingmailId = "support@courier-app.example";
                    String mdeliveryName = "", mdeliveryCity = "",
                            mdeliveryState = "", mdeliveryZipCode = "", mdeliveryCountry = "", mdeliveryTelephone = "";


                    mdeliveryName = mRideStatusData.customerName;
                    mdeliveryCity = mAddressData.City;
                    mdeliveryState = mAddressData.State;
                    mdeliveryZipCode = mAddressData.PinCode;
                    mdeliveryCountry = "India";
                    mdeliveryTelephone = mCustomerProfileData.customerNumber;

                    Log.i("xxxTestxx1","" + mbillingName);
                    Log.i("xxxTestxx2","" + mbillingStreet);
                    Log.i("xxxTestxx3","" + mbillingCity);
                    Log.i("xxxTestxx4","" + mbillingState);
                    Log.i("xxxTestxx5","" + mbillingZip);
                    Log.i("xxxTestxx6","" + mbillingCountry);
                    Log.i("xxxTestxx7","" + mbillingPhone);
                    Log.i("xxxTestxx8","" + mbillingmailId);
                    Log.i("xxxTestxx9","" + mdeliveryName);
                    Log.i("xxxTestxx10","" + mCustomerProfileData.customerID);
                    Log.i("xxxTestxx11","Test Customer");


                    // Currency and amount are literals here; each value goes through chkNull and
                    // trim before the emptiness check below.
                    String accessCode = ServiceUtility.chkNull(accessCodeValue).toString().trim();
                    String merchantId = ServiceUtility.chkNull(merchant_id).toString().trim();
                    String currency = ServiceUtility.chkNull("INR").toString().trim();
                    String amount = ServiceUtility.chkNull("1").toString().trim();
                    // The payment screen opens only when access code, merchant id, currency and
                    // amount are all non-empty after trimming.
                    if(!accessCode.equals("") && !merchantId.equals("") && !currency.equals("") && !amount.equals("")){
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("merchant_id", ServiceUtility.chkNull(merchant_id).toString().trim());
                        intent.putExtra("order_id", ServiceUtility.chkNull(orderId).toString().trim());
                        intent.putExtra("billing_name", ServiceUtility.chkNull(mbillingName).toString().trim());
                        intent.putExtra("billing_address", ServiceUtility.chkNull(mbillingStreet).toString().trim());
                        intent.putExtra("billing_city", ServiceUtility.chkNull(mbillingCity).toString().trim());
                        intent.putExtra("billing_state", ServiceUtility.chkNull(mbillingState).toString().trim());
                        intent.putExtra("billing_zip", ServiceUtility.chkNull(mbillingZip).toString().trim());
                        intent.putExtra("billing_country", ServiceUtility.chkNull(mbillingCountry).toString().trim());
                        intent.putExtra("billing_tel", ServiceUtility.chkNull(mbillingPhone).toString().trim());
                        intent.putExtra("billing_email", ServiceUtility.chkNull(mbillingmailId).toString().trim());
                        intent.putExtra("delivery_name", ServiceUtility.chkNull(mbillingName).toString().trim());
                        intent.putExtra("delivery_address", ServiceUtility.chkNull(mbillingStreet).toString().trim());
                        intent.putExtra("delivery_country", ServiceUtility.chkNull(mdeliveryCountry).toString().trim());
                        intent.putExtra("delivery_state", ServiceUtility.chkNull(mdeliveryState).toString().trim());
                        intent.putExtra("delivery_city", ServiceUtility.chkNull(mdeliveryCity).toString().trim());
                        intent.putExtra("delivery_tel", ServiceUtility.chkNull(mdeliveryTelephone).toString().trim());
                        intent.putExtra("delivery_zip", ServiceUtility.chkNull(mdeliveryZipCode).toString().trim());
                        intent.putExtra("redirect_url", ServiceUtility.chkNull("https://app-backend.example/payment/app/ccavenue/ccavResponseHandler.php").toString().trim());
                        intent.putExtra("cancel_url", ServiceUtility.chkNull("https://app-backend.example/payment/app/ccavenue/ccavResponseHandler.php").toString().trim());
                        intent.putExtra("rsa_key_url", ServiceUtility.chkNull("https://app-backend.example/payment/app/ccavenue/GetRSA.php").toString().trim());

                        intent.putExtra("access_code", ServiceUtility.chkNull(accessCode).toString().trim());
                        intent.putExtra("currency", ServiceUtility.chkNull(currency).toString().trim());
                        intent.putExtra("amount", ServiceUtility.chkNull(amount).toString().trim());
                        intent.putExtra("customer_identifier", ServiceUtility.chkNull(mCustomerProfileData.customerID).toString().trim());

                        startActivity(intent);

                    }


                }
            }, true).execute();
        }
    }
    /**
     * Skips the result entirely when the stored status is 164. Status 109 marks the bill paid,
     * saves that before posting rider and ride ids, and the reply sets status 162 in onResponse.
     * Status 110 closes the sheet and shows a failure alert. Any other value is ignored.
     */
    private void handlePaymentResult(){
        if (new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus== 164){
        }else {
            if (paymentStatus == 109) {
                Log.i("RideInvoice", "receive: ACTION_PAID_ONLINE");
                RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                mRideStatusData.isBillPaid = true;
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
                // The spinner opened here is closed by onResponse or onError.
                progressDialog.show();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("rider_id", new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
                params.put("ride_id", new SharedPreferencesHandler(getContext()).readRideStatus().rideID);
                takeCashApiCall.postRequest("https://api.courier-app.example/update_bill_status_test.php", params, "update_bill_status_test.php");
            } else if (paymentStatus == 110) {
                Log.i("RideInvoice","PAID_ONLINE_FAILED");
                // The alert cannot be cancelled, so the host toggle only happens through its OK
                // button.
                dismiss();
                AlertDialog alertDialog = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("Payment Failed")
                        .setCancelable(false)
                        .setMessage("Could not complete the transaction with selected payment method, please try again.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
                            }
                        });

                alertDialog = builder.create();
                if (alertDialog != null && !alertDialog.isShowing()) {
                    alertDialog.show();
                }

            }
        }
        // Reset so a later onResume does not replay the same result.
        paymentStatus = -1;
    }
    /**
     * Dismissing on STATE_HIDDEN removes the fragment when the sheet is swiped away instead of
     * leaving it hidden but alive.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };


    /**
     * Saves the broadcast status and handles it at once only while resumed. While the payment web
     * view is in front the fragment is paused, so a 109 is stored and handled by the next
     * onResume.
     */
    private BroadcastReceiver newPaidOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            paymentStatus = intent.getIntExtra("status", -1);
            Log.i("appFlow","BroadcastReceiver: newPaidOnlineReceiver paymentStatus:"+paymentStatus+" isResumed: "+isResumed);
            if (isResumed){
                handlePaymentResult();
            }
        }
    };

    @Override
    public void onDestroy(){
        // Undoes the registration made in setupDialog and clears the flag so a new object
        // registers again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newPaidOnlineReceiver);
        newInstance=false;
        // A newer object already handed out by getInstance is left in place.
        if (mThis==this)
            mThis=null;
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
        isResumed=false;
        Log.i("appFlow","paused!");
    }

    @Override
    public void onResume(){
        super.onResume();
        if (mAct==null){
            mAct=getActivity();
        }
        // Refill before isResumed turns true, so a replayed payment result works on an up-to-date
        // sheet.
        fillData();
        Log.i("appFlow","resumed! paymentStatus : "+paymentStatus);
        isResumed=true;
        // Handles a payment broadcast that came in while the sheet was paused.
        if (paymentStatus!=-1){
            handlePaymentResult();
        }

    }
}
