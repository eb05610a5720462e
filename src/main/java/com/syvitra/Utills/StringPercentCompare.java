/*
 * Scores how alike two strings are, from 0.0 to 1.0. similarity picks the longer string and
 * divides its length minus editDistance by that length.
 */
package com.syvitra.Utills;

/**
 * Edit-distance similarity of two strings, ignoring case: 1 minus the Levenshtein distance over
 * the longer length. Two empty strings count as equal (1.0).
 */
public class StringPercentCompare {

    public static double similarity(String s1, String s2) {
        String longer = s1, shorter = s2;
        if (s1.length() < s2.length()) {
            longer = s2;
            shorter = s1;
        }
        int longerLength = longer.length();
        if (longerLength == 0) {
            return 1.0;
        }
        // Example: "kitten" and "sitting" are 3 edits apart, so the result is (7 - 3) / 7 ≈ 0.571.
        // Two equal-length strings that differ at every position give 0.0.
        return (longerLength - editDistance(longer, shorter)) / (double) longerLength;
    }

    private static int editDistance(String s1, String s2) {
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();
        // costs[j] holds the distance between the first i chars of s1 and the first j of s2
        int[] costs = new int[s2.length() + 1];
        for (int j = 0; j <= s2.length(); j++) {
            costs[j] = j;
        }
        for (int i = 1; i <= s1.length(); i++) {
            // diagonal keeps the previous row's value at j - 1 before it is overwritten, because
            // the substitution cost needs it.
            int diagonal = costs[0];
            costs[0] = i;
            for (int j = 1; j <= s2.length(); j++) {
                int above = costs[j];
                int substitution = diagonal + (s1.charAt(i - 1) == s2.charAt(j - 1) ? 0 : 1);
                // Deletion (from the cell above) and insertion (from the cell to the left) each
                // add 1. A matching character adds nothing along the diagonal.
                costs[j] = Math.min(Math.min(above, costs[j - 1]) + 1, substitution);
                diagonal = above;
            }
        }
        return costs[s2.length()];
    }
}
