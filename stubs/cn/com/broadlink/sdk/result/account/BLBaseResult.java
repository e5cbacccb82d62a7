// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.account;

/** Outcome of an account call: error 0 is success, msg always set. */
public class BLBaseResult {
    private final int error;
    private final String msg;

    public BLBaseResult(int error, String msg) {
        this.error = error;
        this.msg = msg;
    }

    public int getError() { return error; }
    public String getMsg() { return msg; }
}
