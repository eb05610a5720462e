/*
 * Downloads one image in an AsyncTask background thread, decodes it into a Bitmap, and passes it
 * to the listener on the main thread in onPostExecute. A static counter tracks tasks created but
 * not yet finished, for logging only.
 */
package com.syvitra.Utills;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.syvitra.interfaces.ImageDownloadListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ImageDownloadTask extends AsyncTask<List<String>, Void, String> {

    private Context mContext;
    private String Url;
    Bitmap myBitmap;
    private static int count = 0;
    private ImageDownloadListener mImageDownloadListener;

    public ImageDownloadTask(Context mContext, String Url, ImageDownloadListener mImageDownloadListener) {
        this.mContext = mContext;
        this.Url = Url;
        this.mImageDownloadListener = mImageDownloadListener;
        count++;
        Log.i("ImageDownloadTask", "count: " + count);
    }

    @Override
    protected String doInBackground(List<String>... params) {
        try {
            URL url = new URL(Url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            return "1";
        } catch (IOException e) {
            // Log exception
            Log.i("ImageDownloadTask", "err: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        count--;
        Log.i("ImageDownloadTask", "count: " + count);
        // myBitmap is null when the download failed or decodeStream could not decode the data, so
        // the listener must accept null.
        mImageDownloadListener.onImageDownload(myBitmap);
    }
}
