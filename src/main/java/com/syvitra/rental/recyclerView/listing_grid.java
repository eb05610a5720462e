/*
 * Shows a grid of items from four parallel string lists, one cell per index: an image URL loaded
 * with Picasso, a number text, a listing text, and a document status shown as text with a
 * background and text color. getItemCount follows the size of the image list, and onBindViewHolder
 * reads the same index from all four lists. Cell taps reach the ItemClickListener registered with
 * setClickListener.
 */
package com.syvitra.rental.recyclerView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class listing_grid extends RecyclerView.Adapter<listing_grid.ViewHolder>{


    /**
     * All four lists share one index space, so each must be at least as long as mImg or get throws
     * IndexOutOfBoundsException during binding.
     */
    private List<String> mImg = Collections.emptyList();
    private List<String> mNumber = Collections.emptyList();
    private List<String> mListing = Collections.emptyList();
    private List<String> mDocuments = Collections.emptyList();




    private LayoutInflater mInflater;
    private listing_grid.ItemClickListener mClickListener;


    // data is passed into the constructor
    public listing_grid(Context context,
                             List<String> img,
                             List<String> number,
                             List<String> listing,
                             List<String> documents) {
        // Only LayoutInflater.from can throw here. If it throws a caught type, the lists stay
        // empty, the grid shows no cells, and mInflater stays null.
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
        View view = mInflater.inflate(R.layout.listing_grid, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String fetchedImage = mImg.get(position);
        String fetchedNumber = mNumber.get(position);
        String fetchedListing = mListing.get(position);
        String fetchedDocuments = mDocuments.get(position);
      holder.vehicle_number.setText(fetchedNumber);
      holder.vehicle_listing_count.setText(fetchedListing);

        // equals is case-sensitive, so "not updated" falls through to the final branch;
        // fetchedDocuments must not be null.
        if (fetchedDocuments.equals("Not Updated")) {
            // Color.parseColor takes a #RRGGBB string and throws IllegalArgumentException for a
            // malformed one.
            int color = Color.parseColor("#FFFF00");
            holder.vehicle_doc_status.setBackgroundColor(color);
            holder.vehicle_doc_status.setTextColor(Color.parseColor("#000000"));
        } else if(fetchedDocuments.equals("Processing")){
            holder.vehicle_doc_status.setBackgroundColor(Color.parseColor("#FFFF00"));
            holder.vehicle_doc_status.setTextColor(Color.parseColor("#000000"));
        }else{
            holder.vehicle_doc_status.setBackgroundColor(Color.parseColor("#FFFF00"));
            holder.vehicle_doc_status.setTextColor(Color.parseColor("#000000"));
        }
        // Colors are set in every branch before the text, so a recycled cell never keeps the
        // previous item's colors.
        holder.vehicle_doc_status.setText(fetchedDocuments);
        // Picasso loads the URL asynchronously into the ImageView, and a new request for a
        // recycled ImageView replaces the one still pending on it.
        Picasso.get().load(fetchedImage).into(holder.listing_product_pic);



    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mImg.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView vehicle_number;
        public TextView vehicle_listing_count;
        public TextView vehicle_doc_status;
        public ImageView listing_product_pic;
        public View myView;

        public ViewHolder(View itemView) {
            super(itemView);
            listing_product_pic = itemView.findViewById(R.id.vpic);
            vehicle_number = itemView.findViewById(R.id.vnum);
            vehicle_listing_count = itemView.findViewById(R.id.vlnum);
            vehicle_doc_status = itemView.findViewById(R.id.docstatus);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's adapter position with a constant type of 1, and does nothing
            // until setClickListener has been called with a listener.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(),1);
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the image string at the given index, which must be within mImg.
        return mImg.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(listing_grid.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, int type);
    }
}
