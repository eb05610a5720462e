/*
 * Runs an introductory slideshow of five images in a ViewPager that moves to the next page every
 * three seconds and shows a page counter. onCreateView fills the adapter's image list, sets
 * NUM_PAGES and calls init. init starts a Timer whose task posts the page change to a Handler on
 * the thread that created it, and onDestroyView cancels the timer. The close button asks the host
 * to switch screens twice, first with 101 and then with the stored ride status.
 */
package com.syvitra.fragments.Menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvitra.Adapters.TutorialAdapter;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.FragmentToggleListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TutorialScreens extends Fragment implements View.OnClickListener {


    /**
     * Static, so the pager and the page position are shared by all instances; currentPage keeps
     * its value when the fragment is created again, and the slideshow carries on from there.
     */
    private static ViewPager mPager;
    private static int currentPage = 0;
    private static final Integer[] IMAGES = {R.drawable.tutorial1,
            R.drawable.tutorial2,
            R.drawable.tutorial3,
            R.drawable.tutorial4,
            R.drawable.tutorial5};
    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();

    private ImageView closeIV;
    private TextView indicatorTV;
    private Timer swipeTimer;

    private FragmentToggleListener mLoginToggleListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further ticks, so no new page changes are posted after the views are
        // gone; a runnable already posted to the Handler is not removed.
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial_screens, container, false);

        mPager= (ViewPager) v.findViewById(R.id.pager);
        closeIV = (ImageView) v.findViewById(R.id.close);
        indicatorTV = (TextView) v.findViewById(R.id.pageIndicator);

        closeIV.setOnClickListener(this);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // onPageScrolled reports the leftmost visible page, so during a swipe the counter
                // shows that page's 1-based index.
                int displayIndex=i+1;

                indicatorTV.setText(displayIndex+"/"+IMAGES.length);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Introduction");

        for(int i=0;i<IMAGES.length;i++)
            ImagesArray.add(IMAGES[i]);

        indicatorTV.setText("1/"+IMAGES.length);

        mPager.setAdapter(new TutorialAdapter(getActivity(),ImagesArray));

        // NUM_PAGES is set before init, so the runnable wraps around at the real page count.
        NUM_PAGES = IMAGES.length;

        init();

        return v;
    }

    private static int NUM_PAGES = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.close){
            //close
            mLoginToggleListener.doFragmentToggle(101);

            SharedPreferencesHandler pref = new SharedPreferencesHandler(getContext());
            mLoginToggleListener.doFragmentToggle(pref.readRideStatus().rideSatus);

        }

    }

    private void init() {

        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps back to the first page. With five pages, after index 4 is shown
                // currentPage is 5, so the next tick shows page 0.
                if (TutorialScreens.currentPage == NUM_PAGES) {
                    TutorialScreens.currentPage = 0;
                }
                // The pager gets the old value and currentPage moves on. For example, from 0 it
                // shows page 0, currentPage becomes 1 and the label below reads 2/5.
                mPager.setCurrentItem(TutorialScreens.currentPage++, true);

                int displayIndex=TutorialScreens.currentPage+1;

                indicatorTV.setText(displayIndex+"/"+IMAGES.length);
            }
        };
        swipeTimer = new Timer();
        // The TimerTask runs on the timer's own thread, so it only posts Update to the Handler,
        // where the view changes run. The first tick comes after 3000 ms, then every 3000 ms.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);



    }



}
