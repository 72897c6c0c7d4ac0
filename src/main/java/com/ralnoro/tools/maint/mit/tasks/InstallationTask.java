/*
 * Base class for install tasks. It holds settings filled in from a string map, replaces ${...}
 * placeholders using the controller's properties, decides whether the task runs on this host, and
 * passes setup, progress and byte-count events to the controller with debug logging.
 * takeAttributesFromMap resolves each value and calls the matching String setter by reflection.
 * preExecute clears the three file maps, while execute, retry, rollback and postExecute are left
 * to subclasses. Notifications and placeholder lookups go through the controller, so it must be
 * set before they run.
 */
package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.MITController;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class InstallationTask {

	/**
	 * Values for _failureAction; a new task starts with ROLLBACK.
	 */
	public static final String ROLLBACK = "rollbackAndFail";
	public static final String PROMPT = "prompt";

	public static final String ADDED_FILE = "Added";
	public static final String CHANGED_FILE = "Changed";
	public static final String REMOVED_FILE = "Removed";
	public static final String BACKED_UP_FILE = "Backed up";

	/**
	 * Both bundles are keyed to the runtime subclass, since getClass() in a field initializer
	 * returns the concrete class; _bundle supplies the exception messages below.
	 */
	protected SSNResource _bundle = new SSNResource(this.getClass());;
	protected SSNResource _enBundle = SSNResource.EnglishResource(this.getClass());;

	protected Logger log = Logger.getLogger(this.getClass().getName());

	protected String _description = null;
	protected String _backupKey = null;
	protected boolean _undo = false;
	/**
	 * Defaults to ROLLBACK; any string can be set through setFailureAction or a "failureAction"
	 * attribute.
	 */
	protected String _failureAction = ROLLBACK;
	/**
	 * Null or empty means the task runs on every host; see executeOnCurrentHost.
	 */
	protected String _hostList = null;

	/**
	 * Left null by the no-argument constructor; it must be set before any notify or property
	 * method runs.
	 */
	protected MITController _controller;

	public InstallationTask(MITController controller) {
		setController(controller);
	}

	public InstallationTask() {

	}

	/**
	 * Replaces each ${name} token with the controller property of that name, e.g. "${dir}/bin"
	 * with dir set to "/opt/app" gives "/opt/app/bin". A ${PRODUCTHOME(a,b)} token is replaced by
	 * the product home the SAS controller returns for a and b. Any other name(args) token is not
	 * replaced and stays in the output as written. An unset property or a null product home throws
	 * InstallException.
	 */
	public String resolveProperty(String value) {
		// The group captures everything between ${ and the first }, so tokens cannot nest.
		Pattern p = Pattern.compile("\\$\\{([^\\}]*)\\}");
		Matcher m = p.matcher(value);
		StringBuffer resolvedValue = new StringBuffer();

		boolean symbolFound = false;
		while (m.find()) {
			symbolFound = true;

			String symbolValue = m.group(1);

			// Needs a non-empty argument list, so ${X()} falls through to the plain property
			// lookup.
			Pattern methodPattern = Pattern.compile("([^(]+)\\(([^)]+)\\)");
			Matcher methodMatcher = methodPattern.matcher(symbolValue);
			if (methodMatcher.matches()) {
				String methodName = methodMatcher.group(1);
				String methodParams = methodMatcher.group(2);
				String params[] = methodParams.split(",");
				if (methodName.equals("PRODUCTHOME")) {
					// Proceeds when there are exactly two arguments, or when the whole token text,
					// parentheses included, is itself a set property.
					if (params.length == 2
							|| getController().getProperty(symbolValue) != null) {

						String productHome = getController().getSASController()
								.getProductHome(params[0], params[1]);
						if (productHome == null)
							throw new InstallException(
									InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this,
									getBundle().messageString(
											"InstallationTask.PropertyNotSet",
											getClass().getName(), symbolValue),
									getBundle().messageString(
											"InstallationTask.PropertyNotSet",
											getClass().getName(), symbolValue),
									null);

						// Backslashes are doubled and $ escaped because appendReplacement reads
						// them as escapes and group references; without this a path like C:\app
						// would lose its backslash.
						m.appendReplacement(resolvedValue, productHome
								.replaceAll("\\\\", "\\\\\\\\").replaceAll(
										"\\$", "\\\\\\$"));
					} else {
						throw new InstallException(
								InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this,
								getBundle().messageString(
										"InstallationTask.PropertyNotSet",
										getClass().getName(), symbolValue),
								getBundle().messageString(
										"InstallationTask.PropertyNotSet",
										getClass().getName(), symbolValue),
								null);
					}
				}
			} else {
				// Same escaping as above; the lookup uses the group text that was just tested.
				if (getController().getProperty(symbolValue) != null)
					m.appendReplacement(resolvedValue, getController()
							.getProperty(m.group(1)).replaceAll("\\\\",
									"\\\\\\\\").replaceAll("\\$", "\\\\\\$"));
				else
					throw new InstallException(
							InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this,
							getBundle().messageString(
									"InstallationTask.PropertyNotSet",
									getClass().getName(), symbolValue),
							getBundle().messageString(
									"InstallationTask.PropertyNotSet",
									getClass().getName(), symbolValue), null);
			}
		}

		// appendTail copies the text after the last replaced token; with no tokens the input is
		// returned unchanged.
		if (symbolFound)
			m.appendTail(resolvedValue);
		else
			resolvedValue.append(value);

		return resolvedValue.toString();
	}

	/**
	 * For each entry, resolves the value and passes it to the public setter that takes one String
	 * and is named after the key with its first letter upper-cased, e.g. "hostList" calls
	 * setHostList. A key with no such setter, such as "undo" whose setter takes a boolean, or a
	 * setter that throws, becomes an InstallException carrying the cause. Entries are applied in
	 * HashMap order, which is unspecified.
	 */
	public void takeAttributesFromMap(HashMap<String, String> parameters) {
		Iterator<String> it = parameters.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String resolvedValue = resolveProperty(parameters.get(key));

			String methodName = "set" + key.substring(0, 1).toUpperCase()
					+ key.substring(1, key.length());
			try {
				Method method = this.getClass().getMethod(methodName,
						new Class[] { String.class });
				method.invoke(this, new Object[] { resolvedValue });
			} catch (Exception e) {
				throw new InstallException(
						InstallException.UNRECOVERABLE_PACKAGE_ISSUE,
						this,
						getBundle().messageString(
								"InstallationTask.UnidentifiedTaskAttribute",
								key, getClass().getName()), getBundle()
								.messageString(
										"InstallationTask.UnidentifiedTaskAttribute",
										key, getClass().getName()), e);
			}
		}
	}

	/**
	 * Replaces the three file maps with fresh empty ones so a reused task starts without entries
	 * from an earlier run.
	 */
	public void preExecute() throws Exception {
		setFilesToAdd(new HashMap<String, Long>());
		setFilesToChange(new HashMap<String, Long>());
		setFilesToRemove(new HashMap<String, Long>());
	}
	
	public abstract String descriptionForLog();

	/**
	 * With no host list the task runs everywhere. Otherwise the OS suffix, with "win" mapped to
	 * "w32", must appear anywhere in the list as a substring, e.g. suffix "win" with list
	 * "w32,lax" gives true.
	 */
	public boolean executeOnCurrentHost() {
		if (getHostList() == null || getHostList().length() == 0)
			return true;

		String OS_Suffix = TaskHelper.getOS_Suffix();
		if (OS_Suffix.equalsIgnoreCase("win"))
			OS_Suffix = "w32";

		if (getHostList().indexOf(OS_Suffix) >= 0)
			return true;
		// Logs the unmapped suffix, so on Windows it shows "win" even though "w32" was searched
		// for.
		log.debug("Skipping task with backupKey " + getBackupKey()
				+ ".  Package platform (" + TaskHelper.getOS_Suffix()
				+ ") not contained in host list (" + getHostList() + ")");
		return false;
	}

	public abstract void execute() throws InstallException;

	public abstract void retry() throws InstallException;

	public abstract void rollback() throws InstallException;

	public abstract void postExecute() throws Exception;

	/**
	 * Keyed by String with Long values. preExecute replaces these maps, so references taken before
	 * it runs point to the discarded ones.
	 */
	protected HashMap<String, Long> _filesToAdd = new HashMap<String, Long>();
	protected HashMap<String, Long> _filesToChange = new HashMap<String, Long>();
	protected HashMap<String, Long> _filesToRemove = new HashMap<String, Long>();

	/**
	 * Logs the entry name, action and optional message, then forwards all three to the controller.
	 */
	public void notifySetup(String action, EntryData metaData, String message) {
		String logMessage = metaData.getName() + " is to be " + action;
		if (message != null)
			logMessage += "(" + message + ")";

		log.debug(logMessage);
		getController().fireSetupNotification(action, metaData, message);
	}

	/**
	 * logDescription is only logged, never sent; only description reaches the controller.
	 */
	public void notifySetup(String description, String logDescription) {
		if (logDescription != null)
			log.debug("Setup event:  " + logDescription);
		notifySetup(description);
	}

	public void notifySetup(String description) {
		getController().fireSetupNotification(description);
	}

	public void notifyProgressComplete(String description) {
		getController().fireProgressCompleteNotification(description);
	}

	public void notifyRollbackProgressComplete(String description) {
		getController().fireRollbackProgressCompleteNotification(description);
	}

	/**
	 * Adds bytes to the controller's moved total before firing the completion event.
	 */
	public void notifyProgressComplete(String action, EntryData metaData,
			long bytes) {
		String logMessage = metaData.getName() + " (" + bytes
				+ " bytes) has been successfully " + action;
		log.debug(logMessage);
		getController().bytesMoved(bytes);
		getController().fireProgressCompleteNotification(action, metaData);
	}

	/**
	 * Works like notifyProgressComplete but counts the bytes against the rollback total, and also
	 * logs at info level.
	 */
	public void notifyRollbackProgressComplete(String action,
			EntryData metaData, long bytes) {
		String logMessage = metaData.getName() + " have been " + action + " ("
				+ bytes + " bytes) for rollback";
		log.debug(logMessage);
		log.info("notifyRollbackProgressComplete notification broadcast:\n\taction:  "
				+ action
				+ "\n\tmetaData name:  "
				+ metaData.getName()
				+ "\n\tbytes:  " + bytes);
		getController().rollbackBytesMoved(bytes);
		getController().fireRollbackProgressCompleteNotification(action,
				metaData);
	}

	public void notifyProgressStart(String description) {
		log.info("notifyProgressStart notification broadcast.\n\tdescription:  "
				+ description);
		getController().fireProgressBeginNotification(description);
	}

	public void notifyRollbackProgressStart(String description) {
		log.info("notifyRollbackProgressStart notification broadcast.\n\tdescription:  "
				+ description);
		getController().fireRollbackProgressBeginNotification(description);
	}

	public void notifyProgressStart(String action, EntryData metaData) {
		String logMessage = metaData.getName() + " is about to be " + action;
		log.debug(logMessage);
		getController().fireProgressBeginNotification(action, metaData);
	}

	public void notifyProgressFailure(String action, EntryData metaData) {
		String logMessage = metaData.getName() + " failed to be " + action;
		log.debug(logMessage);
		getController().fireProgressFailedNotification(action, metaData);
	}

	/**
	 * 256 * 1024 = 262144 bytes; a single static array shared by every task instance.
	 */
	private static final int bufferSize = 256 * 1024;
	private static final byte[] buf = new byte[bufferSize];

	/**
	 * Copies until end of stream, reporting each chunk's size to the rollback or normal byte total
	 * before writing it, so a chunk is counted even if its write fails. Neither stream is closed
	 * here.
	 */
	public void streamDataWithNotifications(InputStream is, OutputStream os,
			boolean rollback) throws IOException {
		int n;
		while ((n = is.read(buf)) > -1) {
			if (rollback)
				notifyRollbackBytesMoved(n);
			else
				notifyBytesMoved(n);
			os.write(buf, 0, n);
		}
	}

	public void notifyRollbackProgressStart(String action, EntryData metaData) {
		String logMessage = metaData.getName() + " is about to be " + action
				+ " for rollback";
		log.debug(logMessage);
		getController()
				.fireRollbackProgressBeginNotification(action, metaData);
	}

	public void notifyBytesMoved(long bytes) {
		getController().bytesMoved(bytes);
	}

	public void notifyRollbackBytesMoved(long bytes) {
		getController().rollbackBytesMoved(bytes);
	}

	public String getBackupKey() {
		return _backupKey;
	}

	public void setBackupKey(String backupKey) {
		_backupKey = backupKey;
	}

	public boolean isUndo() {
		return _undo;
	}

	public void setUndo(boolean undo) {
		_undo = undo;
	}

	public HashMap<String, Long> getFilesToAdd() {
		return _filesToAdd;
	}

	public void setFilesToAdd(HashMap<String, Long> filesToAdd) {
		_filesToAdd = filesToAdd;
	}

	public HashMap<String, Long> getFilesToChange() {
		return _filesToChange;
	}

	public void setFilesToChange(HashMap<String, Long> filesToChange) {
		_filesToChange = filesToChange;
	}

	public HashMap<String, Long> getFilesToRemove() {
		return _filesToRemove;
	}

	public void setFilesToRemove(HashMap<String, Long> filesToRemove) {
		_filesToRemove = filesToRemove;
	}

	public String getFailureAction() {
		return _failureAction;
	}

	public void setFailureAction(String failureAction) {
		_failureAction = failureAction;
	}

	public String getHostList() {
		return _hostList;
	}

	public void setHostList(String hostList) {
		_hostList = hostList;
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

	/**
	 * Not null-checked; every notify method calls through it.
	 */
	public MITController getController() {
		return _controller;
	}

	public void setController(MITController controller) {
		_controller = controller;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}
}
