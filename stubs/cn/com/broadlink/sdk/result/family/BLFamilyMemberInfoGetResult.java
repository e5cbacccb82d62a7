// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.family;

import cn.com.broadlink.sdk.param.family.BLFamilyMemberInfo;
import cn.com.broadlink.sdk.result.BLBaseResult;

import java.util.List;

public class BLFamilyMemberInfoGetResult extends BLBaseResult {
    private final List<BLFamilyMemberInfo> memberInfos;

    public BLFamilyMemberInfoGetResult(int status, String msg, List<BLFamilyMemberInfo> memberInfos) {
        super(status, msg);
        this.memberInfos = memberInfos;
    }

    public List<BLFamilyMemberInfo> getMemberInfos() { return memberInfos; }
}
