/*
 * Two callbacks with no data for list paging, and one that passes the chosen merchant.
 */
package com.syvitra.interfaces;

import com.syvitra.DataModels.POI_Data;

/**
 * Receives the taps of the merchant lists: show more, show fewer, or a merchant picked.
 */
public interface MerchantSelectionEventListener {
    void onLoadMore();

    void onCollapse();

    void onMerchantSelected(POI_Data merchant);
}
