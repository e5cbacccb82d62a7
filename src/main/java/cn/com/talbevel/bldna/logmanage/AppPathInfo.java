/*
 * Builds the log directory path by joining the external storage root, the settable
 * app_package_name segment and the "/log/" suffix.
 */
package cn.com.talbevel.bldna.logmanage;

import android.os.Environment;

public class AppPathInfo {
	public final static String app_log_save = "/log/";

	// get current sdcard
	public final static String app_sdcard = Environment
			.getExternalStorageDirectory().getPath();

	public static String app_package_name = "";

	public static String getLogPath() {
		return app_sdcard + app_package_name + app_log_save;
	}
}
