/*
 * Wraps a map of device description fields and exposes the name, unique id and icon version, with
 * defaults when a key is missing. It also holds the device's root and icon URLs, derived from a
 * location URL, and the last InsightParams set from outside. Equality and hashing depend only on
 * the field map, so the URLs and last params play no part.
 */
package com.alvevik.device;

import android.util.Log;

import com.alvevik.MainActivity;
import com.alvevik.soap.belkin.params.InsightParams;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Houses data for a single device.
 */
public class Device {

    public final String UDN = "UDN";
    public final String FRIENDLY_NAME = "friendlyName";
    public final String IMAGE_VERSION = "iconVersion";
    private final Map<String, String> deviceMap;

    private URL url;
    private URL imageUrl;
    private InsightParams lastParams;

    public Device(Map<String, String> deviceMap) {
        this.deviceMap = deviceMap;
    }

    public String getUniqueId() {

        String udn = deviceMap.get(UDN);
        // Without a UDN, the id falls back to the map's hash as text, so two devices with equal
        // maps get the same id and the adapter keeps only one of them.
        return udn == null ? "" + hashCode() : udn;
    }

    public String getName() {

        String name = deviceMap.get(FRIENDLY_NAME);
        return name == null ? "unknown" : name;
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        Device device = (Device) other;
        return deviceMap.equals(device.deviceMap);
    }

    @Override
    public int hashCode() {

        return deviceMap.hashCode();
    }

    public void setDeviceURL(URL deviceURL) {

        try {
            url = new URL(deviceURL, "/");
            imageUrl = new URL(deviceURL, "/icon.jpg");
        } catch (MalformedURLException e) {
            Log.e(MainActivity.TAG, "Cannot set image URL from location. ");
            e.printStackTrace();
        }
    }

    public URL getImageURL() {

        return imageUrl;
    }

    public boolean hasImage() {

        return imageUrl != null;
    }

    public String getImageVersion() {

        String imageVersion = deviceMap.get(IMAGE_VERSION);
        return imageVersion == null ? "" : imageVersion;
    }

    public InsightParams getLastParams() {

        return lastParams;
    }

    public void setLastParams(InsightParams lastParams) {

        this.lastParams = lastParams;
    }
}
