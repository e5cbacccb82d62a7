/*
 * Shows one day's on/off history for a device in a list. queryHistory builds the date, the time
 * range, a timestamp and a SHA-1 token, shows the progress dialog and hands the request to
 * HistoryHttpHandler on the task executor with the two listener fields. updateHistoryList or
 * queryHistoryError then updates the views. mQueryTime is shared state: queryHistory sets it, and
 * the response path reads it for the title and the today check. mHistoryList is the list object
 * the adapter was built with, so it is cleared and refilled in place and then followed by
 * notifyDataSetChanged. onCreate must run before queryHistory.
 */
package cn.com.talbevel.bldna.activity.devicecontrol;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.devicecontrol.httphandler.HistoryBean;
import cn.com.talbevel.bldna.activity.devicecontrol.httphandler.HistoryHttpHandler;
import cn.com.talbevel.bldna.adapter.HistoryAdapter;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryViewHandler {
    private Context mContext;
    protected BLDeviceInfo mBLDeviceInfo;
    private ListView dch_lv;
    private TextView dch_titletv;
    private TextView dch_tiptv;
    private BLProgressDialog progressDialog;
    private HistoryHttpHandler mHistoryHttpHandler;
    private HistoryAdapter historyAdapter;
    /**
     * Date of the latest query in yyyy-MM-dd form; it starts empty.
     */
    private String mQueryTime = "";
    private List<HistoryBean> mHistoryList = new ArrayList<HistoryBean>();
    /**
     * queryHistory sets this to true, and nothing in this class sets it back to false.
     */
    public boolean isGetData = false;
    /**
     * Forwards to updateHistoryList, which posts its own work to the UI thread.
     */
    final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            updateHistoryList(response);
        }
    };
    /**
     * Unlike the success path, this calls queryHistoryError, which touches views, without posting
     * to the UI thread.
     */
    final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            queryHistoryError(error);
        }
    };

    public void onCreate(Context context, BLDeviceInfo mBLDeviceInfo) {
        this.mContext = context;
        this.mBLDeviceInfo = mBLDeviceInfo;
        initView();
        setListener();
        initData();
    }

    private void initView() {
        dch_lv = (ListView) ((Activity) mContext).findViewById(R.id.dch_lv);
        dch_titletv = (TextView) ((Activity) mContext).findViewById(R.id.dch_titletv);
        dch_tiptv = (TextView) ((Activity) mContext).findViewById(R.id.dch_tiptv);
        progressDialog = BLProgressDialog.createDialog(mContext, null);
        // Until the first response the list is visible, the tip is hidden and the title is empty.
        dch_lv.setVisibility(View.VISIBLE);
        dch_tiptv.setVisibility(View.INVISIBLE);
        dch_titletv.setText("");
    }

    private void setListener() {

    }

    public void initData() {
        // The adapter wraps mHistoryList itself, so in-place changes show after
        // notifyDataSetChanged; assigning a new list to the field would leave the adapter on the
        // old one.
        historyAdapter = new HistoryAdapter(mContext, mHistoryList);
        dch_lv.setAdapter(historyAdapter);
        mHistoryHttpHandler = new HistoryHttpHandler(mContext);
    }

    public void queryHistory(int year, int month, int day) {
        final String url = cn.com.talbevel.bldna.http.data.BLApiUrls.cloudUrl("https://" + mBLDeviceInfo.getPid() + "bizspmini.ibroadlink.com/spmini/history/status");
        // Takes the did from index 20 to its end. A did of exactly 20 characters gives an empty
        // string, and a shorter one throws StringIndexOutOfBoundsException.
        final String mac = mBLDeviceInfo.getDid().substring(20);
        // Month and day are zero-padded, so 3 becomes "03" and 11 stays "11". The month is used as
        // given, so it must be 1-based to match the "MM" check in ccompareTimeNow.
        mQueryTime = year + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ? "0" + day : "" + day);
        // Milliseconds since the epoch as a decimal string; it is sent in the request and mixed
        // into the token, so the token differs on every call.
        final String nowMs = "" + System.currentTimeMillis();
        // Start and end cover the whole day, with "/" between the date and the time.
        final String timeend = mQueryTime + "/23:59:59";
        final String timestart = mQueryTime + "/00:00:00";
        // Lowercase hex SHA-1 of fixed text followed by nowMs and a fixed suffix. getSha1 returns
        // null if hashing fails, and that null is passed on as the token.
        final String token = getSha1("dna" + "." + "broadlink" + "." + "com" + "." + "cn" + nowMs + "YOUR_TOKEN_SALT");
        isGetData = true;
        progressDialog.show();
        // All request values are final locals computed on the caller's thread before the worker
        // runs.
        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mHistoryHttpHandler.queryHistoryRequest(url, mac, timeend, nowMs, timestart, token, listener, errorListener);
            }
        });
    }

    private void updateHistoryList(final JSONObject response) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog closes before parsing, so it goes away whether parsing succeeds or
                // throws.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    Log.d("TAG", "response=" + response);
                    // The value of "code" is unused. A missing "code" or "list", or a bad entry,
                    // empties the list and shows the error as a failed request does.
                    response.getString("code");
                    JSONArray jsonArray = response.getJSONArray("list");
                    // The list is cleared only after "list" is found. An entry that fails midway
                    // leaves a partial list, which the catch below clears.
                    mHistoryList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An entry that is not an object throws ClassCastException, which the
                        // catch below handles.
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        String mHTime = object.getString("time");
                        int mHTask = object.getInt("task");
                        int mHBtype = object.getInt("btype");
                        HistoryBean bean = new HistoryBean();
                        bean.setmHTime(showTime(mHTime));
                        bean.setmHTask(mHTask);
                        bean.setmHBtype(mHBtype);
                        // Each run of equal tasks keeps only its first entry: tasks 1,1,0,0,1 give
                        // 1,0,1.
                        if (!isSameTypeAndNextHistory(mHTask)) {
                            mHistoryList.add(bean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHistoryList.clear();
                    historyAdapter.notifyDataSetChanged();
                    queryHistoryError(null);
                    return;
                }
                // An empty result shows a tip instead of the list. The wording depends on whether
                // the queried date is today.
                if (mHistoryList.size() == 0) {
                    dch_lv.setVisibility(View.INVISIBLE);
                    dch_tiptv.setVisibility(View.VISIBLE);
                    if (ccompareTimeNow()) {
                        dch_tiptv.setText(R.string.BL_ToadyNoData);
                    } else {
                        dch_tiptv.setText(R.string.BL_ThisNoData);
                    }
                } else {
                    dch_lv.setVisibility(View.VISIBLE);
                    dch_tiptv.setVisibility(View.INVISIBLE);
                }
                historyAdapter.notifyDataSetChanged();
                // The title is updated only after a successful parse, so the error path keeps the
                // previous title.
                dch_titletv.setText(mQueryTime);
            }
        });
    }

    // 与上一条记录的 task 相同时返回 true
    private boolean isSameTypeAndNextHistory(int task) {
        // Only the last kept entry is compared. On an empty list the result is false, so the first
        // entry is always kept.
        int size = mHistoryList.size();
        int mHTask;
        if (size > 0) {
            HistoryBean historyBean = mHistoryList.get(size - 1);
            mHTask = historyBean.getmHTask();
            if (task == mHTask) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * error is not read, and the parse failure path passes null. The list data stays as it was but
     * the list is hidden behind the tip.
     */
    private void queryHistoryError(VolleyError error) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        dch_lv.setVisibility(View.INVISIBLE);
        dch_tiptv.setVisibility(View.VISIBLE);
        dch_tiptv.setText(R.string.BL_Network_Exception);
        Toast.makeText(mContext, R.string.BL_Network_Exception, Toast.LENGTH_LONG).show();
    }

    public static String getSha1(String str) {

        // Returns null for null or empty input, and also when either exception below is caught.
        if (null == str || 0 == str.length()) {
            return null;
        }
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // A SHA-1 digest is 20 bytes, which gives 40 hex characters.
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            mdTemp.update(str.getBytes("UTF-8"));

            byte[] md = mdTemp.digest();
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // >>> binds tighter than &, and the mask removes the sign bits the byte gained
                // when widened to int. For byte 0xAB (-85), (-85>>>4)&0xf is 0xa and -85&0xf is
                // 0xb, giving "ab".
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(buf);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean ccompareTimeNow() {
        // Today is formatted in the default time zone and compared as a string with the
        // zero-padded mQueryTime.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String today = format.format(calendar.getTimeInMillis());
        if (today.equals(mQueryTime)) {
            return true;
        } else {
            return false;
        }
    }

    private String showTime(String mHTime) {
        // Returns the second space-separated piece, so "D 08:15:00" gives "08:15:00". Text with no
        // space gives an empty string.
        if (mHTime.indexOf(" ") == -1) {
            return "";
        } else {
            mHTime = mHTime.split(" ")[1];
            return mHTime;
        }
    }
}
