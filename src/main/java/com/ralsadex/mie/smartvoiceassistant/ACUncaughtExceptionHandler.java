/*
 * Process-wide crash handler that logs the crashing thread and the last activity class given to
 * setContextActivity, then delegates to the handler it wrapped. Logging goes through NLog, so the
 * log lines appear only while debug output is on.
 */
package com.ralsadex.mie.smartvoiceassistant;

import com.ralsadex.framework.log.NLog;

/**
 * Crash handler installed by MainApplication: logs the exception with the activity that was
 * last created, then hands it to the handler that was in place before, which ends the process.
 */
public class ACUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ACUncaughtExceptionHandler";

	private static Class<?> sContextActivity;

	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public ACUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
		mDefaultHandler = defaultHandler;
	}

	public static void setContextActivity(Class<?> activity) {
		sContextActivity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// No format arguments are passed, so NLog prints the text as it is even if a name contains
		// "%".
		NLog.e(TAG, "crash in thread " + thread.getName() + ", activity "
				+ (sContextActivity == null ? "none" : sContextActivity.getName()));
		NLog.printStackTrace(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler to delegate to, the process is killed directly so it does
			// not run on after the crash.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
