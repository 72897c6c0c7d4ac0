package com.ralnoro.tools.installs.it.tasks;

import com.ibm.jzos.RcException;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.schema.install.gen.Mvsextract;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.installs.it.zos.FTPHelper;
import com.ralnoro.tools.installs.it.zos.JESHelper;
import com.ralnoro.tools.installs.it.zos.JavaEditX;
import com.ralnoro.tools.installs.it.zos.JobHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The z/OS extract task (install.xml element <code>mvsextract filename= sequence=</code>): it
 * turns the templates of a z/OS product into jobs that are written to the control data set and
 * may be submitted.
 * <p>
 * Before the install, each <code>pkg</code> entry of the metadata file (attributes
 * MVS2BDSCODE, PRODUCT, LANG2BCODE, ARTIFACTNAME) is run through the INSTANCEQUALIFIERS section
 * of each bucket template that the job form inserts, and through its INSTANCE section when it
 * qualified. The task then resolves the job form and writes each job it holds to member
 * HOTFIXn of the control data set (CNTLDSN), or submits them when job.submit is true.
 * <p>
 * The class also holds the state of a z/OS install that the install tool shares between its
 * tasks, views and the z/OS helpers: the install properties, the user parameters the templates
 * resolve (UserParams), the jobs written and their status.
 */
public class MvsextractTask extends InstallationTask {

	protected static Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.tasks.MvsextractTask");

	/** The install properties of the z/OS install (zos.* and z64.* keys). */
	public static Properties installProperties = new Properties();

	/** The symbols that the templates resolve, taken from the install properties. */
	public static HashMap<String, String> UserParams = new HashMap<String, String>();

	/** The jobs written for this install, in the order they run. */
	public static List<String> finalJobNames = new ArrayList<String>();

	/** Status of each submitted job, by job member name. */
	private static Map<String, String> jobStatus = new LinkedHashMap<String, String>();

	/** The bucket templates of the job form, by template name plus its insert number. */
	protected static HashMap<String, JavaEditX> _processedTemplates = new HashMap<String, JavaEditX>();

	/** The metadata files already run through the templates: a task pre-executed again adds nothing twice. */
	private static java.util.Set<String> _processedFiles = new java.util.HashSet<String>();

	private static String _TEMPLATELOC = null;

	/** The messages of the z/OS install, which the z/OS helpers share. */
	protected static SSNResource BUNDLE = new SSNResource(JavaEditX.class);

	static {
		UserParams.put("UPDATEMODE", "FALSE");
	}

	/**
	 * Forgets the jobs of a previous install and the parameters taken from its properties.
	 */
	public static void reset() {
		UserParams.clear();
		UserParams.put("UPDATEMODE", "FALSE");
		finalJobNames.clear();
		jobStatus.clear();
		_processedTemplates.clear();
		_processedFiles.clear();
	}

	/**
	 * Takes the install properties and the user parameters they set.
	 */
	public static void setInstallProperties(Properties properties) {
		installProperties = properties;
		UserParams.put("DISKUNIT", properties.getProperty("zos.job.diskunit"));
		UserParams.put("INTREADR", properties.getProperty("zos.job.intrdr"));
		UserParams.put("SMS-ALLOC", properties.getProperty("zos.sms"));
		UserParams.put("SMS-MGMTCLAS", properties.getProperty("zos.sms.mc"));
		UserParams.put("SMS-DATACLAS", properties.getProperty("zos.sms.dc"));
		UserParams.put("SMS-STORCLAS", properties.getProperty("zos.sms.sc"));
		UserParams.put("CUSTPRODQUAL", properties.getProperty("zos.high.level.qualifier"));
		UserParams.put("ENTRY", properties.getProperty("zos.entry.point"));
		UserParams.put("TMPUNI", properties.getProperty("zos.job.tmpuni"));
		UserParams.put("WORKSPC", properties.getProperty("zos.job.workspc"));
		UserParams.put("SYSOUT", properties.getProperty("zos.job.sysout"));
		UserParams.put("VOLSER", properties.getProperty("zos.job.voldisk"));
		for (int i = 1; i <= 5; i++) {
			UserParams.put("JOBCARD" + i, properties.getProperty("zos.job.cards.job" + i));
		}
		UserParams.put("ORDERENCODING", properties.getProperty("order.encoding"));
		// a hotfix never runs in update mode
		String updateMode = properties.getProperty("update.mode");
		UserParams.put("UPDATEMODE", isHotfix() || updateMode == null ? "FALSE" : updateMode.toUpperCase());
		String installAction = properties.getProperty("zos.install.action");
		if ("C".equals(installAction) || "D".equals(installAction)) {
			// a hotfix stages under its version (or -DstageQualifier), an install under SL
			String stageQual = ".SL";
			if (isHotfix()) {
				stageQual = "." + (System.getProperty("stageQualifier") != null ? System.getProperty("stageQualifier") : Controller.defaultController().getProperty("HotFixVersion"));
			}
			UserParams.put("STAGEQUAL", stageQual);
			UserParams.put("C".equals(installAction) ? "INSTALL-TO-STAGE" : "STAGE-TO-FINAL", "%SASINST-ACT-" + installAction + ".");
		} else if (installAction != null) {
			UserParams.put("STAGEQUAL", "");
			UserParams.put("A".equals(installAction) ? "INSTALL-NEW" : "INSTALL-DIRECT", "%SASINST-ACT-" + installAction + ".");
		}
		if (properties.getProperty("zos.high.level.qualifier") != null) {
			UserParams.put("CNTLDSN", controlDatasetName(properties.getProperty("zos.high.level.qualifier")));
		}
	}

	/**
	 * The control data set of an install under the qualifier hlq: a hotfix's is under its stage
	 * qualifier, an install's under ".V92D8" and the day of the year (day 45 gives
	 * "HLQ.V92D8045.CNTL").
	 */
	static String controlDatasetName(String hlq) {
		if (isHotfix()) {
			return hlq + UserParams.get("STAGEQUAL") + ".CNTL";
		}
		int dayOfYear = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
		return hlq + ".V92D8" + String.format("%03d", dayOfYear) + ".CNTL";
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

	/**
	 * Whether the install tool runs a hotfix; without it, whether the maintenance tool (which
	 * sets the user parameter HOTFIX) does.
	 */
	public static boolean isHotfix() {
		Controller controller = Controller.defaultController();
		return controller != null ? controller.isHotfix() : "X".equals(UserParams.get("HOTFIX"));
	}

	public static Map<String, String> getJobStatus() {
		return jobStatus;
	}

	public static HashMap<String, JavaEditX> getProcessedTemplates() {
		return _processedTemplates;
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

	/**
	 * The template folder: -DMVSTemplatesLocation, else MVSTemplates beside the install tool.
	 * It is worked out once and kept.
	 */
	public static String getTemplateLoc() {
		if (_TEMPLATELOC != null) {
			return _TEMPLATELOC;
		}
		if (System.getProperty("MVSTemplatesLocation") != null) {
			_TEMPLATELOC = new File(System.getProperty("MVSTemplatesLocation")).getAbsolutePath();
		} else {
			_TEMPLATELOC = new File(Controller.defaultController().getInstallAppLocation(), "MVSTemplates").getAbsolutePath();
		}
		return _TEMPLATELOC;
	}

	/**
	 * Logging for the standalone programs (ZosMain, JavaEditX): to the console, at INFO, unless
	 * log4j is configured already.
	 */
	public static void setupLoggingForMain() {
		Logger root = Logger.getRootLogger();
		if (!root.getAllAppenders().hasMoreElements()) {
			root.addAppender(new ConsoleAppender(new PatternLayout("%d [%p|%C{1}] %m%n")));
			root.setLevel(Level.INFO);
		}
	}

	/**
	 * Whether the data set (a name with or without quotes, a member allowed) exists.
	 */
	public static boolean datasetExists(String datasetName) {
		return ZFile.dsExists("//'" + datasetName.replace("'", "") + "'");
	}

	/**
	 * Writes the text to the member of a data set (or to the data set when member is null);
	 * binary writes the bytes as they are, text as records.
	 */
	public static void writeTextToDatasetMember(String text, String datasetName, String member, boolean binary) {
		String target = "//'" + datasetName + (member == null ? "" : "(" + member + ")") + "'";
		log.debug("writing content to " + target);
		try {
			ZFile zfile = new ZFile(target, binary ? "wb" : "wt");
			try {
				zfile.write(text.getBytes());
			} finally {
				zfile.close();
			}
		} catch (ZFileException e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, BUNDLE.messageString("MvsextractTask.FileCreationFailure", target),
					"Error writing " + target, e);
		}
	}

	/**
	 * Writes the valid jobs of the job form (those with two or more steps) anew as the job
	 * drivers of the install under CUSTPRODQUAL, for the order encoding and language in
	 * UserParams: member HOTFIXn of the control data set. This is the standalone run of
	 * ZosMain, so there is no license to place and no metadata entry to insert.
	 */
	public static void updateValidJobDrivers() throws Exception {
		if (UserParams.get("CNTLDSN") == null) {
			UserParams.put("CNTLDSN", controlDatasetName(UserParams.get("CUSTPRODQUAL")));
		}
		JavaEditX jobForm = new JavaEditX();
		jobForm.setTemplateName(templateName());
		for (String bucket : bucketNames()) {
			JavaEditX template = new JavaEditX();
			template.setTemplateName(bucket.substring(0, bucket.lastIndexOf('#')));
			_processedTemplates.put(bucket.replace("#", ""), template);
		}
		writeJobs(jobForm, false);
	}

	/**
	 * The job form template.
	 */
	public static String templateName() {
		return "JobFormStagedInst.txt";
	}

	/**
	 * The bucket templates that the job form inserts, as "name#n" for the n-th #BUCKETINSERT line
	 * of the form (counted from 0).
	 */
	protected static List<String> bucketNames() {
		List<String> buckets = new ArrayList<String>();
		File jobForm = new File(getTemplateLoc(), templateName());
		Pattern p = Pattern.compile(JavaEditX.BUCKET_INSERT + "\\s+(.*?)(?=" + JavaEditX.COMMENT + "|\\z).*");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(jobForm)));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					Matcher m = p.matcher(line);
					if (line.startsWith(JavaEditX.BUCKET_INSERT) && m.matches()) {
						buckets.add(m.group(1).trim() + "#" + buckets.size());
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null,
					BUNDLE.messageString("MvsextractTask.TemplateLoadingError", jobForm),
					"Error reading " + jobForm, e);
		}
		return buckets;
	}

	/**
	 * Resolves the job form and writes each of its jobs to member HOTFIXn of the control data
	 * set, or, with submit, submits them in turn until one fails; the first %SYSNAME. of a job
	 * becomes its name, HOTFIXn.
	 */
	protected static void writeJobs(JavaEditX jobForm, boolean submit) throws Exception {
		jobForm.processTemplateSection(null, new HashMap<String, String>(), null);
		JobHelper jobHelper = submit ? getJobHelper() : null;
		if (!submit) {
			allocateControlDataset();
		}
		Vector<String> jobs = jobForm.getJobs();
		finalJobNames.clear();
		int jobcardIndex = 0;
		for (String jobcard : jobs) {
			jobcardIndex++;
			String jobName = "HOTFIX" + jobcardIndex;
			finalJobNames.add(jobName);
			jobcard = jobcard.replaceFirst("%SYSNAME\\.", jobName);
			if (submit) {
				log.info("submitting job " + jobName);
				if (!jobHelper.submitJob(jobName, jobcard)) {
					throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, BUNDLE.messageString("MvsextractTask.JobSubmitFailed", jobName),
							"Job " + jobName + " did not complete successfully" + getJobStatus().get(jobName), null);
				}
			} else {
				log.info("writing job " + jobName + " to " + UserParams.get("CNTLDSN") + "(" + jobName + ")");
				writeTextToDatasetMember(jobcard, UserParams.get("CNTLDSN"), jobName, false);
			}
		}
	}

	/**
	 * Submission over FTP to the host of the install properties (host.logon.host, .user and
	 * .password, encoded for a hotfix) when they name one, else to JES on this system.
	 */
	protected static JobHelper getJobHelper() {
		String host = getHostProperty("host.logon.host");
		if (host.length() == 0) {
			return new JESHelper(Controller.defaultController());
		}
		return new FTPHelper(host, getHostProperty("host.logon.user"), getHostProperty("host.logon.password"), isHotfix(),
				BUNDLE, SSNResource.EnglishResource(JavaEditX.class));
	}

	/**
	 * Allocates the control data set (CNTLDSN) for the jobs when it does not exist: a PDS of
	 * 80-byte fixed-blocked records (6160 is 77 records of 80 bytes a block).
	 */
	public static void allocateControlDataset() {
		String datasetName = UserParams.get("CNTLDSN");
		if (datasetExists(datasetName)) {
			return;
		}
		String parms = "dsorg(po) recfm(f,b) lrecl(80) blksize(6160) space(1000,250) dir(150) block(6160) dsntype(pds)";
		try {
			log.debug("creating new " + datasetName + " data set");
			ZFile.bpxwdyn("alloc fi(CNTL) da('" + datasetName + "') new catalog " + parms + " msg(2)");
			ZFile.bpxwdyn("free fi(CNTL)");
		} catch (RcException e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, BUNDLE.messageString("MvsextractTask.ControlDSAddError", datasetName),
					"Error adding new control dataset " + datasetName, e);
		}
	}

	@Override
	public String descriptionForLog() {
		return "MvsextractTask: " + getFilename();
	}

	/**
	 * The metadata file, resolved against the package folder.
	 */
	public String getFilename() {
		return new File(getController().getPackageDir(), ((Mvsextract) getData()).getFilename()).getAbsolutePath();
	}

	/**
	 * Runs each metadata entry through the bucket templates of the job form.
	 */
	@Override
	public void preExecute() throws Exception {
		super.preExecute();
		// alt-skus pre-execute on threads of their own: the shared buckets and parameters change under one lock
		synchronized (MvsextractTask.class) {
			if (!_processedFiles.add(getFilename())) {
				return;
			}
			if (_processedTemplates.isEmpty()) {
				for (String bucket : bucketNames()) {
					_processedTemplates.put(bucket.replace("#", ""), new JavaEditX(bucket.substring(0, bucket.lastIndexOf('#'))));
				}
			}
			String extractionDir = new File(getController().getPackageDir()).getCanonicalPath();
			int length = extractionDir.length();
			// the package path split in four for SSDDIR1 to SSDDIR4; the last takes the remainder
			UserParams.put("SSDDIR1", extractionDir.substring(0, length / 4));
			UserParams.put("SSDDIR2", extractionDir.substring(length / 4, length / 4 * 2));
			UserParams.put("SSDDIR3", extractionDir.substring(length / 4 * 2, length / 4 * 3));
			UserParams.put("SSDDIR4", extractionDir.substring(length / 4 * 3, length));

			NodeList entries = entries();
			for (int i = 0; i < entries.getLength(); i++) {
				Element entry = (Element) entries.item(i);
				HashMap<String, String> entryParams = new HashMap<String, String>();
				NamedNodeMap attributes = entry.getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					entryParams.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
				}
				log.debug("Install contains content for " + entryParams.get("MVS2BDSCODE"));
				for (JavaEditX templateResolver : _processedTemplates.values()) {
					templateResolver.processTemplateSection(JavaEditX.INSTANCE_QUALIFIERS, entryParams, entry);
					// the instance is processed only when its qualifiers evaluated
					if (templateResolver.isLastInstanceQualified()) {
						templateResolver.processTemplateSection(JavaEditX.INSTANCE, entryParams, entry);
					}
				}
			}
		}
	}

	/**
	 * The pkg entries of the metadata file.
	 */
	public NodeList entries() {
		File metadataFile = new File(getFilename());
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no external entities, so parsing reads no other file or URL
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(metadataFile).getElementsByTagName("pkg");
		} catch (Exception e) {
			throw new InstallException(InstallException.REMEDIATION_POSSIBLE, this,
					BUNDLE.messageString("MvsextractTask.FileReadFailure", metadataFile.getAbsolutePath()),
					"An error has occurred while trying to read " + metadataFile.getAbsolutePath(), e);
		}
	}

	/**
	 * Resolves the job form over the processed buckets and writes its jobs.
	 */
	@Override
	public void execute() throws InstallException {
		try {
			writeJobs(new JavaEditX(templateName()), shouldSubmitJobs());
		} catch (InstallException e) {
			throw e;
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, BUNDLE.getString("MvsextractTask.MVSGeneralSubmitError"),
					"The jobs could not be submitted", e);
		}
	}

	@Override
	public void retry() throws InstallException {
		execute();
	}

	@Override
	public void rollback() throws InstallException {
	}

	@Override
	public void postExecute() throws Exception {
	}
}
