/*
 * Receives each SSDP reply's parsed headers, and a call when the search ends.
 */
package com.alvevik.utils;

import java.util.Map;

public interface SSDPListener {

    void discovered(Map<String, String> broadcast);

    void finished();
}
