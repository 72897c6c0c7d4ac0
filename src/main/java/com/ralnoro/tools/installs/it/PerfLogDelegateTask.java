/*
 * Wraps another InstallationTask so that its lifecycle steps are timed in the PerfLog, while every
 * other overridden member passes straight through to it. Each of execute, retry, rollback,
 * preExecute and postExecute does three things in order. It opens a PerfLog entry naming the
 * wrapped task and the step, calls the same step on the wrapped task, and closes the last entry in
 * a finally block, so an exception from the step still ends its entry. The overridden getters,
 * setters and notify methods read and change the wrapped task's state rather than the fields this
 * object inherits, so callers can use the wrapper wherever the task itself was used.
 */
package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.schema.install.gen.HostList;
import com.ralnoro.tools.installs.it.schema.install.gen.InstallType;
import com.ralnoro.tools.installs.it.schema.install.gen.Target;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class PerfLogDelegateTask extends InstallationTask {
  /**
   * The task every call is forwarded to; it is set once by the constructor and is never null after
   * the constructor succeeds.
   */
  private InstallationTask realTask = null;
  
  public PerfLogDelegateTask(InstallationTask task) {
    // Rejecting null here means no forwarding method needs its own null check.
    if(task == null) {
      throw new NullPointerException("Cannot initialize PerfLogDelegateTask with a null InstallationTask!");
    }
    realTask = task;
  }
  
  @Override
  public String descriptionForLog() {
    return realTask.descriptionForLog();
  }

  /**
   * Centralize the logging of task entries
   */
  private void logTaskEntry(String method) {
    // The entry is tagged with the wrapped task rather than this wrapper, together with the step
    // name and the wrapped task's subtype, product code and alternate SKU, so each log line points
    // at the real work.
    PerfLog.getInstance().newEntry(realTask, method, realTask.getSubType(), realTask.getProdCodeFromAltSku(), realTask.getAltsku());
  }
  
  @Override
  public void execute() throws InstallException {
    try {
      // Opening the entry inside the try means the finishLastEntry call below runs even if
      // creating the entry throws.
      logTaskEntry("execute");
      realTask.execute();
    }
    finally {
      // Runs whether execute returns or throws, so each opened entry is matched by one finish
      // call; the exception itself still propagates to the caller.
      PerfLog.getInstance().finishLastEntry();
    }
  }

  @Override
  public void retry() throws InstallException {
    try {
      // Same entry-and-finish pairing as execute, labelled "retry" so retries are timed separately
      // from first attempts.
      logTaskEntry("retry");
      realTask.retry();
    }
    finally {
      PerfLog.getInstance().finishLastEntry();
    }
  }

  @Override
  public void rollback() throws InstallException {
    try {
      logTaskEntry("rollback");
      // Timed under the label "rollback"; the wrapped task's rollback runs while that entry is
      // open.
      realTask.rollback();
    }
    finally {
      PerfLog.getInstance().finishLastEntry();
    }
  }

  @Override
  public void postExecute() throws Exception {
    try {
      logTaskEntry("postExecute");
      // postExecute declares Exception, so any checked exception from the wrapped task passes
      // through unchanged after the entry is finished.
      realTask.postExecute();
    }
    finally {
      PerfLog.getInstance().finishLastEntry();
    }
  }

  @Override
  public String getSubType() {
    return realTask.getSubType();
  }

  @Override
  public void setData(InstallType data) {
    realTask.setData(data);
  }

  @Override
  public InstallType getData() {
    return realTask.getData();
  }

  @Override
  public void setTarget(Target target) {
    realTask.setTarget(target);
  }

  @Override
  public String getAltsku() {
    return realTask.getAltsku();
  }

  @Override
  public String getProdCodeFromAltSku() {
    return realTask.getProdCodeFromAltSku();
  }

  @Override
  public void setAltSku(String altsku) {
    realTask.setAltSku(altsku);
  }

  @Override
  public String resolveProperty(String toResolve) {
    return realTask.resolveProperty(toResolve);
  }

  @Override
  public String resolveShortPaths(String base) {
    return realTask.resolveShortPaths(base);
  }

  @Override
  public void takeAttributesFromMap(HashMap<String, String> xmlAttribs) {
    realTask.takeAttributesFromMap(xmlAttribs);
  }

  @Override
  public void preExecute() throws Exception {
    try {
      // preExecute is timed the same way as the other lifecycle steps, under the label
      // "preExecute".
      logTaskEntry("preExecute");
      realTask.preExecute();
    }
    finally {
      PerfLog.getInstance().finishLastEntry();
    }
  }

  @Override
  public boolean executeOnCurrentHost() {
    return realTask.executeOnCurrentHost();
  }

  @Override
  public void notifySetup(String internalDescription, EntryData meta, String externalDescription) {
    realTask.notifySetup(internalDescription, meta, externalDescription);
  }

  @Override
  public void notifySetup(String internalDescription,
      String externalDescription) {
    realTask.notifySetup(internalDescription, externalDescription);
  }

  @Override
  public void notifySetup(String externalDescription) {
    realTask.notifySetup(externalDescription);
  }

  @Override
  public void notifyProgressComplete(String externalDescription) {
    realTask.notifyProgressComplete(externalDescription);
  }

  @Override
  public void notifyRollbackProgressComplete(String externalDescription) {
    realTask.notifyRollbackProgressComplete(externalDescription);
  }

  @Override
  public void notifyProgressComplete(String internalDescription,
      EntryData meta) {
    realTask.notifyProgressComplete(internalDescription, meta);
  }

  @Override
  public NotificationHandler getNotifier() {
    return realTask.getNotifier();
  }

  @Override
  public void notifyRollbackProgressComplete(String internalDescription,
      EntryData meta, long fileLength) {
    realTask.notifyRollbackProgressComplete(internalDescription, meta, fileLength);
  }

  @Override
  public void notifyProgressStart(String externalDescription) {
    realTask.notifyProgressStart(externalDescription);
  }

  @Override
  public void notifyRollbackProgressStart(String externalDescription) {
    realTask.notifyRollbackProgressStart(externalDescription);
  }

  @Override
  public void notifyProgressStart(String internalDescription, EntryData meta) {
    realTask.notifyProgressStart(internalDescription, meta);
  }

  @Override
  public void notifyProgressFailure(String internalDescription, EntryData meta) {
    realTask.notifyProgressFailure(internalDescription, meta);
  }

  @Override
  public void streamDataWithNotifications(InputStream in, OutputStream out,
      boolean compressed) throws IOException {
    realTask.streamDataWithNotifications(in, out, compressed);
  }

  @Override
  public void notifyRollbackProgressStart(String internalDescription,
      EntryData meta) {
    realTask.notifyRollbackProgressStart(internalDescription, meta);
  }

  @Override
  public void notifyBytesMoved(long bytesMoved) {
    realTask.notifyBytesMoved(bytesMoved);
  }

  @Override
  public void notifyRollbackBytesMoved(long bytesMoved) {
    realTask.notifyRollbackBytesMoved(bytesMoved);
  }

  @Override
  public void notifyReboot(String reason) {
    realTask.notifyReboot(reason);
  }

  @Override
  public String getBackupKey() {
    return realTask.getBackupKey();
  }

  @Override
  public void setBackupKey(String backupKey) {
    realTask.setBackupKey(backupKey);
  }

  @Override
  public boolean isUndo() {
    return realTask.isUndo();
  }

  @Override
  public void setUndo(boolean undo) {
    realTask.setUndo(undo);
  }

  @Override
  public HashMap<String, Long> getFilesToAdd() {
    return realTask.getFilesToAdd();
  }

  @Override
  public void setFilesToAdd(HashMap<String, Long> filesToAdd) {
    realTask.setFilesToAdd(filesToAdd);
  }

  @Override
  public HashMap<String, Long> getFilesToChange() {
    return realTask.getFilesToChange();
  }

  @Override
  public void setFilesToChange(HashMap<String, Long> filesToChange) {
    realTask.setFilesToChange(filesToChange);
  }

  @Override
  public HashMap<String, Long> getFilesToRemove() {
    return realTask.getFilesToRemove();
  }

  @Override
  public void setFilesToRemove(HashMap<String, Long> filesToRemove) {
    realTask.setFilesToRemove(filesToRemove);
  }

  @Override
  public HashMap<String, Long> getFilesToCheck() {
    return realTask.getFilesToCheck();
  }

  @Override
  public void setFilesToCheck(HashMap<String, Long> filesToCheck) {
    realTask.setFilesToCheck(filesToCheck);
  }

  @Override
  public String getFailureAction() {
    return realTask.getFailureAction();
  }

  @Override
  public void setFailureAction(String failureAction) {
    realTask.setFailureAction(failureAction);
  }

  @Override
  public HostList getHostList() {
    return realTask.getHostList();
  }

  @Override
  public void setHostList(HostList hostList) {
    realTask.setHostList(hostList);
  }

  @Override
  public SSNResource getBundle() {
    return realTask.getBundle();
  }

  @Override
  public void setBundle(SSNResource bundle) {
    realTask.setBundle(bundle);
  }

  @Override
  public SSNResource getEnBundle() {
    return realTask.getEnBundle();
  }

  @Override
  public void setEnBundle(SSNResource enBundle) {
    realTask.setEnBundle(enBundle);
  }

  @Override
  public Controller getController() {
    return realTask.getController();
  }

  @Override
  public void setController(Controller controller) {
    realTask.setController(controller);
  }

  @Override
  public String getDescription() {
    return realTask.getDescription();
  }

  @Override
  public void setDescription(String description) {
    realTask.setDescription(description);
  }

  @Override
  public int getFileCount() {
    return realTask.getFileCount();
  }

  @Override
  public void setFileCount(int fileCount) {
    realTask.setFileCount(fileCount);
  }
  
  @Override
  public File getSASConfigFile(String codes) {
    return realTask.getSASConfigFile(codes);
  }

  @Override
  public UninstallTarget getUninstallTarget() {
    return realTask.getUninstallTarget();
  }

  @Override
  public boolean isConstraintMet() {
    return realTask.isConstraintMet();
  }
}
