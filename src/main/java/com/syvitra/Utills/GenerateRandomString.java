/*
 * Builds random codes from a lowercase letter pool and a digit pool, each character drawn with one
 * shared java.util.Random held in a mutable static field. Every letter comes before every digit:
 * length 6 gives three letters, then three digits.
 */
package com.syvitra.Utills;

import java.util.Random;

public class GenerateRandomString {
    public static final String DATA1 = "abcdefghjklmnopqrstuvwxyz";
    public static final String DATA2 = "0123456789";
    public static Random RANDOM = new Random();

    // Half letters followed by half digits; an odd length yields length - 1 characters.
    public static String randomString(int length) {
        StringBuilder s = new StringBuilder(length);

        for (int i = 0; i < length / 2; i++) {
            s.append(DATA1.charAt(RANDOM.nextInt(DATA1.length())));
        }
        for (int i = 0; i < length / 2; i++) {
            s.append(DATA2.charAt(RANDOM.nextInt(DATA2.length())));
        }
        return s.toString();
    }
}
