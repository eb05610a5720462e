/*
 * Lists a rental owner's availability slots, one row per slot, each showing a title and the from
 * and to date and time. Tapping a row's change button puts that slot into the availability-slot
 * screen's singleton and then sends a local broadcast asking for that screen. The slot is stored
 * first, so it is in place before the broadcast is acted on. A lastPosition counter lets rows
 * slide in only as the list first reaches them.
 */
package com.syvitra.Adapters.RentalOwner;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.AvailabilitySlotData;
import com.syvitra.R;
import com.syvitra.fragments.Rental_Owner.RentalAvailabilitySlot;

import java.util.ArrayList;

public class OwnerAvailabilityAdapter extends RecyclerView.Adapter<OwnerAvailabilityAdapter.MyViewHolder> {

    private Context mContext;

    private ArrayList<AvailabilitySlotData> mData;

    public OwnerAvailabilityAdapter(ArrayList<AvailabilitySlotData> mData, Context mContext){
        this.mData = mData;
        this.mContext =  mContext;

    }

    /**
     * Receives the position, so rows alternate between types 0 and 1 by parity; both types inflate
     * row_rental_availability and look the same.
     */
    @Override
    public int getItemViewType(int viewType){
        return viewType % 2;
    }



    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView titleTV, fromDate, fromTime,
                toDate, toTIme;

        Button changeBT;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            changeBT = itemView.findViewById(R.id.changeBt);

            // The slot title goes into the layout's headerTV view.
            titleTV = itemView.findViewById(R.id.headerTV);
            fromDate = itemView.findViewById(R.id.fromDateTV);
            fromTime = itemView.findViewById(R.id.fromTimeTV);
            toDate  = itemView.findViewById(R.id.toDateTV);
            toTIme = itemView.findViewById(R.id.toTimeTV);
        }
    }

    @NonNull
    @Override
    public OwnerAvailabilityAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rental_availability, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rental_availability, parent, false);

        }

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final OwnerAvailabilityAdapter.MyViewHolder holder, final int position) {
        // Every field is set on each bind, so a recycled row never keeps an earlier slot's text.
        holder.titleTV.setText(mData.get(position).title);
        holder.fromDate.setText(mData.get(position).fromDate);
        holder.fromTime.setText(mData.get(position).fromTime);
        holder.toDate.setText(mData.get(position).toDate);
        holder.toTIme.setText(mData.get(position).toTime);

        setAnimation(holder.itemView, position);

        // position is captured at bind time and mData is read again on click, so the slot sent is
        // whichever one occupies that index when tapped.
        holder.changeBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // hand this slot to the availability slot screen

               RentalAvailabilitySlot.getInstance().setData(mData.get(position));

                Intent intent = new Intent("com.syvitra.madhatters.ACTION_NEW_RENTAL_OWNER_SET_FRAGMENT");
                // Uses the same action as the active-bookings rows but carries 5204 under "data"
                // instead of 5207 or 5208.
                intent.putExtra("data",5204);          // Changing the fragment
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.i("getItemCount",""+mData.size());
        return mData.size();
    }

    private int lastPosition = -1;
    /**
     * Animates only positions above the highest one already animated; lastPosition only grows, so
     * a slot at position 2 animates once and not again when scrolled back into view.
     */
    private  void setAnimation(View viewToAnimate, int position){
        if(position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
