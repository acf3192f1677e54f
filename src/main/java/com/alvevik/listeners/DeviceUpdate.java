/*
 * Callbacks for a newly added Device and for any change to the devices.
 */
package com.alvevik.listeners;

import com.alvevik.device.Device;

public interface DeviceUpdate {

    void deviceAdded(Device device);

    void deviceChange();
}
