/*
 * Device details handed to the H5 page as JSON, filled by callers through the setters. The
 * property names are the keys the page reads, so renaming one changes what the page receives.
 */
package cn.com.talbevel.bldna.plugin;

/**
 * 返回给H5的设备信息, 以JSON形式回传
 */
public class BLJSDeviceInfo {
    private String deviceID;

    private String subDeviceID;

    private String deviceName;

    private String deviceMac;

    private String key;

    private int deviceStatus;

    /**
     * Created together with the object, so the JSON always has a networkStatus entry. There is no
     * setter, so its status is changed through getNetworkStatus().setStatus().
     */
    private NetworkStatus networkStatus = new NetworkStatus();

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getSubDeviceID() {
        return subDeviceID;
    }

    public void setSubDeviceID(String subDeviceID) {
        this.subDeviceID = subDeviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    /**
     * 手机的网络状态: "available" 或 "unavailable"
     */
    public static class NetworkStatus {
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
