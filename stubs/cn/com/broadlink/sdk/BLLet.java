// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.interfaces.controller.BLDeviceScanListener;
import cn.com.broadlink.sdk.param.account.BLRegistParam;
import cn.com.broadlink.sdk.param.controller.BLConfigParam;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyIdInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyMemberInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.broadlink.sdk.result.BLBaseResult;
import cn.com.broadlink.sdk.result.account.BLGetUserInfoResult;
import cn.com.broadlink.sdk.result.account.BLLoginResult;
import cn.com.broadlink.sdk.result.account.BLModifyUserIconResult;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.broadlink.sdk.result.controller.BLDownloadScriptResult;
import cn.com.broadlink.sdk.result.controller.BLDownloadUIResult;
import cn.com.broadlink.sdk.result.controller.BLFirmwareVersionResult;
import cn.com.broadlink.sdk.result.controller.BLPairResult;
import cn.com.broadlink.sdk.result.controller.BLQueryResoureVersionResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.broadlink.sdk.result.controller.ResourceVersion;
import cn.com.broadlink.sdk.result.family.BLAllFamilyInfoResult;
import cn.com.broadlink.sdk.result.family.BLFamilyConfigedDevicesResult;
import cn.com.broadlink.sdk.result.family.BLFamilyIdListGetResult;
import cn.com.broadlink.sdk.result.family.BLFamilyInfoResult;
import cn.com.broadlink.sdk.result.family.BLFamilyInviteQrcodeGetResult;
import cn.com.broadlink.sdk.result.family.BLFamilyMemberInfoGetResult;
import cn.com.broadlink.sdk.result.family.BLModuleControlResult;
import cn.com.talbevel.bldna.cloud.CloudStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK facade. Behind it, in memory for the process, stand the vendor cloud (accounts, families,
 * modules) and the devices on the Wi-Fi.
 *
 * State: all of it lives in one State object that init() creates, so every Application start (in
 * Robolectric, every test) begins with an empty cloud, no login and no devices found. A probe
 * thread left by an earlier start ends on its next tick.
 *
 * Simulated devices: the Java system property "bldna.devices", read again whenever devices are
 * looked at, lists them: "did,mac,pid,name,type[,joined[,firmware]];..." with type an int;
 * joined "1" puts the device on the Wi-Fi from the start, otherwise it waits for deviceConfig to
 * join it; firmware (default "1") is what queryFirmwareVersion reads. A device dropped from the
 * property stops answering (is off the Wi-Fi) until it is listed again. Devices on the Wi-Fi are
 * reported to the scan listener when it is set, on each startProbe() call, after deviceConfig
 * joins one, and every 3 s once startProbe() has run. A device's address is the Wi-Fi gateway's
 * /24 with host 101, 102, ... in joining order, or 127.0.0.x when no gateway is given. In a
 * Robolectric test, set the property before the Application starts (in @BeforeClass), or call
 * BLLet.Controller.startProbe() afterwards to probe at once. While the phone has no connected
 * network (ConnectivityManager), a probe finds nothing. After DebugLog.on(), each dnaControl call
 * is logged (Log.d, tag "BLLet") as "dnaControl <act> <did>: <status>". A set of pwr is recorded,
 * as the device reports it, in CloudStandIn's on/off history.
 *
 * Verification codes are written with android.util.Log.i, tag "BLLet", message
 * "verification code for <email>: <code>" (6 digits); the last one sent for an email is the one
 * regist or retrievePassword accepts.
 *
 * Codes: account calls (getError): -1099 wrong account or password, -3002 email not valid,
 * -3003 account already registered, -3004 no such account, -3005 wrong verification code,
 * -3006 not logged in, -1 icon upload failed. Family calls (getStatus): -2007 family, module or invite
 * not found (or not a member), -2014 family version out of date, -2008 not allowed (only the
 * creator deletes a family or removes members; the creator can't quit or be removed), 10003 from
 * delFamily/quiteFamily when the family is gone or its version is out of date, -3006 not logged
 * in. Device calls: -4000 device not reachable, or no device joined by deviceConfig; -1002
 * deviceConfig cancelled; -1020 script or UI file not written.
 */
public final class BLLet {
    private static final String TAG = "BLLet";
    private static final String RES_VERSION = "1";
    private static final long PROBE_MS = 3000, CONFIG_MS = 1000;
    private static final int ERR_UPLOAD = -1, ERR_WRITE = -1020, ERR_LOGIN = -1099, ERR_EMAIL = -3002, ERR_TAKEN = -3003,
            ERR_NO_ACCOUNT = -3004, ERR_CODE = -3005, ERR_NOT_LOGGED_IN = -3006, ERR_NOT_FOUND = -2007,
            ERR_VERSION = -2014, ERR_NOT_ALLOWED = -2008, ERR_FAMILY_GONE = 10003, ERR_DEVICE = -4000,
            ERR_CANCELLED = -1002;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile boolean debug;
    private static volatile State state = new State(null, "");

    private BLLet() {
    }

    public static void init(Context context, String license, String channelId, BLConfigParam config) {
        state = new State(context, license);
    }

    /**
     * This stub returns a fixed string, unlike the vendor SDK, whose getSDKVersion reports the
     * version of the SDK actually in use.
     */
    public static String getSDKVersion() {
        return "stand-in 1.0";
    }

    public static String getLicenseId() {
        return state.license;
    }

    public static final class DebugLog {
        public static void on() {
            debug = true;
        }
    }

    private static final class User {
        String id, password, nickname, icon = "";
    }

    private static final class FamilyData {
        String id, name, description;
        int version = 1;
        final Map<String, Integer> members = new LinkedHashMap<String, Integer>();
        final List<BLFamilyModuleInfo> modules = new ArrayList<BLFamilyModuleInfo>();
        final List<BLFamilyDeviceInfo> devices = new ArrayList<BLFamilyDeviceInfo>();

        String ver() {
            return String.valueOf(version);
        }

        BLFamilyInfo info() {
            BLFamilyInfo i = new BLFamilyInfo();
            i.setFamilyId(id);
            i.setFamilyName(name);
            i.setFamilyDescription(description);
            i.setFamilyVersion(ver());
            return i;
        }
    }

    private static final class DeviceData {
        final BLDNADevice d = new BLDNADevice();
        boolean joined, changed = true;
        String firmware;
        final Map<String, ArrayList<BLStdData.Value>> data = new LinkedHashMap<String, ArrayList<BLStdData.Value>>();
    }

    private static final class State {
        final Context context;
        final String license;
        final File uiDir;
        final Map<String, User> users = new LinkedHashMap<String, User>();
        final Map<String, String> codes = new LinkedHashMap<String, String>();
        final Map<String, FamilyData> families = new LinkedHashMap<String, FamilyData>();
        final Map<String, String> invites = new LinkedHashMap<String, String>();
        final Map<String, DeviceData> devices = new LinkedHashMap<String, DeviceData>();
        final Map<String, BLDNADevice> added = new LinkedHashMap<String, BLDNADevice>();
        final Set<String> listed = new HashSet<String>();
        final Object probeLock = new Object(), configLock = new Object();
        User current;
        BLDeviceScanListener listener;
        boolean probing, configCancelled;
        int joinedCount, iconCount;

        State(Context context, String license) {
            this.context = context;
            this.license = license == null ? "" : license;
            File files = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"), "bldna-sdk");
            uiDir = new File(files, "ui");
            uiDir.mkdirs();
            new File(scriptDir()).mkdirs();
        }

        /** The app finds the scripts at queryUIPath().replace("ui", "script"), so they go there. */
        String scriptDir() {
            return uiDir.getPath().replace("ui", "script");
        }

        User user(String id) {
            for (User u : users.values()) {
                if (u.id.equals(id)) {
                    return u;
                }
            }
            return null;
        }

        /** The family, if it exists and the logged-in user is in it. */
        FamilyData family(String id) {
            FamilyData f = id == null ? null : families.get(id);
            return f != null && current != null && f.members.containsKey(current.id) ? f : null;
        }

        /** Takes in any device newly listed in the system property. */
        void readDevices() {
            listed.clear();
            for (String entry : System.getProperty("bldna.devices", "").split(";")) {
                String[] f = entry.split(",");
                listed.add(f[0].trim());
                if (f.length < 5 || devices.containsKey(f[0].trim())) {
                    continue;
                }
                DeviceData dev = new DeviceData();
                dev.d.setDid(f[0].trim());
                dev.d.setMac(f[1].trim());
                dev.d.setPid(f[2].trim());
                dev.d.setName(f[3].trim());
                dev.d.setType(Integer.parseInt(f[4].trim()));
                dev.d.setKey(newId());
                dev.d.setId(1);
                dev.d.setExtend("");
                dev.firmware = f.length > 6 ? f[6].trim() : "1";
                if (f.length > 5 && "1".equals(f[5].trim())) {
                    join(dev, null);
                }
                devices.put(dev.d.getDid(), dev);
            }
        }

        void join(DeviceData dev, String gateway) {
            String prefix = gateway != null && gateway.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !gateway.startsWith("0.")
                    ? gateway.substring(0, gateway.lastIndexOf('.') + 1) : "127.0.0.";
            dev.d.setLanaddr(prefix + (100 + ++joinedCount));
            dev.joined = true;
            dev.changed = true;
        }

        boolean online(DeviceData dev) {
            return dev.joined && listed.contains(dev.d.getDid());
        }

        /** True while the phone has a connected network. */
        boolean online() {
            ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            return cm == null || network != null && network.isConnected();
        }

        /** The device, if it is on the Wi-Fi. */
        DeviceData reachable(String did) {
            readDevices();
            DeviceData dev = did == null ? null : devices.get(did);
            return dev != null && online(dev) ? dev : null;
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String email(String account) {
        return account == null ? "" : account.trim().toLowerCase(Locale.ROOT);
    }

    private static BLDNADevice copy(BLDNADevice d) {
        BLDNADevice c = new BLDNADevice();
        c.setDid(d.getDid());
        c.setMac(d.getMac());
        c.setPid(d.getPid());
        c.setName(d.getName());
        c.setKey(d.getKey());
        c.setExtend(d.getExtend());
        c.setLanaddr(d.getLanaddr());
        c.setType(d.getType());
        c.setId(d.getId());
        c.setPassword(d.getPassword());
        c.setLock(d.isLock());
        return c;
    }

    private static ArrayList<BLStdData.Value> copy(List<BLStdData.Value> vals) {
        ArrayList<BLStdData.Value> out = new ArrayList<BLStdData.Value>();
        for (BLStdData.Value v : vals) {
            BLStdData.Value c = new BLStdData.Value();
            c.setIdx(v.getIdx());
            c.setVal(v.getVal());
            out.add(c);
        }
        return out;
    }

    private static List<BLFamilyModuleInfo> copyModules(List<BLFamilyModuleInfo> modules) {
        List<BLFamilyModuleInfo> out = new ArrayList<BLFamilyModuleInfo>();
        for (BLFamilyModuleInfo m : modules) {
            out.add(new BLFamilyModuleInfo(m.toDictionary()));
        }
        return out;
    }

    private static String firstDid(BLFamilyModuleInfo m) {
        return m.getModuleDevs() == null || m.getModuleDevs().isEmpty() ? null : m.getModuleDevs().get(0).getDid();
    }

    /** Hands every device on the Wi-Fi to the listener; one pass at a time, outside the state lock. */
    private static void probe(State s) {
        synchronized (s.probeLock) {
            BLDeviceScanListener listener;
            List<BLDNADevice> found = new ArrayList<BLDNADevice>();
            List<Boolean> isNew = new ArrayList<Boolean>(), changed = new ArrayList<Boolean>();
            synchronized (s) {
                listener = s.listener;
                if (listener == null || !s.online()) {
                    return;
                }
                s.readDevices();
                for (DeviceData dev : s.devices.values()) {
                    if (s.online(dev)) {
                        found.add(copy(dev.d));
                        isNew.add(!s.added.containsKey(dev.d.getDid()));
                        changed.add(dev.changed);
                        dev.changed = false;
                    }
                }
            }
            for (int i = 0; i < found.size(); i++) {
                if (debug) {
                    Log.d(TAG, "probe found " + found.get(i).getDid() + " at " + found.get(i).getLanaddr());
                }
                if (isNew.get(i) && listener.shouldAdd(found.get(i))) {
                    Controller.addDevice(found.get(i));
                }
                listener.onDeviceUpdate(found.get(i), changed.get(i));
            }
        }
    }

    public static final class Account {
        private static cn.com.broadlink.sdk.result.account.BLBaseResult accountResult(int error, String msg) {
            return new cn.com.broadlink.sdk.result.account.BLBaseResult(error, msg);
        }

        public static cn.com.broadlink.sdk.result.account.BLBaseResult sendRegVCode(String account) {
            return sendCode(account, true);
        }

        public static cn.com.broadlink.sdk.result.account.BLBaseResult sendRetrieveVCode(String account) {
            return sendCode(account, false);
        }

        private static cn.com.broadlink.sdk.result.account.BLBaseResult sendCode(String account, boolean reg) {
            State s = state;
            String email = email(account);
            synchronized (s) {
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return accountResult(ERR_EMAIL, "email address not valid");
                }
                if (reg && s.users.containsKey(email)) {
                    return accountResult(ERR_TAKEN, "account already registered");
                }
                if (!reg && !s.users.containsKey(email)) {
                    return accountResult(ERR_NO_ACCOUNT, "account not registered");
                }
                String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
                s.codes.put((reg ? "reg:" : "retrieve:") + email, code);
                Log.i(TAG, "verification code for " + email + ": " + code);
            }
            return accountResult(0, "ok");
        }

        public static BLLoginResult regist(BLRegistParam param, String unused) {
            State s = state;
            String email = email(param.getPhoneOrEmail());
            synchronized (s) {
                if (s.users.containsKey(email)) {
                    return new BLLoginResult(ERR_TAKEN, "account already registered");
                }
                String code = s.codes.get("reg:" + email);
                if (code == null || !code.equals(param.getCode())) {
                    return new BLLoginResult(ERR_CODE, "wrong verification code");
                }
                s.codes.remove("reg:" + email);
                User u = new User();
                u.id = newId();
                u.password = param.getPassword();
                u.nickname = param.getNickname() == null ? "" : param.getNickname();
                s.users.put(email, u);
                return new BLLoginResult(u.id, u.nickname, u.icon, null);
            }
        }

        public static BLLoginResult login(String account, String password) {
            State s = state;
            synchronized (s) {
                User u = s.users.get(email(account));
                if (u == null) {
                    return new BLLoginResult(ERR_NO_ACCOUNT, "account not registered");
                }
                if (!u.password.equals(password)) {
                    return new BLLoginResult(ERR_LOGIN, "wrong account or password");
                }
                s.current = u;
                return new BLLoginResult(u.id, u.nickname, u.icon, newId());
            }
        }

        public static BLLoginResult retrievePassword(String account, String code, String newPassword) {
            State s = state;
            String email = email(account);
            synchronized (s) {
                User u = s.users.get(email);
                if (u == null) {
                    return new BLLoginResult(ERR_NO_ACCOUNT, "account not registered");
                }
                String sent = s.codes.get("retrieve:" + email);
                if (sent == null || !sent.equals(code)) {
                    return new BLLoginResult(ERR_CODE, "wrong verification code");
                }
                s.codes.remove("retrieve:" + email);
                u.password = newPassword;
                return new BLLoginResult(u.id, u.nickname, u.icon, null);
            }
        }

        public static cn.com.broadlink.sdk.result.account.BLBaseResult modifyPassword(String oldPassword, String newPassword) {
            State s = state;
            synchronized (s) {
                if (s.current == null) {
                    return accountResult(ERR_NOT_LOGGED_IN, "not logged in");
                }
                if (!s.current.password.equals(oldPassword)) {
                    return accountResult(ERR_LOGIN, "wrong password");
                }
                s.current.password = newPassword;
                return accountResult(0, "ok");
            }
        }

        public static cn.com.broadlink.sdk.result.account.BLBaseResult modifyUserNickname(String nickname) {
            State s = state;
            synchronized (s) {
                if (s.current == null) {
                    return accountResult(ERR_NOT_LOGGED_IN, "not logged in");
                }
                s.current.nickname = nickname;
                return accountResult(0, "ok");
            }
        }

        /** "Uploads" the picture: the cloud keeps its own copy and the user's icon becomes its file:// URL. */
        public static BLModifyUserIconResult modifyUserIcon(File icon) {
            State s = state;
            synchronized (s) {
                if (s.current == null) {
                    return new BLModifyUserIconResult(ERR_NOT_LOGGED_IN, "not logged in");
                }
                File stored = new File(new File(s.uiDir.getParentFile(), "cloud-icons"), s.current.id + "-" + ++s.iconCount + "-" + icon.getName());
                try {
                    stored.getParentFile().mkdirs();
                    Files.copy(icon.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    return new BLModifyUserIconResult(ERR_UPLOAD, "icon upload failed: " + e);
                }
                s.current.icon = "file://" + stored.getAbsolutePath();
                return new BLModifyUserIconResult(0, "ok");
            }
        }

        public static BLGetUserInfoResult getUserInfo(List<String> userIds) {
            State s = state;
            List<BLGetUserInfoResult.UserInfo> infos = new ArrayList<BLGetUserInfoResult.UserInfo>();
            synchronized (s) {
                if (s.current == null) {
                    return new BLGetUserInfoResult(ERR_NOT_LOGGED_IN, "not logged in", infos);
                }
                for (String id : userIds == null ? Collections.<String>emptyList() : userIds) {
                    User u = s.user(id);
                    if (u != null) {
                        infos.add(new BLGetUserInfoResult.UserInfo(u.id, u.nickname, u.icon));
                    }
                }
            }
            return infos.isEmpty() ? new BLGetUserInfoResult(ERR_NO_ACCOUNT, "no such user", infos)
                    : new BLGetUserInfoResult(0, "ok", infos);
        }
    }

    public static final class Family {
        public static BLFamilyIdListGetResult queryLoginUserFamilyIdList() {
            State s = state;
            List<BLFamilyIdInfo> ids = new ArrayList<BLFamilyIdInfo>();
            synchronized (s) {
                if (s.current == null) {
                    return new BLFamilyIdListGetResult(ERR_NOT_LOGGED_IN, "not logged in", ids);
                }
                for (FamilyData f : s.families.values()) {
                    if (f.members.containsKey(s.current.id)) {
                        ids.add(new BLFamilyIdInfo(f.id));
                    }
                }
            }
            return new BLFamilyIdListGetResult(0, "ok", ids);
        }

        public static BLAllFamilyInfoResult queryAllFamilyInfos(String[] familyIds) {
            State s = state;
            List<BLFamilyAllInfo> infos = new ArrayList<BLFamilyAllInfo>();
            synchronized (s) {
                if (s.current == null) {
                    return new BLAllFamilyInfoResult(ERR_NOT_LOGGED_IN, "not logged in", infos);
                }
                for (String id : familyIds) {
                    FamilyData f = s.family(id);
                    if (f == null) {
                        return new BLAllFamilyInfoResult(ERR_NOT_FOUND, "family not found: " + id, new ArrayList<BLFamilyAllInfo>());
                    }
                    List<BLFamilyDeviceInfo> devices = new ArrayList<BLFamilyDeviceInfo>();
                    for (BLFamilyDeviceInfo d : f.devices) {
                        devices.add(d.copy());
                    }
                    infos.add(new BLFamilyAllInfo(f.info(), copyModules(f.modules), devices));
                }
            }
            return new BLAllFamilyInfoResult(0, "ok", infos);
        }

        public static BLFamilyInfoResult createNewFamily(BLFamilyInfo info, String unused) {
            State s = state;
            synchronized (s) {
                if (s.current == null) {
                    return new BLFamilyInfoResult(ERR_NOT_LOGGED_IN, "not logged in", null);
                }
                FamilyData f = new FamilyData();
                f.id = newId();
                f.name = info.getFamilyName();
                f.description = info.getFamilyDescription() == null ? "" : info.getFamilyDescription();
                f.members.put(s.current.id, 0);
                s.families.put(f.id, f);
                return new BLFamilyInfoResult(0, "ok", f.info());
            }
        }

        /** Renames the family and sets its description; the family version stays. */
        public static BLFamilyInfoResult modifyFamilyInfo(BLFamilyInfo info) {
            State s = state;
            synchronized (s) {
                if (s.current == null) {
                    return new BLFamilyInfoResult(ERR_NOT_LOGGED_IN, "not logged in", null);
                }
                FamilyData f = s.family(info.getFamilyId());
                if (f == null) {
                    return new BLFamilyInfoResult(ERR_NOT_FOUND, "family not found", null);
                }
                if (info.getFamilyName() != null) {
                    f.name = info.getFamilyName();
                }
                if (info.getFamilyDescription() != null) {
                    f.description = info.getFamilyDescription();
                }
                return new BLFamilyInfoResult(0, "ok", f.info());
            }
        }

        public static BLBaseResult delFamily(String familyId, String familyVersion) {
            State s = state;
            synchronized (s) {
                if (s.current == null) {
                    return new BLBaseResult(ERR_NOT_LOGGED_IN, "not logged in");
                }
                FamilyData f = s.family(familyId);
                if (f == null) {
                    return new BLBaseResult(ERR_FAMILY_GONE, "family not found");
                }
                if (f.members.get(s.current.id) != 0) {
                    return new BLBaseResult(ERR_NOT_ALLOWED, "only the creator can delete the family");
                }
                if (!f.ver().equals(familyVersion)) {
                    return new BLBaseResult(ERR_FAMILY_GONE, "family version out of date");
                }
                s.families.remove(familyId);
                s.invites.values().removeAll(Collections.singleton(familyId));
                return new BLBaseResult(0, "ok");
            }
        }

        public static BLBaseResult quiteFamily(String familyId) {
            State s = state;
            synchronized (s) {
                if (s.current == null) {
                    return new BLBaseResult(ERR_NOT_LOGGED_IN, "not logged in");
                }
                FamilyData f = s.family(familyId);
                if (f == null) {
                    return new BLBaseResult(ERR_FAMILY_GONE, "family not found");
                }
                if (f.members.get(s.current.id) == 0) {
                    return new BLBaseResult(ERR_NOT_ALLOWED, "the creator cannot quit the family");
                }
                f.members.remove(s.current.id);
                return new BLBaseResult(0, "ok");
            }
        }

        public static BLFamilyMemberInfoGetResult getFamilyMemberInfos(String familyId) {
            State s = state;
            List<BLFamilyMemberInfo> members = new ArrayList<BLFamilyMemberInfo>();
            synchronized (s) {
                FamilyData f = s.family(familyId);
                if (f == null) {
                    return new BLFamilyMemberInfoGetResult(s.current == null ? ERR_NOT_LOGGED_IN : ERR_NOT_FOUND, "family not found", members);
                }
                for (Map.Entry<String, Integer> m : f.members.entrySet()) {
                    User u = s.user(m.getKey());
                    members.add(new BLFamilyMemberInfo(f.id, u.id, m.getValue(), u.nickname, u.icon));
                }
            }
            return new BLFamilyMemberInfoGetResult(0, "ok", members);
        }

        public static BLBaseResult deleteFamilyMembers(String familyId, List<String> userIds) {
            State s = state;
            synchronized (s) {
                FamilyData f = s.family(familyId);
                if (f == null) {
                    return new BLBaseResult(s.current == null ? ERR_NOT_LOGGED_IN : ERR_NOT_FOUND, "family not found");
                }
                if (f.members.get(s.current.id) != 0) {
                    return new BLBaseResult(ERR_NOT_ALLOWED, "only the creator can remove members");
                }
                for (String id : userIds) {
                    if (Integer.valueOf(0).equals(f.members.get(id))) {
                        return new BLBaseResult(ERR_NOT_ALLOWED, "the creator cannot be removed");
                    }
                }
                f.members.keySet().removeAll(userIds);
                return new BLBaseResult(0, "ok");
            }
        }

        public static BLFamilyInviteQrcodeGetResult getFamilyInviteQrCode(String familyId) {
            State s = state;
            synchronized (s) {
                FamilyData f = s.family(familyId);
                if (f == null) {
                    return new BLFamilyInviteQrcodeGetResult(s.current == null ? ERR_NOT_LOGGED_IN : ERR_NOT_FOUND, "family not found", null);
                }
                String code = "family-invite:" + newId();
                s.invites.put(code, f.id);
                return new BLFamilyInviteQrcodeGetResult(0, "ok", code);
            }
        }

        /** The logged-in user joins the family of the invite as a member (type 1). */
        public static BLBaseResult joinFamilyWithQrcode(String qrcode) {
            State s = state;
            synchronized (s) {
                if (s.current == null) {
                    return new BLBaseResult(ERR_NOT_LOGGED_IN, "not logged in");
                }
                FamilyData f = qrcode == null ? null : s.families.get(s.invites.get(qrcode));
                if (f == null) {
                    return new BLBaseResult(ERR_NOT_FOUND, "invite not valid");
                }
                if (!f.members.containsKey(s.current.id)) {
                    f.members.put(s.current.id, 1);
                }
                return new BLBaseResult(0, "ok");
            }
        }

        /** Which of the dids any family, anyone's, holds a device record for. */
        public static BLFamilyConfigedDevicesResult chargeDevicesHavaFamilyConfiged(List<String> dids) {
            State s = state;
            List<String> configured = new ArrayList<String>();
            synchronized (s) {
                if (s.current == null) {
                    return new BLFamilyConfigedDevicesResult(ERR_NOT_LOGGED_IN, "not logged in", configured);
                }
                for (String did : dids) {
                    for (FamilyData f : s.families.values()) {
                        for (BLFamilyDeviceInfo d : f.devices) {
                            if (d.getDid().equals(did) && !configured.contains(did)) {
                                configured.add(did);
                            }
                        }
                    }
                }
            }
            return new BLFamilyConfigedDevicesResult(0, "ok", configured);
        }

        /**
         * Adds a module, and with a device record the device. A family holds one record and one
         * device module per did, so a new one replaces the old.
         */
        public static BLModuleControlResult addModuleToFamily(BLFamilyModuleInfo module, BLFamilyInfo familyInfo,
                                                              BLFamilyDeviceInfo device, String unused) {
            State s = state;
            synchronized (s) {
                FamilyData f = checkedFamily(s, familyInfo.getFamilyId(), familyInfo.getFamilyVersion());
                if (f == null) {
                    return refusal(s, familyInfo.getFamilyId());
                }
                BLFamilyModuleInfo stored = new BLFamilyModuleInfo(module.toDictionary());
                stored.setModuleId(newId());
                stored.setFamilyId(f.id);
                if (device != null) {
                    String did = device.getDid();
                    for (int i = f.devices.size() - 1; i >= 0; i--) {
                        if (did.equals(f.devices.get(i).getDid())) {
                            f.devices.remove(i);
                        }
                    }
                    for (int i = f.modules.size() - 1; i >= 0; i--) {
                        if (f.modules.get(i).getFollowDev() == 1 && did.equals(firstDid(f.modules.get(i)))) {
                            f.modules.remove(i);
                        }
                    }
                    BLFamilyDeviceInfo record = device.copy();
                    record.setFamilyId(f.id);
                    f.devices.add(record);
                }
                f.modules.add(stored);
                f.version++;
                return new BLModuleControlResult(0, "ok", f.ver(), stored.getModuleId());
            }
        }

        public static BLModuleControlResult modifyModuleFromFamily(BLFamilyModuleInfo module, String familyId, String familyVersion) {
            State s = state;
            synchronized (s) {
                FamilyData f = checkedFamily(s, familyId, familyVersion);
                if (f == null) {
                    return refusal(s, familyId);
                }
                for (int i = 0; i < f.modules.size(); i++) {
                    if (f.modules.get(i).getModuleId().equals(module.getModuleId())) {
                        BLFamilyModuleInfo stored = new BLFamilyModuleInfo(module.toDictionary());
                        stored.setFamilyId(f.id);
                        f.modules.set(i, stored);
                        f.version++;
                        return new BLModuleControlResult(0, "ok", f.ver(), stored.getModuleId());
                    }
                }
                return new BLModuleControlResult(ERR_NOT_FOUND, "module not found", null, null);
            }
        }

        /** Removes the module; a device module takes its device record with it. */
        public static BLModuleControlResult delModuleFromFamily(String moduleId, String familyId, String familyVersion) {
            State s = state;
            synchronized (s) {
                FamilyData f = checkedFamily(s, familyId, familyVersion);
                if (f == null) {
                    return refusal(s, familyId);
                }
                for (int i = 0; i < f.modules.size(); i++) {
                    BLFamilyModuleInfo m = f.modules.get(i);
                    if (m.getModuleId().equals(moduleId)) {
                        f.modules.remove(i);
                        String did = firstDid(m);
                        if (m.getFollowDev() == 1 && did != null) {
                            for (int j = f.devices.size() - 1; j >= 0; j--) {
                                if (did.equals(f.devices.get(j).getDid())) {
                                    f.devices.remove(j);
                                }
                            }
                        }
                        f.version++;
                        return new BLModuleControlResult(0, "ok", f.ver(), moduleId);
                    }
                }
                return new BLModuleControlResult(ERR_NOT_FOUND, "module not found", null, null);
            }
        }

        /** The family if the user is in it and the version given is the current one. */
        private static FamilyData checkedFamily(State s, String familyId, String familyVersion) {
            FamilyData f = s.family(familyId);
            return f != null && f.ver().equals(familyVersion) ? f : null;
        }

        private static BLModuleControlResult refusal(State s, String familyId) {
            if (s.current == null) {
                return new BLModuleControlResult(ERR_NOT_LOGGED_IN, "not logged in", null, null);
            }
            return s.family(familyId) == null ? new BLModuleControlResult(ERR_NOT_FOUND, "family not found", null, null)
                    : new BLModuleControlResult(ERR_VERSION, "family version out of date", null, null);
        }
    }

    public static final class Controller {
        /** UI packages go in <ui>/<pid>/; scripts in queryUIPath().replace("ui", "script"). */
        public static String queryUIPath() {
            return state.uiDir.getPath();
        }

        /** Starts probing every 3 s (once) and, with a listener set, probes at once. */
        public static void startProbe() {
            final State s = state;
            boolean start;
            synchronized (s) {
                start = !s.probing;
                s.probing = true;
            }
            if (start) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (state == s) {
                            try {
                                Thread.sleep(PROBE_MS);
                            } catch (InterruptedException e) {
                                return;
                            }
                            if (state == s) {
                                probe(s);
                            }
                        }
                    }
                }, "BLLet-probe");
                t.setDaemon(true);
                t.start();
            }
            probe(s);
        }

        public static void setOnDeviceScanListener(BLDeviceScanListener listener) {
            State s = state;
            boolean probing;
            synchronized (s) {
                s.listener = listener;
                probing = s.probing;
            }
            if (probing) {
                probe(s);
            }
        }

        public static void addDevice(BLDNADevice device) {
            State s = state;
            synchronized (s) {
                if (device != null && device.getDid() != null) {
                    s.added.put(device.getDid(), copy(device));
                }
            }
        }

        public static void removeDevice(String did) {
            State s = state;
            synchronized (s) {
                s.added.remove(did);
            }
        }

        public static void removeAllDevice() {
            State s = state;
            synchronized (s) {
                s.added.clear();
            }
        }

        /** 0 not added to the controller, 1 added and on the Wi-Fi (LAN), 3 added but not reachable. */
        public static int queryDeviceState(String did) {
            State s = state;
            synchronized (s) {
                if (did == null || !s.added.containsKey(did)) {
                    return 0;
                }
                return s.reachable(did) != null ? 1 : 3;
            }
        }

        /** get/set of the device's values by param name; pwr reads 0 until set. */
        public static BLStdControlResult dnaControl(String did, String subDid, BLStdControlParam param, BLConfigParam config) {
            State s = state;
            synchronized (s) {
                DeviceData dev = s.added.containsKey(did) ? s.reachable(did) : null;
                if (debug) {
                    Log.d(TAG, "dnaControl " + param.getAct() + " " + did + ": " + (dev == null ? ERR_DEVICE : 0));
                }
                if (dev == null) {
                    return new BLStdControlResult(ERR_DEVICE, "device not reachable", null);
                }
                boolean set = "set".equals(param.getAct());
                ArrayList<ArrayList<BLStdData.Value>> out = new ArrayList<ArrayList<BLStdData.Value>>();
                for (int i = 0; i < param.getParams().size(); i++) {
                    String name = param.getParams().get(i);
                    if (set) {
                        List<ArrayList<BLStdData.Value>> vals = param.getVals();
                        dev.data.put(name, vals != null && i < vals.size() && vals.get(i) != null
                                ? copy(vals.get(i)) : new ArrayList<BLStdData.Value>());
                        if ("pwr".equals(name)) {
                            report(did, dev.data.get(name));
                        }
                    }
                    ArrayList<BLStdData.Value> current = dev.data.get(name);
                    if (current == null && "pwr".equals(name)) {
                        BLStdData.Value<Integer> off = new BLStdData.Value<Integer>();
                        off.setVal(0);
                        current = new ArrayList<BLStdData.Value>(Collections.singletonList(off));
                    }
                    out.add(current == null ? new ArrayList<BLStdData.Value>() : copy(current));
                }
                return new BLStdControlResult(0, "ok", new BLStdData(out));
            }
        }

        /**
         * As the device reports it to the cloud: a set of pwr goes into CloudStandIn's history, under
         * the did from index 20 and the phone's time now.
         */
        private static void report(String did, List<BLStdData.Value> pwr) {
            if (did.length() >= 20 && !pwr.isEmpty() && pwr.get(0).getVal() instanceof Number) {
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                CloudStandIn.addHistory(did.substring(20), now, ((Number) pwr.get(0).getVal()).intValue());
            }
        }

        /**
         * Blocks briefly, then joins the next simulated device not yet on the Wi-Fi and returns its
         * address; -4000 when there is none, -1002 when cancelled meanwhile.
         */
        public static BLDeviceConfigResult deviceConfig(BLDeviceConfigParam param) {
            State s = state;
            synchronized (s.configLock) {
                s.configCancelled = false;
                long end = System.currentTimeMillis() + CONFIG_MS;
                try {
                    for (long left = CONFIG_MS; left > 0 && !s.configCancelled; left = end - System.currentTimeMillis()) {
                        s.configLock.wait(left);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    s.configCancelled = true;
                }
                if (s.configCancelled) {
                    return new BLDeviceConfigResult(ERR_CANCELLED, "configuration cancelled", null);
                }
            }
            DeviceData joined = null;
            synchronized (s) {
                s.readDevices();
                for (DeviceData dev : s.devices.values()) {
                    if (!dev.joined) {
                        s.join(dev, param.getGatewayaddr());
                        joined = dev;
                        break;
                    }
                }
            }
            if (joined == null) {
                return new BLDeviceConfigResult(ERR_DEVICE, "no device found to configure", null);
            }
            probe(s);
            return new BLDeviceConfigResult(0, "ok", joined.d.getLanaddr());
        }

        public static void deviceConfigCancel() {
            State s = state;
            synchronized (s.configLock) {
                s.configCancelled = true;
                s.configLock.notifyAll();
            }
        }

        /** The device hands over its key. */
        public static BLPairResult pair(BLDNADevice device) {
            State s = state;
            synchronized (s) {
                DeviceData dev = device == null ? null : s.reachable(device.getDid());
                return dev == null ? new BLPairResult(ERR_DEVICE, "device not reachable", null)
                        : new BLPairResult(0, "ok", dev.d.getKey());
            }
        }

        public static BLFirmwareVersionResult queryFirmwareVersion(String did) {
            State s = state;
            synchronized (s) {
                DeviceData dev = s.added.containsKey(did) ? s.reachable(did) : null;
                return dev == null ? new BLFirmwareVersionResult(ERR_DEVICE, "device not reachable", null)
                        : new BLFirmwareVersionResult(0, "ok", dev.firmware);
            }
        }

        /** Writes the pid's script, <script dir>/<pid>.script; one already there is kept as current. */
        public static BLDownloadScriptResult downloadScript(String pid) {
            File file = new File(state.scriptDir(), pid + ".script");
            try {
                if (!file.exists()) {
                    write(file, "-- device script for " + pid + ", version " + RES_VERSION + "\n");
                }
            } catch (IOException e) {
                return new BLDownloadScriptResult(ERR_WRITE, "cannot write " + file + ": " + e.getMessage(), null);
            }
            return new BLDownloadScriptResult(0, "ok", file.getPath());
        }

        /** Writes the pid's UI package, <ui dir>/<pid>/index.html; one already there is kept as current. */
        public static BLDownloadUIResult downloadUI(String pid) {
            File folder = new File(state.uiDir, pid);
            try {
                String[] present = folder.list();
                if (present == null || present.length == 0) {
                    write(new File(folder, "index.html"), "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + pid
                            + "</title></head><body>" + pid + ", version " + RES_VERSION + "</body></html>\n");
                }
            } catch (IOException e) {
                return new BLDownloadUIResult(ERR_WRITE, "cannot write " + folder + ": " + e.getMessage(), null);
            }
            return new BLDownloadUIResult(0, "ok", folder.getPath());
        }

        /** The cloud holds one version, "1", of every pid's script and UI. */
        public static BLQueryResoureVersionResult queryScriptVersion(String pid) {
            return new BLQueryResoureVersionResult(0, "ok", Collections.singletonList(new ResourceVersion(RES_VERSION)));
        }

        public static BLQueryResoureVersionResult queryUIVersion(String pid) {
            return queryScriptVersion(pid);
        }

        private static void write(File file, String text) throws IOException {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
