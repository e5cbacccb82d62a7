// Stand-in for the log-capture library (com.broadlink.log), written for this project; not the real one.
package com.broadlink.log;

/** Told of a crash once LogcatHelper has written it: (true, the crash log's path, the stack trace). */
public interface CrashInterface {
    void crashCallBack(boolean crashed, String logPath, String stackTrace);
}
