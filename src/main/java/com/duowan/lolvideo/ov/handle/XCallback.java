/*
 * Callable that also receives a value through run, which may throw.
 */
package com.duowan.lolvideo.ov.handle;

import java.util.concurrent.Callable;

public  interface  XCallback<V,K> extends Callable<V>{
    
     void run(K k) throws Exception;
    
}
