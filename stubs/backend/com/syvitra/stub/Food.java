package com.syvitra.stub;

import java.util.Map;

/** Stand-in backend paths of food orders: menus, carts, tracking, invoices. */
final class Food {

    static void register(Map<String, Backend.Handler> paths) {
    }
}
