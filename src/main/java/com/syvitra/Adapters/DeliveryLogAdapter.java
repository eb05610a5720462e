/*
 * Shows a delivery log as a list with one row per entry: status text, time, three labelled lines
 * and a status icon. RecyclerView creates rows in onCreateViewHolder and fills them in
 * onBindViewHolder. Binding then slides in any row not shown before through setAnimation. The
 * lastPosition field is the only state kept between binds.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.DeliveryLogData;
import com.syvitra.R;

import java.util.ArrayList;

public class DeliveryLogAdapter extends RecyclerView.Adapter<DeliveryLogAdapter.MyViewHolder> {
    private ArrayList<DeliveryLogData> mData;
    private Context mContext;
    private int lastPosition = -1;

    public DeliveryLogAdapter(ArrayList<DeliveryLogData> list, Context context) {
        mData = list;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view;
        // Both view types from getItemViewType, 0 and 1, inflate the same row layout.
        switch (position) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_delivery_log_even, viewGroup, false);
                break;
            case 1:
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_delivery_log_even, viewGroup, false);
                break;
        }
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Concatenating with "" turns non-string fields into text, and a null field shows as the
        // word null instead of throwing.
        holder.statusTV.setText("" + mData.get(position).StatusStr);
        holder.dateTV.setText("" + mData.get(position).Time);
        holder.line1TV.setText("RideID: " + mData.get(position).Line1);
        holder.line2TV.setText("Rider Name: " + mData.get(position).Line2);
        holder.line3TV.setText("From: " + mData.get(position).Line3);


        // StatusInt 0 picks the cancel icon and 1 the confirm icon. Any other value, such as 2 or
        // -1, picks the done icon.
        if (mData.get(position).StatusInt == 0)
            holder.statusIcon.setBackgroundResource(R.drawable.ic_cancel_booking);
        else if (mData.get(position).StatusInt == 1)
            holder.statusIcon.setBackgroundResource(R.drawable.ic_confirm_booking);
        else
            holder.statusIcon.setBackgroundResource(R.drawable.ic_ride_done);

        // This runs after the texts and icon are set, so the row animates with its final content.
        setAnimation(holder.itemView, position);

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
            // lastPosition starts at -1, so position 0 animates first. Binding 0, 1 and 2 animates
            // each and leaves lastPosition at 2. Scrolling back to 1 then shows no animation,
            // while binding 3 animates.
            lastPosition = position;
        }
    }

    /**
     * Holds the six row views, found once per inflated row and reused on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView statusTV, dateTV, line1TV, line2TV, line3TV;
        ImageView statusIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.statusIcon);
            statusTV = (TextView) itemView.findViewById(R.id.statusTV);
            dateTV = (TextView) itemView.findViewById(R.id.dateTV);
            line1TV = (TextView) itemView.findViewById(R.id.line1);
            line2TV = (TextView) itemView.findViewById(R.id.line2);
            line3TV = (TextView) itemView.findViewById(R.id.line3);
        }
    }
}
