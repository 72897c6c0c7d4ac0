/*
 * Runs the default controller's pre-execute step once, keeps its return code, and lets other
 * threads block until that run has finished. When run on a PreExecuteThread, it first registers
 * itself on that thread so code running there can reach this object. Completion is signalled
 * through lock: run sets hasCompletedRun and wakes all waiters in a finally block, so waiters are
 * released even if the pre-execute step throws.
 */
package com.ralnoro.tools.installs.it;

import java.io.File;

public class PreExecuteRunnable implements Runnable {
  
  protected File _installXML;
  protected File _productXML;
  protected String _altSku;
  /**
   * Zero stands for success; run reports any other value as a failure.
   */
  protected int _preExecuteReturnCode = 0;
  protected Integer _fileCount = 0;
  /**
   * Guards hasCompletedRun; waitForCompletion and run must use this same object for the wait and
   * notifyAll to pair up.
   */
  protected Object lock = new Object();
  protected boolean hasCompletedRun = false;
  
  public PreExecuteRunnable(File installXML, File productXML, String altSku) {
    _installXML = installXML;
    _productXML = productXML;
    _altSku = altSku;
  }
  
  /**
   * Returns at once if the run already finished. Otherwise waits until the run completes; an
   * interrupt during the wait is remembered and restored before returning.
   */
  public void waitForCompletion() {
    boolean interrupted = false;
    synchronized(lock) {
      while(!hasCompletedRun)
        try {
          lock.wait();
        }
        catch(InterruptedException e) {
          interrupted = true;
        }
    }
    if(interrupted)
      Thread.currentThread().interrupt();
  }
  
  public void run(){
    Thread thread = Thread.currentThread();
    // On any other kind of thread the registration is skipped and the run proceeds normally.
    if(thread instanceof PreExecuteThread) {
      PreExecuteThread preExecuteThread = (PreExecuteThread)thread;
      preExecuteThread.setPreExecuteRunnable(this);
    }
    try {
      setPreExecuteReturnCode( Controller.defaultController().runPreExecute() );
      if(_preExecuteReturnCode != 0)
        System.out.println("Failure in preexecute for " + _installXML.getAbsolutePath() + "\n");
    }
    finally {
      synchronized(lock) {
        hasCompletedRun = true;
        lock.notifyAll();
      }
    }
  }
  
  public boolean hasCompletedRun() {
    synchronized(lock) {
      return hasCompletedRun;
    }
  }
  
  public void incrementFileCount() {
    // The boxed Integer is unboxed, incremented and replaced with a new object.
    _fileCount++;
  }
  
  public String getInstallProperty(String propName) {
    return Controller.defaultController().getProperty(propName);
  }
  
  public int getPreExecuteReturnCode() {
    return _preExecuteReturnCode;
  }
  
  public void setPreExecuteReturnCode(int preExecuteReturnCode) {
    this._preExecuteReturnCode = preExecuteReturnCode;
  }
  
  public File getInstallXML() {
    return _installXML;
  }
  
  public void setInstallXML(File installXML) {
    this._installXML = installXML;
  }

  public File getProductXML() {
    return _productXML;
  }

  public void setProductXML(File productXML) {
    this._productXML = productXML;
  }

  public Integer getFileCount() {
    return _fileCount;
  }

  public void setFileCount(Integer fileCount) {
    this._fileCount = fileCount;
  }

  public String getAltSku() {
    return _altSku;
  }

  public void setAltSku(String altSku) {
    this._altSku = altSku;
  }
  
}
