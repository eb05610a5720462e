/*
 * Lists free-ride offers in a RecyclerView, filling each row with an offer's title, description,
 * validity date and coupon code from the list passed in. Rows slide in from the left the first
 * time each position is bound, tracked through lastPosition.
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

import com.syvitra.DataModels.FreeRidesData;
import com.syvitra.R;

import java.util.ArrayList;

public class FreeRidesAdapter  extends RecyclerView.Adapter<FreeRidesAdapter.MyViewHolder> {
    private ArrayList<FreeRidesData> mData;
    private Context mContext;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    public FreeRidesAdapter(ArrayList<FreeRidesData> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;


    }

    @Override
    public int getItemViewType(int position) {
        // Even positions get type 0 and odd ones type 1; both types inflate row_free_rides, so
        // they differ only in keeping the two halves in separate recycling pools.
        return  position%2;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(viewType==0){
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_free_rides,parent,false);
        }
        else{
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_free_rides,parent,false);
        }
        return new MyViewHolder(view);
    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.titleTV.setText(mData.get(position).title);
        holder.detailsTV.setText(mData.get(position).description);
        holder.dateTV.setText("Offer Valid upto "+mData.get(position).validityDate);
        // The button is labelled with the coupon code; no click listener is set on it here.
        holder.okBT.setText(mData.get(position).couponCode);
        setAnimation(holder.itemView,position);
    }



    @Override
    public int getItemCount() {
        Log.i("getItemCount",""+mData.size());
        return mData.size();
    }
    private void setAnimation(View viewToAnimate, int position)
    {
        // Only positions past the highest one animated so far slide in, so scrolling back up shows
        // rows without animation; e.g. binding 0, 1 and 2 animates each, and then binding 1 again
        // does not.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(mContext,android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }

    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        TextView dateTV;
        TextView detailsTV;
        ImageView iconIV;
        Button okBT;
        public MyViewHolder(View itemView) {
            super(itemView);
            titleTV=(TextView)itemView.findViewById(R.id.titleTV);
            dateTV=(TextView)itemView.findViewById(R.id.dateTV);
            detailsTV=(TextView)itemView.findViewById(R.id.detailsTV);
            iconIV=(ImageView)itemView.findViewById(R.id.iconIV);
            okBT=(Button)itemView.findViewById(R.id.okBt);


        }
    }
}
