/*
 * Shows an About Syvitra bottom sheet listing six features in a one-column RecyclerView. Each
 * feature pairs matching entries of two string arrays with a fixed icon. setupDialog does all the
 * setup: it inflates the layout, sets the sheet container's background, hooks a callback that
 * dismisses the fragment once the sheet is hidden, and titles the host's action bar. getInstance
 * hands out one shared instance, which onDestroy releases, and the network callbacks only log and
 * close the progress dialog.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.FeaturesAdapter;
import com.syvitra.DataModels.FeaturesData;
import com.syvitra.DataModels.Lister.ListingSlotData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.customViews.DateTimePickerDialog;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Bottom sheet listing the six "About Syvitra" features, each with a title, a description and an
 * icon.
 */
public class HubFeatures extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener
{
    private static HubFeatures mThis;

    private FragmentToggleListener mFragmentToggleListener;

    private View bottomSheet;
    private RecyclerView featuresRV;
    private LinearLayout pickupDateTime;
    private TextView pickup_DayOfWeek;
    private TextView pickup_DateOfMonth;
    private TextView pickup_MonthnYear;
    private TextView pickup_time;
    private LinearLayout dropDateTime;
    private TextView drop_DayOfWeek;
    private TextView drop_DateOfMonth;
    private TextView drop_MonthnYear;
    private TextView drop_time;
    private CircleImageView featuresCIV;

    private ConstraintLayout manualHandoverCont;
    private ConstraintLayout syvitraHandoverCont;

    private BottomSheetBehavior mBottomSheetBehavior;

    private Button saveSlotBT;

    final int SYVITRA_HANDOVER = 1;
    final int MANUAL_HANDOVER = 2;

    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;
    private ImageView closeIV;
    private FragmentToggleListener mLoginToggleListener;

    private ConstraintLayout handoverCont;

    /**
     * setupDialog attaches this to the sheet's behavior; dismissing on STATE_HIDDEN makes a swipe
     * that hides the sheet also end the dialog fragment.
     */
    private BottomSheetBehavior.BottomSheetCallback
            mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback()
    {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState)
        {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    private ListingSlotData mListingData;

    private DateTimePickerDialog dateTimePickerDialog;

    private int selectedTab = 1;

    public HubFeatures() {
    }

    /**
     * Returns one shared instance, created on the first call after any previous one was destroyed.
     */
    public static HubFeatures getInstance()
    {
        if (mThis == null) {
            mThis = new HubFeatures();

        }
        return mThis;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Stays null if the host does not implement FragmentToggleListener.
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment)
    {
        super.onAttachFragment(childFragment);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);
        // Inflated with no parent; setContentView places it inside the sheet container, whose
        // CoordinatorLayout params carry the behavior read below.
        View contentView = View.inflate(getContext(), R.layout.rental_hub_features, null);
        dialog.setContentView(contentView);

        //Set the coordinator layout behavior
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // The callback is attached only when the container's behavior really is a
        // BottomSheetBehavior; the instanceof test also rules out null.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) contentView.getParent();

        // The layout must contain featuresRV; the next statement casts the host to
        // AppCompatActivity and needs a support action bar to set the title.
        featuresRV = contentView.findViewById(R.id.featuresRV);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("About Syvitra");

        ArrayList<FeaturesData> mLiftedAtHubFeaturesdata = new ArrayList<>();

        FeaturesData featuresData;
        featuresData = new FeaturesData();

        // Icons in the same order as the title and description arrays, so index i of all three
        // describes one feature.
        int [] imgArray = {R.drawable.ic_verifiedriders, R.drawable.ic_safety,
                R.drawable.ic_pricing, R.drawable.ic_customerconvinience,
                R.drawable.ic_offline, R.drawable.ic_stateofart};
        // The loop is fixed at six, so both string arrays need at least six entries; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        for (int i=0; i<6; i++) {
            featuresData = new FeaturesData();
            featuresData.Title = getResources().getStringArray(R.array.aboutSyvitra_Titles)[i];
            featuresData.Desription = getResources().getStringArray(R.array.aboutSyvitra_Descriptions) [i];
            featuresData.Image = imgArray[i];
            mLiftedAtHubFeaturesdata.add(featuresData);
        }

        FeaturesAdapter mLiftedAtHubFeaturesAdapter = new FeaturesAdapter(mLiftedAtHubFeaturesdata, getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // A grid with a span count of 1 lays the items out as a single vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),1);
        featuresRV.setLayoutManager(gridLayoutManager);
        featuresRV.setAdapter(mLiftedAtHubFeaturesAdapter);


        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is in pixels; a peek at least as tall as the content lets the sheet open
        // showing all of it rather than a collapsed part.
        mBottomSheetBehavior.setPeekHeight(3600);

        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the shared reference only when it points at this instance, so destroying an older
        // copy cannot drop a newer one.
        if (mThis == this) {
            mThis = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();


    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {

        }
    }

    @Override
    public void onResponse(String response, String tag) {
        // The reply is not parsed here; it is only logged and the spinner closed.
        Log.i("onResponseEstimate", response);

        progressDialog.dismiss();
    }

    @Override
    public void onError(String response, String tag) {
        Log.i("onError", response);

        progressDialog.dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
