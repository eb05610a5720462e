/*
 * Hosts the editor for an existing vehicle listing: a row of four tab icons and labels above a
 * container, into which one of four child fragments (overview, specifications, documents, images)
 * is swapped. On each resume it posts the stored vehicle id to the details endpoint. onResponse
 * then splits the reply into four sections, hands each to its child singleton and opens the first
 * tab. Tab taps, back and next all go through setFragmentPosition, which also records the current
 * position in newAdapterPosition. The save handler reads all four children back, validates them in
 * tab order and assembles one combined JSON object.
 */
package com.syvitra.fragments.Rental_Owner.VehicleDetailsExisting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is kept in mThis; getInstance creates it on the first call and returns the
 * same object afterwards, so fields such as vehicleId and the current position carry over between
 * uses while the class stays loaded.
 */
public class VehicleDetailsHome extends Fragment implements View.OnClickListener, ApiResponseListener {
    private static VehicleDetailsHome mThis;
    /**
     * True only when the latest getInstance call created the instance, false when that call
     * returned the existing one.
     */
    private static boolean newInstance;
    private CircleImageView overviewIV,detailsIV,documentsIV,imagesIV;
    private TextView overviewTV,detailsTV,documentsTV,imagesTV;
    private Button saveListingsBT,backBT,nextBT ;
    private FragmentToggleListener mLoginToggleListener;
    /**
     * Tab positions accepted by setFragmentPosition. The validators pass the same values as the
     * literals 1 to 4, and any other value leaves every tab unhighlighted without swapping a
     * child.
     */
    private final int TAB_OVERVIEW = 1,TAB_DETAILS = 2,TAB_DOCUMENTS = 3,TAB_IMAGES = 4 ;
    private ApiCallHandler apiCallHandler;
    private ProgressDialogCustom progressDialog;
    /**
     * Sent as the vehicleId field of the details request in onResume, so it must be set through
     * setVehicleId before the fragment resumes.
     */
    private String vehicleId = "" ;

    public void setVehicleId(String id){
        vehicleId = id ;
    }

    public static VehicleDetailsHome getInstance(){
        if( mThis == null ){
            mThis = new VehicleDetailsHome();
            newInstance = true ;
        }
        else{
            newInstance = false ;
        }
        return mThis;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host activity does not implement FragmentToggleListener, the cast fails and the
        // exception is swallowed, so the listener keeps its previous value (null on first attach).
        try {
            mLoginToggleListener = (FragmentToggleListener) context;
        }catch ( ClassCastException e){
        }
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vehicle_details_home,container,false );
        overviewIV      = (CircleImageView) view.findViewById(R.id.generalIV);
        detailsIV = (CircleImageView) view.findViewById(R.id.specificationIV);
        documentsIV = (CircleImageView) view.findViewById(R.id.doccumentsIV);
        imagesIV = (CircleImageView) view.findViewById(R.id.picsIV);
        overviewTV = view.findViewById(R.id.generalTV );
        detailsTV = view.findViewById(R.id.specificationTV );
        documentsTV = view.findViewById(R.id.doccumentsTV );
        imagesTV = view.findViewById(R.id.picsTV );
        saveListingsBT = (Button)view.findViewById( R.id.save );
        backBT = (Button)view.findViewById( R.id.back );
        nextBT = (Button)view.findViewById( R.id.next );
        overviewIV.setOnClickListener( this );
        detailsIV.setOnClickListener( this );
        documentsIV.setOnClickListener( this );
        imagesIV.setOnClickListener( this );
        saveListingsBT.setOnClickListener( this );
        backBT.setOnClickListener( this );
        nextBT.setOnClickListener( this );

        saveListingsBT.setText("Update Listing" );
        // This fragment is the response listener, so each request it makes comes back through
        // onResponse or onError with the tag passed to postRequest.
        apiCallHandler = new ApiCallHandler( getContext(),this );
        progressDialog = new ProgressDialogCustom( getActivity());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        saveListingsBT.setVisibility( View.GONE );

        ( (AppCompatActivity)getActivity() ).getSupportActionBar().setTitle( "Vehicle Details" );

        // Both onResponse and onError dismiss this dialog whatever the tag, so it closes once a
        // reply or an error arrives.
        progressDialog.show();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("vehicleId", vehicleId );

        // The last argument is the tag that onResponse matches, case-insensitively, to pick the
        // details branch.
        apiCallHandler.postRequest(  "https://backend.example/vehicle_Details.php", map, "vehicle_Details.php" );
    }

    @Override
    public void onClick(View v) {
        // Icon taps jump straight to their tab, while back and next step newAdapterPosition by one
        // from wherever the last setFragmentPosition call left it.
        switch ( v.getId() ){
            case R.id.doccumentsIV:
                setFragmentPosition(TAB_DOCUMENTS);
                break;
            case R.id.picsIV:
                setFragmentPosition(TAB_IMAGES);
                break;
            case R.id.specificationIV:
                setFragmentPosition(TAB_DETAILS);
                break;
            case R.id.generalIV:
                setFragmentPosition(TAB_OVERVIEW);
                break;
            case R.id.save:
                // All four getters run before any check, so every section is gathered even when
                // the first one then fails.
                JSONObject overviewData = VehicleDetailsOverview.getInstance().getOverviewData();
                JSONObject specsData    = VehicleDetailsSpecifications.getInstance().getSpecificationsData();
                JSONObject documentData = VehicleDetailsDocuments.getInstance().getDocumentDetails();
                JSONObject imagesData   = VehicleDetailsImages.getInstance().getImagesDetails();

                // The && chain stops at the first failing section: that validator shows its toast
                // and opens its tab, and later sections are not checked. Example: with the
                // overview complete but displacement still "-1", the specifications toast shows,
                // tab 2 opens, and documents and images are never examined.
                if( validateOverview(overviewData)
                        && validateSpecifications(specsData)
                        && validateDocuments(documentData)
                        && validateImages( imagesData ) ){
                    // Built only when all four sections pass; it holds them under overView,
                    // specifications, document and images and is only logged here.
                    JSONObject mainObject = new JSONObject();
                    try {
                        mainObject.put("overView",overviewData);
                        mainObject.put("specifications",specsData);
                        mainObject.put("document",documentData);
                        mainObject.put("images",imagesData);
                        Log.i( "validated", mainObject.toString() );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.back:
                // From tab 1 this gives 0, and next from tab 4 gives 5. setFragmentPosition then
                // resets every tab's styling but swaps no child, and the out-of-range value stays
                // stored for the next press.
                newAdapterPosition -- ;setFragmentPosition( newAdapterPosition );
                break;
            case R.id.next:
                newAdapterPosition ++ ;setFragmentPosition( newAdapterPosition );
                break;

        }

    }

    /**
     * Returns true only when none of front, back, left and right equals "-1". compareToIgnoreCase
     * returning 0 is plain equality for that string. Example: with only the left side at "-1" the
     * count is 1, so the toast shows and tab 4 opens.
     */
    private boolean validateImages(JSONObject object) {
        try {
            Log.i( "validateAddVehicle" , ""+object.toString() );
            ArrayList<Boolean> arrayList = new ArrayList<>();
            arrayList.add( (object.getString("front").compareToIgnoreCase("-1") == 0 ) );
            arrayList.add( (object.getString("back").compareToIgnoreCase("-1") == 0 ) );
            arrayList.add( (object.getString("left").compareToIgnoreCase("-1") == 0 ) );
            arrayList.add( (object.getString("right").compareToIgnoreCase("-1") == 0 ) );

            int count = 0 ;
            for( int i =0 ;i < arrayList.size() ; i++ ){
                if( arrayList.get( i ) ){
                    count++;
                }
            }

            if( count  == 0 ){
                return  true ;
            }
            Toast.makeText( getContext(),"Please add vehicle images",Toast.LENGTH_SHORT ).show();
            setFragmentPosition( 4 );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e ){
            e.printStackTrace();
            Toast.makeText( getContext(),"Please add vehicle images",Toast.LENGTH_SHORT ).show();
            setFragmentPosition( 4 );
        }
        return false;
    }

    /**
     * Same counting rule applied to the rc and pollution entries; any "-1" among them sends the
     * user to tab 3.
     */
    private boolean validateDocuments(JSONObject object) {
        try {
            Log.i( "validateAddVehicle" , ""+object.toString() );
            ArrayList<Boolean> arrayList = new ArrayList<>();
            arrayList.add( (object.getString("rc").compareToIgnoreCase("-1") == 0 ) );
            arrayList.add( (object.getString("pollution").compareToIgnoreCase("-1") == 0 ) );


            int count = 0 ;
            for( int i =0 ;i < arrayList.size() ; i++ ){
                if( arrayList.get( i ) ){
                    count++;
                }
            }

            if( count  == 0 ){
                return  true ;
            }
            Toast.makeText( getContext(),"Please add vehicle document images",Toast.LENGTH_SHORT ).show();
            setFragmentPosition( 3 );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e ){
            e.printStackTrace();
            Toast.makeText( getContext(),"Please add vehicle document images",Toast.LENGTH_SHORT ).show();
            setFragmentPosition( 3 );
        }
        return false;
    }

    /**
     * Only displacement is checked, so the count is 0 or 1; a count of 1 shows the toast and opens
     * tab 2.
     */
    private boolean validateSpecifications(JSONObject object) {
        try {
            Log.i( "validateAddVehicle" , "specs: "+object.toString() );
            ArrayList<Boolean> arrayList = new ArrayList<>();
            arrayList.add( (object.getString("displacement").compareToIgnoreCase("-1") == 0 ) );


            int count = 0 ;
            for( int i =0 ;i < arrayList.size() ; i++ ){
                if( arrayList.get( i ) ){
                    count++;
                }
            }

            if( count  == 0 ){
                return  true ;
            }
            Toast.makeText( getContext(),"Please fill in Vehicle Specifications",Toast.LENGTH_SHORT ).show();
            setFragmentPosition( 2 );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e ){
            e.printStackTrace();
            Toast.makeText( getContext(),"Please fill in Vehicle Specifications",Toast.LENGTH_SHORT ).show();
            setFragmentPosition( 2 );
        }
        return false;
    }

    /**
     * Checks five overview fields. Example: with vehicleModel and manufactureYear both "-1" the
     * count is 2, and any non-zero count fails and opens tab 1.
     */
    private boolean validateOverview(JSONObject object) {
        try {
            Log.i( "validateAddVehicle" , ""+object.toString() );
            ArrayList<Boolean> arrayList = new ArrayList<>();
            arrayList.add( (object.getString("vehicleType").compareToIgnoreCase("-1") == 0 ) );
            arrayList.add( (object.getString("vehicleBrand").compareToIgnoreCase("-1") == 0 ) );
            arrayList.add( (object.getString("vehicleModel").compareToIgnoreCase("-1") == 0 ) );
            arrayList.add( (object.getString("manufactureYear").compareToIgnoreCase("-1") == 0 ) );
            arrayList.add( (object.getString("vehicleNumber").compareToIgnoreCase("-1") == 0 ) );

            int count = 0 ;
            for( int i =0 ;i < arrayList.size() ; i++ ){
                if( arrayList.get( i ) ){
                    count++;
                }
            }

            if( count  == 0 ){
                return  true ;
            }
            Toast.makeText( getContext(),"Please fill in Vehicle Overview Details",Toast.LENGTH_SHORT ).show();
            setFragmentPosition( 1 );

        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e ){
            e.printStackTrace();
            Toast.makeText( getContext(),"Please fill in Vehicle Overview Details",Toast.LENGTH_SHORT ).show();
            setFragmentPosition( 1 );
        }
        return false;
    }

    @Override
    public void onResponse(String response, String tag) {
        // Dismissed before the tag is read, so the dialog closes for every reply.
        progressDialog.dismiss();
        Log.i("onResponse", ""+response );

        // The reply is parsed twice, once for the status and again for the data array. A status of
        // 1 stores that array through SharedPreferencesHandler, and any other status or a parse
        // error shows the retry toast.
        if( tag.compareToIgnoreCase( "updateVehicle.php" )  == 0){
            try {
                if( new JSONObject( response ).getInt("response") == 1 ){
                    new SharedPreferencesHandler( getContext() )
                            .saveOwnerVehicleListing( new JSONObject( response ).getJSONArray("data").toString() );
                }
                else{
                    Toast.makeText( getContext(),"Error, please try again",Toast.LENGTH_LONG ).show();
                }
            } catch (JSONException e) {
                Toast.makeText( getContext(),"Error, please try again",Toast.LENGTH_LONG ).show();
                e.printStackTrace();
            }
        }

        if( tag.compareToIgnoreCase( "vehicle_Details.php" )  == 0){
            // A reply that arrives after the user has left the screen is dropped; onResume fetches
            // the details again on return.
            if( getContext() == null || isStateSaved() ){
                return;
            }

            try {
                // Expected shape: response equal to 1, and data[0] holding overView,
                // specifications, document and images arrays, each read at index 0.
                JSONObject jsonObject = new JSONObject( response );
                if( jsonObject.getInt("response") == 1 ){
                    // Each child receives its section before setFragmentPosition(1) runs, so the
                    // data is in place before any tab is shown. A JSON error partway leaves the
                    // earlier children updated and the later ones unchanged, then shows the toast.
                    VehicleDetailsOverview.getInstance().setJsonData(
                            jsonObject.getJSONArray("data").getJSONObject(0)
                                    .getJSONArray("overView").getJSONObject(0) );

                    VehicleDetailsSpecifications.getInstance().setJsonData(
                            jsonObject.getJSONArray("data").getJSONObject(0)
                                    .getJSONArray("specifications").getJSONObject(0) );

                    VehicleDetailsDocuments.getInstance().setJsonData(
                            jsonObject.getJSONArray("data").getJSONObject(0)
                                    .getJSONArray("document").getJSONObject(0) );

                    VehicleDetailsImages.getInstance().setJsonData(
                            jsonObject.getJSONArray("data").getJSONObject(0)
                                    .getJSONArray("images").getJSONObject(0) );
                    setFragmentPosition( 1 );
                }
                else{
                    Toast.makeText( getContext(),"Error, please try again",Toast.LENGTH_LONG ).show();
                }
            } catch (JSONException e) {
                Toast.makeText( getContext(),"Error, please try again",Toast.LENGTH_LONG ).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error, String tag) {
        Log.i("onError", ""+error );
        progressDialog.dismiss();
    }
    /**
     * Last position passed to setFragmentPosition. It starts at 0, which no tab matches, so back
     * or next pressed before any tab is chosen move it to -1 or 1.
     */
    int newAdapterPosition = 0 ;
    /**
     * Resets all four labels and icons to the inactive look first, then highlights only the
     * matching tab, so one tab appears selected, or none for values outside 1 to 4. The chosen
     * child replaces whatever R.id.container holds in the child fragment manager, tagged with its
     * class name; commit schedules the change rather than running it at once.
     */
    private void setFragmentPosition(int pos){
        Log.i( "ListingToggle", "received: "+pos );
        newAdapterPosition = pos ;

        overviewTV.setTextColor( Color.parseColor( "#5D7873" ) );
        detailsTV.setTextColor( Color.parseColor( "#5D7873" ) );
        documentsTV.setTextColor( Color.parseColor( "#5D7873" ) );
        imagesTV.setTextColor( Color.parseColor( "#5D7873" ) );

        overviewIV.setImageResource( R.drawable.ic_free_rides_white );
        detailsIV.setImageResource( R.drawable.ic_loyalty_coupons_white );
        documentsIV.setImageResource( R.drawable.ic_notifications_white );
        imagesIV.setImageResource( R.drawable.ic_offers_white );

        if( pos == TAB_OVERVIEW ){
            scaleUp(overviewIV);
            overviewIV.setImageResource( R.drawable.ic_free_rides_yellow );
            overviewTV.setTextColor( Color.parseColor( "#009d8e" ) );
            FragmentManager fragmentManager = getChildFragmentManager(); // For AppCompatActivity use getsupportFragmentManager
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = VehicleDetailsOverview.getInstance();
            transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            transaction.replace(R.id.container, fragment, "VehicleDetailsOverview" );
            transaction.show(fragment);
            transaction.commit();
        }
        else if( pos == TAB_DETAILS ){
            scaleUp(detailsIV);
            detailsIV.setImageResource( R.drawable.ic_loyalty_coupons_yellow );
            detailsTV.setTextColor( Color.parseColor( "#009d8e" ) );
            FragmentManager fragmentManager = getChildFragmentManager(); // For AppCompatActivity use getsupportFragmentManager
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = VehicleDetailsSpecifications.getInstance();
            transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            transaction.replace(R.id.container, fragment, "VehicleDetailsSpecifications" );
            transaction.show(fragment);
            transaction.commit();
        }
        else if( pos == TAB_DOCUMENTS ){
            scaleUp(documentsIV);
            documentsIV.setImageResource( R.drawable.ic_loyalty_coupons_yellow );
            documentsTV.setTextColor( Color.parseColor( "#009d8e" ) );
            FragmentManager fragmentManager = getChildFragmentManager(); // For AppCompatActivity use getsupportFragmentManager
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = VehicleDetailsDocuments.getInstance();
            transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            transaction.replace(R.id.container, fragment, "VehicleDetailsDocuments" );
            transaction.show(fragment);
            transaction.commit();
        }
        else if( pos == TAB_IMAGES ){
            scaleUp(imagesIV);
            imagesIV.setImageResource( R.drawable.ic_loyalty_coupons_yellow );
            imagesTV.setTextColor( Color.parseColor( "#009d8e" ) );
            FragmentManager fragmentManager = getChildFragmentManager(); // For AppCompatActivity use getsupportFragmentManager
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = VehicleDetailsImages.getInstance();
            transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            transaction.replace(R.id.container, fragment, "VehicleDetailsImages" );
            transaction.show(fragment);
            transaction.commit();
        }
    }


    /**
     * Grows the view from 90% to full size over 500 ms.
     */
    private void scaleUp(View view) {
        // A pivot of 0f on X is the left edge and 1f on Y is the bottom edge, so the view grows
        // upward and rightward from its bottom-left corner.
        Animation anim = new ScaleAnimation(
                0.9f, 1f, // Start and end values for the X axis scaling
                0.9f, 1f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(500);
        view.startAnimation(anim);
    }
}
