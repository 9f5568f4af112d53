/*
 * Pins the scale of similarity.similarity: equal texts score 1, texts sharing nothing score 0, and
 * each edit costs one over the longer length.
 */
package com.app.fluently.Manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimilarityTest {

    @Test
    public void equalTextsScoreOneAndTextsWithNothingInCommonScoreZero() {
        assertEquals(1.0, similarity.similarity("نزل المطر", "نزل المطر"), 0);
        assertEquals(1.0, similarity.similarity("", ""), 0);
        assertEquals(0.0, similarity.similarity("abc", "xyz"), 0);
        assertEquals(0.0, similarity.similarity("", "abc"), 0);
    }

    @Test
    public void eachEditLowersTheScoreByOneOverTheLongerLength() {
        // One insertion over a longer length of 4 gives 0.75 in both orders, which shows the score
        // is symmetric.
        assertEquals(0.75, similarity.similarity("بيت", "بيوت"), 1e-9);
        assertEquals(0.75, similarity.similarity("بيوت", "بيت"), 1e-9);
        // Two substitutions over 4 characters give 0.5.
        assertEquals(0.5, similarity.similarity("كتاب", "كتبت"), 1e-9);
    }
}
