// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLFirmwareVersionResult extends BLBaseResult {
    private final String version;

    public BLFirmwareVersionResult(int status, String msg, String version) {
        super(status, msg);
        this.version = version;
    }

    public String getVersion() { return version; }
}
