/*
 * Hands out two lazily created shared thread pools: a fixed pool for HTTP work and a cached pool
 * for general tasks. Each getter checks, locks its own lock object, then checks again, so
 * concurrent first calls create a single pool.
 */
package com.duowan.lolvideo.ov.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecuteUtils {
	private static Object lock;
    private static ExecutorService executor;
    private static Object httpLock;
    private static ExecutorService httpExecutor;
    
    static {
    	lock = new Object();
    	httpLock = new Object();
    }
    
	public static ExecutorService getHttpExecutor() {
		 if (httpExecutor == null) {
           synchronized (httpLock) {
         	  if (httpExecutor == null) {
         		  // Three threads at most; further HTTP tasks wait in the pool's queue.
         		  httpExecutor = Executors.newFixedThreadPool(3);
         	  }
           }
         }
		 return httpExecutor;
	}
	
	public static ExecutorService getExecutor() {
		if (executor == null) {
            synchronized (lock) {
          	  if (executor == null) {
          		  // Creates threads on demand and reuses idle ones, with no upper bound on their
          		  // number.
          		  executor = Executors.newCachedThreadPool();
          	  }
            }
          }
		return executor;
	}

}
