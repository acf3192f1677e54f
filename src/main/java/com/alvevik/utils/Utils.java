/*
 * Copies a list of Double into a double array; a null element throws on unboxing.
 */
package com.alvevik.utils;

import java.util.List;

public class Utils {

    public static double[] toPrimitive(List<Double> values) {

        double[] result = new double[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
