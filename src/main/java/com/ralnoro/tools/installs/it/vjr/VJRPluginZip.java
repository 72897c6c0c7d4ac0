package com.ralnoro.tools.installs.it.vjr;

import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.SchemaUtils;
import com.ralnoro.tools.installs.it.schema.metadata.gen.ContentsType;
import com.ralnoro.tools.installs.it.schema.metadata.gen.EntryType;
import com.ralnoro.tools.installs.it.schema.metadata.gen.ObjectFactory;
import com.ralnoro.tools.installs.it.schema.metadata.gen.Zip;
import com.ralnoro.tools.installs.it.tasks.Globals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jakarta.xml.bind.JAXBException;

import org.apache.log4j.Logger;

/**
 * A plugin stored as a zip archive. Its ziplist XML metadata records each entry's name, size and
 * optional md5.
 */
public class VJRPluginZip extends VJRPlugin
{
	protected static Logger	log	= Logger.getLogger(VJRPluginZip.class.getName());
	public static final ObjectFactory zipFactory = new ObjectFactory();

	protected ZipFile m_zipFile = null;
	protected boolean m_closedZipFile = false;
	protected ZipOutputStream m_zipOutputStream = null;
	protected boolean m_closedZipOutputStream = false;
	protected Zip m_zipMetadata = null;
	protected boolean isValid = false;

	public VJRPluginZip(File file) throws InvalidPluginException {
		super(file);
	}

	/**
	 * The file is "<sasVersion>.zip" in the given depot folder. Nothing is read here, so the file
	 * need not exist.
	 */
	public VJRPluginZip(String vjrDepotSrc, SASVersion sasVersion) {
		setSASVersion(sasVersion);
		setFile(new File(vjrDepotSrc, sasVersion.toString()+".zip"));
	}

	protected String getVersionedNameFromFile(File file) throws InvalidPluginException {
		String zipName = file.getName();
		// if the versioned plugin file does not have the .zip extension then throw an InvalidPluginException
		if ( !zipName.endsWith(".zip")) {
			throw new InvalidPluginException("Versioned plugin file '" + zipName+"' does not end with a .zip extension!");
		}
		return zipName.substring(0, zipName.length()-4);
	}

	public boolean isValid() {
		// check validity only if not verified valid yet
		if ( !isValid ) {
			try {
				validate();
				isValid = true;
			}
			catch (InvalidPluginException ipe) {
				log.error("Versioned plugin file '"+m_file+"' is not valid!", ipe);
			}
		}

		return isValid;
	}

	public void validate() throws InvalidPluginException {

		// verify that the versioned plugin file exists
		if ( !exists() ) {
			throw new InvalidPluginException("Versioned plugin file '"+m_file+"' does not exist!");
		}

		Zip zipMeta = null;
		ZipFile zipFile = null;

		try {
			// verify that the XML Zip metadata exists in the zip file represents a valid Zip Object
			try {
				zipMeta = getZipMetadata();
			}
			catch ( Exception e ) {
				// Reading the metadata opens and then closes the zip itself, so the next step
				// reopens it.
				log.error("Versioned plugin file '"+m_file+"' is missing or contains an invalid ziplist file '"+getZipListPath()+"' from error: "+e.getLocalizedMessage());
				throw new InvalidPluginException("Versioned plugin file '"+m_file+"' is missing or contains an invalid ziplist file: "+getZipListPath(), e);
			}

			// verify that the zip file is parseable
			try {
				zipFile = getZipFile();
			}
			catch ( Exception e ) {
				log.error("Versioned plugin file '"+m_file+"' cannot be read or is corrupt because of this error: "+e.getLocalizedMessage());
				throw new InvalidPluginException("Versioned plugin file '"+m_file+"' cannot be read or is corrupt!", e);
			}

			// verify that the files listed in the XML Zip metadata exist in the ZipFile
			// as well as the size matches with the recorded size and the md5sum (if md5sum was saved in the metadata)
			if ( zipMeta != null && zipFile != null ) {
					ContentsType contents = zipMeta.getContents();
					if ( contents != null ) {
						List<EntryType> entries = contents.getEntry();
						if ( entries != null && entries.size()>0 ) {
							// now verify that all the entry sizes and names are in the ZipFile
							for ( EntryType entry : entries ) {
								// only verify files not folders
								if ( entry.getType().equalsIgnoreCase("file") ) {
									String entryName = entry.getName();
									ZipEntry zipEntry = zipFile.getEntry(entryName);
									if ( zipEntry == null ) {
										String msg = "Versioned plugin file '"+m_file+"' is missing the following entry: "+entryName;
										log.error(msg);
										throw new InvalidPluginException(msg);
									}
									else if (zipEntry.getSize() != entry.getSize().longValue()) {
										log.error("Versioned plugin file '"+m_file+"' contains ZipEntry size "+zipEntry.getSize()+" which does not match the VJR XML file entry size"+entry.getSize()+" for "+entryName);
										throw new InvalidPluginException("Versioned plugin file '"+m_file+"' contains mismatch in file size for the following entry: "+entryName);
									}
									else {
										// now verify the md5sum (excepto if the md5sum was not saved in the metadata)
										String md5sum = entry.getMd5();
										// An empty or absent md5 skips the checksum test. Both
										// size and md5 must match to pass.
										if ( md5sum != null && md5sum.length()>0 ) {
											try {
												String calculatedMd5 = Utils.getMd5sum(zipFile.getInputStream(zipEntry));
												if ( !md5sum.equalsIgnoreCase(calculatedMd5) ) {
													log.error("Versioned plugin file '"+m_file+"' contains ZipEntry md5sum "+calculatedMd5+" which does not match the VJR XML file entry size"+md5sum+" for "+entryName);
													throw new InvalidPluginException("Versioned plugin file '"+m_file+"' contains mismatch in md5sum for the following entry: "+entryName);
												}
											}
											catch ( Exception e ) {
												log.error("Versioned plugin file '"+m_file+"' has an entry '"+entryName+"' which could not be read because of this error: "+e.getLocalizedMessage());
												throw new InvalidPluginException("Versioned plugin file '"+m_file+"' contains mismatch in md5sum for the following entry: "+entryName);
											}
										}
									}
								}
							}
						}
						else {
							// log a warning
							log.warn("Versioned plugin file '"+m_file+"' contains an empty ziplist file indicating that there is no Zip content!");
						}
					}
			}
		}
		finally {
			// The zip is always closed on exit, so validation leaves no file handle open.
			try {
				closeZipFile();
			}
			catch (IOException ioe) {
				// it's already closed so move on
			}
		}
		log.debug("Verified that "+m_file+" is valid.");
	}

	/**
	 * @return the m_zipMetadata
	 */
	public Zip getZipMetadata() throws IOException, JAXBException {
		// lazy loading of the metadata
		if ( m_zipMetadata == null ) {
			// If the file is missing, this returns an empty metadata object so that a new plugin
			// can be built. If the file exists, the ziplist must be present in it.
			if ( exists() ) {
				InputStream is = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					ZipFile zipFile = getZipFile();
					ZipEntry zipEntry = zipFile.getEntry(getZipListPath());
					byte[] buffer = new byte[1024];
					int length;

					is = zipFile.getInputStream(zipEntry);
					// If there is no ziplist entry, getInputStream is passed null. The
					// empty-buffer check below only catches a ziplist with no content.
					while ((length = is.read(buffer)) > 0) {
						baos.write(buffer, 0, length);
					}
				}
				finally {
					if ( is != null ) is.close();
					if ( baos != null ) baos.close();
					closeZipFile();
				}

				if ( baos.size()>0 ) {
					m_zipMetadata = SchemaUtils.unmarshal(new ByteArrayInputStream(baos.toByteArray()), Zip.class);
					log.debug("Successfuly read JAXB Zip file (ziplist) from "+m_file);
				}
				else {
					throw new IOException("Could not read JAXB Zip file (ziplist) from "+m_file);
				}
			}
			else {
				// The result is cached. Later changes to the file are not seen until a new
				// instance is created.
				m_zipMetadata = zipFactory.createZip();
				log.debug("VJRPluginZip '"+m_file+" does not exist thus creating an empty JAXB Zip object.");
			}
		}
		return m_zipMetadata;
	}

	/**
	 * Adds an EntryType if the metadata has been previously generated by a getZipMetadata() call.
	 * @param entry the EntryType to add.
	 */
	public void addZipMetadataEntry(EntryType entry) {
		// do nothing if getZipMetadata() has not been called
		if ( m_zipMetadata != null ) {
			ContentsType contents = m_zipMetadata.getContents();
			if ( contents == null ) {
				contents = zipFactory.createContentsType();
				m_zipMetadata.setContents(contents);
			}
			contents.getEntry().add(entry);
		}
	}

	/**
	 * @return the m_zipFile
	 */
	public ZipFile getZipFile() throws IOException {
		// lazy loading
		// if the ZipFile is already loaded, then look to see if it has been tracked as closed.
		if ( m_zipFile == null || m_closedZipFile ) {
			m_zipFile = new ZipFile(m_file);
			m_closedZipFile = false;
		}
		return m_zipFile;
	}

	/**
	 * The size of the Zip file.
	 * @return the size of the file in bytes.
	 */
	public long getSize() {
		return getFile().length();
	}

	public void closeZipFile() throws IOException {
		if ( m_zipFile != null ) {
			m_zipFile.close();
		}
		// The flag is set even when no zip was open, so getZipFile always reopens after this call.
		m_closedZipFile = true;
	}


	/**
	 * @return the m_zipOutputStream
	 */
	public ZipOutputStream getZipOutputStream() throws IOException {
		// lazy loading
		if ( m_zipOutputStream == null || m_closedZipOutputStream ) {
			// Opening the stream truncates the target file right away, including any existing
			// archive at that path.
			m_zipOutputStream = new ZipOutputStream(new FileOutputStream(m_file));
			m_closedZipOutputStream = false;
		}
		return m_zipOutputStream;
	}


	public void closeZipOutputStream() throws IOException {
		if ( m_zipOutputStream != null ) {
			m_zipOutputStream.flush();
			m_zipOutputStream.close();
		}
		m_closedZipOutputStream = true;
	}


	public String getZipListPath() {
		// For example, for version "foo_1.0" the path is
		// "eclipse/plugins/foo_1.0/META-INF/ziplist".
		return new StringBuilder().append("eclipse/plugins/")
				.append(sasVersion).append("/").append("META-INF/ziplist").toString();
	}

	public void writeZipMetadata() throws IOException, JAXBException
	{
		ZipOutputStream out = getZipOutputStream();
		// This must run before the stream is used. If the file was just truncated to length 0,
		// reading the metadata may fail.
		Zip zipMetadata = getZipMetadata();
		OutputStreamWriter fileWriter = null;
		try
		{
			if (zipMetadata != null)
			{
				ZipEntry zipEntry = new ZipEntry(getZipListPath());
				out.putNextEntry(new ZipEntry(zipEntry));
				fileWriter = new OutputStreamWriter(out, "UTF-8");

				// write the object as XML
				SchemaUtils.marshal(zipMetadata, Zip.class, new PrintWriter(fileWriter, true));

			}
		}
		finally
		{
			if (out != null)
			{
				out.closeEntry();
				if (fileWriter != null)
				{
					// Closing the writer also closes the zip output stream, so nothing more can be
					// added after the metadata.
					fileWriter.close();
				}

			}
		}

	}

	public void writeZipEntry(ZipFile srcZipFile, ZipEntry zipEntry) throws IOException
	{
		ZipOutputStream out = getZipOutputStream();
		InputStream is = null;
		try
		{
			// Copying the source ZipEntry carries over its size, time and method. A size that does
			// not match the data makes the write fail.
			out.putNextEntry(new ZipEntry(zipEntry));
			byte[] buffer = new byte[1024];
			int length;
			is = srcZipFile.getInputStream(zipEntry);
			while ((length = is.read(buffer)) > 0)
			{
				out.write(buffer, 0, length);
			}
		}
		finally
		{
			if (out != null)
			{
				out.closeEntry();
			}
			if (is != null)
			{
				is.close();
			}
		}
	}

	public void delete() {
		if (m_file.exists() && m_file.isFile())
		{
			m_file.delete();
			log.info("Deleted versioned plugin file: "+m_file);
		}
	}

	public boolean createPluginFromSourceZipFile(ZipFile zipFile) throws IOException, JAXBException {
		log.debug("Creating a new VJR plugin zip file from source: "+zipFile.getName());
		boolean success = false;

		// The metadata comes from this plugin's own target file. A new plugin whose file does not
		// exist gets empty metadata and copies nothing.
		Zip zipMetadata = getZipMetadata();

		// zipFile was already used in the log line above, so a null zipFile has thrown before this
		// check.
		if ( zipFile != null && zipMetadata != null )
		{
			// go through and extract the elements specified by the DTO
			ContentsType contents = zipMetadata.getContents();
			if (contents != null)
			{
				try {
					List<EntryType> entries = contents.getEntry();
					// go through each file specified in the zipList and copy it into this VJRPluginZip
					for (EntryType entry : entries)
					{
						// skip all directories as they are implicitly created from the file paths
						if ( entry.getType().equalsIgnoreCase("file") )
						{
							String entryName = entry.getName();
							ZipEntry zipEntry = zipFile.getEntry(entryName);
							if (zipEntry == null) {
								// A missing entry is only logged. The output may then lack files
								// the ziplist lists, and validate() would reject it.
								log.error("Cannot find expected zip entry '"+entryName+"' from "+zipFile.getName());
							}
							else  {
								// if ze entry size is different fromt he VJR XML file entry size, then log it, but continue on
								if (zipEntry.getSize() != entry.getSize().longValue() && Globals.g_debug) {
									log.debug("The ZipEntry size "+zipEntry.getSize()+" does not match the VJR XML file entry size"+entry.getSize()+" for "+entryName);
								}
								writeZipEntry(zipFile, zipEntry);
							}
						}
					}

					writeZipMetadata();

					// if there was no exception that was thrown during the copying process then return true
					success = true;
				}
				finally {
					closeZipOutputStream();
					if ( success ) {
						log.debug("Successfully extracted zip content into: "+m_file);
					}
					else {
						// delete the created plugin file
						delete();
						log.debug("Error extracting zip content thus deleting corrupt file: "+m_file);
					}
				}
			}
		}
		return success;
	}

}
