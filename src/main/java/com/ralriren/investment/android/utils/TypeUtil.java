/*
 * Static checks that tolerate null: two doubles are equal when they differ by less than 1e-6, and
 * a collection is empty when null or without elements.
 */
package com.ralriren.investment.android.utils;

import java.util.Collection;

public final class TypeUtil {
    /**
     * Doubles closer than this count as equal.
     */
    private static final double EPSILON = 1e-6;

    private TypeUtil() {
    }

    public static boolean equals(double a, double b) {
        // The test is strict, so values exactly EPSILON apart count as different.
        return Math.abs(a - b) < EPSILON;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * False for null.
     */
    public static boolean isEqualZero(Integer value) {
        return value != null && value == 0;
    }
}
