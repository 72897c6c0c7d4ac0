/*
 * Builds fixed-size executors whose threads are all PreExecuteThreads, so each submitted
 * PreExecuteRunnable can register itself on the thread running it.
 */
package com.ralnoro.tools.installs.it;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PreExecuteThreadPool {

  public static final int DEFAULT_MAX_THREADS = 20;

  private static class PreExecuteThreadFactory implements ThreadFactory {
    public Thread newThread(Runnable r) {
      return new PreExecuteThread(r);
    }
  }

  public static ExecutorService newPreExecuteThreadPool() {
    return newPreExecuteThreadPool(DEFAULT_MAX_THREADS);
  }

  /**
   * nThreads caps how many tasks run at once; Executors rejects a value below one with
   * IllegalArgumentException.
   */
  public static ExecutorService newPreExecuteThreadPool(int nThreads) {
    ExecutorService threadPool = Executors.newFixedThreadPool(nThreads,
        new PreExecuteThreadFactory());
    return threadPool;
  }
  
}
