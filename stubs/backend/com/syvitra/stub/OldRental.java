package com.syvitra.stub;

import java.util.Map;

/** Stand-in backend paths of the older rental app's screens. */
final class OldRental {

    /**
     * Adds no paths, whereas the backend it stands for serves these screens.
     */
    static void register(Map<String, Backend.Handler> paths) {
    }
}
