/*
 * Lists ride records from a list of RideHistoryData in row_rental_bookings_key rows, showing ride
 * ID, status, fare, booking date, rider name and the start and end addresses. Each bind fills the
 * row and then calls setAnimation. The lastPosition field, shared across binds, limits the
 * slide-in to positions never shown before. Taps on a row go to the ItemClickListener set through
 * setClickListener, if one is set.
 */
package com.syvitra.rental.recyclerView;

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

import com.syvitra.DataModels.RideHistoryData;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;

import java.util.ArrayList;

public class get_key_adapter extends RecyclerView.Adapter<get_key_adapter.MyViewHolder> {
    private ArrayList<RideHistoryData> mData;
    private ItemClickListener mClickListener;
    private Context mContext;
    /**
     * Starts at -1 so that the first bound row, position 0, is greater and animates.
     */
    private int lastPosition = -1;

    public get_key_adapter(ArrayList<RideHistoryData> data, Context context) {
        this.mData = data;
        this.mContext = context;
    }



    @Override
    public int getItemViewType(int i) {
        // The position's parity is the view type: position 6 gives 0, and position 7 gives 1.
        int p = i % 2;
        return p;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull  ViewGroup viewGroup, int i) {
        View view;
        // Either type inflates row_rental_bookings_key; the split only keeps separate recycle
        // pools for even and odd positions.
        if (i == 0) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_rental_bookings_key, viewGroup, false);
        }
        else
        {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_rental_bookings_key, viewGroup, false);

        }

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull  MyViewHolder holder, int position) {


        holder.rideIdTV.setText("RideID: "+mData.get(position).RideId);
        holder.statusTV      .setText(""+mData.get(position).Status);
        // The fare is written into the view found by R.id.distanceTV; fareTV is given no text in
        // this method.
        holder.distanceTV    .setText(""+mData.get(position).Fare);

        holder.dateTV        .setText(""+mData.get(position).BookingDate);
        holder.riderNameTV   .setText("Rider Name: "+mData.get(position).RiderName);
        holder.startTV       .setText("From: "+mData.get(position).Start_Address);
        // End_Address must not be null; when it is empty the text is cleared so a recycled row
        // shows no old destination.
        if(!mData.get(position).End_Address.isEmpty())
        holder.endTV         .setText("To: "+mData.get(position).End_Address);
        else
            holder.endTV         .setText("");






        // Case-insensitive match, so "booked", "Booked" and "BOOKED" all compare equal to 0;
        // Status must not be null.
        if(mData.get(position).Status.compareToIgnoreCase("Cancelled") ==0) {
            holder.statusIcon.setBackgroundResource(R.drawable.bike_rental);
        }
       else if(mData.get(position).Status.compareToIgnoreCase("Booked") ==0) {
            holder.statusIcon.setBackgroundResource(R.drawable.bike_rental);
        }
        else {
            holder.statusIcon.setBackgroundResource(R.drawable.bike_rental);
        }

        GlobalMethods.setTextViewDisabled(holder.startTV);
        GlobalMethods.setTextViewDisabled(holder.endTV);
        GlobalMethods.setTextViewDisabled(holder.fareTV);
        GlobalMethods.setTextViewDisabled(holder.distanceTV);

        // Called last so the row animates with its final texts in place.
        setAnimation(holder.itemView, position);

    }

    @Override
    public int getItemCount() {
        // Logs the current size on each call before returning it.
        Log.i("getItemCount",""+mData.size());
        return mData.size();
    }

    private void setAnimation(View viewToAnimate, int position) {
        // The check compares against the largest position animated so far. After rows 0 to 3 have
        // appeared, rebinding row 1 on a scroll back skips the animation and lastPosition stays 3.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }



    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        ImageView   statusIcon;

        TextView    statusTV ;
        TextView    rideIdTV ;
        TextView    riderNameTV ;
        TextView    dateTV ;
        TextView    startTV ;
        TextView    endTV ;
        TextView    fareTV ;
        TextView    distanceTV ;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            statusIcon             = itemView.findViewById(R.id.statusIcon);
            statusTV               = itemView.findViewById(R.id.statusTV);
            rideIdTV               = itemView.findViewById(R.id.rideIdTv);
            riderNameTV            = itemView.findViewById(R.id.riderNameTv);
            dateTV                 = itemView.findViewById(R.id.dateTV);
            startTV                = itemView.findViewById(R.id.startTV);
            endTV                  = itemView.findViewById(R.id.endTV);
            fareTV                 = itemView.findViewById(R.id.fareTV);
            distanceTV             = itemView.findViewById(R.id.distanceTV);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Forwards the current adapter position, which can be NO_POSITION (-1) while layout
            // changes are pending, with type 1; ignored if no listener is set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(),1);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(get_key_adapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, int type);
    }

}
