/*
 * Shows feature entries as a list that alternates two row layouts: even positions use the left
 * layout and odd positions the right. Each row has a title, a description and an image. Rows are
 * filled in onBindViewHolder and slid in on first display by setAnimation, which tracks the
 * highest position animated so far.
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

import com.syvitra.DataModels.FeaturesData;
import com.syvitra.R;

import java.util.ArrayList;

public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.MyViewHolder> {
    private ArrayList<FeaturesData> mData;
    private Context mContext;
    private int lastPosition = -1;

    public FeaturesAdapter(ArrayList<FeaturesData> list, Context context) {
        mData = list;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for even positions and 1 for odd. For example, position 3 gives 1 and so gets
        // the right layout.
        return position % 2;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view;
        // The second argument is the view type from getItemViewType, not an adapter position.
        switch (position) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_features_adapter_left, viewGroup, false);
                break;
            case 1:
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_features_adapter_right, viewGroup, false);
                break;
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.header.setText(mData.get(position).Title);
        holder.description.setText(mData.get(position).Desription);
        // Image holds a drawable resource id, which is set as the icon's background rather than
        // its image source.
        holder.icon.setBackgroundResource(mData.get(position).Image);

        setAnimation(holder.itemView, position);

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
            // Because lastPosition only grows, each position animates at most once while this
            // adapter lives. Going back up the list shows rows without motion.
            lastPosition = position;
        }
    }

    /**
     * The three views are found once per inflated row and reused on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView header, description;
        ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.headerTV);
            description = (TextView) itemView.findViewById(R.id.descriptionTV);
            icon = (ImageView) itemView.findViewById(R.id.featureImage);
        }
    }
}
