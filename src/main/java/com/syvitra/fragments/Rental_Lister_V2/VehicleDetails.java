/*
 * Hosts a five-step form for adding a vehicle. A row of icons swaps one of five child fragments
 * (overview, specifications, documents, images, packages) into the container, enlarging the chosen
 * icon and shrinking the previous one. The save icon visits every step, pulls each child's JSON
 * through its static getInstance, and validates each section, marking its status icon done or
 * pending. Only when all five pass does it post the combined JSON with the owner id from the saved
 * profile. The reply comes back through onResponse, which stores the returned listing and asks the
 * host activity to switch fragments.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class VehicleDetails extends Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Static holder behind getInstance; onDestroy clears it only while it still points at the
     * instance being destroyed.
     */
    private static VehicleDetails mThis;
    private CircleImageView overviewIV, specificationsIV, documentsIV, imagesIV, packagesIV, saveIV;
    private TextView overViewTV, specificationsTV, documentsTV, imagesTV, packagesTV, saveTV;
    /**
     * Step codes compared in setFragmentPosition and scaleDown; both use if-else chains, so a
     * value outside 0 to 4 matches no branch.
     */
    private final int OVERVIEW = 0, SPECIFICATIONS = 1, DOCUMENTS = 2, IMAGES = 3, PACKAGES = 4;
    /**
     * Step whose icon is currently enlarged; setFragmentPosition shrinks this one before recording
     * the new step, so it has to track the last value passed there.
     */
    private int newAdapterPosition = 0;

    private LinearLayout categoryCont;
    /**
     * Assigned in onAttach only when the host context implements FragmentToggleListener; otherwise
     * it stays null.
     */
    private FragmentToggleListener mLoginToggleListener;

    private ProgressDialogCustom progressDialog;
    /**
     * Network helper built in onCreateView with this fragment as its listener, so replies arrive
     * in onResponse or onError.
     */
    private ApiCallHandler notificationsApiCall;

    /**
     * Per-section marks, hidden until the matching validate method makes them visible and sets the
     * done or pending drawable.
     */
    ImageView overViewStatus, specificationStatus, documentStatus, imagesStatus, packagesStatus;

    /**
     * Returns the one instance kept in the static field, so every caller gets the same fragment
     * object until that fragment is destroyed.
     */
    public static VehicleDetails getInstance() {
        if (mThis == null) {
            mThis = new VehicleDetails();
        }
        return mThis;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface throws ClassCastException here; it is
            // swallowed and the listener keeps its previous value.
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance, created by getInstance after this one, from
        // being dropped when the older one is destroyed.
        if (mThis == this) {
            mThis = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.rental_vehicle_details, container, false);

        overviewIV = v.findViewById(R.id.overViewIV);
        specificationsIV = v.findViewById(R.id.specificationsIV);
        documentsIV = v.findViewById(R.id.documentsIV);
        imagesIV = v.findViewById(R.id.imagesIV);
        packagesIV = v.findViewById(R.id.packagesIV);
        saveIV = v.findViewById(R.id.saveIV);

        overViewTV = v.findViewById(R.id.overViewTV);
        specificationsTV = v.findViewById(R.id.specificationsTV);
        documentsTV = v.findViewById(R.id.documentsTV);
        imagesTV = v.findViewById(R.id.imagesTV);
        packagesTV = v.findViewById(R.id.packagesTV);
        saveTV = v.findViewById(R.id.saveTV);

        categoryCont = v.findViewById(R.id.categoryContainerLL);

        overViewStatus = v.findViewById(R.id.overViewStatus);
        specificationStatus = v.findViewById(R.id.specificationStatus);
        documentStatus = v.findViewById(R.id.documentStatus);
        imagesStatus = v.findViewById(R.id.imagesStatus);
        packagesStatus = v.findViewById(R.id.packagesStatus);

        overviewIV.setOnClickListener(this);
        specificationsIV.setOnClickListener(this);
        documentsIV.setOnClickListener(this);
        imagesIV.setOnClickListener(this);
        packagesIV.setOnClickListener(this);
        saveIV.setOnClickListener(this);

        // Created on every view creation with this fragment as callback, so a save started from
        // this view reports back here.
        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Add Vehicle");
        // Shrinks all five icons to 60 percent first, so that after the call below only the
        // selected icon is shown at full size; fillAfter keeps the shrunk scale.
        scaleDown(OVERVIEW);
        scaleDown(SPECIFICATIONS);
        scaleDown(DOCUMENTS);
        scaleDown(IMAGES);
        scaleDown(PACKAGES);

        // Each new view starts on the overview step, which also commits the overview child
        // fragment into the container.
        setFragmentPosition(OVERVIEW);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Each step icon switches to its own step; the save icon runs the whole
        // validate-and-submit path instead.
        switch (v.getId()) {
            case R.id.overViewIV:
                setFragmentPosition(OVERVIEW);
                break;
            case R.id.specificationsIV:
                setFragmentPosition(SPECIFICATIONS);
                break;
            case R.id.documentsIV:
                setFragmentPosition(DOCUMENTS);
                break;
            case R.id.imagesIV:
                setFragmentPosition(IMAGES);
                break;
            case R.id.packagesIV:
                setFragmentPosition(PACKAGES);
                break;
            case R.id.saveIV:
                // Commits a replace for every child fragment in order, so the container ends on
                // packages unless a failing validator below moves it elsewhere.
                setFragmentPosition(OVERVIEW);
                setFragmentPosition(SPECIFICATIONS);
                setFragmentPosition(DOCUMENTS);
                setFragmentPosition(IMAGES);
                setFragmentPosition(PACKAGES);

                // Each child is read through its static getInstance, the same instance the
                // transactions above placed in the container.
                JSONObject overviewDetails = VehicleOverview.getInstance().getOverviewData();
                JSONObject specificationsDetails = VehicleSpecifications.getInstance().getSpecificationsData();
                JSONObject documentDetails = VehicleDocuments.getInstance().getDocumentDetails();
                JSONObject imagesDetails = VehicleImages.getInstance().getImagesDetails();
                JSONObject packagesDetails = VehiclePackages.getInstance().getPackagesData();

                // Counts failing sections. Every validator runs even after an earlier failure, so
                // each status icon is updated. Each failing validator calls setFragmentPosition,
                // so the last failing one shown on screen wins: if overview and images both fail,
                // the images step is left visible.
                int validation = 0;
                if (!validateOverview(overviewDetails))
                    validation++;
                if (!validateSpecifications(specificationsDetails))
                    validation++;
                if (!validateDocuments(documentDetails))
                    validation++;
                if (!validateImages(imagesDetails))
                    validation++;
                if (!validatePackage(packagesDetails))
                    validation++;

                if (validation == 0) {
                    // Nests each section under its own key; the server receives the whole object
                    // as one string parameter named data.
                    JSONObject vehicleData = new JSONObject();
                    try {
                        vehicleData.put("overView", overviewDetails);
                        vehicleData.put("specifications", specificationsDetails);
                        vehicleData.put("document", documentDetails);
                        vehicleData.put("images", imagesDetails);
                        vehicleData.put("package", packagesDetails);



                        Log.i("validated", vehicleData.toString());
                        HashMap<String, String> params;
                        // Shown before the request starts and dismissed in onResponse or onError.
                        progressDialog.show();
                        // Owner id comes from the customer profile stored in shared preferences.
                        CustomerProfileData profileData = new SharedPreferencesHandler(getContext()).readCustomerProfile();

                        params = new HashMap<>();
                        params.put("ownerId", profileData.customerID);
                        params.put("data", vehicleData.toString());

                        // The third argument is the key echoed back to onResponse, which uses it
                        // to choose the reply handler.
                        notificationsApiCall.postRequest("https://api.example/savevehicle.php", params, "savevehicle.php");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }

    /**
     * Shrinks the previously selected icon and records pos. It then resets every label and icon to
     * its unselected look. For a known pos it enlarges that icon, sets its filled drawable and
     * replaces the container with that step's child fragment, tagged with the step name. An
     * unknown pos leaves the container unchanged but is still stored, so the next scaleDown falls
     * back to the overview icon.
     */
    private void setFragmentPosition(int pos) {
        Log.i("setFragmentPosition", "value: " + pos);
        scaleDown(newAdapterPosition);
        newAdapterPosition = pos;

        overViewTV.setTextColor(Color.parseColor("#000000"));
        specificationsTV.setTextColor(Color.parseColor("#000000"));
        documentsTV.setTextColor(Color.parseColor("#000000"));
        imagesTV.setTextColor(Color.parseColor("#000000"));
        packagesTV.setTextColor(Color.parseColor("#000000"));

        // Unselected drawables; documents, images and packages share the same pair of drawables.
        overviewIV.setImageResource(R.drawable.bike_taxi_trans);
        specificationsIV.setImageResource(R.drawable.bike_cart_trans);
        documentsIV.setImageResource(R.drawable.bike_concierge_trans);
        imagesIV.setImageResource(R.drawable.bike_concierge_trans);
        packagesIV.setImageResource(R.drawable.bike_concierge_trans);

        if (pos == OVERVIEW) {
            scaleUp(overviewIV);

            overviewIV.setImageResource(R.drawable.bike_taxi);

            overViewTV.setTextColor(Color.parseColor("#000000"));

            // Uses the child fragment manager so step fragments live inside this fragment's
            // container, and replace removes whichever step was there.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment fragment = VehicleOverview.getInstance();

            // left_in animates the entering step and left_out the one being replaced.
            ft.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            ft.replace(R.id.container, fragment, "VehicleOverview");
            ft.show(fragment);

            ft.commit();
        } else if (pos == SPECIFICATIONS) {
            scaleUp(specificationsIV);

            specificationsIV.setImageResource(R.drawable.bike_cart);

            specificationsTV.setTextColor(Color.parseColor("#000000"));

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment fragment = VehicleSpecifications.getInstance();

            ft.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            ft.replace(R.id.container, fragment, "VehicleSpecifications");
            ft.show(fragment);

            ft.commit();
        } else if (pos == DOCUMENTS) {
            scaleUp(documentsIV);

            documentsIV.setImageResource(R.drawable.bike_concierge);

            documentsTV.setTextColor(Color.parseColor("#000000"));

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment fragment = VehicleDocuments.getInstance();

            ft.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            ft.replace(R.id.container, fragment, "VehicleDocuments");
            ft.show(fragment);

            ft.commit();
        } else if (pos == IMAGES) {
            scaleUp(imagesIV);

            imagesIV.setImageResource(R.drawable.bike_concierge);

            imagesTV.setTextColor(Color.parseColor("#000000"));
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment fragment = VehicleImages.getInstance();

            ft.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            ft.replace(R.id.container, fragment, "VehicleImages");
            ft.show(fragment);

            ft.commit();
        } else if (pos == PACKAGES) {
            scaleUp(packagesIV);

            packagesIV.setImageResource(R.drawable.bike_concierge);

            packagesTV.setTextColor(Color.parseColor("#000000"));

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment fragment = VehiclePackages.getInstance();

            ft.setCustomAnimations(R.animator.left_in, R.animator.left_out);
            ft.replace(R.id.container, fragment, "VehiclePackages");
            ft.show(fragment);

            ft.commit();
        }
    }

    private void scaleUp(View imageView) {

        // Grows from 60 percent to full size over 200 ms. The pivot is the view's left edge (x 0)
        // and bottom (y 1.0), so the icon grows up and to the right from its bottom-left corner.
        // fillAfter keeps the final scale once the animation ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(200);
        imageView.startAnimation(scaleAnimation);
    }

    /**
     * Maps a step code to its icon, defaulting to the overview icon for unknown codes. It then
     * plays the reverse of scaleUp, 100 percent to 60 percent in 100 ms, around the same
     * bottom-left pivot.
     */
    private void scaleDown(int imageViewPosition) {
        View imageView = overviewIV;
        if (imageViewPosition == OVERVIEW) {
            imageView = overviewIV;
        } else if (imageViewPosition == SPECIFICATIONS) {
            imageView = specificationsIV;
        } else if (imageViewPosition == DOCUMENTS) {
            imageView = documentsIV;
        } else if (imageViewPosition == IMAGES) {
            imageView = imagesIV;
        } else if (imageViewPosition == PACKAGES) {
            imageView = packagesIV;
        }
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.6f, 1f, 0.6f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(100);
        imageView.startAnimation(scaleAnimation);
    }

    /**
     * Plays the blink animation resource once on the given view.
     */
    private void blinkAnim(View v) {
        // Load the animation like this
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);

        // set the animation on the view
        v.startAnimation(myFadeInAnimation);
    }

    /**
     * Passes only when none of front, back, left or right equals "-1" (case-insensitive). A
     * missing key throws JSONException, which is only logged and ends as pending with no toast. A
     * null obj throws NullPointerException, which shows the toast and opens the images step.
     */
    private boolean validateImages(JSONObject obj) {
        try {
            Log.i("validate-resume", "" + obj.toString());

            ArrayList<Boolean> noFiles = new ArrayList<>();
            // A value of "-1" marks an image slot with nothing chosen.
            noFiles.add(obj.getString("front").compareToIgnoreCase("-1") == 0);
            noFiles.add(obj.getString("back").compareToIgnoreCase("-1") == 0);
            noFiles.add(obj.getString("left").compareToIgnoreCase("-1") == 0);
            noFiles.add(obj.getString("right").compareToIgnoreCase("-1") == 0);

            int emptyFields = 0;
            // Example: front and back set, left and right still "-1", gives emptyFields 2, so the
            // toast shows and the images step opens.
            for (int i = 0; i < noFiles.size(); i++) {
                if (noFiles.get(i)) {
                    emptyFields++;
                }
            }
            // Only reached when all four keys were read, so the exception paths set the pending
            // drawable without changing visibility.
            imagesStatus.setVisibility(View.VISIBLE);
            if (emptyFields == 0) {
                imagesStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
                return true;
            } else {
                Toast.makeText(getContext(), "Please add vehicle images", Toast.LENGTH_SHORT).show();
                setFragmentPosition(IMAGES);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Please add vehicle images", Toast.LENGTH_SHORT).show();
            setFragmentPosition(IMAGES);
        }
        // Shared end of every non-passing path, including both exception branches.
        imagesStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_pending));
        return false;
    }

    /**
     * Passes only when neither rc nor pollution is "-1". Exceptions are handled as in
     * validateImages, and failure opens the documents step.
     */
    private boolean validateDocuments(JSONObject obj) {
        try {
            Log.i("validate-resume", "" + obj.toString());

            ArrayList<Boolean> noFiles = new ArrayList<>();
            noFiles.add(obj.getString("rc").compareToIgnoreCase("-1") == 0);
            noFiles.add(obj.getString("pollution").compareToIgnoreCase("-1") == 0);

            int emptyFields = 0;
            for (int i = 0; i < noFiles.size(); i++) {
                if (noFiles.get(i)) {
                    emptyFields++;
                }
            }
            documentStatus.setVisibility(View.VISIBLE);
            if (emptyFields == 0) {
                documentStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
                return true;
            } else {
                Toast.makeText(getContext(), "Please add vehicle document images", Toast.LENGTH_SHORT).show();
                setFragmentPosition(DOCUMENTS);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Please add vehicle document images", Toast.LENGTH_SHORT).show();
            setFragmentPosition(DOCUMENTS);
        }
        documentStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_pending));
        return false;
    }

    /**
     * Only displacement is checked: a value of "-1" fails. A missing key is logged without a
     * toast, and a null obj shows a toast and opens the specifications step.
     */
    private boolean validateSpecifications(JSONObject obj) {
        try {
            Log.i("validate-resume", "specs: " + obj.toString());

            ArrayList<Boolean> emptyChkBlank = new ArrayList<>();
            emptyChkBlank.add(obj.getString("displacement").compareToIgnoreCase("-1") == 0);

            int emptyFields = 0;
            for (int i = 0; i < emptyChkBlank.size(); i++) {
                if (emptyChkBlank.get(i)) {
                    emptyFields++;
                }
            }

            specificationStatus.setVisibility(View.VISIBLE);
            if (emptyFields == 0) {
                specificationStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
                return true;
            } else {
                Toast.makeText(getContext(), "Please fill in Vehicle Specifications", Toast.LENGTH_SHORT).show();
                setFragmentPosition(SPECIFICATIONS);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Please fill in Vehicle Specifications", Toast.LENGTH_SHORT).show();
            setFragmentPosition(SPECIFICATIONS);
        }
        specificationStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_pending));
        return false;
    }

    /**
     * All five of type, brand, model, manufacture year and number must differ from "-1". Unlike
     * the other validators, both exception branches also log the message. Failure opens the
     * overview step.
     */
    private boolean validateOverview(JSONObject obj) {
        try {
            Log.i("validate-resume", "" + obj.toString());


            ArrayList<Boolean> emptyChkBlank = new ArrayList<>();
            emptyChkBlank.add(obj.getString("vehicleType").compareToIgnoreCase("-1") == 0);
            emptyChkBlank.add(obj.getString("vehicleBrand").compareToIgnoreCase("-1") == 0);
            emptyChkBlank.add(obj.getString("vehicleModel").compareToIgnoreCase("-1") == 0);
            emptyChkBlank.add(obj.getString("manufactureYear").compareToIgnoreCase("-1") == 0);
            emptyChkBlank.add(obj.getString("vehicleNumber").compareToIgnoreCase("-1") == 0);

            int emptyFields = 0;
            for (int i = 0; i < emptyChkBlank.size(); i++) {
                if (emptyChkBlank.get(i)) {
                    emptyFields++;
                }
            }
            overViewStatus.setVisibility(View.VISIBLE);
            if (emptyFields == 0) {
                overViewStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
                return true;
            } else {
                Toast.makeText(getContext(), "Please fill in Vehicle Overview Details", Toast.LENGTH_SHORT).show();
                setFragmentPosition(OVERVIEW);
            }


        } catch (JSONException e) {
            Log.i("validate-resume", "" + e.getMessage());
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.i("validate-resume", "" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(getContext(), "Please fill in Vehicle Overview Details", Toast.LENGTH_SHORT).show();
            setFragmentPosition(OVERVIEW);
        }
        overViewStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_pending));
        return false;
    }

    /**
     * Packages mark a blank field with the empty string, not "-1", so "0" or any non-empty price
     * passes. Example: hourly "100", daily "", weekly "500" gives emptyFields 1, so the toast
     * shows and the packages step opens.
     */
    private boolean validatePackage(JSONObject obj) {
        try {
            Log.i("validate-resume", "" + obj.toString());


            ArrayList<Boolean> emptyChkBlank = new ArrayList<>();
            emptyChkBlank.add(obj.getString("hourly").compareToIgnoreCase("") == 0);
            emptyChkBlank.add(obj.getString("daily").compareToIgnoreCase("") == 0);
            emptyChkBlank.add(obj.getString("weekly").compareToIgnoreCase("") == 0);

            int emptyFields = 0;
            for (int i = 0; i < emptyChkBlank.size(); i++) {
                if (emptyChkBlank.get(i)) {
                    emptyFields++;
                }
            }

            packagesStatus.setVisibility(View.VISIBLE);
            if (emptyFields == 0) {
                packagesStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
                return true;
            } else {
                Toast.makeText(getContext(), "Please fill in Package Details", Toast.LENGTH_SHORT).show();
                setFragmentPosition(PACKAGES);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Please fill in Package Details", Toast.LENGTH_SHORT).show();
            setFragmentPosition(PACKAGES);
        }
        packagesStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_pending));
        return false;
    }

    /**
     * Dismisses the progress dialog before anything else, whatever the key. Only the
     * savevehicle.php reply is handled. A response field of 1 means success: the reply's data
     * array is saved as the owner's vehicle listing, and the host is asked to toggle with code
     * 200012. Any other status, or unparsable JSON, shows a retry toast and leaves the form in
     * place.
     */
    @Override
    public void onResponse(String response, String APIKey) {
        progressDialog.dismiss();
        Log.i("onResponse", "" + response);
        if (APIKey.compareToIgnoreCase("savevehicle.php") == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("response");
                if (status == 1) {
                    // getJSONArray throws JSONException when data is missing or is not an array,
                    // which lands in the retry toast below.
                    new SharedPreferencesHandler(getContext()).saveOwnerVehicleListing(new JSONObject(response).getJSONArray("data").toString());
                    mLoginToggleListener.doFragmentToggle(200012);
                } else {
                    Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Only logs and closes the dialog; no message is shown and the user stays on the form with
     * entered data intact.
     */
    @Override
    public void onError(String response, String APIKey) {
        Log.i("onError", "" + response);
        progressDialog.dismiss();
    }
}
