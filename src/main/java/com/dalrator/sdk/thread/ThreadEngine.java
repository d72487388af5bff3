/*
 * A single shared instance, made on first use, holds one cached thread pool; postRunnable runs
 * each runnable on an idle pool thread or starts a new one.
 */
package com.dalrator.sdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the request runnables off the main thread, on a shared pool.
 */
public class ThreadEngine {

	private static ThreadEngine te;

	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ThreadEngine");
			// Daemon threads do not keep the JVM from exiting.
			thread.setDaemon(true);
			return thread;
		}
	});

	private ThreadEngine() {
	}

	/**
	 * Synchronized so that two first calls made at once still create one instance.
	 */
	public static synchronized ThreadEngine getTe() {
		if (te == null)
			te = new ThreadEngine();
		return te;
	}

	public void postRunnable(Runnable runnable) {
		executor.execute(runnable);
	}

}
