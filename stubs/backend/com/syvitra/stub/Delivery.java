package com.syvitra.stub;

import java.util.Map;

/** Stand-in backend paths of hyperlocal delivery: merchants, catalogues, carts, bookings, tracking, bills. */
final class Delivery {

    static void register(Map<String, Backend.Handler> paths) {
    }
}
