/*
 * Shows a read-only bottom sheet with one POI's ID, name, address and contact number, plus its
 * image. The caller passes the POI with setMapData. setupDialog then inflates the layout, attaches
 * a callback that dismisses the fragment when the sheet is dragged hidden, fills and disables the
 * text fields, and queues a Volley image request whose bitmap lands in the round outlet image. The
 * close icon also dismisses the sheet.
 */
package com.syvitra.fragments.Delivery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Read-only bottom sheet showing one POI. setMapData must be called before the dialog is set up,
 * because setupDialog reads the fields of mMapData directly; without it the sheet dismisses itself.
 */
public class POI_Details_Merchant extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener
{
    private ImageView closeIV;
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private FragmentToggleListener mFragmentToggleListener;
    private CircleImageView outletIV;
    private POI_Data mMapData;
    private EditText merchantIdET;
    private EditText merchantNameET;
    private EditText merchantAddressET;
    private EditText contactPersonET;

    // Default callback implementation
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback()
            {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState)
                {
                    // Dragging the sheet fully down reaches STATE_HIDDEN; dismiss then removes the
                    // dialog fragment as well, rather than only hiding the sheet.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    {
                        dismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset)
                {

                }
            };


    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);

        // The layout is inflated without a parent and set as the dialog content. Only after that
        // does view.getParent() return the sheet container whose CoordinatorLayout params hold the
        // BottomSheetBehavior.
        View view = View.inflate(getContext(), R.layout.fragment_poi_details_merchnat, null);
        dialog.setContentView(view);

        // Set up the coordinator layout behavior
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        // The container gets a transparent background, so only the inflated layout's own
        // background shows.
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor));


        // Set up the bottom sheet behavior
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        // get the bottom sheet view
        bottomSheet = (View) view.getParent();


        closeIV = view.findViewById(R.id.close);
        outletIV = view.findViewById(R.id.outletIV);
        merchantIdET = view.findViewById(R.id.merchantID);
        merchantAddressET = view.findViewById(R.id.merchantAddress);
        merchantNameET = view.findViewById(R.id.merchantNameET);
        contactPersonET = view.findViewById(R.id.contactPersonET);

        closeIV.setOnClickListener(this);

        // Taken from the same container whose behavior received the callback above.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();     //Checks if the host activity implements FragmentToggleListener

        }
        catch (ClassCastException e)
        {

        }

        // mMapData is null when the system rebuilds the sheet (rotation, process restore), since
        // setMapData is not called again; the sheet then has nothing to show and closes.
        if (mMapData == null) {
            dismiss();
            return;
        }
        merchantIdET.setText(mMapData.poi_id);
        merchantNameET.setText(mMapData.poi_name);
        merchantAddressET.setText(mMapData.address);
        contactPersonET.setText(mMapData.contactNumber);
        // The image is requested at 120 by 120 pixels; a failed load is only logged, and the view
        // keeps whatever image it already had.
        imageRequest(mMapData.poi_image_url,120,120 );

        // The fields are disabled after they are filled, so the sheet only displays data.
        GlobalMethods.setEditTextDisabled(merchantIdET);
        GlobalMethods.setEditTextDisabled(merchantNameET);
        GlobalMethods.setEditTextDisabled(merchantAddressET);
        GlobalMethods.setEditTextDisabled(contactPersonET);
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.close:
                dismiss();
                break;

        }
    }

    @Override
    public void onResponse(String response, String key)
    {

    }

    @Override
    public void onError(String response, String key)
    {

    }

    /**
     * Stores the POI to show. It is read only when setupDialog runs, so calling this after the
     * sheet is on screen changes nothing visible.
     */
    public void setMapData(POI_Data mapData)
    {
        mMapData = mapData;
    }

    /**
     * Queues the request on the application-wide Volley queue under the "ImageLoader" tag. The
     * bitmap is decoded to fit width by height with CENTER_INSIDE scaling in RGB_565, which has no
     * alpha channel.
     */
    private void imageRequest(final String urlString, int width, int height )
    {
        ImageRequest imageRequest = new ImageRequest(urlString,
                new Response.Listener<Bitmap>()
                {
                    @Override
                    public void onResponse(Bitmap mBitmap) {

                        outletIV.setImageBitmap(mBitmap);
                    }
                }, width, height, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.d("imageRequest","#Error#  ImageLoader  " +urlString+" ###");
                Log.d("imageRequest", "Error->" + error.toString());
                Log.d("imageRequest", "Error->" + error.networkResponse);



            }
        });
        SyvitraApplication.getInstance().
                addToRequestQueue(imageRequest, "ImageLoader");
    }

}
