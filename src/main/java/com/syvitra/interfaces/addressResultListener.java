package com.syvitra.interfaces;

/**
 * The rental addressResultListener under this package's name; AddressFinder reports the address text to it.
 */
public interface addressResultListener extends com.syvitra.rental.Google.addressResultListener {
}
