package com.alvevik.models;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.alvevik.device.Device;

import java.util.LinkedHashMap;
import java.util.Map;

public class DevicesViewModel extends ViewModel {

    private final Map<String, Device> devices = new LinkedHashMap<>();

    private final LiveData<Map<String, Device>> liveDevices = new LiveData<>();

    public LiveData<Map<String, Device>> getDevices() {

        return liveDevices;
    }

    public void addDevice(Device device) {

        devices.put(device.getUniqueId(), device);
        liveDevices.setValue(devices);
    }

    public int size() {

        return devices.size();
    }
}
