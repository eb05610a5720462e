/*
 * Shows merchant offer banners in a RecyclerView, loading each SyvitraOfferData's bannerUrl into
 * the row image with Picasso. Tapping a banner hands that offer to the
 * SyvitraOfferBannerClickListener. Both view types inflate the same row layout, so the
 * parity-based type only separates recycle pools. clearData empties the caller's list in place and
 * refreshes every row.
 */
package com.syvitra.Adapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.R;
import com.syvitra.interfaces.SyvitraOfferBannerClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MerchantOffersAdapter extends RecyclerView.Adapter<MerchantOffersAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<SyvitraOfferData> mData;
    private SyvitraOfferBannerClickListener mLixtener;

    public MerchantOffersAdapter(ArrayList<SyvitraOfferData> mData, Context mContext, SyvitraOfferBannerClickListener mLixtener) {
        this.mData = mData;
        this.mContext = mContext;
        this.mLixtener = mLixtener;
    }

    /**
     * mData is the list given to the constructor, so clearing it also empties the caller's list. A
     * null list is left alone.
     */
    public void clearData() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Alternates 0 and 1 by position parity; onCreateViewHolder inflates the same layout for
        // both.
        return position % 2;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView;
        if (i == 0) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_merchant_offers, viewGroup, false);

        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_merchant_offers, viewGroup, false);

        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {

        Log.i("test-", position + "- " + mData.get(position).bannerUrl);
        // Picasso loads asynchronously. A new request into the same ImageView replaces any earlier
        // pending one, so a recycled row ends up with the banner of its latest bind.
        Picasso.get().load(mData.get(position).bannerUrl).into(viewHolder.bannerIv);
        // The tap target is the banner image rather than the whole row. The offer is read from
        // mData at the bound position when the tap happens.
        viewHolder.bannerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("onBannerClick", "isMerchant t10");
                mLixtener.onBannerClick(mData.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        Log.i("getItemCount", "VerticalCategoryAdapter " + mData.size() + "");
        return mData.size();
    }

    // Here is the key method to apply the animation
    private int lastPosition = -1;

    /**
     * Animates only positions beyond lastPosition and then raises it, so rows seen again when
     * scrolling back are not animated.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated

        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Picks setBackgroundDrawable below API 16, where setBackground is missing, and setBackground
     * otherwise; ContextCompat resolves the drawable.
     */
    private void setBackground(int drawableId, View view) {
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(ContextCompat.getDrawable(mContext, drawableId));
        } else {
            view.setBackground(ContextCompat.getDrawable(mContext, drawableId));
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        Button redeemBt;
        View parentView;
        ImageView bannerIv;

        /**
         * Looks up the redeem button and the banner image once per inflated row.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            redeemBt = (Button) itemView.findViewById(R.id.redeemBT);
            bannerIv = (ImageView) itemView.findViewById(R.id.offerIV);

        }
    }
}
