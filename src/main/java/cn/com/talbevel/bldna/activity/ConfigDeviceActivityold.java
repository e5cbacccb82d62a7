/*
 * Connects a nearby device to the phone's Wi-Fi through the BroadLink SDK, then watches the app's
 * shared device list until that device shows up. On each resume, checkWifi fills in the SSID, the
 * saved password and the gateway, and initData fetches the product detail for the pid. The config
 * button saves the password, shows the progress dialog, starts the 5-second polling timer and runs
 * the blocking deviceConfig call on a background executor. The timer thread, the worker thread and
 * the UI thread all share blDeviceConfigResult, time, isFirst and timer. When the timer matches
 * the new device a second time, getAddFamily checks whether it already belongs to a family and
 * opens ConfigJoinFamilyActivity.
 */
package cn.com.talbevel.bldna.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.broadlink.sdk.result.family.BLFamilyConfigedDevicesResult;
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

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @see 设备配网
 */
public class ConfigDeviceActivityold extends TitleActivity {

    private EditText ssidET;
    private EditText passwordET;
    private Button configBTN;
    private TextView wifiTV;

    /**
     * Created once in initView and reused; the click handler, the timer and getAddFamily all show
     * or dismiss it.
     */
    private BLProgressDialog progressDialog;
    /**
     * Written by the worker thread when deviceConfig returns and read by the timer thread; null
     * means no result yet, so the timer cannot match a device until the call succeeds.
     */
    private BLDeviceConfigResult blDeviceConfigResult;
    /**
     * Held only for the duration of the deviceConfig call.
     */
    private WifiManager.MulticastLock mMulticastLock;
    /**
     * Null whenever no polling is running; every path that ends a config attempt cancels it and
     * sets it back to null.
     */
    private Timer timer;
    /**
     * Counts timer ticks. The first tick runs at once and then one runs every 5000 ms, so the tick
     * that sees 24 comes 120 s after the click.
     */
    private int time = 0;
    /**
     * Set to true on each click. The first tick that matches the device removes the old copy, and
     * only a later match moves on to the family check.
     */
    private boolean isFirst;
    private String pid;
    /**
     * gatewayIp is the DHCP gateway in dotted form, passed to the SDK as the gateway address.
     */
    private String mSSID,gatewayIp;

    /**
     * Set only from a successful product detail response; it stays null until then.
     */
    private String url;//图文链接

    /**
     * Static reference to the instance most recently created, assigned in onCreate.
     */
    public static Activity activity;
    /**
     * Media type of the JSON body that initData posts.
     */
    public static final MediaType JSONS = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_device);
        setTitleText(R.string.BL_ADD_DEVICE);

        activity = this;
        setLeftBack();
        // Product id from the launching intent; the timer compares it with the matched device's
        // pid, and initData sends it in the product query.
        pid = getIntent().getStringExtra("INTENT_PID");
        findView();
        setListener();

        // The lock is only created here; the worker thread acquires and releases it around
        // deviceConfig.
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
        mMulticastLock = manager.createMulticastLock("BroadLinkMulticastLock");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the system Wi-Fi settings refreshes the SSID,
        // saved password and gateway. Each resume also repeats the product request; the progress
        // dialog is built on the first one only.
        initView();
        initData();
    }

    private void findView() {
        ssidET = (EditText) findViewById(R.id.config_wifi_ssid);
        passwordET = (EditText) findViewById(R.id.config_wifi_password);
        wifiTV = (TextView) findViewById(R.id.config_tv_wifi);
        configBTN = (Button) findViewById(R.id.config_config);
    }

    private void setListener() {
        wifiTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        configBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the per-attempt state so an earlier attempt's tick count or first-match
                // flag does not carry over.
                isFirst = true;
                time = 0;
                // Stored under the SSID so that checkWifi can fill it in the next time this
                // network is shown.
                BLSettingUtils.getInstance().saveWifiPassword(ssidET.getText().toString(), passwordET.getText().toString());

                progressDialog.show();

                // Cleared before polling starts so the timer cannot act on the previous attempt's
                // result.
                blDeviceConfigResult = null;
                // getTimerTask creates a timer only when none exists, so a timer still running
                // from an earlier attempt keeps going with the reset counters.
                getTimerTask();

                // deviceConfig blocks until it finishes, so it runs off the UI thread.
                PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {

                        BLDeviceConfigParam blDeviceConfigParam = new BLDeviceConfigParam();
                        blDeviceConfigParam.setSsid(ssidET.getText().toString());
                        blDeviceConfigParam.setPassword(passwordET.getText().toString());
                        blDeviceConfigParam.setVersion(2);
                        blDeviceConfigParam.setGatewayaddr(gatewayIp);//加网关
                        Log.e("shmshmshm", "blDeviceConfigParam ssid = " + ssidET.getText().toString());
                        // Acquired just before the blocking call and released right after it.
                        mMulticastLock.acquire();

                        blDeviceConfigResult = BLLet.Controller.deviceConfig(blDeviceConfigParam);

                        mMulticastLock.release();
                        Log.e("shmshmshm", "blDeviceConfigResult = " + JSON.toJSONString(blDeviceConfigResult));

                        // Any nonzero status ends the attempt: the UI thread hides the dialog,
                        // shows an error and stops polling. Status -4000 gets the BL_config_40000
                        // message; any other code goes through BLHttpErrCode with the SDK message.
                        if (blDeviceConfigResult.getStatus() != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                    if (blDeviceConfigResult.getStatus() == -4000) {
                                        Toast.makeText(getApplicationContext(), R.string.BL_config_40000, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), BLHttpErrCode.getErrorMsg(ConfigDeviceActivityold.this, blDeviceConfigResult.getStatus(), blDeviceConfigResult.getMsg()), Toast.LENGTH_SHORT).show();
                                    }
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                }
                            });
                        }
                    }
                });

            }
        });

    }

    /**
     * Starts the polling timer, whose first tick runs at once and the rest every 5000 ms. Each
     * tick checks for the timeout, then looks for the configured device in
     * PowerSevenApplication.allDeviceList by LAN address and pid. It does nothing if a timer
     * already exists.
     */
    private void getTimerTask() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    Log.e("shmshmshm", "time = " + time);

                    // Timeout: at time 24 the dialog is hidden and the timeout message is shown.
                    // The rest of this tick still runs after the timer is cancelled.
                    if (time == 24) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(getApplicationContext(), R.string.BL_config_40000, Toast.LENGTH_SHORT).show();
                            }
                        });
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }

                    // Only a successful result (status 0) starts the search; before deviceConfig
                    // returns the field is null and the tick only counts.
                    if (blDeviceConfigResult != null && blDeviceConfigResult.getStatus() == 0) {
                        List<BLDNADevice> deviceList = PowerSevenApplication.allDeviceList;
                        for (int i = 0; i < deviceList.size(); i++) {

                            BLDNADevice blDnaDevice = deviceList.get(i);
                            // Keeps the text before the first "@" of the LAN address; for "a@b"
                            // this gives "a", which is compared with the address the SDK reported.
                            String lanaddr = blDnaDevice.getLanaddr().split("@")[0];
                            //判断当前的搜索到的设备是不是刚配置成功的
                            if (blDeviceConfigResult != null && blDeviceConfigResult.getDevaddr().equals(lanaddr)) {

                                // A device at the right address but with another pid ends the
                                // attempt with the BL_config1 message.
                                if (pid.equals(blDnaDevice.getPid())) {

                                    //第一次判断如果本地的设备列表有的话 删除旧设备
                                    if (isFirst) {
                                        isFirst = false;
                                        for (int j = 0; j < PowerSevenApplication.scanDeviceList.size(); j++) {

                                            if (PowerSevenApplication.scanDeviceList.get(j).getDid().equals(blDnaDevice.getDid())) {

                                                // Stepping j back after removal keeps the next entry
                                                // from being skipped.
                                                PowerSevenApplication.scanDeviceList.remove(j--);

                                            }

                                        }
                                        BLLet.Controller.removeDevice(blDnaDevice.getDid());
                                        PowerSevenApplication.allDeviceList.remove(blDnaDevice);
                                        // Leaves the indexed loop because allDeviceList was just
                                        // changed.
                                        break;
                                    } else {
                                        //第二次已经搜索到是唯一设备则跳入家庭判断页面
                                        getAddFamily(blDnaDevice);

                                        if (timer != null) {
                                            timer.cancel();
                                            timer = null;
                                        }
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(progressDialog.isShowing()){
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(getApplicationContext(), R.string.BL_config1, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                }
                            }
                        }

                    }

                    // Counted on every tick, whether or not anything matched.
                    time++;
                }
            }, 0, 5000);
        }
    }

    /**
     * Builds the dialog only once but sets its cancel listener on every resume. Cancelling the
     * dialog stops polling and asks the SDK to abort the pending configuration.
     */
    private void initView() {
        if (progressDialog == null) {
            progressDialog = BLProgressDialog.createDialog(this, null);
        }
        checkWifi();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                BLLet.Controller.deviceConfigCancel();
            }
        });
    }


    /**
     * Fills the SSID field from the current connection. If the info text contains the SSID as
     * returned, it is kept unchanged; otherwise double quotes are stripped. If reading fails, the
     * SSID is left empty. Then the saved password for that SSID is filled in when one exists, and
     * the gateway address is refreshed.
     */
    public void checkWifi() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
        mSSID = "";
        try {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String infoText = "" + wifiInfo.toString();
            String str = "" + wifiInfo.getSSID().toString();
            if (infoText.contains(str)) {
                mSSID = str;
            } else {
                str = str.replaceAll("\"", "");
                mSSID = "" + str;
            }

        } catch (Exception e) {

        }
        ssidET.setText(mSSID);
        if (BLSettingUtils.getInstance().getWifiPassword(mSSID) != null) {
            passwordET.setText(BLSettingUtils.getInstance().getWifiPassword(mSSID));
        }
        // DhcpInfo.gateway is an int; long2ip turns it into dotted form.
        gatewayIp = long2ip(((WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE)).getDhcpInfo().gateway);
    }


     String long2ip(long ip) {
        StringBuffer sb = new StringBuffer();

        sb = sb.append(String.valueOf((int) (ip & 0xff))).append('.')
                .append(String.valueOf((int) ((ip >> 8) & 0xff))).append('.')
                .append(String.valueOf((int) ((ip >> 16) & 0xff))).append('.')
                .append(String.valueOf((int) ((ip >> 24) & 0xff)));

        return sb.toString();
    }

    /**
     * Posts a JSON query with the pid and fixed language, locale and system values to the product
     * detail endpoint, with the user id and channel as headers. The callback runs off the UI
     * thread and only sets url.
     */
    private void initData() {
        CategoryData categoryData=new CategoryData();
        Queryinfo queryinfo=new Queryinfo();
        queryinfo.setLanguage("ch");//语言
        queryinfo.setLicenseid(OEMInfo.ChannelID);//渠道号
        queryinfo.setLocate("china");//国家
        queryinfo.setSystem("android");//操作系统
        categoryData.setQueryinfo(queryinfo);
        categoryData.setPid(pid);
        Log.e("shmshmshm","pid = "+pid);
        RequestBody body=RequestBody.create(JSONS,JSON.toJSONString(categoryData));
        Request request =new Request.Builder()
                .url(BLConstants.GET_PRODUCT_DETAIL)
                .addHeader("UserId", BLSettingUtils.getInstance().getUserId())
                .addHeader("licenseid", OEMInfo.ChannelID)
                .post(body)
                .build();
        PowerSevenApplication.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("shmshmshm","e = "+e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Malformed JSON is passed to onFailure, which only logs it, so url keeps its old
                // value.
                String body = response.body().string();
                final ProductInfoResult productInfoResult;
                try {
                    productInfoResult =new Gson().fromJson(body,ProductInfoResult.class);
                } catch (JsonParseException e) {
                    onFailure(call, new IOException(e));
                    return;
                }
                // url is assigned on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(productInfoResult!=null && productInfoResult.getStatus()==0 && productInfoResult.getProductinfo()!=null
                                && productInfoResult.getProductinfo().getIntroduction()!=null
                                && !productInfoResult.getProductinfo().getIntroduction().isEmpty()){
                            // Uses the first introduction entry, and only when status is 0 and there is one.
                            url = BLCommonUtils.dnaKitIconToWebViewUrl(productInfoResult.getProductinfo().getIntroduction().get(0).getUrl());
                        }
                    }
                });
            }
        });
    }

    /**
     * Blocking; it is called from the timer thread or the executor, never from the UI thread.
     * Status 0 opens ConfigJoinFamilyActivity with INTENT_FAMILY 1 when the SDK returns any did
     * (already in a family) and 0 otherwise. Any other status shows the retry dialog.
     */
    private void getAddFamily(final BLDNADevice blDNADevice) {
        List<String> didList = new ArrayList<>();
        didList.add(blDNADevice.getDid());

        // Sends a single-element list holding only this device's did.
        final BLFamilyConfigedDevicesResult blFamilyConfigedDevicesResult = BLLet.Family.chargeDevicesHavaFamilyConfiged(didList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
        if (blFamilyConfigedDevicesResult.getStatus() == 0) {

            Intent intent = new Intent(this, ConfigJoinFamilyActivity.class);
            intent.putExtra("INTENT_DEVICE", blDNADevice);
            if (blFamilyConfigedDevicesResult.getDidList().size() > 0) {
                intent.putExtra("INTENT_FAMILY", 1);
            } else {
                intent.putExtra("INTENT_FAMILY", 0);
            }
            startActivity(intent);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(blDNADevice);
                }
            });
        }
    }

    /**
     * Asks whether to retry the family check. Confirming runs getAddFamily again on the executor,
     * which can show this dialog again on another failure.
     */
    private void showDialog(final BLDNADevice blDNADevice) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.BL_chackInFamily);
        builder.setNegativeButton(R.string.BL_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.BL_SURE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        getAddFamily(blDNADevice);
                    }
                });
            }
        });
        builder.show();
    }
}
