/*
 * Provides one shared background HandlerThread and a Handler bound to its looper, through which
 * tasks are posted. getInstance creates the thread lazily, replaces it when its interrupted flag
 * is set, and starts it when it is not alive, all under the class lock.
 */
package com.solvelix.trainee.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class WorkerThread extends HandlerThread {

	/**
	 * 单例模式
	 */
	private static WorkerThread instance = null;

	private WorkerHandler handler = null;

	public WorkerThread() {
		super("WorkerThread");
	}

	public static synchronized WorkerThread getInstance() {
		if (instance == null) {
			// 实始化对象
			instance = new WorkerThread();
		}

		if (instance.isInterrupted()) {
			// 清除中断标志
			HandlerThread.interrupted();
			// 重新创建线程
			instance = new WorkerThread();
		}

		// 判断是否已启动
		if (!instance.isAlive()) {
			// 启动线程
			instance.start();
		}

		return instance;
	}

	public synchronized Handler getHandler() {
		if (this.handler == null) {
			// Bound to the looper of the current static instance; getLooper waits until that
			// thread has prepared its looper.
			this.handler = new WorkerHandler(instance.getLooper());
		}
		return this.handler;
	}

	public static class WorkerHandler extends Handler {
		public WorkerHandler() {
			super();
		}

		/**
		 * @param looper
		 */
		public WorkerHandler(final Looper looper) {
			super(looper);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			final int event = msg.what;
		}

	}
}
