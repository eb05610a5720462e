/*
 * Shows the cart's products in a RecyclerView, one row per product, and lets the user change each
 * row's quantity. Binding reads the product's selected variant and fills in the brand, name, price
 * and line total. It then attaches click listeners that update both the row's widgets and the
 * variant's quantity, and report the change through MerchantItemSelectionListener as a selection
 * or a removal. Rows whose product code is "prescription" replace the quantity controls with a
 * button that opens billPhotoPopup, a dialog that shows the bitmap held by MedicalMerchant and can
 * discard the item. The constructor stores the product list without copying it, so quantity edits
 * made here land in the caller's list.
 */
package com.syvitra.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.HyperlocalVerticalData;
import com.syvitra.R;
import com.syvitra.fragments.Delivery.MedicalMerchants.MedicalMerchant;
import com.syvitra.interfaces.MerchantItemSelectionListener;
import com.syvitra.spinkit.SpinKitView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class deliveryCartAdapter extends RecyclerView.Adapter<deliveryCartAdapter.MyViewHolder> {

    private Context          mContext;
    /**
     * Highest position that setAnimation has animated so far; starting at -1 lets position 0
     * animate the first time.
     */
    private int lastPosition = -1;
    /**
     * Products to display; the click listeners write quantities straight into each product's
     * selectedVariant, so this list is shared mutable state with the caller that passed it in.
     */
    private ArrayList<HyperlocalVerticalData.Product> mData;
    /**
     * Receives onItemSelected after each change to a quantity above zero, and onItemRemoved when a
     * quantity falls to zero or a prescription is discarded.
     */
    private MerchantItemSelectionListener merchantItemSelectionListener;


    /**
     * Constructor for the RecyclerViewAdapter
     * @param context Context
     */

    public deliveryCartAdapter(ArrayList<HyperlocalVerticalData.Product> mData, final Context context, MerchantItemSelectionListener merchantItemSelectionListener){
        this.mData                     = mData;
        this.mContext                  = context;
        this.merchantItemSelectionListener = merchantItemSelectionListener;
    }

    /**
     * Even positions get type 0 and odd positions type 1, but both types inflate the same layout,
     * so the split only gives RecyclerView separate recycling pools for alternating rows.
     */
    @Override
    public int getItemViewType(int position) {
        return (position % 2 == 0 ? 0 : 1);
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hyperlocal_cart, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hyperlocal_cart, parent, false);
        }
        // Replaces the layout params from inflation so every row spans the full width of the list
        // and is only as tall as its content.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        return new MyViewHolder(view);
    }

    /**
     * Runs for every row that is bound or rebound, so each branch below sets visibility both ways:
     * a recycled holder may still carry another product's state. The click listeners are replaced
     * on each bind and look up the product through the position captured here.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        SpannableString asPerMrp = new SpannableString("As Per MRP");
        // Both spans cover indices 0 to 10, exactly the ten characters of "As Per MRP", shrinking
        // the text to 80% size and coloring it black.
        asPerMrp.setSpan(new RelativeSizeSpan(0.8f), 0,10, 0); // set size
        asPerMrp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 10, 0);// set color

        holder.brandTV.setText(""+mData.get(position).brand_name);
        // The variant description is appended in parentheses only when the product has more than
        // one variant; for example, product "X" with variant "Y" shows "X(Y)".
        if(mData.get(position).mVariants.size() > 1)
        holder.itemTV.setText(mData.get(position).product_name+"("+mData.get(position).selectedVariant.variant_description+")");
        else
            holder.itemTV.setText(""+mData.get(position).product_name);

        // A price of -1 is treated as no fixed price: the cost falls back to the "As Per MRP" text
        // and both total fields are cleared.
        if(mData.get(position).selectedVariant.Price != -1d) {
            holder.costTV.setText("MRP: " + mContext.getResources().getString(R.string.Rs) + " " + mData.get(position).selectedVariant.Price + "/-");
            // The multiplication runs before the string concatenation, so quantity 3 and price
            // 45.5 show the Rs string followed by 136.5, with a breakup of "3 x 45.5".
            holder.totalTV.setText(mContext.getString(R.string.Rs) + mData.get(position).selectedVariant.quantity * mData.get(position).selectedVariant.Price);
            holder.totalBreakUpTV.setText(mData.get(position).selectedVariant.quantity + " x " + mData.get(position).selectedVariant.Price);
        }
        else {
            holder.costTV.setText(asPerMrp);
            holder.totalTV.setText("");
            holder.totalBreakUpTV.setText("");
        }
        Picasso.get().load(mData.get(position).product_image).into(holder.productImage);

        // Prescription rows hide plus, quantity and totals and relabel minus to "x", so one minus
        // press on quantity 1 drops it to 0 and removes the item.
        if(mData.get(position).product_code.compareToIgnoreCase("prescription") == 0) {

            holder.plusBT.setVisibility(View.INVISIBLE);
            holder.quantityTV.setVisibility(View.INVISIBLE);
            holder.totalTV.setVisibility(View.INVISIBLE);
            holder.totalBreakUpTV.setVisibility(View.INVISIBLE);
            holder.minusBT.setText("x");
            holder.costTV.setText("");
            holder.viewPrescriptionBT.setVisibility(View.VISIBLE);

        } else {
            holder.plusBT.setVisibility(View.VISIBLE);
            holder.quantityTV.setVisibility(View.VISIBLE);
            holder.totalTV.setVisibility(View.VISIBLE);
            holder.totalBreakUpTV.setVisibility(View.VISIBLE);
            // Restores the minus label captured when the holder was created, undoing an "x" left
            // by a prescription row previously bound to this recycled holder.
            holder.minusBT.setText(holder.minusText);
            holder.viewPrescriptionBT.setVisibility(View.GONE);
        }

        // The popup opens only if the row is still a prescription at click time.
        holder.viewPrescriptionBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mData.get(position).product_code.compareToIgnoreCase("prescription") == 0) {
                    billPhotoPopup billPhotoPopup = new billPhotoPopup(holder,position);
                    billPhotoPopup.show();
                }
            }
        });


        // Runs after the prescription block, so a product with quantity 0 ends with its totals
        // hidden and the add button showing, whatever that block set.
        if(mData.get(position).selectedVariant.quantity > 0){
            holder.addItem.setVisibility(View.INVISIBLE);
            holder.quantityCont.setVisibility(View.VISIBLE);
            holder.quantityTV.setText(""+mData.get(position).selectedVariant.quantity);
        } else {
            holder.addItem.setVisibility(View.VISIBLE);
            holder.quantityCont.setVisibility(View.INVISIBLE);
            holder.totalTV.setVisibility(View.INVISIBLE);
            holder.totalBreakUpTV.setVisibility(View.INVISIBLE);
        }

        holder.addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Prescription items go straight to quantity 1 and show the view-prescription
                // button without revealing the quantity container.
                if(mData.get(position).product_code.compareToIgnoreCase("prescription") == 0){
                    holder.addItem.setVisibility(View.INVISIBLE);
                    holder.viewPrescriptionBT.setVisibility(View.VISIBLE);
                    mData.get(position).selectedVariant.quantity = 1;
                    merchantItemSelectionListener.onItemSelected(mData.get(position));
                }else {
                    // Regular items reveal the quantity controls and totals for a quantity of 1
                    // before the model is updated and the listener notified.
                    holder.addItem.setVisibility(View.INVISIBLE);
                    holder.quantityCont.setVisibility(View.VISIBLE);
                    holder.totalBreakUpTV.setVisibility(View.VISIBLE);
                    holder.totalTV.setVisibility(View.VISIBLE);

                    holder.quantityTV.setText("" + 1);

                    if (mData.get(position).selectedVariant.Price != -1d) {
                        holder.totalTV.setText(mContext.getString(R.string.Rs) + 1 * mData.get(position).selectedVariant.Price);
                        holder.totalBreakUpTV.setText("" + 1 + " x " + mData.get(position).selectedVariant.Price);
                    } else {
                        holder.totalTV.setText("");
                        holder.totalBreakUpTV.setText("");
                    }
                    Log.i("quant", "1st add " + 1);
                    mData.get(position).selectedVariant.quantity = 1;
                    merchantItemSelectionListener.onItemSelected(mData.get(position));
                }
            }
        });

        // Increments from the model's quantity rather than the displayed text, writes it back and
        // reports the product as selected; for example, 2 becomes 3 and the breakup shows "3 x"
        // the price.
        holder.plusBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = mData.get(position).selectedVariant.quantity;
                quantity += 1;
                holder.quantityTV.setText(""+quantity);
                Log.i("quant", "add " + quantity);
                if(mData.get(position).selectedVariant.Price != -1d) {
                    holder.totalTV.setText(mContext.getString(R.string.Rs) + quantity * mData.get(position).selectedVariant.Price);
                    holder.totalBreakUpTV.setText("" + quantity + " x " + mData.get(position).selectedVariant.Price);
                }else {
                    holder.totalTV.setText("");
                    holder.totalBreakUpTV.setText("");
                }
                mData.get(position).selectedVariant.quantity = quantity;
                merchantItemSelectionListener.onItemSelected(mData.get(position));
            }
        });

        holder.minusBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = mData.get(position).selectedVariant.quantity;
                quantity -= 1;
                // Clamps at zero, so pressing minus at 0 keeps 0 and reports a removal again.
                quantity = (quantity > 0 ? quantity : 0);
                holder.quantityTV.setText("" + quantity);
                if(mData.get(position).selectedVariant.Price != -1d) {
                    holder.totalTV.setText(mContext.getString(R.string.Rs) + quantity * mData.get(position).selectedVariant.Price);
                    holder.totalBreakUpTV.setText("" + quantity + " x " + mData.get(position).selectedVariant.Price);
                }else {
                    holder.totalTV.setText("");
                    holder.totalBreakUpTV.setText("");
                }
                mData.get(position).selectedVariant.quantity = quantity;
                // Reaching zero hides the totals and quantity controls, shows the add button and
                // reports onItemRemoved instead of onItemSelected; for example, 1 becomes 0 and is
                // removed, while 3 becomes 2 and is reported as selected.
                if(quantity <= 0){
                    holder.totalBreakUpTV.setVisibility(View.INVISIBLE);
                    holder.totalTV.setVisibility(View.INVISIBLE);
                    holder.addItem.setVisibility(View.VISIBLE);
                    holder.quantityCont.setVisibility(View.INVISIBLE);
                    merchantItemSelectionListener.onItemRemoved(mData.get(position));
                    Log.i("quant", "removed " + quantity);
                }else{
                    merchantItemSelectionListener.onItemSelected(mData.get(position));
                    Log.i("quant", "minus " + quantity);
                }
            }
        });
    }

    /**
     * Logs the list size on every call, and RecyclerView may call this often.
     */
    @Override
    public int getItemCount() {
        Log.i("getItemCount", ""+mData.size());
        return mData.size();
    }

    /**
     * Caches the row's views once per inflated row, so binding does not repeat the findViewById
     * lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView brandTV, itemTV, costTV, quantityTV, totalTV, totalBreakUpTV;
        Button addItem, plusBT, minusBT, viewPrescriptionBT;
        LinearLayout quantityCont;
        CharSequence minusText;

        public MyViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            brandTV = (TextView) itemView.findViewById(R.id.brandName);
            itemTV = (TextView) itemView.findViewById(R.id.productName);
            costTV = (TextView)           itemView.findViewById(R.id.mrpTV);
            addItem = (Button) itemView.findViewById(R.id.addToCart);
            plusBT = (Button) itemView.findViewById(R.id.plusBT);
            minusBT = (Button) itemView.findViewById(R.id.minusBT);
            // Keeps the layout's original minus label so onBindViewHolder can put it back after a
            // prescription row changed it.
            minusText = minusBT.getText();
            quantityTV = (TextView) itemView.findViewById(R.id.quantityTV);
            quantityCont = (LinearLayout) itemView.findViewById(R.id.quantityCont);
            totalTV = (TextView) itemView.findViewById(R.id.total);
            totalBreakUpTV = (TextView) itemView.findViewById(R.id.totalBreakup);
            viewPrescriptionBT = (Button) itemView.findViewById(R.id.viewPrescription);
        }
    }

    /**
     * Starts a slide-in-from-left animation only when the position is higher than any animated
     * before, so scrolling back up does not replay it.
     */
    private void setAnimation        (View viewToAnimate, int position)   {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)   {
            Animation animation   = AnimationUtils.loadAnimation              (mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation (animation);
            lastPosition = position;
        }
    }

    /**
     * Dialog opened from a prescription row; it shows the bitmap held by MedicalMerchant and can
     * discard the prescription, resetting the row it was opened from.
     */
    public class billPhotoPopup extends Dialog implements View.OnClickListener {

        private Dialog dialog;
        private ImageView invoiceIV, closeIV;
        private Button confirmBillBT;
        private deliveryCartAdapter.MyViewHolder holder;
        private int position;

        public billPhotoPopup(deliveryCartAdapter.MyViewHolder holder, int position){
            // Uses the activity from the MedicalMerchant instance as the dialog's context; the
            // holder and position are kept so a discard updates that exact row.
            super(MedicalMerchant.getInstance().getActivity());
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected void          onCreate                    (Bundle savedInstanceState)                      {
            super.onCreate                   (savedInstanceState);

            // Must run before setContentView, since Android rejects window feature requests once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.delivery_invoice_photo);

            invoiceIV = (ImageView) findViewById(R.id.billIV);
            closeIV = (ImageView) findViewById(R.id.closeIV);
            SpinKitView spinkitView = (SpinKitView) findViewById(R.id.spin_kit);
            confirmBillBT = (Button) findViewById(R.id.confirmBillBT);

            // The spinner stays hidden because the image is set directly from the bitmap held by
            // MedicalMerchant.
            spinkitView.setVisibility(View.GONE);
            closeIV.setOnClickListener(this);
            confirmBillBT.setOnClickListener(this);
            confirmBillBT.setVisibility(View.VISIBLE);

            // Relabels the confirm button so it serves as this popup's discard action.
            confirmBillBT.setText("Discard Prescription");
            invoiceIV.setImageBitmap(MedicalMerchant.getInstance().mBitmapRC);
        }

        @Override
        public void onClick(View v) {

            switch(v.getId()){
                case R.id.closeIV:{
                    dismiss();
                    break;
                }

                case R.id.confirmBillBT: {

                    // Discarding closes the dialog, sets the quantity to 0, swaps the
                    // view-prescription button back to the add button and reports onItemRemoved;
                    // the close icon only dismisses.
                    dismiss();
                    mData.get(position).selectedVariant.quantity = 0;
                    holder.addItem.setVisibility(View.VISIBLE);
                    holder.viewPrescriptionBT.setVisibility(View.GONE);
                    merchantItemSelectionListener.onItemRemoved(mData.get(position));

                }
            }
        }
    }
}
