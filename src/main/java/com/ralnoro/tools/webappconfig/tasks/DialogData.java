package com.ralnoro.tools.webappconfig.tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class defines the dialog data structures of the XML
 * file.
 * <br><br>
 * Usage: DialogData data = new DialogData(file);
 */
public class DialogData {

	/** Root of XML document */
	private Element root = null;

	/**
	 * A constructor that allows a specification of the file to be parsed as a String
	 * object.
	 *
	 * @param file the file to parse to be specified as a String object
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ParserConfigurationException the parser configuration exception
	 * @throws SAXException the SAX exception
	 */
	public DialogData(String file) throws FileNotFoundException,
			IOException, ParserConfigurationException, SAXException {
		// Delegates to the File constructor, so both constructors share the same parser settings.
		this(new File(file));
	}

	/**
	 * A constructor that allows a specification of the file to be parsed as a File
	 * object.
	 *
	 * @param file the file to parse as a File object
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ParserConfigurationException the parser configuration exception
	 * @throws SAXException the SAX exception
	 */
	public DialogData(File file) throws FileNotFoundException,
			IOException, ParserConfigurationException, SAXException {

		FileInputStream in = new FileInputStream(file);
		try {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// With external DTD loading also off, parsing reads only the given file and resolves no
		// outside references.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The stream is decoded as UTF-8 whatever encoding the XML declaration names, because the
		// parser receives a Reader and not raw bytes.
		Document document = builder.parse(new InputSource(
				new InputStreamReader(in, "UTF-8")));
		root = document.getDocumentElement();
		} finally {
			in.close();
		}
	}

	/**
	 * Gets the dialogs defined in the XML file.
	 *
	 * @param plat the platform that is specified captured as a String object
	 * @return the dialogs
	 */
	public Dialog[] getDialogs(String plat) {

		Vector<Dialog> dialogList = new Vector<Dialog>();
		// Only a root element named configDlgs yields dialogs; any other document gives an empty
		// array, not an error.
		if (root != null && "configDlgs".equals(root.getTagName())) {
			Dialog dialog = null;
			// getElementsByTagName matches "dialog" elements at any depth below the root, not only
			// direct children.
			NodeList dialogs = root.getElementsByTagName("dialog");
			for (int i = 0; i < dialogs.getLength(); i++) {
				// The platform is lower-cased with Locale.ENGLISH so matching does not depend on
				// the default locale. A null plat throws NullPointerException.
				dialog = new Dialog((Element) dialogs.item(i),
						plat.toLowerCase(Locale.ENGLISH));
				// Dialogs with no properties for this platform are dropped from the result.
				if (dialog.getPropertyCount() > 0) {
					dialogList.add(dialog);
				}
			}
		}
		return dialogList.toArray(new Dialog[0]);
	}

	/**
	 * A class defining a dialog.
	 */
	public class Dialog {

		/** Name of the dialog group */
		private String group = null;

		/** List of the properties */
		private Vector propertyList = new Vector();

		/**
		 * Collects properties from every platform block that applies to plat, then sorts them by
		 * their order attribute. plat must already be lower case.
		 */
		protected Dialog(Element root, String plat) {

			boolean process = false;
			String platform = null;
			Element element = null;

			// Initialize group name
			group = root.getAttribute("group").toLowerCase(Locale.ENGLISH);

			// Get platform list
			NodeList platforms = root.getElementsByTagName("platform");
			for(int i = 0; i < platforms.getLength(); i++) {

				element = (Element) platforms.item(i);
				platform = element.getAttribute("plat")
						.toLowerCase(Locale.ENGLISH);
				process = false;
				// A "prt" block applies to every platform; other blocks apply only when they equal
				// plat exactly.
				if ("prt".equals(platform)) {
					process = true;
				} else if (platform.equals(plat)) {
					process = true;
				}

				// Properties from all matching blocks are appended, so a name listed under both
				// "prt" and the platform appears twice.
				if (process) {
					// Get property list
					NodeList properties = element
							.getElementsByTagName("property");
					for(int j = 0; j < properties.getLength(); j++) {
						propertyList.add(new Property(
								(Element) properties.item(j)));
					}
				}

			}

			// Sort properties
			Object temp = null;
			// Bubble sort by ascending order. It swaps only on strictly greater, so equal orders
			// keep document order; orders 3, 1, 2 become 1, 2, 3.
			for(int i = propertyList.size()-1; i > 0; i--) {
				for(int j = 0; j < i; j++) {
					if (((Property) propertyList.get(j)).getOrder() >
							((Property) propertyList.get(j+1)).getOrder()) {
						temp = propertyList.get(j);
						propertyList.set(j, propertyList.get(j+1));
						propertyList.set(j+1, temp);
					}
				}
			}

		}

		public String getGroup() {
			return group;
		}

		public int getPropertyCount() {
			return propertyList.size();
		}

		public Property[] getProperties() {
			// Each call returns a new array; changing it does not change the dialog.
			return (Property[])propertyList.toArray(new Property[0]);
		}

	}

	/**
	 * A class that defines a property.
	 */
	public class Property {

		// Valid values for type
		public final int TYPE_STRING = 1;
		public final int TYPE_STRING_REQUIRED = 2;
		public final int TYPE_NUMBER = 3;
		public final int TYPE_BOOLEAN = 4;
		public final int TYPE_USERID = 5;
		public final int TYPE_USERID_MS = 6;
		public final int TYPE_USERID_STATIC = 7;
		public final int TYPE_PASSWORD = 8;
		public final int TYPE_PASSWORD_OS = 9;
		public final int TYPE_PASSWORD_OS_BAT = 10;
		public final int TYPE_PASSWORD_MS = 11;
		public final int TYPE_PASSWORD_MS_NEW = 12;
		public final int TYPE_PASSWORD_PLAIN = 13;
		public final int TYPE_FILE = 14;
		public final int TYPE_FILE_EXISTS = 15;
		public final int TYPE_DIR = 16;
		public final int TYPE_DIR_EXISTS = 17;
		public final int TYPE_URL = 18;
		public final int TYPE_URI = 19;
		public final int TYPE_PORT = 20;
		public final int TYPE_COMBO = 21;
		public final int TYPE_JOBCARD = 22;
		public final int TYPE_STATIC = 23;
		// Valid values for size
		public final int SIZE_SMALL = 1;
		public final int SIZE_MEDIUM = 2;
		public final int SIZE_LARGE = 3;
		// Valid values for level
		public final int LEVEL_BASIC = 1;
		public final int LEVEL_ADVANCED = 2;
		// Valid values for scope
		public final int SCOPE_PUBLIC = 1;
		public final int SCOPE_PRIVATE = 2;

		/** Property Name */
		private String name = null; // Name of the property

		/** Property Validation rule */
		private String rule = null; // Validation Rule

		/** Property owner */
		private String owner = null; // Owner of this property

		/** Property user prompt */
		private String genPrompt = null;

		/** Property combo data */
		private String comboData = null;

		/** Property user generated type */
		private String genType = null;

		/** Properties that this field depends on */
		private String depends[] = null;

		/** Order of the property */
		private int order = 0; // Property order

		/** Property type */
		private int type = 0; // Property type

		/** Property size */
		private int size = 0; // Property size

		/** Property level */
		private int level = 0; // Property level

		/** Maximum input length for property  */
		private int maxLength = 0; // Property max input length

		/** Property scope */
		private int scope = 0; // Property scope

		/** Property user prompt */
		private boolean prompt = false; // Property user prompt

		/** Indicate whether the property should persist */
		private boolean persist = false; // Persist property?

		protected Property(Element root) {

			String temp = null;

			// Initialize attributes
			name = root.getAttribute("name");
			// The order attribute is required. A missing or non-numeric value throws
			// NumberFormatException out of the constructor, because DOM getAttribute returns ""
			// for an absent attribute.
			order = Integer.parseInt(root.getAttribute("order"));
			rule = root.getAttribute("rule");
			temp = root.getAttribute("depends");
			// Since getAttribute returns "" and not null, the tokenizer branch normally runs. An
			// absent attribute gives an empty array, and "a b" gives {"a", "b"}.
			if (temp == null) {
				depends = new String[]{};
			} else {
				StringTokenizer tokens = new StringTokenizer(temp);
				depends = new String[tokens.countTokens()];
				int i = 0;
				while (tokens.hasMoreTokens()) {
					depends[i] = tokens.nextToken();
					i++;
				}
			}
			owner = root.getAttribute("owner");
			// Only "true" or "false" (any case) set the flag. Any other text, including "", is
			// kept as genPrompt with prompt left false.
			temp = root.getAttribute("prompt");
			if ("true".equalsIgnoreCase(temp)) {
				prompt = true;
			} else if ("false".equalsIgnoreCase(temp)) {
				prompt = false;
			} else {
				genPrompt = temp;
			}
			setType(root.getAttribute("type"));
			// An unrecognised control value leaves size at 0, which matches none of the SIZE
			// constants.
			temp = root.getAttribute("control").toLowerCase(Locale.ENGLISH);
			if ("small".equals(temp)) {
				size = SIZE_SMALL;
			} else if ("medium".equals(temp)) {
				size = SIZE_MEDIUM;
			} else if ("large".equals(temp)) {
				size = SIZE_LARGE;
			}
			temp = root.getAttribute("level").toLowerCase(Locale.ENGLISH);
			if ("basic".equals(temp)) {
				level = LEVEL_BASIC;
			} else if ("advanced".equals(temp)) {
				level = LEVEL_ADVANCED;
			}
			// A non-numeric maxlength falls back to 0 instead of failing the whole property.
			temp = root.getAttribute("maxlength").trim();
			if (temp != null && temp.length() > 0) {
				try {
					maxLength = Integer.parseInt(temp);
				} catch (Exception e) {
					maxLength = 0;
				}
			} else {
				maxLength = 0;
			}
			// Any value other than "true" or "false" leaves persist false.
			temp = root.getAttribute("persist");
			if ("true".equalsIgnoreCase(temp)) {
				persist = true;
			} else if ("false".equalsIgnoreCase(temp)) {
				persist = false;
			}
			temp = root.getAttribute("scope").toLowerCase(Locale.ENGLISH);
			if ("public".equals(temp)) {
				scope = SCOPE_PUBLIC;
			} else if ("private".equals(temp)) {
				scope = SCOPE_PRIVATE;
			}

		}

		public void setType(String fieldType)
		{
			String temp;
			temp = fieldType.toLowerCase(Locale.ENGLISH);
			if ("string".equals(temp)) {
				type = TYPE_STRING;
			} else if("string_required".equals(temp)) {
				type = TYPE_STRING_REQUIRED;
			} else if ("number".equals(temp)) {
				type = TYPE_NUMBER;
			} else if ("boolean".equals(temp)) {
				type = TYPE_BOOLEAN;
			} else if ("userid".equals(temp)) {
				type = TYPE_USERID;
			} else if ("userid_ms".equals(temp)) {
				type = TYPE_USERID_MS;
			} else if ("userid_static".equals(temp)) {
				type = TYPE_USERID_STATIC;
			} else if ("password".equals(temp)) {
				type = TYPE_PASSWORD;
			} else if ("password_os".equals(temp)) {
				type = TYPE_PASSWORD_OS;
			} else if ("password_os_bat".equals(temp)) {
				type = TYPE_PASSWORD_OS_BAT;
			} else if ("password_ms".equals(temp)) {
				type = TYPE_PASSWORD_MS;
			} else if ("password_ms_new".equals(temp)) {
				type = TYPE_PASSWORD_MS_NEW;
			} else if ("password_plain".equals(temp)) {
				type = TYPE_PASSWORD_PLAIN;
			} else if ("file".equals(temp)) {
				type = TYPE_FILE;
			} else if ("file_exists".equals(temp)) {
				type = TYPE_FILE_EXISTS;
			} else if ("dir".equals(temp)) {
				type = TYPE_DIR;
			} else if ("dir_exists".equals(temp)) {
				type = TYPE_DIR_EXISTS;
			} else if ("url".equals(temp)) {
				type = TYPE_URL;
			} else if ("uri".equals(temp)) {
				type = TYPE_URI;
			} else if ("port".equals(temp)) {
				type = TYPE_PORT;
			} else if (temp != null && temp.startsWith("combo")) {
				type = TYPE_COMBO;
				if (fieldType.length() > 7
						&& fieldType.substring(5,6).equals("[")
						&& fieldType.endsWith("]")) {
					comboData = fieldType.substring(6, fieldType.length()-1);
				} else {
					comboData = "";
				}
			} else if ("jobcard".equals(temp)) {
				type = TYPE_JOBCARD;
			} else if ("static".equals(temp)) {
				type = TYPE_STATIC;
			} else {
				// An unrecognised type is kept verbatim in genType, and type keeps its previous
				// value (0 on the first call).
				genType = fieldType;
			}
			// Clears any combo data left by an earlier setType call once the type is no longer a
			// combo.
			if (type != TYPE_COMBO) {
				comboData = "";
			}
		}

		public String getName() {
			return name;
		}

		public int getOrder() {
			return order;
		}

		public String getRule() {
			return rule;
		}

		public String[] getDepends() {
			return depends;
		}

		public String getOwner() {
			return owner;
		}

		public boolean getPrompt() {
			return prompt;
		}

		public String getGenPrompt() {
			return genPrompt;
		}

		public int getType() {
			return type;
		}

		public String getGenType() {
			return genType;
		}

		public String getComboData() {
			return comboData;
		}

		public int getSize() {
			return size;
		}

		public int getLevel() {
			return level;
		}

		public int getMaxLength()
		{
			return maxLength;
		}

		public boolean getPersist() {
			return persist;
		}

		public int getScope() {
			return scope;
		}

	}

}
