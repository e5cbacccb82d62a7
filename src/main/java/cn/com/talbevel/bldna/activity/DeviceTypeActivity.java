/*
 * Shows a list of device categories loaded from the server and opens DeviceModelActivity for the
 * one the user taps. initData shows a progress dialog and sends a fixed parent category id, with
 * query info and headers, to GET_CATEGORYLIST_LIST through the shared OkHttp client. The callback
 * parses the reply with Gson on its background thread, then moves to the UI thread to dismiss the
 * dialog and either refill categorylist or show the server's message. categorylist is the list
 * passed to categoryAdapter, so it is changed in place and the adapter is then notified.
 */
package cn.com.talbevel.bldna.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.adapter.CategoryAdapter;
import cn.com.talbevel.bldna.common.app.BLConstants;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.data.BLCategory;
import cn.com.talbevel.bldna.data.BLCategoryList;
import cn.com.talbevel.bldna.data.CategoryData;
import cn.com.talbevel.bldna.data.Queryinfo;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DeviceTypeActivity extends TitleActivity {

    private ListView deviceTypeLV;
    private TextView errorTV;
    private Context context;
    private BLProgressDialog progressDialog;
    /**
     * Handed to categoryAdapter in initView and afterwards only cleared and refilled, never
     * reassigned.
     */
    private List<BLCategory> categorylist = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    /**
     * Public static and set to the newest instance in onCreate.
     */
    public static Activity activity;
    /**
     * Content type of the POST body, which fastjson serializes from a CategoryData.
     */
    public static final MediaType JSONS = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_type);
        activity = this;
        context = this;

        setTitleText(R.string.BL_CELECT_TYPE);
        setLeftBack();
        // initView runs before initData, so errorTV and the adapter exist when the callbacks use
        // them.
        initView();
        initData();
    }

    private void initView() {
        errorTV = (TextView) findViewById(R.id.network_tv_error);

        deviceTypeLV = (ListView) findViewById(R.id.device_type_listview);
        categoryAdapter = new CategoryAdapter(context, categorylist);
        deviceTypeLV.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetInvalidated();

        deviceTypeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(DeviceTypeActivity.this, DeviceModelActivity.class);
                // The adapter's item at the tapped position goes to DeviceModelActivity under
                // INTENT_DEVICE_TYPE.
                intent.putExtra("INTENT_DEVICE_TYPE", categoryAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // A new dialog is created on each initData call, and each callback path dismisses it.
        progressDialog = BLProgressDialog.createDialog(this, null);
        progressDialog.show();
        String acceptLanguage = context.getResources().getConfiguration().locale.getLanguage();

        CategoryData categorydata = new CategoryData();
        // Fixed parent category id; DeviceModelActivity sends the same value in its first call.
        categorydata.setPricategoryid("00000001");

        Queryinfo queryinfo = new Queryinfo();
        queryinfo.setLanguage(acceptLanguage);
        queryinfo.setLicenseid(OEMInfo.ChannelID);
        queryinfo.setLocate("china");
        queryinfo.setSystem("android");
        categorydata.setQueryinfo(queryinfo);

        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(categorydata));

        Request request = new Request.Builder().url(BLConstants.GET_CATEGORYLIST_LIST)
                .addHeader("UserId", BLSettingUtils.getInstance().getUserId())

                .addHeader("licenseid", OEMInfo.ChannelID)
                .addHeader("locate", "china")

                .addHeader("language", acceptLanguage)
                .post(requestBody)
                .build();
        // OkHttp calls back on a background thread, so view and list changes are posted with
        // runOnUiThread.
        PowerSevenApplication.okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("shmshmshm", "e = " + e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isShowing keeps this from dismissing a dialog that is already
                                // closed.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                                errorTV.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads and consumes the whole body, so it is read only once,
                        // into result.
                        String result = response.body().string();
                        Log.e("shmshmshm", "result = " + result);
                        Gson gson = new Gson();
                        // A body that does not parse, or holds no list where status is 0, takes the
                        // failure path.
                        try{
                        final BLCategoryList blCategoryList = gson.fromJson(result, BLCategoryList.class);
                        // Because && binds tighter than ||, {"status":0} with no list fails here,
                        // while {"status":3} with no list continues and shows its msg.
                        if (blCategoryList == null || blCategoryList.getStatus() == 0 && blCategoryList.getCategorylist() == null) {
                            onFailure(call, new IOException("result = " + result));
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any parsed reply hides the error text, even one with a non-zero
                                // status.
                                errorTV.setVisibility(View.GONE);
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (blCategoryList.getStatus() == 0) {
                                    // The list is non-null here because status 0 with a null list
                                    // was sent to onFailure above.
                                    Log.e("shmshmshm", "list size = " + blCategoryList.getCategorylist().size());
                                    categorylist.clear();
                                    categorylist.addAll(blCategoryList.getCategorylist());
                                    // The list changed in place, so the adapter has to be told to
                                    // redraw.
                                    categoryAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getApplicationContext(), blCategoryList.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        }catch (Exception e){
                            // Parse errors are wrapped here so the user sees the same network
                            // error as for a failed call.
                            onFailure(call, new IOException(e));
                            return;
                        }
                    }
                });
    }
}
