/*
 * Runs background work on a single-thread executor for immediate tasks and a single-thread
 * scheduler for delayed ones, tracking delayed futures weakly so shutdown can cancel them. Either
 * pool is rebuilt on demand after shutdown, so tasks submitted later still run. shutdown clears
 * PeriodicSender.scheduled, cancels pending futures, then stops both pools and waits for them.
 */
package com.zenlanor.cyanalyticv3;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * <h3>任务调度类,包装java.util.concurrent.ExecutorService</h3>
 * <h3>提供execute()方法,用于调用线程池执行任务</h3>
 * 
 */
final class TaskScheduler {

	/**
	 * 待执行任务
	 */
	private static List pendingFutures = new ArrayList();
	/**
	 * 提交任务线程池
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * 定时任务线程池
	 */
	private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	/**
	 * 等待过期时间(秒)
	 */
	private static long timeoutSeconds = 5;
	
	/**
	 * 使用线程池执行任务
	 * 
	 * @param command 需要执行的任务
	 */
	static void execute(Runnable command) {
		// After shutdown, a fresh executor replaces the stopped one instead of letting execute
		// reject the task.
		if (executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(command);
	}
	
	/**
	 * 使用线程池执行定时任务
	 * 
	 * @param command
	 * @param seconds
	 *            延迟执行的秒数
	 */
	@SuppressWarnings("unchecked")
	static synchronized void scheduleDelayed(Runnable command, long seconds) {
		if (scheduler.isShutdown()) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
		}
		ScheduledFuture f = scheduler.schedule(command, seconds, TimeUnit.SECONDS);
		// Held weakly so the list does not keep finished futures alive; shutdown skips entries
		// already collected.
		WeakReference wr = new WeakReference(f);
		pendingFutures.add(wr);
	}
	
	/**
	 * 关闭线程池
	 */
	static void shutdown() {
		//执行完任务，将标志修改
		PeriodicSender.scheduled = false;
		try {
			// 轮询所有待执行的任务, under the lock that scheduleDelayed holds while it appends
			synchronized (TaskScheduler.class) {
				Iterator it = pendingFutures.iterator();
				while (it.hasNext()) {
					WeakReference wr = (WeakReference)it.next();
					ScheduledFuture cf = (ScheduledFuture)wr.get();
					if (cf != null) {
						// cancel(false) stops tasks not yet started but lets a running one finish.
						cf.cancel(false);
					}
				}
				pendingFutures.clear();
			}

			// 关闭任务线程池
			if (!executor.isShutdown()) {
				executor.shutdown();
			}
			// 关闭定时任务线程池
			if (!scheduler.isShutdown()) {
				scheduler.shutdown();
			}
			// 等待终止
			executor.awaitTermination(timeoutSeconds, TimeUnit.SECONDS);
			// Each wait lasts up to timeoutSeconds, so shutdown can block for about 10 seconds;
			// the empty catch drops any exception, including an interrupt.
			scheduler.awaitTermination(timeoutSeconds, TimeUnit.SECONDS);
		} catch (Exception e) {
		}
	}
}
