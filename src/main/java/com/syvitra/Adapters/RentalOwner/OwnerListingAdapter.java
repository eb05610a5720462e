/*
 * Shows an owner's listed vehicles, one row each, with brand and model, registration number,
 * picture and a status label taken from the vehicle's active booking. The status code selects a
 * fixed label, and every label for a code other than 0 blinks. The row button stores the vehicle
 * in the listing-details singleton and then broadcasts an action different from the one the other
 * owner adapters use, carrying 200013 under "key". Rows slide in only the first time they are
 * reached, tracked by the lastPosition counter.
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

import com.syvitra.DataModels.VehicleData;
import com.syvitra.R;
import com.syvitra.fragments.Rental_Lister_V2.ListingDetails;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class OwnerListingAdapter extends RecyclerView.Adapter<OwnerListingAdapter.MyViewHolder> {

    private Context mContext;

    private ArrayList<VehicleData> mData;

    public OwnerListingAdapter(ArrayList<VehicleData> mData,Context context){
        this.mData = mData;
        this.mContext = context;
    }

    /**
     * Receives the position, so rows alternate between types 0 and 1 by parity; both inflate the
     * same layout.
     */
    @Override
    public int getItemViewType(int viewType){
        return viewType % 2;
    }



    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView titleTV, dateTV, statusTV;
        CircleImageView iconIV;
        Button okBT;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTV = itemView.findViewById(R.id.titleTV);
            dateTV  = itemView.findViewById(R.id.dateTV);
            iconIV   = itemView.findViewById(R.id.iconIV);
            okBT     = itemView.findViewById(R.id.okBt);

            statusTV = itemView.findViewById(R.id.statusTV);
        }
    }

    @NonNull
    @Override
    public OwnerListingAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Both branches inflate row_rental_owner_listing, so the view type makes no visible
        // difference.
        if (viewType == 0){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rental_owner_listing, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rental_owner_listing, parent, false);

        }

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final OwnerListingAdapter.MyViewHolder holder, final int position) {
        holder.titleTV.setText(mData.get(position).brand + " " + mData.get(position).model);
        // dateTV shows the vehicle number, not a date.
        holder.dateTV.setText(mData.get(position).vehicleNumber);


        setAnimation(holder.itemView, position);

        Picasso.get().load(mData.get(position).image).into(holder.iconIV);


        // activeBookingData is read without a null check, so every vehicle needs one. Status 0
        // clears the label and starts no blink. Codes 1 to 6 and 10 each set a label and blink.
        // Any other code, such as 7, leaves the label and animation from the holder's earlier
        // bind.
        if ( mData.get(position).activeBookingData.status == 0 ) {
            holder.statusTV.setText("");
        }
        else if ( mData.get(position).activeBookingData.status == 1 ) {
            holder.statusTV.setText("Handover To Customer");
            blinkAnim(holder.statusTV);
        }
        else if ( mData.get(position).activeBookingData.status == 2 ) {
            holder.statusTV.setText("Receive From Customer");
            blinkAnim(holder.statusTV);
        }
        else if ( mData.get(position).activeBookingData.status == 3 ) {
            holder.statusTV.setText("Handover To Hub");
            blinkAnim(holder.statusTV);
        }
        else if ( mData.get(position).activeBookingData.status == 4 ) {
            holder.statusTV.setText("Receive From Hub");
            blinkAnim(holder.statusTV);
        }
        else if ( mData.get(position).activeBookingData.status == 5 ) {
            holder.statusTV.setText("Receive From Owner");
            blinkAnim(holder.statusTV);
        }
        else if ( mData.get(position).activeBookingData.status == 6 ) {
            holder.statusTV.setText("Handover To Owner");
            blinkAnim(holder.statusTV);
        }
        else if ( mData.get(position).activeBookingData.status == 10 ) {
            holder.statusTV.setText("Listed At Hub");
            blinkAnim(holder.statusTV);
        }


        // Captures this bind's position and rereads mData on click, so the vehicle sent is
        // whichever one sits at that index when tapped.
        holder.okBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListingDetails.getInstance().setData(mData.get(position));

                Intent intent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                // This sends a different action and uses the "key" extra, whereas the booking and
                // availability adapters use "data".
                intent.putExtra("key",200013);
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
     * Animates only positions above the highest one already animated; lastPosition never
     * decreases, so a row scrolled back into view stays still.
     */
    private  void setAnimation(View viewToAnimate, int position){
        if(position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Loads R.anim.blink afresh on each call, so every bind that sets a label for a code other
     * than 0 restarts the blink on the status label.
     */
    private  void blinkAnim(View viewToAnimate){
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.blink);
        viewToAnimate.startAnimation(animation);
    }
}
