// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.param.family;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A module of a family: one device (followDev 1) or a scene of devices (followDev 0).
 * toDictionary() and the JSONObject constructor round-trip every field, except that a module
 * without devices comes back with no device list (null), as the app's callers expect.
 */
public class BLFamilyModuleInfo {
    private String moduleId, familyId, name = "", iconPath = "", extend = "", scenceType = "";
    private int followDev, moduleType, order, flag;
    private List<ModuleDeviceInfo> moduleDevs;

    public BLFamilyModuleInfo() {
    }

    public BLFamilyModuleInfo(JSONObject o) {
        moduleId = o.optString("moduleId", null);
        familyId = o.optString("familyId", null);
        name = o.optString("name");
        iconPath = o.optString("iconPath");
        extend = o.optString("extend");
        scenceType = o.optString("scenceType");
        followDev = o.optInt("followDev");
        moduleType = o.optInt("moduleType");
        order = o.optInt("order");
        flag = o.optInt("flag");
        JSONArray devs = o.optJSONArray("moduleDevs");
        if (devs != null && devs.length() > 0) {
            moduleDevs = new ArrayList<ModuleDeviceInfo>();
            for (int i = 0; i < devs.length(); i++) {
                JSONObject d = devs.optJSONObject(i);
                ModuleDeviceInfo m = new ModuleDeviceInfo();
                m.did = d.optString("did", null);
                m.sdid = d.optString("sdid");
                m.content = d.optString("content", null);
                m.order = d.optInt("order");
                moduleDevs.add(m);
            }
        }
    }

    public JSONObject toDictionary() {
        JSONObject o = new JSONObject();
        try {
            o.put("moduleId", moduleId).put("familyId", familyId).put("name", name).put("iconPath", iconPath)
                    .put("extend", extend).put("scenceType", scenceType).put("followDev", followDev)
                    .put("moduleType", moduleType).put("order", order).put("flag", flag);
            if (moduleDevs != null) {
                JSONArray devs = new JSONArray();
                for (ModuleDeviceInfo m : moduleDevs) {
                    devs.put(new JSONObject().put("did", m.did).put("sdid", m.sdid).put("content", m.content).put("order", m.order));
                }
                o.put("moduleDevs", devs);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    public String getModuleId() { return moduleId; }
    public void setModuleId(String moduleId) { this.moduleId = moduleId; }
    public String getFamilyId() { return familyId; }
    public void setFamilyId(String familyId) { this.familyId = familyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIconPath() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }
    public void setExtend(String extend) { this.extend = extend; }
    public void setScenceType(String scenceType) { this.scenceType = scenceType; }
    public int getFollowDev() { return followDev; }
    public void setFollowDev(int followDev) { this.followDev = followDev; }
    public int getModuleType() { return moduleType; }
    public void setModuleType(int moduleType) { this.moduleType = moduleType; }
    public void setOrder(int order) { this.order = order; }
    public void setFlag(int flag) { this.flag = flag; }
    public List<ModuleDeviceInfo> getModuleDevs() { return moduleDevs; }
    public void setModuleDevs(List<ModuleDeviceInfo> moduleDevs) { this.moduleDevs = moduleDevs; }

    public static class ModuleDeviceInfo {
        private String did, sdid = "", content;
        private int order;

        public String getDid() { return did; }
        public void setDid(String did) { this.did = did; }
        public void setSdid(String sdid) { this.sdid = sdid; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public void setOrder(int order) { this.order = order; }
    }
}
