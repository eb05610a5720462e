package com.syvitra.stub;

import java.util.Map;

/** Stand-in backend paths of payments: wallet, card payment host, transactions. */
final class Payments {

    static void register(Map<String, Backend.Handler> paths) {
    }
}
