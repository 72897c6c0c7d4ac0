package com.ralnoro.tools.installs.it.vjr;

import com.ralnoro.tools.installs.it.UnicodeInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Abstracts the details of reading and writing a filelist.xml file.
 * 
 */
public class FileListData implements VJRConstants {

	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_TIME = "time";
	public static final String ATTRIBUTE_CHECKSUM = "checksum";
	public static final String ATTRIBUTE_ALTSKU = "alt_sku";
	
	private final String ROOT_ELEM = "filelist";
	private final String SKUPKG_ELEM = "skupkg";
	private final String SKUDAT_ELEM = "skudat";
	private final String FILE_ELEM = "file";
	
	private File m_file = null;
	private Document m_doc = null;
	private Element m_root = null;
	private DirList m_skupkgList = null;
	private DirList m_skudatList = null;
	
	public FileListData(String filelistFileName) throws IOException, ParserConfigurationException, SAXException {
		this(new File(filelistFileName));
	}

	public FileListData(File filelistFile) throws IOException, ParserConfigurationException, SAXException {
		m_file = filelistFile;
		// external entities and DTDs are not resolved
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity and external DTD loading is switched off before parsing, so no outside resource
		// is fetched while reading the file.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		// The stream is wrapped in UnicodeInputStream rather than handed to the parser directly.
		m_doc = factory.newDocumentBuilder().parse(new UnicodeInputStream(filelistFile));
		m_root = m_doc.getDocumentElement();
		
		// When the root element is not "filelist", both directory lists stay null and their
		// getters return null.
		if ((m_root != null) && ROOT_ELEM.equals(m_root.getTagName())) {
			// get the skupkg and skudat directory lists
			NodeList nodes = m_root.getElementsByTagName(SKUPKG_ELEM);
			// Only the first skupkg or skudat element is used; any later ones are ignored.
			if ((nodes != null) && (nodes.getLength() > 0)) {
				m_skupkgList = new DirList((Element) nodes.item(0));
			}

			nodes = m_root.getElementsByTagName(SKUDAT_ELEM);
			if ((nodes != null) && (nodes.getLength() > 0)) {
				m_skudatList = new DirList((Element) nodes.item(0));
			}
		}
	}
	
	public DirList getSkuDatDirList() {
		return m_skudatList;
	}
	
	public DirList getSkuPkgDirList() {
		return m_skupkgList;
	}
	
	public File getFile() {
		return m_file;
	}
	
	/**
	 * Per DOM, a missing attribute yields an empty string, not null.
	 */
	public String getAttribute(String attributeName) {
		return m_root.getAttribute(attributeName);
	}
	
	/**
	 * Write the XML data to the file that was used to instantiate.
	 * If the file's parent directory doesn't exist it's created including
	 * all of its parent directories.  If the file itself does not exist
	 * it's created.
	 *
	 * @return true if successful (it's difficult to imagine scenarios where it wouldn't be unless
	 * 		   the file's parent directory cannot be created or the file cannot be created)
	 * 
	 * @throws IOException Exception thrown if problems occur writing file
	 * @throws TransformerException Exception if the Transformation instance fails to create properly or fails 
	 *								during transformation
	 */
	public boolean write() throws IOException, TransformerException {
		boolean retVal = false;

		// The parent directories are created first so that createNewFile has somewhere to write; a
		// null parent (a bare file name) would throw here.
		if (m_file.getParentFile().isDirectory() ||  m_file.getParentFile().mkdirs()) {
			if (!m_file.isFile()) {
				m_file.createNewFile();
			}
		}
		
		// only write if the file exists or could be created
		if (m_file.isFile()) {
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(m_file);
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// This property is specific to the Apache-derived transformer and sets two-space
				// indentation.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				transformer.transform(new DOMSource(m_doc), new StreamResult(stream));
				retVal = true;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ioe) {
						// A failure to close may leave the output incomplete, so the write is
						// reported as failed.
						retVal = false;
					}
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * This is a POJO for accessing data from the filelist.xml document
	 * corresponding to each <skupkg> or <skudat> node.
	 *
	 */
	public class DirList {
		private Element m_skudirElem = null;
		/**
		 * Keyed by the file's name attribute; for duplicate names, the later element replaces the
		 * earlier one in the map but both stay in the XML.
		 */
		private Map<String, SkuFile> m_skuFiles = new HashMap<String, SkuFile>();

		public DirList(final Element skudirElem) {
			m_skudirElem = skudirElem;

			// get the child files
			NodeList nodes = skudirElem.getElementsByTagName(FILE_ELEM);
			if (nodes != null) {
				for (int i = 0; i < nodes.getLength(); i++) {
					final SkuFile skuFile = new SkuFile((Element) nodes.item(i));
					final String name = skuFile.getAttribute(ATTRIBUTE_NAME);
					// Per DOM getAttribute, a missing name becomes "" rather than null, so
					// nameless files are keyed by "".
					if (name != null) {
						m_skuFiles.put(name, skuFile);
					}
				}
			}
		}

		public String getAttribute(String name) {
			return m_skudirElem.getAttribute(name);
		}

		public SkuFile getSkuFile(final String name) {
			return m_skuFiles.get(name);
		}

		/**
		 * Returns live views of the map, so removals through these views bypass the XML document.
		 */
		public Set<String> getSkuFileNames() {
			return m_skuFiles.keySet();
		}

		public Collection<SkuFile> getSkuFiles() {
			return m_skuFiles.values();
		}

		/**
		 * Removes the entry from both the map and the XML, keeping the two in step.
		 */
		public SkuFile removeSkuFileByName(final String name) {
			SkuFile skuFile = m_skuFiles.remove(name);
			if (skuFile != null) {
				// need to remove from the XML doc
				m_skudirElem.removeChild(skuFile.m_skufileElem);
			}
			return skuFile;
		}

		/**
		 * A new file element is added to both the map and the XML document so the two stay
		 * consistent.
		 */
		public SkuFile getExistingOrCreateSkuFile(final String fileName) {
			SkuFile skuFile = getSkuFile(fileName);
			if (skuFile == null) {
				skuFile = new SkuFile(fileName);
				m_skuFiles.put(fileName, skuFile);
				// need to add to the XML doc
				m_skudirElem.appendChild(skuFile.m_skufileElem);
			}
			return skuFile;
		}

		/**
		 * This is a POJO for accessing data from the filelist.xml XML document
		 * corresponding to a child <file> node of a <skupkg> or <skudat> node. 
		 */
		public class SkuFile {
			private Element m_skufileElem = null;

			protected SkuFile(final String filename) {
				m_skufileElem = m_doc.createElement(FILE_ELEM);
				setAttribute(ATTRIBUTE_NAME, filename);
			}

			protected SkuFile(final Element skufileElem) {
				m_skufileElem = skufileElem;
			}

			public void setAttribute(String attrName, String attrValue) {
				m_skufileElem.setAttribute(attrName, attrValue);
			}

			public String getAttribute(String attrName) {
				return m_skufileElem.getAttribute(attrName);
			}
		}
	}
}
