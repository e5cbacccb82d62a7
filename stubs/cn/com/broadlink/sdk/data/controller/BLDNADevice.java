// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.data.controller;

import android.os.Parcel;
import android.os.Parcelable;

/** A device as the controller knows it. lanaddr is "<ip>" once the device is on the Wi-Fi. */
public class BLDNADevice implements Parcelable {
    private String did, mac, pid, name, key, pDid, extend, lanaddr;
    private int type, id;
    private long password;
    private boolean lock;

    public BLDNADevice() {
    }

    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getpDid() { return pDid; }
    public String getExtend() { return extend; }
    public void setExtend(String extend) { this.extend = extend; }
    public String getLanaddr() { return lanaddr; }
    public void setLanaddr(String lanaddr) { this.lanaddr = lanaddr; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public long getPassword() { return password; }
    public void setPassword(long password) { this.password = password; }
    public boolean isLock() { return lock; }
    public void setLock(boolean lock) { this.lock = lock; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(did);
        out.writeString(mac);
        out.writeString(pid);
        out.writeString(name);
        out.writeString(key);
        out.writeString(pDid);
        out.writeString(extend);
        out.writeString(lanaddr);
        out.writeInt(type);
        out.writeInt(id);
        out.writeLong(password);
        out.writeInt(lock ? 1 : 0);
    }

    public static final Creator<BLDNADevice> CREATOR = new Creator<BLDNADevice>() {
        @Override
        public BLDNADevice createFromParcel(Parcel in) {
            BLDNADevice d = new BLDNADevice();
            d.did = in.readString();
            d.mac = in.readString();
            d.pid = in.readString();
            d.name = in.readString();
            d.key = in.readString();
            d.pDid = in.readString();
            d.extend = in.readString();
            d.lanaddr = in.readString();
            d.type = in.readInt();
            d.id = in.readInt();
            d.password = in.readLong();
            d.lock = in.readInt() == 1;
            return d;
        }

        @Override
        public BLDNADevice[] newArray(int size) {
            return new BLDNADevice[size];
        }
    };
}
