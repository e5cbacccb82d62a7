// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.param.family;

/** type 0 is the user who created the family, 1 a user who joined it. */
public class BLFamilyMemberInfo {
    private final String familyId, userId;
    private final int type;
    private String nickName, iconPath;

    public BLFamilyMemberInfo(String familyId, String userId, int type, String nickName, String iconPath) {
        this.familyId = familyId;
        this.userId = userId;
        this.type = type;
        this.nickName = nickName;
        this.iconPath = iconPath;
    }

    public String getFamilyId() { return familyId; }
    public String getUserId() { return userId; }
    public int getType() { return type; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getIconPath() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }
}
