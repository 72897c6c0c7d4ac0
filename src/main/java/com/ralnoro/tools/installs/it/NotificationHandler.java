/*
 * Routes installation events to two sets of listeners: those kept in this process-wide handler and
 * those kept in the controller's current context. The add and remove methods decide, on each call,
 * where a listener lives. An InstallationTask goes to the current context while the controller
 * reports an alternate sku, and every other listener goes to the handler's own vectors. Each fire
 * method calls the handler's listeners first, then the current context's listeners, each group in
 * vector order. defaultHandler() returns the shared instance and first rebinds it to whatever
 * Controller.defaultController() returns at that moment, so the target context can change between
 * calls.
 */
package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.listener.InstallationCompletionListener;
import com.ralnoro.tools.installs.it.listener.InstallationProgressListener;
import com.ralnoro.tools.installs.it.listener.InstallationSetupListener;
import com.ralnoro.tools.installs.it.listener.RebootListener;
import com.ralnoro.tools.installs.it.listener.RollbackProgressListener;
import com.ralnoro.tools.installs.it.listener.WarningListener;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;

import java.util.Vector;

/**
 * Holds one vector per listener kind. The constructor creates these vectors once and nothing here
 * replaces them, so a reference handed out by a getter stays the live list for the life of the
 * handler.
 */
public class NotificationHandler
{
  /**
   * The handler-owned lists survive a controller switch, because defaultHandler() swaps only the
   * controller reference. Listeners added here keep receiving events whichever controller is
   * current.
   */
  protected Vector<InstallationCompletionListener> _installationCompletionListeners;
  protected Vector<InstallationProgressListener> _installationProgressListeners;
  protected Vector<RollbackProgressListener> _rollbackProgressListeners;
  protected Vector<InstallationSetupListener> _installationSetupListeners;
  protected Vector<RebootListener> _rebootListeners;
  protected Vector<WarningListener> _warningListeners;
  /**
   * Every add, remove and fire method reads this field. Routed task listeners go to its current
   * context, and each fire method notifies that context's lists after the handler's own.
   */
  protected Controller _controller;

  /**
   * Built lazily by defaultHandler(). The constructor is private, so instances are only created
   * inside this class.
   */
  protected static NotificationHandler _defaultHandler;

  /**
   * Starts with six empty listener lists and binds to the controller that is the default at
   * creation time. defaultHandler() may rebind it later.
   */
  private NotificationHandler()
  {
    _installationCompletionListeners = new Vector<InstallationCompletionListener>();
    _installationProgressListeners = new Vector<InstallationProgressListener>();
    _rollbackProgressListeners = new Vector<RollbackProgressListener>();
    _installationSetupListeners = new Vector<InstallationSetupListener>();
    _rebootListeners = new Vector<RebootListener>();
    _warningListeners = new Vector<WarningListener>();
    _controller = Controller.defaultController();
  }

  public static NotificationHandler defaultHandler()
  {
    // The handler is created on the first call only. Later calls reuse the same object and
    // everything already registered on it.
    if (_defaultHandler == null)
      _defaultHandler = new NotificationHandler();
    //If the current controller (as far as we know) isn't the one that the program currently has
    //as its default controller, then we should update the
    //default handler with the current controller.
    Controller currentController = _defaultHandler.getController();
    // The default controller is looked up on every call, not cached, so a caller always gets a
    // handler pointed at the controller that is the default right now.
    Controller defaultController = Controller.defaultController();
    // The comparison is by reference. If defaultController() returns a different instance than the
    // stored one, the handler switches to it. Later routed registrations and context notifications
    // then go to that controller's context, while the handler-owned vectors stay as they were.
    if ((currentController == null) || (currentController != defaultController))
      _defaultHandler.setController(defaultController);
    return _defaultHandler;
  }

  /**
  *****************************************************************************
  * Gets the alternate sku (if any) from the controller.<P>
  ** @return  a String containing the alternate sku, or null <P>
  *****************************************************************************
  **/
  public String getAltSku()
  {
    // Delegates to the controller on each call, so the answer follows the controller that is
    // currently bound. A non-null result is the switch that sends InstallationTask listeners to
    // the current context.
    return _controller.getAltSku();
  }

  /**
   * Example: a plain progress listener always lands in _installationProgressListeners. An
   * InstallationTask lands there too while getAltSku() is null, but lands in the current context's
   * list once an alternate sku is set. Vector.add does not check for duplicates, so adding the
   * same listener twice here makes it receive each event twice.
   */
  public void addProgressListener(InstallationProgressListener listener)
  {
    if (listener instanceof InstallationTask && getAltSku() != null)
      _controller.getCurrentContext().addProgressListener(listener);
    else
      getInstallationProgressListeners().add(listener);
  }

  /**
   * Uses the same test as addProgressListener, so a task is found only if the alternate sku state
   * and current context match those at registration. Otherwise the search runs in the other list
   * and the listener stays where it was. Vector.remove drops only the first matching occurrence.
   */
  public void removeProgressListener(InstallationProgressListener listener)
  {
    if (listener instanceof InstallationTask && getAltSku() != null)
      _controller.getCurrentContext().removeProgressListener(listener);
    else
      getInstallationProgressListeners().remove(listener);
  }

  /**
   * The rollback, setup, completion, reboot and warning pairs below follow the same routing rule
   * as the progress pair. Each remove must therefore be made under the same alternate sku and
   * context as its add.
   */
  public void addRollbackProgressListener(RollbackProgressListener listener)
  {
    if (listener instanceof InstallationTask && getAltSku() != null)
      _controller.getCurrentContext().addRollbackProgressListener(listener);
    else
      getRollbackProgressListeners().add(listener);
  }

  public void removeRollbackProgressListener(RollbackProgressListener listener)
  {
    if (listener instanceof InstallationTask && getAltSku() != null)
      _controller.getCurrentContext().removeRollbackProgressListener(listener);
    else
      getRollbackProgressListeners().remove(listener);
  }

  public void addSetupListener(InstallationSetupListener listener)
  {
    if (listener instanceof InstallationTask && getAltSku() != null)
      _controller.getCurrentContext().addSetupListener(listener);
    else
      getInstallationSetupListeners().add(listener);
  }

  public void removeSetupListener(InstallationSetupListener listener)
  {
    if (listener instanceof InstallationTask && getAltSku() != null)
      _controller.getCurrentContext().removeSetupListener(listener);
    else
      getInstallationSetupListeners().remove(listener);
  }

  public void addCompletionListener(InstallationCompletionListener listener)
  {
    if (listener instanceof InstallationTask && getAltSku() != null)
      _controller.getCurrentContext().addCompletionListener(listener);
    else
      getInstallationCompletionListeners().add(listener);
  }

  public void removeCompletionListener(InstallationCompletionListener listener)
  {
    if (listener instanceof InstallationTask && getAltSku() != null)
      _controller.getCurrentContext().removeCompletionListener(listener);
    else
      getInstallationCompletionListeners().remove(listener);
  }

  public void addRebootListener(RebootListener listener)
  {
    if (listener instanceof InstallationTask && getAltSku() != null)
      _controller.getCurrentContext().addRebootListener(listener);
    else
      getRebootListeners().add(listener);
  }

  public void removeRebootListener(RebootListener listener)
  {
    if (listener instanceof InstallationTask && getAltSku() != null)
      _controller.getCurrentContext().removeRebootListener(listener);
    else
      getRebootListeners().remove(listener);
  }

  public void addWarningListener(WarningListener listener)
  {
    if (listener instanceof InstallationTask && getAltSku() != null)
      _controller.getCurrentContext().addWarningListener(listener);
    else
      getWarningListeners().add(listener);
  }

  public void removeWarningListener(WarningListener listener)
  {
    if (listener instanceof InstallationTask && getAltSku() != null)
      _controller.getCurrentContext().removeWarningListener(listener);
    else
      getWarningListeners().remove(listener);
  }

  /**
   * Only the handler's own setup listeners are guarded. An exception from one of them is logged
   * through Controller.logStackTrace and the loop moves on. An exception from a context listener
   * leaves this method and skips the context listeners after it.
   */
  public void fireSetupNotification(String action, EntryData metaData, String message)
  {
    for (InstallationSetupListener listener : getInstallationSetupListeners())
    {
      try
      {
        listener.setupAction(action, metaData);
      }
      catch (Exception e)
      {
        Controller.logStackTrace(e);
      }
    }
    
    // Context listeners are read from _controller at the time of the call, so they reflect any
    // rebinding that defaultHandler() did after registration.
    for (InstallationSetupListener listener : _controller.getCurrentContext().getInstallationSetupListeners())
    	listener.setupAction(action, metaData);
  }

  /**
  *****************************************************************************
  * Notifies all automated install setup listeners that a new setup 
  * action is starting, description explains what this action is.  For example:
  * "Opening data vendor".<P>
  *
  * @param description - String containing the setup description
  *****************************************************************************
  **/
  public void fireSetupNotification(String description)
  {
    // Unlike the three-argument overload, this one has no exception guard. The first listener that
    // throws stops the rest, including every context listener.
    for (InstallationSetupListener listener : _installationSetupListeners)
      listener.setupAction(description);
    for (InstallationSetupListener listener : _controller.getCurrentContext().getInstallationSetupListeners())
    	listener.setupAction(description);
  }

  /**
   * Calls the metadata overload of progressCompleteAction. The description-only
   * fireProgressCompleteNotification further down drives the other overload on the same listeners.
   */
  public void fireProgressCompleteNotification(String action, EntryData metaData)
  {
    // A listener must not add or remove progress listeners from inside this callback. The for-each
    // iterator over the Vector is fail-fast and would throw ConcurrentModificationException on its
    // next step. The same holds for every fire method here.
    for (InstallationProgressListener listener : _installationProgressListeners)
      listener.progressCompleteAction(action, metaData);
    for (InstallationProgressListener listener : _controller.getCurrentContext().getInstallationProgressListeners())
    	listener.progressCompleteAction(action, metaData);
  }

  /**
  *****************************************************************************
  * Notifies all automated install listeners that installation is about to begin.
  * <P>
  *****************************************************************************
  */
  public void fireInstallStartedNotification()
  {
    // Each handler-owned progress listener hears that the install is starting before any
    // context-owned one does.
    for (InstallationProgressListener listener : _installationProgressListeners)
      listener.installStartedAction();
    for (InstallationProgressListener listener : _controller.getCurrentContext().getInstallationProgressListeners())
    	listener.installStartedAction();
  }

  /**
  *****************************************************************************
  * Notifies all automated install listeners that installation has completed.
  * <P>
  *****************************************************************************
  */
  public void fireInstallCompleteNotification()
  {
    for (InstallationProgressListener listener : _installationProgressListeners)
      listener.installCompletedAction();
    for (InstallationProgressListener listener : _controller.getCurrentContext().getInstallationProgressListeners())
    	listener.installCompletedAction();
  }

  /**
  *****************************************************************************
  * Notifies all automated install listeners that installation is about to execute
  * the provided installation task.<P>
  *
  * @param task - The installation task about to run
  *****************************************************************************
  */
  public void fireTaskStartedNotification(InstallationTask task)
  {
    // Every progress listener receives the task before it runs. A task registered while an
    // alternate sku was set sits in the context list, so it is told only after all handler-owned
    // listeners.
    for (InstallationProgressListener listener : _installationProgressListeners)
      listener.taskStartedAction(task);
    for (InstallationProgressListener listener : _controller.getCurrentContext().getInstallationProgressListeners())
    	listener.taskStartedAction(task);
  }

  /**
   * Signals successful completion. The cancelled and failure methods that follow use the same
   * two-stage order on the same completion listeners.
   */
  public void fireInstallationCompleteNotification()
  {
    for (InstallationCompletionListener listener : _installationCompletionListeners)
      listener.installationComplete();
    for (InstallationCompletionListener listener : _controller.getCurrentContext().getInstallationCompletionListeners())
  	  listener.installationComplete();
  }

  public void fireInstallationCancelledNotification()
  {
    for (InstallationCompletionListener listener : _installationCompletionListeners)
      listener.installationCancelled();
    for (InstallationCompletionListener listener : _controller.getCurrentContext().getInstallationCompletionListeners())
      listener.installationCancelled();
  }

  /**
   * Makes the same installationFailure calls, in the same order, as fireFailureNotification.
   */
  public void fireInstallationFailureNotification(String description)
  {
    for (InstallationCompletionListener listener : _installationCompletionListeners)
      listener.installationFailure(description);
    for (InstallationCompletionListener listener : _controller.getCurrentContext().getInstallationCompletionListeners())
      listener.installationFailure(description);
  }

  public void fireRollbackProgressCompleteNotification(String action, EntryData metaData)
  {
    // getRollbackProgressListeners() returns the field itself, so this loop walks the same vector
    // that other rollback methods read directly.
    for (RollbackProgressListener listener : getRollbackProgressListeners())
      listener.rollbackProgressCompleteAction(action, metaData);
    for (RollbackProgressListener listener : _controller.getCurrentContext().getRollbackProgressListeners())
    	listener.rollbackProgressCompleteAction(action, metaData);
  }

  /**
  *****************************************************************************
  * Notifies all automated install listeners that some sort of progress is complete.
  * The description parameter explains what the progress action is.
  *
  * @param description - String containing the progress description
  *****************************************************************************
  */
  public void fireProgressCompleteNotification(String description)
  {
    for (InstallationProgressListener listener : _installationProgressListeners)
      listener.progressCompleteAction(description);
    for (InstallationProgressListener listener :_controller.getCurrentContext().getInstallationProgressListeners())
      listener.progressCompleteAction(description);
  }

  public void fireRollbackProgressCompleteNotification(String description)
  {
    for (RollbackProgressListener listener : getRollbackProgressListeners())
      listener.rollbackProgressCompleteAction(description);
    for (RollbackProgressListener listener : _controller.getCurrentContext().getRollbackProgressListeners())
    	listener.rollbackProgressCompleteAction(description);
  }

  /**
   * Pairs with fireProgressCompleteNotification and fireProgressFailedNotification for the same
   * action and metadata. Listeners get one begin call, then one of the two ending calls.
   */
  public void fireProgressBeginNotification(String action, EntryData metaData)
  {
    for (InstallationProgressListener listener : _installationProgressListeners)
      listener.progressBeginningAction(action, metaData);
    for (InstallationProgressListener listener : _controller.getCurrentContext().getInstallationProgressListeners())
    	listener.progressBeginningAction(action, metaData);
  }

  public void fireProgressFailedNotification(String action, EntryData metaData)
  {
    for (InstallationProgressListener listener : _installationProgressListeners)
      listener.progressFailedAction(action, metaData);
    for (InstallationProgressListener listener : _controller.getCurrentContext().getInstallationProgressListeners())
    	listener.progressFailedAction(action, metaData);
  }

  public void fireRollbackProgressBeginNotification(String action, EntryData metaData)
  {
    for (RollbackProgressListener listener : getRollbackProgressListeners())
      listener.rollbackProgressBeginningAction(action, metaData);
    for (RollbackProgressListener listener : _controller.getCurrentContext().getRollbackProgressListeners())
    	listener.rollbackProgressBeginningAction(action, metaData);
  }

  /**
  *****************************************************************************
  * Notifies all listeners that the progress described by 'description' is beginning.
  * <P>
  * @param description - String containing the progress description
  *****************************************************************************
  */
  public void fireProgressBeginNotification(String description)
  {
    // Description-only variant of the begin event. It calls the single-argument
    // progressBeginningAction on every progress listener.
    for (InstallationProgressListener listener : _installationProgressListeners)
      listener.progressBeginningAction(description);
    for (InstallationProgressListener listener : _controller.getCurrentContext().getInstallationProgressListeners())
    	listener.progressBeginningAction(description);
  }

  public void fireRollbackProgressBeginNotification(String description)
  {
    for (RollbackProgressListener listener : _rollbackProgressListeners)
      listener.rollbackProgressBeginningAction(description);
    for (RollbackProgressListener listener : _controller.getCurrentContext().getRollbackProgressListeners())
    	listener.rollbackProgressBeginningAction(description);
  }

  /**
  *****************************************************************************
  * Notifies all automated install reboot listeners that a reboot was requested.
  *
  * @param description - String describing the reboot request.
  *****************************************************************************
  */
  public void fireRebootFlagNotification(String description)
  {
    // Reboot requests are only broadcast here. Nothing in this handler records the flag, so any
    // listener that needs it must keep it.
    for (RebootListener listener : _rebootListeners)
      listener.rebootAction(description);
    for (RebootListener listener : _controller.getCurrentContext().getRebootListeners())
        listener.rebootAction(description);
  }

  /**
  *****************************************************************************
  * Notifies all automated install warning listeners that a warning was issued.
  *
  * @param description - String describing the warning.
  *****************************************************************************
  */
  public void fireWarningFlagNotification(String description)
  {
    for (WarningListener listener : _warningListeners)
      listener.warningAction(description);
    for (WarningListener listener : _controller.getCurrentContext().getWarningListeners())
        listener.warningAction(description);
  }

  /**
  *****************************************************************************
  * Notifies all the listeners how many bytes just moved (since the last notification)
  * <P>
  * @param numBytes - The number of bytes that were moved since the last notification.
  *****************************************************************************
  */
  public void bytesMoved(long numBytes)
  {
    // numBytes is a delta since the previous call, not a running total. For example, three calls
    // with 4096, 4096 and 1024 report 9216 bytes in all, and only listeners can sum them.
    for (InstallationProgressListener listener : _installationProgressListeners)
      listener.bytesMoved(numBytes);
    for (InstallationProgressListener listener : _controller.getCurrentContext().getInstallationProgressListeners())
    	listener.bytesMoved(numBytes);
  }

  /**
  *****************************************************************************
  * Notifies all the rollback listeners that a few more bytes were moved during
  * the rollback process.
  * <P>
  * @param numBytes - The number of bytes restored since the last notification
  *****************************************************************************
  */
  public void rollbackBytesMoved(long numBytes)
  {
    // Same delta convention as bytesMoved, but for bytes restored during rollback. It goes to the
    // rollback listeners, not the progress listeners.
    for (RollbackProgressListener listener : getRollbackProgressListeners())
      listener.rollbackBytesMoved(numBytes);
    for (RollbackProgressListener listener : _controller.getCurrentContext().getRollbackProgressListeners())
    	listener.rollbackBytesMoved(numBytes);
  }

  public void fireFailureNotification(String description)
  {
    for (InstallationCompletionListener listener : _installationCompletionListeners)
      listener.installationFailure(description);
    for (InstallationCompletionListener listener : _controller.getCurrentContext().getInstallationCompletionListeners())
      listener.installationFailure(description);
  }

  /**
   * Sent once the rollback as a whole is done, as distinct from rollbackProgressCompleteAction,
   * which ends a single rollback step.
   */
  public void fireAllRollbackCompleteNotification()
  {
    for (RollbackProgressListener listener : _rollbackProgressListeners)
      listener.allRollbackCompleteAction();
    for (RollbackProgressListener listener : _controller.getCurrentContext().getRollbackProgressListeners())
    	listener.allRollbackCompleteAction();
  }

  public void fireRollbackFailureNotification(String description)
  {
    for (RollbackProgressListener listener : _rollbackProgressListeners)
      listener.rollbackFailure(description);
    for (RollbackProgressListener listener : _controller.getCurrentContext().getRollbackProgressListeners())
    	listener.rollbackFailure(description);
  }

  /**
   * The getters return the live vectors, not copies. Adding to one directly bypasses the
   * InstallationTask routing, and changing one while a fire method iterates it makes that
   * iteration throw ConcurrentModificationException.
   */
  public Vector<InstallationCompletionListener> getInstallationCompletionListeners()
  {
    return _installationCompletionListeners;
  }

  public Vector<InstallationProgressListener> getInstallationProgressListeners()
  {
    return _installationProgressListeners;
  }

  public Vector<InstallationSetupListener> getInstallationSetupListeners()
  {
    return _installationSetupListeners;
  }

  public Vector<RollbackProgressListener> getRollbackProgressListeners()
  {
    return _rollbackProgressListeners;
  }

  public Vector<RebootListener> getRebootListeners()
  {
      return _rebootListeners;
  }

  public Vector<WarningListener> getWarningListeners()
  {
      return _warningListeners;
  }

  /**
   * Changes where routed listeners go and which context each fire method notifies. The next
   * defaultHandler() call replaces it if it differs from Controller.defaultController().
   */
  public void setController(Controller controller)
  {
    _controller = controller;
  }
  
  /**
   * defaultHandler() reads this to detect a stored controller that is no longer the program's
   * default.
   */
  public Controller getController()
  {
    return _controller;
  }
}
