// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLPairResult extends BLBaseResult {
    private final String key;

    public BLPairResult(int status, String msg, String key) {
        super(status, msg);
        this.key = key;
    }

    public String getKey() { return key; }
}
