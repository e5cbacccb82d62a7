/*
 * Error body that ControlTask fills with the SDK status as code and the SDK message as msg, then
 * passes as JSON to the JavaScript error callback.
 */
package cn.com.talbevel.bldna.plugin;

/**
 * 返回给H5的错误结果, 以JSON形式回传
 */
public class BLJsBaseResult {
    private int code;

    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
