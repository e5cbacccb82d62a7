// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.family;

import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLModuleControlResult extends BLBaseResult {
    private final String version, moduleId;

    public BLModuleControlResult(int status, String msg, String version, String moduleId) {
        super(status, msg);
        this.version = version;
        this.moduleId = moduleId;
    }

    public String getVersion() { return version; }
    public String getModuleId() { return moduleId; }
}
