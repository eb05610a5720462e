/*
 * Lists wallet transactions from a list of transactionWalletData, one transaction_history_credit
 * row each. Each row shows the ID, the type, a formatted date, a signed colored amount and an icon
 * picked from the category code. Each bind fills the row and then calls setAnimation, which uses
 * the shared lastPosition field so only positions beyond the furthest one already shown slide in.
 * Taps are forwarded through a listener of type bookings_adapter.ItemClickListener, which is the
 * type setClickListener accepts.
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

import com.syvitra.DataModels.transactionWalletData;
import com.syvitra.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class tranasaction_history_adapter extends RecyclerView.Adapter<tranasaction_history_adapter.MyViewHolder> {
    private ArrayList<transactionWalletData> mData;
    private bookings_adapter.ItemClickListener mClickListener;
    private Context mContext;
    /**
     * Set to -1 so position 0 counts as new on the first bind.
     */
    private int lastPosition = -1;

    public tranasaction_history_adapter(ArrayList<transactionWalletData> data, Context context) {
        this.mData = data;
        this.mContext = context;
    }



    @Override
    public int getItemViewType(int i) {
        // Even positions get type 0 and odd positions get 1; both inflate the same layout, so the
        // type only separates recycle pools.
        int p = i % 2;
        return p;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull  ViewGroup viewGroup, int i) {
        View view;
        if (i == 0) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.transaction_history_credit, viewGroup, false);
        }
        else
        {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.transaction_history_credit, viewGroup, false);

        }

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull  MyViewHolder holder, int position) {

        holder.transactionIDTV.setText("Transaction ID: "+mData.get(position).transactionID);
        holder.serviceTV      .setText(""+mData.get(position).transactiontype);

        // transaction_date holds epoch milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // transaction_date must be a decimal long string; anything else makes parseLong throw
        // NumberFormatException, which is not caught.
        long insert_time = Long.parseLong(mData.get(position).transaction_date);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(insert_time);
        // Formats in the device's default time zone, e.g. a value of 0 gives "01/01/1970 00:00:00"
        // when that zone is UTC.
        holder.dateTV         .setText(""+sdf.format(calendar.getTime()));
        // Exact, case-sensitive match: only "CREDIT" shows green with " + ", while every other
        // value, including "credit", shows red with " - ". Both branches set the color, so a
        // recycled row never keeps the old one.
        if(mData.get(position).transactiontype.equals("CREDIT")){
            holder.amountTV.setTextColor(mContext.getResources().getColor(R.color.green));
            holder.amountTV       .setText(" + " +mData.get(position).amountTranscation);
        }else {
            holder.amountTV.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.amountTV       .setText(" - " +mData.get(position).amountTranscation);
        }


        String transactionCategory = mData.get(position).categoryType;
        // The category value is logged on every bind of every row.
        Log.i("transactionCategory",transactionCategory);
        // categoryType is compared as text with each code's decimal form; any value that matches
        // none of the three gets wallet_icon_new.
        if(transactionCategory.equals(String.valueOf(100001))){
            holder.categoryIcon.setImageResource(R.drawable.bike_taxi);
        }else if(transactionCategory.equals(String.valueOf(100002))) {
            holder.categoryIcon.setImageResource(R.drawable.bike_cart);
        }else if(transactionCategory.equals(String.valueOf(100003))) {
            holder.categoryIcon.setImageResource(R.drawable.bike_concierge);

        }else{
            holder.categoryIcon.setImageResource(R.drawable.wallet_icon_new);
        } 


        setAnimation(holder.itemView, position);

    }

    @Override
    public int getItemCount() {
        Log.i("getItemCount",""+mData.size());
        return mData.size();
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Rows animate only when their position exceeds lastPosition, so after scrolling down to
        // row 9 and back, rows 0 to 9 are shown again without animating.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }



    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        ImageView   categoryIcon;

        TextView    transactionIDTV ;
        TextView    serviceTV ;
        TextView    amountTV ;
        TextView    dateTV ;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            categoryIcon             = itemView.findViewById(R.id.categoryIcon);
            transactionIDTV               = itemView.findViewById(R.id.transactionIDTv);
            serviceTV               = itemView.findViewById(R.id.serviceTv);
            amountTV                 = itemView.findViewById(R.id.amountTV);
            dateTV                 = itemView.findViewById(R.id.dateTV);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Calls the bookings_adapter.ItemClickListener with the adapter position and type 1;
            // this class's own nested ItemClickListener is not the type the setter accepts.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(),1);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(bookings_adapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, int type);
    }

}
