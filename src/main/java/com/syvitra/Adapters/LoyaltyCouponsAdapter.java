/*
 * Lists loyalty coupons in a RecyclerView, one row per LoyaltyCouponData, showing the title,
 * description, validity date and coupon code. Both view types from getItemViewType inflate the
 * same row layout, so the alternation only splits RecyclerView's recycle pools. A row slides in
 * from the left only when its position is beyond the furthest one animated so far, which
 * lastPosition tracks.
 */
package com.syvitra.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.LoyaltyCouponData;
import com.syvitra.R;

import java.util.ArrayList;

public class LoyaltyCouponsAdapter extends RecyclerView.Adapter<LoyaltyCouponsAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<LoyaltyCouponData> mData;

    public LoyaltyCouponsAdapter(ArrayList<LoyaltyCouponData> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getItemViewType(int position) {

        // Alternates 0 and 1 by position parity, for example 0 for position 4. onCreateViewHolder
        // inflates the same layout for either value.
        return position % 2;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView;
        if (i == 0) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_loyalty_coupons, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_loyalty_coupons, viewGroup, false);
        }
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {

        viewHolder.titleTV.setText(mData.get(position).title);
        viewHolder.detailsTV.setText(mData.get(position).description);
        // validityDate is appended unformatted after the fixed prefix, exactly as the data model
        // holds it.
        viewHolder.dateTV.setText("Offer Valid upto "+mData.get(position).validityDate);
        // The coupon code becomes the button's label; this adapter sets no click handler on it.
        viewHolder.okBT.setText(mData.get(position).couponCode);

        setAnimation(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        Log.i("getItemCount", mData.size() + "");
        return mData.size();
    }

    // Here is the key method to apply the animation
    private int lastPosition = -1;

    /**
     * Positions at or below lastPosition are bound without animation, because lastPosition is
     * raised each time and never lowered.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView titleTV, dateTV, detailsTV;

        ImageView iconIV;
        Button okBT;

        /**
         * Each view is looked up once when the row is inflated, so binds only set text.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.titleTV);
            dateTV = (TextView) itemView.findViewById(R.id.dateTV);
            detailsTV = (TextView) itemView.findViewById(R.id.detailsTV);
            iconIV = (ImageView) itemView.findViewById(R.id.iconIV);
            okBT = (Button) itemView.findViewById(R.id.okBt);

        }
    }
}
