/*
 * Walks the user through putting a device on the phone's Wi-Fi. On each resume it fills in the
 * current SSID, restores a password saved for that SSID, works out the gateway address and posts a
 * product-detail request for the pid. Tapping the config button saves the password, locks the form
 * and runs BLLet.Controller.deviceConfig on FULL_TASK_EXECUTOR while holding a multicast lock. The
 * result is handled on the UI thread, and on success ConfigJoinFamilyActivity is opened with the
 * device address and pid. The isConfig flag, set only through showConfigStatus, makes Back cancel
 * the configuration instead of leaving.
 */
package cn.com.talbevel.bldna.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.BLCommonUtils;
import cn.com.talbevel.bldna.common.app.BLConstants;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.data.CategoryData;
import cn.com.talbevel.bldna.data.ProductInfoResult;
import cn.com.talbevel.bldna.data.Queryinfo;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.view.BLProgressDialog;
import cn.com.talbevel.bldna.view.GifView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ConfigDeviceActivity extends TitleActivity {
    /**
     * Content type for the JSON body posted in initData.
     */
    public static final MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
    private AnimationDrawable anim;
    private EditText ssidET;
    private EditText passwordET;
    private Button configBTN;
    private TextView wifiTV;
    private String mSSID;
    private BLProgressDialog progressDialog;
    private BLDeviceConfigResult blDeviceConfigResult;
    /**
     * Assigned to the most recently created instance in onCreate; nothing in this class clears it.
     */
    public static Activity activity;
    private String pid;
    private GifView config_gif;
    private ImageView config_iv;
    private ImageView config_wfciv;
    /**
     * True only between showConfigStatus(true) and showConfigStatus(false); onBackPressed reads it
     * to decide between cancelling and leaving.
     */
    private boolean isConfig = false;

    /**
     * Dotted IPv4 gateway computed in checkWifi and passed to the config parameters.
     */
    private String gatewayIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_device);
        setTitleText(R.string.BL_ADD_DEVICE);
        activity = this;
        setLeftBack();
        pid = getIntent().getStringExtra("INTENT_PID");
        findView();
        setListener();

        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // One lock is created per activity instance; it is held only for the duration of the
        // deviceConfig call.
        mMulticastLock = wifiManager.createMulticastLock("BroadLinkMulticastLock");

    }

    private WifiManager.MulticastLock mMulticastLock;

    @Override
    protected void onResume() {
        super.onResume();
        // Both run on every resume, so SSID, saved password and gateway are re-read after the user
        // comes back from Wi-Fi settings, and a new progress dialog and product request are made
        // each time.
        initView();
        initData();
    }

    private void findView() {
        ssidET = (EditText) findViewById(R.id.config_wifi_ssid);
        passwordET = (EditText) findViewById(R.id.config_wifi_password);
        wifiTV = (TextView) findViewById(R.id.config_tv_wifi);
        configBTN = (Button) findViewById(R.id.config_config);

        //加载gif控件
        config_gif = ((GifView) findViewById(R.id.config_gif));
        //设置gif的资源
        config_gif.setMovieResource(R.raw.contectingwifi);
        config_iv = (ImageView) findViewById(R.id.config_iv);
        // Starts idle: static image visible, animation hidden, all inputs enabled.
        showConfigStatus(false);
    }

    private void setListener() {
        wifiTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings; onResume refreshes the SSID and gateway when
                // the user returns.
                ConfigDeviceActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
        configBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //保存记住密码密码
                BLSettingUtils.getInstance().saveWifiPassword(ssidET.getText().toString(), passwordET.getText().toString());
                blDeviceConfigResult = null;

                showConfigStatus(true);
                // deviceConfig is a synchronous call, so it runs off the main thread and only the
                // UI update is posted back.
                PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {//在线程池FULL_TASK_EXECUTOR中执行
                    @Override
                    public void run() {
                        BLDeviceConfigParam blDeviceConfigParam = new BLDeviceConfigParam();
                        blDeviceConfigParam.setSsid(ssidET.getText().toString());
                        blDeviceConfigParam.setPassword(passwordET.getText().toString());
                        blDeviceConfigParam.setVersion(2);
                        blDeviceConfigParam.setGatewayaddr(gatewayIp);
                        // Logs the SSID and gateway but not the password.
                        Log.e("shmshmshm", "blDeviceConfigParam ssid = " + blDeviceConfigParam.getSsid() + ", gateway = " + gatewayIp);
                        // A Wi-Fi multicast lock lets the app receive multicast packets; it is
                        // released as soon as deviceConfig returns.
                        mMulticastLock.acquire();//获取组播锁
                        blDeviceConfigResult = BLLet.Controller.deviceConfig(blDeviceConfigParam);//开始建立连接配置设备
                        mMulticastLock.release();//释放
                        Log.e("shmshmshm", "blDeviceConfigResult = " + JSON.toJSONString(blDeviceConfigResult));
                        // Views and Toasts must be touched on the main thread, hence the hop back.
                        runOnUiThread(new Runnable() {//运行操作主线程的ui
                            @Override
                            public void run() {
                                //操作主线程的ui
                                if (progressDialog.isShowing()) {//指定对话框显示的时候
                                    progressDialog.dismiss();//对话框消失
                                }
                                // Unlocks the form before looking at the status, so every outcome
                                // returns the screen to its idle state.
                                showConfigStatus(false);
                                // Status 0 goes on to family joining with the returned device
                                // address; -4000 gets its own message; any other status is turned
                                // into text by BLHttpErrCode from the status and message.
                                if (blDeviceConfigResult.getStatus() == 0) {//连接到设备返回的状态0
                                    Toast.makeText(getApplicationContext(), R.string.BL_config0, Toast.LENGTH_SHORT).show();
                                    //跳到加入家庭的界面
                                    getAddFamily(blDeviceConfigResult.getDevaddr());//传入设备的ip地址
                                } else if (blDeviceConfigResult.getStatus() == -4000) {//返回的状态-4000提示
                                    Toast.makeText(getApplicationContext(), R.string.BL_config_40000, Toast.LENGTH_SHORT).show();
                                } else {//其他状态
                                    Toast.makeText(getApplicationContext(),
                                            BLHttpErrCode.getErrorMsg(ConfigDeviceActivity.this, blDeviceConfigResult.getStatus(), blDeviceConfigResult.getMsg()), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The configuring state hides the static image, shows the animation and disables the SSID,
     * password, Wi-Fi link and config button; the idle state reverses all of these.
     */
    private void showConfigStatus(boolean configuring) {
        isConfig = configuring;
        if (isConfig) {
            config_iv.setVisibility(View.INVISIBLE);
            config_gif.setVisibility(View.VISIBLE);

            ssidET.setEnabled(false);
            passwordET.setEnabled(false);
            wifiTV.setEnabled(false);
            configBTN.setEnabled(false);
        } else {
            config_iv.setVisibility(View.VISIBLE);
            config_gif.setVisibility(View.INVISIBLE);

            ssidET.setEnabled(true);
            passwordET.setEnabled(true);
            wifiTV.setEnabled(true);
            configBTN.setEnabled(true);
        }
    }

    private void initView() {
        // A new dialog is built on each resume; cancelling it asks the SDK to cancel the
        // configuration in progress.
        progressDialog = BLProgressDialog.createDialog(this, null);//创建了一个进度对话框
        checkWifi();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BLLet.Controller.deviceConfigCancel();//点击取消按钮取消配置
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While configuring, Back only requests cancellation and stays on the screen; the activity
        // can be left once isConfig is cleared by the result handler.
        if (isConfig) {
            BLLet.Controller.deviceConfigCancel();//取消配置
        } else {
            super.onBackPressed();
        }
    }

    public void checkWifi() {
        WifiManager mWifi = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);//获取wifi服务
        // Reset first, so that if reading the connection info throws, the SSID field is set to an
        // empty string.
        mSSID = "";
        try {
            WifiInfo winInfo = mWifi.getConnectionInfo();//获取当前链接的wifi信息
            String rawSsid = winInfo.getSSID().toString() + "";
            // An SSID without quotes is kept as is. Otherwise every double quote is removed, so
            // "\"Home\"" becomes Home.
            if (!rawSsid.startsWith("\"")) {
                mSSID = rawSsid;
            } else {
                mSSID = "" + rawSsid.replaceAll("\"", "");
            }//Android 部分手机SSID获取带引号和不带引号
        } catch (Exception e) {// 未连接任何wifi
        }

        ssidET.setText(mSSID);//设置wifi名称到ssidET
        // The saved password is looked up by the exact SSID after its quotes have been removed.
        if (BLSettingUtils.getInstance().getWifiPassword(mSSID) != null) {//读取wifi密码
            passwordET.setText(BLSettingUtils.getInstance().getWifiPassword(mSSID));//wifi密码不为空则设置
        }

        WifiManager wm = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // DhcpInfo.gateway is an int, widened here to long before being split into octets.
        long gw = wm.getDhcpInfo().gateway;//读取配置网关IP
        gatewayIp = long2ip(gw);
    }

    /**
     * Emits the lowest byte first. For example, 0x0101A8C0 gives 0xC0, 0xA8, 0x01, 0x01, which is
     * 192.168.1.1. A negative int is sign-extended when it is widened, but masking each byte with
     * 0xff keeps the four octets correct.
     */
    String long2ip(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();
    }

    /**
     * Web view address built from the first introduction entry of the product detail; it stays
     * null until a response that meets every check arrives.
     */
    private String url;

    private void initData() {
        // The request carries fixed language, locale and system values, the OEM channel id and the
        // pid taken from the intent.
        final CategoryData categoryData = new CategoryData();
        Queryinfo queryinfo = new Queryinfo();
        queryinfo.setLanguage("ch");
        queryinfo.setLicenseid(OEMInfo.ChannelID);
        queryinfo.setLocate("china");
        queryinfo.setSystem("android");
        categoryData.setQueryinfo(queryinfo);
        categoryData.setPid(pid);
        Log.e("shmshmshm", "pid = " + pid);
        // The body is serialized with fastjson, while the response below is parsed with Gson.
        RequestBody body = RequestBody.create(JSONS, JSON.toJSONString(categoryData));
        Request request = new Request.Builder()
                .url(BLConstants.GET_PRODUCT_DETAIL)
                .addHeader("UserId", BLSettingUtils.getInstance().getUserId())
                .addHeader("licenseid", OEMInfo.ChannelID)
                .post(body)
                .build();
        // enqueue is asynchronous and its callbacks run on an OkHttp background thread, which is
        // why the result is posted with runOnUiThread.
        Call call = PowerSevenApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures, including parse errors routed here, are only logged; url simply stays
                // unset.
                Log.e("shmshmshm", "e = " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Gson gson = new Gson();
                final ProductInfoResult productInfoResult;
                try {
                    productInfoResult = gson.fromJson(json, ProductInfoResult.class);
                } catch (JsonParseException e) {
                    // Malformed JSON is wrapped in an IOException and sent through onFailure, so
                    // it is logged the same way as a network error.
                    onFailure(call, new IOException(e));
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // url is set only for status 0 with a non-empty introduction list, and
                        // only the first entry's url is used.
                        if (productInfoResult != null && productInfoResult.getStatus() == 0 && productInfoResult.getProductinfo() != null
                                && productInfoResult.getProductinfo().getIntroduction() != null
                                && !productInfoResult.getProductinfo().getIntroduction().isEmpty()) {
                            url = BLCommonUtils.dnaKitIconToWebViewUrl((productInfoResult.getProductinfo().getIntroduction().get(0).getUrl()));
                        }
                    }
                });
            }
        });
    }

    /**
     * Passes on the device address from the config result together with the pid this screen was
     * opened with.
     */
    private void getAddFamily(String ip) {
        Intent intent = new Intent(this, ConfigJoinFamilyActivity.class);
        intent.putExtra("IP", ip);
        intent.putExtra("INTENT_PID", pid);
        startActivity(intent);
    }
}
