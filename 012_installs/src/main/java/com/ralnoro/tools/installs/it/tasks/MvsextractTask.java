package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The z/OS extract task (install.xml element <code>mvsextract</code>): it turns the templates of
 * a z/OS product into jobs that are written to the control data set and may be submitted.
 * <p>
 * This class holds the state of a z/OS install that the install tool shares between its tasks,
 * views and the z/OS helpers: the install properties, the user parameters the templates resolve
 * (UserParams), the jobs written and their status. The template and job work of the task itself
 * is not part of this class yet, so it cannot be created.
 */
public abstract class MvsextractTask extends InstallationTask {

	protected static Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.tasks.MvsextractTask");

	/** The install properties of the z/OS install (zos.* and z64.* keys). */
	public static Properties installProperties = new Properties();

	/** The symbols that the templates resolve, taken from the install properties. */
	public static HashMap<String, String> UserParams = new HashMap<String, String>();

	/** The jobs written for this install, in the order they run. */
	public static List<String> finalJobNames = new ArrayList<String>();

	/** Status of each submitted job, by job member name. */
	private static Map<String, String> jobStatus = new LinkedHashMap<String, String>();

	/**
	 * Forgets the jobs of a previous install and the parameters taken from its properties.
	 */
	public static void reset() {
		UserParams.clear();
		finalJobNames.clear();
		jobStatus.clear();
	}

	/**
	 * Takes the install properties and the user parameters they set.
	 */
	public static void setInstallProperties(Properties properties) {
		installProperties = properties;
		UserParams.put("CUSTPRODQUAL", properties.getProperty("zos.high.level.qualifier"));
		UserParams.put("ORDERENCODING", properties.getProperty("order.encoding"));
		// a hotfix never runs in update mode
		String updateMode = properties.getProperty("update.mode");
		UserParams.put("UPDATEMODE", isHotfix() || updateMode == null ? "FALSE" : updateMode.toUpperCase());
	}

	/**
	 * The install property <code>&lt;host&gt;.key</code>, where host is z64 for a z64 install
	 * that sets it and zos otherwise; "" when neither is set.
	 */
	public static String getHostProperty(String key) {
		Controller controller = Controller.defaultController();
		if (controller != null && "z64".equalsIgnoreCase(controller.getProperty(Controller.HOST))) {
			String value = installProperties.getProperty("z64." + key);
			if (value != null) {
				return value;
			}
		}
		return installProperties.getProperty("zos." + key, "");
	}

	/** Whether the jobs are submitted (job.submit), not only written. */
	public static boolean shouldSubmitJobs() {
		return "TRUE".equalsIgnoreCase(getHostProperty("job.submit"));
	}

	/** Whether the install goes to stage data sets first (install action C or D). */
	public static boolean isStagedInstall() {
		String action = getHostProperty("install.action");
		return "C".equals(action) || "D".equals(action);
	}

	public static boolean isHotfix() {
		Controller controller = Controller.defaultController();
		return controller != null && controller.isHotfix();
	}

	public static Map<String, String> getJobStatus() {
		return jobStatus;
	}

	/**
	 * Waits while the user answers the cancel prompt; true when the user chose to cancel.
	 */
	public static boolean checkInterrupt() {
		Controller controller = Controller.defaultController();
		synchronized (controller) {
			try {
				while (controller.isInterrupt()) {
					log.info("Pausing to wait for user verification with regard to cancellation");
					controller.wait();
				}
			} catch (InterruptedException e) {
			}
			return controller.isInstallCancelled();
		}
	}
}
