/*
 * Takes over uncaught exceptions for the whole process. It logs the stack trace, waits for queued
 * sends through onKillProcess, then hands the exception to whichever handler was the default
 * before.
 */
package com.zenlanor.cyanalyticv3;

import android.util.Log;

/**
 * <h3>未捕获异常处理类</h3> 接管未捕获异常：记录日志，结束待发送任务，再交给之前的处理器
 * 
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * 被替换的默认处理器
	 */
	private final Thread.UncaughtExceptionHandler previousHandler;

	public CrashHandler() {
		// The old default is captured before it is replaced, so the chain still reaches it.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.logError(Log.getStackTraceString(ex));
		// 等待已排队的发送任务完成
		CYAgent.onKillProcess(CYAgent.context);
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
