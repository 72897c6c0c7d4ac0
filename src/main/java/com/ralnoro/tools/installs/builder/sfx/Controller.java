/*
 * Parses command-line switches into fields, loads the platform definitions XML from the data
 * directory into a static name-to-platform map, then runs one bundle build and exits the process
 * with its result. init must run before run: it fills the fields and the map, and the static
 * lookups the builder calls (getSFX, getSFXExtension, getPlatform) see only what loadPlatforms
 * stored. The map is static, so a second load adds to or overwrites the entries of the first.
 */
package com.ralnoro.tools.installs.builder.sfx;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class Controller implements Runnable {
	/**
	 * Keyed by the name attribute exactly as written in the XML; most lookups below try the given
	 * key and then its lower-case form.
	 */
	private static HashMap<String,Platform> _platforms = new HashMap<String,Platform>();

	static Logger logger = Logger.getLogger(Controller.class);
	private String _sourceDirectory;
	private String _targetDirectory;
	private String _platform;
	private String _executeScript;
	private String _name;
	private String _dataDirectory;
	private Properties _properties;
	private String _realDestDirectory;
	
	public Controller(){
		
	}
	
	public Controller(Properties properties){
		_properties = properties;
	}
	
	public void setLevel(String level){
		// Replaces the root logger line with the upper-cased level on the "default" appender and
		// reconfigures log4j from the whole property set, e.g. "debug" becomes "DEBUG, default";
		// this needs the Properties constructor.
		_properties.setProperty("log4j.rootLogger", level.toUpperCase() + ", default");
		logger.info("Controller - set logging to " + level );
		PropertyConfigurator.configure(_properties);
	}
	  
	/**
	 * Returns 0 on success, or -1 when a switch lacks its value or the definitions file cannot be
	 * read; configure comes first because loadPlatforms reads the directory set by -dataDirectory.
	 */
	public int init(String[] args){
		if (configure(args)){
			logger.info("Controller has been configured.");
		} else {
			logger.error("Controller configuration has failed to to improper arguments.");
			return -1;
		}
		

		if (!loadPlatforms()) {
			logger.error("Controller failed to load the platform definitions");
			return -1;
		}
		
		
		return 0;
	}

	  /**
	   * Each recognised switch takes the next argument as its value and skips over it; unknown
	   * arguments are ignored, and a repeated switch keeps its last value.
	   */
	  private boolean configure(String[] args) {
		 
		    for (int i = 0; i < args.length; ++i) {
		      String arg = args[i];
		      
		      if (arg.equals("-executeScript")){
		    	  try {
					// A switch in last position makes args[i + 1] throw
					// ArrayIndexOutOfBoundsException, caught below, so configure returns false and
					// init returns -1.
					_executeScript = args[i + 1];
					i++;

		    	  } catch (Exception e){
		    		  logger.error("You must specify the fully qualified path for the execution script when using the -executeScript argument");
		    		  return false;
		    	  }
		      } else if (arg.equals("-sourceDirectory")){
		    	  try {
					_sourceDirectory = args[i + 1];
					i++;

		    	  } catch (Exception e){
		    		  logger.error("You must specify the directory location for the input when using the -sourceDirectory argument");
		    		  return false;
		    	  }
		      } else if (arg.equals("-targetDirectory")){
		    	  try {
					_targetDirectory = args[i + 1];
					i++;

		    	  } catch (Exception e){
		    		  logger.error("You must specify the directory location for the output when using the -targetDirectory argument");
		    		  return false;
		    	  }

		      } else if (arg.equals("-platform")){
		    	  try {
					_platform = args[i + 1];
					i++;

		    	  } catch (Exception e){
		    		  logger.error("You must specify a valid platform when using the -platform argument.");
		    		  return false;
		    	  }
		      } else if (arg.equals("-name")){
		    	  try {
					_name = args[i + 1];
					i++;

		    	  } catch (Exception e){
		    		  logger.error("You must specify a valid name when using the -name argument.");
		    		  return false;
		    	  }
		      }else if (arg.equals("-dataDirectory")){
		    	  try {
					_dataDirectory = args[i + 1];
					i++;

		    	  } catch (Exception e){
		    		  logger.error("You must specify a valid dataDirectory when using the -dataDirectory argument.");
		    		  return false;
		    	  }
		      }else if (arg.equals("-realDestinationDirectory")){
		    	  try {
					_realDestDirectory = args[i + 1];
					i++;

		    	  } catch (Exception e){
		    		  logger.error("You must specify a valid realDestinationDirectory when using the -realDestinationDirectory argument.");
		    		  return false;
		    	  }
		      } else if (arg.equals("-help")){
		    	  StringBuffer help = new StringBuffer();
		    	  help.append("Welcome to the Bundle Creation Tool v1.0" + "\n");
		    	  System.out.println(help.toString());
		    	  System.exit(0);
		      }
		    }
		    
		    return true;
	  }

	  /**
	   * Copies the parsed fields into a Command and runs the builder, then calls System.exit, so
	   * this method never returns to its caller.
	   */
	  public void run() {
		  // The process exits 1 when the builder reports no bundle (0 or -1), else 0.
		  int returnCode=0;
		  Command c = new Command();
		  c.setPlatform(_platform);
		  c.setSourceDirectory(_sourceDirectory);
		  c.setTargetDirectory(_targetDirectory);
		  c.setExecuteScript(_executeScript);
		  c.setDataDirectory(_dataDirectory);
		  c.setRealDestDir(_realDestDirectory);
		  c.setName(_name);
		  
		  SFXBuilder builder = new SFXBuilder(c);
		  // An empty source tree also yields 0 bytes, so it counts as a failure here.
		  if (builder.execute() <= 0) {
			  returnCode = 1;
		  }

		  logger.info("Bundler has completed. rc=("  + returnCode + ")");
		  System.exit(returnCode );
	  };
	  

	  /**
	   * Tries the key as given, then lower-cased, so "Linux" finds a definition stored as "linux",
	   * while a name stored with capitals is found only by an exact match; returns null when
	   * neither matches.
	   */
	  public static String getLauncher(String platformStr){
		  Platform platform=null;
		  logger.info("###############################\n");
		  logger.info("getLauncher() - searching for  " + platformStr);
		  logger.info("###############################\n");
		  // try against he exact case
		  platform = _platforms.get(platformStr);
		  if (platform!=null)
			  return platform.getLauncher();
		  // try agains the lowered case.
		  platform = _platforms.get(platformStr.toLowerCase());
		  if (platform!=null){
			  return platform.getLauncher();
		  }
			  
		  return null;
	  }


	/**
	 * Same two-step lookup as getLauncher, returning the sfx attribute, which the builder joins to
	 * the data directory to name the stub file.
	 */
	public static String getSFX(String platformStr) {
		  Platform platform=null;
		  // try against he exact case
		  platform = _platforms.get(platformStr);
		  if (platform!=null)
			  return platform.getSFX();
		  // try agains the lowered case.
		  platform = _platforms.get(platformStr.toLowerCase());
		  if (platform!=null){
			  return platform.getSFX();
		  }
			  
		  return null;
	}
	
	/**
	 * Same two-step lookup, returning the extension appended to the output file name, or null for
	 * an unknown platform.
	 */
	public static String getSFXExtension(String platformStr) {
		  Platform platform=null;
		  // try against he exact case
		  platform = _platforms.get(platformStr);
		  if (platform!=null)
			  return platform.getExtension();
		  // try agains the lowered case.
		  platform = _platforms.get(platformStr.toLowerCase());
		  if (platform!=null){
			  return platform.getExtension();
		  }
			  
		  return null;
	}

	  public static HashMap<String,Platform> getPlatforms(){
		  return _platforms;
	  }

	/**
	 * Matches only the exact key, with no lower-case retry; execute relies on this to decide
	 * whether any bundle is built at all.
	 */
	public static String getPlatform(String key) {
		Platform platform = _platforms.get(key);
		if (platform != null) {
			return platform.getName();
		} else 
			return null;
	}
	

    /**
     * Reads <dataDirectory>/platform_definitions.xml and, for each platform element anywhere in
     * it, records the name, launcher, sfx and extension attributes, whose names are matched
     * case-insensitively. A missing attribute is stored as null, replacing Platform's empty-string
     * default, and a later element with the same name replaces an earlier one. Any parse or I/O
     * error is logged and returns false.
     */
    private boolean loadPlatforms(){
        try{
            String    platformName=null;
            String    launcher=null;
            String    sfx=null;
            String    extension=null;
            
            // A null data directory gives the literal path "null/platform_definitions.xml"; a
            // missing file surfaces as an exception from parse, which returns false.
            File inputFile = new File(_dataDirectory  + File.separator + "platform_definitions.xml");
            if (inputFile != null){

            	DocumentBuilderFactory factory = null;
            	DocumentBuilder builder = null;
            	Document document = null;
            	factory = DocumentBuilderFactory.newInstance();
            	// do not resolve external entities while parsing the definitions
            	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            	builder = factory.newDocumentBuilder();
            	document = builder.parse(inputFile);
            	
            	
            	XPathFactory xpfactory = XPathFactory.newInstance();
            	XPath xpath = xpfactory.newXPath();
            	String expression = "";
            	Object result = null;
                
                expression = "//platform";
                result = xpath.evaluate(expression, document, XPathConstants.NODESET);
                NodeList nodes = (NodeList) result;
                for (int i = 0; i < nodes.getLength(); i++) {
	                // Reset for each element, so attributes of one platform never carry over to
	                // the next.
	                platformName=null;
	                launcher=null;
	                sfx=null;
	                extension=null;
	                
                	NamedNodeMap attrs = nodes.item(i).getAttributes();
                	int len = attrs.getLength();
                	for (int j = 0; j < len; j++) {
                		Attr attr = (Attr) attrs.item(j);
                		if ("name".equalsIgnoreCase(attr.getNodeName()))
                    		  platformName=attr.getNodeValue();
                    	  else if ("launcher".equalsIgnoreCase(attr.getNodeName()))
                    		  launcher=attr.getNodeValue();
                    	  else if ("sfx".equalsIgnoreCase(attr.getNodeName()))
                    		  sfx=attr.getNodeValue();
                    	  else if ("extension".equalsIgnoreCase(attr.getNodeName()))
                    		  extension=attr.getNodeValue();
                	} // attribute loop
		    		_platforms.put(platformName, new Platform(platformName, launcher, sfx, extension));

                }		          	
            } else {
      		  logger.error("loadPlatforms() - unable to find the platform definitions");
            	return false;
            }
        } catch ( Exception e){
  		  logger.error("loadPlatforms() - unable to process the platform file -" + e.getLocalizedMessage());
          	return false;
        }
    	return true;
  }
}
