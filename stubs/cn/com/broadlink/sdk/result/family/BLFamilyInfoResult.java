// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.family;

import cn.com.broadlink.sdk.param.family.BLFamilyInfo;
import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLFamilyInfoResult extends BLBaseResult {
    private final BLFamilyInfo familyInfo;

    public BLFamilyInfoResult(int status, String msg, BLFamilyInfo familyInfo) {
        super(status, msg);
        this.familyInfo = familyInfo;
    }

    public BLFamilyInfo getFamilyInfo() { return familyInfo; }
}
