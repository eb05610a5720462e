/*
 * Passes the offer data behind the tapped banner.
 */
package com.syvitra.interfaces;

import com.syvitra.DataModels.SyvitraOfferData;

/**
 * Called when an offer banner is tapped.
 */
public interface SyvitraOfferBannerClickListener {
    void onBannerClick(SyvitraOfferData offerData);
}
