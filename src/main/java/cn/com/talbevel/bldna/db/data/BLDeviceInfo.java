/*
 * Plain Serializable bean, so a whole device can be put into an Intent or Bundle and passed
 * between screens. Its fields are filled one by one through the setters.
 */
package cn.com.talbevel.bldna.db.data;

import java.io.Serializable;

/**
 * The app's record of one device, copied from the SDK's device objects and passed between
 * screens.
 */
public class BLDeviceInfo implements Serializable {

	/**
	 * Fixed so that a serialised copy still reads back after compatible changes to the fields;
	 * change it only when the serialised form stops being compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String did;
	private String pdid;
	private String mac;
	private String pid;
	private String name;
	/** The device's AES key. */
	private String key;
	private String extend;
	private int deviceType;
	/** The terminal id. */
	private int id;
	private long password;
	private boolean lock;
	private double latitude;
	private double longitude;
	/** The number of sub-devices. */
	private int subDevice;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getPdid() {
		return pdid;
	}

	public void setPdid(String pdid) {
		this.pdid = pdid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getId() {
		return id;
	}

	/**
	 * setId and setTerminalId write the same field, so whichever runs last wins.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/** The same value as the id: the terminal id. */
	public void setTerminalId(int terminalId) {
		this.id = terminalId;
	}

	public long getPassword() {
		return password;
	}

	public void setPassword(long password) {
		this.password = password;
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	/**
	 * Latitude, longitude and subDevice have getters but no setters here, so nothing in this class
	 * sets them and a new object reports 0.
	 */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getSubDevice() {
		return subDevice;
	}
}
