// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.sdk.result.BLBaseResult;

import java.util.List;

public class BLQueryResoureVersionResult extends BLBaseResult {
    private final List<ResourceVersion> versions;

    public BLQueryResoureVersionResult(int status, String msg, List<ResourceVersion> versions) {
        super(status, msg);
        this.versions = versions;
    }

    public List<ResourceVersion> getVersions() { return versions; }
}
