/*
 * Downloads the per-pid device script and H5 UI resources through BLLet.Controller.
 * downLoadDevUiScriptAsync starts an AsyncTask on a cached thread pool unless a task for that pid
 * is already in mDownResoureMap. Each task runs downLoadDevUiScriptSync in the background and
 * removes its map entry in onPostExecute. Pids whose script and UI both downloaded are recorded in
 * mPidResoureDownList, so later sync calls skip them. The first getInstance call creates the
 * single instance with its context, and later calls reuse it.
 */
package cn.com.talbevel.bldna.common.app;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.controller.BLDownloadScriptResult;
import cn.com.broadlink.sdk.result.controller.BLDownloadUIResult;
import cn.com.broadlink.sdk.result.controller.BLQueryResoureVersionResult;
import cn.com.broadlink.sdk.result.controller.ResourceVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BLSDKUtils {

	private static BLSDKUtils mBLSDKUtils;

	private Context mContext;

	/**
	 * Maps each pid to its running task. An entry is added right after the task starts and removed
	 * in onPostExecute.
	 */
	private HashMap<String, DownLoadDevUiScriptTask> mDownResoureMap = new HashMap<String, BLSDKUtils.DownLoadDevUiScriptTask>();

	/**
	 * Wrapped as a synchronized list because background tasks add to it while other threads read
	 * it.
	 */
	private List<String> mPidResoureDownList = Collections.synchronizedList(new ArrayList<String>());

	public class DownLoadDevUiScriptTask extends AsyncTask<String, Void, Boolean> {

		private String pid;

		@Override
		protected Boolean doInBackground(String... params) {
			// Keeps the pid so that onPostExecute knows which map entry to remove.
			pid = params[0];
			return downLoadDevUiScriptSync(pid);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mDownResoureMap.remove(pid);
		}
	}

	private ExecutorService FULL_TASK_EXECUTOR;

	private BLSDKUtils(Context context) {
		this.mContext = context;
		// A cached pool lets downloads for several pids run side by side instead of on AsyncTask's
		// default serial executor.
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	}

	public static BLSDKUtils getInstance(Context context) {
		// Later calls ignore their context argument and return the instance built with the first
		// one.
		if (mBLSDKUtils == null) {
			mBLSDKUtils = new BLSDKUtils(context);
		}
		return mBLSDKUtils;
	}

	public void downLoadDevUiScriptAsync(final String pid) {
		// A second call for a pid whose task is still running does nothing.
		if (!mDownResoureMap.containsKey(pid)) {
			DownLoadDevUiScriptTask downLoadDevUiScriptTask = new DownLoadDevUiScriptTask();
			downLoadDevUiScriptTask.executeOnExecutor(FULL_TASK_EXECUTOR, new String[] { pid });
			mDownResoureMap.put(pid, downLoadDevUiScriptTask);
		}
	}

	/**
	 * @param pid
	 * @return true:资源已是最新 false:已下载更新或pid为空
	 */
	public boolean downLoadDevUiScriptSync(String pid) {
		// Returns true only when the pid is already listed in mPidResoureDownList. An empty pid and
		// a finished download both return false. Steps run in order: script version, script, UI,
		// UI version.
		boolean isDownLoad = true;
		Log.e("shmshmshm", "pid = "+pid);
		if (mPidResoureDownList.contains(pid)) {

			Log.d("BLResuore Check", pid + " is new version");
		} else {

			Log.d("BLResuore Check", pid + " downloading");
			if (TextUtils.isEmpty(pid)) {
				isDownLoad = false;
			} else {

				Log.i("downLoadDevUiScript pid", "" + pid);

				queryDevLuaNewVersion(pid);

				String scriptPath = downLoadScriptHttp(pid);
				Log.e("shmshmshm", "downLoadScriptHttp = "+scriptPath);

				String uiPath = downLoadUIHttp(pid);
				Log.e("shmshmshm", "downLoadUIHttp = "+uiPath);

				queryDevUiNewVersion(pid);
				// A pid whose script and UI both downloaded is not downloaded again.
				if (scriptPath != null && uiPath != null) {
					mPidResoureDownList.add(pid);
				}
				isDownLoad = false;
			}
		}

		return isDownLoad;
	}

	public boolean chekVerionAndDownloadScript(String pid, String newVersion) {

		// With a non-empty newVersion, the script for pid is downloaded; the method returns false
		// in every case.
		if (!TextUtils.isEmpty(newVersion)) {

			boolean isExists = true;

			String path = BLStorageUtils.getScriptAbsolutePath(pid);

			File file = new File(path);

			if (!file.exists()) {
				isExists = false;
			}

			if (isExists) {

				// TODO 版本比较

			}
			downLoadScriptHttp(pid);
		}

		return false;
	}

	/**
	 * @param pid
	 * @return 返回lua文件路径
	 */
	private String downLoadScriptHttp(String pid) {

		Log.i("sdk unit info", "down [" + pid + "] device script");
		BLDownloadScriptResult blDownloadScriptResult = null;
		String scriptPath = null;
		// Returns the save path only when the result is non-null and succeed() is true; otherwise
		// it returns null, which downLoadDevUiScriptSync treats as a failed download.
		blDownloadScriptResult = BLLet.Controller.downloadScript(pid);
		if (blDownloadScriptResult != null && blDownloadScriptResult.succeed()) {
			scriptPath = blDownloadScriptResult.getSavePath();
		} else {
			Log.e("sdk unit info", "down [" + pid + "] device script fail");
		}

		return scriptPath;
	}

	private String downLoadUIHttp(String pid) {

		Log.i("sdk unit info", "down [" + pid + "] device ui");
		String uiPath = null;
		BLDownloadUIResult blDownloadUIResult = null;
		// Same contract as downLoadScriptHttp: the UI save path on success, null otherwise.
		blDownloadUIResult = BLLet.Controller.downloadUI(pid);
		if (blDownloadUIResult != null && blDownloadUIResult.succeed()) {
			uiPath = blDownloadUIResult.getSavePath();
		} else {
			Log.e("sdk unit info", "down [" + pid + "] device ui fail");
		}
		return uiPath;
	}

	public String queryDevUiNewVersion(String pid) {
		String newVersion = null;

		// Returns the first listed version, or null when the query fails or the list is empty.
		BLQueryResoureVersionResult result = BLLet.Controller.queryUIVersion(pid);
		if (result != null && result.succeed()) {
			List<ResourceVersion> versions = result.getVersions();
			if (versions != null && !versions.isEmpty()) {
				newVersion = versions.get(0).getVersion();
			}
		}

		return newVersion;
	}

	public String queryDevLuaNewVersion(String pid) {
		String newVersion = null;

		// Same as queryDevUiNewVersion, but for the script resource.
		BLQueryResoureVersionResult result = BLLet.Controller.queryScriptVersion(pid);

		if (result != null && result.succeed()) {
			List<ResourceVersion> versions = result.getVersions();
			if (versions != null && !versions.isEmpty()) {
				newVersion = versions.get(0).getVersion();
			}
		}

		return newVersion;
	}
}
