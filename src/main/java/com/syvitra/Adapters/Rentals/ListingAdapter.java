/*
 * Binds a list of ListingSlotData entries to rows of the row_rental_listing layout in a
 * RecyclerView. Each row shows the slot's start and end times, each split by
 * GlobalMethods.getDateData into weekday, day of month, month-year and time text. It also shows
 * the listing address and a handover label chosen from the slot type. Tapping a row's change
 * button stores that slot on the ListingSlot singleton and then sends a local broadcast, so the
 * slot is already in place when the broadcast is handled. The adapter reads the caller's list
 * directly, so its row count follows that list's current size.
 */
package com.syvitra.Adapters.Rentals;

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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.DateData;
import com.syvitra.DataModels.Lister.ListingSlotData;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.fragments.Rental_Lister_V2.ListingSlot;

import java.util.ArrayList;

public class ListingAdapter  extends RecyclerView.Adapter<ListingAdapter.MyViewHolder> {

    /**
     * Used to load the slide animation and to obtain the LocalBroadcastManager for click
     * broadcasts.
     */
    private Context mContext;
    private ArrayList<ListingSlotData> mData ;
    /**
     * Highest position animated so far; starting at -1 lets position 0 count as new.
     */
    private int lastPosition = -1;

    /**
     * Caches one row's views so binding avoids repeated findViewById calls; pickup_ fields take
     * the slot's start time and drop_ fields its end time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        // "row_rental_listing"

        Button changeBT;

        TextView pickup_DayOfWeek;
        TextView pickup_DateOfMonth;
        TextView pickup_MonthnYear;
        TextView pickup_time;

        TextView drop_DayOfWeek;
        TextView drop_DateOfMonth;
        TextView drop_MonthnYear;
        TextView drop_time;

        TextView handoverType;
        TextView addressLbl;
        TextView addressTV;


        public MyViewHolder(View view) {
            super(view);
            changeBT = view.findViewById(R.id.changeBt);

            pickup_DayOfWeek = (TextView) view.findViewById(R.id.textview_box_weekdayPickupDate);
            pickup_DateOfMonth = (TextView) view.findViewById(R.id.textview_box_DateOfMonth);
            pickup_MonthnYear = (TextView) view.findViewById(R.id.textview_box_monthNyearPickupDate);
            pickup_time = (TextView) view.findViewById(R.id.textview_box_pickupTime);

            drop_DayOfWeek = (TextView) view.findViewById(R.id.textview_box_weekdayDropDate);
            drop_DateOfMonth = (TextView) view.findViewById(R.id.textview_box_dDateOfMonth);
            drop_MonthnYear = (TextView) view.findViewById(R.id.textview_box_monthNyearDropDate);
            drop_time = (TextView) view.findViewById(R.id.textview_box_dropTime);

            handoverType = (TextView) view.findViewById(R.id.handoverLabel);
            addressLbl = (TextView) view.findViewById(R.id.pickupAddressLabel);
            addressTV = (TextView) view.findViewById(R.id.pickupAddress);
        }
    }


    /**
     * Keeps a reference to the caller's list, not a copy, so later changes to it show up once the
     * adapter is notified.
     */
    public ListingAdapter(ArrayList<ListingSlotData> data, Context context) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Alternates 0 for even and 1 for odd positions, e.g. position 5 gives 1.
        return position % 2;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView ;
        // Both branches inflate the same layout; the two view types still keep even and odd rows
        // in separate recycling pools.
        if (viewType == 0) {
            // Passing the parent with attachToRoot false lets layout params resolve while
            // RecyclerView attaches the view itself.
            itemView  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_rental_listing, parent, false);
        } else {
            itemView  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_rental_listing, parent, false);
        }


        MyViewHolder vh = new MyViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ListingSlotData mSlot = mData.get(position);
        // The fromMillis value becomes the pickup display strings, and the same local is then
        // reused for toMillis and the drop columns.
        DateData mDateData = GlobalMethods.getDateData(mSlot.fromMillis);
        holder.pickup_DayOfWeek.setText(mDateData.dayName);
        holder.pickup_DateOfMonth.setText(mDateData.dayOfMonth);
        holder.pickup_MonthnYear.setText(mDateData.monthYear);
        holder.pickup_time.setText(mDateData.timeStr);
        mDateData = GlobalMethods.getDateData(mSlot.toMillis);
        holder.drop_DayOfWeek.setText(mDateData.dayName);
        holder.drop_DateOfMonth.setText(mDateData.dayOfMonth);
        holder.drop_MonthnYear.setText(mDateData.monthYear);
        holder.drop_time.setText(mDateData.timeStr);
        // Both address lines are joined with one space, so an empty second line leaves a trailing
        // space.
        holder.addressTV.setText(mSlot.mListingAddress.AddressLine1+" "+mSlot.mListingAddress.AddressLine2);

        // Only type 1 gets the handover text with a pickup address label; every other value,
        // including 0, gets manual handover with a vehicle address label.
        if(mSlot.type == 1){
            holder.handoverType.setText("Syvitra Handover");
            holder.addressLbl.setText("Pickup Address");
        }
        else{
            holder.handoverType.setText("Manual Handover");
            holder.addressLbl.setText("Vehicle Address");
        }


        // A new listener is set on every bind, replacing the one left from the holder's previous
        // row.
        holder.changeBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot is stored before the broadcast so whatever reacts to it can read the
                // chosen slot.
                ListingSlot.getInstance().setData(mData.get(position));
                Intent intent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                // Extra "key" carries 200014 on the shared NEW_RIDE_STATE action, which the
                // vehicle search adapter also uses with other key values.
                intent.putExtra("key", 200014);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        Log.i("getItemCount",""+mData.size());
        return mData.size();
    }

    /**
     * Slides a view in from the left only when its position exceeds every position animated so
     * far; e.g. after positions 0 to 4 animate, rebinding 2 does nothing.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils
                    .loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

}
