// Stand-in for the log-capture library (com.broadlink.log), written for this project; not the real one.
package com.broadlink.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Captures crashes: once started, an uncaught exception on any thread is written to
 * <log dir>/crash-<time>.log, logged (also to stderr), and then handed to the callback (or,
 * without one, to the handler that was in place before). The log dir is the given folder, or
 * <files dir>/log. The level is not used.
 */
public class LogcatHelper {
    private static File logDir;
    private static CrashInterface callBack;

    public static void init(Context context, int level, String folder) {
        logDir = folder != null ? new File(folder) : new File(context.getFilesDir(), "log");
    }

    public static void setCallBack(CrashInterface crashInterface) {
        callBack = crashInterface;
    }

    public static void start() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                File file = new File(logDir, "crash-" + System.currentTimeMillis() + ".log");
                logDir.mkdirs();
                try (FileWriter out = new FileWriter(file)) {
                    out.write("thread " + thread.getName() + "\n" + trace);
                } catch (IOException io) {
                    Log.e("LogcatHelper", "cannot write " + file, io);
                }
                Log.e("LogcatHelper", "crash in thread " + thread.getName() + ", written to " + file, e);
                System.err.print("crash in thread " + thread.getName() + ": " + trace);
                if (callBack != null) {
                    callBack.crashCallBack(true, file.getPath(), trace.toString());
                } else if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
