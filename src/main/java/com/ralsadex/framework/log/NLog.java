/*
 * Static wrapper over Android's Log that prints nothing unless setDebug has enabled output and the
 * message level is at or above the threshold. The level methods go through log, which formats only
 * when arguments are given. trace and the Throwable methods go straight to println with a fixed or
 * given tag.
 */
package com.ralsadex.framework.log;

import android.util.Log;

/**
 * 日志工具：消息只在带参数时按 String.format 格式化，格式错误或关闭调试时都不抛出。
 */
public final class NLog {

	/**
	 * Both flags are volatile, so a setDebug call on one thread is seen by loggers on other
	 * threads.
	 */
	private static volatile boolean sDebug = false;
	private static volatile int sLevel = Log.VERBOSE;

	private NLog() {
	}

	/**
	 * @param enable 是否输出日志
	 * @param level 输出的最低级别（Log.VERBOSE ... Log.ERROR）
	 */
	public static void setDebug(boolean enable, int level) {
		sDebug = enable;
		sLevel = level;
	}

	public static void trace(int level, String msg) {
		println(level, "trace", msg);
	}

	public static void v(String tag, String fmt, Object... args) {
		log(Log.VERBOSE, tag, fmt, args);
	}

	public static void d(String tag, String fmt, Object... args) {
		log(Log.DEBUG, tag, fmt, args);
	}

	public static void i(String tag, String fmt, Object... args) {
		log(Log.INFO, tag, fmt, args);
	}

	public static void w(String tag, String fmt, Object... args) {
		log(Log.WARN, tag, fmt, args);
	}

	public static void e(String tag, String fmt, Object... args) {
		log(Log.ERROR, tag, fmt, args);
	}

	public static void e(String tag, Throwable t) {
		println(Log.ERROR, tag, Log.getStackTraceString(t));
	}

	public static void printStackTrace(Throwable t) {
		println(Log.WARN, "NLog", Log.getStackTraceString(t));
	}

	private static void log(int level, String tag, String fmt, Object... args) {
		// Checked here as well as in println, so a suppressed message never pays for formatting.
		if (!sDebug || level < sLevel) {
			return;
		}
		String msg = fmt;
		// With no arguments the text is printed as it is, so a lone "%" cannot break it: d(tag,
		// "50%") prints "50%".
		if (args != null && args.length > 0 && fmt != null) {
			try {
				msg = String.format(fmt, args);
			} catch (RuntimeException e) {
				// 格式与参数不符时原样输出
			}
		}
		println(level, tag, msg);
	}

	private static void println(int level, String tag, String msg) {
		if (!sDebug || level < sLevel) {
			return;
		}
		// A null tag becomes "NLog" and a null message becomes "null", so the printed line always
		// has both.
		Log.println(level, tag == null ? "NLog" : tag, msg == null ? "null" : msg);
	}
}
