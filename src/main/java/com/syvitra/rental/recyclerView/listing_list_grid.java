/*
 * Shows rows of four text fields taken from four parallel string lists, using the
 * vehicle_listing_grid layout. Each bind writes the strings at one index straight into TextViews,
 * with no image loading and no parsing, so any string value displays as it is. The count follows
 * mImg, and row taps go to the listener set with setClickListener.
 */
package com.syvitra.rental.recyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;

import java.util.Collections;
import java.util.List;

public class listing_list_grid extends RecyclerView.Adapter<listing_list_grid.ViewHolder>{


    /**
     * The lists are read by the same index, so each needs at least mImg.size() entries or binding
     * throws IndexOutOfBoundsException.
     */
    private List<String> mImg = Collections.emptyList();
    private List<String> mNumber = Collections.emptyList();
    private List<String> mListing = Collections.emptyList();
    private List<String> mDocuments = Collections.emptyList();




    private LayoutInflater mInflater;
    private listing_list_grid.ItemClickListener mClickListener;


    // data is passed into the constructor
    public listing_list_grid(Context context,
                        List<String> img,
                        List<String> number,
                        List<String> listing,
                        List<String> documents) {
        // If LayoutInflater.from throws one of the caught types, the later assignments are skipped
        // and getItemCount returns 0 from the empty default list.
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
        View view = mInflater.inflate(R.layout.vehicle_listing_grid, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each cell
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String fetchedImage = mImg.get(position);
        String fetchedNumber = mNumber.get(position);
        String fetchedListing = mListing.get(position);
        String fetchedDocuments = mDocuments.get(position);




        // listing_product_pic here is a TextView bound to R.id.lid, so the mImg string appears as
        // plain text.
        holder.listing_product_pic.setText(fetchedImage);
        holder.vehicle_number.setText(fetchedNumber);
        // Lists map to views through the holder's lookups: number to R.id.ltitle, listing to
        // R.id.afrom and documents to R.id.atill.
        holder.vehicle_listing_count.setText(fetchedListing);
        holder.vehicle_doc_status.setText(fetchedDocuments);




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
        public TextView listing_product_pic;
        public View myView;

        public ViewHolder(View itemView) {
            super(itemView);
            listing_product_pic = itemView.findViewById(R.id.lid);
            vehicle_number = itemView.findViewById(R.id.ltitle);
            vehicle_listing_count = itemView.findViewById(R.id.afrom);
            vehicle_doc_status = itemView.findViewById(R.id.atill);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the adapter position and type 1 to the listener, or does nothing if none is
            // set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(),1);
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the mImg string at the index; the index must be below getItemCount.
        return mImg.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(listing_list_grid.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, int type);
    }
}
