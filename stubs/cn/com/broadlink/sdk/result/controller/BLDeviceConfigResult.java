// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLDeviceConfigResult extends BLBaseResult {
    private final String devaddr;

    public BLDeviceConfigResult(int status, String msg, String devaddr) {
        super(status, msg);
        this.devaddr = devaddr;
    }

    public String getDevaddr() { return devaddr; }
}
