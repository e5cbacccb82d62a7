/*
 * Shows the instruction animation before device configuration and links onward to
 * ConfigDeviceActivity. The device name extra picks the title and gif, and the pid extra drives a
 * product detail request whose first introduction link becomes url. The right-hand button opens
 * that link in WebActivity. The Next button forwards the pid and name extras.
 */
package cn.com.talbevel.bldna.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.BLCommonUtils;
import cn.com.talbevel.bldna.common.app.BLConstants;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.data.CategoryData;
import cn.com.talbevel.bldna.data.ProductInfoResult;
import cn.com.talbevel.bldna.data.Queryinfo;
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

/**
 * @see 配置设备说明 gif 动画
 */
public class ConfigInstructionActivity extends TitleActivity {
    private Button nextBTN;
    private GifView gif;
    private String pid;
    private String url;//图文链接

    /**
     * Static reference to the instance most recently created, assigned in onCreate.
     */
    public static Activity activity;
    /**
     * Intent extra key holding the device name used to choose the title and animation.
     */
    public static final String configName = "configName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_instruction);
        activity = this;
        pid = getIntent().getStringExtra("INTENT_PID");
        String deviceName = getIntent().getStringExtra(configName);

        // Passes url as it is at tap time, so it is null if the product detail has not yet arrived
        // or failed.
        setRightIB(R.drawable.icon_explain, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConfigInstructionActivity.this, WebActivity.class);
                intent.putExtra("INTENT_URL", url);
                intent.putExtra("INTENT_NAME", getIntent().getStringExtra("INTENT_NAME"));
                ConfigInstructionActivity.this.startActivity(intent);
            }
        });

        setLeftBack();
        gif = (GifView) findViewById(R.id.gif);
        // A name that is neither a plug nor a socket sets no title and no animation.
        if (OEMInfo.isPlug(deviceName)) {
            setTitleText(R.string.BL_Adding_Clever_Plug);
            gif.setMovieResource(R.raw.configinstruction);
        }else if(OEMInfo.isSocket(deviceName)){
            setTitleText(R.string.BL_Adding_Clever_Socket);
            gif.setMovieResource(R.raw.config_socket);
        }

        nextBTN = (Button) findViewById(R.id.config_btn_next);

        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the launching intent's INTENT_PID and INTENT_NAME extras unchanged.
                Intent intent = new Intent(ConfigInstructionActivity.this, ConfigDeviceActivity.class);
                intent.putExtra("INTENT_PID", getIntent().getStringExtra("INTENT_PID"));
                intent.putExtra("INTENT_NAME", getIntent().getStringExtra("INTENT_NAME"));
                startActivity(intent);
            }
        });

        // Started last, after the views are set up, so the asynchronous response can only change
        // url.
        initData();
    }
    /**
     * Media type of the JSON body that initData posts.
     */
    public static final MediaType JSONS = MediaType.parse("application/json; charset=utf-8");

    /**
     * Posts a JSON query with the pid and fixed language, locale and system values to the product
     * detail endpoint, with the user id and channel as headers. Only a successful response with an
     * introduction entry sets url.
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
                // The callback runs on an OkHttp thread; a JSON parse error goes to onFailure,
                // which only logs it.
                String body = response.body().string();
                final ProductInfoResult productInfoResult;
                try {
                    productInfoResult =new Gson().fromJson(body,ProductInfoResult.class);
                } catch (JsonParseException e) {
                    onFailure(call, new IOException(e));
                    return;
                }
                // url is assigned on the UI thread, where the right-hand button reads it.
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
}
