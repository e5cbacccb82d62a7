// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.param.family;

/** A family's own record. familyVersion changes with every change to the family's modules. */
public class BLFamilyInfo {
    private String familyId, familyName, familyDescription = "", familyVersion;

    public String getFamilyId() { return familyId; }
    public void setFamilyId(String familyId) { this.familyId = familyId; }
    public String getFamilyName() { return familyName; }
    public void setFamilyName(String familyName) { this.familyName = familyName; }
    public String getFamilyDescription() { return familyDescription; }
    public void setFamilyDescription(String familyDescription) { this.familyDescription = familyDescription; }
    public String getFamilyVersion() { return familyVersion; }
    public void setFamilyVersion(String familyVersion) { this.familyVersion = familyVersion; }
}
