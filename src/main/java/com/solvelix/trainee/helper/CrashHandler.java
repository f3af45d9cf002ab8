/*
 * Acts as an uncaught exception handler that builds a text crash report of system version, app
 * version, hardware, memory, stack trace and time, prints it to standard error, saves it through
 * LogApi and then calls AppUtils.exit. A single instance is created lazily under the class lock by
 * getInstance, and the context from that first call is kept for the version and memory lookups.
 */
package com.solvelix.trainee.helper;

import android.content.Context;

import com.mivolia.base.utils.AppUtils;
import com.mivolia.base.utils.DateUtils;
import com.mivolia.base.utils.DeviceInfoUtils;
import com.solvelix.trainee.api.LogApi;

/**
 * 捕获应用程序运行中的运行异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * 用于获取单实例对象
	 */
	private static CrashHandler instance = null;
	/**
	 * 获取默认的异常处理器
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	/**
	 * 用于获取程序上下文
	 */
	private Context context = null;

	/**
	 * @param context
	 */
	private CrashHandler(final Context context) {
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 获取单示对象
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized CrashHandler getInstance(final Context context) {
		// Later calls return the first instance and ignore their context argument.
		if (instance == null) {
			instance = new CrashHandler(context);
		}
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread
	 * , java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		String systemVersion = DeviceInfoUtils.getSystemVersion();
		// A null is replaced by an empty string because string concatenation would otherwise write
		// the word "null" into the report; the memory and stack text are not guarded this way.
		if (systemVersion == null) {
			systemVersion = "";
		}
		String appVersion = AppUtils.getVersionName(this.context);
		if (appVersion == null) {
			appVersion = "";
		}
		String systemInfo = DeviceInfoUtils.getHardwareInfo();
		if (systemInfo == null) {
			systemInfo = "";
		}
		final String memoryInfo = DeviceInfoUtils.getMemoryInfo(this.context);
		final String stackInfo = DeviceInfoUtils.getStackTrace(ex);
		final String errorTime = DateUtils
				.getCurrentTime("yyyy-MM-dd HH:mm:ss");

		final StringBuilder sb = new StringBuilder();
		sb.append("系统版本:\n" + systemVersion + "\n\n");
		sb.append("程序版本:\n" + appVersion + "\n\n");
		sb.append("硬件信息:\n" + systemInfo + "\n");
		sb.append("内存信息:\n" + memoryInfo + "\n");
		sb.append("错误信息:\n" + stackInfo + "\n");
		sb.append("时间:\n" + errorTime + "\n\n");
		System.err.println(sb.toString());
		// 保存日志
		LogApi.getInstance().saveLog(sb.toString());

		// Exit is called only after the report has been printed and passed to saveLog.
		AppUtils.exit();
	}
}
