/*
 * Displays a rental owner's active bookings as a list, one row per booking record, with vehicle,
 * borrower and schedule details and an action button whose label and effect depend on the
 * booking's status. Status 1 rows show the booking start and offer a handover. Status 2 rows show
 * the handover time and offer receiving the vehicle. Pressing the button stores the record in the
 * matching screen's singleton and then sends a local broadcast, so the record is already in place
 * before anything reacts to the broadcast.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.ActiveBookingsDataOld;
import com.syvitra.R;
import com.syvitra.fragments.Rental_Owner.RentalVehicleHandover;
import com.syvitra.fragments.Rental_Owner.RentalVehicleReceive;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ActiveBookingsAdapter extends RecyclerView.Adapter<ActiveBookingsAdapter.MyViewHolder> {

    private Context mContext;

    /**
     * Backing list, read by position in every bind and every click; it is the caller's list, not a
     * copy, so the caller's changes show only after the adapter is notified.
     */
    private ArrayList<ActiveBookingsDataOld> mData;

    public ActiveBookingsAdapter(ArrayList<ActiveBookingsDataOld> mData, Context mContext){
        this.mData = mData;
        this.mContext =  mContext;

    }

    /**
     * RecyclerView passes the position here despite the parameter name, so rows alternate between
     * type 0 and type 1 by parity (position 4 gives 0, position 7 gives 1).
     */
    @Override
    public int getItemViewType(int viewType){
        return viewType % 2;
    }



    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView titleTV, subTitleTV, headerTV, fromDateTV, toDateTV, fromTimeTV,
                             toTimeTV;

        CircleImageView iconIV;
        ImageView borrowerIV;

        Button actionBT;

        /**
         * Looks up each child view once per inflated row, so later binds reuse these references
         * instead of searching the view tree again.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTV  = itemView.findViewById(R.id.titleTV);
            subTitleTV = itemView.findViewById(R.id.subTitleTV);
            headerTV = itemView.findViewById(R.id.headerTV);
            fromDateTV = itemView.findViewById(R.id.fromDateTV);
            toDateTV = itemView.findViewById(R.id.toDateTV);
            fromTimeTV = itemView.findViewById(R.id.fromTimeTV);
            toTimeTV = itemView.findViewById(R.id.toTimeTV);

            iconIV = itemView.findViewById(R.id.iconIV);
            borrowerIV = itemView.findViewById(R.id.borrowerIV);

            actionBT = itemView.findViewById(R.id.actionButton);
        }
    }

    @NonNull
    @Override
    public ActiveBookingsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Both branches inflate row_rental_active_bookings, so the type from getItemViewType does
        // not change how a row looks.
        if (viewType == 0){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rental_active_bookings, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rental_active_bookings, parent, false);

        }

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ActiveBookingsAdapter.MyViewHolder holder, final int position) {
        holder.titleTV.setText(mData.get(position).vehicleBrand + " " + mData.get(position).vehicleModel);
        holder.subTitleTV.setText(mData.get(position).vehicleNumber);

        // Only statuses 1 and 2 fill the header, the start date and time, and the button label;
        // any other status leaves these views with whatever an earlier bind put into this recycled
        // holder.
        if (mData.get(position).status == 1){
            holder.headerTV.setText(mData.get(position).bookingTitle);
            holder.fromDateTV.setText(mData.get(position).fromDate);
            holder.fromTimeTV.setText(mData.get(position).fromTime);
            holder.actionBT.setText("Handover Vehicle");
        }
        else if (mData.get(position).status == 2){
            holder.headerTV.setText(mData.get(position).handoverTitle);
            holder.fromDateTV.setText(mData.get(position).handoverDate);
            holder.fromTimeTV.setText(mData.get(position).handoverTime);
            holder.actionBT.setText("Receive Vehicle");
        }


        // End date and time are read from the same fields whatever the status.
        holder.toDateTV.setText(mData.get(position).toDate);

        holder.toTimeTV.setText(mData.get(position).toTime);

        setAnimation(holder.itemView, position);

        // Picasso loads both images asynchronously into the recycled image views.
        Picasso.get().load(mData.get(position).vehicleImage).into(holder.iconIV);
        Picasso.get().load(mData.get(position).borrowerImage).into(holder.borrowerIV);

        // The listener captures this bind's position and reads mData again at click time, so it
        // acts on whichever record sits at that index when pressed; statuses other than 1 and 2
        // make the press do nothing.
        holder.actionBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mData.get(position).status == 1){
                    RentalVehicleHandover.getInstance().setData(mData.get(position));

                    // The action string is shared with the receive case below, and only the "data"
                    // extra tells the two apart: 5207 here, 5208 there.
                    Intent intent = new Intent("com.syvitra.madhatters.ACTION_NEW_RENTAL_OWNER_SET_FRAGMENT");
                    intent.putExtra("data",5207);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
                else if (mData.get(position).status == 2) {
                    RentalVehicleReceive.getInstance().setData(mData.get(position));

                    Intent intent = new Intent("com.syvitra.madhatters.ACTION_NEW_RENTAL_OWNER_SET_FRAGMENT");
                    intent.putExtra("data",5208);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }

             }
        });
    }

    @Override
    public int getItemCount() {
        // Logs the size on every call, and RecyclerView calls this often during layout and
        // scrolling.
        Log.i("getItemCount",""+mData.size());
        return mData.size();
    }

    /**
     * Highest position animated so far; it starts at -1 so that position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;
    /**
     * Slides a row in from the left only when its position is above any position already animated:
     * binding 0 to 5 animates each row, but scrolling back to 3 does not, because 3 is not above
     * 5. lastPosition only grows, so a row never animates twice.
     */
    private  void setAnimation(View viewToAnimate, int position){
        if(position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
