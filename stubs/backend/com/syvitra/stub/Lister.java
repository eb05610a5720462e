package com.syvitra.stub;

import java.util.Map;

/** Stand-in backend paths of vehicle owners (listers) and hubs: vehicles, listings, slots, handovers. */
final class Lister {

    static void register(Map<String, Backend.Handler> paths) {
    }
}
