/*
 * Dispatches named actions from the H5 page to native handlers, each answering through the Cordova
 * CallbackContext it is given. Device-related actions read the hosting H5Activity's mBlDeviceInfo
 * or DeviceActivity's static family device list. They query live state through BLLet.Controller
 * and serialise the result with fastjson into a JSON string. Device control and HTTP requests
 * finish asynchronously, on the application's executor and on OkHttp's dispatcher, and answer the
 * page later. The notification action only stores its callback, and pushJSNotification later
 * consumes it once.
 */
package cn.com.talbevel.bldna.plugin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.H5Activity;
import cn.com.talbevel.bldna.common.BLCommonUtils;
import cn.com.talbevel.bldna.common.app.BLStorageUtils;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面调用的原生Cordova插件
 *
 */
public class BLNativeBridge extends CordovaPlugin implements BLPluginInterfacer {

    /**
     * Callback saved by the notification action until pushJSNotification answers it; it is cleared
     * on use, so each push needs a fresh registration from the page, and a new registration
     * replaces an unanswered one.
     */
    private CallbackContext mNotificationCallbackContext;

    /**
     * (non-Javadoc)
     *
     * @see CordovaPlugin#execute(String, JSONArray,
     *      CallbackContext)
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Unlisted actions, and null or empty ones, leave this false, which Cordova reports to the
        // page as an invalid action; matched actions take the handler's return value.
        boolean isSupported = false;
        Log.d("BLNativeBridge", "action:" + action);
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case "deviceinfo":
                    isSupported = deviceInfo(callbackContext);
                    break;
                case "getDeviceProfile":
                    isSupported = queryDevProfile(args, callbackContext);
                    break;
                case "getDeviceList":
                    isSupported = getDeviceList(callbackContext);
                    break;
                case "devStatusQuery": // 设备状态查询
                    isSupported = queryDevStatus(args, callbackContext);
                    break;
                case "deviceAuth":
                    isSupported = toDevAuthActivity(args, callbackContext);
                    break;
                case "checkDeviceAuth": // 查看设备权限
                    isSupported = queryAuth(args, callbackContext);
                    break;
                case "getDeviceRoom":
                    isSupported = getDevRoom(args, callbackContext);
                    break;
                case "getLinkageList":
                    isSupported = getLinkageList(callbackContext);
                    break;
                case "notification":
                    isSupported = saveNotification(args, callbackContext);
                    break;
                case "httpRequest":
                    isSupported = httpRequest(args, callbackContext);
                    break;
                case "wifiInfo":
                    isSupported = getWifiInfo(callbackContext);
                    break;
                case "getGetwaySubDeviceList":
                    isSupported = getSubDeviceList(args, callbackContext);
                    break;
                case "devicecontrol":
                    isSupported = deviceControl(args, callbackContext);
                    break;
                case "isIhc":
                    isSupported = isIHC(callbackContext);
                    break;
                case "openDeviceControlPage":
                    isSupported = openControlPage(args, callbackContext);
                    break;
                case "closeWebView":
                    isSupported = closeWebViewActivity();
                    break;
                case "gpsLocation":
                    isSupported = gpsLocation(callbackContext);
                    break;
                case "getPresetData":
                    isSupported = readPresetData(callbackContext);
                    break;
                case "accountSendVCode":
                    isSupported = accountSendVCode(args, callbackContext);
                    break;
                case "getUserInfo":
                    isSupported = getUserInfo(callbackContext);
                    break;
                case "openUrl":
                    isSupported = openUrl(args, callbackContext);
                    break;
                case "getFamilyInfo":
                    isSupported = getFamilyInfo(callbackContext);
                    break;
                case "deleteFamilyDeviceList":
                    isSupported = deleteFamilyDeviceList(args, callbackContext);
                    break;
                default:
                    break;
            }
        }
        return isSupported;
    }

    /**
     * Returning null gives no opinion, so the decision falls to other plugins and Cordova's
     * default policy; the two methods below do the same for requests and bridge access.
     */
    @Override
    public Boolean shouldAllowNavigation(String url) {
        return null;
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        return null;
    }


    /**
     * 获取联动规则列表
     *
     * @return 是否执行
     */
    private boolean getLinkageList(final CallbackContext callbackContext) {
        return true;
    }

    /**
     * 获取当前Wifi信息
     *
     * @return 是否成功
     */
    public boolean getWifiInfo(final CallbackContext callbackContext) {
        // The SSID goes back as a JSON string under the key ssid; if put fails, the error is only
        // printed and the object is sent without it.
        JSONObject ssidObject = new JSONObject();
        try {
            ssidObject.put("ssid", BLCommonUtils.getWIFISSID(cordova.getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.success(ssidObject.toString());
        return true;
    }

    /**
     * 获取用户信息
     *
     * @return 是否执行
     */
    public boolean getUserInfo(final CallbackContext callbackContext) {
        JSONObject userObject = new JSONObject();
        callbackContext.success(userObject.toString());
        return true;
    }

    /**
     * 获取家庭信息
     *
     * @return 是否执行
     */
    public boolean getFamilyInfo(final CallbackContext callbackContext) {
        JSONObject familyObject = new JSONObject();
        callbackContext.success(familyObject.toString());
        return true;
    }

    /**
     * GPS
     *
     * @return 是否执行成功
     */
    public boolean gpsLocation(final CallbackContext callbackContext) {
        JSONObject locationObject = new JSONObject();
        callbackContext.success(locationObject.toString());
        return true;
    }

    /**
     * 打开设备控制页面
     *
     * @param args            参数
     * @param callbackContext JS回调
     * @return boolean
     */
    public boolean openControlPage(final JSONArray args, final CallbackContext callbackContext) {
        return true;
    }

    /**
     * 获取预置配置
     *
     * @return 是否执行
     */
    private boolean readPresetData(CallbackContext callbackContext) {
        return true;
    }

    /**
     * 获取子设备列表
     *
     * @param args            参数
     * @param callbackContext JS回调
     * @return 是否执行
     * @throws JSONException
     */
    public boolean getSubDeviceList(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        return true;
    }

    /**
     * 获取设备列表
     *
     * @param callbackContext JS回调
     * @return 是否执行
     * @throws JSONException
     */
    public boolean getDeviceList(final CallbackContext callbackContext) throws JSONException {
        // The devices of the family shown in DeviceActivity.
        List<BLJSDeviceInfo> deviceList = new ArrayList<BLJSDeviceInfo>();
        // When DeviceActivity holds no family list, the page receives an empty JSON array rather
        // than an error.
        if (DeviceActivity.bmFamilyDeviceInfo != null) {
            for (BLFamilyDeviceInfo device : DeviceActivity.bmFamilyDeviceInfo) {
                BLJSDeviceInfo jsDeviceInfo = new BLJSDeviceInfo();
                // Status is queried per device by did through BLLet.Controller; the other fields
                // are copied from the family record, with the aeskey sent as key.
                jsDeviceInfo.setDeviceStatus(BLLet.Controller.queryDeviceState(device.getDid()));
                jsDeviceInfo.setDeviceID(device.getDid());
                jsDeviceInfo.setDeviceName(device.getName());
                jsDeviceInfo.setDeviceMac(device.getMac());
                jsDeviceInfo.setKey(device.getAeskey());
                deviceList.add(jsDeviceInfo);
            }
        }
        // fastjson builds each array element from the BLJSDeviceInfo getters.
        callbackContext.success(JSON.toJSONString(deviceList));
        return true;
    }

    /**
     * 获取设备所属房间
     *
     * @param args            参数
     * @param callbackContext JS回调
     * @return 是否执行
     * @throws JSONException
     */
    private boolean getDevRoom(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
       return true;
    }

    /**
     * 查询设备Profile
     *
     * @param args            参数
     * @param callbackContext JS回调
     * @return 是否执行
     * @throws JSONException
     */
    private boolean queryDevProfile(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        return true;
    }

    /**
     * 设备权限分享
     *
     * @param args            参数
     * @param callbackContext JS回调
     * @return 是否执行
     * @throws JSONException
     */
    private boolean toDevAuthActivity(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        H5Activity activity = (H5Activity) cordova.getActivity();
            if (args.length() > 0) {

            } else {

            }
        return true;
    }

    /**
     * 检测设备权限
     *
     * @param args            参数
     * @param callbackContext H5回调
     * @return 是否执行
     * @throws JSONException
     */
    private boolean queryAuth(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        return true;
    }

    /**
     * 保存通知
     *
     * @param callbackContext 通知回调
     */
    private boolean saveNotification(final JSONArray args, CallbackContext callbackContext) {
        // The callback is stored, not answered, so the page's call stays pending until
        // pushJSNotification sends a result.
        mNotificationCallbackContext = callbackContext;
        return true;
    }

    /**
     * 用户手机号申请验证码
     *
     * @param args            参数
     * @param callbackContext JS回调
     * @return 是否执行
     */
    private boolean accountSendVCode(final JSONArray args, CallbackContext callbackContext) throws JSONException {
       return true;
    }

    /**
     * 打开浏览器
     *
     * @param args            参数
     * @param callbackContext JS回调
     * @return 是否执行
     */
    private boolean openUrl(final JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The first argument is parsed as a URI and opened with ACTION_VIEW, so the system picks
        // the handling app; success is sent right after the launch request.
        cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString(0))));
        callbackContext.success();
        return true;
    }

    /**
     * 删除家庭下设备列表
     *
     * @param args            参数
     * @param callbackContext JS回调
     * @return 是否执行
     */
    private boolean deleteFamilyDeviceList(final JSONArray args, CallbackContext callbackContext) throws JSONException {
        return true;
    }


    /**
     * 是否 ihc 设备
     *
     * @param callbackContext callbackContext
     * @return 是否执行
     */
    private boolean isIHC(CallbackContext callbackContext) {
        callbackContext.success(0);
        return true;
    }

    /**
     * Describes the device that the hosting H5Activity was opened for. When pdid is non-empty,
     * pdid becomes deviceID, the device's own did becomes subDeviceID, and state is queried for
     * pdid. For example, pdid "G" and did "S" give deviceID G and subDeviceID S. When pdid is
     * empty, deviceID is did and subDeviceID is null.
     */
    private boolean deviceInfo(final CallbackContext callbackContext) {
        H5Activity activity = (H5Activity) this.cordova.getActivity();
        // If the activity or its device is null, nothing is sent to the callback, though true is
        // still returned.
        if (activity != null && activity.mBlDeviceInfo != null) {
            BLDeviceInfo device = activity.mBlDeviceInfo;
            String deviceDid = TextUtils.isEmpty(device.getPdid()) ? device.getDid() : device.getPdid();
            String subDeviceDid = TextUtils.isEmpty(device.getPdid()) ? null : device.getDid();
            BLJSDeviceInfo jsDeviceInfo = new BLJSDeviceInfo();

            jsDeviceInfo.setDeviceStatus(BLLet.Controller.queryDeviceState(deviceDid));
            jsDeviceInfo.setDeviceID(deviceDid);
            jsDeviceInfo.setSubDeviceID(subDeviceDid);
            jsDeviceInfo.setDeviceName(device.getName());
            jsDeviceInfo.setDeviceMac(device.getMac());
            jsDeviceInfo.setKey(device.getKey());
            // The network status reflects the phone's own connectivity check, written as available
            // or unavailable.
            jsDeviceInfo.getNetworkStatus().setStatus(BLCommonUtils.checkNetwork(activity) ? "available" : "unavailable");
            callbackContext.success(JSON.toJSONString(jsDeviceInfo));
        }
        return true;
    }

    /**
     * 控制设备
     *
     * @param args            控制参数,可选第5项
     * @param callbackContext H5回调
     * @return 是否执行
     * @throws JSONException
     */

    private boolean deviceControl(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Arguments are positional: vid, pid, firmware version, command data, then an optional
        // timeout string; getString throws JSONException if any of the first four is absent.
        String vid = args.getString(0);
        String pid = args.getString(1);
        String firmVer = args.getString(2);
        String commandData = args.getString(3);
        String timeout = null;
        if (args.length() >= 5) {
            timeout = args.getString(4);
        }

        // Only vid and command data must be non-empty; if either is empty, the page gets an error
        // JSON with code 2000 and no task starts, while empty pid or firmVer pass through.
        if (TextUtils.isEmpty(vid) || TextUtils.isEmpty(commandData)) {
            BLJsBaseResult result = new BLJsBaseResult();
            result.setCode(2000);
            callbackContext.error(JSON.toJSONString(result));
        } else {
            // ControlTask runs on FULL_TASK_EXECUTOR with the four strings as parameters and holds
            // the callback and timeout; this method sends nothing further itself.
            new ControlTask(cordova.getActivity(), timeout, callbackContext).executeOnExecutor(PowerSevenApplication.FULL_TASK_EXECUTOR, vid, pid, firmVer, commandData);
        }
        return true;
    }


    /**
     * 发送推送通知
     *
     * @param result 通知内容
     */
    public void pushJSNotification(String result) {
        // The field is cleared before success is called, so each stored callback is answered at
        // most once, and a push with nothing stored does nothing.
        if (mNotificationCallbackContext != null) {
            CallbackContext context = mNotificationCallbackContext;
            mNotificationCallbackContext = null;
            context.success(result);
        }
    }

    private boolean httpRequest(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // args: method, url, optional headers object, optional body (sent as JSON).
        Request.Builder builder = new Request.Builder().url(args.getString(1));
        // Headers are optional; each key in the object adds one header with its string value.
        JSONObject headers = args.optJSONObject(2);
        if (headers != null) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.addHeader(key, headers.getString(key));
            }
        }
        // A JSON null or a missing fourth element means no body, since isNull is true past the end
        // of the array; otherwise the string is sent as UTF-8 JSON.
        RequestBody body = args.isNull(3) ? null : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), args.getString(3));
        // The method is upper-cased, e.g. post becomes POST; OkHttp's method() throws
        // IllegalArgumentException for a body on GET or HEAD, or for no body on POST, PUT or
        // PATCH.
        builder.method(args.getString(0).toUpperCase(), body);
        // enqueue returns at once, so this method returns true before the reply; the callbacks
        // below run on an OkHttp background thread.
        PowerSevenApplication.okHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text null, so error
                // always receives a string.
                callbackContext.error(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every HTTP status, including 4xx and 5xx, reaches success with the raw body
                // text; the status code itself is not passed on.
                callbackContext.success(response.body().string());
            }
        });
        return true;
    }

    /**
     * 查询设备状态
     *
     * @param args            JSONArray
     * @param callbackContext CallbackContext
     * @return boolean
     */
    private boolean queryDevStatus(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject statusObject = new JSONObject();
        // Args are ignored; state is queried for the hosting device's own did, even when it has a
        // pdid, unlike deviceInfo, which queries pdid in that case.
        statusObject.put("status", BLLet.Controller.queryDeviceState(((H5Activity) cordova.getActivity()).mBlDeviceInfo.getDid()));
        callbackContext.success(statusObject.toString());
        return true;

    }

    /**
     * 关闭WebViewActivity
     *
     * @return boolean
     */
    private boolean closeWebViewActivity() {
        // The H5 cache file is removed first, then the hosting activity is finished, which closes
        // the web view.
        clearH5CacheFileData();
        ((H5Activity) this.cordova.getActivity()).finish();
        return true;
    }

    private void clearH5CacheFileData() {
        // The cache file lives directly under BLStorageUtils.CACHE_PATH and is deleted only when
        // it exists.
        String fileName = BLStorageUtils.CACHE_PATH + File.separator + "webwiewCache.data";
        File file = new File(fileName);
        if ((new File(fileName)).exists()) {
            file.delete();
        }
    }
}
