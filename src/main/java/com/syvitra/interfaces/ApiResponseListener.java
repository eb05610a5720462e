package com.syvitra.interfaces;

/**
 * The rental ApiResponseListener under this package's name, so both kinds of listener are one type.
 */
public interface ApiResponseListener extends com.syvitra.rental.networkConnection.ApiResponseListener {
}
