/*
 * Shows past rides in a RecyclerView, alternating two row layouts by position parity.
 * getItemViewType gives 0 or 1, and onCreateViewHolder inflates the even or odd layout from it.
 * MyViewHolder looks up the row's views once. onBindViewHolder fills those views from the
 * RideHistoryData at the bound position, picks an icon and attaches a click that passes the ride
 * to the HistoryItemClickListener. The adapter holds the caller's list itself, so changes to that
 * list show on the next count or bind. lastPosition is shared by all binds, so a given position
 * slides in at most once.
 */
package com.syvitra.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.RideHistoryData;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.interfaces.HistoryItemClickListener;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private Context mContext;
    private HistoryItemClickListener mListener;
    private ArrayList<RideHistoryData> mData;

    public HistoryAdapter(ArrayList<RideHistoryData> mData, Context mContext, HistoryItemClickListener mListener) {
        this.mData = mData;
        this.mContext = mContext;
        this.mListener = mListener;
    }

    @Override
    public int getItemViewType(int position) {

        // Returns 0 for even positions and 1 for odd ones; for example, position 5 gives 1, which
        // onCreateViewHolder maps to the odd layout. RecyclerView keeps a separate recycle pool
        // per type, so an even row view is only reused for even positions.
        return position % 2;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView;
        if (i == 0) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_ride_history_even, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_ride_history_odd, viewGroup, false);
        }
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {

        viewHolder.rideIdTV.setText("RideID: " + mData.get(position).RideId);
        viewHolder.statusTV.setText(mData.get(position).Status + "");
        viewHolder.dateTV.setText(mData.get(position).BookingDate + "");
        viewHolder.riderNameTV.setText("Rider Name: " + mData.get(position).RiderName);

        viewHolder.startTV.setText("From: " + mData.get(position).Start_Address);
        // End_Address must be non-null. An empty address clears the text so that a recycled row
        // does not keep the previous ride's destination.
        if (!mData.get(position).End_Address.isEmpty()) {
            viewHolder.endTV.setText("To: " + mData.get(position).End_Address);
        } else {
            viewHolder.endTV.setText("");
        }
        // For example, a Fare of 120 gives the Rs string, a space, 120, a space, then /-; a
        // Distance of 5.2 below gives 5.2 KM.
        viewHolder.fareTV.setText(mContext.getString(R.string.Rs) + " " + mData.get(position).Fare + " " + "/-");
        viewHolder.distanceTV.setText(mData.get(position).Distance + " " + "KM");
        // Status must be non-null. Cancelled and Booked match regardless of case, and any other
        // status, even an empty one, gets the ride-done icon.
        if (mData.get(position).Status.compareToIgnoreCase("Cancelled") == 0) {
            viewHolder.statusIcon.setBackgroundResource(R.drawable.ic_cancel_booking);
        } else if (mData.get(position).Status.compareToIgnoreCase("Booked") == 0) {
            viewHolder.statusIcon.setBackgroundResource(R.drawable.ic_confirm_booking);
        } else {
            viewHolder.statusIcon.setBackgroundResource(R.drawable.ic_ride_done);

        }
        // This runs after the status icon is chosen. When booking_type equals one of the four
        // codes, its drawable replaces the status icon; any other value leaves the status icon in
        // place. booking_type must be non-null.
        String booking_type=  mData.get(position).booking_type;
        if(booking_type.equals(String.valueOf(100001)))
        {
            viewHolder.statusIcon.setBackgroundResource(R.drawable.bike_taxi);
        }else if(booking_type.equals(String.valueOf(100004)))
        {
            viewHolder.statusIcon.setBackgroundResource(R.drawable.bike_rental);
        }else if(booking_type.equals(String.valueOf(100003)))
        {
            viewHolder.statusIcon.setBackgroundResource(R.drawable.bike_concierge);
        }else if(booking_type.equals(String.valueOf(100002)))
        {
            viewHolder.statusIcon.setBackgroundResource(R.drawable.bike_cart);
        }

        GlobalMethods.setTextViewDisabled(viewHolder.startTV);
        GlobalMethods.setTextViewDisabled(viewHolder.endTV);
        GlobalMethods.setTextViewDisabled(viewHolder.fareTV);
        GlobalMethods.setTextViewDisabled(viewHolder.distanceTV);
        setAnimation(viewHolder.itemView, position);
        // The listener captures this bind's position and reads mData at that index only when the
        // row is tapped.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mListener.onHistoryItemClick(mData.get(position));

            }
        });
    }

    @Override
    public int getItemCount() {
        Log.i("getItemCount", mData.size() + "");
        return mData.size();
    }

    // Here is the key method to apply the animation
    private int lastPosition = -1;

    /**
     * lastPosition only grows, so after positions 0 to 9 have been bound, scrolling back to 3
     * shows it without the slide-in.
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
     * Both the even and odd layouts are read with the same view IDs, so each must define all of
     * them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView statusTV, dateTV, rideIdTV, riderNameTV, startTV, endTV, fareTV, distanceTV;

        ImageView statusIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.statusIcon);
            statusTV = (TextView) itemView.findViewById(R.id.statusTV);
            rideIdTV = (TextView) itemView.findViewById(R.id.rideIdTv);
            riderNameTV = (TextView) itemView.findViewById(R.id.riderNameTv);
            dateTV = (TextView) itemView.findViewById(R.id.dateTV);
            startTV = (TextView) itemView.findViewById(R.id.startTV);
            endTV = (TextView) itemView.findViewById(R.id.endTV);
            fareTV = (TextView) itemView.findViewById(R.id.fareTV);
            distanceTV = (TextView) itemView.findViewById(R.id.distanceTV);


        }
    }

}
