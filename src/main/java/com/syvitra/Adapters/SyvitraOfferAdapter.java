/*
 * Shows offers as a list of banner images loaded from URLs with Picasso. A tap on a banner is
 * forwarded with its item to a SyvitraOfferBannerClickListener. Each bind hides the title and
 * subtitle views so only the banner shows, and both view types use the same layout.
 */
package com.syvitra.Adapters;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.R;
import com.syvitra.interfaces.SyvitraOfferBannerClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SyvitraOfferAdapter extends RecyclerView.Adapter<SyvitraOfferAdapter.MyViewHolder> {
    /**
     * The caller's list is kept by reference, so the adapter reads whatever the list holds at bind
     * time.
     */
    private ArrayList<SyvitraOfferData> mData;
    private Context mContext;
    private int lastPosition = -1;
    private SyvitraOfferBannerClickListener mBannerClickListener;

    public SyvitraOfferAdapter(ArrayList<SyvitraOfferData> list, Context context, SyvitraOfferBannerClickListener bannerClickListener) {
        mData = list;
        mContext = context;
        mBannerClickListener = bannerClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the parity of the position, and both values map to one layout in
        // onCreateViewHolder.
        return position % 2;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view;
        switch (position) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_syvitra_offers_2, viewGroup, false);
                break;
            case 1:
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_syvitra_offers_2, viewGroup, false);
                break;
        }
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Both text views are hidden each time a row is bound, so the row shows only the banner.
        holder.titleTV.setVisibility(View.GONE);
        holder.subtitleTV.setVisibility(View.GONE);
        // Picasso loads bannerUrl in the background and places the result into bannerIV. A new
        // load into the same ImageView replaces any earlier request for it.
        Picasso.get().load(mData.get(position).bannerUrl).into(holder.bannerIV);

        // The listener gets the item at the position captured when this row was bound.
        holder.bannerIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBannerClickListener.onBannerClick(mData.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        Log.i("getItemCount", "" + mData.size());
        return mData.size();
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Looks up the row's views once per inflated row. subtitleTV is bound to the view with id
     * dateTV.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV, subtitleTV, detailsTV;
        ImageView bannerIV;
        Button actionButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.titleTV);
            subtitleTV = (TextView) itemView.findViewById(R.id.dateTV);
            detailsTV = (TextView) itemView.findViewById(R.id.detailsTV);
            bannerIV = (ImageView) itemView.findViewById(R.id.bannerIV);
            actionButton = (Button) itemView.findViewById(R.id.okBt);
        }
    }
}
