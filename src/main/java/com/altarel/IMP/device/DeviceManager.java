/*
 * Gives one shared DeviceManager and, from it, the Device for this device, built from the id
 * stored in the app's settings.
 */
package com.altarel.IMP.device;

import com.gallavio.android.AppInitializer;

public class DeviceManager {

    private static final DeviceManager instance = new DeviceManager();

    public static DeviceManager getInstance() {
        return instance;
    }

    /** This device, with the id kept in the app's settings. */
    public Device getLocalDevice() {
        // A new Device on every call, reading the settings each time, so a changed id shows on the
        // next call.
        return new Device(AppInitializer.getInstance().getSettings().getDeviceId());
    }
}
