/*
 * Pages a list of offer banners in a ViewPager, one page per offer. Each page inflates the offer
 * row, loads the offer's bannerUrl into the image with Picasso, and hands taps on that image to
 * the click listener along with the offer. The list is kept by reference, so getCount follows its
 * current size. Pages are added to the container in instantiateItem and removed in destroyItem.
 * isViewFromObject can compare by identity because the page view itself is the key object.
 */
package com.syvitra.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.R;
import com.syvitra.interfaces.SyvitraOfferBannerClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OfferBannerAdapter extends PagerAdapter
{
    private ArrayList<SyvitraOfferData> mData;
    private Context mContext;
    private int lastPosition = -1;
    private SyvitraOfferBannerClickListener mBannerClickListener;
    LayoutInflater mLayoutInflater;

    public OfferBannerAdapter(ArrayList<SyvitraOfferData> data, Context context, SyvitraOfferBannerClickListener mBannerClickListener)
    {
        this.mData = data;
        this.mContext = context;
        this.mBannerClickListener = mBannerClickListener;
        // The inflater is looked up once here and reused for every page.
        mLayoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        // Identity comparison works because instantiateItem returns the inflated page view as its
        // key.
        return view==((ConstraintLayout)o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The view is inflated without attaching, so the explicit addView below is what puts it in
        // the pager.
        View contentView = mLayoutInflater.inflate(R.layout.row_syvitra_offers, container, false);
        Button redeem = contentView.findViewById(R.id.redeemBT);
        ImageView coponoffer = contentView.findViewById(R.id.offerIV);
        Picasso.get().load(mData.get(position).bannerUrl).into(coponoffer);

        coponoffer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.i("onBannerClick", "isMerchant t10");
                // The position is captured per page, so the listener gets whatever offer sits at
                // that index when the tap happens.
                mBannerClickListener.onBannerClick(mData.get(position));
            }
        });

        container.addView(contentView);
        return contentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view)
    {
        container.removeView((ConstraintLayout) view);
    }
}
