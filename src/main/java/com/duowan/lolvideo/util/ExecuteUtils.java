/*
 * Lazily creates two shared thread pools. Each is checked again under its own lock, so concurrent
 * first callers get one instance.
 */
package com.duowan.lolvideo.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecuteUtils {
	private static ExecutorService httpExecutor;
	private static ExecutorService defaultExecutor;
	
	private static Object httpLock = new Object();
	private static Object defaultLock = new Object();
	
	public static ExecutorService getHttpExecutor(){
		if(httpExecutor == null){
			synchronized(httpLock){
				// Three threads: at most three HTTP tasks run at once, and later ones queue.
				if(httpExecutor == null)
					httpExecutor = Executors.newFixedThreadPool(3);
			}
			return httpExecutor;
		}else{
			return httpExecutor;
		}
	}
	
	public static ExecutorService getExecutor(){
		if(defaultExecutor == null){
			synchronized(defaultLock){
				if(defaultExecutor == null)
					defaultExecutor = Executors.newCachedThreadPool();
			}
			return defaultExecutor;
		}else{
			return defaultExecutor;
		}
	}
}
