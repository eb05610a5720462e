/*
 * Shows a list of drawable resource ids as ViewPager pages, one image per page. Each page view is
 * its own key, so isViewFromObject uses equals on it. Page state is not saved: saveState returns
 * null and restoreState ignores what it is given.
 */
package com.syvitra.Adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.syvitra.R;

import java.util.ArrayList;

public class TutorialAdapter extends PagerAdapter{

    /**
     * Drawable resource ids, applied with setImageResource.
     */
    private ArrayList<Integer> IMAGES;
    private LayoutInflater inflater;
    private Context context;


    public TutorialAdapter(Context context,ArrayList<Integer> IMAGES) {
        this.context = context;
        this.IMAGES=IMAGES;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return IMAGES.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.stub_tutorial, view, false);

        ImageView imageView = imageLayout.findViewById(R.id.image);

        imageView.setImageResource(IMAGES.get(position));

        // The page is inserted at index 0 of the pager container.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
