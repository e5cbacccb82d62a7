/*
 * Builds file paths for device resources from the SDK's UI path. init stores the cache folder and
 * creates the folders. The pid-based getters only build strings, and they rely on the SDK's UI
 * path, which init also needs.
 */
package cn.com.talbevel.bldna.common.app;

import android.content.Context;

import java.io.File;

import cn.com.broadlink.sdk.BLLet;

/**
 * Where device resources live. The SDK's UI folder holds one H5 folder per product id; the script
 * folder beside it ("ui" replaced by "script", as PowerSevenApplication.copyAssertJSToAPP writes
 * it) holds one "pid.script" file per product id.
 */
public class BLStorageUtils {

	/** The app's cache folder (the H5 pages' cache file is kept here). */
	public static String CACHE_PATH;

	/**
	 * Creates the app folders: the SDK's UI and script folders and the cache folder. Runs after
	 * BLLet.init.
	 */
	public static void init(Context context) {
		CACHE_PATH = context.getCacheDir().getAbsolutePath();
		// mkdirs returns false when the folder already exists, and that result is ignored here.
		new File(CACHE_PATH).mkdirs();
		new File(getUIFolder()).mkdirs();
		new File(getScriptFolder()).mkdirs();
	}

	public static String getScriptAbsolutePath(String pid) {
		// For the pid abc, this gives <script folder>/abc.script.
		return getScriptFolder() + File.separator + pid + ".script";
	}

	/**
	 * Only builds the path; the folder exists once the product's H5 package is unpacked.
	 */
	public static String getH5Folder(String pid) {
		return getUIFolder() + File.separator + pid;
	}

	private static String getUIFolder() {
		return BLLet.Controller.queryUIPath();
	}

	private static String getScriptFolder() {
		return getUIFolder().replace("ui", "script");
	}
}
