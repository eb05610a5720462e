/*
 * Shows one rental vehicle's header (image, brand and model, number) above two tabs: one for
 * managing its slot listing, one for the current stage of its active booking. A VehicleData passed
 * to setData decides, from activeBookingData.status, which stage page the active tab maps to and
 * which tab opens first. onCreateView then draws that tab. setFragmentPosition refreshes the
 * header, recolours the tabs, and swaps the matching singleton child fragment into listingCont
 * after handing it its slice of the data. A local broadcast receiver, live between onCreateView
 * and onDestroyView, moves the booking to a later stage and redraws it.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.VehicleData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.fragments.HubIncharge.HandoverHubOwnerReceive;
import com.syvitra.fragments.HubIncharge.ReceiveHubOwnerDrop;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This Fragment has 2 Tabs "Manage Listing" and "Manage Active Bookings"
 *
 * */
public class ListingDetails extends Fragment implements View.OnClickListener, ApiResponseListener {
    /**
     * Set by each getInstance call: true only when that call created the shared instance.
     */
    private static boolean newInstance;

    /**
     * Handler whose callbacks return to onResponse and onError below.
     */
    private ApiCallHandler notificationsApiCall;
    private Button viewVehicleDetailsBT;

    private TextView title, subTitle;
    private CircleImageView iconIV;

    private ConstraintLayout manageListingCont, activeListingCont;
    private FragmentToggleListener mLoginToggleListener;

    private VehicleData mVehicleData;

    private ProgressDialogCustom progressDialog;

    /**
     * Page codes used by both selectedTab and ACTIVE_LISTING. They differ from the raw booking
     * status numbers, which setDefaultTab translates: status 1 becomes BOOKING = 2, and status 3
     * becomes HANDOVER_TO_HUB = 4. That mapping never yields MANAGE_LISTING = 1, so 1 always names
     * the listing tab.
     */
    final int MANAGE_LISTING = 1, NO_BOOKING = 0, BOOKING = 2, END_BOOKING = 3, HANDOVER_TO_HUB = 4,
            RECEIVE_FROM_HUB = 5, HUB_RECEIVE =6, HUB_HANDOVER = 7, LISTED_AT_HUB = 10;
    /**
     * Page code the active tab opens. It stays -1 until setDefaultTab sees a known status, and it
     * keeps its last value for any status that method does not map.
     */
    int ACTIVE_LISTING = -1;
    /**
     * Page currently selected: either MANAGE_LISTING or the value ACTIVE_LISTING had when the
     * active tab was chosen.
     */
    private int selectedTab = MANAGE_LISTING;

    /**
     * Shared instance handed out by getInstance. Because it is static, mVehicleData and
     * selectedTab carry over each time the screen is shown again.
     */
    private static ListingDetails mThis;

    // Updates the active booking when a handover event is broadcast
    private BroadcastReceiver handOverVehicleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stage code from the broadcast, with the JSON text for that stage in the data extra.
            // Only 2, 4 and 10 are acted on; any other value, including a missing extra read as
            // -1, is ignored.
            int type = intent.getIntExtra("type", -1);
            String data = intent.getStringExtra("data");

            if (type == 2) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getJavaData is called on the existing endBookingData object, so that field
                    // must already be non-null. If the JSON text fails to parse, the catch is
                    // reached before anything changes, and the status stays as it was.
                    mVehicleData.activeBookingData.endBookingData = mVehicleData.activeBookingData.endBookingData.getJavaData(jsonObject);
                    // Status 2 maps to END_BOOKING in setDefaultTab, which also makes the active
                    // tab the selected one. The next call therefore redraws the end-of-booking
                    // page.
                    mVehicleData.activeBookingData.status = 2;
                    setDefaultTab();
                    setFragmentPosition(ACTIVE_LISTING);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (type == 4) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    mVehicleData.activeBookingData.hubReceiveData = mVehicleData.activeBookingData.hubReceiveData.getJavaData(jsonObject);
                    // Status 4 maps to RECEIVE_FROM_HUB (5), so the receive-from-hub page is shown
                    // with the data parsed just above.
                    mVehicleData.activeBookingData.status = 4;
                    setDefaultTab();
                    setFragmentPosition(ACTIVE_LISTING);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type == 10) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    mVehicleData.activeBookingData.mListedAtHubData = mVehicleData.activeBookingData.mListedAtHubData.getJavaData(jsonObject);
                    // Status 10 maps to LISTED_AT_HUB, which is also 10, so the listed-at-hub page
                    // replaces whatever stage was showing.
                    mVehicleData.activeBookingData.status = 10;
                    setDefaultTab();
                    setFragmentPosition(ACTIVE_LISTING);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Lazily creates the single instance; later calls return it unchanged. Callers must therefore
     * call setData again to refresh it with new vehicle data.
     */
    public static ListingDetails getInstance() {
        if (mThis == null) {
            mThis = new ListingDetails();
            newInstance = true;
        } else
            newInstance = false;
        return mThis;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement FragmentToggleListener, the field keeps its
            // previous value; the okBt click in onClick calls through it.
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException ignored) {
        }


    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Must run before the view is created. setDefaultTab reads activeBookingData.status directly,
     * and onCreateView opens whichever tab it picks.
     */
    public void setData(VehicleData mVehicleData) {
        this.mVehicleData = mVehicleData;
        setDefaultTab();
    }

    private void setDefaultTab() {
        Log.i("setData","status "+mVehicleData.activeBookingData.status);
        // Example: status 0 gives NO_BOOKING, so the listing tab opens first. Status 5 gives
        // HUB_RECEIVE = 6, so that page opens first. A status outside 0 to 6 and 10 leaves
        // ACTIVE_LISTING unchanged.
        if (mVehicleData.activeBookingData.status == 0) {
            ACTIVE_LISTING = NO_BOOKING;
        } else if (mVehicleData.activeBookingData.status == 1) {
            ACTIVE_LISTING = BOOKING;
        } else if (mVehicleData.activeBookingData.status == 2) {
            ACTIVE_LISTING = END_BOOKING;
        } else if (mVehicleData.activeBookingData.status == 3) {
            ACTIVE_LISTING = HANDOVER_TO_HUB;
        } else if (mVehicleData.activeBookingData.status == 4) {
            ACTIVE_LISTING = RECEIVE_FROM_HUB;
        } else if (mVehicleData.activeBookingData.status == 5) {
            ACTIVE_LISTING = HUB_RECEIVE;
        } else if (mVehicleData.activeBookingData.status == 6) {
            ACTIVE_LISTING = HUB_HANDOVER;
        }else if (mVehicleData.activeBookingData.status == 10) {
            ACTIVE_LISTING = LISTED_AT_HUB;
        }

        Log.i("setData","ACTIVE_LISTING "+ACTIVE_LISTING);

        // With no booking there is no stage page to show, so the opening tab falls back to the
        // listing tab. Any other code makes the active tab open first.
        if(ACTIVE_LISTING==NO_BOOKING){
            selectedTab = MANAGE_LISTING;
        }else
            selectedTab = ACTIVE_LISTING;

        Log.i("setData","selectedTab "+selectedTab);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.rental_listing_details, container, false);

        viewVehicleDetailsBT = v.findViewById(R.id.okBt);

        iconIV = v.findViewById(R.id.iconIV);
        title = v.findViewById(R.id.titleTV);
        subTitle = v.findViewById(R.id.dateTV);

        manageListingCont = v.findViewById(R.id.manageListingCont);
        activeListingCont = v.findViewById(R.id.activeListingCont);

        viewVehicleDetailsBT.setOnClickListener(this);
        manageListingCont.setOnClickListener(this);
        activeListingCont.setOnClickListener(this);

        notificationsApiCall = new ApiCallHandler(getContext(), this);
        // Shared progress dialog that onResponse dismisses when a request finishes.
        progressDialog = new ProgressDialogCustom(getActivity());
        notificationsApiCall = new ApiCallHandler(getContext(), this);

        ((AppCompatActivity) ListingDetails.this.getActivity()).getSupportActionBar().setTitle("Listing");

        // Registered here and unregistered in onDestroyView, so stage broadcasts only trigger
        // redraws while this fragment's views exist, and each new view registers once.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                handOverVehicleReceiver,
                new IntentFilter("com.syvitra.madhatters.ACTION_HANOVER_VEHICLE"));

        // Draws whichever page setDefaultTab or the last tab tap chose. Because the instance is
        // reused, coming back to this screen restores the tab that was last selected.
        setFragmentPosition(selectedTab);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("lifeCycle ROLD", "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("lifeCycle ROLD", "onPause: ");
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registration in onCreateView, using the same receiver object so the right
        // one is removed. It runs before super so the context is still at hand.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(handOverVehicleReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activeListingCont:
                // Tapping the tab that is already shown does nothing, so its fade animation and
                // fragment replace are not repeated.
                if (selectedTab != ACTIVE_LISTING) {
                    selectedTab = ACTIVE_LISTING;
                    setFragmentPosition(selectedTab);
                }
                break;
            case R.id.manageListingCont:
                // Switching to the listing tab rebuilds ManageListing from mVehicleData's slot
                // list each time.
                if (selectedTab != MANAGE_LISTING) {
                    selectedTab = MANAGE_LISTING;
                    setFragmentPosition(selectedTab);
                }
                break;
            case R.id.okBt:
                // Passes the code 200011 to the host's doFragmentToggle to leave this screen for
                // the vehicle details.
                mLoginToggleListener.doFragmentToggle(200011);
                break;
        }
    }

    @Override
    public void onResponse(String reqType, String response) {
        Log.i("onResponse", "" + reqType);
        // Dismisses the shared progress dialog, whichever request type finished.
        progressDialog.dismiss();
    }

    @Override
    public void onError(String reqType, String response) {
        Log.i("onError", "" + reqType);
    }

    /**
     * Redraws the header and tab colours, then shows the page for position. Each page branch first
     * hands its singleton child fragment the matching slice of mVehicleData, then replaces the
     * content of listingCont with it, using the left_in/left_out animations. A position with no
     * branch, such as -1, only refreshes the header and colours.
     */
    private void setFragmentPosition(int position) {
        try {
            // Picasso loads the image asynchronously, so the icon may appear after the rest of the
            // header.
            Picasso.get().load(mVehicleData.image).into(iconIV);
            title.setText(mVehicleData.brand + " " + mVehicleData.model);
            subTitle.setText(mVehicleData.vehicleNumber);
            setSelectedRentalUI();
            if (position == MANAGE_LISTING) {
                // The data is set on the shared ManageListing before the transaction, so the child
                // already holds the slot list and vehicle id when it is shown.
                ManageListing.getInstance().setData(mVehicleData.slotList, mVehicleData.vehicleId);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                ManageListing mManageListing = ManageListing.getInstance();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.listingCont, mManageListing, "ManageListing");
                transaction.show(mManageListing);
                transaction.commit();
            } else if (position == BOOKING) {
                Booking.getInstance().setData(mVehicleData.activeBookingData.bookingData);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                Booking mActiveBookingData = Booking.getInstance();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.listingCont, mActiveBookingData, "ActiveBookingData");
                transaction.show(mActiveBookingData);
                transaction.commit();
            } else if (position == END_BOOKING) {
                EndBooking.getInstance().setData(mVehicleData.activeBookingData.endBookingData);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                EndBooking mEndBooking = EndBooking.getInstance();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.listingCont, mEndBooking, "EndBooking");
                transaction.show(mEndBooking);
                transaction.commit();
            } else if (position == NO_BOOKING) {
                // Reached when the active tab is tapped while status is 0. selectedTab is then
                // NO_BOOKING, which equals ACTIVE_LISTING, so the active tab is highlighted while
                // this non-cancelable dialog shows. OK then selects the listing tab and redraws
                // it.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("No Booking")
                        .setCancelable(false)
                        .setMessage("No active bookings for your vehicle as of now. We will keep you posted. Thanks")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                selectedTab = MANAGE_LISTING;
                                setFragmentPosition(MANAGE_LISTING);
                            }
                        })
                        .create();
                if (alertDialog != null) {
                    if (!alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                }
            } else if (position == HANDOVER_TO_HUB) {
                // Handover-to-hub stage (status 3): the child receives hubHandoverData before
                // being swapped in.
                HandoverToHub.getInstance().setData(mVehicleData.activeBookingData.hubHandoverData);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                HandoverToHub mHandoverToHub = HandoverToHub.getInstance();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.listingCont, mHandoverToHub, "HubHandover");
                transaction.show(mHandoverToHub);
                transaction.commit();
            } else if (position == RECEIVE_FROM_HUB) {
                ReceiveFromHub.getInstance().setData(mVehicleData.activeBookingData.hubReceiveData);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                ReceiveFromHub mReceiveFromHub = ReceiveFromHub.getInstance();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.listingCont, mReceiveFromHub, "HubReceive");
                transaction.show(mReceiveFromHub);
                transaction.commit();
            } else if (position == HUB_RECEIVE) {
                // Status 5 stage, shown with a fragment from the HubIncharge package and fed
                // receiveAtHubOwnerDropData.
                ReceiveHubOwnerDrop.getInstance().setData(mVehicleData.activeBookingData.receiveAtHubOwnerDropData);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                ReceiveHubOwnerDrop mReceiveHubOwnerDrop = ReceiveHubOwnerDrop.getInstance();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.listingCont, mReceiveHubOwnerDrop, "ReceiveHubOwnerDrop");
                transaction.show(mReceiveHubOwnerDrop);
                transaction.commit();
            }else if (position == HUB_HANDOVER){
                // Status 6 stage, also from the HubIncharge package, fed
                // handoverHubOwnerReceiveData.
                HandoverHubOwnerReceive.getInstance().setData(mVehicleData.activeBookingData.handoverHubOwnerReceiveData);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                HandoverHubOwnerReceive mReceiveHubOwnerDrop = HandoverHubOwnerReceive.getInstance();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.listingCont, mReceiveHubOwnerDrop, "ReceiveHubOwnerDrop");
                transaction.show(mReceiveHubOwnerDrop);
                transaction.commit();
            }else if (position == LISTED_AT_HUB) {
                // Status 10 stage. This is also the page the type 10 broadcast leads to after it
                // parses mListedAtHubData.
                ListedAtHub.getInstance().setData(mVehicleData.activeBookingData.mListedAtHubData);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                ListedAtHub mListedAtHub = ListedAtHub.getInstance();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.listingCont, mListedAtHub, "ListedAtHub");
                transaction.show(mListedAtHub);
                transaction.commit();
            }


        } catch (NullPointerException e) {
            // Any null reached along the way, such as mVehicleData not yet set or views not yet
            // inflated, stops the rest of the update and is only printed. The header may then be
            // left partly drawn.
            e.printStackTrace();
        }
    }

    /**
     * Fades the selected tab from transparent to yellow over 500 ms and sets the other tab to
     * transparent at once, with a duration of 0. If selectedTab matches neither code, both colours
     * are left as they were. The colour lookups need the fragment to be attached so getContext is
     * available.
     */
    private void setSelectedRentalUI() {
        int yellowColor = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
        int transparentColor = ContextCompat.getColor(getContext(), R.color.transparentColor);
        if (selectedTab == MANAGE_LISTING) {
            ObjectAnimator.ofObject(manageListingCont, "backgroundColor", new ArgbEvaluator(), transparentColor, yellowColor)
                    .setDuration(500)
                    .start();

            ObjectAnimator.ofObject(activeListingCont, "backgroundColor", new ArgbEvaluator(), yellowColor, transparentColor)
                    .setDuration(0)
                    .start();
        } else if (selectedTab == ACTIVE_LISTING) {
            ObjectAnimator.ofObject(activeListingCont, "backgroundColor", new ArgbEvaluator(), transparentColor, yellowColor)
                    .setDuration(500)
                    .start();
            ObjectAnimator.ofObject(manageListingCont, "backgroundColor", new ArgbEvaluator(), yellowColor, transparentColor)
                    .setDuration(0)
                    .start();
        }
    }


}
