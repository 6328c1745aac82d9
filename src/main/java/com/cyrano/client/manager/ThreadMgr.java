/*
 * Gives each Type one lazily created Handler, cached in a SparseArray by ordinal: UI posts to the
 * main looper, and every other type posts to its own started HandlerThread. A thread is created on
 * the first post for its type and is never stopped here, so later posts reuse the same queue and
 * keep their order.
 */
package com.cyrano.client.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

/**
 * 线程管理
 * 
 *
 */
public class ThreadMgr {
	private static SparseArray<Handler> handlers = new SparseArray<Handler>();
	private static HandlerThread workerThread;
	private static HandlerThread fileThread;
	private static HandlerThread bgdThread;
	private static HandlerThread recordThread;
	
	/**
	 * Synchronized so two first posts for one type cannot start two threads; the creation branch
	 * runs once per type.
	 */
	private static synchronized void ensureHandler(Type type) {
		Handler h = handlers.get(type.ordinal());
		if (h == null) {
			if (Type.UI.equals(type)) {
				handlers.put(Type.UI.ordinal(), 
						new Handler(Looper.getMainLooper()));
			} else if (Type.WORKER.equals(type)) {
				workerThread = new HandlerThread("sm-worker");
				workerThread.start();
				handlers.put(Type.WORKER.ordinal(), 
						new Handler(workerThread.getLooper()));
			} else if (Type.FILE.equals(type)) {
				fileThread = new HandlerThread("sm-file-worker");
				fileThread.start();
				handlers.put(Type.FILE.ordinal(), 
						new Handler(fileThread.getLooper()));
			} else if (Type.BGD_WORKER.equals(type)) {
				bgdThread = new HandlerThread("sm-bgd-worker");
				bgdThread.start();
				handlers.put(Type.BGD_WORKER.ordinal(), 
						new Handler(bgdThread.getLooper()));
			} else if (Type.RECORD.equals(type)) {
				recordThread = new HandlerThread("sm-record-worker");
				recordThread.start();
				handlers.put(Type.RECORD.ordinal(), 
						new Handler(recordThread.getLooper()));
			}
		}
	}
	
	public static void post(Type type, Runnable runnable) {
		ensureHandler(type);
		Handler h = handlers.get(type.ordinal());
		if (h != null) {
			// When already on the target thread, the runnable runs at once, ahead of anything
			// still queued there.
			if (h.getLooper() == Looper.myLooper()) {
				runnable.run();
			} else {
				h.post(runnable);
			}
		}
	}
	
	public static void postDelayed(Type type, Runnable runnable, long delay) {
		ensureHandler(type);
		Handler h = handlers.get(type.ordinal());
		if (h != null) {
			// Always queued, even from the target thread; delay is in milliseconds.
			h.postDelayed(runnable, delay);
		}
	}
	
	public static enum Type {
		/**
		 * UI线程
		 */
		UI,
		/**
		 * 工作线程
		 */
		WORKER,
		/**
		 * 文件线程
		 */
		FILE,
		/**
		 * 后台工作线程
		 */
		BGD_WORKER,
		/**
		 * 录制线程
		 */
		RECORD
	}
}
