/*
 * Thread that carries a reference to the PreExecuteRunnable it runs; the reference stays null
 * until PreExecuteRunnable.run sets it.
 */
package com.ralnoro.tools.installs.it;

public class PreExecuteThread extends Thread {
  
  private PreExecuteRunnable runnable = null;

  public PreExecuteThread(Runnable runnable) {
    super(runnable);
  }
  
  public void setPreExecuteRunnable(PreExecuteRunnable runnable) {
    this.runnable = runnable;
  }
  
  public PreExecuteRunnable getPreExecuteRunnable() {
    return runnable;
  }
  
}
