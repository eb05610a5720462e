/*
 * Lists product search results in a RecyclerView and lets the user add each product to the cart
 * and change its quantity. A product has no selected variant until its add button is pressed. That
 * press picks the first entry of mVariants, sets its quantity to 1 and reports the product through
 * MerchantItemSelectionListener. Plus and minus then edit that variant's quantity and report
 * onItemSelected, or onItemRemoved once the quantity reaches zero. No totals are computed here;
 * each row shows only the first variant's price.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.HyperlocalVerticalData;
import com.syvitra.R;
import com.syvitra.interfaces.MerchantItemSelectionListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class itemSearchAdapter extends RecyclerView.Adapter<itemSearchAdapter.MyViewHolder> {

    private Context          mContext;
    private int lastPosition = -1;
    private ArrayList<HyperlocalVerticalData.Product> mData;
    private MerchantItemSelectionListener merchantItemSelectionListener;

    /**
     * Constructor for the RecyclerViewAdapter
     * @param context Context
     */

    public itemSearchAdapter(ArrayList<HyperlocalVerticalData.Product> mData, final Context context, MerchantItemSelectionListener merchantItemSelectionListener){
        this.mData                     = mData;
        this.mContext                  = context;
        this.merchantItemSelectionListener = merchantItemSelectionListener;
    }

    /**
     * Both view types inflate the same row layout, so even and odd positions differ only in using
     * separate recycling pools.
     */
    @Override
    public int getItemViewType(int position) {
        return (position % 2 == 0 ? 0 : 1);
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hyperlocal_items, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hyperlocal_items, parent, false);
        }
        return new MyViewHolder(view);
    }

    /**
     * Runs on every bind, so the add and quantity controls are set both ways for recycled holders;
     * the listeners are replaced and use the position captured here.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.brandTV.setText(""+mData.get(position).brand_name);
        holder.itemTV.setText(""+mData.get(position).product_name);
        // The price shown always comes from the first variant, whichever variant is selected.
        holder.costTV.setText("MRP: " + mContext.getResources().getString(R.string.Rs) + " " + mData.get(position).mVariants.get(0).Price + "/-");
        Picasso.get().load(mData.get(position).product_image).into(holder.productImage);

        // selectedVariant is null for a product that was never added, so the null check must come
        // before reading its quantity.
        if(mData.get(position).selectedVariant != null && mData.get(position).selectedVariant.quantity > 0){
            holder.addItem.setVisibility(View.INVISIBLE);
            holder.quantityCont.setVisibility(View.VISIBLE);
            holder.quantityTV.setText(""+mData.get(position).selectedVariant.quantity);
        } else {
            holder.addItem.setVisibility(View.VISIBLE);
            holder.quantityCont.setVisibility(View.INVISIBLE);
        }

        holder.addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.addItem.setVisibility(View.INVISIBLE);
                holder.quantityCont.setVisibility(View.VISIBLE);

                holder.quantityTV.setText("" + 1);

                Log.i("quant", "1st add " + 1);
                // Assigns the first variant object itself rather than a copy, so the quantity
                // written next is also visible through mVariants.get(0).
                mData.get(position).selectedVariant = mData.get(position).mVariants.get(0);
                mData.get(position).selectedVariant.quantity = 1;
                merchantItemSelectionListener.onItemSelected(mData.get(position));
            }
        });

        holder.plusBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the model's quantity rather than the displayed text; for example, 2
                // becomes 3, is written back and is reported as selected.
                int quantity = mData.get(position).selectedVariant.quantity;
                quantity += 1;
                holder.quantityTV.setText(""+quantity);
                Log.i("quant", "add " + quantity);
                mData.get(position).selectedVariant.quantity = quantity;
                merchantItemSelectionListener.onItemSelected(mData.get(position));
            }
        });

        holder.minusBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = mData.get(position).selectedVariant.quantity;
                quantity -= 1;
                // Clamps at zero: 1 becomes 0 and triggers onItemRemoved, and a press at 0 stays
                // at 0 and reports a removal again.
                quantity = (quantity > 0 ? quantity : 0);
                holder.quantityTV.setText("" + quantity);
                mData.get(position).selectedVariant.quantity = quantity;
                if(quantity <= 0){
                    holder.addItem.setVisibility(View.VISIBLE);
                    holder.quantityCont.setVisibility(View.INVISIBLE);
                    merchantItemSelectionListener.onItemRemoved(mData.get(position));
                    Log.i("quant", "removed " + quantity);
                }else{
                    merchantItemSelectionListener.onItemSelected(mData.get(position));
                    Log.i("quant", "minus " + quantity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Logs the list size each time RecyclerView asks for the count.
        Log.i("getItemCount", ""+mData.size());
        return mData.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView brandTV, itemTV, costTV, quantityTV;
        Button addItem, plusBT, minusBT;
        LinearLayout quantityCont;

        public MyViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            brandTV = (TextView) itemView.findViewById(R.id.brandName);
            itemTV = (TextView) itemView.findViewById(R.id.productName);
            costTV = (TextView)           itemView.findViewById(R.id.mrpTV);
            addItem = (Button) itemView.findViewById(R.id.addToCart);
            plusBT = (Button) itemView.findViewById(R.id.plusBT);
            minusBT = (Button) itemView.findViewById(R.id.minusBT);
            quantityTV = (TextView) itemView.findViewById(R.id.quantityTV);
            quantityCont = (LinearLayout) itemView.findViewById(R.id.quantityCont);
        }
    }

    /**
     * Slides a view in from the left only when its position is beyond lastPosition, which starts
     * at -1 and rises as rows are animated.
     */
    private void setAnimation        (View viewToAnimate, int position)   {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)   {
            Animation animation   = AnimationUtils.loadAnimation              (mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation (animation);
            lastPosition = position;
        }
    }
}
