/*
 * Static helpers share one Random, so setSeed makes later draws repeatable.
 */
package com.jalvavo.speedtest.netmaster.utils;

public class RandomUtil {

    private static java.util.Random random = new java.util.Random();

    public static void setSeed(long seed) {
        random.setSeed(seed);
    }

    public static float nextFloat() {
        return random.nextFloat();
    }

    public static float nextFloatAround(float v, float r) {
        return nextFloatBetween(v - r, v + r);
    }

    public static float nextFloatBetween(float a, float b) {
        // Scales a draw in [0,1) onto [a,b). Example: a=2, b=6 and a draw of 0.25 give 3;
        // nextFloatAround(5,1) draws from [4,6).
        return (b - a) * random.nextFloat() + a;
    }
}
