/*
 * Converts a catalogue item between JSON and fields: getJavaData reads an object into a new
 * instance, and getJsonData writes an instance back out under the same keys.
 */
package com.syvitra.DataModels;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperlocalItemData
{
    public boolean isFeatured;
    public String code, category, category_id, brand, name, description, product_image;
    public double price;
    /**
     * Stays -1 when parsing finds no usable quantity value.
     */
    public int quantity = -1;

    public HyperlocalItemData getJavaData(JSONObject json)
    {
        HyperlocalItemData mAssistData = null;
        try
        {
            mAssistData = new HyperlocalItemData();
            mAssistData.isFeatured = json.getBoolean("isFeatured");
            mAssistData.code = json.getString("code");
            mAssistData.category = json.getString("category");
            mAssistData.category_id = json.getString("category_id");
            mAssistData.brand = json.getString("brand");
            mAssistData.name = json.getString("name");
            mAssistData.description = json.getString("description");
            mAssistData.product_image = json.getString("product_image");
            mAssistData.price = json.getDouble("price");
            // Quantity is optional: its own try block stops a missing or bad value from discarding
            // the item, so quantity keeps -1 and the other fields stay set.
            try
            {
                mAssistData.quantity = json.getInt("quantity");
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        return mAssistData;
    }

    /**
     * Serialises the argument, not this. Each field goes under the key getJavaData reads, quantity
     * included even when it is -1; a price that is NaN or infinite makes put throw, and the method
     * then returns null.
     */
    public JSONObject getJsonData(HyperlocalItemData mData)
    {
        JSONObject mAssistData = new JSONObject();
        try
        {
            mAssistData.put("isFeatured", mData.isFeatured);
            mAssistData.put("code", mData.code);
            mAssistData.put("category", mData.category);
            mAssistData.put("category_id", mData.category_id);
            mAssistData.put("brand", mData.brand);
            mAssistData.put("name", mData.name);
            mAssistData.put("description", mData.description);
            mAssistData.put("product_image", mData.product_image);
            mAssistData.put("price", mData.price);
            mAssistData.put("quantity", mData.quantity);
        }catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        return mAssistData;
    }
}
