/*
 * Selecting passes the sub-category object. Unselecting the category passes nothing.
 */
package com.syvitra.interfaces;

import com.syvitra.DataModels.HyperlocalVerticalData;

/**
 * Called when a sub-category is tapped, or the parent category row to unselect it.
 */
public interface SubCategorySelectionEventListener {
    void onSubCategorySelected(HyperlocalVerticalData.SubCategory subCategory);

    void onCategoryUnSelected();
}
