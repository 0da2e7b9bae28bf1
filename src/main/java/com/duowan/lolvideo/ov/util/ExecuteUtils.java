package com.duowan.lolvideo.ov.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazily created shared thread pools, one for HTTP work and one general purpose.
 */
public class ExecuteUtils {
	private static Object lock;
    private static ExecutorService executor;
    private static Object lock1;
    private static ExecutorService executor1;
    
    static {
    	lock = new Object();
    	lock1 = new Object();
    }
    
	public static ExecutorService getHttpExecutor() {
		 // Double-checked creation without volatile fields; the lock only guarantees a single pool
		 // is built.
		 if (executor1 == null) {
           synchronized (lock1) {
         	  if (executor1 == null) {
         		  // At most three HTTP tasks run at once; extra tasks queue.
         		  executor1 = Executors.newFixedThreadPool(3);
         	  }
           }
         }
		 return executor1;
	}
	
	public static ExecutorService getExecutor() {
		if (executor == null) {
            synchronized (lock) {
          	  if (executor == null) {
          		  // Cached pool grows a thread per concurrent task and reuses idle ones.
          		  executor = Executors.newCachedThreadPool();
          	  }
            }
          }
		return executor;
	}

}
