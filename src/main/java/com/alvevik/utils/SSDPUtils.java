/*
 * Parses an SSDP message into a map from upper-cased header names to trimmed values.
 */
package com.alvevik.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SSDPUtils {

    public static final String KEY_LOCATION = "LOCATION";

    public static Map<String, String> parse(String message) {

        Map<String, String> headers = new HashMap<>();
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }
}
