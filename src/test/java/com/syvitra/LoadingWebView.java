/*
 * postUrl does its network work on a background thread and hands the result to the main looper, so
 * the WebViewClient gets its callbacks on the main thread. The url and title fields are written in
 * that posted task just before the callbacks. getUrl and getTitle called inside onPageStarted or
 * onPageFinished therefore already return the final page.
 */
package com.syvitra;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test support: a WebView that loads what the app posts (Robolectric's loads nothing). postUrl
 * sends the form over the network (the stand-in, through the same JVM settings the app uses),
 * follows redirects with a GET, and then, on the main looper, does what WebView does when a page
 * has loaded: onPageStarted, the page's URL and title, onPageFinished. It runs no JavaScript.
 */
@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {

    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @RealObject
    private WebView view;
    private String url, title;

    @Implementation
    protected void postUrl(String address, byte[] postData) {
        new Thread(() -> {
            try {
                String at = address;
                byte[] body = postData;
                HttpURLConnection c;
                // Redirects are followed by hand. A 302 gives 302 / 100 == 3 and loops again,
                // while any other code, such as 200, leaves the loop.
                while (true) {
                    c = (HttpURLConnection) new URL(at).openConnection();
                    c.setInstanceFollowRedirects(false);
                    if (body != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        c.getOutputStream().write(body);
                    }
                    if (c.getResponseCode() / 100 != 3) break;
                    // Location is resolved against the current address, so relative targets work.
                    // The body is dropped, so every later hop is a GET.
                    at = new URL(new URL(at), c.getHeaderField("Location")).toString();
                    body = null;
                }
                // Codes of 400 and above are read from the error stream, so an error page still
                // loads with its title.
                InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                String html;
                // The \A delimiter makes the whole body one token, and an empty body gives an
                // empty page.
                try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                    html = s.hasNext() ? s.next() : "";
                }
                Matcher m = TITLE.matcher(html);
                // page is the address after all redirects. The title is the first title element's
                // content, trimmed, or empty if there is none.
                String page = at, pageTitle = m.find() ? m.group(1).trim() : "";
                new Handler(Looper.getMainLooper()).post(() -> {
                    WebViewClient client = getWebViewClient();
                    url = page;
                    title = pageTitle;
                    client.onPageStarted(view, page, null);
                    client.onPageFinished(view, page);
                });
            } catch (Exception e) {
                // Any network failure is rethrown as an AssertionError on this thread.
                throw new AssertionError(e);
            }
        }).start();
    }

    @Implementation
    @Override
    protected String getUrl() {
        return url;
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title;
    }
}
