// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.result.controller;

public class ResourceVersion {
    private final String version;

    public ResourceVersion(String version) {
        this.version = version;
    }

    public String getVersion() { return version; }
}
