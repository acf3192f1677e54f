/*
 * Callback for one device's answer; SoapPoller passes counter 1000 with the parsed InsightParams.
 */
package com.alvevik.listeners;

import com.alvevik.device.Device;

public interface ResponseListener {

    void response(int counter, Device device, Object response);
}
