// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.param.family;

import java.util.ArrayList;
import java.util.List;

/** A family with its modules and devices; the lists are the caller's own to change. */
public class BLFamilyAllInfo {
    private final BLFamilyInfo familyInfo;
    private final List<BLFamilyModuleInfo> moduleInfos;
    private final List<BLFamilyDeviceInfo> deviceInfos;
    private final List<Object> roomInfos = new ArrayList<Object>();
    private final List<Object> subDeviceInfos = new ArrayList<Object>();

    public BLFamilyAllInfo(BLFamilyInfo familyInfo, List<BLFamilyModuleInfo> moduleInfos, List<BLFamilyDeviceInfo> deviceInfos) {
        this.familyInfo = familyInfo;
        this.moduleInfos = moduleInfos;
        this.deviceInfos = deviceInfos;
    }

    public BLFamilyInfo getFamilyInfo() { return familyInfo; }
    public List<BLFamilyModuleInfo> getModuleInfos() { return moduleInfos; }
    public List<BLFamilyDeviceInfo> getDeviceInfos() { return deviceInfos; }
    public List<Object> getRoomInfos() { return roomInfos; }
    public List<Object> getSubDeviceInfos() { return subDeviceInfos; }
}
