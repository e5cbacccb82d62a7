/*
 * Shows, in a grid, the products of one category, fetched from the server in two chained POST
 * calls. initDeviceType sends a fixed parent category id with query info and headers to
 * GET_CATEGORYLIST_LIST. Its callback fills categorylist and calls initDataMode with the index of
 * the first rank-2 entry, which sends that category's id to GET_PRODUCT_LIST. Both calls use the
 * shared OkHttp client, and their callbacks move to the UI thread before touching views or lists.
 * The one progressDialog is shown by the first call and dismissed on a failure, on a non-zero
 * category status, or when the product reply arrives.
 */
package cn.com.talbevel.bldna.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.adapter.ProductAdapter;
import cn.com.talbevel.bldna.common.app.BLConstants;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.data.BLCategory;
import cn.com.talbevel.bldna.data.BLCategoryList;
import cn.com.talbevel.bldna.data.CategoryData;
import cn.com.talbevel.bldna.data.ProductData;
import cn.com.talbevel.bldna.data.ProductListData;
import cn.com.talbevel.bldna.data.Queryinfo;
import cn.com.talbevel.bldna.logmanage.LogStorage;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Lists the product models of a category. It loads the category list first, then requests the
 * product list for the first category of rank 2. Tapping a model opens ConfigInstructionActivity
 * with that model's pid and name.
 */
public class DeviceModelActivity extends TitleActivity {

    /**
     * Public static and set to the newest instance in onCreate, so it outlives this activity and
     * any class can reach it.
     */
    public static Activity activity;
    private TextView errorTV;
    private Context context;
    private GridView modelList;
    private ProductAdapter productAdapter;
    /**
     * Handed to productAdapter in initView and afterwards only cleared and refilled, never
     * reassigned, so the object given to the adapter is the one that gets updated.
     */
    private List<ProductData> productData = new ArrayList<>();

    /**
     * Created and shown only in initDeviceType; the callbacks of both requests check isShowing
     * before dismissing it.
     */
    private BLProgressDialog progressDialog;

    /**
     * Content type of both POST bodies, which fastjson serializes from a CategoryData.
     */
    public static final MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
    /**
     * Categories from the first call; filled on the UI thread and read by index in initDataMode.
     */
    private List<BLCategory> categorylist;
    /**
     * The category whose products were last requested.
     */
    private BLCategory blCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_model);
        activity = this;
        context = this;
        setLeftBack();
        setTitleText(R.string.BL_SELECTD_MODEL);
        // Views are set up before initData, so errorTV, the grid and the adapter exist when the
        // request callbacks use them.
        initView();
        initData();
    }

    private void initView() {

        errorTV = (TextView) findViewById(R.id.network_tv_error);

        modelList = (GridView) findViewById(R.id.device_model_listview);
        productAdapter = new ProductAdapter(context, productData);
        modelList.setAdapter(productAdapter);
        productAdapter.notifyDataSetInvalidated();

        modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position is used as an index into productData, the list the adapter was built
                // with.
                String productid = productData.get(position).getPid();
                Intent pidintent = new Intent(DeviceModelActivity.this, ConfigInstructionActivity.class);
                // The pid is sent twice, under INTENT_PID and under configName, alongside the
                // model name under INTENT_NAME.
                pidintent.putExtra("INTENT_PID", productData.get(position).getPid());
                pidintent.putExtra("INTENT_NAME",   productData.get(position).getName());
                pidintent.putExtra("configName", productid);
                startActivity(pidintent);
            }
        });
    }

    private void initData() {
        // A new empty list; the category callback fills it before initDataMode reads from it.
        categorylist = new ArrayList<BLCategory>();
        initDeviceType();
    }

    /**
     * Requests the products of the category at index in categorylist.
     */
    private void initDataMode(int index) {
        // index comes from the category loop over categorylist; an index out of range would throw
        // here, before any request is built.
        blCategory = categorylist.get(index);

        // Only the language code of the current locale, such as en, goes into the body and the
        // language header.
        String acceptLanguage = context.getResources().getConfiguration().locale.getLanguage();
        CategoryData categorydata = new CategoryData();
        // Unlike initDeviceType, this body names the category itself rather than a parent
        // category.
        categorydata.setCategoryid(blCategory.getCategoryid());

        Queryinfo queryinfo = new Queryinfo();
        queryinfo.setLanguage(acceptLanguage);
        queryinfo.setLicenseid(OEMInfo.ChannelID);
        queryinfo.setLocate("china");
        queryinfo.setSystem("android");
        categorydata.setQueryinfo(queryinfo);

        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(categorydata));

        Request request = new Request.Builder().url(BLConstants.GET_PRODUCT_LIST)
                .addHeader("UserId",BLSettingUtils.getInstance().getUserId())
                .addHeader("licenseid", OEMInfo.ChannelID)
                .addHeader("language", acceptLanguage)
                .post(requestBody)
                .build();

        // OkHttp runs the call off the main thread and calls back on a background thread, so every
        // view change below goes through runOnUiThread.
        PowerSevenApplication.okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("shmshmshm", "e = " + e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This request ends the chain, so the dialog from initDeviceType
                                // is dismissed here on failure as well as on a reply.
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
                        // string() reads the whole body into memory and consumes it, so it is read
                        // only once, into result.
                        String result = response.body().string();
                        Log.e("shmshmshm", "result = " + result);
                        Gson gson = new Gson();
                        final ProductListData list;
                        try {
                            // Malformed JSON raises JsonParseException, which is wrapped and sent
                            // to onFailure so the user sees the network error.
                            list = gson.fromJson(result, ProductListData.class);
                        } catch (JsonParseException e) {
                            onFailure(call, new IOException(e));
                            return;
                        }
                        // A body that holds no list where status is 0 takes the failure path too.
                        if (list == null || list.getStatus() == 0 && list.getProductlist() == null) {
                            // For example, {"status":0} with no list fails here, while
                            // {"status":1} with no list continues and shows its msg.
                            onFailure(call, new IOException("result = " + result));
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any reply that gets this far hides an earlier error message,
                                // even one with a non-zero status.
                                errorTV.setVisibility(View.GONE);
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // The product list is non-null here because the check above sent
                                // status 0 with a null list to onFailure.
                                if (list.getStatus() == 0) {
                                    Log.e("shmshmshm", "list size = " + list.getProductlist().size());
                                    productData.clear();
                                    productData.addAll(list.getProductlist());
                                    // Two columns for two or more products, otherwise one: 3
                                    // products give 2 columns, and 1 or 0 give 1.
                                    if(productData.size()>1){
                                        modelList.setNumColumns(2);
                                    }else{
                                        modelList.setNumColumns(1);
                                    }
                                    // Needed because the adapter's list was changed in place.
                                    productAdapter.notifyDataSetChanged();
                                } else {
                                    // With a non-zero status, the server's msg is shown and the
                                    // grid keeps the products it already had.
                                    Toast.makeText(getApplicationContext(), list.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
    }

    private void initDeviceType() {
        // The dialog is created only here and reused by initDataMode, so this method has to run
        // first.
        progressDialog = BLProgressDialog.createDialog(this, null);
        progressDialog.show();
        String acceptLanguage = context.getResources().getConfiguration().locale.getLanguage();
        CategoryData categorydata = new CategoryData();
        // Fixed parent category id; DeviceTypeActivity sends the same value.
        categorydata.setPricategoryid("00000001");

        Queryinfo queryinfo = new Queryinfo();
        queryinfo.setLanguage(acceptLanguage);
        queryinfo.setLicenseid(OEMInfo.ChannelID);
        queryinfo.setLocate("china");
        queryinfo.setSystem("android");
        categorydata.setQueryinfo(queryinfo);

        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(categorydata));

        // Unlike the product request, this one adds a locate header alongside UserId, licenseid
        // and language.
        Request request = new Request.Builder().url(BLConstants.GET_CATEGORYLIST_LIST)
                .addHeader("UserId",BLSettingUtils.getInstance().getUserId())

                .addHeader("licenseid", OEMInfo.ChannelID)
                .addHeader("locate", "china")

                .addHeader("language", acceptLanguage)
                .post(requestBody)
                .build();
        // Records the URL, channel id, user id, language and body object through LogStorage before
        // the call is sent.
        LogStorage.writeMsg(this,2,"URL "+request.url() );
        LogStorage.writeMsg(this,2,"ChannelID "+ OEMInfo.ChannelID);
        LogStorage.writeMsg(this,2,"USERID " + BLSettingUtils.getInstance().getUserId());
        LogStorage.writeMsg(this,2,"language " + acceptLanguage);
        LogStorage.writeMsg(this,2,"body " + requestBody.toString());
        PowerSevenApplication.okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("shmshmshm", "e = " + e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
                        String result = response.body().string();
                        Log.e("shmshmshm", "result = " + result);
                        final Gson gson = new Gson();

                        // A body that does not parse, or holds no list, takes the failure path.
                        try {
                            LogStorage.writeMsg(this,2,"result " + result );
                            // Only the parse and the posting of the Runnable are inside this try;
                            // the null checks and list handling run later on the UI thread,
                            // outside it.
                            final BLCategoryList blCategoryList = gson.fromJson(result, BLCategoryList.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (blCategoryList == null) {
                                        LogStorage.writeMsg(this,2,"blCategoryList null" );
                                        // onFailure is called here from the UI thread and posts
                                        // its own Runnable, so the error handling runs one message
                                        // later.
                                        onFailure(call, new IOException("result = " + result));
                                        return;
                                    }
                                    // Unlike the product callback, a missing list fails whatever
                                    // the status: both {"status":0} and {"status":1} without a
                                    // list end here.
                                    if (blCategoryList.getCategorylist() == null) {
                                        onFailure(call, new IOException("result = " + result));
                                        return;
                                    }
                                    LogStorage.writeMsg(this,2,"blCategoryList.getCategorylist() " + blCategoryList.getCategorylist().size() );
                                    errorTV.setVisibility(View.GONE);

                                    // On status 0 the dialog stays open while the product request
                                    // runs, and that request's callbacks dismiss it.
                                    if (blCategoryList.getStatus() == 0) {
                                        // The list is replaced, not appended to, so the index
                                        // passed to initDataMode refers to this reply.
                                        categorylist.clear();
                                        categorylist.addAll(blCategoryList.getCategorylist());
                                        // An empty list sends no product request.
                                        if (categorylist.size() > 0) {

                                            // The products of the first entry with rank 2 are
                                            // requested.
                                            for(int i=0;i<categorylist.size();i++) {
                                                if (categorylist.get(i).getRank() == 2) {
                                                    // Runs on the UI thread and starts the second call.
                                                    // For example, ranks [1, 2, 2] request only index 1.
                                                    initDataMode(i);
                                                    break;
                                                }
                                            }

                                        }
                                    } else {
                                        // A non-zero status ends the chain here, so the dialog is
                                        // dismissed and the server's msg is shown.
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Toast.makeText(getApplicationContext(), blCategoryList.getMsg(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Parse errors, such as a body that is not JSON, end here and show the
                            // network error.
                            onFailure(call, new IOException(e));
                            return;
                        }

                    }
                });
    }


}
