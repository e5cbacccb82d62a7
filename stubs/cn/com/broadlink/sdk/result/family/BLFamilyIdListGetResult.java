// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.family;

import cn.com.broadlink.sdk.param.family.BLFamilyIdInfo;
import cn.com.broadlink.sdk.result.BLBaseResult;

import java.util.List;

public class BLFamilyIdListGetResult extends BLBaseResult {
    private final List<BLFamilyIdInfo> idInfoList;

    public BLFamilyIdListGetResult(int status, String msg, List<BLFamilyIdInfo> idInfoList) {
        super(status, msg);
        this.idInfoList = idInfoList;
    }

    public List<BLFamilyIdInfo> getIdInfoList() { return idInfoList; }
}
