/*
 * Shows a list of delivery addresses, one row each, and reports taps through a
 * DeliveryAddressSelectionListener. The adapter keeps the caller's list and listener. RecyclerView
 * calls onCreateViewHolder to inflate a row and look up its views, then onBindViewHolder to fill
 * that row from the item at its position and attach two click handlers. The icon is picked from
 * the item's tag, and every row uses the same layout.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.DeliveryAddressData;
import com.syvitra.R;
import com.syvitra.interfaces.DeliveryAddressSelectionListener;

import java.util.ArrayList;

public class DelivertyAddressListAdapter extends RecyclerView.Adapter<DelivertyAddressListAdapter.MyViewHolder> {
    private ArrayList<DeliveryAddressData> mData;
    private Context mContext;
    private int lastPosition = -1;
    private DeliveryAddressSelectionListener mListener;

    public DelivertyAddressListAdapter(ArrayList<DeliveryAddressData> list, Context context, DeliveryAddressSelectionListener listener) {
        mData = list;
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the parity of the position: 0 for even rows and 1 for odd. RecyclerView passes
        // this value to onCreateViewHolder as its second argument.
        return position % 2;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view;
        // The second argument is the view type from getItemViewType, so it is 0 or 1 here, and
        // both cases inflate the same row layout.
        switch (position) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_delivery_address, viewGroup, false);
                break;
            case 1:
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_delivery_address, viewGroup, false);
                break;
        }
        // Replaces any layout params the inflated root carried, so each row spans the full list
        // width and is only as tall as its content.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Every position lands on the default branch, so the icon depends only on the tag. "Home"
        // gives the home icon, "Work" the work icon, and any other tag the other icon. The match
        // is exact and case-sensitive, and tag must be non-null because equals is called on it.
        switch (position) {
            case 0:
            default:
                if (mData.get(position).tag.equals("Home"))
                    holder.iconIV.setImageResource(R.drawable.home_icon_address);
                else if (mData.get(position).tag.equals("Work"))
                    holder.iconIV.setImageResource(R.drawable.work_icon_address);
                else
                    holder.iconIV.setImageResource(R.drawable.other_icon_address);
                break;

        }

        holder.headerTV.setText(mData.get(position).tag);
        // Leading and trailing whitespace is stripped before display, and address must be
        // non-null.
        holder.addressTV.setText(mData.get(position).address.trim());

        // A tap on the button reports code 1 with the bound item, and a tap on the address text
        // reports code 0. The listener tells the two apart only by that number.
        holder.buttonTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemSelected(mData.get(position), 1);
            }
        });

        holder.addressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemSelected(mData.get(position), 0);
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

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView addressTV, headerTV, buttonTV;
        ImageView iconIV;

        public MyViewHolder(View itemView) {
            super(itemView);
            addressTV = (TextView) itemView.findViewById(R.id.address);
            headerTV = (TextView) itemView.findViewById(R.id.headerTV);
            iconIV = (ImageView) itemView.findViewById(R.id.dot);
            buttonTV = (TextView) itemView.findViewById(R.id.buttonTV);
        }
    }
}
