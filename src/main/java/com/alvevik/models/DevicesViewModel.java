/*
 * Holds discovered devices keyed by unique id in insertion order and republishes the whole map
 * through LiveData on each addition.
 */
package com.alvevik.models;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.alvevik.device.Device;

import java.util.LinkedHashMap;
import java.util.Map;

public class DevicesViewModel extends ViewModel {

    private final Map<String, Device> devices = new LinkedHashMap<>();

    /**
     * Holds no value, so getValue() gives null, until the first addDevice.
     */
    private final MutableLiveData<Map<String, Device>> liveDevices = new MutableLiveData<>();

    public LiveData<Map<String, Device>> getDevices() {

        return liveDevices;
    }

    public void addDevice(Device device) {

        // A device whose id is already present replaces the old one but keeps its original
        // position in the LinkedHashMap.
        devices.put(device.getUniqueId(), device);
        // The same map object is set each time, so observers read the live map rather than a
        // snapshot.
        liveDevices.setValue(devices);
    }

    public int size() {

        return devices.size();
    }
}
