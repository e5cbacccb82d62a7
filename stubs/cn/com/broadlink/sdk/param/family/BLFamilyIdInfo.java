// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.param.family;

public class BLFamilyIdInfo {
    private final String familyId;

    public BLFamilyIdInfo(String familyId) {
        this.familyId = familyId;
    }

    public String getFamilyId() { return familyId; }
}
