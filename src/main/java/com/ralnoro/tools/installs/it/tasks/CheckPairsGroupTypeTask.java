package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deploy.util.SASRuntimeWrapper;
import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.disk.DiskInfoAPI;
import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.deployjni.winregistry.WinRegAPI;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.WindowsRegistry;
import com.ralnoro.tools.installs.resource.InputStreamConsumer;
import com.ralnoro.tools.installs.schema.ittasks.ExecutableType;
import com.ralnoro.tools.installs.schema.ittasks.FalseSkuType;
import com.ralnoro.tools.installs.schema.ittasks.FileCheckType;
import com.ralnoro.tools.installs.schema.ittasks.ObjectFactory;
import com.ralnoro.tools.installs.schema.ittasks.PreRegCheckType;
import com.ralnoro.tools.installs.schema.ittasks.RegActionType;
import com.ralnoro.tools.installs.schema.ittasks.RegCheckType;

import java.io.File;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jakarta.xml.bind.JAXBContext;

/**
 * Runs the executables listed in the deployment's false-SKU section: preExecute only decides and
 * reports whether the product will install, and execute runs every executable whose checks call
 * for it, after its pre-reqs.
 */
public class CheckPairsGroupTypeTask extends InstallationTask {
	private static final String HKEY_CLASSES_ROOT = "HKEY_CLASSES_ROOT";
	private static final String HKEY_CURRENT_USER = "HKEY_CURRENT_USER";
	private static final String HKEY_LOCAL_MACHINE = "HKEY_LOCAL_MACHINE";
	private static final String HKEY_USERS = "HKEY_USERS";
	private static final String HKEY_CURRENT_CONFIG = "HKEY_CURRENT_CONFIG";
	private static final String DELETE = "DELETE";
	private static final String GREATERTHAN = "GREATERTHAN";
	private static final String LESSTHAN = "LESSTHAN";
	private static final String NOTEXIST = "NOTEXIST";
	private static final String NOTEQUAL = "NOTEQUAL";
	private static final String BIT64_EXECUTABLE_PATH = "\\wx6";

	@Override
	public String descriptionForLog() {
		return "FalseSkuTypeTask";
	}

	@Override
	public String getDescription() {
		return "FalseSkuTypeTask";
	}

	@Override
	public void preExecute() throws Exception {
		// tell the SDW we "found" the Product SRW - but we're still considering//
		notifySetup("sysReq." + getController().getProperty("12ByteCode") + ".found",
				"Notifying SDW that " + getController().getProperty("12ByteCode") + " is a system Requisite.");
		// check to see if we actually need to install it, using an or
		// mechanism//
		boolean willInstall = false;
		// Starts as true; processCheck clears it once an executable passes the OS and language
		// filters or hits the ACE or DOTNET40 rules, so it stays true only if no executable
		// applies.
		notApplicable = true;

		Iterator<ExecutableType> exeIter = getController().getDeployment().getFalseSkus().getExecutables().iterator();
		ExecutableType exe;

		// Stops at the first executable that needs installing; later executables are not checked,
		// so notApplicable reflects only those seen so far.
		while (!willInstall && exeIter.hasNext()) {

			exe = exeIter.next();

			willInstall = checkExecutable(exe);
		}

		// if it's not applicable, notfiy as such//
		if (notApplicable) {
			notifySetup("sysReq." + getController().getProperty("12ByteCode") + ".isNotApplicable",
					"Notifying SDW that " + getController().getProperty("12ByteCode") + " is not applicable.");
		} else if (willInstall) {
			// tell the SDW it's going to install//
			notifySetup("sysReq." + getController().getProperty("12ByteCode") + ".willInstall",
					"Notifying SDW that " + getController().getProperty("12ByteCode") + " will be installed.");
		} else {
			// tell the SDW it's not going to install//
			notifySetup("sysReq." + getController().getProperty("12ByteCode") + ".willNotInstall",
					"Notifying SDW that " + getController().getProperty("12ByteCode") + " will not be installed.");
		}

	}

	@Override
	public void execute() throws InstallException {
		processFalseSku(getController().getDeployment().getFalseSkus());
	}

	/**
	 * Every executable is processed in list order, each with its pre-reqs first.
	 */
	private void processFalseSku(FalseSkuType srwInfo) {
		for (ExecutableType exe : srwInfo.getExecutables()) {
			processExecutable(exe);
		}
	}

	// also to satisfy override requirements//
	@Override
	public void postExecute() throws Exception {
	}

	// required by IT, just an empty method//
	@Override
	public void retry() throws InstallException {
	}

	// to satisfy implementation requirements, this is just an empty method//
	@Override
	public void rollback() throws InstallException {
	}

	private static final long VER_NT_WORKSTATION = 1;
	private static final long VER_SUITE_DATACENTER = 128;
	private static final long VER_SUITE_ENTERPRISE = 2;
	private static final long VER_SUITE_BLADE = 1024;

	private static JAXBContext jc;
	private static ObjectFactory objFactory;

	private static final String WINDOWS_KEY = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";

	private boolean notApplicable;

	public CheckPairsGroupTypeTask() {
		log.info("IN FalseSkuTypeTask constructor");
	}

	// This method should check an executable file - and if necessary run it to
	// the tune of runExecute//
	// and then run the post update//
	private void processExecutable(ExecutableType exe) {

		// Reset per executable, so the batch-file rule below sees only this executable's check;
		// pre-reqs processed just below reset it again and processCheck sets it afresh.
		notApplicable = true;
		log.info("Beginning Check for: " + exe.getName());

		// first check the pre-reqs//
		Iterator<ExecutableType> preReqIter = exe.getPreReqs().iterator();

		// Pre-reqs are processed recursively and unconditionally, before this executable's own
		// check.
		while (preReqIter.hasNext()) {

			processExecutable(preReqIter.next());
		}

		boolean is32bit = true;
		// A path starting with \wx6 marks a 64-bit executable; this choice picks the 32- or 64-bit
		// registry view for checks and post updates.
		if (exe.getPath().startsWith(BIT64_EXECUTABLE_PATH)) {
			is32bit = false;
		}

		// now check if we need to process the executable//

		if (processCheck(exe, is32bit)
				|| (!notApplicable && "TRUE".equals(Controller.installProperties.getProperty("create.batch.file")))) {
			// process the executable//

			runExecute(exe);

			// Post updates run only after runExecute returns normally; a failed install throws and
			// skips them.
			for (RegActionType ra : exe.getPostUpdate()) {

				runPostUpdate(ra, is32bit);

			}

		}

	}

	// same as processExecute, but for processChecks only//
	private boolean checkExecutable(ExecutableType exe) {

		log.info("Beginning Check for: " + exe.getName());

		boolean is32bit = true;
		if (exe.getPath().startsWith(BIT64_EXECUTABLE_PATH)) {
			is32bit = false;
		}

		return processCheck(exe, is32bit);

	}

	// runs a registry post update//
	private void runPostUpdate(RegActionType ra, boolean is32bit) {
		log.info("Running post update");

		// if it's a DELETE action//
		if (ra.getRegAction().value().equalsIgnoreCase(DELETE)) {
			if (ra.getRegName() == null) {

				// this call deletes the reg key and its subkeys//

				WinRegAPI.DelRegKey(getIntValueForRegistryKey(ra.getRegRoot()), ra.getRegKey());

			} else {
				// delete the named value under the reg key//

				if (is32bit) {
					WinRegAPI.DelRegKeyValue(getIntValueForRegistryKey(ra.getRegRoot()), ra.getRegKey(),
							ra.getRegName());
				} else {
					WinRegAPI.DelRegKeyValue64(getIntValueForRegistryKey(ra.getRegRoot()), ra.getRegKey(),
							ra.getRegName());
				}

			}
		}
	}

	// this method runs the checks. It returns true if the executable needs to be installed//
	private boolean processCheck(ExecutableType cp, boolean is32bit) {
		log.info("Executing Checks for: " + cp.getName());

		// A 64-bit executable on a 32-bit ("win") system is never installed.
		if (TaskHelper.getOS_Suffix().equals("win") && !is32bit) {
			log.info("Executable is 64 bit and os is not, returning false");
			return false;
		}

		// Do not install 32-bit ACE driver on x64 unless ACE does not exist.//
		try {
			// ACE already present, or a 32-bit ACE on x64 when the selected PC Files Server is not
			// the 32-bit one, counts as applicable but not to install.
			if (getController().getProperty("12ByteCode").equalsIgnoreCase("ACE")) {
				if (getController().getACEVersion() != 0) {
					log.info("ACE driver is already installed.");
					notApplicable = false;
					return false;
				} else if (is32bit && TaskHelper.getOS_Suffix().equals("wx6")
						&& !Controller._selectedPCFSversion.equalsIgnoreCase("win")) {
					log.info("Do NOT install 32-bit ACE driver on x64 unless ACE does not exist.");
					notApplicable = false;
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<Object> preChecks = cp.getRegCheckOrPreRegCheckOrFileCheck();
		List<Object> checks = new ArrayList<Object>();

		// On Windows 8 or Server 2012 DOTNET40 is marked applicable even if the filters below
		// fail, which makes batch-file mode emit its explanatory comment.
		if (getController().getProperty("12ByteCode").equalsIgnoreCase("DOTNET40") && (System.getProperty("os.name")
				.equals("Windows 8") || System.getProperty("os.name").equals("Windows Server 2012"))) {
			notApplicable = false;
		}

		if (!checkOs(cp.getOsFilter())) {
			// an OS mismatch leaves notApplicable as it is//
			return false;
		}

		if (!checkLanguage(cp.getLangFilter())) {
			// if the language check doesn't check out, don't do this but it
			// doesn't count as not applicable.//
			return false;
		}

		// if we made it this far, it is applicable//
		notApplicable = false;

		// a matching pre-check means the executable must be installed;
		// the other entries are collected for the checks loop
		for (Object preCheck : preChecks) {
			// A pre-registry check that matches returns true at once, before any ordinary check
			// runs.
			if (preCheck instanceof PreRegCheckType) {
				PreRegCheckType prc = (PreRegCheckType) preCheck;
				if (doRegComparison(prc.getRegRoot(), prc.getRegKey(), prc.getRegName(), prc.getRegValue(),
						prc.getRegCmp().value(), is32bit)) {
					return true;
				}
			} else
				// if is checkType, use it in checks loop
				checks.add(preCheck);
		}

		// loop checks, if ANY check fails, we know it must be installed
		for (Object check : checks) {

			if (check instanceof RegCheckType) {
				RegCheckType rc = (RegCheckType) check;
				try {
					// A regMode overrides is32bit for this and every later check in the loop,
					// since the variable is not restored.
					if (rc.getRegMode() != null) {
						if (rc.getRegMode().equalsIgnoreCase("32bit")) {
							// regMode 32bit ovverrides is32bit for registry//
							is32bit = true;
							log.info("32bit regMode is FORCED!");
						} else if (rc.getRegMode().equalsIgnoreCase("64bit")) {
							// regMode 64bit ovverrides is32bit for registry//
							is32bit = false;
							log.info("64bit regMode is FORCED!");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (doRegComparison(rc.getRegRoot(), rc.getRegKey(), rc.getRegName(), rc.getRegValue(),
						rc.getRegCmp().value(), is32bit)) {
					return true;
				}

			}
			// Registry and file checks are OR-ed: the first one that holds returns true.
			if (check instanceof FileCheckType) {

				FileCheckType fc = (FileCheckType) check;
				if (doFileComparison(fc)) {
					return true;
				}

			}

		}
		return false;

	}

	/**
	 * The version string is expected as eight dot-separated numbers; fields 0, 1, 5 and 6 give
	 * major, minor, product type and architecture. For "6.1.x.x.x.1.9.x" the name is "Windows 7
	 * 64-bit". Any other shape leaves the name empty, so only an empty filter entry could match.
	 */
	private boolean checkOs(List<String> osFilter) {

		String osInfo = SASWinAPI.GetWinVerStr();
		String systemOS = "";

		log.info("Checking Operating System");
		log.info("osInfo= " + osInfo);

		if (osInfo != null) {
			String[] items = osInfo.split("\\.");
			if (items.length == 8) {
				long osMajor = Long.parseLong(items[0]);
				long osMinor = Long.parseLong(items[1]);
				long prodType = Long.parseLong(items[5]);
				long architecture = Long.parseLong(items[6]);

				// Unlisted versions keep an empty base name, giving just " 32-bit" or " 64-bit".
				if (osMajor == 6) {
					if (osMinor == 3) {
						if (prodType == VER_NT_WORKSTATION)
							systemOS = "Windows 8.1";
						else
							systemOS = "Windows Server 2012 R2";

					} else if (osMinor == 2) {
						if (prodType == VER_NT_WORKSTATION)
							systemOS = "Windows 8";
						else
							systemOS = "Windows Server 2012";

					} else if (osMinor == 1) {
						if (prodType == VER_NT_WORKSTATION)
							systemOS = "Windows 7";
						else
							systemOS = "Windows Server 2008 R2";

					} else if (osMinor == 0) {
						if (prodType == VER_NT_WORKSTATION)
							systemOS = "Windows Vista";
						else
							systemOS = "Windows Server 2008";

					}
				} else if (osMajor == 10) {
					if (osMinor == 0) {
						if (prodType == VER_NT_WORKSTATION)
							systemOS = "Windows 10";
						else
							systemOS = "Windows Server 2016";
					}
				}

				if (architecture == 0) {
					systemOS = systemOS + " 32-bit";

				} else if (architecture == 9) {
					systemOS = systemOS + " 64-bit";

				}

			}
		} else {
			log.error("JNI call for system info returned unexpected results.");
		}

		log.info("System OS reported: " + systemOS);

		// An empty OS filter never matches, unlike an empty language filter.
		for (String s : osFilter) {

			if (s.equalsIgnoreCase(systemOS)) {
				log.info("os matched");
				return true;
			}
		}

		log.info("Could not find OS, returning false");
		return false;

	}

	// checks the default locale's language against the filter; an empty
	// filter matches everything//
	private boolean checkLanguage(List<String> langFilter) {

		if (langFilter.size() == 0) {
			log.info("No Language Filters - returning true");
			return true;
		}

		log.info("Checking Language");
		String systemLanguage = EditSASConfigTask.localeToLang2(Locale.getDefault().toString());
		log.info("IT Controller Language is: " + systemLanguage);

		for (String s : langFilter) {

			if (systemLanguage.equalsIgnoreCase(s)) {

				log.info("Language matched, returning true");
				return true;
			}
		}

		log.info("Could not find applicable language, returning false");
		return false;

	}

	// reads the Windows directory from the registry//
	private String getSystemDirectory() {
		return WinRegAPI.getWindowsRegistryValue(WindowsRegistry.HKEY_LOCAL_MACHINE, WINDOWS_KEY, "PathName");

	}

	private boolean doFileComparison(FileCheckType fc) {
		log.info("Checking File Versions");

		String comparisonValue = fc.getRegCmp().value();
		log.info("comparisonValue is: " + comparisonValue);

		// check to see if the File string contains these variables//

		String fileName = fc.getName();
		// Only the first ${WINDIR} is replaced; replaceFirst treats the replacement's backslashes
		// as escapes, so the first one is doubled to survive.
		if (fileName.contains("${WINDIR}")) {
			// escape the backslash so replaceFirst keeps it in the replacement//
			String sysDir = getSystemDirectory().replaceFirst("\\\\", "\\\\\\\\");
			fileName = fileName.replaceFirst("\\$\\{WINDIR\\}", sysDir);
		}

		if (fileName.contains("${WINSYSDIR}")) {
			// we need to resolve this variable before we use it in the future//
			fileName = resolveProperty(fileName);

		}

		if (fileName.contains("${WINSYSDIR32}")) {
			fileName = resolveProperty(fileName);
		}

		if (fileName.contains("${WINSYSDIR64}")) {
			fileName = resolveProperty(fileName);
		}

		log.info("fileName " + fileName);
		final File file = new File(fileName);

		// if the file doesn't exist, it needs to be installed

		if (!file.exists()) {

			log.info("File " + file.getAbsolutePath() + " not found.  returning true.");
			return true;

		}

		try {
			// now we're all good, let's do the comparison//
			int comparisonMade = DiskInfoAPI.compareFileVersionToString(file, fc.getVersion());
			if (comparisonValue.equalsIgnoreCase(GREATERTHAN) && comparisonMade < 0) {
				log.info("returning true");
				return true;
			}
			if (comparisonValue.equalsIgnoreCase(LESSTHAN) && comparisonMade > 0) {
				log.info("returning true");
				return true;
			}
			if (comparisonValue.equalsIgnoreCase(NOTEQUAL) && comparisonMade != 0) {
				log.info("returning true");
				return true;
			}
		} catch (Exception e) {

			// if anything bad happened, return false//

			e.printStackTrace();
		}

		log.info("returning false");
		return false;

	}

	private boolean doRegComparison(String root, String key, String name, String expectedValue, String comparisonValue,
			boolean is32bit) {
		log.info("Checking Registry Values");
		log.info("registryvalue for " + root + " " + key + " " + name);
		log.info("comparison is: " + comparisonValue);
		log.info("expectedValue is: " + expectedValue);

		// load the dlls before we start doing stuff//
		JNIUtils.libraryLoaded(this.getDllPath(), WinRegAPI.libNames);

		if (!comparisonValue.equalsIgnoreCase(NOTEXIST)) {
			String value = null;
			// On 64-bit systems a 32-bit executable reads the 32-bit registry view; otherwise the
			// default view is used.
			if ((TaskHelper.getOS_Suffix().equals("wx6") || TaskHelper.getOS_Suffix().equals("w64")) && is32bit) {
				value = WinRegAPI.getWinRegValue32(getIntValueForRegistryKey(root), key, name);

			} else {
				value = WinRegAPI.getWindowsRegistryValue(getIntValueForRegistryKey(root), key, name);
			}
			log.info("actual value is: " + value);

			// if value is null or empty, the comparison value is unreliable
			// and the key is treated as not existing//
			// therefore, this method returns true//

			if (value == null || value.length() == 0) {

				log.info("found to be true:" + value);
				return true;

			}

			if (value != null && value.length() > 0) {

				// the values are compared as file versions//

				int comparisonMade = DiskInfoAPI.compareFileVersionStrings(expectedValue, value);

				if (comparisonValue.equalsIgnoreCase(GREATERTHAN) && comparisonMade > 0) {

					log.info("found to be true");
					return true;
				}
				if (comparisonValue.equalsIgnoreCase(LESSTHAN) && comparisonMade < 0) {
					log.info("found to be true");
					return true;
				}
				if (comparisonValue.equalsIgnoreCase(NOTEQUAL) && comparisonMade != 0) {
					log.info("found to be true");
					return true;
				}
			}
			log.info("found to be false");
			return false;

		} else {
			// can't compare values, check for existence!//

			boolean found = false;

			// NOTEXIST is true only when the key is absent in the chosen view; the value name is
			// ignored.
			if (is32bit) {
				found = WinRegAPI.isWindowsRegistryKey32(getIntValueForRegistryKey(root), key);

			} else {
				found = WinRegAPI.isWindowsRegistryKey64(getIntValueForRegistryKey(root), key);

			}
			if (found) {

				log.info("key found, returning false for NOTEXIST");
				return false;
			} else {

				log.info("key not found, returning true for NOTEXIST");
				return true;
			}
		}
	}

	// maps the registry root name to the native API's root constant//
	private int getIntValueForRegistryKey(String key) {
		if (key.equalsIgnoreCase(HKEY_CLASSES_ROOT)) {
			return WindowsRegistry.HKEY_CLASSES_ROOT;
		} else if (key.equalsIgnoreCase(HKEY_CURRENT_USER)) {
			return WindowsRegistry.HKEY_CURRENT_USER;
		} else if (key.equalsIgnoreCase(HKEY_LOCAL_MACHINE)) {
			return WindowsRegistry.HKEY_LOCAL_MACHINE;
		} else if (key.equalsIgnoreCase(HKEY_USERS)) {
			return WindowsRegistry.HKEY_USERS;
		} else if (key.equalsIgnoreCase(HKEY_CURRENT_CONFIG)) {
			return WindowsRegistry.HKEY_CURRENT_CONFIG;
		}

		// this should never happen but we need to return something, so we
		// return HKLM//

		return WindowsRegistry.HKEY_LOCAL_MACHINE;
	}

	// ok, now run the actual executable file//

	private void runExecute(ExecutableType executable) {

		String exeFile = null;
		String cmdArgs = executable.getArguments();

		File installLogsDir = getInstallLogs();
		String installLogsPath = installLogsDir.toString();

		// if the command file is the microsoft installer package file, you need
		// to use msiexec with the /i option//
		if (executable.getFileName().endsWith(".msi")) {
			// we need to make sure we have the appropriate folder name at the
			// beginning with a forward slash, the correct name of the exe file,
			// and we need to wrap the directory and the name in quotes in case
			// any part of the directory has spaces//
			exeFile = "msiexec.exe /i \"" + getController().getCurrentContext().getPayloadDir() + executable.getPath()
					+ executable.getFileName() + "\" " + cmdArgs;

		} else if (executable.getFileName().contains("ocsetup.exe")) {
			// OCSetup is part of the Windows install, so it is called by name
			exeFile = "ocsetup.exe " + cmdArgs;
		} else if (executable.getFileName().contains("dism.exe") && TaskHelper.getOS_Suffix().equals("wx6")) {
			// dism.exe
			// same as above; called through its Windows location.
			exeFile = "cmd.exe /C %WINDIR%\\SysNative\\dism.exe " + cmdArgs;
		} else if (executable.getFileName().contains("dism.exe") && TaskHelper.getOS_Suffix().equals("win")) {
			exeFile = "cmd.exe /C %WINDIR%\\System32\\dism.exe " + cmdArgs;
		} else {
			if (cmdArgs.contains("${InstallLogs}")) {
				cmdArgs = cmdArgs.replace("${InstallLogs}", installLogsPath);
			}
			// we need the quotes around the directory in exeFile//
			exeFile = "\"" + getController().getCurrentContext().getPayloadDir() + executable.getPath()
					+ executable.getFileName() + "\" " + cmdArgs;
		}

		// In batch-file mode the command is only passed to notifySetup, never run; for DOTNET40 on
		// Windows 8 or Server 2012 a comment replaces it.
		if ("TRUE".equals(Controller.installProperties.getProperty("create.batch.file"))) {
			if (getController().getProperty("12ByteCode").equalsIgnoreCase("DOTNET40")
					&& (System.getProperty("os.name").equals("Windows 8")
							|| System.getProperty("os.name").equals("Windows Server 2012"))) {
				exeFile = ":: " + getController().getProperty("ProductName") + " is included by default in "
						+ System.getProperty("os.name") + "." + System.getProperty("line.separator")
						+ ":: Therefore, commands for its installation are not included in this batch file.";
			}
			notifySetup(exeFile, null);
		} else {

			log.info("Calling system update installation file: " + exeFile);

			SASRuntimeWrapper run = SASRuntimeWrapper.getRuntime();

			try {
				Writer stdoutWriter = new StringWriter();
				Writer stderrWriter = new StringWriter();
				Process pp = run.exec(exeFile);

				InputStreamConsumer stdoutConsumer = new InputStreamConsumer(pp.getInputStream(), stdoutWriter);
				InputStreamConsumer stderrConsumer = new InputStreamConsumer(pp.getErrorStream(), stderrWriter);

				// Both streams are drained on their own threads so a full pipe cannot block the
				// child before waitFor returns.
				stdoutConsumer.start();
				stderrConsumer.start();
				// wait for the process and capture its exit code
				int returnCode = pp.waitFor();
				stdoutConsumer.join();
				stderrConsumer.join();

				notifySetup("sysReq." + getController().getProperty("12ByteCode") + ".returnCode." + returnCode,
						"Notifying SDW that " + getController().getProperty("12ByteCode")
								+ " installed with a returnCode of: " + returnCode);

				// Reboot-pending codes and the VCREDIST2015 code 23 count as success; any other
				// nonzero code throws.
				if (!isSystemRebootNeeded(returnCode) && !hasVcredist2015UpdateFailed(returnCode)
						&& returnCode != 0/* successful */) {
					log.error(
							"Error installing " + getController().getProperty("12ByteCode") + ": " + stderrWriter.toString());

					throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this,
							getBundle().messageString("CheckPairsGroupType.RunExecuteFailed", exeFile),
							getEnBundle().messageString("CheckPairsGroupType.RunExecuteFailed", exeFile), new Exception());

				}
			} catch (Exception e) {
				throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this,
						getBundle().messageString("CheckPairsGroupType.RunExecuteFailed", exeFile),
						getEnBundle().messageString("CheckPairsGroupType.RunExecuteFailed", exeFile), e);
			}
		}
	}

	// This gets the directory of the jar holding the registry JNI classes, so
	// the native libraries can be loaded from there//
	protected String getDllPath() {

		URL url = WinRegAPI.class.getProtectionDomain().getCodeSource().getLocation();

		File file = null;
		try {
			file = new File(URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A jar location gives its folder; if decoding failed, file is null and this throws.
		file = file.getParentFile();
		return file.getAbsolutePath();
	}

	/**
	 * 
	 * @param returnCode
	 *            system exit code
	 * @return {@code true} if a system reboot is pending, {@code false} otherwise.
	 */
	private boolean isSystemRebootNeeded(int returnCode) {
		// 3010 and -5015 are treated as success needing a reboot, and a reboot notice is raised as
		// a side effect.
		if (returnCode == 3010 || returnCode == -5015) {
			// The operation succeeded, but a restart is required to complete it.
			notifyReboot("Reboot pending due to installation of " + getController().getProperty("12ByteCode") + ".");
			return true;
		}

		return false;
	}

	/**
	 * Determine if an installation followed by the immediate installation of an update has failed.
	 * 
	 * @param returnCode
	 *            system exit code
	 * @return {@code true} if {@code returnCode} equals 23 and "12BYTECODE" equals "VCREDIST2015", {@code false} otherwise.
	 */
	private boolean hasVcredist2015UpdateFailed(int returnCode) {
		String twelvebyte = getController().getProperty("12ByteCode");
		if (returnCode == 23 && twelvebyte.equalsIgnoreCase("VCREDIST2015")) {
			log.error("Although the " + twelvebyte + " installation was successful, the " + twelvebyte
					+ " update failed to install.");
			return true;
		}

		return false;
	}

}
