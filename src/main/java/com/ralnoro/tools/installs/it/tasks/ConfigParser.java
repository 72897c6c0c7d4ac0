package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigParser {
	//stream over the system section of the config file
	private FileInputStream systemSectionFIS = null;
	protected File _originalConfigFile;
	protected String _originalUserConfigSectionString = "";
	protected String _originalSystemConfigSectionString = "";
	protected boolean borderLineFound = false;
	protected Document _configDocument;
	protected Logger log = Logger.getLogger(getClass().getName());

	protected String userStatement = "";
	protected final String borderLine = "DO NOT EDIT BELOW THIS LINE - INSTALL Application edits below this line";

	public ConfigParser() {
	}

	public ConfigParser(File configFile) {
		this();
		setOriginalConfigFile(configFile);
	}

	public void parseOriginal() throws ParserConfigurationException, IOException {
		if (this.getOriginalConfigFile() == null)
			return;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder parser = factory.newDocumentBuilder();
		Document doc = parser.newDocument();
		this.setConfigDocument(doc);
		Element root = doc.createElement("config");
		doc.appendChild(root);

		try {

			systemSectionFIS = systemSectionConfigFile(this.getOriginalConfigFile());
			if (systemSectionFIS == null)
				return;

			BufferedReader in = new BufferedReader(new InputStreamReader(systemSectionFIS));

			StringBuffer prepend = new StringBuffer();
			for (String data; ((data = in.readLine()) != null);) {
				// track blank lines for comments by storing them here
				if (data.length() == 0 || data.matches("\\s*")) {
					prepend.append("\n");

					// look ahead for comment starts
					while ((data = in.readLine()) != null) {
						// if blank keep prepending
						if (data.length() == 0 || data.matches("\\s*")) {
							prepend.append("\n");
							// else prepend blank lines to our configuration data
						} else {
							data = prepend.toString() + data;
							prepend = new StringBuffer();
							// break and process this line
							break;
						}
					}
				}

				if (data == null)
					break;

				// if we've hit a commment block
				if (data.matches("\\s*\\/\\*.*")) {
					// check if it ends on this line, and if not
					StringBuffer comment = new StringBuffer(data + "\n");
					if (!data.matches("\\s*\\/\\*.*?\\*\\/\\s*")) {
						// grab all the data until the end tag
						for (; ((data = in.readLine()) != null);) {
							comment.append(data);
							if (data.length() == 0) {
								comment.append("\n");
							} else {
								comment.append("\n");
								if (data.matches(".*\\*\\/"))
									break;
							}
						}
					}

					// create element for entire block
					Element commentElement = doc.createElement("commentBlock");
					commentElement.setTextContent(comment.toString().substring(0, comment.length() - 1));
					root.appendChild(commentElement);
					// go back around
					continue;
				}

				// if it's an option with parenthesis
				if (data.matches("\\s*-\\S*\\s*[^\"']*\\(.*")) {
					// continue reading until close parens are found
					StringBuffer propertyData = new StringBuffer(data);
					if (!data.matches("\\s*-.*?\\s*\\(.*?\\)\\s*")) {
						// grab all the data until the end tag
						while ((data = in.readLine()) != null) {
							propertyData.append(data);
							if (data.length() == 0) {
								propertyData.append("\n");
							} else {
								// note that we remove all potentially closed
								// parenthesis here
								if (data.replaceAll("\\(([^()]*?)\\)", "").matches(".*\\)[^\"']*\\s*"))
									break;
								else if (data.matches("\\s*\\S.*")) {
									// Config file end of lines get stripped
									// in our temp config file parsing. We add
									// context back in that lets us relocate
									// these in our final generation.
									propertyData.append("^$CFG_FILE_EOL");
								}
							}
						}
					}

					Pattern pattern = Pattern.compile("\\s*-(\\S*([\\s*?|\\s*=\\s*])\\S*?)\\s*?\\((.*?)\\)\\s*$",
							Pattern.DOTALL);
					Matcher matcher = pattern.matcher(propertyData.toString());

					// if there's a match
					if (matcher.find()) {
						String preList = matcher.group(1);
						preList = preList.trim();
						if (preList.endsWith("="))
							preList = preList.substring(0, preList.length() - 1);
						preList = preList.toUpperCase(Locale.ENGLISH);
						String list = matcher.group(3);
						Element listContainer = appendTagsFromString(preList, false);
						listContainer.setAttribute("separator", matcher.group(2));
						Pattern listPattern = Pattern.compile("\\s*(\".*?\"|\\S.*?)(?:\\^\\$CFG_FILE_EOL|\\s*$)");
						Matcher listMatcher = listPattern.matcher(list);
						int size = 0;
						while (listMatcher.find()) {
							size++;
							String tagName = "location";
							if (listMatcher.group(1).startsWith("-"))
								tagName = "entry";
							Element listElement = doc.createElement(tagName);
							listElement.setTextContent(listMatcher.group(1));
							listContainer.appendChild(listElement);
						}
						listContainer.setAttribute("size", String.valueOf(size));
					}

					continue;
				} else if (data.matches("\\s*-\\S*?\\s*")) {
					String singleEntry = data.replaceFirst("\\s*-", "").trim().toUpperCase(Locale.ENGLISH);
					Element singleElement = doc.createElement(singleEntry);
					root.appendChild(singleElement);
					continue;
				} else {
					// else it's an option or simple data, so we process it as
					// such

					// however, we convert to uppercase the first element (which
					// SHOULD be an option), and the first part of the
					// set statements to help sync up support with aliases

					String[] optionArr = data.replaceFirst("\\s*-", "").split(" ");

					if (optionArr[0].length() > 0) {
						optionArr[0] = optionArr[0].toUpperCase(Locale.ENGLISH);
						// uppercase the second element of set statements too
						if (optionArr[0].equalsIgnoreCase("SET")) {
							optionArr[1] = optionArr[1].toUpperCase(Locale.ENGLISH);
						}

						String option = join(optionArr, " ");
						appendTagsFromString(option, true);
					} else {
						appendTagsFromString(data.replaceFirst("\\s*-", ""), true);
					}
				}
			}
		} catch (DOMException e) {
			log.info("The line '" + userStatement + "' in " + this.getOriginalConfigFile().getAbsolutePath()
					+ " cannot be parsed.");
			if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS) {
				log.info("Try placing the line in the top section of the config file above the 'DO NOT EDIT BELOW THIS LINE - INSTALL Application edits below this line'.");
			}

			Controller.logStackTrace(e);
			throw e;
		} finally {
			if (null != systemSectionFIS) {
				systemSectionFIS.close();
			}
		}

	}

	/**
	 * given a string, append each word as an element into the configuration document
	 * 
	 * @param logSnippet
	 * @param lastContentIsTextEntry
	 *            whether the last element should have it's data set using <code>textContent</code>
	 * @return last element actually added to the dom tree
	 */

	public Element appendTagsFromString(String logSnippet, boolean lastContentIsTextEntry) {
		Pattern pattern = Pattern.compile("\".*?\"|\\S+|[^\\s*?=\\s*?]");
		Matcher matcher = pattern.matcher(logSnippet);
		// store the logSnippet as useStatement. Eases debugging
		userStatement = logSnippet;

		Element nextTag = null;

		// while there's another match
		if (matcher.find()) {

			String tag = "";

			while ((tag = matcher.group()) != null) {
				// if this is the last element
				if (!matcher.find()) {
					// if the last content is to be an entry instead, omit last
					// child and set as text content
					if (lastContentIsTextEntry && nextTag != null) {
						nextTag.setTextContent(tag);
						// else add last child, which matches expected option
						// name
					} else {
						Element newTag = getConfigDocument().createElement(tag);

						// append our child at the proper location within the
						// tree
						if (nextTag == null)
							getConfigDocument().getFirstChild().appendChild(newTag);
						else
							nextTag.appendChild(newTag);

						nextTag = newTag;
					}
					break;
				}

				Element newTag = getConfigDocument().createElement(tag);

				// only if on the first pass
				if (nextTag == null) {
					// make sure it matches it's not root, since we set it
					getConfigDocument().getFirstChild().appendChild(newTag);
				} else {
					nextTag.appendChild(newTag);
				}

				// iterate next tag
				nextTag = newTag;
			}

		}

		return nextTag;
	}

	/**
	 * Returns the _originalConfigFile
	 * 
	 * @return _originalConfigFile
	 */
	public File getOriginalConfigFile() {
		return _originalConfigFile;
	}

	/**
	 * Sets the _originalConfigFile
	 * 
	 * @param originalConfigFile
	 *            value to set
	 */
	public void setOriginalConfigFile(File originalConfigFile) {
		this._originalConfigFile = originalConfigFile;
	}

	/**
	 * Returns the _configDocument
	 * 
	 * @return _configDocument
	 */
	public Document getConfigDocument() {
		return _configDocument;
	}

	/**
	 * Sets the _configDocument
	 * 
	 * @param configDocument
	 *            value to set
	 */
	public void setConfigDocument(Document configDocument) {
		this._configDocument = configDocument;
	}

	/**
	 * convenience method to join an array of strings delimited by a specific delimeter
	 * 
	 * @param s
	 *            array to join
	 * @param delimiter
	 *            to delimit joining by
	 */
	public static String join(String[] s, String delimiter) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < s.length; i++) {
			buffer.append(s[i]);
			buffer.append(delimiter);
		}

		// trim last delimiter
		return buffer.toString().trim();
	}

	/**
	 * Splits the config file at the border line into a user section and a system section, writes the system section (or the
	 * whole file if no border line is found) to a separate file and returns a stream over that file.
	 */
	private FileInputStream systemSectionConfigFile(File orgConfigFile) {

		// File objects for user section ans system section.
		String userSectionFileName = "userSection.cfg";
		String systemSectionFileName = "systemSection.cfg";
		String configFilePath = orgConfigFile.getParent();
		BufferedWriter userSectionFile = null;
		BufferedWriter systemSectionFile = null;
		String userline = "";
		String systemline = "";
		borderLineFound = false;
		try {
			Scanner scanner = new Scanner(orgConfigFile);

			try {
				userSectionFile = new BufferedWriter(new FileWriter(userSectionFileName));
				systemSectionFile = new BufferedWriter(new FileWriter(systemSectionFileName));
			} catch (IOException e) {
				scanner.close();
				if (userSectionFile != null)
					userSectionFile.close();
				throw e;
			}
			try {
				while (scanner.hasNextLine()) {

					String line = scanner.nextLine();
					// The border line separates the user section cfg and the system section cfg
					if (line.indexOf(borderLine) > 0) {
						borderLineFound = true;
					}
					if (!borderLineFound) {
						//user has to identify the user section using the border line string signature.
						userline = userline + line + System.getProperty("line.separator");
					} else {
						systemline = systemline + line + System.getProperty("line.separator");
						_originalSystemConfigSectionString = systemline;
					}
				}

				if (!userline.equals("") && borderLineFound) {
					if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS) {
						userline = replaceFormCharForAnsi(configFilePath, userline);
					}
					_originalUserConfigSectionString = userline;
				}

				if ((borderLineFound == false)) {
					_originalUserConfigSectionString = null;
					log.info("The line with '" + borderLine + "' is not found in sasv9.cfg");
				}
			} catch (Exception e) {
				Controller.logStackTrace(e);
			} finally {
				scanner.close();
			}
			try {
				if (borderLineFound) {
					systemSectionFile.write(systemline);
				} else {
					systemSectionFile.write(userline);
				}

			} catch (IOException e) {
				Controller.logStackTrace(e);
			} finally {
				try {
					if (userSectionFile != null)
						userSectionFile.close();
					if (systemSectionFile != null)
						systemSectionFile.close();

					return new FileInputStream(systemSectionFileName);
				} catch (IOException e) {
					Controller.logStackTrace(e);
				}
			}

		} catch (IOException e1) {
			Controller.logStackTrace(e1);
		}
		return null;
	}

	/**
	 * This method replaces the FORMCHAR characters with ANSI equivalents unless the config file path ends with one of the
	 * listed language codes.
	 * 
	 * @param configFilePath
	 * @param originalUserSection
	 * @return updatedUserSection
	 */
	private String replaceFormCharForAnsi(String configFilePath, String originalUserSection) {
		String updatedUserSection = null;
		if (configFilePath.endsWith("en") || configFilePath.endsWith("fr") || configFilePath.endsWith("it")
				|| configFilePath.endsWith("es") || configFilePath.endsWith("de") || configFilePath.endsWith("da")
				|| configFilePath.endsWith("sv")) {
			updatedUserSection = originalUserSection;
		} else {
			// hard coded form characters are replaced by their ASCII equivalents
			updatedUserSection = originalUserSection.replace("'82838485868788898A8B8C2B3D7C2D2F5C3C3E2A'x",
					"'7c2d2d2d2d7c2b7c2d2d2d2b3d7c2d2f5c3c3e2a'x");
		}

		return updatedUserSection;
	}

}
