package com.app.fluently.Manager;

/**
 * Text similarity from 0 (nothing in common) to 1 (equal): one less the edit distance between the
 * two strings divided by the length of the longer one.
 */
public class similarity {

    public static double similarity(String first, String second) {
        int longer = Math.max(first.length(), second.length());
        if (longer == 0) {
            return 1.0;
        }
        return (longer - editDistance(first, second)) / (double) longer;
    }

    // Levenshtein distance: the fewest insertions, deletions and substitutions from a to b.
    private static int editDistance(String a, String b) {
        int[] costs = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            costs[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = costs[0];
            costs[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = costs[j];
                int substitution = diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                costs[j] = Math.min(Math.min(costs[j - 1], above) + 1, substitution);
                diagonal = above;
            }
        }
        return costs[b.length()];
    }
}
