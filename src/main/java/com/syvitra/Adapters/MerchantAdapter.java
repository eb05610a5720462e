/*
 * Shows merchants from POI_Data in a RecyclerView that is either folded, with an expand row, or
 * unfolded, with a collapse row. isPartial, fixed at construction, and noDropCount decide how many
 * rows getItemCount reports. onBindViewHolder turns the extra row into a down or up arrow whose
 * click calls onLoadMore or onCollapse on the MerchantSelectionEventListener. Ordinary rows show
 * the merchant name and pin image and report a tap through onMerchantSelected. Images are fetched
 * with Picasso, and clearData empties the caller's list and redraws.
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

import com.syvitra.DataModels.POI_Data;
import com.syvitra.R;
import com.syvitra.interfaces.MerchantSelectionEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MerchantAdapter extends RecyclerView.Adapter<MerchantAdapter.MyViewHolder> {


    /**
     * Number of rows reported while folded. Position noDropCount - 1 is bound as the expand arrow,
     * so at most seven merchants appear in that mode.
     */
    private final int noDropCount = 8;
    private ArrayList<POI_Data> mData;

    private MerchantSelectionEventListener mListener;
    private Context mContext;
    private boolean isPartial;

    public MerchantAdapter(ArrayList<POI_Data> mData, Context mContext, MerchantSelectionEventListener mListener, boolean isPartial) {
        this.mData = mData;
        this.mContext = mContext;
        this.mListener = mListener;
        this.isPartial = isPartial;
    }

    /**
     * mData is the list passed to the constructor, so clearing it also empties the caller's list;
     * a null list is left untouched.
     */
    public void clearData() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView;
        if (i == 0) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_merchant, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_merchant, viewGroup, false);
        }

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        // Worked case with 12 merchants and isPartial true: getItemCount reports 8, positions 0 to
        // 6 bind merchants, and position 7 becomes the expand row.
        if (isPartial && position == noDropCount - 1) {
            viewHolder.titleTV.setText("");
            viewHolder.subTitleTV.setText("");
            Picasso.get().load("https://assets.example/down_arrow.png").into(viewHolder.iconIV);
            setAnimation(viewHolder.itemView, position);
            viewHolder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onLoadMore();
                }
            });
        } else if (!isPartial && position == mData.size()) {
            viewHolder.titleTV.setText("");
            viewHolder.subTitleTV.setText("");
            Picasso.get().load("https://assets.example/up_arrow.png").into(viewHolder.iconIV);
            setAnimation(viewHolder.itemView, position);
            viewHolder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onCollapse();
                }
            });
        } else {
            // subTitleTV is emptied for every kind of row, so recycled views never carry subtitle
            // text.
            viewHolder.titleTV.setText(mData.get(position).poi_name);
            viewHolder.subTitleTV.setText("");
            Picasso.get().load(mData.get(position).pinURL).into(viewHolder.iconIV);
            setAnimation(viewHolder.itemView, position);
            viewHolder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    POI_Data data = mData.get(position);
                    Log.i("categoryStub", data.poi_name + "");
                    mListener.onMerchantSelected(data);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        Log.i("getItemCount", "VerticalCategoryAdapter " + mData.size() + "");


        // Lists of eight or fewer report their own size in either mode; for example, 5 merchants
        // give 5 rows and no extra row.
        if (mData.size() <= this.noDropCount) {
            return mData.size();
        } else {

            if (mData.size() == 0) {
                return 0;
            } else {

                // Longer lists report noDropCount rows when folded, or every merchant plus one
                // collapse row when unfolded.
                if (isPartial) {

                    return noDropCount;
                } else {
                    return mData.size() + 1;

                }
            }
        }
    }

    // Here is the key method to apply the animation
    private int lastPosition = -1;

    /**
     * lastPosition only rises and clearData does not reset it, so after clearing, new rows up to
     * the old highest position appear without the slide-in.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated

        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Below API 16 it uses setBackgroundDrawable, because setBackground does not exist there;
     * otherwise it uses setBackground. Either way the drawable is resolved through ContextCompat.
     */
    private void setBackground(int drawableId, View view) {
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(ContextCompat.getDrawable(mContext, drawableId));
        } else {
            view.setBackground(ContextCompat.getDrawable(mContext, drawableId));
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV, subTitleTV;
        View parentView;
        ImageView iconIV;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.titleTV);
            subTitleTV = (TextView) itemView.findViewById(R.id.subTitleTV);

            iconIV = (ImageView) itemView.findViewById(R.id.iconIV);
            parentView = itemView.findViewById(R.id.parentView);

        }
    }
}
