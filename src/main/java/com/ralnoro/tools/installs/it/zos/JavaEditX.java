/*
 * Expands line-oriented job templates into job text by resolving symbol references and
 * interpreting #-directives. processTemplateSection reads a template from the top, selects the
 * lines of one #BEGIN section and hands each to processLine. processLine resolves [name] (or
 * %name. in sasedtx mode) and {arg} references, then either dispatches on the directive prefix or
 * appends the line to the job buffer. Jump and include directives work by reading ahead through
 * the shared reader or by swapping in another reader, entry and buffer and restoring them
 * afterwards. Symbol tables, the template index and the data-set table are static and loaded once,
 * and main runs the same line processing over a file or data set, splitting the output into
 * members.
 */
package com.ralnoro.tools.installs.it.zos;

import com.ibm.jzos.RcException;
import com.ibm.jzos.RecordReader;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.SchemaUtils;
import com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DSTable;
import com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DatasetType;
import com.ralnoro.tools.installs.it.tasks.ApplySASLicenseTask;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Methods share per-template parse state through these fields: the current line and its number,
 * the reader, the job buffer, and the accumulated targets, keys and products. Any nested
 * processing therefore has to save and restore them itself, as staticInstance and snippetInsert
 * do.
 */
public class JavaEditX {
	protected String _templateName;
	/**
	 * Symbols stored by #SET, #SET4 and the constructors. lookupSymbol consults them after the
	 * static overrides and before the table row, user parameters and defaults.
	 */
	protected HashMap<String, String> _overriddenSymbols;
	protected HashMap<String, Document> _dataTables;
	protected HashMap<String, String> _dataTableKeys;
	/**
	 * Data-set table unmarshalled by the static initializer; processInstances walks its entries in
	 * document order.
	 */
	public static DSTable dsTable;
	/**
	 * Same rows keyed by trimmed MVS2BDSCODE; a later row whose trimmed code repeats an earlier
	 * one replaces it. dirBlocksNeeded and dirBlocksActual write into these shared rows, so their
	 * results persist across every instance.
	 */
	public static HashMap<String, DatasetType> datasetMap;
	/**
	 * Set by main. It switches symbol syntax from [name] to %name., drops lines starting with "#
	 * ", and enables #PASS and #RESUME handling in processLine.
	 */
	protected boolean _sasedtxMode = false;
	/**
	 * True between #PASS and #RESUME in sasedtx mode. Lines in between are appended with only #|
	 * turned into #/, and their symbols are not resolved.
	 */
	protected boolean _passMode = false;
	/**
	 * Labels named by #THEN or #NOTUNIQUE, including those inside untaken conditionals and skipped
	 * lines; target() accepts a bare #label line only if its label is here.
	 */
	protected Set<String> _targets;
	/**
	 * Row chosen by #TABLEFIX or processInstances; lookupSymbol reads its fields when no override
	 * or instance symbol matches.
	 */
	protected DatasetType _tableData;
	/**
	 * Unique-key signatures recorded by #INSTANCEUNIQUEKEY, without duplicates and in first-seen
	 * order. It lives for the object, so keys repeat-check across all instances run on one
	 * template.
	 */
	protected Vector<String> _processedInstances;
	/**
	 * Collected output of INSTANCE sections run on this object. bucketInsert on another template
	 * splices it between this template's PREFIX and SUFFIX output.
	 */
	protected StringBuffer _instanceSummary;
	/**
	 * processLine only ever sets this to true, at an #EXCEPTIONFORMISSINGSYMBOL line. From then on
	 * lookupSymbol throws for an unresolvable name instead of returning an empty string.
	 */
	protected boolean _exceptionForEmptySymbol = false;
	protected BufferedReader _reader;
	/**
	 * Set when a #STATICINSTANCE or #CREATEINSTANCEFROMENTRY line is processed; another template's
	 * bucketInsert uses it to decide whether this bucket contributes any output.
	 */
	protected boolean _evalutedInstancesExist = false;
	/**
	 * Cleared at the start of each section and by every #INSTANCEUNIQUEKEY line, and set by
	 * #CREATEINSTANCEFROMENTRY.
	 */
	protected boolean _lastInstanceQualified = false;
	/**
	 * Body lines of the #FORALL block being run, or null outside one; while it is non-null,
	 * skipToSymbol searches it instead of the reader.
	 */
	protected Vector<String> loopLines = null;
	/**
	 * PRODUCT argument of each qualifying instance, with duplicates kept; tested by
	 * #INSTANCESCONTAINPRODUCT and #INSTANCESMISSINGPRODUCT, so their outcome depends on how many
	 * instances ran before them.
	 */
	protected Vector<String> _qualifiedProducts = new Vector<String>();
	/**
	 * Position in loopLines. skipToSymbol advances it, so a jump inside a loop body makes forAll
	 * continue with the line after the target.
	 */
	protected int loopIndex = 0;
	/**
	 * Output of the current job; replaced at every section start and at every job boundary.
	 */
	protected StringBuffer _jobBuffer = new StringBuffer();
	/**
	 * #JOBINFO text for the current job, stored alongside the job at a job boundary and then
	 * reset.
	 */
	protected StringBuffer _jobDescriptionBuffer = new StringBuffer();
	static protected Logger log = Logger.getLogger(JavaEditX.class.getName());

	// directives
	final static public String BEGIN = "#BEGIN";
	final static public String END = "#END";
	final static public String END_JOB_FORM = "#ENDJOBFORM";
	final static public String JOB_INFO = "#JOBINFO";
	final static public String PREFIX = "PREFIX";
	final static public String SUFFIX = "SUFFIX";
	final static public String INSTANCE = "INSTANCE";
	final static public String INSTANCE_QUALIFIERS = "INSTANCEQUALIFIERS";
	final static public String STATIC_INSTANCES = "STATICINSTANCES";
	/**
	 * #/ opens a comment line and, inside a line, ends the text that directive patterns and plain
	 * output keep. Output turns #| into #/, so a template writes #| to emit a literal #/.
	 */
	final static public String COMMENT = "#/";
	final static public String SYMBOL_CALLS = "#SYMBOLCALLS";
	/**
	 * processLine tests these with startsWith, so a directive that is a prefix of another must be
	 * tested after it. #IFNOTEQ comes before #IFNOT, #IFNOT before #IF, #SET4 before #SET, and the
	 * #END... forms before #END.
	 */
	final static public String IFEQ = "#IFEQ";
	final static public String IF = "#IF";
	final static public String IFNOTEQ = "#IFNOTEQ";
	/**
	 * Unindented, #: hands the rest of the line back to processLine; indented, the whitespace and
	 * #: are stripped before dispatch.
	 */
	final static public String NON_DIRECTIVE = "#:";
	final static public String THEN = "#THEN";
	final static public String IF_NOT = "#IFNOT";
	final static public String SET = "#SET";
	final static public String SET4 = "#SET4";
	final static public String TABLEFIX = "#TABLEFIX";
	final static public String BUCKET_INSERT = "#BUCKETINSERT";
	final static public String JOBBOUNDARY = "#JOBBOUNDARY";
	final static public String INSTANCE_UNIQUE_KEY = "#INSTANCEUNIQUEKEY";
	final static public String STATIC_INSTANCE = "#STATICINSTANCE";
	/**
	 * Optional tail of #INSTANCEUNIQUEKEY naming the label to jump to when the key was recorded
	 * before.
	 */
	final static public String NOT_UNIQUE = "#NOTUNIQUE";
	final static public String CREATE_INSTANCE_FROM_ENTRY = "#CREATEINSTANCEFROMENTRY";
	final static public String FORALL = "#FORALL";
	final static public String END_FORALL = "#ENDFORALL";
	final static public String SNIPPET_INSERT = "#SNIPPETINSERT";
	final static public String INSTANCES_CONTAIN_PRODUCT = "#INSTANCESCONTAINPRODUCT";
	final static public String INSTANCES_MISSING_PRODUCT = "#INSTANCESMISSINGPRODUCT";
	final static public String EXCEPTION_FOR_MISSING_SYMBOL = "#EXCEPTIONFORMISSINGSYMBOL";
	/**
	 * These six directives are recognised and produce nothing; processLine returns on them before
	 * symbol-driven output.
	 */
	final static public String RESTRICT_TO_BASE_ZERO_ALTSKU = "#RESTRICTTOBASEZEROALTSKU";
	final static public String EXCLUDE_BBS_CONTENT = "#EXCLUDEBBSCONTENT";
	final static public String END_RESTRICT_TO_BASE_ZERO_ALTSKU = "#ENDRESTRICTTOBASEZEROALTSKU";
	final static public String END_EXCLUDE_BBS_CONTENT = "#ENDEXCLUDEBBSCONTENT";
	final static public String PROMOTE_PROCESSING = "#PROMOTEPROCESSING";
	final static public String END_PROMOTE_PROCESSING = "#ENDPROMOTEPROCESSING";
	final static public String PROCESS_INSTANCES = "#PROCESSINSTANCES";
	/**
	 * #PASS and #RESUME take effect only in sasedtx mode; in template mode they would reach
	 * target() as unknown labels.
	 */
	final static public String PASS = "#PASS";
	final static public String RESUME = "#RESUME";
	final static public String DIRBLOCKSNEEDED = "#DIRBLOCKSNEEDED";
	final static public String DIRBLOCKSACTUAL = "#DIRBLOCKSACTUAL";
	
	/**
	 * In main either prefix starts a new output member, named by the text after the first '='.
	 */
	final static public String ADDNAME = "%/ADDNAME.";
	final static public String ADD_NAME = "./ ADD NAME";

	/**
	 * Loaded from SymbolDefaults.properties, plus DATETIMEPFX and OSTEMPDIR; the last source
	 * lookupSymbol tries.
	 */
	final static public Properties defaults = new Properties();
	/**
	 * Filled from SymbolOverride.properties when present and, under main, from three more files.
	 * lookupSymbol tries these before every other source except table shorthand, and #SYMBOLCALLS
	 * accepts names found here.
	 */
	final static public Properties overrides = new Properties();
	/**
	 * The templates of the template folder by identifier: "BucketDefXXCopyOut" gives
	 * "BucketDefXXCopyOut.txt" (the maintenance tool's #BUCKETINSERT lines name them so).
	 */
	final static public Map<String, String> TEMPLATE_FILES = new HashMap<String, String>();
	/**
	 * Counts #BUCKETINSERT lines, whether executed or skipped by a jump. The count is appended to
	 * the bucket identifier, so the first insert looks up name0 and the next name1, matching
	 * position in the template rather than the branch taken.
	 */
	protected int bucketInsertCount = 0;
	
	/**
	 * Messages in the current locale; EN_BUNDLE gives the English text passed alongside each one.
	 */
	protected static SSNResource BUNDLE = new SSNResource(JavaEditX.class);
	protected static SSNResource EN_BUNDLE = SSNResource.EnglishResource(JavaEditX.class);

	/**
	 * Completed job texts, with the matching job descriptions at the same index in
	 * _jobDescriptions.
	 */
	protected Vector<String> _jobs;
	protected Vector<String> _jobDescriptions;
	/**
	 * Current line. Handlers read it directly, and conditionals overwrite it with their guarded
	 * tail before recursing into processLine.
	 */
	protected String line;
	/**
	 * Position in the template reader; skipToSymbol and forAll recompute it while jumping or
	 * looping.
	 */
	protected int lineNumber;
	/**
	 * DOM element of the instance being processed; #FORALL iterates its descendant entry elements.
	 */
	protected Element _currentEntry;

	static {
		// list() returns null for a missing or unreadable folder, and the null check then leaves
		// the index empty instead of failing.
		String[] templates = new File(MvsextractTask.getTemplateLoc()).list();
		for (int i = 0; templates != null && i < templates.length; i++) {
			if (templates[i].endsWith(".txt")) {
				TEMPLATE_FILES.put(templates[i].substring(0, templates[i].length() - 4), templates[i]);
			}
		}
		// The defaults file is required: a FileNotFoundException aborts class initialisation. The
		// overrides file is read only if it exists.
		File defaultsFile = new File(MvsextractTask.getTemplateLoc(), "SymbolDefaults.properties");
        File overridesFile = new File(MvsextractTask.getTemplateLoc(), "SymbolOverride.properties");
		InputStream is = null;
		try {
			is = new FileInputStream(defaultsFile);
			if (is != null) {
				try {
					defaults.load(is);
					is.close();
				} catch (IOException e) {
					throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, BUNDLE.messageString("JavaEditX.SetupError"),
								EN_BUNDLE.messageString("JavaEditX.SetupError"), e);
				}
			}
			
			// Both property sets are also passed to log4j, so any log4j keys they contain
			// configure logging.
			PropertyConfigurator.configure(defaults);
			GregorianCalendar now = new GregorianCalendar();
			// Day of year without padding followed by HHmmssSSS: day 45 at 09:05:03.007 gives
			// 45090503007.
			String datePart = String.valueOf(now.get(Calendar.DAY_OF_YEAR));
			String DATE_FORMAT = "HHmmssSSS";
	        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	        datePart += sdf.format(now.getTime());
			defaults.setProperty("DATETIMEPFX",datePart);
	        defaults.setProperty("OSTEMPDIR", System.getProperty("java.io.tmpdir"));
	        // Overrides load after defaults are complete; keys may appear in both, and
	        // lookupSymbol prefers overrides.
	        if (overridesFile.exists()) {
		        is = new FileInputStream(overridesFile);
				if (is != null) {
					try {
						overrides.load(is);
					} catch (IOException e) {
						throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, BUNDLE.messageString("JavaEditX.SetupError"),
									EN_BUNDLE.messageString("JavaEditX.SetupError"), e);
					}
				}
				
				PropertyConfigurator.configure(overrides);
				log.info("overrides set to:");
				Enumeration<Object> overridesEnum = overrides.keys();
				while (overridesEnum.hasMoreElements()) {
					String key = (String) overridesEnum.nextElement();
					log.info(key + "=>" + overrides.get(key));
				}
	        }
		} catch (FileNotFoundException e) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, BUNDLE.messageString("JavaEditX.SetupError"),
					EN_BUNDLE.messageString("JavaEditX.SetupError"), e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, BUNDLE.messageString("JavaEditX.SetupError"),
						EN_BUNDLE.messageString("JavaEditX.SetupError"), e);
			}
		}
		
		//read dataset metadata
		File mvsDSDataTable = new File(MvsextractTask.getTemplateLoc(),
				"MVSDSDataTable.xml");

		// Exceptions thrown in this static block surface as ExceptionInInitializerError, and the
		// class stays unusable for the rest of the JVM run.
		try {
			log.debug("unmarshalling dataset metadata:  " + mvsDSDataTable);
			dsTable = SchemaUtils.unmarshal(mvsDSDataTable, DSTable.class);
			datasetMap = new HashMap<String,DatasetType>();
			for (DatasetType ds : dsTable.getDataset()) {
				// Codes are trimmed here, so lookups by code must use trimmed values too.
				datasetMap.put(ds.getMVS2BDSCODE().trim(), ds);
			}
		} catch (JAXBException e) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, BUNDLE.messageString("JavaEditX.SetupError"),
					EN_BUNDLE.messageString("JavaEditX.SetupError"), e);
		}
	}

	/**
	 * Constructor for JavaEditX.
	 */
	public JavaEditX() {
		// Fresh collections per instance: targets, processed keys, instance summary and jobs never
		// leak between templates. Storing an unset system property puts a null value, which
		// lookupSymbol treats as absent.
		setInstanceSummary(new StringBuffer());
		setTargets(new HashSet<String>());
		setProcessedInstances(new Vector<String>());
		setJobs(new Vector<String>());
		setJobDescriptions(new Vector<String>());
		setOverriddenSymbols(new HashMap<String, String>());
		getOverriddenSymbols().put("SASHOME", System.getProperty("SASHome"));
	}
	
	/**
	 * Constructor for JavaEditX.
	 */
	public JavaEditX(String templateName) {
		this();
		setTemplateName(templateName);
		/*
	     * Split the setinit location across three symbols unless this is
	     * a hotfix or an update.
	     */
		if (!MvsextractTask.isHotfix() && !MvsextractTask.UserParams.get("UPDATEMODE").equals("TRUE")) {
			// Worked split for a 50-character path: length/3 is 16, giving characters 0–16, 16–32
			// and 32–50, the last piece taking the remainder.
			String setinitLoc = ApplySASLicenseTask.extractLicenseSetinit().getAbsolutePath();
			int length = setinitLoc.length();
			getOverriddenSymbols().put("SETINIT_LOCATION1", setinitLoc.substring(0, length / 3));
			getOverriddenSymbols().put("SETINIT_LOCATION2", setinitLoc.substring(length / 3, (length / 3) * 2));
			getOverriddenSymbols().put("SETINIT_LOCATION3", setinitLoc.substring((length / 3) * 2, length));
		}

		// Runs the DEFS section at construction so its #SET lines fill the instance symbols before
		// any other section. Its output is discarded because each later section starts a new job
		// buffer.
		processTemplateSection("DEFS", null, null);
	}

	/**
	 * <p>Entry point for use from a static context.</p> 
	 * @param args
	 * <p><b>Command Line Args</b></p>
	 * <p>args[0] --- filename or MVS dataset name to be processed</p>
	 * <p>args[1] --- directory or MVS dataset to write output to</p>
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception {
        String inputLine = "";
        String inputFileName = null;
        String outputFileName = null;
        boolean pdsout = false;
        
        MvsextractTask.setupLoggingForMain();
		
		// Input and output are both required; extra arguments are not used but still fail the
		// empty-string check below.
		if (args.length < 2) {
			String msg = String.format("The argument list was either incomplete or invalid: %s", (Object[])args);
			log.error(msg);
			throw new IllegalArgumentException(msg);
		}
		
		// Check for empty strings
		for (int i = 0; i < args.length; ++i) {
			if (args[i].length() == 0) {
				String msg = String.format("The argument list was either incomplete or invalid: %s", (Object[])args);
				log.error(msg);
				throw new IllegalArgumentException(msg);
			}
		}
	        
        inputFileName = args[0];
        outputFileName = args[1];
        
        validateArguments(inputFileName, outputFileName);

        log.info("Processing file " + inputFileName + " with output to " + outputFileName );

        // An output name starting with //' is a data set receiving members; anything else is a
        // directory receiving one file per member.
        if (outputFileName.startsWith("//'")) { pdsout = true; }
        
        
		String props = null;
		try {
			// install.properties goes to the task, then three files are layered into the static
			// overrides; each load replaces keys from earlier loads. A missing file becomes an
			// InstallException naming the path held in props, while other read errors propagate
			// from main.
			props = System.getProperty("SASHome") + "/install.properties";
			InputStream propsInput = new FileInputStream(new File(props));
			 // set into MvsextractTask
		    Properties installProps = new Properties();
		    installProps.load(propsInput);
		    propsInput.close();
		    MvsextractTask.setInstallProperties(installProps);
		    
			props = System.getProperty("SASHome") + "/InstallMisc/OVRPCFE.txt";
			propsInput = new FileInputStream(new File(props));
			overrides.load(propsInput);  // add to symbol table
			propsInput.close();
		    
			props = System.getProperty("SASHome") + "/InstallMisc/PRDMIT.txt";
			propsInput = new FileInputStream(new File(props));
			overrides.load(propsInput);  // add to symbol table
			propsInput.close();
			
			props = System.getProperty("SASHome") + "/InstallMisc/SYMLIST.txt";
			propsInput = new FileInputStream(new File(props));
			overrides.load(propsInput);  // add to symbol table
			propsInput.close();
			
			log.debug("overrides set to:");
			Enumeration<Object> overridesEnum = overrides.keys();
			while (overridesEnum.hasMoreElements()) {
				String key = (String) overridesEnum.nextElement();
				log.debug(key + "=>" + overrides.get(key));
			}
        } catch (FileNotFoundException ex) {
        	throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, BUNDLE.messageString("JavaEditX.PropertyLoadFailure", props),
        			EN_BUNDLE.messageString("JavaEditX.PropertyLoadFailure", props), ex);
        }
        
        // The no-argument constructor is used, so no template name is set and no DEFS section
        // runs; sasedtx mode switches symbols to the %name. form.
        JavaEditX editx=new JavaEditX();
        editx.setSasedtxMode(true);
        editx.setJobBuffer(new StringBuffer());
		
        InputStream is = null;
        // Lines before the first ADDNAME line are written to a member named DUMMY.
        String memberName="DUMMY";
        String content = null;
        try {
        	String datasetName;
        	
        	// Both paths install the reader on editx and return the stream that the finally block
        	// closes; a data set is first copied to a temporary file.
        	if (inputFileName.startsWith("//'")) {
        		is = editx.setupReaderForMVSDataset(inputFileName);
        	} else {
        		is = editx.setupReaderForFile(inputFileName);
        	}
        	
	        inputLine = "";
	        int inputLineNumber = 0;
	        try {
		        inputLine = editx.getReader().readLine();
	
		        while (inputLine != null) {
		        	++inputLineNumber;
		            // An ADDNAME line flushes buffered text to the previous member and starts a
		            // new one; an empty buffer writes nothing, so two consecutive ADDNAME lines
		            // produce no empty member.
		            if (inputLine.startsWith(ADDNAME) || inputLine.startsWith(ADD_NAME)) {
		            	
		                if (editx.getJobBuffer().length() > 0  )  {
		                    content = editx.getJobBuffer().toString();
		                    
		                    if (pdsout) {
		                    	datasetName = getDatasetName(outputFileName);
			                    MvsextractTask.writeTextToDatasetMember(content, datasetName, memberName, false);
		                    } else {
		                    	editx.writeBufferToFile(content, outputFileName, memberName);
		                    }
		                                    
		                    // reset buffer
		                    editx.setJobBuffer(new StringBuffer());
		                }
		
		                // Everything after the first '=' trimmed: './ ADD NAME=ABC ' gives ABC.
		                // With no '=', indexOf returns -1, so s is 0 and the whole line becomes
		                // the name.
		                int s = inputLine.indexOf("=") + 1;
		                int e = inputLine.length();
		                memberName = inputLine.substring(s, e).trim();
		                log.info("memberName is now " + memberName);
		                
		            } else {
		            	// No instance arguments are passed, so {arg} references in the input are
		            	// left as written.
		            	editx.line=inputLine;
		            	editx.processLine(null);
		            }
		            inputLine = editx.getReader().readLine();
		        }
	        } catch (IOException e) {
	        	throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, BUNDLE.messageString("JavaEditX.FileReadFailure", inputFileName, Integer.valueOf(inputLineNumber)),
	        			EN_BUNDLE.messageString("JavaEditX.FileReadFailure", inputFileName, Integer.valueOf(inputLineNumber)), e);
	        }
	        // The final member is written after the loop even when its buffer is empty.
	        content = editx.getJobBuffer().toString();

	        if (pdsout) {
	        	datasetName = getDatasetName(outputFileName);
	            MvsextractTask.writeTextToDatasetMember(content, datasetName, memberName, false);
	        } else {
	        	editx.writeBufferToFile(content,outputFileName,memberName);
	        }
        } finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, BUNDLE.messageString("JavaEditX.FileCloseFailure", inputFileName),
						EN_BUNDLE.messageString("JavaEditX.FileCloseFailure", inputFileName), e);
			}
        }
	}
	
	/**
	 * For input, a data-set name keeps its quotes after the leading // and must exist; otherwise
	 * the local path must exist. Output must be an existing data set without a (member) part, or
	 * an existing directory.
	 */
	private static void validateArguments(String inFileName, String outFileName) {
		if (inFileName.startsWith("//'")) {
			String datasetName = inFileName.substring(2);
			
			if ( ! MvsextractTask.datasetExists(datasetName) ) {
				throw new IllegalArgumentException("Input data set '" + datasetName + "' was not found.");
			}
		} else {
			File inFile = new File(inFileName);
			
			if ( !inFile.exists() ) {
				throw new IllegalArgumentException("Input file '" + inFileName + "' was not found.");
			}
		}

		if (outFileName.startsWith("//'")) {
			
			String datasetName = getDatasetName(outFileName);
			
			if ( datasetName.contains("(") && datasetName.endsWith(")") ) {
				throw new IllegalArgumentException(
					"Output data set '" + datasetName + "' specifies a PDS " +
					"member name. A member name is not allowed."
				);
			}

			if ( ! MvsextractTask.datasetExists(datasetName)) {
				throw new IllegalArgumentException("Output dataset '" + datasetName + "' was not found.");
			}
		} else {
			File outFile = new File(outFileName);
			
			if ( !outFile.exists() ) {
				throw new IllegalArgumentException("Output directory '" + outFileName + "' was not found.");
			}
			if ( !outFile.isDirectory() ) {
				throw new IllegalArgumentException("Output path '" + outFileName + "' is not a directory.");
			}
		}
	}

	/**
	 * Text between the first and last single quote: //'USER.JCL' gives USER.JCL.
	 */
	private static String getDatasetName(String outputFileName) {
		int start = outputFileName.indexOf("'") + 1;
		int end = outputFileName.lastIndexOf("'");
		
		return outputFileName.substring(start, end);
	}

	/**
	 * Writes in the platform default charset and replaces any existing file of that name in the
	 * directory. Close runs in the try and again in finally, and closing an already closed writer
	 * has no effect.
	 */
	public void writeBufferToFile(String buffer, String dirName, String fileName) {
		String output = dirName + File.separator + fileName;
		File of = new File(output);
		
		log.info("writing current content to " + of.getAbsolutePath());
		
	    BufferedWriter out = null;
	    try {
		    try {
			    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(of)));
		    	out.write(buffer);
		    	out.close();
		    } catch (Exception e) {
				throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, BUNDLE.messageString("JavaEditX.FileWriteFailure", of.getAbsolutePath()),
						EN_BUNDLE.messageString("JavaEditX.FileWriteFailure", of.getAbsolutePath()), e);
		    }
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, BUNDLE.messageString("JavaEditX.FileCloseFailure", of.getAbsolutePath()),
						EN_BUNDLE.messageString("JavaEditX.FileCloseFailure", of.getAbsolutePath()), e);
			}
		}
	}

	/**
	 * Resolves the name against the template folder and installs a new reader, replacing the
	 * current one without closing it. The caller gets the raw stream to close and must save and
	 * restore the previous reader if nested.
	 */
	public InputStream setupReaderForTemplate(String templateName) {
	    InputStream retval = null;
		try {
			retval = new FileInputStream(
			        new File(MvsextractTask.getTemplateLoc(), templateName));
			InputStreamReader isr = new InputStreamReader(retval);
			setReader(new BufferedReader(isr));
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, BUNDLE.messageString("JavaEditX.TemplateLoadingError", templateName),
					EN_BUNDLE.messageString("JavaEditX.TemplateLoadingError", templateName), e);
		}
	    return retval;
	}//end setupReaderForTemplate

	/**
	 * Same as setupReaderForTemplate, but the name is an ordinary path.
	 */
	public InputStream setupReaderForFile(String fileName) {
	       InputStream retval = null;
	        try {
	            retval = new FileInputStream(
	                            new File(fileName));
	            InputStreamReader isr = new InputStreamReader(retval);
	            setReader(new BufferedReader(isr));
	        } catch (Exception e) {
	            throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, BUNDLE.messageString("JavaEditX.TemplateLoadingError", fileName),
						EN_BUNDLE.messageString("JavaEditX.TemplateLoadingError", fileName), e);
	        }
	    return retval;
	}//end setupReaderForFile

	/**
	 * Copies the data set with /bin/cp into a temp file removed at JVM exit, then reads that file.
	 * A non-zero exit code or any exception is reported as a creation failure naming the temp
	 * file, or the data set when no temp file was made.
	 */
	public InputStream setupReaderForMVSDataset(String datasetName) {
		File tempFile = null;
		boolean failure = false;
		Exception exception = null;

		try {
			// Create a temp file that is deleted on exit.
			tempFile = File.createTempFile("datasetReadTempFile", ".txt");
			tempFile.deleteOnExit();

			log.info("copying content to " + tempFile.getAbsolutePath() + " for read access");
			String[] cmdArray = { "/bin/cp", datasetName, tempFile.getAbsolutePath() };

			Process p = Runtime.getRuntime().exec(cmdArray, null, null);
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
	        BufferedReader error = new BufferedReader(new InputStreamReader(p.getErrorStream()));
	        
			log.info("about to run /bin/cp \"" + datasetName + "\"" + tempFile.getAbsolutePath());
			int retval = p.waitFor();

			if (retval != 0) {
				failure = true;
			}

			String line;
			
			log.info("====================output streams begin=====================");
			while ((line = input.readLine()) != null) {
				log.info("stdout:" + line);
			}
			while ((line = error.readLine()) != null) {
				log.info("stderr:" + line);
			}
			log.info("====================output streams end=====================");

		}
		catch (Exception e) {
			failure = true;
			exception = e;
		}
		
		if (failure) {
			String path = tempFile != null ? tempFile.getAbsolutePath() : datasetName;
			throw new InstallException(
					InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
					null,
					BUNDLE.messageString("JavaEditX.FileCreationFailure", path),
					EN_BUNDLE.messageString("JavaEditX.FileCreationFailure", path),
					exception
			);
		}
		
		return setupReaderForFile(tempFile.getAbsolutePath());
	}

	/**
	 * Reopens the template from its first line on every call. With a null section every non-#BEGIN
	 * line is processed; otherwise lines are skipped up to #BEGIN<name> followed by a word
	 * boundary, and the next #BEGIN line ends the section. Returns this section's buffer.
	 */
	public StringBuffer processTemplateSection(String sectionSymbol, HashMap<String, String> args, Element entry) {
		// Reset per section, so a section sees only its own #CREATEINSTANCEFROMENTRY.
		setLastInstanceQualified(false);
		
		log.info("processing " + sectionSymbol + " of " + getTemplateName()
				+ " with args " + args);
		setCurrentEntry(entry);
		// A fresh buffer makes the returned value hold only this section's output; callers keeping
		// an older buffer must restore it themselves.
		setJobBuffer(new StringBuffer());
	    InputStream is = null;
		try {
		    is = setupReaderForTemplate(getTemplateName());

		    line = "";
		    boolean processingStarted = sectionSymbol == null;
		    lineNumber = 0;
		
		    while (line != null) {
		    	try {
		    		line = getReader().readLine();
		            lineNumber++;
		
		            if (line == null) {
		            	break;
		            }
		    	} catch (IOException e) {
		    		String templateName = getTemplateName();
		    		Integer lineNumberValue = Integer.valueOf(lineNumber);
		            throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null,
		            		BUNDLE.messageString("JavaEditX.FileReadFailure", templateName, lineNumberValue),
		            		EN_BUNDLE.messageString("JavaEditX.FileReadFailure", templateName, lineNumberValue), e);
		
		        }
		        if (sectionSymbol != null) {
		        	if (!processingStarted) {
		        		if (line.startsWith(BEGIN + sectionSymbol)) {
		        			// The word boundary keeps #BEGININSTANCEQUALIFIERS from starting
		        			// section INSTANCE, though both lines start with #BEGININSTANCE.
		        			Pattern p = Pattern.compile(BEGIN + sectionSymbol +"\\b.*");
	    					Matcher m = p.matcher(line);
	    					
		        			if (m.matches()) {
		        				processingStarted = true;
		        				
		        				log.info("skipped lines 1 - " + lineNumber + " in search of " + BEGIN + sectionSymbol + ".  Begin " + sectionSymbol + " processing for " + getTemplateName());
		        			}
		        		}
		        	} else if (line.startsWith(BEGIN)){ // the next section ends this one
		        		log.info("end " + sectionSymbol + " processing for " + getTemplateName());
			            // INSTANCE and STATICINSTANCE output ended by a following #BEGIN is added
			            // to the summary; at end of file, only INSTANCE output is added.
			            if (sectionSymbol != null && (sectionSymbol.equals(INSTANCE) || sectionSymbol.equals(STATIC_INSTANCE))) {
			                getInstanceSummary().append(getJobBuffer());
			            }
			            return getJobBuffer();
		            } else if (processLine(args)) {
	        			return getJobBuffer();
	        		}
		        } else if (line.startsWith(BEGIN)) {
		        	continue;
				} else if (processLine(args)) {
	        		return getJobBuffer();
		        }
		        
		    } // end while
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, BUNDLE.messageString("JavaEditX.FileCloseFailure", getTemplateName()),
						EN_BUNDLE.messageString("JavaEditX.FileCloseFailure", getTemplateName()), e);
			}
		}
		
		if (sectionSymbol != null && sectionSymbol.equals(INSTANCE)) {
			getInstanceSummary().append(getJobBuffer());
		}
		return getJobBuffer();
	}
	
	/**
	 * Each semicolon-separated name before any #/ must exist in UserParams or the static
	 * overrides; instance symbols and defaults do not count. '#SYMBOLCALLS A;B #/ note' checks A
	 * and B.
	 */
	public boolean symbolCalls() {
		Pattern p = Pattern.compile(SYMBOL_CALLS + "\\s*(.*?)(?=" + COMMENT + "|\\z).*");
		Matcher m = p.matcher(line);

		if (m.matches()) {
			String list = m.group(1).trim();
			Vector<String> requiredParams = new Vector<String>(Arrays.asList(list.split(";")));

			for (String requiredParam : requiredParams) {
				if (MvsextractTask.UserParams.get(requiredParam) == null && overrides.get(requiredParam) == null) {
					throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, BUNDLE.messageString("JavaEditX.InsufficientParams", requiredParam),
							EN_BUNDLE.messageString("JavaEditX.InsufficientParams", requiredParam), null);
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Registers the label, then skips forward through the reader or the loop body to the next line
	 * starting with #label; skipped lines are not processed, but any #THEN among them still
	 * registers its label.
	 */
	public boolean then() {
		Pattern p = Pattern.compile(THEN + "\\s*(.*?)(?=" + COMMENT + "|\\z).*");
		Matcher m = p.matcher(line);

		if (m.matches()) {
			String target = m.group(1).trim();
			getTargets().add(target);
		
			log.info("unconditional jump to symbol:  " + target);
			lineNumber = skipToSymbol(target);
		} 
		
		return false;
	}
	
	/**
	 * Called for an untaken conditional, so a #THEN inside it still registers its label; otherwise
	 * the label line, reached later in sequence, would be rejected by target() as unknown.
	 */
	public void evaluateForTargets (String snippet) {
		Pattern p = Pattern.compile("\\s*" + THEN + "\\s*(.*?)(?=" + COMMENT + "|\\z).*");
		Matcher m = p.matcher(snippet);
		
		if (m.matches()) {
			String target = m.group(1).trim();
			getTargets().add(target);
		} 
	}
	
	/**
	 * Two tokens free of spaces and #, already symbol-resolved, then the guarded line: '#IFEQ YES
	 * YES #THEN DONE' runs '#THEN DONE'. Tokens may be empty, so a symbol resolving to nothing
	 * shifts the operands: '#IFEQ  YES #THEN L' compares YES with an empty token and does not
	 * jump.
	 */
	public boolean ifEq() {
		Pattern p = Pattern.compile(IFEQ + "\\s*([[^#]&&[\\S]]*)\\s*([[^#]&&[\\S]]*)\\s*(.*?)");
		Matcher m = p.matcher(line);

		if (m.matches()) {
			String evaluationLine = m.group(3).trim();

			if (m.group(1).equals(m.group(2))) {
				line = evaluationLine;
				// The guarded line is processed as a line of its own; symbols and arguments were
				// resolved with the outer line, so passing null arguments loses nothing.
				return processLine(null);
			} else {
				log.info("terms unequal.  Not evaluating " + evaluationLine);
				evaluateForTargets(evaluationLine);
			}
		} else {
			return false;
		}
		
		return false;
	}

	/**
	 * Mirror of ifEq: the guarded line runs when the two resolved tokens differ.
	 */
	public boolean ifNotEq() {
		Pattern p = Pattern.compile(IFNOTEQ + "\\s*([[^#]&&[\\S]]*)\\s*([[^#]&&[\\S]]*)\\s*(.*?)");
		Matcher m = p.matcher(line);
		
		if (m.matches()) {
			String evaluationLine = m.group(3).trim();

			if (!m.group(1).equals(m.group(2))) {
				line = evaluationLine;
				return processLine(null);
			} else {
				log.info("terms equal.  Not evaluating " + evaluationLine);
				evaluateForTargets(evaluationLine);
			}
		} else {
			return false;
		}
		
		return false;
	}

	/**
	 * Runs the guarded line when the token is empty: '#IFNOT [OPT] #THEN SKIP' jumps only when OPT
	 * resolves to nothing.
	 */
	public boolean ifNot() {
		Pattern p = Pattern.compile(IF_NOT + "\\s*([[^#]&&[\\S]]*)\\s*(.*?)");
		Matcher m = p.matcher(line);
		
		if (m.matches()) {
			String evaluationLine = m.group(2).trim();

			if (m.group(1).length() == 0) {
				line = evaluationLine;
				return processLine(null);
			} else {
				log.info("term exists.  Not evaluating " + evaluationLine);
				evaluateForTargets(evaluationLine);
			}
		} else {
			return false;
		}
		
		return false;
	}

	/**
	 * Runs the guarded line when the token is non-empty, the opposite of ifNot.
	 */
	public boolean ifStatement() {
		Pattern p = Pattern.compile(IF + "\\s*([[^#]&&[\\S]]*)\\s*(.*?)");
		Matcher m = p.matcher(line);

		if (m.matches()) {
			String evaluationLine = m.group(2).trim();

			if (m.group(1).length() > 0) {
				line = evaluationLine;
				return processLine(null);
			} else {
				log.info("term exists.  Not evaluating " + evaluationLine);
				evaluateForTargets(evaluationLine);
			}
		} else {
			return false;
		}

		return false;
	}
	
	/**
	 * Appends the text up to any #/ as one description line of the current job.
	 */
	public boolean jobInfo() {
		Pattern p = Pattern.compile(JOB_INFO + "\\s*?(.*?)(?=" + COMMENT + "|\\z).*");
		Matcher m = p.matcher(line);
		
		if (m.matches()) {
			getJobDescriptionBuffer().append(m.group(1).trim() + "\n");
		}
		
		return false;
	}
	
	/**
	 * '#SET [KEY] value'. processLine leaves #SET lines unresolved so the bracketed key stays
	 * literal; the value loses one pair of outer quotes and is then resolved. With USER=ME, '#SET
	 * [HLQ] "[USER].LIB"' stores ME.LIB. A line without a bracketed key throws.
	 */
	public boolean set(HashMap<String, String> args) {
		Pattern p = Pattern.compile(SET + "\\s*\\[([^\\]]*)\\]\\s*(.*?)(?=" + COMMENT + "|\\z).*");
		Matcher m = p.matcher(line);

		if (m.matches() && m.groupCount() > 1) {
			String key = m.group(1);
			String value = m.group(2).trim();

			// strip single or double quotes, if present
			if ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'"))) {
				value = value.substring(1, value.length() - 1);
			}
			// Resolved at definition time, so later changes to the referenced symbols do not
			// affect the stored value.
			value = resolveSymbols(value, args);

			log.info("adding " + key + "=" + value + " to overriddenSymbols");
			getOverriddenSymbols().put(key, value);
		} else {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
					BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()),
					"Improper parameters for " + SET + " while evaluating\n" + getTemplateName() + "\nline " + lineNumber + ":  " + line, null);
		}

		return false;
	}

	/**
	 * Stores the text between the first two slashes under the key #4, so the value itself cannot
	 * contain a slash: '#SET4 /ABC/' stores ABC.
	 */
	public boolean set4(HashMap<String, String> args) {
		Pattern p = Pattern.compile(SET4 + "\\s*/([^/]*)/.*");
		Matcher m = p.matcher(line);
		
		if (m.matches()) {
			String key = "#4";
			String value = m.group(1);
			
			// strip single or double quotes, if present
			if ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'"))) {
				value = value.substring(1, value.length() - 1);
			}
			value = resolveSymbols(value, args);

			log.info("adding " + key + "=" + value + " to overriddenSymbols");
			getOverriddenSymbols().put(key, value);
		} else {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
					BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()),
					"Improper parameters for " + SET4 + " while evaluating\n" + getTemplateName() + "\nline " + lineNumber + ":  " + line, null);
		}
		
		return false;
	}
	
	/**
	 * Selects the data-set row whose trimmed code equals the first token, after quote stripping,
	 * as the row for later symbol lookups; an unknown code throws.
	 */
	public boolean tablefix() {
		Pattern p = Pattern.compile(TABLEFIX + "\\s*(\\S*)\\s*(.*?)(?=" + COMMENT + "|\\z).*");
		Matcher m = p.matcher(line);
		String twoByteCode = null;
	
		if (m.matches()) {
			twoByteCode = m.group(1).trim();
		
			// strip single or double quotes, if present
			if ((twoByteCode.startsWith("\"") && twoByteCode.endsWith("\"")) 
			 || (twoByteCode.startsWith("'") && twoByteCode.endsWith("'"))) {
				twoByteCode = twoByteCode.substring(1, twoByteCode.length() - 1);
			}
			
	        if (datasetMap.containsKey(twoByteCode)) {
	        	setTableData(datasetMap.get(twoByteCode));
	         } else {
	      		throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
						BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()),
						"Improper Two Byte Code for " + TABLEFIX + " while evaluating\n" + getTemplateName() + "\nline " + lineNumber + ":  " + line, null);
			}
		} 
		
		return false;
	}
	
	/**
	 * Opens a table for shorthandTablefixValue, keyed by one of its columns. The one table there
	 * is, the data-set table (&lt;MVSDSDATATABLE&gt;, MVSDSDataTable.xml), is loaded keyed by
	 * MVS2BDSCODE; any other table or key is a template error.
	 */
	public void openTableWithKey(String table, String key) {
		if (!"<MVSDSDATATABLE>".equalsIgnoreCase(table) || !"MVS2BDSCODE".equalsIgnoreCase(key)) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), table + " " + key, getTemplateName()),
					"Unknown table " + table + " or key " + key, null);
		}
	}

	/**
	 * 'CODE:FIELD', brackets optional, reads field FIELD of the row with code CODE; lookupSymbol
	 * calls it only for names with exactly one colon.
	 */
	public String shorthandTablefixValue(String symbol) {

		if (symbol.startsWith("[") && symbol.endsWith("]")) {
			symbol = symbol.substring(1, symbol.length() - 1);
		}

		String[] parts = symbol.split(":");

		com.ralnoro.tools.installs.it.schema.mvsdsdata.DatasetType ds = (com.ralnoro.tools.installs.it.schema.mvsdsdata.DatasetType) datasetMap.get(parts[0]);
		return (DatasetHelper.getValue(ds, parts[1]));

	}
	
	/**
	 * Space-separated terms are ANDed; a term containing || is a group needing one matching
	 * alternative; each term is FIELD:VALUE. With the fixed line, a row qualifies when NOSAL is X
	 * and DATASETTYPE is PDS or PDSE, and each qualifying row in table order becomes the table row
	 * for one INSTANCE run.
	 */
	public boolean processInstances() {
		Pattern p = Pattern.compile(PROCESS_INSTANCES + "\\s+" +"(\\S*)\\s+(.*)");
		// the selection conditions are fixed here rather than taken from the template line
		String line="#PROCESSINSTANCES MVSDSDataTable.xml NOSAL:X DATASETTYPE:PDS||DATASETTYPE:PDSE";
		Matcher m = p.matcher(line);

		if (m.matches()) {
			String condition=m.group(2);
			// group(1), the file name, is not used; only the conditions after it are split.
			String pieces[] = condition.split("\\s");
			Vector<Vector<String>> allOrPieces = new Vector<Vector<String>>();
			Vector<String> andPieces = new Vector<String>();
			for (int i = 0; i < pieces.length; i++) {
				String piece=pieces[i];
				if (piece.contains("||")) {
					Vector<String> localOrPieces = new Vector<String> (Arrays.asList(piece.split("\\|\\|")));
					allOrPieces.add(localOrPieces);
				} else {
					andPieces.add(piece);
				}
			}
			
			for (DatasetType ds: dsTable.getDataset()) {
				boolean allAttributesPassed=true;
				for (String andPiece : andPieces) {
					String keyValue[]=andPiece.split(":");
					// AND terms compare against the untrimmed field value, while OR alternatives
					// compare against the trimmed field value.
					if (!(keyValue[1].equals(DatasetHelper.getValue((com.ralnoro.tools.installs.it.schema.mvsdsdata.DatasetType) ds, keyValue[0])))) {
						allAttributesPassed=false;
						break;
					}
				}
				if (allAttributesPassed) {
					for (Vector<String> orPieces : allOrPieces) {
						boolean anythingPassed=false;
						for (String orPiece : orPieces) {
							orPiece=orPiece.trim();
							String keyValue[]=orPiece.split(":");
							if (keyValue[1].equals(DatasetHelper.getValue((com.ralnoro.tools.installs.it.schema.mvsdsdata.DatasetType) ds, keyValue[0]).trim())) {
								anythingPassed=true;
								break;
							}
						}
						if (!anythingPassed) {
							allAttributesPassed=false;
							break;
						}
					}
				}
				if (allAttributesPassed) {
					// The table row stays set to the last qualifying row after the loop.
					setTableData(ds);
					staticInstance("");
				}	
			}
		} else {
      		throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
					BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()),
					EN_BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()), null);
		}
		
		return false;
	}

	/**
	 * The parameters after #STATICINSTANCE are required; a bare #STATICINSTANCE throws a format
	 * error.
	 */
	public boolean staticInstance() {
		Pattern p = Pattern.compile(STATIC_INSTANCE + "\\s+(.*)");
		Matcher m = p.matcher(line);
		String params = null;
		
		if (m.matches()) {
			params = m.group(1).trim();
			return staticInstance(params);
		} else {
      		throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
					BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()),
					EN_BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()), null);
		}

	}

	/**
	 * Runs the INSTANCE section with the parsed parameters as {arg} values, then restores reader,
	 * entry and buffer, which processTemplateSection replaces. The instance output therefore
	 * reaches only the instance summary, not the caller's buffer.
	 */
	public boolean staticInstance(String paramString) {
		BufferedReader reader = getReader();
		Element entry = getCurrentEntry();
		StringBuffer jobBuffer = getJobBuffer();
		String[] params = paramString.split(";");
		HashMap<String,String> instanceParams = new HashMap<String,String>();
		
		for (int i = 0; i < params.length; i++)
		{
			// 'PRODUCT=BASE;MODE' gives {PRODUCT}=BASE; MODE has no '=' and 'A=B=C' splits into
			// three parts, so both are dropped. An empty string yields no parameters.
			String[] keyValue = params[i].split("=");
			if (keyValue.length == 2) {
				instanceParams.put(keyValue[0], keyValue[1]);
			}
		}
		log.info("\n***********************processing static instance for template " + getTemplateName() + " START***********************\n");

		// The nested call opens its own stream and closes it; the saved reader keeps the caller's
		// position in the template.
		processTemplateSection(INSTANCE, instanceParams, null);
		log.info("\n***********************processing static instance for template " + getTemplateName() + " END***********************\n");
		setReader(reader);
		setCurrentEntry(entry);
		setJobBuffer(jobBuffer);

		return false;
	}
	
	/**
	 * Processes each line of the named template-folder file in place of the directive, with the
	 * caller's arguments; reader and entry are restored in finally. A #THEN inside the snippet
	 * searches only the snippet.
	 */
	public boolean snippetInsert(HashMap<String, String> args) {
		Pattern p = Pattern.compile(SNIPPET_INSERT + "\\s+(.*?)(?=" + COMMENT + "|\\z).*");
		Matcher m = p.matcher(line);
		
		if (m.matches()) {
			String snippetFile = m.group(1).trim();
			InputStream is = null;
			BufferedReader reader = null;
			Element entry = null;
			
			try {
				reader = getReader();
				entry = getCurrentEntry();
				is = setupReaderForTemplate(snippetFile);

				String snippetLine = "";
				int snippetLineNumber = 0;
				
				while (snippetLine != null) {
					try {
						snippetLine = getReader().readLine();
						snippetLineNumber++;
						
						if (snippetLine == null) {
							break;
						}
						
						// line is overwritten per snippet line, while lineNumber still refers to
						// the outer template.
						line = snippetLine;
						processLine(args);
					} catch (IOException e) {
			    		String templateName = getTemplateName();
			    		Integer lineNumberValue = Integer.valueOf(snippetLineNumber);
			            throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null,
			            		BUNDLE.messageString("JavaEditX.FileReadFailure", templateName, lineNumberValue),
			            		EN_BUNDLE.messageString("JavaEditX.FileReadFailure", templateName, lineNumberValue), e);
				    } // end try
				} // end while
			    
			    return false;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, BUNDLE.messageString("JavaEditX.FileCloseFailure", getTemplateName()),
							EN_BUNDLE.messageString("JavaEditX.FileCloseFailure", getTemplateName()), e);
				}
				
				if (reader != null) {
					setReader(reader);
				}
				
				if (entry != null) {
					setCurrentEntry(entry);
				}
			}
		}
		
		// Reached only when the line does not match, i.e. no whitespace and file name follow the
		// directive.
		throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
				BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()),
				EN_BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()), null);
	}

	/**
	 * Looks up an already processed template object by identifier plus count, falling back to its
	 * file name. If it recorded qualifying instances, its PREFIX output, instance summary and
	 * SUFFIX output are appended here; the count advances either way.
	 */
	public boolean bucketInsert() {
		Pattern p = Pattern.compile(BUCKET_INSERT + "\\s+(.*?)(?=" + COMMENT + "|\\z).*");
		Matcher m = p.matcher(line);
		
		if (m.matches()) {
			// First '#BUCKETINSERT BucketDefXXCopyOut' looks for BucketDefXXCopyOut0, the second
			// for BucketDefXXCopyOut1.
			String bucketFile = m.group(1).trim() + bucketInsertCount;
			JavaEditX bucket = MvsextractTask.getProcessedTemplates().get(bucketFile);
			if (bucket == null) {
				// the maintenance tool keeps its buckets by template file
				bucket = MvsextractTask.getProcessedTemplates().get(TEMPLATE_FILES.get(m.group(1).trim()));
			}

			// Running PREFIX and SUFFIX on the bucket resets the bucket's own buffer; this
			// object's buffer is only appended to.
			if (bucket.isEvalutedInstancesExist()) {
				log.info("inserting " + bucketFile + " template instances, because it contained " + "content for some artifacts");
				log.info("appending jobcard output for the prefix section of " + bucketFile);
				getJobBuffer().append(bucket.processTemplateSection(PREFIX, new HashMap<String, String>(), null));
				log.info("appending jobcard output for the evaluated instances of " + bucketFile);
				// #| in collected instance text becomes #/, as processLine does for ordinary
				// output.
				getJobBuffer().append(bucket.getInstanceSummary().toString().replace("#|", COMMENT));
				log.info("appending jobcard output for the suffix section of " + bucketFile);
				getJobBuffer().append(bucket.processTemplateSection(SUFFIX, new HashMap<String, String>(), null));
			} else {
				log.info("skipping " + bucketFile + " template instances, because it contained " + "content for no artifacts");
			}
			
			bucketInsertCount++;
		} else {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
					BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()),
					EN_BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()), null);
		}
		
		return false;
	}
	
	/**
	 * Reads lines from the current reader up to #ENDFORALL into loopLines, then runs them once per
	 * entry descendant of the current entry. Each run uses a copy of args extended by that
	 * element's attributes.
	 */
	public boolean forAll(HashMap<String, String> args) {
		
		loopLines = new Vector<String>();
		final int forallLineNumber = lineNumber;
		
		// The #FORALL line itself is the starting value of line, so the loop reads at least one
		// new line.
		while (!line.startsWith(END_FORALL)) {
			try {
				line = getReader().readLine();
			} catch (IOException e) {
				throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
						BUNDLE.messageString("JavaEditX.FileReadFailure", getTemplateName(), Integer.valueOf(lineNumber)),
						EN_BUNDLE.messageString("JavaEditX.FileReadFailure", getTemplateName(), Integer.valueOf(lineNumber)), null);
			}
			
			if (line.startsWith(END_FORALL)) {
				break;
			}
			
			loopLines.add(line);
		}

		// getElementsByTagName returns all descendants in document order, not only direct
		// children.
		NodeList members = getCurrentEntry().getElementsByTagName("entry");
		
		for (int i = 0; i < members.getLength(); i++) {
			Element member = (Element) members.item(i);
			// A copy per element, so attributes from one element never carry into the next;
			// attributes replace same-named arguments.
			HashMap<String,String> memberParams = new HashMap<String,String>(args);
			NamedNodeMap attributes = member.getAttributes();
			
			for (int j = 0; j < attributes.getLength(); j++) {
				memberParams.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
			}
			
			log.info("processing foreach block with params:  " + memberParams);
			
			lineNumber = forallLineNumber + 1;
			// Reset per element so every run starts at the first body line; a #THEN in the body
			// advances loopIndex through skipToSymbol.
			loopIndex = 0;
			while (loopIndex < loopLines.size()) {
				line = loopLines.get(loopIndex);
				processLine(memberParams);
				lineNumber = forallLineNumber + loopIndex + 1;
				loopIndex++;
			}
			lineNumber = forallLineNumber + loopLines.size();
		}
		
		// null makes skipToSymbol use the reader again after the loop.
		loopLines = null;
		
		return false;
	}
	
	/**
	 * '#INSTANCEUNIQUEKEY K' just records K. '#INSTANCEUNIQUEKEY K #NOTUNIQUE L' registers L, then
	 * jumps to #L if K was recorded before, or records K and carries on. K is compared after
	 * symbol resolution, so [DSN] distinguishes instances by resolved value.
	 */
	public boolean instanceUniqueKey() {
		Pattern p = Pattern.compile(INSTANCE_UNIQUE_KEY + "(.*?)(" + NOT_UNIQUE + "(.*))*");
		Matcher m = p.matcher(line);
		String match = null;
		String nonUniqueTarget = null;
		
		if (m.matches()) {
			setLastInstanceQualified(false);
			match = m.group(1).trim();
			
			// Without #NOTUNIQUE, duplicates are ignored silently and processing always continues.
			if (m.group(2) == null) {
				if (!getProcessedInstances().contains(match)) {
					getProcessedInstances().add(match);
				}
				return false;
			} else {
				nonUniqueTarget = m.group(3).trim();
				getTargets().add(nonUniqueTarget);
			}

			if (getProcessedInstances().contains(match)) {
				log.info("Found a processed instance signature matching " + match + ", so skipping to " + nonUniqueTarget);
				skipToSymbol(nonUniqueTarget);
			} else {
				log.info("No processed instance signatures match " + match);
				getProcessedInstances().add(match);
				
				// For this one template the accumulated keys are only written to the log.
				if (getTemplateName().equals("BucketDefBBSDSAlloc")) {
					StringBuffer instances = new StringBuffer();
					
					for (String instance : getProcessedInstances()) {
						instances.append(instance + ",");
					}
				log.info("instances now " + instances);						
				}
			}
		} else {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
					BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()),
					EN_BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()), null);
		}

		return false;
	}

	/**
	 * '#://STEP1 EXEC X' outputs '//STEP1 EXEC X'; a remainder that starts with a directive is
	 * interpreted as one.
	 */
	public boolean nonDirective() {
		line = line.substring(2, line.length());
		return processLine(null);
	}
	
	/**
	 * Any remaining # line other than #! must be a registered label, e.g. '#DONE' after '#THEN
	 * DONE'; text up to #/ is trimmed. An unknown # line throws, which stops a misspelled
	 * directive from reaching the output.
	 */
	public boolean target() {
		Pattern p = Pattern.compile("#(.*?)(?=" + COMMENT + "|\\z).*");
		Matcher m = p.matcher(line);

		if (m.matches()) {
			String target = m.group(1).trim();

			if (getTargets().contains(target)) {
				log.info("encountered target:  " + target);
				return false;
			}
		} 
		
		throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null,
				BUNDLE.messageString("JavaEditX.UnknownDirective", Integer.valueOf(lineNumber), getTemplateName(), line),
				EN_BUNDLE.messageString("JavaEditX.UnknownDirective", Integer.valueOf(lineNumber), getTemplateName(), line), null);
	}
	
	/**
	 * Runs the guarded line when the product is among those of instances already qualified.
	 */
	public boolean instancesContainProduct() {
		Pattern p = Pattern.compile(INSTANCES_CONTAIN_PRODUCT + "\\s*([[^#]&&[\\S]]*)\\s*(.*?)");
		Matcher m = p.matcher(line);
		
		if (m.matches()) {
			String evaluationLine = m.group(2).trim();
			String productName = m.group(1).trim();
			
			if (getQualifiedProducts().contains(productName)) {
				line = evaluationLine;
				return processLine(null);
			} else {
				log.info("Product " + productName + " not found in qualifying instances.  Not evaluating " + evaluationLine);
				evaluateForTargets(evaluationLine);
			}
		} else {
			return false;
		}
		
		return false;
	}

	/**
	 * Runs the guarded line when no qualified instance so far had the product; a malformed line is
	 * only logged and produces nothing.
	 */
	public boolean instancesMissingProduct() {
		Pattern p = Pattern.compile(INSTANCES_MISSING_PRODUCT + "\\s*([[^#]&&[\\S]]*)\\s*(.*?)");
		Matcher m = p.matcher(line);
		
		log.info("evaluating\n" + line + "\nto see if instances were missing a product");
		
		if (m.matches()) {
			String evaluationLine = m.group(2).trim();
			String productName = m.group(1).trim();
			
			log.info("instruction to evaluate if missing:  " + evaluationLine);
			log.info("product to check for:  " + productName);
			log.info("qualified products:");
			for (String product : getQualifiedProducts()) {
				log.info(product);
			}
			
			if (!getQualifiedProducts().contains(productName)) {
				line = evaluationLine;
				log.info("qualified products did not contain " + productName + ", so processing\n" + line);
				return processLine(null);
			} else {
				log.info("Product " + productName + " found in qualifying instances.  Not evaluating " + evaluationLine);
				evaluateForTargets(evaluationLine);
			}
		} else {
			log.info("wrong formatting for " + INSTANCES_MISSING_PRODUCT + " statement.  Unable to match");
		}
		
		return false;
	}
	
	/**
	 * Every branch returns false or throws. Conditionals and #: lines recurse with the rewritten
	 * line, and plain lines lose any trailing #/ comment and trailing whitespace, then are
	 * appended with #| turned into #/.
	 */
	public boolean processLine(HashMap<String, String> args) {
		// Comment lines are dropped before resolution, so their symbols never need to resolve,
		// even with missing-symbol exceptions enabled.
		if (line.startsWith(COMMENT)) {
			return false;
		}
		
		if (isSasedtxMode()) {
			// Only in sasedtx mode; in template mode a '# ' line reaches target() and throws.
			if (line.startsWith("# ")) { // ignore comments
				return false;
			}
			
			if (line.startsWith(PASS)) {
				setPassMode(true);
				
				return false;
			}
			
			// Tested before symbol resolution, so %name. references between #PASS and #RESUME
			// reach the output unresolved.
			if (isPassMode()) {
				if (line.startsWith(RESUME)) {
					setPassMode(false);
				} else {
					log.info("job line output:  " + line);
					getJobBuffer().append(line.replace("#|", "#/") + "\n");
				}
				
				return false;
			}
		}
		
		// strip leading whitespace and #: from indented non-directive lines
		if (line.matches("\\s+" + NON_DIRECTIVE + ".*")) {
			line = line.replaceFirst("\\s+" + NON_DIRECTIVE, "");
		}
		
		// #SET and #SET4 resolve their value only after separating the key; resolving here would
		// replace the bracketed key with its current value.
		if (!line.startsWith(SET)) {
			log.info("job line input:  " + line + "(" + getTemplateName() + " line " + lineNumber + ")");
			line = resolveSymbols(line, args);
		}
		
		if (line.startsWith(SYMBOL_CALLS)) {
			return symbolCalls();
		} else if (line.startsWith(EXCEPTION_FOR_MISSING_SYMBOL)) {
			// Applies to every later lookup on this instance; the line produces no output.
			setExceptionForEmptySymbol(true);
		} else if (line.startsWith(THEN)) {
			return then();
		} else if (line.startsWith(IFEQ)) {
			return ifEq();
		} else if (line.startsWith(IFNOTEQ)) {
			return ifNotEq();
		} else if (line.startsWith(IF_NOT)) {
			return ifNot();
		} else if (line.startsWith(IF)) {
			return ifStatement();
		} else if (line.startsWith(RESTRICT_TO_BASE_ZERO_ALTSKU)) {
			return false;
		} else if (line.startsWith(EXCLUDE_BBS_CONTENT)) {
			return false;
		} else if (line.startsWith(END_RESTRICT_TO_BASE_ZERO_ALTSKU)) {
			return false;
		} else if (line.startsWith(END_EXCLUDE_BBS_CONTENT)) {
			return false;
		} else if (line.startsWith(PROMOTE_PROCESSING)) {
			return false;
		} else if (line.startsWith(END_PROMOTE_PROCESSING)) {
			return false;
		} else if (line.startsWith(DIRBLOCKSNEEDED)) {
			return dirBlocksNeeded(args);
		} else if (line.startsWith(DIRBLOCKSACTUAL)) {
			return dirBlocksActual(args);
		} else if (line.startsWith(SET4)) {
			return set4(args);
		} else if (line.startsWith(SET)) {
			return set(args);
		} else if (line.startsWith(SNIPPET_INSERT)) {
			return snippetInsert(args);
		} else if (line.startsWith(TABLEFIX)) {
			return tablefix();
		} else if (line.startsWith(BUCKET_INSERT)) {
			return bucketInsert();
		} else if (line.startsWith(FORALL)) {
			return forAll(args);
		} else if (line.startsWith(INSTANCE_UNIQUE_KEY)) {
			return instanceUniqueKey();
		} else if (line.startsWith(STATIC_INSTANCE)) {
			// PRODUCT comes from the enclosing instance's arguments, not from the static
			// instance's own parameters parsed later.
			setEvalutedInstancesExist(true);
			//add product name to qualified products list
			if (args!=null) {
				String productName=args.get("PRODUCT");
				if (productName != null) {
					getQualifiedProducts().add(productName);
					log.info("adding " + productName + " to qualified products (static instance)");
				} else {
					log.info("PRODUCT arg not found when checking args to add to qualified products list");
				}
			} else {
				log.info("No args specified for static processing, so skipping qualified products addition");
			}
			return staticInstance();
		} else if (line.startsWith(PROCESS_INSTANCES)) {
			return processInstances();
		} else if (line.startsWith(NON_DIRECTIVE)) {
			return nonDirective();
		} else if (line.startsWith(INSTANCES_CONTAIN_PRODUCT)) {
			return instancesContainProduct();
		} else if (line.startsWith(INSTANCES_MISSING_PRODUCT)) {
			return instancesMissingProduct();
		} else if (line.startsWith(CREATE_INSTANCE_FROM_ENTRY)) {
			log.info("evaluating instance");
			setLastInstanceQualified(true);
			//add product name to qualified products list
			if (args!=null) {
				String productName=args.get("PRODUCT");
				if (productName != null) {
					getQualifiedProducts().add(productName);
					log.info("adding " + productName + " to qualified products (static instance)");
				} else {
					log.info("PRODUCT arg not found when checking args to add to qualified products list");
				}
			} else {
				log.info("No args specified for static processing, so skipping qualified products addition");
			}

			setEvalutedInstancesExist(true);
		} else if (line.startsWith(JOBBOUNDARY) || line.startsWith(END_JOB_FORM)) {
			// A job is stored only when its buffer contains ' EXEC ' at least twice; otherwise the
			// text is dropped. Both buffers restart either way.
			String job = getJobBuffer().toString();
			int e = job.indexOf(" EXEC ");
			
			if (e > -1) {
				if (e != job.lastIndexOf(" EXEC ")) {
					log.info("New Job evaluation beginning.  Storing the following text for last job:\n\n\n" + job + "\n\n\n");
					getJobs().add(job);
					getJobDescriptions().add(getJobDescriptionBuffer().toString() + "\n");
				}
			} else {
				log.info("New Job evaluation beginning, job buffer is empty. No text to store.\n\n");
			}
			
			// reset buffer
			setJobBuffer(new StringBuffer());
			setJobDescriptionBuffer(new StringBuffer());
		} else if (line.startsWith(JOB_INFO)) {
			return jobInfo();
		} else if (line.startsWith(END)) {
			return false;
		} else if (line.startsWith("#") && !line.startsWith("#!")) {
			return target();
		} else {
			// drop any trailing #/ comment and trailing whitespace
			Pattern p = Pattern.compile("(.*?)(?=" + COMMENT + "|\\z).*");
			Matcher m = p.matcher(line);
			// The lazy group stops before the first #/: 'X DD *   #/ note' outputs 'X DD *'.
			m.matches();
			String output = m.group(1).replaceFirst("\\s*$", "");
			log.info("job line output:  " + output);
			getJobBuffer().append((output.replace("#|", COMMENT) + "\n"));
		}
		
		return false;
	}
	
	/**
	 * Consumes lines until one starts with #target, counting passed #BUCKETINSERT lines and
	 * registering any #THEN labels seen. At end of input it returns with line null, which ends the
	 * processTemplateSection loop.
	 */
	public int skipToSymbol(String targetName) {
		line = "";
		final int beginLineNumber = lineNumber;
		
		// Inside #FORALL the body is searched from loopIndex, which is left on the target, or at
		// the end of the body if not found.
		if (loopLines != null) {
			while (loopIndex < loopLines.size()) {
				line = loopLines.get(loopIndex);
				
				// Counted although not executed, so bucket numbers follow template position.
				if (line.startsWith(BUCKET_INSERT)) {
					bucketInsertCount++;
				}
				
				if (symbolFound(line, targetName)) {
					log.info("skipped lines " + beginLineNumber + " through " + (beginLineNumber + loopIndex + 1) + " in search of #" + targetName);
					return lineNumber + loopIndex + 1;
				}
				
				loopIndex++;
			}
			
			return lineNumber + loopIndex;
		}
		
		while (line != null) {
			try {
				line = getReader().readLine();
				lineNumber++;
				
				// Returning with line null lets the caller's read loop stop instead of continuing
				// past the end.
				if (line == null) {
					return lineNumber;
				}
			} catch (IOException e) {
				throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, BUNDLE.messageString("JavaEditX.FileReadError", getTemplateName()),
						EN_BUNDLE.messageString("JavaEditX.FileReadError", getTemplateName()), e);
			}
			
			if (line.startsWith(BUCKET_INSERT)) {
				bucketInsertCount++;
			}
			
			if (symbolFound(line, targetName)) {
				log.info("skipped lines " + beginLineNumber + " through " + lineNumber + " in search of #" + targetName);
				return lineNumber;
			}
		}
		
		return lineNumber;
	}
	
	/**
	 * Any line containing #THEN, directive or not, registers its label as a side effect of the
	 * search.
	 */
	public boolean symbolFound(String line, String targetName) {
	    Pattern p = Pattern.compile(".*?" + THEN + "\\s*(.*?)(?=" + COMMENT + "|\\z).*");
	    Matcher m = p.matcher(line);
		
	    if (m.matches()) {
	    	String target = m.group(1).trim();
	    	getTargets().add(target);
	    }
	
	    // A prefix test: target DONE also matches a line starting #DONEXT.
	    return line.startsWith("#" + targetName);
	}
	
	/**
	 * Replaces the first reference found with its looked-up value and recurses until nothing
	 * changes, then resolves {args}. Values are resolved again, so nesting expands: with A='[B]X'
	 * and B='Y', '[A]' gives 'YX'. Names cannot contain the delimiters, & or ^.
	 */
	public String resolveSymbols(String unresolvedString, HashMap<String, String> args) {
		Matcher m;
		String open;
		String close;
		
		if (isSasedtxMode()) {
			Pattern p = Pattern.compile(".*?%([^%&^\\.]+)\\..*");
			m = p.matcher(unresolvedString);
			open = "%";
			close = ".";
		} else {
			Pattern p = Pattern.compile(".*?\\[([^\\[&^\\]]+)\\].*");
			m = p.matcher(unresolvedString);
			open = "[";
			close = "]";
		}
		
		if (m.matches()) {
			String symbolName = m.group(1);
			String resolvedLine;
			// Outer quote pairs are stripped repeatedly: "'ABC'" becomes ABC.
			String value = lookupSymbol(symbolName, args);
			
			// strip single or double quotes, if present
			while ((value.startsWith("\"") && value.endsWith("\"")) 
				|| (value.startsWith("'") && value.endsWith("'"))) {
				value = value.substring(1, value.length() - 1);
			}
			
			resolvedLine = Utils.stringReplaceAll(unresolvedString, open + symbolName + close, value);
			
			// An unchanged string means the value reproduces the reference itself; stopping here
			// prevents endless recursion.
			if (resolvedLine.equals(unresolvedString)) {
				return resolveArgs(unresolvedString, args);
			} else {
				return resolveSymbols(resolvedLine, args);
			}
		}
		
		return resolveArgs(unresolvedString, args);
	}
	
	/**
	 * {NAME} takes args[NAME] or empty; {UC(NAME)} upper-cases it; {NEW(NAME)} upper-cases and
	 * replaces the first three characters with NEW, so old.lib gives NEW.LIB. One pair of double
	 * quotes, then one pair of single quotes, is stripped.
	 */
	public String resolveArgs(String unresolvedString, HashMap<String, String> args) {
		String value;
		Pattern p;
		Matcher m;
		String resolvedLine;
		String symbol;
		
		// Without arguments, brace references stay in the text as written.
		if (args == null) {
			return unresolvedString;
		}
		
		p = Pattern.compile(".*?\\{([^\\{&^\\}]+)\\}.*");
		m = p.matcher(unresolvedString);
		boolean shouldUppercase = false;
		boolean shouldUpdateName = false;
		
		if (m.matches()) {
			symbol = m.group(1);
			p = Pattern.compile("UC\\((.*)\\)$");
			m = p.matcher(symbol);
			String newSymbol = symbol;
			
			if (m.matches()) {
				shouldUppercase = true;
				newSymbol = m.group(1);
			} else {
				p = Pattern.compile("NEW\\((.*)\\)$");
				m = p.matcher(symbol);
				
				if (m.matches()) {
					shouldUpdateName = true;
					newSymbol = m.group(1);
				}
			}
			
			value = "";
			if (args.get(newSymbol) != null) {
				value = args.get(newSymbol);
			}
			
			if (shouldUppercase) {
				value = value.toUpperCase();
			}
			
			if (shouldUpdateName) {
				value = value.toUpperCase();
				value = "NEW".concat(value.substring(3, value.length()));
			}
			
			// strip double quotes if present
			if (value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}

			// strip single quotes if present
			if (value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			
			// Every occurrence of the same reference gets the same value, so each recursion pass
			// removes one distinct name.
			resolvedLine = Utils.stringReplaceAll(unresolvedString, "{" + symbol + "}", value);
			
			if (resolvedLine.equals(unresolvedString)) {
				return unresolvedString;
			} else {
				return resolveArgs(resolvedLine, args);
			}
		}
		
		return unresolvedString;
	}

	/**
	 * Order: table shorthand for CODE:FIELD names, static overrides, instance symbols, current
	 * table row, UserParams, defaults, then an empty string or an exception. Because overrides
	 * come first, a #SET cannot replace a key present in the static overrides.
	 */
	public String lookupSymbol(String symbolName, HashMap<String, String> args) {
		String overridesValue;
		
		String symbolParts[] = symbolName.split(":");
		
		// 'A:B' is tried as shorthand; 'A:B:C' skips it and goes to the other sources.
		if (symbolParts.length == 2) {
			String shorthandValue = shorthandTablefixValue(symbolName);
			
			if (shorthandValue != null) {
				return shorthandValue;
			}
		}
		
        overridesValue = overrides.getProperty(symbolName);
		if (overridesValue != null) {
			log.info("resolving " + symbolName + " from symbol overrides:  " + overridesValue);
			return overridesValue;
		} else if (getOverriddenSymbols() != null) {
			String overriddenSymbolsValue = getOverriddenSymbols().get(symbolName);
			
			if (overriddenSymbolsValue != null) {
				return overriddenSymbolsValue;
			}
		}
		
		// Failures and empty values from the table row are ignored, so lookup moves on to user
		// parameters.
		if (getTableData() != null) {
			String tableDataValue = null;
			
			try {
				tableDataValue = DatasetHelper.getValue((com.ralnoro.tools.installs.it.schema.mvsdsdata.DatasetType) getTableData(), symbolName);
			} catch (Exception e) {}
			
			if (tableDataValue != null && tableDataValue.length() != 0) {
				return tableDataValue;
			}
		}
		
		try { // ignore failures reading UserParams
			if (MvsextractTask.UserParams != null) {
			 String userParamsValue = MvsextractTask.UserParams.get(symbolName);
			 
			 if (userParamsValue != null) {
			 	return userParamsValue;
			 }
			}
		} catch (Throwable t) {}
		
		// An empty string in the defaults counts as found, unlike an empty table value.
		String defaultsValue = defaults.getProperty(symbolName);
		
		if (defaultsValue != null) {
			return defaultsValue;
		}
		
		// Enabled by #EXCEPTIONFORMISSINGSYMBOL; otherwise an unknown name resolves to an empty
		// string.
		if (isExceptionForEmptySymbol()) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
					BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()),
					"Symbol named " + symbolName + " could not be resolved\n" + getTemplateName() + "\nline " + lineNumber + ":  " + line, null);
		}
		
		return "";
	}

	/**
	 * Fills DIRBLOCKSACTUAL of the row named by the MVS2BDSCODE argument once; an already set
	 * value ends processing. The first token names the data set: if it exists, its directory
	 * blocks are counted; otherwise the needed count derived from SPACEPARMS is used.
	 */
	public boolean dirBlocksActual(HashMap<String, String> args) {
		String dscode = args.get("MVS2BDSCODE");
		DatasetType dstype = datasetMap.get(dscode);
		String actual = ((com.ralnoro.tools.installs.it.schema.mvsdsdata.DatasetType) dstype).getDIRBLOCKSACTUAL();
		
		if (null != actual && !actual.isEmpty()) {
			log.debug("got DIRBLOCKSACTUAL=" + actual + " from DatasetType.getDIRBLOCKSACTUAL()");
			return false;
		}
		
		Pattern p = Pattern.compile(DIRBLOCKSACTUAL + "\\s*(\\S*)\\s*(.*?)(?=" + COMMENT + "|\\z).*");
		Matcher m = p.matcher(line);
		
		if (m.matches() && m.groupCount() > 0) {
			String value = m.group(1).trim();

			// strip single or double quotes, if present
			if ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'"))) {
				value = value.substring(1, value.length() - 1);
			}

			String dsName = resolveSymbols(value, args);
			// Passed to dynamic allocation quoted, so the name is taken as fully qualified.
			String quotedDsName = String.format("'%s'", dsName);
			String dirBlocks = "";
			
			// For a data set not yet created, the needed count is computed first and copied as the
			// actual value.
			if (MvsextractTask.datasetExists(dsName)) {
				dirBlocks = String.valueOf(directoryBlockCount(quotedDsName));
			} else {
				// data set does not exist yet, so use the directory blocks needed
				dirBlocksNeeded(args);
				dirBlocks = ((com.ralnoro.tools.installs.it.schema.mvsdsdata.DatasetType) dstype).getDIRBLOCKSNEEDED();
			}
			
			log.debug("calling DatasetType.setDIRBLOCKSACTUAL(" + dirBlocks + ") for " + quotedDsName);
			((com.ralnoro.tools.installs.it.schema.mvsdsdata.DatasetType) dstype).setDIRBLOCKSACTUAL(dirBlocks);
		} else {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
					BUNDLE.messageString("JavaEditX.TemplateFormatError", Integer.valueOf(lineNumber), line, getTemplateName()),
					"Improper parameters for " + DIRBLOCKSACTUAL + " while evaluating\n" + getTemplateName() + "\nline " + lineNumber + ":  " + line, null);
		}
		
		return false;
	}
	
	/*
	 * Count directory blocks used in a PDS/E.
	 */
	private int directoryBlockCount(String dataSetName) {
		// Each record read from the data set allocated with undefined format counts as one block,
		// until read returns a non-positive count. A ZFile failure becomes an InstallException
		// carrying the data set name and message.
		int dirBlocks = 0;
		
		try {
			RecordReader reader = null;
			
			try {
				reader = getDatasetReader(dataSetName);
				
				int bytes = 1;
				while (bytes > 0) {
					bytes = readLine(reader);
					if (bytes > 0) {
						dirBlocks++;
					}
				}
			} finally {
				// Close and free run even when reading fails, so the allocation is released.
				if (reader != null) {
					closeDatasetReader(reader);
				}
			}
		} catch (ZFileException zfEx) {
			String msg = String.format(
				"Error reading directory of %s: %s",
				dataSetName,
				zfEx.getMessage()
			);
			throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, msg, msg, null);
		}
		
		log.info(String.format("Data set %s has %d directory blocks", dataSetName, dirBlocks));
		return dirBlocks;
	}

	/**
	 * Get a RecordReader for the given PDS/E
	 * @param datasetName fully qualified MVS PDS/E name
	 * @throws ZFileException
	 * @throws RcException
	 */
	private static RecordReader getDatasetReader(String datasetName) throws ZFileException, RcException {
		// The DD name is fixed, so only one directory can be open at a time; allocation is shared
		// and uses the reuse option.
		String ddName = "PDSDIR";
		String alloc = String.format("alloc fi(%s) da(%s) reuse recfm(u) shr msg(2)", ddName, datasetName);
		ZFile.bpxwdyn(alloc);
		RecordReader reader = null;
		reader = RecordReader.newReaderForDD(ddName);
		return reader;
	}
	
	private static void closeDatasetReader(RecordReader reader)
		   throws ZFileException, RcException
	{
		// The free runs even if close throws, so the DD name is released for the next allocation.
		if (reader != null) {
			String ddName = reader.getDDName();
			
			try {
				reader.close();
			} finally {
				String free = String.format("free fi(%s)", ddName);
				ZFile.bpxwdyn(free);
			}
		}
	}
	
	private int readLine(RecordReader reader) throws ZFileException {
		// The buffer limits each read to 256 bytes; only the returned count is used.
		byte[] buffer = new byte[256];
		int bytes = 0;
		
		bytes = reader.read(buffer);
		
		return bytes;
	}

	/**
	 * Derives the directory blocks needed from the data set's SPACEPARMS.
	 * @param args instance arguments holding the MVS2BDSCODE
	 */
	public boolean dirBlocksNeeded(HashMap<String, String> args) {
		// Takes the fourth number of SPACEPARMS: '(TRK,(15,5,20))' gives 20. Three numbers, as in
		// '(TRK,(15,5))', or any space inside, fails the match and throws. The value is cached in
		// the shared row, so later calls return at once.
		String dscode = args.get("MVS2BDSCODE");
		DatasetType dstype = datasetMap.get(dscode);
		String needed = ((com.ralnoro.tools.installs.it.schema.mvsdsdata.DatasetType) dstype).getDIRBLOCKSNEEDED();
		
		if (null != needed && !needed.isEmpty()) {
			log.debug("got DIRBLOCKSNEEDED=" + needed + " from DatasetType.getDIRBLOCKSNEEDED()");
			return false;
		}
		
		String spaceParms = dstype.getSPACEPARMS().trim();
		// Unit is a number, CYL or TRK; anything may follow the inner closing parenthesis.
		String pattern = "\\((\\d+|CYL|TRK)\\,\\((\\d+)\\,(\\d+)\\,(\\d+)\\).*";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(spaceParms);
		
		if (m.matches()) {
			String dirBlocks = m.group(4);
			log.debug("calling DatasetType.setDIRBLOCKSNEEDED(" + dirBlocks + ") for " + dscode);
			((com.ralnoro.tools.installs.it.schema.mvsdsdata.DatasetType) dstype).setDIRBLOCKSNEEDED(dirBlocks);
		} else {
			String msg = String.format(
				"Invalid SPACEPARMS value from MVSDSDataTable.xml for %s: %s",
				dscode,
				spaceParms
			);
			throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, msg, msg, null);
		}
		
		return false;
	}

	public String getTemplateName() {
		return _templateName;
	}

	public void setTemplateName(String template) {
		_templateName = template;
	}

	public HashMap<String, String> getOverriddenSymbols() {
		return _overriddenSymbols;
	}

	public void setOverriddenSymbols(HashMap<String, String> overriddenSymbols) {
		_overriddenSymbols = overriddenSymbols;
	}

	public DatasetType getTableData() {
		return _tableData;
	}

	public void setTableData(DatasetType tableData) {
		_tableData = tableData;
	}

	public StringBuffer getInstanceSummary() {
		return _instanceSummary;
	}

	public void setInstanceSummary(StringBuffer cumulativeBucket) {
		_instanceSummary = cumulativeBucket;
	}

	public Set<String> getTargets() {
		return _targets;
	}

	public void setTargets(Set<String> targets) {
		_targets = targets;
	}

	/**
	 * @return the _jobs
	 */
	public Vector<String> getJobs() {
		return _jobs;
	}

	public void setJobs(Vector<String> jobs) {
		_jobs = jobs;
	}

	public Vector<String> getJobDescriptions() {
		return _jobDescriptions;
	}

	public void setJobDescriptions(Vector<String> jobDescriptions) {
		_jobDescriptions = jobDescriptions;
	}

	public Vector<String> getProcessedInstances() {
		return _processedInstances;
	}

	public void setProcessedInstances(Vector<String> processedInstances) {
		_processedInstances = processedInstances;
	}

	/**
	 * Returns the _exceptionForEmptySymbol.
	 * 
	 * @return boolean
	 */
	public boolean isExceptionForEmptySymbol() {
		return _exceptionForEmptySymbol;
	}

	/**
	 * Sets the _exceptionForEmptySymbol.
	 * 
	 * @param exceptionForEmptySymbol The _exceptionForEmptySymbol to set
	 */
	public void setExceptionForEmptySymbol(boolean exceptionForEmptySymbol) {
		_exceptionForEmptySymbol = exceptionForEmptySymbol;
	}

	/**
	 * @return the _reader
	 */
	public BufferedReader getReader() {
		return _reader;
	}

	/**
	 * Replacing the reader does not close the old one; callers that nest save getReader() first
	 * and put it back afterwards.
	 */
	public void setReader(BufferedReader reader) {
		_reader = reader;
	}

	public Element getCurrentEntry() {
		return _currentEntry;
	}

	public void setCurrentEntry(Element currentEntry) {
		_currentEntry = currentEntry;
	}

	/**
	 * @return the _evalutedInstancesExist
	 */
	public boolean isEvalutedInstancesExist() {
		return _evalutedInstancesExist;
	}

	public void setEvalutedInstancesExist(boolean evalutedInstancesExist) {
		_evalutedInstancesExist = evalutedInstancesExist;
	}

	/**
	 * @return the _lastInstanceQualified
	 */
	public boolean isLastInstanceQualified() {
		return _lastInstanceQualified;
	}

	public void setLastInstanceQualified(boolean lastInstanceQualified) {
		_lastInstanceQualified = lastInstanceQualified;
	}

	public StringBuffer getJobBuffer() {
		return _jobBuffer;
	}

	/**
	 * staticInstance uses this to put back the caller's buffer after its nested section replaced
	 * it.
	 */
	public void setJobBuffer(StringBuffer jobBuffer) {
		_jobBuffer = jobBuffer;
	}

	public StringBuffer getJobDescriptionBuffer() {
		return _jobDescriptionBuffer;
	}

	public void setJobDescriptionBuffer(StringBuffer jobDescriptionBuffer) {
		_jobDescriptionBuffer = jobDescriptionBuffer;
	}

	public Vector<String> getQualifiedProducts() {
		return _qualifiedProducts;
	}

	public void setQualifiedProducts(Vector<String> qualifiedProducts) {
		_qualifiedProducts = qualifiedProducts;
	}

	public boolean isSasedtxMode() {
		return _sasedtxMode;
	}

	/**
	 * Set before processing starts; it changes how every later line is resolved and which comment
	 * and pass-through forms apply.
	 */
	public void setSasedtxMode(boolean sasedtxMode) {
		_sasedtxMode = sasedtxMode;
	}
	
	public boolean isPassMode() {
		return _passMode;
	}

	public void setPassMode(boolean passMode) {
		_passMode = passMode;
	}
}
