/*
 * Receives the whole updated selection object after any quantity change.
 */
package com.syvitra.interfaces;

import com.syvitra.DataModels.FoodMenuSelectionData;

/**
 * Receives the updated selection and totals after a menu item's quantity changes.
 */
public interface FoodMenuSelectionListener {
    void onMenuUpdate(FoodMenuSelectionData foodMenuSelectionData);
}
