/*
 * Pairs a device did with an integer status value; the field comment gives 0 as off and 1 as on,
 * and the setter stores any int unchecked.
 */
package cn.com.talbevel.bldna.activity.mainview.handler;

/**
 * 设备是否点开的实体对象类
 * 
 */
public class DeviceStatus {
    private String mDeviceDID;
    private int mDeviceStatus;// 0为关，1为开

    public String getDeviceDID() {
        return mDeviceDID;
    }

    public void setDeviceDID(String mDeviceDID) {
        this.mDeviceDID = mDeviceDID;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.mDeviceStatus = deviceStatus;
    }

}
