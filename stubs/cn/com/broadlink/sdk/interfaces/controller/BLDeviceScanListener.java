// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.interfaces.controller;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

/**
 * Told of the devices the probe finds on the Wi-Fi. shouldAdd is asked for each device the
 * controller does not hold yet; true makes the controller add it. onDeviceUpdate follows for every
 * device found, hasChanged true the first time or after its address or key changed.
 */
public class BLDeviceScanListener {
    public void onDeviceUpdate(BLDNADevice device, boolean hasChanged) {
    }

    public boolean shouldAdd(BLDNADevice device) {
        return true;
    }
}
