/*
 * Wraps Volley string requests so a caller passes a URL, parameters and a name, and gets the
 * server's raw text back through one ApiResponseListener. Each method builds a StringRequest whose
 * callbacks log and then call onResponse or onError with that same name, which lets one listener
 * tell replies from several calls apart. Requests are queued through the application singleton, so
 * results arrive later, after the method has returned. The variants differ in HTTP method, in
 * where the parameters go (form body or query string) and in the fixed retry policy set by
 * overriding setRetryPolicy.
 */
package com.syvitra.NetworkConnect;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvitra.SyvitraApplication;
import com.syvitra.interfaces.ApiResponseListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApiCallHandler {

    private static String TAG="ApiCallHandler";

    /**
     * Every response and error from this handler goes to this single listener. Both constructors
     * set it.
     */
    private ApiResponseListener mResponseListener;
    private Context context;

    /**
     * Leaves context null. Only the two-argument constructor stores one.
     */
    public ApiCallHandler(ApiResponseListener responseListener){
        mResponseListener = responseListener;
    }

    public ApiCallHandler(Context context,ApiResponseListener responseListener){
        mResponseListener = responseListener;
        this.context=context;
    }
    /**
     * Sends data as form parameters in a POST body, which Volley URL-encodes from getParams. The
     * map is read when Volley sends the request, not at this call, so changes the caller makes to
     * it before dispatch are included.
     */
    public void postRequest(final String url, final HashMap<String, String> data, final String requestMethodName){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("postRequest", "*****"+requestMethodName+"******************"+data+"*********"+url+"********************************************************");
                        Log.d("postRequest",response);
                        Log.d("postRequest",url);
                        // The name is returned unchanged so the listener can match this reply to
                        // the call that made it.
                        mResponseListener.onResponse(response,requestMethodName);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("postRequest", "##################Error##########Error#####s#######  "+requestMethodName+"  ############# "+data+"  "+url+" ############################### ## ######");

                        Log.d("postRequest", "Error->"+error.toString());
                        Log.d("postRequest", "Error->"+error.networkResponse);
                        // Only the error's string form reaches the listener. The status code and
                        // body in networkResponse, which is null for timeouts and lost
                        // connections, are only logged.
                        mResponseListener.onError(error.toString(),requestMethodName);
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams()throws AuthFailureError
            {
                Log.d(TAG, ""+data);
                return data;
            }
            @Override
            public Request setRetryPolicy(RetryPolicy retryPolicy) {
                return super.setRetryPolicy(new DefaultRetryPolicy(25000, 2, 1.0f));
            }
        };
        SyvitraApplication.getInstance().addToRequestQueue(stringRequest,requestMethodName);
    }

    /**
     * Same as the parameterised postRequest, except for its retry policy. It makes a single
     * attempt with a 180000 ms (3 minute) timeout, so a slow call is never sent a second time and
     * fails only after that wait.
     */
    public void longPostRequest(final String url, final HashMap<String, String> data, final String requestMethodName){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("longPostRequest", "*****"+requestMethodName+"******************"+data+"*********"+url+"********************************************************");
                        Log.d("longPostRequest",response);
                        mResponseListener.onResponse(response,requestMethodName);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("longPostRequest", "##################Error##########Error#####s#######  "+requestMethodName+"  ############# "+data+"  "+url+" ############################### ## ######");

                        Log.d("longPostRequest", "Error->"+error.toString());
                        Log.d("longPostRequest", "Error->"+error.networkResponse);
                        mResponseListener.onError(error.toString(),requestMethodName);
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams()throws AuthFailureError
            {
                Log.d(TAG, ""+data);
                return data;
            }
            @Override
            public Request setRetryPolicy(RetryPolicy retryPolicy) {
                return super.setRetryPolicy(new DefaultRetryPolicy(180000, 0, 1.0f));
            }
        };
        SyvitraApplication.getInstance().addToRequestQueue(stringRequest,requestMethodName);
    }

    /**
     * Puts the parameters into the URL as a query string instead of a body. The first pair is
     * joined with "?" and each later one with "&", so url must not already contain a query. For
     * example, base "u" with {a=1, b=2} gives "u?a=1&b=2", in HashMap iteration order rather than
     * insertion order. Keys and values are appended exactly as given.
     */
    public void getRequest(final String url, final HashMap<String, String> data, final String requestMethodName){
        StringBuilder stringBuilder=new StringBuilder(url);
        Iterator it = data.entrySet().iterator();
        int count=1;
        while (it.hasNext()) {
            HashMap.Entry pair = (HashMap.Entry)it.next();
            if(count==1)
                stringBuilder.append("?"+pair.getKey() + "=" + pair.getValue());
            else
                stringBuilder.append("&"+pair.getKey() + "=" + pair.getValue());
            // Removes each pair as it is appended, which empties the caller's map. Afterwards the
            // map cannot be reused, and the callbacks and getParams log it as {}.
            it.remove();
            count+=1;
        }
        String url1 = stringBuilder.toString();
        Log.d(TAG, "getRequest "+url1);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "*****"+requestMethodName+"******************"+data+"*********"+url+"********************************************************");
                        Log.d(TAG,response);
                        Log.d("getRequest", "*****"+requestMethodName+"******************"+data+"*********"+url+"********************************************************");
                        Log.d("getRequest",response);
                        mResponseListener.onResponse(response,requestMethodName);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("getRequest", "Error->"+error.toString());
                        Log.d(TAG, "##################Error##########Error#####s#######  "+requestMethodName+"  ############# "+data+"  "+url+" ############################### ## ######");
                        Log.d(TAG, "Error->"+error.toString());
                        Log.d(TAG, "Error->"+error.networkResponse);
                        mResponseListener.onError(error.toString(),requestMethodName);
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams()throws AuthFailureError
            {
                Log.d(TAG, ""+data);
                return data;
            }
            @Override
            public Request setRetryPolicy(RetryPolicy retryPolicy) {
                return super.setRetryPolicy(new DefaultRetryPolicy(25000, 2, 1.0f));
            }
        };
        SyvitraApplication.getInstance().addToRequestQueue(stringRequest,requestMethodName);
    }



    /**
     * A POST with no parameters, told apart from the other postRequest by its two arguments. It
     * uses the same 25 s, two-retry policy.
     */
    public void postRequest(final String url, final String methodName){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "***"+url+"***");
                        Log.d(TAG,response);
                        mResponseListener.onResponse(response,methodName);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "#Error#  "+methodName+"  "+url+" ###");
                        Log.d(TAG, "Error->"+error.toString());
                        Log.d(TAG, "Error->"+error.networkResponse);
                        mResponseListener.onError(error.toString(),methodName);
                    }
                }
        ){
            @Override
            public Request setRetryPolicy(RetryPolicy retryPolicy) {
                return super.setRetryPolicy(new DefaultRetryPolicy(25000, 2, 1.0f));
            }

            @Override
            protected Map<String,String> getParams()throws AuthFailureError
            {
                // Returning null makes Volley send the POST with an empty body.
                return null;}
        };
        SyvitraApplication.getInstance().addToRequestQueue(stringRequest,methodName);
    }

}
