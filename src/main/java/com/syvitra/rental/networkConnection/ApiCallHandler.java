/*
 * Sends form-encoded POST requests through the application's shared Volley queue and reports each
 * result to one ApiResponseListener. The caller passes a URL, a map of form fields and a
 * requestMethodName. That name travels with the request and comes back in onResponse or onError,
 * so a single listener can tell apart several calls it started.
 */
package com.syvitra.rental.networkConnection;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvitra.SyvitraApplication;

import java.util.HashMap;
import java.util.Map;

public class ApiCallHandler {
    /**
     * Receives every success and error from requests made by this handler; it is set once in
     * either constructor.
     */
    private ApiResponseListener mResponseListener;
    private Context context;
    private static String TAG = "ApiCallHandler";

    public ApiCallHandler(ApiResponseListener mResponseListener) {
        this.mResponseListener = mResponseListener;
    }
    public ApiCallHandler(Context context,ApiResponseListener mResponseListener) {
        this.mResponseListener = mResponseListener;
        this.context=context;
    }

    /**
     * Returns at once; the result arrives later through the listener, together with the same
     * requestMethodName.
     */
    public void postRequest(final String url, final HashMap<String, String> data,
                            final String requestMethodName) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the method name, form data and URL, then hands the raw response
                        // string, unparsed, to the listener.
                        Log.d(TAG,"*****"+requestMethodName+"******************"+String.valueOf(data) + "*********"+url+"********************************************************");
                        Log.d(TAG,response);
                        mResponseListener.onResponse(response,requestMethodName);
                    }
                },
                new Response.ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "##################Error##########Error#####s#######  " + requestMethodName + "  ############# " + String.valueOf(data) + "  "+url+" ############################### ## ######");
                        Log.d(TAG, "Error->" + error.toString());
                        Log.d(TAG, "Error->" + error.networkResponse);
                        // Only the error's text is passed on; the status code and body in
                        // networkResponse are logged but not forwarded.
                        mResponseListener.onError(error.toString(),requestMethodName);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Log.d(TAG, "" + String.valueOf(data));
                // Volley encodes these entries as the form body of the POST.
                return data;
            }

            @Override
            public Request<?> setRetryPolicy(RetryPolicy arg0) {

                // the given policy is ignored; always 25 seconds with 2 retries
                int socketTimeout = 25000;
                // With two retries, the request is tried up to three times before onErrorResponse
                // runs.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1f);
                return super.setRetryPolicy(policy);
            }
        };


        SyvitraApplication.getInstance().addToRequestQueue(postRequest,
                requestMethodName);

    }
}
