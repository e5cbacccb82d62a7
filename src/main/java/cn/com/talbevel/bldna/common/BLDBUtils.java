/*
 * Copies database files between the app's assets, its private databases directory and arbitrary
 * filesystem paths. The constructor derives that directory once from the package name; each copy
 * method then builds its paths from it, the asset copy streaming bytes itself while the other two
 * hand off to BLFileUtils.copyFile.
 */
package cn.com.talbevel.bldna.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Android数据库文件复制工具类<br>
 * 数据库文件，在Assert目录中和SDCARD均可，自动保存在程序目录databases下
 *
 */
public class BLDBUtils {
	
	private Context mContext;
	
	public String packageName;
	public String daPath;
	
	public BLDBUtils(Context context){
		this.mContext = context;
		init();
	}
	
	private void init() {
		this.packageName = mContext.getPackageName();
		// Environment.getDataDirectory() normally returns /data, so for package com.x this yields
		// /data/data/com.x/databases.
		this.daPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + 
				"/" + packageName + "/databases";
	}
	
	private final int BUFFER_SIZE = 10000;

	public boolean copyAssertDBToAPP(String buildDBName,String desDBName) {
        String dbPathStr = daPath + File.separator + desDBName; 
        try {
            File dbF = new File(dbPathStr);
            // An existing target is never overwritten: the copy is skipped and true is returned,
            // so repeated calls do no work.
            if (!dbF.exists()) {
                dbF.getParentFile().mkdirs();
                dbF.createNewFile();
                InputStream is = mContext.getResources().getAssets().open(buildDBName);
                FileOutputStream fos = new FileOutputStream(dbPathStr);
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // BUFFER_SIZE bytes.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed copy leaves no empty or partial file behind, so the next call copies again.
        new File(dbPathStr).delete();
        return false;
    }
	

	public boolean copyOutAPPDB(String srcDBName,String desPath) {
	    File srcF = new File(daPath + File.separator + srcDBName);
	    // The exported copy keeps the source file name and is placed under desPath.
	    File desF = new File(desPath + File.separator + srcDBName);
	    return BLFileUtils.copyFile(srcF, desF);
	}

	public boolean copySDCardDBToApp (String sdPath,String desDBName) {
	    File srcF = new File(sdPath);
	    File desF = new File(daPath + File.separator + desDBName);
	    return BLFileUtils.copyFile(srcF, desF);
	}
	
	
}
