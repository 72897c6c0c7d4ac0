/*
 * An ExtractTask that takes its zip file, zip handle and entry metadata from a VJRPluginZip
 * instead of the file named in its Extract data. The constructor fills the Extract data from the
 * zip's file name, the given home and the source "vjr", and sets the alt SKU to the zip's string
 * form. execute runs the base extraction and then reports the finished task to the VJRManager
 * singleton. Uninstall generation does nothing.
 */
package com.ralnoro.tools.installs.it.vjr;

import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.schema.install.gen.Extract;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.tasks.ExtractTask;

import java.io.File;
import java.util.HashMap;

/**
 * This class is an extension of the ExtractTask created to 
 * contain extra info related to a VJR install.
 * 
 *
 */
public class VJRExtractTask extends ExtractTask {

	protected VJRPluginZip m_pluginZip = null;
	private int fileCount = 0;
	
	/**
	 * pluginZip must be non-null, since toString and getFile are called on it at once.
	 */
	public VJRExtractTask(final String vjrHome, final VJRPluginZip pluginZip) {
		super();
		m_pluginZip = pluginZip;
		super.setAltSku(m_pluginZip.toString());
		final Extract data = new Extract();
		data.setFilename(pluginZip.getFile().getName());
		data.setHome(vjrHome);
		data.setSource("vjr");
		super.setData(data);
	}
	
    @Override
	public String getSubType() {
    	return "vjr";
    }
    
	/**
	 * Loads the metadata of the plugin zip and adds the number of its
	 * entries to the file count.
	 */
	@Override
	protected void loadMetaData(final String metaFile) {
		// New maps on each call drop entries from any earlier load before the plugin zip's
		// metadata is set; metaFile is used only in messages.
		_installMap = new HashMap<String, EntryData>();
		_directoryMap = new HashMap<String, EntryData>();
		_deleteMap = new HashMap<String, EntryData>();
		try {
			setJaxbZip(m_pluginZip.getZipMetadata());
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this,
				    getBundle().messageString("ZipExtractor.MetadataFileReadError", metaFile),
				    "Error reading the " + metaFile + " package data file", e);
		}
		
		// The count adds up across calls rather than resetting, so a zip with 10 entries loaded
		// twice reports 20; a total of 0 is logged as a warning.
		fileCount += getJaxbZip().getContents().getEntry().size();
		if (fileCount == 0)
			log.warn("WARNING: fileCount for " + metaFile + ": " + fileCount);
		else
			log.info("DEBUG: fileCount for " + metaFile + ": " + fileCount);
	}
	
	@Override
	public int getFileCount() {
		return this.fileCount;
	}
	
	public SASVersion getSASVersion() {
		return m_pluginZip.getSASVersion();
	}
	
	public VJRPluginZip getPluginZip() {
		return m_pluginZip;
	}
	
	@Override
	public void preExecute() throws Exception {
		log.info("Pre-processing VJR zip file: " + super.getFilename());
		super.preExecute();
	}
	
	@Override
	public void generateUninstall() {
		// no-op
		return;
	}

	@Override
	protected void openZipFile() {
		try {
			// The handle comes from the plugin zip, and any failure is rethrown as an
			// unrecoverable InstallException.
			_zip = m_pluginZip.getZipFile();
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this,
				    getBundle().messageString("ZipExtractor.ErrorOpeningZip", getFilename()),
				    "Error opening zip " + getFilename(), e);
		}
	}

	@Override
	protected void closeZipFile() {
		try {
			m_pluginZip.closeZipFile();
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this,
				    getBundle().messageString("ZipExtractor.ErrorClosingZip", getFilename()),
				    "Error closing zip " + getFilename(), e);
		}
	}

	@Override
	public String getFilename() {
		// The first call caches the path under "filename". In undo mode the cached value is
		// _sourceFile as left by updateFilenameForUndo; otherwise it is the plugin zip's absolute
		// path.
		if (dataProperties.get("filename") == null) {
			final String name = ((Extract)getData()).getFilename();
			if (isUndo()) {
				updateFilenameForUndo(name);
			} else {
				_sourceFile = m_pluginZip.getFile().getAbsolutePath();
			}
			dataProperties.put("filename", _sourceFile);
		}
		return dataProperties.get("filename");
	}
	
	@Override
	protected File getZipFile() {
		return m_pluginZip.getFile();
	}

	@Override
	public void execute() throws InstallException {
		log.info("Processing VJR zip file: " + super.getFilename());
		super.execute();
		try {
			// This runs only if super.execute returned normally, so a failed extraction never
			// reaches VJRManager.
			VJRManager.getInstance().notifyCompletedExtractTask(this);
		} catch (VJRException vjre) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this,
					getBundle().messageString("ZipExtractor.VJRPostProcessingError", vjre.getMessage()),
					"Error with post processing of SASVersionedJarRepository content: " + vjre.getMessage(), vjre);
		}
	}
}
