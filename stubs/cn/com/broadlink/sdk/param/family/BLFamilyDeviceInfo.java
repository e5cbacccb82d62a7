// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.param.family;

/** A device's record in a family. */
public class BLFamilyDeviceInfo implements Cloneable {
    private String familyId, did, pid, mac, name, aeskey, extend, latitude, longitude;
    private int password, type, terminalId, subdeviceNum;
    private boolean lock;

    public void setFamilyId(String familyId) { this.familyId = familyId; }
    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }
    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAeskey() { return aeskey; }
    public void setAeskey(String aeskey) { this.aeskey = aeskey; }
    public String getExtend() { return extend; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public int getPassword() { return password; }
    public void setPassword(int password) { this.password = password; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getTerminalId() { return terminalId; }
    public void setTerminalId(int terminalId) { this.terminalId = terminalId; }
    public void setSubdeviceNum(int subdeviceNum) { this.subdeviceNum = subdeviceNum; }
    public boolean isLock() { return lock; }
    public void setLock(boolean lock) { this.lock = lock; }

    /** A copy for the cloud to keep or hand out; every field is a value. */
    public BLFamilyDeviceInfo copy() {
        try {
            return (BLFamilyDeviceInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
