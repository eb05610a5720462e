/*
 * Holds process-wide networking state: a static reference to the running Application, one lazily
 * built Volley RequestQueue, and one ImageLoader that shares that same queue.
 */
package com.syvitra;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application class named in the manifest. It owns the one Volley queue that every request
 * goes through, and the ImageLoader used by the network image views.
 */
public class SyvitraApplication extends Application {

    private static SyvitraApplication mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs, so it cannot be relied on before the
        // application is created.
        mInstance = this;
    }

    public static synchronized SyvitraApplication getInstance() {
        return mInstance;
    }

    /**
     * Created on first use, so a request made before anything else still gets the queue.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Uses the application context so the queue keeps no reference to any activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Keeps up to 20 decoded bitmaps in memory, keyed by url and size.
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // An LruCache without a sizeOf override counts entries, so 20 is a number of
                // bitmaps, not bytes. The least recently used bitmap is evicted first.
                private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * The tag is the caller's method name (or "ImageLoader" for image requests).
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // Volley can later cancel every request that shares this tag.
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
