package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.Utilities;
import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.install.gen.ArrayValue;
import com.ralnoro.tools.installs.it.schema.install.gen.EditSASConfig;
import com.ralnoro.tools.installs.it.schema.install.gen.OptionValue;
import com.ralnoro.tools.installs.it.schema.install.gen.Substitution;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;

public class EditSASConfigTask extends InstallationTask {
	private static final String DEFAULT = "";
	private static final String UTF8_Encoding = "UTF-8";
    protected Logger log = Logger.getLogger(getClass().getName());
	/**
	 * Static and shared by every instance. preExecute must set it before any array value is added.
	 */
	public static Integer platform;
	public static char quote;
	protected String _langCode = DEFAULT;
	protected String _langName = DEFAULT;
	protected Boolean _langDBCS = false;
	protected String _dbcstype = DEFAULT;
	protected Boolean _nlsUpdate = false;
	protected static String [] dbcsLangs = { "1d", "dbcs", "u8", "ja", "ko", "zh", "zt" };
	protected static final String CHINESE_HK_LANG_CODE = "zx";
	
	protected String _configFile;
	protected String _newArrayValue;
	protected boolean _quoteValues = true;
	protected Map<String,String> _backupConfigFile = new HashMap<String,String>();
	protected File nlsDir;

	protected String _langDirPath;
	protected String _sashome_locale = "";
	protected String _sashome_encoding = "";
	
	protected Map<String,String> _pathOptionDirs = new HashMap<String,String>();
	protected Map<String,String> _installedCfgFiles = new HashMap<String,String>(); // lang code keys mapped to full paths of the installed config files
	protected Map<String,String> _sasExtPaths = new HashMap<String,String>();
	public static final String CONFIG_FILE_NAME = "sasv9.cfg";
	public static final String NLS_DIR = "nls";
	public static final Integer UNX = 0;
	public static final Integer WIN = 1;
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
	protected static final String REF_SASROOT = "*SASROOT*";
	protected static final String REF_SASNLS = "*SASNLS*";
	protected static final String REF_SASEXT = "*SASEXT*";
	protected static final String REF_PLATFORM = "*SASPLATFORM*";
	
	public static String ADD = "ADD";
	public static String REMOVE = "REMOVE";
	public static String REPLACE = "REPLACE";
	private static final String SET = "SET";
	private static final String APPEND = "APPEND";
	private static final String INSERT = "INSERT";
	private static final String EMPTY = "";
	
	protected final static String REF_FORMCHAR = "formchar_for_lang";	
	protected final static String DASH_FORMCHAR = "-FORMCHAR";
	protected final static String FORMCHAR_ANSI = "'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x";
	protected final static String FORMCHAR_SASFONT = "'82838485868788898A8B8C2B3D7C2D2F5C3C3E2A'x";

	/**
	 * INSERT and APPEND let an option that already exists be added again; SET and no prefix do
	 * not. Prefixes not listed count as not repeatable.
	 */
	private final Map<String, Boolean> prefixRepeatable = new HashMap<String, Boolean>();
	
	

	private Map<String,String> sasFormChars = new HashMap<String,String>();
	public static final  String SAS_WOW_TAG = "(32)";
	public static final  boolean WINDOWS_OS = (TaskHelper.getOS() == 1);
	
	{
		prefixRepeatable.put(DEFAULT, false);
		prefixRepeatable.put(SET, false);
		prefixRepeatable.put(INSERT, true);
		prefixRepeatable.put(APPEND, true);
		sasFormChars.put("en", FORMCHAR_SASFONT); 
        sasFormChars.put("fr", FORMCHAR_SASFONT); 
        sasFormChars.put("it", FORMCHAR_SASFONT); 
        sasFormChars.put("es", FORMCHAR_SASFONT); 
        sasFormChars.put("de", FORMCHAR_SASFONT); 
        sasFormChars.put("da",FORMCHAR_SASFONT); 
        sasFormChars.put("sv",FORMCHAR_SASFONT); 
        sasFormChars.put("1d","'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x");
        sasFormChars.put("pl","'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x");
        sasFormChars.put("hu","'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x");
        sasFormChars.put("cs","'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x");
        sasFormChars.put("zh","'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x");
        sasFormChars.put("zt","'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x");
        sasFormChars.put("ja","'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x");
        sasFormChars.put("ko","'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x");
        sasFormChars.put("ru","'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x");
        sasFormChars.put("u8","'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x");
	}
	
	protected String[] _langList;
	
	String _installDir = null;
	Set<String> _selected_languages = new HashSet<String>(Arrays.asList(Controller.installProperties.getProperty("selected.or.installed.languages").split(",")));
	
	
	public String descriptionForLog() {
		return "EditSASConfig";
	}
	
	public void preExecute() throws Exception {
		if (!isUndo()) {
			setInstallDir();
			getPathOptionDirs().put("SASAUTOS", DIR_SASAUTOS);
			getPathOptionDirs().put("SASHELP", DIR_SASHELP);
			getPathOptionDirs().put("MSG", DIR_MSG);
			getPathOptionDirs().put("SAMPSIO", DIR_SAMPSIO);
			getPathOptionDirs().put("SAMPSRC", DIR_SAMPSRC);
			getPathOptionDirs().put("INSTALL", DIR_INSTALL);
			getPathOptionDirs().put("location", DIR_PATH);
			setNlsDir( new File(getController().getProperty("ProductHome"), NLS_DIR) );
			if (Utilities.getOS() == 1) {
				platform = WIN;
				quote = '"';
			} else if (Utilities.getOS() == 1 || Utilities.getOS() == 6 || Utilities.getOS() == 8) {
				// other Windows variants keep the current settings
			} else {
				platform = UNX;
				quote = '\'';
			}
			performActions("preexecute");
			if(getLangCode() == null) {
			    setLangCode(DEFAULT);
			}
		}
	}
	
	public void postExecute() throws Exception {
	}
	
	@Override
	public void retry() throws InstallException {
		
	}
	
	public void execute() {
		if (isUndo()) {
			rollback();
		} else {
			_sashome_locale = Controller.installProperties.getProperty("sashome.locale.name");
			_sashome_encoding = Controller.installProperties.getProperty("sashome.encoding.for.selected.locale");
			// Drop 'zx' (Chinese - Hong Kong) from the selected languages
			if(_selected_languages.contains(CHINESE_HK_LANG_CODE)) {
				_selected_languages.remove(CHINESE_HK_LANG_CODE);
			}
			log.info("Selected languages: " + _selected_languages);
			// A file found for the task's own language is the only one edited. Otherwise, on
			// Windows with no language code, every existing nls/<lang>/sasv9.cfg is added and
			// edited.
			File cfgFile = determineCfgFile();
			if ( cfgFile != null && cfgFile.exists() ) {
				getInstalledCfgFiles().put(getLangCode(), cfgFile.getAbsolutePath());
				doEditConfigFiles();
			} else if (TaskHelper.isWindows() && DEFAULT.equals(getLangCode())) {
				//See if a config file was installed 
				String[] selectedLangs = _selected_languages.toArray(new String[0]);
				for (int i = 0; i < selectedLangs.length; i++) {
					String sLanguage = selectedLangs[i];
					log.info("Selected language: " + sLanguage);
					File langCfgFile = new File(new File(getNlsDir(), sLanguage), CONFIG_FILE_NAME);
					if (langCfgFile.exists()) {
						getInstalledCfgFiles().put(sLanguage, langCfgFile.getAbsolutePath());
						doEditConfigFiles();
					}
				}
			}
		}
	}
	
	/**
	 * Windows only, since the template path uses backslashes. It adds en, u8 and 1d to the
	 * selected languages for the rest of this task.
	 */
	private File copyCfgFilesToProductHome(){
		
		File cfgFile = null;
		_selected_languages.add("en");
		_selected_languages.add("u8");
		_selected_languages.add("1d");
			
		log.info("getLangCode() is "+getLangCode());
		// With no language code, every selected language gets nls/<lang>/sasv9.cfg copied from the
		// deployment template when it is missing. Each copy is registered for deletion at
		// uninstall.
		if (DEFAULT.equals(getLangCode())) {
			String[] selectedLangs = _selected_languages.toArray(new String[0]);
			for (int i = 0; i < selectedLangs.length; i++) {
				String sLanguage = selectedLangs[i];
				log.info("sLanguage: " + sLanguage);
				File langCfgFile = new File(new File(getNlsDir(), sLanguage), CONFIG_FILE_NAME);
				if (!langCfgFile.exists()) {
					File cfgFileTemplate = null;
					cfgFileTemplate = new File(Utils.joinPath(getController().getProperty("ProductHome"),"core\\sasmisc\\deployment",CONFIG_FILE_NAME));
					
					log.info("cfgFileTemplate is "+cfgFileTemplate);
					if ( cfgFileTemplate.exists() ) {
						
						copyFile(cfgFileTemplate, langCfgFile);
						deleteAtUninstall(langCfgFile, getTarget());
					}
				}
			}
		}
	
		// Returns null when the language is not selected or the template is missing. With the
		// empty code this is the usual result, so execute falls back to scanning each language.
		if (_selected_languages.contains(getLangCode())) {
			log.info("Processing product: " + getController().getProperty("ProductName") +
					 " for language: " + getController().getProperty("ProductLanguage"));
		
			cfgFile = new File(new File(getNlsDir(), getLangCode()), CONFIG_FILE_NAME);
				if (!cfgFile.exists()) {
					File cfgFileTemplate = null;
					cfgFileTemplate = new File(Utils.joinPath(getController().getProperty("ProductHome"),"core\\sasmisc\\deployment",CONFIG_FILE_NAME));
					 if ( cfgFileTemplate.exists() ) {
						copyFile(cfgFileTemplate, cfgFile);
						deleteAtUninstall(cfgFile, getTarget());
					} else {
						log.warn("Config file not found " + cfgFile.getAbsolutePath() );
						cfgFile = null;
					}
				}
		}
		
		 return cfgFile;
	}
	

	/**
	 * On Unix nothing is copied: the empty code maps to ProductHome/sasv9.cfg, and other codes to
	 * nls/<code>/sasv9.cfg. The file may not exist; execute checks.
	 */
	private File determineCfgFile() {
		File cfgFile = null;
		if(TaskHelper.getOS() == 1) {
			cfgFile = copyCfgFilesToProductHome();
		} else {
			if (DEFAULT.equals(getLangCode())) {
				cfgFile = new File(getController().getProperty("ProductHome"), CONFIG_FILE_NAME);
			} else {
				cfgFile = new File(new File(getNlsDir(), getLangCode()), CONFIG_FILE_NAME);
			}
		}
		
		 return cfgFile;
	}

	private SASConfigFile _sasConfigFile;

	private SASConfigFile getSASConfigFile() {
		return _sasConfigFile;
	}

	private void setSASConfigFile(SASConfigFile sasConfigFile) {
		this._sasConfigFile = sasConfigFile;
	}
	
	// substitution
	private void replaceText(String name, String pattern, String value) {
		// Only substitutions with an empty name are applied; named ones are ignored.
		if (name.equals(""))
			getSASConfigFile().replaceAll(pattern, value);
	}	
	
	// ADD option
	private void addOption(String name, String prefix, String value) {
		// An option that already exists is added again only with a repeatable prefix (INSERT or
		// APPEND). Even then it is skipped if the existing value already contains the raw,
		// unresolved value as a substring.
		if (!getSASConfigFile().optionExists(name) || isRepeatablePrefix(prefix)) {
			if (getSASConfigFile().optionExists(name)) {
				String oldValue = getSASConfigFile().getScalarOptionValue(name);
				if (oldValue.indexOf(value) > -1) {
					return;
				}
			}
			String newVal = replacePathRefs(value);
			newVal = resolveProperty(newVal);
			// An empty resolved value adds the option as a bare flag with no value.
			if (newVal.equals("")) {
				getSASConfigFile().addScalarOption(name, prefix);
			}else{
				getSASConfigFile().addScalarOption(name, newVal, prefix);
			}
		}
		
	}
	private boolean isRepeatablePrefix(String prefix) {
		Boolean isRepeatable = prefixRepeatable.get(prefix);
		return isRepeatable == null ? false : isRepeatable;
	}
	
	private void replaceOption(String name, String prefix, String value) {
		// Properties are resolved before path references here; addOption uses the reverse order.
		getSASConfigFile().replaceScalarOptionValue(name, replacePathRefs(resolveProperty(value)));
	}

	//REMOVE option
	private void removeOption(String name, String prefix, String value) {
		getSASConfigFile().removeOption(name);
		
	}
	
	// ADD array value	
	protected void addArrayValue(String name, String pattern, String value, String prefix) {
		
		// resolve REF_ variables in values
		String newVal = replacePathRefs(value);
		newVal = resolveProperty(newVal);
		
		if (!getSASConfigFile().arrayValueExists(name, newVal, prefix)){
			String pathToAdd = DEFAULT;
			String listTag = DEFAULT;
			if(name.equalsIgnoreCase("JREOPTIONS")) {
				listTag = "entry";
				pathToAdd = newVal;
				if (platform == WIN) {
					// Short paths need the native Windows library, so the install fails with an
					// InstallException when it is not loaded.
					if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, SASWinAPI.libNames)) {
						String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
						throw new InstallException(1,
								null,
								getBundle().messageString("Controller.MissingJNILib", missingLib),
								"Unable to load library: " + missingLib,
								null);
					}
					// Only a '=' after position 0 counts. For "-Dx=C:\Program Files\a.xml", the
					// part after the first '=' is replaced by its Windows short path when the file
					// exists. Any equal entry is removed first, so the add below places it by
					// prefix.
					int start = newVal.indexOf('=');
					if (start > 0) {
						String path = newVal.substring(newVal.indexOf('=') + 1);
						File pathToCheck = new File(path);
						if (pathToCheck.exists()) {
							pathToAdd = SASWinAPI.GetShortPath(path);
							pathToAdd = newVal.substring(0, start + 1) + pathToAdd;
						}
						if (getSASConfigFile().arrayValueExists(name, pathToAdd, prefix)) {
							getSASConfigFile().removeArrayOptionValue(name, pathToAdd);
						}
					}
				}
				
				// The log4j value is rebuilt from the resolved value, so it replaces any
				// short-path form. For example, "-Dlog4j.configuration=C:\sas\log.xml" becomes
				// "-Dlog4j.configuration=file:/C:/sas/log.xml" when the file exists.
				if (newVal.startsWith("-Dlog4j.configuration=")) {
					pathToAdd = setPathToURL(newVal);	
					if (getSASConfigFile().arrayValueExists(name, pathToAdd, prefix)) {
						getSASConfigFile().removeArrayOptionValue(name, pathToAdd);
					}
				}
			} else {
				listTag = "location";
				// Non-JREOPTIONS arrays hold quoted locations; quote is '"' on Windows and '\'' on
				// Unix, as set in preExecute.
				pathToAdd = quote + newVal + quote;
			}		
			getSASConfigFile().addArrayOptionValue(name, listTag, pathToAdd, prefix);
		}
	}
	
	// REMOVE array value
	private void removeArrayValue(String name, String pattern, String value) {
		getSASConfigFile().removeArrayOptionValue(name, replacePathRefs(value));
	}
	
	// REPLACE array value
	private void replaceArrayValue(String name, String pattern, String value, String prefix) {
		
		// The pattern entry is removed as given, without resolving references. The new value is
		// then removed too, so the check below normally passes and the value is re-added in the
		// position its prefix gives.
		if (getSASConfigFile().arrayValueExists(name, pattern, prefix)){
			getSASConfigFile().removeArrayOptionValue(name, pattern);
		}
		
		// resolve REF_ variables in values
		String newVal = replacePathRefs(value);
		newVal = resolveProperty(newVal);
		
		if (getSASConfigFile().arrayValueExists(name, newVal, prefix)){
			getSASConfigFile().removeArrayOptionValue(name, newVal);
		}
		
		if (!getSASConfigFile().arrayValueExists(name, newVal, prefix)){
			String pathToAdd = DEFAULT;
			String listTag = DEFAULT;
			if(name.equalsIgnoreCase("JREOPTIONS")) {
				listTag = "entry";
				pathToAdd = newVal;
				if (platform == WIN) {
					if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, SASWinAPI.libNames)) {
						String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
						throw new InstallException(1,
								null,
								getBundle().messageString("Controller.MissingJNILib", missingLib),
								"Unable to load library: " + missingLib,
								null);
					}
					int start = newVal.indexOf('=');
					if (start > 0) {
						String path = newVal.substring(newVal.indexOf('=') + 1);
						File pathToCheck = new File(path);
						if (pathToCheck.exists()) {
							pathToAdd = SASWinAPI.GetShortPath(path);
							pathToAdd = newVal.substring(0, start + 1) + pathToAdd;
						}
						if (getSASConfigFile().arrayValueExists(name, pathToAdd, prefix)) {
							getSASConfigFile().removeArrayOptionValue(name, pathToAdd);
						}
					}
				}
				
				if (newVal.startsWith("-Dlog4j.configuration=")) {
					pathToAdd = setPathToURL(newVal);	
					if (getSASConfigFile().arrayValueExists(name, pathToAdd, prefix)) {
						getSASConfigFile().removeArrayOptionValue(name, pathToAdd);
					}
				}
				
			} else {
				listTag = "location";
				pathToAdd = quote + newVal + quote;
			}
			getSASConfigFile().addArrayOptionValue(name, listTag, pathToAdd, prefix);
		}
	}

	/**
	 * restore any changed config files
	 */
	public void rollback() {
		// A file is restored only when both it and its backup exist and it is writable. A failed
		// delete is only logged; a failed move fails the rollback.
		for (String cfgKey : getBackupConfigFile().keySet()) {
			log.info("Restoring SAS configuration files with backups");
			File cfgFile = new File(cfgKey);
			File bkupFile = new File(getBackupConfigFile().get(cfgKey));
			if (bkupFile.exists() && cfgFile.exists() && cfgFile.canWrite()) {
				if (cfgFile.delete()) {
					if (!Utils.moveFile(bkupFile, cfgFile)) {
						throw new InstallException(1,
								this,
								getBundle().messageString("SASConfigEditor.ConfigFileRestorationError", cfgFile.getAbsolutePath(),
										bkupFile.getAbsolutePath()),
										"Failure restoring " + cfgKey
										+ " from " + getBackupConfigFile().get(cfgKey) + " during rollback", null);
					} else {
						log.info("Rollback successfully restored " + cfgFile.getAbsolutePath() );
					}
				} else {
					log.info("Rollback failed to delete " + cfgFile.getAbsolutePath() + " Backup file " + bkupFile.getAbsolutePath() + " was not restored.");
				}
			}
		}
	}

	/**
	 * TaskData will have references to a set of actions
	 * make sure all installation properties exist and
	 * then perform edits
	 */	
	private void performActions(String mode) {
		List<ArrayValue> arrayValueList = ((EditSASConfig)getData()).getArrayValue();
		List<OptionValue> optionValueList = ((EditSASConfig)getData()).getOptionValue();
		List<Substitution> substitutionList = ((EditSASConfig)getData()).getSubstitution();
		
		// This runs in both modes and resets the language code from the task data. While editing
		// nls/<lang> files from the Windows scan, getLangCode() therefore stays the task's
		// language, not the key of the file being edited.
		setLangCode(((EditSASConfig)getData()).getLanguage());
		for (ArrayValue arrayValue : arrayValueList) {
			String action = fixParameter(arrayValue.getAction());
			String name = fixParameter(arrayValue.getName());
			String value = fixValue(arrayValue.getValue());
			String pattern = arrayValue.getPattern();
			String prefix = arrayValue.getPrefix();
			
			if (ADD.equals(action)) {
				if ("preexecute".equalsIgnoreCase(mode)) {
					// In preexecute a missing parameter is only logged; the task still goes ahead.
					if (!checkParameter(name) || !checkParameter(value, true)) {
						log.info("Install.xml is missing a required parameter for arrayValue action " + action + ".");
					}
				} else if ("execute".equalsIgnoreCase(mode)) {
					addArrayValue(name, pattern, value, prefix);
				}
			} else if (REMOVE.equals(action)) {
				if ("preexecute".equalsIgnoreCase(mode)) {
					if (!checkParameter(name)) {
						log.info("Install.xml is missing a required parameter for arrayValue action " + action + ".");
					}
				} else if ("execute".equalsIgnoreCase(mode)) {
					removeArrayValue(name, pattern, value);
				}
			} else if (REPLACE.equals(action)) {
				if ("preexecute".equalsIgnoreCase(mode)) {
					if (!checkParameter(name) || !checkParameter(value, true) || !checkParameter(pattern)) {
						log.info("Install.xml is missing a required parameter for arrayValue action " + action + ".");
					}
				} else if ("execute".equalsIgnoreCase(mode)) {
					replaceArrayValue(name, pattern, value, prefix);
				}
			}
		}
		
		for (OptionValue optionValue : optionValueList) {
			// Action and name are upper-cased with Locale.ENGLISH, so the data may use any case. A
			// null action stays null and matches no branch.
			String action = fixParameter(optionValue.getAction());
			String name = fixParameter(optionValue.getName());
			String value = fixValue(optionValue.getValue());
			// An option prefix is upper-cased, and null becomes "" so it maps to the
			// non-repeatable default.
			String prefix = fixValue(fixParameter(optionValue.getPrefix()));
			
			if (ADD.equals(action)) {
				if ("preexecute".equalsIgnoreCase(mode)) {
					if (!checkParameter(name) || !checkParameter(prefix, true)) {
						log.info("Install.xml is missing a required parameter for option action " + action + ".");
					}
				} else if ("execute".equalsIgnoreCase(mode)) {
					// LOCALE takes the SAS home locale as follows. The en config takes it unless
					// the locale is en_US or a DBCS language. The u8 config always takes it. The
					// 1d and dbcs configs take it only for DBCS locales. Any other config takes it
					// when the locale's two-letter code matches, for example fr_FR for fr.
					if (name.equalsIgnoreCase("LOCALE") && !_sashome_locale.equals("")) {
						String localeLangCode = localeToLang2(_sashome_locale, false);
						if ("en".equalsIgnoreCase(getLangCode())) {
							if (!_sashome_locale.equalsIgnoreCase("en_US") && !isDBCS(localeLangCode)) {
								value = _sashome_locale;
							}
						} else if ("u8".equalsIgnoreCase(getLangCode())) {
							value = _sashome_locale;
						} else if ("1d".equalsIgnoreCase(getLangCode()) || "dbcs".equalsIgnoreCase(getLangCode())) {
							if (!_sashome_locale.equalsIgnoreCase("en_US") && isDBCS(localeLangCode)) {
								value = _sashome_locale;
							}
						} else if (localeLangCode.equalsIgnoreCase(getLangCode())) {
							value = _sashome_locale;
						}
					}
					// The en config takes the encoding only for a locale other than en_US, an
					// encoding other than UTF-8, and a non-DBCS locale. Other configs take it when
					// the locale code matches.
					if (name.equalsIgnoreCase("ENCODING") && !_sashome_encoding.equals("")) {	
						String localeLangCode = localeToLang2(_sashome_locale, false);
						if ("en".equalsIgnoreCase(getLangCode())) {
							if (!_sashome_locale.equalsIgnoreCase("en_US") && !_sashome_encoding.equalsIgnoreCase(UTF8_Encoding) && !isDBCS(localeLangCode)) {
								value = _sashome_encoding;
							}
						} else if (localeLangCode.equalsIgnoreCase(getLangCode())) {
							value = _sashome_encoding;
						}
					}
					
					// For example, this gives C:\Windows\Fonts when SystemRoot is C:\Windows.
					if (name.equalsIgnoreCase("FONTSLOC") && WINDOWS_OS) {
						if (System.getenv("SystemRoot") != null) {
							value = System.getenv("SystemRoot") + "\\Fonts";
						}
					}

					addOption(name, prefix, value);
				}
				
			} else if (REMOVE.equals(action)) {
				if ("preexecute".equalsIgnoreCase(mode)) {
					if (!checkParameter(name)) {
						log.info("Install.xml is missing a required parameter for option action " + action + ".");
					}
				} else if ("execute".equalsIgnoreCase(mode)) {
					removeOption(name, prefix, value);
				}
			} else if (REPLACE.equals(action)) {
				if ("preexecute".equalsIgnoreCase(mode)) {
					if (!checkParameter(name) || !checkParameter(value, true)) {
						log.info("Install.xml is missing a required parameter for option action " + action + ".");
					}
				} else if ("execute".equalsIgnoreCase(mode)) {
					// FORMCHAR always comes from the per-language table, and languages not in the
					// table get FORMCHAR_ANSI.
					if (name.equalsIgnoreCase("FORMCHAR")) {
						value = getFormChars(getLangCode());
					}
					replaceOption(name, prefix, value);
				}
			}
		}		
		
		for (Substitution substitution : substitutionList) {
			String name = fixParameter(substitution.getName());
			String value = fixValue(substitution.getValue().getValue());
			String pattern = substitution.getPattern();

			if ("preexecute".equalsIgnoreCase(mode)) {
				if (!checkParameter(pattern) || !checkParameter(value, true)) {
					log.info("Install.xml is missing a required parameter for substitution " +
							name + " (" + pattern + "," + value + ").");
				}
			} else if ("execute".equalsIgnoreCase(mode)) {
				replaceText(name, pattern, value);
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
     * Only "true" in any case gives true; null or any other text gives false.
     */
    public void setLangDBCS(String langDBCS) {
		_langDBCS = Boolean.parseBoolean(langDBCS);
	}

    public String getDbcstype() {
		return _dbcstype;
	}

    public void setDbcstype(String typeDBCS) {
		_dbcstype = typeDBCS;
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
	
	public String getConfigFile() {
		return _configFile;
	}

	protected void setBackupConfigFile(HashMap<String, String> backupConfigFile) {
		this._backupConfigFile = backupConfigFile;
	}

	protected Map<String, String> getBackupConfigFile() {
		return _backupConfigFile;
	}

	public boolean isQuoteValues() {
		return _quoteValues;
	}


	public void setQuoteValues(boolean useQuotes) {
		this._quoteValues = useQuotes;
	}
	
	private File getNlsDir() {
		return nlsDir;
	}
	
	private void setNlsDir(File nlsDir) {
		this.nlsDir = nlsDir;
	}
	
	public String getLangDirPath() {
		return _langDirPath;
	}

	public void setLangDirPath(String langDir) {
		this._langDirPath = langDir;
	}

	protected Map<String, String> getPathOptionDirs() {
		return _pathOptionDirs;
	}

	protected void setPathOptionDirs(HashMap<String, String> pathOptionDirs) {
		this._pathOptionDirs = pathOptionDirs;
	}
	
	protected Map<String, String> getSasExtPaths() {
		return _sasExtPaths;
	}

	protected void setSasExtPaths(HashMap<String, String> sasExtPaths) {
		this._sasExtPaths = sasExtPaths;
	}
	
	protected Map<String, String> getSasFormChars() {
		return this.sasFormChars;
	}

	protected void setSasFormChars(HashMap<String, String> sasFormCharValue) {
		this.sasFormChars = sasFormCharValue;
	}
	
	protected Map<String, String> getInstalledCfgFiles() {
		return _installedCfgFiles;
	}
	
	protected String getInstallDir() {
		return _installDir;
	}

	protected void setInstallDir() {
			_installDir = Controller.defaultController().getProperty("ProductHome");
	}
	
	protected String getExtPath(String extKey) {
		return getSasExtPaths().get(extKey);
	}

	protected String getFormChars(String langKey) {
		String formChars = getSasFormChars().get(langKey);
		return (formChars == null) ? FORMCHAR_ANSI : formChars;
	}

	
	protected String[] getLangList() {
		return _langList;
	}

	protected void setLangList(String[] langlist) {
		this._langList = langlist;
	}

    /**
     * Works on the loaded config in memory and needs the language directory path set first.
     */
    protected void buildConfigForLang(String langCode, String langName ) {
    	File langDirPath = new File(getLangDirPath());
    	
		Integer priority = 0;
		SASConfigFile cfgTemplate = getSASConfigFile();
    	if (platform == WIN) {
			// version of buildConfigForLang for Windows
    		String sasext = cfgTemplate.getScalarOptionValue("sasext0");		
			String nlsExtPath;
			// Finds which of sasext0 or sasext1 points at the nls tree, and falls back to
			// !sasroot.
			if (sasext.contains("\\nls")) {
				nlsExtPath = "!sasext0";
			} else {
				sasext = cfgTemplate.getScalarOptionValue("sasext1");
				if (sasext.contains("\\nls")) {
					nlsExtPath = "!sasext1";
				} else {
				    nlsExtPath = "!sasroot";
				}
			}

			// replace template Config folder name with language code
			cfgTemplate.replaceAll("nls\\en", "nls\\" + langCode);
			
			if (isLangDBCS()) {
				cfgTemplate.removeOption("LOCALE");
				cfgTemplate.addScalarOption("DBCS", "");
				cfgTemplate.addScalarOption("DBCSLANG", langName, "");
				priority = 2;
		    	cfgTemplate.addArrayOptionValue("location", "location", "\"!sasroot\\dbcs\\sasexe\"", "");
			} else {
				cfgTemplate.replaceScalarOptionValue("LOCALE", langName);
			}
		    
			Iterator<?> it = getPathOptionDirs().keySet().iterator();
		    while(it.hasNext()) {
		    	String key = (String)it.next();
		    	String dirName = getPathOptionDirs().get(key);
		    	File dirPath = new File(langDirPath, dirName);
		    	if (dirPath.exists()) {
		    		if (key.equalsIgnoreCase("sashelp")) {
		    			priority = 1;
		    		} else {
		    			priority = 0;
		    		}
		    		// Adds only directories that exist under the language directory. For example,
		    		// ja with sashelp gives "!sasext0\ja\sashelp".
		    		cfgTemplate.addArrayOptionValue(key, "location", "\"" + nlsExtPath + "\\" + langCode + "\\" + dirName + "\"", "");
		    	}
		    }
		    
    	} else if (platform == UNX) {
    		cfgTemplate.removeOption("sashelp");
    		
    		// On Unix, sashelp becomes a two-entry list: for fr, '!SASROOT/nls/fr/sascfg' followed
    		// by '!SASROOT/nls/fr/sashelp'.
    		Vector<String> newArrayStuff = new Vector<String>();
    		newArrayStuff.add("'!SASROOT/nls/" + langCode+ "/sascfg'" );
	    	newArrayStuff.add(1,"'!SASROOT/nls/" + langCode+ "/sashelp'" );
	    	cfgTemplate.addArrayOption("sashelp", "location", "", newArrayStuff);
    		if (isLangDBCS()) {
    			cfgTemplate.addScalarOption("dbcs", "");
    			cfgTemplate.addScalarOption("dbcslang", langName, "");
    			cfgTemplate.addScalarOption("dbcstype", getDbcstype(), "");
    			cfgTemplate.addScalarOption("location", "!SASROOT/dbcs/sasexe", "");
    		} else { 
    			priority = null;
    			cfgTemplate.addArrayOptionValue("sashelp", "location", priority, "'!SASROOT/nls/en/sascfg'");
    			cfgTemplate.addScalarOption("locale", langName, "");
    		}
		}
    }
    
    /**
     * The last four characters of the name are replaced by the first free three-digit number, so
     * sasv9.cfg is backed up as sasv9.000, or as sasv9.001 if that exists. Returns false only when
     * the file is missing.
     */
    protected boolean backupConfigFile(String srcCfgFile) {
		File cfgFile = new File(srcCfgFile);
		String cfgPath = cfgFile.getParent();
		String cfgFileNameExt = cfgFile.getName();
		File backupFilePath = new File(cfgPath);

		if (!cfgFileNameExt.endsWith(".cfg")) {
			log.info("Config file name not recognized");
		}
		
		// try successive backup names "<name>.nnn" where nnn is 3 digits from 000 to 999,
		// using the first one that does not exist yet
		String cfgFileName = cfgFileNameExt.substring(0,cfgFileNameExt.length() - 4);
		Integer extNum = 0;

		if (!cfgFile.exists()) {
			return false;
		} else {
			while (extNum < 1000)
			{
				File backupFile;
				if (extNum < 10) {
					backupFile = new File(backupFilePath,cfgFileName + 
							".00" + extNum.toString());
				} else if (extNum < 100) {
					backupFile = new File(backupFilePath,cfgFileName + 
							".0" + extNum.toString());
				} else {
					backupFile = new File(backupFilePath,cfgFileName + 
							"." + extNum.toString());
				}

				if (backupFile.exists()) {
					extNum++;
					continue;
				} else {
					// Ends the loop after this pass. If all 1000 names exist, the loop ends with
					// no backup and still returns true.
					extNum = 1001;
				}
				try {
					// The original is moved aside and copied back, so the config path keeps its
					// content. The pair is recorded for rollback.
					Utils.moveFile(cfgFile, backupFile);
					getController().getFS().copyFile(backupFile, cfgFile);
					getBackupConfigFile().put(cfgFile.getAbsolutePath(), backupFile.getAbsolutePath());
				} catch (IOException e) {
					throw new InstallException(1, this,
							getBundle().messageString("InstallationTask.FileMoveError", cfgFile, backupFile),
							getEnBundle().messageString("InstallationTask.FileMoveError", cfgFile, backupFile),
							e);
				}
			}
		}
		return true;
    }
    
	protected void showXMLdocument(SASConfigFile document) {
	    BufferedOutputStream out = null;
	    try {
	    	TransformerFactory factory = TransformerFactory.newInstance();
			Transformer tr = factory.newTransformer();
			tr.setOutputProperty(OutputKeys.INDENT, "yes");
			tr.setOutputProperty(OutputKeys.METHOD, "xml");
	    	tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	    	out = new BufferedOutputStream(System.out);
			
	    	tr.transform(new DOMSource(document.getConfigDocument()), new StreamResult(out));
		} catch (Exception e) {  
	         e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {}
		}
    }

	/**
	 * Null always fails, and "" passes only when canBeEmpty is true.
	 */
	protected Boolean checkParameter(String param, boolean canBeEmpty) {
		return param != null && (param.length() > 0 || canBeEmpty);
	}
	
	protected Boolean checkParameter(String param) {
		return this.checkParameter(param, false);
	}
	
	private String fixValue(String value) {
		return value != null ? value : "";
	}
	
	/**
	 * Null stays null, so callers compare with the constant on the left.
	 */
	private String fixParameter(String parameter) {
		return parameter != null ? parameter.toUpperCase(Locale.ENGLISH) : null;
	}
	
	/**
	 * Replaces path tokens with the values doEditConfigFiles collected from the config file, for
	 * example "*SASROOT*\sasexe" becomes "!sasroot\sasexe". Tokens are handled in a fixed order:
	 * SASROOT, SASEXT, SASNLS, then the platform tag.
	 */
	protected String replacePathRefs(String source) {
		//SAS Root Override
		String val = source;
		
		while (val.toUpperCase(Locale.ENGLISH).contains(REF_SASROOT)) {
			String root = getSasExtPaths().get(REF_SASROOT);
			// With no mapping, the token stays in the text. A mapping that holds its own token is
			// substituted only once, which keeps the loop from running forever.
			if( root != null ) {
				int pos = val.indexOf(REF_SASROOT);
				val = val.substring(0, pos) + root + val.substring(pos + REF_SASROOT.length());
				if( root.contains(REF_SASROOT) ) {
					break;
				}
			} else {
				break;
			}
		}

		//SASEXT
		while (val.toUpperCase(Locale.ENGLISH).contains(REF_SASEXT)) {
			String ext = getSasExtPaths().get(REF_SASEXT);
			if( ext != null ) {
				int pos = val.indexOf(REF_SASEXT);
				val = val.substring(0, pos) + ext + val.substring(pos + REF_SASEXT.length());
				if( ext.contains(REF_SASEXT) ) {
					break;
				}
			} else {
				break;
			}
		}

		//SASNLS
		while (val.toUpperCase(Locale.ENGLISH).contains(REF_SASNLS)) {
			String nls = getSasExtPaths().get(REF_SASNLS);
			if( nls != null ) {
				int pos = val.indexOf(REF_SASNLS);
				val = val.substring(0, pos) + nls + val.substring(pos + REF_SASNLS.length());
				if( nls.contains(REF_SASNLS) ) {
					break;
				}
			} else {
				break;
			}
		}
	
		while (val.toUpperCase(Locale.ENGLISH).contains(REF_FORMCHAR)){
			val=(String)sasFormChars.get(getLangCode());
			if(val.equals(""))
			    val=FORMCHAR_ANSI;
		}
		
		// On Windows, *SASPLATFORM* becomes "(32)" only on the wx6 suffix with Host "win", and is
		// removed otherwise. For example, "sas*SASPLATFORM*" becomes "sas(32)" or "sas".
		if( WINDOWS_OS ) {
			while( val.toUpperCase(Locale.ENGLISH).contains(REF_PLATFORM) ) {
				int pos1 = val.indexOf(REF_PLATFORM);
				int pos2 = pos1 + REF_PLATFORM.length();
				if (TaskHelper.getOS_Suffix().equals("wx6")) {
					String hostProperty = getController().getProperty("Host");
					
					if (hostProperty.equalsIgnoreCase("win")) {
						val = val.substring(0, pos1) + SAS_WOW_TAG + val.substring(pos2, val.length());
					} else {
						val = val.substring(0, pos1) + val.substring(pos2, val.length());
					}
				} else {
					val = val.substring(0, pos1) + val.substring(pos2, val.length());
				}
			}
		}
	
		return val;
	}
	
	/**
	 * The match ignores case; zx is not in the list.
	 */
	public static boolean isDBCS(String lang) {
		boolean isdbcs = false;
		for (String dbcslang : dbcsLangs) {
			if (lang.equalsIgnoreCase(dbcslang)) {
				return true;
			}
		}
		return isdbcs;
	}

	/**
	 * Examples: fr_FR gives fr, zh_CN gives zh, zh_TW gives zt, and "" gives en. With detectUTF8
	 * and a UTF-8 SAS home, the result is u8 for every locale. zh_MO on neither Windows nor Unix
	 * gives "".
	 */
	protected static String localeToLang2(String locale, boolean detectUTF8) {
		String lang = "";
		
		if (detectUTF8 && UTF8_Encoding.equalsIgnoreCase(Controller.installProperties.getProperty("sashome.encoding.name"))) {
			lang = "u8";
		} else if ("zh_CN".equalsIgnoreCase(locale)) {
			lang = "zh";
		} else if ("zh_HK".equalsIgnoreCase(locale) || "zh_TW".equalsIgnoreCase(locale)) {
			lang = "zt";
		} else if ("zh_MO".equalsIgnoreCase(locale) || "zh_SG".equalsIgnoreCase(locale)) {
			if (TaskHelper.isWindows()) {
				lang = "1d";
			} else if (TaskHelper.isUnix()) {
				lang = "dbcs";
			}
		} else {
			if(locale.length() >= 2) {
				lang = locale.substring(0, 2);
			} else {
				lang = "en";
			}
		}
		return lang;
	}
	
	protected static String localeToLang2(String locale) {
		String lang = "";
		lang = localeToLang2(locale, true);
		return lang;
	}
	
	/**
	 * Uses the locale with UTF-8 detection, so a UTF-8 SAS home selects u8. When nls/<lang> is
	 * missing, DBCS-family codes fall back to 1d on Windows or dbcs elsewhere, and the rest fall
	 * back to en.
	 */
	private int setDefaultConfig() {
		String sasroot = getController().getProperty("ProductHome");
		
		
		int returnCode = 0;
		
		String lang = "en";
		if (TaskHelper.isWindows() || TaskHelper.isUnix()) {
			
		}
		log.info("EditSASConfigTask - SetDefaultConfigTask: Building config file in sasroot");
		log.info("EditSASConfigTask - SetDefaultConfigTask: Working with langCode "+getLangCode());
		String locale = Controller.installProperties.getProperty("sashome.locale.name");
		log.info("EditSASConfigTask - SetDefaultConfigTask: Locale property is " + locale);
		lang = localeToLang2(locale);
		log.info("EditSASConfigTask - SetDefaultConfigTask: lang is " + lang);
		
		File cfgFile = new File(nlsDir, lang);
		if (!cfgFile.exists()) {
			if (lang.equalsIgnoreCase("1d") || lang.equalsIgnoreCase("u8") || lang.equalsIgnoreCase("ja") || lang.equalsIgnoreCase("ko") ||
					lang.equalsIgnoreCase("zh") || lang.equalsIgnoreCase("zt")) {
			if (TaskHelper.isWindows()) {
				lang = "1d";
			} else {
				lang = "dbcs";
			}
			} else {
				lang = "en";
			}
			cfgFile = new File(nlsDir, lang);
		}
		cfgFile = new File(cfgFile, "sasv9.cfg");

		// Outside Unix, ProductHome/sasv9.cfg is rewritten as the single line -config
		// "<ProductHome>\nls\<lang>\sasv9.cfg" and registered for deletion at uninstall.
		if (!TaskHelper.isUnix()) {
			String cfgLine = "-config \"" + cfgFile.getAbsolutePath() + "\"";
			File defaultCfg = new File(sasroot, "sasv9.cfg");
			if (defaultCfg.exists()) {
				defaultCfg.delete();
			}
			
			try {
				if (defaultCfg.createNewFile()) {
					log.info("EditSASConfigTask - SetDefaultConfigTask: File created: " + defaultCfg.getPath());
					//writing to file
					PrintWriter out = new PrintWriter(new FileWriter(defaultCfg));
					out.println(cfgLine);
					out.close();
				} else {
					log.info("EditSASConfigTask - SetDefaultConfigTask: File not created");				
				}
			} catch (IOException e) {
				log.error("Could not write to " + defaultCfg, e);
			}
			
			//add delete reference for uninstallation
			if (defaultCfg.exists()) {
				deleteAtUninstall(defaultCfg, getTarget());
			}
		}
		
		return returnCode;
	}
	
	/**
	 * The path is made canonical before converting it to a file URL. A missing file or a
	 * conversion error returns the input unchanged.
	 */
	protected String setPathToURL (String stringWithPath) {
		String pathToAdd = stringWithPath;
		try {
			int start = stringWithPath.indexOf('=');
			if (start > 0) {
				String path = stringWithPath.substring(stringWithPath.indexOf('=') + 1);
				File pathToCheck = new File(path);
				if (pathToCheck.exists()) {
					pathToCheck = pathToCheck.getCanonicalFile();
					URI uriPath = pathToCheck.toURI();
					pathToAdd = uriPath.toURL().toString();
					pathToAdd = stringWithPath.substring(0, start + 1) + pathToAdd;
				} else {
					log.debug("Did not find path : " + pathToCheck.getAbsolutePath());
				}
			}
		} catch (IOException e) {
			log.info("Unable to covert this path to URI: " + stringWithPath );
			log.info(e.getMessage());
		}
		return pathToAdd;
	}
	
	
	/**
	 * Edits every file in the installed-config map in turn. For each one it loads the file,
	 * records its sasext and sasroot paths for replacePathRefs, applies the execute actions and
	 * writes the file back. Any exception becomes an InstallException with code 3, and progress is
	 * reported complete only for files that got through.
	 */
	protected void doEditConfigFiles() {
		for(String key : getInstalledCfgFiles().keySet()) {
			setConfigFile(getInstalledCfgFiles().get(key));
			File destFile = new File(getConfigFile());
			EntryData data = new EntryData(destFile.getAbsolutePath());
			notifySetup( "Changed", data, "Preparing to update SAS config file." );
			try {
				// read config file into SASConfigFile object
				setSASConfigFile(new SASConfigFile(destFile));	
				
				// use getScalarOptionValue method to look for nls options in config file, add to map
				boolean gotNLS = false;
				boolean gotEXT = false;
				Integer num = 0;
				// Reads sasext0, sasext1 and so on until the first missing number. With sasext0,
				// sasext1 and sasext3, the scan stops at sasext2 and never sees sasext3.
				while (num >= 0) {
					String extFile = "sasext";
					extFile = extFile.concat(num.toString());
					if(getSASConfigFile().optionExists(extFile)) {
						String extPath = getSASConfigFile().getScalarOptionValue(extFile);
						getSasExtPaths().put(extFile, extPath);
						// The test includes the closing double quote, so only a double-quoted
						// value ending in nls counts. The first such option becomes the *SASNLS*
						// target, for example "!sasext0"; the first other option becomes the
						// *SASEXT* target.
						if (extPath.toLowerCase().endsWith("nls\"")) {
							if(!gotNLS) {
								getSasExtPaths().put(REF_SASNLS, "!" + extFile);
							}
							gotNLS = true;
						} else {
							if(!gotEXT) {
								getSasExtPaths().put(REF_SASEXT, "!" + extFile);
							}
	    					gotEXT = true;
	    				}
	    				//increment up to sasext1, sasext2 etc
						num++;
	    			} else {
	    				num = -99;		// no more sasexts, stop looking
	    			}
				}

				if (getSASConfigFile().optionExists("sasroot")) {
	    			getSasExtPaths().put("sasroot", getSASConfigFile().getScalarOptionValue("sasroot"));
	    			getSasExtPaths().put(REF_SASROOT, "!sasroot");
				}
				
	    	    // do actions from install.xml tasks
				performActions("execute");
				
				getSASConfigFile().writeConfigFile();
				
				// The default config in ProductHome is redirected when this language matches the
				// locale's code or is "en". Since "en" always qualifies, it is redirected whenever
				// the en file is edited.
				if (localeToLang2(_sashome_locale).equalsIgnoreCase(getLangCode())
						|| "en".equalsIgnoreCase(getLangCode())) {
					setDefaultConfig();
				}
				notifyProgressComplete( "Changed", data );
			} catch (Exception e) {
				throw new InstallException(3, this,
						getBundle().messageString("SASConfigEditor.GeneralError"),
						getEnBundle().messageString("SASConfigEditor.GeneralError"),
						e);
			}
		}
	}
}
