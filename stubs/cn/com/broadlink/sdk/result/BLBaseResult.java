// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result;

/** Outcome of a controller or family call: status 0 is success, msg always set. */
public class BLBaseResult {
    private int status;
    private String msg = "";

    public BLBaseResult() {
    }

    public BLBaseResult(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getMsg() { return msg; }

    public boolean succeed() {
        return status == 0;
    }
}
