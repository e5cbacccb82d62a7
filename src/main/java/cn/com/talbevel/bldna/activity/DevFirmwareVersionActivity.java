/*
 * Shows the firmware version of one device whose id comes from the launching intent. After the
 * layout and title bar are set up, initData starts two separate background lookups. One is an SDK
 * firmware query: when its status is zero, the version string is posted back to the UI thread and
 * written into the text view. The other is an HTTP GET for the device type's firmware list, and
 * its response body is only logged. A nested task class shows a progress dialog before a
 * background step and dismisses it afterwards.
 */
package cn.com.talbevel.bldna.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.controller.BLFirmwareVersionResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.BLFwVersionParser;
import cn.com.talbevel.bldna.data.FwVersionInfo;
import cn.com.talbevel.bldna.http.data.BLApiUrls;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class DevFirmwareVersionActivity extends TitleActivity {

    private BLFwVersionParser mBLFwVersionParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_firmware_version);
        setTitleText(R.string.BL_FIRMWARE_UPDATE);
        setLeftBack();

        mBLFwVersionParser = new BLFwVersionParser();

        // findView must run before initData, because the background callback writes into fwVerTV.
        findView();
        setListener();
        initData();
    }

    private TextView fwVerTV;

    private void findView() {
        fwVerTV = (TextView) findViewById(R.id.fw_version_view);
    }

    private void setListener() {

    }

    private void initData() {
        // The SDK query blocks, so it runs on the shared application executor instead of the main
        // thread.
        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final BLFirmwareVersionResult blFirmwareVersionResult = BLLet.Controller.queryFirmwareVersion(DevFirmwareVersionActivity.this.getIntent().getStringExtra("INTENT_DEVICE_ID"));
                Log.e("shmshmshm", "blFirmwareVersionResult = " + JSON.toJSONString(blFirmwareVersionResult));
                // Only status 0 updates the view; any other status leaves the text as the layout
                // set it.
                if(blFirmwareVersionResult.getStatus() == 0) {
                    // Views may only be changed on the UI thread, so the result is posted back
                    // before setText.
                    DevFirmwareVersionActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DevFirmwareVersionActivity.this.fwVerTV.setText(blFirmwareVersionResult.getVersion());
                        }
                    });
                }
            }
        });

        // When the intent carries no device type, a fixed default type is used for the lookup.
        String type = getIntent().getStringExtra("INTENT_DEVICE_TYPE");
        if(type == null) {
            type = "10024";
        }
        Log.e("shmshmshm", "type = " + type);
        // The type fills the %1$s placeholder, and the result is passed through BLApiUrls.cloudUrl
        // before it is requested.
        String url = BLApiUrls.cloudUrl(String.format("http://fwversions.ibroadlink.com/getfwversion?devicetype=%1$s", type));

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // enqueue runs the call asynchronously on OkHttp's threads, and neither callback touches
        // the UI.
        PowerSevenApplication.okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException exception) {
                        Log.e("shmshmshm", "e = " + exception);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // body().string() reads the whole response into memory, and the body can
                        // be consumed only once.
                        String result = response.body().string();
                        Log.e("shmshmshm", "result = " + result);
                    }
                });
    }

    /**
     * The progress dialog is created and shown in onPreExecute on the UI thread and closed in
     * onPostExecute once the background step returns.
     */
    private class QueryDevFwVersionTask extends AsyncTask<Void, Void, BLFirmwareVersionResult> {
        private BLProgressDialog myProgressDialog;
        private ArrayList<FwVersionInfo> versionList = new ArrayList<FwVersionInfo>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = BLProgressDialog.createDialog(DevFirmwareVersionActivity.this, null);
            myProgressDialog.show();
        }

        @Override
        protected BLFirmwareVersionResult doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(BLFirmwareVersionResult result) {
            super.onPostExecute(result);

            // The dismiss is skipped while the activity is finishing.
            if (!DevFirmwareVersionActivity.this.isFinishing()) {
                myProgressDialog.dismiss();
            }
        }
    }
}
