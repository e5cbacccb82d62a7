/*
 * Two stateless queries of the phone's connection state. Each returns null or false when the
 * system service cannot be obtained.
 */
package cn.com.talbevel.bldna.activity.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

	/**
	 * The Wi-Fi connection the phone is on now, or null when Wi-Fi is unavailable.
	 */
	public static WifiInfo getCurrWifiInfo(Context context) {
		// The lookup goes through the application context, so it does not depend on the calling
		// Activity's context.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		return wifiManager.getConnectionInfo();
	}

	/**
	 * True when any network (Wi-Fi or mobile) is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// An active network that is still connecting counts as not connected.
		return info != null && info.isConnected();
	}
}
