/*
 * Feeds a RecyclerView with a header row for the chosen parent category, followed by one row per
 * subcategory, so adapter position p maps to list index p - 1. Binding gives each subcategory row
 * a selected or plain background from its isSelected flag, and slides each row in the first time
 * it appears. Tapping a subcategory moves the single selection to that item, rebinds every row and
 * reports the item to the listener. Tapping the header reports that the category was unselected.
 * The subcategory list is kept by reference, so clearData and the selection flags change the
 * caller's list too.
 */
package com.syvitra.Adapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.HyperlocalVerticalData;
import com.syvitra.R;
import com.syvitra.interfaces.SubCategorySelectionEventListener;

import java.util.ArrayList;

public class VerticalSubCategoryAdapter extends RecyclerView.Adapter<VerticalSubCategoryAdapter.MyViewHolder> {
    /**
     * Subcategories shown from position 1 onward; this is the caller's own list, changed in place
     * by clearData and by the click handler.
     */
    private ArrayList<HyperlocalVerticalData.SubCategory> mData;
    /**
     * Category shown in the header row at position 0; its name and image are read on every header
     * bind, so it must be non-null.
     */
    HyperlocalVerticalData.Category mSelectedCategory;
    private Context mContext;
    private SubCategorySelectionEventListener mListener;
    /**
     * Highest list index already animated; starting at -1 lets index 0 animate on its first bind.
     */
    private int lastPosition = -1;

    public VerticalSubCategoryAdapter(
            HyperlocalVerticalData.Category selectedCategory,
            ArrayList<HyperlocalVerticalData.SubCategory> aMedsubcategory,
            Context aContext,
            SubCategorySelectionEventListener aSubCategorySelectionEventListener
    ) {
        mData = aMedsubcategory;
        mSelectedCategory = selectedCategory;
        mContext = aContext;
        mListener = aSubCategorySelectionEventListener;
    }

    /**
     * Empties the list in place and redraws, or does nothing when the list is null. getItemCount
     * still returns 1 afterwards, so the header row stays on screen.
     */
    public void clearData() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * One holder type serves both the header and the subcategory layouts; findViewById returns
     * null for any id a layout does not contain.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView titleTV;
        TextView subTitleTV;
        ImageView iconIV;
        View parentView;
        View underline;
        View innerCont;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.titleTV);
            subTitleTV = itemView.findViewById(R.id.subTitleTV);
            iconIV = itemView.findViewById(R.id.iconIV);
            parentView = itemView.findViewById(R.id.parentView);
            underline = itemView.findViewById(R.id.underline);
            innerCont = itemView.findViewById(R.id.innerCont);
        }
    }


    // The first row shows the selected parent category
    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 1 (header layout) and every other position gets type 0. For
        // example, three subcategories give types 1, 0, 0, 0.
        int viewType = 0;
        if (position == 0) {
            viewType = 1;
        };
        return viewType;
    }

    @NonNull
    @Override
    public VerticalSubCategoryAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View aMyview;
        if(viewType == 1) {
            aMyview = LayoutInflater.from(parent.getContext()).inflate(R.layout.stub_selected_category, parent, false);
        } else {
            aMyview = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_category, parent, false);
        }
        MyViewHolder holder = new VerticalSubCategoryAdapter.MyViewHolder(aMyview);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Positions above 0 are subcategory rows, shifted by one into mData; position 3 shows
        // mData.get(2).
        if(position > 0) {
            Log.i("iconBg" , "1: " + mData.get(position - 1).image);
            holder.titleTV.setText(mData.get(position - 1).name);
            holder.subTitleTV.setText("");
            // The plain background is applied first and replaced only for the selected item, so a
            // recycled holder does not keep another row's highlight.
            setBackground(R.drawable.bg_sub_category, holder.parentView);
            if (mData.get(position - 1).isSelected) {
                setBackground(R.drawable.bg_sub_category_selected, holder.parentView);
            } else {
                holder.underline.setVisibility(View.GONE);
                setBackground(R.drawable.bg_sub_category, holder.parentView);
            }
            // Passes the list index, so the comparison with lastPosition uses the same index space
            // for every row.
            setAnimation(holder.itemView, position - 1);
        } else {
            Log.i("iconBg" , "2: " + mSelectedCategory.image);
            // The header paints its inner container with the filled background rather than
            // parentView.
            setBackground(R.drawable.bg_selected_category_filled, holder.innerCont);
            holder.titleTV.setText(mSelectedCategory.name);
            holder.subTitleTV.setText("");
        };

        // The listener captures the position from this bind. notifyDataSetChanged in the handler
        // rebinds every row, which replaces each listener with one holding a current position.
        holder.parentView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position > 0) {
                            // Clears the flag on every item so that at most one subcategory is
                            // selected after the tap.
                            for (int i = 0; i < mData.size(); i++) {
                                mData.get(i).isSelected = false;
                                holder.underline.setVisibility(View.GONE);
                            }
                            mData.get(position - 1).isSelected = true;
                            holder.underline.setVisibility(View.GONE);
                            // The full rebind redraws both the old and the new selected rows
                            // before the listener is told about the new choice.
                            notifyDataSetChanged();
                            mListener.onSubCategorySelected(mData.get(position - 1));
                        } else {
                            mListener.onCategoryUnSelected();
                        }
                    }
                }
        );

    }

    @Override
    public int getItemCount() {
        Log.i("getItemCount" , "VerticalSubCategoryAdapter " + mData.size());
        // Adds one for the header row, so an empty list still yields a count of 1; mData must be
        // non-null here.
        return mData.size() + 1;
    }

    /**
     * Starts the slide-in only for an index beyond any already animated. For example, binding
     * indices 0, 1 and 2 animates all three, and scrolling back to 1 animates nothing.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * View.setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
     * setBackgroundDrawable.
     */
    private void setBackground(int drawableResId, View menuItemView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            menuItemView.setBackgroundDrawable(ContextCompat.getDrawable(mContext, drawableResId));
        } else {
            menuItemView.setBackground(ContextCompat.getDrawable(mContext, drawableResId));
        }
    }
}
