package com.ralnoro.tools.installs.it.vjr;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * A versioned plugin backed by a file or folder. Equality and ordering come only from its
 * SASVersion.
 */
public class VJRPlugin implements VJRConstants, Comparable<VJRPlugin>
{
	protected static Logger log = Logger.getLogger(VJRPlugin.class.getName());
	protected SASVersion sasVersion = null;
	protected File m_file = null;

	/**
	 * Leaves both fields null, so a subclass must set the file and the version before any getter
	 * is used.
	 */
	protected VJRPlugin() {

	}

	public VJRPlugin(File file) throws InvalidPluginException {
		setFile(file);
		// The name is parsed from the file name after setFile. getVersionedNameFromFile is
		// overridable, so subclasses change this rule.
		setSASVersion(getVersionedNameFromFile(file));
	}

	protected String getVersionedNameFromFile(File file) throws InvalidPluginException {

		// this code works for folders: that is, it does no further processing and just returns the file name.
		String versionedName = file.getName();

		// A missing path is rejected before anything else is checked.
		if (!file.exists()) {
			throw new InvalidPluginException("VJRPlugin file does not exist!");
		}
		// only plain files need the extension stripped
		if (file.isFile()) {
			String jarName = file.getName();
			// if the versioned plugin file does not have the .jar extension then throw an exception
			if (jarName.endsWith(".jar")) {
				// get the versioned name without the extension
				versionedName = jarName.substring(0, jarName.length()-4);
			}
			else {
				throw new InvalidPluginException("VJRPlugin file does not end with a .jar extension!");
			}
		}

		return versionedName;
	}

	protected void setSASVersion(SASVersion sasVersion) {
		if ( sasVersion == null ) throw new NullPointerException("VJRPlugin version cannot be null!");
		this.sasVersion = sasVersion;
	}

	protected void setSASVersion(String versionedName) throws InvalidSASVersionException {
		if ( versionedName == null ) throw new NullPointerException("VJRPlugin version cannot be null!");
		sasVersion = new SASVersion(versionedName);
	}

	public boolean isDirectory(){
		return m_file.isDirectory();
	}


	public String getName() {
		return sasVersion.getPluginName();
	}

	/**
	 * The full SASVersion for this plugin.
	 * @return the sasVersion
	 */
	public SASVersion getSASVersion() {
		return sasVersion;
	}

	/**
	 * @return the plugin version
	 */
	public String getVersion() {
		return sasVersion.getVersion();
	}

	protected void setFile(File file) {
		if ( file == null ) throw new NullPointerException("VJRPlugin cannot set a null File!");
		m_file = file;
	}


	/**
	 * @return the m_file
	 */
	public File getFile() {
		return m_file;
	}

	public boolean exists() {
		boolean ret = m_file.exists();
		if ( !ret ) {
			log.debug("VJRPluginZip '"+m_file+"' does not exist!");
		}
		return ret;
	}
	@Override
	public boolean equals(Object obj)
	{
		boolean ret = false;
		if ( obj instanceof VJRPlugin ) {
			VJRPlugin anotherVJRPlugin = (VJRPlugin) obj;
			// hashCode is derived from the same SASVersion, so equal plugins land in the same
			// hash bucket.
			if ( compareTo(anotherVJRPlugin) == 0 ) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public int hashCode()
	{
		return sasVersion != null ? sasVersion.hashCode() : 0;
	}

	@Override
	public int compareTo(VJRPlugin o) {
		// A null argument gives -1, so a plugin sorts before null and is never equal to it.
		int ret = -1;
		// if o is null then this object is invalid
		if ( o != null ) {
			ret = sasVersion.compareTo(o.getSASVersion());
		}
		return ret;
	}

	public String toString() {
		return sasVersion.toString();
	}

}
