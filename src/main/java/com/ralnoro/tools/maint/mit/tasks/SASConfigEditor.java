/*
 * Edits configuration files named by CONFIG_FILE_NAME inside an nls directory tree, as one step of
 * an installation run. preExecute locates the nls directory and the English template from the
 * ProductHome property, sets the static platform and quote fields from the OS, and checks that the
 * update action is known. execute then either copies the English template into a new language
 * directory and rewrites it through buildConfigForLang, or collects the existing per-language
 * config files and applies one option edit to each. For each file, execute fills _sasExtPaths so
 * that replacePathRefs can turn placeholders such as *SASROOT* into option references.
 * backupConfigFile records each original-to-backup pair in _backupConfigFile, and rollback reads
 * that map to put the originals back. preExecute must run before execute, because execute reads
 * the nls directory, platform and quote that preExecute sets.
 */
package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.deployjni.Utilities;
import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.MITController;
import com.ralnoro.tools.maint.mit.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;

public class SASConfigEditor extends InstallationTask {
	/**
	 * The logger is named after the runtime class, so a subclass logs under its own name.
	 */
	protected Logger log = Logger.getLogger( getClass().getName() );
	/**
	 * Static, so every instance shares the value from the most recent preExecute. OpenVMS and MVS
	 * set neither WIN nor UNX, so on those systems it keeps any earlier value, or null if it was
	 * never set.
	 */
	public static Integer platform;
	/**
	 * Wrapped around path values that execute and buildConfigForLang add to array options: a
	 * double quote on Windows and a single quote on the other platforms preExecute handles.
	 */
	public static char quote;
	
	/**
	 * Chooses the branch in preExecute, execute and rollback, always compared ignoring case. It
	 * has no default, so it must be set before preExecute, which calls equalsIgnoreCase on it.
	 */
	protected String _updateAction;
	/**
	 * For AddNewLanguage this names the new directory under nls. preExecute sets it to "deflt" on
	 * UNX for plain updates, and execute clears it to "" after scanning unless it is "All".
	 */
	protected String _langCode = "";
	protected String _langName = "";
	/**
	 * Filled from a string by setLangDBCS. It picks the DBCS branch in buildConfigForLang.
	 */
	protected Boolean _langDBCS = false;
	protected String _dbcstype = "";
	/**
	 * When true on UNX, preExecute keeps the given language code instead of forcing "deflt".
	 */
	protected Boolean _nlsUpdate = false;
	
	//query replacement values
	protected String _optionName = "";
	/**
	 * The existing array entry to match, used by ReplaceArrayValue and RemoveArrayValue. It may
	 * contain *SASxxx* placeholders.
	 */
	protected String _optionValue = "";
	/**
	 * Value to write. Before use, execute passes it through replacePathRefs.
	 */
	protected String _newValue = "";
	/**
	 * Passed through to addScalarOption and addArrayOption when AddOption or AddArrayOption
	 * creates an option.
	 */
	protected String _optionPrefix = "";
	// replacing strings in text file
	protected String _stringToChange;
	/**
	 * Text pair for ReplaceText. execute applies it only when _optionName is empty.
	 */
	protected String _newString;
	
	// config file currently being edited
	protected String _configFile;
	/**
	 * Key is the absolute path of the config file and value is the absolute path of its backup. A
	 * second backup of the same file replaces the earlier entry, so rollback restores only the
	 * latest backup.
	 */
	protected HashMap<String,String> _backupConfigFile = new HashMap<String, String>();	//an entry for each backed up file
	
	protected String _newArrayValue;
	// indicates if the new/replacement value needs to be quoted
	protected boolean _quoteValues = true;
	
	// config files
	protected String _engConfigFile;	//native installation english config file full path
	/**
	 * Canonical path of ProductHome/nls, set in preExecute.
	 */
	protected String _nlsDir;			//nls directory
	/**
	 * Absolute path of nls/<langCode>. buildConfigForLang checks which path-option subdirectories
	 * exist under it.
	 */
	protected String _langDirPath;		//Path to the new language directory to be created
	
	// config file options - key is option name, value is default directory for the option path value
	protected HashMap<String,String> _pathOptionDirs = new HashMap<String, String>();
	/**
	 * Language key mapped to the absolute path of a config file that execute will edit. Only files
	 * that exist are added, except the UNX "deflt" entry.
	 */
	protected HashMap<String,String> _installedCfgFiles = new HashMap<String, String>();
	/**
	 * Holds the raw sasextN and sasroot values plus the placeholder-to-"!name" references that
	 * replacePathRefs reads. It is never cleared, so when a later file lacks an entry, the value
	 * from an earlier file in the same run is still used.
	 */
	protected HashMap<String,String> _sasExtPaths = new HashMap<String, String>();

	/**
	 * Path segments. CONFIG_FILE_NAME and NLS_DIR build nls/<lang>/sasv9.cfg, and the two
	 * directory constants build the UNX default path in execute.
	 */
	public static final String  CONFIG_FILE_NAME = "sasv9.cfg";
	public static final String  SAS_FOUNDATION_DIR = "SASFoundation";
	public static final String  SAS_VERSION_DIR = "9.2";
	public static final String  NLS_DIR = "nls";
	
	/**
	 * platform is compared with == against these. Autoboxed 0 and 1 come from the Integer.valueOf
	 * cache, so the references match.
	 */
	public static final Integer UNX = 0;
	public static final Integer WIN = 1;
	
	/**
	 * Subdirectory names for the path options that preExecute registers. DIR_SAMPSIO and
	 * DIR_SAMPSRC share the value "sample", so both options point at the same directory.
	 */
	public static final String DIR_SASAUTOS = "sasmacro";
	public static final String DIR_SASHELP = "sashelp";
	public static final String DIR_MSG = "sasmsg";
	public static final String DIR_SAMPSIO = "sample";
	public static final String DIR_SAMPSRC = "sample";
	public static final String DIR_INSTALL = "test";
	public static final String DIR_PATH = "sasexe";
	public static final String DIR_MAPS = "maps";

	protected static final String LIST_ITEM_FIRST = "!SASCFG";
	protected static final String LIST_ITEM_SECOND = "nls_";
	protected static final String LIST_ITEM_THIRD = "dbcs";
	protected static final String LIST_ITEM_FOURTH = "base";

	/**
	 * Placeholders allowed in option values. replacePathRefs matches them ignoring case, because
	 * it searches an upper-cased copy of the value.
	 */
	protected static final String REF_SASROOT = "*SASROOT*";
	protected static final String REF_SASNLS = "*SASNLS*";
	protected static final String REF_SASEXT = "*SASEXT*";

	/**
	 * Language codes from the controller. Without "deflt" on UNX, execute looks for a config file
	 * under nls for each code here.
	 */
	protected String[] _langList;
	String _installDir = null;

	
	
	public String descriptionForLog() {
		return "SASConfigEditor";	
	}

	
	/**
	 * Validates configuration and fixes paths before execute runs. It resolves the install
	 * location and language list, registers the path-option directories, requires nls/en/sasv9.cfg
	 * to exist, sets platform and quote, and prepares either the new-language target path or the
	 * chosen update action. Missing action parameters are only logged at debug level. A missing
	 * English template throws code 1 and an unknown action throws code 2, so execute never
	 * receives either case.
	 */
	public void preExecute() throws Exception {

		File englishConfig = null;
		File newCfgFile = null;
		File nlsDir = null;
		
		setInstallDir();
		
		// The true argument is handed to the controller as it stands. The result feeds the
		// per-language scan in execute.
		setLangList(MITController.defaultController().getSASController().getInstallLanguages(true));
		
		//initialize the path option directory hashmap
		getPathOptionDirs().put("SASAUTOS",DIR_SASAUTOS);
		getPathOptionDirs().put("SASHELP",DIR_SASHELP);
		getPathOptionDirs().put("MSG",DIR_MSG);
		getPathOptionDirs().put("SAMPSIO",DIR_SAMPSIO);
		getPathOptionDirs().put("SAMPSRC",DIR_SAMPSRC);
		getPathOptionDirs().put("INSTALL",DIR_INSTALL);
		getPathOptionDirs().put("PATH",DIR_PATH);		// Windows only
		
        // Get ProductHome property and english configuration file (sasv9.cfg) location
        englishConfig = new File(getController().getProperty("ProductHome"));
        englishConfig = new File(englishConfig,NLS_DIR);
        setNlsDir(englishConfig.getCanonicalPath());
        // The File object is kept, because the AddNewLanguage branch below builds the new language
        // path from it.
        nlsDir = englishConfig;
        englishConfig = new File(englishConfig, "en");
        englishConfig = new File(englishConfig, CONFIG_FILE_NAME);
        
        // check if config file exists
        if (englishConfig.exists()) {
        	// set config file 
        	setEngConfigFile(englishConfig.getAbsolutePath());
        	
        } else {
        	  // Without the English template, no new language can be built, so the task stops
        	  // here.
        	  throw new com.ralnoro.tools.maint.mit.InstallException(1,
        			  this, 
        			  getBundle().messageString("SASConfigEditor.MissingConfigFile", englishConfig.getPath()),
        			  "The configuration file " + englishConfig.getPath() + " was not found",
        			  null);

        }
        // get platform
        if (Utilities.getOS() == Utilities.OS_WINDOWS) {
                platform = WIN;
                quote = '"';
        } else if ( (Utilities.getOS() != Utilities.OS_WINDOWS) &&
        		(Utilities.getOS() != Utilities.OS_OPENVMS) &&
        		(Utilities.getOS() != Utilities.OS_MVS) ) {
                platform = UNX;
                quote = '\'';
                // Handle variable setting
                // for UNX, the default language should be "deflt"
                if ( !isNlsUpdate() && !getUpdateAction().equalsIgnoreCase("AddNewLanguage")) {
                	setLangCode("deflt");
                }
        }
        
        if (getUpdateAction().equalsIgnoreCase("AddNewLanguage") ) {
        	// A missing name or code is only logged. An empty code would make the new directory
        	// nls itself.
        	if (! checkParameter(getLangName()) || ! checkParameter(getLangCode()) ) {
        		log.debug("Install.xml is missing a required parameter for " + getUpdateAction() + ".");
        	}
        	// For example, langCode "ja" gives nls/ja and target nls/ja/sasv9.cfg.
        	newCfgFile = new File(nlsDir.getAbsolutePath());
        	newCfgFile = new File(newCfgFile,getLangCode());
        	
        	setLangDirPath(newCfgFile.getAbsolutePath());
        	
			newCfgFile = new File(newCfgFile, CONFIG_FILE_NAME);
			// check whether the sasv9.cfg file already exists for the language
			if (newCfgFile.exists()) {
				log.debug("The configuration file " + newCfgFile.getAbsolutePath() + " already exists.");
	        }
			setConfigFile(newCfgFile.getAbsolutePath());
			notifySetup(getBundle().messageString("SASConfigEditor.NewLang",getLangName()));
			notifySetup(getBundle().messageString("SASConfigEditor.NewFile",newCfgFile.getAbsolutePath()));
			log.debug("in SASConfigEditor preExecute - AddNewLanguage");	
        } else { // anything other than "AddNewLanguage" is handled here
			
			notifySetup(getBundle().messageString("SASConfigEditor.UpdateFiles"));
			log.debug("in SASConfigEditor preExecute - UpdateConfigOption");
			// BackupCfgFiles needs no parameters. Each other action only logs a gap in its
			// required parameters and goes on.
			if (getUpdateAction().equalsIgnoreCase("BackupCfgFiles") ) { 
					log.debug("Backing up SAS Configuration files");
			} else if (getUpdateAction().equalsIgnoreCase("ReplaceText") ) {
				if (! checkParameter(getStringToChange()) || ! checkParameter(getNewString()) ) {
					log.debug("Install.xml is missing a required parameter for " + getUpdateAction() + ".");
				}
				log.debug("Replacing text in config files");
			} else if (getUpdateAction().equalsIgnoreCase("ReplaceOption") ) {
				if (! checkParameter(getOptionName()) || ! checkParameter(getNewValue()) ) {
					log.debug("Install.xml is missing a required parameter for " + getUpdateAction() + ".");
				}
				log.debug("Replacing an option in config files");
			} else if (getUpdateAction().equalsIgnoreCase("ReplaceArrayValue") ) {
				if (! checkParameter(getOptionName()) || ! checkParameter(getOptionValue()) ||
						! checkParameter(getNewValue()) ) {
					log.debug("Install.xml is missing a required parameter for " + getUpdateAction() + ".");
				}
				log.debug("Replacing a value in an option in config files");	
			} else if (getUpdateAction().equalsIgnoreCase("AddOption") ) {
				if (! checkParameter(getOptionName()) || ! checkParameter(getOptionPrefix()) ) {
					log.debug("Install.xml is missing a required parameter for " + getUpdateAction() + ".");
				}
				log.debug("Adding an option in config files");
			} else if (getUpdateAction().equalsIgnoreCase("AddArrayValue") ) {
				if (! checkParameter(getOptionName()) || ! checkParameter(getNewValue()) ) {
					log.debug("Install.xml is missing a required parameter for " + getUpdateAction() + ".");
				}
				log.debug("Adding a value to an option in config files");
			} else if (getUpdateAction().equalsIgnoreCase("RemoveOption") ) {
				if (! checkParameter(getOptionName()) ) {
					log.debug("Install.xml is missing a required parameter for " + getUpdateAction() + ".");
				}
				log.debug("Removing an option from config files");
			} else if (getUpdateAction().equalsIgnoreCase("RemoveArrayValue") ) {
				if (! checkParameter(getOptionName()) || ! checkParameter(getOptionValue()) ) {
					log.debug("Install.xml is missing a required parameter for " + getUpdateAction() + ".");
				}
				log.debug("Removing a value from an option in config files");
			} else if ( getUpdateAction().equalsIgnoreCase("AddArrayOption")) {
				if (! checkParameter(getOptionName()) || ! checkParameter(getOptionPrefix()) || ! checkParameter(getNewValue()) ) {
					log.debug("Install.xml is missing a required parameter for " + getUpdateAction() + ".");
				}
				log.debug("Adding a new array option");
				
			} else {
				// Unknown actions stop here, so the final else in execute is reached only when
				// preExecute was skipped.
				throw new com.ralnoro.tools.maint.mit.InstallException(2,
						  this, 
						  getBundle().messageString("SASConfigEditor.UnrecognizedUpdateAction", getUpdateAction()),
						  "Unrecognized update action argument: " + getUpdateAction(),
						  null);
			}
		}
	}

	/**
	 * postExecute and retry only log. After execute there is nothing left to finish or undo
	 * through these hooks.
	 */
	@Override
	public void postExecute() throws Exception {
		log.debug("in SASConfigEditor postExecute");
		
	}

	@Override
	public void retry() throws InstallException {
		log.debug("in SASConfigEditor retry");
		
	}

	/**
	 * Performs the edit. AddNewLanguage copies the English template to nls/<langCode>, backing up
	 * any file already there, and rewrites the copy through buildConfigForLang. Any failure is
	 * wrapped in an InstallException with code 1. Every other action first collects target files
	 * in _installedCfgFiles, then for each one records its sasext and sasroot references, applies
	 * the action and writes the file back. BackupCfgFiles only makes backups and writes nothing.
	 */
	public void execute() {
		File srcFile = null;
		File tgtDir = null;
		File destFile = null;
		SASConfigFile newSASCfgFile = null;
		String listTag = "";
		
		log.debug("in SASConfigEditor execute");
		if (getUpdateAction().equalsIgnoreCase("AddNewLanguage") ) {	
			
			log.debug("in SASConfigEditor execute - AddNewLanguage");	
			srcFile = new File(getEngConfigFile());
        	destFile = new File(getNlsDir());
        	destFile = new File(destFile,getLangCode());
        	//make sure the language directory exists
			tgtDir = new File(destFile.getAbsolutePath());
			// mkdirs also creates missing parents. Its boolean result is ignored, and a directory
			// that could not be made shows up later as a copy failure.
			tgtDir.mkdirs();
			setLangDirPath(tgtDir.getAbsolutePath());
			destFile = new File(destFile, CONFIG_FILE_NAME);
			
			// Call backupConfigFile to snapshot or back up the config file prior to any changes
			// do not stop execution if the actual backup was not performed - the config file did not exist
			if (destFile.exists()) {
				backupConfigFile(destFile.getAbsolutePath());
			}
			try {
				// The template is copied first, then parsed, changed in memory, and written back
				// over the copy.
				copyFile(srcFile, destFile);
				newSASCfgFile = new SASConfigFile(destFile);
				log.debug("Calling buildConfigForLang");
				log.debug("_langCode = " + getLangCode() + " \n _langName = " + getLangName() + " \n  newSASCfgFile = " + newSASCfgFile );
				buildConfigForLang(getLangCode(), getLangName(), newSASCfgFile);
				newSASCfgFile.writeConfigFile();
			} catch (Exception e) {
				e.printStackTrace();
				throw new com.ralnoro.tools.maint.mit.InstallException(1,
						  this, 
						  "Failure creating " + destFile.getAbsolutePath(),
						  "Failure creating " + destFile.getAbsolutePath() + " for language " + getLangCode() + ": " + e,
						  null);
			}
		} else {
			//For UNX and the "deflt" value for langCode, build the config file path from the SASHome property
			//else search through the language list to find the file
			if ( (platform == UNX) && (getLangCode().equalsIgnoreCase("deflt") )) {
				// Built from the SASHome system property: SASHome/SASFoundation/9.2/sasv9.cfg.
				// Whether it exists is not checked here. A missing file fails inside the per-file
				// try below.
				File defaultConfig = new File(System.getProperty("SASHome"), SAS_FOUNDATION_DIR);
				defaultConfig = new File(defaultConfig,SAS_VERSION_DIR);
				defaultConfig = new File(defaultConfig, CONFIG_FILE_NAME);
				getInstalledCfgFiles().put("deflt", defaultConfig.getAbsolutePath());				
			} else {
				// need to check the _langlist for each language directory
				// with a sasv9.cfg file in it
				for (String lang: getLangList()) {
					// For example, codes {"en","ja"} add only nls/en/sasv9.cfg and
					// nls/ja/sasv9.cfg, and only if each file exists.
					File cfgfile = new File(getNlsDir());
					cfgfile = new File(cfgfile, lang);
					cfgfile = new File(cfgfile, CONFIG_FILE_NAME);
					
					if (cfgfile.exists()) {
						getInstalledCfgFiles().put(lang,cfgfile.getAbsolutePath());
					}					
				}
				// unless the language code is "All", make it empty
				if ( !"All".equals(getLangCode()) && !"".equals(getLangCode())) {
					 setLangCode("");
				}
				
			}
			// HashMap key order is unspecified, so files are edited in no fixed order. Each file
			// has its own try, so an exception is printed and the loop moves on to the next file.
			for (String key: getInstalledCfgFiles().keySet() ) {
				setConfigFile(getInstalledCfgFiles().get(key));
				destFile = new File(getConfigFile());
	
				try {
					newSASCfgFile = new SASConfigFile(destFile);
					boolean gotNLS = false;
					boolean gotEXT = false;
					Integer num = 0;
					// Scans sasext0, sasext1, ... in order and stops at the first missing number;
					// setting num to -99 is what ends the loop. The first entry whose value ends
					// in nls followed by a closing quote becomes the *SASNLS* target, and
					// the first other entry becomes the *SASEXT* target. For example, sasext0 =
					// "C:\x\nls" and sasext1 = "C:\x" map *SASNLS* to !sasext0 and *SASEXT* to
					// !sasext1.
					while (	num >= 0 ) {
						// For each config file, get the path to the sasext directories and the sasroot option
						//get list of sasext entries and figure lowest value that is an nls directory and the lowest value that is 
						//not an nls directory
						String extFile = "sasext";
						// Builds the names sasext0, sasext1, and so on.
						extFile = extFile.concat(num.toString());
						
						if (newSASCfgFile.optionExists(extFile)) {
							String extPath = newSASCfgFile.getScalarOptionValue(extFile);
							// The raw value, quotes included, is stored under its own option name
							// for later lookup.
							getSasExtPaths().put(extFile, extPath);
							// This test matches values written with double or single quotes.
							if (extPath.toLowerCase().endsWith("nls\"") || extPath.toLowerCase().endsWith("nls'")) {
								if (! gotNLS) {
									getSasExtPaths().put(REF_SASNLS,'!' + extFile);
								}
								gotNLS = true;
							} else {
								if (! gotEXT) {
									getSasExtPaths().put(REF_SASEXT,'!' + extFile);
								}
								gotEXT = true;
							}
							num+=1;
						} else {
							num = -99;
						}
					} 

					// When present, *SASROOT* maps to "!sasroot". Otherwise any mapping from an
					// earlier file in this run remains.
					if (newSASCfgFile.optionExists("sasroot")) {
						getSasExtPaths().put("sasroot", newSASCfgFile.getScalarOptionValue("sasroot") );
						getSasExtPaths().put(REF_SASROOT,'!'+ "sasroot");
					}

					// Only a backup is taken here. The write at the end of the loop is skipped for
					// this action.
					if (getUpdateAction().equalsIgnoreCase("BackupCfgFiles") ) {
						log.debug("Calling backupConfigFile. _configFile = " + getConfigFile());
						backupConfigFile(getConfigFile());
					} else if (getUpdateAction().equalsIgnoreCase("ReplaceText") ) {
						log.debug("Replacing a text string in config files");
						// ReplaceText runs only when no option name is given. With a name set,
						// nothing changes, but the file is still written back.
						if (getOptionName().equals("")) {
							newSASCfgFile.replaceAll(getStringToChange(), getNewString());
						}
					} else if (getUpdateAction().equalsIgnoreCase("ReplaceOption") ) {
						log.debug("Replacing an option in config files");
						// Placeholders in the new value are resolved for this file before the
						// scalar option is replaced.
						String val = replacePathRefs(getNewValue());
						newSASCfgFile.replaceScalarOptionValue(getOptionName(), val);
					} else if (getUpdateAction().equalsIgnoreCase("ReplaceArrayValue") ) {
						log.debug("Replacing a value in an option in config files");
						// The old entry is removed only if present, and the new entry is added
						// only if missing. Running the action twice therefore leaves a single new
						// entry.
						String val = replacePathRefs(getOptionValue());
						if (newSASCfgFile.arrayValueExists(getOptionName(), val)) {
							newSASCfgFile.removeArrayOptionValue(getOptionName(), val);
						}
						// get the new value and replace any *SASxxx* references with the appropriate path
						String newVal = replacePathRefs(getNewValue());
						if (! newSASCfgFile.arrayValueExists(getOptionName(), newVal)) {
							String pathToAdd = "";
							//Check for JREOPTIONS - a special case;
							if (getOptionName().equalsIgnoreCase("JREOPTIONS")) {
								listTag = "entry";
								pathToAdd = newVal;
							} else {
								listTag = "path";
								pathToAdd = quote + newVal + quote;
							}
							
							// The null position is passed as it stands, as opposed to the numeric
							// priorities that buildConfigForLang gives.
							newSASCfgFile.addArrayOptionValue(getOptionName(), listTag, (Integer) null, pathToAdd);
						}
					} else if (getUpdateAction().equalsIgnoreCase("AddOption") ) {
						// An option that already exists is left untouched, so AddOption can run
						// again without changing anything.
						if (newSASCfgFile.optionExists(getOptionName())) {
							log.debug("Option " + getOptionName() + " already exists in the configuration file. Update not needed.");
						} else {
							log.debug("Adding an option in config files");
							// get the new value and replace any *SASxxx* references with the appropriate path
							String newVal = replacePathRefs(getNewValue());
							// An empty resolved value calls the two-argument overload, which adds
							// the option with no value.
							if (newVal.equals("")) {
								newSASCfgFile.addScalarOption(getOptionName(), getOptionPrefix());
							} else {
								newSASCfgFile.addScalarOption(getOptionName(), newVal, getOptionPrefix());
							}
							
						}
					} else if (getUpdateAction().equalsIgnoreCase("AddArrayOption") ) {
						// Like AddOption, this does nothing when the option already exists.
						if (newSASCfgFile.optionExists(getOptionName())) {
							log.debug("Option " + getOptionName() + " already exists in the configuration file. Update not needed.");
						} else { // Add
							 // get the new value and replace any *SASxxx* references with the appropriate path
							String newVal = replacePathRefs(getNewValue());
							log.debug("Creating Vector newArrayStuff for _optionName = " + getOptionName() );
							Vector <String> newArray = new Vector<String>();
							// An empty value creates the option with no entries. Unlike the other
							// actions, quoting here follows _quoteValues, which defaults to true.
							if (! newVal.equals("")) {
								if (isQuoteValues()) {
									newArray.add(quote + newVal + quote);
								} else {
									newArray.add(newVal);
								}
							}
							// Check for JREOPTIONS - a special case
							if (getOptionName().equalsIgnoreCase("JREOPTIONS") ) {
									listTag = "entry";
							} else {
								listTag = "path";
							}
							
							newSASCfgFile.addArrayOption(getOptionName(), listTag, getOptionPrefix(), newArray);
						}
					} else if (getUpdateAction().equalsIgnoreCase("AddArrayValue") ) {
						log.debug("Adding a value to an option in config files");
						 // get the new value and replace any *SASxxx* references with the appropriate path
						String newVal = replacePathRefs(getNewValue());
						// The existence check uses the resolved value without quotes, while the
						// value that is added has quotes, except for JREOPTIONS.
						if (newSASCfgFile.arrayValueExists(getOptionName(), newVal)) {
							log.debug("Option value " + newVal + "  already exists in option " + getOptionName() + ".  Update not needed.");
						} else { // add
							log.debug("Adding a value to an option in config files");
							String pathToAdd = "";
							// Check for JREOPTIONS - a special case
							if (getOptionName().equalsIgnoreCase("JREOPTIONS") ) {
									listTag = "entry";
									pathToAdd = newVal;
							} else {
								listTag = "path";
								pathToAdd = quote + newVal + quote;
							}
							newSASCfgFile.addArrayOptionValue(getOptionName(), listTag, (Integer) null, pathToAdd);
						}
					} else if (getUpdateAction().equalsIgnoreCase("RemoveOption") ) {
						log.debug("Removing an option from config files");
						// Removes the option by name. The per-file try below catches anything the
						// call throws.
						newSASCfgFile.removeOption(getOptionName());
					} else if (getUpdateAction().equalsIgnoreCase("RemoveArrayValue") ) {
						   // get the option value and replace any *SASxxx* references with the appropriate path

						String val = replacePathRefs(getOptionValue());
						newSASCfgFile.removeArrayOptionValue(getOptionName(), val);
					} else {
						log.debug("Unrecognized _updateAction.  This should have been caught in preExecute");
					}
	
					// Every edit except BackupCfgFiles is saved to the same path it was read from.
					if (! getUpdateAction().equalsIgnoreCase("BackupCfgFiles") ) {
						newSASCfgFile.writeConfigFile();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Restores each file recorded by backupConfigFile. A file is restored only when both it and
	 * its backup exist and the file is writable: the current file is deleted, then the backup is
	 * moved into its place. A failed delete is only logged, but a failed move after a successful
	 * delete throws, because the config file is then gone.
	 */
	@Override
	public void rollback() {
		log.debug("in SASConfigEditor rollback");
		
		for ( String cfgKey: getBackupConfigFile().keySet()) {
			// restore each of the config files that were changed
			log.debug("Restoring SAS configuration files with backups");
			File cfgFile = new File(cfgKey);
			File bkupFile = new File(getBackupConfigFile().get(cfgKey));
			if ( bkupFile.exists() && cfgFile.exists() && cfgFile.canWrite() ) {
				if (cfgFile.delete()) {
					if ( ! Utils.moveFile(bkupFile, cfgFile) ) {
						throw new com.ralnoro.tools.maint.mit.InstallException(1,
								  this, 
								  getBundle().messageString("SASConfigEditor.ConfigFileRestorationError", cfgFile.getAbsolutePath(), 
										  bkupFile.getAbsolutePath()),
								  "Failure restoring " + cfgKey + " from " + getBackupConfigFile().get(cfgKey) + " during rollback",
								  null);
					} else {
						log.debug("Rollback successfully restored " + cfgFile.getAbsolutePath());
					}
				} else {
					log.debug("Rollback failed to delete " + cfgFile.getAbsolutePath() + " Backup file " + bkupFile.getAbsolutePath() + " was not restored.");
				}
			}
		}
		if ( getUpdateAction().equalsIgnoreCase("AddNewLanguage") ) {
			File newCfgFile = new File(getNlsDir());
			newCfgFile = new File(newCfgFile, getLangCode());
			newCfgFile = new File(newCfgFile, CONFIG_FILE_NAME);
			if (newCfgFile.exists()) {
			}
		} 
		
	}
	public String getLangCode() {
		return _langCode;
	}

	public void setLangCode(String langCode) {
		this._langCode = langCode;
	}

	public boolean isLangDBCS() {
		return _langDBCS;
	}

	/**
	 * new Boolean(String) gives true only for "true", ignoring case. Any other text, or null,
	 * gives false.
	 */
	public void setLangDBCS(String langDBCS) {
		this._langDBCS = new Boolean(langDBCS);
	}
	public String getDbcstype() {
		return _dbcstype;
	}

	public void setDbcstype(String typeDBCS) {
		this._dbcstype = typeDBCS;
	}
	public boolean isNlsUpdate() {
		return _nlsUpdate;
	}

	/**
	 * "true" in any case gives true. Anything else, including null, gives false.
	 */
	public void setNlsUpdate(String nlsUpdate) {
		this._nlsUpdate = Boolean.parseBoolean(nlsUpdate);
	}

	public String getLangName() {
		return _langName;
	}

	public void setLangName(String langName) {
		this._langName = langName;
	}
	
	public void setConfigFile(String configFile) {
		this._configFile = configFile;
	}
	public String getConfigFile( ) {
		return _configFile;
	}
	protected void setBackupConfigFile(HashMap<String,String> backupConfigFile) {
		this._backupConfigFile = backupConfigFile;
	}
	protected HashMap<String,String> getBackupConfigFile() {
		return _backupConfigFile;
	}

	public String getUpdateAction() {
		return _updateAction;
	}

	public void setUpdateAction(String updateAction) {
		this._updateAction = updateAction;
	}


	public String getOptionName() {
		return _optionName;
	}


	public void setOptionName(String optionName) {
		this._optionName = optionName;
	}

	public String getOptionValue() {
		return _optionValue;
	}


	public void setOptionValue(String value) {
		this._optionValue = value;
	}

	public String getNewValue() {
		return _newValue;
	}


	public void setNewValue(String value) {
		this._newValue = value;
	}
	public String getOptionPrefix() {
		return _optionPrefix;
	}


	public void setOptionPrefix(String prefix) {
		this._optionPrefix = prefix;
	}


	public String getNewArrayValue() {
		return _newArrayValue;
	}


	public void setNewArrayValue(String valueItem) {
		this._newArrayValue = valueItem;
	}
	
	public boolean isQuoteValues() {
		return _quoteValues;
	}


	/**
	 * Parsed the same way, so any text other than "true" turns quoting off for AddArrayOption.
	 */
	public void setQuoteValues(String useQuotes) {
		this._quoteValues = Boolean.parseBoolean(useQuotes);
	}


	public String getStringToChange() {
		return _stringToChange;
	}


	public void setStringToChange(String valueString) {
		this._stringToChange = valueString;
	}


	public String getNewString() {
		return _newString;
	}


	public void setNewString(String substituteString) {
		this._newString = substituteString;
	}
	
	public String getEngConfigFile() {
		return _engConfigFile;
	}


	public void setEngConfigFile(String engCfgFile) {
		this._engConfigFile = engCfgFile;
	}


	public String getNlsDir() {
		return _nlsDir;
	}


	public void setNlsDir(String nlsDir) {
		this._nlsDir = nlsDir;
	}


	public String getLangDirPath() {
		return _langDirPath;
	}


	public void setLangDirPath(String langDir) {
		this._langDirPath = langDir;
	}


	protected HashMap<String,String> getPathOptionDirs() {
		return _pathOptionDirs;
	}


	protected void setPathOptionDirs(HashMap<String,String> pathOptionDirs) {
		this._pathOptionDirs = pathOptionDirs;
	}

	protected HashMap<String,String> getSasExtPaths() {
		return _sasExtPaths;
	}


	protected void setSasExtPaths(HashMap<String,String> sasExtPaths) {
		this._sasExtPaths = sasExtPaths;
	}
	
	protected HashMap<String,String> getInstalledCfgFiles() {
		return _installedCfgFiles;
	}


	protected void setInstalledCfgFiles(HashMap<String,String> installedCfgFiles) {
		this._installedCfgFiles = installedCfgFiles;
	}

	protected String getInstallDir() {
		return _installDir;
	}
	/**
	 * Reads the location from the default controller. The true argument is passed as it stands.
	 */
	protected void setInstallDir() {
		this._installDir = MITController.defaultController().getSASController().getInstallLocation(true);
	}




	/**
	 * Returns null for a key that execute never stored.
	 */
	protected String getExtPath(String extKey) {
		return getSasExtPaths().get(extKey);
	}
	protected String[] getLangList() {
		return _langList;
	}


	protected void setLangList(String[] langlist) {
		this._langList = langlist;
	}






	/**
	 * Rewrites the template copy in cfgTemplate for langCode. On WIN it points nls\en paths at the
	 * new language, switches the locale or DBCS options, and adds a path entry for each registered
	 * option whose subdirectory exists under the new language directory. On UNX it replaces
	 * sashelp with a two-entry array under !SASROOT/nls/<langCode> and adds the locale or DBCS
	 * options. Nothing is written here: the caller saves the file afterward.
	 */
	protected void buildConfigForLang(String langCode, String langName, SASConfigFile cfgTemplate) {
		
		log.debug("In buildConfigForLang");
		File langDirPath = new File(getLangDirPath());
		Integer priority = 0;
		log.debug("in SASConfigEditor buildConfigForLang ");
		log.debug("   langCode = " + langCode);
		log.debug("   langName = " + langName);
		if ( platform == WIN) {
			log.debug("      Platform is WIN");
			// Get the sasext0 line and see if it has the path to the nls directory
			String sasext = cfgTemplate.getScalarOptionValue("sasext0");
			String nlsExtPath;
			if (sasext.contains("\\nls")) {
				nlsExtPath = "!sasext0" ;
			} else {
				// Get the sasext1 line and see if it has the path to the nls directory
				sasext = cfgTemplate.getScalarOptionValue("sasext1");
				if (sasext.contains("\\nls")) {
					nlsExtPath = "!sasext1" ;
				} else {
					nlsExtPath = "!sasroot";
				}
			}

			//replace all occurrences of "nls\en" with "nls\{newLangID}"
			cfgTemplate.replaceAll("nls\\en", "nls\\" + langCode);
			
			// DBCS update
			if (isLangDBCS()) {
                log.debug("New language is DBCS");
                // remove LOCALE 
                cfgTemplate.removeOption("LOCALE");
                
                // insert DBCS and DBCSLANG options and the dbcs sasexe path
                cfgTemplate.addScalarOption("DBCS", "");
                cfgTemplate.addScalarOption("DBCSLANG", langName, "");
                priority = 2;
                cfgTemplate.addArrayOptionValue("PATH", "path", priority, quote + "!sasroot\\dbcs\\sasexe" + quote);
            } else {
                //update the LOCALE scalar option
                log.debug("New language is NOT DBCS");
             	// Non-DBCS languages keep LOCALE, with its value set to the language name.
             	cfgTemplate.replaceScalarOptionValue("LOCALE", langName);
            }
			
			// Add path items as necessary
			Iterator<?> it = getPathOptionDirs().keySet().iterator();
			while(it.hasNext()) {
				String key = (String) it.next();
			    String dirName = getPathOptionDirs().get(key);
				
			    File dirPath = new File(langDirPath, dirName);
			    if (dirPath.exists()) {
					//Set priority - sashelp is bumped up to first in the list
					if (key.equalsIgnoreCase("sashelp") ) {
						priority = 1;
					} else {
						priority = 0;
					}
						cfgTemplate.addArrayOptionValue(key, "path", priority, quote + nlsExtPath + '\\' + langCode + '\\' + dirName + quote);
				} else {
					// getCanonicalPath can throw IOException, which is caught so that a log line
					// cannot stop the loop.
					try {
						log.debug(key + " does NOT use path " + dirPath.getCanonicalPath());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if ( platform == UNX) {
			log.debug("Platform is UNX");
			
			log.debug("Calling removeOption");
			// The existing sashelp option is removed first, so addArrayOption below builds it
			// again from scratch.
			cfgTemplate.removeOption("sashelp");
			
			log.debug("Creating Vector newArrayStuff for newLangID = " + langCode );
			Vector <String> newArrayStuff = new Vector<String>(); 
			log.debug("Adding /sascfg to newArrayStuff");
			newArrayStuff.add("'!SASROOT/nls/" + langCode + "/sascfg'");
			log.debug("Adding /sashelp to newArrayStuff");
			// Index 1 equals the current size, so this appends, and the order stays sascfg then
			// sashelp.
			newArrayStuff.add( 1, "'!SASROOT/nls/" + langCode + "/sashelp'");

			// Add the array option named "sashelp"
			log.debug("Calling addArrayOption");
			cfgTemplate.addArrayOption("sashelp", "path", "", newArrayStuff);
			
			// DBCS  - add the dbcs options
			if (isLangDBCS()) {
                log.debug("New language is DBCS");
                // insert -dbcs -dbcslang -dbcstype lines
                cfgTemplate.addScalarOption("dbcs", "");
                cfgTemplate.addScalarOption("dbcslang", langName, "");
                cfgTemplate.addScalarOption("dbcstype", getDbcstype(), "");
                // Add path to dbcs dir
                cfgTemplate.addScalarOption("path", "!SASROOT/dbcs/sasexe", "");
             } else {
                //add the locale option
                log.debug("New language is NOT DBCS");
                // A null priority is passed for the English sascfg entry, which is added to the
                // sashelp array built above.
                priority = null;
                cfgTemplate.addArrayOptionValue("sashelp","path", priority, "'!SASROOT/nls/en/sascfg'");

             	cfgTemplate.addScalarOption("locale", langName, "");
            }

	
		} // end of unx
	}


	/**
	 * Moves the config file to an unused backup name (name without ".cfg" plus ".nnn")
	 * and copies it back, keeping the original for rollback.
	 * @param srcCfgFile full path of the config file
	 * @return false if the config file does not exist or could not be backed up, true otherwise
	 */
	protected boolean backupConfigFile(String srcCfgFile) {
		log.debug("in SASConfigEditor backupConfigFile");
		
		File cfgFile = new File(srcCfgFile);
		String cfgPath = cfgFile.getParent();
		String cfgFileNameExt = cfgFile.getName();
		File backupFilePath = new File(cfgPath);
		String cfgFileName;
		
		// the name is expected to end with ".cfg"
		if (! cfgFileNameExt.endsWith(".cfg")) {
			log.debug("Config file name not recognized");
		}
		// Drops the last four characters whatever they are. For sasv9.cfg this leaves sasv9.
		cfgFileName = cfgFileNameExt.substring(0, cfgFileNameExt.length() - 4);
		File backupFile;
		Integer extNum = 0;
		// if the config file does not exist, do nothing
		if (! cfgFile.exists()) {
			return false;
		}
		// first find an unused backup file name
		while (extNum < 1000) {
			if (extNum < 10) {
				backupFile = new File(backupFilePath, (cfgFileName + ".00" + extNum.toString()));
			} else if (extNum < 100) {
				backupFile = new File(backupFilePath, (cfgFileName + ".0" + extNum.toString()));
			} else {
				backupFile = new File(backupFilePath, (cfgFileName + "." + extNum.toString()));
			}

			if (! backupFile.exists()) {
				
				// exit the loop - we have our backup file name
				// setting extNum to 1001 makes sure the loop exits
				extNum = 1001;
				
				try {
					// Moving first makes the backup hold the untouched original. Copying back
					// restores the file at its path, and the map entry is recorded only after the
					// copy succeeds.
					if (! Utils.moveFile(cfgFile,backupFile)) {	//cut and paste basically - this removes the original file
						return false;
					}
					copyFile(backupFile, cfgFile);
					getBackupConfigFile().put(cfgFile.getAbsolutePath(), backupFile.getAbsolutePath());

				} catch (IOException e) {
					// If the copy fails, the partial file is deleted and the backup is moved back,
					// so the original returns to its path.
					e.printStackTrace();
					cfgFile.delete();
					Utils.moveFile(backupFile, cfgFile);
					return false;
				}
			} else {
				extNum += 1;
			}
		}
		
		return true;
		 
	}    
	 
	/**
	 * Maps the whole source read-only into memory and writes it through the destination channel.
	 * FileOutputStream creates or truncates dest first. Both channels are closed in finally, and
	 * an empty source maps zero bytes.
	 */
	public static void copyFile(File source, File dest) throws IOException {    
	    FileChannel in = null, out = null;    
	    try {    
	        in = new FileInputStream(source).getChannel();    
	        out = new FileOutputStream(dest).getChannel();    
	            
	        long size = in.size();    
	        MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);    
	            
	        out.write(buf);    
	    } finally {    
	        if (in != null)    
	            in.close();    
	        if (out != null)    
	            out.close();    
	    }    
	}
	
	 /**
	  * Debug aid that prints the config document's DOM to standard output as indented XML, four
	  * spaces per level. The stream is flushed but never closed, so System.out stays usable
	  * afterward.
	  */
	 protected void showXMLdocument(SASConfigFile document) {
		   
		   BufferedOutputStream out = null;
		    
		   try {
		      Transformer tr = TransformerFactory.newInstance().newTransformer();
		        
		        
		      tr.setOutputProperty(OutputKeys.INDENT, "yes");
		      tr.setOutputProperty(OutputKeys.METHOD, "xml");
		      tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		        
		      // send DOM to standard output
		      out = new BufferedOutputStream(System.out);
		             
		      tr.transform(new 
		                    DOMSource(document.getConfigDocument()), 
		                    new StreamResult(out));
		           
		   } catch (Exception e) {
		      e.printStackTrace( );
		   } finally { 
		      try { 
		         if (out != null) {
		            out.flush( ); 
		         }
		      } catch (IOException e) { 
		         e.printStackTrace( );
		      }
		   }

	 }
	 
	 /**
	  * Splits on runs of non-word characters. "en, ja;de" gives {"en","ja","de"}, and a leading
	  * separator gives an empty first element.
	  */
	 protected String[] parseLangCodes(String langCodes) {
		
		 String[] langCodeArray = langCodes.split("\\W+");
		 
		return langCodeArray;
	 }

	/**
	 * Treats null and "" alike as missing. Whitespace-only text counts as present.
	 */
	protected Boolean checkParameter(String param) {
		if ( (param == null ) || (param.equals("")) ) {
			return false;
		} else {
			return true;
		}
	}


	/**
	 * Replaces *SASROOT*, then *SASEXT*, then *SASNLS*, one occurrence per pass, until none are
	 * left. Matching ignores case. With *SASNLS* mapped to "!sasext0", "*SASNLS*\ja\sashelp"
	 * becomes "!sasext0\ja\sashelp". If a placeholder has no mapping, it is left as it is. A
	 * mapping that itself contains its placeholder ends that loop after one replacement, so the
	 * loop cannot run forever.
	 */
	protected String replacePathRefs(String source) {
			String val = source;
			
			while (val.toUpperCase().contains(REF_SASROOT) ) {
				String root = getSasExtPaths().get(REF_SASROOT);
				if (root == null) {break;}
				int pos = val.toUpperCase().indexOf(REF_SASROOT);
				val = val.substring(0, pos) + root + val.substring( pos + REF_SASROOT.length() );
				if (root.contains(REF_SASROOT) ) {
					break;
				}
			}
			while (val.toUpperCase().contains(REF_SASEXT) ) {
				String ext = getSasExtPaths().get(REF_SASEXT);
				if (ext == null) {break;}
				int pos = val.toUpperCase().indexOf(REF_SASEXT);
				val = val.substring(0, pos) + ext + val.substring( pos + REF_SASEXT.length() );
				if (ext.contains(REF_SASEXT) ) {
					break;
				}
			}
			while (val.toUpperCase().contains(REF_SASNLS) ) {
				String nls = getSasExtPaths().get(REF_SASNLS);
				if (nls == null) { break;}
				int pos = val.toUpperCase().indexOf(REF_SASNLS);
				val = val.substring(0, pos) + nls + val.substring( pos + REF_SASNLS.length() );
				if (nls.contains(REF_SASNLS) ) {
					break;
				}
			}
			return val;
	}


}
