/*
 * Passes the tapped category object of the merchant catalogue.
 */
package com.syvitra.interfaces;

import com.syvitra.DataModels.HyperlocalVerticalData;

/**
 * Called when a category of a merchant's catalogue is tapped.
 */
public interface CategorySelectionEventListener {
    void onCategorySelected(HyperlocalVerticalData.Category category);
}
