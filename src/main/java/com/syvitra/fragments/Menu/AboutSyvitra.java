/*
 * Shows a static list of six app features in a RecyclerView. Each entry pairs a title and a
 * description from two string-array resources with an icon from a local drawable array, all read
 * at the same index. The list goes to a FeaturesAdapter shown in a one-column grid. If the host
 * activity implements FragmentToggleListener, onAttach keeps it as the listener.
 */
package com.syvitra.fragments.Menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.FeaturesAdapter;
import com.syvitra.DataModels.FeaturesData;
import com.syvitra.R;
import com.syvitra.interfaces.FragmentToggleListener;

import java.util.ArrayList;

public class AboutSyvitra extends Fragment implements View.OnClickListener {

    /**
     * Stays null when the host activity does not implement FragmentToggleListener, because the
     * failed cast in onAttach is caught.
     */
    private FragmentToggleListener mLoginToggleListener;
    private RecyclerView featuresRV;


    public AboutSyvitra(){}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mLoginToggleListener = (FragmentToggleListener) context;
        }catch (ClassCastException e){}
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about_syvitra, container, false);

        featuresRV = (RecyclerView)view.findViewById(R.id.featuresRV);


        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("About Syvitra");

        /**
         * Building Features Details
         */

        ArrayList<FeaturesData> featuresData = new ArrayList<FeaturesData>();
        FeaturesData singleFeatureData = new FeaturesData();
        // Icon order must match the order of the aboutSyvitra_Titles and aboutSyvitra_Descriptions
        // arrays, since all three are read by the same index.
        int[] imageArray = {R.drawable.ic_verifiedriders, R.drawable.ic_safety,  R.drawable.ic_pricing, R.drawable.ic_customerconvinience,
            R.drawable.ic_offline, R.drawable.ic_stateofart};
        // The bound of 6 is fixed, so both string arrays and imageArray need at least six entries,
        // or indexing throws ArrayIndexOutOfBoundsException. For example, i = 2 pairs the third
        // title and the third description with ic_pricing.
        for(int i=0; i<6; i++){
            // A fresh object is built on each pass so that each list entry is distinct. Reusing
            // one instance would leave all six entries holding the last values written.
            singleFeatureData = new FeaturesData();
            singleFeatureData.Title = getResources().getStringArray(R.array.aboutSyvitra_Titles)[i];
            singleFeatureData.Desription = getResources().getStringArray(R.array.aboutSyvitra_Descriptions)[i];
            singleFeatureData.Image = imageArray[i];

            featuresData.add(singleFeatureData);
        }

        FeaturesAdapter featuresAdapter = new FeaturesAdapter(featuresData, getContext());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // A span count of 1 lays the items out in a single vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);

        // The layout manager is set before the adapter so the RecyclerView can place items as soon
        // as it has data.
        featuresRV.setLayoutManager(gridLayoutManager);
        featuresRV.setAdapter(featuresAdapter);


        return view;
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
