/*
 * Shows products in a RecyclerView. Each row has the brand, the name, the price of the selected
 * variant, a variant picker and add/plus/minus quantity controls. Quantity lives on the variant
 * objects inside the shared product list, so the holder of that list sees every change. Each
 * change is reported to the selection listener: onItemSelected while the count is at least one,
 * and onItemRemoved when the count drops to zero or another variant is picked. A price of -1 shows
 * an "As Per MRP" label instead of an amount.
 */
package com.syvitra.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.HyperlocalVerticalData;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.interfaces.MerchantItemSelectionListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.MyViewHolder>
{
    private ArrayList<HyperlocalVerticalData.Product> mData;
    private Context mContext;
    /**
     * Sentinel price; a variant priced -1 shows the "As Per MRP" label rather than an amount.
     */
    private final double asPerMrp = -1;
    private MerchantItemSelectionListener merchantItemSelectionListener;

    /**
     * Highest position that setAnimation has slid in; -1 lets position 0 animate first.
     */
    private int lastPosition = -1;

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView productImage;
        TextView brandTV,productTV,costTV, quantityTV;
        TextView variantTV;
        Button addItem,plusBT,minusBT;
        LinearLayout quantityCont;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            productImage = (ImageView)itemView.findViewById(R.id.productImage);
            brandTV = (TextView)itemView.findViewById(R.id.brandName);
            productTV = (TextView)itemView.findViewById(R.id.productName);
            costTV = itemView.findViewById(R.id.mrpTV);
            addItem = (Button)itemView.findViewById(R.id.addToCart);
            plusBT = itemView.findViewById(R.id.plusBT);
            minusBT = itemView.findViewById(R.id.minusBT);
            quantityTV = itemView.findViewById(R.id.quantityTV);
            quantityCont = itemView.findViewById(R.id.quantityCont);
            variantTV = itemView.findViewById(R.id.variantsTV);
        }
    }

    public ProductsAdapter(ArrayList<HyperlocalVerticalData.Product> data, Context context, MerchantItemSelectionListener merchantItemSelectionListener)
    {
        this.mData = data;
        this.mContext = context;
        this.merchantItemSelectionListener = merchantItemSelectionListener;
    }

    /**
     * Returns 0 for even rows and 1 for odd rows. Both types inflate the same layout, so the only
     * effect is that even and odd rows are recycled from separate pools.
     */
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
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hyperlocal_items,parent,false);
        }
        else
        {
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hyperlocal_items,parent,false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        // The span range 0 to 10 covers the whole 10-character label.
        final SpannableString str = new SpannableString("As Per MRP");
        str.setSpan(new RelativeSizeSpan(0.8f), 0,10,0);// set size
        str.setSpan(new ForegroundColorSpan(Color.BLACK), 0,10,0);// set color

        // Binding reads variant index 0 unconditionally, so every product needs at least one
        // variant.
        Log.i("asPerMrp",""+mData.get(position).mVariants.get(0).Price);
        holder.brandTV.setText(mData.get(position).brand_name);
        holder.productTV.setText(mData.get(position).product_name);

        // A real price is shown as the Rs string resource, a space, the price and "/-".
        if(mData.get(position).mVariants.get(0).Price != -1)
        {
            holder.costTV.setText(mContext.getResources().getString(R.string.Rs) + " " + mData.get(position).mVariants.get(0).Price + "/-");
        }
        else
        {
            holder.costTV.setText(str);
        }

        // Both branches show the first variant's description. With a single variant, the compound
        // drawables are also cleared so the text shows no picker drawable.
        if(mData.get(position).mVariants.size()>1)
        {
            holder.variantTV.setText(mData.get(position).mVariants.get(0).variant_description);
        }
        else
        {
            holder.variantTV.setText(mData.get(position).mVariants.get(0).variant_description);
            holder.variantTV.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
        Picasso.get().load(mData.get(position).product_image).into(holder.productImage);
        // Every bind resets the selection to the first variant, so a variant picked from the popup
        // is not kept once the row is rebound.
        mData.get(position).selectedVariant = mData.get(position).mVariants.get(0);
        // A positive quantity shows the counter and a green box around the image. Zero shows the
        // add button and a transparent background.
        if(mData.get(position).selectedVariant != null && mData.get(position).selectedVariant.quantity > 0)
        {
            // INVISIBLE rather than GONE keeps the add button's space reserved while the counter
            // is shown.
            holder.addItem.setVisibility(View.INVISIBLE);
            holder.quantityCont.setVisibility(View.VISIBLE);
            holder.quantityTV.setText(""+mData.get(position).selectedVariant.quantity);
            GlobalMethods.setBackground(mContext,R.drawable.bg_box_green,holder.productImage);
        }
        else
        {
            holder.addItem.setVisibility(View.VISIBLE);
            holder.quantityCont.setVisibility(View.GONE);
            GlobalMethods.setBackground(mContext,R.color.transparent,holder.productImage);
        }

        holder.variantTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The popup opens only when there is a choice to make. Its items are titled with
                // the variant descriptions in list order.
                if(mData.get(position).mVariants.size()>1)
                {
                    PopupMenu menu = new PopupMenu(mContext,holder.variantTV);
                    for(int i=0; i<mData.get(position).mVariants.size(); i++)
                    {
                        menu.getMenu().add(mData.get(position).mVariants.get(i).variant_description);
                    }

                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem)
                        {
                            holder.variantTV.setText(menuItem.getTitle());
                            // Finds the tapped variant by matching its title without regard to
                            // case. If two descriptions are equal, the first one wins.
                            int selectedVariant = getSelectedVariantIndex(menuItem,mData.get(position).mVariants);
                            Log.i("onMenuItemClick",""+selectedVariant);
                            if(mData.get(position).mVariants.get(selectedVariant).Price != -1)
                            {
                                holder.costTV.setText(mContext.getResources().getString(R.string.Rs) + " " + mData.get(position).mVariants.get(selectedVariant).Price + "/-");
                            }
                            else
                            {
                                holder.costTV.setText(str);
                            }
                            // Switching variant zeroes the new variant's quantity and puts the add
                            // button back. onItemRemoved then tells the listener to drop the
                            // product from the selection.
                            mData.get(position).selectedVariant = mData.get(position).mVariants.get(selectedVariant);
                            mData.get(position).selectedVariant.quantity = 0;
                            holder.quantityCont.setVisibility(View.GONE);
                            holder.addItem.setVisibility(View.VISIBLE);
                            merchantItemSelectionListener.onItemRemoved(mData.get(position));
                            return true;
                        }
                    });
                    menu.show();
                }
            }
        });

        // The first add sets the selected variant's quantity to 1 and swaps the add button for the
        // counter.
        holder.addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.addItem.setVisibility(View.INVISIBLE);
                holder.quantityCont.setVisibility(View.VISIBLE);
                holder.quantityTV.setText(""+1);
                Log.i("quant",""+"1st add "+1);
                mData.get(position).selectedVariant.quantity = 1;
                merchantItemSelectionListener.onItemSelected(mData.get(position));
            }
        });

        holder.plusBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Increments the count, for example from 2 to 3, updates both the label and the
                // model, and then reports the product again with the new count.
                String quantity = (mData.get(position).selectedVariant.quantity+1)+"";
                int quan = mData.get(position).selectedVariant.quantity+1;
                holder.quantityTV.setText(quantity);
                Log.i("quant",""+"add "+quan);
                mData.get(position).selectedVariant.quantity = quan;
                merchantItemSelectionListener.onItemSelected(mData.get(position));
            }
        });

        holder.minusBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Decrements the count but clamps it at zero. For example, 3 becomes 2 and is
                // reported as selected, while 1 becomes 0 and the row reverts to its add state.
                String quantity = (mData.get(position).selectedVariant.quantity-1)+"";
                int quan = mData.get(position).selectedVariant.quantity-1;
                if(quan <= 0)
                {
                    quantity = 0+"";
                    quan = 0;
                }
                holder.quantityTV.setText(quantity);
                mData.get(position).selectedVariant.quantity = quan;

                if(quan<=0)
                {
                    // The variant text is made visible again only when the product has more than
                    // one variant.
                    if(mData.get(position).mVariants.size()>1)
                    {
                        holder.variantTV.setVisibility(View.VISIBLE);
                    }

                    GlobalMethods.setBackground(mContext,R.color.transparent,holder.productImage);
                    holder.addItem.setVisibility(View.VISIBLE);
                    holder.quantityCont.setVisibility(View.GONE);
                    merchantItemSelectionListener.onItemRemoved(mData.get(position));
                    Log.i("quant",""+"removed "+quan);
                }
                else
                {
                    merchantItemSelectionListener.onItemSelected(mData.get(position));
                    Log.i("quant",""+"minus "+quan);
                }
            }
        });
    }

    /**
     * Returns the index of the first variant whose description equals the menu item title,
     * ignoring case, or -1 when none matches.
     */
    private int getSelectedVariantIndex(MenuItem menuItem, ArrayList<HyperlocalVerticalData.Variant> mVariants)
    {
        for(int i=0; i<mVariants.size(); i++)
        {
            if(mVariants.get(i).variant_description.compareToIgnoreCase(menuItem.getTitle().toString()) == 0)
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount()
    {
        Log.i("getItemCount","ProductsAdapter "+mData.size());
        return mData.size();
    }

    /**
     * Slides a row in only at a position beyond any animated before, so scrolling back up does not
     * replay the animation.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
