/*
 * Runs a chain of installs on its own thread, one alternate SKU at a time, through the Controller.
 * If any rollback activity was reported, it then rolls the SKUs back in reverse order.
 * Construction registers the instance as a rollback listener on the default NotificationHandler
 * and as a completion and warning listener on the controller's notifier. Those callbacks set
 * _rollbackOccurred, success and warning while scripts execute, and run() reads the flags
 * afterwards to choose rollback, cleanup or finish. Progress goes to an optional
 * ExecutionProgressInterface, which may be null.
 */
package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.listener.InstallationCompletionListener;
import com.ralnoro.tools.installs.it.listener.RollbackProgressListener;
import com.ralnoro.tools.installs.it.listener.WarningListener;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.util.Vector;

import org.apache.log4j.Logger;

public class ExecutionThread extends Thread implements RollbackProgressListener, InstallationCompletionListener, WarningListener {
	
	protected Logger log = Logger.getLogger(getClass().getName());
	private SSNResource _bundle;

	private SSNResource _enBundle;
	
	protected Controller _controller;
	protected ExecutionProgressInterface _interface;
	
	/**
	 * Set by any rollback progress callback; once true, run() rolls back every installable SKU
	 * from the last reached index downwards.
	 */
	private boolean _rollbackOccurred = false;
	private boolean _rollbackFailed = false;
	/**
	 * Set only by installationComplete(); gates the maintenance or install cleanup at the end of
	 * run().
	 */
	private boolean success = false;
	private boolean warning = false;
	
	/**
	 * Loads the localized and English resource bundles; the public constructor chains here so both
	 * are set before the controller is attached.
	 */
	private ExecutionThread() {
		setBundle(new SSNResource(getClass()));
		setEnBundle(SSNResource.EnglishResource(getClass()));
	}
	
	public ExecutionThread(Controller controller, ExecutionProgressInterface progressInterface) {
		this();
		setController(controller);
		setInterface(progressInterface);			
	}
	
	public synchronized void start() {
		super.start();
	}

	public void run() {
		try {
			int numInstalls = getController().getAltSkus().size();
			int installIndex = 0;
			
			while(installIndex < numInstalls) {
				String altSku = getController().getAltSkus().get(installIndex);
				InstallationContext context = getController().getInstallContexts().get(altSku);
				
				// SKUs with an uninstallable reason are never switched to or executed, and the
				// rollback pass skips them too.
				if (context.getUninstallableReason() != null) {
					log.info("skipping build file at index " + installIndex + " because " + context.getUninstallableReason());
					installIndex++;
					continue;
				}
				
				// Switching first makes getAltSku() and the executed script refer to this index's
				// SKU.
				getController().switchToAltSkuAtIndex(installIndex);
				
				if (getInterface() != null) {
					getInterface().beginInstallAtIndex(installIndex);
				}
				
				log.info("beginning install of "+getController().getAltSku());
				
				getController().executeScript();
				
				if (!getController().isInstallCancelled()) {
					log.info(getController().getAltSku() + " install complete");
					installIndex++;
				} else {
					log.info("install cancelled.  Bypassing the rest of the installs in the chain");
					// Stepping back one means rollback starts below the cancelled SKU: cancelling
					// at index 2 leaves 1, so the rollback pass visits 1 then 0.
					installIndex--;
					break;
				}
			}
			
			if (_rollbackOccurred) {
				// When every install ran, the index equals numInstalls, so with 3 SKUs it is
				// clamped from 3 to 2, the last valid position.
				installIndex = installIndex >= numInstalls ? numInstalls-1 : installIndex;
				for (; installIndex >= 0; installIndex--) {
					String altSku = getController().getAltSkus().get(installIndex);
					InstallationContext context = getController().getInstallContexts().get(altSku);
					if (context.getUninstallableReason() != null) {
						continue;
					}
					
					getController().switchToAltSkuAtIndex(installIndex);
					
					if (getInterface() != null) {
						getInterface().beginRollbackAtIndex(installIndex);
					}
					
					log.info("beginning rollback of " + getController().getAltSku());
					
					Vector<InstallationTask> tasks = getController().getInstallTasksPerAltSku().get(getController().getAltSku());
					// Rollback begins at the SKU's last recorded task; an empty task vector makes
					// lastElement() throw, which lands in the generic catch below.
					getController().rollbackStartingWithTask(tasks.lastElement());
					
					log.info(getController().getAltSku() + " rollback complete");
				}
				
				if (getController().isHotfix()) {
					if (getInterface() != null) {
						getInterface().allRollbackComplete();
					}
				} else {
					// A non-hotfix rollback returns here, so neither buildFinished() nor the
					// closing log line is reached.
					return;
				}
			} else {
				if (getController().isHotfix()) {
					if (success) {
						getController().maintenanceCleanup();
					}
				} else {
					if (success) {
						getController().installCleanup();
					}
				}
				
				if (getInterface() != null) {
					getInterface().buildFinished();
				}
			}
		} catch (SecurityException f) {
			log.info("SecurityException in ExecutionThread run:  " + f);
			throw f;
		} catch (Exception e) {
			log.info("Exception in ExecutionThread run:  " + e);
			try {
				getController().getView().applicationFailure(e);
			} catch(Exception g) {
				throw new RuntimeException(g);
			}
		}
		
		log.info("ExecutionThread run complete");
	}
	
	public boolean isWarning() {
		return warning;
	}
	
	public boolean isRolledBack() {
		return _rollbackOccurred;
	}
	
	public boolean isRollbackFailed() {
		return _rollbackFailed;
	}

	public void warningAction(String decription) {
		warning = true;
	}	
	
	public void rollbackProgressBeginningAction(String description) {
		_rollbackOccurred = true;
	}

	public void allRollbackCompleteAction() {
		_rollbackOccurred = true;
	}

	public void rollbackProgressCompleteAction(String action, EntryData metaData) {
		_rollbackOccurred = true;
	}

	public void rollbackProgressCompleteAction(String description) {
		_rollbackOccurred = true;
	}

	public void rollbackBytesMoved(long numBytes) {
		_rollbackOccurred = true;
	}

	public void rollbackFailure(String description) {
		_rollbackFailed = true;
	}

	public void rollbackProgressBeginningAction(String action, EntryData metaData) {
		_rollbackOccurred = true;
	}

	public Controller getController() {
		return _controller;
	}

	private void setController(Controller controller) {
		_controller = controller;
		// The rollback listener goes on the shared default handler, while completion and warning
		// listeners go on this controller's notifier.
		NotificationHandler.defaultHandler().addRollbackProgressListener(this);
		controller.getNotifier().addCompletionListener(this);
		controller.getNotifier().addWarningListener(this);
	}
	
	public ExecutionProgressInterface getInterface() {
		return _interface;
	}
	
	public void setInterface(ExecutionProgressInterface progressInterface) {
		_interface = progressInterface;
	}

	public void installationCancelled() {
	}

	public void installationComplete() {
		success = true;
	}

	public void installationFailure(String description) {
	}

	public SSNResource getBundle() {
		return _bundle;
	}
	
	public void setBundle(SSNResource bundle) {
		_bundle = bundle;
	}

	public SSNResource getEnBundle() {
		return _enBundle;
	}

	public void setEnBundle(SSNResource enBundle) {
		_enBundle = enBundle;
	}
}
