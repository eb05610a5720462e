/*
 * Shows the food cart as a list of rows with item name, unit cost, line total and quantity. Every
 * row uses one layout, and onBindViewHolder formats the amounts with the currency string from
 * resources.
 */
package com.syvitra.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.FoodCartData;
import com.syvitra.R;

import java.util.ArrayList;

public class FoodCartAdapter extends RecyclerView.Adapter<FoodCartAdapter.MyViewHolder> {
    private ArrayList<FoodCartData> mData;
    private Context mContext;

    public FoodCartAdapter(ArrayList<FoodCartData> list, Context context) {
        mData = list;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A parity type is returned, but onCreateViewHolder ignores it, so both values give the
        // same row.
        return position % 2;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view;

        // No parent is passed, so the XML root's layout_ attributes aren't turned into
        // LayoutParams here. The LayoutManager supplies its defaults when the row is added.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_food_cart, null, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.itemNameTV.setText(mData.get(position).itemName);
        // Amounts show as the currency string, a space, the number, then "/-". For example, an
        // itemCost of 120 gives the Rs string followed by " 120/-". totalCost is shown as stored
        // and is not computed here.
        holder.itemCostTV.setText(mContext.getString(R.string.Rs) + " " + mData.get(position).itemCost + "/-");
        holder.totalCostTV.setText(mContext.getString(R.string.Rs) + " " + mData.get(position).totalCost + "/-");
        // A count of 3 shows as "x3".
        holder.quantityTV.setText("x" + mData.get(position).itemCount);
    }

    @Override
    public int getItemCount() {
        Log.i("getItemCount", "" + mData.size());
        return mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemNameTV, itemCostTV, quantityTV, totalCostTV;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemNameTV = (TextView) itemView.findViewById(R.id.itemName);
            itemCostTV = (TextView) itemView.findViewById(R.id.itemCostPerUnit);
            quantityTV = (TextView) itemView.findViewById(R.id.quantity);
            totalCostTV = (TextView) itemView.findViewById(R.id.totalCost);
        }
    }
}
