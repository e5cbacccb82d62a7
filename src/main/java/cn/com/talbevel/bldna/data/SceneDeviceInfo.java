/*
 * Serializable record of seven device values (name, command, model name, pwr, val, pid and did),
 * each exposed through a plain getter and setter that store exactly what they receive.
 */
package cn.com.talbevel.bldna.data;

import java.io.Serializable;

public class SceneDeviceInfo implements Serializable {

	private String mName = "";
	private String mCmd = "";
	private String mModelName = "";
	private String mPwr = "";
	/**
	 * mVal starts at -1, so a record whose setter never ran reads -1 rather than 0; the string
	 * fields start empty instead of null.
	 */
	private int mVal = -1;
	private String mPid = "";
	private String mDid = "";

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmCmd() {
		return mCmd;
	}

	public void setmCmd(String mCmd) {
		this.mCmd = mCmd;
	}

	public String getmModelName() {
		return mModelName;
	}

	public void setmModelName(String mModelName) {
		this.mModelName = mModelName;
	}

	public String getmPwr() {
		return mPwr;
	}

	public void setmPwr(String mPwr) {
		this.mPwr = mPwr;
	}

	public int getmVal() {
		return mVal;
	}

	public void setmVal(int mVal) {
		this.mVal = mVal;
	}

	public String getmPid() {
		return mPid;
	}

	public void setmPid(String mPid) {
		this.mPid = mPid;
	}

	public String getmDid() {
		return mDid;
	}

	public void setmDid(String mDid) {
		this.mDid = mDid;
	}

}
