/*
 * Parses a merchant product and its priced variants from JSON. getJavaData builds a new product
 * and, for each element of the Variants array, has a fresh Variants object parse it and appends
 * the result.
 */
package com.syvitra.DataModels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantMenuItemData
{
    public String product_code;
    public String brand_name;
    public String product_name;
    public String description;
    public String product_image;
    public String key_words;
    public boolean isFeatured;
    public ArrayList<Variants> mVariants = new ArrayList<>();
    /**
     * Not set by parsing; stays null until a variant is chosen elsewhere.
     */
    public Variants selectedVariant = null;

    /**
     * Returns a new object, never this; key_words and isFeatured are not read here and keep null
     * and false. A missing key or Variants array returns null.
     */
    public MerchantMenuItemData getJavaData(JSONObject json)
    {
        MerchantMenuItemData mAssistData = null;
        try
        {
            mAssistData = new MerchantMenuItemData();
            mAssistData.product_code = json.getString("product_code");
            mAssistData.brand_name = json.getString("brand_name");
            mAssistData.product_name = json.getString("product_name");
            mAssistData.description = json.getString("description");
            mAssistData.product_image = json.getString("product_image");
            mAssistData.description = json.getString("description");
            mAssistData.product_image = json.getString("product_image");
            mAssistData.mVariants = new ArrayList<>();
            JSONArray levelArray1 = json.getJSONArray("Variants");
            for (int i=0; i<levelArray1.length(); i++)
            {
                JSONObject obj1 = levelArray1.getJSONObject(i);
                MerchantMenuItemData.Variants mVariant = new MerchantMenuItemData.Variants();
                // A variant without a numeric Price comes back as null and is still appended, so
                // mVariants can hold null entries.
                mAssistData.mVariants.add(mVariant.getJavaObject(obj1));
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        return mAssistData;
    }

    public static class Variants
    {
        public String variant_code;
        public String variant_description;
        public double Price;
        public int quantity;

        /**
         * Builds and returns a new Variants, not this. All three keys are required, unlike
         * HyperlocalVerticalData.Variant, which falls back to -1 for a missing Price; quantity is
         * never read and stays 0.
         */
        public Variants getJavaObject(JSONObject json)
        {
            MerchantMenuItemData.Variants mAssistData = new MerchantMenuItemData.Variants();
            try
            {
                mAssistData.variant_code = json.getString("variant_code");
                mAssistData.variant_description = json.getString("variant_description");
                mAssistData.Price = json.getDouble("Price");
                return mAssistData;
            } catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
        }
    }
}
