/*
 * Supplies the dropdown rows of a merchant autocomplete as an ArrayAdapter over an Object array
 * whose items are POI_Data. getView reuses or inflates a row, reads the item through getItem, and
 * fills in the name, distance and icon. The icon comes from pinURL through Picasso when hasLogo is
 * set, or otherwise from the category table in setBackground. One special id switches the row to a
 * logo-on-blue look. Any exception while filling a row is logged, and the view is still returned.
 */
package com.syvitra.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitra.DataModels.POI_Data;
import com.syvitra.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class MerchantSuggestionsAdapter extends ArrayAdapter<Object> {

    private static final String TAG = "AutocompleteCustomArrayAdapter.java";

    // This is the custom property
    private Object data[] = null;

    private Context mContext;

    /**
     * @param mContext the context from calling activity
     * @param data     the object that has all data
     */
    public MerchantSuggestionsAdapter(final Context mContext, final Object data[]) {
        // ArrayAdapter wraps the array as its backing list, which getItem, getCount and filtering
        // all work from.
        super(mContext, R.layout.row_autocomplete_adapter, data);

        this.mContext = mContext;
        this.data = data;
        // data must be non-null here, because its length is read for the log.
        Log.i("mDataLength", data.length + "");
    }


    @Override
    public View getView(final int position, View itemView, final ViewGroup parent) {
        Log.i("mDataLength", "getView");

        try {

            if (itemView == null) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_autocomplete_adapter, parent, false);
            }

            // Use the data from the feed instead of just the text from the textview; getItem follows the filter
            POI_Data input = (POI_Data) getItem(position);

            // headerTV, distanceTV and categoryImage are instance fields reassigned on every
            // getView call, so they only refer to the row being filled during that call.
            headerTV = (TextView) itemView.findViewById(R.id.headerTV);
            headerTV.setText(input.poi_name);
            headerTV.setTextColor(Color.WHITE);


            distanceTV = (TextView) itemView.findViewById(R.id.descriptionTV);
            // For example, a Distance of 1.5 reads Distance: 1.5 KM.
            distanceTV.setText("Distance: " + input.Distance + " KM");
            distanceTV.setTextColor(Color.WHITE);


            categoryImage = (ImageView) itemView.findViewById(R.id.categoryImage);

            if (input.hasLogo) {
                Log.i("pinURL", input.pinURL + "");
                // NO_CACHE makes Picasso skip its disk and HTTP cache lookup, so the logo is
                // fetched over the network each time the row is filled.
                Picasso.get().load(input.pinURL)
                        .networkPolicy(NetworkPolicy.NO_CACHE).into(categoryImage);
            } else {
                // Without a logo, the icon drawable is chosen from the merchant's CategoryID.
                setBackground(categoryImage, input.CategoryID);
            }
            // poi_id must not be null. An entry with id "-100" hides the distance and shows the
            // app logo on a blue background; other entries get the row's own look back.
            if (input.poi_id.compareToIgnoreCase("-100") == 0) {
                distanceTV.setVisibility(View.GONE);
                categoryImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo));
                itemView.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            } else {
                // Visibility and the dark background are set explicitly because a reused itemView
                // may come from a special row that hid the distance and turned blue.
                distanceTV.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.parseColor("#333333"));
            }

            // The POI_Data is stored as the row's tag so that code holding the view can get the
            // item back.
            itemView.setTag(input);
            Log.i("mDataLength", "Print!");
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Log.i("mDataLength", "NullPointerException!");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("mDataLength", "Exception!");
        }
        // Return the completed view to render on screen
        return itemView;
    }

    @Override
    public int getCount() {

        // Delegates to ArrayAdapter, whose count reflects the items left after the current filter.
        int count = super.getCount();
        return count;
    }

    private TextView headerTV, distanceTV;
    private ImageView categoryImage;

    private void setBackground(ImageView imageView, int categoryID) {
        // ic_medical is the default, so any id outside the listed ones, for example 150, also
        // shows it; id 100 maps to it explicitly.
        Drawable resImg = mContext.getResources().getDrawable(R.drawable.ic_medical);

        if (categoryID == 100) {
            resImg = mContext.getResources().getDrawable(R.drawable.ic_medical);
        } else if (categoryID == 101) {
            resImg = mContext.getResources().getDrawable(R.drawable.ic_food);
        } else if (categoryID == 102) {
            resImg = mContext.getResources().getDrawable(R.drawable.ic_grocery);
        } else if (categoryID == 103) {
            resImg = mContext.getResources().getDrawable(R.drawable.ic_stationary);
        } else if (categoryID == 104) {
            resImg = mContext.getResources().getDrawable(R.drawable.ic_dairy);
        } else if (categoryID == 105) {
            resImg = mContext.getResources().getDrawable(R.drawable.ic_others);
        } else if (categoryID == 199) {
            resImg = mContext.getResources().getDrawable(R.drawable.ic_local_thela);
        } else if (categoryID == 200) {
            resImg = mContext.getResources().getDrawable(R.drawable.ic_tea);
        } else if (categoryID == 201) {
            resImg = mContext.getResources().getDrawable(R.drawable.ic_omlet);
        } else if (categoryID == 202) {
            resImg = mContext.getResources().getDrawable(R.drawable.ic_maggi);
        }

        imageView.setImageDrawable(resImg);
    }
}
