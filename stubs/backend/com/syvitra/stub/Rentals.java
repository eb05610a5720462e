package com.syvitra.stub;

import java.util.Map;

/** Stand-in backend paths of vehicle rental: search, booking, pickup, ride, return. */
final class Rentals {

    static void register(Map<String, Backend.Handler> paths) {
    }
}
