package com.syvitra.fragments.Menu;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Test support: a WebView whose loadUrl fetches the page (an app asset or the stand-in) and tells its client it finished. */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

    static final String ASSETS = "file:///android_asset/";
    @RealObject
    private WebView view;
    private String html;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Calling super keeps ShadowWebView's own record of the loaded URL.
        super.loadUrl(url);
        new Thread(() -> {
            try (InputStream in = url.startsWith(ASSETS)
                    ? RuntimeEnvironment.getApplication().getAssets().open(url.substring(ASSETS.length()))
                    : new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // The "\A" delimiter makes next() return the whole stream as one token; an empty
                // stream has no token, so it yields an empty page.
                String page = s.hasNext() ? s.next() : "";
                // The text and the client callback are set on the main looper, where the WebView
                // client is called and where tests idle.
                new Handler(Looper.getMainLooper()).post(() -> {
                    html = page;
                    getWebViewClient().onPageFinished(view, url);
                });
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start();
    }

    /** The page's text once loaded, else null. */
    static String html(WebView v) {
        return ((PageWebView) org.robolectric.shadow.api.Shadow.extract(v)).html;
    }
}
