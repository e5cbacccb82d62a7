/*
 * Writes log messages to text files on external storage through one shared instance. Log(Object,
 * int, String) filters by the LOG_SWITCH mask, finds the caller's class and line on the stack and
 * adds a timestamp, while Log(String) writes without filtering. Both go to writeMsg, which posts
 * to a background HandlerThread where WriteRunnable opens the file from makeRandomFile, appends
 * and closes it, in posting order. Files sit in a per-day folder under AppPathInfo.getLogPath(),
 * named by the time the instance was created.
 */
package cn.com.talbevel.bldna.logmanage;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//this class is make for the app log manager

@SuppressLint("SimpleDateFormat")
public class LogManagerStorage {
	/**
	 * Created lazily by getInstance; its constructor also sets the static logname, which fixes the
	 * file name.
	 */
	static LogManagerStorage logManager = null;
	private HandlerThread handlerThread;
	private Handler handler;

	private static final int MODE_ALL = 0xffffff;

	/***
	 * LOG_SWITCH is the mask of log modes that get written
	 * 
	 */
	private static final int MODE_CLOSE = 2;
	public static final int MODE_EXCEPTION =2;

	/**
	 * Bit mask tested by checkPermit; a message is written only if its mode shares a set bit with
	 * this value.
	 */
	public static int LOG_SWITCH = MODE_EXCEPTION;
	private static String logname = "";

	/**
	 * The worker thread is started before the Handler is built, since getLooper() needs a running
	 * thread; an instance made at 09:15:30 gets logname "09_15_30".
	 */
	public LogManagerStorage() {
		handlerThread = new HandlerThread("writelog");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		Date d = Calendar.getInstance().getTime();
		SimpleDateFormat df = new SimpleDateFormat("HH_mm_ss");
		logname = df.format(d).toString();
	}

	public static LogManagerStorage getInstance() {
		if (logManager == null) {
			logManager = new LogManagerStorage();
		}
		return logManager;
	}

	/**
	 * 
	 * @param cls
	 *            object whose class is where the log is called
	 * @param logmode
	 *            log level
	 * @param msg
	 *            the content which you want to write to sdcard
	 */
	public void Log(Object cls, int logmode, String msg) {
		if (checkPermit(logmode)) {
			StackTraceElement[] elements = Thread.currentThread()
					.getStackTrace();
			String class_name = "";
			int line = 0;
			// Takes the first frame whose class name equals cls's runtime class; if none matches,
			// class_name stays empty and line stays 0.
			for (StackTraceElement element : elements) {
				if (element.getClassName().equals(cls.getClass().getName())) {
					class_name = element.getClassName();
					line = element.getLineNumber();
					break;
				}
			}

			Date d = Calendar.getInstance().getTime();

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
			String date = df.format(d);

			Log.d("Storage", "[" + date + "]*[ " + class_name + " + " + line
					+ "]\n*[" + msg + "]");

			writeMsg("[" + date + "]*[ " + class_name + " + " + line + "]\n*["
					+ msg + "]");

		} else {
			return;
		}

	}
	@SuppressLint("SimpleDateFormat")
	public void Log(String msg) {
		Log.d("WiFiDiskASUS", msg);
		writeMsg(msg);

	}

	private boolean checkPermit(int logmode) {
		// Example: with LOG_SWITCH 2, mode 2 gives 2 & 2 = 2 and passes, while mode 1 gives 0 and
		// is dropped.
		return ((LOG_SWITCH & logmode) != 0 ? true : false);
	}

	private void writeMsg(String msg) {
		// Only queues the message; the file work runs later on the writelog thread, one message at
		// a time in post order.
		handler.post(new WriteRunnable(msg));		
	}
	private void writeError(String msg) {
		RandomAccessFile rand = makeErrorFile();
		if (rand == null)
			return;
		try {
			rand.seek(rand.length());
			rand.write((msg + "\n\n").getBytes("gbk"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				rand.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	class WriteRunnable implements Runnable{
		private String msg;
		public WriteRunnable(String msg) {
			this.msg = msg;
		}
		@Override
		public void run() {
			RandomAccessFile rand = makeRandomFile();
			if (rand == null)
				return;
			try {
				// Seeking to the current length makes each write an append; the text is encoded as
				// GBK and followed by a blank line.
				rand.seek(rand.length());
				rand.write((msg + "\n\n").getBytes("gbk"));
			} catch (IOException e) {
				e.printStackTrace();				
			} finally {
				try {
					rand.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	/**
	 * Returns null when external storage is not mounted or opening fails; WriteRunnable then drops
	 * the message.
	 */
	@SuppressLint("SimpleDateFormat")
	private RandomAccessFile makeRandomFile() {
		// judge whether the sdcard is unmount or not
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File file = new File(AppPathInfo.getLogPath());
			if (!file.exists()) {
				file.mkdir();
			}

			Date d = Calendar.getInstance().getTime();
			String fold = DateFormat.format("yyyy-MM-dd", d).toString();

			File logfold = new File(file.getPath() + File.separator + fold);
			if (!logfold.exists()) {
				logfold.mkdir();
			}

			// The day folder follows the current date while logname stays fixed, so a run spanning
			// midnight writes a same-named file in the next day's folder.
			String path = logfold.getPath() + File.separator + logname + ".txt";
			// make a file for every day log

			File logFile = new File(path);

			try {
				return new RandomAccessFile(logFile, "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
		return null;
	}
	/**
	 * Same layout as makeRandomFile, but the file name ends in "Error.txt"; writeError uses it.
	 */
	private RandomAccessFile makeErrorFile() {
		// judge whether the sdcard is unmount or not
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File file = new File(AppPathInfo.getLogPath());
			if (!file.exists()) {
				file.mkdir();
			}
			
			Date d = Calendar.getInstance().getTime();
			String fold = DateFormat.format("yyyy-MM-dd", d).toString();

			File logfold = new File(file.getPath() + File.separator + fold);
			if (!logfold.exists()) {
				logfold.mkdir();
			}

			String path = logfold.getPath() + File.separator + logname + "Error.txt";
			// make a file for every day log

			File logFile = new File(path);

			try {
				return new RandomAccessFile(logFile, "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
		return null;
	}
}
