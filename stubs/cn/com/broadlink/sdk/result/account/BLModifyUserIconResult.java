// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.account;

public class BLModifyUserIconResult extends BLBaseResult {
    public BLModifyUserIconResult(int error, String msg) {
        super(error, msg);
    }
}
