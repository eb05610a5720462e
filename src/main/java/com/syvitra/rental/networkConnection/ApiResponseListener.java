/*
 * A callback pair that receives either a raw response or error text, together with its request
 * name.
 */
package com.syvitra.rental.networkConnection;

public interface ApiResponseListener {

    public void onResponse(String response,String requestMethodName);
    public void onError(String error,String requestMethodName);
}
