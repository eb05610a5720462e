/*
 * Hosts a four-step add-vehicle form: overview, specifications, documents and images, each a
 * singleton child fragment. setFragmentPosition swaps the chosen child into R.id.container,
 * highlights its tab and sets which of back, next and save are visible. newAdapterPosition records
 * the current step, and back and next move it by one. Save reads each child's JSON through its
 * getInstance and checks the sections in order, stopping at the first one with a "-1" value or a
 * failure and switching to its tab. It then posts all four objects with the owner id. onResponse
 * stores the returned listing data when the server reports success.
 */
package com.syvitra.fragments.Rental_Owner.VehicleDetailsNew;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvitra.DataModels.CustomerProfileData;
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

public class VehicleDetailsHome extends Fragment implements View.OnClickListener, ApiResponseListener {
    /**
     * Set in onAttach only when the host activity implements FragmentToggleListener; otherwise it
     * stays null.
     */
    private FragmentToggleListener mLoginToggleListener;
    private static VehicleDetailsHome mThis;
    private CircleImageView overviewIV,detailsIV,documentsIV,imagesIV;
    private TextView overviewTV,detailsTV,documentsTV,imagesTV;
    private Button saveListingsBT,backBT,nextBT;
    /**
     * The tab numbers 1 to 4 are both the branch keys in setFragmentPosition and the values of
     * newAdapterPosition, so back and next step to the adjacent tab by adding or subtracting one.
     */
    private final int TAB_OVERVIEW=1;
    private final int TAB_DETAILS=2;
    private final int TAB_DOCUMENTS=3;
    private final int TAB_IMAGES=4;
    private static boolean newInstance;
    private ApiCallHandler apiCallHandler;
    private ProgressDialogCustom progressDialog;
    /**
     * Current step; setFragmentPosition rewrites it, so it follows tab taps and validation jumps
     * as well as back and next.
     */
    int newAdapterPosition=0;


    /**
     * Returns one shared instance, setting newInstance true only on the call that creates it.
     */
    public static VehicleDetailsHome getInstance(){
        if(mThis == null) {
            mThis = new VehicleDetailsHome();
            newInstance=true;
        }else{
            newInstance=false;
        }
        return mThis;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a FragmentToggleListener makes the cast fail; the exception is
            // swallowed and the listener stays null.
            mLoginToggleListener = (FragmentToggleListener) context;
        }catch(ClassCastException ex){
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.vehicle_details_home,container,false);
        overviewIV = view.findViewById(R.id.generalIV);
        detailsIV = view.findViewById(R.id.specificationIV);
        documentsIV = view.findViewById(R.id.doccumentsIV);
        imagesIV = view.findViewById(R.id.picsIV);
        overviewTV =view.findViewById(R.id.generalTV);
        detailsTV =view.findViewById(R.id.specificationTV);
        documentsTV =view.findViewById(R.id.doccumentsTV);
        imagesTV =view.findViewById(R.id.picsTV);
        saveListingsBT=view.findViewById(R.id.save);
        backBT=view.findViewById(R.id.back);
        nextBT=view.findViewById(R.id.next);

        overviewIV.setOnClickListener(this);
        detailsIV.setOnClickListener(this);
        documentsIV.setOnClickListener(this);
        imagesIV.setOnClickListener(this);
        saveListingsBT.setOnClickListener(this);
        backBT.setOnClickListener(this);
        nextBT.setOnClickListener(this);
        // Passing this as the listener routes request results to onResponse and onError below.
        apiCallHandler=new ApiCallHandler(getContext(),this);
        progressDialog =new ProgressDialogCustom(getActivity());
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Add Vehicle");

        // Each new view starts on the overview step and resets newAdapterPosition to 1.
        setFragmentPosition(TAB_OVERVIEW);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.generalIV:
                setFragmentPosition(TAB_OVERVIEW);
                break;
            case R.id.specificationIV:
                setFragmentPosition(TAB_DETAILS);
                break;
            case R.id.doccumentsIV:
                setFragmentPosition(TAB_DOCUMENTS);
                break;
            case R.id.picsIV:
                setFragmentPosition(TAB_IMAGES);
                break;
            case R.id.save:
                // Each getInstance returns the same child singleton shown in the tabs, so these
                // calls read what the user entered. getDocumentDetails also refreshes the shared
                // document JSON from its current bitmaps.
                JSONObject overview=VehicleDetailsOverview.getInstance().getOverviewData();
                JSONObject specifications=VehicleDetailsSpecifications.getInstance().getSpecificationsData();
                JSONObject document=VehicleDetailsDocuments.getInstance().getDocumentDetails();
                JSONObject images=VehicleDetailsImages.getInstance().getImagesDetails();

                // The && chain stops at the first failing section, so only that section shows a
                // toast and gets its tab opened.
                if(validateOverview(overview) && validateSpecifications(specifications) && validateDocuments(document) && validateImages(images)){
                    JSONObject JO=new JSONObject();
                    try {
                        JO.put("overView",overview);
                        JO.put("specifications",specifications);
                        JO.put("document",document);
                        JO.put("images",images);
                        Log.i("validated", JO.toString());

                        // The dialog stays up until onResponse or onError dismisses it.
                        progressDialog.show();
                        CustomerProfileData customerProfileData=new SharedPreferencesHandler(getContext()).readCustomerProfile();
                        HashMap<String,String> params=new HashMap<>();
                        // The server gets the owner id from the saved customer profile and one
                        // "data" string with the keys overView, specifications, document and
                        // images.
                        params.put("ownerId", customerProfileData.customerID);
                        params.put("data", JO.toString());
                        apiCallHandler.postRequest("https://vehicle-api.example/savevehicle.php", params, "savevehicle.php");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.back:
                // Back is hidden on step 1 and next on step 4, so the position stays within 1 to
                // 4. On step 2, next makes it 3 and opens the documents tab.
                newAdapterPosition--;
                setFragmentPosition(newAdapterPosition);
                break;
            case R.id.next:
                newAdapterPosition++;
                setFragmentPosition(newAdapterPosition);
                break;
        }
    }

    /**
     * Counts how many of the four sides equal "-1", ignoring case. Zero passes. For example,
     * front, back and left set but right "-1" gives a count of 1, a toast and a jump to the images
     * tab.
     */
    private boolean validateImages(JSONObject images) {
        try {
            Log.i("validateAddVehicle", ""+images.toString());
            ArrayList<Boolean> fields=new ArrayList<>();
            fields.add(images.getString("front").compareToIgnoreCase("-1")==0);
            fields.add(images.getString("back").compareToIgnoreCase("-1")==0);
            fields.add(images.getString("left").compareToIgnoreCase("-1")==0);
            fields.add(images.getString("right").compareToIgnoreCase("-1")==0);
            int response=0;
            for(int i=0;i<fields.size();i++){
                if(fields.get(i)){
                    //data field is -1
                    response++;
                }
            }
            if(response==0){
                return true;//data fields non is -1
            }
            else{
                Toast.makeText(getContext(),"Please add vehicle images", Toast.LENGTH_SHORT).show();
                setFragmentPosition(TAB_IMAGES);
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e){
            e.printStackTrace();
            Toast.makeText(getContext(),"Please add vehicle images", Toast.LENGTH_SHORT).show();
            setFragmentPosition(TAB_IMAGES);
        }
        return false;
    }

    /**
     * With "rc" set and "pollution" "-1", the flags are [false, true] and the count is 1, so the
     * user is sent to the documents tab.
     */
    private boolean validateDocuments(JSONObject document) {
        try {
            Log.i("validateAddVehicle", ""+document.toString());
            ArrayList<Boolean> fields=new ArrayList<>();
            fields.add(document.getString("rc").compareToIgnoreCase("-1")==0);
            fields.add(document.getString("pollution").compareToIgnoreCase("-1")==0);
            int response=0;
            for(int i=0;i<fields.size();i++){
                if(fields.get(i)){
                    //data field is -1
                    response++;
                }
            }
            if(response==0){
                return true;//data fields non is -1
            }
            else{
                Toast.makeText(getContext(),"Please add vehicle document images", Toast.LENGTH_SHORT).show();
                setFragmentPosition(TAB_DOCUMENTS);
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
            Toast.makeText(getContext(),"Please add vehicle document images", Toast.LENGTH_SHORT).show();
            setFragmentPosition(TAB_DOCUMENTS);
        }
        return false;
    }

    /**
     * Only "displacement" is required in the specifications; any other keys in the object are not
     * checked.
     */
    private boolean validateSpecifications(JSONObject specifications) {
        try {
            Log.i("validateAddVehicle", "specs: "+specifications.toString());
            ArrayList<Boolean> fields=new ArrayList<>();
            fields.add(specifications.getString("displacement").compareToIgnoreCase("-1")==0);
            int response=0;
            for(int i=0;i<fields.size();i++){
                if(fields.get(i)){
                    //data field is -1
                    response++;
                }
            }
            if(response==0){
                return true;//data fields non is -1
            }
            else{
                Toast.makeText(getContext(),"Please fill in Vehicle Specifications", Toast.LENGTH_SHORT).show();
                setFragmentPosition(TAB_DETAILS);
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
            Toast.makeText(getContext(),"Please fill in Vehicle Specifications", Toast.LENGTH_SHORT).show();
            setFragmentPosition(TAB_DETAILS);
        }
        return false;
    }

    /**
     * Requires five fields to differ from "-1": type, brand, model, manufacture year and number.
     * Here the null case shows a toast but, unlike the other checks, leaves the current tab in
     * place.
     */
    private boolean validateOverview(JSONObject overview) {
        try {
            Log.i("validateAddVehicle", ""+overview.toString());
            ArrayList<Boolean> fields=new ArrayList<>();
            fields.add(overview.getString("vehicleType").compareToIgnoreCase("-1")==0);
            fields.add(overview.getString("vehicleBrand").compareToIgnoreCase("-1")==0);
            fields.add(overview.getString("vehicleModel").compareToIgnoreCase("-1")==0);
            fields.add(overview.getString("manufactureYear").compareToIgnoreCase("-1")==0);
            fields.add(overview.getString("vehicleNumber").compareToIgnoreCase("-1")==0);
            int response=0;
            for(int i=0;i<fields.size();i++){
                if(fields.get(i)){
                    //data field is -1
                    response++;
                }
            }
            if(response==0){
                return true;//data fields non is -1
            }
            else{
                Toast.makeText(getContext(),"Please fill in Vehicle Overview Details", Toast.LENGTH_SHORT).show();
                setFragmentPosition(TAB_OVERVIEW);
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e){
            e.printStackTrace();
            Toast.makeText(getContext(),"Please fill in Vehicle Overview Details", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onResponse(String response, String requestName) {
        progressDialog.dismiss();
        Log.i("onResponse", ""+response);
        if(requestName.compareToIgnoreCase("savevehicle.php")==0){
            try {
                JSONObject object1=new JSONObject(response);
                int isAdded=object1.getInt("response");
                if(isAdded==1){
                    // Stores the returned "data" array as a string through
                    // saveOwnerVehicleListing; a missing array throws and shows the error toast.
                    new SharedPreferencesHandler(getContext()).saveOwnerVehicleListing(new JSONObject(response).getJSONArray("data").toString());
                }else{
                    Toast.makeText(getContext(),"Error, please try again",Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                Toast.makeText(getContext(),"Error, please try again",Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String response, String requestName) {
        Log.i("onError", ""+response);
        progressDialog.dismiss();
    }



    /**
     * Works for any int, but only 1 to 4 match a branch. Any other value still resets every tab to
     * unselected and sets newAdapterPosition, yet commits no transaction.
     */
    private void setFragmentPosition(int i) {
        Log.i("ListingToggle", "received: "+i);
        this.newAdapterPosition=i;
        // Every tab is first set to the unselected colour and icon, so only the chosen branch
        // below stands out.
        overviewTV.setTextColor(Color.parseColor("#5D7873"));
        detailsTV.setTextColor(Color.parseColor("#5D7873"));
        documentsTV.setTextColor(Color.parseColor("#5D7873"));
        imagesTV.setTextColor(Color.parseColor("#5D7873"));
        overviewIV.setImageResource(R.drawable.ic_free_rides_white);
        detailsIV.setImageResource(R.drawable.ic_loyalty_coupons_white);
        documentsIV.setImageResource(R.drawable.ic_notifications_white);
        imagesIV.setImageResource(R.drawable.ic_offers_white);
        Fragment frag;
        // Uses the child fragment manager, so the steps live inside this fragment's container
        // rather than the activity's.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if(i==TAB_OVERVIEW){
            scaleUp(overviewIV);
            overviewIV.setImageResource(R.drawable.ic_free_rides_yellow);
            overviewTV.setTextColor(Color.parseColor("#009d8e"));
             frag = VehicleDetailsOverview.getInstance();
            fragmentTransaction.setCustomAnimations(R.animator.left_in,
                    R.animator.left_out);
            // replace removes whatever child is in the container and adds this one under its tag,
            // with the left_in and left_out animations.
            fragmentTransaction.replace(R.id.container, frag,"VehicleDetailsOverview");
            fragmentTransaction.show(frag);
            fragmentTransaction.commit();
            Log.i("!isAllDataValidated", "response1");
            // The first step hides back and save, so the form can only move forward from here.
            backBT.setVisibility(View.GONE);
            nextBT.setVisibility(View.VISIBLE);
            saveListingsBT.setVisibility(View.GONE);
        }else if(i==TAB_DETAILS){
            scaleUp(detailsIV);
            detailsIV.setImageResource(R.drawable.ic_loyalty_coupons_yellow);
            detailsTV.setTextColor(Color.parseColor("#009d8e"));
            frag = VehicleDetailsSpecifications.getInstance();
            fragmentTransaction.setCustomAnimations(R.animator.left_in,
                    R.animator.left_out);
            fragmentTransaction.replace(R.id.container, frag,"VehicleDetailsSpecifications");
            fragmentTransaction.show(frag);
            fragmentTransaction.commit();
            Log.i("!isAllDataValidated", "response2");
            backBT.setVisibility(View.VISIBLE);
            nextBT.setVisibility(View.VISIBLE);
            saveListingsBT.setVisibility(View.GONE);
        }else if(i==TAB_DOCUMENTS) {
            scaleUp(documentsIV);
            documentsIV.setImageResource(R.drawable.ic_loyalty_coupons_yellow);
            documentsTV.setTextColor(Color.parseColor("#009d8e"));
            frag = VehicleDetailsDocuments.getInstance();
            fragmentTransaction.setCustomAnimations(R.animator.left_in,
                    R.animator.left_out);
            fragmentTransaction.replace(R.id.container, frag,"VehicleDetailsDocuments");
            fragmentTransaction.show(frag);
            fragmentTransaction.commit();
            backBT.setVisibility(View.VISIBLE);
            nextBT.setVisibility(View.VISIBLE);
            saveListingsBT.setVisibility(View.GONE);
        }else if(i==TAB_IMAGES){
            scaleUp(imagesIV);
            imagesIV.setImageResource(R.drawable.ic_loyalty_coupons_yellow);
            imagesTV.setTextColor(Color.parseColor("#009d8e"));
            frag= VehicleDetailsImages.getInstance();
            fragmentTransaction.setCustomAnimations(R.animator.left_in,
                    R.animator.left_out);
            fragmentTransaction.replace(R.id.container, frag,"VehicleDetailsImages");
            fragmentTransaction.show(frag);
            fragmentTransaction.commit();
            // The last step swaps next for save, which starts the validate-and-post path in
            // onClick.
            backBT.setVisibility(View.VISIBLE);
            nextBT.setVisibility(View.GONE);
            saveListingsBT.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Grows the view from 90% to full size over 500 ms, pivoting at its left edge and bottom.
     * fillAfter keeps the final full-size scale.
     */
    private void scaleUp(View v){
        Animation grow;
        grow = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,  Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        grow.setFillAfter(true);
        grow.setDuration(500);
        v.startAnimation(grow);
    }

    /**
     * Runs the same four checks as save, with the same toasts and tab jumps, and returns true only
     * when all pass. A NullPointerException from a child's getter is logged and gives false.
     */
    private boolean isAllDataValidated(){
        try{
            JSONObject overview=VehicleDetailsOverview.getInstance().getOverviewData();
            JSONObject specifications=VehicleDetailsSpecifications.getInstance().getSpecificationsData();
            JSONObject document=VehicleDetailsDocuments.getInstance().getDocumentDetails();
            JSONObject images=VehicleDetailsImages.getInstance().getImagesDetails();
            if(validateOverview(overview) && validateSpecifications(specifications) && validateDocuments(document) && validateImages(images)){
                 return true;
            }
        }catch (NullPointerException e){
            Log.i("!isAllDataValidated", "Home");
            e.printStackTrace();
        }
        return false;
    }
}
