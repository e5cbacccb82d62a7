/*
 * Fetches the firmware list for one device type with a blocking OkHttp call and picks the highest
 * version in it. It returns that version only if it is higher than the device's current one. Every
 * failure, whether network, JSON or missing fields, is logged and becomes null, so a null result
 * means no upgrade is offered.
 */
package cn.com.talbevel.bldna.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.http.data.BLApiUrls;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the cloud for the firmware versions of a device type and compares them with the device's
 * version. Blocking: call it off the main thread.
 */
public class BLFwVersionParser {

	public BLFwVersionParser() {
	}

	/**
	 * Reads {"versions":[{"date","version","url"}, ...]} for the device type.
	 *
	 * @return the newest listed version when it is newer than currentVersion, otherwise null
	 *         (also when the list cannot be read)
	 */
	public String queryCloudFwVersion(Context context, String currentVersion, int deviceType) {
		// FW_VERSION is a format string that takes the numeric device type.
		String url = BLApiUrls.cloudUrl(String.format(BLApiUrls.FW_VERSION, deviceType));
		try {
			Request request = new Request.Builder().url(url).get().build();
			Response response = PowerSevenApplication.okHttpClient.newCall(request).execute();
			String result = response.body().string();
			Log.i("BLFwVersionParser", "fw versions = " + result);
			JSONArray versions = JSON.parseObject(result).getJSONArray("versions");
			String newest = null;
			// A missing "versions" array ends the loop at once, and the method returns null.
			for (int i = 0; versions != null && i < versions.size(); i++) {
				String version = versions.getJSONObject(i).getString("version");
				// Empty version strings are skipped. For the list "9", "10024", "100", newest ends
				// as "10024".
				if (!TextUtils.isEmpty(version) && (newest == null || compareVersion(version, newest) > 0)) {
					newest = version;
				}
			}
			// A null current version means any listed version counts as newer.
			if (newest != null && (currentVersion == null || compareVersion(newest, currentVersion) > 0)) {
				return newest;
			}
		} catch (Exception e) {
			Log.e("BLFwVersionParser", "query " + url + " failed: " + e);
		}
		return null;
	}

	/**
	 * Compares by number when both versions are digits only (e.g. "10024" and "9"), otherwise as
	 * text.
	 */
	private static int compareVersion(String a, String b) {
		if (a.matches("\\d+") && b.matches("\\d+")) {
			// Comparing as numbers avoids text order, in which "9" ranks above "10024". Digits
			// beyond the range of long throw NumberFormatException, which the caller's catch turns
			// into null.
			return Long.valueOf(a).compareTo(Long.valueOf(b));
		}
		return a.compareTo(b);
	}
}
