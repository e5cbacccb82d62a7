// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLDownloadUIResult extends BLBaseResult {
    private final String savePath;

    public BLDownloadUIResult(int status, String msg, String savePath) {
        super(status, msg);
        this.savePath = savePath;
    }

    public String getSavePath() { return savePath; }
}
