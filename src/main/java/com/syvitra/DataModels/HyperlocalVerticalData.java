/*
 * Parses a four-level catalogue tree from JSON: a vertical holds categories, a category holds
 * sub-categories, a sub-category holds products, and a product holds variants. Each level fills
 * its own fields, then walks its child array, making a new child object per element and appending
 * what that child's parser returns. The vertical, category, sub-category and product parsers write
 * into the receiver and return it, so they are meant for a fresh instance; Variant alone builds a
 * separate object. A failure returns null from that level only, and the parent still appends it.
 */
package com.syvitra.DataModels;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HyperlocalVerticalData
{
    public String code = "";
    public String name = "";
    public String image = "";
    /**
     * The constructor makes this list empty, so parsing can append without a null check.
     */
    public ArrayList<Category> mCategoryAL;

    public HyperlocalVerticalData()
    {
        code = "";
        name = "";
        image = "";
        mCategoryAL = new ArrayList<>();
    }

    /**
     * Fills this instance and returns it, or null when a vertical key or the categories array is
     * missing. Categories are appended, so a second call on the same object doubles the list; on
     * failure, fields and categories already set remain on this object.
     */
    public HyperlocalVerticalData getJavaObject (JSONObject json)
    {
        HyperlocalVerticalData mAssistData = null;
        try
        {
            mAssistData = this;
            mAssistData.code = json.getString("vertical_code");
            mAssistData.name = json.getString("vertical_name");
            mAssistData.image = json.getString("vertical_image");
            JSONArray levelArray = json.getJSONArray("categories");
            // Logs the raw categories array text before it is parsed.
            Log.i("HyperlocalVerticalData", ""+levelArray.toString());
            for (int i=0; i<levelArray.length(); i++)
            {
                JSONObject obj = levelArray.getJSONObject(i);
                // A category that fails to parse yields null, which is still appended, so readers
                // of mCategoryAL can meet null entries.
                Category mCategory = new Category().getJavaObject(obj);
                mAssistData.mCategoryAL.add(mCategory);
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        return mAssistData;
    }

    /**
     * One category node; isSelected is not read from JSON and stays false until changed elsewhere.
     */
    public static class Category
    {
        public String code;
        public String name;
        public String image;
        public ArrayList<SubCategory> mSubCategoryAL;
        public boolean isSelected = false;

        public Category()
        {
            this.mSubCategoryAL = new ArrayList<>();
        }

        /**
         * Sets this object's code, name and image from the category_ keys, then appends one
         * SubCategory per element of sub_categories, null results included; a missing key returns
         * null.
         */
        public Category getJavaObject (JSONObject json)
        {
            Category mAssistData = null;
            try
            {
                mAssistData = this;
                mAssistData.code = json.getString("category_code");
                mAssistData.name = json.getString("category_name");
                mAssistData.image = json.getString("category_image");
                JSONArray levelArray = json.getJSONArray("sub_categories");
                for (int i=0; i<levelArray.length(); i++)
                {
                    JSONObject obj = levelArray.getJSONObject(i);
                    SubCategory mSubCategory = new SubCategory().getJavaObject(obj);
                    mAssistData.mSubCategoryAL.add(mSubCategory);
                }
            }catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
            return mAssistData;
        }
    }

    public static class SubCategory
    {
        public String code;
        public String name;
        public String image;
        public ArrayList<Product> mProductAL;
        public boolean isSelected = false;

        public SubCategory()
        {
            this.mProductAL = new ArrayList<>();
        }

        /**
         * Reads the sub_category_ keys into this object and appends one Product per element of
         * products, returning this, or null on a missing key.
         */
        public SubCategory getJavaObject (JSONObject json)
        {
            SubCategory mAssistData = null;
            try
            {
                mAssistData = this;
                mAssistData.code = json.getString("sub_category_code");
                mAssistData.name = json.getString("sub_category_name");
                mAssistData.image = json.getString("sub_category_image");
                JSONArray levelArray = json.getJSONArray("products");
                for (int i=0; i<levelArray.length(); i++)
                {
                    JSONObject obj = levelArray.getJSONObject(i);
                    Product mProduct = new Product().getJavaObject(obj);
                    mAssistData.mProductAL.add(mProduct);
                }
            }catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
            return mAssistData;
        }
    }

    /**
     * One product with its variants; isFeatured, isFromSelectedVertical and selectedVariant are
     * set by neither parser, so they keep false, 0 and the empty Variant from the constructor.
     */
    public static class Product
    {
        public String product_code;
        public String brand_name;
        public String product_name;
        public String description;
        public String product_image;
        public String key_words;
        public int isFromSelectedVertical = 0;
        public boolean isFeatured;
        public ArrayList<Variant> mVariants;
        public Variant selectedVariant;

        public Product()
        {
            isFromSelectedVertical = 0;
            mVariants = new ArrayList<>();
            selectedVariant = new Variant();
        }

        /**
         * Fills this product from one JSON object: the text fields, then one Variant per element
         * of the Variants array, with a capital V. A missing text key or array returns null.
         */
        public Product getJavaObject(JSONObject json)
        {
            Product mAssistData = null;
            try {
                mAssistData = this;
                mAssistData.product_code = json.getString("product_code");
                mAssistData.brand_name = json.getString("brand_name");
                mAssistData.product_name = json.getString("product_name");
                mAssistData.description = json.getString("description");
                mAssistData.product_image = json.getString("product_image");
                mAssistData.description = json.getString("description");
                mAssistData.product_image = json.getString("product_image");
                mAssistData.key_words = json.getString("key_words");
                JSONArray levelArray1 = json.getJSONArray("Variants");
                for (int i = 0; i < levelArray1.length(); i++) {
                    JSONObject obj1 = levelArray1.getJSONObject(i);
                    // Variant.getJavaObject returns a new object, so the temporary Variant only
                    // serves to call it; a null from a bad variant is still appended.
                    Variant mVariant = new Variant().getJavaObject(obj1);
                    mAssistData.mVariants.add(mVariant);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return mAssistData;
        }

        /**
         * Parses a JSON array text into this single product. Each element overwrites the text
         * fields, so the last element wins, while variants from every element pile up in
         * mVariants: two products with 2 and 3 variants leave the second product's code and name
         * with 5 variants. Malformed text or a missing key returns null.
         */
        public Product getJavaObject1(String response)
        {
            Product mAssistData = this;
            try
            {
                JSONArray array = new JSONArray(response);
                for (int i=0; i<array.length(); i++)
                {
                    JSONObject json = array.getJSONObject(i);
                    mAssistData.product_code = json.getString("product_code");
                    mAssistData.brand_name = json.getString("brand_name");
                    mAssistData.product_name = json.getString("product_name");
                    mAssistData.description = json.getString("description");
                    mAssistData.product_image = json.getString("product_image");
                    mAssistData.description = json.getString("description");
                    mAssistData.product_image = json.getString("product_image");
                    mAssistData.key_words = json.getString("key_words");
                    JSONArray levelArray1 = json.getJSONArray("Variants");
                    for (int j=0; j<levelArray1.length(); j++)
                    {
                        JSONObject obj1 = levelArray1.getJSONObject(j);
                        Variant mVariant = new Variant().getJavaObject(obj1);
                        mAssistData.mVariants.add(mVariant);
                    }
                }
            }catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
            return mAssistData;
        }
    }

    /**
     * A priced option of a product; quantity is never read from JSON and stays 0.
     */
    public static class Variant {
        public String variant_code;
        public String variant_description = "";
        public double Price;
        public int quantity;

        /**
         * Builds a new Variant instead of filling this one; variant_code and variant_description
         * are required, and either one missing returns null.
         */
        public Variant getJavaObject(JSONObject json) {
            Variant mAssistData = new Variant();
            try {
                mAssistData.variant_code = json.getString("variant_code");
                mAssistData.variant_description = json.getString("variant_description");
                try
                {
                    mAssistData.Price = json.getDouble("Price");
                }catch (JSONException e)
                {
                    // A missing or non-numeric Price becomes -1 while the variant is still
                    // returned, so here -1 means no price was given.
                    mAssistData.Price = -1;
                }
                return mAssistData;
            }catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
