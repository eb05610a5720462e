package com.syvitra.stub;

import java.util.Map;

/** Stand-in backend paths of concierge pick and drop: estimate, booking, tracking, invoices. */
final class Concierge {

    static void register(Map<String, Backend.Handler> paths) {
    }
}
