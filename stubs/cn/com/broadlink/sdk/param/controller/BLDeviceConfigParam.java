// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.param.controller;

public class BLDeviceConfigParam {
    private String ssid, password, gatewayaddr;
    private int version;

    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public void setPassword(String password) { this.password = password; }
    public void setVersion(int version) { this.version = version; }
    public String getGatewayaddr() { return gatewayaddr; }
    public void setGatewayaddr(String gatewayaddr) { this.gatewayaddr = gatewayaddr; }
}
