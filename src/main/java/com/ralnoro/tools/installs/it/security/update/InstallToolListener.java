package com.ralnoro.tools.installs.it.security.update;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.NotificationHandler;
import com.ralnoro.tools.installs.it.listener.InstallationCompletionListener;
import com.ralnoro.tools.installs.it.listener.InstallationProgressListener;
import com.ralnoro.tools.installs.it.listener.InstallationSetupListener;
import com.ralnoro.tools.installs.it.listener.RollbackProgressListener;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;

/**
 * Implements the SAS Install Tool (IT) event listeners for the Security Update solution.
 * <p>
 * The listener registers with the controller's {@link NotificationHandler} for setup, progress, completion and
 * rollback notifications. All notification methods are no-ops.
 * 
 * @see NotificationHandler
 */
public class InstallToolListener implements InstallationSetupListener, InstallationProgressListener,
   InstallationCompletionListener, RollbackProgressListener
{
   /**
    * Not referenced in this class.
    */
   static final String NULL_ARGUMENT = "The '%s' parameter cannot be null";
   static final String NULL_NOTIFIER = "The controller returned a null NotificationHandler reference";
   /**
    * Not referenced in this class.
    */
   static final long   HUNDRED = 100;

   private Controller  controller;

   /**
    * Constructs a new {@code InstallToolListener} and register for all Install Tool notifications.
    * 
    * @param controller
    *        the controller this listener should observe
    * @throws IllegalStateException
    *         if the controller does not return an instance of the {@link NotificationHandler} class
    */
   public InstallToolListener(final Controller controller)
   {
      // The controller must be set before register, which reads its notifier.
      setController(controller);
      register();
   }

   /**
    * A 'no-param' constructor that performs no registration.
    */
   private InstallToolListener()
   {}

   /**
    * Register this listener for all Install Tool notifications.
    * 
    * @throws IllegalStateException
    *         if the controller does not return an instance of the {@link NotificationHandler} class
    */
   public final void register()
   {
      // A null controller throws NullPointerException here, not the IllegalStateException below.
      NotificationHandler notifier = getController().getNotifier();
      if (notifier != null)
      {
         notifier.addSetupListener(this);
         notifier.addProgressListener(this);
         notifier.addCompletionListener(this);
         notifier.addRollbackProgressListener(this);
      }
      else
      {
         // Signals a controller with no notifier; InstallToolConnector.setupListener turns this
         // into a logged failure.
         throw new IllegalStateException(NULL_NOTIFIER);
      }
   }

   /**
    * Unregister this listener with the controller.
    */
   public final void unregister()
   {
      // Reads the field directly; calling this twice throws NullPointerException, since the first
      // call nulls the controller.
      NotificationHandler notifier = controller.getNotifier();
      if (notifier != null)
      {
         notifier.removeSetupListener(this);
         notifier.removeProgressListener(this);
         notifier.removeCompletionListener(this);
         notifier.removeRollbackProgressListener(this);
      }
      // Dropping the reference lets the controller be collected once it is cleared.
      setController(null);
   }

   /**
    * Implements {@link InstallationSetupListener}
    * 
    * @see InstallationSetupListener#setupAction(String)
    */
   @Override
   public void setupAction(final String file)
   {
   // no action
   }

   /**
    * Implements {@link InstallationSetupListener}
    * 
    * @see InstallationSetupListener#setupAction(String, EntryData)
    */
   @Override
   public void setupAction(final String file, final EntryData data)
   {
   // no action
   }

   /**
    * Implements {@link InstallationProgressListener}
    * 
    * @see InstallationProgressListener#bytesMoved(long)
    */
   @Override
   public void bytesMoved(final long bytes)
   {
   // no action
   }

   /**
    * Implements {@link InstallationCompletionListener}.
    * 
    * @see InstallationCompletionListener#installCompletedAction()
    */
   @Override
   public void installCompletedAction()
   {
   // no action
   }

   /**
    * Install started notification.
    */
   @Override
   public void installStartedAction()
   {
   // no action
   }

   /**
    * Implements {@link InstallationProgressListener}
    * 
    * @see InstallationProgressListener#progressBeginningAction(String)
    */
   @Override
   public void progressBeginningAction(final String desc)
   {
   // no action
   }

   /**
    * Implements {@link InstallationProgressListener}
    * 
    * @see InstallationProgressListener#progressBeginningAction(String, EntryData)
    */
   @Override
   public void progressBeginningAction(final String desc, final EntryData data)
   {
   // no action
   }

   /**
    * Implements {@link InstallationProgressListener}
    * 
    * @see InstallationProgressListener#progressCompleteAction(String)
    */
   @Override
   public void progressCompleteAction(final String desc)
   {
   // no action
   }

   /**
    * Implements {@link InstallationProgressListener}
    * 
    * @see InstallationProgressListener#progressCompleteAction(String, EntryData)
    */
   @Override
   public void progressCompleteAction(final String desc, final EntryData data)
   {
   // no action
   }

   /**
    * Implements {@link InstallationProgressListener}
    * 
    * @see InstallationProgressListener#progressFailedAction(String, EntryData)
    */
   @Override
   public void progressFailedAction(final String desc, final EntryData data)
   {
   // no action
   }

   /**
    * Implements {@link InstallationProgressListener}
    * 
    * @see InstallationProgressListener#taskStartedAction(InstallationTask)
    */
   @Override
   public void taskStartedAction(final InstallationTask task)
   {
   // no action
   }

   /**
    * Implements {@link InstallationCompletionListener}
    * 
    * @see InstallationCompletionListener#installationCancelled()
    */
   @Override
   public void installationCancelled()
   {
   // no action
   }

   /**
    * Implements {@link InstallationCompletionListener}
    * 
    * @see InstallationCompletionListener#installationComplete()
    */
   @Override
   public void installationComplete()
   {
   // no action
   }

   /**
    * Implements {@link InstallationCompletionListener}
    * 
    * @see InstallationCompletionListener#installationFailure(String)
    */
   @Override
   public void installationFailure(final String message)
   {
   // no action
   }

   /**
    * Implements {@link RollbackProgressListener}
    * 
    * @see RollbackProgressListener#allRollbackCompleteAction()
    */
   @Override
   public void allRollbackCompleteAction()
   {
   // no action
   }

   /**
    * Implements {@link RollbackProgressListener}
    * 
    * @see RollbackProgressListener#rollbackBytesMoved(long)
    */
   @Override
   public void rollbackBytesMoved(final long bytes)
   {
   // no action
   }

   /**
    * Implements {@link RollbackProgressListener}
    * 
    * @see RollbackProgressListener#rollbackFailure(String)
    */
   @Override
   public void rollbackFailure(final String message)
   {
   // no action
   }

   /**
    * Implements {@link RollbackProgressListener}
    * 
    * @see RollbackProgressListener#rollbackProgressBeginningAction(String)
    */
   @Override
   public void rollbackProgressBeginningAction(final String desc)
   {
   // no action
   }

   /**
    * Implements {@link RollbackProgressListener}
    * 
    * @see RollbackProgressListener#rollbackProgressBeginningAction(String, EntryData)
    */
   @Override
   public void rollbackProgressBeginningAction(final String desc, final EntryData data)
   {
   // no action
   }

   /**
    * Implements {@link RollbackProgressListener}
    * 
    * @see RollbackProgressListener#rollbackProgressCompleteAction(String)
    */
   @Override
   public void rollbackProgressCompleteAction(final String desc)
   {
   // no action
   }

   /**
    * Implements {@link RollbackProgressListener}
    * 
    * @see RollbackProgressListener#rollbackProgressCompleteAction(String, EntryData)
    */
   @Override
   public void rollbackProgressCompleteAction(final String desc, final EntryData data)
   {
   // no action
   }

   /**
    * Sets the value of {@code controller}.
    * 
    * @param controller
    *        the {@code controller} to set
    */
   final void setController(final Controller controller)
   {
      this.controller = controller;
   }

   /**
    * Gets the value of {@code controller}.
    * 
    * @return the {@code controller} this {@code InstallToolListener} is using
    */
   final Controller getController()
   {
      return controller;
   }
}
