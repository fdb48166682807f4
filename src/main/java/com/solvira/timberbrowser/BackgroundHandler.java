/*
 * Keeps two process-wide background resources that are created once, when the class first loads: a
 * started HandlerThread whose Looper callers can attach handlers to, and a cached thread pool that
 * execute hands each Runnable to.
 */
package com.solvira.timberbrowser;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundHandler {
    
    static HandlerThread handlerThread;
    static ExecutorService executorService;
    
    static {
        handlerThread = new HandlerThread("BackgroundHandler", 1);
        handlerThread.start();
        
        executorService = Executors.newCachedThreadPool();
    }
    
    /**
     * The private constructor leaves the class as a holder of static members only.
     */
    private BackgroundHandler() {
     
    }
    
    public static void execute(Runnable r) {
    	Log.e("BackgroundHandler", "execute start!!@!#!@#");
        executorService.execute(r);
    }
    
    public static Looper getLooper() {
        return handlerThread.getLooper();
    }
}
