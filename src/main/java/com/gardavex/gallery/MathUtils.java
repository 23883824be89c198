/*
 * Provides small math helpers: base-2 logarithms found by testing powers of two, and clamps for
 * int, float and long.
 */
package com.gardavex.gallery;

/**
 * Math function used in this project.
 */
public class MathUtils {

    /**
     * Returns the smallest i in 0..30 with 2^i >= value, or 31 if there is none. For example, 5
     * gives 3 because 8 >= 5, and any value of 1 or less gives 0.
     */
    public static int ceilLog2(float value) {
        int i = 0;
        for (i = 0; i < 31; ++i) {
            if ((1 << i) >= value)
                break;
        }
        return i;
    }

    /**
     * Returns one less than the first i with 2^i > value. For example, 5 gives 2 (8 > 5 at i = 3),
     * values below 1 give -1, and 2^30 or more gives 30.
     */
    public static int floorLog2(float value) {
        int i = 0;
        for (i = 0; i < 31; ++i) {
            if ((1 << i) > value)
                break;
        }
        return i - 1;
    }

    public static int clamp(int x, int min, int max) {
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }

    public static float clamp(float x, float min, float max) {
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }

    public static long clamp(long x, long min, long max) {
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }
}
