package com.syvitra.stub;

import java.util.Map;

/** Stand-in backend paths of promotions: notifications, free rides, coupons, offers. */
final class Promotions {

    static void register(Map<String, Backend.Handler> paths) {
    }
}
