/*
 * Exposes current values, today's average and total, and lets DeviceUpdate listeners register for
 * changes.
 */
package com.alvevik.listeners;

public interface DeviceStatus {

    double[] getCurrentValues();

    double getTodayAverage();

    double getTodayTotal();

    void addDeviceUpdateListener(DeviceUpdate listener);
}
