package com.syvitra.stub;

import java.util.Map;

/** Stand-in backend paths of profile, KYC uploads and history. */
final class Profile {

    static void register(Map<String, Backend.Handler> paths) {
    }
}
