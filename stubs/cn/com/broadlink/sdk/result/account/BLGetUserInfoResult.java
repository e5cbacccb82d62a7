// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.account;

import java.util.List;

public class BLGetUserInfoResult extends BLBaseResult {
    private final List<UserInfo> info;

    public BLGetUserInfoResult(int error, String msg, List<UserInfo> info) {
        super(error, msg);
        this.info = info;
    }

    public List<UserInfo> getInfo() { return info; }

    public static class UserInfo {
        private final String userid, nickname, icon;

        public UserInfo(String userid, String nickname, String icon) {
            this.userid = userid;
            this.nickname = nickname;
            this.icon = icon;
        }

        public String getUserid() { return userid; }
        public String getNickname() { return nickname; }
        public String getIcon() { return icon; }
    }
}
