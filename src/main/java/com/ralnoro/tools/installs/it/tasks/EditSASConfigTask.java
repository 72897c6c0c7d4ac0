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
import com.ralnoro.tools.maint.mit.tasks.SASConfigFile;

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

	public static Integer platform;

	public static char quote;

	protected String _langCode = DEFAULT;

	protected String _langName = DEFAULT;

	protected Boolean _langDBCS = false;

	protected String _dbcstype = DEFAULT;

	protected Boolean _nlsUpdate = false;

	protected static String[] dbcsLangs = { "1d", "dbcs", "u8", "ja", "ko", "zh", "zt" };

	protected static final String CHINESE_HK_LANG_CODE = "zx";

	protected String _configFile;

	protected String _newArrayValue;

	protected boolean _quoteValues = true;

	protected Map<String, String> _backupConfigFile = new HashMap<String, String>();

	protected File nlsDir;

	protected String _langDirPath;

	protected String _sashome_locale = DEFAULT;

	protected String _sashome_encoding = DEFAULT;

	protected Map<String, String> _pathOptionDirs = new HashMap<String, String>();

	protected Map<String, String> _installedCfgFiles = new HashMap<String, String>();

	protected Map<String, String> _sasExtPaths = new HashMap<String, String>();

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

	/* Placeholder replaced by the FORMCHAR value of the language */
	protected static final String REF_FORMCHAR = "formchar_for_lang";

	protected static final String DASH_FORMCHAR = "-FORMCHAR";

	/* Special values for FORMCHAR */
	protected static final String FORMCHAR_ANSI = "'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x";

	protected static final String FORMCHAR_SASFONT = "'82838485868788898A8B8C2B3D7C2D2F5C3C3E2A'x";

	private final Map<String, Boolean> prefixRepeatable = new HashMap<String, Boolean>();

	private Map<String, String> sasFormChars = new HashMap<String, String>();

	public static final String SAS_WOW_TAG = "(32)";

	/**
	 * An OS code of 1 means Windows, as in preExecute.
	 */
	public static final boolean WINDOWS_OS = TaskHelper.getOS() == TaskHelper.OS_WINDOWS ? true : false;

	protected String[] _langList;

	String _installDir = null;

	/**
	 * This is read when the object is built, so the property must already be set. A missing
	 * property throws here.
	 */
	Set<String> _selected_languages = new HashSet<String>(Arrays.asList(Controller.installProperties.getProperty("selected.or.installed.languages").split(",")));

	private SASConfigFile _sasConfigFile;

	public EditSASConfigTask() {
		super();

		/* initialize prefix repeatability mapping */
		prefixRepeatable.put(DEFAULT, false);
		prefixRepeatable.put(SET, false);
		prefixRepeatable.put(INSERT, true);
		prefixRepeatable.put(APPEND, true);

		/* Initialize SAS direcive to default alphabet mapping */

		sasFormChars.put("en", FORMCHAR_SASFONT); // Use SAS Font for en
		sasFormChars.put("fr", FORMCHAR_SASFONT); // Use SAS Font for fr
		sasFormChars.put("it", FORMCHAR_SASFONT); // Use SAS Font for it
		sasFormChars.put("es", FORMCHAR_SASFONT); // Use SAS Font for es
		sasFormChars.put("de", FORMCHAR_SASFONT); // Use SAS Font for de
		sasFormChars.put("da", FORMCHAR_SASFONT); // Use SAS Font for da
		sasFormChars.put("sv", FORMCHAR_SASFONT); // Use SAS Font for sv

		sasFormChars.put("1d", FORMCHAR_ANSI);
		sasFormChars.put("pl", FORMCHAR_ANSI);
		sasFormChars.put("hu", FORMCHAR_ANSI);
		sasFormChars.put("cs", FORMCHAR_ANSI);
		sasFormChars.put("zh", FORMCHAR_ANSI);
		sasFormChars.put("zt", FORMCHAR_ANSI);
		sasFormChars.put("ja", FORMCHAR_ANSI);
		sasFormChars.put("ko", FORMCHAR_ANSI);
		sasFormChars.put("ru", FORMCHAR_ANSI);
		sasFormChars.put("u8", FORMCHAR_ANSI);

	}

	@Override
	public String descriptionForLog() {
		return "EditSASConfig";
	}

	@Override
	public void preExecute() throws Exception {
		log.debug("in SASConfigEditor preExecute");

		if (isUndo()) {
			return;
		}

		// interpret the install data and do the initializations required
		// target physicalPaths names, command paths.
		// needed for UNIX
		setInstallDir();

		// initialize files names, paths.

		getPathOptionDirs().put("SASAUTOS", DIR_SASAUTOS);
		getPathOptionDirs().put("SASHELP", DIR_SASHELP);
		getPathOptionDirs().put("MSG", DIR_MSG);
		getPathOptionDirs().put("SAMPSIO", DIR_SAMPSIO);
		getPathOptionDirs().put("SAMPSRC", DIR_SAMPSRC);
		getPathOptionDirs().put("INSTALL", DIR_INSTALL);
		getPathOptionDirs().put("location", DIR_PATH);

		setNlsDir(new File(getController().getProperty("ProductHome"), NLS_DIR));

		// what component are we running on.
		if (Utilities.getOS() == Utilities.OS_WINDOWS) {

			log.debug("SASConfigEditor::preExecute() - Windows platform detected.");
			platform = WIN;
			quote = '\"';

		} else if (Utilities.getOS() != Utilities.OS_WINDOWS && Utilities.getOS() != Utilities.OS_OPENVMS && Utilities.getOS() != Utilities.OS_MVS) {

			log.debug("SASConfigEditor::preExecute() - Unix platform detected.");
			platform = UNX;
			quote = '\'';

		}

		/**
		 * Do what's needed with installData before going on, like setting the
		 * properties we need. Also validating provided info
		 */
		performActions("preexecute");
		/*
		 * Make sure that langCode is not null
		 */
		if (getLangCode() == null) {

			setLangCode(DEFAULT);

		}

	}

	@Override
	public void postExecute() throws Exception {
		log.debug("in SASConfigEditor postExecute");
	}

	@Override
	public void retry() throws InstallException {
		log.debug("in SASConfigEditor retry");
	}

	@Override
	public void execute() {
		log.debug("in SASConfigEditor execute");
		log.info("---> CONFIG EDITOR FIX FOR CASE MISMATCH <---");
		if (isUndo()) {
			rollback();
			return;
		}

		// Initialize local copies for general info
		_sashome_locale = Controller.installProperties.getProperty("sashome.locale.name");
		_sashome_encoding = Controller.installProperties.getProperty("sashome.encoding.for.selected.locale");
		log.debug("SASConfigEditor::execute() - _sashome_locale = " + _sashome_locale);
		log.debug("SASConfigEditor::execute() - _sashome_encoding = " + _sashome_encoding);
		log.info("Selected languages: " + Controller.installProperties.getProperty("selected.languages"));
		log.debug("SASConfigEditor::execute() - langCode = " + getLangCode());

		// Remove Chinese HK from installed languages

		if (_selected_languages.contains(CHINESE_HK_LANG_CODE)) {
			_selected_languages.remove(CHINESE_HK_LANG_CODE);

		}

		log.info("Selected languages: " + _selected_languages);

		File cfgFile = determineCfgFile();

		// Only one file is collected here. The fallback below calls doEditConfigFiles once per
		// language found, and each call runs over every file collected so far, so earlier files
		// are edited again.
		if (cfgFile != null && cfgFile.exists()) {

			// Add the first File to process
			getInstalledCfgFiles().put(getLangCode(), cfgFile.getAbsolutePath());

			log.debug("SASConfigEditor::execute() - found " + getInstalledCfgFiles().size() + " files to handle");
			doEditConfigFiles();

		} else {
			// Windows without a language code:
			// edit the existing config file of each selected language
			if (TaskHelper.isWindows() && DEFAULT.equals(getLangCode())) {
				String sLanguages[] = _selected_languages.toArray(new String[0]);
				for (int i = 0; i < sLanguages.length; i++) {
					String sLanguage = sLanguages[i];
					log.info("Selected language: " + sLanguage);
					File langCfgFile = new File(new File(getNlsDir(), sLanguage), CONFIG_FILE_NAME);
					if (langCfgFile.exists()) {
						getInstalledCfgFiles().put(sLanguage, langCfgFile.getAbsolutePath());

						log.debug("SASConfigEditor::execute() - found " + getInstalledCfgFiles().size() + " files to handle");

						doEditConfigFiles();

					}

				}

			}

		}
		return;
	}

	/**
	 * Copies the template configuration file into the language directories
	 * that do not have one yet.
	 * 
	 * @return the config file of the current language, or null
	 */
	private File copyCfgFilesToProductHome() {
		File cfgFile = null;
		// "en", "u8" and "1d" always get a config file, even if they were not selected. This also
		// changes the shared set that execute uses later.
		_selected_languages.add("en");
		_selected_languages.add("u8");
		_selected_languages.add("1d");
		log.info("getLangCode() is " + getLangCode());
		// no language code: provide a config file for every selected language
		if (DEFAULT.equals(getLangCode())) {
			String sLanguages[] = _selected_languages.toArray(new String[0]);
			for (int i = 0; i < sLanguages.length; i++) {
				String sLanguage = sLanguages[i];
				log.info("sLanguage: " + sLanguage);
				File langCfgFile = new File(new File(getNlsDir(), sLanguage), CONFIG_FILE_NAME);
				if (!langCfgFile.exists()) {
					// copy the config from the deployment template location

					File cfgFileTemplate = null;
					// The template path uses Windows separators. This method is only reached when
					// TaskHelper.getOS() is 1.
					cfgFileTemplate = new File(Utils.joinPath(getController().getProperty("ProductHome"), "core\\sasmisc\\deployment", "sasv9.cfg"));

					log.info("cfgFileTemplate is " + cfgFileTemplate);

					if (cfgFileTemplate.exists()) {

						copyFile(cfgFileTemplate, langCfgFile);
						deleteAtUninstall(langCfgFile, getTarget());
					}

				}

			}

		}

		// A null is returned when the language is not in the set, or when neither its file nor the
		// template exists.
		if (_selected_languages.contains(getLangCode())) {

			log.info("Processing product: " + getController().getProperty("ProductName") + " for language: " + getController().getProperty("ProductLanguage"));

			cfgFile = new File(new File(getNlsDir(), getLangCode()), CONFIG_FILE_NAME);

			if (!cfgFile.exists()) {
				// copy the config from the deployment template location

				File cfgFileTemplate = null;
				cfgFileTemplate = new File(Utils.joinPath(getController().getProperty("ProductHome"), "core\\sasmisc\\deployment", CONFIG_FILE_NAME));

				if (cfgFileTemplate.exists()) {

					copyFile(cfgFileTemplate, cfgFile);
					deleteAtUninstall(cfgFile, getTarget());
				} else {
					log.warn("Config file not found " + cfgFile.getAbsolutePath());
					cfgFile = null;
				}

			}
		}
		return cfgFile;

	}

	/**
	 * Determine Configuration File to process
	 * 
	 * @return the config file to edit, or null
	 */
	private File determineCfgFile() {
		File cfgFile = null;
		if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS) {
			cfgFile = copyCfgFilesToProductHome();

		} else if ("".equals(getLangCode())) {

			// Unix Language Processing

			cfgFile = new File(getController().getProperty("ProductHome"), CONFIG_FILE_NAME);

		} else {
			// Unix Language Processing

			cfgFile = new File(new File(getNlsDir(), getLangCode()), CONFIG_FILE_NAME);
		}
		return cfgFile;

	}

	/**
	 * @return the sasConfigFile
	 */
	private SASConfigFile getSASConfigFile() {
		return _sasConfigFile;
	}

	/**
	 * @param sasConfigFile
	 *            the sasConfigFile to set
	 */
	private void setSASConfigFile(SASConfigFile sasConfigFile) {
		_sasConfigFile = sasConfigFile;
	}

	/**
	 * Replaces all occurrences of the pattern; only done for substitutions
	 * without a name.
	 */
	private void replaceText(String name, String pattern, String value) {

		if (name.equals("")) {
			getSASConfigFile().replaceAll(pattern, value);
		}

	}

	/**
	 * Adds a scalar option unless it already exists and its prefix is not
	 * repeatable.
	 */
	private void addOption(String name, String prefix, String value) {
		// A non-repeatable prefix (none, SET or an unknown prefix) never adds a second occurrence
		// of an option. INSERT and APPEND may add one, unless the existing value already contains
		// the new value as a substring.
		if (getSASConfigFile().optionExists(name) && !isRepeatablePrefix(prefix)) {
			log.info("Option " + name + " already exists in the configuration file. Update not needed.");
		} else {

			if (getSASConfigFile().optionExists(name)) {
				// Scalar option:already exists. Only add the value if it is not
				// there already.
				String oldValue = getSASConfigFile().getScalarOptionValue(name);
				if (oldValue.indexOf(value) > -1) {
					log.info("Option " + name + ":" + value + " already exists in the configuration file. Update not needed.");
					return;
				}
			}
			log.info("Adding an option in config files: " + name + "," + prefix + "," + value);

			String newVal = replacePathRefs(value);

			newVal = resolveProperty(newVal);
			// An empty resolved value adds the option as a bare flag with no value.
			if (newVal.equals("")) {
				getSASConfigFile().addScalarOption(name, prefix);
			} else {
				getSASConfigFile().addScalarOption(name, newVal, prefix);
			}

		}

	}

	private boolean isRepeatablePrefix(String prefix) {

		// Prefixes not in the map count as not repeatable.
		Boolean isRepeatable = prefixRepeatable.get(prefix);

		return (isRepeatable == null) ? false : isRepeatable.booleanValue();
	}

	/**
	 * Replaces the value of a scalar option.
	 */
	private void replaceOption(String name, String prefix, String value) {
		log.info("Replacing an option in config files");
		getSASConfigFile().replaceScalarOptionValue(name, replacePathRefs(resolveProperty(value)));

	}

	/**
	 * Removes an option.
	 */
	private void removeOption(String name, String prefix, String value) {
		log.info("Removing an option from config files");
		getSASConfigFile().removeOption(name);
	}

	/**
	 * Adds a value to an array option unless it is already there.
	 */
	protected void addArrayValue(String name, String pattern, String value, String prefix) {
		log.info("Adding a value to an option in config files");

		String newVal = replacePathRefs(value);
		newVal = resolveProperty(newVal);

		if (getSASConfigFile().arrayValueExists(name, newVal, prefix)) {
			log.info("Array value " + newVal + "  already exists in option " + name + ".  Update not needed.");
		} else {

			log.info("Adding an array value in config files: " + name + "," + pattern + "," + value);

			String pathToAdd = "";
			String listTag = "";

			// JREOPTIONS entries are written unquoted under the "entry" tag. All other array
			// values are quoted with the platform quote character under "location".
			if (name.equalsIgnoreCase("JREOPTIONS")) {

				listTag = "entry"; // value tag set to entry for JRE Options
				pathToAdd = newVal; // not a shortname

				if (platform == WIN) {

					// invoke JNI and get the short name

					if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, SASWinAPI.libNames)) {
						String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
						throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().messageString("Controller.MissingJNILib", missingLib), "Unable to load library: " + missingLib, null);
					}
					// On Windows, a name=path entry whose path exists is rewritten with the short
					// path form. An existing copy of that short form is removed first, so the
					// option does not end up listed twice.
					int start = newVal.indexOf('=');
					if (start > 0) {
						String path = newVal.substring(newVal.indexOf('=') + 1);
						File pathToCheck = new File(path);
						if (pathToCheck.exists()) {
							pathToAdd = SASWinAPI.GetShortPath(path);
							log.info("pathToCheck was found: " + pathToAdd);
							pathToAdd = newVal.substring(0, start + 1) + pathToAdd;
						} else {
							log.info("pathToCheck was NOT FOUND: " + path);
						}

						if (getSASConfigFile().arrayValueExists(name, pathToAdd, prefix)) {
							log.debug("EditSASConfigTask::replaceArrayValue() - removing short path value " + pathToAdd + "........... ");
							getSASConfigFile().removeArrayOptionValue(name, pathToAdd);
						}

					}

				}

				// log4j configuration paths are written as URLs
				if (newVal.startsWith("-Dlog4j.configuration=")) {

					pathToAdd = setPathToURL(newVal);
					if (getSASConfigFile().arrayValueExists(name, pathToAdd, prefix)) {
						log.debug("EditSASConfigTask::replaceArrayValue() - removing url path value " + pathToAdd + "........... ");
						getSASConfigFile().removeArrayOptionValue(name, pathToAdd);
					}

				}

			} else {
				// when the path is not that of JREOPTION
				// add the path in quotes

				listTag = "location";
				pathToAdd = quote + newVal + quote;

			}

			getSASConfigFile().addArrayOptionValue(name, listTag, pathToAdd, prefix);

		}

	}

	/**
	 * Removes a value from an array option.
	 */
	private void removeArrayValue(String name, String pattern, String value) {

		getSASConfigFile().removeArrayOptionValue(name, replacePathRefs(value));

	}

	/**
	 * Replaces the value matching the pattern in an array option with the new
	 * value.
	 */
	private void replaceArrayValue(String name, String pattern, String value, String prefix) {
		log.info("Replacing a value in an option in config files");
		log.debug("EditSASConfigTask::replaceArrayValue() - name = " + name);
		log.debug("EditSASConfigTask::replaceArrayValue() - value = " + value);
		log.debug("EditSASConfigTask::replaceArrayValue() - pattern = " + pattern);

		// The old entry is found by the raw pattern, while the new one is resolved first. Any
		// existing copy of the resolved value is removed, so the later existence check always
		// passes and the value is added exactly once.
		if (getSASConfigFile().arrayValueExists(name, pattern, prefix)) {
			log.debug("EditSASConfigTask::replaceArrayValue() - removing pattern........... ");
			getSASConfigFile().removeArrayOptionValue(name, pattern);
		} else {
			log.debug("replaceArrayValue: value not found, adding value");

		}

		String newVal = replacePathRefs(value);
		newVal = resolveProperty(newVal);

		if (getSASConfigFile().arrayValueExists(name, newVal, prefix)) {
			// Removing the resolved value first moves an existing entry to wherever
			// addArrayOptionValue places new values, instead of leaving it in its old spot.
			log.debug("EditSASConfigTask::replaceArrayValue() - removing resolved value " + newVal + "........... ");
			getSASConfigFile().removeArrayOptionValue(name, newVal);
		}

		if (!getSASConfigFile().arrayValueExists(name, newVal, prefix)) {

			String pathToAdd = "";
			String listTag = "";

			if (name.equalsIgnoreCase("JREOPTIONS")) {
				// value tag set for JREOPTION

				listTag = "entry";

				pathToAdd = newVal; // no short name

				if (platform == WIN) {

					// invoke JNI and get the short name

					if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, SASWinAPI.libNames)) {
						String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
						throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().messageString("Controller.MissingJNILib", missingLib), "Unable to load library: " + missingLib, null);
					}
					int start = newVal.indexOf('=');
					if (start > 0) {
						String path = newVal.substring(newVal.indexOf('=') + 1);
						File pathToCheck = new File(path);
						if (pathToCheck.exists()) {
							pathToAdd = SASWinAPI.GetShortPath(path);
							log.info("pathToCheck was found: " + pathToAdd);
							pathToAdd = newVal.substring(0, start + 1) + pathToAdd;
						} else {
							log.info("pathToCheck was NOT FOUND: " + path);
						}

						if (getSASConfigFile().arrayValueExists(name, pathToAdd, prefix)) {
							log.debug("EditSASConfigTask::replaceArrayValue() - removing short path value " + pathToAdd + "........... ");
							getSASConfigFile().removeArrayOptionValue(name, pathToAdd);
						}

					}

				}
				// log4j configuration paths are written as URLs
				if (newVal.startsWith("-Dlog4j.configuration=")) {

					pathToAdd = setPathToURL(newVal);
					if (getSASConfigFile().arrayValueExists(name, pathToAdd, prefix)) {
						log.debug("EditSASConfigTask::replaceArrayValue() - removing url path value " + pathToAdd + "........... ");
						getSASConfigFile().removeArrayOptionValue(name, pathToAdd);
					}

				}

			} else {

				// when the path is not that of JREOPTION
				// add the path in quotes

				listTag = "location";
				pathToAdd = quote + newVal + quote;
			}

			log.debug("EditSASConfigTask::replaceArrayValue() - Calling addArrayOptionValue() ");
			log.debug("EditSASConfigTask::replaceArrayValue() - name = " + name);
			log.debug("EditSASConfigTask::replaceArrayValue() - listTag = " + listTag);
			log.debug("EditSASConfigTask::replaceArrayValue() - pathToAdd = " + pathToAdd);
			log.debug("EditSASConfigTask::replaceArrayValue() - prefix = " + prefix);

			getSASConfigFile().addArrayOptionValue(name, listTag, pathToAdd, prefix);
		}

	}

	/**
	 * Restores the modified config files from their backups.
	 */
	@Override
	public void rollback() {
		log.debug("in SASConfigEditor rollback");
		File cfgFile;
		File bkupFile;
		// Each modified file is restored only if both it and its backup exist and the file is
		// writable. A failed move aborts the rollback; a failed delete is only logged.
		for (String cfgKey : getBackupConfigFile().keySet()) {
			log.info("Restoring SAS configuration files with backups");
			cfgFile = new File(cfgKey);
			bkupFile = new File(getBackupConfigFile().get(cfgKey));
			if (bkupFile.exists() && cfgFile.exists() && cfgFile.canWrite()) {
				if (cfgFile.delete()) {
					if (!Utils.moveFile(bkupFile, cfgFile)) {
						throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("SASConfigEditor.ConfigFileRestorationError", cfgFile.getAbsolutePath(), bkupFile.getAbsolutePath()), "Failure restoring " + cfgKey + " from "
								+ getBackupConfigFile().get(cfgKey) + " during rollback", null);

					} else {
						log.info("Rollback successfully restored " + cfgFile.getAbsolutePath());
					}
				} else {
					log.info("Rollback failed to delete " + cfgFile.getAbsolutePath() + " Backup file " + bkupFile.getAbsolutePath() + " was not restored.");
				}
			}
		}
	}

	/**
	 * Based on the type of action required the relevant method is called.
	 * 
	 * @param mode
	 *            The mode defines when the action being called. There are two
	 *            modes. 1. preexecute During the class pre-execution. This is
	 *            all the parameters needed are read from the XML file.
	 * 
	 *            2. execute During class execution all the operations needed
	 *            for execution are being done.
	 */ 
	@SuppressWarnings("unchecked")
	private void performActions(String mode) {

		// The same install data is walked twice. In "preexecute" it is only checked, and gaps are
		// logged, not thrown. In "execute" the edits are applied to the current SASConfigFile.
		List<ArrayValue> arrayValueList = ((EditSASConfig) getData()).getArrayValue();
		List<OptionValue> optionValueList = ((EditSASConfig) getData()).getOptionValue();
		List<Substitution> substitutionList = ((EditSASConfig) getData()).getSubstitution();

		// The language code is reset from the install data on every call, which can override the
		// empty-string default set in preExecute.
		setLangCode(((EditSASConfig) getData()).getLanguage());

		log.debug("SASConfigEditor::performAction(" + mode + ")");

		String action;
		String name;
		String value;
		String pattern;
		String prefix;

		log.debug("SASConfigEditor::performAction() - have " + arrayValueList.size() + " array values");

		for (ArrayValue arrayValue : arrayValueList) {
			action = fixParameter(arrayValue.getAction());
			name = fixParameter(arrayValue.getName());
			// the value keeps its case; upper-casing it would break the
			// config file
			value = fixValue(arrayValue.getValue());
			pattern = arrayValue.getPattern();
			prefix = arrayValue.getPrefix();

			log.debug("action=" + action + ", name=" + name + ", value=" + value + ", pattern=" + pattern);

			if (ADD.equals(action)) {
				if ("preexecute".equalsIgnoreCase(mode)) {
					if (!(checkParameter(name) && checkParameter(value, true))) {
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
					if (!(checkParameter(name) && checkParameter(value, true) && checkParameter(pattern))) {
						log.info("Install.xml is missing a required parameter for arrayValue action " + action + ".");
					}
				} else if ("execute".equalsIgnoreCase(mode)) {
					replaceArrayValue(name, pattern, value, prefix);
				}
			}
		}

		log.debug("SASConfigEditor::performAction() - have " + optionValueList.size() + " option values");

		for (OptionValue optionValue : optionValueList) {
			action = fixParameter(optionValue.getAction());
			name = fixParameter(optionValue.getName());
			/*
			 * Don't do this fix of the value to upper case as it breaks
			 * config..
			 */
			value = fixValue(optionValue.getValue());
			prefix = fixValue(fixParameter(optionValue.getPrefix()));

			log.debug("action=" + action + ", name=" + name + ", value=" + value + ", prefix=" + prefix);

			if (ADD.equals(action)) {
				if ("preexecute".equalsIgnoreCase(mode)) {
					if (!(checkParameter(name) && checkParameter(prefix, true))) {
						log.info("Install.xml is missing a required parameter for option action " + action + ".");
					}
				} else if ("execute".equalsIgnoreCase(mode)) {
					// LOCALE is overridden with the install locale only when the file's language
					// fits that locale. For "en" this means a non-en_US locale of a single-byte
					// language; for "u8" any locale; for "1d" or "dbcs" a double-byte locale; for
					// any other language, a matching two-letter code.
					if (name.equalsIgnoreCase("LOCALE") && !_sashome_locale.equals(DEFAULT)) {

						/*
						 * Non English need to set SAS_LOCALE
						 */

						String localeLangCode = localeToLang2(_sashome_locale, false);

						if ("en".equalsIgnoreCase(getLangCode())) {

							// Only en_US does not have LANGDIR
							if (!_sashome_locale.equalsIgnoreCase("en_US") && isDBCS(localeLangCode) == false) {

								value = _sashome_locale;

							}

						} else if ("u8".equalsIgnoreCase(getLangCode())) { // case where either the dbcs or the utf-8 configuration is changed
							value = _sashome_locale;
						} else if ("1d".equalsIgnoreCase(getLangCode()) || "dbcs".equalsIgnoreCase(getLangCode())) {

							if (!_sashome_locale.equalsIgnoreCase("en_US") && isDBCS(localeLangCode)) {
								value = _sashome_locale;
							}
						}

						else if (localeLangCode.equalsIgnoreCase(getLangCode())) {
							value = _sashome_locale;
						}

					}
					// ENCODING follows the same rules as LOCALE, except that "en" also skips UTF-8
					// and "u8" files keep the value from the install data.
					if (name.equalsIgnoreCase("ENCODING") && !_sashome_encoding.equals(DEFAULT)) {

						/*
						 * Non English need to set ENCODING code
						 */

						String localeLangCode = localeToLang2(_sashome_locale, false);

						if ("en".equalsIgnoreCase(getLangCode())) {

							// Only en_US does not have LANGDIR
							if (!_sashome_locale.equalsIgnoreCase("en_US") && !_sashome_encoding.equalsIgnoreCase(UTF8_Encoding) && isDBCS(localeLangCode) == false) {

								value = _sashome_encoding;

							}
						} else {

							if ("1d".equalsIgnoreCase(getLangCode()) || "dbcs".equalsIgnoreCase(getLangCode())) {

								if (!_sashome_locale.equalsIgnoreCase("en_US") && isDBCS(localeLangCode)) {
									value = _sashome_encoding;
								}
							}

							else if (localeLangCode.equalsIgnoreCase(getLangCode())) {
								value = _sashome_encoding;
							}

						}
					}

					if (name.equalsIgnoreCase("FONTSLOC") && WINDOWS_OS && System.getenv("SystemRoot") != null) {

						value = System.getenv("SystemRoot") + "\\Fonts";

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
					// Negation binds only to the first check, so this logs when the name is
					// missing and the value is present.
					if (!checkParameter(name) && checkParameter(value, true)) {
						log.info("Install.xml is missing a required parameter for option action " + action + ".");
					}
				} else if ("execute".equalsIgnoreCase(mode)) {

					/* Insure correct FORMCHAR directive */
					if (name.equalsIgnoreCase("FORMCHAR")) {
						value = getFormChars(getLangCode());
					}

					replaceOption(name, prefix, value);

				}
			}
		}

		log.debug("SASConfigEditor::performAction() - have " + substitutionList.size() + " substitution values");

		for (Substitution substitution : substitutionList) {
			name = fixParameter(substitution.getName());
			value = fixValue(substitution.getValue().getValue());
			pattern = substitution.getPattern();

			log.debug("name=" + name + ", value=" + value + ", pattern=" + pattern);

			if ("preexecute".equalsIgnoreCase(mode)) {
				if (!(checkParameter(pattern) && checkParameter(value, true))) {
					log.info("Install.xml is missing a required parameter for substitution " + name + " (" + pattern + "," + value + ").");
				}
			} else if ("execute".equalsIgnoreCase(mode)) {
				replaceText(name, pattern, value);
			}
		}

	}

	/**
	 * @return the language code
	 */
	public String getLangCode() {
		return _langCode;
	}

	/**
	 * @param langCode
	 *            the language code
	 */
	public void setLangCode(String langCode) {
		_langCode = langCode;
	}

	public boolean isLangDBCS() {
		return _langDBCS;
	}

	public void setLangDBCS(String langDBCS) {
		_langDBCS = Boolean.parseBoolean(langDBCS);
	}

	public String getDbcstype() {
		return _dbcstype;
	}

	public void setDbcstype(String typeDBCS) {
		_dbcstype = typeDBCS;
	}

	/**
	 * @return String Language's Human name - English, German, .. etc.
	 */
	public String getLangName() {
		return _langName;
	}

	/**
	 * @param langName
	 *            the language's human name - English, German, .. etc.
	 */
	public void setLangName(String langName) {
		_langName = langName;
	}

	/**
	 * @param configFile
	 *            path to config file
	 */
	public void setConfigFile(String configFile) {
		_configFile = configFile;
	}

	/**
	 * @return String - path to config file
	 */
	public String getConfigFile() {
		return _configFile;
	}

	/**
	 * @param backupConfigFile
	 *            map of config file paths to their backup paths
	 */
	protected void setBackupConfigFile(HashMap<String, String> backupConfigFile) {
		_backupConfigFile = backupConfigFile;
	}

	/**
	 * @return map of config file paths to their backup paths
	 */
	protected Map<String, String> getBackupConfigFile() {
		return _backupConfigFile;
	}

	/**
	 * @return boolean set mode to USE or NOT USE quotes around values
	 */
	public boolean isQuoteValues() {
		return _quoteValues;
	}

	/**
	 * @param useQuotes
	 *            set mode to USE or NOT USE quotes around values
	 */
	public void setQuoteValues(boolean useQuotes) {
		_quoteValues = useQuotes;
	}

	/**
	 * @return nlsDir
	 */
	private File getNlsDir() {
		return nlsDir;

	}

	/**
	 * @param nlsDir
	 *            the nlsDir to set
	 */
	private void setNlsDir(File nlsDir) {
		this.nlsDir = nlsDir;
	}

	/**
	 * @return the _langDirPath
	 */
	public String getLangDirPath() {
		return _langDirPath;
	}

	/**
	 * @param langDir
	 *            the _langDirPath to set
	 */
	public void setLangDirPath(String langDir) {
		_langDirPath = langDir;
	}

	/**
	 * @return HashMap physical path names
	 */
	protected Map<String, String> getPathOptionDirs() {
		return _pathOptionDirs;
	}

	/**
	 * @param pathOptionDirs
	 *            the pathOptionDirs to set
	 */
	protected void setPathOptionDirs(HashMap<String, String> pathOptionDirs) {
		_pathOptionDirs = pathOptionDirs;
	}

	/**
	 * @return the sasExtPaths
	 */
	protected Map<String, String> getSasExtPaths() {
		return _sasExtPaths;
	}

	/**
	 * @param sasExtPaths
	 *            the sasExtPaths to set
	 */
	protected void setSasExtPaths(HashMap<String, String> sasExtPaths) {
		_sasExtPaths = sasExtPaths;
	}

	/**
	 * @return the FORMCHAR values by language
	 */
	protected Map<String, String> getSasFormChars() {
		return sasFormChars;
	}

	/**
	 * @param sasFormCharValue
	 *            map of language codes to FORMCHAR settings
	 */
	protected void setSasFormChars(HashMap<String, String> sasFormCharValue) {
		this.sasFormChars = sasFormCharValue;
	}

	/**
	 * @return the config files to edit, by language code
	 */
	protected Map<String, String> getInstalledCfgFiles() {
		return _installedCfgFiles;
	}

	/**
	 * @return the home directory pointing to the SASRoot of the installation
	 */
	protected String getInstallDir() {
		return _installDir;
	}

	/**
	 * Sets the install directory from the ProductHome property.
	 */
	protected void setInstallDir() {
		_installDir = Controller.defaultController().getProperty("ProductHome");
	}

	/**
	 * @param extKey
	 *            Extension key
	 * @return the expanded path to the EXT directory
	 */
	protected String getExtPath(String extKey) {
		return getSasExtPaths().get(extKey);
	}

	/**
	 * @param langKey
	 *            two digit language ID
	 * @return the FORMCHAR directive for the language, ANSI by default
	 */
	protected String getFormChars(String langKey) {
		// Languages missing from the table fall back to the ANSI FORMCHAR.
		String formChars = getSasFormChars().get(langKey);

		return (formChars == null) ? FORMCHAR_ANSI : formChars;
	}

	protected void setLangList(String[] langlist) {
		_langList = langlist;
	}

	protected String[] getLangList() {
		return _langList;
	}

	/**
	 * Process locale for config files of the newly added language.
	 * 
	 * This method is used when the new language is added.
	 * 
	 * @param langCode
	 *            language ID to be added.
	 */
	protected void buildConfigForLang(String langCode, String langName) {
		log.debug("In buildConfigForLang");

		File dirPath;
		File langDirPath = new File(getLangDirPath());
		Integer priority = 0;
		String key, value;
		Iterator<?> it;

		log.debug("in SASConfigEditor buildConfigForLang ");
		log.debug("   langCode = " + langCode);
		log.debug("   langName = " + langName);

		SASConfigFile cfgTemplate = getSASConfigFile();

		if (platform == WIN) {

			String nlsExtPath;
			String sasext;

			sasext = cfgTemplate.getScalarOptionValue("sasext0");

			// The nls extension is found by checking sasext0, then sasext1. If neither contains
			// "\nls", "!sasroot" is used.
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

			// The language paths are derived by renaming the English nls directories in the copied
			// template.
			cfgTemplate.replaceAll("nls\\en", "nls\\" + langCode);

			if (isLangDBCS()) {
				log.debug("New language is DBCS");
				cfgTemplate.removeOption("LOCALE");
				cfgTemplate.addScalarOption("DBCS", "");
				cfgTemplate.addScalarOption("DBCSLANG", langName, "");
				priority = 2;
				cfgTemplate.addArrayOptionValue("location", "location", "\"!sasroot\\dbcs\\sasexe\"", "");

			} else {
				log.debug("New language is NOT DBCS");
				cfgTemplate.replaceScalarOptionValue("LOCALE", langName);
			}

			for (it = getPathOptionDirs().keySet().iterator(); it.hasNext();) {
				key = (String) it.next();
				value = getPathOptionDirs().get(key);
				dirPath = new File(langDirPath, value);

				// Only path options whose directory exists in the language directory get an entry.
				if (dirPath.exists()) {
					if (key.equalsIgnoreCase(DIR_SASHELP)) {
						priority = 1;
					} else {
						priority = 0;
					}
					cfgTemplate.addArrayOptionValue(key, "location", "\"" + nlsExtPath + "\\" + langCode + "\\" + value + "\"", "");
				} else {
					log.debug(key + " does NOT use path " + dirPath.getAbsolutePath());
				}
			}

		} else if (platform == UNX) {

			/*
			 * Vector for the sashelp member on the unix side
			 */

			cfgTemplate.removeOption("sashelp");

			log.debug("Creating Vector newArrayStuff for newLangID = " + langCode);
			Vector<String> newArrayStuff = new Vector<String>();
			log.debug("Adding /sascfg to newArrayStuff");
			newArrayStuff.add("'!SASROOT/nls/" + langCode + "/sascfg'");

			log.debug("Adding /sashelp to newArrayStuff");

			newArrayStuff.add(1, "'!SASROOT/nls/" + langCode + "/sashelp'");

			log.debug("Calling addArrayOption");

			cfgTemplate.addArrayOption("sashelp", "location", "", newArrayStuff);

			if (isLangDBCS()) {

				log.debug("New language is DBCS");

				cfgTemplate.addScalarOption("dbcs", "");
				cfgTemplate.addScalarOption("dbcslang", langName, "");
				cfgTemplate.addScalarOption("dbcstype", getDbcstype(), "");

				cfgTemplate.addScalarOption("location", "!SASROOT/dbcs/sasexe", "");

			} else {
				log.debug("New language is NOT DBCS");
				priority = null;
				cfgTemplate.addArrayOptionValue("sashelp", "location", priority, "'!SASROOT/nls/en/sascfg'");
				cfgTemplate.addScalarOption("locale", langName, "");
			}
		}
	}

	/**
	 * Moves the config file to the first free numbered backup name and copies
	 * the backup back to the original location.
	 * 
	 * @param srcCfgFile
	 *            - File path for file to be backed up
	 * @return - result - false means backup did not succeed
	 */
	protected boolean backupConfigFile(String srcCfgFile) {

		File cfgFile = new File(srcCfgFile);

		// Remove file name and use path only
		String cfgPath = cfgFile.getParent();
		String cfgFileName;
		String cfgFileNameExt = cfgFile.getName();

		File backupFilePath = new File(cfgPath);

		if (!cfgFileNameExt.endsWith(".cfg")) {
			log.info("Config file name not recognized");
		}
		// Copy name without the .cfg extension

		cfgFileName = cfgFileNameExt.substring(0, cfgFileNameExt.length() - 4);

		Integer extNum = 0;
		File backupFile;

		if (!cfgFile.exists()) {

			return false;
		}

		// Backup names use a three-digit counter: for "sasv9.cfg" the candidates are "sasv9.000",
		// "sasv9.001" up to "sasv9.999". The first free name is taken, so earlier backups are
		// kept. If all 1000 exist, nothing is moved and the method still returns true.
		while (extNum < 1000) {

			if (extNum < 10) {
				backupFile = new File(backupFilePath, cfgFileName + ".00" + extNum.toString());
			} else if (extNum < 100) {
				backupFile = new File(backupFilePath, cfgFileName + ".0" + extNum.toString());
			} else {
				backupFile = new File(backupFilePath, cfgFileName + "." + extNum.toString());
			}

			if (backupFile.exists()) {
				extNum++;
			} else {
				// Setting the counter past 1000 ends the loop after the first free backup name has
				// been used.
				extNum = 1001;
				try {
					// The original is moved to the backup name and then copied back, so the backup
					// holds the untouched file and edits go to a fresh copy. The map entry records
					// the pair that rollback restores.
					Utils.moveFile(cfgFile, backupFile);
					getController().getFS().copyFile(backupFile, cfgFile);
					getBackupConfigFile().put(cfgFile.getAbsolutePath(), backupFile.getAbsolutePath());
				} catch (IOException e) {
					throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("InstallationTask.FileMoveError", cfgFile, backupFile), getEnBundle().messageString("InstallationTask.FileMoveError", cfgFile, backupFile), e);
				}

			}
		}

		return true;

	}

	/**
	 * Shortcut rtn to print an XML document
	 * 
	 * @param document
	 */
	protected void showXMLdocument(SASConfigFile document) {

		BufferedOutputStream out = null;
		try {

			Transformer tr = TransformerFactory.newInstance().newTransformer();
			tr.setOutputProperty(OutputKeys.INDENT, "yes");
			tr.setOutputProperty(OutputKeys.METHOD, "xml");
			tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			// send to stdout;
			out = new BufferedOutputStream(System.out);

			tr.transform(new DOMSource(document.getConfigDocument()), new StreamResult(out));

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				// The stream wraps standard output, so it is only flushed, never closed.
				if (out != null) {
					out.flush();
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * @param param
	 *            - String to check
	 */
	protected Boolean checkParameter(String param, boolean canBeEmpty) {
		// Null never passes. An empty string passes only when canBeEmpty is true.
		return (param != null) && ((param.length() > 0) || canBeEmpty);
	}

	/**
	 * @param param
	 *            - String to check
	 */
	protected Boolean checkParameter(String param) {
		return checkParameter(param, false);
	}

	/**
	 * @param value
	 *            - String value that can't be null
	 */
	private String fixValue(String value) {
		return (value != null) ? value : EMPTY;

	}

	/**
	 * @param parameter
	 *            - Key word to upper to exactly match SAS controlled token. All
	 *            prefix and action tokens are upper case.
	 * 
	 */
	private String fixParameter(String parameter) {
		// Actions, names and prefixes are upper-cased with the English locale so they match the
		// upper-case tokens regardless of the default locale. Null stays null.
		return (parameter != null) ? parameter.toUpperCase(Locale.ENGLISH) : null;

	}

	/**
	 * @param source
	 *            - string containing ROOT, EXT and NLS tokens to map from CFG
	 *            file info. Will attempt to handle nested values (rare.)
	 */
	protected String replacePathRefs(String source) {

		int pos;
		String root, ext;
		String nls;
		String val = source;

		// Handle the SASROOT case

		while (val.toUpperCase(Locale.ENGLISH).contains(REF_SASROOT)) {

			root = getSasExtPaths().get(REF_SASROOT);

			// no mapping for the reference, leave it as is
			if (root == null) {
				break;
			}

			pos = val.indexOf(REF_SASROOT);
			val = val.substring(0, pos) + root + val.substring(pos + REF_SASROOT.length());

			// If the mapped value contains the token itself, replacing again would never end, so
			// only one replacement is made.
			if (root.contains(REF_SASROOT)) {
				break;
			}
		}

		// Handle the SASEXT case

		while (val.toUpperCase(Locale.ENGLISH).contains(REF_SASEXT)) {

			ext = getSasExtPaths().get(REF_SASEXT);

			// no mapping for the reference, leave it as is
			if (ext == null) {
				break;
			}

			pos = val.indexOf(REF_SASEXT);
			val = val.substring(0, pos) + ext + val.substring(pos + REF_SASEXT.length());

			if (ext.contains(REF_SASEXT)) {
				break;
			}
		}

		// Handle the SASNLS case

		while (val.toUpperCase(Locale.ENGLISH).contains(REF_SASNLS)) {

			nls = getSasExtPaths().get(REF_SASNLS);

			// no mapping for the reference, leave it as is
			if (nls == null) {
				break;
			}

			pos = val.indexOf(REF_SASNLS);
			val = val.substring(0, pos) + nls + val.substring(pos + REF_SASNLS.length());

			if (nls.contains(REF_SASNLS)) {
				break;
			}
		}

		// FORMCHAR value for the language

		while (val.toLowerCase(Locale.ENGLISH).contains(REF_FORMCHAR)) {

			val = getFormChars(getLangCode());

			if (val.equals("")) {

				// Use ANSI as default value for language

				val = FORMCHAR_ANSI;
			}

		}

		// Include the WOW64 tag for windows in words

		if (WINDOWS_OS) {

			while (val.toUpperCase(Locale.ENGLISH).contains(REF_PLATFORM)) {
				int startPos = val.indexOf(REF_PLATFORM);
				int endPos = (startPos + REF_PLATFORM.length());

				// x64 both > 32bit, run under WOW and 64 bit

				if (TaskHelper.getOS_Suffix().equals("wx6") && getController().getProperty("Host").equalsIgnoreCase("win")) {
					val = val.substring(0, startPos) + SAS_WOW_TAG + val.substring(endPos, val.length());
				} else {
					val = val.substring(0, startPos) + val.substring(endPos, val.length());
				}
			}
		}

		return val;

	}

	/**
	 * The match is case-insensitive against the list of double-byte and combined codes. A null
	 * language throws.
	 */
	public static boolean isDBCS(String lang) {
		boolean isdbcs = false;

		for (String dbcslang : dbcsLangs) {
			if (lang.equalsIgnoreCase(dbcslang))
				return true;
		}

		return isdbcs;
	}

	/**
	 * Return the language - there are both one and two byte.
	 * 
	 * @param locale
	 *            name
	 * @return language code
	 */
	protected static String localeToLang2(String locale, boolean detectUTF8) {

		String lang = "";

		// This check runs first, so under a UTF-8 sashome encoding every locale maps to "u8" when
		// detectUTF8 is true.
		if (detectUTF8 && "utf-8".equalsIgnoreCase(Controller.installProperties.getProperty("sashome.encoding.name"))) {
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

		} else if (locale.length() >= 2) {
			lang = locale.substring(0, 2);
		} else {
			lang = "en";
		}
		return lang;

	}

	protected static String localeToLang2(String locale) {

		String lang = "";

		lang = localeToLang2(locale, true);

		return lang;

	}

	/**
	 * Sets the config file that will be used by default
	 * 
	 * @return Code indicating success or error
	 */
	private int setDefaultConfig() {
		String sasroot = getController().getProperty("ProductHome");
		int returnCode = 0;
		String lang = "en";

		if (TaskHelper.isWindows()) {
			log.debug("EditSASConfigTask - SetDefaultConfigTask: Windows detected");
		} else if (TaskHelper.isUnix()) {
			log.debug("EditSASConfigTask - SetDefaultConfigTask: Unix detected");
		}
		log.info("EditSASConfigTask - SetDefaultConfigTask: Building config file in sasroot");
		log.info("EditSASConfigTask - SetDefaultConfigTask: Working with langCode " + getLangCode());

		String locale = Controller.installProperties.getProperty("sashome.locale.name");

		log.info("EditSASConfigTask - SetDefaultConfigTask: Locale property is " + locale);
		lang = localeToLang2(locale);

		log.info("EditSASConfigTask - SetDefaultConfigTask: lang is " + lang);

		File cfgFile = new File(nlsDir, lang);
		// If the nls directory of the locale's language is missing, this falls back to the
		// combined DBCS directory ("1d" on Windows, "dbcs" elsewhere) for double-byte languages,
		// and to "en" for all others.
		if (!cfgFile.exists()) {

			if (lang.equalsIgnoreCase("1d") || lang.equalsIgnoreCase("u8") || lang.equalsIgnoreCase("ja") || lang.equalsIgnoreCase("ko") || lang.equalsIgnoreCase("zh")
					|| lang.equalsIgnoreCase("zt")) {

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
		cfgFile = new File(cfgFile, CONFIG_FILE_NAME);
		if (TaskHelper.isUnix()) {
			// by default do nothing
		} else {
			// do windows - create a default file
			String cfgLine = "-config \"" + cfgFile.getAbsolutePath() + "\"";
			log.debug("EditSASConfigTask - SetDefaultConfigTask: string to write: " + cfgLine);
			File defaultCfg = new File(sasroot, CONFIG_FILE_NAME);
			if (defaultCfg.exists()) {
				defaultCfg.delete();
			}
			try {
				if (defaultCfg.createNewFile()) {
					log.info("EditSASConfigTask - SetDefaultConfigTask: File created: " + defaultCfg.getPath());
					PrintWriter out = new PrintWriter(new FileWriter(defaultCfg));
					out.println(cfgLine);
					out.close();
				} else {
					log.info("EditSASConfigTask - SetDefaultConfigTask: File not created");
				}

			} catch (IOException e) {
				log.error("Could not write to " + defaultCfg, e);
			}

			if (defaultCfg.exists()) {
				deleteAtUninstall(defaultCfg, getTarget());
			}
		}

		return returnCode;

	}

	/**
	 * Converts the path after the '=' into a URL if the path exists.
	 * 
	 * @param stringWithPath
	 *            option of the form name=path
	 * @return the option with the path as URL, or the input unchanged
	 */
	protected String setPathToURL(String stringWithPath) {
		String pathToAdd = stringWithPath;

		try {

			log.debug("Coverting this path to URI: " + stringWithPath);
			int start = stringWithPath.indexOf('=');
			if (start > 0) {
				String path = stringWithPath.substring(stringWithPath.indexOf('=') + 1);
				File pathToCheck = new File(path);
				// The path is converted only if it exists. It is made canonical and becomes a
				// file: URL, giving name=file:/.... Otherwise the input is returned unchanged.
				if (pathToCheck.exists()) {
					pathToCheck = pathToCheck.getCanonicalFile();
					URI uriPath = pathToCheck.toURI();

					log.debug("addArrayValue: URI path is: " + uriPath.getPath());
					pathToAdd = uriPath.toURL().toString();
					log.debug("addArrayValue: path converted to URL: " + pathToAdd);

					pathToAdd = stringWithPath.substring(0, start + 1) + pathToAdd;
				}

				else {
					log.debug("Did not find path : " + pathToCheck.getAbsolutePath());
				}

			}
		} catch (IOException e) {
			log.info("Unable to covert this path to URI: " + stringWithPath);
			log.info(e.getMessage());
		}
		return pathToAdd;
	}

	/**
	 * Applies the configured actions to each collected config file and writes
	 * it back.
	 */
	protected void doEditConfigFiles() {
		for (String key : getInstalledCfgFiles().keySet()) {
			setConfigFile(getInstalledCfgFiles().get(key)); // the file we added,
			File destFile = new File(getConfigFile());

			log.debug("SASConfigEditor::execute() - working on file at " + destFile.getAbsolutePath());
			EntryData data = new EntryData(destFile.getAbsolutePath());
			notifySetup("Changed", data, "Preparing to update SAS config file.");

			try {

				if (!getBackupConfigFile().containsKey(destFile.getAbsolutePath())) {
					backupConfigFile(destFile.getAbsolutePath());
				}

				setSASConfigFile(new SASConfigFile(destFile));

				// Pull in the EXT AND NLS paths to local memory for easy access.
				boolean gotNLS = false;
				boolean gotEXT = false;
				String extFile;
				String extPath;

				// This walks sasext0, sasext1, ... until the first missing index. Setting num to
				// -99 makes the loop condition fail, so a gap in the numbering ends the scan.
				for (Integer num = 0; num >= 0; num++) {
					extFile = "sasext";
					extFile = extFile.concat(num.toString());
					if (getSASConfigFile().optionExists(extFile)) {

						extPath = getSASConfigFile().getScalarOptionValue(extFile);

						getSasExtPaths().put(extFile, extPath);

						// Check on the NLS PATH
						if (extPath.toLowerCase().endsWith("nls\"")) {
							if (!gotNLS) {
								getSasExtPaths().put(REF_SASNLS, "!" + extFile);
							}
							gotNLS = true;
						}

						// First EXT path preserved
						else {
							if (!gotEXT) {
								getSasExtPaths().put(REF_SASEXT, "!" + extFile);

							}
							gotEXT = true;
						}
					} else {
						num = (-99); // Worked to end of extensions
					}
				}

				String checkForRoot = "sasroot";
				if (getSASConfigFile().optionExists(checkForRoot)) {
					getSasExtPaths().put(checkForRoot, getSASConfigFile().getScalarOptionValue(checkForRoot));
					// *SASROOT* maps to the "!sasroot" reference, not to the literal path value
					// stored under "sasroot".
					getSasExtPaths().put(REF_SASROOT, "!" + checkForRoot);

				}

				log.debug("Calling performActions()");
				// The path references must be collected before the actions run, because
				// replacePathRefs reads them from getSasExtPaths.
				performActions("execute");

				log.debug("Calling writeConfigFile");
				getSASConfigFile().writeConfigFile();

				log.debug("Calling writeConfigFile - done()");

				// Check if need to set_default

				// Use value from sasroot and sasv9.cfg at
				// same level
				if (localeToLang2(_sashome_locale).equalsIgnoreCase(getLangCode()) || "en".equalsIgnoreCase(getLangCode())) {

					setDefaultConfig();
				}

				notifyProgressComplete("Changed", data);

			} catch (Exception e) {
				// Any failure while editing a file aborts the task with error code 3.
				throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, this, getBundle().messageString("SASConfigEditor.GeneralError"), getEnBundle().messageString("SASConfigEditor.GeneralError"), e);

			}

		}

	}

}
