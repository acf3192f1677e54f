/*
 * Splits a pipe-separated Insight parameter string into fields and parses three of them on demand,
 * at the positions given in the class comment.
 */
package com.alvevik.soap.belkin.params;

/**
 * state|changed|on for|today|total|period|average W|current mW|today mW·min|total mW·min|threshold mW
 */
public class InsightParams {

    private final String[] values;

    public InsightParams(String params) {

        // Trimming first keeps surrounding whitespace out of the first and last fields.
        values = params.trim().split("\\|");
    }

    public int getState() {

        return Integer.parseInt(values[0]);
    }

    public double getCurrentMw() {

        // Fewer than eight fields throws an index exception; a non-numeric field throws
        // NumberFormatException.
        return Double.parseDouble(values[7]);
    }

    public double getTodayMw() {

        return Double.parseDouble(values[8]);
    }
}
