/*
 * Shows a grid of items from four parallel string lists: for each position the image URL is loaded
 * into an ImageView with Picasso, the number and listing strings are joined into one label, and
 * the documents string is parsed as an integer rating. The constructor stores the lists and
 * onCreateViewHolder inflates available_listing_layout. onBindViewHolder reads the same index from
 * every list, and taps reach whatever ItemClickListener was set through setClickListener.
 */
package com.syvitra.rental.recyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class avaiable_list_grid extends RecyclerView.Adapter<avaiable_list_grid.ViewHolder>{


    /**
     * The four lists are read by the same position, so each must be at least as long as mImg,
     * whose size sets the item count; a shorter list makes get throw IndexOutOfBoundsException in
     * onBindViewHolder.
     */
    private List<String> mImg = Collections.emptyList();
    private List<String> mNumber = Collections.emptyList();
    private List<String> mListing = Collections.emptyList();
    private List<String> mDocuments = Collections.emptyList();




    private LayoutInflater mInflater;
    private avaiable_list_grid.ItemClickListener mClickListener;


    // data is passed into the constructor
    public avaiable_list_grid(Context context,
                              List<String> img,
                              List<String> number,
                              List<String> listing,
                              List<String> documents) {
        // Only LayoutInflater.from can throw in this block; if it throws one of the caught types,
        // the list assignments after it are skipped, the lists keep their empty defaults and
        // getItemCount returns 0.
        try {
            this.mInflater = LayoutInflater.from(context);
            this.mImg = img;
            this.mNumber = number;
            this.mListing = listing;
            this.mDocuments = documents;
        }catch(NumberFormatException|NullPointerException ignored){

        }

    }

    // inflates the cell layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.available_listing_layout, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String fetchedImage = mImg.get(position);
        String fetchedNumber = mNumber.get(position);
        String fetchedListing = mListing.get(position);
        String fetchedDocuments = mDocuments.get(position);
        // The label joins two strings, e.g. number "12" and listing "3" give "12 (3)".
        holder.vehicle_name.setText(fetchedNumber+" ("+fetchedListing+")");
        // The documents string must hold an integer in text form: "4" gives a rating of 4, while
        // "4.5" or "abc" throws NumberFormatException, which is not caught here.
        holder.vehicle_rating.setRating(Integer.valueOf(fetchedDocuments));
        Picasso.get().load(fetchedImage).into(holder.listing_product_pic);



    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mImg.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView listing_product_pic;
        public TextView vehicle_name;
        public View myView;
        public RatingBar vehicle_rating;

        public ViewHolder(View itemView) {
            super(itemView);
            listing_product_pic = itemView.findViewById(R.id.vpic);
            vehicle_name = itemView.findViewById(R.id.vname);
            vehicle_rating = itemView.findViewById(R.id.rating_box_vehicle);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position comes from getAdapterPosition, which RecyclerView reports as
            // NO_POSITION (-1) while the item is being removed or a layout is pending. The third
            // argument is always 1 for this adapter, and with no listener set, taps are ignored.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(),1);
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns only the image string at the index, not the whole item; the index must be below
        // getItemCount.
        return mImg.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(avaiable_list_grid.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, int type);
    }
}
