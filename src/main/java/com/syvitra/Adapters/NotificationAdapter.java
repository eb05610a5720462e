/*
 * Lists notifications in a RecyclerView, one row per NotificationData, and sets the title,
 * description and date text as given. Both view types from the parity-based getItemViewType
 * inflate the same row layout. Each row slides in from the left only when its position exceeds the
 * furthest one yet animated, which lastPosition tracks.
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

import com.syvitra.DataModels.NotificationData;
import com.syvitra.R;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<NotificationData> mData;

    public NotificationAdapter(ArrayList<NotificationData> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getItemViewType(int position) {

        // Alternates 0 and 1 by position parity, for example 1 for position 3. Either value
        // inflates the same layout.
        return position % 2;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView;
        if (i == 0) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_notification, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_notification, viewGroup, false);
        }
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {

        viewHolder.titleTV.setText(mData.get(position).title);
        viewHolder.detailsTV.setText(mData.get(position).description);
        // date is shown exactly as stored in NotificationData, with no formatting.
        viewHolder.dateTV.setText(mData.get(position).date);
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
     * lastPosition never decreases, so after positions 0 to 6 have been bound, binding 2 again on
     * a scroll back shows no animation.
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
         * The views are found once when the row is inflated, so each bind only sets text.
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
