// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.family;

import cn.com.broadlink.sdk.result.BLBaseResult;

import java.util.List;

public class BLFamilyConfigedDevicesResult extends BLBaseResult {
    private final List<String> didList;

    public BLFamilyConfigedDevicesResult(int status, String msg, List<String> didList) {
        super(status, msg);
        this.didList = didList;
    }

    public List<String> getDidList() { return didList; }
}
