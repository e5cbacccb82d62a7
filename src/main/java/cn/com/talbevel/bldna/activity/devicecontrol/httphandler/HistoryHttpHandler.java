/*
 * Sends one GET for a JSON history result and hands the response or the error to the caller's
 * listeners. The request adds headers only for non-empty arguments and uses an initial timeout of
 * 5000 ms with Volley's default retry count and backoff. It runs on a request queue built just for
 * that call.
 */
package cn.com.talbevel.bldna.activity.devicecontrol.httphandler;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HistoryHttpHandler {

    /**
     * Used only to build each call's request queue.
     */
    private Context mContext;

    public HistoryHttpHandler(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * All five header arguments must be non-null because equals is called on each; the method
     * returns at once and the result arrives later through listener or errorListener.
     */
    public void queryHistoryRequest(String url, final String mac, final String timeend, final String nowMs, final String timestart, final String token, Response.Listener<JSONObject> listener, Response.ErrorListener  errorListener) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener,errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if(!mac.equals("")){
                    headers.put("mac", mac);
                }
                if(!timeend.equals("")) {
                    headers.put("timeend", timeend);
                }
                // nowMs is sent under the header name "timestamp" here, while CommonRequest sends
                // it as "nowMs".
                if(!nowMs.equals("")) {
                    headers.put("timestamp", nowMs);
                }
                if(!timestart.equals("")) {
                    headers.put("timestart", timestart);
                }
                if(!token.equals("")) {
                    headers.put("token", token);
                }
                return headers;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Allows Volley to cache the response for this GET.
        jsonRequest.setShouldCache(true);
        // Every call creates its own request queue, which stops once its request has finished.
        final RequestQueue mqueue = Volley.newRequestQueue(mContext);
        mqueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<JSONObject>() {
            @Override
            public void onRequestFinished(Request<JSONObject> request) {
                mqueue.stop();
            }
        });
        mqueue.add(jsonRequest);
        mqueue.start();
    }

}
