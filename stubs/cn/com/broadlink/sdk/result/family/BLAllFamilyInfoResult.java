// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.family;

import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.result.BLBaseResult;

import java.util.List;

public class BLAllFamilyInfoResult extends BLBaseResult {
    private final List<BLFamilyAllInfo> allInfos;

    public BLAllFamilyInfoResult(int status, String msg, List<BLFamilyAllInfo> allInfos) {
        super(status, msg);
        this.allInfos = allInfos;
    }

    public List<BLFamilyAllInfo> getAllInfos() { return allInfos; }
}
