// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLStdControlResult extends BLBaseResult {
    private final BLStdData data;

    public BLStdControlResult(int status, String msg, BLStdData data) {
        super(status, msg);
        this.data = data;
    }

    public BLStdData getData() { return data; }
}
