/*
 * Shows offer banners loaded by URL with Picasso and forwards banner taps to a
 * SyvitraOfferBannerClickListener. While creating rows, it records the widest measured row width
 * so getTotalWidth can estimate the width of all items laid end to end. clearData empties the held
 * list and tells RecyclerView to redraw.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.R;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.SyvitraOfferBannerClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SyvitraOffersAdapter extends RecyclerView.Adapter<SyvitraOffersAdapter.MyViewHolder> {
    private ArrayList<SyvitraOfferData> mData;
    private Context mContext;
    /**
     * itemWidth is the widest measured row so far, in pixels, and stays 0 until the first row is
     * created.
     */
    private int lastPosition = -1, itemWidth = 0;
    private SyvitraOfferBannerClickListener mLixtener;
    private ProgressDialogCustom progressDialog;

    public SyvitraOffersAdapter(ArrayList<SyvitraOfferData> list, Context context, SyvitraOfferBannerClickListener lixtener) {
        this.mData = list;
        mContext = context;
        mLixtener = lixtener;
    }

    /**
     * Clears the list passed to the constructor, which the adapter holds by reference, so the
     * caller's list is emptied too. The null check keeps a null list from throwing, and
     * notifyDataSetChanged makes RecyclerView drop all rows.
     */
    public void clearData() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @NonNull
    @Override
    public SyvitraOffersAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view;
        // The second argument is the view type, 0 or 1, and both values inflate the same layout.
        switch (position) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_syvitra_offers, viewGroup, false);
                break;
            case 1:
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_syvitra_offers, viewGroup, false);
                break;
        }

        // itemWidth only ever grows and keeps the largest measured width seen. The freshly inflated
        // view is measured first, since an unmeasured view reports 0.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (itemWidth < view.getMeasuredWidth()) {
            itemWidth = view.getMeasuredWidth();
        }

        return new SyvitraOffersAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SyvitraOffersAdapter.MyViewHolder holder, final int position) {
        Log.i("test-new", mData.get(position).bannerUrl);
        // Picasso loads the banner off the main thread and places it into bannerIv when it is
        // ready.
        Picasso.get().load(mData.get(position).bannerUrl).into(holder.bannerIv);

        // The tap forwards the item at the position captured when this row was bound.
        holder.bannerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("onBannerClick", "isMerchant t10");
                mLixtener.onBannerClick(mData.get(position));
            }
        });


    }

    @Override
    public int getItemCount() {
        Log.i("getItemCount", "VerticalCategoryAdapter " + mData.size());

        return mData.size();
    }

    /**
     * Gives the width of all items side by side, using the widest row seen as each item's width.
     * For example, 4 items with a widest row of 300 px give 1200. It returns 0 until a row has
     * been created, and it counts items whose rows were never inflated at that same width.
     */
    public int getTotalWidth() {
        return mData.size() * itemWidth;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    private void setBackground(int drawable, View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(ContextCompat.getDrawable(mContext, drawable));
        } else {
            view.setBackground(ContextCompat.getDrawable(mContext, drawable));
        }
    }

    /**
     * Caches the banner image and redeem button found in each inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        ImageView bannerIv;
        Button redeemBt;

        public MyViewHolder(View itemView) {
            super(itemView);
            redeemBt = (Button) itemView.findViewById(R.id.redeemBT);
            bannerIv = (ImageView) itemView.findViewById(R.id.offerIV);
        }
    }
}
