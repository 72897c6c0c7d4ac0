package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.deployjni.Utilities;
import com.ralnoro.tools.deployjni.disk.DiskInfoAPI;
import com.ralnoro.tools.maint.mit.InstallException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The &lt;extract filename="m.xml" [home="${ProductHome}"]/&gt; task, the file deployer. The
 * metadata file (relative to the package folder) lists the entries of the zip of the same base
 * name beside it: &lt;entry name="dir/file" type="file|directory" [compareby="NONE|DATE|VERSION|
 * CHECKSUM|DELETE"] [equate=".."] [backup="true"] [mode="644"] [md5=".."] [altDests="a,b"]/&gt;,
 * each attribute an EntryData value; names are relative to home (default ProductHome, else
 * SASHome). compareby defaults to NONE and backup to true.
 * <p>
 * Install: directories are made, then each file whose comparison asks for it is installed, the
 * file it replaces moved under the backup root first; DELETE entries are moved there. A copy of
 * the metadata goes beside the backup copy of the build file for the uninstall. Uninstall (the
 * backup copy of the build file) reads that copy and puts each file back: a replaced file from
 * its backup, an added one removed, then the directories it made, when empty. Rollback does the
 * same for what this run changed.
 */
public class ZipExtractor extends InstallationTask {
	public static final String NEW_DIRECTORY = "newdirectory";

	protected String _filename;
	protected String _home;
	/** The entries of the metadata by name: directories, then files, then deletes. */
	protected Map<String, EntryData> _entries;
	/** The entries this run has changed, in order, for rollback. */
	protected List<EntryData> _processed = new ArrayList<EntryData>();

	@Override
	public String descriptionForLog() {
		return "ZipExtractor:\n\tfilename:  " + getFilename() + "\n\thome:  " + getHome();
	}

	/**
	 * Reads the metadata and announces what the run will do (Added, Changed, Removed, Backed up).
	 */
	@Override
	public void preExecute() throws Exception {
		super.preExecute();
		loadMetaData();
		ZipFile zip = isUndo() ? null : openZip();
		try {
			for (EntryData entry : _entries.values()) {
				if (isUndo()) {
					if (!EntryData.DIRECTORY.equals(entry.getValue(EntryData.TYPE))) {
						entry.notifyRestoreForTask(this);
					} else if ("true".equals(entry.getValue(NEW_DIRECTORY)) && entry.getDestination().isDirectory()) {
						notifySetup(REMOVED_FILE, entry, null);
					}
					continue;
				}
				File file = entry.getDestination();
				entry.setZipEntry(zip.getEntry(entry.getName()));
				if (EntryData.DIRECTORY.equals(entry.getValue(EntryData.TYPE))) {
					if (!file.isDirectory()) {
						getFilesToAdd().put(entry.getName(), 0L);
						notifySetup(ADDED_FILE, entry, null);
					}
				} else if (entry.shouldDelete()) {
					if (file.exists()) {
						getFilesToRemove().put(entry.getName(), file.length());
						entry.notifyBackupForTask(this);
						notifySetup(REMOVED_FILE, entry, null);
					}
				} else if (entry.runtimeActionRequired(file, entry.getZipEntry(), this)) {
					(file.exists() ? getFilesToChange() : getFilesToAdd()).put(entry.getName(), size(entry));
					entry.sendNotificationsForTask(this);
				}
			}
		} finally {
			if (zip != null) {
				zip.close();
			}
		}
	}

	@Override
	public void execute() throws InstallException {
		_processed.clear();
		if (isUndo()) {
			List<EntryData> directories = new ArrayList<EntryData>();
			for (EntryData entry : _entries.values()) {
				if (!EntryData.DIRECTORY.equals(entry.getValue(EntryData.TYPE))) {
					entry.performRestoreForTask(this);
				} else if ("true".equals(entry.getValue(NEW_DIRECTORY))) {
					directories.add(0, entry);
				}
			}
			for (EntryData entry : directories) {
				removeDirectory(entry);
			}
			return;
		}
		ZipFile zip = null;
		try {
			zip = openZip();
			for (EntryData entry : _entries.values()) {
				extract(zip, entry);
			}
		} catch (InstallException e) {
			throw e;
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("ZipExtractor.ZipFileError", getZipFile().getName()),
					"Error extracting content from zip file " + getZipFile().getName(), e);
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (Exception e) {
				log.error("Error closing " + getZipFile(), e);
			}
		}
		saveMetaData();
	}

	/**
	 * Installs, removes or makes one entry.
	 */
	protected void extract(ZipFile zip, EntryData entry) throws Exception {
		File file = entry.getDestination();
		if (EntryData.DIRECTORY.equals(entry.getValue(EntryData.TYPE))) {
			if (!file.isDirectory()) {
				notifyProgressStart(ADDED_FILE, entry);
				if (!file.mkdirs()) {
					throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ZipExtractor.DirectoryCreationError", file.getAbsolutePath()),
							"Error creating directory:  " + file.getAbsolutePath(), null);
				}
				entry.setValue(NEW_DIRECTORY, "true");
				_processed.add(entry);
				setPermissions(entry);
				notifyProgressComplete(ADDED_FILE, entry, 0L);
			}
			return;
		}
		if (entry.shouldDelete()) {
			if (file.exists()) {
				notifyProgressStart(REMOVED_FILE, entry);
				_processed.add(entry);
				if (entry.getBackupEntry() != null) {
					entry.performBackupForTask(this);
				} else if (!file.delete()) {
					throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ZipExtractor.FileRemovalError", file),
							"UnableToRemove " + file, null);
				}
			}
			return;
		}
		ZipEntry zipEntry = zip.getEntry(entry.getName());
		if (zipEntry == null) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("ZipExtractor.MetadataInconsistency", zip.getName()),
					"Metadata is inconsistent with zip file data. Zip file: " + zip.getName() + " Key: " + entry.getName(), null);
		}
		entry.setZipEntry(zipEntry);
		if (!entry.runtimeActionRequired(file, zipEntry, this)) {
			log.debug("skipping " + file);
			notifyBytesMoved(size(entry));
			return;
		}
		String action = file.exists() ? CHANGED_FILE : ADDED_FILE;
		notifyProgressStart(action, entry);
		_processed.add(entry);
		entry.performBackupForTask(this);
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ZipExtractor.DirectoryCreationError", parent.getAbsolutePath()),
					"Error creating directory:  " + parent.getAbsolutePath(), null);
		}
		InputStream is = zip.getInputStream(zipEntry);
		OutputStream os = new FileOutputStream(file);
		try {
			streamDataWithNotifications(is, os, false);
		} finally {
			os.close();
			is.close();
		}
		file.setLastModified(zipEntry.getTime());
		setPermissions(entry);
		notifyProgressComplete(action, entry, file.length());
	}

	protected void setPermissions(EntryData entry) throws Exception {
		if (Utilities.getOS() != Utilities.OS_WINDOWS && entry.getPermissionValue() != null) {
			DiskInfoAPI.SetOctalFileMode(entry.getDestination().getAbsolutePath(), entry.getPermissionValue().intValue());
		}
	}

	@Override
	public void retry() throws InstallException {
		rollback();
		execute();
	}

	/**
	 * Puts back what this run changed, last change first.
	 */
	@Override
	public void rollback() throws InstallException {
		List<EntryData> processed = new ArrayList<EntryData>(_processed);
		Collections.reverse(processed);
		for (EntryData entry : processed) {
			if (EntryData.DIRECTORY.equals(entry.getValue(EntryData.TYPE))) {
				removeDirectory(entry);
			} else {
				entry.performRestoreForTask(this);
			}
		}
		_processed.clear();
	}

	/**
	 * Removes a directory that the install made, when nothing else has come into it.
	 */
	protected void removeDirectory(EntryData entry) {
		String[] children = entry.getDestination().list();
		if (children == null || children.length > 0) {
			log.warn(entry.getDestination() + " was made by the install but is not empty; it stays");
			return;
		}
		if (isUndo()) {
			notifyProgressStart(REMOVED_FILE, entry);
		} else {
			notifyRollbackProgressStart(REMOVED_FILE, entry);
		}
		if (!entry.getDestination().delete()) {
			log.warn(entry.getDestination() + " was unable to be removed.");
		} else if (isUndo()) {
			notifyProgressComplete(REMOVED_FILE, entry, 0L);
		} else {
			notifyRollbackProgressComplete(REMOVED_FILE, entry, 0L);
		}
	}

	@Override
	public void postExecute() throws Exception {
	}

	/**
	 * Reads the entries of the metadata file: directories (sorted, so parents come first), files,
	 * then deletes.
	 */
	protected void loadMetaData() {
		Map<String, EntryData> directories = new TreeMap<String, EntryData>();
		Map<String, EntryData> files = new LinkedHashMap<String, EntryData>();
		Map<String, EntryData> deletes = new LinkedHashMap<String, EntryData>();
		try {
			NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getMetaDataFile())
					.getElementsByTagName("entry");
			for (int i = 0; i < entries.getLength(); i++) {
				NamedNodeMap attributes = ((Element) entries.item(i)).getAttributes();
				String name = ((Element) entries.item(i)).getAttribute(EntryData.NAME);
				EntryData entry = new EntryData(new File(getHome(), name));
				entry.setValue(EntryData.COMPARE_BY, EntryData.CMP_NONE);
				for (int j = 0; j < attributes.getLength(); j++) {
					entry.setValue(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
				}
				if (entry.getValue(EntryData.BACKUP) == null) {
					entry.setValue(EntryData.BACKUP, EntryData.YES);
				}
				if (entry.getValue(EntryData.TYPE) == null) {
					entry.setValue(EntryData.TYPE, name.endsWith("/") ? EntryData.DIRECTORY : EntryData.FILE);
				}
				(EntryData.DIRECTORY.equals(entry.getValue(EntryData.TYPE)) ? directories : entry.shouldDelete() ? deletes : files).put(name, entry);
			}
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("ZipExtractor.MetadataFileReadError", getMetaDataFile()),
					"Error reading the " + getMetaDataFile() + " package data file", e);
		}
		_entries = new LinkedHashMap<String, EntryData>(directories);
		_entries.putAll(files);
		_entries.putAll(deletes);
	}

	/**
	 * Copies the metadata beside the backup copy of the build file, marking the directories this
	 * run made, so that the uninstall finds it.
	 */
	protected void saveMetaData() {
		if (getController().getBackupInstallFile() == null) {
			return;
		}
		File copy = new File(new File(getController().getBackupInstallFile()).getParentFile(), getFilename());
		try {
			org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getMetaDataFile());
			NodeList entries = document.getElementsByTagName("entry");
			for (int i = 0; i < entries.getLength(); i++) {
				EntryData entry = _entries.get(((Element) entries.item(i)).getAttribute(EntryData.NAME));
				if (entry != null && "true".equals(entry.getValue(NEW_DIRECTORY))) {
					((Element) entries.item(i)).setAttribute(NEW_DIRECTORY, "true");
				}
			}
			copy.getParentFile().mkdirs();
			javax.xml.transform.TransformerFactory.newInstance().newTransformer()
					.transform(new javax.xml.transform.dom.DOMSource(document), new javax.xml.transform.stream.StreamResult(copy));
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ZipExtractor.MetadataFileWriteError", copy),
					"Error writing " + copy, e);
		}
	}

	protected ZipFile openZip() {
		try {
			return new ZipFile(getZipFile());
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("ZipExtractor.ErrorOpeningZip", getZipFile()),
					"Error opening zip " + getZipFile(), e);
		}
	}

	protected File getMetaDataFile() {
		return new File(getController().getPackageDir(), getFilename());
	}

	/**
	 * The zip beside the metadata file, with its base name.
	 */
	protected File getZipFile() {
		File metaData = getMetaDataFile();
		String name = metaData.getName();
		return new File(metaData.getParentFile(), (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + ".zip");
	}

	private static long size(EntryData entry) {
		return entry.getZipEntry() != null && entry.getZipEntry().getSize() >= 0 ? entry.getZipEntry().getSize() : 0L;
	}

	public String getFilename() {
		return _filename;
	}

	public void setFilename(String filename) {
		_filename = filename;
	}

	public String getHome() {
		if (_home != null) {
			return _home;
		}
		return getController().getProperty("ProductHome") != null ? getController().getProperty("ProductHome") : System.getProperty("SASHome");
	}

	public void setHome(String home) {
		_home = home;
	}
}
