package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.MITController;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.installs.it.zos.JavaEditX;
import com.ralnoro.tools.installs.resource.JavaIOFileSystem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.ParserInitializationException;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Assembles the actual jobcode.
 */
public class AssembleMVSJobcode extends InstallationTask {
	/**
	 * Absolute path of the metadata XML, set only through setFilename; preExecute refuses to run
	 * while it is still null.
	 */
	protected String _filename; // metadata filename

	/**
	 * Guards initializeGlobals so the derived UserParams values are computed once;
	 * setInstallProperties clears it to force a fresh derivation from new properties.
	 */
	protected static boolean globalsInitialized = false;
	// JavaEditX reads the user parameters and the processed buckets from MvsextractTask: the same maps
	protected static HashMap<String, JavaEditX> _processedTemplates = MvsextractTask.getProcessedTemplates();
	public static HashMap<String, String> UserParams = MvsextractTask.UserParams;
	/**
	 * Low-level qualifiers whose staged datasets postSubmissionCleanup must leave on the stage
	 * prefix. It starts with seven fixed names, preExecute adds the LOQUAL of every dataset code
	 * in the metadata, and postSubmissionCleanup(true) replaces the whole set with the copy
	 * serialized by submitJobs.
	 */
	public static HashSet<String> ChangedDatasets =
		new HashSet<String>(Arrays.asList("TKMVSENV", "SASRX", "CONFIG", "BAMISC", "SASRXCFG", "CLIST", "PROCLIB"));
	/**
	 * Fully qualified member names of the form prefix.loqual(member), collected in preExecute from
	 * the two copy-out bucket templates; each one is read back and possibly rewritten by
	 * postSubmissionCleanup.
	 */
	public static HashSet<String> StagedConfigMembers = new HashSet<String>();
	/**
	 * Jobs produced by assembleFinalJobForm; it stays null until that method runs, so submitJobs
	 * calls it before iterating.
	 */
	public static Vector<String> finalJobs;
	/**
	 * Qualifier text between the high-level qualifier and .CNTL in the control dataset name,
	 * computed by initializeGlobals and reused for the FTPSFX symbol in copyProperties.
	 */
	protected static String _cntlDSPostfix;
	/**
	 * Cached result of getTemplateLoc; once set it is returned without looking at the system
	 * property again.
	 */
	private static String _TEMPLATELOC = null;

	/**
	 * Resolves the template directory once: an existing MVSTemplatesLocation system property wins,
	 * otherwise the MVSTemplates folder under the install application location is used. The chosen
	 * absolute path is written back to the property before returning.
	 */
	public static String getTemplateLoc() {
		if (_TEMPLATELOC != null) {
			return _TEMPLATELOC;
		}
	    if (System.getProperty("MVSTemplatesLocation") != null){
  		_TEMPLATELOC = new File(System.getProperty("MVSTemplatesLocation")).getAbsolutePath();
	    } else {
		_TEMPLATELOC = new File(MITController.defaultController().getInstallAppLocation(), "MVSTemplates").getAbsolutePath();
	    }
	    // JavaEditX takes its templates from there too
	    System.setProperty("MVSTemplatesLocation", _TEMPLATELOC);
	    return _TEMPLATELOC;
	}

	/**
	 * Drains stdout completely and then stderr, logging each line at debug level. Callers invoke
	 * it only after waitFor, so it never sees a running process's partial output.
	 */
	public static void logProcessOutput(BufferedReader out, BufferedReader error)
		throws IOException {
		String line;

		log.debug("====================output streams begin=====================");
		while ((line = out.readLine()) != null) {
			log.debug("stdout:" + line);
		}
		while ((line = error.readLine()) != null) {
			log.debug("stderr:" + line);
		}
		log.debug("====================output streams end=====================");
	}

	/**
	 * Concatenates every line of the reader, appending the platform line separator after each one,
	 * so an empty stream gives an empty string and a one-line stream ends with a separator.
	 */
	public static String serializeOutputStream(BufferedReader out)
	throws IOException {
		StringBuffer retval = new StringBuffer();
		String line;
		while ((line = out.readLine()) != null) {
			retval.append(line + System.getProperty("line.separator"));
		}
		return retval.toString();
	}
	
	/**
	 * Should be called as needed to ensure that a control dataset exists to hold
	 * the jobcode resulting from the install maker process.
	 * If such a dataset exists, it is deleted before being (re)created.
	 */
	public static void allocateControlDataset() {
		// Only a case-insensitive TRUE skips allocation; any other value, or an unset variable,
		// lets both datasets be recreated.
		String noalloc = System.getenv("SASNOALLOC");
		if ("TRUE".equalsIgnoreCase(noalloc)) {
			log.info("Control dataset allocation skipped because environment variable SASNOALLOC was set to "+noalloc);
			return;
		}
		// CNTLDSN is filled in by initializeGlobals, so this method must run after it. The main
		// control PDS holds 80-byte fixed records for jobcode; the UTILIB companion receives the
		// library restored by the RECUTIL step that getMakerJobContent appends.
		String datasetName = UserParams.get("CNTLDSN");
		String parms = "dsorg(po) recfm(f,b) lrecl(80) blksize(6160) space(1000,250) dir(150) block(6160) ";
		allocatePDS(datasetName, parms);
		datasetName = UserParams.get("CNTLDSN") + ".UTILIB";
		parms = "dsorg(po) recfm(u) blksize(32760) space(4,1) dir(10) cyl ";
		allocatePDS(datasetName, parms);
	}

	/**
	 * Deletes and then recreates one partitioned dataset, throwing an InstallException if either
	 * phase fails. As a side effect it sets the static smsalloc, which copyProperties later writes
	 * as the SMS-ALLOC symbol, so allocation has to precede copyProperties.
	 */
	public static void allocatePDS(String datasetName, String parms) {
		log.debug("Allocating " + datasetName + " data set");
		boolean failure = false;
		Exception exception = null;
		// The tsocmd under the SASHome system property is preferred for the delete when it exists;
		// otherwise /bin/tso is used.
		String cmdPath = System.getProperty("SASHome") + "/tsocmd";
		File cmdPathFile = new File(cmdPath);
		if (!cmdPathFile.exists()) {
				cmdPath = "/bin/tso";
		}
		try {
			log.debug("removing existing " + datasetName + " data set with " + cmdPath);
			// The name is single-quoted in the TSO delete command so that TSO takes it as fully
			// qualified rather than adding the user prefix.
			Process p = Runtime.getRuntime().exec(cmdPath + " del '" + datasetName + "'");
			BufferedReader input =
				new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader error =
				new BufferedReader(new InputStreamReader(p.getErrorStream()));
			int retval = p.waitFor();
			String stdout = serializeOutputStream(input);
			String stdErr = serializeOutputStream(error);
			// A non-zero exit is tolerated only when stdout reports IDC3012I not found for this
			// exact name, which lets a first-time allocation proceed; any other non-zero exit
			// aborts with the remove error.
			if (retval != 0) {
				if (stdout.contains("IDC3012I ENTRY " + datasetName + " NOT FOUND")) {
					log.debug(datasetName + " doesn't exist, so skipping delete step");
				} else {
					log.debug(cmdPath + " del '" + datasetName + "' exited with return code " + retval);
					failure = true;
				}
			}
			log.debug("tso stdout:\n" + stdout + "\ntso stderr:\n" + stdErr);
		} catch (Exception e) {
			failure = true;
			exception = e;
		}
		if (failure) {
			throw new InstallException(
				InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
				null,
				BUNDLE.messageString("AssembleMVSJobcode.ControlDSRemoveError",datasetName),
				"Error removing existing control dataset " + datasetName,
				exception);
		}

		String storclas = "";
		String mgmtclas = "";
		String dataclas = "";
		String voldisk = "";
		String diskunit = "";
		// Each SMS class clause is added only when zos.sms is not "false" (an unset zos.sms counts
		// as enabled) and the class value is non-blank; the volume and unit clauses below ignore
		// zos.sms entirely.
		if (!"false".equalsIgnoreCase(installProperties.getProperty("zos.sms")) && installProperties.getProperty("zos.sms.sc") != null && 
				installProperties.getProperty("zos.sms.sc").trim().length() > 0) {
			storclas = "storclas(" + installProperties.getProperty("zos.sms.sc") + ")";
		}
		
		if (!"false".equalsIgnoreCase(installProperties.getProperty("zos.sms")) && installProperties.getProperty("zos.sms.mc") != null && 
				installProperties.getProperty("zos.sms.mc").trim().length() > 0) {
			mgmtclas = "mgmtclas(" + installProperties.getProperty("zos.sms.mc") + ")";
		}
		
		if (!"false".equalsIgnoreCase(installProperties.getProperty("zos.sms")) && installProperties.getProperty("zos.sms.dc") != null && 
				installProperties.getProperty("zos.sms.dc").trim().length() > 0) {
			dataclas = "dataclas(" + installProperties.getProperty("zos.sms.dc") + ")";
		}
		
		if (installProperties.getProperty("zos.job.voldisk") != null && installProperties.getProperty("zos.job.voldisk").trim().length() > 0) {
			voldisk = "vol(" + installProperties.getProperty("zos.job.voldisk") + ")";
		}
		
		if (installProperties.getProperty("zos.job.diskunit") != null && installProperties.getProperty("zos.job.diskunit").trim().length() > 0) {
			diskunit = "unit(" + installProperties.getProperty("zos.job.diskunit") + ")";
		}

		// Because && binds tighter than ||, the prefix is dropped in two cases: zos.sms explicitly
		// "false", or zos.sms unset with a volume given. For example, zos.sms unset with voldisk
		// VOL001 gives "", while zos.sms "true" gives "%SMS.".
		if (installProperties.getProperty("zos.sms") != null && installProperties.getProperty("zos.sms").equalsIgnoreCase("false") ||
			installProperties.getProperty("zos.sms") == null && installProperties.getProperty("zos.job.voldisk") != null) {
			smsalloc = "";		//remove %SMS. prefix from LIB allocations
		} else {
			smsalloc = "%SMS.";	//add %SMS. prefix to LIB allocations
		}

		failure = false;
		exception = null;
		try {
			log.debug("creating new " + datasetName + " data set with " + cmdPath);
			// The new dataset is described by the TSOALLOC and SYSUT1 environment entries, which
			// ask /bin/tso to allocate SYSUT1 with the full alloc clause before running the listc
			// command. Blank clauses leave extra spaces, which the alloc syntax tolerates.
			String[] cmdArray = {"/bin/tso", "-t", "listc ent('" + datasetName + "') all"};
			String[] envArray = {
				"TSOALLOC=SYSUT1",
				"SYSUT1=alloc da("
					+ datasetName
					+ ") new catalog "
					+ parms
					+ " "
					+ storclas
					+ " " + mgmtclas + " " + dataclas + " " + voldisk + " " + diskunit + 
					" dsntype(pds)"};
			// Passing envArray gives the child process only these two variables instead of
			// inheriting the current environment.
			Process p = Runtime.getRuntime().exec(cmdArray, envArray, null);
			BufferedReader input =
				new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader error =
				new BufferedReader(new InputStreamReader(p.getErrorStream()));
			int retval = p.waitFor();
			// Success is judged only by the exit code; the output is logged afterwards either way.
			if (retval != 0) {
				failure = true;
			}
			logProcessOutput(input, error);
		} catch (Exception e) {
			failure = true;
			exception = e;
		}
		if (failure) {
			throw new InstallException(
				InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
				null,
				BUNDLE.messageString("AssembleMVSJobcode.ControlDSAddError", datasetName),
				"Error adding new control dataset " + datasetName,
				exception);
		}
	}

	/**
	 * Generates the PDS member OVRPCFE to OVERRIDE PARMS. 
	 */
	public static void copyProperties(){
		String encoding = "ISO-8859-1";
	    if((System.getProperty("java.version")).equals( "1.5.0")){
	        encoding="IBM-1047";
	    }
		// Every install property is visited, but only keys listed in the chain below produce a
		// line; the final else skips all others, so unlisted properties never reach OVRPCFE.
		Enumeration<Object> propertyEnum = installProperties.keys();
		String newline = System.getProperty("line.separator");
		StringBuffer content = new StringBuffer();
		while (propertyEnum.hasMoreElements()) {
			String key = (String) propertyEnum.nextElement();
			String line = key + "=" + installProperties.get(key);
			// The quote clean-up runs on the whole key=value text. For example, a value of ""A""
			// becomes "A", and "'X'" becomes "X".
			line = line.replaceAll("\"\"", "\"");
			line = line.replaceAll("\"'", "\"");
			line = line.replaceAll("'\"", "\"");
			line = line.replaceAll("\\=", "=");
			// String.replace swaps every occurrence, so the short symbol also replaces the key
			// text if it happens to appear inside the value.
			if (key.equals("zos.high.level.qualifier")) {
					line = line.replace("zos.high.level.qualifier", "CPFX");
				} else if (key.equals("zos.job.cards.job1")) {
					line = line.replace("zos.job.cards.job1", "JOBCARD1");
				} else if (key.equals("zos.job.cards.job2")) {
					line = line.replace("zos.job.cards.job2", "JOBCARD2");
				} else if (key.equals("zos.job.cards.job3")) {
					line = line.replace("zos.job.cards.job3", "JOBCARD3");
				} else if (key.equals("zos.job.cards.job4")) {
					line = line.replace("zos.job.cards.job4", "JOBCARD4");
				} else if (key.equals("zos.job.cards.job5")) {
					line = line.replace("zos.job.cards.job5", "JOBCARD5"); 
				} else if (key.equals("zos.sms.sc")) {
					line = line.replace("zos.sms.sc", "SMS-STORCLAS");
				} else if (key.equals("zos.sms.mc")) {
					line = line.replace("zos.sms.mc", "SMS-MGMTCLAS");
				} else if (key.equals("zos.sms.dc")) {
					line = line.replace("zos.sms.dc", "SMS-DATACLAS");
				} else if (key.equals("zos.job.voldisk")) {
					line = line.replace("zos.job.voldisk", "VOLDISK");
				} else if (key.equals("zos.job.sysout")) {
					line = line.replace("zos.job.sysout", "SYSOUT");		
				} else if (key.equals("zos.job.intrdr")) {
					line = line.replace("zos.job.intrdr", "INTREADR");
				} else if (key.equals("zos.job.tmpuni")) {
					line = line.replace("zos.job.tmpuni", "TMPUNI");
				} else if (key.equals("zos.job.loadblk")) {
					line = line.replace("zos.job.loadblk", "LOADBLK");
				} else if (key.equals("zos.job.diskunit")) {
					line = line.replace("zos.job.diskunit", "DISKUNIT");
				} else if (key.equals("zos.job.copymod")) {
					line = line.replace("zos.job.copymod", "COPYMOD"); 
				} else if (key.equals("zos.job.workspc")) {
					line = line.replace("zos.job.workspc", "WORKSPC"); 
				} else if (key.equals("ssd.dir1")) {
					line = line.replace("ssd.dir1", "SSDDIR1");
				} else if (key.equals("ssd.dir2")) {
					line = line.replace("ssd.dir2", "SSDDIR2");
				} else if (key.equals("ssd.dir3")) {
					line = line.replace("ssd.dir3", "SSDDIR3");
				} else {
					continue;
				}
			// Long lines are cut into 70-character pieces, each ending with a backslash
			// continuation. For example, a 150-character line yields two 70-character pieces with
			// backslashes followed by a final 10-character line.
			while (line.length() > 70) {
				content.append(line.substring(0, 70) + "\\" + newline);
				line = line.substring(70, line.length());
			}
			content.append(line + newline);
		}
		String installAction = null;
		String installActionProperty = null;
		String installPrefixProperty = null;
		String installJobList = null;
		String ussuntarJobName = null;
		// A missing zos.install.action makes this equals call throw NullPointerException. A value
		// outside A to D leaves the action and prefix lines null, and they are then appended as
		// the text null.
		if (installProperties.get("zos.install.action").equals("A")) {
			installAction = "A";
			installActionProperty = "INSTALL-NEW=%SASINST-ACT-A.";
			installPrefixProperty = "NEW-SAS-PREFIX=" + installProperties.get("zos.high.level.qualifier");
			installJobList =
				"MKSASINS:SUBKICKR,$$$NSTR0:SUBFIRST,SIA1ALOC:JOBBREAK,SIA2BASE:JOBBREAK,SIA3BOOT:JOBBREAK,SIA4BOTA:JOBBREAK,SIA4BOTB:JOBBREAK,"
				+ "SIA5ALOC:JOBBREAK,SIA5INS1:JOBBREAK,SIA5INS2:JOBBREAK,$$$NSTR1:SUBFIRST,"
				+ "SIA6ALOC:JOBBREAK,SIA6NFD1:JOBBREAK,SIA6NFD2:JOBBREAK,SIA7REOR:RLSE";
			ussuntarJobName = "SIA1USS";
		} else if (installProperties.get("zos.install.action").equals("B")) {
			installAction = "B";
			installActionProperty = "INSTALL-DIRECT=%SASINST-ACT-B.";
			installPrefixProperty = "EXISTING-SAS-PFX=" + installProperties.get("zos.high.level.qualifier");
			installJobList =
				"MKSASINS:SUBKICKR,$$$NSTR0:SUBFIRST,SIB1ALOC:JOBBREAK,SIB2BASE:JOBBREAK,SIB3BOOT:JOBBREAK,SIB4BOTA:JOBBREAK,SIB4BOTB:JOBBREAK,"
				+ "SIB5ALOC:JOBBREAK,SIB5INS1:JOBBREAK,SIB5INS2:JOBBREAK,$$$NSTR1:SUBFIRST,"
				+ "SIB6ALOC:JOBBREAK,SIB6NFD1:JOBBREAK,SIB6NFD2:JOBBREAK,SIB7REOR:RLSE";
			ussuntarJobName = "SIB1USS";
		} else if (installProperties.get("zos.install.action").equals("C")) {
			installAction = "C";
			installActionProperty = "INSTALL-TO-STAGE=%SASINST-ACT-C.";
			installPrefixProperty = "FINAL-SASLIB-PFX=" + installProperties.get("zos.high.level.qualifier");
			installJobList =
				"MKSASINS:SUBKICKR,$$$NSTR0:SUBFIRST,SIC1ALOC:JOBBREAK,SIC2BASE:JOBBREAK,SIC3BOOT:JOBBREAK,SIC4BOTA:JOBBREAK,SIC4BOTB:JOBBREAK,"
				+ "SIC5ALOC:JOBBREAK,SIC5INS1:JOBBREAK,SIC5INS2:JOBBREAK,$$$NSTR1:SUBFIRST,"
				+ "SIC6ALOC:JOBBREAK,SIC6NFD1:JOBBREAK,SIC6NFD2:JOBBREAK,SIC7REOR:RLSE";
			ussuntarJobName = "SIC1USS";
		} else if (installProperties.get("zos.install.action").equals("D")) {
			installAction = "D";
			installActionProperty = "STAGE-TO-FINAL=%SASINST-ACT-D.";
			installPrefixProperty = "FINAL-SAS-PREFIX=" + installProperties.get("zos.high.level.qualifier");
			installJobList =
				"MKSASINS:SUBKICKR,$$$NSTR0:SUBFIRST,SID1ALOC:JOBBREAK,SID5ALOC:JOBBREAK,SID5INS1:JOBBREAK,SID7REOR:REORGLD";
			ussuntarJobName = "SID1USS";
		}
		// FTPSFX depends on _cntlDSPostfix from initializeGlobals, and SMS-ALLOC depends on
		// smsalloc left by the latest allocatePDS call, so both must have run before this append.
		content.append(
				installActionProperty
					+ newline
					+ installPrefixProperty
					+ newline
					+ "VIAFTP="
					+ newline
					+ "FTPSFX=" + "FTP" + _cntlDSPostfix
					+ newline
					+ "TAPEUNIT="
					+ newline
					+ "CNTLDSN="
					+ UserParams.get("CNTLDSN")
					+ newline
					+ "SMS-ALLOC="
					+ smsalloc
					+ newline
					+ "RUNAFTERMAKER="
					+ newline
					+ "AUTOUSSLOAD="
					+ newline
					+ "AUTOVALID="
					+ newline
					+" VIADIR=X"
					+ newline
					+ "SASHOME="+System.getProperty("SASHome") 
					+ newline
					+ "HFSROOT="
					+ newline
					+ "ENTRY=" + installProperties.getProperty("zos.entry.point")
			);
		content.append(newline + "GENDONOTRUN=X");
		log.debug("copying properties to OVRPCFE member of " + UserParams.get("CNTLDSN"));
		// The //'DSN(MEMBER)' form lets /bin/cp address a partitioned dataset member directly.
		writeTextToDatasetMember(content.toString(), "//'" + UserParams.get("CNTLDSN") + "(OVRPCFE)'");
	}
	/**
	 * Written by allocatePDS and read by copyProperties; it stays empty until an allocation has
	 * run.
	 */
	protected static String smsalloc = "";

	/**
	 * Loads the ordered CNTL content into the control dataset by running IEBUPDTE with the NEW
	 * parameter through /bin/tso. It then copies ddname.txt, found beside the .ebc file, into
	 * member $$DDNAME. A non-zero IEBUPDTE exit does not stop the ddname copy; both failures are
	 * reported together as one InstallException afterwards.
	 */
	public static void iebUpdateJob() {
		boolean failure = false;
		Exception exception = null;

		try {
			File sysin = File.createTempFile("mit", "iebUpdateSysIn");
			sysin.deleteOnExit();
			File sysprint = File.createTempFile("mit", "iebUpdateSysPrint");
			sysprint.deleteOnExit();

			log.debug("copying " + UserParams.get("CNTLEBC") + " to " + sysin.getAbsolutePath());
			// IEBUPDTE reads SYSIN from this temporary copy in binary mode, so the .ebc bytes
			// reach it unchanged.
			JavaIOFileSystem.copy(UserParams.get("CNTLEBC"), sysin.getAbsolutePath());

			log.debug("copying .ebc file contents into the CNTL dataset using /bin/tso");
			log.debug("/bin/tso -t call *(iebupdte) 'NEW'");
			String[] cmdArray = { "/bin/tso", "-t", "call *(iebupdte) 'NEW'" };
			String[] envArray =
				{
					"TSOALLOC=SYSIN:SYSUT2:SYSPRINT",
					"SYSIN=alloc path('" + sysin.getAbsolutePath() + "') pathopts(ordonly) filedata(binary)",
					"SYSUT2=alloc da(" + UserParams.get("CNTLDSN") + ") old",
					"SYSPRINT=alloc path('" + sysprint.getAbsolutePath() + "') pathmode(sirusr,siwusr) pathopts(ocreat,otrunc,owronly) filedata(text)" };
			Process p = Runtime.getRuntime().exec(cmdArray, envArray, null);
			BufferedReader input =
				new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader error =
				new BufferedReader(new InputStreamReader(p.getErrorStream()));
			int retval = p.waitFor();
			if (retval != 0) {
				failure = true;
			}
			logProcessOutput(input, error);

			File orderDataSasinstallDir =
				new File(UserParams.get("CNTLEBC")).getParentFile();
			log.debug(
				"copying "
					+ orderDataSasinstallDir.getAbsolutePath()
					+ "/ddname.txt to "
					+ UserParams.get("CNTLDSN")
					+ "($$DDNAME) using /bin/cp");
			String[] cmdArray2 = {
				"/bin/cp",
				orderDataSasinstallDir.getAbsolutePath() + "/ddname.txt",
				"//'" + UserParams.get("CNTLDSN") + "($$DDNAME)'" };
			p = Runtime.getRuntime().exec(cmdArray2, null, null);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			error = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			// A failed copy throws here so that the catch below turns it into the same IEBUPDTE
			// failure exception.
			retval = p.waitFor();
			if (retval != 0) {
				logProcessOutput(input, error);
				throw new Exception("error copying the ddname.txt into the CNTL dataset (member $$DDNAME) using /bin/cp");
			}
			logProcessOutput(input, error);
		} catch (Exception e) {
			exception = e;
			failure = true;
		}
		if (failure) {
			throw new InstallException(
				InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
				null,
				BUNDLE.messageString("AssembleMVSJobcode.IEBUpdateFailure"),
				EN_BUNDLE.messageString("AssembleMVSJobcode.IEBUpdateFailure"),
				exception);
		}
	}

	// This is done here once and saved for subsequent calls to getMakerJobContent().
	protected static StringBuffer makerJobContent = null;

	/**
	 * Returns 0 or -1 rather than throwing. When zos.job.submit is not TRUE, jobContent is written
	 * to member HOTFIX0 for manual submission. Otherwise the bytes sent to JES come from the
	 * static makerJobContent, while the parameter is used only for the debug log. Any Exception,
	 * including a failed submitJob, is logged and becomes -1.
	 */
	public static int submitMakerJob(StringBuffer jobContent) {
		boolean failure = false;
		BufferedWriter out = null;
		BufferedReader in = null;
		Exception exception = null;
		try {
			if (!"TRUE".equalsIgnoreCase(installProperties.getProperty("zos.job.submit"))) {
				log.debug("User opted to manually submit the jobs and then (upon successful completion) kick off a script to update the deployment registry and reset the VJR cache, so writing the jobcards for the install maker to the control dataset rather than to the internal reader");
				writeTextToDatasetMember(jobContent.toString(), "//'" + UserParams.get("CNTLDSN") + "(HOTFIX0)'");
				return 0;
			}
			log.debug("Submitting JCL template editmki.jcl to " + installProperties.getProperty("zos.host.logon.host") + "...");
			// The stream is encoded as ISO-8859-1 because submitJob sets the FTP data connection
			// to convert between IBM-1047 and ISO 8859-1.
			InputStream is = new ByteArrayInputStream(makerJobContent.toString().getBytes("ISO-8859-1"));
			BufferedInputStream buffer = new BufferedInputStream(is);
			log.debug("about to submit job:\n"+jobContent.toString());
			if (submitJob(buffer) == false) {
				return -1;
			}
		} catch (Exception e) {
			exception = e;
			failure = true;
		} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e1) {
					failure = true;
					exception = e1;
				}
		}

		if (failure) {
			log.debug("error in makerJob");
			MITController.logStackTrace(exception);
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Builds the maker job once and caches it. The first call allocates the control datasets,
	 * writes PRDMIT and OVRPCFE, and loads the CNTL content with IEBUPDTE. It then copies member
	 * ZEDITMKI to a temporary file and the utility transmit file into member ZXMTUTIL. The result
	 * is the job card header, an INSTEDIT PROC, the ZEDITMKI lines and a RECUTIL input stream.
	 */
	public static StringBuffer getMakerJobContent() {
		if (makerJobContent != null) {
			return makerJobContent;
		}
		// The order matters: copyProperties reads smsalloc set during allocation, and iebUpdateJob
		// needs the dataset created here.
		allocateControlDataset();
		createPRD();
		copyProperties();
		iebUpdateJob();
		makerJobContent = new StringBuffer();
		Exception exception = null;
		BufferedWriter out = null;
		BufferedReader in = null;
		boolean failure = false;
		MITController mit = MITController.defaultController();
		try {
			File makerJob_editmki = File.createTempFile("mit", "mit");
			makerJob_editmki.deleteOnExit();
			log.debug("copying the CNTL dataset (member ZEDITMKI) into " + makerJob_editmki + " using /bin/cp");
			String[] cmdArray2 = { "/bin/cp", "//'" + UserParams.get("CNTLDSN") + "(ZEDITMKI)'", makerJob_editmki.getAbsolutePath()};
			Process p = Runtime.getRuntime().exec(cmdArray2, null, null);
			BufferedReader input =
				new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader error =
				new BufferedReader(new InputStreamReader(p.getErrorStream()));
			int retval = p.waitFor();
			if (retval != 0) {
				logProcessOutput(input,error);
				throw new Exception("error copying the CNTL dataset (member ZEDITMKI) into " +makerJob_editmki+ " using /bin/cp");
			}
			logProcessOutput(input, error);

			File utilLibFile = null;
			// For a hotfix, the transmit file comes from MVSResources under the install location,
			// and its name can be overridden by the controller property UTILIB.XMT. Otherwise it
			// is taken from the first directory whose name matches sasinstall.*?mvs.*, for example
			// sasinstall_mvs. That directory is searched under ssd.dir/products, or under the
			// parent of the package directory.
			if (mit.isHotfix()) {
				String utilibName = "UTILIB.XMT";
				if (mit.getProperty("UTILIB.XMT") != null) {
					utilibName = mit.getProperty("UTILIB.XMT");
				}
				File resourceBase =
					new File(MITController.defaultController().getInstallAppLocation(), "MVSResources");
				utilLibFile = new File(resourceBase, utilibName);
			} else {
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.matches("sasinstall.*?mvs.*");
					}
				};
				String ssd = installProperties.getProperty("ssd.dir");
				if (ssd == null) {
					ssd = new File(mit.getPackageDir()).getParent();
				} else {
					ssd = ssd + "/products";
				}
				log.debug("ssd:  " + ssd);
				File[] products = new File(ssd).listFiles(filter);
				filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return (name.equalsIgnoreCase("UTILIB.XMT"));
					}
				};
				// If no directory or file matches, indexing or a null listing raises a runtime
				// exception, which the catch below reports as the general submit error.
				File[] utilLibFiles = products[0].listFiles(filter);
				utilLibFile = utilLibFiles[0];	
		    }
			// The -B flag copies the transmit file in binary so its records reach the member byte
			// for byte.
			String[] cmdArray3 = {"/bin/cp", "-B", utilLibFile.getAbsolutePath(), "//'" + UserParams.get("CNTLDSN") + "(ZXMTUTIL)'" };
			p = Runtime.getRuntime().exec(cmdArray3, null, null);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			error = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			retval = p.waitFor();
			if (retval != 0) {
				logProcessOutput(input,error);
				throw new Exception("error copying the UTILLIB.XMT file to CNTLDSN dataset(member ZXMTUTIL)  using /bin/cp" );
			}
			logProcessOutput(input, error);
			FileInputStream fis = new FileInputStream(makerJob_editmki);
			// The ZEDITMKI copy is decoded as IBM-1047 text before its lines are rewritten.
			InputStreamReader reader = new InputStreamReader(fis,"IBM-1047");
			in = new BufferedReader(reader);
			String newline = System.getProperty("line.separator");
			// All five job card properties must be set; a missing one throws NullPointerException,
			// which ends in the general submit error. Doubled quotes are removed. Because
			// replaceAll takes a regex, %SYSNAME. matches %SYSNAME followed by any one character,
			// for example "//%SYSNAME. JOB" becomes "//Hotfix0 JOB".
			String jobcardHeader =
				installProperties.getProperty("zos.job.cards.job1").replaceAll("\"\"", "") + newline +
				installProperties.getProperty("zos.job.cards.job2").replaceAll("\"\"", "") + newline +
				installProperties.getProperty("zos.job.cards.job3").replaceAll("\"\"", "") + newline +
				installProperties.getProperty("zos.job.cards.job4").replaceAll("\"\"", "") + newline +
				installProperties.getProperty("zos.job.cards.job5").replaceAll("\"\"", "") + newline;
			jobcardHeader = jobcardHeader.replaceAll("%SYSNAME.", "Hotfix0");
			// The maker job is recorded as Hotfix0; submitJobs numbers the final jobs from Hotfix1
			// onward in the same list.
			finalJobNames.add("Hotfix0");
			makerJobContent.append(jobcardHeader
					+ "//DFLT OUTPUT DEFAULT=YES,JESDS=ALL,OUTDISP=(HOLD,HOLD)" + newline
					+ "//INSTEDIT PROC CNTLDSN='" + UserParams.get("CNTLDSN") + "'," + newline
					+ "//         SASEDTP='SASEDITP'," + newline
					+ "//         PRODSEL='PRODSEL'," + newline
					+ "//         SYSOUT='" + installProperties.getProperty("zos.job.sysout") + "'," + newline
					+ "//         DISKUNI='" + installProperties.getProperty("zos.job.diskunit") + "'" + newline);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// In the ZEDITMKI body, %SYSNAME. becomes the logon user followed by the action
				// letter; user USR1 with action C gives USR1C.
				line =	line.replaceAll("%SYSNAME.", installProperties.getProperty("zos.host.logon.user") + installProperties.getProperty("zos.install.action"));
				line = line.replaceAll("\"\"", "");
				makerJobContent.append(line+newline);
			}
			//Restore UTILIB.XMT into the UTILIB dataset.
			makerJobContent.append("//RECUTIL.SYSTSIN DD *"+newline+
				"RECEIVE INDDNAME(INDD)"+newline+
				"RESTORE DSNAME ('"+UserParams.get("CNTLDSN") + ".UTILIB')");
		} catch (Exception e) {
			exception = e;
			failure = true;
		} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e1) {
					failure = true;
					exception = e1;
				}
		}

		// On failure the partly built content is dropped and an exception is thrown, so a later
		// call builds it again.
		if (failure) {
			log.debug("error in makerJob");
			MITController.logStackTrace(exception);
			// Clearing the cache before throwing keeps a later call from returning half-built
			// content.
			makerJobContent = null;
			throw new InstallException(
				InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
				null,
				BUNDLE.messageString("AssembleMVSJobcode.MVSGeneralSubmitError"),
				EN_BUNDLE.messageString("AssembleMVSJobcode.MVSGeneralSubmitError"),
				exception);
		}
		return makerJobContent;
	}
	
	/**
	 * Copies install properties into the UserParams symbols used by the templates and derives the
	 * values that depend on several properties: UPDATEMODE, STAGEQUAL, the action symbol, CNTLDSN,
	 * _cntlDSPostfix and fullStagePrefix. It does nothing once globalsInitialized is set, until
	 * setInstallProperties resets the flag.
	 */
	public static void initializeGlobals() {
		if (globalsInitialized) {
			return;
		}
		// The property dump runs only when the logger has an appender and debug is enabled.
		if (log.getAllAppenders().hasMoreElements() && log.isDebugEnabled()) {
			log.debug("initializing jobcode properties with the following data:\n");
			Enumeration propertyEnum = installProperties.keys();
			while (propertyEnum.hasMoreElements()) {
				String key = (String)propertyEnum.nextElement();
				if (!key.startsWith("zos.host.logon.")) { //suppress logon info for security
				    log.debug(key + ":  " + installProperties.getProperty(key));
				}
			}
		}
		new SSNResource(AssembleMVSJobcode.class);
		UserParams.put("DISKUNIT", installProperties.getProperty("zos.job.diskunit"));
		UserParams.put("INTREADR", installProperties.getProperty("zos.job.intrdr"));
		UserParams.put("SMS-ALLOC", installProperties.getProperty("zos.sms"));
		UserParams.put("SMS-MGMTCLAS", installProperties.getProperty("zos.sms.mc"));
		UserParams.put("SMS-DATACLAS", installProperties.getProperty("zos.sms.dc"));
		UserParams.put("SMS-STORCLAS", installProperties.getProperty("zos.sms.sc"));

	
		UserParams.put("CUSTPRODQUAL", installProperties.getProperty("zos.high.level.qualifier"));
		UserParams.put("ENTRY", installProperties.getProperty("zos.entry.point"));
		UserParams.put("TMPUNI",installProperties.getProperty("zos.job.tmpuni"));
		UserParams.put("WORKSPC",installProperties.getProperty("zos.job.workspc"));
		UserParams.put("SYSOUT",installProperties.getProperty("zos.job.sysout"));
		UserParams.put("VOLSER",installProperties.getProperty("zos.job.voldisk"));
		UserParams.put("JOBCARD1", installProperties.getProperty("zos.job.cards.job1"));
		UserParams.put("JOBCARD2", installProperties.getProperty("zos.job.cards.job2"));
		UserParams.put("JOBCARD3", installProperties.getProperty("zos.job.cards.job3"));
		UserParams.put("JOBCARD4", installProperties.getProperty("zos.job.cards.job4"));
		UserParams.put("JOBCARD5", installProperties.getProperty("zos.job.cards.job5"));
		UserParams.put("ORDERENCODING", installProperties.getProperty("order.encoding"));
		UserParams.put("CNTLEBC", installProperties.getProperty("order.cntlebc.file"));
		// A hotfix always gets FALSE; otherwise update.mode is uppercased, defaulting to FALSE
		// when unset.
		if (MITController.defaultController().isHotfix()) {
			UserParams.put("UPDATEMODE", Boolean.FALSE.toString().toUpperCase());
		} else if (installProperties.getProperty("update.mode") == null) {
			UserParams.put("UPDATEMODE", "FALSE");
		} else {
			UserParams.put("UPDATEMODE", installProperties.getProperty("update.mode").toUpperCase());
		}
		// STAGEQUAL is empty for actions A and B. For C and D it is ".SL", or for a hotfix "."
		// plus the stageQualifier system property, falling back to the controller's HotFixVersion.
		// Only the symbol for the chosen action is added. Any other action leaves STAGEQUAL unset,
		// so the prefixes built from it contain the text null.
		if (installProperties.getProperty("zos.install.action") != null) {
			String installAction = installProperties.getProperty("zos.install.action");
			MITController mit = MITController.defaultController();
			if (installAction.equals("A")) {
				UserParams.put("STAGEQUAL", "");
				UserParams.put("INSTALL-NEW", "%SASINST-ACT-A.");
			} else if (installAction.equals("B")) {
				UserParams.put("STAGEQUAL", "");
				UserParams.put("INSTALL-DIRECT", "%SASINST-ACT-B.");
			} else if (installAction.equals("C")) {
			  if (mit.isHotfix()) {
				String stageQual = System.getProperty("stageQualifier");
				if (stageQual == null) {
					stageQual = mit.getProperty("HotFixVersion");
				}
				UserParams.put("STAGEQUAL", "." + stageQual);
			  } else {
				UserParams.put("STAGEQUAL", ".SL");
			  }
				UserParams.put("INSTALL-TO-STAGE", "%SASINST-ACT-C.");
			} else if (installAction.equals("D")) { 
			  if (mit.isHotfix()) {
				String stageQual = System.getProperty("stageQualifier");
				if (stageQual == null) {
					stageQual = mit.getProperty("HotFixVersion");
				}
				UserParams.put("STAGEQUAL", "." + stageQual);
			  } else {
				UserParams.put("STAGEQUAL", ".SL");
			  }
				UserParams.put("STAGE-TO-FINAL", "%SASINST-ACT-D.");
			}
		}
		// For a hotfix, CNTLDSN is the high-level qualifier plus STAGEQUAL plus .CNTL; otherwise
		// it is the qualifier plus .V92D8 and a three-digit day of year. For example, qualifier
		// PROD on day 45 gives PROD.V92D8045.CNTL, and a hotfix with action C and stage qualifier
		// .SL gives PROD.SL.CNTL.
		if (installProperties.getProperty("zos.high.level.qualifier") != null) {
			StringBuffer cntldsn = new StringBuffer();
			if (MITController.defaultController().isHotfix()) {
				cntldsn.append(UserParams.get("STAGEQUAL"));
			} else {
				cntldsn.append(".V92D");
				GregorianCalendar now = new GregorianCalendar();
				cntldsn.append("8");
				String dayOfYear = String.valueOf(now.get(Calendar.DAY_OF_YEAR));
				// The day of year is zero-padded to three digits: 7 becomes 007, 45 becomes 045,
				// and 365 is left as is.
				if (dayOfYear.length() == 1) {
					cntldsn.append("00" + dayOfYear);
				} else if (dayOfYear.length() == 2) {
					cntldsn.append("0" + dayOfYear);
				} else {
					cntldsn.append(dayOfYear);
				}
			}
			_cntlDSPostfix = cntldsn.toString();
			UserParams.put("CNTLDSN", installProperties.getProperty("zos.high.level.qualifier") + cntldsn.toString() + ".CNTL");
		}
		if (log.getAllAppenders().hasMoreElements() && log.isDebugEnabled()) {
			log.debug("globals initialized with the following values:\n");
			for (String key : UserParams.keySet()) {
				log.debug("UserParams{" + key + "}:  " + UserParams.get(key));
			}
		}
		
		// fullStagePrefix is the staged high-level prefix, for example PROD.SL. preExecute uses it
		// to name staged members, and postSubmissionCleanup looks for it in their content.
		fullStagePrefix = UserParams.get("CUSTPRODQUAL") + UserParams.get("STAGEQUAL");
		globalsInitialized = true;
	}

	/**
	 * Replaces the shared properties and re-derives all globals at once. UserParams keys set from
	 * earlier properties are overwritten but not removed.
	 */
	public static void setInstallProperties(Properties properties) {
		installProperties = properties;
		globalsInitialized = false;
		AssembleMVSJobcode.initializeGlobals();
	}
	/**
	 * BUNDLE gives localized user messages, while EN_BUNDLE supplies the English text passed
	 * alongside them into InstallException.
	 */
	protected static SSNResource BUNDLE =
			new SSNResource(AssembleMVSJobcode.class);
		protected static SSNResource EN_BUNDLE =
			SSNResource.EnglishResource(AssembleMVSJobcode.class);

		protected static Logger log = Logger.getLogger("com.ralnoro.tools.maint.mit.tasks.AssembleMVSJobcode");
		/**
		 * Shared by every static method; it is empty until setInstallProperties or another caller
		 * fills it.
		 */
		public static Properties installProperties = new Properties();
		/**
		 * Accumulates the JES log of every job submitted through submitJob in this run.
		 */
		public static StringBuffer allJESOutput = new StringBuffer();

	/**
	 * Set in preExecute from each entry's PRODUCT attribute and read by createPRD; a flag is never
	 * cleared once set.
	 */
	protected static boolean etsPresent;
	protected static boolean orPresent;
	protected static boolean statPresent = false;
	
	/**
	 * Registers the static submitJobs, by name, to run after the controller's task processing,
	 * then reads the job-form template. A missing or unreadable template makes the constructor
	 * throw an InstallException.
	 */
	public AssembleMVSJobcode() {
		log.debug("IN AssembleMVSJobcode constructor");
		MITController.defaultController().registerPostProcessingMethod(
			this.getClass(),
			"submitJobs");
		populateBucketsInTemplate();
	}

	/**
	 * @see com.ralnoro.tools.maint.mit.PortableTaskSpecification#descriptionForLog()
	 */
	public String descriptionForLog() {
		return "AssembleMVSJobcode";
	}

	/**
	 * Nothing runs here; template processing happens in preExecute and submission in the
	 * registered submitJobs.
	 */
	public void execute() throws InstallException {
	}
	
	/**
	 * Writes member PRDMIT with one marker line per present product. For a hotfix it also writes
	 * prefix symbols, each built from CUSTPRODQUAL plus STAGEQUAL. Any failure, including the
	 * InstallException from writeTextToDatasetMember, is rewrapped with code 1.
	 */
	public static void createPRD() {
		try {
			StringBuffer content = new StringBuffer("**** This file defines SASEditX symbol info\n**** for STAT, ETS, and OR.  It may be empty\n");
			if (etsPresent) {
				content.append(">ET=X\n");
			}
			if (orPresent) {
				content.append(">OR=X\n");
			}
			if (statPresent) {
				content.append(">ST=X\n");
			}
			if (MITController.defaultController().isHotfix()) {
				content.append("C$@=" + UserParams.get("CUSTPRODQUAL") + UserParams.get("STAGEQUAL") + "\n");
				content.append("<HILEV>=" + UserParams.get("CUSTPRODQUAL") + UserParams.get("STAGEQUAL") + "\n");
				content.append("STAGED-LIBR-PFX=" + UserParams.get("CUSTPRODQUAL") + UserParams.get("STAGEQUAL") + "\n");
				content.append("G@=" + UserParams.get("CUSTPRODQUAL") + UserParams.get("STAGEQUAL") + "\n");
				content.append("INSTESTLOC="+UserParams.get("CUSTPRODQUAL") + UserParams.get("STAGEQUAL")+".W0.TESTS\n"); //Hardcoded! 
				content.append("SMLPFX="+UserParams.get("CUSTPRODQUAL") + UserParams.get("STAGEQUAL")+".SML1\n");
			}
			writeTextToDatasetMember(content.toString(), "//'" + UserParams.get("CNTLDSN") + "(PRDMIT)'");
		} catch (Exception e) {
			throw new InstallException (
					1,
					null,
					BUNDLE.messageString("AssembleMVSJobcode.IEBUpdateFailure"),
					EN_BUNDLE.messageString("AssembleMVSJobcode.IEBUpdateFailure"),
					e);
		}
	}

	/**
	 * Returns 0 on success and 1 on any failure. Action A skips the maker job and only writes
	 * PRDMIT, so the control dataset is not allocated here in that case. Every other action builds
	 * and submits the maker job first. The final jobs are then numbered and submitted, or written
	 * to HOTFIXn members, followed by immediate cleanup or serialization of the member and dataset
	 * sets for a later cleanup.
	 */
	public static int submitJobs() throws Exception {
		int retval = 0;
		if (!"A".equals(installProperties.getProperty("zos.install.action"))) {
			try {
				retval = submitMakerJob(AssembleMVSJobcode.getMakerJobContent());
			} catch (Exception e) {
				MITController.logStackTrace(e);
				return 1;
			}
			if (retval != 0) {
				log.debug("Control dataset could not be created.  Aborting");
				return 1;
			}
		} else {
			createPRD();
		}
		AssembleMVSJobcode.assembleFinalJobForm();
		int jobcardIndex = 0;
		for (String jobcard : finalJobs) {
			jobcardIndex++;
			String jobName = "Hotfix"+jobcardIndex;
			finalJobNames.add(jobName);
			// replaceFirst swaps only the first %SYSNAME. (as a regex, followed by any character),
			// so the second job's "//%SYSNAME. JOB" becomes "//Hotfix2 JOB".
			jobcard = jobcard.replaceFirst("%SYSNAME.",jobName);
			if ("TRUE".equalsIgnoreCase(AssembleMVSJobcode.installProperties.getProperty("zos.job.submit"))) {
				InputStream is = new ByteArrayInputStream(jobcard.getBytes("ISO-8859-1"));
				try {
					BufferedInputStream buffer = new BufferedInputStream(is);
					// The first failing job ends the loop with 1; later jobs are not submitted and
					// cleanup is not run.
					if (submitJob(buffer) == false) {
						return 1;
					}
				} finally {
						is.close();
				}
			} else {
				log.debug("User opted to manually submit the jobs and then (upon successful completion) kick off a script to update the deployment registry and reset the VJR cache, so writing the jobcards to the control dataset rather than to the internal reader");
				writeTextToDatasetMember(jobcard, "//'" + UserParams.get("CNTLDSN") + "(HOTFIX" + jobcardIndex + ")'");
			}
		}
		if ("TRUE".equalsIgnoreCase(AssembleMVSJobcode.installProperties.getProperty("zos.job.submit"))) {
			return AssembleMVSJobcode.postSubmissionCleanup(false);
		} else {
			//If the user opted not to run the jobs, the cleanup has to wait until after the jobs complete.
			File installMisc = new File(System.getProperty("SASHome"), "InstallMisc");
			File installMiscChangedDS = new File(installMisc, "changedDatasetData.txt");
			File installMiscStagedMembers = new File(installMisc, "stagedConfigMemberData.txt");
			//serialize the StagedConfigMembers HashSet and ChangedDatasets hashset so postSubmissionCleanup can read them back.
			log.debug("Serializing Staged config member data to "+installMiscStagedMembers);
			// The two file names must match those read by postSubmissionCleanup(true). Despite the
			// .txt suffix, the files hold Java-serialized HashSets.
			FileOutputStream fos = new FileOutputStream(installMiscStagedMembers);
			ObjectOutputStream o = new ObjectOutputStream(fos);
			o.writeObject(AssembleMVSJobcode.StagedConfigMembers);
			o.close();
			log.debug("Serializing changed dataset data to "+installMiscChangedDS);
			fos = new FileOutputStream(installMiscChangedDS);
			o = new ObjectOutputStream(fos);
			o.writeObject(AssembleMVSJobcode.ChangedDatasets);
			o.close();
			return 0;
		}
	}

	/**
	 * Should be run following the successful submission of all MVS jobcode.
	 * @param readDataFromDisk whether to read the serialized member and dataset sets first
	 * @return 1 on failure
	 */
	public static int postSubmissionCleanup(boolean readDataFromDisk) throws Exception {
		/* First, clear the VJR cache. */
		try {
			log.info(BUNDLE.messageString("AssembleMVSJobCode.ClearVJRCache"));
			AssembleMVSJobcode.clearVJRCache();
		} catch (Exception e) {
			log.info(BUNDLE.messageString("AssembleMVSJobCode.ClearVJRCacheFailure", e.getMessage()));
			MITController.logStackTrace(e);
			return 1;
		}

		/*
		 * Next, replace the stage prefix with the final prefix in the staged config members
		 * for every dataset that has not been changed.
		 */
		if (readDataFromDisk) {
			File installMisc = new File(System.getProperty("SASHome"), "InstallMisc");
			File installMiscChangedDS = new File(installMisc, "changedDatasetData.txt");
			File installMiscStagedMembers = new File(installMisc, "stagedConfigMemberData.txt");
			//deserialize the StagedConfigMembers HashSet and ChangedDatasets hashset.
			FileInputStream fis = new FileInputStream(installMiscStagedMembers);
			ObjectInputStream oo = new ObjectInputStream(fis);
			// The unchecked casts assume the files written by submitJobs; a missing file or a
			// different object type propagates out as an exception.
			StagedConfigMembers = (HashSet<String>)oo.readObject();
			fis.close();
			fis = new FileInputStream(installMiscChangedDS);
			oo = new ObjectInputStream(fis);
			ChangedDatasets = (HashSet<String>)oo.readObject();
			fis.close();
		}
		boolean memberChanged = false;
		for (String stagedMember: StagedConfigMembers) {
			File tempFile = tmpFileForDatasetContent("//'"+stagedMember+"'");
			FileInputStream fis = new FileInputStream(tempFile);
			InputStreamReader reader = new InputStreamReader(fis,"IBM-1047");
			BufferedReader in = new BufferedReader(reader);
			String newline = System.getProperty("line.separator");
			StringBuffer outputContent = new StringBuffer();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.contains(AssembleMVSJobcode.fullStagePrefix)) {
					//check to see if it matches a dataset that's been changed
					String pattern= "("+AssembleMVSJobcode.fullStagePrefix+"([\\.A-Z0-9]*))";
					Pattern p = Pattern.compile(pattern);
					Matcher m = p.matcher(line);
					while (m.find()) {
						// Group 2 covers all dots, capitals and digits after the prefix, so
						// PROD.SL.W0.TESTS yields the qualifier W0.TESTS, which is compared
						// against the set as a whole.
						String loqual = m.group(2);
						// An empty group means the prefix is not followed by a qualifier, for
						// example when a parenthesis or the line end follows it.
						if (loqual.length() == 0) {
							continue;
						}
						//Strip the leading . from the loqual 
						loqual = loqual.substring(1, loqual.length());
						if (!AssembleMVSJobcode.ChangedDatasets.contains(loqual)) {
							line = line.replaceAll(AssembleMVSJobcode.fullStagePrefix+"."+loqual, AssembleMVSJobcode.UserParams.get("CUSTPRODQUAL")+"."+loqual);
							memberChanged = true;
						}
					}
				}
				outputContent.append(line + newline);
			}
			in.close();
			// The flag is reset for each member, so only members with at least one replacement are
			// copied back.
			if (memberChanged) {
				memberChanged= false;
				log.debug("changing "+stagedMember);
				AssembleMVSJobcode.writeTextToDatasetMember(outputContent.toString(), "//'"+stagedMember+"'");
			}
		}

		return 0;
	}

	/**
	 * returns true if user chose to cancel install from popup
	 */
	public static boolean checkInterrupt() {
		MITController controller = MITController.defaultController();
		synchronized (controller) {
			try {
				while (controller.isInterrupt()) {
					log.info("Pausing to wait for user verification with regard to cancellation");
					controller.wait();
				}
			} catch (InterruptedException e) {
			}
			if (controller.isInstallCancelled()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * copies the contents of a dataset or member thereof to a temp file using /bin/cp.
	 */
	public static File tmpFileForDatasetContent(String memberName) throws Exception {
		File tempFile = File.createTempFile("mit", "mit");
		tempFile.deleteOnExit();
		log.debug("copying " + memberName + " into " + tempFile + " using /bin/cp");
		String[] cmdArray = {"/bin/cp", memberName, tempFile.getAbsolutePath()};
		Process p = Runtime.getRuntime().exec(cmdArray, null, null);
		BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
		BufferedReader error = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		int retval = p.waitFor();
		if (retval != 0) {
			logProcessOutput(input, error);
			throw new Exception("error copying " + memberName + " into " + tempFile + " using /bin/cp");
		}
		logProcessOutput(input, error);
		return tempFile;
	}
	/**
	 * writes passed text to a dataset or member thereof using /bin/cp.
	 */
	public static void writeTextToDatasetMember(String text, String memberName) {
		File sysout = null;
		boolean failure = false;
		BufferedWriter out = null;
		Exception exception = null;		
		try {
			sysout = File.createTempFile("datasetCopyTempFile", ".txt");
			sysout.deleteOnExit();
			log.debug("writing content to "+sysout.getAbsolutePath()+" prior to copying into dataset");
			FileOutputStream fos = new FileOutputStream(sysout);
			// OutputStreamWriter without a charset encodes with the platform default.
			OutputStreamWriter writer = new OutputStreamWriter(fos);
			out = new BufferedWriter(writer);
			out.write(text);
			out.close();
			String[] cmdArray = {"/bin/cp", sysout.getAbsolutePath(), memberName};
			Process p = Runtime.getRuntime().exec(cmdArray, null, null);
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader error = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			log.debug("about to run /bin/cp "+sysout.getAbsolutePath()+" \""+memberName+"\"");
			int retval = p.waitFor();
			if (retval != 0) {
				failure = true;
			}
			logProcessOutput(input, error);
		} catch (Exception e) {
			failure = true;
			exception = e;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				failure = true;
				exception = e;
			}
		}
		if (failure) {
			String path = sysout.getAbsolutePath();
			throw new InstallException(
				InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
				null,
				BUNDLE.messageString("AssembleMVSJobcode.FileCreationFailure",path),
				EN_BUNDLE.messageString("AssembleMVSJobcode.FileCreationFailure",path),
				exception);
		}
	}

	/**
	 * Points ClearVJRCacheTask at sas.launcher.jar under the versioned jar repository in SASHome
	 * and executes it; exceptions reach postSubmissionCleanup, which reports them and returns 1.
	 */
	public static void clearVJRCache() {
		ClearVJRCacheTask clearCache = new ClearVJRCacheTask();
		File nonAPIJar = new File(System.getProperty("SASHome"), "SASVersionedJarRepository");
		nonAPIJar = new File(nonAPIJar,"9.2");
		nonAPIJar = new File(nonAPIJar, "eclipse");
		nonAPIJar = new File(nonAPIJar, "plugins");
		nonAPIJar = new File(nonAPIJar, "sas.launcher.jar");
		clearCache.setJar(nonAPIJar.getAbsolutePath());
		clearCache.execute();
	}

    /**
     * Set at the end of initializeGlobals; it is null until then, so preExecute and cleanup depend
     * on that call having happened.
     */
    public static String fullStagePrefix;
	/**
	 * Template file names looked up from the #BUCKETINSERT lines of the job-form template, in file
	 * order and including duplicates.
	 */
	protected Vector<String> _requiredBuckets;

	/**
	 * Runs JavaEditX over the whole job-form template with an empty argument map and keeps only
	 * its job list; the returned text is discarded.
	 */
	public static void assembleFinalJobForm() {
		JavaEditX jobForm = new JavaEditX(AssembleMVSJobcode.templateName());
		HashMap<String, String> args = new HashMap<String,String>();
		log.debug("\n***********************assembling overall job form START***********************\n");
		jobForm.processTemplateSection(null, args, null).toString();
		log.debug("\n***********************assembling overall job form END***********************\n");
		finalJobs = jobForm.getJobs();
	}
	
	/**
	 * Reads the package metadata and resolves the required templates for each entry.
	 */
	public void preExecute() throws Exception {
		super.preExecute();
		String extractionDir = new File(getController().getPackageDir()).getCanonicalPath();
		int length = extractionDir.length();
		
		UserParams.put("SSDDIR1", extractionDir.substring(0, length / 4));
		UserParams.put("SSDDIR2", extractionDir.substring(length / 4, length / 4 * 2));
		UserParams.put("SSDDIR3", extractionDir.substring(length / 4 * 2, length / 4 * 3));
		UserParams.put("SSDDIR4", extractionDir.substring(length / 4 * 3, length));
		if (getFilename() == null) {
			throw new InstallException(
				InstallException.UNRECOVERABLE_PACKAGE_ISSUE,
				this,
				getBundle().messageString("AssembleMVSJobcode.MissingMetadata"),
				"Metadata file reference missing from Job Code Assembly Specification",
				null);
		}
		NodeList entries = entries();

		// A first pass caches each entry's attributes and gathers every MVS2BDSCODE, so the second
		// pass can resolve qualifiers for all codes in the metadata. Entries without the attribute
		// add null to the code set.
		HashMap<Element, HashMap<String, String>> entriesForElement = new HashMap<Element, HashMap<String, String>>();
		HashSet<String> changedDatasetCodes = new HashSet<String>();

		//Build set of all MVS2BDSCODES (dataset shorthand IDs like CC)
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element)entries.item(i);
			HashMap<String, String> entryParams = new HashMap<String, String>();
			NamedNodeMap attributes = entry.getAttributes();
			for (int j = 0; j < attributes.getLength(); j++) {
				entryParams.put(
					attributes.item(j).getNodeName(),
					attributes.item(j).getNodeValue());
			}
				entriesForElement.put(entry, entryParams);
				changedDatasetCodes.add(entryParams.get("MVS2BDSCODE"));
		}

		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element)entries.item(i);
			HashMap<String, String> entryParams = entriesForElement.get(entry);
			log.debug("Install contains content for "+entryParams.get("MVS2BDSCODE"));
			String product = entryParams.get("PRODUCT");
			if ("ets".equals(product)) {
				etsPresent = true;
			} else if ("or".equals(product)) {
				orPresent = true;
			} else if ("stat".equals(product)) {
				statPresent = true;
			}
			// For each entry, every collected code's LOQUAL from MVSDSDATATABLE is resolved with
			// CNTLDSN, ORDERENCODING and this entry's language code, then added to
			// ChangedDatasets. Repeating this per entry covers each language in the metadata; for
			// example, a LOQUAL of X[DSLANGCODE] with LANG2BCODE EN adds XEN.
			JavaEditX editX = new JavaEditX();
			editX.openTableWithKey("<MVSDSDATATABLE>", "MVS2BDSCODE");
			for (String code : changedDatasetCodes) {
				String loqual = editX.shorthandTablefixValue(code + ":LOQUAL");
				loqual = loqual.replaceAll("\\[CNTLDSN\\]", UserParams.get("CNTLDSN"));
				loqual = loqual.replaceAll("\\[ORDERENCODING\\]", UserParams.get("ORDERENCODING"));
				// When an entry has no LANG2BCODE, the language placeholder is left as it is.
				if (entryParams.get("LANG2BCODE") != null) {
					loqual = loqual.replaceAll("\\[DSLANGCODE\\]", entryParams.get("LANG2BCODE"));
				}
				ChangedDatasets.add(loqual);
			}
			// One resolver per template name is created for the first entry that needs it and
			// shared through _processedTemplates, so its STATICINSTANCES section and the member
			// scans below run only once.
			for(String templateName : getRequiredBuckets() ) {
				//we will process STATICINSTANCES only once for each template.
				JavaEditX templateResolver = _processedTemplates.get(templateName);
				if (templateResolver == null) {
					//Create a JavaEditX and save it for future use
					templateResolver = new JavaEditX(templateName);
					_processedTemplates.put(templateName, templateResolver);
					//Now we need to execute the section
					StringBuffer resolvedSection = templateResolver.processTemplateSection("STATICINSTANCES", null, null);
					if (templateName.equals("BucketDefXXCopyOut.txt")) {
						// The copy-out output is split at each OUTDD. A section whose token starts
						// with "=" and is at least 7 characters long gives its dataset code from
						// characters 5 and 6; for example, =XXXXCC gives CC.
						Vector<String> sections = new Vector<String>(Arrays.asList(resolvedSection.toString().split("OUTDD")));
						for (String section : sections) {
							String patternString = "^(=\\S*)(.*)";
							Pattern p = Pattern.compile(patternString, Pattern.MULTILINE|Pattern.DOTALL);
							Matcher m = p.matcher(section);
							if (m.matches()) {
								String dataset = m.group(1);
								// Tokens shorter than 7 characters hold no dataset code and are
								// skipped.
								if (dataset.length() < 7) {
									continue;
								}
								dataset = dataset.substring(5,7);
								String etc = m.group(2);
								// The first alternative takes the new name from S M=((old,new))
								// and the second takes the name from S M=name. For example, S
								// M=((A,B)) adds B and S M=C adds C, each as
								// fullStagePrefix.loqual(member).
								patternString = "S M=\\(\\([^,]*,([^\\)]*)\\)\\)|S M=(\\S*)";
								p = Pattern.compile(patternString, Pattern.MULTILINE);
								m = p.matcher(etc);
								while (m.find()) {
									for (int matchIndex = 1; matchIndex <= m.groupCount(); matchIndex++) {
										String memberName = m.group(matchIndex);
										if (memberName != null) {
											//lookup LOQUAL for the MVS2BDS code (CC, TE, etc).
											templateResolver.openTableWithKey("<MVSDSDATATABLE>","MVS2BDSCODE");
											String loqual = templateResolver.shorthandTablefixValue(dataset + ":LOQUAL");
											loqual = templateResolver.resolveSymbols(loqual, null);
											StagedConfigMembers.add(fullStagePrefix + "." + loqual+"("+memberName+")");
										}
									}
								}
							}
						}
					} else if (templateName.equals("BucketDefXXCopyOutSAS.txt")) {
						// Each FILE DDOTTE(name);INPUT; in the SAS copy-out output adds that
						// member under the TE dataset's LOQUAL; here the table value is used
						// without resolveSymbols.
						String patternString = "FILE DDOTTE\\(([^\\)]*)\\);INPUT;";
						Pattern p = Pattern.compile(patternString, Pattern.MULTILINE);
						Matcher m = p.matcher(resolvedSection.toString());
						while (m.find()) {
							for (int matchIndex = 1; matchIndex <= m.groupCount(); matchIndex++) {
								String memberName = m.group(matchIndex);
								if (memberName != null) {
									String loqual = templateResolver.shorthandTablefixValue("TE:LOQUAL");
									StagedConfigMembers.add(fullStagePrefix + "." + loqual+"("+memberName+")");
								}
							}
						}
					}
				}
				log.debug("\n***********************processing qualifiers for template "+templateName+", entry "+entry.getAttribute("ARTIFACTNAME")+" START***********************\n");
				// The entry's attributes and element are passed so the template's symbols resolve
				// against this package entry.
				templateResolver.processTemplateSection("INSTANCEQUALIFIERS", entryParams, entry);
				log.debug("\n***********************processing qualifiers for template "+templateName+", entry "+entry.getAttribute("ARTIFACTNAME")+" END***********************\n");
				//We only want to process the last INSTANCE if the INSTANCEQUALIFIERS section evaluated successfully.
				if (templateResolver.isLastInstanceQualified()) {
					log.debug("\n***********************processing instance for template "+templateName+", entry "+entry.getAttribute("ARTIFACTNAME")+" START***********************\n");
					templateResolver.processTemplateSection("INSTANCE", entryParams, entry);
					log.debug("\n***********************processing instance for template "+templateName+", entry "+entry.getAttribute("ARTIFACTNAME")+" END***********************\n");
				}
			}
			log.debug("\n***********************processing qualifiers for entries END***********************\n");
		}
	}

	/**
	 * Parses the metadata file with external general and parameter entities turned off and entity
	 * references left unexpanded, and returns every pkg element in the document. Any parse or read
	 * failure becomes an InstallException marked REMEDIATION_POSSIBLE.
	 */
	public NodeList entries() {
		Document metadata = null;
		File metadataFile = new File(getFilename());
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder =
				factory.newDocumentBuilder();
			metadata = builder.parse(metadataFile);
		} catch (Exception e) {
			throw new InstallException(
				InstallException.REMEDIATION_POSSIBLE,
				this,
				getBundle().messageString(
					"AssembleMVSJobcode.FileReadFailure",
					metadataFile.getAbsolutePath()),
				"An error has occurred while trying to read "
					+ metadataFile.getAbsolutePath(),
				e);
		}
		return metadata.getElementsByTagName("pkg");
	}

	public void postExecute() throws Exception {
	}

	public void retry() throws InstallException {
	}

	/**
	 * The post-execute, retry and rollback hooks do nothing; this task makes no changes until its
	 * post-processing step.
	 */
	public void rollback() throws InstallException {
	}

	/**
	 * template file name
	 */
	public static String templateName() {
			// Both the bucket scan in the constructor and assembleFinalJobForm use this single
			// job-form template.
			return "JobFormStagedInst.txt"; 
	}

	public String getFilename() {
		return _filename;
	}

	/**
	 * Metadata filename, resolved against the package directory.
	 */
	public void setFilename(String metadata) {
		// The name is resolved against the controller's package directory, so the controller must
		// be available before this setter is called.
		_filename = new File(getController().getPackageDir(), metadata).getAbsolutePath();
	}

	/**
	 * Starts a fresh bucket list and reads the template as default-charset text. For each line
	 * starting with #BUCKETINSERT, the first non-blank token is mapped through
	 * JavaEditX.TEMPLATE_FILES; for example, "#BUCKETINSERT COPYOUT x" looks up COPYOUT.
	 */
	public void populateBucketsInTemplate() {
		setRequiredBuckets(new Vector<String>());
		BufferedReader reader = null;
		InputStream is = null;
		String templatePath = new File(getTemplateLoc(), AssembleMVSJobcode.templateName()).getAbsolutePath();
		try {
			is = new FileInputStream(templatePath);
			InputStreamReader isr = new InputStreamReader(is);
			reader = new BufferedReader(isr);
		} catch (Exception e) {
			throw new InstallException(
				InstallException.UNRECOVERABLE_TOOL_ISSUE,
				this,
				getBundle().messageString("AssembleMVSJobcode.TemplateLoadingError", templatePath),
				getEnBundle().messageString("AssembleMVSJobcode.TemplateLoadingError", templatePath),
				e);
		}
		String line = "";
		try {
		while (line != null) {
			try {
				line = reader.readLine();
				// End of file is the normal way out of this loop; the reader is closed on every way out.
				if (line == null) {
					return;
				}
			} catch (IOException e) {
				throw new InstallException(
					InstallException.UNRECOVERABLE_TOOL_ISSUE,
					this,
					getBundle().messageString("AssembleMVSJobcode.FileReadFailure", templatePath),
					getEnBundle().messageString("AssembleMVSJobcode.FileReadFailure", templatePath),
					e);
			}
			if (line.startsWith("#BUCKETINSERT")) {
				Pattern p = Pattern.compile("#BUCKETINSERT\\s*(\\S*)\\s*.*");
				Matcher m = p.matcher(line);
				if (m.matches()) {
					log.debug("looking up template file for identifier "+m.group(1));
					String bucketFile = JavaEditX.TEMPLATE_FILES
							.get(m.group(1));
					getRequiredBuckets().add(bucketFile);
					log.debug(bucketFile+" added to required templates list");
				} else {
					throw new InstallException(
							InstallException.UNRECOVERABLE_TOOL_ISSUE,
							this,
							getBundle().messageString("AssembleMVSJobcode.BucketNameUnparseable",templatePath),
							getEnBundle().messageString("AssembleMVSJobcode.BucketNameUnparseable",templatePath),
							null);
				}
			}
		}
		} finally {
			try {
				// A failure to close the reader is ignored, since the bucket list is already
				// complete.
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Submits the job stream to JES via FTP and waits for its output.
	 * 
	 * @param jobCardStream the job stream to submit
	 * @return true if the job succeeded
	 */
	public static boolean submitJob(BufferedInputStream jobCardStream)
		throws Exception {
		SSNResource BUNDLE = new SSNResource(AssembleMVSJobcode.class);
		SSNResource EN_BUNDLE =	SSNResource.EnglishResource(AssembleMVSJobcode.class);
		FTPClient ftp = new FTPClient();
		// This call is a no-op once the globals are initialized; it makes the logon properties
		// usable even if nothing initialized them earlier.
		AssembleMVSJobcode.initializeGlobals();
		String server = installProperties.getProperty("zos.host.logon.host");
		String user = installProperties.getProperty("zos.host.logon.user");
		String password = installProperties.getProperty("zos.host.logon.password");
		String jobid = null;
		InputStream jesOutputIS = null;
		boolean retval = false;
		try {
			//signon to server, user
			log.debug("Signon to server " + server + ", user " + user);
			ftp.connect(server);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				log.debug("FTP connection failed: " + ftp.getReplyString());
				throw new InstallException(
					InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
					null,
					BUNDLE.messageString("AssembleMVSJobcode.FTPError"),
					EN_BUNDLE.messageString("AssembleMVSJobcode.FTPError"),
					null);
			}
			log.debug("connect succeeded");
			log.debug(ftp.getReplyString());

			if (!ftp.login(user, password)) {
				log.debug("FTP connection failed: " + ftp.getReplyString());
				throw new InstallException(
					InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
					null,
					BUNDLE.messageString("AssembleMVSJobcode.FTPError"),
					EN_BUNDLE.messageString("AssembleMVSJobcode.FTPError"),
					null);
			}
			log.debug("login succeeded");
			log.debug(ftp.getReplyString());

			ftp.site("sbdataconn=(ibm-1047,iso8859-1)");
			log.debug(ftp.getReplyString());

			ftp.site("filetype=jes");
			log.debug(ftp.getReplyString());
			jobCardStream.mark(Integer.MAX_VALUE);
			ftp.storeFile(server, jobCardStream);
			String replyText = ftp.getReplyString();
			log.debug("replyText:  "+replyText);
			// The job id is read as the 8 characters after "JES as " in the store reply; if that
			// text is absent, the submission is treated as failed.
			int jobNumOffset = replyText.indexOf("JES as ") + 7;
			if (jobNumOffset < 7) {
				log.info("Job submission failed: " + replyText);
				return false;
			}
			// The job id is the eight characters after "JES as "; for example, a reply ending
			// "known to JES as JOB12345" gives JOB12345.
			jobid = replyText.substring(jobNumOffset, jobNumOffset + 8).trim();
			log.debug("jobid:  "+jobid);
			boolean jobcomplete = false;
			boolean jobfound = false;
			// With these values the loop checks at most 1800 / 60 = 30 times, sleeping 60 seconds
			// after each check that does not find output.
			int waitInterval = 60;	//in seconds
			int waittime = 1800;		//in seconds
			if (jobid.equalsIgnoreCase("*UNKNOWN")) {
				log.info("Job submission failed: verify JOB card");
				return false;
			}

			log.info(BUNDLE.messageString("AssembleMVSJobcode.JobWait", jobid, waitInterval));
			// Add Busy Wait Notification
			MITController.defaultController().fireProgressCompleteNotification(
								BUNDLE.messageString("AssembleMVSJobcode.JobWait",jobid,waitInterval));
			while (waittime > 0) {
				// A dropped connection is re-established with the JES file type, but the replies
				// are only logged and not checked.
				if (!ftp.isConnected()){
					// Sign back on again
					log.debug("Signon to server " + server + ", user " + user);
					ftp.connect(server);
					log.debug(ftp.getReplyString());
					ftp.login(user, password);
					log.debug(ftp.getReplyString());
					ftp.site("filetype=jes");
					log.debug(ftp.getReplyString());
				}
				// The listing is parsed by the named JES entry parser class; if that parser cannot
				// be created, the ParserInitializationException is mapped below.
				FTPListParseEngine engine =
					ftp.initiateListParsing(
						"com.ralnoro.tools.installs.it.zos.JESFTPEntryParser",
						".");
				FTPFile[] files = engine.getFiles();
				jobfound = false;
				log.debug(files.length + " files");
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null
							&& files[i].getName() != null
							&& files[i].getName().equalsIgnoreCase(jobid)) {
						log.debug("job found");
						jobfound = true;
						// Output is fetched only for an entry in the OUTPUT group. A null stream
						// leaves the job incomplete, and a "cannot find output" reply counts the
						// job as not found if polling then times out.
						if (files[i].getGroup() != null && files[i].getGroup().equalsIgnoreCase("OUTPUT")) {
							log.debug("retrieving stream " + jobid);
							jesOutputIS = ftp.retrieveFileStream(jobid);
							jobcomplete = jesOutputIS != null;
							String reply = ftp.getReplyString();
							jobfound = reply.indexOf("cannot find output") < 0;
							log.debug("reply:  " + reply);
						}
						break;
					}
				}
				if (jobcomplete) {
					break;
				}
				// The cancel check runs between polls and may block while a cancellation prompt is
				// pending.
				if (AssembleMVSJobcode.checkInterrupt()) {
					log.debug("User chose to cancel.  Abandoning job check");
					return false;
				}
				log.info(BUNDLE.messageString("AssembleMVSJobcode.JobWait", jobid, waitInterval));
				// Add Busy Wait Notification
				MITController.defaultController().fireProgressCompleteNotification(
									BUNDLE.messageString("AssembleMVSJobcode.JobWait",jobid,waitInterval));
				Thread.sleep(waitInterval * 1000);
				waittime -= waitInterval;
			}
			// After polling ends, a missing job is reported before an incomplete one.
			if (!jobfound) {
				throw new InstallException(
					InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
					null,
					BUNDLE.messageString("AssembleMVSJobcode.MVSJobNotFound", jobid),
					EN_BUNDLE.messageString("AssembleMVSJobcode.MVSJobNotFound", jobid),
					null);
			}
			if (!jobcomplete) {
				throw new InstallException(
					InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
					null,
					BUNDLE.messageString("AssembleMVSJobcode.MVSIncompleteJob", jobid),
					EN_BUNDLE.messageString("AssembleMVSJobcode.MVSIncompleteJob", jobid),
					null);
			}

			StringBuffer jesLogBuffer = null;
			try {
				jesLogBuffer = contentFromFTPStream(jesOutputIS);
			} catch (IOException e) {
				throw new InstallException(
					InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
					null,
					BUNDLE.messageString("AssembleMVSJobcode.MVSGeneralSubmitError"),
					EN_BUNDLE.messageString("AssembleMVSJobcode.MVSGeneralSubmitError"),
					e);
			} finally {
					// completePendingCommand has to follow the retrieved stream's close before
					// another FTP command; if it fails the session is ended here, and the quit
					// below is skipped.
					jesOutputIS.close();
					if (!ftp.completePendingCommand()){
						ftp.logout();
						ftp.disconnect();
						log.info("File transfer failed.");
					}
			}
			String jesLog = jesLogBuffer.toString();
			// The job succeeds only if jobSuccessFromLog finds no failure marker or non-zero code
			// in the retrieved log.
			retval = jobSuccessFromLog(jesLog);
			log.debug("JES output:  "+jesLog);
			if (ftp.isConnected()) {
				ftp.quit();
			}
			log.debug(ftp.getReplyString());

			AssembleMVSJobcode.allJESOutput.append(jesLog);

		} catch (ParserInitializationException f) {
			throw new InstallException(
				InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
				null,
				BUNDLE.messageString("AssembleMVSJobcode.MVSParserInitializationError"),
				EN_BUNDLE.messageString("AssembleMVSJobcode.MVSParserInitializationError"),
				f.getRootCause());
		} finally {
			// The connection is closed on every exit, including early returns and exceptions.
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (IOException e) {
					log.debug("FTP disconnect failed: " + e.getMessage());
				}
			}
		}
			return retval;
	}

	/**
	 * Identifies success of a job from its JES log.
	 * @param jesLog the JES output of the job
	 * @return True if job succeeded
	 */
	public static boolean jobSuccessFromLog(String jesLog)
	throws Exception {
		boolean retval = false;
		if (jesLog.contains("JOB NOT RUN")) {
			log.info("job did not run");
		} else if (jesLog.contains("JOB FAILED")) {
			log.info("job failed");
		} else if (jesLog.contains("Job not found")) {
			log.info("job was not found");
		} else if (jesLog.contains("Job did not complete")) {
			log.info("job did not complete");
		} else {
			Vector<String> failurePatterns = new Vector<String>();
			if (AssembleMVSJobcode.getTemplateLoc() != null) {
			  File logFailureStrings = new File (AssembleMVSJobcode.getTemplateLoc(), "LogFailureIDs.txt");
			  if (logFailureStrings.exists()) {
				InputStream is = new FileInputStream (logFailureStrings);
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				for (String failureLine = reader.readLine(); failureLine != null; failureLine = reader.readLine()) {
					failurePatterns.add(failureLine);
				}
				reader.close();
			  }
			}

			// The log is split on \n, which is the character contentFromFTPStream substitutes for
			// each record separator.
			String[] lineArray = jesLog.split("\n");
			Vector<String> lines = new Vector<String>(Arrays.asList(lineArray));
			// matches() anchors each pattern to the whole line, so the captured value is the last
			// token on a line that ends with the code.
			Pattern conditionCodePattern = Pattern.compile(".*COND CODE\\s*(\\S*)$");
			Pattern returnCodePattern = Pattern.compile(".*RETURN CODE( IS)* (\\S*)$");
			boolean failure = false;
			for (String line : lines) { 
				Matcher m = conditionCodePattern.matcher(line);
				if (m.matches()) {
					try {
						if (new Integer(m.group(1)).equals(0) == false) {
							log.debug("non-zero COND CODE, so marking job as failed:  "+line);
							failure = true;
							break;
						}
					} catch (Exception e) {
						log.debug("non-zero COND CODE, so marking job as failed:  "+line);
						failure = true;
						break;
					}
				}
				m = returnCodePattern.matcher(line);
				if (m.matches()) {
					try {
						if (new Integer(m.group(2)).equals(0) == false) {
							log.debug("non-zero RETURN CODE, so marking job as failed:  "+line);
							failure = true;
							break;
						}
					} catch (Exception e) {
						log.debug("non-zero RETURN CODE, so marking job as failed:  "+line);
						failure = true;
						break;
					}
				}
				//check against failure patterns
				for (String failurePattern : failurePatterns) {
					if (line.matches(failurePattern)) {
						log.debug("JES log line matched failure pattern '"+failurePattern+"':  "+line);
						failure = true;
						// This break leaves only the pattern loop; later lines are still scanned,
						// but failure is already true and the result cannot change back.
						break;
					}
				}
			}
			if (failure == false) {
				retval = true;
			}
		}
		return retval;
	}
	
	/**
	 * reads the full content of an FTP stream into a buffer,
	 * turning each EBCDIC newline character into a newline.
	 * @param is stream to read
	 * @return content of the stream
	 */
	public static StringBuffer contentFromFTPStream(InputStream is)
		throws IOException {
		StringBuffer retval = new StringBuffer();
		// ISO-8859-1 maps every byte to the char of the same value, so the check below compares
		// raw byte values. The stream is closed here before submitJob's finally closes it again.
		BufferedReader in = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
		for (int ch = 0; (ch = in.read()) > -1;) {
			if (ch == 21) { //replace this character
				ch = 10; //newline
			}
			retval.append((char)ch);
		}
		in.close();
		return retval;
	}

	/**
	 * Returns the live map shared with MvsextractTask, not a copy; changes made by callers affect
	 * later template processing.
	 */
	public static HashMap<String, JavaEditX> getProcessedTemplates() {
		return _processedTemplates;
	}

	/**
	 * @param processedTemplates The _processedTemplates to set.
	 */
	protected static void setProcessedTemplates(
		HashMap<String, JavaEditX> processedTemplates) {
		_processedTemplates = processedTemplates;
	}

	public Vector<String> getRequiredBuckets() {
		return _requiredBuckets;
	}

	/**
	 * @param requiredBuckets The _requiredBuckets to set.
	 */
	public void setRequiredBuckets(Vector<String> requiredBuckets) {
		_requiredBuckets = requiredBuckets;
	}

	/**
	 * Job names in submission order: Hotfix0 for the maker job, then Hotfix1 onward for the final
	 * jobs. The list is never cleared here, so repeated runs append again.
	 */
	public static final Vector<String> finalJobNames = new Vector<String>();

}
