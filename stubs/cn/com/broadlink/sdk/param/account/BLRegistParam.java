// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.param.account;

public class BLRegistParam {
    private String phoneOrEmail, password, code, nickname, sex;

    public String getPhoneOrEmail() { return phoneOrEmail; }
    public void setPhoneOrEmail(String phoneOrEmail) { this.phoneOrEmail = phoneOrEmail; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setSex(String sex) { this.sex = sex; }
}
