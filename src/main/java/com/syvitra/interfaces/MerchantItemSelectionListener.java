/*
 * Separate callbacks for adding and removing, each given the same product type.
 */
package com.syvitra.interfaces;

import com.syvitra.DataModels.HyperlocalVerticalData;

/**
 * Called when a product is added to or removed from the cart.
 */
public interface MerchantItemSelectionListener {
    void onItemSelected(HyperlocalVerticalData.Product product);

    void onItemRemoved(HyperlocalVerticalData.Product product);
}
