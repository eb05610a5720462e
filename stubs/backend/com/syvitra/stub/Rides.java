package com.syvitra.stub;

import java.util.Map;

/** Stand-in backend paths of rides: booking, rider allotment, status, cancel, rating. */
final class Rides {

    static void register(Map<String, Backend.Handler> paths) {
    }
}
