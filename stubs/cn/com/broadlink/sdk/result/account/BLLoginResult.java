// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.account;

public class BLLoginResult extends BLBaseResult {
    private String userid, nickname, iconpath, loginsession;

    public BLLoginResult(int error, String msg) {
        super(error, msg);
    }

    public BLLoginResult(String userid, String nickname, String iconpath, String loginsession) {
        super(0, "ok");
        this.userid = userid;
        this.nickname = nickname;
        this.iconpath = iconpath;
        this.loginsession = loginsession;
    }

    public String getUserid() { return userid; }
    public String getNickname() { return nickname; }
    public String getIconpath() { return iconpath; }
    public String getLoginsession() { return loginsession; }
}
