/*
 * Lists ride-cancellation reasons with a single selection. Tapping a row clears every item's
 * isSelected flag and sets it on the tapped one. It then animates that row from light to dark
 * gray, records the row's title and index, and rebinds all rows so the checkbox icons follow the
 * new index. Finally it passes the reason's description to the pick listener. getSelectedReason
 * returns the title of the last tapped reason, or an empty string before any tap.
 */
package com.syvitra.Adapters;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.ReasonsData;
import com.syvitra.R;
import com.syvitra.interfaces.CancelRideReasonPickListener;

import java.util.ArrayList;

public class ReasonsAdapter extends RecyclerView.Adapter<ReasonsAdapter.MyViewHolder>
{
    private ArrayList<ReasonsData> mData;
    private Context mContext;
    private int lastPosition = -1;
    /**
     * -1 means nothing is ticked; only the row at this position gets the ticked icon.
     */
    private int selectedIndex = -1;
    private String selectedReason = "";
    private CancelRideReasonPickListener mCancelRideReasonPickListener;

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView header, description;
        ImageView icon;
        ConstraintLayout parent;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            header = (TextView)itemView.findViewById(R.id.headerTV);
            description = (TextView)itemView.findViewById(R.id.descriptionTV);
            icon = (ImageView)itemView.findViewById(R.id.featureImage);
            parent = (ConstraintLayout)itemView.findViewById(R.id.main_content);
        }
    }

    public ReasonsAdapter(ArrayList<ReasonsData> data, Context context, CancelRideReasonPickListener mCancelRideReasonPickListener)
    {
        this.mData = data;
        this.mContext = context;
        this.mCancelRideReasonPickListener = mCancelRideReasonPickListener;
    }

    @Override
    public int getItemViewType(int position)
    {
        return position % 2;
    }
    @Override
    public ReasonsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = null;
        if(viewType == 0)
        {
            // Inflated without a parent, so the row's root layout attributes are not resolved
            // against the list.
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reasons_adapter,null,false);
        }
        else
        {
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reasons_adapter,null,false);
        }
        return new ReasonsAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReasonsAdapter.MyViewHolder holder, int position)
    {
        holder.header.setText(mData.get(position).Title);
        holder.description.setText(mData.get(position).Desription);
        setAnimation(holder.itemView, position);

        holder.parent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Keeps the isSelected flags single-choice: all are cleared before the tapped item
                // is set.
                for(int i=0; i<mData.size(); i++)
                {
                    mData.get(i).isSelected = false;
                }
                mData.get(position).isSelected = true;

                int colorFrom = ContextCompat.getColor(mContext, R.color.lt_gray);
                int colorTo = ContextCompat.getColor(mContext, R.color.dr_gray);
                ObjectAnimator colorAnimation = ObjectAnimator.ofObject(holder.parent, "backgroundColor", new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(500); // milliseconds
                colorAnimation.start();

                selectedReason = mData.get(position).Title;
                selectedIndex = position;
                // Rebinding every row unticks the previously chosen row and resets its background.
                // The tapped row takes the ticked branch, which leaves its background alone and so
                // keeps the animated color.
                notifyDataSetChanged();

                // The listener receives the description, whereas getSelectedReason returns the
                // title.
                mCancelRideReasonPickListener.onReasonSelected(mData.get(position).Desription);
            }
        });

        // Only unselected rows reset their background to transparent, which clears the animated
        // color from a recycled view.
        if(selectedIndex == position)
        {
            holder.icon.setBackgroundResource(R.drawable.ic_checkbox_ticked);
        }
        else
        {
            holder.icon.setBackgroundResource(R.drawable.ic_checkbox_unticked);
            holder.parent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparentColor));
        }
    }

    @Override
    public int getItemCount()
    {
        Log.i("getItemCount",""+mData.size());
        return mData.size();
    }

    /**
     * Slides a row in only at positions past the furthest one animated so far.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        if (position > lastPosition)
        {
            android.view.animation.Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public String getSelectedReason()
    {
        return selectedReason;
    }
}
