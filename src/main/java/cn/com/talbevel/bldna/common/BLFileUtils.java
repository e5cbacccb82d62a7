/*
 * Copies bytes from an asset or a file into a destination file, using one shared stream loop. Both
 * public methods print the stack trace and return false on failure. The loop closes both streams
 * even when a read or a write throws.
 */
package cn.com.talbevel.bldna.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies: from the app's assets, or from file to file. Missing parent folders of the
 * destination are created.
 */
public class BLFileUtils {

	/**
	 * The number of bytes read on each pass of the copy loop.
	 */
	private static final int BUFFER_SIZE = 10000;

	/**
	 * Copies an asset (the path may hold folders, e.g. "js/cordova.js") to destFilePath.
	 */
	public static boolean copyAssertToSDCard(Context context, String assetPath, String destFilePath) {
		try {
			InputStream is = context.getAssets().open(assetPath);
			return copyStream(is, new File(destFilePath));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean copyFile(File src, File dest) {
		// A missing source, or one that is a directory, is refused before any stream is opened.
		if (!src.isFile()) {
			return false;
		}
		try {
			return copyStream(new FileInputStream(src), dest);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean copyStream(InputStream is, File dest) throws IOException {
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			// The mkdirs result is not checked. If the folder cannot be created, the
			// FileOutputStream below throws instead.
			parent.mkdirs();
		}
		try {
			OutputStream os = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int count;
				// read returns -1 at the end of the stream, and a return of 0 would also end the
				// loop.
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
				}
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
		return true;
	}
}
