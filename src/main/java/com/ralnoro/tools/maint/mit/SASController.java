package com.ralnoro.tools.maint.mit;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.installs.it.RegistryAccess;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SAS side of a maintenance run: the deployment registry checks before a build file is
 * applied, the registry and uninstall metadata (SASHome/InstallMisc/uninstall.xml) updates after
 * it, and the Java that the tasks run.
 */
public class SASController {
	/**
	 * The folder of the JNI libraries.
	 */
	public static String JNI_LIB_BASE = JNIUtils.JNI_LIB_BASE;

	public static final String UNINSTALL_XML = "uninstall.xml";

	protected static Logger log = Logger.getLogger(SASController.class.getName());

	private SSNResource _bundle = new SSNResource(SASController.class);
	private RegistryAccess _access;
	protected MITController _controller;
	private boolean _installFailed = false;

	public SASController(MITController controller) {
		_controller = controller;
	}

	/**
	 * SASHome must be given and exist.
	 */
	public void initialize() throws Exception {
		String sasHome = System.getProperty("SASHome");
		if (sasHome == null || !new File(sasHome).isDirectory()) {
			log.error("The SASHome parameter given (" + sasHome + ") does not exist.  Aborting.");
			getController().getView().improperConfiguration(_bundle.messageString("SASController.WrongSASHome", String.valueOf(sasHome)), null);
		}
		log.info("Current SAS Home: " + sasHome);
	}

	/**
	 * Sets the Java properties (JAVAEXE, JREHOME) and checks the deployment registry for the build
	 * file at the index: the product version must be installed on this host, the language too, and
	 * a hotfix must not be applied already. A build file that fails is marked invalid with the
	 * reason, and false is returned. -bypassVersionCheck and -skipVersionCheck skip the checks.
	 */
	public boolean preExecute(int buildFileIndex) throws Exception {
		File jreHome = new File(System.getProperty("java.home"));
		getController().setProperty("JREHOME", jreHome.getAbsolutePath());
		getController().setProperty("JAVAEXE", new File(new File(jreHome, "bin"), File.separatorChar == '\\' ? "java.exe" : "java").getAbsolutePath());
		System.setProperty("JREHOME", jreHome.getAbsolutePath());

		if (MITController.uninstall_mode || getController().isProductVersionCheckingBypassed() || getController().isMaintenanceVersionCheckingSkipped()) {
			log.info("Version checking skipped");
			return true;
		}
		String reason = null;
		getAccess().open();
		try {
			if (getInstallLocation(false) == null) {
				reason = _bundle.messageString("SASController.MissingRequiredProductVersion", getController().getProperty("ProductName"), getController().getProperty("RequiredProductVersion"));
			} else if (!getController().isLanguageCheckSkipped() && !"xx".equalsIgnoreCase(getController().getProperty("ProductLanguage"))
					&& !Arrays.asList(getInstallLanguages(false)).contains(getController().getProperty("ProductLanguage"))) {
				reason = _bundle.messageString("SASController.LanguageNotInstalled", getController().getProperty("ProductLanguage"));
			} else if (getController().isHotfix() && maintenanceAlreadyExists(false)) {
				reason = _bundle.messageString("SASController.InstallationUnnecessary", getController().getProperty("HotFixVersion"));
			}
		} finally {
			getAccess().close();
		}
		if (reason != null) {
			log.error(reason);
			getController().getInvalidBuildFileIndices().put(buildFileIndex, reason);
			return false;
		}
		return true;
	}

	/**
	 * ProductHome when the build file names one, else the install location of the product in the
	 * deployment registry.
	 */
	public String getProductHome(String twelveByte, String version) {
		if (getController().getProperty("ProductHome") != null) {
			return getController().getProperty("ProductHome");
		}
		getAccess().open();
		try {
			return getAccess().getInstallLoc(twelveByte.toLowerCase(), version, getController().getProperty("host"));
		} finally {
			getAccess().close();
		}
	}

	public String getInstallLocation(boolean needToOpenRegistry) {
		if (needToOpenRegistry)
			getAccess().open();
		try {
			return getAccess().getInstallLoc(code(), getController().getProperty("RequiredProductVersion"), getController().getProperty("host"));
		} finally {
			if (needToOpenRegistry)
				getAccess().close();
		}
	}

	public String[] getInstallLanguages(boolean needToOpenRegistry) {
		if (needToOpenRegistry)
			getAccess().open();
		try {
			return getAccess().getInstallLanguages(code(), getController().getProperty("RequiredProductVersion"), getController().getProperty("host"));
		} finally {
			if (needToOpenRegistry)
				getAccess().close();
		}
	}

	/**
	 * True when the hotfix of the build file is recorded in the registry with a display name.
	 */
	public boolean maintenanceAlreadyExists(boolean needToOpenRegistry) {
		if (needToOpenRegistry)
			getAccess().open();
		try {
			String name = getAccess().getMaintDisplayName(code(), getController().getProperty("RequiredProductVersion"),
					getController().getProperty("host"), getController().getProperty("HotFixVersion"));
			return name != null && name.length() > 0;
		} finally {
			if (needToOpenRegistry)
				getAccess().close();
		}
	}

	/**
	 * The given hotfix and every maintenance applied after it, skipping the entries up to the
	 * current maintenance level; empty when the hotfix comes before the level.
	 */
	public Vector<String> getRemovableHotfixes(String hotfixID, String twelveByte, String version, String host) {
		Vector<String> retval = new Vector<String>();
		String[] maints = host == null ? getAccess().getMaintVersions(twelveByte.toLowerCase(), version)
				: getAccess().getMaintVersions(twelveByte.toLowerCase(), version, host);
		String maintLevel = host == null ? getAccess().getMaintLevel(twelveByte.toLowerCase(), version)
				: getAccess().getMaintLevel(twelveByte.toLowerCase(), version, host);
		boolean levelReached = maintLevel == null || !Arrays.asList(maints).contains(maintLevel);
		for (String maint : maints) {
			if (!levelReached) {
				levelReached = maint.equals(maintLevel);
			} else if (maint.equals(hotfixID) || retval.size() > 0) {
				retval.add(maint);
			}
		}
		return retval;
	}

	public File getUninstallXML() {
		return new File(new File(System.getProperty("SASHome"), "InstallMisc"), UNINSTALL_XML);
	}

	/**
	 * The recorded command line that uninstalls the hotfix, null when there is none.
	 */
	public String uninstallStringForHotfix(String hotfixID) throws Exception {
		if (!getUninstallXML().isFile()) {
			return null;
		}
		Document document = newBuilder().parse(getUninstallXML());
		XPath xPath = XPathFactory.newInstance().newXPath();
		xPath.setXPathVariableResolver(variableName -> hotfixID);
		Element target = (Element) xPath.evaluate("//hotfix[@id=$hotfixID]", document, XPathConstants.NODE);
		return target == null ? null : target.getTextContent().trim();
	}

	/**
	 * After a successful run: records the maintenance in the deployment registry (or removes it
	 * on uninstall) and writes or removes the hotfix entry with its uninstall command in
	 * InstallMisc/uninstall.xml.
	 */
	public void postExecute() throws Exception {
		String product = code();
		String version = getController().getProperty("RequiredProductVersion");
		String host = getController().getProperty("host");
		String hotfix = getController().getProperty("HotFixVersion");
		String maint = getController().isHotfix() ? hotfix : getController().getProperty("MaintVersion");
		if (maint == null) {
			return;
		}
		getAccess().open();
		try {
			if (MITController.uninstall_mode) {
				if (maint.equals(getAccess().getMaintLastApplied(product, version, host))) {
					getAccess().removeMaint(product, version, host, maint);
				} else {
					getAccess().setMaintDisplayName(product, version, host, maint, "");
				}
				log.info("removed maintenance " + maint + " of " + product + " " + version + " from the deployment registry");
			} else {
				getAccess().setMaintDisplayName(product, version, host, maint, getController().isHotfix() ? "Hotfix " + hotfix : "Maintenance " + maint);
				if (!getController().isHotfix()) {
					getAccess().setMaintLevel(product, version, host, maint);
				}
				if (getController().getBackupInstallFile() != null) {
					getAccess().setMaintUninstallLoc(product, version, host, maint, getController().getProperty("ProductLanguage"), getController().getBackupInstallFile());
				}
				log.info("recorded maintenance " + maint + " of " + product + " " + version + " in the deployment registry");
			}
		} finally {
			getAccess().close();
		}
		if (hotfix != null && "true".equalsIgnoreCase(getController().getProperty(MITController.CREATE_BACKUP_LOC))) {
			updateUninstallData();
		}
	}

	/**
	 * Writes (install) or removes (uninstall) the hotfix entry of the current build file under
	 * productsbyhost/host/product/version/maintenance.
	 */
	protected void updateUninstallData() throws Exception {
		File uninstallData = getUninstallXML();
		Document document;
		if (uninstallData.isFile()) {
			document = newBuilder().parse(uninstallData);
		} else if (!MITController.uninstall_mode) {
			document = newBuilder().newDocument();
			document.appendChild(document.createElement("productsbyhost"));
		} else {
			return;
		}
		Element node = document.getDocumentElement();
		node = child(node, "host", "id", getController().getProperty("Host"));
		node = child(node, "product", MITController.TWELVE_BYTE, getController().getProperty(MITController.TWELVE_BYTE_CODE));
		node = child(node, "version", "id", getController().getProperty("RequiredProductVersion"));
		String requiredMaint = getController().getProperty("RequiredMaintVersion");
		node = child(node, "maintenance", "id", requiredMaint == null ? "" : requiredMaint);
		String hotfix = getController().getProperty("HotFixVersion");
		String language = String.valueOf(getController().getProperty("ProductLanguage"));
		NodeList hotfixes = node.getElementsByTagName("hotfix");
		for (int i = hotfixes.getLength() - 1; i >= 0; i--) {
			Element element = (Element) hotfixes.item(i);
			if (element.getAttribute("id").equals(hotfix) && element.getAttribute("ProductLanguage").equals(language)) {
				node.removeChild(element);
			}
		}
		if (!MITController.uninstall_mode) {
			Element hotfixNode = document.createElement("hotfix");
			hotfixNode.setAttribute("id", hotfix);
			hotfixNode.setAttribute("ProductLanguage", language);
			Element rollback = document.createElement("rollback");
			rollback.setTextContent(uninstallCommand());
			hotfixNode.appendChild(rollback);
			node.appendChild(hotfixNode);
		}
		uninstallData.getParentFile().mkdirs();
		OutputStream out = getController().getFS().getOutputStream(uninstallData.getPath());
		try {
			Transformer tr = TransformerFactory.newInstance().newTransformer();
			tr.setOutputProperty(OutputKeys.INDENT, "yes");
			tr.transform(new DOMSource(document), new StreamResult(out));
		} finally {
			out.close();
		}
		log.info("Wrote updated uninstall metadata:  " + uninstallData.getAbsolutePath());
	}

	/**
	 * The command line that runs the backup copy of the build file (or the backup chain file),
	 * which has uninstall=true.
	 */
	protected String uninstallCommand() {
		StringBuffer classPath = new StringBuffer();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.append(classPath.length() > 0 ? File.pathSeparator : "").append(new File(entry).getAbsolutePath());
		}
		StringBuffer command = new StringBuffer(quote(getController().getProperty("JAVAEXE")) + " -cp "
				+ quote(classPath.toString()) + " " + MITController.class.getName()
				+ " -sashome " + quote(System.getProperty("SASHome")) + " -alwaysOverwrite");
		String metadata = getController().getFS().append(getController().getProperty("BackupRoot"), "Metadata");
		if (getController().getChainFile() != null) {
			command.append(" -chain " + quote(getController().getChainFile().getName()) + " -packageDir " + quote(metadata));
		} else {
			File backup = new File(getController().getBackupInstallFile());
			command.append(" -f " + quote(backup.getName()) + " -packageDir " + quote(backup.getParent()));
		}
		return command.toString();
	}

	private static String quote(String value) {
		return value.indexOf(' ') >= 0 ? "\"" + value + "\"" : value;
	}

	private static Element child(Element parent, String name, String attribute, String value) {
		NodeList list = parent.getElementsByTagName(name);
		for (int i = 0; i < list.getLength(); i++) {
			if (((Element) list.item(i)).getAttribute(attribute).equals(value)) {
				return (Element) list.item(i);
			}
		}
		Element element = parent.getOwnerDocument().createElement(name);
		element.setAttribute(attribute, value);
		parent.appendChild(element);
		return element;
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder();
	}

	/**
	 * Records that the run failed. The registry stays as it was: the maintenance is only recorded
	 * by postExecute after a successful run.
	 */
	public void recordInstallFailure() {
		_installFailed = true;
		log.error("The installation of " + getController().getPackageIdentifier() + " failed");
	}

	public boolean isInstallFailed() {
		return _installFailed;
	}

	private String code() {
		return getController().getProperty(MITController.TWELVE_BYTE_CODE).toLowerCase();
	}

	/**
	 * The deployment registry of SASHome (deploymntreg/sas.tools.deploymntreg.jar).
	 */
	public RegistryAccess getAccess() {
		if (_access == null) {
			_access = new RegistryAccess(new File(new File(System.getProperty("SASHome"), "deploymntreg"), "sas.tools.deploymntreg.jar"));
		}
		return _access;
	}

	public MITController getController() {
		return _controller;
	}
}
