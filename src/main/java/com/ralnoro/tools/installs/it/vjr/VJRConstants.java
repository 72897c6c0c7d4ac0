package com.ralnoro.tools.installs.it.vjr;

public interface VJRConstants {

	/** the repository is located in SASHOME at $SASHOME/SASVersionedJarRepository **/
	public static final String SASHOME_VJR_DIR_NAME = "SASVersionedJarRepository";

	/** products directory containing vjr **/
	public static final String PRODUCTS_DIR_NAME = "products";
	
	/** product data directory containing vjr **/
	public static final String PRODUCT_DATA_DIR_NAME = "product_data";
	
	/** vjr directory **/
	public static final String DEPOT_VJR_DIR_NAME = "vjr";
	
	/** eclipse directory **/
	public static final String ECLIPSE_DIR_NAME = "eclipse";
	
	/** plugins directory **/
	public static final String PLUGINS_DIR_NAME = "plugins";
	
	/** plugins directory under the eclipse directory **/
	public static final String PLUGINS_SUB_PATH = "eclipse/plugins";

	/**
	 * Same path as PLUGINS_SUB_PATH with a trailing slash, for prefix matching on entry names.
	 */
	public static final String PLUGINS_SUB_PATH_WITH_END_SLASH = "eclipse/plugins/";

	/** ziplist files **/
	public static final String ZIPLIST_SUB_PATH = "META-INF/ziplist";

    /** the versioned groovy plugin name **/
    public static final String GROOVY_VERSIONED_PLUGIN = "groovy_2.1.3";

    /** install.xml file name **/
    public static final String INSTALL_XML_NAME = "install.xml";

    /** filelist.xml file name **/
    public static final String FILELIST_XML_NAME = "filelist.xml";
}
