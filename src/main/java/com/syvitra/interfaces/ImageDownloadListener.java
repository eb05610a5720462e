/*
 * The callback's bitmap can be null, so implementers must check it.
 */
package com.syvitra.interfaces;

import android.graphics.Bitmap;

/**
 * Receives the image ImageDownloadTask fetched, null when the download failed.
 */
public interface ImageDownloadListener {
    void onImageDownload(Bitmap bitmap);
}
