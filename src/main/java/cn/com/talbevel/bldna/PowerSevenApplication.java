/*
 * Runs once at process start to prepare the app: it loads vendor values, sets up the log folder, a
 * crash handler and logcat capture, creates a shared thread pool, initialises the BLLet SDK with a
 * device scan listener, builds the HTTP client and API URLs, and copies bundled scripts and H5
 * packages off the main thread. onCreate fixes the order, because SDK paths and the license id are
 * only queried after initSDK. The scan listener fills the static allDeviceList and scanDeviceList,
 * which other code reads and clearDevice empties.
 */
package cn.com.talbevel.bldna;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.util.Log;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.interfaces.controller.BLDeviceScanListener;
import cn.com.broadlink.sdk.param.controller.BLConfigParam;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.ScheduleSelectTipsStatus;
import cn.com.talbevel.bldna.activity.network.NetworkUtils;
import cn.com.talbevel.bldna.common.BLFileUtils;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.common.app.BLSDKUtils;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.common.app.BLStorageUtils;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;
import cn.com.talbevel.bldna.http.data.BLApiUrls;
import cn.com.talbevel.bldna.logmanage.AppException;
import cn.com.talbevel.bldna.logmanage.AppPathInfo;
import cn.com.talbevel.bldna.utiltools.UtilTools;

import com.broadlink.log.CrashInterface;
import com.broadlink.log.LogcatHelper;
import com.hu.p7zip.ZipUtils;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class PowerSevenApplication extends Application {

	/**
	 * Created in initAppVendorValue; its ChannelID and License are copied into the static fields
	 * below.
	 */
	private OEMInfo mOEMInfo;

	/**
	 * Null until onCreate creates a cached pool, so it must not be used before the Application is
	 * created.
	 */
	public static ExecutorService FULL_TASK_EXECUTOR;
	public static OkHttpClient okHttpClient;
	/**
	 * 设备列表
	 */
	public static volatile List<BLDNADevice> allDeviceList = new ArrayList<BLDNADevice>();
	/**
	 * Holds a BLDeviceInfo copy of each device accepted by shouldAdd; its dids are the duplicate
	 * check there and the list clearDevice unregisters. Volatile covers only the list reference,
	 * not its contents.
	 */
	public static volatile List<BLDeviceInfo> scanDeviceList = new ArrayList<BLDeviceInfo>();

	// WIFI信息
	public static WifiInfo mCurrWifiInfo = null;
	public static String ChannelID = "";
	public static String License = "";

	public static BLFamilyManager blFamilyManager;

	@Override
	public void onCreate() {
		super.onCreate();
		initAppVendorValue();
		createTempCacheDir();

		// The handler is only stored in a field here; the getter builds it lazily from
		// AppException on first use.
		setUncaughtExceptionHandler(getUncaughtExceptionHandler());
		LogcatHelper.init(getApplicationContext(), 0, null);
		LogcatHelper.setCallBack(new CrashInterface() {

			@Override
			public void crashCallBack(boolean crashed, String logPath, String stackTrace) {
				// Whatever the crash flag says, the process exits with status 0 once the logger
				// reports.
				System.exit(0);
			}
		});
		LogcatHelper.start();
		// Created after initAppVendorValue and createTempCacheDir, but before copyAssertJSToAPP is
		// queued on it.
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

		BLLet.DebugLog.on();
		initSDK();
		initOkHttp();
		appFolderCreate();

		// Runs after initSDK so the license id is read from the initialised SDK.
		BLApiUrls.init(BLLet.getLicenseId());
		
		// The copy needs BLLet.Controller.queryUIPath, so it can only be queued after initSDK.
		FULL_TASK_EXECUTOR.execute(new Runnable() {
			public void run() { //开一个线程准备全部离线脚本
				copyAssertJSToAPP();
			}
		});
		
		BLSettingUtils.getInstance().setContext(getApplicationContext());
		// A snapshot taken once at startup; nothing in this class refreshes it.
		mCurrWifiInfo = NetworkUtils.getCurrWifiInfo(getApplicationContext());
		
		ScheduleSelectTipsStatus.getInstance().initScheduleSelectTipsStatus(this);
	}
	
	@SuppressLint("DefaultLocale")
	private void initAppVendorValue(){
		mOEMInfo = new OEMInfo();
		mOEMInfo.initAppVendorValue(getApplicationContext());
		ChannelID = mOEMInfo.ChannelID;
		License = mOEMInfo.License;
	}
	
	private void createTempCacheDir(){
		UtilTools.createFolderInSdcard(AppPathInfo.getLogPath());
	}

	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	/**
	 * 保存UncaughtExceptionHandler
	 * 
	 * @param uncaughtExceptionHandler
	 */
	public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
		this.uncaughtExceptionHandler = uncaughtExceptionHandler;
	}

	/**
	 * Lazily creates the AppException handler on the first call, then returns the same instance.
	 */
	private Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
		if (uncaughtExceptionHandler == null)
			uncaughtExceptionHandler = AppException.getInstance(this);
		return uncaughtExceptionHandler;
	}
	/**
	 * Deletes depth-first, files first and then subfolders, so each directory is already empty
	 * when dir.delete runs.
	 */
	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isFile())
				file.delete();
			else if (file.isDirectory())
				deleteDir(file);
		}
		dir.delete();
	}
	public void appFolderCreate() {
		BLStorageUtils.init(this);
	}

	public void copyAssertJSToAPP(){
		String destScriptPath = BLLet.Controller.queryUIPath() +  File.separator +"cordova.js";
		// String.replace swaps every "ui" in the path, not just the last segment; for example
		// "/data/x/ui" becomes "/data/x/script".
		String jsscriptDirector = BLLet.Controller.queryUIPath().replace("ui", "script");
		String globalScriptName = jsscriptDirector+File.separator+"00000000000000000000000050750000.script";
		Log.e("shmshmshm", "scriptFile = " + globalScriptName);
		// Each bundled script is deleted and copied again, so the asset version replaces whatever
		// an earlier run left.
		if(new File(globalScriptName).exists())
			new File(globalScriptName).delete();
		
		BLFileUtils.copyAssertToSDCard(getApplicationContext(), "00000000000000000000000050750000.script", globalScriptName);
		
		globalScriptName = jsscriptDirector+File.separator+"0000000000000000000000004e750000.script";
		if(new File(globalScriptName).exists())
			new File(globalScriptName).delete();
		BLFileUtils.copyAssertToSDCard(getApplicationContext(), "0000000000000000000000004e750000.script", globalScriptName);
		
		globalScriptName = jsscriptDirector+File.separator+"0000000000000000000000004f750000.script";
		if(new File(globalScriptName).exists())
			new File(globalScriptName).delete();
		BLFileUtils.copyAssertToSDCard(getApplicationContext(), "0000000000000000000000004f750000.script", globalScriptName);

		// cordova.js goes into the UI folder itself, not the script folder.
		BLFileUtils.copyAssertToSDCard(getApplicationContext(), "js/cordova.js", destScriptPath);
		
		//拷贝离线h5文件
		//h5
		String destH5Path = BLLet.Controller.queryUIPath() +  File.separator +"0000000000000000000000004e750000.zip";
		// Each package follows the same order: remove the old extracted folder and zip, copy the
		// zip from assets, then pass zip and folder to ZipUtils.a.
		String h5Folder = BLLet.Controller.queryUIPath() +  File.separator +"0000000000000000000000004e750000";
		//若存在则清空删除
		if(new File(h5Folder).exists())
			deleteDir(new File(h5Folder));
		if(new File(destH5Path).exists())
			new File(destH5Path).delete();

		BLFileUtils.copyAssertToSDCard(getApplicationContext(), "0000000000000000000000004e750000.zip", destH5Path);
		int result = ZipUtils.a(destH5Path, h5Folder);
		// A non-zero result is only logged; the method goes on to the next package either way.
		if(result!=0)
			Log.e("shmshmshm", "解压失败");
		else
			Log.e("shmshmshm", "解压成功");
		
		//h5
		destH5Path = BLLet.Controller.queryUIPath() +  File.separator +"0000000000000000000000004f750000.zip";
		h5Folder = BLLet.Controller.queryUIPath() +  File.separator +"0000000000000000000000004f750000";
		//若存在则清空删除
		if(new File(h5Folder).exists())
			deleteDir(new File(h5Folder));
		if(new File(destH5Path).exists())
			new File(destH5Path).delete();

		BLFileUtils.copyAssertToSDCard(getApplicationContext(), "0000000000000000000000004f750000.zip", destH5Path);
		result = ZipUtils.a(destH5Path, h5Folder);
		if(result!=0)
			Log.e("shmshmshm", "解压失败");
		else
			Log.e("shmshmshm", "解压成功");
		
		//h5
		destH5Path = BLLet.Controller.queryUIPath() +  File.separator +"00000000000000000000000050750000.zip";
		h5Folder = BLLet.Controller.queryUIPath() +  File.separator +"00000000000000000000000050750000";
		//若存在则清空删除
		if(new File(h5Folder).exists())
			deleteDir(new File(h5Folder));
		if(new File(destH5Path).exists())
			new File(destH5Path).delete();

		BLFileUtils.copyAssertToSDCard(getApplicationContext(), "00000000000000000000000050750000.zip", destH5Path);
		result = ZipUtils.a(destH5Path, h5Folder);
		if(result!=0)
			Log.e("shmshmshm", "解压失败");
		else
			Log.e("shmshmshm", "解压成功");
	}

	/**
	 * 获取硬盘缓存目录
	 *
	 * @param context
	 * @param uniqueName
	 * @return cache dir
	 */
	private static File getDiskCacheDir(Context context, String uniqueName) {
		final String cachePath;
		// Uses the external cache if storage is mounted or not removable, otherwise the internal
		// cache directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	private void initOkHttp() {
		// A default client is assigned first, so the field stays usable if the SSL setup below
		// throws and the catch ignores it.
		okHttpClient = new OkHttpClient();
		try {
			// 使用系统默认的证书校验
			SSLContext sc = SSLContext.getInstance("SSL");
			// Null key and trust managers make the SSLContext use the platform defaults.
			sc.init(null, null, new SecureRandom());

			okHttpClient = new OkHttpClient().newBuilder()
					.sslSocketFactory(sc.getSocketFactory())
					.hostnameVerifier(new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, SSLSession session) {
							// Delegates each host check to the platform's default
							// HttpsURLConnection verifier.
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
						}
				}).build();
		} catch (Exception e) {
	
		}
	}

	/**
	 * 初始化SDK
	 */
	private void initSDK() {
		// 配置参数
		final BLConfigParam configParam = new BLConfigParam();
		// Values are passed as strings under the SDK's configuration keys.
		configParam.put("CONTROLLER_LOCAL_TIMEOUT", "3000");
		configParam.put("CONTROLLER_REMOTE_TIMEOUT", "5000");
		configParam.put("CONTROLLER_JNI_LOG_LEVEL", "0");
		configParam.put("ACCOUNT_HTTP_TIMEOUT", "10000");
		
		// Reads License and ChannelID through OEMInfo, which initAppVendorValue set up earlier in
		// onCreate.
		BLLet.init(this, OEMInfo.License, OEMInfo.ChannelID, configParam);
		Log.e("shmshmshm", "BLLet = " + BLLet.getSDKVersion());

		// Probing starts before the listener is set, so the listener is attached right after this
		// call.
		BLLet.Controller.startProbe();
		BLLet.Controller.setOnDeviceScanListener(new BLDeviceScanListener() {

			@Override
			public void onDeviceUpdate(BLDNADevice bldnaDevice, boolean hasChanged) {
				// 已存在的设备先移除再追加到末尾
				int index = -1;
				for(int i = 0;i<allDeviceList.size();i++){
					if(bldnaDevice.getDid().equals(allDeviceList.get(i).getDid())){
						index = i;
					}
				}
				if(index == -1){
					allDeviceList.add(bldnaDevice);
				}else{
					allDeviceList.remove(index);
					allDeviceList.add(bldnaDevice);
				}
			}
			@Override
			public boolean shouldAdd(final BLDNADevice bldnaDevice) {
				// Devices that fail the vendor PID filter fall through to return false.
				if(OEMInfo.fiterVendorPID(bldnaDevice)){
					Log.v("UPDATEKEY" , "bldnaDevice shouldAdd = "+bldnaDevice.getDid());

					boolean contain = false;
					// Compares by did only, so a device already in scanDeviceList is rejected even
					// if its other fields have changed.
					for(int i = 0;i<scanDeviceList.size();i++){
						if(bldnaDevice.getDid().equals(scanDeviceList.get(i).getDid())){
							contain = true;
							break;
						}
					}
					
					if(!contain){
						Log.d("shouldAdd", "bldnaDevice = " + bldnaDevice.getDid());
						// Registers the device with the SDK controller before its record is added
						// to scanDeviceList.
						BLLet.Controller.addDevice(bldnaDevice);
						
						// setKey is called twice; the second call writes the same value. Both
						// terminalId and id come from getId.
						BLDeviceInfo device = new BLDeviceInfo();
						device.setDid(bldnaDevice.getDid());
						device.setMac(bldnaDevice.getMac());
						device.setDeviceType(bldnaDevice.getType());
						device.setPid(bldnaDevice.getPid());
						device.setKey(bldnaDevice.getKey());
						device.setLock(bldnaDevice.isLock());
						device.setName(bldnaDevice.getName());
						device.setPassword(bldnaDevice.getPassword());
						device.setTerminalId(bldnaDevice.getId());
						device.setPdid(bldnaDevice.getpDid());
						device.setExtend(bldnaDevice.getExtend());
						device.setKey(bldnaDevice.getKey());
						device.setId(bldnaDevice.getId());
						
						scanDeviceList.add(device);
						// 提前保存UI脚本
						String scriptPath = BLStorageUtils.getScriptAbsolutePath(bldnaDevice.getPid());
						// The UI script is downloaded on a new thread only when no file exists at
						// its path for this PID.
						if (!new File(scriptPath).exists()) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									BLSDKUtils.getInstance(getApplicationContext())
											.downLoadDevUiScriptAsync(bldnaDevice
													.getPid());
								}
							}).start();
						}
						BLStorageUtils.getH5Folder(bldnaDevice.getPid());
						// Only a newly seen, vendor-matched device reaches this point; what is
						// returned is left to the base listener.
						return super.shouldAdd(bldnaDevice);
					}

				}
				return false;
			}
		});
	}

	/**
	 * Unregisters each scanned did from the controller and then empties the list, so the next scan
	 * treats those devices as new in shouldAdd. allDeviceList is left untouched.
	 */
	public static void clearDevice(){

		for(int i = 0;i<PowerSevenApplication.scanDeviceList.size();i++){
			BLLet.Controller.removeDevice(PowerSevenApplication.scanDeviceList.get(i).getDid());
		}
		PowerSevenApplication.scanDeviceList.clear();
	}

}
