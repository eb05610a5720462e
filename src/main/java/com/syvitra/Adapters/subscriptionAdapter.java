/*
 * Shows subscription plans as selectable rows built from seven parallel lists: a title, five offer
 * lines and an amount, all read at the same index. Tapping a row makes it the single selected
 * index, forwards the click to an optional listener, and rebinds every row so only the selected
 * one gets the highlighted background. Binding the selected row writes its amount into the
 * EditText passed to the constructor, so that field follows the selection.
 */
package com.syvitra.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class subscriptionAdapter extends RecyclerView.Adapter<subscriptionAdapter.ViewHolder> {
    /**
     * Empty defaults keep getItemCount at 0 if the constructor stops before assigning the lists.
     */
    private List<String> stitle = Collections.emptyList();
    private List<String> soffer1 = Collections.emptyList();
    private List<String> soffer2 = Collections.emptyList();
    private List<String> soffer3 = Collections.emptyList();
    private List<String> soffer4 = Collections.emptyList();
    private List<String> soffer5 = Collections.emptyList();
   private List<Double> samount = Collections.emptyList();

    private LayoutInflater mInflater;
    private subscriptionAdapter.ItemClickListener mClickListener;
    private EditText ETNew;
    /**
     * Position of the selected row, shared by all rows; -1 means nothing is selected, so every row
     * starts with the plain background.
     */
    int index = -1;

    public subscriptionAdapter(
            Context context, List<String> stitle, List<String> soffer1, List<String> soffer2, List<String> soffer3,List<String> soffer4, List<String> soffer5,ArrayList<Double> samount, EditText ETNew) {

        // LayoutInflater.from runs first. If a null context makes it throw a NullPointerException,
        // the catch swallows it before any list is assigned, leaving the empty defaults and a null
        // inflater.
        try {
            this.mInflater = LayoutInflater.from(context);
            this.stitle = stitle;
            this.soffer1 = soffer1;
            this.soffer2 = soffer2;
            this.soffer3 = soffer3;
            this.soffer4 = soffer4;
            this.soffer5 = soffer5;
            this.samount = samount;
            this.ETNew = ETNew;


        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }
    }

    @Override
    public subscriptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.wallet_subscription_content, parent, false);
        return new subscriptionAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(subscriptionAdapter.ViewHolder holder, int position) {
        // Each list needs an element at every index below stitle.size(), which getItemCount uses
        // as the row count; a shorter list throws IndexOutOfBoundsException here.
        String stitle = this.stitle.get(position);
       String soffer1 = this.soffer1.get(position);
        String soffer2 = this.soffer2.get(position);
        String soffer3 = this.soffer3.get(position);
        String soffer4 = this.soffer4.get(position);
        String soffer5 = this.soffer5.get(position);
      Double samount = this.samount.get(position);


        holder.stitle.setText(stitle);
        holder.soffer1.setText(soffer1);
        holder.soffer2.setText(soffer2);
        holder.soffer3.setText(soffer3);
        holder.soffer4.setText(soffer4);
        holder.soffer5.setText(soffer5);

        // The order matters. index is set before the listener is called, so the callback sees the
        // new selection. notifyDataSetChanged then rebinds all rows, so the previously selected
        // row loses its highlight.
        holder.offerSubscriptionLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                index = position;
                holder.onClick(view);
                notifyDataSetChanged();

            }
        });

        // Because this runs on every bind, the selected row rewrites ETNew whenever it is rebound,
        // for example after scrolling back to it. An amount of 499.0 appears as "499.0" and a null
        // amount as "null".
        if (index==position)
        {
            holder.offerSubscriptionLL.setBackgroundResource(R.drawable.button_background_2);

            ETNew.setText(String.valueOf(samount));
        }
        else {
            holder.offerSubscriptionLL.setBackgroundResource(R.drawable.button_background_3);
        }



    }



    // total number of rows
    @Override
    public int getItemCount() {
        // The row count comes from the titles alone.
        return stitle.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView stitle;
        public TextView soffer1;
        public TextView soffer2;
        public TextView soffer3;
        public TextView soffer4;
        public TextView soffer5;
        public LinearLayout offerSubscriptionLL;
        public View myView;
        private CheckBox selectionCB;

        public ViewHolder(View itemView) {
            super(itemView);
            stitle = itemView.findViewById(R.id.stitle);
            soffer1 = itemView.findViewById(R.id.soffer1);
            soffer2 = itemView.findViewById(R.id.soffer2);
            soffer3 = itemView.findViewById(R.id.soffer3);
            soffer4 = itemView.findViewById(R.id.soffer4);
            soffer5 = itemView.findViewById(R.id.soffer5);
            soffer5 = itemView.findViewById(R.id.soffer5);
            selectionCB = itemView.findViewById(R.id.selectionCB);
            offerSubscriptionLL = itemView.findViewById(R.id.offerSubscriptionLL);
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's adapter position, the constant 1 as otpPosition, and the
            // selected index; when called from the row click, the position and index normally
            // match.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), 1, index);
        }
    }

    /**
     * Returns the title at that index; an id outside the list's range throws.
     */
    String getItem(int id) {
        return stitle.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for row click events
    public interface ItemClickListener {
        /**
         * Receives the clicked view, its adapter position, an otpPosition that this adapter always
         * sends as 1, and the selected index.
         */
        void onItemClick(View view, int position, int otpPosition, int index);
    }
}
