/*
 * Lists VerticalData items with an icon and a name, and can collapse the list when it holds more
 * than eight items. In partial mode it shows seven items plus a load-more cell at index 7. In full
 * mode it shows every item plus a trailing collapse cell. Both special cells call the
 * MerchantSelectionEventListener. Ordinary rows use the holder as their click handler, which
 * forwards the adapter position to an optional ItemClickListener. Icons come from bundled
 * drawables for a set of known IDs and otherwise from the item's Image URL through Picasso.
 * isPartial is set only in the constructor.
 */
package com.syvitra.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.VerticalData;
import com.syvitra.R;
import com.syvitra.interfaces.MerchantSelectionEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VerticalsAdapter extends RecyclerView.Adapter<VerticalsAdapter.ViewHolder> {

    private ArrayList<VerticalData> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Item count above which the load-more and collapse cells appear; in partial mode exactly
     * eight cells (indices 0 to 7) are shown.
     */
    private final int noDropCount = 8;
    /**
     * True for the shortened view ending in a load-more cell; false for the full view with a
     * collapse cell appended when there are more than noDropCount items.
     */
    private boolean isPartial;
    private MerchantSelectionEventListener mListener;

    // data is passed into the constructor
    public VerticalsAdapter(
            Context context,
            ArrayList<VerticalData> data,
            MerchantSelectionEventListener aListener,
            boolean isPartial)
    {
        this.mData = data;
        this.mListener = aListener;
        this.isPartial = isPartial;
        try {
            // The inflater is created once from the given context and reused for every row in
            // onCreateViewHolder.
            this.mInflater = LayoutInflater.from(context);
        }
        catch (NumberFormatException |NullPointerException nfe)
        {

        }

    }
    // inflates the row layout from xml when needed
    @Override
    public VerticalsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every cell, including the load-more and collapse cells, uses the same row layout.
        View view = mInflater.inflate(R.layout.row_verticals, parent, false);
        VerticalsAdapter.ViewHolder viewHolder = new VerticalsAdapter.ViewHolder(view);
        return viewHolder;
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(VerticalsAdapter.ViewHolder holder, int position) {
        // In partial mode with more than noDropCount items, the eighth cell (index 7) becomes the
        // load-more cell instead of showing mData.get(7).
        if (isPartial && position == 7 && mData.size() > noDropCount) {
            // Clears the title, which a recycled holder may still hold from an ordinary row.
            holder.titleTV.setText("");
            holder.iconIV.setVisibility(View.VISIBLE);
            Picasso.get().load("https://theme-assets.example/down_arrow.png").into(holder.iconIV);
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onLoadMore();
                        }
                    }
            );
        } else if (!isPartial && position == mData.size()) {
            // Reached only in full mode when getItemCount returned size + 1, that is, with more
            // than eight items. With 10 items, position 10 is the collapse cell; with eight or
            // fewer the count equals the size, so no position reaches this branch.
            holder.titleTV.setText("");
            Picasso.get().load("https://theme-assets.example/up_arrow.png").into(holder.iconIV);
            holder.iconIV.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onCollapse();
                        }
                    }
            );
        } else {
            // Ordinary rows set the holder back as the click handler, replacing any load-more or
            // collapse listener a recycled holder may still carry.
            holder.itemView.setOnClickListener(holder);
            String categoryID = mData.get(position).ID;
            // Despite the variable name, this is the item's Name field, which becomes the row
            // title.
            String merchantID = mData.get(position).Name;
            String categoryImage = mData.get(position).Image;
            // The ID string is parsed as an integer, so a non-numeric ID throws
            // NumberFormatException. An ID of 0 skips both the icon and the title.
            if (Integer.valueOf(categoryID) != 0) {
                if (Integer.valueOf(categoryID) == 100) {
                    Picasso.get().load(R.drawable.ic_medical).into(holder.iconIV);
                } else if (Integer.valueOf(categoryID) == 101) {
                    Picasso.get().load(R.drawable.ic_food).into(holder.iconIV);
                } else if (Integer.valueOf(categoryID) == 102) {
                    Picasso.get().load(R.drawable.ic_grocery).into(holder.iconIV);
                } else if (Integer.valueOf(categoryID) == 103) {
                    Picasso.get().load(R.drawable.ic_stationary).into(holder.iconIV);
                } else if (Integer.valueOf(categoryID) == 104) {
                    Picasso.get().load(R.drawable.ic_dairy).into(holder.iconIV);
                } else if (Integer.valueOf(categoryID) == 105) {
                    Picasso.get().load(R.drawable.ic_local_thela).into(holder.iconIV);
                } else if (Integer.valueOf(categoryID) == 200) {
                    Picasso.get().load(R.drawable.ic_others).into(holder.iconIV);
                } else if (Integer.valueOf(categoryID) == 200) {
                    Picasso.get().load(R.drawable.ic_tea_map).into(holder.iconIV);
                } else if (Integer.valueOf(categoryID) == 201) {
                    Picasso.get().load(R.drawable.ic_omlet_map).into(holder.iconIV);
                } else if (Integer.valueOf(categoryID) == 202) {
                    Picasso.get().load(R.drawable.ic_maggi_map).into(holder.iconIV);
                }else if (Integer.valueOf(categoryID) == 5001) {
                    Picasso.get().load(R.drawable.meat_selected).into(holder.iconIV);
                }else if (Integer.valueOf(categoryID) == 5002) {
                    Picasso.get().load(R.drawable.ice_cream_img_1).into(holder.iconIV);
                } else {
                    // IDs with no bundled drawable fall back to loading the item's Image URL.
                    Log.i("verticalImage" , "" + mData.get(position).Image);
                    Picasso.get().load(mData.get(position).Image).into(holder.iconIV);
                }
                holder.titleTV.setText(merchantID);
            }
        }
    }

    @Override
    public int getItemCount() {
        Log.i("getItemCount" , "VerticalCategoryAdapter " + mData.size());
        // For example, 5 items give 5 cells, 12 items in partial mode give 8, and 12 items in full
        // mode give 13.
        if(mData.size() <= noDropCount) {
            return mData.size();
        } else if(mData.size() == 0){
            return 0;
        } else if(isPartial) {
            return 8;
        } else {
            return mData.size() + 1;
        }
    }
    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View myView;
        public TextView titleTV;
        private ImageView iconIV;

        public ViewHolder(View itemView) {
            super(itemView);
            iconIV = itemView.findViewById(R.id.iconIV);
            titleTV = itemView.findViewById(R.id.titleTV);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The flag is always 1 here. getAdapterPosition returns RecyclerView.NO_POSITION (-1)
            // while the row is not bound to a position.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), 1);
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Looks up by list index and returns the item's ID string.
        return mData.get(id).ID;
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Optional; while it is null, clicks on ordinary rows do nothing.
        this.mClickListener = itemClickListener;
    }

    // receives row click events
    public interface ItemClickListener {
        /**
         * Receives the clicked view, the adapter position and the flag sent by ViewHolder.onClick.
         */
        void onItemClick(View view, int position, int flag);
    }
}
