package com.ralnoro.tools.qkb.xml;

import com.ralnoro.tools.qkb.Decoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A QKBDocument represents a top-level qkb file. A QKBDocument contains one or more QKBFiles.
 */
public class QKBDocument extends QKBXML {
	private ArrayList<QKBFile> _files = new ArrayList<QKBFile>();
	
	/**
	 * Instantiate from a file path
	 * @param path The file path to read
	 * @throws SAXException An error occurred during parsing.
	 * @throws FileNotFoundException An error occurred locating the input file.
	 * @throws IOException An error occurred reading the input file.
	 */
	public QKBDocument(String path) throws SAXException, FileNotFoundException, IOException {
		this(new File(path));
	}
	
	/**
	 * Instantiate from a File object
	 * @param file The file object
	 * @throws SAXException An error occurred during parsing.
	 * @throws FileNotFoundException An error occurred locating the input file.
	 * @throws IOException An error occurred reading the input file.
	 */
	public QKBDocument(File file) throws SAXException, FileNotFoundException, IOException {
		// The file is decoded in full into memory before XML parsing.
		byte[] decoded = decode(file);
		Document xml = parseXML(new ByteArrayInputStream(decoded));
		
		// Expects a "bfxml" root element and one "file" element per contained QKB file.
		Node rootNode = getNode("bfxml", xml.getChildNodes());
		
		ArrayList<Node> fileNodes = getNodes("file", rootNode.getChildNodes());
		for(Node n : fileNodes) {
			QKBFile qkbFile = new QKBFile(n);
			_files.add(qkbFile);
		}
	}
	
	/**
	 * Get all files that were contained in the top-level qkb file
	 * @return The list of files.
	 */
	public ArrayList<QKBFile> getFiles() { return _files; }
	
	private byte[] decode(File in) throws FileNotFoundException, UnsupportedEncodingException, IOException {
		Decoder decoder = new Decoder();
		
		// The stream is passed to the decoder and is not closed here.
		FileInputStream fis = new FileInputStream(in);
		ByteArrayOutputStream decoded = decoder.decode(fis);
		
		return decoded.toByteArray();
	}
	
	private Document parseXML(InputStream in) throws SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document xml = null;
		try {
			builder = factory.newDocumentBuilder();
            // never load external resources: referenced DTDs and other external entities resolve to empty content.
            builder.setEntityResolver( new EntityResolver() {
                public InputSource resolveEntity( String pId, String sId ) throws SAXException, IOException {
                    return new InputSource( new ByteArrayInputStream( "".getBytes() ) );
                }
            } );
		}
		catch(ParserConfigurationException pce) {
			// On parser configuration failure null is returned, so the constructor fails with a
			// NullPointerException instead of a checked exception.
			return null;
		}
		xml = builder.parse(new InputSource(in));
		
		return xml;
	}
}
