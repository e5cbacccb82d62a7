/*
 * Wraps android.util.Log with switches and adds a path into the file logger. Every logcat method
 * returns at once unless isDebug is true; when isLogEnableStace is also true, the text gets a
 * prefix naming the caller's class, method and line, taken from a fixed depth of the current
 * stack. traceStack prints a compressed chain of the frames above its caller. The writeMsg
 * overloads ignore isDebug and pass through to LogManagerStorage, whose own rules decide what
 * reaches the file.
 */
package cn.com.talbevel.bldna.logmanage;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志导出
 * */
@SuppressLint("DefaultLocale")
public class LogStorage 
{	
	private static final int DEBUG_CONTROL = 5;
	private static final int LEVEL_V = 5;
	private static final int LEVEL_D = 4;
	private static final int LEVEL_I = 3;
	private static final int LEVEL_W = 2;
	
	/**
	 * Separator placed between the caller prefix, or the start of the line, and the message text.
	 */
	private static final String string  = "--->";
	
	/**
	 * Renders as tag:class.method:line, for example "LogStorage:com.example.Foo.bar:42".
	 */
	private static final String TAG_CONTENT_PRINT = "%s:%s.%s:%d";
	
	public static boolean isDebug        = false;
	public static boolean isLogEnableStace = false;
	
	private static String sApplicationTag = "LogStorage";  
	
	/**
	 * On Android the first two frames belong to getStackTrace itself, this helper is at 2 and the
	 * public LogStorage method at 3, so 4 is the code that called that method; any extra wrapper
	 * layer shifts the result by one frame.
	 */
	private static StackTraceElement getCurrentStackTraceElement() 
	{
		return Thread.currentThread().getStackTrace()[4];
	}
	
	public static void trace() 
	{
		if (!isDebug)
			return;
		
		Log.d(sApplicationTag, getContent(getCurrentStackTraceElement()));
	}
	
	private static String getContent(StackTraceElement caller) 
	{
		return String.format(TAG_CONTENT_PRINT, sApplicationTag,
				caller.getClassName(), caller.getMethodName(),
				caller.getLineNumber());
	}
	
	public static void traceStack() 
	{
		if (!isDebug)
			return;
		
		// level is an android.util.Log priority.
		traceStack(sApplicationTag, Log.ERROR);
	}

	public static void traceStack(String tag, int level) 
	{
		if (!isDebug)
			return;

		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		// Frame 4 here is the immediate caller of this overload, logged alone on its own line.
		Log.println(level, tag, stacks[4].toString());

		StringBuilder builder = new StringBuilder();
		String last = null;
		// Walks the rest of the stack outward from index 5, writing each frame as
		// File.method:line-> and the file name only when it changes; frames Foo.a:10, Foo.b:20,
		// Bar.c:5 give "Foo.a:10->.b:20->Bar.c:5->". A frame with no file name is written as null.
		for (int i = 5; i < stacks.length; i++) 
		{
			String ns = stacks[i].getFileName();
			// Cuts the name at ".java", so "Foo.java" becomes "Foo"; names without it are kept
			// whole.
			int p = ns != null ? ns.indexOf(".java") : -1;
			if (p >= 0)
				ns = ns.substring(0, p);
			
			if ((last == null) || !last.equals(ns)) {
				builder.append(ns);
			}
			builder.append(".").append(stacks[i].getMethodName()).append(":")
					.append(stacks[i].getLineNumber()).append("->");
			last = ns;
		}
		Log.println(level, tag, builder.toString());
	}
	
	public static void println(String string)
	{
		if (!isDebug)
			return;
		
		// All println overloads log at verbose level under sApplicationTag, differing only in how
		// the value is turned into text.
		if (isLogEnableStace) {
			Log.v(sApplicationTag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + string);
		} else
			Log.v(sApplicationTag, LogStorage.string + string);
	}
	
	public static void println(int value)
	{
		if (!isDebug)
			return;
		
		if (isLogEnableStace) {  
			Log.v(sApplicationTag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + value);  
		} else
			Log.v(sApplicationTag, LogStorage.string + value);
	} 
	
	public static void println(long value)
	{
		if (!isDebug)
			return;
		
		if (isLogEnableStace) {
			Log.v(sApplicationTag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + value);
		} else
			Log.v(sApplicationTag, LogStorage.string + value);
	}
	
	public static void println(Double value)
	{
		if (!isDebug)
			return;
		
		if (isLogEnableStace) {
			Log.v(sApplicationTag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + value);
		} else
			Log.v(sApplicationTag, LogStorage.string + value);
	}
	
	public static void println(float value)
	{
		if (!isDebug)
			return;
		
		if (isLogEnableStace) {
			Log.v(sApplicationTag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + value);
		} else
			Log.v(sApplicationTag, LogStorage.string + value);
	}
	
	public static void println(boolean value)
	{
		if (!isDebug)
			return;
		
		if (isLogEnableStace) {
			Log.v(sApplicationTag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + value);
		} else {
			Log.v(sApplicationTag, LogStorage.string + value);
		}
	}
	
	public static void println(char value)
	{
		if (!isDebug)
			return;
		
		if (isLogEnableStace) {
			Log.v(sApplicationTag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + value);
		} else
			Log.v(sApplicationTag, LogStorage.string + value);
	}
	
	public static void println(char[] value)
	{
		if (!isDebug)
			return;
		
		if (isLogEnableStace) 
		{
			// The array's characters are joined into one string instead of printing the array
			// object.
			Log.v(sApplicationTag, getContent(getCurrentStackTraceElement()) + LogStorage.string + new String(value));
		} else
		{
			Log.v(sApplicationTag, LogStorage.string + new String(value));
		}
	}
	
	public static void println(Object value)
	{
		if (!isDebug)
			return;
		if (isLogEnableStace) {
			Log.v(sApplicationTag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + value);
		} else
			Log.v(sApplicationTag, LogStorage.string + value);
	}  
	
	/**
	 * The tagged v, d, i and w methods use the caller's tag; without the stack prefix the message
	 * passes through unchanged, with no separator.
	 */
	public static void v(String tag, String msg) {
		if (!isDebug)
			return;
		if (isLogEnableStace) {
			Log.v(tag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + msg);
		} else {
			Log.v(tag, msg);
		}

	}
	
	public static void v(String tag, String msg, Throwable tr) {
		if(!isDebug)
        	return;
		if (isLogEnableStace) {
			// The Throwable overloads hand tr to Log, which appends its stack trace after the
			// message.
			Log.v(tag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + msg, tr);
		} else {
			Log.v(tag, msg, tr);
		}
	}
	
	public static void d(String tag, String msg) {
		if (!isDebug)
			return;
		if (isLogEnableStace) {
			Log.d(tag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + msg);
		} else
			Log.d(tag, msg);
	}
	
	public static void d(String tag, String msg, Throwable tr) {
		if (!isDebug)
			return;
		if (isLogEnableStace) {
			Log.d(tag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + msg, tr);
		} else
			Log.d(tag, msg, tr);

	}
	
	public static void i(String tag, String msg) {
		if (!isDebug)
			return;
		if (isLogEnableStace) {
			Log.i(tag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + msg);
		}
		else
			Log.i(tag, msg);
	}
	
	public static void i(String tag, String msg, Throwable tr) {
		if (!isDebug)
			return;
		if (isLogEnableStace) {
			Log.i(tag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + msg, tr);
		} else
			Log.i(tag, msg, tr);
	}
	
	public static void w(String tag, String msg) {
		if (!isDebug)
			return;
		if (isLogEnableStace) {
			Log.w(tag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + msg);
		} else
			Log.w(tag, msg);
	}
	
	public static void w(String tag, String msg, Throwable tr) {
		if (!isDebug)
			return;
		if (isLogEnableStace) {
			Log.w(tag, getContent(getCurrentStackTraceElement())
					+ LogStorage.string + msg, tr);
		} else
			Log.w(tag, msg, tr);
	}

	/**
	 * Not gated by isDebug; the message is filtered only by LogManagerStorage's LOG_SWITCH against
	 * logmode.
	 */
	public static void writeMsg(Object cls, int logmode, String msg){
		LogManagerStorage.getInstance().Log(cls, logmode, msg);
	}
	/**
	 * The collected trace text goes to LogManagerStorage.Log(String), which writes it with no mode
	 * check.
	 */
	public static void writeMsg(Throwable throwable){
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		throwable.printStackTrace(writer);
		Throwable cause = throwable.getCause();
		// After the top trace, each cause down the chain has its own trace appended in turn until
		// getCause returns null.
		while (cause!= null) {
			cause.printStackTrace(writer);
			cause = cause.getCause();
		}
		// Closing the writer flushes it before the buffered text is read.
		writer.close();
		String result = stringWriter.toString();
		LogManagerStorage.getInstance().Log(result);
	}
}
