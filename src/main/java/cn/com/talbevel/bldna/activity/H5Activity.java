/*
 * A Cordova screen that opens the local H5 page of the device passed in the Intent. It keeps that
 * device and the caller's name in public fields so the page's plugins can read them.
 */
package cn.com.talbevel.bldna.activity;

import android.os.Bundle;

import cn.com.talbevel.bldna.common.app.BLStorageUtils;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;

import org.apache.cordova.CordovaActivity;

import java.io.File;

/**
 * Cordova page of one device: loads index.html from the device's H5 folder, where the plugins
 * BLNativeBridge and BLIftttBridge (res/xml/config.xml) answer the page.
 */
public class H5Activity extends CordovaActivity {

	public BLDeviceInfo mBlDeviceInfo;

	/**
	 *  打开页面时传入的名称, 保存场景指令时回传
	 */
	public String mClassName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast from the "INTENT_DEVICE" extra. If the extra is missing, the getPid call below
		// throws, so every caller must supply it.
		mBlDeviceInfo = (BLDeviceInfo) getIntent().getSerializableExtra("INTENT_DEVICE");
		mClassName = getIntent().getStringExtra("INTENT_NAME");
		// The page sits in <ui>/<pid>/ and cordova.js one level up in <ui>/.
		loadUrl("file://" + BLStorageUtils.getH5Folder(mBlDeviceInfo.getPid()) + File.separator + "index.html");
	}
}
