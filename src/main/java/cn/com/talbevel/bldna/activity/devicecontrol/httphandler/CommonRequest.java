/*
 * Volley string request that adds up to five caller-set headers. Each public field is sent under
 * its own name only when it is not "", so callers set the fields after construction and before
 * Volley asks for the headers.
 */
package cn.com.talbevel.bldna.activity.devicecontrol.httphandler;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 在请求头中添加自定义字段的请求
 */
public class CommonRequest extends StringRequest {
    public String mac = "";
    public String timeend = "";
    public String nowMs = "";
    public String timestart = "";
    public String token = "";

    public CommonRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener){
        super(method, url,listener,errorListener);
    }

    public CommonRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener){
        super(url,listener,errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> parentHeaders = super.getHeaders();
        // A null or empty parent map is replaced with a fresh HashMap, because Volley's default is
        // an immutable empty map that would reject put.
        if (parentHeaders == null || parentHeaders.equals(Collections.emptyMap())) {
            parentHeaders = new HashMap<String,String>();
        }
        // Each field must be non-null, since equals is called on it.
        if (!mac.equals("")) {
            parentHeaders.put("mac", mac);
        }
        if(!timeend.equals("")) {
            parentHeaders.put("timeend", timeend);
        }
        if(!nowMs.equals("")) {
            parentHeaders.put("nowMs", nowMs);
        }
        if(!timestart.equals("")) {
            parentHeaders.put("timestart", timestart);
        }

        if(!token.equals("")) {
            parentHeaders.put("token", token);
        }
        return parentHeaders;
    }
}
