/*
 * Lazily creates two shared executors: a fixed pool of three threads for HTTP work and a cached
 * pool for other tasks. Each is built at most once, behind its own lock with a double null check.
 */
package com.duowan.lolvideo.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecuteUtils {
	private static ExecutorService httpExecutor;
	private static ExecutorService defaultExecutor;

	private static Object httpLock = new Object();
	private static Object defaultLock = new Object();

	public static ExecutorService getHttpExecutor() {
		if (httpExecutor == null) {
			synchronized (httpLock) {
				// The second check inside the lock stops two threads that both passed the outer
				// check from each building a pool.
				if (httpExecutor == null) {
					// At most three HTTP tasks run at once; the rest wait in the pool's queue.
					httpExecutor = Executors.newFixedThreadPool(3);
				}
			}
			return httpExecutor;
		} else {
			return httpExecutor;
		}
	}

	public static ExecutorService getExecutor() {
		if (defaultExecutor == null) {
			synchronized (defaultLock) {
				if (defaultExecutor == null) {
					defaultExecutor = Executors.newCachedThreadPool();
				}
			}
			return defaultExecutor;
		} else {
			return defaultExecutor;
		}
	}

}
