/*
 * Installs itself once as the process-wide default handler and keeps the previous one. A crash is
 * therefore logged, written to file, and then still handled as it would have been without this
 * class.
 */
package cn.com.talbevel.bldna.logmanage;

import android.content.Context;
import android.util.Log;

/**
 * Crash handler: writes the trace of an uncaught exception to the log file, then hands it on to the
 * handler that was installed before (on Android the runtime's, which ends the process).
 */
public class AppException implements Thread.UncaughtExceptionHandler {

	private static AppException instance;

	/**
	 * Captured before it is replaced, so the chain ends in the prior handler instead of calling
	 * this one again.
	 */
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppException() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Created and registered as the default handler on first call. The context is not needed: the
	 * log path is fixed by AppPathInfo.
	 */
	public static synchronized AppException getInstance(Context context) {
		if (instance == null) {
			instance = new AppException();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Log.e("AppException", "uncaught exception in " + thread.getName(), throwable);
		LogStorage.writeMsg(throwable);
		// LogStorage writes on its own thread; give it a moment before the process ends.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// When no handler existed before, falling back to the thread group keeps the default
		// behaviour of printing the trace.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, throwable);
		} else {
			thread.getThreadGroup().uncaughtException(thread, throwable);
		}
	}
}
