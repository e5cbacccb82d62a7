/*
 * Holds one device's did together with the last power value read for it. DeviceActionHandler
 * creates these from poll replies and updates the value in place.
 */
package cn.com.talbevel.bldna.activity.mainview.handler;

/**
 * 设备是否点开的实体对象类
 * 
 */
public class DeviceAction {
    private String mDeviceDID;
    private int mDeviceAction;// 0为关，1为开

    public String getDeviceDID() {
        return mDeviceDID;
    }

    public void setDeviceDID(String mDeviceDID) {
        this.mDeviceDID = mDeviceDID;
    }

    public int getDeviceAction() {
        return mDeviceAction;
    }

    public void setDeviceAction(int mDeviceAction) {
        this.mDeviceAction = mDeviceAction;
    }

}
