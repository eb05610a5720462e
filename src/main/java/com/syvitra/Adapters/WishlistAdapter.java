/*
 * Lists wishlist lines from a JSONArray, one JSONObject per row, showing brand, product, quantity,
 * unit price and a computed total. Rows whose product_code equals "prescription" (ignoring case)
 * hide the price fields and show a button. That button opens billPhotoPopup with the object's
 * wishlistImg URL. The popup is a Dialog on ViewWishlist's activity; it shows a spinner until
 * Picasso finishes or fails loading the image, and it closes through its close icon. A
 * JSONException while binding is printed and leaves the row partly filled.
 */
package com.syvitra.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.fragments.Delivery.OrderFullFillment.ViewWishlist;
import com.syvitra.spinkit.SpinKitView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.MyViewHolder> {

    /**
     * One JSONObject per row, read by position. Binding reads brand_name, product_name, quantity,
     * price and product_image in that order, and stops at the first missing key.
     */
    private JSONArray mData;
    private Context mContext;
    private int lastPosition = -1;

    public WishlistAdapter(JSONArray data, Context aContext) {
        mData = data;
        mContext = aContext;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView brandName;
        TextView productName;
        TextView quantityTV;
        TextView mrpTV;
        TextView totalTV;
        TextView totalBreakupTV;
        ImageView productImage;

        Button viewPrescriptionBT;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.productImage);
            brandName = itemView.findViewById(R.id.brandName);
            productName = itemView.findViewById(R.id.productName);
            quantityTV = itemView.findViewById(R.id.quantity);
            mrpTV = itemView.findViewById(R.id.mrpTV);
            totalTV = itemView.findViewById(R.id.total);
            totalBreakupTV = itemView.findViewById(R.id.totalBreakup);
            viewPrescriptionBT = itemView.findViewById(R.id.viewPrescription);
        }
    }

    /**
     * Alternates between 0 and 1 (positions 0, 1, 2 give 0, 1, 0); both types inflate the same
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        // Return 0 or 1 depending on position
        return position % 2;
    }

    @NonNull
    @Override
    public WishlistAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View aMyview;
        if(viewType == 0) {
            aMyview = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sku_wishlist, parent,
                    false);
        } else {
            aMyview = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sku_wishlist, parent,
                    false);
        }
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        MyViewHolder holder = new MyViewHolder(aMyview);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull WishlistAdapter.MyViewHolder holder, final int position) {
        try {
            // getJSONObject throws JSONException when the element is not an object, which skips
            // binding for the whole row.
            final JSONObject mStub = mData.getJSONObject(position);
            holder.brandName.setText("" + mStub.getString("brand_name"));
            holder.productName.setText("" + mStub.getString("product_name"));
            holder.quantityTV.setText("Quantity: " + mStub.getString("quantity"));
            // The price string is shown as stored, prefixed by the Rs string resource.
            holder.mrpTV.setText(mContext.getString(R.string.Rs) + " " + mStub.getString("price"));
            // A price of -1 leaves the total blank. Otherwise the total is price times quantity;
            // for example, price 12.5 and quantity 3 show 37.5. Non-numeric strings throw
            // NumberFormatException, which the JSONException handler does not catch.
            if(Double.valueOf(mStub.getString("price")) != -1) {
                holder.totalTV.setText(mContext.getString(R.string.Rs) + " " +
                        (Double.valueOf(mStub.getString("price")) *
                                Integer.valueOf(mStub.getString("quantity"))));
            } else {
                holder.totalTV.setText("");
            }
            // Shows the stored strings, for example "3 x 12.5".
            holder.totalBreakupTV.setText(mStub.getString("quantity") + " x " + mStub.getString("price"));
            Picasso.get().load(mStub.getString("product_image")).into(holder.productImage);
            // Both branches set every affected visibility, so a recycled holder never keeps the
            // other row kind's layout.
            if (hasImage(mStub)) {
                holder.viewPrescriptionBT.setVisibility(View.VISIBLE);
                holder.quantityTV.setVisibility(View.GONE);
                holder.mrpTV.setVisibility(View.GONE);
                holder.totalTV.setVisibility(View.GONE);
                holder.totalBreakupTV.setVisibility(View.GONE);
            } else {
                holder.viewPrescriptionBT.setVisibility(View.GONE);
                holder.quantityTV.setVisibility(View.VISIBLE);
                holder.mrpTV.setVisibility(View.VISIBLE);
                holder.totalTV.setVisibility(View.VISIBLE);
                holder.totalBreakupTV.setVisibility(View.VISIBLE);
            };
            // The listener is set on every row, but the button is visible only on prescription
            // rows. wishlistImg is read at click time, so a missing key only prints a stack trace
            // and no popup appears.
            holder.viewPrescriptionBT.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                WishlistAdapter.billPhotoPopup billPopup = new WishlistAdapter.billPhotoPopup(
                                        mStub.getString("wishlistImg")
                                );
                                billPopup.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mData.length();
    }

    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * True only when product_code equals "prescription" ignoring case; a missing product_code key
     * gives false.
     */
    private boolean hasImage(JSONObject stub) {
        try {
            return (stub.getString("product_code").compareToIgnoreCase("prescription") == 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A dialog that shows one remote image with a loading spinner and a close icon; its confirm
     * button is hidden.
     */
    public class billPhotoPopup extends Dialog implements
            android.view.View.OnClickListener {

        private Dialog d;
        private ImageView invoiceIV;
        private ImageView closeIV;
        private Button confirmBillBT;
        private String url;

        public billPhotoPopup(String imgUrl) {
            // The owner comes from ViewWishlist's singleton fragment activity rather than the
            // adapter's context, so that fragment must be attached when the popup is built.
            super(ViewWishlist.getInstance().getActivity());
            url = imgUrl;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Android requires requestWindowFeature to run before setContentView, or it throws at
            // runtime.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.delivery_invoice_photo);
            invoiceIV = findViewById(R.id.billIV);
            closeIV = findViewById(R.id.closeIV);
            final SpinKitView spin_kit = findViewById(R.id.spin_kit);
            confirmBillBT = findViewById(R.id.confirmBillBT);

            spin_kit.setVisibility(View.VISIBLE);

            closeIV.setOnClickListener(this);
            confirmBillBT.setOnClickListener(this);
            // The confirm button gets the click listener, but onClick acts only on the close icon.
            confirmBillBT.setVisibility(View.GONE);
            try {
                // Both callbacks hide the spinner, so it stops after a failed load as well. If the
                // load call throws IllegalArgumentException, the exception is printed and the
                // spinner stays visible.
                Picasso.get().load(url).into(invoiceIV, new Callback() {
                    @Override
                    public void onSuccess() {
                        spin_kit.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        spin_kit.setVisibility(View.GONE);
                    }
                });
            } catch(IllegalArgumentException iae) {
                iae.printStackTrace();
            }


        }

        @Override
        public void onClick(View v) {
            // Only the close icon dismisses the dialog; clicks from any other view are ignored.
            if (v.getId() == R.id.closeIV) {
                dismiss();
            }
        }
    }

}
