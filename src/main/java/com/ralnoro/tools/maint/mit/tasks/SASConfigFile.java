package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.deployjni.Utilities;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.tasks.ConfigParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.xsltc.trax.TransformerFactoryImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This is a class to handle manipulation of SAS config files.
 * 
 * The existing config file is parsed into a DOM structure by the ConfigParser class, and the new file
 * is written by transforming (via XSLT) the DOM structure back into the config file.
 */
public class SASConfigFile
{
	protected File _originalConfigFile;
	protected Document _configDocument;
	protected ConfigParser _parser;
	protected int os;	
	
	public SASConfigFile() 
	{
		// The OS code picks the sorting rule in sortArrayOption.
		setOS(Utilities.getOS());
		setParser(new ConfigParser());
	}

	public SASConfigFile(File configFile) throws Exception 
	{
		this();
		setOriginalConfigFile(configFile);
	}
	
	public File getOriginalConfigFile() 
	{
		return _originalConfigFile;
	}

	public void setOriginalConfigFile(File originalConfigFile) throws Exception
	{
		if (originalConfigFile == null) {
			_originalConfigFile = null;
			return;
		}
		// the same file is not parsed again
		if (_originalConfigFile != null && _originalConfigFile.equals(originalConfigFile)) return;
		_originalConfigFile = originalConfigFile;
		getParser().setOriginalConfigFile(_originalConfigFile);
		getParser().parseOriginal();
		setConfigDocument(getParser().getConfigDocument());
	}
	
	public void replaceAll(String originalString, String replacementString)
	{
		replaceAll(originalString, replacementString, getConfigDocument());
	}
	
	// This supports replaceAll in a recursion over all the possible nodes
	public void replaceAll(String originalString, String replacementString, Node topNode)
	{
		NodeList nodes = topNode.getChildNodes();
		// Attributes are not children in DOM, so the Attr branch is never reached through
		// getChildNodes; attribute values are left unchanged.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Attr) {
				Attr attribute = (Attr)node;
				if (attribute.getValue().contains(originalString)) {
					attribute.setValue(Utils.stringReplaceAll(attribute.getValue(), originalString, replacementString));
				}
			} else if (node instanceof CDATASection) {
				CDATASection cdata = (CDATASection)node;
				if (cdata.getTextContent().contains(originalString)) {
					cdata.setTextContent(Utils.stringReplaceAll(cdata.getTextContent(), originalString, replacementString));
				}
			} else if (node instanceof Comment) {
				Comment comment = (Comment)node;
				if (comment.getTextContent().contains(originalString)) {
					comment.setTextContent(Utils.stringReplaceAll(comment.getTextContent(), originalString, replacementString));
				}
			} else if (node instanceof Text) {
				Text text = (Text)node;
				if (text.getData().contains(originalString)) {
					text.setData(Utils.stringReplaceAll(text.getData(), originalString, replacementString));
				}
			}
			// Recursing into every node reaches text nested at any depth.
			replaceAll(originalString, replacementString, node);
		}
	}
	
	// This routine sorts the array that is passed in. 
	// It returns a new vector which is sorted but does not affect the original
	public Vector<String> sortArrayOption(Vector<String> newArray) {
		Vector<String> sortedArray = new Vector<String>();
		// OS code 1 uses the grouped order below; codes 6 and 8 keep the original order.
		if (getOS() == Utilities.OS_WINDOWS) {
			// the items are grouped by priority, each group is sorted
			// and the groups are joined in priority order
			
			Vector<String> zeroPriorityArray = new Vector<String>();
			Vector<String> firstPriorityArray = new Vector<String>();
			Vector<String> secondPriorityArray = new Vector<String>();
			Vector<String> thirdPriorityArray = new Vector<String>();
			Vector<String> fourthPriorityArray = new Vector<String>();
			Vector<String> finalPriorityArray = new Vector<String>();
			for(String item : newArray) {
				// An item containing testauto goes first even if it also matches a later group.
				if (item.contains("testauto")) {
					zeroPriorityArray.add(item);
				} 
				else if (item.startsWith("\"!SASCFG")) {
					firstPriorityArray.add(item);
				}
				else if (item.toLowerCase().matches("\\\"\\!sas(root|ext\\d)\\\\nls.*")){
					secondPriorityArray.add(item);	
				}
				else if(item.toLowerCase().matches("\\\"\\!sas(root|ext\\d)\\\\dbcs.*")) {
					thirdPriorityArray.add(item);
				}
				else if(item.toLowerCase().matches("\\\"\\!sas(root|ext\\d)\\\\core.*")){
					fourthPriorityArray.add(item);
				}
				else {
					finalPriorityArray.add(item);
				}
			
			}
				Collections.sort(zeroPriorityArray);
				Collections.sort(firstPriorityArray);
				Collections.sort(secondPriorityArray);
				Collections.sort(thirdPriorityArray);
				Collections.sort(fourthPriorityArray);
				Collections.sort(finalPriorityArray);

				sortedArray.addAll(zeroPriorityArray);
				sortedArray.addAll(firstPriorityArray);
				sortedArray.addAll(secondPriorityArray);
				sortedArray.addAll(thirdPriorityArray);
				sortedArray.addAll(fourthPriorityArray);
				sortedArray.addAll(finalPriorityArray);
        } 
        else if (getOS() != Utilities.OS_WINDOWS && getOS() != Utilities.OS_OPENVMS && getOS() != Utilities.OS_MVS) {
				// plain sort for the remaining OS's
				sortedArray = new Vector<String>(newArray);
				Collections.sort(sortedArray);
		}
		else {
				sortedArray = new Vector<String>(newArray);
		}
		

		return sortedArray;
	}
	
	// Replaces the values in the specified array option.
	public boolean replaceArrayOption(String optionName, String listTag, Vector<String> newArray)
	{
		NodeList options = getConfigDocument().getElementsByTagName(optionName);
		if (options.getLength() == 0) return false;
		Element firstOption = (Element)options.item(0);
		NodeList paths = firstOption.getChildNodes();	
		Vector<String> sortedArray = new Vector<String>();
		
		/* remove all the old paths and it's elements to reflect the
		 * current new ones
		 */
		int originalLength = paths.getLength();
		for (int i = 0; i < originalLength; i++) {
			// Always takes item(0) because the NodeList is live: each removal shifts the next
			// child to index 0. Non-element children at index 0 (whitespace text, comments) are
			// never removed, so once one reaches the front the rest of the loop does nothing.
			Node child = paths.item(0);
			if (child instanceof Element) {
				firstOption.removeChild(child);
			}
		}
		// update the element to reflect the size
		firstOption.setAttribute("size", String.valueOf(newArray.size()));
		
		sortedArray = sortArrayOption(newArray);
		
		/* 
		 * create new options from current array passed in and add appended as
		 * child elements
		 */
		for(String item : sortedArray) {
			Element child = getConfigDocument().createElement(listTag);
			child.setTextContent(item);		
			firstOption.appendChild(child);
		}	
			
		return true;
	}
	
	
	/* Note: for multi-value options, use the "replaceArrayOption" method above.
	 */
	// replaces the value of an scalar option
	public boolean replaceScalarOptionValue(String optionName, String optionValue)
	{
		NodeList options = getConfigDocument().getElementsByTagName(optionName);
		
		if (options.getLength() == 0) return false;
		Element firstOption = (Element)options.item(0);
		firstOption.setTextContent(optionValue);
		return true;
	}
	
	/* Note: for multi-value options, you should use "getArrayOption"
	 * this method is intended for scalar option types
	 */
	public String getScalarOptionValue(String optionName){
		NodeList options = getConfigDocument().getElementsByTagName(optionName);
		if(options.getLength() == 0) return null;
		Element firstOption = (Element)options.item(0);
		String value = firstOption.getTextContent();
		return value;
	}
	
	public Element newTag(String tagName, String optionPrefix) {
		
		Element newTag = getConfigDocument().createElement(tagName);
		
		// Options are appended under the document's first child, assumed to be the root element; a
		// leading comment or processing instruction here fails the cast.
		Element parentTag = (Element)getConfigDocument().getFirstChild();
		
		// A non-empty prefix creates a new wrapper element for each call, never reusing an
		// existing one.
		if (optionPrefix != null && optionPrefix.length() != 0) {
			Element setTag = getConfigDocument().createElement(optionPrefix);
			parentTag.appendChild(setTag);
			parentTag = setTag;
		}
		parentTag.appendChild(newTag);
		
		return newTag;
	}
	
	// adds an scalar option to the config version and optionally to a prefix like "SET" 
	public void addScalarOption(String optionName, String optionValue, String optionPrefix)
	{
		newTag(optionName, optionPrefix).setTextContent(optionValue);
	}
	
	// adds an empty scalar option to the config version and optionally to a prefix like "SET" 
	public void addScalarOption(String optionName, String optionPrefix)
	{
		newTag(optionName, optionPrefix);
	}

	/* Note: for multi-value options, use this method rather than getScalarOptionValue.
	 */
	public Vector<String> getArrayOption(String optionName) {
		
		NodeList options = getConfigDocument().getElementsByTagName(optionName);
		// Null means the option is absent; an empty vector means it exists with no entries.
		if (options.getLength() == 0) return null;
		Element firstOption = (Element)options.item(0);
		NodeList paths = firstOption.getChildNodes();
		
		Vector<String> returnValue = new Vector<String>();
		for (int i = 0; i < paths.getLength(); i++) {
			Node child = paths.item(i);
			if (child instanceof Element) returnValue.add(child.getTextContent());
		}
		
		return returnValue;
	}
	
	/* Adds a multi-value option with the given values, optionally to a prefix like "SET".
	 */
	public void addArrayOption(String optionName, String listTag,
			String optionPrefix, Vector<String> options)
	{

		Element option = newTag(optionName, optionPrefix);
		String separator = " ";
		
		for (String optionTag:options) {
			Element newChild = getConfigDocument().createElement(listTag);
			
			// if a JREOPTION add a dash
			if(listTag.equalsIgnoreCase("entry")){
				// Every value gets the dash and the separator becomes "="; for other list tags the
				// separator stays a space.
				optionTag = "-"+optionTag;
				separator = "=";
			} 
			newChild.setTextContent(optionTag);
			option.appendChild(newChild);	
		}
		option.setAttribute("size", String.valueOf(options.size()));
		option.setAttribute("separator", separator);
		
		/* path options are rewritten through replaceArrayOption so
		 * that their values get sorted
		*/
		if (listTag.equalsIgnoreCase("path")) {
			// Re-reads the entries just written and passes them through replaceArrayOption so path
			// lists end up sorted the same way as later edits.
			Vector<String> newArray = getArrayOption(optionName);
			replaceArrayOption(optionName, listTag, newArray);
		} 
			
	}
	
	/* The new value is inserted before the child node at index + 1;
	 * a null index appends it at the end.
	*/
	public boolean addArrayOptionValue(String optionName, String listTag,
			Integer index, String optionValue)
	{
		NodeList options = getConfigDocument().getElementsByTagName(optionName);
		if (options.getLength() == 0) return false;
		Element option = (Element)options.item(0);
		if (option == null) return false;
		
		Element newChild = getConfigDocument().createElement(listTag);
		
		// Entry lists store values with a leading dash, matching addArrayOption.
		if(listTag.equalsIgnoreCase("entry")) optionValue = "-"+optionValue;
		
		newChild.setTextContent(optionValue);
		
		if (index == null)
			option.appendChild(newChild);
		else {
			NodeList allChildren = option.getChildNodes();
			// The DOM child list includes text and comment nodes, so index counts all nodes, not
			// just list entries. When index+1 is past the end, item() returns null and
			// insertBefore appends.
			option.insertBefore(newChild, allChildren.item(index+1));
		}
		
		return true;
	}
	
	// adds a value to an array option and rewrites the array sorted
	public boolean addArrayOptionValue(String optionName, String listTag,
			String optionValue)
	{
		Vector<String> newArray = getArrayOption(optionName);
		// Returns false if the option doesn't exist, since getArrayOption returns null then.
		if (newArray == null) return false;
		newArray.add(optionValue);
		replaceArrayOption(optionName, listTag, newArray);
		return true;
	}

	public boolean removeOption(String optionName)
	{
		
		NodeList options = getConfigDocument().getElementsByTagName(optionName);
		if (options.getLength() == 0) return false;
		Element option = (Element)options.item(0);
		
		if (option == null) return false;
		
		Element parent = (Element)option.getParentNode();
		
		// The SET and insert wrappers get removed entirely
		
		if (parent.getNodeName().equalsIgnoreCase("SET") || parent.getNodeName().equalsIgnoreCase("insert")) {
			parent.getParentNode().removeChild(parent);
		} else {
			parent.removeChild(option);
		}
		
		return true;
	}
	
	public boolean optionExists(String optionName)
	{
		NodeList options = getConfigDocument().getElementsByTagName(optionName);
		if (options.getLength() == 0) return false;
		Element option = (Element)options.item(0);
		
		if (option == null) return false;
		
		return true;
	}
	
	
	public boolean removeArrayOptionValue(String optionName, String optionValue)
	{
		NodeList options = getConfigDocument().getElementsByTagName(optionName);
		if (options.getLength() == 0) return false;
		Element option = (Element)options.item(0);
		if (option == null) return false;
		
		NodeList list = option.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			// The cast assumes every child of the option is an Element; a text or comment child
			// here throws ClassCastException.
			Element child = (Element)list.item(i);
			// The value is matched literally with an optional quote on each side, so Windows
			// paths like C:\sas and other special characters match as written.
			if (child.getTextContent().matches("[\"|']??"+Pattern.quote(optionValue)+"[\"|']??")) {
				option.removeChild(child);
				return true;
			}
		}
		
		return false;
	}
	
	public boolean arrayValueExists(String optionName, String optionValue) {
		
		Vector<String> newArray = getArrayOption(optionName);
		if (newArray == null) return false;
		
		// add a dash if an JREOPTION
		if(optionName.equalsIgnoreCase("JREOPTIONS")) {
			String dash = "-";
			optionValue = dash.concat(optionValue);
		}	
		
		for (int i = 0; i < newArray.size(); i++) {
			if(newArray.get(i).equals(optionValue)) return true;
			// if original path has quotes around it (double, or single as the editor writes on UNX)
			if(newArray.get(i).matches("([\"']).*\\1")) {
				// Also matches a stored value that has a quote on each end, e.g. "C:\x" or '/x'
				// against C:\x or /x.
				if(newArray.get(i).equals(newArray.get(i).charAt(0) + optionValue + newArray.get(i).charAt(0))) return true;
			}
		}

		return false;
	}

	// as arrayValueExists(optionName, optionValue), for the option under the prefix (like "SET")
	// when one is given
	public boolean arrayValueExists(String optionName, String optionValue, String optionPrefix) {
		if (optionPrefix != null && optionPrefix.length() != 0) {
			NodeList options = getConfigDocument().getElementsByTagName(optionName);
			if (options.getLength() == 0
					|| !options.item(0).getParentNode().getNodeName().equalsIgnoreCase(optionPrefix)) return false;
		}
		return arrayValueExists(optionName, optionValue);
	}

	// adds a value at the end of an array option; an option that does not exist yet is created,
	// under the prefix (like "SET") when one is given
	public boolean addArrayOptionValue(String optionName, String listTag,
			String optionValue, String optionPrefix)
	{
		if (!optionExists(optionName)) {
			Vector<String> options = new Vector<String>();
			options.add(optionValue);
			addArrayOption(optionName, listTag, optionPrefix, options);
			return true;
		}
		return addArrayOptionValue(optionName, listTag, (Integer) null, optionValue);
	}

    /**
     * Uses an xslt to transform the DOM structure back into a
     * text config file, which is written over the original config
     * file and then rewritten without its leading empty lines. The
     * xslt is SASConfigFile.xslt
     */
	public void writeConfigFile()
			throws TransformerException, IOException 
	{
		// this loads our xslt file
		InputStream xsltStream = this.getClass()
				.getClassLoader()
				.getResourceAsStream(
						"com/ralnoro/tools/maint/mit/tasks/SASConfigFile.xslt");
		
		// Use the DOM Source, starting at the first child of the document
		DOMSource xmlSource = new DOMSource(getConfigDocument().getFirstChild());
		
	
		// We use a StreamSource object so we can feed our xslt in
		Source xsltSource = new StreamSource(xsltStream);
		
		FileWriter outFile = null;
		
		TransformerFactory transFact = new TransformerFactoryImpl();
		Transformer trans = transFact.newTransformer(xsltSource);
		
		// write the transformed output to standard out so we know what's going on
		trans.transform(xmlSource, new StreamResult(System.out));
				
		// write to a file by transform
		try{
			outFile = new FileWriter(getOriginalConfigFile());
			trans.transform(xmlSource, new StreamResult(outFile));
		} catch (IOException e) {
			// An IOException while writing is only printed, and the code still goes on to reread
			// the file.
			e.printStackTrace();
		} finally {
			if (outFile != null) {
				outFile.close();
			}
		}
		
		FileReader inFile = null;
		BufferedReader in = null;
			
		inFile = new FileReader(getOriginalConfigFile());
		in = new BufferedReader(inFile);
		String line = "";
		Vector<String> buffer = new Vector<String>();
		boolean contentStarted = false;
		 
		// ready() can report false before end of file on some streams, so this loop may stop early
		// and the rewrite would lose the tail.
		while(in.ready()) {
			line = in.readLine();
			// skip the leading empty lines and directly go to
			// the first line which is not empty
			if (line != null) {
				// Once the first non-empty line is seen, every later line is kept, blank ones
				// included.
				if(line.length() != 0 && !contentStarted) contentStarted = true;
				if(contentStarted) {
					buffer.add(line);
				}
			}
		}
		in.close();
		inFile.close();
		
			
		// re-write the config file without the leading empty lines 
		BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getOriginalConfigFile())));
		for(String bufferLine : buffer) {
			// System.getProperty line separator determines OS
			output.write(bufferLine + System.getProperty("line.separator"));
		}

		output.close();
	} /* end writeConfigFile */

	public Document getConfigDocument() {
		return _configDocument;
	}


	public void setConfigDocument(Document configDocument) {
		_configDocument = configDocument;
	}

	public ConfigParser getParser() {
		return _parser;
	}


	public void setParser(ConfigParser parser) {
		_parser = parser;
	}

	public int getOS() {
		return os;
	}

	public void setOS(int os) {
		this.os = os;
	}

}
