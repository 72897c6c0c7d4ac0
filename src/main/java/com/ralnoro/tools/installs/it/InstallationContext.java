/*
 * Holds the state of one install: its controller, the parsed JAXB Project, listener lists,
 * languages, payload and uninstall metadata locations, and the reason it cannot be installed, if
 * any. Listeners are registered through add/remove pairs backed by Vectors, and a setter that
 * replaces a list drops whatever was registered before. serializeUninstallMetadata() rewrites the
 * in-memory Project for uninstall, moving tasks between targets via migrateTasks(), and marshals
 * it as formatted XML to the uninstall metadata file. The no-argument constructor leaves the
 * controller null, so setController() must run before setPayloadDir().
 */
package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.listener.InstallationCompletionListener;
import com.ralnoro.tools.installs.it.listener.InstallationProgressListener;
import com.ralnoro.tools.installs.it.listener.InstallationSetupListener;
import com.ralnoro.tools.installs.it.listener.RebootListener;
import com.ralnoro.tools.installs.it.listener.RollbackProgressListener;
import com.ralnoro.tools.installs.it.listener.WarningListener;
import com.ralnoro.tools.installs.it.schema.install.gen.InstallType;
import com.ralnoro.tools.installs.it.schema.install.gen.Project;
import com.ralnoro.tools.installs.it.schema.install.gen.Target;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;
import com.ralnoro.tools.installs.schema.ittasks.ItTasks;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;

import org.apache.log4j.Logger;

public class InstallationContext {

	protected Logger log = Logger.getLogger(getClass().getName());
	protected Controller _controller;
	protected List<InstallationCompletionListener> _installationCompletionListeners = new Vector<InstallationCompletionListener>();
	protected List<InstallationProgressListener> _installationProgressListeners = new Vector<InstallationProgressListener>();
	protected List<RollbackProgressListener> _rollbackProgressListeners = new Vector<RollbackProgressListener>();
	protected List<InstallationSetupListener> _installationSetupListeners = new Vector<InstallationSetupListener>();
	protected List<RebootListener> _rebootListeners = new Vector<RebootListener>();
	protected List<WarningListener> _warningListeners = new Vector<WarningListener>();
	/**
	 * The parsed install configuration; serializeUninstallMetadata() reads it without a null
	 * check, so it must be set before that call.
	 */
	protected Project _project;
	protected File _uninstallMetadata;
	protected File _payloadDir;
	protected Vector<String> _installLanguages = new Vector<String>();
	/**
	 * Null means installable; ExecutionThread skips any context whose reason is non-null, both
	 * when installing and when rolling back.
	 */
	protected String _uninstallableReason = null;
	protected AuditLogger _auditLogger;
	protected ItTasks _deployment;
	
	public InstallationContext() {
	}
	
	public InstallationContext(Controller controller) {
		this();
		_controller = controller;
	}
	
	/**
	 * Persists this installation context to an installation file.  What is
	 * stored in this file is the essential data for uninstall when such a file 
	 * is provided to the uninstaller.
	 */
	public void serializeUninstallMetadata(
			List<InstallationTask> tasks) throws Exception {
		// Without a metadata file nothing is written and the Project is left unchanged.
		if (getUninstallMetadata() == null) {
			return;
		}
		
		// The mode change and task migration mutate the live Project, so after this call it no
		// longer reflects the install configuration.
		getProject().setMode("uninstall");
		migrateTasks(tasks);
		
		// The context is built from the generated schema package, loaded with this class's class
		// loader.
		JAXBContext jc = JAXBContext.newInstance(
				"com.ralnoro.tools.installs.it.schema.install.gen", 
				getClass().getClassLoader());
		
		Marshaller m = jc.createMarshaller();
		
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		// try-with-resources closes the stream even when marshalling throws; the exception still
		// propagates to the caller.
		try (FileOutputStream out = new FileOutputStream(getUninstallMetadata())) {
			m.marshal(getProject(), out);
		}
	}
	
	/**
	 * Re-name and move tasks from one target to another.  These will be the new
	 * targets in the config file
	 */
	private void migrateTasks(List<InstallationTask> tasks) {
		// Indexes targets by name so the destination target for each moved task can be found
		// directly.
		Map<String, Target> targetMap = new HashMap<String, Target>();
		
		for (Target target : getProject().getTarget()) {
			targetMap.put(target.getName(), target);
		}
		
		for (InstallationTask task : tasks) {
			InstallationTask.UninstallTarget uninstallTarget = 
				task.getUninstallTarget();
			
			// SAME leaves the task where it is; the three install-phase values name the target it
			// moves to.
			switch (uninstallTarget) {
			case SAME:
				//We can do nothing for this one
				break;
			case PREINSTALL:
			case INSTALL:
			case POSTINSTALL:
				InstallType jaxbTask = task.getData();
				// The lower-cased enum name gives the destination, e.g. POSTINSTALL becomes
				// "postinstall"; the Project must have a target with that name, or targetMap.get()
				// returns null and the add fails.
				String newTargetName = uninstallTarget.name().toLowerCase();
				
				// Every target other than the destination that contains the task's JAXB object
				// (matched by equals) has it removed and appended to the destination; a task
				// already in the destination stays put.
				for (Target target : getProject().getTarget()) {
					List<InstallType> targetTasks = target.getTasks();
					
					/*
					 * Don't delete it if it's already in the target
					 */
					if (!newTargetName.equals(target.getName()) &&
						targetTasks.contains(jaxbTask)) {
						
						/*
						 * Move it to the new target
						 */
						targetMap.get(newTargetName).getTasks().add(
								jaxbTask);
						targetTasks.remove(jaxbTask);
					}
				}
				break;
			// Any enum value not handled above is logged, and the task stays in its current
			// target.
			default:
				log.error("Unknown uninstall target value, skipping: " + 
						uninstallTarget);
			}
		}
	}
	
	public Controller getController() {
		return _controller;
	}
	
	public void setController(Controller controller) {
		_controller = controller;
	}	

	public ItTasks getDeployment() {
		return _deployment;
	}
	
	public void setDeployment(ItTasks deployment) {
		_deployment = deployment;
	}

	public List<InstallationProgressListener> getInstallationProgressListeners() {
		return _installationProgressListeners;
	}

	public void setInstallationProgressListeners(List<InstallationProgressListener> installationProgressListeners) {
		_installationProgressListeners = installationProgressListeners;
	}
	
	public List<InstallationSetupListener> getInstallationSetupListeners() {
		return _installationSetupListeners;
	}

	public List<RebootListener> getRebootListeners() {
		return _rebootListeners;
	}
	
	public List<WarningListener> getWarningListeners() {
		return _warningListeners;
	}
	
	public void setRebootListeners(List<RebootListener> rebootListeners) {
		_rebootListeners = rebootListeners;
	}
	
	public void setInstallationSetupListeners(List<InstallationSetupListener> installationSetupListeners) {
		_installationSetupListeners = installationSetupListeners;
	}

	/**
	 * Rollback listener access is protected, unlike the public accessors for the other listener
	 * kinds.
	 */
	protected List<RollbackProgressListener> getRollbackProgressListeners() {
		return _rollbackProgressListeners;
	}

	protected void setRollbackProgressListeners(List<RollbackProgressListener> rollbackProgressListeners) {
		_rollbackProgressListeners = rollbackProgressListeners;
	}

	public List<InstallationCompletionListener> getInstallationCompletionListeners() {
		return _installationCompletionListeners;
	}

	public void setInstallationCompletionListeners(
			List<InstallationCompletionListener> installationCompletionListeners) {
		_installationCompletionListeners = installationCompletionListeners;
	}

	/**
	 * Add and remove act on whatever list the getter returns, so a list installed by a setter
	 * receives later registrations.
	 */
	public void addProgressListener(InstallationProgressListener listener) {
		getInstallationProgressListeners().add(listener);
	}
	
	public void removeProgressListener(InstallationProgressListener listener) {
		getInstallationProgressListeners().remove(listener);
	}

	public void addRollbackProgressListener(RollbackProgressListener listener) {
		getRollbackProgressListeners().add(listener);
	}
	
	public void removeRollbackProgressListener(RollbackProgressListener listener) {
		getRollbackProgressListeners().remove(listener);
	}

	public void addSetupListener(InstallationSetupListener listener) {
		getInstallationSetupListeners().add(listener);
	}
	
	public void removeSetupListener(InstallationSetupListener listener) {
		getInstallationSetupListeners().remove(listener);
	}

	public void addCompletionListener(InstallationCompletionListener listener) {
		getInstallationCompletionListeners().add(listener);
	}
	
	public void removeCompletionListener(InstallationCompletionListener listener) {
		getInstallationCompletionListeners().remove(listener);
	}
	
	public void addRebootListener(RebootListener listener) {
		getRebootListeners().add(listener);
	}
	
	public void removeRebootListener(RebootListener listener) {
		getRebootListeners().remove(listener);
	}
	
	public void addWarningListener(WarningListener listener) {
		getWarningListeners().add(listener);
	}

	public void removeWarningListener(WarningListener listener) {
		getWarningListeners().remove(listener);
	}

	public Project getProject() {
		return _project;
	}

	public void setProject(Project project) {
		_project = project;
	}

	public File getUninstallMetadata() {
		return _uninstallMetadata;
	}

	public void setUninstallMetadata(File uninstallMetadata) {
		_uninstallMetadata = uninstallMetadata;
	}

	/**
	 * Returns the field itself, so callers that edit the Vector change this context's languages.
	 */
	public Vector<String> getInstallLanguages() {
		return _installLanguages;
	}

	public void setInstallLanguages(Vector<String> installLanguages) {
		_installLanguages = installLanguages;
	}

	public String getUninstallableReason() {
		return _uninstallableReason;
	}

	public void setUninstallableReason(String uninstallableReason) {
		_uninstallableReason = uninstallableReason;
	}

	public AuditLogger getAuditLogger() {
		return _auditLogger;
	}

	public void setAuditLogger(AuditLogger auditLogger) {
		_auditLogger = auditLogger;
	}

    public File getPayloadDir() {
		return _payloadDir;
	}

	public void setPayloadDir(File payloadDir) {
		_payloadDir = payloadDir;
		// Also publishes the path to the controller as the PayloadDir property; a null controller
		// or null payloadDir throws NullPointerException here.
		getController().setProperty("PayloadDir", payloadDir.getPath());
	}
}
