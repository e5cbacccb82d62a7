// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.family;

import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLFamilyInviteQrcodeGetResult extends BLBaseResult {
    private final String qrcode;

    public BLFamilyInviteQrcodeGetResult(int status, String msg, String qrcode) {
        super(status, msg);
        this.qrcode = qrcode;
    }

    public String getQrcode() { return qrcode; }
}
