/*
 * Lists product categories with a single selection. The constructor marks the first category as
 * selected when none already is. Binding picks the selected or normal background from each item's
 * isSelected flag. A tap moves the flag to the tapped item, rebinds every row and passes the
 * category to the selection listener. clearData empties the list object that was given to the
 * constructor.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.HyperlocalVerticalData;
import com.syvitra.R;
import com.syvitra.interfaces.CategorySelectionEventListener;

import java.util.ArrayList;

public class VerticalCategoryAdapter extends RecyclerView.Adapter<VerticalCategoryAdapter.MyViewHolder>
{
    private ArrayList<HyperlocalVerticalData.Category> mData;
    private Context mContext;
    private CategorySelectionEventListener mListener;
    private int lastPosition = -1;

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleTV,subTitleTV;
        ImageView iconIV;
        View parentView;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            titleTV = (TextView)itemView.findViewById(R.id.titleTV);
            subTitleTV = (TextView)itemView.findViewById(R.id.subTitleTV);
            iconIV = (ImageView)itemView.findViewById(R.id.iconIV);
            parentView = itemView.findViewById(R.id.parentView);
        }
    }

    /**
     * Empties the caller's list in place and redraws, so the caller's own list is empty afterwards
     * too.
     */
    public void clearData()
    {
        if(mData != null)
        {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    public VerticalCategoryAdapter(ArrayList<HyperlocalVerticalData.Category> data, Context context, CategorySelectionEventListener listener)
    {
        this.mData = data;
        this.mContext = context;
        this.mListener = listener;

        // Stops scanning at the first category found selected.
        boolean isAnyCategorySelected = false;
        for(int i=0; i<mData.size(); i++)
        {
            if(mData.get(i).isSelected)
            {
                isAnyCategorySelected = true;
                break;
            }
        }

        // select the first category when none is selected yet
        if(!isAnyCategorySelected && !mData.isEmpty())
        {
            // With categories present but none flagged, index 0 becomes the default selection. An
            // empty list is left as it is.
            mData.get(0).isSelected = true;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        return position % 2;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = null;
        if(viewType == 0)
        {
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_category,parent,false);
        }
        else
        {
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_category,parent,false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        holder.titleTV.setText(mData.get(position).name);
        // The subtitle is blanked on every bind.
        holder.subTitleTV.setText("");
        if(mData.get(position).isSelected)
        {
            setBackground(R.drawable.bg_selected_category, holder.parentView);
        }
        else
        {
            setBackground(R.drawable.bg_category, holder.parentView);
        }

        setAnimation(holder.itemView, position);
        holder.parentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clears the flag on every category. notifyDataSetChanged below rebinds each row
                // so its background follows its flag, replacing the backgrounds set directly in
                // this handler.
                for(int i=0; i<mData.size(); i++)
                {
                    mData.get(i).isSelected = false;
                    setBackground(android.R.color.transparent,holder.parentView);
                }
                mData.get(position).isSelected = true;
                setBackground(R.drawable.bg_box_blue,holder.parentView);
                holder.parentView.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_red));
                notifyDataSetChanged();

                // The listener is told after the flags are updated, so it sees only the tapped
                // category as selected.
                mListener.onCategorySelected(mData.get(position));
            }
        });
    }

    @Override
    public int getItemCount()
    {
        Log.i("getItemCount","VerticalCategoryAdapter "+mData.size());
        return mData.size();
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * setBackground exists only from API 16, so older versions fall back to setBackgroundDrawable.
     */
    private void setBackground(int resId, View view)
    {
        if(Build.VERSION.SDK_INT < 16)
        {
            view.setBackgroundDrawable(ContextCompat.getDrawable(mContext,resId));
        }
        else
        {
            view.setBackground(ContextCompat.getDrawable(mContext,resId));
        }
    }
}
